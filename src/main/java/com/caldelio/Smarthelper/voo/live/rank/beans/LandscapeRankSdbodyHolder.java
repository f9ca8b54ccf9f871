/*
 * Caches the scorecard view of one half-card row for reuse.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import com.caldelio.Smarthelper.widgets.LandscapeRankCardView;

public class LandscapeRankSdbodyHolder {

	public LandscapeRankCardView landscapeRankCardView;// 得分

}
