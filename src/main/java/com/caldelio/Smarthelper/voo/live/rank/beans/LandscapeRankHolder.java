/*
 * Caches the three views of a left-column row so a recycled row skips the findViewById lookups.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import android.widget.TextView;

import com.caldelio.common.widgets.MarqueeTextView;

public class LandscapeRankHolder {

	public TextView playerRank;// 排名
	public TextView tpRank;// 并列
	public MarqueeTextView PlayerName;// 球员姓名

}
