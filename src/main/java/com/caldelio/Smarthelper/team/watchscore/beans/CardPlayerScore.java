/*
 * A display-ready row for one player, with name, rank, over-par and total scores as strings plus
 * per-hole stroke counts, filled only through the constructor.
 */
package com.caldelio.Smarthelper.team.watchscore.beans;

import java.util.List;

public class CardPlayerScore {
	
	public String playerName;// 球员姓名
	public String playerRank;// 球员排名
	public String playerDivScore;// 球员穿杆成绩
	public String playerTalScore;// 球员总杆成绩
	/**
	 * These are passed together with the hole pars to WatchSDCardView.setScores when the adapter
	 * draws the row.
	 */
	public List<Integer> mScores;// 各球道成绩

	public CardPlayerScore(String playerName, String playerRank,
			String playerDivScore, String playerTalScore,
			List<Integer> mScores) {
		super();
		this.playerName = playerName;
		this.playerRank = playerRank;
		this.playerDivScore = playerDivScore;
		this.playerTalScore = playerTalScore;
		this.mScores = mScores;
	}
	
	
}
