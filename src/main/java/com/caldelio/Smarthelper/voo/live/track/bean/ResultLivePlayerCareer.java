/*
 * Response holder for career statistics. It has a Result string list and up to four rounds, and
 * each round is left null when it is not set.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import java.io.Serializable;
import java.util.List;

public class ResultLivePlayerCareer implements Serializable{

	private static final long serialVersionUID = 237466566L;
	
	public List<String> Result;
	
	public LivePlayerCareerRoundBean round1;
	public LivePlayerCareerRoundBean round2;
	public LivePlayerCareerRoundBean round3;
	public LivePlayerCareerRoundBean round4;
}
