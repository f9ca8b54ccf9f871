package com.caldelio.Smarthelper.mine.mymatch;

import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scoring screen for a scorer: restores cached shot records per hole, picks the hole to show and
 * loads its fairway image, GPS bounds and scores. It receives location updates as a
 * GpsManager.LocationCallback.
 */
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {
    private MyMatchItem currentMatch;
    private List<ResultGroupPlayers.HoleData> outHoles;
    private List<ResultGroupPlayers.HoleData> inHoles;
    private ScorerRangingView rangingView;
    private int currentHoleIndex = 0;
    /**
     * Negative means no target hole is set. Only in that state does loadCachedScoreData take the
     * cached value.
     */
    private int targetHoleIndex = -1;
    private boolean hasUnuploadedScores = false;
    private boolean isFairwayImageLoading = false;
    private boolean isMatchStatusShown = false;
    private boolean isGpsBoundsSet = false;
    private boolean isHoleDataLoaded = false;
    // 记录是否已预加载所有球道地图
    private boolean hasPrefetchedFairwayImages = false;
    /**
     * Captured when a fairway image load starts and compared in its callback, so a result for an
     * earlier hole is dropped.
     */
    private int holeGeneration = 0;

    /**
     * Keyed by hole index into the out holes followed by the in holes. ConcurrentHashMap takes no
     * null keys or values, so only non-null record lists are stored.
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();
    private List<ShotRecord> undoHistory = new ArrayList<>();
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();
    private Set<Integer> dirtyHoles = ConcurrentHashMap.newKeySet();
    /**
     * Restores cached scoring state for this match and this set of players. Any ClassCastException
     * from the unchecked casts reaches the try-catch in loadData. currentHoleIndex is never
     * changed here.
     */
    private void loadCachedScoreData() {
        String playersKey = generatePlayersCacheKey();
        // The key includes the match id and a players key, so each player group of a match has its
        // own entry.
        String cacheKey = "score_data_" + currentMatch.MatchId + "_" + playersKey;
        Object cached = com.caldelio.common.utils.VooCache.get(this).getAsObject(cacheKey);
        
        if (cached != null && cached instanceof HashMap) {
            HashMap cacheMap = (HashMap) cached;
            
            logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存数据包含以下keys: " + cacheMap.keySet());
            
            // 读取缓存数据分析
            if (cacheMap.containsKey("currentHoleIndex")) {
                // Read only for logging. The hole shown is chosen later from targetHoleIndex.
                int cachedHoleIndex = (int) cacheMap.get("currentHoleIndex");
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存的球洞索引=" + cachedHoleIndex);
            }
            // 验证缓存中的球员ID是否与当前球员一致
            if (cacheMap.containsKey("playerIds")) {
                List<Integer> cachedPlayerIds = (List<Integer>) cacheMap.get("playerIds");
                List<Integer> currentPlayerIds = getPlayerIdsList();
                
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存球员ID=" + cachedPlayerIds + ", 当前球员ID=" + currentPlayerIds);
                
                // On a player mismatch nothing is restored, including undo history, flags and
                // targetHoleIndex. The display refreshes with the unchanged currentHoleIndex. A
                // cache without playerIds skips this check and is restored.
                if (!cachedPlayerIds.equals(currentPlayerIds)) {
                    logWarning("ScorerScoreActivity", "loadCachedScoreData: 球员ID列表不匹配，忽略旧缓存数据");
                    logDebug("ScorerScoreActivity", "loadCachedScoreData: 使用StartHole计算的球洞索引=" + currentHoleIndex);
                    updateHoleDisplay();
                    return;
                }
            } else {
                logWarning("ScorerScoreActivity", "loadCachedScoreData: 缓存缺少playerIds字段");
            }
            
            // 恢复holeScoreRecords（按球洞索引分别恢复）
            // 过滤无效的REGULAR异常坐标记录，其他类型保留
            if (cacheMap.containsKey("holeScoreRecords")) {
                Map<Integer, List<ShotRecord>> cachedHoleRecords = (Map<Integer, List<ShotRecord>>) cacheMap.get("holeScoreRecords");
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存包含" + cachedHoleRecords.size() + "个球洞的击球记录");
                
                // 已有数据则保留，否则新建
                if (holeScoreRecords != null && !holeScoreRecords.isEmpty()) {
                    logDebug("ScorerScoreActivity", "loadCachedScoreData: holeScoreRecords已有" + holeScoreRecords.size() + "个洞，保留现有数据");
                } else {
                    // A non-empty map is kept and cached holes are merged into it. A cached hole
                    // replaces the existing list for the same index.
                    holeScoreRecords = new java.util.concurrent.ConcurrentHashMap<>();
                }
                
                // 遍历缓存中的每个球洞的记录，过滤无GPS的无效REGULAR记录
                int totalRecords = 0;
                int invalidRecords = 0;
                for (Map.Entry<Integer, List<ShotRecord>> entry : cachedHoleRecords.entrySet()) {
                    int holeIndex = entry.getKey();
                    List<ShotRecord> records = entry.getValue();
                    
                    List<ShotRecord> validRecords = new ArrayList<>();
                    totalRecords += records.size();
                    
                    logDebug("ScorerScoreActivity", "loadCachedScoreData: 球洞" + holeIndex + "有" + records.size() + "条记录");
                    
                    // A record with valid GPS is kept. Without valid GPS, only non-REGULAR records
                    // are kept. REGULAR ones are dropped and counted as invalid.
                    for (ShotRecord record : records) {
                        // 对于REGULAR类型，需要有效的GPS坐标
                        if (isValidGpsCoordinate(record.latitude, record.longitude)) {
                            validRecords.add(record);
                        } else if (record.shotType != ShotType.REGULAR) {
                            // 非REGULAR记录允许没有GPS坐标
                            validRecords.add(record);
                            // Every non-PUTT type is logged as PENALTY.
                            logDebug("ScorerScoreActivity", "loadCachedScoreData: 保留" + (record.shotType == ShotType.PUTT ? "PUTT" : "PENALTY") + "记录（无GPS）");
                        } else {
                            invalidRecords++;
                            logWarning("ScorerScoreActivity", "loadCachedScoreData: 过滤REGULAR异常坐标, 球洞=" + holeIndex + ", 球员=" + record.playerIndex
                                      + ", GPS=(" + record.latitude + ", " + record.longitude + ")");
                        }
                    }
                    // A hole whose records were all dropped is not stored. An existing entry for
                    // that index stays as it was.
                    if (!validRecords.isEmpty()) {
                        holeScoreRecords.put(holeIndex, validRecords);
                        logDebug("ScorerScoreActivity", "loadCachedScoreData: 球洞" + holeIndex + "恢复" + validRecords.size() + "条有效记录");
                    }
                }
                
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 共恢复" + holeScoreRecords.size() + "个球洞，" + (totalRecords - invalidRecords) + "条有效记录（过滤" + invalidRecords + "条）");
                
                // 统计恢复的罚杆数量
                int totalPenaltyCount = 0;
                // Only used for logging. It sums penaltyCount on REGULAR records only.
                for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
                    int holeIndex = entry.getKey();
                    int holePenaltyCount = 0;
                    for (ShotRecord record : entry.getValue()) {
                        if (record.shotType == ShotType.REGULAR) {
                            holePenaltyCount += record.penaltyCount;
                        }
                    }
                    totalPenaltyCount += holePenaltyCount;
                    logDebug("ScorerScoreActivity", "loadCachedScoreData: 球洞" + holeIndex + "恢复记录数=" + entry.getValue().size() + ", 罚杆数=" + holePenaltyCount);
                }
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 恢复罚杆总数=" + totalPenaltyCount);
                
                // 标记未上传的洞为脏洞
                ShotRecordHelper.removeUnchangedHoles(dirtyHoles, holeScoreRecords, holeScoreMd5Cache);

                logDebug("ScorerScoreActivity", "loadCachedScoreData: 标记" + dirtyHoles.size() + "个未上传的洞为脏洞（已上传的跳过）");
                
                // The cleaned data is written back only when something was dropped, so an
                // unchanged cache is not rewritten.
                if (invalidRecords > 0) {
                    logWarning("ScorerScoreActivity", "loadCachedScoreData: 共过滤 " + invalidRecords + " 条异常坐标记录");
                    // 保存清理后的数据到缓存
                    cacheScoreData();
                }
            } else {
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存中没有holeScoreRecords数据");
            }
            
            // 恢复undoHistory（需要过滤异常坐标）
            if (cacheMap.containsKey("undoHistory")) {
                List<ShotRecord> cachedUndo = (List<ShotRecord>) cacheMap.get("undoHistory");
                // The undo list is replaced, not merged, and uses the same GPS filter. Dropped
                // entries are neither counted nor written back.
                undoHistory = new ArrayList<>();
                for (ShotRecord record : cachedUndo) {
                    if (isValidGpsCoordinate(record.latitude, record.longitude)) {
                        undoHistory.add(record);
                    } else if (record.shotType != ShotType.REGULAR) {
                        undoHistory.add(record);
                    }
                }
            }
            
            // 恢复其他标志位
            if (cacheMap.containsKey("hasUnuploadedScores")) {
                hasUnuploadedScores = (boolean) cacheMap.get("hasUnuploadedScores");
            }
            
            // 恢复targetHoleIndex - 仅在目标球洞未设置时从缓存恢复
            if (targetHoleIndex < 0 && cacheMap.containsKey("targetHoleIndex")) {
                // Intent or StartHole takes precedence. The cached value applies only while
                // targetHoleIndex is still negative.
                targetHoleIndex = (int) cacheMap.get("targetHoleIndex");
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 从缓存恢复targetHoleIndex=" + targetHoleIndex);
            } else if (targetHoleIndex >= 0) {
                logDebug("ScorerScoreActivity", "loadCachedScoreData: targetHoleIndex已由Intent/StartHole设置=" + targetHoleIndex + ", 跳过缓存恢复");
            }
            
        } else {
            logDebug("ScorerScoreActivity", "loadCachedScoreData: 无缓存数据，targetHoleIndex保持=-1");
        }
        
        // currentHoleIndex的最终选择由initHoleIndexFromStartHole()处理
        logDebug("ScorerScoreActivity", "loadCachedScoreData: 已完成，等待initHoleIndexFromStartHole处理");
    }

    /**
     * Runs the startup steps in a fixed order, each in its own try-catch so one failure does not
     * stop the rest. The MD5 cache loads before score data because removeUnchangedHoles reads it.
     * Score data loads before initHoleIndexFromStartHole, which uses the targetHoleIndex restored
     * here. The startup retry runs after cached records are restored.
     */
    private void loadData() {
        logDebug("ScorerScoreActivity", "===== [DEBUG] loadData: 开始 =====");
        
        // 检查currentMatch是否有效
        if (currentMatch == null) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: currentMatch 为 null");
            return;
        }
        logDebug("ScorerScoreActivity", "[DEBUG] loadData: MatchId=" + currentMatch.MatchId);
        logDebug("ScorerScoreActivity", "[DEBUG] loadData: StartHole=" + currentMatch.StartHole);
        logDebug("ScorerScoreActivity", "[DEBUG] loadData: targetHoleIndex=" + targetHoleIndex);
        
        // 重置并发控制标志位
        isFairwayImageLoading = false;
        isMatchStatusShown = false;
        isGpsBoundsSet = false;
        isHoleDataLoaded = false;
        hasPrefetchedFairwayImages = false; // 重置预加载标志
        logDebug("ScorerScoreActivity", "[DEBUG] loadData: 已重置所有标志");
        
        // 加载缓存和初始化步骤 - 每个步骤独立try-catch，确保后面的步骤总能执行到
        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤1 - loadCachedPlayerData");
            loadCachedPlayerData();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤1 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤1 失败", e);
        }
        
        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤2 - loadHoleMd5Cache");
            loadHoleMd5Cache();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤2 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤2 失败", e);
        }

        //初始化上传队列管理器
        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤2.6 - initUploadQueueManager");
            initUploadQueueManager();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤2.6 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤2.6 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤3 - loadCachedScoreData");
            loadCachedScoreData();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤3 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤3 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤3.5 - checkNetworkAndRetryOnStartup");
            checkNetworkAndRetryOnStartup();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤3.5 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤3.5 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤4 - initHoleIndexFromStartHole");
            initHoleIndexFromStartHole();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤4 完成, currentHoleIndex=" + currentHoleIndex);
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤4 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤5 - checkMatchStatus");
            checkMatchStatus();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤5 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤5 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤6 - loadHoleData");
            loadHoleData();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤6 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤6 失败", e);
        }
        
        // 早期GPS权限检查
        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤8 - checkGpsPermissionEarly");
            checkGpsPermissionEarly();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤8 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤8 失败", e);
        }
        
        logDebug("ScorerScoreActivity", "===== [DEBUG] loadData: 全部完成 =====");
    }
    /**
     * The index counts the out holes, then the in holes. With 9 out and 9 in, index 10 is the
     * second in hole. The loading flag is set only on the image path and cleared in its callback.
     */
    private void loadFairwayImageForCurrentHole() {
        logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 开始加载, currentHoleIndex=" + currentHoleIndex);
        
        // 防止重复加载
        if (isFairwayImageLoading) {
            logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 球道地图正在加载中，跳过重复调用");
            return;
        }
        
        if (rangingView == null) {
            logWarning("ScorerScoreActivity", "loadFairwayImageForCurrentHole: rangingView为空");
            return;
        }
        
        // 获取所有球洞（outHoles + inHoles）
        List<ResultGroupPlayers.HoleData> allHoles = new ArrayList<>();
        if (outHoles != null) {
            allHoles.addAll(outHoles);
        }
        if (inHoles != null) {
            allHoles.addAll(inHoles);
        }
        
        logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: allHoles.size=" + allHoles.size() + 
                   ", outHoles=" + (outHoles != null ? outHoles.size() : 0) +
                   ", inHoles=" + (inHoles != null ? inHoles.size() : 0));
        
        // With no hole lists every index is out of range. The method returns without loading GPS
        // bounds, shots or scores.
        if (currentHoleIndex < 0 || currentHoleIndex >= allHoles.size()) {
            logWarning("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 球洞索引越界, currentHoleIndex=" + currentHoleIndex + ", allHoles.size=" + allHoles.size());
            return;
        }
        
        ResultGroupPlayers.HoleData currentHole = allHoles.get(currentHoleIndex);
        logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 当前球洞索引=" + currentHoleIndex + ", HoleJpg=" + (currentHole != null ? currentHole.HoleJpg : "null"));
        
        if (currentHole != null && currentHole.HoleJpg != null && !currentHole.HoleJpg.isEmpty()) {
            // 根据CourseId拼接完整球道地图URL
            String CourseId = AppConfig.getOssUrl(String.valueOf(currentMatch.CourseId));
            // The hole image path is appended directly to the URL from AppConfig.getOssUrl for the
            // course id. No separator is added.
            String fullFairwayImageUrl = CourseId + currentHole.HoleJpg;
            logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 开始加载球道地图, URL=" + fullFairwayImageUrl);
            
            // 设置加载标志
            isFairwayImageLoading = true;
            
            // 记录当前代号，用于防止快速切换时的过时回调
            final int loadGeneration = holeGeneration;
            
            // 使用现有的ScorerRangingView方法加载球道地图，并在加载完成后执行回调
            rangingView.loadFairwayImageWithCallback(fullFairwayImageUrl, new Runnable() {
                // Runs after the image finishes loading. If holeGeneration changed since the load
                // started, the result belongs to another hole and is ignored.
                @Override
                public void run() {
                    // 检查代号是否匹配，防止快速切换球洞时的过时回调
                    if (loadGeneration != ScorerScoreActivity.getHoleGeneration(ScorerScoreActivity.this)) {
                        ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 过时的图片回调，丢弃。loadGen=" + loadGeneration + ", currentGen=" + ScorerScoreActivity.getHoleGeneration(ScorerScoreActivity.this));
                        // 重置加载状态，防止阻塞
                        ScorerScoreActivity.setFairwayImageLoading(ScorerScoreActivity.this, false);
                        // The flag is cleared in the stale case too. Otherwise the load for the
                        // current hole would be skipped as a duplicate.
                        return;
                    }
                    
                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 球道地图加载完成，开始初始化坐标系");
                    
                    // 重置加载标志
                    ScorerScoreActivity.setFairwayImageLoading(ScorerScoreActivity.this, false);

                    // 图片加载完成后，预加载所有球道地图
                    ScorerScoreActivity.triggerPrefetchAllFairwayImages(ScorerScoreActivity.this);
                    
                    // 图片加载完成后，使用当前最新的holeIndex设置GPS边界和加载击球
                    int actualHoleIndex = ScorerScoreActivity.getCurrentHoleIndex(ScorerScoreActivity.this);
                    // The index is read when the callback runs, not when the load started.
                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 使用当前holeIndex=" + actualHoleIndex);
                    // GPS bounds are set only after the image loads, because the coordinate system
                    // depends on the loaded image.
                    ScorerScoreActivity.callSetupGpsBoundsAndLoadShots(ScorerScoreActivity.this, actualHoleIndex);
                    
                    // 加载该球洞的分数数据
                    ScorerScoreActivity.invokeLoadHoleScoreData(ScorerScoreActivity.this, actualHoleIndex);
                }
            });
        } else {
            // Without an image no loading flag is set. Bounds, shots and scores load right away
            // for currentHoleIndex.
            logWarning("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 当前球洞没有球道地图数据");
            // 即使没有图片，也设置GPS边界和加载击球
            setupGpsBoundsAndLoadShots(currentHoleIndex);
            // 加载该球洞的分数数据
            loadHoleScoreData(currentHoleIndex);
        }
    }
}
