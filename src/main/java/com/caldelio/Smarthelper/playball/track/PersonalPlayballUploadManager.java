/*
 * Uploads a single player's hole scores during a round. Each hole's shot records are turned into a
 * HoleScore with one track entry per REGULAR shot, wrapped in a MatchScore built around the shared
 * roundMatch, and posted as JSON to viper/newSaveScoreCard. Until the server has assigned a match
 * id, enqueueUpload skips the parent's queue and submits directly with a null callback. The
 * isFirstUploadInProgress flag lets only one such submission run at a time, and once an id exists,
 * uploads go through super.enqueueUpload. A successful response stores the server MatchId in
 * rawMatchId, roundMatch and the activity's match score; on the first assignment it also re-keys
 * the local cache and notifies the activity. The provider's dirty-hole set marks holes not yet
 * uploaded: a hole is added before the first submit and on failure, and removed on success.
 */
package com.caldelio.Smarthelper.playball.track;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.MatchScoreResult;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.mine.mymatch.UploadQueueManager;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.playball.PlayballPersonalFairwayActivity;
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.helper.config.AppConfig;

import java.util.List;
import java.util.Map;

import app.callback2.HttpSender;
import app.callback2.HttpCallback;

import app.scorecard3.ScoreCache;

/**
 * 个人打球上传管理器
 *
 * 继承自 PlayballUploadManager，适配 PlayballPersonalFairwayActivity 的单人场景。
 */
public class PersonalPlayballUploadManager extends PlayballUploadManager {

    private static final boolean DEBUG = false;
    private static final String TAG = "PersonalUpload";
    private void logD(String message) { if (DEBUG) Log.d(TAG, message); }
    private void logW(String message) { if (DEBUG) Log.w(TAG, message); }
    /**
     * Errors are always logged, while debug and warning messages are logged only when DEBUG is
     * true.
     */
    private void logE(String message) { Log.e(TAG, message); }

    /**
     * Set only in enqueueUpload. Every early exit of a callback-less submitHoleScore clears it,
     * and so does each HTTP callback. It is volatile so writes made in the HTTP callbacks are
     * visible to later enqueueUpload calls, whichever thread each runs on.
     */
    private volatile boolean isFirstUploadInProgress = false;
    private final DataProvider personalDataProvider;
    /**
     * Starts as the id passed to the constructor and is replaced by the server MatchId after a
     * successful response.
     */
    private String rawMatchId;
    /**
     * Shared round object that this class mutates (OutId, InId, Id, MD5, Score, Holes) and sends
     * as MatchScore.Match on every upload.
     */
    private final RoundMatch roundMatch;
    /**
     * Chooses between the direct first-upload path and the parent's queue, and decides whether
     * rawMatchId is sent as Match.Id.
     */
    private boolean hasServerMatchId = false;

    public PersonalPlayballUploadManager(DataProvider provider, Listener listener,
                                         String initialMatchId, RoundMatch roundMatch) {
        super(provider, listener);
        this.personalDataProvider = provider;
        this.rawMatchId = initialMatchId;
        this.roundMatch = roundMatch;
        // Runs before any upload can be enqueued, so a restored id sends the first call straight
        // to the queue path.
        restoreServerMatchId();
        logD("个人上传管理器已初始化, rawMatchId=" + initialMatchId + (hasServerMatchId ? " (已从缓存恢复服务端ID)" : ""));
    }

    /**
     * 从 rawMatchId 恢复 hasServerMatchId 标志
     */
    private void restoreServerMatchId() {
        if (rawMatchId != null && rawMatchId.matches("") && rawMatchId.length() <= 10) {
            hasServerMatchId = true;
            logD("从 rawMatchId 恢复服务端MatchId=" + rawMatchId);
        }
    }

    @Override
    public void enqueueUpload(int holeIndex, int shotIndex, String eventType) {
        if (!hasServerMatchId) {
            // A second hole arriving while the first submission is in flight is returned without
            // being recorded as dirty.
            if (isFirstUploadInProgress) {
                logD("首次上传正在进行中，hole=" + holeIndex + " 等待下次重试");
                return;
            }
            isFirstUploadInProgress = true;
            // Marked dirty before sending, so the hole stays marked if the request fails; the
            // success handler removes it.
            personalDataProvider.getDirtyHoles().add(holeIndex);
            logD("首次同步上传: hole=" + holeIndex);
            // A null callback marks this as the first-upload path throughout submitHoleScore:
            // early exits then clear isFirstUploadInProgress instead of reporting to a callback.
            submitHoleScore(holeIndex, null);
            return;
        }
        super.enqueueUpload(holeIndex, shotIndex, eventType);
    }

