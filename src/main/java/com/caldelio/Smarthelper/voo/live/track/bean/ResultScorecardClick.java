/*
 * Pairs an index with its ScorecardBodyScores entry, both set by the constructor.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

public class ResultScorecardClick {
	public int index;
	public ScorecardBodyScores body;
	
	public ResultScorecardClick(int index, ScorecardBodyScores body) {
		super();
		this.index = index;
		this.body = body;
	}
}
