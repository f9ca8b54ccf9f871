/*
 * Drives the follow-up work after scoring, undo and hole switches on a scorer screen, and holds a
 * shared map of shot records per hole index. Each refresh method asks the host, through
 * PostActionCallback, to redraw its views, updates the tee-off button, optionally refreshes the
 * fairway map, and ends by saving a snapshot of the scoring state through the repository. Upload
 * helpers check a hole's records and queue them through the upload manager and network monitor.
 * Back navigation is gated on dirty holes, queued uploads and holes without a regular shot.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.ui;

import android.app.Activity;
import android.util.Log;
import android.widget.Button;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.v2.data.ScorerDataLoaderV2;
import com.caldelio.Smarthelper.mine.mymatch.v2.map.FairwayMapManager;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.mine.mymatch.v2.score.ScorerScoreManagerV2;
import com.caldelio.Smarthelper.mine.mymatch.v2.upload.ScorerUploadManagerV2;

import scorecard.ScoreCardRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The hole and player indexes kept here are set through setters and read only by the refresh and
 * upload methods; the cache, button and editability paths read the host's values through the
 * callback instead.
 */
public class ScorerPostActionHandler {
    /**
     * A compile-time constant, so every logD call is a no-op until this is flipped to true.
     */
    private static final boolean ENABLE_DEBUG_LOGS = false;

    private static final String TAG = "PostActionHandler";

    public interface PostActionCallback {
        void updateHoleDisplay();
        void updateScoreCard();
        void refreshMapForActivePlayer();
        void exitRecordingMode();
        void showToast(String message);
        void doFinish();
        void showBackConfirmDialog(String message);
        ScoreCardRepository getRepository();
        MyMatchItem getCurrentMatch();
        ScorerDataLoaderV2 getDataLoader();
        List<ResultGroupPlayers.PlayerData> getPlayers();
        List<Integer> getPlayerIds();
        int getTargetHoleIndex();
        int getCurrentHoleIndex();
        int getActivePlayerIndex();
        List<ShotRecord> getUndoHistory();
        boolean isMatchEditable();
        List<ResultGroupPlayers.HoleData> getOutHoles();
        List<ResultGroupPlayers.HoleData> getInHoles();
        List<Hole> getAllHolesData();
    }

    private final Activity activity;
    private final PostActionCallback callback;
    private final ScorerScoreManagerV2 scoreManager;
    private final FairwayMapManager mapManager;
    private final ScorerUploadManagerV2 uploadManager;
    private final ScorerNetworkMonitorV2 networkMonitor;
    /**
     * Holds the same map instance the host passes in, so records the host adds are seen here
     * without copying; it is keyed by zero-based hole index.
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords;
    /**
     * Only read here: a non-empty set makes hasPendingUploads report true.
     */
    private final Set<Integer> dirtyHoles;
    private final Button btnHit;

    private int currentHoleIndex = 0;
    /**
     * A value of -1 means no player is selected; refreshAfterHoleSwitch uses a negative value to
     * choose the argument passed to refreshMap.
     */
    private int activePlayerIndex = -1;

    /**
     * Stores every collaborator as given; mapManager, uploadManager, networkMonitor and btnHit may
     * be null, and each method that uses them checks before calling.
     */
    public ScorerPostActionHandler(Activity activity,
                                    PostActionCallback callback,
                                    ScorerScoreManagerV2 scoreManager,
                                    FairwayMapManager mapManager,
                                    ScorerUploadManagerV2 uploadManager,
                                    ScorerNetworkMonitorV2 networkMonitor,
                                    Map<Integer, List<ShotRecord>> holeScoreRecords,
                                    Set<Integer> dirtyHoles,
                                    Button btnHit) {
        this.activity = activity;
        this.callback = callback;
        this.scoreManager = scoreManager;
        this.mapManager = mapManager;
        this.uploadManager = uploadManager;
        this.networkMonitor = networkMonitor;
        this.holeScoreRecords = holeScoreRecords;
        this.dirtyHoles = dirtyHoles;
        this.btnHit = btnHit;
    }

    private void logD(String msg) {
        if (ENABLE_DEBUG_LOGS) Log.d(TAG, msg);
    }

    public void setCurrentHoleIndex(int holeIndex) {
        this.currentHoleIndex = holeIndex;
    }

    public void setActivePlayerIndex(int playerIndex) {
        this.activePlayerIndex = playerIndex;
    }

    /**
     * Lets the host swap in a new records map, for example after loading cached data, so later
     * lookups use that map.
     */
    public void setHoleScoreRecords(Map<Integer, List<ShotRecord>> holeScoreRecords) {
        this.holeScoreRecords = holeScoreRecords;
    }

    // ==================== 成绩提交后的完整后续流程 ====================

