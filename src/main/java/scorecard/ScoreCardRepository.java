/*
 * Holds the network calls and local caching for the score card data. The two fetch methods call
 * the VooTourAction singleton and pass results to small callback interfaces, folding both onFail
 * and onError into one onError string. buildPlayerList turns the players of the first group of a
 * MyMatchItem into PlayerData objects. The load and save methods go through VooCache with string
 * keys built from tour and group values. A save is found again only by a load called with the same
 * arguments.
 */
package scorecard;

import android.content.Context;

import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 记分卡数据仓库
 * 负责网络请求和本地缓存管理
 */
public class ScoreCardRepository {

    /**
     * The application context is kept, so the repository holds no reference to an Activity passed
     * in.
     */
    public final Context context;

    public ScoreCardRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 获取洞位列表
     */
    public void fetchHoleList(String TourHxId, String GrpName, HoleListCallback callback) {
        VooTourAction.getInstance().getNewHoleList(
                new NetworkCallback<ResultBranchList>() {
                    @Override
                    public void onSuccess(ResultBranchList data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFail(Object failResults) {
                        // A failure object becomes its toString, or the literal "onFail" when it
                        // is null, so callers handle a single error path.
                        callback.onError(failResults != null ? failResults.toString() : "onFail");
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                },
                TourHxId,
                GrpName
        );
    }

    /**
     * 获取记分卡数据
     */
    public void fetchScoreCards(int tourId, List<Integer> groupIds, ScoreCardCallback callback) {
        VooTourAction.getInstance().getScoreCards(
                new NetworkCallback<ResultGroupScores>() {
                    @Override
                    public void onSuccess(ResultGroupScores data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFail(Object failResults) {
                        callback.onError(failResults != null ? failResults.toString() : "onFail");
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                },
                tourId,
                groupIds
        );
    }

    /**
     * 转换 MyMatchItem 到 PlayerData 列表
     */
    public List<ResultGroupPlayers.PlayerData> buildPlayerList(MyMatchItem myMatchItem) {
        // Returns null rather than an empty list when there is no item, no group or no player.
        // Only the first group is read; any later groups are ignored.
        if (myMatchItem == null || myMatchItem.GroupList == null || myMatchItem.GroupList.isEmpty()) {
            return null;
        }

        MyMatchItem.GroupInfo groupInfo = myMatchItem.GroupList.get(0);
        if (groupInfo.Players == null || groupInfo.Players.isEmpty()) {
            return null;
        }

        List<ResultGroupPlayers.PlayerData> playerList = new ArrayList<>();
        // Copies only the listed fields; any other PlayerData fields keep their defaults.
        for (MyMatchItem.PlayerInfo playerInfo : groupInfo.Players) {
            ResultGroupPlayers.PlayerData playerData = new ResultGroupPlayers.PlayerData();
            playerData.PlayerId = playerInfo.PlayerId;
            playerData.PlayerName = playerInfo.PlayerName;
            playerData.PlayerCard = playerInfo.PlayerCard;
            playerData.EnName = playerInfo.EnName;
            playerData.Nation = playerInfo.Nation;
            playerData.NationIcon = playerInfo.NationIcon;
            playerData.HeadPic = playerInfo.HeadPic;
            playerData.Pair = playerInfo.Pair;
            playerList.add(playerData);
        }
        return playerList;
    }

    /**
     * 从缓存加载比分数据
     */
    public ScoreDataHolder loadScoreData(int tourId, String grpId) {
        String cacheKey = "score_data_" + tourId + "_" + grpId;
        Object cached = VooCache.get(context).getAsObject(cacheKey);

        // A missing entry or any value that is not a HashMap gives null. The holder wraps the
        // cached map itself.
        if (cached instanceof HashMap) {
            @SuppressWarnings("unchecked")
            HashMap<String, Serializable> data = (HashMap<String, Serializable>) cached;
            ScoreDataHolder holder = new ScoreDataHolder();
            holder.data = data;
            return holder;
        }
        return null;
    }

    /**
     * 加载洞位 MD5 缓存
     */
    public java.util.Map<Integer, String> loadHoleMd5Cache(int tourId, int groupId, int groupGuid) {
        // For tourId 5, groupId 2 and groupGuid 7, the key is "hole_md5_cache_5_group2_round7".
        String cacheKey = "hole_md5_cache_" + tourId + "_group" + groupId + "_round" + groupGuid;
        Object cached = VooCache.get(context).getAsObject(cacheKey);

        if (cached instanceof java.util.Map) {
            @SuppressWarnings("unchecked")
            java.util.Map<Integer, String> cache = (java.util.Map<Integer, String>) cached;
            // Always returns a new, non-null ConcurrentHashMap, empty when nothing is cached, so
            // callers can change it freely. ConcurrentHashMap rejects null keys and values, so a
            // cached map holding one would throw here.
            return new java.util.concurrent.ConcurrentHashMap<>(cache);
        }
        return new java.util.concurrent.ConcurrentHashMap<>();
    }

    /**
     * 保存比分数据到缓存
     */
    public void saveScoreData(int tourId, String grpId, HashMap<String, Serializable> data) {
        // Uses the same key format as loadScoreData, so tourId 3 with grpId "A" writes
        // "score_data_3_A".
        String cacheKey = "score_data_" + tourId + "_" + grpId;
        VooCache.get(context).put(cacheKey, data);
    }

    /**
     * 保存洞位 MD5 缓存
     */
    public void saveHoleMd5Cache(int tourId, int groupId, int groupGuid, java.util.Map<Integer, String> cache) {
        String cacheKey = "hole_md5_cache_" + tourId + "_group" + groupId + "_round" + groupGuid;
        // Storing a HashMap copy makes the cached value a HashMap whatever map type was passed in,
        // such as the ConcurrentHashMap returned by loadHoleMd5Cache.
        VooCache.get(context).put(cacheKey, new HashMap<>(cache));
    }

    // ==================== 回调接口 ====================

    public interface HoleListCallback {
        void onSuccess(ResultBranchList result);
        void onError(String error);
    }

    public interface ScoreCardCallback {
        void onSuccess(ResultGroupScores result);
        void onError(String error);
    }

    /**
     * 比分数据持有者
     */
    public static class ScoreDataHolder {
        /**
         * This is the cached map as loaded. The holder does not copy it.
         */
        public HashMap<String, Serializable> data;
    }
}
