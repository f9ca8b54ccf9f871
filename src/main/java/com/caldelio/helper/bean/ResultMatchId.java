/*
 * Holds a result list and a single match id string.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultMatchId {
	public List<String> Result;// 结果
	public String MatchId;// 比赛id
}