    /**
     * 评分操作完成后的完整刷新流程
     * 包括：Toast、记分板、按钮文字、退出录入模式、缓存保存
     */
    public void refreshAfterScoring(ScorerScoreManagerV2.ScoreResult result) {
        // A null result skips the whole refresh, including the cache save, unlike
        // refreshAfterUndo.
        if (result == null) {
            return;
        }

        callback.showToast(result.message);
        callback.updateScoreCard();
        updateHitButtonText();
        callback.exitRecordingMode();
        // Saving last means the snapshot holds the records as they stand after the scoring step.
        cacheScoreData();
    }

    /**
     * 撤回操作完成后的完整刷新流程
     */
    public void refreshAfterUndo(ScorerScoreManagerV2.ScoreResult result) {
        // After an undo the views and cache are still refreshed when the result is null; only the
        // toast is skipped.
        if (result != null) {
            callback.showToast(result.message);
        }
        callback.updateScoreCard();
        updateHitButtonText();
        callback.exitRecordingMode();
        if (mapManager != null) {
            mapManager.refreshMap(true);
        }
        cacheScoreData();
    }

    /**
     * 切洞操作完成后的完整刷新流程
     * 包括：洞号显示、记分板、按钮文字、地图刷新、缓存保存
     */
    public void refreshAfterHoleSwitch() {
        callback.updateHoleDisplay();
        callback.updateScoreCard();
        updateHitButtonText();
        if (mapManager != null) {
            mapManager.setCurrentHoleIndex(currentHoleIndex);
            // Passes true to refreshMap only when no player is active (index -1), and false
            // otherwise.
            mapManager.refreshMap(activePlayerIndex < 0);
            mapManager.loadCurrentHole();
        }
        cacheScoreData();
    }

    // ==================== 缓存与上传 ====================

    /**
     * 缓存当前记分数据到本地
     */
    public void cacheScoreData() {
        MyMatchItem match = callback.getCurrentMatch();
        ScoreCardRepository repo = callback.getRepository();
        // Without a match or a repository there is nowhere to save, so the method returns
        // silently.
        if (match == null || repo == null) {
            return;
        }
        try {
            String playersKey = "default";
            ScorerDataLoaderV2 dl = callback.getDataLoader();
            if (dl != null) {
                // The repository key falls back to "default" when no data loader is available.
                playersKey = dl.generatePlayersCacheKeyForCache(match, callback.getPlayers());
            }
            HashMap<String, Serializable> data = new HashMap<>();
            data.put("targetHoleIndex", callback.getTargetHoleIndex());
            data.put("currentHoleIndex", callback.getCurrentHoleIndex());
            // The map is stored by reference; if it is not Serializable the cast throws, and the
            // catch below logs the failure instead of propagating it.
            data.put("holeScoreRecords", (Serializable) holeScoreRecords);
            data.put("undoHistory", (Serializable) callback.getUndoHistory());
            // Every snapshot is marked as having unuploaded scores, whatever the upload queue
            // holds.
            data.put("hasUnuploadedScores", true);
            data.put("playerIds", new ArrayList<>(callback.getPlayerIds()));
            repo.saveScoreData(match.MatchId, playersKey, data);
            logD("记分数据已缓存");
        } catch (Exception e) {
            Log.e(TAG, "缓存记分数据失败", e);
        }
    }

    /**
     * 切洞前检查成绩完整性和变化性，通过则入队上传
     */
    public void checkAndUploadCurrentHole() {
        // Uploading needs both managers; without either one the hole is silently left unqueued.
        if (uploadManager == null || networkMonitor == null) return;

        List<ShotRecord> holeRecords = holeScoreRecords.get(currentHoleIndex);
        if (holeRecords == null || holeRecords.isEmpty()) return;

        if (!uploadManager.isHoleScoreComplete(currentHoleIndex)) {
            logD("球洞" + currentHoleIndex + "成绩不完整，跳过上传");
            return;
        }

        List<Hole> allHoles = callback.getAllHolesData();
        Hole hole = currentHoleIndex < allHoles.size() ? allHoles.get(currentHoleIndex) : null;
        // A missing hole entry or a null HoleId yields holeId 0, for example when currentHoleIndex
        // is 18 but only 18 holes (indexes 0 to 17) are loaded.
        int holeId = hole != null && hole.HoleId != null ? Integer.parseInt(hole.HoleId) : 0;

        // An empty hash is treated as a failed calculation, and the hole is skipped.
        String currentMd5 = uploadManager.calculateCurrentMd5(currentHoleIndex);
        if (currentMd5.isEmpty()) {
            logD("球洞" + currentHoleIndex + " MD5计算失败，跳过上传");
            return;
        }

        String cachedMd5 = uploadManager.getCachedMd5(currentHoleIndex);
        // A hash equal to the cached one means the records have not changed since the last upload,
        // so nothing is queued.
        if (currentMd5.equals(cachedMd5)) {
            logD("球洞" + currentHoleIndex + " 成绩无变化(MD5一致)，跳过上传");
            return;
        }

        uploadManager.enqueueUpload(currentHoleIndex, holeId, currentMd5);
        networkMonitor.notifyTaskEnqueued();
        // After queuing, processing is started immediately instead of waiting for the monitor.
        uploadManager.triggerImmediateProcess();
        logD("切洞前上传: hole=" + currentHoleIndex + ", MD5=" + currentMd5);
    }

