/*
 * Carries a Result string list plus six AvgHitDisBean slots, full through thirty; unlike
 * AvgDisMainBean, it is not Serializable.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.util.List;

public class ResultAvgDisBean {

    public List<String> Result;
    public AvgHitDisBean full;
    public AvgHitDisBean five;
    public AvgHitDisBean ten;
    public AvgHitDisBean fifteen;
    public AvgHitDisBean twenty;
    public AvgHitDisBean thirty;
}
