/*
 * One hole's cell in a scorecard row: score, pleanty and put.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

public class ScoreCardCellBean {
	
	public int score;
	
	public int pleanty;
	
	public int put;
	
}
