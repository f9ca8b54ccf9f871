/*
 * Bundles the out and in par lists with the player scores for the landscape adapters. The
 * constructor builds mPars as a new list of the out pars followed by the in pars. Neither par list
 * may be null, because addAll throws on null.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import java.util.ArrayList;
import java.util.List;

public class LandscapeRankScoreHolder {

	public List<Integer> mOutPars;// 前9标准杆分数
	public List<Integer> mInPars;// 后9标准杆分数
	public List<Integer> mPars;// 标准杆分数
	public List<LandscapePlayerScoreInfo> playerScores;// 球员分数

	public LandscapeRankScoreHolder(List<Integer> mOutPars, List<Integer> mInPars, List<LandscapePlayerScoreInfo> playerScores) {
	    mPars = new ArrayList<Integer>();
		this.mOutPars = mOutPars;
		this.mInPars = mInPars;
		this.playerScores = playerScores;
		this.mPars.addAll(mOutPars);
		this.mPars.addAll(mInPars);
	}
}
