/*
 * Plain serializable data holder with public fields for a match, its course, in and out branches,
 * dates, integer type and status flags, and a list of result strings. It has no methods, so
 * callers fill and read the fields directly.
 */
package com.caldelio.Smarthelper.team.createMatch.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 创建赛事后返回的对象
 */
public class TeamCreateMatchOkBean implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay compatible with each other while the set of fields
     * is unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 比赛ID
     */
    public String MatchId;
    /**
     * 比赛名称
     */
    public String MatchName;
    /**
     * 球场ID
     */
    public String CourseId;
    /**
     * 球场名称
     */
    public String CourseName;
    /**
     * 比赛时间
     */
    public String MatchDate;
    /**
     * 比赛类型
     */
    public int RecordType;

    public String StatType;

    public List<String> Result;
    /**
     * 是否公开
     */
    public int IsPublish;
    /**
     * 赛事状态
     */
    public int IsFinished;

    public int LastDays;

    public String InBranchId;

    public String InBranchName;

    public String OutBranchId;

    public String OutBranchName;

    public String EndDate;
    /**
     * 是否VIP
     */
    public int IsVip;

    public String VipLimit;

    public int Years;
    public String CreateTime;
}
