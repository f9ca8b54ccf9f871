/*
 * Handles the work that follows a scoring, undo or hole switch: it refreshes the screen through
 * the callback, snapshots score state into a VooCache entry on a short-lived background thread,
 * and queues changed holes for upload. The record map and dirty-hole set are passed in and shared
 * with the caller, so their contents change outside this class and are copied before any
 * background use. Upload checks need setUploadManager and setNetworkMonitor to have been called;
 * until then they return early, and caching leaves out the MD5 part. Back-press handling and the
 * unrecorded-hole queries read the same shared records.
 */
package com.caldelio.Smarthelper.playball.group.score;

import android.app.Activity;
import android.util.Log;
import android.widget.Button;

import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.common.utils.VooCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 记分后续动作处理器。
 * 负责：缓存管理、自动上传触发、编辑检查、球洞切换后刷新、记分后刷新、
 * 返回按钮拦截、MD5 校验缓存等逻辑。
 */
public class PlayballPostActionHandler {

    private static final String TAG = "PlayballV2.PostAction";
    private static final boolean DEBUG = false;

    /**
     * Bounds the scan in both unrecorded-hole methods, which look up map keys 0 through 17.
     */
    private static final int TOTAL_HOLES = 18;

    // ===== 回调接口 =====

    public interface PostActionCallback {
        /**
         * The owning screen implements these; this class reads match state and drives the UI only
         * through them, apart from btnHit and mapManager.
         */
        List<ShotRecord> getUndoHistory();

        int getCurrentHoleIndex();

        String getMatchId();

        String getPlayerIdsKey();

        int getActivePlayerIndex();

        boolean isMatchEditable();

        /**
         * Asked per hole just before enqueuing, and passed together with the hole's MD5 to
         * enqueueUpload.
         */
        int getFairwayId(int holeIndex);

        void showToast(String msg);

        /**
         * Receives the prompt text built in handleBackPressed; the dialog decides what confirming
         * does.
         */
        void showBackConfirmDialog(String msg);

        void updateScoreCard();

        void updateHoleDisplay();

        void refreshMapForActivePlayer();

        void exitRecordingMode();

        void doFinish();
    }

    // ===== 依赖注入 =====

    private final Activity activity;
    private final PostActionCallback callback;
    private final PlayballScoreManager scoreManager;
    private final PlayballFairwayMapManagerV2 mapManager;
    /**
     * Keyed by hole index; a value may be null or an empty list, and every reader here handles
     * both.
     */
    private final Map<Integer, List<ShotRecord>> holeScoreRecords;
    /**
     * Holes changed since upload; this class only reads it, and membership decides whether
     * checkAndUploadCurrentHole acts and whether a back press prompts.
     */
    private final Set<Integer> dirtyHoles;
    private final Button btnHit;

    // 上传组件
    private PlayballUploadManager uploadManager;
    private ScorerNetworkMonitorV2 networkMonitor;

    // 缓存写入顺序控制
    private final Object cacheWriteLock = new Object();
    /**
     * Each snapshot gets a rising number when submitted; lastWrittenSeq, touched only under
     * cacheWriteLock, holds the newest number stored, so a slower writer carrying an older
     * snapshot cannot overwrite a newer one.
     */
    private final AtomicLong cacheWriteSeq = new AtomicLong();
    private long lastWrittenSeq;

    // ===== 构造方法 =====

    public PlayballPostActionHandler(Activity activity,
            PostActionCallback callback,
            PlayballScoreManager scoreManager,
            PlayballFairwayMapManagerV2 mapManager,
            Map<Integer, List<ShotRecord>> holeScoreRecords,
            Set<Integer> dirtyHoles,
            Button btnHit) {
        this.activity = activity;
        this.callback = callback;
        this.scoreManager = scoreManager;
        this.mapManager = mapManager;
        this.holeScoreRecords = holeScoreRecords;
        this.dirtyHoles = dirtyHoles;
        this.btnHit = btnHit;
    }

