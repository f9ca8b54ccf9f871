/*
 * Groups a list of hole cells with total strokes, total par and a status text. The list-only
 * constructor derives the totals, and the four-argument constructor takes them as given.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import java.util.List;

public class ScorecardScores {
	public List<ScorecardBodyScores> mScores;
	public String mTotalScores;
	public String mTotalPars;
	public String mTotalStatus;

	public ScorecardScores(List<ScorecardBodyScores> mScores) {
		super();
		this.mScores = mScores;
		makeUpTotalValue();
	}

	
	
	/**
	 * Sums the strokes of played holes and the par of every hole, then sets the status to "_". For
	 * example, pars 4, 3, 5 with scores 5, 0, 4 give totals "9" and "12". A null or empty list
	 * leaves all three totals unset.
	 */
	public void makeUpTotalValue(){
		if (mScores != null && mScores.size() >= 1) {
			int allScores = 0;// 总杆数
			int allPars = 0;// 总标准杆
			for (int i = 0; i < mScores.size(); i++) {
				if (mScores.get(i).scores == 0) {
				} else {
					allScores += mScores.get(i).scores;
				}
				allPars += mScores.get(i).par;
			}
			mTotalScores = String.valueOf(allScores);
			mTotalPars = String.valueOf(allPars);
			mTotalStatus = "_";

		}
	}

	public ScorecardScores(List<ScorecardBodyScores> mScores, String mTotalScores, String mTotalPars, String mTotalStatus) {
		super();
		this.mScores = mScores;
		this.mTotalScores = mTotalScores;
		this.mTotalPars = mTotalPars;
		this.mTotalStatus = mTotalStatus;
	}
}
