/*
 * Runs the single-player tracking screen for a golf round on top of PlayballFairwayActivityV2. It
 * keeps one list of shot records per hole, keyed 0–17, and turns those lists into stroke, putt and
 * penalty totals for the badge, the quick dialog and the scorecard. On create it restores the
 * records from a local cache, or rebuilds them from the scorecard's track lists, then wires the
 * buttons and builds the per-match upload manager. The upload manager must come after the restore
 * so it receives the saved MD5 map. getMatchId() adds a "person" prefix that local cache keys use,
 * while server calls, uploads and score caching use the parent's unprefixed ID. Leaving in edit
 * mode merges server scores and saves; a normal save-and-end waits for the upload queue, asks the
 * server to close the match, clears the personal cache and opens the share page.
 */
package com.caldelio.Smarthelper.playball;

import org.greenrobot.eventbus.EventBus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.ServerHoleScore;
import com.caldelio.Smarthelper.career.bean.ServerMatchScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScorecardA;
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.track.PersonalPlayballUploadManager;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.play.ShareAndFeedBackActivity;

import app.api.CloseMatchRequest;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.scorecard3.MatchScoreLoader;
import app.scorecard3.ScoreCache;
import app.team.score.MatchChangedEvent;
import app.util.ExitConfirmHelper;
import app.util.GeoUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * PlayballPersonalFairwayActivity — 个人跟踪的球道图页面
 *
 * <p>继承 PlayballFairwayActivityV2，按单人模式覆写 ID、记分和上传相关逻辑。
 *
 * <p>个人独有的上传管理（PersonalPlayballUploadManager）在此 Activity 中实现。
 */
public class PlayballPersonalFairwayActivity extends PlayballFairwayActivityV2 {

    // ==================== 常量 ====================

    /** 操作指南图片 */
    public static final int[] operationGuideImages = {
            R.drawable.operation_guide_img_01,
            R.drawable.operation_guide_img_02,
            R.drawable.operation_guide_img_03,
            R.drawable.operation_guide_img_04,
            R.drawable.operation_guide_img_05
    };

    /** 个人独有的上传管理器 */
    public PersonalPlayballUploadManager personalUploadManager;

    /** 是否处于记录模式 */
    public boolean recordingMode = false;

    /** md5Cache 恢复用 */
    public Map<Integer, String> md5Cache = new HashMap<>();

    // ==================== 布局和指南 ====================

    @Override
    public String getOperationGuideSpKey() {
        return "op_guide_personal_shown_v1";
    }

    @Override
    public int getLayoutResId() {
        // Each view later looked up by ID in this layout (tv_shot_badge, btn_record_shot,
        // btn_prev_hole, btn_next_hole, rv_shot_records, tv_record_hole) is null-checked, so a
        // missing view only disables its own feature.
        return R.layout.activity_playball_personal_fairway_v2;
    }

    @Override
    public int[] getOperationGuideImages() {
        return operationGuideImages;
    }

    // ==================== 个人模式标记 ====================

    /** 声明为个人模式 */
    @Override
    public boolean isPersonalMode() {
        return true;
    }

    // ==================== ID 方法覆写 ====================

    /**
     * getMatchId() — 个人比赛加 "person" 前缀
     *
     * @return matchId（格式：person + 原始 matchId），原始值为空时返回空串
     */
    @Override
    public String getMatchId() {
        // Takes the parent's raw ID and adds the prefix once: raw "123" gives "person123", an
        // already prefixed "person123" is returned unchanged, and null or empty gives "" rather
        // than "person".
        String matchId = super.getMatchId();
        if (matchId == null || matchId.isEmpty()) {
            return "";
        }
        return matchId.startsWith("person") ? matchId : "person" + matchId;
    }

