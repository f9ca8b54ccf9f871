/*
 * Request body carrying a team id, a leader id and a list of player-id entries.
 */
package com.caldelio.Smarthelper.team.team.member.bean;

import java.util.List;

public class RequestTeamMemberRmBean {
	public String TeamId;
	public String LeaderId;
	public List<RequestTeamMemberRmSubBean> PlayerList;
}
