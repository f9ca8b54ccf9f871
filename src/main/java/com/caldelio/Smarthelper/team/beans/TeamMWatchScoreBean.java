/*
 * Serializable record of one match row with match, team, course and in/out branch ids and names;
 * its publish, finished and in-team flags are kept as strings.
 */
package com.caldelio.Smarthelper.team.beans;

import java.io.Serializable;

public class TeamMWatchScoreBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String MatchId;
	public String MatchName;
	public String MatchDate;
	public String TeamId;
	public String TeamName;
	public String TeamLogo;
	public String CourseId;
	public String CourseName;
	public String InBranchId;
	public String InBranchName;
	public String OutBranchId;
	public String OutBranchName;
	public String IsPublish;
	public String IsFinished;
	public String InTeam;
}
