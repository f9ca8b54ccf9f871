/*
 * A text pair shown as the left and right columns of a row.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

public class LiveScoreLabel {
	public String left;
	public String right;
	
	public LiveScoreLabel(String left, String right) {
		super();
		this.left = left;
		this.right = right;
	}
}
