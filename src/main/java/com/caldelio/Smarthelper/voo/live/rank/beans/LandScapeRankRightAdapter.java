/*
 * Backs the right column of the landscape rank list, showing each player's total score and its
 * deviation. Rows are inflated once, and their two TextViews are cached in a
 * LandscapeRankRightHolder tag. Both values pass the same completeness check on the player's
 * combined card before they are shown, and a failure in that check falls back to a dash.
 * updateAllScores swaps in a new player list from the holder and redraws.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

import java.util.List;

public class LandScapeRankRightAdapter extends BaseAdapter {
	private final String TAG = LandScapeRankRightAdapter.class.getSimpleName();

	public Context mContext;

	private LayoutInflater mLayoutInflater;
	private List<LandscapePlayerScoreInfo> mScoreHolders;

	/**
	 * Only playerScores is read from the holder; this adapter keeps no par list.
	 */
	public LandScapeRankRightAdapter(Context context,
			LandscapeRankScoreHolder landscapeRankScoreHolder) {
		this.mContext = context;
		mScoreHolders = landscapeRankScoreHolder.playerScores;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mScoreHolders.size();
	}

	@Override
	public Object getItem(int position) {
		return mScoreHolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LandscapeRankRightHolder landscapeRankHolder;
		// The player is fetched before any try block, so an out-of-range position throws here
		// rather than falling back to a dash.
		LandscapePlayerScoreInfo landscapePlayerScoreInfo = mScoreHolders.get(position);
		if (convertView == null) {
			landscapeRankHolder = new LandscapeRankRightHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.live_rank_landscape_item_right, parent, false);
			landscapeRankHolder.playerTotalScore = (TextView) convertView
					.findViewById(R.id.player_total_score);
			landscapeRankHolder.playerDivationScore = (TextView) convertView
					.findViewById(R.id.player_divation_score);
			convertView.setTag(landscapeRankHolder);
		} else {
			landscapeRankHolder = (LandscapeRankRightHolder) convertView
					.getTag();
		}
		try {
			// getCardScores holds the holes of both halves plus two subtotals, so 20 entries means
			// 18 holes; any other count shows "—". A parse or null failure is caught and also
			// shows "—".
			int realCount = landscapePlayerScoreInfo.getCardScores().size();
			if (realCount == 20) {
				landscapeRankHolder.playerTotalScore
						.setText(landscapePlayerScoreInfo.totalScores);
			} else {
				landscapeRankHolder.playerTotalScore.setText("—");
			}
		} catch (Exception e) {
			landscapeRankHolder.playerTotalScore.setText("—");
		}
		// getCardScores builds a fresh list on each call, so this repeats the parse and size check
		// from the block above for the deviation view.
		try {
			int realCount = landscapePlayerScoreInfo.getCardScores().size();
			if (realCount == 20) {
				landscapeRankHolder.playerDivationScore
						.setText(landscapePlayerScoreInfo.divationScores);
			} else {
				landscapeRankHolder.playerDivationScore.setText("—");
			}
		} catch (Exception e) {
			landscapeRankHolder.playerDivationScore.setText("—");
		}
		return convertView;
	}

	/**
	 * Replaces the player list with the holder's playerScores, shared rather than copied, and
	 * triggers a rebind of the visible rows.
	 */
	public void updateAllScores(
			LandscapeRankScoreHolder landscapeRankScoreHolder) {
		mScoreHolders = landscapeRankScoreHolder.playerScores;
		notifyDataSetChanged();
	}

}
