/*
 * A serializable holder of six AvgTotalScoreBean slots, full through thirty, each null until set.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgeTotalMainBean implements Serializable {
    public AvgTotalScoreBean full;
    public AvgTotalScoreBean five;
    public AvgTotalScoreBean ten;
    public AvgTotalScoreBean fifteen;
    public AvgTotalScoreBean twenty;
    public AvgTotalScoreBean thirty;
}
