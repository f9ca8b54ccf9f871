/*
 * Keeps the data for one multi-player, hole-by-hole scoring match: it loads it from a local cache
 * and from the server, and keeps the cached copy current. loadMatchData restores the player cache
 * and then the score cache, whose key depends on the loaded players. It then asks getMatchInfo for
 * live data, which overwrites the basic match fields and, once the match has started, the per-hole
 * shot records. Hole records, dirty holes and undo history are collections owned by the caller and
 * changed in place. restoredMd5Cache holds a per-hole MD5 used to decide which holes are dirty.
 * Most calls need matchId, set by loadMatchData or createMatch, and return early while it is zero
 * or negative.
 */
package com.caldelio.Smarthelper.playball.group.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.playball.group.bean.GroupApiModels;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerManager;
import com.caldelio.Smarthelper.playball.group.score.PlayballScoreManager;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.bean.RequestBeginMatch;
import com.caldelio.helper.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.BeginMatchRequest;
import app.api.MatchIdRequest;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

/**
 * 球局V2.0 - 数据层管理器
 *
 * 职责：
 * 1. API调用（获取参赛球员/比赛信息/重新加载成绩，创建/开始比赛，添加球员）
 * 2. 数据加载（API响应 → 主类字段赋值 + playerManager/scoreManager加载）
 * 3. 缓存管理（球员缓存 + 记分缓存的保存/恢复）
 * 4. 比赛状态管理（创建/开始/状态查询）
 *
 * 依赖：PlayballPlayerManager（球员数据）、PlayballScoreManager（记分数据）、
 *       共享数据引用（holeScoreRecords/undoHistory/dirtyHoles）
 */
public class GroupMatchDataManager implements ApiParamKeys {

