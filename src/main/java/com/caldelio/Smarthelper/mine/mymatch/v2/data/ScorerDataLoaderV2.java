/*
 * Loads scorecard data for one match in two phases. The synchronous phase, loadSyncData, asks the
 * repository for the player list, the per-hole MD5 cache and the cached score data. Each of those
 * steps has its own try block, so one failure leaves only its field null. The asynchronous phase
 * fetches the course's hole list and splits it into out and in lists inside one AsyncLoadResult,
 * which both the success and the error paths of the callback pass to the listener.
 * resolveHoleIndex then turns those lists, plus a chosen, cached or match-level start hole, into a
 * zero-based starting hole index.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.data;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;

import scorecard.ScoreCardRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Scorer数据加载逻辑（V2版）
 *
 * 只负责数据逻辑。
 *
 * 使用方式：
 * loader.loadSyncData(myMatchItem) → 同步返回缓存数据
 * loader.loadAsyncDataParallel(...) → 加载球洞数据，完成后一次性返回
 */
public class ScorerDataLoaderV2 {

    private static final String TAG = "ScorerV2Loader";
    private static final boolean DEBUG = false;

    /**
     * Holds the application context taken from the constructor argument, so the loader keeps no
     * reference to a shorter-lived Activity context.
     */
    private final Context context;
    private final ScoreCardRepository repository;

    private LoadCallback callback;

    private void logDebug(String msg) {
    }

    private void logError(String msg) {
    }

    private void logError(String msg, Throwable tr) {
    }

    // ===================================================================
    // 回调接口
    // ===================================================================

    /**
     * 异步加载结果
     */
    public static class AsyncLoadResult {
        /**
         * Holds the out-branch holes, or every hole when no positive in-branch id is given; on an
         * empty response it holds nine mock holes.
         */
        public List<ResultGroupPlayers.HoleData> outHoles;
        /**
         * Holds holes only when inBranchId is positive; otherwise it stays an empty list, except
         * on an empty response, where it gets nine mock holes.
         */
        public List<ResultGroupPlayers.HoleData> inHoles;
        /**
         * Holds the raw Hole objects in the order they were added; it stays empty when mock holes
         * were generated.
         */
        public List<Hole> allHoles;
        public ResultGroupPlayers groupPlayers;
        public String holesError;
        public String playersError;

        public boolean isHolesSuccess() {
            // If processing throws partway, outHoles may be partly filled while holesError is set,
            // and this returns false.
            return outHoles != null && holesError == null;
        }

        public boolean isPlayersSuccess() {
            return groupPlayers != null && playersError == null;
        }
    }

    public interface AsyncLoadListener {
        /**
         * 数据加载完成，一次性返回
         * @param result 异步数据
         */
        void onAsyncLoadComplete(AsyncLoadResult result);
    }

    /** 同步加载结果 */
    public static class SyncLoadResult {
        /**
         * Each field in SyncLoadResult stays null when its step in loadSyncData threw.
         */
        public List<ResultGroupPlayers.PlayerData> cachedPlayers;
        public ScoreCardRepository.ScoreDataHolder cachedScoreData;
        public Map<Integer, String> md5Cache;
        /**
         * Assigned only after loadScoreData returns, so a throw in that call leaves the key null.
         */
        public String playersCacheKey;
    }

    public interface LoadCallback {
        void onProgress(String message);
    }

    // ===================================================================
    // 构造
    // ===================================================================

