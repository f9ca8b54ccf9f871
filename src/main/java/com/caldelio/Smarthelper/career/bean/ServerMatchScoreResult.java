/*
 * Wraps a server match with its result list.
 */
package com.caldelio.Smarthelper.career.bean;

import java.util.List;

public class ServerMatchScoreResult {
    public List<String> Result;
    public ServerMatchScore Match;
}
