package com.caldelio.Smarthelper.mine.mymatch;

import android.os.Handler;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.common.utils.AppDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private static final String TAG = "ScorerScoreActivity";

    private MyMatchItem currentMatch;
    private List<ResultGroupPlayers.HoleData> outHoles;
    private List<ResultGroupPlayers.HoleData> inHoles;
    private List<ResultGroupPlayers.PlayerData> players;

    private int activePlayerIndex = -1;


    // GPS上下发管理器
    private GpsStateManager gpsStateManager;


    private void loadScoreCardsFromServerIfNeeded() {
        logDebug(TAG, "===== loadScoreCardsFromServerIfNeeded: 开始 =====");
        
        // 1. 检查本地缓存是否存在
        String playersKey = generatePlayersCacheKey();
        String cacheKey = "score_data_" + currentMatch.MatchId + "_" + playersKey;
        Object scoreData = VooCache.get(this).getAsObject(cacheKey);
        
        if (scoreData != null && scoreData instanceof HashMap) {
            HashMap<String, Object> cachedData = (HashMap<String, Object>) scoreData;
            if (cachedData.containsKey("holeScoreRecords")) {
                Map<Integer, List<ShotRecord>> cachedScores = (Map<Integer, List<ShotRecord>>) cachedData.get("holeScoreRecords");
                
                // ✅ 计算有效球洞索引范围
                int totalHoles = (outHoles != null ? outHoles.size() : 0) + (inHoles != null ? inHoles.size() : 0);
                // If neither hole list is loaded, the range check assumes 18 holes (indices 0-17).
                if (totalHoles == 0) totalHoles = 18; // 默认18洞
                
                // ✅ 验证缓存中的球洞索引是否有效
                boolean cacheValid = true;
                // A single out-of-range key marks the whole cache stale. For example, with 9 OUT
                // and 9 IN holes, valid keys are 0-17, so a key of 18 rejects the entry.
                for (Integer holeIndex : cachedScores.keySet()) {
                    if (holeIndex < 0 || holeIndex >= totalHoles) {
                        logWarning(TAG, "loadScoreCardsFromServerIfNeeded: 检测到无效的球洞索引=" + holeIndex + " (totalHoles=" + totalHoles + ")，缓存数据已过期");
                        cacheValid = false;
                        break;
                    }
                }
                
                // ✅ 如果缓存无效，清除缓存
                if (!cacheValid) {
                    logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 清除旧格式缓存");
                    // The entry is removed here, but the method keeps going. cacheValid stays
                    // false, which rules out the early return below and always leads to a fresh
                    // request.
                    VooCache.get(this).remove(cacheKey);
                }
                
                // 2. 验证缓存是否包含当前的球员信息
                if (cachedData.containsKey("playerIds")) {
                    List<Integer> cachedPlayerIds = (List<Integer>) cachedData.get("playerIds");
                    List<Integer> currentPlayerIds = getPlayerIdsList();
                    
                    // ✅ 如果缓存有效且球员ID匹配，才使用缓存
                    if (cacheValid && cachedPlayerIds.equals(currentPlayerIds) && !cachedScores.isEmpty()) {
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 本地缓存有效，不需要从接口获取");
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 缓存球洞数=" + cachedScores.size());
                        logDebug(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（有有效缓存） =====");
                        return; // 缓存有效，不需要重新获取
                    } else {
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 缓存球员ID不匹配或缓存为空，需要重新获取");
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 缓存球员ID=" + cachedPlayerIds);
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 当前球员ID=" + currentPlayerIds);
                    }
                } else {
                    logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 缓存缺少playerIds字段，需要重新获取");
                }
            }
        } else {
            logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 本地无缓存或缓存格式错误");
        }
        
        // 3. 缓存不存在或不匹配，从接口获取
        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 从接口获取数据");
        
        // 获取GroupId和Round（从GroupList）
        if (currentMatch.GroupList == null || currentMatch.GroupList.isEmpty()) {
            logWarning(TAG, "loadScoreCardsFromServerIfNeeded: GroupList为空，无法获取记分卡");
            logDebug(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（GroupList为空） =====");
            return;
        }
        
        // Only the first group's GroupId and Round are used. Any other groups in GroupList are
        // ignored.
        MyMatchItem.GroupInfo groupInfo = currentMatch.GroupList.get(0);
        int groupId = groupInfo.GroupId;
        int round = groupInfo.Round;
        
        // 获取球员ID列表（使用最新的players列表，而不是GroupList中的旧数据）
        List<Integer> playerIds = new ArrayList<>();
        // The current players list takes priority, and GroupList players are used only when it is
        // null or empty. Its order sets the order of IDs sent to the server.
        if (players != null && !players.isEmpty()) {
            for (ResultGroupPlayers.PlayerData player : players) {
                playerIds.add(player.PlayerId);
            }
            logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 使用最新的players列表，球员数=" + playerIds.size());
        } else {
            // 如果players列表为空，退回到GroupList中的数据
            logWarning(TAG, "loadScoreCardsFromServerIfNeeded: players列表为空，尝试从GroupList获取");
            if (groupInfo.Players != null) {
                for (MyMatchItem.PlayerInfo player : groupInfo.Players) {
                    playerIds.add(player.PlayerId);
                }
            }
        }
        
        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: GroupId=" + groupId + ", Round=" + round + ", 最终球员数=" + playerIds.size());
        
        // With no player IDs, no request is made and the existing local data stays as it is.
        if (playerIds.isEmpty()) {
            logWarning(TAG, "loadScoreCardsFromServerIfNeeded: 球员列表为空，无法获取记分卡");
            logDebug(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（球员列表为空） =====");
            return;
        }
        
        // 调用接口获取记分卡
        VooTourAction.getInstance().getScoreCards(new NetworkCallback<ResultGroupScores>() {
            @Override
            public void onSuccess(ResultGroupScores data) {
                logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 接口调用成功");
                
                if (data == null) {
                    logInfo(TAG, "loadScoreCardsFromServerIfNeeded: 返回结果为null，不缓存");
                    logDebugEntry(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（结果为null） =====");
                    return;
                }
                
                // ✅ 判断接口是否返回了成绩数据
                if (data.GroupScores != null && !data.GroupScores.isEmpty()) {
                    // 服务器有成绩数据
                    logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 获取到" + data.GroupScores.size() + "个球员的成绩");
                    
                    // The conversion runs before the reload is queued, so the reload on the main
                    // thread sees the converted data.
                    convertScoreCards(ScorerScoreActivity.this, data);
                    
                    // 🔴 强制刷新缓存数据（切换到主线程执行）
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 重新加载缓存成绩数据");
                            invokeLoadCachedScoreData(ScorerScoreActivity.this);
                            
                            // ❗ 如果GPS边界已初始化，立即显示当前球洞的落点
                            if (getRangingView(ScorerScoreActivity.this) != null
                                    && getRangingView(ScorerScoreActivity.this).isGpsBoundsInitialized()) {
                                logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 刷新当前球洞" + getCurrentHoleIndex(ScorerScoreActivity.this) + "的落点显示");
                                invokeUpdateMapDisplay(ScorerScoreActivity.this, true);
                            } else {
                                logInfo(TAG, "loadScoreCardsFromServerIfNeeded: GPS边界未初始化，等待球道地图加载后显示落点");
                            }
                        }
                    });
                } else {
                    // ❗ 服务器返回空数据，说明服务器上没有该球员的任何成绩
                    // ✅ 不清空现有数据
                    logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 接口返回空数据，服务器无成绩记录");
                }
                logDebugEntry(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（成功） =====");
            }
            
            @Override
            public void onError(String msg) {
                logErrorEntry(TAG, "loadScoreCardsFromServerIfNeeded: 接口调用失败, msg=" + msg);
                
                // 检查是否是 token 过期
                isTokenExpiredFor(ScorerScoreActivity.this, msg);
                logDebugEntry(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（失败） =====");
            }
            
            @Override
            public void onFail(Object data) {
                logErrorEntry(TAG, "loadScoreCardsFromServerIfNeeded: 接口调用失败, fail=" + data);
                logDebugEntry(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（失败） =====");
            }
        }, groupId, playerIds);
    }
    private static void logDebug(String message) {
    }
    private static void logError(String message) {
    }
    private static void logWarning(String message) {
    }
    /**
     * These static accessors let helper classes that hold the activity reach its private handlers,
     * state manager and methods.
     */
    public static Handler getGpsRecoveryHandler(ScorerScoreActivity activity) {
        return activity.gpsRecoveryHandler;
    }
    public static void callRefreshGroupPlayers(ScorerScoreActivity activity) {
        activity.refreshGroupPlayers();
    }
    public static GpsStateManager getGpsStateManager(ScorerScoreActivity activity) {
        return activity.gpsStateManager;
    }
    public static void callSetupGpsBoundsAndLoadShots(ScorerScoreActivity activity, int holeIndex) {
        activity.setupGpsBoundsAndLoadShots(holeIndex);
    }
    public static int getGpsTimerGeneration(ScorerScoreActivity activity) {
        return activity.gpsTimerGeneration;
    }
    public static void callShowMatchFinished(ScorerScoreActivity activity) {
        activity.showMatchFinished();
    }
    public static Handler getGpsTimerHandler(ScorerScoreActivity activity) {
        return activity.gpsTimerHandler;
    }
    public static void callShowMatchInProgress(ScorerScoreActivity activity) {
        activity.showMatchInProgress();
    }
    private UploadQueueManager uploadQueueManager;

    private int gpsTimerGeneration = 0;

    /**
     * Keys are 0-based hole indices (0..totalHoles-1). Concurrent maps and sets are used because
     * these collections are also touched from callbacks.
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();

    private List<ShotRecord> undoHistory = new ArrayList<>();

    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();

    private Set<Integer> dirtyHoles = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private Handler gpsRecoveryHandler;
    private Handler gpsTimerHandler;

    /** 成绩删除完成后的收尾处理（清除本地数据、UI刷新、提示）。
     *  playerIndex 小于 0 时删除整组成绩。 */
    private void onHoleScoresDeleted(int holeIndex, int championPlayerIndex) {
        // 清除本地成绩数据
        if (championPlayerIndex >= 0) {
            List<ShotRecord> holeRecords = holeScoreRecords.get(holeIndex);
            if (holeRecords != null) {
                // An explicit iterator is used so records can be removed while the list is being
                // walked.
                java.util.Iterator<ShotRecord> it = holeRecords.iterator();
                while (it.hasNext()) {
                    if (it.next().playerIndex == championPlayerIndex) it.remove();
                }
                // An empty list is dropped, so an absent key means the hole has no records at all.
                if (holeRecords.isEmpty()) {
                    holeScoreRecords.remove(holeIndex);
                }
            }
            // Matching entries are also pruned from the undo history, so an undo cannot bring back
            // a deleted shot.
            java.util.Iterator<ShotRecord> undoIt = undoHistory.iterator();
            while (undoIt.hasNext()) {
                ShotRecord record = undoIt.next();
                if (record.holeIndex == holeIndex && record.playerIndex == championPlayerIndex) undoIt.remove();
            }
        } else {
            // Dirty marks and queued uploads are cleared only when the whole group's scores are
            // deleted. A single-player delete leaves them in place.
            holeScoreRecords.remove(holeIndex);
            java.util.Iterator<ShotRecord> undoIt = undoHistory.iterator();
            while (undoIt.hasNext()) {
                if (undoIt.next().holeIndex == holeIndex) undoIt.remove();
            }
            // 同时清除 dirty 标记并取消该洞的上传任务
            dirtyHoles.remove(holeIndex);
            if (uploadQueueManager != null) {
                uploadQueueManager.cancelTasksForHole(String.valueOf(currentMatch.MatchId), holeIndex);
            }
        }
        // The hole's MD5 entry is dropped in both branches and then persisted before the scores
        // are cached.
        holeScoreMd5Cache.remove(holeIndex);
        saveHoleMd5Cache();
        cacheScoreData();
        // 刷新显示
        if (activePlayerIndex >= 0) selectPlayer(activePlayerIndex);
        else updateMapDisplay(true);
        updatePuttButtonState();
        // The message shows a 1-based hole number, so index 0 is displayed as hole 1.
        int hole = holeIndex + 1;
        // An index outside the players list falls back to the whole-hole message.
        String msg = (championPlayerIndex >= 0 && championPlayerIndex < players.size())
                ? getString(R.string.rs_delete_done_player, getPlayerName(players.get(championPlayerIndex)), hole)
                : getString(R.string.rs_delete_done_hole, hole, players.size());
        new AppDialog.Builder(this)
                .setTitle(getString(R.string.rs_delete_success_title))
                .setMessage(msg)
                .setConfirmText("确定")
                .setCancelable(false)
                .show();
        logDebug(TAG, "onHoleScoresDeleted: 洞" + holeIndex + " 删除收口完成（对象=" + (championPlayerIndex >= 0 ? "单人" : "整组") + "）");
    }

    /**
     * Any parse failure returns 0, including a null input, a missing time part or a non-numeric
     * field. Calendar uses the default time zone.
     */
    private long parseDateTime(String dateTimeStr) {
        try {
            // 格式：yyyy-MM-dd HH:mm:ss
            String[] parts = dateTimeStr.split(" ");
            String[] dateParts = parts[0].split("-");
            String[] timeParts = parts[1].split(":");
            
            Calendar cal = Calendar.getInstance();
            cal.set(Integer.parseInt(dateParts[0]),  // year
                   Integer.parseInt(dateParts[1]) - 1,  // month (0-based)
                   Integer.parseInt(dateParts[2]),  // day
                   Integer.parseInt(timeParts[0]),  // hour
                   Integer.parseInt(timeParts[1]),  // minute
                   Integer.parseInt(timeParts[2])); // second
            return cal.getTimeInMillis();
        } catch (Exception e) {
            logError(TAG, "parseDateTime: 解析失败", e);
            return 0;
        }
    }
    
    /**
     * Resolves a start-hole label to a 0-based index. Unrecognised or out-of-range labels give 0.
     */
    private int parseStartHoleToIndex(String startHole, int totalHoles) {
        // ✅ 动态计算 OUT 球洞数量
        int outHoleCount = (outHoles != null) ? outHoles.size() : 9; // 容错默认值
        
        // ✅ 获取 OutName 和 InName 的首字母（支持自定义前缀如 "C1", "路亚09"）
        String outPrefix = "A"; // 容错默认值
        String inPrefix = "B";  // 容错默认值
        
        if (currentMatch != null) {
            if (currentMatch.OutName != null && !currentMatch.OutName.isEmpty()) {
                // Only the first character of OutName and InName is matched. For example, an
                // OutName of "C1" gives the prefix "C".
                outPrefix = currentMatch.OutName.substring(0, 1);
            }
            if (currentMatch.InName != null && !currentMatch.InName.isEmpty()) {
                inPrefix = currentMatch.InName.substring(0, 1);
            }
        }
        
        int holeIndex;
        
        // ✅ 每个 startHole 只匹配一个分支
        if (startHole.startsWith(outPrefix)) {
            // OUT段: "A1"-"A9", "C1"-"C9" 等,  startHole="A3" → index=2
            int holeNum = Integer.parseInt(startHole.substring(outPrefix.length()));
            holeIndex = holeNum - 1;
        } else if (startHole.startsWith(inPrefix)) {
            // IN段: "B1"-"B9", "D1"-"D9" 等,  startHole="D5" → index=outHoleCount+4
            int holeNum = Integer.parseInt(startHole.substring(inPrefix.length()));
            // For example, with 9 OUT holes, "D5" gives 9 + 5 - 1 = 13.
            holeIndex = outHoleCount + holeNum - 1;
        } else if (startHole.matches("^\\d+.*")) {
            // 直接是数字: "10"-"18" → index=9-17
            int holeNum = Integer.parseInt(startHole.replaceAll("\\D+", ""));
            holeIndex = holeNum - 1;
        } else {
            logWarning(TAG, "parseStartHoleToIndex: 无法识别startHole=" + startHole + 
                ", outPrefix=" + outPrefix + ", inPrefix=" + inPrefix);
            holeIndex = 0;
        }
        
        if (holeIndex >= totalHoles || holeIndex < 0) {
            logWarning(TAG, "parseStartHoleToIndex: 索引=" + holeIndex + " 越界(totalHoles=" + totalHoles + "), 修正为0");
            holeIndex = 0;
        }
        
        return holeIndex;
    }
    
    /**
     * 执行心跳请求
     * 
     * 目的：向服务器确认连接状态
     */
    private void performHeartbeat() {
    	logDebug(TAG, "[HEARTBEAT] 发送心跳请求...");

        // ✅ 网络测试：检查是否启用测试模式
        if (NetworkTestHelper.isTestModeEnabled()) {
            if (NetworkTestHelper.shouldSimulateHeartbeatFailure()) {
                logWarning(TAG, "[HEARTBEAT] [网络测试] 模拟心跳失败");
                // 测试模式：心跳失败不影响正常使用，只记录日志
                return;
            }
        }

        // Both outcomes are only logged. A failed heartbeat changes no state and is not retried
        // here.
        VooTourAction.getInstance().heartbeat(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                logDebugEntry(TAG, "[HEARTBEAT] ✅ 心跳成功，服务器连接正常");
            }

            @Override
            public void onError(String msg) {
                logErrorEntry(TAG, "[HEARTBEAT] ❌ 心跳失败: " + msg);
            }
        });
    }
}