    @Override
    public void submitHoleScore(int holeIndex, UploadQueueManager.UploadCallback callback) {
        logD("submitHoleScore(personal): holeIndex=" + holeIndex + ", hasServerMatchId=" + hasServerMatchId);

        if (!isHoleScoreComplete(holeIndex)) {
            logD("" + holeIndex + " 成绩不完整，取消上传");
            // An incomplete hole is reported as success, so a queue caller moves on instead of
            // retrying.
            if (callback != null) callback.onUploadSuccess(holeIndex);
            else isFirstUploadInProgress = false;
            return;
        }

        List<ShotRecord> records = personalDataProvider.getHoleScoreRecords().get(holeIndex);
        if (records == null || records.isEmpty()) {
            logD("" + holeIndex + " 无击球记录，视为成功");
            if (callback != null) callback.onUploadSuccess(holeIndex);
            else isFirstUploadInProgress = false;
            return;
        }

        // 未获服务端ID前拒绝提交
        if (!hasServerMatchId && callback != null) {
            logD("submitHoleScore: 尚未获得服务端MatchId，hole=" + holeIndex + "");
            callback.onUploadFailed(holeIndex, "");
            return;
        }

        // The shallow copy keeps the conversion working on a fixed list of records even if the
        // provider's list changes meanwhile.
        List<ShotRecord> recordsCopy = new java.util.ArrayList<>(records);

        // 获取球道信息
        int fairwayId = 0;
        Map<Integer, Integer> fairwayMap = personalDataProvider.getFairwayIdMap();
        if (fairwayMap != null && fairwayMap.containsKey(holeIndex)) {
            // fairwayId stays 0 when the hole has no entry in the map.
            fairwayId = fairwayMap.get(holeIndex);
        }
        int serial = personalDataProvider.getHoleSerial(holeIndex);
        // Hole indexes 0–8 are the front nine (out branch); 9 and above use the in branch.
        int branchId = holeIndex < 9 ? personalDataProvider.getOutBranchId() : personalDataProvider.getInBranchId();
        int parValue = personalDataProvider.getHolePar(holeIndex);

        logD("" + holeIndex + "" + ((holeIndex + 1)) + "洞), serial=" + serial
                + ", branchId=" + branchId + ", fairwayId=" + fairwayId
                + "" + parValue + ", records=" + recordsCopy.size());

        HoleScore holeScore = convertToHoleScore(recordsCopy, holeIndex, branchId, fairwayId, serial, parValue);
        // TrackRecordList gets one entry per REGULAR record, so this needs at least two REGULAR
        // shots. A hole with only a starting REGULAR record and putts is skipped as success.
        if (holeScore == null || holeScore.TrackRecordList == null || holeScore.TrackRecordList.size() < 2) {
            logD("" + holeIndex + " 轨迹数据不足（<2条REGULAR），跳过上传");
            if (callback != null) callback.onUploadSuccess(holeIndex);
            else isFirstUploadInProgress = false;
            return;
        }

        // 设置 roundMatch 的前后九洞分区 ID
        roundMatch.OutId = String.valueOf(personalDataProvider.getOutBranchId());
        roundMatch.InId = String.valueOf(personalDataProvider.getInBranchId());

        MatchScore matchScore = new MatchScore();
        matchScore.Match = roundMatch;
        // Match is the shared roundMatch object, so setting Id and MD5 here writes onto roundMatch
        // itself. MD5 is filled with the current time in milliseconds.
        matchScore.Match.Id = hasServerMatchId ? rawMatchId : "";
        matchScore.Match.MD5 = String.valueOf(System.currentTimeMillis());
        // Updates roundMatch.Score and Holes, which are on the same object as Match, before
        // serialization below, so they go out in this request.
        recalcRoundMatchScore();
        // Only the current hole's score is sent, not the whole scorecard.
        matchScore.ScorecardList = new java.util.ArrayList<>();
        matchScore.ScorecardList.add(holeScore);
        matchScore.track = true;
        matchScore.scoringType = 2;

        // Only fields marked with Gson's @Expose are serialized.
        String json = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(matchScore);
        String url = AppConfig.getApiBaseUrl() + "viper/newSaveScoreCard";
        logD("" + json.length());

        logD("" + holeIndex + ", serial=" + serial
                + ", score=" + holeScore.Score + ", putting=" + holeScore.Putting
                + ", tracks=" + holeScore.TrackRecordList.size()
                + ", matchId=" + rawMatchId + ", jsonLen=" + json.length());

        HttpSender.postRequest(personalDataProvider.getContext(), url, json, new HttpCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onSuccess(String t) {
                // Cleared on any response, so the next enqueueUpload can start another first
                // submission if no id was obtained.
                PersonalPlayballUploadManager.this.isFirstUploadInProgress = false;
                if (t != null && t.contains("")) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    MatchScoreResult result = gson.fromJson(t, MatchScoreResult.class);
                    // The ids are updated only when the response has a non-empty MatchId.
                    // Otherwise the hole is still treated as uploaded.
                    if (result.MatchId != null && !result.MatchId.isEmpty()) {
                        // 首次获得真实服务端MatchId → 持久化本地缓存
                        boolean isFirstUpload = !PersonalPlayballUploadManager.this.hasServerMatchId;
                        String oldRawMatchId = PersonalPlayballUploadManager.this.rawMatchId;

                        // 更新两份 matchId 引用，保持一致
                        PersonalPlayballUploadManager.this.rawMatchId = result.MatchId;
                        PersonalPlayballUploadManager.this.roundMatch.Id = result.MatchId;
                        PersonalPlayballUploadManager.this.hasServerMatchId = true;

                        // 同步更新 activity 的 roundMatch.Id
                        DataProvider dp = PersonalPlayballUploadManager.this.personalDataProvider;
                        // The activity's match score is updated and the cache persisted only when
                        // the provider is a PlayballFairwayActivityV2. The notification
                        // additionally needs it to be a PlayballPersonalFairwayActivity.
                        if (dp instanceof com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2) {
                            MatchScore existingScore = ((com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2) dp).getMatchScore();
                            if (existingScore != null && existingScore.Match != null) {
                                existingScore.Match.Id = result.MatchId;
                            }

                            if (isFirstUpload) {
                                // 持久化到本地缓存
                                persistLocalCache(result.MatchId, oldRawMatchId, existingScore);

                                // 通知 activity 旧的 matchId 已被服务端ID替换
                                if (dp instanceof PlayballPersonalFairwayActivity) {
                                    ((PlayballPersonalFairwayActivity) dp).onServerMatchIdAssigned(oldRawMatchId);
                                }
                            }
                        }
                        logD("" + result.MatchId);
                    }
                    logD("" + holeIndex + "" + (holeIndex + 1) + "洞), matchId=" + PersonalPlayballUploadManager.this.rawMatchId);
                    PersonalPlayballUploadManager.this.personalDataProvider.getDirtyHoles().remove(holeIndex);
                    if (callback != null) callback.onUploadSuccess(holeIndex);
                } else {
                    String resp = t != null ? t : "";
                    logD("" + holeIndex + ", resp=" + resp);
                    // Re-marks the hole as dirty when the response isn't accepted, so it can be
                    // sent again.
                    PersonalPlayballUploadManager.this.personalDataProvider.getDirtyHoles().add(holeIndex);
                    if (callback != null) callback.onUploadFailed(holeIndex, resp);
                }
            }

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                // A network failure also clears the first-upload flag and re-marks the hole as
                // dirty, so a later enqueueUpload retries the first submission.
                PersonalPlayballUploadManager.this.isFirstUploadInProgress = false;
                logD("上传网络失败: hole=" + holeIndex + ", " + errorMsg);
                PersonalPlayballUploadManager.this.personalDataProvider.getDirtyHoles().add(holeIndex);
                if (callback != null) callback.onUploadFailed(holeIndex, errorMsg);
            }
        });
    }

    /**
     * 持久化本地缓存（首次获得服务端ID后立即调用）
     */
    private void persistLocalCache(String newMatchId, String oldMatchId, MatchScore matchScore) {
        // Saves the score under the new id and drops the entry under the old id when it differs.
        // Any exception is caught, so a cache problem never changes the upload's outcome.
        try {
            android.content.Context ctx = PersonalPlayballUploadManager.this.personalDataProvider.getContext();
            if (ctx == null || matchScore == null) return;

            ScoreCache.getInstance().saveMatchScore(ctx, newMatchId, matchScore);

            // 旧 matchId 与新 matchId 不同时，删除旧缓存避免重复
            if (oldMatchId != null && !oldMatchId.isEmpty() && !oldMatchId.equals(newMatchId)) {
                ScoreCache.getInstance().removeCached(ctx, oldMatchId);
            }
            logD("已持久化本地缓存: matchId=" + newMatchId);
        } catch (Exception e) {
            logW("持久化本地缓存失败: " + e.getMessage());
        }
    }

    /**
     * 从数据源重新求和 roundMatch 的 Score/Holes 字段
     */
    private void recalcRoundMatchScore() {
        // Sums only scores that parse as integers, skipping empty and "-" entries. For example,
        // "4", "-" and "5" give Score 9 and Holes 2. Nothing is written when the total is 0, and
        // nothing runs unless the provider is a PlayballFairwayActivityV2.
        try {
            DataProvider dp = PersonalPlayballUploadManager.this.personalDataProvider;
            if (!(dp instanceof PlayballFairwayActivityV2)) return;
            MatchScore fullScore = ((PlayballFairwayActivityV2) dp).getMatchScore();
            if (fullScore == null || fullScore.ScorecardList == null || fullScore.ScorecardList.isEmpty()) return;

            int totalScore = 0;
            int holes = 0;
            for (HoleScore hs : fullScore.ScorecardList) {
                if (hs.Score != null && !hs.Score.isEmpty() && !hs.Score.equals("-")) {
                    try {
                        totalScore += Integer.parseInt(hs.Score);
                        holes++;
                    } catch (NumberFormatException ignored) {}
                }
            }
            if (totalScore > 0) {
                PersonalPlayballUploadManager.this.roundMatch.Score = String.valueOf(totalScore);
                PersonalPlayballUploadManager.this.roundMatch.Holes = String.valueOf(holes);
                logD("recalcRoundMatchScore: Score=" + totalScore + ", Holes=" + holes);
            }
        } catch (Exception e) {
            logE("recalcRoundMatchScore 异常: " + e.getMessage());
        }
    }

    private HoleScore convertToHoleScore(List<ShotRecord> records, int holeIndex,
                                         int branchId, int fairwayId, int serial, int parValue) {
        HoleScore holeScore = new HoleScore();
        holeScore.BranchId = String.valueOf(branchId);
        holeScore.FairwayId = String.valueOf(fairwayId);
        holeScore.Serial = String.valueOf(serial);
        holeScore.Par = String.valueOf(parValue);
        holeScore.Oper = "1";
        holeScore.recordType = 2;

        int score = 0;
        int putts = 0;
        int penaltyCount = 0;
        int regularCount = 0;
        int fairwayHit = 0;
        String clubsType = "";

        // Scoring rules: a PUTT adds one to both putts and score, and other non-REGULAR types are
        // ignored. The first REGULAR record counts as no stroke, but its fairwayHit and clubsType
        // are kept. Each later REGULAR adds one, and penalties from all REGULAR records are added
        // at the end. Example: REGULAR, REGULAR (1 penalty), REGULAR, PUTT, PUTT gives 2 + 2 + 1 =
        // 5.
        for (ShotRecord r : records) {
            if (r.shotType != ShotType.REGULAR) {
                if (r.shotType == ShotType.PUTT) putts++;
                else continue;
                score++;
                continue;
            }
            regularCount++;
            penaltyCount += r.penaltyCount;
            if (regularCount == 1) {
                // 第一条 REGULAR 记录不计入杆数
                fairwayHit = r.fairwayHit;
                clubsType = r.clubsType > 0 ? String.valueOf(r.clubsType) : "";
                continue;
            }
            score++;
        }
        score += penaltyCount;

        holeScore.Score = String.valueOf(score);
        holeScore.Putting = String.valueOf(putts);
        holeScore.Penalty = String.valueOf(penaltyCount);

        // DA = 第一条 REGULAR 记录的 fairwayHit
        holeScore.DA = String.valueOf(fairwayHit);
        holeScore.ClubsType = clubsType;

        // Gir：击球数（含罚杆）减去推杆数超过 Par-2 或无成绩时为 "0"
        String gir = "0";
        // Par 4 with score 5 and 2 putts gives 3, which is more than 4 − 2, so Gir stays "0".
        if (score > 0) {
            int regularShots = score - putts;  // 去掉推杆后的实际击球数（含罚杆）
            if (regularShots <= parValue - 2) {
                gir = "";
            }
        }
        holeScore.Gir = gir;

        // GN/GE = 最后一个有有效坐标的击球记录的坐标
        double gnLat = 0;
        double gnLng = 0;
        // Scans from the end and accepts only strictly positive latitude and longitude. If no
        // record qualifies, GN and GE stay 0.
        for (int i = records.size() - 1; i >= 0; i--) {
            ShotRecord last = records.get(i);
            if (last.latitude > 0 && last.longitude > 0) {
                gnLat = last.latitude;
                gnLng = last.longitude;
                break;
            }
        }
        holeScore.GN = gnLat;
        holeScore.GE = gnLng;

        // 前两条 REGULAR 记录中最后一个非 0 的 fairwayHit；regularIdx 最终为 REGULAR 总数
        int fwHit2 = 0;
        int regularIdx = 0;
        for (ShotRecord r : records) {
            if (r.shotType == ShotType.REGULAR) {
                regularIdx++;
                if (regularIdx == 1 || regularIdx == 2) {
                    if (r.fairwayHit != 0) fwHit2 = r.fairwayHit;
                }
            }
        }

        // 轨迹记录
        List<TraceRecord> trackRecords = new java.util.ArrayList<>();
        int numRegular = 0;
        int regularSerial = 0;
        double prevLat = 0;
        double prevLng = 0;

        for (ShotRecord r : records) {
            if (r.shotType != ShotType.REGULAR) continue;
            regularSerial++;
            numRegular++;

            double distToPrev = 0;
            // The first REGULAR shot, or one whose previous shot has no positive coordinates, gets
            // distance 0.
            if (numRegular > 1 && prevLat > 0 && prevLng > 0) {
                distToPrev = calculateDistance(prevLat, prevLng, r.latitude, r.longitude);
            }
            prevLat = r.latitude;
            prevLng = r.longitude;

            TraceRecord t = new TraceRecord();
            t.Serial = String.valueOf(regularSerial);

            // FairwayHit 判断
            int fwHit = 0;
            // Per-shot fairway hit: always 0 on par 3 and for the first REGULAR shot. The second
            // shot gets fwHit2, and the third and later get 1.
            if (parValue == 3) {
                fwHit = 0;
            } else if (regularSerial == 1) {
                fwHit = 0;
            } else if (regularSerial == 2) {
                fwHit = fwHit2;
            } else {
                fwHit = 1;
            }
            t.FairwayHit = String.valueOf(fwHit);
            t.Terrian = String.valueOf(regularSerial == 1 ? 0 : r.terrian);
            // Club id and type default to 1 when the record has no positive value.
            t.ClubsId = String.valueOf(r.clubsId > 0 ? r.clubsId : 1);
            t.ClubsType = String.valueOf(r.clubsType > 0 ? r.clubsType : 1);
            t.Longitude = String.valueOf(r.longitude);
            t.Latitude = String.valueOf(r.latitude);
            t.Distance = String.format("", distToPrev);
            t.Penalty = String.valueOf(r.penaltyCount);

            // Putting：仅最后一条 REGULAR 记录带推杆数
            t.Putting = (regularSerial == regularIdx) ? putts : 0;

            trackRecords.add(t);
        }

        holeScore.TrackRecordList = trackRecords;
        return holeScore;
    }

    /**
     * 计算两点间距离（Haversine 公式，输入为角度）
     */
    private double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lng1 = Math.toRadians(lng1);
        lng2 = Math.toRadians(lng2);
        double a = Math.sin((lat1 - lat2) / 2.0);
        double b = Math.sin((lng1 - lng2) / 2.0);
        // The Earth radius of 6371e3 metres puts the result in metres. a and b are the sines of
        // half the latitude and longitude differences.
        return 6371e3 * 2.0 * Math.asin(Math.sqrt(
                a * a + Math.cos(lat1) * Math.cos(lat2) * b * b));
    }
}
