/*
 * Serializable value object for one entry of the live match list: match identity, name and logo,
 * date range and round, the course with its out and in halves, and two status strings. The
 * constructor fills every public field except Hole_logo, which stays null.
 */
package com.caldelio.Smarthelper.voo.live;

import java.io.Serializable;

public class LiveMatchBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String MatchId;
	public String MatchName;
	public String Logo;
	public String BeginDate;
	public String EndDate;
	public String MatchRound;
	public String CourseId;
	public String CourseName;
	public String OutId;
	public String OutName;
	public String InId;
	public String InName;
	public String Status;
	public String ShowStatus;
	public String Hole_logo;

	/**
	 * Status and ShowStatus are stored as raw strings; the list adapter compares them with "0",
	 * "1" and "2".
	 */
	public LiveMatchBean(String matchId, String matchName, String logo,
						 String beginDate, String endDate, String matchRound,
						 String courseId, String courseName, String outId,
						 String outName, String inId, String inName, String status,String showStatus) {
		super();
		this.MatchId = matchId;
		this.MatchName = matchName;
		this.Logo = logo;
		this.BeginDate = beginDate;
		this.EndDate = endDate;
		this.MatchRound = matchRound;
		this.CourseId = courseId;
		this.CourseName = courseName;
		this.OutId = outId;
		this.OutName = outName;
		this.InId = inId;
		this.InName = inName;
		this.Status = status;
		this.ShowStatus=showStatus;
	}
}
