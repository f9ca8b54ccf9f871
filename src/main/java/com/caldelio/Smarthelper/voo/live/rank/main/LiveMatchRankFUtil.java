/*
 * Keeps the match id, out and in par lists and listener shared by every rank page, and creates
 * landscape or portrait fragments from them.
 */
package com.caldelio.Smarthelper.voo.live.rank.main;

import android.content.Context;

import java.util.List;

public class LiveMatchRankFUtil {
	private Context mContext;
	private List<Integer> mOutPars, mInPars;
	private String mMatchId;
	private RankDataListener mListener;

	public LiveMatchRankFUtil(Context mContext, String mMatchId,
			List<Integer> OutPars, List<Integer> InPars, RankDataListener mlistener) {
		this.mContext = mContext;
		this.mMatchId = mMatchId;
		this.mOutPars = OutPars;
		this.mInPars = InPars;
		this.mListener= mlistener;
	}

	/**
	 * Passing the selected page id lets each fragment tell whether it is the first shown page.
	 */
	public LandscapeRankFragment createLandscapeF(int select_fragement_id,
			int fragment_id) {
		return new LandscapeRankFragment(mContext,mOutPars,mInPars,select_fragement_id, fragment_id,mMatchId,this.mListener);
	}

	public PortraitRankFragment createPortraitF(int select_fragement_id,
			int fragment_id) {
		return new PortraitRankFragment(mContext, select_fragement_id, fragment_id,mMatchId, this.mListener);

	}
}
