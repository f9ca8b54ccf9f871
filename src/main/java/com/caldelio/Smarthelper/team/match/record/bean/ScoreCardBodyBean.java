/*
 * One scorecard row for a player. It holds per-hole cells plus whole-round, front and behind ints
 * for score, pleanty and puts, none of which are computed here.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

import java.util.List;

public class ScoreCardBodyBean {
	
	public String avatarUrl;
	
	public String playerName;
	
	public List<ScoreCardCellBean> cellBeans;
	
	public int totalScore;
	
	public int totalPleanty;
	
	public int totalPuts;
	
	public int frontScore;
	
	public int frontPleanty;
	
	public int frontPut;
	
	public int behindScore;
	
	public int behindPleanty;
	
	public int behindPut;
	
}
