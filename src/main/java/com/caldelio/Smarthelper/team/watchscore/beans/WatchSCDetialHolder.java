/*
 * Caches the five views of one item_watch_score row. WatchSCDetialAdapter stores it as the row's
 * tag and reuses it when that row is recycled.
 */
package com.caldelio.Smarthelper.team.watchscore.beans;

import android.widget.TextView;

import com.caldelio.Smarthelper.widgets.WatchSDCardView;
import com.caldelio.common.widgets.MarqueeTextView;

public class WatchSCDetialHolder {

	public TextView playerRank;// 球员排名

	public MarqueeTextView PlayerName;// 球员姓名

	public WatchSDCardView watchSDCardView;// 计分卡

	public TextView playerTotalScore;// 球员总分

	public TextView playerDivationScore;// 穿杆

}
