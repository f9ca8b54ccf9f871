/*
 * Response holder with a Result string list and MatchScoreInfo score entries.
 */
package com.caldelio.helper.im.beans;

import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;

import java.util.List;

public class ResultGetScoreCardList {
    public List<String> Result;
    public List<MatchScoreInfo> Scores;
}
