/*
 * Tracks which holes of a scorecard still need sending and posts them to the server in one of two
 * ways: while no server match id is known, createBatch sends every scored hole in one request and
 * receives the id; once an id is known, each hole goes through an UploadQueueManager that calls
 * back into submitHoleScore. The data source owns the scorecard, the MatchScore and the dirty-hole
 * set, and this class changes that set in place. An MD5 ledger per match id, kept in memory and on
 * disk through VooCache, records what was last sent for each hole so changed holes can be marked
 * dirty again. A main-thread Handler drives a single 10-second retry task that re-enqueues dirty
 * holes until the set is empty or release() is called. runWhenIdle holds one deferred action that
 * fires only when no batch is being created, no hole is dirty and the queue is empty.
 */
package app.scorecard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.MatchScoreResult;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.mine.mymatch.UploadQueueManager;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.utils.SerializeUtils;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.scorecard3.ScoreCache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 记分卡上传编排层：把 "dirty 洞 → UploadQueueManager 队列 → 网络上传" 这条链路收口。
 *
 * <p>职责：
 * <ul>
 *   <li>持有 dirty 队列（委托给 DataSource）与 UploadQueueManager 的单一实例；</li>
 *   <li>把 "有服务端 matchId" 与 "没有服务端 matchId" 两种形态分别走补传/创建批次；</li>
 *   <li>对外暴露入口：enqueueAllScored / enqueueHoleScore / enqueueDirtyHoles / runWhenIdle /
 *       release；</li>
 *   <li>接受一个可选的 UploadListener 转发每张洞的成功 / 失败。</li>
 * </ul>
 *
 * <p>重试：同一时刻只挂一个待定的 retryTask，10s 后重触发，直到 dirty 清空或被 release 打断。
 */
public class ScorecardSyncManager {

    /** 上传结果监听。 */
    public interface UploadListener {
        /**
         * Called after a single-hole post is accepted, and for every hole of a batch after a
         * create succeeds, even a hole that is then marked dirty again.
         */
        void onUploadSuccess(int holeIndex);
        /**
         * Called when a single-hole post is rejected or fails on the network; batch-creation
         * failures never reach the listener.
         */
        void onUploadFailed(int holeIndex, String message);
    }

    // ─── 依赖 ───
    private final ScorecardDataSource dataSource;
    /**
     * May be null; every call to it is guarded.
     */
    private final UploadListener listener;
    /**
     * Created in the constructor; its task runner sends each queued hole into submitHoleScore
     * through runUploadTask.
     */
    private final UploadQueueManager uploadQueue;
    /**
     * Retries and deferred actions are all posted here, so they run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ─── 内部状态 ───
    /** 当前使用的 matchId。 */
    private String matchId;
    /** true 表示 matchId 是服务端下发ID。 */
    private boolean hasServerMatchId = false;
    /** 创建批次幂等锁：触发 createBatch 时置 true，成功回包 / 失败时恢复 false。 */
    private final AtomicBoolean creating = new AtomicBoolean(false);
    /** 记分卡 MD5 账本，已上传成功的洞的 md5，内存保存并落盘。 */
    private ConcurrentHashMap<Integer, String> holeMd5s = new ConcurrentHashMap<>();

    /** 待执行的任务（UploadQueueManager 空闲 + dirty 队列为空 + !creating 时派发）。 */
    private Runnable pendingAction;

