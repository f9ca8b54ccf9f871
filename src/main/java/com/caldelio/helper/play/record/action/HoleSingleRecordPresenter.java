/*
 * Keeps the single-player round being scored in one shared presenter. It loads a cached MatchScore
 * through a key kept in preferences and rebuilds a full per-hole scorecard from the course hole
 * list. It applies each hole entry, recomputes the round totals and sends changed holes to the
 * server, through a ScorecardSyncManager queue when one exists and otherwise through a direct
 * upload path that keeps failed and not-requested holes in VooCache files. Ending a round drains
 * the queue, calls the close-match request, resets round flags and opens the share or scorecard
 * screen. setHoleList must run before getHoleList, and getRoundMatch must run before anything that
 * reads mRoundMatch; getGroupMatch does both in order.
 */
package com.caldelio.helper.play.record.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.ServerHoleScore;
import com.caldelio.Smarthelper.career.bean.ServerMatchScore;
import com.caldelio.Smarthelper.career.bean.ServerScore;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScorecardA;
import com.caldelio.Smarthelper.playball.track.UploadTrackScoreAction;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.config.ActivityStack;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import com.caldelio.helper.play.card.RecordCardA;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.SerializeUtils;

import app.account.PlayerStore;
import app.api.CloseMatchRequest;
import app.callback2.LoadingOverListener;
import org.greenrobot.eventbus.EventBus;
import app.util.AppLogger;
import app.team.score.MatchChangedEvent;
import app.scorecard.ScorecardSyncManager;
import app.scorecard3.MatchScoreLoader;
import app.scorecard3.ScoreCache;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class HoleSingleRecordPresenter {

	/**
	 * The one shared instance that newInstance returns; destory sets it back to null, so the next
	 * newInstance call builds a presenter with all fields empty.
	 */
	private static HoleSingleRecordPresenter mInstance;

	VooCache mCache;
	/**
	 * Filled only by clearRoundCache, from the "BadRoundKey" preference after it may have been
	 * blanked.
	 */
	private String badKey;
	/**
	 * clearRoundCache writes "FromBadBooleanKey" and "booleanKey" here, and closeMatch(dialog)
	 * opens the same preferences file to set "unfinished_matches_changed".
	 */
	public SharedPreferences mSP = SmartHelperApplication.getAppContext()
			.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
	
	// 增量上传队列
	private ScorecardSyncManager uploadManager;

	/**
	 * The presenter only hands this set out, through getDirtyHoles and the upload queue's data
	 * source. A copy-on-write set can be iterated by one thread while another changes it without a
	 * ConcurrentModificationException.
	 */
	private Set<Integer> dirtyHoles = new CopyOnWriteArraySet<>();
	public Set<Integer> getDirtyHoles() {
		return dirtyHoles;
	}
	
	/**
	 * Cache key of the current round. getMatch reads it from the "RoundMatch" preference and
	 * onMatchIdChanged replaces it with the server id. Every ScoreCache write uses it, and so do
	 * the VooCache file names key+"failrecord" and key+"notRequest".
	 */
	String key;
	RoundMatch mRoundMatch;
	MatchScore mMatchScore;
	/**
	 * Holds one entry per hole index, and the hole with Serial n sits at index n-1 once
	 * getHoleList has run. setMatch and getHoleList make it the same list object as
	 * mMatchScore.ScorecardList, so edits made here are saved whenever mMatchScore is cached.
	 */
	List<HoleScore> mScorecardList;
	/**
	 * This list, uploadScoreList and notRequestScoreList belong to the direct upload path only,
	 * and setUploadMatchScore creates all three the first time that path runs.
	 */
	List<HoleScore> failScoreList;
	List<HoleScore> uploadScoreList;
	List<HoleScore> notRequestScoreList;
	ScoreCache mMatchScoreHandler = ScoreCache.getInstance();

	/**
	 * Payload of the direct upload path. Its Match comes from mMatchScore and its ScorecardList is
	 * uploadScoreList, so refilling that list changes what is sent.
	 */
	MatchScore uploadScore;
	RoundMatch uploadRoundMatch;
	List<Hole> holeList;
	int holeSize;
	Player mPlayer;
	/**
	 * Set by setOver and endMatchWithQueue and cleared by upload(). Both closeMatch methods return
	 * at once while it is false. When it is true, the direct upload sends the whole scorecard
	 * without unplayed holes.
	 */
	boolean isFinish;

	private HoleSingleRecordPresenter() {}

	/**
	 * Creates the instance on first use and returns the same object on every later call until
	 * destory.
	 */
	public static HoleSingleRecordPresenter newInstance() {
		if (mInstance == null) {
			synchronized (HoleSingleRecordPresenter.class) {
				mInstance = new HoleSingleRecordPresenter();
			}
		}
		return mInstance;
	}

	/**
	 * Loads the player from VooCache for getGroupMatch and getPlayerScore. getHoleList and
	 * updateHoleList(int, int) read holeList and holeSize, so this call must come first.
	 */
	public HoleSingleRecordPresenter setHoleList(List<Hole> holeList) {
		mCache = VooCache.get(SmartHelperApplication.getAppContext());
		mPlayer = PlayerStore.loadFrom(mCache);

		this.holeList = holeList;
		holeSize = holeList.size();
		return this;
	}

	/**
	 * The stored scroll position goes out as scrollX in getGroupMatch and is saved with the next
	 * cache write.
	 */
	public void updateX(int x) {
		if (mMatchScore != null) {
			mMatchScore.scrollX = x;
		}
	}

	/**
	 * Type -1 trims a list of 18 or more entries back to the first nine by removing index 9 up to
	 * nine times: 18 entries become 9. Type 2 appends blank holes for indices 9 to holeSize-1 on
	 * the in branch, nine holes when holeSize is 18, and these get no Serial. Any other type does
	 * nothing.
	 */
	public void updateHoleList(int position, int type) {
		switch (type) {
			// Needs mScorecardList already set; type 2 also needs mRoundMatch for the in branch
			// id.
			case -1:
				if (mScorecardList.size() >= 18)
					for (int i = 0; i < 9; i++)
						if (mScorecardList.size() > 9)
							mScorecardList.remove(mScorecardList.get(9));

				break;
			case 2:
				for (int i = 9; i < holeSize; i++) {
					HoleScore hole = new HoleScore();
					hole.Par = holeList.get(i).HolePar;
					hole.Penalty = "0";
					hole.Putting = "0";
					hole.Score = "0";
					hole.DA = "0";
					hole.recordType = 1;
					hole.BranchId = mRoundMatch.InId;
					hole.isAlter = false;
					mScorecardList.add(hole);
				}
				break;
		}
	}

	/**
	 * Marks the round as finishing and returns the presenter so calls can be chained.
	 */
	public HoleSingleRecordPresenter setOver() {
		isFinish = true;
		return this;
	}

	public HoleSingleRecordPresenter upload() {
		isFinish = false;
		return this;
	}

	/**
	 * Saves the key under "Scorecard" and the match under the key before starting the screen,
	 * because the next screen reads its data from the cache. A finishing round opens the share
	 * screen with share_score_type 1; otherwise the scorecard opens with FromType 0.
	 */
	public void doIntent() {
		ScoreCache.getInstance().putPreference(SmartHelperApplication.getAppContext(), "Scorecard", key);
		ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
		Intent intent = new Intent();
		if (isFinish) {
			// 成功结束 → 跳转 ShareAndFeedBackActivity（share_score_type=1）
			intent.setClass(SmartHelperApplication.getAppContext(), ShareAndFeedBackActivity.class);
			intent.putExtra("share_score_type", 1);
		} else {
			// 未结束但需要查看记分卡
			intent.putExtra("FromType", 0);
			intent.setClass(SmartHelperApplication.getAppContext(), PlayBallMScorecardA.class);
		}
		// The application context starts this activity, and that only works with
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SmartHelperApplication.getAppContext().startActivity(intent);
	}

	/**
	 * 从服务端加载记分卡并回填后跳转记分卡页面，
	 * 即使 API 失败也正常跳转（使用本地数据）。
	 */
	public void viewScoreCard() {
		// 获取 rawMatchId / playerId
		String rawMatchId = null;
		if (mMatchScore != null && mMatchScore.Match != null) {
			rawMatchId = mMatchScore.Match.Id;
		}
		String playerId = null;
		if (mMatchScore != null && mMatchScore.Match != null) {
			playerId = mMatchScore.Match.PlayerId;
		}

		// Takes the local-only path when the match id is null, empty or contains 年, or when the
		// player id is missing, so no request is made.
		if (rawMatchId == null || rawMatchId.isEmpty() || rawMatchId.contains("年")
				|| playerId == null || playerId.isEmpty()) {
			// 参数不完整，降级到旧行为
			CommonUtils.logDebug("viewScoreCard: 参数不完整，降级到本地数据");
			doIntent();
			return;
		}

		// 有可用 Activity 时显示加载对话框
		ProgressDialog dialog = null;
		// A ProgressDialog needs an activity window, so it is shown only when a top activity
		// exists. The callback dismisses it even when it is null.
		Activity activity = ActivityStack.getInstance().getTopActivity();
		if (activity != null) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage("加载记分卡...");
			dialog.setCancelable(false);
			dialog.show();
		}
		final ProgressDialog loadingDialog = dialog;
		// Both outcomes dismiss the dialog and call doIntent, so the scorecard always opens. A
		// server result is merged first, and only into holes not edited locally.
		new MatchScoreLoader().getMessage(SmartHelperApplication.getAppContext(),
				new LoadingOverListener() {
					@Override
					public void loadingOver(Object result) {
						if (result instanceof ServerMatchScore) {
							ServerMatchScore serverScore = (ServerMatchScore) result;
							CommonUtils.logDebug("viewScoreCard: API 成功, holes="
									+ (serverScore.List != null ? serverScore.List.size() : 0));
							fillScorecardListFromServerForView(serverScore);
						} else {
							CommonUtils.logDebug("viewScoreCard: API 失败，降级到本地数据");
						}
						dismissProgressDialog(loadingDialog);
						doIntent();
					}
				}, playerId, rawMatchId);
	}

	/**
	 * Swaps only this presenter's reference; mMatchScore.ScorecardList keeps pointing at the old
	 * list.
	 */
	public void updateHoleList(List<HoleScore> scorecardList) {
		mScorecardList = scorecardList;
	}

	/**
	 * Returns ScoreCache.encodeJson of the current scorecard; upLoadScore stores the result as
	 * Match.MD5.
	 */
	public String getMd5() {
		return mMatchScoreHandler.encodeJson(mScorecardList);
	}

	public String getPlayerId() {
		if (mMatchScore != null && mMatchScore.Match != null) {
			return mMatchScore.Match.PlayerId;
		}
		return null;
	}

	/**
	 * 从 SP 读取当前轮次的缓存 key，并加载对应的 MatchScore。
	 */
	public MatchScore getMatch() {
		// Each call reloads mMatchScore from the cache under the stored key and replaces any
		// in-memory object. The result can be null, or can have a null Match, and both cases are
		// only logged.
		key = mMatchScoreHandler.getPreferenceString(SmartHelperApplication.getAppContext(), "RoundMatch", "");
		CommonUtils.logDebug("match key = " + key);
		mMatchScore = mMatchScoreHandler.getMatchScore(SmartHelperApplication.getAppContext(), key);
		if (mMatchScore != null && mMatchScore.Match != null) {
			StringBuilder serials = new StringBuilder("ScorecardSerials=[");
			if (mMatchScore.ScorecardList != null) {
				for (int i = 0; i < mMatchScore.ScorecardList.size(); i++) {
					if (i > 0) serials.append(",");
					HoleScore h = mMatchScore.ScorecardList.get(i);
					serials.append(h.Serial).append("(S=").append(h.Score).append(")");
				}
			}
			serials.append("]");
			AppLogger.log("HoleSingleRecordPresenter",
				"getMatch OK: key=" + key
				+ ", MatchId=" + mMatchScore.Match.Id
				+ ", ScorecardList=" + (mMatchScore.ScorecardList != null ? mMatchScore.ScorecardList.size() : "null")
				+ ", " + serials.toString());
		} else {
			AppLogger.log("HoleSingleRecordPresenter",
				"getMatch NULL: key=" + key
				+ ", mMatchScore=" + (mMatchScore != null ? "not null (Match is null)" : "null"));
		}
		return mMatchScore;
	}

	public String getMatchId() {
		if (mMatchScore != null && mMatchScore.Match != null) {
			return mMatchScore.Match.Id;
		}
		return null;
	}

	/**
	 * Recomputed on every call from the current mMatchScore, so a later getMatch or setMatch needs
	 * a new call here before mRoundMatch reflects it.
	 */
	public RoundMatch getRoundMatch() {
		{
			// mRoundMatch stays null until mMatchScore is loaded, through getMatch or setMatch.
			mRoundMatch = mMatchScore != null ? mMatchScore.Match : null;

			return mRoundMatch;
		}
	}

	/**
	 * Also makes mScorecardList the match's own list and caches the match under the current value
	 * of key.
	 */
	public void setMatch(@NonNull MatchScore matchScore) {
		mMatchScore = matchScore;
		mScorecardList = mMatchScore.ScorecardList;
		ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
	}

	public List<HoleScore> getScorecardList() {
		return mScorecardList;
	}

	public ScorecardSyncManager getUploadManager() {
		return uploadManager;
	}

	public void setUploadManager(ScorecardSyncManager manager) {
		this.uploadManager = manager;
	}

	/** 初始化增量上传队列 */
	public void initUploadManager() {
		if (uploadManager != null) {
			return;
		}
		if (mMatchScore == null || mScorecardList == null) {
			return;
		}
		uploadManager = new ScorecardSyncManager(
				new ScorecardSyncManager.ScorecardDataSource() {
					@Override
					public List<HoleScore> getScorecardList() {
						return HoleSingleRecordPresenter.this.mScorecardList;
					}

					@Override
					public Context getContext() {
						return SmartHelperApplication.getAppContext();
					}

					@Override
					public Set<Integer> getDirtyHoles() {
						return HoleSingleRecordPresenter.this.dirtyHoles;
					}

					@Override
					public String getMatchId() {
						return HoleSingleRecordPresenter.this.getMatchId();
					}

					@Override
					public MatchScore getMatchScore() {
						return HoleSingleRecordPresenter.this.mMatchScore;
					}

					@Override
					public void onMatchIdChanged(String cacheKey, String realMatchId) {
						// An empty id, or one equal to the current key, leaves everything
						// unchanged. Otherwise the key, the preferences, Match.Id and the cache
						// entry all move to the server id. "RoundMatch" moves only if it still
						// pointed at the old key, so a pointer to another round is kept.
						if (realMatchId == null || realMatchId.isEmpty() || realMatchId.equals(HoleSingleRecordPresenter.this.key)) {
							return;
						}
						final String oldKey = HoleSingleRecordPresenter.this.key;
						HoleSingleRecordPresenter.this.key = realMatchId;
						Context ctx = SmartHelperApplication.getAppContext();
						// 更新 SP 中的缓存键
						ScoreCache.getInstance().putPreference(ctx, "Scorecard", HoleSingleRecordPresenter.this.key);
						if (TextUtils.equals(oldKey, ScoreCache.getInstance().getPreferenceString(ctx, "RoundMatch", ""))) {
							ScoreCache.getInstance().putPreference(ctx, "RoundMatch", HoleSingleRecordPresenter.this.key);
						}
						if (HoleSingleRecordPresenter.this.mMatchScore != null) {
							// 更新 mMatchScore 中的 MatchId
							if (HoleSingleRecordPresenter.this.mMatchScore.Match != null) {
								HoleSingleRecordPresenter.this.mMatchScore.Match.Id = realMatchId;
							}
							// 用新 key 重新写入缓存
							ScoreCache.getInstance().putCached(ctx, HoleSingleRecordPresenter.this.key, HoleSingleRecordPresenter.this.mMatchScore);
						}
						// 清理旧 key 的缓存（仅当其属于本场比赛）
						deleteStaleCacheIfSameMatch(ctx, oldKey);
						AppLogger.log("HoleSingleRecordPresenter", "onMatchCreated: 缓存键迁移 " + oldKey + " -> " + realMatchId + " (localKey=" + cacheKey + ")");
					}
				},
				new ScorecardSyncManager.UploadListener() {
					@Override
					public void onUploadSuccess(int hole) {
						// hole is a 0-based index. uploadType 1 marks an uploaded hole and 2 a
						// failed one. Success is written to the cache straight away, while a
						// failure mark stays in memory until the next cache write.
						if (mScorecardList != null && hole < mScorecardList.size()) {
							mScorecardList.get(hole).uploadType = 1;
						}
						ScoreCache.getInstance().putCached(
								SmartHelperApplication.getAppContext(), key, mMatchScore);
					}

					@Override
					public void onUploadFailed(int hole, String message) {
						if (mScorecardList != null && hole < mScorecardList.size()) {
							mScorecardList.get(hole).uploadType = 2;
						}
					}
				}
		);
		CommonUtils.logDebug("initUploadManager: 记分卡异步上传队列已初始化");
		// reconcileDirtyHoles runs right after construction, so holes already in dirtyHoles are
		// brought into the new queue.
		if (uploadManager != null) {
			uploadManager.reconcileDirtyHoles();
		}
	}

	/**
	 * Returns a fresh empty list and leaves mScorecardList untouched when nothing is cached.
	 * Otherwise it builds holeSize blank holes with Serial 1 to holeSize, then overlays cached
	 * entries by Serial, so the result always has holeSize entries in hole order. It needs
	 * mRoundMatch for the branch ids and a holeList with at least holeSize entries.
	 */
	public List<HoleScore> getHoleList() {
		if (mMatchScore == null || mMatchScore.ScorecardList == null) {
			AppLogger.log("HoleSingleRecordPresenter", "getHoleList: mMatchScore or ScorecardList is null, return empty");
			return new ArrayList<>();
		}

		// 组装前：记录正在传入的缓存记分卡状态
		List<HoleScore> cacheIn = mMatchScore.ScorecardList;
		int cacheSize = cacheIn.size();
		StringBuilder cacheStr = new StringBuilder("getHoleList CACHE_IN[");
		for (int ci = 0; ci < cacheSize; ci++) {
			if (ci > 0) cacheStr.append(",");
			HoleScore hc = cacheIn.get(ci);
			cacheStr.append(ci).append(":S=").append(hc.Serial).append(",Sc=").append(hc.Score);
		}
		cacheStr.append("]");
		AppLogger.log("HoleSingleRecordPresenter", cacheStr.toString());

		// 先创建空白记分卡（holeSize 洞），再用缓存数据覆盖
		// 这确保即使缓存数据质量不佳，也总能有完整的洞位
		mScorecardList = new ArrayList<>(holeSize);
		for (int hi = 0; hi < holeSize; hi++) {
			HoleScore hole = new HoleScore();
			hole.Par = holeList.get(hi).HolePar;
			hole.Serial = String.valueOf(hi + 1);
			hole.Penalty = "0";
			hole.Putting = "0";
			hole.Score = "0";
			hole.DA = "0";
			hole.recordType = 1;
			// Indices 0 to 8 get the out branch and the rest the in branch: on 18 holes, Serial 1
			// to 9 is out and 10 to 18 is in.
			if (hi < 9) {
				hole.BranchId = mRoundMatch.OutId;
			} else {
				hole.BranchId = mRoundMatch.InId;
			}
			hole.isAlter = false;
			mScorecardList.add(hole);
		}

		// 将缓存数据按 Serial 覆盖到对应位置（剔除杂乱 serial，防止脏数据写入）
		for (int ci = 0; ci < cacheSize; ci++) {
			HoleScore holeScore = cacheIn.get(ci);

			// 过滤缓存中的杂乱 serial 记录（空/无效/越界），防止脏数据污染正常记分卡
			if (holeScore.Serial == null || holeScore.Serial.isEmpty()
					|| holeScore.Par == null || holeScore.Par.isEmpty()) {
				continue;
			}
			int serialVal;
			try {
				serialVal = Integer.parseInt(holeScore.Serial);
			} catch (NumberFormatException nfe) {
				// 非数字 serial，丢弃
				continue;
			}

			int pos = serialVal - 1;
			if (pos >= 0 && pos < mScorecardList.size()) {
				mScorecardList.remove(pos);
				mScorecardList.add(pos, holeScore);
			}
		}

		// 组装后：记录最终返回记分卡状态
		StringBuilder mergedStr = new StringBuilder("getHoleList MERGED[");
		for (int mi = 0; mi < mScorecardList.size(); mi++) {
			if (mi > 0) mergedStr.append(",");
			HoleScore hm = mScorecardList.get(mi);
			mergedStr.append(mi).append(":S=").append(hm.Serial).append(",Sc=").append(hm.Score);
		}
		mergedStr.append("]");
		AppLogger.log("HoleSingleRecordPresenter", mergedStr.toString());
		// 将合并后的 scorecard 写回 mMatchScore，供后续方法使用
		if (mMatchScore != null) {
			// The merged list becomes mMatchScore.ScorecardList, so both references point at one
			// object and later edits reach the cache.
			mMatchScore.ScorecardList = mScorecardList;
		}
		return mScorecardList;
	}

	/**
	 * scoreList.Serial is 1-based and must lie within 1 to the list size, because get(Serial - 1)
	 * has no bounds check. The hole is updated and the round totals recomputed. The hole then goes
	 * to the queue, or to the direct upload when no queue exists, and the match is cached in both
	 * cases.
	 */
	public void upLoadScore(ResultGroupScore scoreList) {
		String tag = "HoleSingleRecordPresenter";

		if (mScorecardList == null || mScorecardList.size() == 0) {
			return;
		}

		if (scoreList == null) {
			return;
		}

		AppLogger.log(tag, "upLoadScore: Serial=" + scoreList.Serial + ", Score=" + scoreList.Score +
			", listSize=" + mScorecardList.size());

		HoleScore score = mScorecardList.get(scoreList.Serial - 1);

		score.Score = Integer.toString(scoreList.Score);
		score.DA = Integer.toString(scoreList.DA);
		score.Penalty = Integer.toString(scoreList.Penalty);
		score.ClubsType = scoreList.ClubsType;
		score.Putting = Integer.toString(scoreList.Putting);
		// A fairway id is derived only when it is blank or "0" and a branch is known: BranchId
		// "305" with Serial 7 gives "30507".
		if (score.FairwayId == null || score.FairwayId.isEmpty() || "0".equals(score.FairwayId)) {
			if (score.BranchId != null && !score.BranchId.isEmpty()) {
				score.FairwayId = score.BranchId + String.format("%02d", scoreList.Serial);
			}
		}
		//计算上果岭所用的杆数
		int value = scoreList.Score - scoreList.Penalty - scoreList.Putting;

		int par = 0;
		try {
			par = Integer.parseInt(score.Par != null ? score.Par : "0");
		} catch (NumberFormatException ignored) {}
		int holePar = par - 2;

		//判断是否上果岭
		if (holePar >= value) {
			score.Gir = "1";
		}
		else {
			score.Gir = "0";
		}
		score.Oper = "1";
		score.isAlter = true;

		int parS = 0;
		int d = 0;

		int holes = 0;
		int gir = 0;
		int sScore = 0;

		// Every hole needs a non-null Par and numeric or null Score, DA and Gir strings, or this
		// loop throws. Score sums over all holes. DA counts over every hole whose par is not "3",
		// played or not, and GIR counts over holes with a non-zero score.
		for (HoleScore holeScore : mScorecardList) {
			String scoreStr = holeScore.Score;
			int valueInner = scoreStr == null ? 0 : Integer.parseInt(scoreStr);
			sScore += valueInner;

			String daStr = holeScore.DA;
			int da = daStr == null ? 0 : Integer.parseInt(daStr);
			if (!holeScore.Par.equals("3")) {
				if (da == 1) {
					d += da;
				}
				parS++;
			}

			String girStr = holeScore.Gir;
			int girInner = girStr == null ? 0 : Integer.parseInt(girStr);
			if (girInner == 1) {
				gir += girInner;
			}
			if (valueInner != 0) {
				holes++;
			}
		}

		// For example, 7 DA hits over 14 non-par-3 holes gives 50. 3 GIRs over 9 played holes
		// gives 33, since 33.33 rounds to 33. A zero divisor yields 0.
		int daPercent = parS != 0 ? Math.round((float) d / parS * 100) : 0;
		int girPercent = holes != 0 ? Math.round((float) gir / holes * 100) : 0;
		if (mMatchScore != null && mMatchScore.Match != null) {
			mMatchScore.Match.Score = String.valueOf(sScore);
			mMatchScore.Match.DA = String.valueOf(daPercent);
			mMatchScore.Match.Gir = String.valueOf(girPercent);
			mMatchScore.Match.Holes = String.valueOf(holes);
			mMatchScore.Match.MD5 = getMd5();
		}

		// 将洞入队到异步上传队列；队列不存在时直接上传
		int holeIdx = scoreList.Serial - 1;
		if (uploadManager != null) {
			uploadManager.enqueueHoleScore(holeIdx);
			uploadManager.triggerHeartbeat();
			CommonUtils.logDebug("upLoadScore: 已入队 hole=" + holeIdx + ", serial=" + scoreList.Serial);
		} else {
			CommonUtils.logDebug("upLoadScore: uploadManager 为空，降级到直接上传");
			upLoadScoreLegacy(scoreList);
		}

		ScoreCache.getInstance().putPreference(SmartHelperApplication.getAppContext(), "Scorecard", key);
		ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
	}

	/**
	 * 旧逻辑：逐洞直接上传（保留作为降级路径）
	 */
	private void upLoadScoreLegacy(ResultGroupScore scoreList) {
		if (uploadScoreList == null) {
			CommonUtils.logDebug("upload == null");
			setUploadMatchScore();
		}

		uploadScoreList.clear();
		uploadScoreList.addAll(failScoreList);
		uploadScoreList.removeAll(notRequestScoreList);
		uploadScoreList.addAll(notRequestScoreList);

		HoleScore temScore = mScorecardList.get(scoreList.Serial - 1);

		if (temScore.isAlter) {
			uploadScoreList.remove(temScore);
			uploadScoreList.add(temScore);
		}

		if (mMatchScore != null && mMatchScore.Match != null) {
			RoundMatch source = mMatchScore.Match;
			if (uploadRoundMatch != null) {
				uploadRoundMatch.Id = source.Id;
				// A match id that is null or contains 年 goes out as an empty string.
				if (uploadRoundMatch.Id == null || uploadRoundMatch.Id.contains("年")) {
					uploadRoundMatch.Id = "";
				}
			}
		}

		MatchScore tempScore = uploadScore;
		// A finishing round sends a deep copy of the whole match with unscored holes removed, so
		// the cached scorecard itself keeps all its holes.
		if (isFinish) {
			tempScore = SerializeUtils.deepCopy(mMatchScore);

			Iterator<HoleScore> it = tempScore.ScorecardList.iterator();
			while (it.hasNext()) {
				HoleScore ss = it.next();
				if (ss.Score == null || "0".equals(ss.Score)) {
					it.remove();
				}
			}
		}

		UploadTrackScoreAction.getInstance().getMessage(key, true, tempScore, SmartHelperApplication.getAppContext(), new LoadingOverListener() {
			@Override
			public void loadingOver(Object object) {
				if (object instanceof UploadTrackScoreAction.Result) {
					UploadTrackScoreAction.Result result = (UploadTrackScoreAction.Result) object;
					// Code 1 clears edit flags, marks holes uploaded, drops the failure file,
					// takes the returned match id and closes the round once nothing is pending.
					// Code 0 marks and saves the failures. Code 11 clears the not-requested list,
					// and code 10 merges into it and saves it. Other codes change nothing.
					switch (result.code) {
						case 1:
							for (HoleScore item : result.uploadScoreList) {
								item.isAlter = false;
								// The serial of each returned item points back to its local hole:
								// Serial "3" updates index 2.
								mMatchScore.ScorecardList.get(Integer.parseInt(item.Serial) - 1).uploadType = 1;
							}
							failScoreList.clear();
							File modifyFile = mCache.file(key + "failrecord");
							if (modifyFile != null) {
								modifyFile.delete();
							}
							mMatchScore.Match.Id = result.matchId;
							if (!hasNotRequest()) {
								closeMatch();
							}
							break;
						case 0:
							for (HoleScore item : result.uploadScoreList) {
								mMatchScore.ScorecardList.get(Integer.parseInt(item.Serial) - 1).uploadType = 2;
							}
							failScoreList.clear();
							failScoreList.addAll(result.uploadScoreList);
							mCache.put(key + "failrecord", (Serializable) failScoreList);
							ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
							if (isFinish) {
							onFinishAlertFail();
							}
							break;
						case 11:
							notRequestScoreList.clear();
							File notRequestFile = mCache.file(key + "notRequest");
							if (notRequestFile != null) {
								notRequestFile.delete();
							}
							break;
						case 10:
							if (result.uploadScoreList.size() > 0) {
								notRequestScoreList.removeAll(result.uploadScoreList);
								notRequestScoreList.addAll(result.uploadScoreList);
							}
							mCache.put(key + "notRequest", (Serializable) notRequestScoreList);
							if (isFinish) {
							onFinishAlertFail();
							}
							break;
						default:
							break;
					}
				}
			}
		});
	}

	/**
	 * Restores the failure and not-requested lists from VooCache files under the current key, or
	 * starts them empty, so unsent holes from an earlier session are resent.
	 */
	private void setUploadMatchScore() {
		failScoreList = (List<HoleScore>) mCache.getAsObject(key + "failrecord");
		if (failScoreList == null) {
			failScoreList = new ArrayList<>();
		}
		notRequestScoreList = (List<HoleScore>) mCache.getAsObject(key + "notRequest");
		if (notRequestScoreList == null) {
			notRequestScoreList = new ArrayList<>();
		}

		uploadScore = new MatchScore();
		uploadScore.Match = mMatchScore.Match;
		uploadRoundMatch = uploadScore.Match;

		uploadScoreList = new ArrayList<>();
		uploadScore.ScorecardList = uploadScoreList;
	}

	private boolean hasNotRequest() {
		return notRequestScoreList != null && notRequestScoreList.size() > 0;
	}

	/**
	 * Reloads the round from the cache and rebuilds the scorecard on every call. With no round, it
	 * returns an empty ResultGroupMatch with only the log entry. index is the last hole recorded
	 * by cache(), and mPlayer must already be loaded by setHoleList.
	 */
	public ResultGroupMatch getGroupMatch() {
		ResultGroupMatch match = new ResultGroupMatch();
		getMatch();
		getRoundMatch();

		if (mRoundMatch == null) {
			AppLogger.log("HoleSingleRecordPresenter", "getGroupMatch: mRoundMatch is NULL!");
			return match;
		}

		match.CourseId = mRoundMatch.CourseId;
		match.CourseName = mRoundMatch.courseName;
		match.MatchId = mRoundMatch.Id;
		match.InBranchId = mRoundMatch.InId;
		match.OutBranchId = mRoundMatch.OutId;
		match.MakePlayerId = mPlayer.Id;
		match.Players = new ArrayList<>(1);
		match.Players.add(getPlayerScore(mRoundMatch.PlayerId));
		match.index = mRoundMatch.currentHole;
		match.scrollX = mMatchScore != null ? mMatchScore.scrollX : 0;

		AppLogger.log("HoleSingleRecordPresenter", "getGroupMatch: MatchId=" + match.MatchId +
			", CourseId=" + match.CourseId +
			", OutBranch=" + match.OutBranchId +
			", InBranch=" + match.InBranchId +
			", index=" + match.index +
			", PlayerScorecardSize=" + (match.Players != null && !match.Players.isEmpty()
			? (match.Players.get(0).ScorecardList != null ? match.Players.get(0).ScorecardList.size() : "null")
			: "no players"));

		return match;
	}

	/**
	 * Rebuilds mScorecardList through getHoleList, so it needs mRoundMatch set and mPlayer loaded.
	 * player.scoreList is that same list. Each string field becomes an int with null read as 0,
	 * and a non-numeric value throws NumberFormatException.
	 */
	public ResultGroupPlayer getPlayerScore(String matchPlayerId) {
		ArrayList<ResultGroupScore> list = new ArrayList<>(18);
		ResultGroupPlayer player = new ResultGroupPlayer(matchPlayerId, list);
		player.Name = mPlayer.Name;
		player.Id = mPlayer.Id;
		player.TeeType = mRoundMatch.TeeType;

		mScorecardList = getHoleList();
		player.scoreList = mScorecardList;

		player.ScorecardList = new ArrayList<>();
		HoleScore hole;
		ResultGroupScore scoreHole;

		for (HoleScore aMScorecardList : mScorecardList) {
			hole = aMScorecardList;
			scoreHole = new ResultGroupScore();

			scoreHole.Par = Integer.parseInt(hole.Par != null ? hole.Par : "0");
			scoreHole.Score = Integer.parseInt(hole.Score != null ? hole.Score : "0");
			scoreHole.Serial = Integer.parseInt(hole.Serial != null ? hole.Serial : "0");
			scoreHole.DA = Integer.parseInt(hole.DA != null ? hole.DA : "0");
			scoreHole.Putting = Integer.parseInt(hole.Putting != null ? hole.Putting : "0");
			scoreHole.Gir = Integer.parseInt(hole.Gir != null ? hole.Gir : "0");
			scoreHole.Penalty = Integer.parseInt(hole.Penalty != null ? hole.Penalty : "0");
			scoreHole.ClubsType = hole.ClubsType;
			scoreHole.DA = Integer.parseInt(hole.DA != null ? hole.DA : "0");
			scoreHole.isAlter = hole.isAlter;
			scoreHole.PlayerId = player.Id;
			scoreHole.BranchId = hole.BranchId;
			scoreHole.FairwayId = hole.FairwayId;
			scoreHole.holeName = hole.holeName;

			player.ScorecardList.add(scoreHole);
		}

		return player;
	}

	/**
	 * A round with a recorded score blanks "BadRoundKey". "FromBadBooleanKey" is always reset, and
	 * "booleanKey" is reset only when "BadRoundKey" is empty afterwards. mRoundMatch must be
	 * non-null here.
	 */
	private void clearRoundCache() {
		if (!TextUtils.isEmpty(mRoundMatch.Score) && !mRoundMatch.Score.equals("0")){
			ScoreCache.getInstance().putPreference(SmartHelperApplication.getAppContext(), "BadRoundKey","");
		}
		mSP.edit().putBoolean("FromBadBooleanKey",false).apply();
		badKey = ScoreCache.getInstance().getPreferenceString(SmartHelperApplication.getAppContext(), "BadRoundKey", "");
		if (badKey.equals("")){
			mSP.edit().putBoolean("booleanKey",false).apply();
		}
	}

	/**
	 * Releases the queue before the instance is dropped; newInstance then starts over with no
	 * loaded round.
	 */
	public void destory() {
		if (uploadManager != null) {
			uploadManager.release();
			uploadManager = null;
		}
		uploadScoreList = null;
		mInstance = null;
	}

	/**
	 * Enqueues every scored hole plus the dirty ones. The close request is registered to run once
	 * the queue is idle, and only then is the heartbeat fired, so the close waits for all uploads.
	 * Without a queue, it closes at once.
	 */
	public void endMatchWithQueue() {
		isFinish = true;
		CommonUtils.logDebug("endMatchWithQueue: 开始结束比赛流程");

		// 尝试获取当前Activity用于显示持久ProgressDialog
		android.app.Activity activity = ActivityStack.getInstance().getTopActivity();
		final ProgressDialog dismissDialog;
		if (activity != null) {
			dismissDialog = new ProgressDialog(activity);
			dismissDialog.setMessage("正在上传成绩并结束比赛...");
			dismissDialog.setCancelable(false);
			dismissDialog.show();
		} else {
			dismissDialog = null;
		}

		if (uploadManager != null) {
			uploadManager.enqueueAllScored();
			uploadManager.enqueueDirtyHoles();
			// 队列空闲后调关闭比赛接口
			uploadManager.runWhenIdle(new Runnable() {
				@Override
				public void run() {
					CommonUtils.logDebug("endMatchWithQueue: 队列已清空，调用 closeMatch");
					closeMatch(dismissDialog);
				}
			});
			// 触发上传
			uploadManager.triggerHeartbeat();
		} else {
			// uploadManager 为空时降级到旧流程
			CommonUtils.logDebug("endMatchWithQueue: uploadManager 为空，降级到旧流程");
			closeMatch(dismissDialog);
		}
	}

	/**
	 * Records a hole locally and caches it without uploading. It uses the same green-in-regulation
	 * rule as upLoadScore and saves the 0-based index as Match.currentHole. The log line reads
	 * mScorecardList before the bounds check, so a scorecard must already be loaded. An index
	 * outside the list is ignored.
	 */
	public void cache(ResultGroupScore score){
		if (mMatchScore != null && score != null){
			int index = score.Serial - 1;
			AppLogger.log("HoleSingleRecordPresenter", "cache: Serial=" + score.Serial + ", index=" + index +
				", Score=" + score.Score + ", listSize=" + mScorecardList.size());
			if (index >= 0 && index < mScorecardList.size()){
				mMatchScore.Match.currentHole = index;
				HoleScore scores = mScorecardList.get(index);
				scores.Score = Integer.toString(score.Score);
				scores.DA = Integer.toString(score.DA);
				scores.Penalty = Integer.toString(score.Penalty);
				scores.ClubsType = score.ClubsType;
				scores.Putting = Integer.toString(score.Putting);
				int value = score.Score - score.Penalty - score.Putting;
				int par = 0;
				try {
					par = Integer.parseInt(scores.Par != null ? scores.Par : "0");
				} catch (NumberFormatException ignored) {}
				int holePar = par - 2;
				if (holePar >= value){
					scores.Gir = "1";
				}
				else {
					scores.Gir = "0";
				}
				scores.Oper = "1";
				scores.isAlter = true;
				ScoreCache.getInstance().putPreference(SmartHelperApplication.getAppContext(), "Scorecard", key);
				ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
			}
		}
	}

	/**
	 * 将指定的已编辑洞（Score 非空且非 "0"）入队到增量上传队列。
	 * 若提供 groupMatch，先把其中用户编辑的分数同步到 mScorecardList。
	 *
	 * @param alteredHoleIndices 需要上传的 hole 索引列表
	 * @param groupMatch         含用户已编辑分数的 ResultGroupMatch
	 */
	public void uploadAlteredHoles(List<Integer> alteredHoleIndices, ResultGroupMatch groupMatch) {
		AppLogger.log("HoleSingleRecordPresenter",
			"uploadAlteredHoles: indices=" + alteredHoleIndices +
			", mScorecardList=" + (mScorecardList != null ? mScorecardList.size() : "null") +
			", uploadManager=" + (uploadManager != null ? "ready" : "null") +
			", groupMatch=" + (groupMatch != null ? "present" : "null"));

		if (mScorecardList == null || mScorecardList.isEmpty()) {
			return;
		}

		if (uploadManager == null) {
			initUploadManager();
			if (uploadManager == null) {
				AppLogger.log("HoleSingleRecordPresenter", "uploadAlteredHoles: uploadManager 初始化失败");
				return;
			}
		}

		int successCount = 0;
		for (int holeIdx : alteredHoleIndices) {
			if (holeIdx >= 0 && holeIdx < mScorecardList.size()) {
				HoleScore holeScore = mScorecardList.get(holeIdx);

				// 从 groupMatch 同步用户编辑的分数到 mScorecardList
				if (groupMatch != null && groupMatch.Players != null && !groupMatch.Players.isEmpty()) {
					// Only the first player's scores are copied, taken from the same index as the
					// local hole.
					List<ResultGroupScore> groupScores = groupMatch.Players.get(0).ScorecardList;
					if (groupScores != null && holeIdx < groupScores.size()) {
						ResultGroupScore src = groupScores.get(holeIdx);
						// 同步所有可编辑字段
						holeScore.Score = String.valueOf(src.Score);
						holeScore.Penalty = String.valueOf(src.Penalty);
						holeScore.Putting = String.valueOf(src.Putting);
						holeScore.DA = String.valueOf(src.DA);
						holeScore.ClubsType = src.ClubsType;
						// Gir 基于净杆数重新计算
						int netScore = src.Score - src.Penalty - src.Putting;
						int par = 0;
						try {
							par = Integer.parseInt(holeScore.Par != null ? holeScore.Par : "0");
						} catch (NumberFormatException ignored) {}
						holeScore.Gir = (par - 2 >= netScore) ? "1" : "0";
						AppLogger.log("HoleSingleRecordPresenter",
							"uploadAlteredHoles: hole[" + holeIdx + "] synced Score=" + holeScore.Score +
							", Penalty=" + holeScore.Penalty);
					}
				}

				// 跳过无效洞（Score 为空或 "0"）
				if (holeScore.Score == null || "0".equals(holeScore.Score)) {
					continue;
				}
				// 标记为已编辑，防止被服务端数据回填覆盖
				holeScore.isAlter = true;
				uploadManager.enqueueHoleScore(holeIdx);
				successCount++;
			}
		}
		if (successCount > 0) {
			uploadManager.triggerHeartbeat();
			AppLogger.log("HoleSingleRecordPresenter",
				"uploadAlteredHoles: 已入队 " + successCount + " 个已编辑洞");
		}
	}

	/**
	 * 直接从缓存读取记分卡，并把所有已记分的洞入队上传。
	 */
	public int uploadAlteredHolesFromCache() {
		if (mScorecardList == null || mScorecardList.isEmpty()) {
			getHoleList();
		}
		if (mScorecardList == null || mScorecardList.isEmpty()) {
			AppLogger.log("HoleSingleRecordPresenter", "uploadAlteredHolesFromCache: mScorecardList 为空");
			return 0;
		}

		if (uploadManager == null) {
			initUploadManager();
			if (uploadManager == null) {
				AppLogger.log("HoleSingleRecordPresenter", "uploadAlteredHolesFromCache: uploadManager 初始化失败");
				return 0;
			}
		}

		int total = 0;
		for (int i = 0; i < mScorecardList.size(); i++) {
			HoleScore hs = mScorecardList.get(i);
			if (hs.Score != null && !"0".equals(hs.Score)) {
				hs.isAlter = true;
				uploadManager.enqueueHoleScore(i);
				total++;
			}
		}
		AppLogger.log("HoleSingleRecordPresenter", "uploadAlteredHolesFromCache: 已入队 " + total + " 个洞");
		if (total > 0) {
			uploadManager.triggerHeartbeat();
		}
		return total;
	}

	/**
	 * 将服务端记分卡回填到 mMatchScore.ScorecardList。
	 * 仅更新 isAlter=false 的洞（本地未编辑过的），保护本地编辑不被覆盖。
	 */
	private void fillScorecardListFromServer(ServerMatchScore serverScore) {
		if (mMatchScore == null || mMatchScore.ScorecardList == null || serverScore.List == null) {
			return;
		}
		int filled = 0;
		for (ServerHoleScore serverHole : serverScore.List) {
			ServerScore ss = serverHole.Score;
			if (ss == null) continue;
			int targetSerial;
			try {
				targetSerial = Integer.parseInt(ss.serial);
			} catch (NumberFormatException e) {
				continue;
			}
			if (targetSerial < 1 || targetSerial > 18) continue;
			// 查找对应 serial 的本地记分卡中洞
			HoleScore localHole = null;
			for (HoleScore local : mMatchScore.ScorecardList) {
				try {
					if (Integer.parseInt(local.Serial) == targetSerial) {
						localHole = local;
						break;
					}
				} catch (NumberFormatException ignored) {}
			}
			if (localHole == null) continue;
			if (localHole.isAlter) {
				AppLogger.log("HoleSingleRecordPresenter",
					"fillScorecardListFromServer: 跳过 Serial=" + targetSerial + "（本地已编辑 isAlter=true）");
				continue;
			}
			// 回填服务端数据
			localHole.Score = ss.score;
			localHole.Putting = ss.putting;
			localHole.Penalty = ss.penalty;
			localHole.Par = ss.par;
			localHole.BranchId = ss.branch_id;
			localHole.FairwayId = ss.fairway_id;
			localHole.isInHole = true;  // 标记已从服务端确认
			filled++;
		}
		AppLogger.log("HoleSingleRecordPresenter",
			"fillScorecardListFromServer: 服务端返回 " + serverScore.List.size() + " 洞, 实际回填 " + filled + " 洞");
	}

	/**
	 * 供 viewScoreCard 使用：将服务端记分卡回填到 mMatchScore.ScorecardList。
	 * 与 fillScorecardListFromServer 相同，仅更新本地未编辑（isAlter=false）的洞，
	 * 不动 DA / Gir 字段。
	 *
	 * @param serverScore 服务端返回的 ServerMatchScore
	 */
	private void fillScorecardListFromServerForView(ServerMatchScore serverScore) {
		if (mMatchScore == null || mMatchScore.ScorecardList == null || serverScore.List == null) {
			return;
		}
		int filled = 0;
		for (ServerHoleScore serverHole : serverScore.List) {
			ServerScore ss = serverHole.Score;
			if (ss == null) continue;
			int targetSerial;
			try {
				targetSerial = Integer.parseInt(ss.serial);
			} catch (NumberFormatException e) {
				continue;
			}
			if (targetSerial < 1 || targetSerial > 18) continue;
			HoleScore localHole = null;
			for (HoleScore local : mMatchScore.ScorecardList) {
				try {
					if (Integer.parseInt(local.Serial) == targetSerial) {
						localHole = local;
						break;
					}
				} catch (NumberFormatException ignored) {}
			}
			if (localHole == null) continue;
			// 本地已编辑的洞不覆盖
			if (localHole.isAlter) {
				AppLogger.log("HoleSingleRecordPresenter",
					"fillScorecardListFromServerForView: 跳过 Serial=" + targetSerial + "（本地已编辑 isAlter=true）");
				continue;
			}
			localHole.Score = ss.score;
			localHole.Putting = ss.putting;
			localHole.Penalty = ss.penalty;
			localHole.Par = ss.par;
			localHole.BranchId = ss.branch_id;
			localHole.FairwayId = ss.fairway_id;
			localHole.isInHole = true;
			filled++;
		}
		AppLogger.log("HoleSingleRecordPresenter",
			"fillScorecardListFromServerForView: 服务端返回 " + serverScore.List.size() + " 洞, 实际回填 " + filled + " 洞");
	}

	/**
	 * 从服务端加载记分卡后跳转到分享页，带 replay_url。
	 * 参数不完整时降级到 doIntent。
	 */
	private void navigateToSharePage(String rawMatchId, String playerId) {
		CommonUtils.logDebug("navigateToSharePage: rawMatchId=" + rawMatchId + ", playerId=" + playerId);
		if (rawMatchId == null || rawMatchId.isEmpty()
				|| playerId == null || playerId.isEmpty()) {
			CommonUtils.logDebug("navigateToSharePage: 参数不完整，降级到 doIntent");
			doIntent();
			ActivityStack.getInstance().finishActivity(RecordCardA.class);
			ActivityStack.getInstance().finishActivity(RecordMeasureA.class);
			return;
		}
		new MatchScoreLoader().getMessage(SmartHelperApplication.getAppContext(), new LoadingOverListener() {
			@Override
			public void loadingOver(Object object) {
				if (object instanceof ServerMatchScore) {
					ServerMatchScore serverScore = (ServerMatchScore) object;
					CommonUtils.logDebug("navigateToSharePage: API 成功, holes=" + (serverScore.List != null ? serverScore.List.size() : 0));
					fillScorecardListFromServer(serverScore);
				} else {
					CommonUtils.logDebug("navigateToSharePage: API 失败，使用本地数据");
				}
				// 写缓存（确保分享页读到最新数据）
				ScoreCache.getInstance().putPreference(SmartHelperApplication.getAppContext(), "Scorecard", key);
				ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
				// 跳转到分享页，带上 replay_url；无当前 Activity 时使用应用上下文
				Context topActivity = ActivityStack.getInstance().getTopActivity();
				// A top activity can start the screen in its own task; the application context
				// needs FLAG_ACTIVITY_NEW_TASK, added below.
				Context ctx = topActivity != null ? topActivity : SmartHelperApplication.getAppContext();
				Intent intent = new Intent(ctx, ShareAndFeedBackActivity.class);
				// share_score_type 2 opens the share screen with the match id and replay address,
				// and with the course name when it is not empty.
				intent.putExtra("share_score_type", 2);
				intent.putExtra("personal_match_id", rawMatchId);
				String replayUrl = "https://live.replay.example/replay/scorecard?type=solo&match_id=" + rawMatchId + "&player_id=" + playerId;
				intent.putExtra("personal_replay_url", replayUrl);
				String courseName = (mMatchScore != null && mMatchScore.Match != null) ? mMatchScore.Match.courseName : null;
				if (courseName != null && !courseName.isEmpty()) {
					intent.putExtra("personal_course_name", courseName);
				}
				if (topActivity == null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				ctx.startActivity(intent);
				// 关闭 activity
				ActivityStack.getInstance().finishActivity(RecordCardA.class);
				ActivityStack.getInstance().finishActivity(RecordMeasureA.class);
			}
		}, playerId, rawMatchId);
	}

	/**
	 * 删除旧缓存 key 的数据（仅当该 key 属于同一场本轮比赛）。
	 * 通过比较 specialKey 来判断：
	 * - 如果 cacheKey 和 mMatchScore.Match.specialKey 一致 → 直接删除
	 * - 如果 cacheKey 的缓存 Match.specialKey 和当前一致 → 是本场错误缓存，删除
	 * - 否则保留（不是本场数据，可能是其他场的有效数据）
	 *
	 * 这是安全防护：防止不同轮次的比赛数据被误删。
	 *
	 * @param context  上下文
	 * @param cacheKey 要检查的缓存键
	 */
	private void deleteStaleCacheIfSameMatch(Context context, String cacheKey) {
		if (context == null || cacheKey == null || cacheKey.isEmpty()) return;
		if (mMatchScore == null || mMatchScore.Match == null) return;
		String roundSpecialKey = mMatchScore.Match.specialKey;
		try {
			// cacheKey 正好是当前轮次的 specialKey → 直接删除
			boolean shouldDelete = cacheKey.equals(roundSpecialKey);

			// 否则检查 cacheKey 中的比赛数据是否属于同一场本轮
			if (!shouldDelete) {
				MatchScore existing = ScoreCache.getInstance().getMatchScore(context, cacheKey);
				if (existing != null && existing.Match != null
						&& roundSpecialKey != null && roundSpecialKey.equals(existing.Match.specialKey)) {
					shouldDelete = true;  // 同一场本轮的错误缓存
				}
			}

			if (shouldDelete) {
				ScoreCache.getInstance().removeCached(context, cacheKey);
				AppLogger.log("HoleSingleRecordPresenter",
						"deleteStaleCacheIfSameMatch: 清理旧键 " + cacheKey);
			} else {
				AppLogger.log("HoleSingleRecordPresenter",
						"deleteStaleCacheIfSameMatch: 旧键非本场，保留 " + cacheKey);
			}
		} catch (Exception e) {
			AppLogger.log("HoleSingleRecordPresenter",
					"deleteStaleCacheIfSameMatch 异常: " + e);
		}
	}

	/**
	 * Used by the direct upload path once nothing is pending. A server id already held by the
	 * queue takes precedence over the cached one. An unusable id skips the request and goes
	 * straight to doIntent, which opens the share screen with type 1 because isFinish is true.
	 */
	public void closeMatch() {
		if (!isFinish) {
			return;
		}

		// 若 uploadManager 已上传 match 到服务端，使用其返回的 Id
		String serverMatchId = null;
		if (uploadManager != null && uploadManager.hasServerMatchId()) {
			serverMatchId = uploadManager.getMatchId2();
			// 保存到 Match.Id
			if (mMatchScore != null && mMatchScore.Match != null) {
				mMatchScore.Match.Id = serverMatchId;
			}
		}

		String rawMatchId = null;
		if (mMatchScore != null && mMatchScore.Match != null) {
			rawMatchId = mMatchScore.Match.Id;
		}

		String playerId = null;
		if (mMatchScore != null && mMatchScore.Match != null) {
			playerId = mMatchScore.Match.PlayerId;
		}

		// matchId 为空或含“年”时不调用关闭接口，直接跳转
		if (rawMatchId == null || TextUtils.isEmpty(rawMatchId) || rawMatchId.contains("年")) {
			clearRoundCache();
			ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
			doIntent();
			ActivityStack.getInstance().finishActivity(RecordCardA.class);
			ActivityStack.getInstance().finishActivity(RecordMeasureA.class);
			return;
		}

		CloseMatchRequest.getInstance().getMessage(SmartHelperApplication.getAppContext(), new LoadingOverListener() {
			@Override
			public void loadingOver(Object object) {
				// Only the exact result "SUC" counts as closed here. Any other result shows the
				// failure prompt and leaves the screens open.
				if (object != null && "SUC".equals(object.toString())) {
					// 清理缓存与跳转
					clearRoundCache();
					ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
					doIntent();
					ActivityStack.getInstance().finishActivity(RecordCardA.class);
					ActivityStack.getInstance().finishActivity(RecordMeasureA.class);
				} else {
					onFinishAlertFail();
				}
			}
		}, playerId, rawMatchId);
	}

	/**
	 * Shows the failure prompt only when RecordCardA or RecordMeasureA is on top; otherwise
	 * nothing is shown.
	 */
	public void onFinishAlertFail() {
		Activity now = ActivityStack.getInstance().getTopActivity();
		if (now instanceof RecordCardA) {
			((RecordCardA) now).onFinishAlertFail();
		}
		else if (now instanceof RecordMeasureA) {
			((RecordMeasureA) now).onFinishAlertFail();
		}
	}

	/**
	 * 关闭结束比赛时显示的 ProgressDialog
	 */
	private void dismissProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// 防止窗口已销毁时抛异常
				CommonUtils.logDebug("dismissProgressDialog: " + e.getMessage());
			}
		}
	}

	/**
	 * Runs once the queue is idle, or straight away without a queue. An unusable id skips the
	 * request but still goes to navigateToSharePage, which falls back to doIntent only when the id
	 * is null or empty. On success, it flags the unfinished-match list as changed, stores "-1" as
	 * "ScoreListMd5" and posts MatchChangedEvent(-1) before leaving.
	 */
	private void closeMatch(final ProgressDialog dismissDialog) {
		if (!isFinish) {
			return;
		}

		// 若 uploadManager 已上传 match 到服务端，使用其返回的 Id
		String serverMatchId = null;
		if (uploadManager != null && uploadManager.hasServerMatchId()) {
			serverMatchId = uploadManager.getMatchId2();
			// 保存到 Match.Id
			if (mMatchScore != null && mMatchScore.Match != null) {
				mMatchScore.Match.Id = serverMatchId;
			}
		}

		String rawMatchId = null;
		if (mMatchScore != null && mMatchScore.Match != null) {
			rawMatchId = mMatchScore.Match.Id;
		}

		String playerId = null;
		if (mMatchScore != null && mMatchScore.Match != null) {
			playerId = mMatchScore.Match.PlayerId;
		}

		CommonUtils.logDebug("closeMatch(dialog): rawMatchId=" + rawMatchId + ", playerId=" + playerId);

		// matchId 为空或含“年”时不调用关闭接口，直接跳转
		if (rawMatchId == null || TextUtils.isEmpty(rawMatchId) || rawMatchId.contains("年")) {
			CommonUtils.logDebug("closeMatch(dialog): matchId 为空，直接跳转");
			clearRoundCache();
			ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
			if (uploadManager != null) {
				uploadManager.clearMd5Cache();
			}
			dismissProgressDialog(dismissDialog);
			navigateToSharePage(rawMatchId, playerId);
			return;
		}

		final String finalMatchId = rawMatchId;
		final String finalPlayerId = playerId;
		CloseMatchRequest.getInstance().getMessage(SmartHelperApplication.getAppContext(), new LoadingOverListener() {
			@Override
			public void loadingOver(Object object) {
				if (object != null && "SUC".equals(object.toString())) {
					CommonUtils.logDebug("closeMatch(dialog): 比赛关闭成功");
					// 标记未完成比赛列表已变化
					SharedPreferences sp = SmartHelperApplication.getAppContext().getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
					sp.edit().putBoolean("unfinished_matches_changed", true).apply();
					// 清除 MD5 缓存，下次强制从服务端拉取
					ScoreCache.getInstance().putPreference(SmartHelperApplication.getAppContext(), "ScoreListMd5", "-1");
					// 发布比赛变化事件
					EventBus.getDefault().post(new MatchChangedEvent(-1));
					// 清理缓存与跳转
					clearRoundCache();
					ScoreCache.getInstance().putCached(SmartHelperApplication.getAppContext(), key, mMatchScore);
					// 关闭 ProgressDialog
					dismissProgressDialog(dismissDialog);
					// 清理 uploadManager MD5 缓存
					if (uploadManager != null) {
						uploadManager.clearMd5Cache();
					}
					// 直接跳转到分享页（含 replay_url）
					navigateToSharePage(finalMatchId, finalPlayerId);
				} else {
					CommonUtils.logDebug("closeMatch(dialog): 比赛关闭失败");
					// API 失败：关闭 ProgressDialog，弹窗提示
					dismissProgressDialog(dismissDialog);
					onFinishAlertFail();
				}
			}
		}, playerId, rawMatchId);
	}

}
