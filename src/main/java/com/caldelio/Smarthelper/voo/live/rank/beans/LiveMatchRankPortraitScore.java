/*
 * One player's portrait rank row from the Vertical list of LiveMatchRankScoreList. Every value is
 * a string whose field name matches the JSON key Gson reads.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import java.io.Serializable;

public class LiveMatchRankPortraitScore implements Serializable{

	private static final long serialVersionUID = 1L;
	public String PlayerId;
	public String PlayerName;
	public String Rank;
	public String ScoreByPar;
	public String TodayByPar;
	public String TotalScore;
	public String Holes;

	
}
