/*
 * Carries a server result list together with the returned players.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultPlayersList {
    public List<String> Result;
    public List<Players> Players;
}
