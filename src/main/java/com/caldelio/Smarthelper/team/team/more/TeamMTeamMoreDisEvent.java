/*
 * EventBus event with a message (DIS or EDIT, as the settings screen handles them) and optional
 * team info.
 */
package com.caldelio.Smarthelper.team.team.more;

import com.caldelio.Smarthelper.team.team.ResultTeamInfo;

public class TeamMTeamMoreDisEvent {
	public String msg;
	public ResultTeamInfo mInfo;
	public TeamMTeamMoreDisEvent(String msg) {
		super();
		this.msg = msg;
	}
	
	

}
