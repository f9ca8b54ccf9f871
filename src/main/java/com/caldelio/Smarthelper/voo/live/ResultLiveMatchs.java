/*
 * Response holder pairing a Result list with the matches shown by the list adapter.
 */
package com.caldelio.Smarthelper.voo.live;

import java.util.List;

public class ResultLiveMatchs {
	public List<String> Result;
	public List<LiveMatchBean> MatchList;
}
