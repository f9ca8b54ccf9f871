/*
 * Shows a list of LiveScoreLabel pairs as two-column rows. getView reuses recycled rows through a
 * holder that is stored on the view under the key R.string.app_name and read back with the same
 * key. resetList replaces the backing list and refreshes the list view.
 */
package com.caldelio.Smarthelper.voo.live.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.track.bean.LiveScoreLabel;

import java.util.List;

public class LiveScoreTrackAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This is the caller's list, stored by reference and not copied, so any outside change must be
	 * followed by notifyDataSetChanged or resetList.
	 */
	List<LiveScoreLabel> scoreList;

	public LiveScoreTrackAdapter(Context context, List<LiveScoreLabel> scoreList) {
		this.scoreList = scoreList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return scoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveScoreLabel liveScore = scoreList.get(position);
		TrackHolder h = null;
		if (convertView == null) {
			h = new TrackHolder();
			// With a null parent, the row's own root layout parameters from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_live_score_label, null);
			h.ltl_left = (TextView) convertView.findViewById(R.id.ltl_left);
			h.ltl_right = (TextView) convertView.findViewById(R.id.ltl_right);
			// A keyed tag is used here, so reads must use the same R.string.app_name key or they
			// get null.
			convertView.setTag(R.string.app_name, h);
		} else {
			h = (TrackHolder) convertView.getTag(R.string.app_name);
		}
		h.ltl_left.setText(liveScore.left);
		h.ltl_right.setText(liveScore.right);

		return convertView;
	}
	
	/**
	 * Swaps the list reference and redraws. The new list must not be null, because getCount calls
	 * size() on it.
	 */
	public void resetList(List<LiveScoreLabel> scoreList) {
		this.scoreList = scoreList;
		notifyDataSetChanged();
	}

	/**
	 * Caches the two text views so a recycled row skips findViewById.
	 */
	public static final class TrackHolder {
		TextView ltl_left;
		TextView ltl_right;
	}
}