    private static final String TAG = "PlayballV2.Data";
    /**
     * While this is false logD does nothing, so only logE output appears, and the raw server
     * responses logged through logD stay hidden.
     */
    private static final boolean DEBUG = false;
    /**
     * Appended to the base URL after "group/" to form the add-players endpoint used in addPlayers.
     */
    private static final String ADD_PLAYERS_NEW_REQUEST = "addMatchPlayersNew";
    /**
     * Static and single-threaded, so every instance's cache writes run one at a time in submission
     * order. A later snapshot for the same key is therefore written after an earlier one and wins.
     */
    private static final ExecutorService CACHE_WRITE_EXECUTOR =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "Playball-DM-CacheWrite"));

    private void logD(String msg) { if (DEBUG) Log.d(TAG, msg); }
    /**
     * Unlike logD, this always logs, whatever DEBUG is set to.
     */
    private void logE(String msg) { Log.e(TAG, msg); }

    // ==================== 回调接口 ====================

    /** 比赛数据加载回调 */
    public interface Callback {
        /**
         * Called at the end of handleMatchInfoResponse after the fields and managers are updated,
         * even when the response carries no players.
         */
        void onMatchDataLoaded(GroupApiModels.MatchInfoResponse response);
        /**
         * Reached for an invalid matchId, a network failure, a response without "SUC" or a parse
         * failure. Data restored from the local cache stays in place in every case.
         */
        void onMatchDataFailed(String errorMsg);
        /**
         * Read only in the constructor. A value that does not parse as an int leaves selfUserId at
         * 0, which is then sent as "0" in requests and makes isCreator false.
         */
        String getCurrentUserId();
    }


    /** 获取参赛球员和成绩回调（getMatchInfo） */
    public interface ScorecardCallback {
        /**
         * Receives the parsed response untouched; the fetch that produces it changes no field,
         * cache or shared collection.
         */
        void onScorecardLoaded(GroupApiModels.MatchInfoResponse response);
        void onScorecardFailed(String errorMsg);
    }

    // ==================== 依赖注入 ====================

    private final Context context;
    /**
     * Supplies the player cache, the player-id-to-index map used when loading scores, and the
     * player-ids part of the score cache key.
     */
    private final PlayballPlayerManager playerManager;
    private final PlayballScoreManager scoreManager;

    // 共享数据引用（原地修改）
    private final Map<Integer, List<ShotRecord>> sharedHoleScoreRecords;
    /**
     * Holes whose records are not known to match the server. loadCachedScoreData rebuilds this
     * set, and the MD5 rebuild loops skip its holes.
     */
    private final Set<Integer> sharedDirtyHoles;
    /**
     * Restored from and saved to the score cache together with the hole records.
     */
    private final List<ShotRecord> sharedUndoHistory;

    /**
     * May be null; every use checks it first.
     */
    private Callback callback;

    // ==================== 比赛基础数据 ====================
    private int matchId;
    /**
     * Stays 0 when the callback is null or its id does not parse.
     */
    private int selfUserId;
    private int courseId;
    private String statTime;
    private String courseName;
    /**
     * The out and in branch ids are compared with server values in handleReloadScoreResponse to
     * detect a branch change. They are updated by both response handlers and by setBranchIds.
     */
    private int outBranchId;
    private String outBranchName;
    private int inBranchId;
    private String inBranchName;
    private int makePlayerId;
    /**
     * Greater than 0 means started and 3 means finished. It comes from getMatchInfo, and a
     * successful beginMatch sets it to 1.
     */
    private int matchStatus;
    /**
     * Maps a hole number to the MD5 of its records as last known to match. loadCachedScoreData
     * replaces the whole map object, so a reference taken earlier from getRestoredMd5Cache no
     * longer follows later updates.
     */
    private Map<Integer, String> restoredMd5Cache = new ConcurrentHashMap<>();
    /**
     * Set only by handleMatchInfoResponse. fetchScorecardData and reloadScoreData parse their own
     * responses without storing them here.
     */
    private GroupApiModels.MatchInfoResponse lastMatchInfoResponse;

    /**
     * 构造函数
     *
     * @param context               上下文
     * @param playerManager         球员管理器（枢纽）
     * @param scoreManager          记分管理器（枢纽）
     * @param callback              比赛数据加载回调
     */
    public GroupMatchDataManager(Context context,
                                 PlayballPlayerManager playerManager,
                                 PlayballScoreManager scoreManager,
                                 Map<Integer, List<ShotRecord>> sharedHoleScoreRecords,
                                 Set<Integer> sharedDirtyHoles,
                                 List<ShotRecord> sharedUndoHistory,
                                 Callback callback) {
        this.context = context;
        this.playerManager = playerManager;
        this.scoreManager = scoreManager;
        // The three shared collections are kept by reference and changed in place. After
        // scoreManager.loadFromApiResponse, the MD5 rebuilds read sharedHoleScoreRecords, so they
        // see new server data only if this is the map that manager fills.
        this.sharedHoleScoreRecords = sharedHoleScoreRecords;
        this.sharedDirtyHoles = sharedDirtyHoles;
        this.sharedUndoHistory = sharedUndoHistory;
        this.callback = callback;

        // 初始化 selfUserId
        if (callback != null && callback.getCurrentUserId() != null) {
            try {
                // For example "1024" becomes 1024; "abc" is logged and selfUserId keeps its
                // default 0.
                this.selfUserId = Integer.parseInt(callback.getCurrentUserId());
            } catch (NumberFormatException e) {
                logE("构造: 无法解析userId=" + callback.getCurrentUserId());
            }
        }
    }

    // ==================== 数据加载入口 ====================

    /**
     * 加载比赛数据（缓存优先 + API后台刷新模式）
     * 步骤：
     * 1. 加载本地缓存（球员+记分）→ 界面立即可用
     * 2. 从API获取 MatchInfo → 实时数据覆盖 → 刷新界面
     */
    public void loadMatchData(int matchId) {
        // Must be set first, because the cache keys and the getMatchInfo request below are all
        // built from it.
        this.matchId = matchId;
        logD("loadMatchData: matchId=" + matchId);

        // 步骤1: 加载本地缓存
        playerManager.loadPlayersCache(context, String.valueOf(matchId));
        logD("步骤1: 本地球员缓存已加载");

        loadCachedScoreData();
        logD("步骤2: 本地记分数据已加载");

        // 步骤3: 从API获取实时数据（覆盖缓存）
        fetchMatchInfoFromAPI();
    }

    // ==================== API请求方法 ====================

    /**
     * 调用getMatchInfo获取实时比赛数据
     */
    public void fetchMatchInfoFromAPI() {
        // On this path the callback is told of the failure and no request is sent.
        if (matchId <= 0) {
            logE("fetchMatchInfoFromAPI: matchId 无效");
            if (callback != null) callback.onMatchDataFailed("matchId 无效");
            return;
        }

        // User id, match id and an empty third value go with matchPlayersKeys to
        // JsonRequestBuilder, wrapped under "Match". fetchScorecardData and reloadScoreData build
        // the same array.
        String[] data = {
            String.valueOf(selfUserId),
            String.valueOf(matchId),
            ""
        };

        String jsonData = JsonRequestBuilder.buildRequest(matchPlayersKeys, data, "Match");
        // The same endpoint serves three methods. Only this one updates fields, players and
        // scores, then notifies the callback.
        String url = AppConfig.getApiBaseUrl() + "group/getMatchInfo";

        logD("fetchMatchInfoFromAPI: url=" + url);

        HttpSender.postRequest(context, url, jsonData, new HttpCallback() {
            @Override
            public void onFailure(HttpException exception, String message) {
                logE("fetchMatchInfoFromAPI: 网络失败 " + message);
                if (callback != null) {
                    // The message mentions the local cache because loadMatchData has already
                    // restored it before this request.
                    callback.onMatchDataFailed("网络请求失败，使用本地缓存数据");
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onStart() {
                logD("fetchMatchInfoFromAPI: 请求中...");
            }

            @Override
            public void onSuccess(String result) {
                logD("fetchMatchInfoFromAPI raw response: " + result);
                // Parsing, state updates, cache saving and the callback all happen in
                // handleMatchInfoResponse.
                handleMatchInfoResponse(result);
            }
        });
    }

    /**
     * 调用getPlayers获取球员列表
     */
    public void fetchPlayersFromAPI() {
        // Unlike the other fetches, an invalid matchId here returns silently with no callback.
        if (matchId <= 0) return;

        // The order here is match id then user id, the reverse of the getMatchInfo requests, and
        // it is paired with matchUserOnlyKeys.
        String[] data = {
            String.valueOf(matchId),
            String.valueOf(selfUserId)
        };

        String jsonData = JsonRequestBuilder.buildRequest(matchUserOnlyKeys, data, "Match");
        String url = AppConfig.getApiBaseUrl() + "group/getPlayers";

        HttpSender.postRequest(context, url, jsonData, new HttpCallback() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // A failure is only logged; the current players and the cache stay as they were.
                logE("fetchPlayersFromAPI: 失败 " + message);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String result) {
                // Reloads the players from this response and saves the player cache; scores are
                // not touched.
                handlePlayersResponse(result);
            }
        });
    }

    /**
     * 从API请求实时记分卡数据（getMatchInfo），不修改本地数据
     *
     * @param scorecardCallback 结果回调（可为null）
     */
    public void fetchScorecardData(final ScorecardCallback scorecardCallback) {
        // Reports an invalid matchId through the callback and sends nothing.
        if (matchId <= 0) {
            logE("fetchScorecardData: matchId 无效");
            if (scorecardCallback != null) scorecardCallback.onScorecardFailed("matchId 无效");
            return;
        }

        String[] data = {
            String.valueOf(selfUserId),
            String.valueOf(matchId),
            ""
        };

        String jsonData = JsonRequestBuilder.buildRequest(matchPlayersKeys, data, "Match");
        String url = AppConfig.getApiBaseUrl() + "group/getMatchInfo";

        logD("fetchScorecardData: 请求实时记分卡数据...");

        HttpSender.postRequest(context, url, jsonData, new HttpCallback() {
            @Override
            public void onFailure(HttpException exception, String message) {
                logE("fetchScorecardData: 网络失败 " + message);
                if (scorecardCallback != null) scorecardCallback.onScorecardFailed("网络请求失败");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String result) {
                // Success is judged by whether the raw text contains "SUC" anywhere, the same test
                // used by every handler in this class.
                if (result != null && result.contains("SUC")) {
                    Gson gson = new Gson();
                    GroupApiModels.MatchInfoResponse response = gson.fromJson(result, GroupApiModels.MatchInfoResponse.class);
                    if (response == null) {
                        logE("fetchScorecardData: JSON解析失败");
                        if (scorecardCallback != null) scorecardCallback.onScorecardFailed("数据解析失败");
                        return;
                    }
                    logD("fetchScorecardData: 成功, 球员数=" + (response.Players != null ? response.Players.size() : 0));
                    // The parsed response goes straight to the caller. Unlike
                    // handleMatchInfoResponse, nothing local is assigned or cached.
                    if (scorecardCallback != null) scorecardCallback.onScorecardLoaded(response);
                } else {
                    logE("fetchScorecardData: 响应异常 " + result);
                    if (scorecardCallback != null) scorecardCallback.onScorecardFailed("服务器返回错误");
                }
            }
        });
    }

    /**
     * 处理getMatchInfo响应
     */

    // ==================== 响应处理方法 ====================

    private void handleMatchInfoResponse(String result) {
        // A null response or one without "SUC" leaves all fields and data unchanged and reports
        // failure.
        if (result == null || !result.contains("SUC")) {
            logE("handleMatchInfoResponse: 响应异常 " + result);
            if (callback != null) callback.onMatchDataFailed("服务器返回错误");
            return;
        }

        Gson gson = new Gson();
        GroupApiModels.MatchInfoResponse response = gson.fromJson(result, GroupApiModels.MatchInfoResponse.class);
        if (response == null) {
            logE("handleMatchInfoResponse: JSON解析失败");
            if (callback != null) callback.onMatchDataFailed("数据解析失败");
            return;
        }
        // Kept before any field is assigned, so getLastMatchInfoResponse returns every
        // successfully parsed response, including one without players.
        lastMatchInfoResponse = response;

        // 从API获取球场ID、分场ID
        this.courseId = response.CourseId;
        this.outBranchId = response.OutBranchId;
        this.inBranchId = response.InBranchId;

        // 保存创建者ID和比赛状态
        this.matchStatus = response.Status;
        this.makePlayerId = response.MakePlayerId;

        // 解析 StatTime/CourseName/OutBranchName/InBranchName
        this.statTime = response.StatTime;
        this.courseName = response.CourseName;
        this.outBranchName = response.OutBranchName;
        this.inBranchName = response.InBranchName;

        // 加载球员数据
        if (response.Players != null && !response.Players.isEmpty()) {
            playerManager.loadFromMatchInfoResponse(response.Players, selfUserId);
            // The player cache is saved right after loading, so the score cache key computed later
            // in saveCachedScoreData reflects the server's player set.
            playerManager.savePlayersCache(context, String.valueOf(matchId));

            // 如果比赛已开始(Status>0)，从API Players[].ScorecardList加载成绩
            if (response.Status > 0) {
                // The scan stops at the first player with a non-empty ScorecardList. If no player
                // has one, the local records are kept unchanged.
                boolean hasApiScores = false;
                for (GroupApiModels.PlayerWithScorecard pws : response.Players) {
                    if (pws.ScorecardList != null && !pws.ScorecardList.isEmpty()) {
                        hasApiScores = true;
                        break;
                    }
                }
                if (hasApiScores) {
                    // Built after the players are loaded, so the indices match the player list
                    // just received.
                    Map<Integer, Integer> playerIdToIndexMap = playerManager.buildPlayerIdToIndexMap();
                    // Uses the branch ids just copied from this response.
                    scoreManager.loadFromApiResponse(
                        response.Players, playerIdToIndexMap,
                        outBranchId, inBranchId
                    );
                    logD("handleMatchInfoResponse: 服务端数据已加载" + sharedHoleScoreRecords.size() + "个洞（跳过脏洞合并）");

                    // 初始化MD5缓存，排除脏洞
                    for (int hole : sharedHoleScoreRecords.keySet()) {
                        if (sharedDirtyHoles.contains(hole)) {
                            restoredMd5Cache.remove(hole);
                            continue;
                        }
                        String md5 = PlayballScoreManager.calculateHoleMd5(hole, sharedHoleScoreRecords);
                        if (!md5.isEmpty()) {
                            restoredMd5Cache.put(hole, md5);
                        }
                    }
                    logD("handleMatchInfoResponse: MD5缓存已初始化" + restoredMd5Cache.size() + "个洞（服务端数据），脏洞=" + sharedDirtyHoles.size());

                    // 保存到本地缓存
                    saveCachedScoreData();
                } else {
                    // API无ScorecardList，保留本地缓存数据，不清空
                    logD("handleMatchInfoResponse: API无成绩数据，保留本地缓存, 洞数=" + sharedHoleScoreRecords.size());
                }
            }
        }

        logD("handleMatchInfoResponse: 比赛状态=" + matchStatus + ", 球员数=" + playerManager.getTotalPlayerCount() + ", 记山洞数=" + scoreManager.getHoleScoreRecords().size());

        // Called after the cache save has been submitted, whether or not scores were loaded.
        if (callback != null) {
            callback.onMatchDataLoaded(response);
        }
    }

    /**
     * 处理getPlayers响应
     */
    private void handlePlayersResponse(String result) {
        // A failed response is only logged; there is no caller notification for getPlayers.
        if (result == null || !result.contains("SUC")) {
            logE("handlePlayersResponse: 响应异常");
            return;
        }

        Gson gson = new Gson();
        GroupApiModels.PlayersResponse response = gson.fromJson(result, GroupApiModels.PlayersResponse.class);
        // A null Players list leaves the player manager and the cache untouched; an empty list is
        // still loaded and saved.
        if (response != null && response.Players != null) {
            // This uses the player manager's getPlayers loader, unlike the getMatchInfo loader in
            // handleMatchInfoResponse.
            playerManager.loadFromApiResponse(response.Players, selfUserId);
            playerManager.savePlayersCache(context, String.valueOf(matchId));
            logD("handlePlayersResponse: 已加载" + response.Players.size() + "名球员");
        }
    }

    /**
     * 重新加载云端成绩数据
     * 分场变更时清空旧成绩，避免新旧成绩混用
     *
     * @param onComplete 完成后的回调（可为null）
     */
    public void reloadScoreData(final Runnable onComplete) {
        // Only this early return leaves onComplete uncalled; every later path, failure included,
        // runs it exactly once.
        if (matchId <= 0) {
            logE("reloadScoreData: matchId 无效");
            return;
        }

        String[] data = {
            String.valueOf(selfUserId),
            String.valueOf(matchId),
            ""
        };

        // The request is identical to fetchMatchInfoFromAPI's, but handleReloadScoreResponse
        // updates only the branch ids and the scores.
        String jsonData = JsonRequestBuilder.buildRequest(matchPlayersKeys, data, "Match");
        String url = AppConfig.getApiBaseUrl() + "group/getMatchInfo";

        logD("reloadScoreData: 开始重新加载云端成绩");

        HttpSender.postRequest(context, url, jsonData, new HttpCallback() {
            @Override
            public void onFailure(HttpException exception, String message) {
                logE("reloadScoreData: 网络失败 " + message);
                if (onComplete != null) onComplete.run();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onStart() {
                logD("reloadScoreData: 请求中...");
            }

            @Override
            public void onSuccess(String result) {
                handleReloadScoreResponse(result, onComplete);
            }
        });
    }

    /**
     * 处理重新加载成绩的API响应
     */
    private void handleReloadScoreResponse(String result, Runnable onComplete) {
        // On any early exit the local records, the MD5 cache and the score cache stay as they
        // were, and onComplete still runs.
        if (result == null || !result.contains("SUC")) {
            logE("handleReloadScoreResponse: 响应异常");
            if (onComplete != null) onComplete.run();
            return;
        }

        Gson gson = new Gson();
        GroupApiModels.MatchInfoResponse response = gson.fromJson(result, GroupApiModels.MatchInfoResponse.class);
        // A match not yet started (Status 0 or less) brings no scores to merge.
        if (response == null || response.Players == null || response.Status <= 0) {
            logD("handleReloadScoreResponse: 无成绩数据");
            if (onComplete != null) onComplete.run();
            return;
        }

        // 检查是否有ScorecardList成绩数据，无则跳过合并，保留本地缓存
        boolean hasValidApiScores = false;
        // The server must send at least one non-empty ScorecardList. Otherwise the local records
        // are kept, even when the branches differ.
        for (GroupApiModels.PlayerWithScorecard pws : response.Players) {
            if (pws.ScorecardList != null && !pws.ScorecardList.isEmpty()) {
                hasValidApiScores = true;
                break;
            }
        }

        if (!hasValidApiScores) {
            logD("handleReloadScoreResponse: API无成绩数据，保留本地缓存");
            if (onComplete != null) onComplete.run();
            return;
        }

        // 检测分场变更
        int newOutBranchId = response.OutBranchId;
        int newInBranchId = response.InBranchId;
        // A zero server id never counts as a change. Example: local 11/12 with server 11/15 is a
        // change, while server 0/12 is not. Only on a change are the local ids overwritten.
        boolean courseChanged = (newOutBranchId > 0 && newOutBranchId != this.outBranchId)
                             || (newInBranchId > 0 && newInBranchId != this.inBranchId);
        if (courseChanged) {
            logD("handleReloadScoreResponse: 检测到分场变更 (" + outBranchId + "/" + inBranchId
                + " → " + newOutBranchId + "/" + newInBranchId + ")，清空本地旧数据");
            if (scoreManager != null) {
                // Clearing before the load keeps holes recorded under the old branches from mixing
                // with the new branch's scores.
                scoreManager.clearAllRecords();
            } else {
                logE("handleReloadScoreResponse: scoreManager 为 null，无法清空记录");
            }
            this.outBranchId = newOutBranchId;
            this.inBranchId = newInBranchId;
        }

        // 加载成绩数据（跳过脏洞合并）
        Map<Integer, Integer> playerIdToIndexMap = playerManager.buildPlayerIdToIndexMap();
        if (scoreManager != null) {
            scoreManager.loadFromApiResponse(
                response.Players, playerIdToIndexMap,
                this.outBranchId, this.inBranchId
            );
        } else {
            logE("handleReloadScoreResponse: scoreManager 为 null，无法加载成绩数据");
        }

        // 重新初始化MD5缓存（排除脏洞）
        for (int hole : sharedHoleScoreRecords.keySet()) {
            if (sharedDirtyHoles.contains(hole)) {
                restoredMd5Cache.remove(hole);
                continue;
            }
            String md5 = PlayballScoreManager.calculateHoleMd5(hole, sharedHoleScoreRecords);
            if (!md5.isEmpty()) {
                restoredMd5Cache.put(hole, md5);
            }
        }

        // 保存合并后的数据到本地缓存
        saveCachedScoreData();
        logD("handleReloadScoreResponse: 云端成绩已合并, 洞数=" + sharedHoleScoreRecords.size());

        if (onComplete != null) onComplete.run();
    }

    // ==================== 比赛状态查询 ====================

    public boolean isMatchStarted() {
        // A finished match (status 3) also counts as started here.
        return matchStatus > 0;
    }

    public boolean isMatchFinished() {
        return matchStatus == 3;
    }

    public boolean isCreator() {
        // A selfUserId of 0 never matches, even if makePlayerId is also 0.
        return selfUserId > 0 && selfUserId == makePlayerId;
    }

    // ==================== 比赛创建/开始 ====================

    /**
     * 创建比赛
     */
    public void createMatch(String courseId, String courseName,
                             String outBranchId, String outBranchName,
                             String inBranchId, String inBranchName,
                             final LoadingOverListener listener) {
        // The parameters shadow the fields of the same names and are passed through as strings; no
        // field other than matchId is set here.
        logD("createMatch: courseId=" + courseId + ", outBranch=" + outBranchId + ", inBranch=" + inBranchId);

        MatchIdRequest.getInstance().getMessage(
            null,
            new LoadingOverListener() {
                @Override
                public void loadingOver(Object object) {
                    // Success is recognised only by a String result. That string becomes matchId
                    // before the listener runs, so the listener can go on to call addPlayers or
                    // beginMatch.
                    if (object instanceof String) {
                        String matchIdStr = (String) object;
                        logD("createMatch: 成功 matchId=" + matchIdStr);
                        matchId = Integer.parseInt(matchIdStr);
                        if (listener != null) {
                            // The listener gets the id string, or null on failure.
                            listener.loadingOver(matchIdStr);
                        }
                    } else {
                        logE("createMatch: 失败");
                        if (listener != null) {
                            listener.loadingOver(null);
                        }
                    }
                }
            },
            String.valueOf(selfUserId),
            courseId,
            courseName,
            outBranchId,
            outBranchName,
            inBranchId,
            inBranchName
        );
    }

    /**
     * 添加球员
     */
    public void addPlayers(List<HashMap<String, Object>> playerList, final LoadingOverListener listener) {
        // Reports failure through the listener with null and sends nothing.
        if (matchId <= 0) {
            logE("addPlayers: matchId 无效");
            if (listener != null) listener.loadingOver(null);
            return;
        }

        // Gson turns this into {"Match":{"MatchId":..,"UserId":..,"Players":[..]}}. The keys are
        // literals here instead of ApiParamKeys arrays, and each player map is serialized as
        // given.
        HashMap<String, Object> playerRequest = new HashMap<>();
        playerRequest.put("MatchId", matchId);
        playerRequest.put("UserId", selfUserId);
        playerRequest.put("Players", playerList);

        HashMap<String, HashMap<String, Object>> addPlayerRequest = new HashMap<>();
        addPlayerRequest.put("Match", playerRequest);

        Gson gson = new Gson();
        String jsonData = gson.toJson(addPlayerRequest);

        String url = AppConfig.getApiBaseUrl() + "group/" + ADD_PLAYERS_NEW_REQUEST;
        logD("addPlayers: url=" + url + ", players=" + playerList.size());

        HttpSender.postRequest(context, url, jsonData, new HttpCallback() {
            @Override
            public void onFailure(HttpException exception, String message) {
                logE("addPlayers: 网络失败 " + message);
                // A network failure shows a toast as well as returning null.
                ToastUtils.showToastText(context, "网络请求失败");
                if (listener != null) listener.loadingOver(null);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String result) {
                // The checks run in order: "SUC" first, then "ERR.24" (match full) and "ERR.25"
                // (already started), each with a toast. The listener receives "SUC" only on
                // success and null otherwise.
                if (result != null && result.contains("SUC")) {
                    logD("addPlayers: 成功");
                    if (listener != null) listener.loadingOver("SUC");
                } else if (result != null && result.contains("ERR.24")) {
                    ToastUtils.showToastText(context, "参赛人数已满");
                    if (listener != null) listener.loadingOver(null);
                } else if (result != null && result.contains("ERR.25")) {
                    ToastUtils.showToastText(context, "比赛已开始，无法添加球员");
                    if (listener != null) listener.loadingOver(null);
                } else {
                    logE("addPlayers: 响应异常 " + result);
                    if (listener != null) listener.loadingOver(null);
                }
            }
        });
    }

    /**
     * 开始比赛
     */
    public void beginMatch(String outCourseId, String outCourseName,
                            String outBranchId, String outBranchName,
                            String inBranchId, String inBranchName,
                            String date, List<Players> players,
                            final LoadingOverListener listener) {
        // Reports failure through the listener with null and sends nothing.
        if (matchId <= 0) {
            logE("beginMatch: matchId 无效");
            if (listener != null) listener.loadingOver(null);
            return;
        }

        // Every value goes out as a string. PlayerTeeTypes is the given list itself, so its
        // entries are the caller's objects.
        RequestBeginMatch request = new RequestBeginMatch();
        request.UserId = String.valueOf(selfUserId);
        request.MatchId = String.valueOf(matchId);
        request.CourseId = outCourseId;
        request.CourseName = outCourseName;
        request.OutBranchId = outBranchId;
        request.OutBranchName = outBranchName;
        request.InBranchId = inBranchId;
        request.InBranchName = inBranchName;
        request.Date = date;
        request.PlayerTeeTypes = players;

        logD("beginMatch: matchId=" + matchId + ", courseId=" + outCourseId);

        new BeginMatchRequest(context, request, new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                // Only a result whose toString is exactly "SUC" counts as success.
                if (object != null && "SUC".equals(object.toString())) {
                    logD("beginMatch: 成功");
                    // Set locally so that isMatchStarted is true at once without refetching; this
                    // also replaces a higher status, such as 2, with 1.
                    matchStatus = 1;  // 比赛已开始
                    if (listener != null) listener.loadingOver("SUC");
                } else {
                    logE("beginMatch: 失败");
                    if (listener != null) listener.loadingOver(null);
                }
            }
        });
    }

    /**
     * 确保所有球员都有TeeType（后台同步，静默执行）
     */
    public void ensurePlayerTeeTypes() {
        // Returns without a request while no match is loaded.
        if (matchId <= 0) {
            logD("ensurePlayerTeeTypes: matchId 无效，跳过");
            return;
        }

        // 比赛已结束(Status=3)时跳过，避免重开比赛
        if (matchStatus == 3) {
            logD("ensurePlayerTeeTypes: 比赛已结束(Status=3)，跳过避免重开比赛");
            return;
        }

        // Includes the current user; a null or empty list means there is nothing to send.
        List<Players> players = playerManager.getAllPlayersIncludingSelf();
        if (players == null || players.isEmpty()) {
            logD("ensurePlayerTeeTypes: 球员列表为空，跳过");
            return;
        }

        List<Players> playerTeeList = new ArrayList<>();
        boolean needRefresh = false;

        for (Players player : players) {
            // Null players and players with a null Id are skipped and not sent.
            if (player != null && player.Id != null) {
                // A missing tee (0 or below) defaults to 3 and is written into the player object
                // in place. Example: teeType 0 becomes 3 and triggers a request, while teeType 2
                // is kept.
                int teeType = player.teeType > 0 ? player.teeType : 3;
                if (player.teeType <= 0) {
                    needRefresh = true;
                    player.teeType = teeType;
                }
                // Every valid player is added, not just the changed ones, so the request carries
                // the whole match's tee list.
                playerTeeList.add(new Players(player.Id, teeType));
            }
        }

        // No request is made when every player already had a tee.
        if (!needRefresh) {
            logD("ensurePlayerTeeTypes: 所有球员TEE已就绪，无需补写");
            return;
        }

        logD("ensurePlayerTeeTypes: 存在TEE缺失，调 beginMatch 补写 " + playerTeeList.size() + " 名球员");

        // Re-sends the course, branch and date fields last taken from getMatchInfo. If those were
        // never loaded, the ids go out as "0" and the names as null; a success also sets
        // matchStatus to 1.
        beginMatch(
            String.valueOf(courseId),
            courseName,
            String.valueOf(outBranchId),
            outBranchName,
            String.valueOf(inBranchId),
            inBranchName,
            statTime,
            playerTeeList,
            new LoadingOverListener() {
                @Override
                public void loadingOver(Object object) {
                    if (object != null && "SUC".equals(object.toString())) {
                        logD("ensurePlayerTeeTypes: TEE补写成功");
                    } else {
                        logE("ensurePlayerTeeTypes: TEE补写失败");
                    }
                }
            }
        );
    }

    // ==================== 缓存数据恢复 ====================

    /**
     * 保存全部数据到缓存（球员+记分）
     */
    public void saveAllToCache() {
        // Uses the current player-ids key, so the player set at save time decides which score
        // cache entry is written.
        String matchIdStr = String.valueOf(matchId);
        playerManager.savePlayersCache(context, matchIdStr);
        saveCachedScoreData();
        logD("saveAllToCache: 全部数据已保存, matchId=" + matchId);
    }

    /**
     * 从缓存恢复记分数据（带GPS坐标校验）
     */
    private void loadCachedScoreData() {
        // Example: match 57 gives "playball_score_data_57_" followed by the player-ids key.
        // saveCachedScoreData builds the same key, and both depend on the currently loaded
        // players.
        String cacheKey = "playball_score_data_" + String.valueOf(matchId)
                          + "_" + playerManager.generatePlayerIdsKey();
        // Anything that is not a HashMap, null included, is treated as no cache, and all shared
        // data stays untouched.
        Object cached = VooCache.get(context).getAsObject(cacheKey);


        if (cached instanceof HashMap) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> cacheData = (HashMap<String, Object>) cached;

            // 1. 恢复 MD5 缓存
            Object md5Obj = cacheData.get("md5Cache");
            // Replaced by a copy only when present; otherwise the existing MD5 map is kept.
            if (md5Obj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<Integer, String> loadedMd5Cache = (Map<Integer, String>) md5Obj;
                restoredMd5Cache = new ConcurrentHashMap<>(loadedMd5Cache);
            }

            // 2. 恢复 holeScoreRecords
            Object recordsObj = cacheData.get("holeScoreRecords");
            if (recordsObj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<Integer, List<ShotRecord>> loadedRecords =
                    (Map<Integer, List<ShotRecord>>) recordsObj;
                // 过滤掉无效GPS坐标的记录
                sharedHoleScoreRecords.clear();
                int totalRecords = 0;
                int filteredCount = 0;
                for (Map.Entry<Integer, List<ShotRecord>> entry : loadedRecords.entrySet()) {
                    int hole = entry.getKey();
                    List<ShotRecord> validShots = new ArrayList<>();
                    totalRecords += entry.getValue().size();
                    // Shots with valid coordinates are kept, and so are non-REGULAR shots with
                    // invalid ones. REGULAR shots with invalid coordinates are dropped, and a hole
                    // left empty is omitted entirely. Example: a hole with two REGULAR shots at
                    // (0,0) disappears.
                    for (ShotRecord shot : entry.getValue()) {
                        // 校验GPS坐标有效性
                        if (isValidGpsCoordinate(shot.latitude, shot.longitude)) {
                            validShots.add(shot);
                        } else if (shot.shotType != ShotType.REGULAR) {
                            // 只过滤 REGULAR 异常坐标，其他类型保留
                            validShots.add(shot);
                        } else {
                            filteredCount++;
                            logD("loadCachedScoreData: 过滤 REGULAR 异常坐标, 洞=" + hole + ", GPS=(" + shot.latitude + "," + shot.longitude + ")");
                        }
                    }
                    if (!validShots.isEmpty()) {
                        sharedHoleScoreRecords.put(hole, validShots);
                    }
                }
                logD("loadCachedScoreData: 恢复" + sharedHoleScoreRecords.size() + "个洞, " + (totalRecords - filteredCount) + "条有效记录（过滤" + filteredCount + "条）");

                // 恢复的洞先全部标记为脏洞，MD5与缓存值一致的洞再移除脏标记
                sharedDirtyHoles.clear();
                // Every restored hole starts dirty, and a hole is cleared only if its recomputed
                // MD5 equals the cached one. A hole with a dropped shot, or with no cached MD5,
                // therefore stays dirty.
                sharedDirtyHoles.addAll(sharedHoleScoreRecords.keySet());
                int cleanCount = 0;
                for (int hole : sharedHoleScoreRecords.keySet()) {
                    String cachedMd5 = restoredMd5Cache.get(hole);
                    if (cachedMd5 != null) {
                        String currentMd5 = PlayballScoreManager.calculateHoleMd5(hole, sharedHoleScoreRecords);
                        if (currentMd5.equals(cachedMd5)) {
                            sharedDirtyHoles.remove(hole);
                            cleanCount++;
                        }
                    }
                }
                logD("loadCachedScoreData: 脏洞数=" + sharedDirtyHoles.size() + ", MD5 匹配已移除=" + cleanCount);
            }

            // 3. 恢复 undoHistory
            Object undoObj = cacheData.get("undoHistory");
            if (undoObj instanceof List) {
                @SuppressWarnings("unchecked")
                List<ShotRecord> loadedUndos = (List<ShotRecord>) undoObj;
                // 过滤掉无效GPS坐标的撤销记录
                sharedUndoHistory.clear();
                // Same filtering rule as for the hole records, but dropped entries are not
                // counted.
                for (ShotRecord shot : loadedUndos) {
                    // 只过滤REGULAR类型的异常坐标，其他类型保留
                    if (isValidGpsCoordinate(shot.latitude, shot.longitude)) {
                        sharedUndoHistory.add(shot);
                    } else if (shot.shotType != ShotType.REGULAR) {
                        sharedUndoHistory.add(shot);
                    }
                }
                logD("loadCachedScoreData: 恢复撤销历史" + sharedUndoHistory.size() + "条");
            }

            // 4. 恢复其他字段
            Object holeIndexObj = cacheData.get("currentHoleIndex");
            // Applied only when the stored value is an Integer; otherwise the score manager keeps
            // its current index.
            if (holeIndexObj instanceof Integer) {
                scoreManager.setCurrentHoleIndex((Integer) holeIndexObj);
            }

            logD("loadCachedScoreData: 恢复洞数=" + sharedHoleScoreRecords.size() + ", 脏洞=" + sharedDirtyHoles.size() + ", MD5缓存=" + restoredMd5Cache.size());
        } else {
            // No cache for this key, for example after the player set changed, so the shared
            // collections keep their prior contents.
            logD("loadCachedScoreData: 无缓存 key=" + cacheKey);
        }
    }

    /**
     * 保存记分数据到缓存
     */
    private void saveCachedScoreData() {
        // 使用完整的缓存Key（包含球员ID，与loadCachedScoreData一致）
        String cacheKey = "playball_score_data_" + String.valueOf(matchId)
                         + "_" + playerManager.generatePlayerIdsKey();

        // 快照数据
        final HashMap<String, Object> cacheData = new HashMap<>();
        // Copies are taken here, on the caller's thread, so the writer thread never iterates the
        // shared collections. The per-hole shot lists are copied too.
        HashMap<Integer, List<ShotRecord>> recordsCopy = new HashMap<>();
        // The map and each list are copied, but the ShotRecord objects inside are shared with the
        // live records.
        for (Map.Entry<Integer, List<ShotRecord>> entry : sharedHoleScoreRecords.entrySet()) {
            List<ShotRecord> list = entry.getValue();
            recordsCopy.put(entry.getKey(), list != null ? new ArrayList<>(list) : null);
        }
        cacheData.put("holeScoreRecords", recordsCopy);
        cacheData.put("undoHistory", new ArrayList<>(sharedUndoHistory));
        // The current hole index is saved so loadCachedScoreData can restore it.
        cacheData.put("currentHoleIndex", scoreManager.getCurrentHoleIndex());
        cacheData.put("dirtyHoles", new HashSet<>(sharedDirtyHoles));
        // Derived from the dirty set at snapshot time: true when at least one hole is dirty.
        cacheData.put("hasUnuploadedScores", !sharedDirtyHoles.isEmpty());
        cacheData.put("md5Cache", new HashMap<>(restoredMd5Cache));

        // 后台线程写入缓存
        final String finalCacheKey = cacheKey;
        // The write runs later on the single writer thread. Changes made after this snapshot are
        // not part of it, and a failure is only logged, not reported to the caller.
        CACHE_WRITE_EXECUTOR.execute(() -> {
            try {
                VooCache.get(context).put(finalCacheKey, cacheData);
                logD("saveCachedScoreData: 写入完成, key=" + finalCacheKey + ", 洞数=" + sharedHoleScoreRecords.size());
            } catch (Exception e) {
                logE("saveCachedScoreData: 后台写入失败: " + e.getMessage());
            }
        });
        logD("saveCachedScoreData: 已提交后台写入, key=" + cacheKey + ", 脏洞=" + sharedDirtyHoles.size());
    }

    /**
     * 校验 GPS 坐标是否在合法范围内
     * 排除 (0,0) 零坐标
     */
    private boolean isValidGpsCoordinate(double lat, double lng) {
        // (0,0) is rejected, and otherwise both bounds are inclusive. Example: (0, 120.5) and (90,
        // -180) pass, (91, 10) fails.
        if (lat == 0 && lng == 0) {
            return false;
        }
        return !(lat < -90 || lat > 90 || lng < -180 || lng > 180);
    }

    /**
     * 清空比赛缓存（目前仅记录日志）
     */
    public void clearCache() {
        logD("clearCache: matchId=" + matchId);
    }

    // ==================== Getters / Setters ====================

    public int getMatchId() { return matchId; }
    public int getSelfUserId() { return selfUserId; }
    public int getCourseId() { return courseId; }
    public String getStatTime() { return statTime; }
    public String getCourseName() { return courseName; }
    public int getOutBranchId() { return outBranchId; }
    public String getOutBranchName() { return outBranchName; }
    public int getInBranchId() { return inBranchId; }
    public String getInBranchName() { return inBranchName; }
    public int getMakePlayerId() { return makePlayerId; }
    public int getMatchStatus() { return matchStatus; }
    /**
     * Null until the first successful getMatchInfo response from fetchMatchInfoFromAPI.
     */
    public GroupApiModels.MatchInfoResponse getLastMatchInfoResponse() { return lastMatchInfoResponse; }


    /**
     * Returns the live map rather than a copy, so callers' changes affect the next cache save.
     */
    public Map<Integer, String> getRestoredMd5Cache() { return restoredMd5Cache; }

    /**
     * Overwrites any entry for the hole and stores the string as given, even an empty one, unlike
     * the rebuild loops that skip empty MD5s.
     */
    public void updateMd5Cache(int hole, String md5) { restoredMd5Cache.put(hole, md5); }
    /**
     * These ids are what handleReloadScoreResponse compares against. Setting them to the server's
     * new values beforehand means the next reload sees no change and does not clear the records.
     */
    public void setBranchIds(int outBranchId, String outBranchName,
                              int inBranchId, String inBranchName) {
        this.outBranchId = outBranchId;
        this.outBranchName = outBranchName;
        this.inBranchId = inBranchId;
        this.inBranchName = inBranchName;
    }
}
