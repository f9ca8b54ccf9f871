/*
 * Holds one group match: course and branch ids and names, status codes, players and their scores,
 * and fields for holes, clubs, par and size sums, and position. When Gson is set to require
 * @Expose, only CourseId, InBranchId, OutBranchId, RecordPlayerId, Scores, StateTime and MatchId
 * are written. Every other field is skipped in that mode.
 */
package com.caldelio.helper.bean;

import com.google.gson.annotations.Expose;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.helper.play.ClubsBean;

import java.io.Serializable;
import java.util.List;

public class ResultGroupMatch implements Serializable {
	private static final long serialVersionUID = -3377267671205252727L;

	@Expose
	public String CourseId;// 球场id
	public String CourseName;// 球场名称
	public int Flag;
	public int Status;// 比赛状态
	public int MatchType;
	@Expose
	public String InBranchId;// 后九洞球场分区id
	public String InBranchName;// 后九洞球场分区名称
	@Expose
	public String OutBranchId;// 前九洞球场分区id
	public String OutBranchName;// 前九洞球场分区名称
	public List<ResultGroupPlayer> Players;
	public String MakePlayerId;// 发起人id
    public boolean isLocal;// 是否为本地比赛
    @Expose
    public String RecordPlayerId;// 记分员id
	@Expose
	public List<ResultGroupPlayer> Scores;// 比赛分数
    @Expose
    public String StateTime;
	public String CityName;// 球场所属的市
	public String CountryName;// 球场所属的国家
    @Expose
    public String MatchId;      //  比赛的id
    public String StatTime;
    public String ProvinceName; // 球场所属的省份
	public int RecordType;
	public int IsNet;
    //比赛详情
    public List<Hole> holeList;
    public List<ClubsBean> clubList;
    public int allPar;
    public int allSize;
    public int inPar;
    public int outPar;
    public int inSize;
    public int outSize;
    public int index;
    public int scrollX;
    public int recordIndex;

}