    public ScorerDataLoaderV2(Context context, ScoreCardRepository repository) {
        this.context = context.getApplicationContext();
        this.repository = repository;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    // ===================================================================
    // 对外接口
    // ===================================================================

    /**
     * 生成球员缓存key（公开方法）
     */
    public String generatePlayersCacheKeyForCache(MyMatchItem item, List<ResultGroupPlayers.PlayerData> players) {
        // Null or empty players give the literal "no_players", unhashed. Otherwise ids join in
        // list order, so reordering players changes the key. For example, ids 12 and 34 in round 2
        // give "12,34_round2", which is then MD5-hashed into 32 hex characters.
        if (players == null || players.isEmpty()) {
            return "no_players";
        }
        StringBuilder sb = new StringBuilder();
        for (ResultGroupPlayers.PlayerData player : players) {
            if (sb.length() > 0) sb.append(",");
            sb.append(player.PlayerId);
        }
        // A null item or a zero or negative round contributes "_round0".
        int round = (item != null && item.MatchRound > 0) ? item.MatchRound : 0;
        sb.append("_round").append(round);
        String raw = sb.toString();

        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(raw.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(0xff & b);
                // Pads one-digit bytes, for example 0x0A becomes "0a" rather than "a", so the
                // result is always 32 characters.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            // The fallback is the decimal String hashCode, which can be negative and is far
            // shorter than the hex form.
            return String.valueOf(raw.hashCode());
        }
    }

    /**
     * 同步加载缓存数据
     */
    public SyncLoadResult loadSyncData(MyMatchItem myMatchItem) {
        logDebug("loadSyncData: 开始");
        SyncLoadResult result = new SyncLoadResult();

        // 步骤1：构建球员列表
        try {
            // A throw here leaves cachedPlayers null, while steps 2 and 3 still run.
            result.cachedPlayers = repository.buildPlayerList(myMatchItem);
            logDebug("loadSyncData: 步骤1完成, players=" + (result.cachedPlayers != null ? result.cachedPlayers.size() : 0));
        } catch (Exception e) {
            logError("loadSyncData: 步骤1失败", e);
        }

        // 步骤2：同步加载 MD5 缓存
        try {
            // A null myMatchItem makes this step and step 3 throw; both throws are caught, leaving
            // their fields null.
            int matchRound = myMatchItem.MatchRound > 0 ? myMatchItem.MatchRound : 0;
            // Without groups the cache is looked up under group 0.
            int groupId = getGroupIdFromMatch(myMatchItem);
            result.md5Cache = repository.loadHoleMd5Cache(myMatchItem.MatchId, groupId, matchRound);
            logDebug("loadSyncData: 步骤2完成, md5Cache=" + result.md5Cache.size());
        } catch (Exception e) {
            logError("loadSyncData: 步骤2失败", e);
        }

        // 步骤3：同步加载分数缓存
        try {
            // Built from GroupList's first group, so it matches generatePlayersCacheKeyForCache
            // only when that list has the same ids in the same order.
            String cacheKey = generatePlayersCacheKey(myMatchItem);
            result.cachedScoreData = repository.loadScoreData(myMatchItem.MatchId, cacheKey);
            result.playersCacheKey = cacheKey;
            logDebug("loadSyncData: 步骤3完成, hasCachedScores=" + (result.cachedScoreData != null));
        } catch (Exception e) {
            logError("loadSyncData: 步骤3失败", e);
        }

        logDebug("loadSyncData: 步骤1-3完成");
        return result;
    }

    /**
     * 加载球洞数据，完成后返回结果
     * 球员数据已在同步阶段从缓存加载
     */
    public void loadAsyncDataParallel(MyMatchItem myMatchItem, int outBranchId, int inBranchId,
            String bearer, AsyncLoadListener listener) {
        logDebug("loadAsyncDataParallel: 开始加载球洞数据（球员数据已从缓存加载）");

        // Final because the anonymous callback below fills and delivers this same object.
        final AsyncLoadResult result = new AsyncLoadResult();
        String courseId = String.valueOf(myMatchItem.CourseId);

        // ★ 球员数据已同步加载，只需加载球洞
        repository.fetchHoleList(bearer, courseId, new ScoreCardRepository.HoleListCallback() {
            @Override
            public void onSuccess(ResultBranchList response) {
                try {
                    // A non-numeric hole field or a null BranchId throws inside processing; the
                    // catch records the message in holesError, and the lists may already be partly
                    // filled.
                    processHoleData(response, outBranchId, inBranchId, result);
                } catch (Exception e) {
                    logError("loadAsyncDataParallel: 球洞数据处理失败", e);
                    result.holesError = e.getMessage();
                }
                // Sits after the try/catch, so the listener is told both when processing succeeds
                // and when it throws.
                listener.onAsyncLoadComplete(result);
            }

            @Override
            public void onError(String errorMessage) {
                logError("loadAsyncDataParallel: 球洞API失败: " + errorMessage);
                // Only holesError is set here; outHoles stays null, so isHolesSuccess returns
                // false.
                result.holesError = errorMessage;
                listener.onAsyncLoadComplete(result);
            }
        });
    }

    /**
     * 根据 startHole 确定 targetHoleIndex
     *
     * 优先级：
     * 1. Intent传递的 newStartHole（最高优先级，选出发洞后立即生效）
     * 2. 缓存的 targetHoleIndex（正常恢复）
     * 3. myMatchItem.StartHole
     * 4. 硬编码默认（A1）
     */
    public int resolveHoleIndex(MyMatchItem myMatchItem, List<ResultGroupPlayers.HoleData> outHoles,
            List<ResultGroupPlayers.HoleData> inHoles, int cachedTargetHoleIndex, String newStartHole) {
        // Null lists count as zero, and a total of zero falls back to 18 so cached indexes 0 to 17
        // are still accepted.
        int totalHoles = (outHoles != null ? outHoles.size() : 0) + (inHoles != null ? inHoles.size() : 0);
        if (totalHoles == 0) totalHoles = 18;

        // 优先级1：使用 Intent 传入的新 startHole（选出发洞后立即生效）
        if (newStartHole != null && !newStartHole.isEmpty()) {
            // Only a thrown exception falls through to the cached index. For example "A" alone
            // fails parseInt and falls through, but an unrecognised "Z9" returns 0 directly.
            try {
                int index = parseStartHoleToIndex(newStartHole.toUpperCase(), myMatchItem, outHoles, totalHoles);
                logDebug("resolveHoleIndex: 使用Intent新选出发洞=" + newStartHole + ", index=" + index);
                return index;
            } catch (Exception e) {
                logError("resolveHoleIndex: 解析newStartHole失败", e);
            }
        }

        // 优先级2：使用缓存的 targetHoleIndex
        if (cachedTargetHoleIndex >= 0 && cachedTargetHoleIndex < totalHoles) {
            logDebug("resolveHoleIndex: 使用缓存targetHoleIndex=" + cachedTargetHoleIndex);
            return cachedTargetHoleIndex;
        }

        // 优先级3：使用 myMatchItem.StartHole
        if (myMatchItem.StartHole != null && !myMatchItem.StartHole.isEmpty()) {
            try {
                int index = parseStartHoleToIndex(myMatchItem.StartHole.toUpperCase(), myMatchItem, outHoles, totalHoles);
                logDebug("resolveHoleIndex: StartHole=" + myMatchItem.StartHole + ", index=" + index);
                return index;
            } catch (Exception e) {
                logError("resolveHoleIndex: 解析失败", e);
            }
        }

        // 优先级4：兜底
        logDebug("resolveHoleIndex: 兜底使用A1洞");
        // Index 0 is the first out hole.
        return 0;
    }

    // ===================================================================
    // 私有方法
    // ===================================================================

    /**
     * 将 startHole（如 "A5"、"B3"、"5"）解析为 holeIndex
     * @param startHole 大写字符串，如 "A5"、"B3"、"5"
     * @param myMatchItem 比赛信息（用于获取洞名前缀），可为null
     * @param outHoles Out场球洞列表，为null时按9洞计算
     * @param totalHoles 总洞数
     * @return holeIndex（从0开始）
     */
    private int parseStartHoleToIndex(String startHole, MyMatchItem myMatchItem,
                                       List<ResultGroupPlayers.HoleData> outHoles, int totalHoles) {
        // A null out list is treated as nine holes when offsetting in-branch numbers.
        int outCount = outHoles != null ? outHoles.size() : 9;
        // 获取洞名前缀（默认A和B）
        String outPrefix = "A";
        String inPrefix = "B";
        if (myMatchItem != null && myMatchItem.OutName != null && !myMatchItem.OutName.isEmpty()) {
            // The prefix is the first character of OutName as stored, for example "East" gives
            // "E". It is compared against the uppercased startHole.
            outPrefix = myMatchItem.OutName.substring(0, 1);  // 取第一个字符作为前缀
        }
        if (myMatchItem != null && myMatchItem.InName != null && !myMatchItem.InName.isEmpty()) {
            inPrefix = myMatchItem.InName.substring(0, 1);
        }

        int holeIndex = 0;
        // The out prefix is tested first, so if both names share a first letter every such hole
        // maps to the out branch.
        if (startHole.startsWith(outPrefix)) {
            // Out场洞：前缀 + 序号，如 "A5" → index=4
            int num = Integer.parseInt(startHole.substring(outPrefix.length()));
            holeIndex = num - 1;
        } else if (startHole.startsWith(inPrefix)) {
            // In场洞：前缀 + 序号，如 "B3" → index=Out场洞数 + 2
            int num = Integer.parseInt(startHole.substring(inPrefix.length()));
            // With nine out holes, "B3" gives 9 + 3 - 1 = 11.
            holeIndex = outCount + num - 1;
        } else if (startHole.matches("^\\d+.*")) {
            // 数字开头：如 "5" → Out场第5洞 → index=4
            int num = Integer.parseInt(startHole.replaceAll("\\D+", ""));
            holeIndex = num - 1;
        } else {
            logDebug("parseStartHoleToIndex: 无法识别startHole=" + startHole
                + ", outPrefix=" + outPrefix + ", inPrefix=" + inPrefix);
        }

        // 确保不越界
        if (holeIndex >= totalHoles || holeIndex < 0) {
            logDebug("parseStartHoleToIndex: 索引=" + holeIndex + " 越界(totalHoles=" + totalHoles + "), 修正为0");
            holeIndex = 0;
        }

        return holeIndex;
    }

    /**
     * 处理球洞数据，转换为 HoleData 列表
     */
    private void processHoleData(ResultBranchList response, int outBranchId, int inBranchId,
            AsyncLoadResult outPartialResult) {
        // No holesError is set here, so the mock lists make isHolesSuccess return true.
        if (response == null || response.Holes == null || response.Holes.isEmpty()) {
            logDebug("processHoleData: 接口返回数据为空，生成模拟数据");
            outPartialResult.outHoles = generateMockHoles("A");
            outPartialResult.inHoles = generateMockHoles("B");
            outPartialResult.allHoles = new ArrayList<>();
            return;
        }

        outPartialResult.outHoles = new ArrayList<>();
        outPartialResult.inHoles = new ArrayList<>();
        outPartialResult.allHoles = new ArrayList<>();

        // A positive inBranchId separates the in branch into inHoles. Otherwise a branch whose id
        // equals inBranchId's string, such as "0", is merged into outHoles with the out branch.
        boolean isNineHole = inBranchId > 0;
        String outBranchIdStr = String.valueOf(outBranchId);
        String inBranchIdStr = String.valueOf(inBranchId);

        for (Branch branch : response.Holes) {
            // Compares string ids. For example outBranchId 5 and inBranchId 6 send branch "5" to
            // the out list and "6" to the in list, and any other branch is ignored.
            if (branch.BranchId.equals(outBranchIdStr) || (!isNineHole && branch.BranchId.equals(inBranchIdStr))) {
                // Out场/全场
                if (branch.Hole != null) {
                    for (Hole hole : branch.Hole) {
                        ResultGroupPlayers.HoleData holeData = convertHole(hole);
                        // allHoles receives holes from both branches in response order, so out and
                        // in holes may interleave.
                        outPartialResult.allHoles.add(hole);
                        outPartialResult.outHoles.add(holeData);
                    }
                }
            } else if (branch.BranchId.equals(inBranchIdStr) && isNineHole) {
                // In场
                if (branch.Hole != null) {
                    for (Hole hole : branch.Hole) {
                        ResultGroupPlayers.HoleData holeData = convertHole(hole);
                        outPartialResult.allHoles.add(hole);
                        outPartialResult.inHoles.add(holeData);
                    }
                }
            }
        }

        logDebug("processHoleData: Out=" + outPartialResult.outHoles.size() + ", In=" + outPartialResult.inHoles.size() + ", Total=" + outPartialResult.allHoles.size());
    }

    /**
     * 转换 Hole 为 HoleData
     */
    private ResultGroupPlayers.HoleData convertHole(Hole hole) {
        ResultGroupPlayers.HoleData holeData = new ResultGroupPlayers.HoleData();
        // Each numeric field is parsed from text; a non-numeric value throws NumberFormatException
        // up to the catch in loadAsyncDataParallel.
        holeData.Id = Integer.parseInt(hole.HoleId);
        holeData.Name = hole.HoleName;
        holeData.Serial = Integer.parseInt(hole.HoleSerial);
        holeData.Par = Integer.parseInt(hole.HolePar);
        holeData.HoleJpg = hole.HoleJpg;
        return holeData;
    }

    /**
     * 生成模拟球洞数据
     */
    private List<ResultGroupPlayers.HoleData> generateMockHoles(String prefix) {
        List<ResultGroupPlayers.HoleData> holes = new ArrayList<>();
        // The par values are listed per hole, for holes 1 to 9.
        int[] pars = {4, 4, 5, 4, 3, 4, 3, 5, 4};
        for (int i = 1; i <= 9; i++) {
            ResultGroupPlayers.HoleData hole = new ResultGroupPlayers.HoleData();
            // Prefix "A" yields ids 197001 to 197009, and any other prefix yields 197010 to
            // 197018.
            hole.Id = (prefix.equals("A") ? i : i + 9) + 197000;
            hole.Name = prefix + i;
            // Serials run 1 to 9 for "A" and 10 to 18 otherwise, matching the id offset above.
            hole.Serial = (prefix.equals("A") ? i : i + 9);
            hole.Par = pars[i - 1];
            holes.add(hole);
        }
        return holes;
    }

    /**
     * 生成球员缓存key
     */
    private String generatePlayersCacheKey(MyMatchItem myMatchItem) {
        // Only the first group's players form the key; other groups are ignored.
        if (myMatchItem.GroupList == null || myMatchItem.GroupList.isEmpty() || myMatchItem.GroupList.get(0).Players == null || myMatchItem.GroupList.get(0).Players.isEmpty()) {
            return "no_players";
        }
        StringBuilder sb = new StringBuilder();
        for (MyMatchItem.PlayerInfo player : myMatchItem.GroupList.get(0).Players) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(player.PlayerId);
        }
        // 添加MatchRound参与key，确保不同轮次使用不同缓存key
        int matchRound = myMatchItem.MatchRound > 0 ? myMatchItem.MatchRound : 0;
        sb.append("_round").append(matchRound);
        String raw = sb.toString();
        // MD5哈希，生成固定长度的十六进制字符串
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(raw.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            // 如果MD5失败，使用原始拼接的哈希码作为备用
            return String.valueOf(raw.hashCode());
        }
    }

    /**
     * 从 MyMatchItem 获取 GroupId
     */
    private int getGroupIdFromMatch(MyMatchItem myMatchItem) {
        if (myMatchItem.GroupList != null && !myMatchItem.GroupList.isEmpty()) {
            // Only the first group's id is used; with no groups the caller gets 0.
            return myMatchItem.GroupList.get(0).GroupId;
        }
        return 0;
    }
}
