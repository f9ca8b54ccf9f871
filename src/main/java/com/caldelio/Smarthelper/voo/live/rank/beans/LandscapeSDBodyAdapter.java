/*
 * Backs a landscape list in which each row draws one half of a player's scorecard in a
 * LandscapeRankCardView. The isOut flag, set at construction, picks the half. True pairs
 * getOutCardScores with the out pars, and false pairs getInCardScores with the in pars. Rows are
 * inflated once, with the card view cached in a LandscapeRankSdbodyHolder tag.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.widgets.LandscapeRankCardView;

import java.util.List;

public class LandscapeSDBodyAdapter extends BaseAdapter {
	private final String TAG = LandscapeSDBodyAdapter.class.getSimpleName();

	public Context mContext;
	
	private LayoutInflater mLayoutInflater;
	private List<LandscapePlayerScoreInfo> mScoreHolders;
	/**
	 * Chooses the half for every row; nothing changes it after construction.
	 */
	private boolean mOut; 

	private List<Integer> mOutPars;//前9标准杆
	private List<Integer> mInPars;//后9标准杆

	public LandscapeSDBodyAdapter(Context context,
			LandscapeRankScoreHolder landscapeRankScoreHolder, boolean isOut) {
		this.mOut=isOut;
		this.mContext = context;
		mOutPars = landscapeRankScoreHolder.mOutPars;
		mInPars = landscapeRankScoreHolder.mInPars;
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
		LandscapeRankSdbodyHolder landscapeRankHolder;
		LandscapePlayerScoreInfo landscapePlayerScoreInfo = mScoreHolders.get(position);
		if (convertView == null) {
			landscapeRankHolder = new LandscapeRankSdbodyHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.live_rank_landscape_item_sdbody, parent, false);
			landscapeRankHolder.landscapeRankCardView = (LandscapeRankCardView) convertView
					.findViewById(R.id.landscape_rank_cardview);
			convertView.setTag(landscapeRankHolder);
		} else {
			landscapeRankHolder = (LandscapeRankSdbodyHolder) convertView
					.getTag();
		}
		// Any exception hides the recycled card so it does not show its previous values.
		try {
			// Visibility is reset first because a recycled row may have been hidden by an earlier
			// failure.
			landscapeRankHolder.landscapeRankCardView.setVisibility(View.VISIBLE);
			if(mOut){
				List<Integer> scores = landscapePlayerScoreInfo.getOutCardScores();
				// The score list ends with the half's subtotal after its hole scores, so it has
				// one more entry than there are holes in that half.
				landscapeRankHolder.landscapeRankCardView.setValues(scores, mOutPars);
			}else{
				List<Integer> scores = landscapePlayerScoreInfo.getInCardScores();
				landscapeRankHolder.landscapeRankCardView.setValues(scores, mInPars);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to bind scores at position " + position, e);
			landscapeRankHolder.landscapeRankCardView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Only the player list is replaced; mOutPars and mInPars keep the values given at
	 * construction.
	 */
	public void updateAllScores(
			LandscapeRankScoreHolder landscapeRankScoreHolder) {
		mScoreHolders = landscapeRankScoreHolder.playerScores;
		notifyDataSetChanged();
	}

}
