/*
 * Loads statistics through the stat-data action and renders them into fifteen views keyed 0 to 14.
 * createLoadingCallback first ends the pull-to-refresh. It then either parses a JSON response,
 * caches it in ScoreCache and shows it, or, when the result is null, reads back the bean stored in
 * VooCache under the same simple-class-name key. show keeps the bean and fills items 12 down to 0.
 * Keys 13 and 14 are companion views whose visibility depends on items 5 and 8. setScrollView and
 * setItemViews must be called before a load finishes, since the callback and fillItem dereference
 * both.
 */
package app.scorecard3;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldelio.Smarthelper.career.bean.DataStaticsMainBean;
import com.caldelio.Smarthelper.career.bean.ResultBean;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.widgets.GrowingTextView;

import java.util.HashMap;

import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

/**
 * 加载统计数据，更新到UI
 */
public class StatsPresenter implements StatsView {
	/**
	 * Fifteen keys, but fillItems stops two short of the end, so 13 and 14 are never filled with
	 * values.
	 */
	public static final int[] rowIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
	/**
	 * Every key from 0 to 14 must be present, and keys 0 to 12 must hold GrowingTextView instances
	 * because fillItem casts them.
	 */
	public HashMap<Integer, View> itemViews = new HashMap<>();
	public DataStaticsMainBean statistics;
	/**
	 * Passed to setDuration on each GrowingTextView before its target value is set.
	 */
	public final int refreshIntervalMs = 2000;
	public Context context;

	public StatsPresenter(Context context) {
		this.context = context;
	}

	@Override
	public LoadingOverListener createLoadingCallback() {
		LoadingOverListener loadingOverListener = new LoadingOverListener() {

			@Override
			public void loadingOver(Object result) {
				// Runs before any parsing, so the refresh indicator stops whatever the result.
				scrollView.onRefreshComplete();
				String cache = (String) result;
				if (cache != null) {
					// A response exactly equal to the JSON of ResultBean("R.800026.SUC.01") is
					// skipped, so nothing is parsed, cached or shown and the current display stays
					// as it was.
					if (!cache.equals(new Gson().toJson(new ResultBean("R.800026.SUC.01")))) {
						DataStaticsMainBean beanStats = new Gson().fromJson(cache, DataStaticsMainBean.class);
						ScoreCache.getInstance().putCached(context, DataStaticsMainBean.class.getSimpleName(), beanStats);
						show(beanStats);
					}
				} else {
					// A null result (non-SUC or failed request) shows the last cached bean; if
					// none exists, show returns at once.
					DataStaticsMainBean s = (DataStaticsMainBean) VooCache.get(context).getAsObject(DataStaticsMainBean.class.getSimpleName());
					show(s);
				}
			}
		};
		return loadingOverListener;
	}

	@Override
	public String getOriginalAvgDistance() {
		if (statistics != null) {
			return statistics.original_avg_distance;
		}
		return null;
	}

	@Override
	public void loadStats(final String[] params, final Context context, LoadingOverListener callback) {
		// Params are forwarded unchanged, and callback is normally the listener from
		// createLoadingCallback.
		ActionRegistry.getStatDataAction().getMessage(context, callback, params);
	}

	@Override
	public void release() {

	}

