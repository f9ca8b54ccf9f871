/*
 * Stores five score-category strings from the constructor, plus avg_score and two lists that stay
 * null until assigned.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;
import java.util.List;

public class AvgTotalScoreBean implements Serializable {
    public String par;
    public String bird;
    public String eagle;
    public String bogey;
    public String double_bogey_more;

    public String avg_score;


    /**
     * All five parameters are Strings, so swapping two of them still compiles but stores the
     * values under the wrong fields.
     */
    public AvgTotalScoreBean(String par, String bird, String eagle,
                             String bogey, String double_bogey_more) {
        this.par = par;
        this.bird = bird;
        this.eagle = eagle;
        this.bogey = bogey;
        this.double_bogey_more = double_bogey_more;
    }

    public List<ChartScoreBean> scores;
    public List<AvgTotalScoreItemBean> items;
}
