/*
 * Holds one player's stroke count on one fairway, with the fairway id and play-order serial, all
 * kept as strings.
 */
package com.caldelio.Smarthelper.team.watchscore.beans;

import java.io.Serializable;

public class CardScore implements Serializable{
	private static final long serialVersionUID = 1L;
	public String FairwayId;// "201110211130",  //string 球道Id
    public String Score;// 5,      //int 杆数
    public String Serial;// 1},     //int 球道编号，按开球场的先后顺序编号，从1开始

}
