/*
 * Serializable team record holding id, name, content text, member count, code, TeamCreateTeam,
 * leader id and nickname, logo, owning course and chatroom key, all as strings.
 */
package com.caldelio.Smarthelper.team.beans;

import java.io.Serializable;

public class TeamMyTeamBean implements Serializable{
	private static final long serialVersionUID = 1L;

	public String TeamId;
	public String TeamName;
	public String TeamContent;
	public String TeamMemberNum;
	public String TeamCode;
	public String TeamCreateTeam;
	public String TeamLeaderId;
	public String TeamLeaderNickname;
	public String TeamLogo;
	public String TeamOwnerCourseId;
	public String TeamOwnerCourseName;
	public String ChatroomKey;

}
