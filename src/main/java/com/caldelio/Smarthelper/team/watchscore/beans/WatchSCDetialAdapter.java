/*
 * Feeds a ListView with one row per CardPlayerScore. Each row shows rank, name, total, over-par
 * figure and a WatchSDCardView drawing that player's hole scores against the shared pars. Rows are
 * recycled through a WatchSCDetialHolder kept as the view tag. When the viewer is not in the team,
 * names are masked. updateAllScores swaps in new data and triggers a redraw.
 */
package com.caldelio.Smarthelper.team.watchscore.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.widgets.WatchSDCardView;
import com.caldelio.common.widgets.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class WatchSCDetialAdapter extends BaseAdapter {
	private List<CardPlayerScore> mScoreHolders;
	
	private List<Integer> mPars;
	
	private LayoutInflater mLayoutInflater;
	
	public Context mContext;
	
	public boolean mIsInTeam;
	
	/**
	 * This is the mask character. Together with startIndex = 1, it keeps only the first character
	 * of a name visible.
	 */
	private final char REPLACEBODY = '*';
	
	private final int startIndex = 1;

	/**
	 * The player list and pars are kept as the holder's own list references, with no copy made
	 * here.
	 */
	public WatchSCDetialAdapter(Context context,CardScoreHolder mScoreHolder,boolean isInTeam) {
		super();
		mContext = context;
		mIsInTeam = isInTeam;
		mPars = mScoreHolder.pars;
		mScoreHolders = mScoreHolder.playerScores;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	// 只保留首字，其余字符替换为 *
	private String getSecrectName(String source){
		// Names of zero or one character come back unchanged. A null name throws here, and getView
		// catches that and shows an empty name.
		if(source.length() < 2){
			return source;
		}
		char[] result = source.toCharArray();
		// For example, "Tesla" becomes "T****", so the length is kept.
		for(int i = startIndex; i < source.length(); i++){
			result[i] = REPLACEBODY;
		}
		return new String(result);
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
		WatchSCDetialHolder holder;
		// A view is inflated only when there is none to recycle. Otherwise the cached holder is
		// read back from the tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new WatchSCDetialHolder();
			View itemView = mLayoutInflater.inflate(R.layout.item_watch_score, parent, false);
			holder.playerRank = (TextView) itemView.findViewById(R.id.item_player_rank);
			holder.PlayerName = (MarqueeTextView) itemView.findViewById(R.id.item_player_name);
			holder.watchSDCardView = (WatchSDCardView) itemView.findViewById(R.id.watch_card_view);
			holder.playerTotalScore = (TextView) itemView.findViewById(R.id.item_player_totalScore);
			holder.playerDivationScore = (TextView) itemView.findViewById(R.id.item_player_divationscore);
			itemView.setTag(holder);
			convertView = itemView;
		} else {
			holder = (WatchSCDetialHolder) convertView.getTag();
		}
		// Each field is set in its own try block, so an exception in one does not stop the others.
		// For rank, total and the card view the catch does nothing, so a recycled row may keep its
		// previous content there.
		try {
			holder.playerRank.setText(mScoreHolders.get(position).playerRank);
		} catch (Exception e) {

		}
		try {
			if (mIsInTeam) {
				holder.PlayerName.setText(mScoreHolders.get(position).playerName);
			} else {
				holder.PlayerName.setText(getSecrectName(mScoreHolders.get(position).playerName));
			}
		} catch (Exception e) {
			holder.PlayerName.setText("");
		}
		try {
			holder.playerTotalScore.setText(mScoreHolders.get(position).playerTalScore);
		} catch (Exception e) {
		}
		try {
			String result = mScoreHolders.get(position).playerDivScore;
			// Traced examples: "0" shows as "E", "3" becomes "+3", and "-2" stays "-2". A null
			// value throws, and the cell is cleared.
			if (result.equals("0")) {
				result = "E";
			} else {
				if (!result.contains("-")) {// 不包含减号
					result = "+" + result;
				}
			}
			holder.playerDivationScore.setText(result);
		} catch (Exception e) {
			holder.playerDivationScore.setText("");
		}
		try {
			holder.watchSDCardView.setScores(mScoreHolders.get(position).mScores, mPars);
		} catch (Exception e) {

		}

		return convertView;
	}
	
	/**
	 * Pars are copied into a new list, but the player list is used as given. notifyDataSetChanged
	 * then rebinds every visible row with the new data and the new team flag.
	 */
	public void updateAllScores(CardScoreHolder holder,boolean isInTeam){
		List<Integer> pars = new ArrayList<Integer>();
		mScoreHolders = holder.playerScores;
		pars.addAll(holder.pars);
		mPars = pars;
		mIsInTeam = isInTeam;
		notifyDataSetChanged();
	}

}