    // ─── 生命周期与重试 ───
    /** release() 后置 true，停止重试。 */
    private volatile boolean released = false;
    /** 是否已有 pending 的重试（只允许一个 mainHandler.postDelayed 排队）。 */
    private volatile boolean retryScheduled = false;
    /** 心跳泵：固定 10s 间隔重试脏洞，直到脏洞清空或被释放。 */
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // A release() that lands after the post but before the run turns this tick into a
            // no-op.
            if (released) return;
            // Cleared before any work so that the scheduleRetryIfDirty call at the end can queue
            // the next tick; if it stayed set, the pump would stop after one run.
            retryScheduled = false;
            java.util.Set<Integer> dirty = dataSource.getDirtyHoles();
            // An empty set ends the pump; a later failure or reconcileDirtyHoles starts it again
            // through scheduleRetryIfDirty.
            if (dirty == null || dirty.isEmpty()) {
                logInfo("脏洞已清空，心跳泵自停");
                return;
            }
            logInfo("心跳泵触发重试: dirty=" + dirty);
            // Re-enqueue first, then ask the queue to process at once, so the tick does not wait
            // on the queue's own timing.
            enqueueDirtyHoles();
            triggerHeartbeat();
            scheduleRetryIfDirty();
        }
    };

    // ════════════════════════════════════════════
    //  构造 / 生命周期
    // ════════════════════════════════════════════

    public ScorecardSyncManager(ScorecardDataSource dataSource, UploadListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
        // Starting id from the data source; restoreMatchIdFromCache may replace it with a server
        // id.
        this.matchId = dataSource.getMatchId();

        // 这里只把网络动作 / 回调对接到 UploadQueueManager，所有编排判断仍留在本类。
        this.uploadQueue = new UploadQueueManager(
                this::runUploadTask,
                callback -> notifyHeartbeatSuccess(callback)
        );
        // Each MD5 the queue reports goes into the ledger and is written to disk.
        this.uploadQueue.setMd5UpdateListener(this::cacheHoleMd5);
        this.uploadQueue.setPauseDuration(2000L);

        // Must run before loadMd5Cache, because the ledger is read under the disk key built from
        // whichever matchId wins here.
        restoreMatchIdFromCache();
        loadMd5Cache();
        logInfo("记分卡上传管理器已初始化" + (hasServerMatchId ? "" + matchId : ""));
    }

    // ════════════════════════════════════════════
    //  静态规则
    // ════════════════════════════════════════════

    public static boolean isValidMatchId(String id) {
        if (id == null || !id.matches("")) return false;
        // 服务端 matchId 不超过 10 位
        return id.length() <= 10;
    }

    // ════════════════════════════════════════════
    //  内部：队列派发 / 回调
    // ════════════════════════════════════════════

    /** 把 UploadTask 转发给具体的服务端提交实现。 */
    private void runUploadTask(UploadQueueManager.UploadTask task,
                               UploadQueueManager.UploadCallback callback) {
        logInfo("" + task.getTaskKey());
        // The forwarder wraps the queue's callback so every hole result also runs
        // dispatchPendingIfIdle.
        submitHoleScore(task.holeIndex, new UploadCallbackForwarder(this, callback));
    }

    private static void notifyHeartbeatSuccess(UploadQueueManager.HeartbeatCallback callback) {
        // Heartbeat success is reported straight back to the queue; no network call is made on
        // this path.
        if (callback != null) callback.onHeartbeatSuccess();
    }

    /** MD5 缓存写入/更新：同时落盘。 */
    private void cacheHoleMd5(int holeIndex, String md5) {
        holeMd5s.put(holeIndex, md5);
        // The whole ledger is written each time, under the current matchId.
        saveMd5CacheToDisk();
    }

    /** 创建批次失败：释放幂等锁并安排重试。 */
    private void onCreateFailed(String reason) {
        // Released first so a later tick can start a new createBatch; if it stayed set, every
        // later batch attempt would return early.
        creating.set(false);
        logError("" + reason);
        scheduleRetryIfDirty();
    }

    // ════════════════════════════════════════════
    //  对外 Getter
    // ════════════════════════════════════════════

    public String getMatchId2() { return matchId; }

    public boolean hasServerMatchId() { return hasServerMatchId; }

    // ════════════════════════════════════════════
    //  日志
    // ════════════════════════════════════════════

    /** 日志输出（空实现）。 */
    private void logInfo(String msg) {}

    private void logError(String msg) {}

    // ════════════════════════════════════════════
    //  MD5 账本 / 缓存（含迁移 / 持久化）
    // ════════════════════════════════════════════

    /** 从磁盘读回当前 matchId 下的 MD5 账本。 */
    private void loadMd5Cache() {
        try {
            Context ctx = dataSource.getContext();
            // Without a context or an id there is no disk key, so the in-memory ledger is left as
            // it is.
            if (ctx == null || matchId == null || matchId.isEmpty()) return;

            // The key is the prefix plus matchId, so each match id has its own ledger entry.
            Object obj = VooCache.get(ctx).getAsObject("playball_scorecard_md5_" + matchId);
            if (obj instanceof java.util.Map) {
                java.util.Map<?, ?> map = (java.util.Map<?, ?>) obj;
                for (java.util.Map.Entry<?, ?> e : map.entrySet()) {
                    // Entries with other key or value types are skipped rather than failing the
                    // load.
                    if (e.getKey() instanceof Integer && e.getValue() instanceof String) {
                        holeMd5s.put((Integer) e.getKey(), (String) e.getValue());
                    }
                }
                logInfo("" + holeMd5s.size() + " 个洞, matchId=" + matchId);
            }
        } catch (Exception e) {
            // A failure part-way keeps the entries already merged.
            logError("读回 MD5 账本失败: " + e.getMessage());
        }
    }

    /** 服务端下发新 MatchId 后，把旧 ID 下的 MD5 迁移到新 ID。 */
    private void migrateMd5CacheTo(String oldId, String newId) {
        try {
            // Nothing to move when there was no old id or it equals the new one.
            if (oldId == null || oldId.isEmpty() || oldId.equals(newId)) return;
            Context ctx = dataSource.getContext();
            if (ctx == null) return;

            Object oldObj = VooCache.get(ctx).getAsObject("playball_scorecard_md5_" + oldId);
            if (oldObj instanceof java.util.Map) {
                java.util.Map<?, ?> oldMap = (java.util.Map<?, ?>) oldObj;
                for (java.util.Map.Entry<?, ?> e : oldMap.entrySet()) {
                    if (e.getKey() instanceof Integer && e.getValue() instanceof String) {
                        // Old entries are merged into the in-memory ledger and overwrite the same
                        // hole indices.
                        holeMd5s.put((Integer) e.getKey(), (String) e.getValue());
                    }
                }
            }
            // The old key is removed even when it held no map.
            VooCache.get(ctx).remove("playball_scorecard_md5_" + oldId);
            // saveMd5CacheToDisk keys on the matchId field, so this writes under the new id only
            // if the caller has already switched matchId, as createBatch does.
            saveMd5CacheToDisk();
            logInfo("" + oldId + " -> " + newId);
        } catch (Exception e) {
            logError("迁移 MD5 账本失败: " + e.getMessage());
        }
    }

    /**
     * 创建批次成功后：把 MatchScore 以新 newId 持久化到 ScoreCache，并清除旧 oldId 下的缓存。
     */
    private void persistLocalCacheTo(String newId, String oldId, MatchScore matchScore) {
        try {
            Context ctx = dataSource.getContext();
            if (ctx == null) return;
            if (matchScore == null) return;

            // 先按新 matchId 写入，再清除旧 matchId 下的缓存
            ScoreCache.getInstance().saveMatchScore(ctx, newId, matchScore);
            // The old entry is dropped only after the new one is written and only when the ids
            // differ, so a same-id call never deletes what it just saved.
            if (oldId != null && !oldId.isEmpty() && !oldId.equals(newId)) {
                ScoreCache.getInstance().removeCached(ctx, oldId);
            }
            logInfo("已持久化本地缓存: matchId=" + newId);
        } catch (Exception e) {
            logError("持久化本地缓存失败: " + e.getMessage());
        }
    }

    private void saveMd5CacheToDisk() {
        try {
            Context ctx = dataSource.getContext();
            if (ctx == null || matchId == null || matchId.isEmpty()) return;
            // Copied into a plain HashMap first, so the cache receives a snapshot rather than the
            // live concurrent map.
            java.util.HashMap<Integer, String> map = new java.util.HashMap<>(holeMd5s);
            VooCache.get(ctx).put("playball_scorecard_md5_" + matchId, map);
        } catch (Exception e) {
            logError("落盘 MD5 账本失败: " + e.getMessage());
        }
    }

    /**
     * 读取缓存的 RoundMatch 值。
     * @return 缓存值（可能为空字符串）。
     */
    private String loadRoundMatchCache() {
        try {
            Context ctx = dataSource.getContext();
            if (ctx == null) return "";
            // Read from ScoreCache preferences under the key RoundMatch, with an empty string as
            // the default.
            return ScoreCache.getInstance().getPreferenceString(ctx, "RoundMatch", "");
        } catch (Exception e) {
            // Errors are swallowed and reported as an empty value.
            logError("" + e.getMessage());
            return "";
        }
    }

    /**
     * 按已有成绩的洞重算 Match 聚合字段（Score / Holes）。
     */
    private void recalcMatchScore(MatchScore matchScore) {
        if (matchScore == null || matchScore.ScorecardList == null || matchScore.ScorecardList.isEmpty()) {
            return;
        }
        try {
            int total = 0;
            int scored = 0;
            for (HoleScore hs : matchScore.ScorecardList) {
                // Only holes that ScoreUtils.isScored accepts are summed; a Score that does not
                // parse as an integer is skipped and not counted in Holes.
                if (!ScoreUtils.isScored(hs)) continue;
                try {
                    total += Integer.parseInt(hs.Score);
                    scored++;
                } catch (NumberFormatException ignore) {}
            }
            // A total of 0 leaves Match untouched, so a card with nothing parsable keeps its
            // earlier Score and Holes. Example: scores 4, 5 and 3 give Score 12 and Holes 3.
            if (total > 0 && matchScore.Match != null) {
                matchScore.Match.Score = String.valueOf(total);
                matchScore.Match.Holes = String.valueOf(scored);
                logInfo("recalcMatchScore: Score=" + total + ", Holes=" + scored);
            }
        } catch (Exception e) {
            logError("recalcMatchScore 异常: " + e.getMessage());
        }
    }

    // ════════════════════════════════════════════
    //  对外命令
    // ════════════════════════════════════════════

    /**
     * 重置 released 标志，按 MD5 账本重新标记脏洞，并在有脏洞时启动重试。
     */
    public void reconcileDirtyHoles() {
        // Clearing released lets the retry pump run again after an earlier release().
        released = false;
        java.util.List<HoleScore> scorecard = dataSource.getScorecardList();
        java.util.Set<Integer> dirty = dataSource.getDirtyHoles();
        // A null list or set ends here with no retry scheduled, although released has already been
        // reset.
        if (scorecard == null || dirty == null) return;

        // The changed set comes from ScoreUtils.findChangedHoles with the ledger; its comparison
        // rule is in ScoreUtils.
        java.util.Set<Integer> corruptedHoles = ScoreUtils.findChangedHoles(scorecard, holeMd5s);
        // 有成绩的洞：与账本不一致则标脏，否则移出脏洞集合
        for (int i = 0; i < scorecard.size(); i++) {
            // Unscored holes are never touched, so an unscored hole already in the set stays
            // dirty.
            if (!ScoreUtils.isScored(scorecard.get(i))) continue;
            if (corruptedHoles.contains(i)) dirty.add(i);
            else dirty.remove(i);
        }
        logInfo("reconcileAndPump: 标脏 " + corruptedHoles.size() + "");
        // Only starts the pump; nothing is enqueued until the first tick 10 seconds later.
        scheduleRetryIfDirty();
    }

    /** 停止重试并释放上传队列。 */
    public void release() {
        // A retryTask that still runs, or a scheduleRetryIfDirty call from a late network
        // callback, sees this flag and stops.
        released = true;
        // Reset so that reconcileDirtyHoles can schedule a retry again after release.
        retryScheduled = false;
        mainHandler.removeCallbacks(retryTask);
        // The queue is released too, so tasks already in it are left to its own release handling.
        uploadQueue.release();
        logInfo("");
    }

    /** 把服务端已有的 matchId 从缓存恢复出来（若缓存可用）。 */
    private void restoreMatchIdFromCache() {
        MatchScore scoreData = dataSource.getMatchScore();
        String fromScore = (scoreData != null && scoreData.Match != null) ? scoreData.Match.Id : null;
        // The id stored on the MatchScore is tried first.
        if (isValidMatchId(fromScore)) {
            hasServerMatchId = true;
            matchId = fromScore;
            logInfo("从缓存恢复服务端MatchId=" + fromScore);
            return;
        }
        // 其次：从独立的 RoundMatch 缓存恢复
        if (scoreData != null && scoreData.Match != null) {
            // The RoundMatch preference is tried only when a Match object exists, because a found
            // id is written back onto it. If both sources fail, matchId stays as the data source
            // gave it and hasServerMatchId stays false, so uploads go through createBatch.
            String cachedId = loadRoundMatchCache();
            if (isValidMatchId(cachedId)) {
                hasServerMatchId = true;
                matchId = cachedId;
                // 回写到对象
                scoreData.Match.Id = cachedId;
                logInfo("" + cachedId
                        + "（对象 Match.Id 被写成 " + fromScore + "");
            }
        }
    }

    /**
     * 把当前所有脏洞加入上传队列。<br/>
     * 有服务端 matchId → 补传；无 → 触发创建批次。
     */
    public void enqueueDirtyHoles() {
        java.util.Set<Integer> dirty = dataSource.getDirtyHoles();
        if (dirty.isEmpty()) {
            logInfo("无脏洞，跳过重试");
            return;
        }
        // Without a server id the dirty holes are not sent one by one; createBatch sends the whole
        // scored card instead.
        if (!hasServerMatchId) {
            logInfo("" + dirty.size() + "");
            createBatch();
            return;
        }
        logInfo("" + dirty.size() + ", holes=" + dirty);
        // 遍历快照：enqueueHoleScore 会修改脏洞集合
        for (Integer h : new java.util.HashSet<>(dirty)) {
            // Each call marks the hole dirty again and queues it with its current MD5.
            enqueueHoleScore(h);
        }
    }

    /** 登记一个待定动作，在创建批次与全部补传都完成后派发。 */
    public void runWhenIdle(Runnable action) {
        // Only one action is held: a new call replaces one not yet run, and null cancels it.
        this.pendingAction = action;
        if (action != null) dispatchPendingIfIdle();
    }

    // ════════════════════════════════════════════
    //  内部：创建批次 / 单洞传
    // ════════════════════════════════════════════

    /**
     * 用全场有成绩的洞创建比赛；成功后记账并补传脏洞。失败由 scheduleRetryIfDirty 唤醒重试。
     */
    private void createBatch() {
        MatchScore matchScore = dataSource.getMatchScore();
        java.util.List<HoleScore> scorecardList = dataSource.getScorecardList();
        // Missing data returns here without scheduling a retry itself.
        if (matchScore == null || matchScore.Match == null || scorecardList == null) {
            logError("创建批次：MatchScore / ScorecardList 为空，放弃本次提交");
            return;
        }

        // 全场有成绩的洞作为本次提交的明细范围
        java.util.Set<Integer> activeHoles = ScoreUtils.findValidHoles(scorecardList);
        // A card with no valid holes creates nothing and leaves creating unset.
        if (activeHoles.isEmpty()) {
            logInfo("创建批次：全场无有效成绩，无需创建比赛");
            return;
        }
        // 幂等锁：用 compareAndSet 保证并发下只有一个 createBatch 真正触发
        if (!creating.compareAndSet(false, true)) {
            logInfo("创建批次已在途，本次跳过，交由心跳泵重试同一个整体");
            return;
        }

        // 先把本次明细标脏，保证失败重试还能捡到
        java.util.Set<Integer> dirty = dataSource.getDirtyHoles();
        dirty.addAll(activeHoles);

        // creating is held from here on, so every exit below must pass through onCreateFailed or
        // the success path to release it.
        try {
            // 在克隆之前重算，保证请求体里的 Match.Score 为最新总杆
            recalcMatchScore(matchScore);
            // The request uses a deep copy, so clearing Id and setting MD5 below leave the live
            // Match unchanged.
            RoundMatch originalMatch = SerializeUtils.deepCopy(matchScore.Match);
            if (originalMatch == null) {
                logError("");
                onCreateFailed("");
                return;
            }
            // The copy is sent without an id; the live Match keeps its local id until the reply
            // arrives.
            originalMatch.Id = "";
            // The MD5 field holds the current time in milliseconds, not a hash.
            originalMatch.MD5 = String.valueOf(System.currentTimeMillis());
            // LinkedHashMap keeps the holes in activeHoles order for the success handler and the
            // log.
            java.util.Map<Integer, String> batchMd5s = new java.util.LinkedHashMap<>();
            MatchScore request = new MatchScore();
            request.Match = originalMatch;
            request.ScorecardList = new java.util.ArrayList<>();

            StringBuilder serials = new StringBuilder();
            for (int h : activeHoles) {
                HoleScore hs = scorecardList.get(h);
                request.ScorecardList.add(hs);
                // The recorded MD5 is the hole as sent, so the success handler can tell whether
                // the hole changed while the request was in flight.
                batchMd5s.put(h, md5Of(hs));
                if (serials.length() > 0) serials.append(",");
                serials.append(hs.Serial).append("").append(hs.Score).append(")");
            }

            // Only fields marked with Gson's @Expose are serialized.
            String bodyJson = new com.google.gson.GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create()
                    .toJson(request);
            String url = AppConfig.getApiBaseUrl() + "viper/newSaveScoreCard";
            logInfo("创建批次上传: holes=" + batchMd5s.size() + "" + batchMd5s.keySet()
                    + ", serials=[" + serials + "]"
                    + ", totalScore=" + originalMatch.Score
                    + ", jsonLen=" + bodyJson.length());

            HttpSender.postRequest(dataSource.getContext(), url, bodyJson, new HttpCallback() {
                @Override
                public void onStart() {}
                @Override
                public void onLoading(long total, long current, boolean isUploading) {}
                @Override
                public void onSuccess(String result) {
                    if (result == null || !result.contains("")) {
                        onCreateFailed("" + (result == null ? "" : result));
                        return;
                    }
                    String serverMatchId = null;
                    try {
                        // A body that fails to parse leaves serverMatchId null and is handled as a
                        // failure below.
                        MatchScoreResult mr = new Gson().fromJson(result, MatchScoreResult.class);
                        serverMatchId = mr.MatchId;
                    } catch (Exception ignore) {}
                    if (serverMatchId == null || serverMatchId.isEmpty()) {
                        onCreateFailed("响应成功但未返回 MatchId");
                        return;
                    }
                    // 重置 creating 幂等锁：此后批次完成，后续心跳泵能正常补传
                    creating.set(false);
                    // The old id is kept for moving the ledger and cache and for the data source
                    // callback.
                    String oldMatchId = matchId;
                    matchId = serverMatchId;
                    // From here on, enqueueHoleScore and submitHoleScore take the per-hole path.
                    hasServerMatchId = true;
                    // Written to the live Match so later single-hole copies and the persisted
                    // cache carry the server id.
                    matchScore.Match.Id = serverMatchId;
                    logInfo("" + serverMatchId);

                    // 迁移 MD5 账本 + 持久化本地缓存
                    migrateMd5CacheTo(oldMatchId, serverMatchId);
                    persistLocalCacheTo(serverMatchId, oldMatchId, matchScore);
                    dataSource.onMatchIdChanged(oldMatchId, serverMatchId);

                    java.util.Set<Integer> dirty = dataSource.getDirtyHoles();
                    for (java.util.Map.Entry<Integer, String> e : batchMd5s.entrySet()) {
                        int idx = e.getKey();
                        String md5 = e.getValue();
                        if (md5 != null && !md5.isEmpty()) holeMd5s.put(idx, md5);
                        // A hole no longer in the list counts as changed and stays dirty.
                        HoleScore curHs = (idx >= 0 && idx < scorecardList.size())
                                ? scorecardList.get(idx) : null;
                        // Example: hole 3 is sent with score 4 and edited to 5 before the reply
                        // arrives, so its MD5 differs and it stays dirty for the per-hole path.
                        if (curHs == null || !md5.equals(md5Of(curHs))) {
                            dirty.add(idx);   // 提交后成绩已变更：交由补传流程处理
                        } else {
                            dirty.remove(idx);
                        }
                        // The listener hears success for every batch hole, including holes kept
                        // dirty.
                        if (listener != null) listener.onUploadSuccess(idx);
                    }
                    // 与账本不一致的洞：也标脏，走补传流程
                    java.util.Set<Integer> changedHoles = ScoreUtils.findChangedHoles(scorecardList, holeMd5s);
                    for (int idx : changedHoles) dirty.add(idx);
                    // The ledger is saved once, after every batch entry has been recorded.
                    saveMd5CacheToDisk();
                    logInfo("创建批次完成: 记账 " + batchMd5s.size()
                            + "" + dirty);
                    // 补传剩余脏洞，尝试派发待定动作，仍有脏洞时安排重试
                    enqueueDirtyHoles();
                    // Fires the pending action only if enqueueDirtyHoles left nothing dirty and
                    // the queue empty.
                    dispatchPendingIfIdle();
                    scheduleRetryIfDirty();
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    // A network failure releases the lock and schedules a retry; the holes stay
                    // dirty from before the request.
                    onCreateFailed("" + msg);
                }
            });
        } catch (Exception e) {
            // An exception while building the request also releases the lock through
            // onCreateFailed.
            onCreateFailed("" + e);
        }
    }

    /**
     * 上传单洞成绩；尚无服务端 matchId 时改为触发创建批次并回报失败。
     */
    private void submitHoleScore(final int holeIndex, final UploadQueueManager.UploadCallback callback) {
        logInfo("submitHoleScore: holeIndex=" + holeIndex + ", hasServerMatchId=" + hasServerMatchId);
        java.util.List<HoleScore> scorecardList = dataSource.getScorecardList();
        // Reported to the queue as success, so nothing is sent and the hole is not marked dirty
        // again on this path.
        if (scorecardList == null || holeIndex >= scorecardList.size() || holeIndex < 0) {
            logInfo("holeIndex=" + holeIndex + " 越界或列表为空");
            if (callback != null) callback.onUploadSuccess(holeIndex);
            return;
        }
        HoleScore holeScore = scorecardList.get(holeIndex);
        // A Score that is null or the string 0 counts as unscored and is also reported as success.
        if (holeScore == null || holeScore.Score == null || "0".equals(holeScore.Score)) {
            logInfo("" + holeIndex + " 无有效成绩，跳过");
            if (callback != null) callback.onUploadSuccess(holeIndex);
            return;
        }
        MatchScore scoreData = dataSource.getMatchScore();
        // Missing match data is a failure with an empty message; the hole is not marked dirty
        // again on this path.
        if (scoreData == null || scoreData.Match == null) {
            logInfo("MatchScore 或 RoundMatch 为空");
            if (callback != null) {
                callback.onUploadFailed(holeIndex, "");
            }
            return;
        }
        // 服务端尚未创建 matchId：不提交单洞成绩，触发创建批次，由心跳泵后续补传
        if (!hasServerMatchId) {
            logError("" + holeIndex + "");
            createBatch();
            // The queue hears failure for this hole; the hole was marked dirty in enqueueHoleScore
            // before it was queued.
            if (callback != null) callback.onUploadFailed(holeIndex, "");
            return;
        }
        // 每次上传前重算聚合，保证 Match.Score 为最新总杆
        recalcMatchScore(scoreData);
        // Deep copy again, so the Id and MD5 set for the request leave the live Match unchanged.
        RoundMatch copyMatch = SerializeUtils.deepCopy(scoreData.Match);
        if (copyMatch == null) {
            logError("submitHoleScore: RoundMatch 克隆失败，hole=" + holeIndex + "");
            if (callback != null) {
                callback.onUploadFailed(holeIndex, "");
            }
            return;
        }
        MatchScore requestData = new MatchScore();
        requestData.Match = copyMatch;
        // 使用服务端下发的 matchId
        copyMatch.Id = matchId;
        // As in createBatch, MD5 holds the send time in milliseconds.
        copyMatch.MD5 = String.valueOf(System.currentTimeMillis());
        requestData.ScorecardList = new java.util.ArrayList<>();
        // Only this one hole goes into the request's scorecard list.
        requestData.ScorecardList.add(holeScore);

        String paramJson = new com.google.gson.GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJson(requestData);
        String url = AppConfig.getApiBaseUrl() + "viper/newSaveScoreCard";
        logInfo(""+holeIndex+", serial=" + holeScore.Serial
                    + ", score=" + holeScore.Score + ", putting=" + holeScore.Putting
                    + ", penalty=" + holeScore.Penalty + ", branchId=" + holeScore.BranchId
                    + ", fairwayId=" + holeScore.FairwayId + "" + holeScore.Par
                    + ", oper=" + holeScore.Oper + ", matchId=" + matchId
                    + ", jsonLen=" + paramJson.length());
        logInfo("" + paramJson);
        HttpSender.postRequest(dataSource.getContext(), url, paramJson, new HttpCallback() {
            @Override
            public void onStart() {}
            @Override
            public void onLoading(long total, long current, boolean isUploading) {}
            @Override
            public void onSuccess(String result) {
                logInfo(""+holeIndex+", response=" + result);
                boolean isSuccess = false;
                if (result != null && result.contains("")) {
                    isSuccess = true;
                }
                if (isSuccess) {
                    logInfo("" + holeIndex);
                    // Success removes the hole from the dirty set, then notifies the queue and the
                    // listener and checks whether other holes still need a retry.
                    dataSource.getDirtyHoles().remove(holeIndex);
                    if (callback != null) callback.onUploadSuccess(holeIndex);
                    if (listener != null) listener.onUploadSuccess(holeIndex);
                    scheduleRetryIfDirty();
                } else {
                    String msg = result != null ? result : "";
                    logError("" + holeIndex + ", " + msg);
                    // A rejected post puts the hole back in the dirty set so the 10-second pump
                    // retries it.
                    dataSource.getDirtyHoles().add(holeIndex);
                    if (callback != null) callback.onUploadFailed(holeIndex, msg);
                    if (listener != null) listener.onUploadFailed(holeIndex, msg);
                    scheduleRetryIfDirty();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                logError("上传网络失败: hole=" + holeIndex + ", " + msg);
                // A network failure also puts the hole back in the dirty set and reports the
                // failure to both callbacks.
                dataSource.getDirtyHoles().add(holeIndex);
                if (callback != null) callback.onUploadFailed(holeIndex, msg);
                if (listener != null) listener.onUploadFailed(holeIndex, msg);
                scheduleRetryIfDirty();
            }
        });
    }

    // ════════════════════════════════════════════
    //  内部工具
    // ════════════════════════════════════════════

    /** 触发心跳泵：立即流转一次上传队列。 */
    public void triggerHeartbeat() {
        // Public so the retry tick and outside callers can push the queue without waiting on its
        // own timing.
        uploadQueue.triggerImmediateHeartbeatAndProcess();
    }

    /** 计算 md5（委托到 ScoreUtils）。 */
    private String md5Of(HoleScore hs) {
        return ScoreUtils.computeMd5(hs);
    }

    /**
     * 在条件满足时立即派发 pendingAction：
     * UploadQueueManager idle + dirty 为空 + !creating → 派发并清空。
     */
    public void dispatchPendingIfIdle() {
        if (pendingAction == null) return;
        // The batch lock is checked first, so an action never runs while a create is in flight.
        if (creating.get()) return;
        java.util.Set<Integer> dirty = dataSource.getDirtyHoles();
        if (dirty != null && !dirty.isEmpty()) return;
        // Checked last, so tasks still in the queue hold the action back even when the dirty set
        // is empty.
        if (!uploadQueue.isEmpty()) return;
        Runnable r = pendingAction;
        // Cleared before posting so the action runs at most once, even if this is called again
        // before it runs.
        pendingAction = null;
        // Posted to the main-thread handler, so it runs there whichever thread called in.
        mainHandler.post(r);
    }

    /**
     * 检查 dirty 是否还有未提交洞。<br/>
     * 是 → 挂一个 retryTask 10s 后重触发，直到 dirty 清空或被 release 打断。
     */
    private void scheduleRetryIfDirty() {
        if (released) return;
        // Only one retryTask waits at a time; calls made while one is pending do nothing.
        if (retryScheduled) return;
        java.util.Set<Integer> dirty = dataSource.getDirtyHoles();
        if (dirty == null || dirty.isEmpty()) return;
        // Set before posting; retryTask clears it when it runs, and release() clears it when
        // cancelling.
        retryScheduled = true;
        mainHandler.postDelayed(retryTask, 10_000L);
    }

    /**
     * 清空 matchId 下落盘的 MD5 缓存。
     */
    public void clearMd5Cache() {
        try {
            Context ctx = dataSource.getContext();
            if (ctx == null) return;
            // Falls back to the data source id when matchId is empty; only the disk entry is
            // removed, and the in-memory ledger is not cleared here.
            String key = matchId != null && !matchId.isEmpty() ? matchId : dataSource.getMatchId();
            if (key == null || key.isEmpty()) return;
            VooCache.get(ctx).remove("playball_scorecard_md5_" + key);
            logInfo("" + key);
        } catch (Exception e) {
            logError("清理 MD5 账本失败: " + e.getMessage());
        }
    }

    /**
     * 把所有带分数的洞入队（无服务端ID时由 enqueueHoleScore 转为创建批次）。
     */
    public void enqueueAllScored() {
        java.util.List<HoleScore> scorecardList = dataSource.getScorecardList();
        if (scorecardList == null) return;
        int enqueued = 0;
        for (int i = 0; i < scorecardList.size(); i++) {
            HoleScore hs = scorecardList.get(i);
            // Same unscored rule as enqueueHoleScore: a null Score or the string 0 is skipped.
            if (hs == null || hs.Score == null || "0".equals(hs.Score)) continue;
            // Without a server id each call reaches createBatch, but while the first batch is in
            // flight the creating lock makes the others return early.
            enqueueHoleScore(i);
            enqueued++;
        }
        logInfo("入队所有有成绩的洞: count=" + enqueued + ", hasServerMatchId=" + hasServerMatchId);
    }

    /**
     * 把单洞成绩入队。
     * <p>有服务端 matchId → 直接入 UploadQueueManager；
     * 无服务端 matchId → 交给 createBatch 整体提交。
     */
    public void enqueueHoleScore(int holeIndex) {
        java.util.List<HoleScore> scorecardList = dataSource.getScorecardList();
        if (scorecardList == null || holeIndex >= scorecardList.size() || holeIndex < 0) return;
        HoleScore holeScore = scorecardList.get(holeIndex);
        if (holeScore == null || holeScore.Score == null || "0".equals(holeScore.Score)) return;

        // 把洞标脏：下轮心跳泵可捡起补提
        dataSource.getDirtyHoles().add(holeIndex);

        if (!hasServerMatchId) {
            // 服务端尚未创建比赛，不单洞提交，交给 createBatch 整体提交
            logInfo(""
                    + holeIndex + "");
            createBatch();
            return;
        }

        String useMatchId = (matchId != null && !matchId.isEmpty()) ? matchId : dataSource.getMatchId();
        // With no usable id the hole stays dirty and only a retry is scheduled.
        if (useMatchId == null || useMatchId.isEmpty()) {
            logError("enqueueHoleScore: matchId 为空，hole=" + holeIndex + "");
            scheduleRetryIfDirty();
            return;
        }

        String holeMd5 = md5Of(holeScore);
        // The queue receives the match id, the hole index and the hole's current MD5; the other
        // arguments are fixed at 0 and 1.
        uploadQueue.enqueue(useMatchId, 0, 1, holeIndex, 0, holeMd5);
        logInfo("" + holeIndex + ", serial=" + holeScore.Serial);
    }

    // ════════════════════════════════════════════
    //  数据源接口
    // ════════════════════════════════════════════

    /**
     * 本管理器读取记分卡数据的来源。
     */
    public interface ScorecardDataSource {
        /** 当前 matchId。 */
        String getMatchId();
        /** 所属上下文。 */
        Context getContext();
        /** 当前全量成绩。 */
        java.util.List<HoleScore> getScorecardList();
        /** MatchScore 容器。 */
        MatchScore getMatchScore();
        /** 待补传的洞索引集合（管理器原地修改）。 */
        java.util.Set<Integer> getDirtyHoles();
        /** 创建批次得到服务端 matchId 后回调旧、新 matchId。 */
        void onMatchIdChanged(String oldMatchId, String newMatchId);
    }
}
