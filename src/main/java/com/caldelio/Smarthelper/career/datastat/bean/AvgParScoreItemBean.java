/*
 * One dated row with names, course, and the par3, par4 and par5 values held as strings.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgParScoreItemBean implements Serializable {
    public String match_date;
    public String branch_name1;

    public String branch_name2;
    public String course_name;
    public String par3;
    public String par4;
    public String par5;

}
