/*
 * Response holder with a Result string list and a page URL.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import java.util.List;

public class ResultLiveShare {
	public List<String> Result;
	public String PageUrl;
}
