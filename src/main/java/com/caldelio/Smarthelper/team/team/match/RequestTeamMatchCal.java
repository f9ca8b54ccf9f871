/*
 * Holds the string fields of a team match ranking calculation request.
 */
package com.caldelio.Smarthelper.team.team.match;

/**
 *  请求计算排名
 */
public class RequestTeamMatchCal {
	public String TeamId;
	public String MatchId;
	public String PlayerId;
	public String RemoveHoles;
	public String StatType;
}
