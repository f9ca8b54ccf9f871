/*
 * A serializable holder of six AvgHitDisBean slots, named full, five, ten, fifteen, twenty and
 * thirty, each null until assigned.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgDisMainBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public AvgHitDisBean full;
    public AvgHitDisBean five;
    public AvgHitDisBean ten;
    public AvgHitDisBean fifteen;
    public AvgHitDisBean twenty;
    public AvgHitDisBean thirty;
}
