/*
 * Backs the left column of a landscape rank list, showing each player's rank, tie rank and name
 * from a LandscapeRankScoreHolder. The adapter holds the holder's playerScores list. getView
 * inflates a row only when none is recycled, caches its views in a LandscapeRankHolder tag, and
 * refills them from the player at that position. updateAllScores swaps in a new player list and
 * redraws.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.widgets.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class LandScapeRankAdapter extends BaseAdapter {
	private final String TAG = LandScapeRankAdapter.class.getSimpleName();

	public Context mContext;

	private LayoutInflater mLayoutInflater;
	private List<LandscapePlayerScoreInfo> mScoreHolders;

	private List<Integer> mPars;// 标准杆

	public LandScapeRankAdapter(Context context,
			LandscapeRankScoreHolder landscapeRankScoreHolder) {
		this.mContext = context;
		mPars = landscapeRankScoreHolder.mPars;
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
		LandscapeRankHolder landscapeRankHolder;
		LandscapePlayerScoreInfo landscapePlayerScoreInfo=mScoreHolders.get(position);;
		// Only a null convertView is inflated. A recycled row reuses the holder in its tag, so
		// each view below must be set for every row or it keeps another player's text.
		if (convertView == null) {
			landscapeRankHolder = new LandscapeRankHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.live_rank_landscape_item_left, parent, false);
			landscapeRankHolder.playerRank = (TextView) convertView
					.findViewById(R.id.player_rank);
			landscapeRankHolder.tpRank = (TextView) convertView
					.findViewById(R.id.tp_rank);
			landscapeRankHolder.PlayerName = (MarqueeTextView) convertView
					.findViewById(R.id.player_name);
			convertView.setTag(landscapeRankHolder);
		} else {
			landscapeRankHolder = (LandscapeRankHolder) convertView.getTag();
		}
		// Each view is set in its own try block, so a failure on one does not stop the rest. A
		// view whose set throws keeps its previous text.
		try {
			landscapeRankHolder.playerRank.setText(landscapePlayerScoreInfo.rank);
		} catch (Exception e) {
		}
		try {
			landscapeRankHolder.tpRank.setText(landscapePlayerScoreInfo.rankTp);
		} catch (Exception e) {
		}
		try {
			// A null name throws at contains and is swallowed, leaving the name view unchanged.
			String name = landscapePlayerScoreInfo.playerName;
			// A name with "&" is shown on two lines, e.g. "A&B" as "A" over "B", and parts after
			// the second are dropped; with "A&" the split keeps an empty second part, so the
			// second line is empty.
			if (name.contains("&")) {
				String[] sArray = name.split("&", -1);
				name = sArray[0] + "\n" + sArray[1];
			}
			landscapeRankHolder.PlayerName.setText(name);
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Points the adapter at the new holder's playerScores list, which is shared rather than
	 * copied, then calls notifyDataSetChanged so every visible row rebinds.
	 */
	public void updateAllScores(
			LandscapeRankScoreHolder landscapeRankScoreHolder) {
		List<Integer> pars = new ArrayList<Integer>();
		mScoreHolders = landscapeRankScoreHolder.playerScores;
		pars.addAll(mPars);
		mPars = pars;
		notifyDataSetChanged();
	}

}
