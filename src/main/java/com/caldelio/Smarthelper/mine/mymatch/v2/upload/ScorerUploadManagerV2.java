/*
 * Uploads one golf hole's scorecards, for every player who has played it, as a single JSON
 * request, with an UploadQueueManager scheduling the uploads. A host passes in players, match,
 * holes, shot records and a shared dirty-hole set through DataProvider, and receives results
 * through Listener. enqueueUpload marks a hole dirty and queues it. The queue later calls
 * submitHoleScore, which groups the shots by player, builds the payload and sends it, clearing the
 * dirty mark on success and setting it on failure. retryDirtyHoles compares fresh MD5 digests with
 * the cached ones to drop unchanged holes or requeue changed ones.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.NetworkTestHelper;
import com.caldelio.Smarthelper.mine.mymatch.UploadQueueManager;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * V2 上传管理器
 * <p>
 * 负责取杆点上传的逻辑：
 * - 上传入队（委托UploadQueueManager）
 * - submitHoleScore JSON构建
 * - MD5缓存管理
 * - 脏洞保存与重试
 */
public class ScorerUploadManagerV2 {

    private static final String TAG = "ScorerV2.Upload";
    private static final boolean DEBUG = false;

    // ==================== 回调接口 ====================

    /**
     * 数据提供者接口
     * Manager通过此接口获取数据
     */
    public interface DataProvider {
        List<ResultGroupPlayers.PlayerData> getPlayers();
        MyMatchItem getCurrentMatch();
        List<Hole> getAllHolesData();
        /**
         * Keyed by hole index. Each list's order is treated as shot order: it decides which
         * REGULAR record counts as the tee shot, the track serial numbers, the last known
         * coordinates and the MD5 digest.
         */
        Map<Integer, List<ShotRecord>> getHoleScoreRecords();
        /**
         * This manager adds to, removes from, adds all to and clears this set directly, from the
         * calling thread and from the retry thread, so its changes only last if the provider
         * returns the same live set on every call.
         */
        Set<Integer> getDirtyHoles();
        Context getContext();
    }

    /**
     * 结果监听器
     */
    public interface Listener {
        /**
         * Invoked after the queue's own callback has been told, so queue bookkeeping runs first
         * and the host hears the result second.
         */
        void onUploadSuccess(int holeIndex);
        void onUploadFailed(int holeIndex, String errorMsg);
        /**
         * Fired after md5Cache already holds the new value, so a listener reading getCachedMd5
         * here sees the updated digest.
         */
        void onMd5Updated(int holeIndex, String md5);
    }

    // ==================== 成员变量 ====================

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DataProvider dataProvider;

    /**
     * Created once in the constructor and owned by this manager; release and clear are passed
     * straight through to it.
     */
    private final UploadQueueManager queueManager;
    private final Listener listener;

    // MD5缓存：holeIndex -> md5
    private Map<Integer, String> md5Cache = new ConcurrentHashMap<>();

    // ==================== 构造函数 ====================

    /**
     * @param dataProvider 数据提供者
     * @param listener     结果监听器
     */
    public ScorerUploadManagerV2(DataProvider dataProvider,
                                  Listener listener) {
        this.dataProvider = dataProvider;
        this.listener = listener;

        // 初始化队列管理器，传入心跳回调
        this.queueManager = new UploadQueueManager(
                // 上传回调
                (task, callback) -> {
                    // The queue's upload action: it runs the real submit and fans the single
                    // result out to both the queue's callback and the host listener.
                    logDebug("执行上传: " + task.getTaskKey());
                    submitHoleScore(task.holeIndex, new UploadQueueManager.UploadCallback() {
                        @Override
                        public void onUploadSuccess(int holeIndex) {
                            if (callback != null) {
                                callback.onUploadSuccess(holeIndex);
                            }
                            if (listener != null) {
                                listener.onUploadSuccess(holeIndex);
                            }
                        }

                        @Override
                        public void onUploadFailed(int holeIndex, String error) {
                            if (callback != null) {
                                callback.onUploadFailed(holeIndex, error);
                            }
                            if (listener != null) {
                                listener.onUploadFailed(holeIndex, error);
                            }
                        }
                    });
                },
                // 心跳回调
                callback -> {
                    // The heartbeat reports success at once and makes no request of its own.
                    if (callback != null) {
                        callback.onHeartbeatSuccess();
                    }
                }
        );

        // 设置MD5更新监听器
        queueManager.setMd5UpdateListener((holeIndex, md5) -> {
            // The cache is updated before the listener is told, so a later retryDirtyHoles
            // compares against this digest.
            md5Cache.put(holeIndex, md5);
            if (listener != null) {
                listener.onMd5Updated(holeIndex, md5);
            }
        });

        // 设置心跳间隔切换监听器
        queueManager.setHeartbeatIntervalListener(new UploadQueueManager.HeartbeatIntervalListener() {
            @Override
            public void onSwitchToActive() {
                logDebug("队列切换到活跃模式");
            }

            @Override
            public void onSwitchToIdle() {
                logDebug("队列切换到空闲模式");
            }
        });

        logDebug("上传管理器已初始化");
    }

