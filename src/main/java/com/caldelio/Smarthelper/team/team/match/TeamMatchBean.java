/*
 * Carries one team match as public fields that the list adapter reads directly; the constructor
 * sets only the five shown in a row, leaving team fields and ids null and IsPublish zero.
 */
package com.caldelio.Smarthelper.team.team.match;

import java.io.Serializable;

public class TeamMatchBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 球队 */
	public String TeamId, TeamName, TeamLogo;
	public String MatchId, MatchName, MatchDate, CourseId, CourseName, InBranchId, OutBranchId, InBranchName, OutBranchName;
	public int IsPublish;

	public TeamMatchBean(String matchName, String matchDate, String courseName, String outBranchName, String inBranchName) {
		this.MatchName = matchName;
		this.MatchDate = matchDate;
		this.CourseName = courseName;
		this.OutBranchName = outBranchName;
		this.InBranchName = inBranchName;
	}

}
