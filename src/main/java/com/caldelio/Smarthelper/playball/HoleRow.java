/*
 * Holds one row's label and whether HoleScoreAdapter draws that row in its highlighted style.
 */
package com.caldelio.Smarthelper.playball;

public class HoleRow {

	public String text;
	public boolean highlighted;
	
	public HoleRow(String t, boolean h) {
		this.text = t;
		this.highlighted = h;
	}
}