    // ==================== 验证与导航 ====================

    /**
     * 编辑前校验是否有编辑权限
     */
    public boolean checkEditable() {
        // Shows the toast itself, so callers only need to stop when false is returned.
        if (!callback.isMatchEditable()) {
            callback.showToast("比赛已结束，无法编辑");
            return false;
        }
        return true;
    }

    /**
     * 统计未记录成绩的球洞数量
     */
    public int getUnrecordedHoleCount() {
        List<ResultGroupPlayers.HoleData> outHoles = callback.getOutHoles();
        List<ResultGroupPlayers.HoleData> inHoles = callback.getInHoles();
        int totalHoles = 0;
        if (outHoles != null) totalHoles += outHoles.size();
        if (inHoles != null) totalHoles += inHoles.size();
        // With no out or in hole lists, or empty ones, 18 holes are assumed; with 9 out and 9 in
        // holes the count is also 18.
        if (totalHoles == 0) totalHoles = 18;

        int uncompleteCount = 0;
        for (int hole = 0; hole < totalHoles; hole++) {
            List<ShotRecord> snapshot = holeScoreRecords.get(hole);
            boolean hasScore = false;
            if (snapshot != null) {
                for (ShotRecord r : snapshot) {
                    // Only a REGULAR shot counts as a score. For example, with 18 holes where
                    // holes 0 to 15 each have a REGULAR shot and hole 16 has only other shot
                    // types, the result is 2.
                    if (r.shotType == ShotType.REGULAR) {
                        hasScore = true;
                        break;
                    }
                }
            }
            if (!hasScore) {
                uncompleteCount++;
            }
        }
        return uncompleteCount;
    }

    /**
     * 判断是否有未上传的成绩
     */
    public boolean hasPendingUploads() {
        boolean hasUnuploaded = !dirtyHoles.isEmpty();
        boolean hasPending = uploadManager != null && uploadManager.getPendingCount() > 0;
        return hasUnuploaded || hasPending;
    }

    /**
     * 处理返回逻辑
     * @return true 表示需要弹出确认对话框，false 表示可以直接返回
     */
    public boolean handleBackPressed() {
        // Unuploaded data is checked first, so its message wins over the unrecorded-holes message
        // when both apply.
        if (hasPendingUploads()) {
            String message = "还有未上传的成绩，确定要返回吗？";
            callback.showBackConfirmDialog(message);
            return true;
        }

        // Returning true tells the caller that a dialog is now showing and it must not finish on
        // its own.
        int uncompleteCount = getUnrecordedHoleCount();
        if (uncompleteCount > 0) {
            String message = "还有" + uncompleteCount + "个球洞未记录成绩，确定要返回吗？";
            callback.showBackConfirmDialog(message);
            return true;
        }

        logD("onBackPressed: 所有成绩已记录并上传，直接返回");
        return false;
    }

    // ==================== 辅助方法 ====================

    /**
     * 检查指定球员在指定球洞是否已有落点成绩
     */
    public boolean hasLandingPoint(int playerIndex, int holeIndex) {
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty()) return false;
        for (ShotRecord record : records) {
            // Non-REGULAR records of the same player do not count as a landing point.
            if (record.playerIndex == playerIndex && record.shotType == ShotType.REGULAR) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新开球按钮文字（根据当前球员是否已有落点成绩）
     */
    public void updateHitButtonText() {
        // The button is left untouched when no player is active or there is no button.
        int activeIndex = callback.getActivePlayerIndex();
        if (activeIndex < 0 || btnHit == null) return;
        boolean pass = hasLandingPoint(activeIndex, callback.getCurrentHoleIndex());
        btnHit.setText(pass ? "记录落点" : "开球");
        logD("updateHitButtonText: hasLandingPoint=" + pass);
    }

    /**
     * 触发上传当前球洞的成绩（检查完整性，不比较MD5）
     */
    public void triggerUploadForCurrentHole() {
        // Unlike checkAndUploadCurrentHole, this skips the empty-records and unchanged-hash
        // checks, and it does not call triggerImmediateProcess after queuing.
        if (uploadManager == null || networkMonitor == null) return;

        if (!uploadManager.isHoleScoreComplete(currentHoleIndex)) {
            logD("球洞" + currentHoleIndex + "成绩不完整（只有开球点），跳过上传");
            return;
        }

        List<Hole> allHoles = callback.getAllHolesData();
        Hole hole = currentHoleIndex < allHoles.size() ? allHoles.get(currentHoleIndex) : null;
        int holeId = hole != null && hole.HoleId != null ? Integer.parseInt(hole.HoleId) : 0;

        // The hash is queued as returned, even if it is empty.
        String md5 = uploadManager.calculateCurrentMd5(currentHoleIndex);
        uploadManager.enqueueUpload(currentHoleIndex, holeId, md5);
        networkMonitor.notifyTaskEnqueued();

        logD("触发上传入队: hole=" + currentHoleIndex);
    }
}
