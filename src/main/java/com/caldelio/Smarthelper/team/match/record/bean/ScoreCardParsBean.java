/*
 * Header data for a scorecard: course and branch names, match time, hole names with their pars,
 * and front and behind par strings.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

import java.util.List;

public class ScoreCardParsBean {
	
	public String outBranchName;
	
	public String inBranchName;
	
	public String courseName;
	
	public String matchTime;
	
	public List<String> holeNames;
	
	public List<String> pars;
	
	public String frontPars;
	
	public String behindPars;

}