    // ==================== 公开方法 ====================

    /**
     * 入队上传
     *
     * @param holeIndex 球洞索引
     * @param fairwayId 球洞ID（HoleId）
     * @param md5       当前计算的MD5
     */
    public void enqueueUpload(int holeIndex, int fairwayId, String md5) {
        MyMatchItem currentMatch = dataProvider.getCurrentMatch();
        // With no current match nothing is queued, and the hole is not marked dirty either, so
        // retryDirtyHoles will not pick it up later.
        if (currentMatch == null) {
            return;
        }

        String matchId = String.valueOf(currentMatch.MatchId);
        int groupId = getGroupId();
        int round = getRound();

        // 加入脏洞Set
        dataProvider.getDirtyHoles().add(holeIndex);

        queueManager.enqueue(matchId, groupId, round, holeIndex, fairwayId, md5);
        logDebug("入队上传: hole=" + holeIndex + ", fairway=" + fairwayId);
    }

    /**
     * 计算当前MD5（不更新缓存）
     *
     * @param holeIndex 球洞索引
     * @return 当前MD5，如果无数据则返回空字符串
     */
    public String calculateCurrentMd5(int holeIndex) {
        List<ShotRecord> records = dataProvider.getHoleScoreRecords().get(holeIndex);
        // Returns an empty string when the hole has no records. Unlike the queue's MD5 listener,
        // this never writes md5Cache.
        return calculateMd5(records);
    }

    /**
     * 获取队列中待处理的任务数量
     */
    public int getPendingCount() {
        return queueManager.getPendingCount();
    }

    /**
     * 检查队列是否空
     */
    public boolean isEmpty() {
        return queueManager.isEmpty();
    }

    /**
     * 检查球洞是否有任一球员REGULAR杆数>=2
     *
     * @param holeIndex 球洞索引
     */
    public boolean isHoleScoreComplete(int holeIndex) {
        // The count is per player, not per hole. For example, two players with one REGULAR record
        // each give false, while a single player with two REGULAR records gives true as soon as
        // the second one is seen.
        List<ShotRecord> records = dataProvider.getHoleScoreRecords().get(holeIndex);
        if (records != null && !records.isEmpty()) {
            Map<Integer, Integer> regularCounts = new HashMap<>();
            for (ShotRecord record : records) {
                if (record.shotType == ShotType.REGULAR) {
                    int count = regularCounts.getOrDefault(record.playerIndex, 0) + 1;
                    regularCounts.put(record.playerIndex, count);
                    if (count >= 2) {
                        return true;
                    }
                }
            }
            // Reached only when records exist but no player has two REGULAR shots. An absent or
            // empty list falls through to false directly.
            logDebug("isHoleScoreComplete: 球洞" + holeIndex + " 所有球员REGULAR<2, " + regularCounts);
        }
        return false;
    }

    /**
     * 标记脏洞
     *
     * @param holeIndex 球洞索引
     */
    public void markDirty(int holeIndex) {
        dataProvider.getDirtyHoles().add(holeIndex);
    }

    /**
     * 获取缓存的MD5
     *
     * @param holeIndex 球洞索引
     * @return MD5值，没有则返回null
     */
    public String getCachedMd5(int holeIndex) {
        return md5Cache.get(holeIndex);
    }

