package com.caldelio.Smarthelper.team.team.match;

import java.util.List;

/**
 * 球队赛事列表
 */
public class ResultTeamMatchsBean {
	
	/** -球队赛事列表 */
	public List<TeamMatchBean> MatchList;
	/** -结果信息 */
	public List<String> Result;
	
}
