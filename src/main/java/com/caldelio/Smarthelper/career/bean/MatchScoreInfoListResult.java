/*
 * Wraps a result list, the per-year match groups and an MD5 string in one serializable response
 * object.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.List;

public class MatchScoreInfoListResult implements Serializable {

    private static final long serialVersionUID = 1L;
    public List<String> Result;

    public List<MatchScoreInfoList> ScoreList;

    public String MD5;
}
