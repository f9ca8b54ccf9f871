/*
 * Top-level Gson target for the rank response in GetMatchRankAction. Cross holds landscape rows,
 * Vertical holds portrait rows, and Result is a list of strings.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 获取排行榜数据
 *
 */
public class LiveMatchRankScoreList implements  Serializable  {
	
	
	private static final long serialVersionUID = 1L;
	public List<String> Result;
    public List<LiveMatchRankLandscapeScore> Cross;
    public List<LiveMatchRankPortraitScore> Vertical;

}
