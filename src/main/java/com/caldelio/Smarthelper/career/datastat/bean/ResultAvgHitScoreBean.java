/*
 * Carries a Result string list plus six AvgHitScoreBean slots, full through thirty; unlike
 * AvgHitMainBean, it is not Serializable.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.util.List;

public class ResultAvgHitScoreBean {

    public List<String> Result;
    public AvgHitScoreBean full;
    public AvgHitScoreBean five;
    public AvgHitScoreBean ten;
    public AvgHitScoreBean fifteen;
    public AvgHitScoreBean twenty;
    public AvgHitScoreBean thirty;

}
