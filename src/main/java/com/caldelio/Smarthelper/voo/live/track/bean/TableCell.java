/*
 * A table cell with text, a display color and a number. The no-arg constructor leaves the text
 * null and both numbers zero.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

public class TableCell {
	public String value;
	public int color;
	public float num;
	
	public TableCell() {
		super();
	}
	
	public TableCell(String value, int color, float num) {
		super();
		this.value = value;
		this.color = color;
		this.num = num;
	}
	
}
