/*
 * Holds one hole's scorecard cell. Both constructors store the hole name, par and strokes and then
 * call handData, which derives the cell's color and, for an unplayed hole, its status.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import android.graphics.Color;

public class ScorecardBodyScores {
	public String holeName;
	public int par;
	public int scores;
	/**
	 * Stays white for even par and for unplayed holes.
	 */
	public int color = Color.WHITE;
	public String holeStatus;
	
	

	public ScorecardBodyScores(String holeName, int par, int scores, String holeStatus) {
		super();
		this.holeName = holeName;
		this.par = par;
		this.scores = scores;
		this.holeStatus = holeStatus;
		handData();
	}

	/**
	 * For example, with par 4: 5 gives #F8BA41, 6 or more gives #EE5D00, 3 gives #A4CFF7, and 2 or
	 * fewer gives #6d99bb.
	 */
	private void handData(){
		// A score of 0 means the hole has not been played; otherwise pick a color by the difference to par
		if(scores == 0) {
			holeStatus = "_";
		} else {
			if(scores == par) {
				color = Color.WHITE;
			} else if(scores > par) {
				if(scores - par == 1) {
					color = Color.parseColor("#F8BA41");
				} else {
					color = Color.parseColor("#EE5D00");
				}
			} else {
				if(par - scores == 1) {
					color = Color.parseColor("#A4CFF7");
				} else {
					color = Color.parseColor("#6d99bb");
				}
			}
		}
	}

	/**
	 * holeStatus stays null here unless scores is 0, in which case handData sets it to "_".
	 */
	public ScorecardBodyScores(String holeName, int par, int scores) {
		super();
		this.holeName = holeName;
		this.par = par;
		this.scores = scores;
		handData();
	}
}
