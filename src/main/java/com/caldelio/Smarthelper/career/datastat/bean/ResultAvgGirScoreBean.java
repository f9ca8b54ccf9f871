/*
 * Carries a Result string list plus six AvgGirScoreBean slots, full through thirty; unlike
 * AvgGirMainBean, it is not Serializable.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.util.List;

public class ResultAvgGirScoreBean {

    public List<String> Result;
    public AvgGirScoreBean full;
    public AvgGirScoreBean five;
    public AvgGirScoreBean ten;
    public AvgGirScoreBean fifteen;
    public AvgGirScoreBean twenty;
    public AvgGirScoreBean thirty;
}
