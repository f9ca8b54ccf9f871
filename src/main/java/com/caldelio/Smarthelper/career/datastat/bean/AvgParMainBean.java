/*
 * A serializable holder of six AvgParScoreBean slots, named full, five, ten, fifteen, twenty and
 * thirty, each null until assigned.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgParMainBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public AvgParScoreBean full;
    public AvgParScoreBean five;
    public AvgParScoreBean ten;
    public AvgParScoreBean fifteen;
    public AvgParScoreBean twenty;
    public AvgParScoreBean thirty;

}
