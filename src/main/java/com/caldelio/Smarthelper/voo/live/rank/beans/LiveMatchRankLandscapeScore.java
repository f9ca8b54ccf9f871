/*
 * One player's landscape row in the Cross list that Gson fills in GetMatchRankAction. It holds
 * rank, name, the front, back, total and today scores with their by-par values, and per-hole
 * scores in Score. The field names serve as the JSON keys.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import java.io.Serializable;
import java.util.List;

public class LiveMatchRankLandscapeScore implements Serializable{

	private static final long serialVersionUID = 1L;
	public String PlayerId;
	public String Rank;
	public String PlayerName;
	public String FrontScore;
	public String FrontByPar;
	public String BehindScore;
	public String BehindByPar;
	public String TotalScore;
	public String TotalByPar;
	public String TodayScore;
	public String TodayByPar;
	public List<LiveMatchRankScore> Score;
}
