/*
 * One dated row of names, course, and the gir and no_gir values, all held as strings.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgGirScoreItemBean implements Serializable {
    public String match_date;
    public String branch_name1;
    public String branch_name2;
    public String course_name;
    public String gir;
    public String no_gir;
}