    /** userId = mPlayer.Id，缺失或无法解析时为 0 */
    @Override
    public int getSelfUserId() {
        // Parses the player's string Id; a missing player, a null Id or a non-numeric value such
        // as "abc" all yield 0.
        if (mPlayer != null && mPlayer.Id != null) {
            try {
                return Integer.parseInt(mPlayer.Id);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** 记分缓存 key 使用的球员标识："person_" + mPlayer.Id */
    @Override
    public String getPlayerIdsKey() {
        // Identifies the player in local cache keys: player Id "45" gives "person_45", and with no
        // player or Id the suffix falls back to plain "person", which no longer tells players
        // apart.
        return (mPlayer != null && mPlayer.Id != null) ? ("person_" + mPlayer.Id) : "person";
    }

    /** 分享回放 URL：使用不带 person 前缀的 matchId */
    @Override
    public String getShareReplayUrl(String matchId) {
        // Builds the replay link from the parent's unprefixed match ID and the numeric user ID,
        // e.g. raw ID 123 and player 45 end the link with match_id=123&player_id=45.
        return "https://replay.golfapp.example/replay/scorecard?type=solo&match_id="
                + super.getMatchId() + "&player_id=" + getSelfUserId();
    }

    /** statTime 为空时返回空串 */
    @Override
    public String getStatTime() {
        String statTime = super.getStatTime();
        // Turns a null start time into an empty string, so callers can concatenate or compare it
        // without a null check.
        return (statTime != null && !statTime.isEmpty()) ? statTime : "";
    }

    // ==================== UI 初始化 ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置自己为当前球员
        if (mPlayer != null) {
            // Registers the local player as the self player and copies the tee type only when a
            // match with a Match record is loaded.
            Players selfPlayer = new Players(mPlayer.Id, mPlayer.Name, mPlayer.Icon);
            MatchScore matchScore = getMatchScore();
            if (matchScore != null && matchScore.Match != null) {
                selfPlayer.teeType = matchScore.Match.TeeType;
            }
            setSelfPlayer(selfPlayer);
        }

        // restoreLocalCache fills holeScoreRecords and md5Cache, and initUploadManager then passes
        // md5Cache to the new upload manager. Calling initUploadManager before the restore would
        // leave the restored MD5 map unused.
        restoreLocalCache();
        initViews();
        initUploadManager();
    }

    @Override
    public void onDestroy() {
        // The manager is released and the field cleared before the parent tears down;
        // onNetworkRecovered, flushPendingUploads and onEndMatchRequested null-check it and then
        // skip their upload steps.
        if (personalUploadManager != null) {
            personalUploadManager.release();
            personalUploadManager = null;
        }
        super.onDestroy();
    }

    /**
     * 覆写 onHoleInfoSet 添加 personal 特有的 tvParValue 渲染
     */
    @Override
    public void onHoleInfoSet(Hole hole) {
        super.onHoleInfoSet(hole);
        // Shows the par with a "PAR " prefix, e.g. HolePar 4 becomes "PAR 4"; the two update
        // callbacks below write holePar exactly as passed.
        if (hole != null && tvParValue != null) {
            tvParValue.setText("PAR " + hole.HolePar);
        }
    }

    /**
     * 覆写 onHoleNameUpdated 添加 tvParValue 联动更新
     */
    @Override
    public void onHoleNameUpdated(String holeName, String holePar) {
        super.onHoleNameUpdated(holeName, holePar);
        if (tvParValue != null && holePar != null) {
            tvParValue.setText(holePar);
        }
    }

    /**
     * 覆写 onRecordHoleUpdated，同步更新 tvParValue 和击球徽标
     */
    @Override
    public void onRecordHoleUpdated(String holeName, String holePar) {
        super.onRecordHoleUpdated(holeName, holePar);
        if (tvParValue != null && holePar != null) {
            tvParValue.setText(holePar);
        }
        // The badge is refreshed because a change of record hole changes which list in
        // holeScoreRecords the badge reads.
        updateShotBadge();
    }

    @Override
    public void updateScoreCard() {
        super.updateScoreCard();
        // Keeps the stroke badge in step with every scorecard refresh.
        updateShotBadge();
    }

    // ==================== 同步与上传记分卡 ====================

    public final void syncScoresAndSave() {
        // Used when leaving in edit mode. It loads the server's copy of the scores, merges it into
        // the local MatchScore, recomputes the round total and uploads. The modal dialog stays up
        // until an upload callback or one of the fallback paths closes it and finishes the
        // activity. The request uses the unprefixed ID and the player's raw Id, or the parsed user
        // ID when there is no player.
        String matchId = super.getMatchId();
        String playerIds = mPlayer != null ? mPlayer.Id : String.valueOf(getSelfUserId());

        // 显示加载弹窗
        final ProgressDialog loadingDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so the user cannot leave while the loader and upload
        // callbacks still expect to dismiss it and call finish().
        loadingDialog.setMessage("正在同步数据...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        MatchScoreLoader asyncLoader = new MatchScoreLoader();
        asyncLoader.getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object loadData) {
                try {
                    MatchScore matchScore = getMatchScore();

                    // Server scores are merged only when the loader returned a ServerMatchScore
                    // and a local scorecard exists. Any other result, including null, saves the
                    // local data unchanged.
                    if (loadData instanceof ServerMatchScore && matchScore != null
                            && matchScore.ScorecardList != null) {
                        ServerMatchScore serverMatchScore = (ServerMatchScore) loadData;
                        mergeServerScores(matchScore, serverMatchScore);

                        // 计算总杆
                        int totalScore = 0;
                        // Adds every parsable hole score and skips empty, "-" and non-numeric
                        // values, e.g. scores 4, "-", "" and 5 give a total of 9.
                        for (HoleScore hole : matchScore.ScorecardList) {
                            if (hole.Score != null && !hole.Score.isEmpty() && !hole.Score.equals("-")) {
                                try {
                                    totalScore += Integer.parseInt(hole.Score);
                                } catch (NumberFormatException ignored) {
                                }
                            }
                        }
                        if (matchScore.Match != null) {
                            // The total goes into Match.Score before the upload, so it travels
                            // with the serialised Match.
                            matchScore.Match.Score = String.valueOf(totalScore);
                        }

                        // 构建轨迹记录并上传到服务器，弹窗和页面由上传回调关闭
                        uploadScoreCard(matchScore, matchId, loadingDialog);
                        // The return hands dismissing the dialog and finishing over to
                        // uploadScoreCard; falling through would close the screen before the
                        // upload callback runs.
                        return;
                    } else {
                        // 未取得服务器数据，直接保存本地数据
                        saveScoreAndNotify(matchScore, matchId);
                    }
                } catch (Exception e) {
                    // On any failure the edit-session cache for the prefixed ID is cleared,
                    // ScoreListMd5 is set to "-1" and listeners are notified. The code below still
                    // closes the dialog and the screen.
                    ExitConfirmHelper.clearEditSessionCache(PlayballPersonalFairwayActivity.this, getMatchId());
                    ScoreCache.getInstance().putPreference(PlayballPersonalFairwayActivity.this,
                            "ScoreListMd5", "-1");
                    EventBus.getDefault().post(new MatchChangedEvent(-1, true));
                }

                // Reached on the local-save path and after an exception; isShowing keeps dismiss
                // from running on a dialog that is already closed.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                finish();
            }
        }, playerIds, matchId);
    }

