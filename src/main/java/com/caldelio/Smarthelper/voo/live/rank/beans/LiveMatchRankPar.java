/*
 * Holds one fairway's serial, id, name and par as strings, filled by Gson from matching JSON keys.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import java.io.Serializable;

public class LiveMatchRankPar implements Serializable{

	private static final long serialVersionUID = 1L;
	public String Serial;
	public String FairwayId;
	public String FairwayName;
	public String Par;
}
