/*
 * A serializable fairway par entry. Unlike LiveFairway, its Serial is an int.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import java.io.Serializable;

public class LivePars implements Serializable{

	private static final long serialVersionUID = 1L;

	public String FairwayId;
	
	public String FairwayName;
	
	public int Serial;
	
	public int Par;
	
}
