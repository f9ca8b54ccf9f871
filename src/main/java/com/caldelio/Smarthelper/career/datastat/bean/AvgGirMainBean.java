/*
 * A serializable holder of six AvgGirScoreBean slots, named full, five, ten, fifteen, twenty and
 * thirty, each null until assigned.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgGirMainBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public AvgGirScoreBean full;
    public AvgGirScoreBean five;
    public AvgGirScoreBean ten;
    public AvgGirScoreBean fifteen;
    public AvgGirScoreBean twenty;
    public AvgGirScoreBean thirty;
}