	/**
	 * Each index reads one bean field. Counts and distances go through Integer.parseInt and
	 * averages through Float.parseFloat, so a non-numeric string throws NumberFormatException. A
	 * null or empty field shows "0" for index 0 and a dash for the rest.
	 */
	public void fillItem(int index, DataStaticsMainBean stats) {
		GrowingTextView itemView = (GrowingTextView) itemViews.get(index);
		itemView.setDuration(refreshIntervalMs);
		switch (index) {
			case 0:
				if (stats != null && stats.full_matches != null && !stats.full_matches.equals("")) {
					itemView.setTargetInt(Integer.parseInt(stats.full_matches));
					itemView.start();
				} else {
					itemView.setText("0");
				}
				break;
			case 1:
				if (stats != null && stats.least_score != null && !stats.least_score.equals("")) {
					itemView.setTargetInt(Integer.parseInt(stats.least_score));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;
			case 2:
				if (stats != null && stats.least_puttings != null && !stats.least_puttings.equals("")) {
					itemView.setTargetInt(Integer.parseInt(stats.least_puttings));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;
			case 3:
				if (stats != null && stats.highest_gir != null && !stats.highest_gir.equals("")) {
					itemView.setTargetInt(Integer.parseInt(stats.highest_gir));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;
			case 4:
				if (stats != null && stats.avg_score != null && !stats.avg_score.equals("")) {
					itemView.setTargetFloat(Float.parseFloat(stats.avg_score));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;
			case 5:
				if (stats != null && stats.avg_gir != null && !stats.avg_gir.equals("")) {
					itemView.setTargetFloat(Float.parseFloat(stats.avg_gir));
					itemView.start();
				} else {
					// A missing average GIR also hides companion view 13, and show makes it
					// visible again before the next fill.
					itemViews.get(13).setVisibility(View.INVISIBLE);
					itemView.setText("—");
				}
				break;
			case 6:
				if (stats != null && stats.avg_da != null && !stats.avg_da.equals("")) {
					itemView.setTargetInt(Integer.parseInt(stats.avg_da));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;
			case 7:
				if (stats != null && stats.avg_left != null && !stats.avg_left.equals("")) {
					itemView.setTargetInt(Integer.parseInt(stats.avg_left));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;
			case 8:
				if (stats != null && stats.avg_right != null && !stats.avg_right.equals("")) {
					itemView.setTargetInt(Integer.parseInt(stats.avg_right));
					itemView.start();
				} else {
					// Likewise, a missing avg_right hides companion view 14.
					itemViews.get(14).setVisibility(View.INVISIBLE);
					itemView.setText("—");
				}
				break;
			case 9:
				if (stats != null && stats.avg_par3_score != null && !stats.avg_par3_score.equals("")) {
					itemView.setTargetFloat(Float.parseFloat(stats.avg_par3_score));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;
			case 10:
				if (stats != null && stats.avg_par4_score != null && !stats.avg_par4_score.equals("")) {
					itemView.setTargetFloat(Float.parseFloat(stats.avg_par4_score));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;
			case 11:
				if (stats != null && stats.avg_par5_score != null && !stats.avg_par5_score.equals("")) {
					itemView.setTargetFloat(Float.parseFloat(stats.avg_par5_score));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;
			case 12:
				if (stats != null && stats.avg_distance != null && !stats.avg_distance.equals("")) {
					// transUnit changes the shared bean before avg_distance is parsed, so the
					// value shown is whatever transUnit leaves there. It runs again each time the
					// same bean is shown.
					stats.transUnit();
					itemView.setTargetInt(Integer.parseInt(stats.avg_distance));
					itemView.start();
				} else {
					itemView.setText("—");
				}
				break;

			// These keys only have their visibility toggled, by cases 5 and 8.
			case 13:
			case 14:
				break;
		}
	}

	public void show(DataStaticsMainBean stats) {
		if (stats == null) return;
		stats.setOriginalAvgDis();
		this.statistics = stats;
		// Both companions are reset first so that a hide from an earlier fill does not persist.
		itemViews.get(13).setVisibility(View.VISIBLE);
		itemViews.get(14).setVisibility(View.VISIBLE);
		fillItems(rowIndices, stats);
	}

	public void fillItems(int[] rowIndices, DataStaticsMainBean stats) {
		// With 15 indices, i starts at 15 - 3 = 12 and counts down to 0, skipping keys 13 and 14.
		for (int i = rowIndices.length - 3; i >= 0; i--) {
			fillItem(rowIndices[i], stats);
		}
	}

	/**
	 * Set before any load completes, because the loading callback calls onRefreshComplete on it
	 * unconditionally.
	 */
	public PullToRefreshScrollView scrollView;

	public void setScrollView(PullToRefreshScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void setItemViews(HashMap<Integer, View> itemViews) {
		// Replaces the empty default map, and fillItem and show expect all fifteen keys.
		this.itemViews = itemViews;
	}

}
