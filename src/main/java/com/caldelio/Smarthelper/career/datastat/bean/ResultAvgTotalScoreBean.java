/*
 * Carries a Result string list plus six AvgTotalScoreBean slots, named full, five, ten, fifteen,
 * twenty and thirty, each null until assigned.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.util.List;

public class ResultAvgTotalScoreBean {

    public List<String> Result;

    public AvgTotalScoreBean full;
    public AvgTotalScoreBean five;
    public AvgTotalScoreBean ten;
    public AvgTotalScoreBean fifteen;
    public AvgTotalScoreBean twenty;
    public AvgTotalScoreBean thirty;

}
