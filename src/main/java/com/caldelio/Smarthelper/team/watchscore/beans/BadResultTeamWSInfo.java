package com.caldelio.Smarthelper.team.watchscore.beans;

import java.util.List;

/**
 * 
 * 
 * @描述:用于接收服务端传来的 球队记分卡(所有)
 */
public class BadResultTeamWSInfo {
	/**
	 * Mirrors the server's team score card payload, with field names matching its capitalised
	 * keys. Every value, flags included, arrives as a string.
	 */
	public String TeamId;// 1 string 球队id-- * 48b47e69023645eeacaf5c0adeea112c
	public String TeamName;// 1 string 球队名称
	public String MatchId;// 2 string 比赛ID
	public String MatchName;// 3 string 比赛名称
	public String TeamLogo;// 4 string 球队头像-- * c44bdc33cdf7423ea88901714abd1d1d
	public String MatchDate;// 5 string 比赛开球时间-- * 2016年06月02日 09:42:15
	public String CourseId;// 6 string 球场ID
	public String CourseName;// 7 string 球场名称
	public String OutBranchId;// 8 string 前场ID
	public String OutBranchName;// 9 string 前场名称
	public String InBranchId;// 10 string 后场ID
	public String InBranchName;// 11 string 后场名称
	public String Status;// 12 string 比赛状态-- * OverTime
	/**
	 * Declared as a String even though the value is a flag.
	 */
	public String IsFinished;// 13 bool 比赛是否成绩录入完毕
	public String CreateTime;// 14 string 比赛创建时间
	public String EndDate;//14 string 比赛结束时间-- * 2016年06月02日 09:42:15
	/**
	 * Packed text: players are separated by $, sections by |, and a section's values by /, - or \.
	 */
	public String StatResult;// 15 string 统计结果/用户成绩 "5/5/5|2/2/5|5-7-7|10-2-5-16:2\3\2"多个用户用$分割
									// "5/5/5|2/2/5//|10-2-5-16:2\3\2$3/5/2|2/2/5//|10-2-5-16:2\3\2"
	public String RuntimeResult;// 实时比分
	public String StatType;// 15 string 统计方式 0-净杆成绩,1-毛杆成绩,2-净得(新)成绩,3-实打实杆成绩
	public String RecordType;// 16 string 0 按球道名 1按球道码 2首字母大写
	public String RemoveHoles;// 17 string 去球道名:"A1","A2", "b3","B4"-- * "A2,b23"
	public String IsPublish;// 18 string 此比赛是否发布到H5排行榜-- * 0或者1
	public List<String> Result;// 实体属性列表 null

}
