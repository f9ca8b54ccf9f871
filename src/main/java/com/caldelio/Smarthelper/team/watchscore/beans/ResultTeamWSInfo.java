package com.caldelio.Smarthelper.team.watchscore.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 
 * @描述:用于接收服务端传来的 球队记分卡(所有)
 */
public class ResultTeamWSInfo implements Serializable {
	/**
	 * Unlike BadResultTeamWSInfo, this form carries StatResult as a list of players and
	 * RuntimeResult as a nested object.
	 */
	private static final long serialVersionUID = 1L;
	public String TeamId;//  * 48b47e69023645eeacaf5c0adeea112c
	public String TeamName;//  * 球队名称
	public String MatchId;//  --比赛ID
	public String MatchName;//  --比赛名称
	public String TeamLogo;//   --否
	public String MatchDate;// 55 "MatchDate": "2016年10月01日 12:35:02",  //string 比赛开球时间
	public String EndDate;// 56 "EndDate": "2016年10月01日 17:37:12",  //string 比赛结束时间
	public String CourseId;// 使用的第一个球场id 否
	public String CourseName;//  * 用的第一个场地名称 "avcxdfdgdfgdgf" 
	/**
	 * The only real boolean here. IsFinished and IsPublish stay strings.
	 */
	public boolean isInTeam;//  * 成员是否属于球队 false
	public String OutBranchId;// 8 string 前场ID
	public String OutBranchName;//  *
	public String InBranchId;// 10 string 后场ID
	public String InBranchName;//  *
	public String Status;// 12 string 比赛状态-- * OverTime
	public String IsFinished;// 13 string 用户能否修改成绩，如果为1，则用户不能修改成绩  否
	public String CreateTime;// 14 string 比赛创建时间-- * 2016年06月02日 09:42:15
	/**
	 * One ResultCardPlayer per ranked player.
	 */
	public List<ResultCardPlayer> StatResult;// "StatResult": mStatResult,  //StatResult object array
	/**
	 * Live par list and per-player hole scores for the match.
	 */
	public RuntimeCardScore RuntimeResult;// 17 Object 实时比分
	public String StatType;// 15 Object 统计方式 0-净杆成绩,1-毛杆成绩,2-净得(新)成绩,3-实打实杆成绩
	public String RecordType;// 16 Object 0 按球道名 1按球道码 2首字母大写-- * A1,A2,A3,1,2,3,1,2,3,a,b,c
	public String RemoveHoles;// 17 Object 去球道名:"A1","A2", "b3","B4"-- * "A2,b23"

	public String ProvinceName;// 否 "ProvinceName": "北京市",  //string 省份
	public String CityName;// 否 "CityName": "北京市",  //string 市
	public String CountryName;// 否 "CountryName": "朝阳区",  //string 区县

	public String IsPublish;// 否 "IsPublish": "false",  //string 是否发布比赛
	public List<String> Result;// 实体属性列表 null

}
