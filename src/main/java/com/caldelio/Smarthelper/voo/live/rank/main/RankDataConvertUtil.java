/*
 * Turns server leaderboard beans into display rows, either for the landscape hole-by-hole table or
 * for the portrait summary list. Both converters copy fields player by player and leave the by-par
 * fields blank when no score has been recorded. On the male board they also blank the rank when
 * the total score is empty. The landscape converter fills 18 hole slots through getScore, which
 * records missing holes in two static flags. These flags are reset for each player and read after
 * that player's hole loop. A null input list yields an empty result.
 */
package com.caldelio.Smarthelper.voo.live.rank.main;

import com.caldelio.Smarthelper.voo.live.rank.beans.LandscapePlayerScoreInfo;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchRankLandscapeScore;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchRankPortraitScore;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchRankScore;
import com.caldelio.Smarthelper.voo.live.rank.beans.PortraitPlayerScoreInfo;
import com.caldelio.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class RankDataConvertUtil {
	private final static String TAG = RankDataConvertUtil.class.getSimpleName();
	
	/**
	 * These flags say whether every front-nine (out) or back-nine (in) hole of the current player
	 * had a parsable score. They are shared static state, written by getScore and the loop, so
	 * they hold only for one player's iteration.
	 */
	private static boolean inComplete = true;
	private static boolean outComplete = true;
	/**
	 * 转换横屏排行数据
	 */
	public static List<LandscapePlayerScoreInfo> convertLandscapeRankDatas(boolean isMale,List<LiveMatchRankLandscapeScore> data){
		List<LandscapePlayerScoreInfo> result = new ArrayList<LandscapePlayerScoreInfo>();
		if(data!=null){
			LiveMatchRankLandscapeScore score = null;
			LandscapePlayerScoreInfo info = null;
			for (int i = 0; i < data.size(); i++) {
				outComplete = true;
				inComplete = true;
				info = new LandscapePlayerScoreInfo();
				List<Integer> outScores = new ArrayList<Integer>();
				List<Integer> inScores = new ArrayList<Integer>();

				score = data.get(i);
				// 初始化数据--start
				for (int j = 0; j < 18; j++) {
					// Slots 0 to 8 hold the front nine and 9 to 17 the back nine; a missing hole
					// is stored as 0.
					if (j < 9) {
						try {
							outScores.add(getScore(score.Score, j));
						} catch (Exception e) {
							outScores.add(0);
							outComplete = false;
						}
					} else {
						try {
							inScores.add(getScore(score.Score, j));
						} catch (Exception e) {
							inScores.add(0);
							inComplete = false;
						}
					}
				}

				info.outScores = outScores;
				info.inScores = inScores;
				try {
					info.rank = score.Rank;
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->Rank=" + score.Rank);
				}
				try {
					info.playerName = score.PlayerName;
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->PlayerName="
							+ score.PlayerName);
				}

				// 总到杆数
				try {
					// emptyScore treats null, "" and "0" alike, so a player with no front score
					// shows no overall by-par value, and the same test blanks today's by-par
					// below.
					if (emptyScore(score.FrontScore)) {
						info.rankTp = "";
					} else {
						info.rankTp = score.TotalByPar;
					}
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->TotalByPar="
							+ score.TotalByPar);
				}
				// 前九球洞总成绩
				try {
					// If any front-nine hole was missing or unparsable, the front total shows "0"
					// instead of the server's FrontScore; the back total follows the same rule.
					if (outComplete)
						info.outScore = score.FrontScore;
					else
						info.outScore = "0";
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->FrontScore="
							+ score.FrontScore);
				}
				// 后九球洞总成绩
				try {
					if (inComplete)
						info.inScore = score.BehindScore;
					else
						info.inScore = "0";
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->BehindScore="
							+ score.BehindScore);
				}
				// 今日击球数
				try {
					// Today's strokes go through handTPSpecialVlue, so 0 shows blank and "T" shows
					// "E".
					info.totalScores = handTPSpecialVlue(score.TodayScore);
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->TodayScore="
							+ score.TodayScore);
				}
				// 今日到杆数
				try {
					if (emptyScore(score.FrontScore)) {
						info.divationScores = "";
					} else {
						info.divationScores = score.TodayByPar;
					}
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->TodayByPar="
							+ score.TodayByPar);
				}
				// On the male board, a player with no total score keeps name and hole scores but
				// loses rank and both by-par values.
				if (isMale && emptyScore(score.TotalScore)) {
					info.rank = "";
					info.rankTp = "";
					info.divationScores = "";
				}
				result.add(info);
			}
		}
		return result;
	}
	/**
	 * 竖屏排行数据转换
	 */
	public static List<PortraitPlayerScoreInfo> convertPortraitRankDatas(boolean isMale,List<LiveMatchRankPortraitScore> data){
		List<PortraitPlayerScoreInfo> result = new ArrayList<PortraitPlayerScoreInfo>();
		if(data!=null){
			LiveMatchRankPortraitScore score = null;
			PortraitPlayerScoreInfo info = null;
			for (int i = 0; i < data.size(); i++) {
				info = new PortraitPlayerScoreInfo();
				score = data.get(i);
				try {
					info.rank = score.Rank;
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->Rank=" + score.Rank);
				}
				try {
					info.playerName = score.PlayerName;
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->PlayerName="
							+ score.PlayerName);
				}
				try {
					// An empty Holes value means no holes recorded, so both by-par values stay
					// blank, while roundFinished still copies Holes as it is.
					if (emptyScore(score.Holes)) {
						info.todayScores = "";
					} else {
						info.todayScores = score.TodayByPar;
					}
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->TodayByPar="
							+ score.TodayByPar);
				}
				try {
					info.roundFinished = score.Holes;
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->Holes=" + score.Holes);
				}
				try {
					if (emptyScore(score.Holes)) {
						info.totalRoundScores = "";
					} else {
						info.totalRoundScores = score.ScoreByPar;
					}
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->ScoreByPar="
							+ score.ScoreByPar);
				}
				// 总击球数
				try {
					info.totalHits = score.TotalScore;
				} catch (Exception e) {
					Logger.errorLong(TAG, e + "---->TotalScore="
							+ score.TotalScore);
				}
				// Same male-board rule as the landscape rows: an empty total blanks rank and both
				// by-par values.
				if (isMale && emptyScore(score.TotalScore)) {
					info.rank = "";
					info.todayScores = "";
					info.totalRoundScores = "";
				}
				result.add(info);
			}
		}
		return result;
	}
	
	private static boolean emptyScore(String score) {
		if (score == null || score.equals("0") || score.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取每洞分数
	 */
	private static int getScore(List<LiveMatchRankScore> scores, int holeId) {
		// Finds the entry whose Serial equals holeId + 1 as text: holeId 4 matches Serial "5",
		// whose Score "3" returns 3. If no entry matches, the list is null or the score is not an
		// integer, it returns 0 and clears the flag for that hole's nine.
		int result = 0;
		try {
			for (int i = 0; i < scores.size(); i++) {
				if (String.valueOf((holeId + 1)).equals(scores.get(i).Serial)) {
					result = Integer.parseInt(scores.get(i).Score);
					return result;
				} else {
					result = 0;
				}
			}
			if (holeId < 9) {
				outComplete = false;
			} else {
				inComplete = false;
			}
		} catch (Exception e) {
			if (holeId < 9) {
				outComplete = false;
			} else {
				inComplete = false;
			}
		}

		return result;
	}
	/**
	 * 把数字0和T值转成空和E
	 * 
	 * @param value
	 * @return
	 */
	private static String handTPSpecialVlue(String value) {
		// Integers keep their text except 0, which becomes "". Non-integers are logged; "T"
		// becomes "E", and any other text is returned unchanged.
		try {
			int iValue = Integer.parseInt(value);
			if (iValue == 0) {
				value = "";
			}
		} catch (Exception e) {
			if (value.equals("T")) {
				value = "E";
			}
			Logger.errorLong(TAG, e + "---->" + "value=" + value);
		}

		return value;
	}
}
