package com.caldelio.Smarthelper.mine.mymatch;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Score-entry screen for a scorer. Per-hole shot records and per-hole MD5 strings are kept in
 * ConcurrentHashMaps keyed by hole index.
 */
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {
    /** 当前比赛 */
    private MyMatchItem currentMatch;
    /** 球员列表 */
    private List<ResultGroupPlayers.PlayerData> players;
    /** 当前选中的球员索引 */
    private int activePlayerIndex = -1;
    /** 每个球洞的成绩记录缓存 */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();
    /** 每个球洞的成绩MD5缓存（用于验证成绩是否变化） */
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();
    // ----------------------------------------------------------
    //  数据加载：分组球员和球洞数据
    // ----------------------------------------------------------
    /**
     * 加载分组球员数据
     */
    private void loadGroupPlayers() {
        // Without a token, no request is made. The status check still runs so the screen is not
        // left without a state.
        if (currentMatch.AuthToken == null) {
            logWarning("ScorerScoreActivity", "loadGroupPlayers: AuthToken为空");
            checkMatchStatus();
            return;
        }
        // 使用比赛实际轮次，没有则使用默认值0
        int round = currentMatch.MatchRound > 0 ? currentMatch.MatchRound : 0;
        logDebug("ScorerScoreActivity", "loadGroupPlayers: 开始调用接口, MatchId=" + currentMatch.MatchId + ", Round=" + round);
        VooTourAction.getInstance().getGroupPlayers(new NetworkCallback<ResultGroupPlayers>() {
            @Override
            public void onSuccess(final ResultGroupPlayers result) {
                logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 接口调用成功, result=" + (result != null ? "非空" : "空") + ", GroupList=" + (result != null && result.GroupList != null ? "size=" + result.GroupList.size() : "null"));
                if (result != null && result.GroupList != null && !result.GroupList.isEmpty()) {
                    logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 接口返回GroupCount=" + result.GroupList.size());
                    runOnUiThread(() -> {
                        // Only the first group is shown. Any further groups in the response are
                        // ignored.
                        ResultGroupPlayers.GroupData firstGroup = result.GroupList.get(0);
                        logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 第一个分组=" + (firstGroup != null ? "非空" : "空") + ", Players=" + (firstGroup != null && firstGroup.Players != null ? "size=" + firstGroup.Players.size() : "null"));
                        if (firstGroup != null && firstGroup.Players != null && !firstGroup.Players.isEmpty()) {
                            setPlayers(ScorerScoreActivity.this, firstGroup.Players);
                            logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 球员数据已返回，players.size=" + getPlayers(ScorerScoreActivity.this).size() + "，执行 displayPlayerSelectors()");
                            showPlayersNotStarted(ScorerScoreActivity.this);
                            showPlayerSelectors(ScorerScoreActivity.this);
                            // 如果比赛已进行中，强制重新测量球员选择器布局，确保高度正确
                            if (getLlPlayerSelector(ScorerScoreActivity.this) != null && getRlMatchInProgress(ScorerScoreActivity.this) != null && getRlMatchInProgress(ScorerScoreActivity.this).getVisibility() == View.VISIBLE) {
                                logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 比赛进行中，强制重新测量球员选择器布局");
                                getLlPlayerSelector(ScorerScoreActivity.this).requestLayout();
                            }
                        } else {
                            logInfo("ScorerScoreActivity", "loadGroupPlayers: firstGroup或Players为空，无法显示球员");
                        }
                        // 更新比赛状态（因为球员数据已返回，可能影响显示逻辑）
                        logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 球员数据已更新，重新检查比赛状态");
                        // This runs after setPlayers on purpose. The status check and the
                        // cached-score reload below read the player list, so it must be filled
                        // first.
                        runMatchStatusCheck(ScorerScoreActivity.this);
                        // 重新加载本地缓存的成绩数据（因为球员数据已返回，可以正确显示了）
                        logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 重新加载本地缓存成绩数据");
                        invokeLoadCachedScoreData(ScorerScoreActivity.this);
                        invokeLoadScoreCardsFromServerIfNeeded(ScorerScoreActivity.this);
                    });
                    return;
                }
                // result 或 GroupList 为空，使用本地缓存数据
                logInfo("ScorerScoreActivity", "loadGroupPlayers: 接口返回GroupList为空，使用本地缓存数据");
                // Fallback when the response is null or has no groups. It reads the locally held
                // match, which must be non-null here.
                runOnUiThread(() -> {
                    MyMatchItem match = getCurrentMatch(ScorerScoreActivity.this);
                    if (match.GroupList != null && !match.GroupList.isEmpty()) {
                        logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 使用本地缓存的分组数据, GroupCount=" + getCurrentMatch(ScorerScoreActivity.this).GroupList.size());
                        MyMatchItem.GroupInfo cachedGroup = getCurrentMatch(ScorerScoreActivity.this).GroupList.get(0);
                        if (cachedGroup.Players != null && !cachedGroup.Players.isEmpty()) {
                            logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 本地缓存的球员数=" + cachedGroup.Players.size());
                            // 转换为PlayerData格式以兼容displayPlayerSelectors
                            List<ResultGroupPlayers.PlayerData> cachedPlayers = new ArrayList<>();
                            // Only these identity fields are copied. Every other PlayerData field
                            // keeps its default, so code that reads them gets null or zero for
                            // cached players.
                            for (MyMatchItem.PlayerInfo player : cachedGroup.Players) {
                                ResultGroupPlayers.PlayerData playerData = new ResultGroupPlayers.PlayerData();
                                playerData.PlayerId = player.PlayerId;
                                playerData.PlayerName = player.PlayerName;
                                playerData.PlayerCard = player.PlayerCard;
                                playerData.EnName = player.EnName;
                                playerData.Nation = player.Nation;
                                playerData.NationIcon = player.NationIcon;
                                playerData.HeadPic = player.HeadPic;
                                playerData.Pair = player.Pair;
                                // 其他字段保持默认值或null
                                cachedPlayers.add(playerData);
                            }
                            setPlayers(ScorerScoreActivity.this, cachedPlayers);
                            logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 使用缓存数据，执行 displayPlayerSelectors()");
                            showPlayersNotStarted(ScorerScoreActivity.this);
                            showPlayerSelectors(ScorerScoreActivity.this);
                            // 如果比赛已进行中，强制重新测量球员选择器布局，确保高度正确
                            if (getLlPlayerSelector(ScorerScoreActivity.this) != null && getRlMatchInProgress(ScorerScoreActivity.this) != null && getRlMatchInProgress(ScorerScoreActivity.this).getVisibility() == View.VISIBLE) {
                                logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 使用缓存数据，比赛进行中，强制重新测量球员选择器布局");
                                getLlPlayerSelector(ScorerScoreActivity.this).requestLayout();
                            }
                        } else {
                            logInfo("ScorerScoreActivity", "loadGroupPlayers: 本地缓存的Players为空");
                        }
                    } else {
                        logInfo("ScorerScoreActivity", "loadGroupPlayers: 本地缓存也无分组数据");
                    }
                    // 更新比赛状态
                    runMatchStatusCheck(ScorerScoreActivity.this);
                    // 重新加载本地缓存的成绩数据
                    logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 使用缓存球员数据，重新加载本地缓存成绩数据");
                    invokeLoadCachedScoreData(ScorerScoreActivity.this);
                    invokeLoadScoreCardsFromServerIfNeeded(ScorerScoreActivity.this);
                });
            }

            @Override
            public void onError(String msg) {
                logErrorEntry("ScorerScoreActivity", "loadGroupPlayers: 接口调用失败, msg=" + msg);
                // When the message is recognized as an expired token, the status check is skipped.
                // That case is handled by isTokenExpiredFor.
                if (isTokenExpiredFor(ScorerScoreActivity.this, msg)) return;
                runOnUiThread(() -> runMatchStatusCheck(ScorerScoreActivity.this));
            }
        }, currentMatch.MatchId, currentMatch.AuthToken, round);
    }

    /**
     * 加载球洞数据（坐标、图标等），从 API 获取
     */
    private void loadHoleData() {
        loadHolesFromAPI();
    }

    /**
     * 加载球洞MD5缓存（从VooCache获取）
     * 用于验证成绩是否变化
     */
    private void loadHoleMd5Cache() {
        // 使用比赛实际轮次，没有则使用默认值0
        int round = currentMatch.MatchRound > 0 ? currentMatch.MatchRound : 0;
        int groupId = getGroupIdFromMatch();
        // The key separates match, group and round. For example, MatchId 12, group 3 and round 2
        // give "hole_md5_cache_12_group3_round2". Any MatchRound of zero or below maps to round 0.
        String key = "hole_md5_cache_" + currentMatch.MatchId + "_group" + groupId + "_round" + round;
        
        VooCache cache = VooCache.get(this);
        Object cachedData = cache.getAsObject(key);
        // A missing entry (null) or any non-Map value yields an empty map. Entry types inside a
        // Map are not checked by the cast.
        if (cachedData instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<Integer, String> cachedMap = (Map<Integer, String>) cachedData;
            // The cached map is copied into a new ConcurrentHashMap and replaces the field.
            // Earlier references to the old map no longer see updates.
            holeScoreMd5Cache = new ConcurrentHashMap<>(cachedMap);
        } else {
            holeScoreMd5Cache = new ConcurrentHashMap<>();
        }
    }

    /**
     * 加载指定球洞的成绩数据
     * 如果找到缓存数据，使用缓存数据显示；如果没有缓存数据，执行清除原有落点
     */
    private void loadHoleScoreData(int holeIndex) {
        logDebug("ScorerScoreActivity", "loadHoleScoreData: 加载球洞" + holeIndex + "的成绩数据");
        logDebug("ScorerScoreActivity", "loadHoleScoreData: holeScoreRecords是否为空=" + holeScoreRecords.isEmpty() + ", 球洞" + holeIndex + "的记录数=" + (holeScoreRecords.containsKey(holeIndex) ? holeScoreRecords.get(holeIndex).size() : 0));
        
        // 从缓存中获取该球洞的成绩记录
        List<ShotRecord> cachedRecords = holeScoreRecords.get(holeIndex);
        
        if (cachedRecords != null && !cachedRecords.isEmpty()) {
            // 找到缓存数据，使用缓存数据显示
            logDebug("ScorerScoreActivity", "loadHoleScoreData: 找到" + cachedRecords.size() + "条缓存记录，绘制落点");
            updateMapDisplay(true);
        } else {
            // 没有缓存数据，执行清除原有落点
            logDebug("ScorerScoreActivity", "loadHoleScoreData: 球洞" + holeIndex + "没有缓存记录，清除旧落点");
            updateMapDisplay(true);  // 清除地图上的标记
            
            // 如果其他球洞有数据但当前球洞为空，可能是数据正在加载中，延迟重试一次
            if (!holeScoreRecords.isEmpty() && cachedRecords == null) {
                // The retry happens only when this hole's key is absent, not when it maps to an
                // empty list, and only if some other hole already has records. It retries once,
                // 500 ms later, on the main looper.
                logWarning("ScorerScoreActivity", "loadHoleScoreData: 检测到其他球洞有数据但当前球洞为空，500ms后重试");
                // 使用Handler延迟重试
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logDebugEntry("ScorerScoreActivity", "loadHoleScoreData: 重试加载球洞" + holeIndex + "的成绩数据");
                        // The map is read again at run time because holeScoreRecords may have been
                        // filled or replaced during the delay.
                        List retryRecords = (List) getHoleScoreRecords(ScorerScoreActivity.this).get(holeIndex);
                        if (retryRecords != null && !retryRecords.isEmpty()) {
                            logDebugEntry("ScorerScoreActivity", "loadHoleScoreData: 重试成功，找到" + retryRecords.size() + "条记录");
                            invokeUpdateMapDisplay(ScorerScoreActivity.this, true);
                        } else {
                            logDebugEntry("ScorerScoreActivity", "loadHoleScoreData: 重试后仍无数据");
                        }
                    }
                }, 500);
            }
        }
        
        // 更新记分卡（如果已选中球员）
        if (activePlayerIndex >= 0) {
            // activePlayerIndex is -1 until a player is chosen. In that case no scorecard is
            // refreshed.
            updateScoreCard();
        }
    }

}
