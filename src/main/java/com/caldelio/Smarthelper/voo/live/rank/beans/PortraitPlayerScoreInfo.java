/*
 * Holds one player's portrait rank row as display strings: rank, name, today's score, rounds
 * finished and two overall totals.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import java.io.Serializable;

public class PortraitPlayerScoreInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String totalRoundScores;// 全程杆数 総ｽｺｱ
	public String totalHits;// 全程得分 総打数
	public String todayScores;// 今日得分

	public String roundFinished;// 完成回合数
	public String rank;// 排名

	public String playerName;// 球员姓名

	/**
	 * The parameter order is rank, name, today, rounds finished, total round scores, then total
	 * hits. Because every parameter is a String, swapping two arguments still compiles.
	 */
	public PortraitPlayerScoreInfo(String rank, String playerName, String todayScores, String roundFinished, String totalRoundScores, String totalHits) {
		this.rank = rank;
		this.playerName = playerName;
		this.todayScores = todayScores;
		this.roundFinished = roundFinished;
		this.totalRoundScores = totalRoundScores;
		this.totalHits = totalHits;
	}

	/**
	 * Leaves every field null so callers can set them one by one, as getTestLiveMatchScore does.
	 */
	public PortraitPlayerScoreInfo() {
	}
}
