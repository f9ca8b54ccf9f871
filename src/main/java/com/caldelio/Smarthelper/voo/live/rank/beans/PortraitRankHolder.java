/*
 * Holds a rank row's six text views so recycled rows skip the lookups.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import android.widget.TextView;

public class PortraitRankHolder {
	public TextView rank;
	public TextView playerName;
	public TextView todayScore;
	public TextView finishedHole;
	public TextView totalScore;
	public TextView totalHits;

}
