/*
 * A serializable holder of six AvgHitScoreBean slots, named full, five, ten, fifteen, twenty and
 * thirty, each null until assigned.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgHitMainBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public AvgHitScoreBean full;
    public AvgHitScoreBean five;
    public AvgHitScoreBean ten;
    public AvgHitScoreBean fifteen;
    public AvgHitScoreBean twenty;
    public AvgHitScoreBean thirty;
}
