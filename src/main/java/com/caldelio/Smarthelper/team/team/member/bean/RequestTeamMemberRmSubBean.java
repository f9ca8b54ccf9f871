/*
 * One entry of a request's player list, holding a single player id set at construction.
 */
package com.caldelio.Smarthelper.team.team.member.bean;

public class RequestTeamMemberRmSubBean {
	public RequestTeamMemberRmSubBean(String playerId) {
		super();
		PlayerId = playerId;
	}

	public String PlayerId;
}
