/*
 * Caches the total and deviation TextViews of a right-column row for reuse.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import android.widget.TextView;

public class LandscapeRankRightHolder {
	public TextView playerTotalScore;// 总成绩
	public TextView playerDivationScore;// 相对杆数
}
