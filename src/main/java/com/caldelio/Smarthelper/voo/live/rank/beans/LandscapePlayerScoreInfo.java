/*
 * Holds one player's landscape scorecard: display strings for rank, tie rank, name, totals and
 * deviation, plus hole scores for the out and in halves. Each card method returns a new list with
 * the half's subtotal, parsed from outScore or inScore, appended after that half's hole scores.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LandscapePlayerScoreInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String totalScores;// 总成绩
	public String divationScores;// 总差点
	public String inScore;// 后9杆总分
	public String outScore;// 前9杆总分

	public String rank;// 排名
	public String rankTp;// 并列排名

	public String playerName;// 球员姓名

	public List<Integer> outScores;// 前9杆得分
	public List<Integer> inScores;// 后9杆得分

	/**
	 * The order is outScores, outScore, inScores, inScore. With nine holes per half that gives
	 * 9+1+9+1 = 20 entries. The method throws if either list is null or either subtotal is not an
	 * integer.
	 */
	public List<Integer> getCardScores() {
		List<Integer> cardScores = new ArrayList<Integer>();
		cardScores.addAll(outScores);
		cardScores.add(Integer.parseInt(outScore));
		cardScores.addAll(inScores);
		cardScores.add(Integer.parseInt(inScore));
		return cardScores;
	}

	public List<Integer> getOutCardScores() {
		List<Integer> cardScores = new ArrayList<Integer>();
		cardScores.addAll(outScores);
		cardScores.add(Integer.parseInt(outScore));
		return cardScores;
	}

	public List<Integer> getInCardScores() {
		List<Integer> cardScores = new ArrayList<Integer>();
		cardScores.addAll(inScores);
		cardScores.add(Integer.parseInt(inScore));
		return cardScores;
	}
}
