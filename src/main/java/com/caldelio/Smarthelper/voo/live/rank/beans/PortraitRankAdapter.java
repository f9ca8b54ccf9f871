/*
 * Supplies list rows built from a list of portrait player score entries. Each row is inflated once
 * and then recycled, with its text views kept in a holder stored in the view's tag. Rank, today's
 * score, finished round, total round score, total hits and player name are each set in their own
 * try block, so one failing field is logged and the rest still fill. A name containing "&" is
 * split over two lines and the row gets the taller pair height. updateScores swaps the list and
 * asks the list view to redraw.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;

import java.util.List;

public class PortraitRankAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<PortraitPlayerScoreInfo> mScores;
	/**
	 * Both heights start as dp values; the constructor overwrites them with pixels, and getView
	 * uses only the pixel values.
	 */
	private int normalHeight = 41;
	private int pairHeight = 52;
	private final String TAG = PortraitRankAdapter.class.getSimpleName();

	public PortraitRankAdapter(Context context,
			List<PortraitPlayerScoreInfo> scores) {
		this.mContext = context;
		this.mScores = scores;
		// Converted once here, so these fields must not be converted again anywhere else.
		normalHeight = CommonUtils.dpToPx(mContext, normalHeight);
		pairHeight = CommonUtils.dpToPx(mContext, pairHeight);
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference rather than its contents; getCount, getItem and getView all read
	 * whichever list was set last.
	 */
	public void updateScores(List<PortraitPlayerScoreInfo> scores) {
		this.mScores = scores;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// The list must be non-null, since its size is read on every call.
		return mScores.size();
	}

	public Object getItem(int position) {
		return mScores.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across updateScores calls.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PortraitPlayerScoreInfo info = mScores.get(position);
		View view = null;
		PortraitRankHolder holder = null;
		// A null convertView means a fresh row: inflate it and look up its views once.
		if (convertView == null) {
			holder = new PortraitRankHolder();
			view = mLayoutInflater.inflate(R.layout.adapter_sd_score_item_top,
					parent, false);
			holder.rank = (TextView) view.findViewById(R.id.rank);
			holder.playerName = (TextView) view.findViewById(R.id.player_name);
			holder.todayScore = (TextView) view.findViewById(R.id.today_scores);
			holder.finishedHole = (TextView) view
					.findViewById(R.id.round_finished);
			holder.totalScore = (TextView) view
					.findViewById(R.id.total_round_score);
			holder.totalHits = (TextView) view.findViewById(R.id.total_hits);

			// Storing the holder in the tag lets recycled rows skip the view lookups.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (PortraitRankHolder) view.getTag();

		}

		try {
			holder.rank.setText(info.rank);
		} catch (Exception e) {
			Logger.errorLong(TAG, "rank is error--->" + e);
		}
		try {
			holder.todayScore.setText(info.todayScores);
		} catch (Exception e) {
			Logger.errorLong(TAG, "todayScore is error--->" + e);
		}
		try {
			holder.finishedHole.setText(info.roundFinished);
		} catch (Exception e) {
			Logger.errorLong(TAG, "finishedHole is error--->" + e);
		}
		try {
			holder.totalScore.setText(info.totalRoundScores);
		} catch (Exception e) {
			Logger.errorLong(TAG, "totalScore is error--->" + e);
		}
		try {
			holder.totalHits.setText(info.totalHits);
		} catch (Exception e) {
			Logger.errorLong(TAG, "totalHits is error--->" + e);
		}
		try {
			String playerName = info.playerName;
			// Example: "Ann&Bob" becomes "Ann\nBob" at pairHeight. Only the first two parts are
			// used, and "Ann&" yields a single part, so index 1 throws and the catch below runs.
			if (playerName.contains("&")) {
				String[] pairNames = playerName.split("&");
				StringBuilder sb = new StringBuilder();
				sb.append(pairNames[0]).append("\n").append(pairNames[1]);
				// The height is set on every call because a recycled row may still carry the other
				// height.
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, pairHeight));
				playerName = sb.toString();

			} else
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, normalHeight));
			holder.playerName.setText(playerName);
		} catch (Exception e) {
			// The fallback shows the unsplit name at normal height.
			Logger.errorLong(TAG, "playerName is error--->" + e);
			holder.playerName.setText(info.playerName);
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, normalHeight));
		}
		
		return view;
	}

}
