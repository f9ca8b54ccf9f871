/*
 * Holds the request that begins a match: user, date, match, course, the in and out branch ids and
 * names, and each player's tee type. Every field carries @Expose, so a Gson set to require the
 * annotation still writes all of them.
 */
package com.caldelio.helper.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RequestBeginMatch {
    @Expose
	public String UserId; // 用户id
    @Expose
	public String Date; // 日期
    @Expose
	public String MatchId; // 比赛id
    @Expose
	public String CourseId; // 球场id
    @Expose
	public String InBranchId;
    @Expose
	public String OutBranchId;
    @Expose
	public String CourseName; // 新建的球场名称
    @Expose
	public String OutBranchName;
    @Expose
    public String InBranchName;
	@Expose
	public List<Players> PlayerTeeTypes;
}
