/*
 * Serializable response carrying a Result string list and a list of Friend entries.
 */
package com.caldelio.helper.im.beans;

import java.io.Serializable;
import java.util.List;

public class ResultGetMyFriends implements Serializable {
    private static final long serialVersionUID = -5973146054813356848L;
    public List<String> Result;
    public List<Friend> FriendList;
}
