/*
 * Response holding a list of result strings and the team's member list.
 */
package com.caldelio.Smarthelper.team.team.member.bean;

import java.util.List;

public class ResultTeamMember {
	public List<String> Result;
	public List<TeamMemberBean> MemberList;
}
