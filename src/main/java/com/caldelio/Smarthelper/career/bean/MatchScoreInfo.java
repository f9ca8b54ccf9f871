/*
 * Summarizes one played match as a list entry. It gives course, place and match names, date, hole
 * range, and score, DA and GIR as strings, with type, flag and tee type as ints. It carries both a
 * current MD5 and an oldMd5 string.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;

public class MatchScoreInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Id;
    public String year;
    public String CourseId;
    public String TeamName; // 球队名
    public String CityName;
    public String ProvinceName;
    public String CountryName;
    public String Name; // 课程名称
    public String MatchName; // 比赛名
    public String Date;
    public String FHole;
    public String THole;
    public String InName; // 前笼名字
    public String OutName; // 后笼名字

    public String Score;
    public String DA;
    public String Gir;
    public String count; // 打了几洞

    public int Type; // 比赛类型

    public int Flag; // 比赛属性

    public String MD5;

    public String oldMd5;

    public String SourceType; // 数据来源

    public String specialKey;

    public int TeeType;

}
