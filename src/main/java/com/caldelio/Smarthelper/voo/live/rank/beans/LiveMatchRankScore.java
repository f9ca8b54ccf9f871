/*
 * One hole's score in a landscape row's Score list, keyed by fairway id and serial, with all
 * values kept as strings.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import java.io.Serializable;

public class LiveMatchRankScore implements Serializable{

	private static final long serialVersionUID = 1L;
	public String FairwayId;
	public String Serial;
	public String Score;
}
