/*
 * Callbacks through which rank pages hand converted rows, keyed by fragment id, to their host and
 * report pager selection, state and scroll changes.
 */
package com.caldelio.Smarthelper.voo.live.rank.main;

import com.caldelio.Smarthelper.voo.live.rank.beans.LandscapePlayerScoreInfo;
import com.caldelio.Smarthelper.voo.live.rank.beans.PortraitPlayerScoreInfo;

import java.util.List;

/**
 * 
 *	数据变化监听
 */
public interface RankDataListener {

	/**
	 * PortraitRankFragment calls this after each successful load with rows converted from the
	 * response's Cross list.
	 */
	public void setLandscapeRankScore(int fragmentId,List<LandscapePlayerScoreInfo> result);

	public void setPortraitRankScore(int fragmentId,List<PortraitPlayerScoreInfo> data);
	
	public void onPageSelected(int position);
	
	public void onPagerStateChanged(int state);
	
	public void onPagerScroll(float percentage);
}
