/*
 * Keeps the roster for one match: an optional self player and an ordered list of teammates. The
 * roster is filled from one of two server response shapes, restored from a per-match cache entry,
 * or edited by add and remove calls. Each change except setSelfPlayer, and a cache load that finds
 * nothing, ends in notifyChanged. notifyChanged hands the Callback the teammate list field itself,
 * never self. The combined list, the index and ID maps, the sorted ID key and the add_players
 * request are rebuilt from the two fields on every call. When self is set it sits at index 0 and
 * teammates shift up by one.
 */
package com.caldelio.Smarthelper.playball.group.player;

import android.content.Context;

import com.caldelio.helper.config.AppConfig;
import com.google.gson.Gson;
import com.caldelio.Smarthelper.playball.group.bean.GroupApiModels;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.Players;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 球员数据管理器
 * 管理球员信息（自己 + 最多3名队友）
 *
 * 使用方式:
 * 1. 创建实例，传入 Callback
 * 2. 调用 setSelfPlayer() 设置自己
 * 3. 调用 addPlayer() 添加队友
 * 4. 通过 getAllPlayersIncludingSelf() 获取全部球员
 * 5. 通过 getTotalPlayerCount() 获取总人数
 */
public class PlayballPlayerManager {

    private static final String TAG = "PlayballV2.Player";
    /**
     * While this is false, logD writes nothing.
     */
    private static final boolean DEBUG = false;

    // 最多4人 = 1人自己 + 3名队友
    public static final int MAX_PLAYERS = 4;

    // 缓存 key 前缀，完整格式: "playball_players_{matchId}"
    private static final String CACHE_PREFIX = "playball_";

    /**
     * 自己的球员数据
     */
    private Players selfPlayer;

    /**
     * 队友列表
     * 最多3名队友
     */
    private final List<Players> players = new ArrayList<>();

    // ==================== 回调 ====================

    private Callback callback;

    /**
     * onPlayersChanged is handed the manager's own teammate list, not a copy, so changes made
     * through that reference alter the manager's state.
     */
    public interface Callback {
        /**
         * 球员数据变化回调
         * @param players 队友列表（不含自己）
         */
        void onPlayersChanged(List<Players> players);

        /**
         * 获取当前用户ID（用于判断自己）
         */
        String getCurrentUserId();

        /**
         * 获取当前用户姓名
         */
        String getCurrentUserName();
    }

    // ==================== 构造方法 ====================

    public PlayballPlayerManager(Callback callback) {
        // The callback may be null; notifyChanged checks for null before each call.
        this.callback = callback;
    }

    // ==================== 日志 ====================

    private void logD(String msg) {
        if (DEBUG) android.util.Log.d(TAG, msg);
    }

    // ==================== 数据加载 ====================

    /**
     * 从 API 响应加载球员数据
     * 按 Id 匹配区分自己和队友
     *
     * @param matchList API返回的球员列表
     * @param currentUserId 当前用户ID（用于区分自己和队友）
     */
    public void loadFromApiResponse(List<GroupApiModels.ApiPlayer> matchList, int currentUserId) {
        // State is wiped before the null/empty check, so an empty response still clears self and
        // teammates, and listeners are notified of the cleared state.
        players.clear();
        selfPlayer = null;

        if (matchList == null || matchList.isEmpty()) {
            logD("loadFromApiResponse: 空列表");
            notifyChanged();
            return;
        }

        for (GroupApiModels.ApiPlayer apiPlayer : matchList) {
            // A null or empty Icon gives a null URL, which the panel renders as the default
            // avatar. Otherwise the raw value is appended after the base URL and "icon", so
            // "abc.png" becomes base + "iconabc.png".
            String iconUrl = (apiPlayer.Icon != null && !apiPlayer.Icon.isEmpty())
                    ? AppConfig.getImageBaseUrl("https://oss.media.example/") + "icon" + apiPlayer.Icon
                    : null;
            // The numeric Id is stored as its decimal string, so 42 becomes "42". getPlayerById
            // compares this string form, and the index maps parse it back to an int.
            Players player = new Players(
                    String.valueOf(apiPlayer.Id),
                    apiPlayer.Name,
                    iconUrl);
            player.teeType = apiPlayer.TeeType;

            // If several entries carry currentUserId, the last one becomes self. No teammate cap
            // applies here, unlike addPlayer, so more than three teammates can be loaded.
            if (apiPlayer.Id == currentUserId) {
                selfPlayer = player;
                logD("loadFromApiResponse: 自己=" + player.Name);
            } else {
                players.add(player);
                logD("loadFromApiResponse: 队友=" + player.Name);
            }
        }

        logD("loadFromApiResponse: 总人数=" + getTotalPlayerCount());
        notifyChanged();
    }

