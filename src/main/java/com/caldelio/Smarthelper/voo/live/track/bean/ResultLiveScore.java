/*
 * Response holder for scorecard data. It has a Result string list, summary scores and par values
 * kept as strings, and the per-hole LiveScore list.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import java.io.Serializable;
import java.util.List;

public class ResultLiveScore implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<String> Result;

	public String CompleteHoles;

	public String BeforeScore;

	public String BeforePar;

	public String BehindScore;

	public String BehindPar;

	public String TotalScoreByPar;

	public String TodayScore;

	public String TodayScoreByPar;

	public List<LiveScore> Scores;
}
