/*
 * One dated row of names and course, carrying the same five category strings that
 * AvgTotalScoreBean holds.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgTotalScoreItemBean implements Serializable {
    public String branch_name1;
    public String branch_name2;
    public String course_name;
    public String match_date;
    public String par;
    public String bird;
    public String eagle;
    public String bogey;
    public String double_bogey_more;
}