    /**
     * 从 getmatchinfo API 响应加载球员数据
     * 数据来源: PlayerWithScorecard 列表
     * 按 Id 匹配区分自己和队友
     *
     * @param playerList getmatchinfo 返回的球员列表
     * @param currentUserId 当前用户ID
     */
    public void loadFromMatchInfoResponse(List<GroupApiModels.PlayerWithScorecard> playerList, int currentUserId) {
        // As in loadFromApiResponse, state is cleared before the null/empty check, so an empty
        // list still wipes the roster and notifies.
        players.clear();
        selfPlayer = null;

        if (playerList == null || playerList.isEmpty()) {
            logD("loadFromMatchInfoResponse: 空列表");
            notifyChanged();
            return;
        }

        for (GroupApiModels.PlayerWithScorecard playerData : playerList) {
            logD("loadFromMatchInfoResponse: api.Id=" + playerData.Id
                    + ", Name=" + playerData.Name
                    + ", rawIcon=" + (playerData.Icon != null ? playerData.Icon : "null")
                    + ", isSelf=" + (playerData.Id == currentUserId));
            // Uses the same icon URL rule as loadFromApiResponse: null or empty gives null,
            // otherwise base + "icon" + raw value.
            String iconUrl = (playerData.Icon != null && !playerData.Icon.isEmpty())
                    ? AppConfig.getImageBaseUrl("https://oss.media.example/") + "icon" + playerData.Icon
                    : null;
            Players p = new Players(String.valueOf(playerData.Id), playerData.Name, iconUrl);
            p.teeType = playerData.TeeType;

            if (playerData.Id == currentUserId) {
                selfPlayer = p;
            } else {
                players.add(p);
            }
        }

        logD("loadFromMatchInfoResponse: 总人数=" + getTotalPlayerCount());
        notifyChanged();
    }

    /**
     * 从服务器加载球员数据（尚未实现，仅记录日志）
     *
     * @param matchId 比赛ID
     */
    public void loadPlayersFromServer(String matchId) {
        logD("loadPlayersFromServer: matchId=" + matchId + " (TODO)");
    }

    /**
     * 从本地缓存加载球员数据
     *
     * @param matchId 比赛ID
     */
    public void loadPlayersCache(Context context, String matchId) {
        String cacheKey = generatePlayersCacheKey(matchId);
        // The instanceof check covers both a missing entry and an object of another type. In
        // either case the current roster is left untouched and no notification is sent.
        Object obj = com.caldelio.common.utils.VooCache.get(context).getAsObject(cacheKey);
        if (obj instanceof PlayersCacheJson) {
            PlayersCacheJson cachedData = (PlayersCacheJson) obj;
            Gson gson = new Gson();

            // 解析自己
            if (cachedData.selfJson != null) {
                // When selfJson is null the existing self is kept, whereas the teammate list below
                // is always replaced.
                selfPlayer = gson.fromJson(cachedData.selfJson, Players.class);
            }

            // 解析队友列表
            players.clear();
            if (cachedData.teammatesJson != null) {
                for (String json : cachedData.teammatesJson) {
                    // JSON strings that Gson parses to null are dropped rather than added as empty
                    // slots.
                    Players player = gson.fromJson(json, Players.class);
                    if (player != null) {
                        players.add(player);
                    }
                }
            }

            logD("loadPlayersCache: key=" + cacheKey + ", 人数=" + getTotalPlayerCount());
            notifyChanged();
        } else {
            logD("loadPlayersCache: 无缓存 key=" + cacheKey);
        }
    }

    /**
     * 保存球员数据到本地缓存
     *
     * @param matchId 比赛ID
     */
    public void savePlayersCache(Context context, String matchId) {
        String cacheKey = generatePlayersCacheKey(matchId);
        Gson gson = new Gson();

        PlayersCacheJson cacheData = new PlayersCacheJson();
        // Each player is stored as its own JSON string, so the cached object holds only Strings
        // and an ArrayList. Saving an empty roster stores a null selfJson and an empty list.
        // Loading that back clears the teammates but keeps whatever self is already set.
        cacheData.selfJson = selfPlayer != null ? gson.toJson(selfPlayer) : null;

        cacheData.teammatesJson = new ArrayList<>();
        for (Players player : players) {
            cacheData.teammatesJson.add(gson.toJson(player));
        }

        com.caldelio.common.utils.VooCache.get(context).put(cacheKey, cacheData);
        logD("savePlayersCache: key=" + cacheKey + ", 人数=" + getTotalPlayerCount());
    }