    /**
     * 恢复MD5缓存
     *
     * @param cache MD5缓存Map
     */
    public void restoreMd5Cache(Map<Integer, String> cache) {
        // A null argument leaves the current cache untouched. Otherwise the entries are copied
        // into a fresh concurrent map that replaces the old one.
        if (cache != null) {
            md5Cache = new ConcurrentHashMap<>(cache);
        }
    }

    /**
     * 恢复脏洞列表
     *
     * @param dirtyHoles 脏洞集合
     */
    public void restoreDirtyHoles(Set<Integer> dirtyHoles) {
        if (dirtyHoles != null) {
            // Merges into the provider's set rather than replacing it, so holes already marked
            // dirty stay dirty.
            dataProvider.getDirtyHoles().addAll(dirtyHoles);
        }
    }

    /**
     * 清除队列和脏洞数据
     */
    public void clear() {
        // md5Cache is not touched here, so cached digests survive a clear.
        queueManager.clear();
        dataProvider.getDirtyHoles().clear();
    }

    /**
     * 触发立即心跳并处理队列
     */
    public void triggerImmediateProcess() {
        queueManager.triggerImmediateHeartbeatAndProcess();
    }

    /**
     * 释放资源
     */
    public void release() {
        queueManager.release();
        logDebug("上传管理器已释放");
    }

    // ==================== 脏洞重试检测 ====================

    /**
     * 脏洞重试检测
     * 遍历所有脏洞，重算MD5与MD5缓存比较：
     * - 一致 → 从脏洞移除
     * - 不一致 → 加入上传队列填补空缺
     */
    public void retryDirtyHoles() {
        Set<Integer> dirtyHoles = dataProvider.getDirtyHoles();
        // An empty set returns at once, without starting a thread.
        if (dirtyHoles.isEmpty()) {
            logDebug("无脏洞，跳过重试");
            return;
        }

        // 脏洞快照
        Set<Integer> dirtyHolesCopy = new HashSet<>(dirtyHoles);
        logDebug("开始检查脏洞, 数量=" + dirtyHolesCopy.size());

        // 获取数据快照（在后台线程中使用）
        Map<Integer, List<ShotRecord>> holeScoreRecordsCopy =
                new HashMap<>(dataProvider.getHoleScoreRecords());

        // 在后台线程执行MD5计算和比较
        new Thread(() -> {
            for (int holeIndex : dirtyHolesCopy) {
                List<ShotRecord> records = holeScoreRecordsCopy.get(holeIndex);

                // A dirty hole with no records, or whose digest comes out empty, is skipped and
                // stays in the dirty set.
                if (records == null || records.isEmpty()) {
                    continue;
                }

                String currentMd5 = calculateMd5(records);
                if (currentMd5.isEmpty()) {
                    continue;
                }

                String cachedMd5 = md5Cache.get(holeIndex);

                // A null cached value also counts as different. For example, a hole that has never
                // had an MD5 reported is always requeued.
                if (!currentMd5.equals(cachedMd5)) {
                    // MD5不一致，需要重新入队上传
                    logDebug("脏洞" + holeIndex + " MD5不一致，重新入队上传");

                    Hole hole = getHoleByIndex(holeIndex);
                    // Falls back to fairway id 0 when the hole is out of range or has no HoleId.
                    int fairwayId = hole != null && hole.HoleId != null ?
                            Integer.parseInt(hole.HoleId) : 0;

                    // 回到主线程入队
                    final int hi = holeIndex;
                    final int fid = fairwayId;
                    final String md5 = currentMd5;
                    // Posting back to the main thread keeps dirty-set additions and queue enqueues
                    // on one thread. Copies are held in final locals because the loop variable is
                    // captured by the lambda.
                    mainHandler.post(() -> enqueueUpload(hi, fid, md5));
                } else {
                    logDebug("脏洞" + holeIndex + " MD5一致，无需重传");
                    // The digest matches what the queue last reported for this hole, so the dirty
                    // mark is dropped here on the worker thread.
                    dataProvider.getDirtyHoles().remove(holeIndex);
                }
            }
        }, "V2-DirtyHoles-Retry").start();
    }

    // ==================== 上传执行逻辑 ====================

