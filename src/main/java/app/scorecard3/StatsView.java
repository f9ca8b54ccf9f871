/*
 * Contract for the stats presenter: load stats, supply the completion callback, register item
 * views, and report the original average distance.
 */
package app.scorecard3;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import app.callback2.LoadingOverListener;

public interface StatsView {
	String getOriginalAvgDistance();
	void loadStats(final String[] params, final Context context, LoadingOverListener callback);
	LoadingOverListener createLoadingCallback();
	void release();
	void setItemViews(HashMap<Integer, View> itemViews2);
}