    /**
     * 生成球员缓存的 key
     * 格式: playball_players_{gameId}
     *
     * @param gameId 比赛ID
     * @return 缓存 key
     */
    public String generatePlayersCacheKey(String gameId) {
        // Example: gameId "77" gives "playball_players_77". A null gameId gives
        // "playball_players_null", because string concatenation renders null as "null".
        return CACHE_PREFIX + "players_" + gameId;
    }

    /**
     * 生成球员 ID 字符串（按字符串排序，下划线连接）
     *
     * @return 排序后的 ID 字符串，如 "1_2_3"；无球员时返回 "solo"
     */
    public String generatePlayerIdsKey() {
        // Self and teammates are pooled, and players with a null Id are skipped. Duplicates are
        // kept.
        List<String> ids = new ArrayList<>();
        if (selfPlayer != null && selfPlayer.Id != null) {
            ids.add(selfPlayer.Id);
        }
        for (Players player : players) {
            if (player.Id != null) {
                ids.add(player.Id);
            }
        }

        // 按字符串排序（ID可能是数字字符串）
        Collections.sort(ids);

        // 用下划线连接
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) sb.append("_");
            sb.append(ids.get(i));
        }

        // With no non-null Ids at all, the fixed key "solo" is returned.
        return sb.length() > 0 ? sb.toString() : "solo";
    }

    /**
     * 球员数据缓存结构
     */
    public static class PlayersCacheJson implements Serializable {
        private static final long serialVersionUID = 1L;
        String selfJson;
        ArrayList<String> teammatesJson;
    }

    // ==================== 球员增删改 ====================

    /**
     * 设置自己的球员数据
     * @param player 球员数据
     */
    public void setSelfPlayer(Players player) {
        // Listeners are not notified here, and the new self is not checked against the teammate
        // list for a duplicate Id.
        this.selfPlayer = player;
        logD("setSelfPlayer: " + (player != null ? player.Name : "null"));
    }

    /**
     * 添加队友
     * 最多3名队友（加自己共4人）
     *
     * @param player 球员数据
     * @return true=添加成功, false=已满或参数无效
     */
    public boolean addPlayer(Players player) {
        if (player == null) return false;

        // Only teammates count toward this limit (3), whether or not self is set, as in
        // canAddPlayer.
        if (players.size() >= MAX_PLAYERS - 1) { // 3名队友
            logD("addPlayer: 已达上限 " + (MAX_PLAYERS - 1));
            return false;
        }

        // 检查是否已存在（按ID去重）
        for (Players p : players) {
            // Only teammates are checked for duplicates, not self. A new player with a null Id is
            // never treated as a duplicate, because equals(null) is false.
            if (p.Id != null && p.Id.equals(player.Id)) {
                logD("addPlayer: 球员已存在 " + player.Id);
                return false;
            }
        }

        players.add(player);
        // The logged count adds 1 for self whether or not self is set.
        logD("addPlayer: 添加成功 " + player.Name + ", 当前人数=" + (players.size() + 1));
        notifyChanged();
        return true;
    }

    /**
     * 移除指定索引的队友
     * @param index 队友列表索引 (0~2)
     */
    public void removePlayer(int index) {
        // index is a position in the teammate list. When self is set, that is the combined index
        // minus one. Out-of-range values are ignored silently and trigger no notification.
        if (index >= 0 && index < players.size()) {
            Players removed = players.remove(index);
            logD("removePlayer: 移除 " + (removed != null ? removed.Name : "null"));
            notifyChanged();
        }
    }

    /**
     * 清空所有球员
     */
    public void clear() {
        players.clear();
        selfPlayer = null;
        logD("clear: 已清空所有球员");
        notifyChanged();
    }

    // ==================== 球员查询 ====================

    /**
     * 获取自己的球员数据
     */
    public Players getSelfPlayer() {
        return selfPlayer;
    }

    /**
     * 获取全部球员列表（自己在前，队友在后）
     *
     * @return 全部球员列表
     */
    public List<Players> getAllPlayersIncludingSelf() {
        // A fresh list is built on each call. With self and two teammates, index 0 is self and
        // index 2 is the second teammate.
        List<Players> result = new ArrayList<>();
        if (selfPlayer != null) {
            result.add(selfPlayer);
        }
        result.addAll(players);
        return result;
    }

    /**
     * 获取队友列表（不含自己）
     *
     * @return 队友列表
     */
    public List<Players> getTeammates() {
        // Returns a copy, so callers can modify it without touching the manager's list.
        return new ArrayList<>(players);
    }

    /**
     * 获取总球员数量
     *
     * @return 自己(有则为1) + 队友数量
     */
    public int getTotalPlayerCount() {
        return (selfPlayer != null ? 1 : 0) + players.size();
    }

    /**
     * 根据索引获取球员
     * @param index 全部球员列表中的索引（自己在前）
     * @return 球员数据，越界返回null
     */
    public Players getPlayerByIndex(int index) {
        // The combined list is rebuilt on each call, so the index counts self as 0 when self is
        // present.
        List<Players> all = getAllPlayersIncludingSelf();
        if (index >= 0 && index < all.size()) {
            return all.get(index);
        }
        return null;
    }

    /**
     * 根据用户ID获取球员
     * @param userId 用户ID
     * @return 球员数据，未找到返回null
     */
    public Players getPlayerById(String userId) {
        if (userId == null) return null;

        // Self is checked before teammates, so if a teammate shares self's Id, self is returned.
        if (selfPlayer != null && userId.equals(selfPlayer.Id)) {
            return selfPlayer;
        }

        for (Players p : players) {
            if (userId.equals(p.Id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * 获取球员名字（优先使用球员信息中的名字）
     *
     * @param player 球员对象
     * @return 球员名字
     */
    public String getPlayerName(Players player) {
        if (player == null) return "";

        // 优先使用球员信息中的名字
        if (player.Name != null && !player.Name.isEmpty()) {
            return player.Name;
        }

        // 默认使用 Id 作为显示名称
        return "球员" + player.Id;
    }

    // ==================== 辅助方法 ====================

    /**
     * 是否可以添加新球员（未达上限）
     */
    public boolean canAddPlayer() {
        // Matches addPlayer: only teammates count toward the limit of 3.
        return players.size() < MAX_PLAYERS - 1;
    }

    /**
     * 构建 add_players 请求参数
     * add_players: 队友列表 [{'Id': ..., 'Name': ...}, ...]
     *
     * @return add_players 数组
     */
    public List<HashMap<String, Object>> buildAddPlayersRequest() {
        // Only teammates are included, never self. A null Id or Name is sent as an empty string.
        List<HashMap<String, Object>> addPlayers = new ArrayList<>();
        for (Players player : players) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("Id", player.Id != null ? player.Id : "");
            item.put("Name", player.Name != null ? player.Name : "");
            addPlayers.add(item);
        }
        return addPlayers;
    }

    /**
     * 构建索引到球员ID的映射
     *
     * @return Map: Index (0-based, 自己在前) -> PlayerId
     */
    public java.util.Map<Integer, Integer> buildIndexToPlayerIdMap() {
        java.util.Map<Integer, Integer> map = new java.util.HashMap<>();
        List<Players> all = getAllPlayersIncludingSelf();
        for (int i = 0; i < all.size(); i++) {
            Players player = all.get(i);
            if (player.Id != null) {
                try {
                    // Non-numeric Ids are skipped, but their positions still count, so the map can
                    // have gaps. For Ids "5", "x", "7" the map is {0:5, 2:7}.
                    map.put(i, Integer.parseInt(player.Id));
                } catch (NumberFormatException e) {
                    // Id 不是数字，跳过
                }
            }
        }
        return map;
    }

    /**
     * 构建球员ID到索引的映射
     *
     * @return Map: PlayerId -> Index (0-based, 自己在前)
     */
    public java.util.Map<Integer, Integer> buildPlayerIdToIndexMap() {
        java.util.Map<Integer, Integer> map = new java.util.HashMap<>();
        List<Players> all = getAllPlayersIncludingSelf();
        for (int i = 0; i < all.size(); i++) {
            Players player = all.get(i);
            if (player.Id != null) {
                try {
                    // If two players parse to the same number, the later index overwrites the
                    // earlier one.
                    map.put(Integer.parseInt(player.Id), i);
                } catch (NumberFormatException e) {
                    // Id 不是数字，跳过
                }
            }
        }
        return map;
    }

    private void notifyChanged() {
        if (callback != null) {
            // Passes the live teammate field, not a copy and without self.
            callback.onPlayersChanged(players);
        }
    }
}