    /**
     * 上传整洞成绩到 VooTourAction
     * <p>
     * JSON结构：
     * {
     * "GroupScores": [
     * {
     * "ScorecardList": [每个球员的成绩]
     * }
     * ]
     * }
     */
    private void submitHoleScore(int holeIndex, UploadQueueManager.UploadCallback callback) {
        logDebug("submitHoleScore: holeIndex=" + holeIndex);

        List<ShotRecord> records = dataProvider.getHoleScoreRecords().get(holeIndex);
        // No records means nothing to send. It is reported as success so that the queue task
        // completes instead of retrying forever.
        if (records == null || records.isEmpty()) {
            logDebug("球洞" + holeIndex + "无击球记录，视为成功");
            if (callback != null) {
                callback.onUploadSuccess(holeIndex);
            }
            return;
        }

        // 复制数据
        List<ShotRecord> recordsCopy = new ArrayList<>(records);

        List<Hole> allHolesData = dataProvider.getAllHolesData();
        // Checked before allHolesData.get further down, so an index past the end fails the task
        // instead of throwing.
        if (holeIndex >= allHolesData.size()) {
            logError("球洞索引越界: " + holeIndex);
            if (callback != null) {
                callback.onUploadFailed(holeIndex, "球洞索引越界");
            }
            return;
        }

        MyMatchItem currentMatch = dataProvider.getCurrentMatch();
        List<ResultGroupPlayers.PlayerData> players = dataProvider.getPlayers();

        if (currentMatch == null || players == null) {
            if (callback != null) {
                callback.onUploadFailed(holeIndex, "数据不完整");
            }
            return;
        }

        Hole hole = allHolesData.get(holeIndex);
        // A missing HolePar defaults to par 4, and a missing HoleId defaults to fairway id 0.
        int holePar = hole.HolePar != null ? Integer.parseInt(hole.HolePar) : 4;
        int fairwayID = hole.HoleId != null ? Integer.parseInt(hole.HoleId) : 0;

        // 根据球洞索引判断前9还是后9
        int branchID;
        // Indexes 0 to 8 use the match's front-nine branch and the rest use the back-nine branch,
        // with 101 and 102 when the match gives 0. For example, index 9 gives serial 10 and uses
        // InId.
        if (holeIndex < 9) {
            branchID = currentMatch.OutId != 0 ? currentMatch.OutId : 101;
        } else {
            branchID = currentMatch.InId != 0 ? currentMatch.InId : 102;
        }
        int serial = holeIndex + 1;

        int groupID = getGroupId();
        int round = getRound();

        // 按玩家索引分组
        Map<Integer, List<ShotRecord>> recordsByPlayer = new HashMap<>();
        for (ShotRecord record : recordsCopy) {
            recordsByPlayer.computeIfAbsent(record.playerIndex, k -> new ArrayList<>()).add(record);
        }

        // 构建嵌套JSON
        String jsonString = buildGroupScoresJson(
                currentMatch, players, recordsByPlayer,
                groupID, round, branchID, fairwayID, serial, holePar
        );
        logDebug("上传JSON长度=" + jsonString.length());

        // [网络测试] 检查是否应该拦截上传请求
        if (!NetworkTestHelper.simulateNetworkRequest()) {
            logError("[网络测试] 拦截上传请求，模拟失败: hole=" + holeIndex);

            // 模拟失败：加入脏洞，回调失败
            dataProvider.getDirtyHoles().add(holeIndex);
            if (callback != null) {
                callback.onUploadFailed(holeIndex, "网络测试：模拟失败");
            }
            return;
        }

        VooTourAction.getInstance().saveScoreCards(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                logDebug("✅ 上传成功: hole=" + holeIndex);
                // A confirmed save is the only place a hole leaves the dirty set during upload.
                dataProvider.getDirtyHoles().remove(holeIndex);
                if (callback != null) {
                    callback.onUploadSuccess(holeIndex);
                }
            }

            @Override
            public void onFail(Object data) {
                String errorMsg = (data != null) ? data.toString() : "网络请求失败";
                logError("❌ 上传失败(onFail): hole=" + holeIndex + ", " + errorMsg);
                dataProvider.getDirtyHoles().add(holeIndex);
                if (callback != null) {
                    callback.onUploadFailed(holeIndex, errorMsg);
                }
            }

            @Override
            public void onError(String error) {
                // For an ERR.22 error only a log call is made: the dirty set is left as it is and
                // no callback is invoked for this task.
                if (error != null && error.contains("ERR.22")) {
                    // Token失效，跳过重试但允许继续记分
                    logError("Token失效(ERR.22)，跳过重试，允许继续记分");
                } else {
                    logError("❌ 上传失败(onError): hole=" + holeIndex + ", " + error);
                    dataProvider.getDirtyHoles().add(holeIndex);
                    if (callback != null) {
                        callback.onUploadFailed(holeIndex, error);
                    }
                }
            }
        }, jsonString);
    }

    /**
     * 构建GroupScores JSON
     * <p>
     * 结构：
     * {
     * "GroupScores": [{
     * "ScorecardList": [{
     * "PlayerId": int,
     * "MatchId": long,
     * "GroupId": int,
     * "Round": int,
     * "CourseId": int,
     * "BranchId": int,
     * "FairwayId": int,
     * "Serial": int,
     * "TeeType": int,
     * "Longitude": double,
     * "Latitude": double,
     * "Par": int,
     * "Score": int,
     * "Putting": int,
     * "Penalty": int,
     * "DA": int,
     * "Gir": int,
     * "Status": int,
     * "TrackRecordList": [...]
     * }]
     * }]
     * }
     */
    private String buildGroupScoresJson(MyMatchItem currentMatch,
                                         List<ResultGroupPlayers.PlayerData> players,
                                         Map<Integer, List<ShotRecord>> recordsByPlayer,
                                         int groupID, int round, int branchID,
                                         int fairwayID, int serial, int holePar) {
        // The JSON is built by hand, so every comma is placed explicitly, and numeric fields are
        // appended without quotes.
        StringBuilder json = new StringBuilder();
        json.append("{\"GroupScores\":[{");
        json.append("\"ScorecardList\":[");

        boolean firstPlayer = true;
        // Players appear in the order the HashMap iterates over them, not in player-index order.
        // If no player qualifies, ScorecardList is an empty array.
        for (Map.Entry<Integer, List<ShotRecord>> entry : recordsByPlayer.entrySet()) {
            int playerIndex = entry.getKey();
            List<ShotRecord> playerRecords = entry.getValue();

            // Records whose playerIndex has no matching entry in players are left out of the
            // payload.
            if (playerIndex >= players.size()) {
                continue;
            }

            // 完成判断：REGULAR杆数>=2
            if (!isPlayerHoleComplete(playerRecords)) {
                logDebug("球员" + playerIndex + " 未完成该洞（REGULAR<2），跳过上传");
                continue;
            }

            ResultGroupPlayers.PlayerData player = players.get(playerIndex);
            int playerId = player.PlayerId;

            // 从TrackRecordList计算统计数据
            int regularCount = 0;
            int putterCount = 0;
            int penaltyCount = 0;
            int score = 0;
            int firstTeeDA = 0;

            for (ShotRecord record : playerRecords) {
                if (record.shotType == ShotType.REGULAR) {
                    regularCount++;
                    // Penalties are summed only from REGULAR records, including the tee record,
                    // even though the tee adds nothing to score.
                    penaltyCount += record.penaltyCount;
                    if (regularCount == 1) {
                        // 首个REGULAR记录不计入杆数
                        firstTeeDA = record.fairwayHit;
                        continue;
                    }
                    score++;
                } else if (record.shotType == ShotType.PUTT) {
                    putterCount++;
                    score++;
                }
            }
            score += penaltyCount;

            // Strokes to the green are score minus putts minus penalties, and must be at most par
            // minus 2. For example, score 4, putts 2, penalty 1 on par 4 gives 1 <= 2, so Gir is
            // 1.
            boolean hasGIR = score > 0 && (score - putterCount - penaltyCount) <= (holePar - 2);

            // 获取球员最后一杆坐标
            double playerLongitude = 0.0;
            double playerLatitude = 0.0;
            // Scans backwards for the latest record whose latitude and longitude are both greater
            // than zero. If none qualifies, 0.0 is sent for both.
            for (int i = playerRecords.size() - 1; i >= 0; i--) {
                ShotRecord record = playerRecords.get(i);
                if (record.latitude > 0 && record.longitude > 0) {
                    playerLongitude = record.longitude;
                    playerLatitude = record.latitude;
                    break;
                }
            }

            // The comma comes before every entry except the first one written, so skipped players
            // never leave a stray or doubled comma.
            if (!firstPlayer) {
                json.append(",");
            }
            firstPlayer = false;

            json.append("{");
            json.append("\"PlayerId\":").append(playerId).append(",");
            json.append("\"MatchId\":").append(currentMatch.MatchId).append(",");
            json.append("\"GroupId\":").append(groupID).append(",");
            json.append("\"Round\":").append(round).append(",");
            json.append("\"CourseId\":").append(currentMatch.CourseId).append(",");
            json.append("\"BranchId\":").append(branchID).append(",");
            json.append("\"FairwayId\":").append(fairwayID).append(",");
            json.append("\"Serial\":").append(serial).append(",");
            json.append("\"TeeType\":1,");
            json.append("\"Longitude\":").append(playerLongitude).append(",");
            json.append("\"Latitude\":").append(playerLatitude).append(",");
            json.append("\"Par\":").append(holePar).append(",");
            json.append("\"Score\":").append(score).append(",");
            json.append("\"Putting\":").append(putterCount).append(",");
            json.append("\"Penalty\":").append(penaltyCount).append(",");
            json.append("\"DA\":").append(firstTeeDA).append(",");
            json.append("\"Gir\":").append(hasGIR ? 1 : 0).append(",");
            json.append("\"Status\":1,");

            // 构建TrackRecordList
            json.append("\"TrackRecordList\":[");

            int serialNum = 0;
            double prevLon = 0.0, prevLat = 0.0;
            boolean firstTrack = true;

            // 预先提取首杆或Serial2的FairwayHit用于TrackRecord规则
            int firstTeeDAForTrack = 0;
            // If the second REGULAR has a non-zero fairwayHit, it wins. Otherwise the tee's
            // non-zero value is used, and otherwise 0. For example, tee 2 and second 0 give 2,
            // while tee 2 and second 3 give 3.
            int secondRegularCount = 0;
            for (ShotRecord r : playerRecords) {
                if (r.shotType == ShotType.REGULAR) {
                    secondRegularCount++;
                    if (secondRegularCount == 1 && r.fairwayHit != 0) {
                        firstTeeDAForTrack = r.fairwayHit;
                    }
                    if (secondRegularCount == 2 && r.fairwayHit != 0) {
                        firstTeeDAForTrack = r.fairwayHit;
                    }
                }
            }

            // Only REGULAR records become track entries, numbered 1, 2, 3 and so on; PUTT records
            // are left out of TrackRecordList.
            for (ShotRecord record : playerRecords) {
                if (record.shotType != ShotType.REGULAR) {
                    continue;
                }

                serialNum++;
                if (!firstTrack) {
                    json.append(",");
                }

                // 计算距离
                double distance = 0.0;
                // Distance runs from the previous REGULAR record, and only when both that record
                // and this one have non-zero coordinates. The first track is always 0. prev is
                // overwritten even with zero coordinates, so the next distance is then 0 as well.
                if (serialNum > 1 && prevLon != 0 && prevLat != 0
                        && record.longitude != 0 && record.latitude != 0) {
                    double lon1 = record.longitude;
                    double lat1 = record.latitude;
                    distance = calculateDistance(prevLat, prevLon, lat1, lon1);
                }
                prevLon = record.longitude;
                prevLat = record.latitude;

                int displayFairwayHit;
                // On a par 3 every track gets 0. Otherwise the first track gets 0, the second gets
                // the value chosen above, and every later track gets 1.
                if (holePar == 3) {
                    displayFairwayHit = 0;
                } else if (serialNum == 1) {
                    displayFairwayHit = 0;
                } else if (serialNum == 2) {
                    displayFairwayHit = firstTeeDAForTrack;
                } else {
                    displayFairwayHit = 1;
                }

                json.append("{");
                json.append("\"Serial\":").append(serialNum).append(",");
                json.append("\"FairwayHit\":").append(displayFairwayHit).append(",");
                json.append("\"ClubsId\":").append(record.clubsId).append(",");
                json.append("\"ClubsType\":").append(record.clubsType).append(",");
                // The first track always sends terrain 0, whatever the record holds.
                int uploadTerrian = (serialNum == 1) ? 0 : record.terrian;
                json.append("\"Terrian\":").append(uploadTerrian).append(",");
                json.append("\"Longitude\":").append(record.longitude).append(",");
                json.append("\"Latitude\":").append(record.latitude).append(",");
                // Locale.US keeps a dot as the decimal separator, so the JSON stays valid under
                // locales that use a comma.
                json.append("\"Distance\":").append(String.format(Locale.US, "%.1f", distance)).append(",");
                json.append("\"Penalty\":").append(record.penaltyCount);
                json.append("}");

                firstTrack = false;
            }

            json.append("]"); // TrackRecordList
            json.append("}"); // 关闭球员
        }

        json.append("]"); // ScorecardList
        json.append("}]}"); // 关闭GroupScores

        return json.toString();
    }

    /**
     * 检查球员该洞是否完成
     */
    private boolean isPlayerHoleComplete(List<ShotRecord> records) {
        // Same rule as isHoleScoreComplete, but for one player: true once a second REGULAR record
        // is seen, so PUTT records alone never count.
        if (records == null) return false;
        int regularCount = 0;
        for (ShotRecord record : records) {
            if (record.shotType == ShotType.REGULAR) {
                regularCount++;
                if (regularCount >= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    // ==================== MD5计算 ====================

    /**
     * 计算成绩数据的MD5
     */
    private String calculateMd5(List<ShotRecord> records) {
        if (records == null || records.isEmpty()) {
            return "";
        }

        // Every field that affects the payload is part of the digest, with _ between fields and ;
        // between records. Any edit to a shot, or a change in record order, yields a different
        // digest.
        StringBuilder sb = new StringBuilder();
        for (ShotRecord record : records) {
            sb.append(record.playerIndex).append("_");
            sb.append(record.latitude).append("_");
            sb.append(record.longitude).append("_");
            sb.append(record.shotType.name()).append("_");
            sb.append(record.score).append("_");
            sb.append(record.puttingCount).append("_");
            sb.append(record.penaltyCount).append("_");
            sb.append(record.clubsId).append("_");
            sb.append(record.clubsType).append("_");
            sb.append(record.fairwayHit).append("_");
            sb.append(record.terrian).append(";");
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes without a charset uses the platform default encoding.
            byte[] digest = md.digest(sb.toString().getBytes());
            StringBuilder result = new StringBuilder();
            // Each byte is masked to 0 to 255 and left-padded to two hex digits, so the result is
            // always 32 characters. For example, byte 0x0A becomes "0a" rather than "a".
            for (byte b : digest) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    result.append('0');
                }
                result.append(hex);
            }
            return result.toString();
        } catch (Exception e) {
            // Any digest failure yields an empty string, which callers treat the same as having no
            // data.
            return "";
        }
    }

    /**
     * 计算两点间距离（米）— Haversine公式
     */
    private double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine central angle between the two points, in radians. Multiplying by the mean
        // Earth radius of 6371000 gives metres.
        double s = 2 * Math.asin(Math.sqrt(
                Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)
        ));
        return s * 6371000.0;
    }

    // ==================== 辅助方法 ====================

    private int getGroupId() {
        // Group id comes from the first group in the match's GroupList, or 0 when there is no
        // match or no group.
        MyMatchItem currentMatch = dataProvider.getCurrentMatch();
        if (currentMatch != null && currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty()) {
            return currentMatch.GroupList.get(0).GroupId;
        }
        return 0;
    }

    private int getRound() {
        // Round comes from the first group, falling back to 1 when none is available.
        MyMatchItem currentMatch = dataProvider.getCurrentMatch();
        if (currentMatch != null && currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty()) {
            return currentMatch.GroupList.get(0).Round;
        }
        return 1;
    }

    private Hole getHoleByIndex(int holeIndex) {
        List<Hole> allHolesData = dataProvider.getAllHolesData();
        // Returns null rather than throwing for a null list or an out-of-range index.
        if (allHolesData != null && holeIndex >= 0 && holeIndex < allHolesData.size()) {
            return allHolesData.get(holeIndex);
        }
        return null;
    }

    // ==================== 日志方法 ====================

    private void logDebug(String message) {
    }

    private void logError(String message) {
    }
}
