/*
 * Holds a result list and the id of a match.
 */
package com.caldelio.Smarthelper.career.bean;

import java.util.List;

public class MatchScoreResult {
    public List<String> Result;
    public String MatchId;
}
