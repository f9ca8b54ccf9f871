/*
 * One dated row of names, course, and the da, left and right values, all held as strings.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgHitScoreItemBean implements Serializable {
    public String match_date;
    public String branch_name1;
    public String branch_name2;
    public String course_name;
    public String da;
    public String left;
    public String right;
}
