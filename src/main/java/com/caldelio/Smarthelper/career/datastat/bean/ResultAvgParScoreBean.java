/*
 * Carries a Result string list plus six AvgParScoreBean slots, full through thirty; unlike
 * AvgParMainBean, it is not Serializable.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.util.List;

public class ResultAvgParScoreBean {

    public List<String> Result;
    public AvgParScoreBean full;
    public AvgParScoreBean five;
    public AvgParScoreBean ten;
    public AvgParScoreBean fifteen;
    public AvgParScoreBean twenty;
    public AvgParScoreBean thirty;
}
