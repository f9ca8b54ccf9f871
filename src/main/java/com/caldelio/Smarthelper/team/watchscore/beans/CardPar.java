/*
 * Holds one fairway's par entry from the live score data; even the par count and the serial stay
 * strings.
 */
package com.caldelio.Smarthelper.team.watchscore.beans;

import java.io.Serializable;

public class CardPar implements Serializable{
	private static final long serialVersionUID = 1L;
	public String FairwayId;// "201110211130", 
    public String FairwayName;// "1N", 
    public String Par;// 4, 
    public String Serial;// 1

}