    /** 调试日志（DEBUG 关闭时不输出） */
    private void logD(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    // ===== 缓存管理 =====

    /**
     * 缓存记分数据到 VooCache，供一致性校验和本地持久化使用。
     * 在后台线程写入。
     */
    public void cacheScoreData() {
        String matchId = callback.getMatchId();
        String playerIdsKey = callback.getPlayerIdsKey();
        logD("cacheScoreData: matchId=" + matchId + ", playerIdsKey=" + playerIdsKey
                + ", records=" + holeScoreRecords.size());
        // Without a match id no key can be formed, so nothing is cached.
        if (matchId == null || matchId.isEmpty()) {
            logD("cacheScoreData: matchId为空，跳过缓存");
            return;
        }
        try {
            // For matchId "m1" and playerIdsKey "a_b" the key is playball_score_data_m1_a_b;
            // migrateScoreDataCache can move data between such keys.
            String key = "playball_score_data_" + matchId + "_" + playerIdsKey;
            // 构建快照（复制关键数据，防止异步写入时被修改）
            final HashMap<String, Object> snapshot = new HashMap<>();
            // Copies are made here on the calling thread, so later edits to the map, undo list or
            // set do not change what the write thread stores. The per-hole record lists are copied
            // too.
            HashMap<Integer, List<ShotRecord>> recordsCopy = new HashMap<>();
            for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
                List<ShotRecord> list = entry.getValue();
                // A null list for a hole stays null in the copy rather than becoming an empty
                // list.
                recordsCopy.put(entry.getKey(), list != null ? new ArrayList<>(list) : null);
            }
            snapshot.put("holeScoreRecords", recordsCopy);
            snapshot.put("undoHistory", new ArrayList<>(callback.getUndoHistory()));
            snapshot.put("currentHoleIndex", callback.getCurrentHoleIndex());
            snapshot.put("dirtyHoles", new HashSet<>(dirtyHoles));
            // Derived from the dirty set at snapshot time, so it matches the copied dirtyHoles
            // entry.
            snapshot.put("hasUnuploadedScores", dirtyHoles.size() > 0);

            // 同时缓存 MD5 列表
            if (uploadManager != null) {
                // Only present once an upload manager is set; readers of the snapshot must allow
                // the md5Cache entry to be absent.
                Map<Integer, String> cacheMd5 = uploadManager.getMd5CacheSnapshot();
                snapshot.put("md5Cache", new HashMap<>(cacheMd5));
            }

            // 后台线程异步写入，不阻塞主线程
            final long writeSeq = cacheWriteSeq.incrementAndGet();
            new Thread(() -> {
                try {
                    synchronized (cacheWriteLock) {
                        // If snapshot 6 is stored first, lastWrittenSeq becomes 6; snapshot 5 then
                        // finds 5 < 6 and is dropped instead of replacing it.
                        if (writeSeq < lastWrittenSeq) {
                            logD("cacheScoreData: 已有更新的快照写入，跳过, key=" + key);
                            return;
                        }
                        VooCache.get(activity).put(key, snapshot);
                        lastWrittenSeq = writeSeq;
                    }
                    logD("cacheScoreData: 写入完成, key=" + key);
                } catch (Exception e) {
                    // A failed write is only logged; the snapshot is lost until the next call
                    // stores a fresh one.
                    Log.e(TAG, "cacheScoreData: 后台写入失败", e);
                }
            }, "Playball-CacheWrite").start();

            logD("cacheScoreData: 已提交后台写入, key=" + key + ", 脏洞=" + dirtyHoles.size());
        } catch (Exception e) {
            // Covers errors while building the snapshot on the calling thread, such as a failing
            // callback getter.
            Log.e(TAG, "缓存记分数据失败", e);
        }
    }

    // ===== 自动检测：检查成绩是否可上传 =====

    /**
     * 记分操作后，检查当前洞成绩并加入上传队列（含 MD5 校验）。
     */
    public void checkAndUploadCurrentHole() {
        // Both components are required because enqueuing is followed by notifying the monitor.
        if (uploadManager == null || networkMonitor == null) {
            logD("checkAndUploadCurrentHole: uploadManager=" + uploadManager
                    + ", networkMonitor=" + networkMonitor);
            return;
        }
        int holeIndex = callback.getCurrentHoleIndex();

        // 不脏的洞不加入队列，避免无变化时频繁触发上传
        if (!dirtyHoles.contains(holeIndex)) {
            logD("checkAndUploadCurrentHole: 球洞" + holeIndex + " 不是脏洞，跳过上传");
            return;
        }

        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty()) {
            logD("checkAndUploadCurrentHole: 球洞" + holeIndex + "无记录, records=" + records);
            return;
        }