    /**
     * 合并服务端返回的记分数据到本地 matchScore
     */
    public final void mergeServerScores(MatchScore matchScore, ServerMatchScore serverMatchScore) {
        // Copies server values onto local holes by matching the server serial to each local
        // Serial. It does nothing for a null local scorecard or a null server list; callers pass a
        // server object only after an instanceof check.
        if (matchScore == null || matchScore.ScorecardList == null) return;
        if (serverMatchScore.List == null) return;

        for (ServerHoleScore serverHoleScore : serverMatchScore.List) {
            // Skips server entries with no Score, a non-numeric serial or a serial outside 1–18,
            // e.g. serial "19" or "x".
            if (serverHoleScore.Score == null) continue;
            int serverSerial = 0;
            try {
                serverSerial = Integer.parseInt(serverHoleScore.Score.serial);
            } catch (NumberFormatException e) {
                continue;
            }
            if (serverSerial < 1 || serverSerial > 18) continue;

            // Only the first local hole with the same serial is updated; local holes with a
            // non-numeric Serial are never matched.
            for (HoleScore hole : matchScore.ScorecardList) {
                int localIndex = 0;
                try {
                    localIndex = Integer.parseInt(hole.Serial);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (localIndex == serverSerial) {
                    // Server values replace the local ones field by field, nulls included, and the
                    // hole is flagged isInHole. Holes the server list does not mention keep their
                    // local values.
                    hole.Score = serverHoleScore.Score.score;
                    hole.Putting = serverHoleScore.Score.putting;
                    hole.Penalty = serverHoleScore.Score.penalty;
                    hole.Par = serverHoleScore.Score.par;
                    hole.DA = serverHoleScore.Score.driving_accuracy;
                    hole.Gir = serverHoleScore.Score.gir;
                    hole.BranchId = serverHoleScore.Score.branch_id;
                    hole.FairwayId = serverHoleScore.Score.fairway_id;
                    hole.isInHole = true;
                    break;
                }
            }
        }
    }

    /**
     * 将击球记录覆盖写入 matchScore.ScorecardList
     */
    public final void applyShotRecordsToScores(MatchScore matchScore) {
        // Recomputes Score, Putting and Penalty for each hole from its shot records. Holes with no
        // records or an unusable Serial are left untouched, and an empty record map changes
        // nothing.
        if (matchScore == null || matchScore.ScorecardList == null
                || matchScore.ScorecardList.isEmpty()) {
            return;
        }

        Map<Integer, List<ShotRecord>> allRecords = getHoleScoreRecords();
        if (allRecords == null || allRecords.isEmpty()) {
            return;
        }

        for (HoleScore hole : matchScore.ScorecardList) {
            int holeIndex;
            try {
                holeIndex = Integer.parseInt(hole.Serial);
            } catch (NumberFormatException e) {
                continue;
            }
            // Serials 1–18 map to record keys 0–17, e.g. Serial "10" reads key 9; any other serial
            // is skipped.
            if (holeIndex < 1 || holeIndex > 18) continue;
            holeIndex = holeIndex - 1;

            List<ShotRecord> holeShots = allRecords.get(holeIndex);
            if (holeShots == null || holeShots.isEmpty()) continue;

            // 统计杆数、推杆数和罚杆数；第一条常规记录不计杆
            int strokeCount = 0;
            int puttingCount = 0;
            int penaltyCount = 0;
            int firstStrokeCount = 0;
            // Example: REGULAR, REGULAR, REGULAR with penalty 1, PUTT, PUTT gives firstStrokeCount
            // 3 and strokeCount 2 + 2 = 4, so Score "5", Putting "2" and Penalty "1". Penalties
            // come only from REGULAR records, and other shot types add nothing.
            for (ShotRecord record : holeShots) {
                if (record.shotType == ShotType.REGULAR) {
                    firstStrokeCount++;
                    penaltyCount += record.penaltyCount;
                    if (firstStrokeCount > 1) {
                        strokeCount++;
                    }
                } else if (record.shotType == ShotType.PUTT) {
                    puttingCount++;
                    strokeCount++;
                }
            }

            // Score includes penalties. onBeforeShowQuickDialog and updateShotBadge count the same
            // way, so these three views of a hole agree.
            hole.Score = String.valueOf(strokeCount + penaltyCount);
            hole.Putting = String.valueOf(puttingCount);
            hole.Penalty = String.valueOf(penaltyCount);
        }
    }

    /**
     * 构建轨迹记录（TrackRecordList）到 matchScore.ScorecardList
     */
    public final void buildTrackRecords(MatchScore matchScore) {
        // Fills each hole's TrackRecordList from its REGULAR shot records for upload, one
        // TraceRecord per REGULAR shot. A valid hole whose key has no records gets an empty list
        // instead of keeping an old one.
        if (matchScore == null || matchScore.ScorecardList == null
                || matchScore.ScorecardList.isEmpty()) {
            return;
        }

        Map<Integer, List<ShotRecord>> allRecords = getHoleScoreRecords();
        if (allRecords == null || allRecords.isEmpty()) {
            return;
        }

        for (HoleScore hole : matchScore.ScorecardList) {
            int holeIndex;
            try {
                holeIndex = Integer.parseInt(hole.Serial);
            } catch (NumberFormatException e) {
                continue;
            }
            if (holeIndex < 1 || holeIndex > 18) continue;
            holeIndex = holeIndex - 1;

            List<ShotRecord> holeShots = allRecords.get(holeIndex);
            if (holeShots == null || holeShots.isEmpty()) {
                hole.TrackRecordList = new ArrayList<>();
                continue;
            }

            // A missing or non-numeric Par leaves par at 0, which only affects the par-3 test
            // further down.
            int par = 0;
            try {
                par = Integer.parseInt(hole.Par);
            } catch (NumberFormatException ignored) {
            }

            // 统计击球数和推杆数
            int firstStrokeCount = 0;
            int puttingCount = 0;
            // Here firstStrokeCount counts every REGULAR record, the first included, and is later
            // used to pick out the last REGULAR shot.
            for (ShotRecord record : holeShots) {
                if (record.shotType == ShotType.REGULAR) {
                    firstStrokeCount++;
                } else if (record.shotType == ShotType.PUTT) {
                    puttingCount++;
                }
            }

            // DA 逻辑
            int da = 0;
            // Derives the hole's driving-accuracy value from the first two REGULAR records, where
            // a later non-zero fairwayHit wins. For example, 0 then 2 gives 2, 1 then 0 gives 1,
            // and two zeros leave da at 0.
            if (firstStrokeCount >= 1) {
                int firstCount = 0;
                for (ShotRecord record : holeShots) {
                    if (record.shotType != ShotType.REGULAR) continue;
                    firstCount++;
                    if (firstCount > 2) continue;
                    if (record.fairwayHit != 0) da = record.fairwayHit;
                }
            }

            // 构建 TrackRecord 列表
            List<TraceRecord> traceRecords = new ArrayList<>();
            int serialNum = 0;
            double preLng = 0, preLat = 0;
            // Only REGULAR records become trace points; PUTT records appear only as the putt count
            // placed on the last trace.
            for (ShotRecord record : holeShots) {
                if (record.shotType != ShotType.REGULAR) continue;
                serialNum++;
                double distance = 0;
                // Distance stays 0 for the first shot, and whenever the previous or this point's
                // latitude or longitude is zero.
                if (serialNum > 1 && preLng != 0 && preLat != 0
                        && record.longitude != 0 && record.latitude != 0) {
                    // Haversine 公式计算与上一落点的距离（米）
                    double R = 6371000;
                    // Great-circle distance in metres from the previous REGULAR point. Points that
                    // differ only by 0.001° of latitude come out about 111.2 m apart (6371000 ×
                    // 0.001 × π/180).
                    double dLat = Math.toRadians(record.latitude - preLat);
                    double dLng = Math.toRadians(record.longitude - preLng);
                    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                            + Math.cos(Math.toRadians(preLat))
                            * Math.cos(Math.toRadians(record.latitude))
                            * Math.sin(dLng / 2) * Math.sin(dLng / 2);
                    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                    distance = R * c;
                }
                // The previous point is updated even when the distance was skipped, so a zero
                // coordinate on one shot also gives the next shot a distance of 0.
                preLng = record.longitude;
                preLat = record.latitude;

                TraceRecord tr = new TraceRecord();
                tr.Serial = String.valueOf(serialNum);
                // FairwayHit is 0 for the first shot and on par-3 holes, the DA value for the
                // second shot and 1 for each later shot. A par 4 with four REGULAR shots and da 2
                // gives 0, 2, 1, 1.
                int fairwayHitValue = 1;
                if (par == 3 || serialNum == 1) {
                    fairwayHitValue = 0;
                } else if (serialNum == 2) {
                    fairwayHitValue = da;
                }
                tr.FairwayHit = String.valueOf(fairwayHitValue);
                // The first shot always reports terrain 0. Club ID and club type fall back to 1
                // when they are not positive.
                tr.Terrian = String.valueOf(serialNum == 1 ? 0 : record.terrian);
                tr.ClubsId = String.valueOf(record.clubsId > 0 ? record.clubsId : 1);
                tr.ClubsType = String.valueOf(record.clubsType > 0 ? record.clubsType : 1);
                tr.Longitude = String.valueOf(record.longitude);
                tr.Latitude = String.valueOf(record.latitude);
                // Locale.US forces a dot as the decimal separator, so 111.19 is sent as "111.2"
                // whatever the device locale.
                tr.Distance = String.format(Locale.US, "%.1f", distance);
                tr.Penalty = String.valueOf(record.penaltyCount);
                // The hole's whole putt count is attached only to the last REGULAR trace, e.g.
                // three REGULAR shots and two PUTT records give Putting 0, 0, 2.
                tr.Putting = (serialNum == firstStrokeCount) ? puttingCount : 0;

                traceRecords.add(tr);
            }
            hole.TrackRecordList = traceRecords;
        }
    }

    /**
     * 上传记分卡 JSON 到服务器 newSaveScoreCard 端点
     */
    public final void uploadScoreCard(final MatchScore matchScore, final String matchId,
            final ProgressDialog loadingDialog) {
        // Each of the three guards below saves locally, closes the dialog and finishes without
        // calling the server: no Match, an empty scorecard, or an empty match ID.
        if (matchScore == null || matchScore.Match == null) {
            saveScoreAndNotify(matchScore, matchId);
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            finish();
            return;
        }

        if (matchScore.ScorecardList == null || matchScore.ScorecardList.isEmpty()) {
            saveScoreAndNotify(matchScore, matchId);
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            finish();
            return;
        }

        if (matchId == null || matchId.isEmpty()) {
            saveScoreAndNotify(matchScore, matchId);
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            finish();
            return;
        }

        // 构建上传用的 MatchScore
        MatchScore uploadMatchScore = new MatchScore();
        // uploadMatchScore shares its Match object and scorecard list with matchScore, so the Id,
        // MD5 and track lists set here also change the local MatchScore that is saved afterwards.
        uploadMatchScore.Match = matchScore.Match;
        uploadMatchScore.Match.Id = matchId;
        // MD5 holds the current time in milliseconds, so every upload carries a different value.
        uploadMatchScore.Match.MD5 = String.valueOf(System.currentTimeMillis());
        uploadMatchScore.ScorecardList = matchScore.ScorecardList;
        uploadMatchScore.track = true;
        uploadMatchScore.scoringType = 2;

        // 构建轨迹记录
        buildTrackRecords(uploadMatchScore);

        // 序列化为 JSON
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // Only fields annotated with @Expose are serialised. A new field on MatchScore,
        // RoundMatch, HoleScore or TraceRecord reaches the server only if it carries that
        // annotation.
        String json = gson.toJson(uploadMatchScore);

        // 调用 newSaveScoreCard API
        String url = AppConfig.getApiBaseUrl() + "viper/newSaveScoreCard";
        // Success and failure are handled alike: the local copy is saved and the screen closes
        // either way, so nothing here retries a failed upload.
        HttpSender.postRequest(this, url, json, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long count, long current, boolean uploading) {
            }

            @Override
            public void onSuccess(String result) {
                // 成功：记录 + 通知刷新
                saveScoreAndNotify(matchScore, matchId);
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(HttpException e, String message) {
                saveScoreAndNotify(matchScore, matchId);
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 保存记分卡数据并通知刷新
     */
    public final void saveScoreAndNotify(MatchScore matchScore, String matchId) {
        // Stores the match only when both the score and the ID are present: the Scorecard
        // preference is pointed at matchId and the MatchScore is cached under that same key. The
        // MatchChangedEvent is posted even when nothing was stored.
        if (matchScore != null && matchId != null && !matchId.isEmpty()) {
            ScoreCache.getInstance().putPreference(this, "Scorecard", matchId);
            ScoreCache.getInstance().putCached(this, matchId, matchScore);
        }
        EventBus.getDefault().post(new MatchChangedEvent(-1));
    }

    /**
     * 首次上传拿到服务端 matchId：本地成绩改以新 ID 记下，旧 ID 的编辑缓存清除
     */
    public void onServerMatchIdAssigned(String oldRawMatchId) {
        // The old edit cache was keyed by the prefixed form of the old raw ID, so that key is
        // rebuilt with "person". The scores are then saved under the parent's current unprefixed
        // ID.
        ExitConfirmHelper.clearEditSessionCache(this, "person" + oldRawMatchId);
        saveScoreAndNotify(getMatchScore(), super.getMatchId());
    }

    /**
     * 导航到分享页面
     */
    public final void navigateToSharePage() {
        // Loads server scores before the share page opens: a ServerMatchScore is merged into the
        // local scorecard, and any other result recomputes totals from the shot records. The
        // activity finishes once the share page starts.
        String matchId = super.getMatchId();
        String playerIds = mPlayer != null ? mPlayer.Id : String.valueOf(getSelfUserId());

        MatchScoreLoader asyncLoader = new MatchScoreLoader();
        asyncLoader.getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object loadData) {
                MatchScore matchScore = getMatchScore();

                if (loadData instanceof ServerMatchScore) {
                    ServerMatchScore serverMatchScore = (ServerMatchScore) loadData;
                    mergeServerScores(matchScore, serverMatchScore);
                } else {
                    applyShotRecordsToScores(matchScore);
                }

                // Caches the resulting scorecard under the unprefixed ID; this path leaves the
                // Scorecard preference untouched.
                if (matchScore != null && matchId != null && !matchId.isEmpty()) {
                    ScoreCache.getInstance().putCached(PlayballPersonalFairwayActivity.this,
                            matchId, matchScore);
                }

                Intent shareIntent = new Intent(PlayballPersonalFairwayActivity.this,
                        ShareAndFeedBackActivity.class);
                // Passes the unprefixed ID and the replay link. The score and the course name are
                // left out of the intent when they are missing.
                shareIntent.putExtra("share_score_type", 2);
                shareIntent.putExtra("personal_match_id", matchId);
                shareIntent.putExtra("personal_replay_url", getShareReplayUrl(matchId));
                if (matchScore != null) {
                    shareIntent.putExtra("personal_match_score", matchScore);
                }
                String courseName = matchScore != null && matchScore.Match != null
                        ? matchScore.Match.courseName : null;
                if (courseName != null && !courseName.isEmpty()) {
                    shareIntent.putExtra("personal_course_name", courseName);
                }
                startActivity(shareIntent);
                finish();
            }
        }, playerIds, matchId);
    }

    /**
     * 清理个人比赛的所有缓存数据
     */
    public final void clearPersonalCache() {
        // Clears the three round keys in both the ScoreCache preferences and VooCache, so a later
        // read from either store does not find the finished round.
        ScoreCache.getInstance().putPreference(this, "Scorecard", "");
        ScoreCache.getInstance().putPreference(this, "RoundMatch", "");
        ScoreCache.getInstance().putPreference(this, "BadRoundKey", "");

        com.caldelio.common.utils.VooCache.get(this).remove("Scorecard");
        com.caldelio.common.utils.VooCache.get(this).remove("RoundMatch");
        com.caldelio.common.utils.VooCache.get(this).remove("BadRoundKey");

        android.content.SharedPreferences sp =
                getSharedPreferences("modifyFileName", MODE_PRIVATE);
        // apply() writes the two flags to disk asynchronously; the in-memory values are visible to
        // later reads straight away.
        sp.edit()
                .putBoolean("FromBadBooleanKey", false)
                .putBoolean("unfinished_matches_changed", true)
                .apply();

        ScoreCache.getInstance().putPreference(this, "ScoreListMd5", "-1");
        EventBus.getDefault().post(new MatchChangedEvent(-1, false, true));
    }

    /**
     * 请求服务器结束比赛；成功后清理缓存并跳转分享页，matchId 非纯数字时只清理缓存并关闭页面
     */
    public final void closeMatchRemotely(final ProgressDialog dialog) {
        // The close request uses the unprefixed match ID and the player's raw Id, or the parsed
        // user ID when there is no player.
        String matchPId = super.getMatchId();
        String careerMatchId = mPlayer != null ? mPlayer.Id : String.valueOf(getSelfUserId());

        // Only IDs of 1 to 10 digits count as server IDs: "48213" passes, while "person48213", an
        // 11-digit value or null does not. A failing ID only clears the local cache and closes the
        // screen, with no share page.
        boolean isNumericMatchId = matchPId != null && matchPId.matches("\\d+")
                && matchPId.length() <= 10;

        if (!isNumericMatchId) {
            clearPersonalCache();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
            return;
        }

        CloseMatchRequest request = CloseMatchRequest.getInstance();
        request.getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object loadData2) {
                // Success is recognised only when the result's text is exactly "SUC"; the cache is
                // then cleared and the share flow starts. Any other result closes the dialog,
                // keeps the cache and leaves the outcome to onFinishMatchAlertFail.
                if (loadData2 != null && "SUC".equals(loadData2.toString())) {
                    clearPersonalCache();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    navigateToSharePage();
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    onFinishMatchAlertFail();
                }
            }
        }, careerMatchId, matchPId);
    }

    // ==================== 回调接口实现 ====================

    @Override
    public void onScoreUpdated(String serial, boolean isDraw) {
        // A score change only refreshes the badge for the current hole.
        updateShotBadge();
    }

    @Override
    public void onBeforeShowQuickDialog() {
        super.onBeforeShowQuickDialog();
        // 显示弹窗前，用击球记录刷新记分卡中每洞的杆数

        if (recordManager == null || recordManager.getPresenter() == null) return;

        // Writes into the presenter's scorecard list. A valid hole with no records gets "0", and
        // the others get strokes plus penalties; Putting and Penalty stay unchanged here, unlike
        // in applyShotRecordsToScores.
        List<HoleScore> scorecardList = recordManager.getPresenter().getScorecardList();
        if (scorecardList == null || scorecardList.isEmpty()) return;

        Map<Integer, List<ShotRecord>> allRecords = getHoleScoreRecords();
        // A null record map leaves the list as it is, while an empty map sets every valid hole to
        // "0".
        if (allRecords == null) return;

        for (HoleScore hole : scorecardList) {
            int holeIndex;
            try {
                holeIndex = Integer.parseInt(hole.Serial);
            } catch (NumberFormatException e) {
                continue;
            }
            if (holeIndex < 1 || holeIndex > 18) continue;
            holeIndex = holeIndex - 1;

            List<ShotRecord> holeShots = allRecords.get(holeIndex);
            if (holeShots == null || holeShots.isEmpty()) {
                hole.Score = "0";
                continue;
            }

            // 统计杆数（与 updateShotBadge 逻辑一致）
            int firstStrokeCount = 0;
            int strokeCount = 0;
            int penaltyCount = 0;
            for (ShotRecord record : holeShots) {
                if (record.shotType == ShotType.REGULAR) {
                    firstStrokeCount++;
                    penaltyCount += record.penaltyCount;
                    if (firstStrokeCount > 1) {
                        strokeCount++;
                    }
                } else if (record.shotType == ShotType.PUTT) {
                    strokeCount++;
                }
            }
            hole.Score = String.valueOf(strokeCount + penaltyCount);
        }
    }

    @Override
    public void doAutoSwitchHole(int branchIndex, int holeIndex, boolean isForward) {
        // 切洞前先尝试上传当前洞的记录
        if (postActionHandler != null) {
            getPostActionHandler().checkAndUploadCurrentHole();
        }

        // The indexes change only after the upload check above, so that check ran while they still
        // named the hole being left.
        currentBranchIndex = branchIndex;
        currentHoleIndex = holeIndex;
        if (scoreManager != null) {
            // The score manager takes a flat index, e.g. branch 1, hole 2 gives 1 × 9 + 2 = 11,
            // the same scheme as the holeScoreRecords keys.
            scoreManager.setCurrentHoleIndex(branchIndex * 9 + holeIndex);
        }
        if (gpsCoordinator != null) {
            gpsCoordinator.onHoleSwitch(branchIndex, holeIndex);
        }

        // The navigator and the map point at the new hole before the fairway image loads and the
        // hole name is refreshed.
        holeNavigator.setCurrentHole(currentBranchIndex, currentHoleIndex);
        fairwayMapManager.setCurrentHole(currentBranchIndex, currentHoleIndex);
        fairwayMapManager.loadFairwayImage();
        holeNavigator.updateHoleName(currentBranchIndex, currentHoleIndex);

        // 切洞后刷新记录操作层
        if (getPostActionHandler() != null) {
            getPostActionHandler().refreshAfterHoleSwitch();
        }
    }

    // ==================== onPostActionHandler 回调实现（个人专属） ====================

    /** 配置 uploadManager */
    public final void initUploadManager() {
        // Without a post-action handler no upload manager is created, and personalUploadManager
        // stays null; each later use in this class checks for that.
        PlayballPostActionHandler postHandler = getPostActionHandler();
        if (postHandler == null) return;

        // The upload manager works with the unprefixed ID and a RoundMatch built from the current
        // match.
        String postMatchId = super.getMatchId();
        RoundMatch roundMatch = buildRoundMatch(postMatchId);
        personalUploadManager = new PersonalPlayballUploadManager(
                this, this, postMatchId, roundMatch);
        postHandler.setUploadManager(personalUploadManager);

        // Passes on the per-hole MD5 values restored by restoreLocalCache, which runs earlier in
        // onCreate.
        if (!md5Cache.isEmpty()) {
            personalUploadManager.restoreMd5Cache(md5Cache);
        }
    }

    @Override
    public boolean isPersonalMatch() {
        return true;
    }

    @Override
    public void onNetworkRecovered() {
        // Dirty holes are requeued first and processing then starts at once, the same order
        // onEndMatchRequested uses.
        if (personalUploadManager != null) {
            personalUploadManager.retryDirtyHoles();
            personalUploadManager.triggerImmediateProcess();
        }
    }

    // ==================== 记分入口按钮 ====================

    @Override
    public void viewScoreCard() {
        // With no scorecard it shows a toast and stops. Otherwise the server copy is merged when
        // available, pars and hole names are filled from the cached course branches, and the
        // scorecard screen opens. The loaded matchScore object is updated in place.
        MatchScore matchScore = getMatchScore();
        if (matchScore == null || matchScore.ScorecardList == null
                || matchScore.ScorecardList.isEmpty()) {
            showToast("暂无记分卡数据");
            return;
        }

        String matchId = super.getMatchId();
        String playerIds = mPlayer != null ? mPlayer.Id : String.valueOf(getSelfUserId());

        MatchScoreLoader asyncLoader = new MatchScoreLoader();
        asyncLoader.getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object loadData) {
                if (loadData instanceof ServerMatchScore) {
                    ServerMatchScore serverMatchScore = (ServerMatchScore) loadData;
                    mergeServerScores(matchScore, serverMatchScore);
                }
                // Pars are filled even when the server load returns no ServerMatchScore.
                fillHolePars(matchScore);
                openScorecardActivity(matchScore, matchId, playerIds);
            }
        }, playerIds, matchId);
    }

    /**
     * 补全 HoleScore 的 Par 和 holeName 字段。
     */
    public final void fillHolePars(MatchScore matchScore) {
        try {
            // Any exception, including a null matchScore or a null ScorecardList, is swallowed,
            // and fields filled before it stay filled.
            if (matchScore.Match == null || matchScore.Match.CourseId == null) return;
            ResultBranchList branchList =
                    BranchCacheHelper.newInstance().getLocalBranch(matchScore.Match.CourseId);
            if (branchList == null || branchList.Holes == null) return;

            // Builds one hole list with the out branch's holes first and the in branch's holes
            // after, each branch matched by ID. A branch that is not found adds nothing.
            List<Hole> holes = new ArrayList<>();
            for (Branch branch : branchList.Holes) {
                if (branch.BranchId != null && branch.BranchId.equals(matchScore.Match.OutId)) {
                    holes.addAll(branch.Hole);
                    break;
                }
            }
            for (Branch branch : branchList.Holes) {
                if (branch.BranchId != null && branch.BranchId.equals(matchScore.Match.InId)) {
                    holes.addAll(branch.Hole);
                    break;
                }
            }
            // Pairs holes by position, not by Serial: scorecard entry i takes hole i, and the
            // shorter list bounds the loop, so only 9 entries are filled when just one branch
            // matched. Null pars and names never overwrite existing values.
            for (int i = 0; i < matchScore.ScorecardList.size() && i < holes.size(); i++) {
                HoleScore holeScore = matchScore.ScorecardList.get(i);
                Hole hole = holes.get(i);
                if (hole.HolePar != null) {
                    holeScore.Par = hole.HolePar;
                }
                if (hole.HoleName != null) {
                    holeScore.holeName = hole.HoleName;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void openScorecardActivity(MatchScore matchScore, String matchId, String playerIds) {
        // An empty ID falls back to "personal_track_" plus the player IDs, e.g.
        // "personal_track_45". The Scorecard preference and the cached score use the same key, so
        // the two stay paired.
        String effectiveMatchId = (matchId != null && !matchId.isEmpty()) ? matchId
                : "personal_track_" + playerIds;
        ScoreCache.getInstance().putPreference(this, "Scorecard", effectiveMatchId);
        ScoreCache.getInstance().putCached(this, effectiveMatchId, matchScore);
        Intent intent = new Intent(this, PlayBallMScorecardA.class);
        intent.putExtra("FromType", 0);
        startActivity(intent);
    }

    /**
     * 构建个人模式的 RoundMatch 对象。
     */
    public final RoundMatch buildRoundMatch(String postMatchId) {
        // Fills the round for the upload manager with the unprefixed ID, the player, course and
        // branch IDs, and fixed Flag, track and fromType values. Date, score, holes, DA, Gir and
        // tee type come from the loaded match when there is one; otherwise they stay unset.
        RoundMatch match = new RoundMatch();
        match.Id = postMatchId;
        match.PlayerId = mPlayer != null ? mPlayer.Id :
                String.valueOf(getSelfUserId());
        match.CourseId = getCourseId();
        match.OutId = String.valueOf(getOutBranchId());
        match.InId = String.valueOf(getInBranchId());
        match.Flag = 2;
        match.track = true;
        match.fromType = 1;

        MatchScore ms = getMatchScore();
        if (ms != null && ms.Match != null) {
            RoundMatch src = ms.Match;
            match.Date = src.Date;
            match.Score = src.Score;
            match.Holes = src.Holes;
            match.DA = src.DA;
            match.Gir = src.Gir;
            match.TeeType = src.TeeType;
        }
        return match;
    }

    // ==================== 击球记录徽标 ====================

    public final void updateShotBadge() {
        // The badge reads the flat hole index, e.g. branch 1, hole 0 gives key 9. Strokes are
        // counted as in applyShotRecordsToScores: the first REGULAR record is not counted, and
        // penalties are added.
        int holeIndex = currentBranchIndex * 9 + currentHoleIndex;
        Map<Integer, List<ShotRecord>> allRecords = getHoleScoreRecords();
        List<ShotRecord> recordList = (allRecords != null)
                ? allRecords.get(holeIndex) : null;

        int totalStrokes = 0;
        if (recordList != null) {
            int firstStrokeCount = 0;
            int penaltyCount = 0;
            int strokeCount = 0;
            for (ShotRecord record : recordList) {
                if (record.shotType == ShotType.REGULAR) {
                    firstStrokeCount++;
                    penaltyCount += record.penaltyCount;
                    if (firstStrokeCount > 1) {
                        strokeCount++;
                    }
                } else if (record.shotType == ShotType.PUTT) {
                    strokeCount++;
                }
            }
            totalStrokes = strokeCount + penaltyCount;
        }

        TextView tvBadge = (TextView) findViewById(R.id.tv_shot_badge);
        if (tvBadge == null) return;
        // The badge is hidden when the total is 0, which includes a hole holding only its first
        // REGULAR record.
        if (totalStrokes > 0) {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText(String.valueOf(totalStrokes));
        } else {
            tvBadge.setVisibility(View.GONE);
        }
    }

    // ==================== 数据恢复 ====================

    /**
     * 从本地缓存恢复比赛数据，重建至父类的 holeScoreRecords。
     */
    public final void restoreLocalCache() {
        // Loads the saved session for this match and player, e.g. raw match 123 and player 45 read
        // "playball_score_data_person123_person_45". Shot records, dirty holes, undo history and
        // the MD5 map are copied into the parent's structures.
        String restoreMatchId = getMatchId();
        String playerIds = getPlayerIdsKey();
        String cacheKey = "playball_score_data_" + restoreMatchId + "_" + playerIds;
        boolean restored = false;

        try {
            Object cached = com.caldelio.common.utils.VooCache.get(this)
                    .getAsObject(cacheKey);
            // Anything other than a HashMap, a missing entry included, restores nothing from the
            // cache.
            if (cached instanceof java.util.HashMap) {
                java.util.HashMap<String, Object> data =
                        (java.util.HashMap<String, Object>) cached;

                // holeScoreRecords → 写入父类的 holeScoreRecords
                Object recordsObj = data.get("holeScoreRecords");
                // The casts are unchecked, so an entry of the wrong type throws during iteration.
                // The catch below then stops the restore and keeps whatever was already copied.
                if (recordsObj instanceof Map) {
                    Map<Integer, List<ShotRecord>> restoredRecords =
                            (Map<Integer, List<ShotRecord>>) recordsObj;
                    Map<Integer, List<ShotRecord>> allRecords = getHoleScoreRecords();
                    for (Map.Entry<Integer, List<ShotRecord>> entry : restoredRecords.entrySet()) {
                        int holeIndex = entry.getKey();
                        List<ShotRecord> filtered = new ArrayList<>();
                        for (ShotRecord record : entry.getValue()) {
                            // 跳过没有坐标的常规击球记录
                            if (record.shotType == ShotType.REGULAR
                                    && (record.latitude == 0 || record.longitude == 0)) {
                                continue;
                            }
                            filtered.add(record);
                        }
                        // A hole whose records were all filtered out is not stored, so any entry
                        // it already had stays as it was.
                        if (!filtered.isEmpty()) {
                            allRecords.put(holeIndex, filtered);
                        }
                    }
                    // restored reflects the whole map after merging, so entries that were present
                    // before the restore also count.
                    restored = !allRecords.isEmpty();
                }

                // dirtyHoles → 写入父类的 dirtyHoles
                Object dirtyObj = data.get("dirtyHoles");
                if (dirtyObj instanceof Set) {
                    // Dirty holes and undo history are replaced, not merged.
                    Set dirtySet = getDirtyHoles();
                    dirtySet.clear();
                    dirtySet.addAll((Set) dirtyObj);
                }

                // undoHistory → 写入父类的 undoHistory
                Object undoObj = data.get("undoHistory");
                if (undoObj instanceof List) {
                    List undoList = getUndoHistory();
                    undoList.clear();
                    undoList.addAll((List) undoObj);
                }

                // md5Cache → 保留用于 uploadManager 恢复
                Object md5Obj = data.get("md5Cache");
                if (md5Obj instanceof Map) {
                    // The MD5 map is kept for initUploadManager, which runs after this method in
                    // onCreate.
                    md5Cache = (Map<Integer, String>) md5Obj;
                }
            }
        } catch (Exception ignored) {
        }

        // 缓存未恢复出击球记录时，从记分卡的轨迹记录重建
        if (!restored) {
            // Runs whenever no shot records ended up in the map: no cache entry, an unreadable
            // one, or a failure before any hole was copied.
            rebuildShotRecords();
        }

        // 恢复完成后刷新地图显示
        if (fairwayMapManager != null) {
            // The map is refreshed after either source has filled the records.
            fairwayMapManager.refreshMap();
        }
    }

    /**
     * 从记分卡每洞的 TrackRecordList 重建击球记录，并按推杆数补充推杆记录。
     */
    public final void rebuildShotRecords() {
        // Reverses buildTrackRecords: each TraceRecord becomes a REGULAR record, hole.Putting adds
        // that many PUTT records, and the result replaces the hole's list. Holes with no trace
        // list or with a Serial outside 1–18 are skipped.
        MatchScore ms = getMatchScore();
        if (ms == null || ms.ScorecardList == null || ms.ScorecardList.isEmpty()) return;

        Map<Integer, List<ShotRecord>> allRecords = getHoleScoreRecords();

        for (HoleScore hole : ms.ScorecardList) {
            List<TraceRecord> traces = hole.TrackRecordList;
            if (traces == null || traces.isEmpty()) continue;

            int holeIndex;
            try {
                holeIndex = Integer.parseInt(hole.Serial) - 1;
            } catch (NumberFormatException e) {
                continue;
            }
            if (holeIndex < 0 || holeIndex > 17) continue;

            List<ShotRecord> recordList = new ArrayList<>();
            for (TraceRecord trace : traces) {
                ShotRecord sr = new ShotRecord();
                sr.playerIndex = 0;
                sr.holeIndex = holeIndex;
                sr.shotType = ShotType.REGULAR;
                // Timestamps are the time of the rebuild, not the times of the original shots.
                sr.timestamp = System.currentTimeMillis();
                // A parse failure stops filling the rest of that record's fields; a bad ClubsId,
                // for example, leaves clubsType, terrain, fairway hit and penalty as they were.
                // The record is still added.
                try {
                    sr.latitude = trace.Latitude != null ? Double.parseDouble(trace.Latitude) : 0;
                    sr.longitude = trace.Longitude != null ? Double.parseDouble(trace.Longitude) : 0;
                    sr.clubsId = trace.ClubsId != null ? Integer.parseInt(trace.ClubsId) : 1;
                    sr.clubsType = trace.ClubsType != null ? Integer.parseInt(trace.ClubsType) : 1;
                    sr.terrian = trace.Terrian != null ? Integer.parseInt(trace.Terrian) : 0;
                    sr.fairwayHit = trace.FairwayHit != null ? Integer.parseInt(trace.FairwayHit) : 0;
                    sr.penaltyCount = trace.Penalty != null ? Integer.parseInt(trace.Penalty) : 0;
                    sr.puttingCount = trace.Putting;
                } catch (NumberFormatException ignored) {
                }
                recordList.add(sr);
            }

            // 补充推杆记录
            int puttingCount = 0;
            try {
                puttingCount = hole.Putting != null ? Integer.parseInt(hole.Putting) : 0;
            } catch (NumberFormatException ignored) {
            }
            // Putts take the last trace's coordinates. With 4 traces and Putting "2" the hole gets
            // 6 records and a badge of 3 + 2 = 5 strokes plus penalties.
            for (int i = 0; i < puttingCount; i++) {
                ShotRecord putt = new ShotRecord();
                putt.playerIndex = 0;
                putt.holeIndex = holeIndex;
                putt.shotType = ShotType.PUTT;
                putt.timestamp = System.currentTimeMillis();
                if (!recordList.isEmpty()) {
                    ShotRecord last = recordList.get(recordList.size() - 1);
                    putt.latitude = last.latitude;
                    putt.longitude = last.longitude;
                }
                recordList.add(putt);
            }

            allRecords.put(holeIndex, recordList);
        }
    }

    // ==================== recordingMode 桥接 ====================

    /**
     * 重写退出时重置 recordingMode
     */
    @Override
    public void exitRecordingMode() {
        // After the parent has exited, the local flag, the action buttons and the ranging
        // selection are reset. Player 0 is the index that toggleRecordingMode activates.
        super.exitRecordingMode();
        recordingMode = false;
        setActionButtonsVisible(false);
        if (fairwayMapManager != null && fairwayMapManager.getRangingView() != null) {
            fairwayMapManager.getRangingView().setSelectedPlayerIndex(0);
        }
    }

    @Override
    public void onMapLoadedComplete() {
        super.onMapLoadedComplete();
        // Once the map has loaded, the ranging view is pointed at player 0 too.
        if (fairwayMapManager != null && fairwayMapManager.getRangingView() != null) {
            fairwayMapManager.getRangingView().setSelectedPlayerIndex(0);
        }
    }

    // ==================== 记录入口切换 ====================

    private void onRecordToggleClick(View view) {
        toggleRecordingMode();
    }

    public final void toggleRecordingMode() {
        // Entering activates player 0 and shows the action buttons. Leaving goes through
        // exitRecordingMode, which also clears the flag and hides the buttons.
        if (recordingMode) {
            recordingMode = false;
            exitRecordingMode();
            setActionButtonsVisible(false);
        } else {
            recordingMode = true;
            activatePlayer(0);
            setActionButtonsVisible(true);
        }
    }

    // ==================== 洞导航 ====================

    private void onPrevHoleClick(View view) {
        // Each manual hole change counts as user interaction for the auto-switch handler, and auto
        // switching is then resumed.
        holeNavigator.prevHole();
        autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    private void onNextHoleClick(View view) {
        holeNavigator.nextHole();
        autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    // ==================== 操作覆层管理 ====================

    public final void initViews() {
        // 记录按钮
        View btnRecord = (View) findViewById(R.id.btn_record_shot);

        if (btnRecord != null) {
            btnRecord.setOnClickListener(v-> onRecordToggleClick(v));
        }

        // 翻洞按钮
        View btnPrev = (View) findViewById(R.id.btn_prev_hole);
        View btnNext = (View) findViewById(R.id.btn_next_hole);

        if (btnPrev != null) {
            btnPrev.setOnClickListener(v-> onPrevHoleClick(v));
        }
        if (btnNext != null) {
            btnNext.setOnClickListener(v-> onNextHoleClick(v));
        }

        // 记录列表可见时隐藏翻洞按钮
        View bubbleScrollView = findViewById(R.id.rv_shot_records);
        // The layout listener runs after every layout pass. Whenever the shot record list is
        // visible it hides the previous/next buttons, and this listener never shows them again.
        if (bubbleScrollView != null && (btnPrev != null || btnNext != null)) {
            bubbleScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    () -> hideViewsIfVisible(bubbleScrollView, btnPrev, btnNext)
            );
        }

        // 调整顶部栏 margin，使其位于手机状态栏下方
        adjustTopMargin();
    }

    /**
     * 动态调整标题栏的 topMargin：状态栏高度加 5dp。
     */
    public final void adjustTopMargin() {
        // With density 3.0 the base margin is 15 px; with a 72 px status bar, topMargin becomes 87
        // px. A title inside another layout type is left unchanged.
        int statusBarHeight = GeoUtils2.getStatusBarHeight(this);
        float density = getResources().getDisplayMetrics().density;
        int originalMargin = (int) (5 * density);

        View title = findViewById(R.id.tv_record_hole);
        if (title == null) return;

        ViewGroup.LayoutParams lp = title.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp =
                    (RelativeLayout.LayoutParams) lp;
            rlp.topMargin = originalMargin + statusBarHeight;
            title.setLayoutParams(rlp);
        }
    }

    /** 若 trigger 可见，隐藏其他 views */
    private static void hideViewsIfVisible(View trigger, View... others) {
        // Does nothing unless the trigger is VISIBLE, and skips null entries in others.
        if (trigger.getVisibility() != View.VISIBLE) return;
        for (View v : others) {
            if (v != null && v.getVisibility() != View.GONE) {
                v.setVisibility(View.GONE);
            }
        }
    }

    // ==================== 回调接口实现 ====================

    @Override
    public void handleExitWithConfirmation() {
        // In edit mode, leaving skips the parent's confirmation: pending uploads are flushed,
        // scores are synced, and syncScoresAndSave closes the screen.
        if (isEdit) {
            flushPendingUploads();
            syncScoresAndSave();
            return;
        }
        super.handleExitWithConfirmation();
    }

    /** 保存当前记分并立即处理当前洞的上传 */
    public final void flushPendingUploads() {
        // setCurrentScore runs first, so the current-hole upload check comes after the latest
        // score is stored; the queued work is then processed at once.
        setCurrentScore();
        PlayballPostActionHandler postHandler = getPostActionHandler();
        if (postHandler != null) {
            postHandler.checkAndUploadCurrentHole();
        }
        if (personalUploadManager != null) {
            personalUploadManager.triggerImmediateProcess();
        }
    }

    @Override
    public void onEndMatchRequested(boolean saveAndEnd) {
        // Edit mode takes the same flush-and-sync path as leaving the screen, whatever saveAndEnd
        // says.
        if (isEdit) {
            flushPendingUploads();
            syncScoresAndSave();
            return;
        }

        // Ending without saving just closes the screen and leaves the caches and the server match
        // as they are.
        if (!saveAndEnd) {
            finish();
            return;
        }

        setCurrentScore();

        PlayballPostActionHandler postHandler = getPostActionHandler();
        if (postHandler != null) {
            postHandler.checkAndUploadCurrentHole();
        }

        if (personalUploadManager != null) {
            personalUploadManager.retryDirtyHoles();
            personalUploadManager.triggerImmediateProcess();
        }

        // Nothing here dismisses this dialog; closeMatchRemotely closes it on each of its paths.
        final ProgressDialog finishDialog = new ProgressDialog(this);
        finishDialog.setMessage("正在上传成绩并结束比赛...");
        finishDialog.setCancelable(false);
        finishDialog.show();

        Runnable sendCloseRequest = new Runnable() {
            @Override
            public void run() {
                closeMatchRemotely(finishDialog);
            }
        };

        // 上传队列未清空时，等队列清空后再结束比赛
        if (personalUploadManager != null && !personalUploadManager.isEmpty()) {
            personalUploadManager.setOnQueueEmptyCallback(sendCloseRequest);
        } else {
            // With no upload manager, or an empty queue, the close request goes out at once.
            sendCloseRequest.run();
        }
    }

    @Override
    public void onAutoSwitchHole(int branchIndex, int holeIndex, boolean isForward) {
        // 如果已有弹窗正在显示，跳过新的自动切洞触发
        if (autoSwitchDialog != null && autoSwitchDialog.isShowing()) return;

        // Holes are shown as one-based flat numbers, e.g. branch 1, hole 3 gives "13号洞".
        String holeDisplayName = (branchIndex * 9 + holeIndex + 1) + "号洞";

        if (autoSwitchDialog != null) {
            // Confirming runs doAutoSwitchHole with the same indexes, and declining pauses auto
            // switching. Nothing happens when there is no dialog object.
            autoSwitchDialog.show(this,
                    holeDisplayName,
                    () -> doAutoSwitchHole(branchIndex, holeIndex, isForward),
                    () -> pauseAutoSwitch());
        }
    }

    @Override
    public void doSaveAndEndMatch() {
        // Save-and-end from the parent takes the same path as the end-match button, with saving
        // requested.
        onEndMatchRequested(true);
    }

    /**
     * 迁移 PostActionHandler 的记分数据缓存并重新缓存当前数据，保证在主线程执行。
     *
     * @param playerId 拼入旧缓存 key 的 ID
     */
    public void migrateScoreCache(String playerId) {
        // Does nothing without a post-action handler or a player ID.
        if (postActionHandler == null || playerId == null || playerId.isEmpty()) {
            return;
        }

        final String playerIds = getPlayerIdsKey();
        // The new key embeds "person" plus the given ID, e.g. ID 789 and player 45 give
        // "playball_score_data_person789_person_45". The old key uses the current prefixed ID.
        final String finalNewCacheKey = "playball_score_data_person" + playerId + "_" + playerIds;
        final String finalOldCacheKey = "playball_score_data_" + getMatchId() + "_" + playerIds;

        // 判断当前线程，如果是主线程直接执行，否则切换到主线程
        Looper currentLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();

        // Both calls run on the main thread in this order: migrate the old entry, then cache the
        // current data. Off the main thread, runOnUiThread posts them to run later.
        if (currentLooper == mainLooper) {
            // 已经在主线程，直接执行
            postActionHandler.migrateScoreDataCache(finalNewCacheKey, finalOldCacheKey);
            postActionHandler.cacheScoreData();
        } else {
            // 在工作线程，切换到主线程执行
            runOnUiThread(() -> {
                postActionHandler.migrateScoreDataCache(finalNewCacheKey, finalOldCacheKey);
                postActionHandler.cacheScoreData();
            });
        }
    }
}
