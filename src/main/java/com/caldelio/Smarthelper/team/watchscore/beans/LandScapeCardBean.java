/*
 * Carries one player's landscape score card as display strings. It holds the course, the front and
 * back branch names, the date and the avatar, and figures for par, green rate, putts, fairway-hit
 * rate, penalties and strokes, each given for the front half, the back half and the total.
 * Per-hole LandScapeScoresBean lists cover each half. getTestData returns a filled sample card
 * with nine holes in each half.
 */
package com.caldelio.Smarthelper.team.watchscore.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LandScapeCardBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String courseName;// 球场名称

	public String playerName;// 球员名称

	public String outBranchId;
	public String outBranchName;// 前场名称

	public String inBranchId;
	public String inBranchName;// 后场名称

	public String matchDate;// 比赛日期

	public String avatarUrl;// 头像Url

	public String totalPars;// 总Par数

	public String frontPars;// 前场总Par数

	public String behindPars;// 后场总Par数

	public String totalPortGir;// 果岭率

	public String frontPortGir;// 前场果岭率

	public String behindPortGir;// 后场果岭率

	public String totalPut;// 总推杆次数

	public String frontPuts;// 前场推杆次数

	public String behindPuts;// 后场推杆次数

	public String totalPortHit;// 球道率

	public String frontPortHit;// 前场球道率

	public String behindPortHit;// 后场球道率

	public String totalPleanty;// 总罚杆数

	public String frontPleanty;// 前场罚杆数

	public String behindPleanty;// 后场罚杆数

	public String totalScores;// 总杆数

	public String frontScores;// 前场总杆数

	public String behindScores;// 后场总杆数

	public List<LandScapeScoresBean> frontScoreBeans;

	public List<LandScapeScoresBean> behindScoreBeans;

	/**
	 * Builds a fixed sample card. The total figures are written as literal strings and are not
	 * computed from the front and back values or from the hole beans.
	 */
	public static LandScapeCardBean getTestData() {
		LandScapeCardBean data = new LandScapeCardBean();
		data.courseName = "北京国际华彬高尔夫俱乐部";
		data.playerName = "NikolaTesla";
		data.outBranchName = "B场";
		data.inBranchName = "A场";
		data.matchDate = "2016年10月01日";
		data.avatarUrl = "http://img1.imgtn.bdimg.com/it/u=1159037054,2396921099&fm=21&gp=0.jpg";

		data.behindPars = "36";
		data.frontPars = "38";
		data.totalPars = "74";

		data.behindPortGir = "28%";
		data.frontPortGir = "32%";
		data.totalPortGir = "60%";

		data.frontPuts = "20";
		data.behindPuts = "30";
		data.totalPut = "50";

		data.frontPortHit = "10%";
		data.behindPortHit = "15%";
		data.totalPortHit = "25%";

		data.frontPleanty = "20";
		data.behindPleanty = "20";
		data.totalPleanty = "40";

		data.totalScores = "90";
		data.frontScores = "30";
		data.behindScores = "34";

		List<LandScapeScoresBean> frontScores = new ArrayList<LandScapeScoresBean>();
		List<LandScapeScoresBean> behindScores = new ArrayList<LandScapeScoresBean>();
		// Nine holes per list. Each bean gets par 4, serial i+1 as text ("1" to "9"), 3 penalties,
		// 10 putts and 15 strokes.
		for (int i = 0; i < 9; i++) {
			LandScapeScoresBean bean = new LandScapeScoresBean();
			// Traced for i = 0 to 8: i = 0, 3 and 6 give gir false with FARIWAY (1). i = 2, 4 and
			// 8 fall to the second branch, giving gir false with LEFT (-1). i = 1, 5 and 7 reach
			// the final else, giving gir true with NONE (0).
			if (i % 3 == 0) {
				bean.gir = false;
				bean.hitDirection = 1;
			} else if (i % 2 == 0) {
				bean.gir = false;
				bean.hitDirection = -1;
			} else if (i % 4 == 0) {
				bean.gir = true;
				bean.hitDirection = -2;
			} else {
				bean.gir = true;
				bean.hitDirection = 0;
			}

			bean.holePar = 4;
			bean.holeSerial = i + 1 + "";
			bean.pleantys = 3;
			bean.puts = 10;
			bean.scores = 15;
			// The same bean object is added to both lists, so the front and back halves share
			// instances, and editing one hole changes it in both.
			frontScores.add(bean);
			behindScores.add(bean);
		}

		data.frontScoreBeans = frontScores;
		data.behindScoreBeans = behindScores;
		return data;
	}
}