        logD("checkAndUploadCurrentHole: 球洞" + holeIndex + "有" + records.size()
                + "条记录, 检查完整性...");

        // 成绩完整性检查
        if (!uploadManager.isHoleScoreComplete(holeIndex)) {
            logD("checkAndUploadCurrentHole: 球洞" + holeIndex + "成绩不完整（需同一球员≥2条REGULAR），跳过上传");
            return;
        }

        int fairwayId = callback.getFairwayId(holeIndex);
        String currentMd5 = uploadManager.calculateCurrentMd5(holeIndex);
        // An empty hash is treated as a calculation failure and nothing is queued.
        if (currentMd5.isEmpty()) {
            logD("checkAndUploadCurrentHole: 球洞" + holeIndex + " MD5计算失败，跳过上传");
            return;
        }
        String cachedMd5 = uploadManager.getCachedMd5(holeIndex);
        // A hash equal to the one cached for this hole means the content is unchanged since it was
        // recorded, so nothing is sent.
        if (currentMd5.equals(cachedMd5)) {
            logD("checkAndUploadCurrentHole: 球洞" + holeIndex + " 成绩无变化(MD5一致="
                    + currentMd5.substring(0, 8) + ")，跳过上传");
            return;
        }
        logD("checkAndUploadCurrentHole: 入队上传 hole=" + holeIndex + ", fairway=" + fairwayId
                + ", MD5=" + currentMd5.substring(0, 8)
                + ", cachedMD5=" + (cachedMd5 != null ? cachedMd5.substring(0, 8) : "null"));

