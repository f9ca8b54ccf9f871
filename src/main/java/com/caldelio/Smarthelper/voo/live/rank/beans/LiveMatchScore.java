/*
 * Models a whole match for the live rank screens: match details, hole names, hole pars and score
 * lists for each round. getTestLiveMatchScore builds a fixed sample match with 18 holes plus OUT
 * and IN subtotal columns and four rounds. Each round has ten male and ten female players in both
 * portrait and landscape form.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import com.caldelio.common.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveMatchScore implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sets only the name, hole names, pars and rounds; every other field stays at its default of
	 * null or 0.
	 */
	public LiveMatchScore(String matchName, List<String> holeNames,
			List<Integer> holePars, List<RoundMatchScore> allRounds) {
		this.matchName = matchName;
		this.holeNames = holeNames;
		this.holePars = holePars;
		this.allRounds = allRounds;
	}

	public LiveMatchScore() {
	}

	public String matchId;
	public String shareLogo;
	public String portraitBanner;
	public String landscapeBanner;
	public String matchName;// 赛事名称
	public String courseName;// 球场名字
	public String beginDate;//开始日期
	public String endData;// 结束日期
	public int currentRound;// 当前回合
	public int roundSize;// 回合总数
	public int rankSexyType;// 排行榜分组状态
	public List<String> holeNames;// 洞名集合
	public List<Integer> holePars;// 洞标准杆集合
	public List<RoundMatchScore> allRounds;// 所有回合

	public static LiveMatchScore getTestLiveMatchScore() {
		List<String> hNames = new ArrayList<String>();
		List<Integer> hPars = new ArrayList<Integer>();

		List<RoundMatchScore> roundMatchScores = new ArrayList<RoundMatchScore>();
		// 添加洞及打道信息
		for (int j = 0; j < 18; j++) {
			hNames.add((j + 1) + "");
			if (j % 3 == 0) {
				hPars.add(3);
			} else if (j % 4 == 0) {
				hPars.add(4);
			} else if (j % 5 == 0) {
				hPars.add(5);
			} else {
				hPars.add(4);
			}
			// After j=8 and j=17, an OUT and then an IN column is appended with a par entry of 32.
			// Both lists therefore end with 18+2 = 20 entries.
			if (j == 8 || j == 17) {
				if (j == 8) {
					hNames.add("OUT");
				} else {
					hNames.add("IN");
				}
				hPars.add(32);
			}
		}

		// Four rounds are built, each stamped with the current compact date from CommonUtils and
		// each holding ten players per group.
		for (int i = 0; i < 4; i++) {
			RoundMatchScore roundMatchScore = new RoundMatchScore();
			roundMatchScore.roundMatchTime = CommonUtils.getCurrentDateCompact();

			List<PortraitPlayerScoreInfo> portraitMaleScores = new ArrayList<PortraitPlayerScoreInfo>();
			List<PortraitPlayerScoreInfo> portraitFemaleScores = new ArrayList<PortraitPlayerScoreInfo>();

			List<LandscapePlayerScoreInfo> landscapeMaleScores = new ArrayList<LandscapePlayerScoreInfo>();
			List<LandscapePlayerScoreInfo> landscapeFemaleScores = new ArrayList<LandscapePlayerScoreInfo>();

			for (int j = 0; j < 10; j++) {
				PortraitPlayerScoreInfo portraitPlayerScoreInfoMale = new PortraitPlayerScoreInfo();
				PortraitPlayerScoreInfo portraitPlayerScoreInfoFemale = new PortraitPlayerScoreInfo();

				LandscapePlayerScoreInfo landscapePlayerScoreInfoMale = new LandscapePlayerScoreInfo();
				List<Integer> outMaleScores = new ArrayList<Integer>();
				List<Integer> inMaleScores = new ArrayList<Integer>();

				LandscapePlayerScoreInfo landscapePlayerScoreInfoFemale = new LandscapePlayerScoreInfo();
				List<Integer> outFemaleScores = new ArrayList<Integer>();
				List<Integer> inFemaleScores = new ArrayList<Integer>();

				// 竖屏排行榜男神赛数据
				portraitPlayerScoreInfoMale.playerName = "小明" + (j + 1);
				portraitPlayerScoreInfoMale.rank = (j + 1) + "";
				portraitPlayerScoreInfoMale.roundFinished = "15";
				portraitPlayerScoreInfoMale.todayScores = "-3";
				portraitPlayerScoreInfoMale.totalHits = (j + 18) + "";
				portraitPlayerScoreInfoMale.totalRoundScores = (j + 72) + "";

				// 竖屏排行榜女神赛数据
				portraitPlayerScoreInfoFemale.playerName = "小红" + (j + 1);
				portraitPlayerScoreInfoFemale.rank = (j + 1) + "";
				portraitPlayerScoreInfoFemale.roundFinished = "12";
				portraitPlayerScoreInfoFemale.todayScores = "-9";
				portraitPlayerScoreInfoFemale.totalHits = (j + 18) + "";
				portraitPlayerScoreInfoFemale.totalRoundScores = (j + 72) + "";

				// The loop runs 18 times and appends to both the out and the in list on each pass,
				// adding a 32 after k=8 and after k=17. Each list ends with 20 values, so
				// getCardScores on these players yields 20+1+20+1 = 42 entries.
				for (int k = 0; k < 18; k++) {
					// 横屏排行榜每洞得分数据
					if ((k + 1) % 3 == 0) {
						outMaleScores.add(3);
						inMaleScores.add(3);

						outFemaleScores.add(3);
						inFemaleScores.add(3);

					} else if ((k + 1) % 4 == 0) {
						outMaleScores.add(4);
						inMaleScores.add(3);

						outFemaleScores.add(3);
						inFemaleScores.add(3);

					} else if ((k + 1) % 5 == 0) {
						outMaleScores.add(5);
						inMaleScores.add(3);

						outFemaleScores.add(3);
						inFemaleScores.add(3);
					} else {
						outMaleScores.add(1);
						inMaleScores.add(3);

						outFemaleScores.add(3);
						inFemaleScores.add(3);
					}
					if (k == 8) {
						outMaleScores.add(32);
						inMaleScores.add(32);

						outFemaleScores.add(32);
						inFemaleScores.add(32);
					} else if (k == 17) {
						outMaleScores.add(32);
						inMaleScores.add(32);

						outFemaleScores.add(32);
						inFemaleScores.add(32);
					}
				}

				// 男神赛数据
				landscapePlayerScoreInfoMale.divationScores = (72 - j) + "";
				landscapePlayerScoreInfoMale.inScore = (72 - j % 3) + "";
				landscapePlayerScoreInfoMale.outScores = outMaleScores;
				landscapePlayerScoreInfoMale.inScores = inMaleScores;

				landscapePlayerScoreInfoMale.outScore = (72 - j % 4) + "";
				landscapePlayerScoreInfoMale.playerName = "小明" + (j + 1);
				landscapePlayerScoreInfoMale.rank = (j + 1) + "";
				landscapePlayerScoreInfoMale.rankTp = "T" + (j + 1);
				landscapePlayerScoreInfoMale.totalScores = (j + j % 5) + "";

				// 女神赛数据
				landscapePlayerScoreInfoFemale.divationScores = (72 - j) + "";
				// Female values differ only in inScore 72-(j%5) and totalScores j+(j%3); for j=7
				// these are 70 and 8.
				landscapePlayerScoreInfoFemale.inScore = (72 - j % 5) + "";
				landscapePlayerScoreInfoFemale.outScores = outFemaleScores;
				landscapePlayerScoreInfoFemale.inScores = inFemaleScores;

				landscapePlayerScoreInfoFemale.outScore = (72 - j % 4) + "";
				landscapePlayerScoreInfoFemale.playerName = "小红" + (j + 1);
				landscapePlayerScoreInfoFemale.rank = (j + 1) + "";
				landscapePlayerScoreInfoFemale.rankTp = "T" + (j + 1);
				landscapePlayerScoreInfoFemale.totalScores = (j + j % 3) + "";

				portraitMaleScores.add(portraitPlayerScoreInfoMale);
				portraitFemaleScores.add(portraitPlayerScoreInfoFemale);

				landscapeMaleScores.add(landscapePlayerScoreInfoMale);
				landscapeFemaleScores.add(landscapePlayerScoreInfoFemale);
			}

			roundMatchScore.portraitMaleScores = portraitMaleScores;
			roundMatchScore.portraitFemaleScores = portraitFemaleScores;
			roundMatchScore.landscapeMaleScores = landscapeMaleScores;
			roundMatchScore.landscapeFemaleScores = landscapeFemaleScores;
			roundMatchScores.add(roundMatchScore);
		}
		// The match name is a fixed sample string; courseName, the dates and the round counters
		// stay unset.
		return new LiveMatchScore("宝马大师赛", hNames, hPars, roundMatchScores);
	};

}
