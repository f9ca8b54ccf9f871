/*
 * Serializable response holder pairing a Result string list with a list of TeamMWatchScoreBean
 * matches.
 */
package com.caldelio.Smarthelper.team.beans;

import java.io.Serializable;
import java.util.List;

public class ResultTeamMWatchScoreBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public List<String> Result;
	
	public List<TeamMWatchScoreBean> MatchList;
}
