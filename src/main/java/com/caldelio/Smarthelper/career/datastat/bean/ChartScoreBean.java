/*
 * A serializable pair of a score and its match date, both kept as strings.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

/**
 * @see 时间和成绩列表
 */
public class ChartScoreBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String match_date;
    public String score;

    /**
     * Takes score first and match_date second, which is the reverse of the field order.
     */
    public ChartScoreBean(String score, String match_date) {
        this.score = score;
        this.match_date = match_date;
    }

}
