/*
 * Holds a Result string list and Friend entries; not Serializable.
 */
package com.caldelio.helper.im.beans;

import java.util.List;

public class ResultSearchStrangers {
    public List<String> Result;
    public List<Friend> FriendList;
}