        // Order is enqueue, then tell the monitor a task exists, then start processing at once
        // rather than waiting.
        uploadManager.enqueueUpload(holeIndex, fairwayId, currentMd5);
        networkMonitor.notifyTaskEnqueued();
        // 立即触发上传
        uploadManager.triggerImmediateProcess();
    }

    // ===== 编辑安全控制 =====

    /**
     * 检查比赛是否可编辑。不可编辑时弹 Toast 并返回 false。
     * 通过 callback 委托给调用方。
     */
    public boolean checkEditable() {
        // Callers should stop their edit when this returns false; the toast is shown here so they
        // need not.
        if (!callback.isMatchEditable()) {
            callback.showToast("\u6bd4\u8d5b\u5df2\u7ed3\u675f\uff0c\u65e0\u6cd5\u7f16\u8f91");
            return false;
        }
        return true;
    }

    // ===== 未打洞提醒 =====

    /**
     * 返回未记录成绩的球洞数量（共18洞）。
     * 未记录 = 该洞的 holeScoreRecords 中无任何 shotType==REGULAR 记录。
     */
    public int getUnrecordedHoleCount() {
        // Counts holes 0 to 17 that lack any REGULAR shot; a missing or empty list also counts as
        // unrecorded.
        int count = 0;
        for (int h = 0; h < TOTAL_HOLES; h++) {
            List<ShotRecord> records = holeScoreRecords.get(h);
            boolean hasRegular = false;
            if (records != null) {
                Iterator<ShotRecord> iterator = records.iterator();
                while (iterator.hasNext()) {
                    // Only REGULAR counts, so a hole holding only other shot types is still
                    // reported as unrecorded.
                    if (iterator.next().shotType == ShotType.REGULAR) {
                        hasRegular = true;
                        break;
                    }
                }
            }
            if (!hasRegular) {
                count++;
            }
        }
        return count;
    }

    /**
     * 返回未记录成绩的球洞号列表（从1开始）。
     */
    public List<Integer> getUnrecordedHoleNumbers() {
        List<Integer> unrecorded = new ArrayList<>();
        for (int h = 0; h < TOTAL_HOLES; h++) {
            List<ShotRecord> records = holeScoreRecords.get(h);
            boolean hasRegular = false;
            if (records != null) {
                Iterator<ShotRecord> iterator = records.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().shotType == ShotType.REGULAR) {
                        hasRegular = true;
                        break;
                    }
                }
            }
            if (!hasRegular) {
                // Converts the 0-based key to a 1-based number: if holes 0 and 17 have no REGULAR
                // shot, the result is [1, 18].
                unrecorded.add(h + 1);
            }
        }
        return unrecorded;
    }

    // ===== 返回按钮逻辑 =====

    /** 返回按钮逻辑，返回 true 表示已处理（阻止 Activity 正常退出） */
    public boolean handleBackPressed() {
        // Pending uploads are checked first, so the unrecorded-holes prompt appears only when
        // nothing is waiting to upload.
        if (hasPendingUploads()) {
            callback.showBackConfirmDialog(
                    "\u8fd8\u6709\u672a\u4e0a\u4f20\u7684\u6210\u7ee9\uff0c\u786e\u5b9a\u8981\u8fd4\u56de\u5417\uff1f");
            return true;
        }

        int unrecorded = getUnrecordedHoleCount();
        if (unrecorded > 0) {
            // The message embeds the count from getUnrecordedHoleCount.
            callback.showBackConfirmDialog(
                    "\u8fd8\u6709" + unrecorded + "\u4e2a\u7403\u6d1e\u672a\u8bb0\u5f55\u6210\u7ee9\uff0c\u786e\u5b9a\u8981\u8fd4\u56de\u5417\uff1f");
            return true;
        }

        logD("handleBackPressed: 所有成绩已记录并上传，直接返回");
        // False lets the caller run the normal back behaviour.
        return false;
    }

    /**
     * 检查指定选手指定洞是否已有 REGULAR 开球记录。
     */
    public boolean hasLandingPoint(int playerIndex, int holeIndex) {
        // Both player index and shot type must match; another player's REGULAR shot on the same
        // hole does not count.
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty())
            return false;
        for (ShotRecord r : records) {
            if (r.playerIndex == playerIndex && r.shotType == ShotType.REGULAR) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否有待上传的记分数据（有脏洞或上传队列中有待处理任务）。
     */
    public boolean hasPendingUploads() {
        boolean hasDirty = !dirtyHoles.isEmpty();
        // 通过 uploadManager 的 pending 队列判断
        boolean hasPending = uploadManager != null && uploadManager.getPendingCount() > 0;
        return hasDirty || hasPending;
    }

    /**
     * 将记分缓存从旧 key 迁移到新 key。
     *
     * @param oldCacheKey 旧缓存 key
     * @param newCacheKey 新缓存 key
     */
    public void migrateScoreDataCache(String oldCacheKey, String newCacheKey) {
        // A null key or identical keys make the call a no-op.
        if (oldCacheKey == null || newCacheKey == null || oldCacheKey.equals(newCacheKey)) {
            return;
        }
        try {
            VooCache cache = VooCache.get(activity);
            Object oldData = cache.getAsObject(oldCacheKey);

            // 只在旧缓存存在时才迁移；旧缓存可能仍在后台线程异步写入中
            if (oldData instanceof Serializable) {
                cache.put(newCacheKey, (Serializable) oldData);
                // The new entry is written before the old one is removed, so a failed put keeps
                // the old data in place.
                cache.remove(oldCacheKey);
                logD("migrateScoreDataCache: " + oldCacheKey + " -> " + newCacheKey);
            } else {
                // 旧缓存还未写入（异步写入尚未完成），保留旧 key 不动
                logD("migrateScoreDataCache: 旧缓存暂不存在(异步写入未完成)，保留旧key: " + oldCacheKey);
            }
        } catch (Exception e) {
            Log.e(TAG, "migrateScoreDataCache: 迁移失败", e);
        }
    }

    // ===== 球洞切换后刷新 =====

    /** 球洞切换后统一刷新 UI */
    public void refreshAfterHoleSwitch() {
        // 先更新洞号显示
        callback.updateHoleDisplay();
        // Runs after the hole display so the score card is built for the hole now shown.
        callback.updateScoreCard();
        updateHitButtonText();
        if (mapManager != null) {
            // Without a map manager the fairway image is not reloaded, but the rest of the refresh
            // still happens.
            mapManager.loadFairwayImage();
        }
        // 缓存当前洞号与记分数据
        cacheScoreData();
    }

    // ===== 记分后刷新 =====

    /** 记分后刷新 UI 和地图 */
    public void refreshAfterScoring(PlayballScoreManager.ScoreResult result) {
        // A null result skips the whole refresh, including exiting recording mode and caching.
        if (result == null)
            return;

        logD("refreshAfterScoring: " + result.message + ", mapManager=" + (mapManager != null));

        // Shown before the refresh so the user sees the outcome even if a later step fails.
        callback.showToast(result.message);
        callback.updateScoreCard();
        updateHitButtonText();

        if (mapManager != null) {
            logD("refreshAfterScoring: 调用 refreshMap");
            mapManager.refreshMap();
        } else {
            logD("refreshAfterScoring: mapManager is null!");
        }

        // 退出记录模式
        callback.exitRecordingMode();
        // Cached last so the snapshot includes the records and hole index after this scoring.
        cacheScoreData();
    }

    // ===== 撤销后刷新 =====

    /** 撤销后刷新 UI 和地图 */
    public void refreshAfterUndo(PlayballScoreManager.ScoreResult result) {
        // Unlike scoring, a null undo result still refreshes the screen and caches; only the toast
        // is skipped.
        if (result != null) {
            callback.showToast(result.message);
        }
        callback.updateScoreCard();
        updateHitButtonText();
        if (mapManager != null) {
            mapManager.refreshMap();
        }

        // 退出记录模式
        callback.exitRecordingMode();
        cacheScoreData();
    }

    // ===== 组件注入 =====

    /** 注入网络监听器 */
    public void setNetworkMonitor(ScorerNetworkMonitorV2 monitor) {
        this.networkMonitor = monitor;
    }

    /** 注入上传管理器 */
    public void setUploadManager(PlayballUploadManager manager) {
        this.uploadManager = manager;
    }

    // ===== 开球/落点 按钮文字 =====

    public void updateHitButtonText() {
        // A negative active-player index returns without changing the button text.
        int idx = callback.getActivePlayerIndex();
        if (idx < 0 || btnHit == null)
            return;
        boolean hasLanding = hasLandingPoint(idx, callback.getCurrentHoleIndex());
        // Picks one of two labels by whether the active player already has a REGULAR shot on the
        // current hole.
        btnHit.setText(hasLanding ? "\u8bb0\u5f55\u843d\u70b9" : "\u5f00\u7403");
        logD("updateHitButtonText: hasLandingPoint=" + hasLanding);
    }

    // ===== 多洞批量入队 =====

    /**
     * 对 targetHoles 中的洞批量校验 MD5 并入队上传。
     * 仅入队成绩完整、有记录、MD5有变化的洞。
     *
     * @param targetHoles 待上传的球洞列表
     * @return 实际入队的球洞数
     */
    public int uploadHolesNow(List<Integer> targetHoles) {
        // A null list is treated like missing components and 0 holes are reported as queued.
        if (uploadManager == null || networkMonitor == null || targetHoles == null) {
            logD("uploadHolesNow: 组件未就绪, uploadManager=" + uploadManager
                    + ", networkMonitor=" + networkMonitor);
            return 0;
        }
        int enqueuedCount = 0;
        // Each entry is used directly as the map key; null entries are skipped.
        for (Integer holeNumber : targetHoles) {
            if (holeNumber == null)
                continue;
            List<ShotRecord> records = holeScoreRecords.get(holeNumber);
            if (records == null || records.isEmpty())
                continue;
            if (!uploadManager.isHoleScoreComplete(holeNumber)) {
                logD("uploadHolesNow: 球洞" + holeNumber + "成绩不完整，跳过");
                continue;
            }
            String md5 = uploadManager.calculateCurrentMd5(holeNumber);
            // A hole whose hash cannot be computed is skipped and not counted.
            if (md5.isEmpty())
                continue;
            String cachedMd5 = uploadManager.getCachedMd5(holeNumber);
            if (md5.equals(cachedMd5)) {
                logD("uploadHolesNow: 球洞" + holeNumber + " MD5一致，已上传过，跳过");
                continue;
            }
            logD("uploadHolesNow: 入队上传 hole=" + holeNumber + ", MD5=" + md5.substring(0, 8));
            int fairwayId = callback.getFairwayId(holeNumber);
            uploadManager.enqueueUpload(holeNumber, fairwayId, md5);
            enqueuedCount++;
        }
        // The monitor is told and processing started once per batch, and only when at least one
        // hole was queued; for three holes with one unchanged, the result is 2.
        if (enqueuedCount > 0) {
            networkMonitor.notifyTaskEnqueued();
            uploadManager.triggerImmediateProcess();
        }
        return enqueuedCount;
    }

}
