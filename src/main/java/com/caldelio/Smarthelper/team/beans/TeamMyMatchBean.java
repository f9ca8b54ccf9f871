/*
 * Serializable match record with the same id and name fields as TeamMWatchScoreBean, plus an int
 * RecordType and country, province and city names, but no publish or finished flags.
 */
package com.caldelio.Smarthelper.team.beans;

import java.io.Serializable;

public class TeamMyMatchBean implements Serializable{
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
	public int RecordType;
	public String CountryName;
	public String ProvinceName;
	public String CityName;
}
