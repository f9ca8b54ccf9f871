/*
 * Uploads a group match's per-hole shot records to the server, one hole per queued task.
 * enqueueUpload checks that the hole is complete and a match id exists, marks the hole dirty and
 * hands it to UploadQueueManager. The queue's worker calls submitHoleScore, which groups the
 * hole's records by player, builds a GroupUploadRequest through buildGroupUploadRequest and posts
 * it as JSON. The response clears or re-marks the dirty flag, then the result goes to the queue
 * callback and the Listener. MD5 digests reported by the queue fill md5Cache, and retryDirtyHoles
 * compares them with fresh digests on a background thread to re-enqueue holes whose records
 * changed.
 */
package com.caldelio.Smarthelper.playball.group.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.mine.mymatch.UploadQueueManager;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.playball.group.bean.GroupUploadRequest;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.config.AppConfig;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.callback2.HttpSender;
import app.callback2.HttpCallback;

/**
 * 球局上传管理器（V2）
 *
 * 上传核心逻辑（全量上传：enqueueUpload/submitHoleScore/buildGroupUploadRequest）。
 *
 */
public class PlayballUploadManager {
	private static final String TAG = "PlayballV2.Upload";

	private static final boolean DEBUG = false;

	private void logD(String message) {
	}

	private void logE(String message) {
	}

	/** 数据提供器 */
	public interface DataProvider {
		Context getContext();

		List<Players> getPlayers();

		int getSelfUserId();

		String getMatchId();

		String getCourseId();

		String getStatTime();

		int getOutBranchId();

		int getInBranchId();

		Set<Integer> getDirtyHoles();

		Map<Integer, List<ShotRecord>> getHoleScoreRecords();

		Map<Integer, Integer> getFairwayIdMap();

		int getHoleSerial(int holeIndex);

		int getHolePar(int holeIndex);
	}

	/** 上传状态通知回调 */
	public interface Listener {
		void onUploadSuccess(int holeIndex);

		void onUploadFailed(int holeIndex, String message);

		void onMd5Updated(int holeIndex, String md5);
	}

	private final DataProvider dataProvider;
	private final Listener listener;
	private final UploadQueueManager queueManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Runnable onQueueEmptyCallback;
	/**
	 * Holds the last MD5 per hole index reported by the queue; a ConcurrentHashMap because
	 * retryDirtyHoles reads it from its own thread while the queue listener writes it.
	 */
	private Map<Integer, String> md5Cache = new ConcurrentHashMap<>();

	public PlayballUploadManager(DataProvider dataProvider, Listener listener) {
		this.dataProvider = dataProvider;
		this.listener = listener;

		// The worker lambda runs every queued task through submitHoleScore, and both outcomes
		// notify the queue callback, then the Listener, then checkQueueEmpty in that order; the
		// heartbeat lambda reports success straight away without any network call.
		this.queueManager = new UploadQueueManager(
				(task, callback) -> {
					logD("" + task.getTaskKey());
					submitHoleScore(task.holeIndex, new UploadQueueManager.UploadCallback() {
						@Override
						public void onUploadSuccess(int holeIndex) {
							if (callback != null) callback.onUploadSuccess(holeIndex);
							if (listener != null) listener.onUploadSuccess(holeIndex);
							checkQueueEmpty();
						}

						@Override
						public void onUploadFailed(int holeIndex, String message) {
							if (callback != null) callback.onUploadFailed(holeIndex, message);
							if (listener != null) listener.onUploadFailed(holeIndex, message);
							checkQueueEmpty();
						}
					});
				},
				callback -> {
					if (callback != null) callback.onHeartbeatSuccess();
				});

		// Storing the reported digest here is what later lets retryDirtyHoles decide that a hole
		// needs no re-upload.
		queueManager.setMd5UpdateListener((holeIndex, md5) -> {
			md5Cache.put(holeIndex, md5);
			if (listener != null) listener.onMd5Updated(holeIndex, md5);
		});

		logD("上传管理器已初始化");
	}

	//  核心上传方法
	public void submitHoleScore(int holeIndex, UploadQueueManager.UploadCallback callback) {
		logD("submitHoleScore: holeIndex=" + holeIndex);

		if (!isHoleScoreComplete(holeIndex)) {
			logD("submitHoleScore: 球洞" + holeIndex + " 成绩不完整（无球员≥2条REGULAR），取消上传");
			if (callback != null) callback.onUploadSuccess(holeIndex);
			return;
		}

		List<ShotRecord> currentRecords = dataProvider.getHoleScoreRecords().get(holeIndex);
		if (currentRecords == null || currentRecords.isEmpty()) {
			logD("" + holeIndex + "无击球记录，视为成功");
			if (callback != null) callback.onUploadSuccess(holeIndex);
			return;
		}

		// Copying the list keeps the grouping and upload working on one fixed set of records even
		// if the live list changes meanwhile.
		final List<ShotRecord> recordsToUpload = new ArrayList<>(currentRecords);

		String matchId = dataProvider.getMatchId();
		String courseId = dataProvider.getCourseId();
		List<Players> playerList = dataProvider.getPlayers();

		// A missing match id or player list fails with an empty message; unlike an HTTP failure,
		// this path does not mark the hole dirty.
		if (matchId == null || matchId.isEmpty() || playerList == null) {
			if (callback != null) {
				callback.onUploadFailed(holeIndex, "");
			}
			return;
		}

		// The fairway id stays 0 when the provider has no map or no entry for this hole.
		int fairwayId = 0;
		Map<Integer, Integer> holeFairwayIdsCache = dataProvider.getFairwayIdMap();
		if (holeFairwayIdsCache != null && holeFairwayIdsCache.containsKey(holeIndex)) {
			fairwayId = holeFairwayIdsCache.get(holeIndex);
		}

		final int serial = dataProvider.getHoleSerial(holeIndex);
		// Indexes 0 to 8 use the out branch and 9 onward the in branch, so holeIndex 10 sends
		// getInBranchId().
		final int branchId = (holeIndex < 9) ? dataProvider.getOutBranchId() : dataProvider.getInBranchId();
		final int par = dataProvider.getHolePar(holeIndex);

		logD("" + holeIndex + "" + (holeIndex + 1) + "洞), serial=" + serial + ", branchId="
				+ branchId + ", fairwayId=" + fairwayId + "" + par + ", fairwayMap.size="
				+ (holeFairwayIdsCache != null ? holeFairwayIdsCache.size() : "null") + ", records="
				+ recordsToUpload.size());

		// Records keep their original order inside each player's list, which the stroke counting
		// and track numbering downstream depend on; player order across the HashMap is not
		// defined.
		Map<Integer, List<ShotRecord>> recordsByPlayer = new HashMap<>();
		for (ShotRecord r : recordsToUpload) {
			recordsByPlayer.computeIfAbsent(r.playerIndex, k -> new ArrayList<>()).add(r);
		}

		for (Map.Entry<Integer, List<ShotRecord>> e : recordsByPlayer.entrySet()) {
			int regularCount = 0, puttCount = 0;
			for (ShotRecord sr : e.getValue()) {
				if (sr.shotType == ShotType.REGULAR)
					regularCount++;
				else if (sr.shotType == ShotType.PUTT) puttCount++;
			}
			logD("" + holeIndex + "" + e.getKey() + ": REGULAR=" + regularCount + ", PUTT="
					+ puttCount + "" + (regularCount >= 2));
		}

		GroupUploadRequest request = buildGroupUploadRequest(
				matchId,
				courseId,
				playerList,
				recordsByPlayer,
				branchId,
				fairwayId,
				serial,
				par);

		// When no player reaches two REGULAR records the hole counts as done; when only some do,
		// the others are simply absent from the request.
		if (request.Scores == null || request.Scores.isEmpty()) {
			logD("" + holeIndex + " 所有球员成绩不完整，跳过上传");
			if (callback != null) callback.onUploadSuccess(holeIndex);
			return;
		} else if (request.Scores.size() < recordsByPlayer.size()) {
			logD("" + holeIndex + " 部分球员上传：上传" + request.Scores.size() + ""
					+ recordsByPlayer.size() + "名（未完成球员不在请求中，服务端不会更新其数据）");
		}

		// 剔除轨迹记录少于2条的球员
		for (int i = request.Scores.size() - 1; i >= 0; i--) {
			// Walking from the end lets remove(i) run without shifting entries not yet visited.
			GroupUploadRequest.UploadPlayerScore player = request.Scores.get(i);
			if (player.ScorecardList == null || player.ScorecardList.isEmpty()
					|| player.ScorecardList.get(0).TrackRecordList == null
					|| player.ScorecardList.get(0).TrackRecordList.size() < 2) {
				logD("" + player.PlayerId + "");
				request.Scores.remove(i);
			}
		}

		if (request.Scores.isEmpty()) {
			logD("【最终防线】所有球员均不合格，跳过上传");
			if (callback != null) callback.onUploadSuccess(holeIndex);
			return;
		}

		String json = JsonRequestBuilder.toExposedJson(request, "Match");
		logD("" + json.length() + "" + request.Scores.size());
		final int capturedSerial = serial;
		final int capturedBranchId = branchId;
		final int capturedFairwayId = fairwayId;
		String url = AppConfig.getApiBaseUrl() + "group/uploadRecordInfo";

		HttpSender.postRequest(dataProvider.getContext(), url, json, new HttpCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				if (result != null && result.contains("")) {
					logD("" + holeIndex + " (serial=" + capturedSerial + ",branch="
							+ capturedBranchId + ",fairway=" + capturedFairwayId + ")");
					// A successful response clears the dirty mark, so retryDirtyHoles will not
					// consider this hole again until it is marked once more.
					dataProvider.getDirtyHoles().remove(holeIndex);
					if (callback != null) callback.onUploadSuccess(holeIndex);
				} else {
					if (result == null) result = "";
					logE("" + holeIndex + " (serial=" + capturedSerial + ",branch="
							+ capturedBranchId + ",fairway=" + capturedFairwayId + "), " + result);
					// Any other response keeps the hole dirty for a later retryDirtyHoles pass,
					// and a null body is replaced before it becomes the failure message.
					dataProvider.getDirtyHoles().add(holeIndex);
					if (callback != null) callback.onUploadFailed(holeIndex, result);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				logE("上传失败(onFailure): hole=" + holeIndex + ", " + s);
				// Transport failures also leave the hole dirty so it is retried later.
				dataProvider.getDirtyHoles().add(holeIndex);
				if (callback != null) callback.onUploadFailed(holeIndex, s);
			}

			@Override
			public void onLoading(long progress, long total, boolean isUploading) {
			}
		});
	}

	/**
	 * Builds one scorecard per player whose index fits playerList and who has at least two REGULAR
	 * records; others are skipped silently, so Scores can be shorter than recordsByPlayer or
	 * empty.
	 */
	private GroupUploadRequest buildGroupUploadRequest(String matchId, String courseId,
			List<Players> playerList, Map<Integer, List<ShotRecord>> recordsByPlayer,
			int branchId, int fairwayId, int serial, int par) {
		GroupUploadRequest request = new GroupUploadRequest();
		request.RecordPlayerId = String.valueOf(dataProvider.getSelfUserId());
		request.MatchId = matchId;
		request.CourseId = courseId;
		request.StatTime = dataProvider.getStatTime();
		request.OutBranchId = String.valueOf(dataProvider.getOutBranchId());
		request.InBranchId = String.valueOf(dataProvider.getInBranchId());

		List<GroupUploadRequest.UploadPlayerScore> scores = new ArrayList<>();

		for (Map.Entry<Integer, List<ShotRecord>> playerEntry : recordsByPlayer.entrySet()) {
			int playerIndex = playerEntry.getKey();
			List<ShotRecord> records = playerEntry.getValue();

			if (playerIndex >= playerList.size())
				continue;

			if (!isPlayerHoleComplete(records)) {
				logD("" + playerIndex + " 未完成该洞（REGULAR<2），不上传");
				continue;
			}

			Players player = playerList.get(playerIndex);

			GroupUploadRequest.UploadScorecard scorecard = new GroupUploadRequest.UploadScorecard();
			scorecard.BranchId = String.valueOf(branchId);
			scorecard.FairwayId = String.valueOf(fairwayId);
			scorecard.Serial = serial;
			scorecard.TeeId = "0";
			int teeType = player.teeType;
			// A missing or non-positive tee type falls back to 3.
			if (teeType <= 0) {
				teeType = 3;
			}
			scorecard.TeeType = String.valueOf(teeType);
			scorecard.Par = par;

			int totalScore = 0;
			int puttingCount = 0;
			int regularCount = 0;
			int penaltyCount = 0;
			int fairwayHit = 0;

			// The first REGULAR record adds no stroke and only supplies fairwayHit; each later
			// REGULAR and each PUTT adds one, and penalties are added afterwards. Example: 3
			// REGULAR, 2 PUTT and 1 penalty give 2 + 2 + 1 = 5.
			for (ShotRecord r : records) {
				if (r.shotType == ShotType.REGULAR) {
					regularCount++;
					penaltyCount += r.penaltyCount;

					if (regularCount == 1) {
						fairwayHit = r.fairwayHit;
					} else {
						totalScore++;
					}
				} else if (r.shotType == ShotType.PUTT) {
					puttingCount++;
					totalScore++;
				}
			}

			totalScore += penaltyCount;

			double clubLat = 0, clubLon = 0;
			// Scanning from the end picks the last record whose latitude and longitude are both
			// positive; if none qualifies, both stay 0.
			for (int i = records.size() - 1; i >= 0; i--) {
				ShotRecord r = records.get(i);
				if (r.latitude > 0 && r.longitude > 0) {
					clubLat = r.latitude;
					clubLon = r.longitude;
					break;
				}
			}
			scorecard.Longitude = clubLon;
			scorecard.Latitude = clubLat;
			scorecard.Score = totalScore;
			scorecard.Putting = puttingCount;
			scorecard.Bunker = "0";
			scorecard.Rough = "0";
			scorecard.Penalty = penaltyCount;
			// GIR is 1 when strokes without putts and penalties are at most par minus 2. Example:
			// par 4, score 4, 2 putts, no penalty gives 2 ≤ 2, so 1; score 5 with 2 putts gives 3,
			// so 0.
			scorecard.Gir = (totalScore > 0 && (totalScore - puttingCount - penaltyCount) <= (par - 2)) ? 1 : 0;
			logD("GIR计算: serial=" + serial + ", player=" + playerIndex + ", totalScore=" + totalScore + ", puttCount=" + puttingCount + ", penaltyCount=" + penaltyCount + "" + par + ", nonPuttStrokes=" + (totalScore - puttingCount - penaltyCount) + ", threshold=" + (par - 2) + "" + scorecard.Gir);
			// DA takes fairwayHit from the first REGULAR record, even when it is 0.
			scorecard.DA = fairwayHit;
			scorecard.ClubsType = "0";

			List<GroupUploadRequest.UploadTrackRecord> trackRecords = new ArrayList<>();
			double prevLat = 0, prevLon = 0;
			int trackSerial = 0;
			// 统计 REGULAR 总数，并取第1/2杆中非0的 fairwayHit
			int regularIdx = 0;
			int regularTotal = 0;
			int cachedFairwayHit = 0;
			for (ShotRecord r : records) {
				if (r.shotType != ShotType.REGULAR) continue;
				regularTotal++;
				regularIdx++;
				// If both the first and second REGULAR records carry a nonzero fairwayHit, the
				// second one wins because it is assigned later.
				if (regularIdx == 1) {
					if (r.fairwayHit != 0) cachedFairwayHit = r.fairwayHit;
				} else if (regularIdx == 2) {
					if (r.fairwayHit != 0) cachedFairwayHit = r.fairwayHit;
				}
			}
			// Only REGULAR records become track points, numbered from 1 in record order; PUTT
			// records appear only through the putt total.
			for (ShotRecord r : records) {
				if (r.shotType != ShotType.REGULAR)
					continue;

				trackSerial++;
				double distance = 0;
				// The first point and any point after one without positive coordinates get
				// distance 0; otherwise distance is measured from the previous REGULAR point.
				if (trackSerial > 1 && prevLat > 0 && prevLon > 0) {
					distance = calculateDistance(prevLat, prevLon, r.latitude, r.longitude);
				}
				prevLat = r.latitude;
				prevLon = r.longitude;

				GroupUploadRequest.UploadTrackRecord tr = new GroupUploadRequest.UploadTrackRecord();
				tr.Serial = String.valueOf(trackSerial);
				int fairwayHitValue;
				// Par 3 holes and the first point always send 0, the second point sends the cached
				// value, and every later point sends 1; a par 4 with three REGULAR points sends 0,
				// cached, 1.
				if (par == 3 || trackSerial == 1) {
					fairwayHitValue = 0;
				} else if (trackSerial == 2) {
					fairwayHitValue = cachedFairwayHit;
				} else {
					fairwayHitValue = 1;
				}
				tr.FairwayHit = String.valueOf(fairwayHitValue);
				// The first point's terrain is always sent as 0 whatever the record holds.
				tr.Terrian = String.valueOf(trackSerial == 1 ? 0 : r.terrian);
				tr.ClubsId = String.valueOf(r.clubsId);
				tr.ClubsType = String.valueOf(r.clubsType);
				tr.Longitude = String.valueOf(r.longitude);
				tr.Latitude = String.valueOf(r.latitude);
				tr.Distance = String.format("", distance);
				tr.Penalty = String.valueOf(r.penaltyCount);
				// 推杆数记在最后一条 REGULAR 轨迹上
				tr.Putting = (trackSerial == regularTotal) ? puttingCount : 0;
				trackRecords.add(tr);
				logD("[FairwayHit调试] serial=" + serial + "" + par + ", trackSerial=" + trackSerial + ", record.fairwayHit=" + r.fairwayHit + ", cachedFairwayHit=" + cachedFairwayHit + ", 发送FairwayHit=" + fairwayHitValue);
			}

			scorecard.TrackRecordList = trackRecords;

			// Each player gets exactly one scorecard, for this hole only.
			GroupUploadRequest.UploadPlayerScore playerScore = new GroupUploadRequest.UploadPlayerScore();
			playerScore.PlayerId = player.Id;
			playerScore.ScorecardList = new ArrayList<>();
			playerScore.ScorecardList.add(scorecard);

			scores.add(playerScore);
		}

		request.Scores = scores;
		return request;
	}

	/** Haversine 公式计算两点间距离（米） */
	private double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
		// Uses an Earth radius of 6371000 m; for example a 0.001 degree latitude step along one
		// meridian gives about 111.2 m.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))) * 6371000.0;
	}

	//  MD5
	public String calculateCurrentMd5(int holeIndex) {
		// Hashes the live records with the same routine retryDirtyHoles applies to its snapshot,
		// so both produce matching digests for equal data; a hole without records gives an empty
		// string.
		List<ShotRecord> records = dataProvider.getHoleScoreRecords().get(holeIndex);
		return calculateMd5(records);
	}

	private String calculateMd5(List<ShotRecord> records) {
		if (records == null || records.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		// Every listed field joins with "_" and each record ends with ";", so changing any field
		// or the record order changes the digest.
		for (ShotRecord r : records) {
			sb.append(r.playerIndex).append("_").append(r.latitude).append("_")
					.append(r.longitude).append("_").append(r.shotType.name()).append("_")
					.append(r.score).append("_").append(r.puttingCount).append("_")
					.append(r.penaltyCount).append("_").append(r.clubsId).append("_")
					.append(r.clubsType).append("_").append(r.fairwayHit).append("_")
					.append(r.terrian).append(";");
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(sb.toString().getBytes());
			StringBuilder hexString = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns negative bytes into 0 to 255, and single-digit values
				// get a leading zero, so byte 0x0a becomes "0a" and the result is 32 hex
				// characters.
				String hex = Integer.toHexString(0xff & b);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
			return hexString.toString();
		} catch (Exception e) {
			// An empty result makes retryDirtyHoles skip the hole instead of re-uploading it.
			return "";
		}
	}

	//  触发立即处理
	public void triggerImmediateProcess() {
		// Delegates to the queue so pending tasks are handled now rather than waiting for its own
		// timing.
		queueManager.triggerImmediateHeartbeatAndProcess();
	}

	public void enqueueUpload(int holeIndex, int fairwayId, String md5) {
		// The dirty mark is set before enqueuing, so the hole stays dirty until a successful
		// server response clears it.
		if (!isHoleScoreComplete(holeIndex)) {
			logD("enqueueUpload: 球洞" + holeIndex + " 成绩不完整，拒绝入队");
			return;
		}
		String matchId = dataProvider.getMatchId();
		if (matchId == null || matchId.isEmpty()) {
			logD("enqueueUpload: matchId为空，跳过入队, matchId=" + matchId);
			return;
		}
		dataProvider.getDirtyHoles().add(holeIndex);
		queueManager.enqueue(matchId, 0, 1, holeIndex, fairwayId, md5);
		logD("" + holeIndex + ", fairway=" + fairwayId + ", matchId=" + matchId);
	}

	//  脏标记与重试
	public void markDirty(int holeIndex) {
		// Marks the hole for the next retryDirtyHoles pass without enqueuing anything.
		dataProvider.getDirtyHoles().add(holeIndex);
	}

	public void retryDirtyHoles() {
		// Both the dirty set and the records map are copied here on the calling thread; the map
		// copy is shallow, so the per-hole record lists are still the live ones.
		Set<Integer> snapshot = new HashSet<>(dataProvider.getDirtyHoles());
		if (snapshot.isEmpty()) {
			logD("无脏洞，跳过重试");
			return;
		}
		logD("开始检查脏洞, 数量=" + snapshot.size() + ", md5Cache大小=" + md5Cache.size() + ""
				+ snapshot);
		Map<Integer, List<ShotRecord>> recordsSnapshot = new HashMap<>(dataProvider.getHoleScoreRecords());
		// 在后台线程比对 MD5，不一致的洞回到主线程重新入队
		new Thread(() -> {
			for (Integer holeIndex : snapshot) {
				List<ShotRecord> records = recordsSnapshot.get(holeIndex);
				if (records == null || records.isEmpty())
					continue;

				if (!isRecordsComplete(records)) {
					logD("" + holeIndex + " 成绩不完整（无球员≥2条REGULAR），跳过重试");
					continue;
				}

				String currentMd5 = calculateMd5(records);
				if (currentMd5.isEmpty())
					continue;
				String cachedMd5 = md5Cache.get(holeIndex);
				logD("" + holeIndex + " MD5比对: current=" + currentMd5 + ", cached="
						+ (cachedMd5 != null ? cachedMd5 : "null(服务端无数据)"));
				// A hole with no cached digest never matches, so it is re-enqueued; enqueueUpload
				// is posted to the main thread while only the comparison runs in the background.
				if (!currentMd5.equals(cachedMd5)) {
					logD("" + holeIndex + " MD5不一致，重新入队上传");
					Map<Integer, Integer> fairwayMap = dataProvider.getFairwayIdMap();
					int fairwayId = 0;
					if (fairwayMap != null && fairwayMap.containsKey(holeIndex)) {
						fairwayId = fairwayMap.get(holeIndex);
					}
					final String finalMd5 = currentMd5;
					final int finalFairwayId = fairwayId;
					mainHandler.post(() -> enqueueUpload(holeIndex, finalFairwayId, finalMd5));
				} else {
					logD("" + holeIndex + " MD5一致，无需重传");
					// An unchanged digest means the server already has these records, so the dirty
					// mark is dropped without uploading.
					dataProvider.getDirtyHoles().remove(holeIndex);
				}
			}
		}, "Playball-DirtyHoles-Retry").start();
	}

	/**
	 * Stops at the second REGULAR record; PUTT records never count, so [REGULAR, PUTT] is
	 * incomplete.
	 */
	private boolean isPlayerHoleComplete(List<ShotRecord> records) {
		if (records == null)
			return false;
		int regularCount = 0;
		for (ShotRecord r : records) {
			if (r.shotType == ShotType.REGULAR) {
				regularCount++;
				if (regularCount >= 2) return true;
			}
		}
		return false;
	}

	/**
	 * Counts are kept per player and not summed, so two players with one REGULAR record each still
	 * make the hole incomplete.
	 */
	public boolean isHoleScoreComplete(int holeIndex) {
		List<ShotRecord> records = dataProvider.getHoleScoreRecords().get(holeIndex);
		if (records == null || records.isEmpty())
			return false;
		// 任一球员≥2条REGULAR即视为完整
		Map<Integer, Integer> regularCountPerPlayer = new HashMap<>();
		for (ShotRecord r : records) {
			if (r.shotType == ShotType.REGULAR) {
				int count = regularCountPerPlayer.getOrDefault(r.playerIndex, 0) + 1;
				regularCountPerPlayer.put(r.playerIndex, count);
				if (count >= 2) return true;
			}
		}
		return false;
	}

	/** 快照数据是否完整：任一球员≥2条REGULAR即视为完整 */
	private boolean isRecordsComplete(List<ShotRecord> records) {
		if (records == null || records.isEmpty())
			return false;
		Map<Integer, Integer> regularCountPerPlayer = new HashMap<>();
		for (ShotRecord r : records) {
			if (r.shotType == ShotType.REGULAR) {
				int count = regularCountPerPlayer.getOrDefault(r.playerIndex, 0) + 1;
				regularCountPerPlayer.put(r.playerIndex, count);
				if (count >= 2) {
					return true;
				}
			}
		}
		return false;
	}

	//  队列状态查询
	public int getPendingCount() {
		// Reports the queue's own count, not the size of the dirty-hole set.
		return queueManager.getPendingCount();
	}

	public boolean isEmpty() {
		return queueManager.isEmpty();
	}

	/**
	 * Sets a one-shot callback that checkQueueEmpty posts to the main thread once the queue has
	 * drained.
	 */
	public void setOnQueueEmptyCallback(Runnable callback) {
		this.onQueueEmptyCallback = callback;
	}

	private void checkQueueEmpty() {
		if (onQueueEmptyCallback != null && queueManager.isEmpty()) {
			// Clearing the field before posting makes the callback fire only once; it has to be
			// set again to be notified of a later drain.
			Runnable cb = onQueueEmptyCallback;
			onQueueEmptyCallback = null;
			mainHandler.post(cb);
		}
	}

	//  状态持久化
	public Map<Integer, String> getMd5CacheSnapshot() {
		// Returns a copy, so a persisted snapshot does not change with later MD5 updates.
		return new HashMap<>(md5Cache);
	}

	public void restoreMd5Cache(Map<Integer, String> cache) {
		if (cache != null) {
			// Replaces the whole cache, dropping any digests gathered before the restore; a null
			// map leaves the current cache as is.
			this.md5Cache = new ConcurrentHashMap<>(cache);
		}
	}

	public void restoreDirtyHoles(Set<Integer> holes) {
		if (holes != null) {
			Set<Integer> currentDirty = dataProvider.getDirtyHoles();
			// Merges into the existing dirty set instead of replacing it, so holes already marked
			// stay marked.
			currentDirty.addAll(holes);
		}
	}

	public String getCachedMd5(int holeIndex) {
		return md5Cache.get(holeIndex);
	}

	public void clear() {
		// Empties the queue and the dirty set but keeps md5Cache, so digests from earlier uploads
		// still count in later comparisons.
		queueManager.clear();
		dataProvider.getDirtyHoles().clear();
	}

	/** 释放资源 */
	public void release() {
		// Hands cleanup to the queue; the dirty set and md5Cache are left untouched.
		queueManager.release();
		logD("上传管理器已释放");
	}
}
