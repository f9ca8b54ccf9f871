package com.caldelio.Smarthelper.mine.mymatch;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private LinearLayout llPlayersContainer;
    private LinearLayout llScoreCardContainer;
    private LinearLayout llPlayerNameHeader;
    private LinearLayout llActionButtonsWrapper;

    private LinearLayout llPlayersListNotStarted;

    private MyMatchItem currentMatch;
    private List<ResultGroupPlayers.PlayerData> players;

    private List<Hole> allHolesData = new ArrayList<>();

    private int activePlayerIndex = -1;

    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();

    // 撤销历史（全局）
    private List<ShotRecord> undoHistory = new ArrayList<>();

    // 每个洞成绩数据的MD5
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();

    
    /**
     * Turns server scorecards into per-hole ShotRecord lists keyed by 0-based hole index. Track
     * points become regular shots, and putts are appended after them. It then stores each hole's
     * MD5 and writes the local cache.
     */
    private void convertAndCacheScoreCards(ResultGroupScores groupScores) {
        logDebug("ScorerScoreActivity", "===== convertAndCacheScoreCards: 开始 =====");

        // On empty input this returns before the MD5 cache or the local cache is touched.
        if (groupScores == null || groupScores.GroupScores == null || groupScores.GroupScores.isEmpty()) {
            logWarning("ScorerScoreActivity", "convertAndCacheScoreCards: 数据为空");
            return;
        }

        // 构建球员ID到索引的映射
        Map<Integer, Integer> playerIdToIndexMap = new HashMap<>();
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                // If players is null the map stays empty, and every score entry below is skipped.
                // With a repeated PlayerId, the later index wins.
                playerIdToIndexMap.put(players.get(i).PlayerId, i);
            }
        }

        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 球员映射=" + playerIdToIndexMap);

        // 遍历每个球员的成绩
        for (ResultGroupScores.PlayerScoreData playerScore : groupScores.GroupScores) {
            int playerId = playerScore.PlayerId;
            Integer playerIndex = playerIdToIndexMap.get(playerId);

            // Scores for players outside the current group are dropped, not stored under a new
            // index.
            if (playerIndex == null) {
                logWarning("ScorerScoreActivity", "convertAndCacheScoreCards: 球员ID=" + playerId + "不在当前分组中，跳过");
                continue;
            }

            logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 处理球员" + playerIndex + "(ID=" + playerId + ")");

            // 遍历该球员的每个洞成绩
            if (playerScore.ScorecardList == null || playerScore.ScorecardList.isEmpty()) {
                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 球员" + playerIndex + "无成绩记录");
                continue;
            }

            for (ResultGroupScores.ScorecardItem scorecardItem : playerScore.ScorecardList) {
                // For example, Serial 1 maps to holeIndex 0 and Serial 18 maps to 17. A Serial of
                // 0 gives -1 and is rejected below.
                int holeIndex = scorecardItem.Serial - 1;  // API从1开始，转为0-based

                // 边界检查
                int totalHoles = (allHolesData != null) ? allHolesData.size() : 18;
                // With allHolesData null the valid range is 0 to 17. An empty list rejects every
                // hole.
                if (holeIndex < 0 || holeIndex >= totalHoles) {
                    logWarning("ScorerScoreActivity", "convertAndCacheScoreCards: 球洞索引越界, Serial=" + scorecardItem.Serial + ", holeIndex=" + holeIndex + ", totalHoles=" + totalHoles + ", 跳过");
                    continue;
                }

                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 处理球洞 Serial=" + scorecardItem.Serial +
                        ", FairwayId=" + scorecardItem.FairwayId +
                        ", holeIndex=" + holeIndex);

                if (!holeScoreRecords.containsKey(holeIndex)) {
                    holeScoreRecords.put(holeIndex, new ArrayList<>());
                }

                List<ShotRecord> shotRecords = holeScoreRecords.get(holeIndex);

                // 检查是否已有该球员的记录（避免重复转换）
                boolean alreadyExists = false;
                // If this player already has any record on this hole, the whole scorecard item is
                // skipped. Running the conversion again over the same data adds nothing twice, but
                // it also never refreshes a hole that already holds records.
                for (ShotRecord record : shotRecords) {
                    if (record.playerIndex == playerIndex.intValue()) {
                        alreadyExists = true;
                        break;
                    }
                }

                if (alreadyExists) {
                    logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 球洞" + holeIndex + "球员" + playerIndex + "已有记录，跳过");
                    continue;
                }

                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 转换球洞" + holeIndex + "球员" + playerIndex + "的成绩");

                // 计算各类击球数
                int totalScore = scorecardItem.Score;
                int puttCount = scorecardItem.Putting;
                int penaltyCount = scorecardItem.Penalty;
                // Worked example: Score 5, Putting 2, Penalty 1 gives 5 - 2 - 1 + 1 = 3 regular
                // records. Only the branch without a TrackRecordList reads this count.
                int regularCount = totalScore - puttCount - penaltyCount + 1;

                // 确保至少有1个普通击打
                if (regularCount < 1) {
                    regularCount = 1;
                }

                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: totalScore=" + totalScore +
                        ", puttCount=" + puttCount + ", penaltyCount=" + penaltyCount +
                        ", regularCount=" + regularCount);

                // 检查是否有TrackRecord（包含GPS坐标）
                if (scorecardItem.TrackRecordList != null && !scorecardItem.TrackRecordList.isEmpty()) {
                    logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 使用TrackRecordList构建记录，共" + scorecardItem.TrackRecordList.size() + "条轨迹");

                    // TrackRecord中的罚杆总和
                    int totalPenaltyFromTrackRecords = 0;

                    for (int i = 0; i < scorecardItem.TrackRecordList.size(); i++) {
                        ResultGroupScores.TrackRecord track = scorecardItem.TrackRecordList.get(i);

                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: TrackRecord[" + i + "] - Latitude=" + track.Latitude +
                                ", Longitude=" + track.Longitude + ", Penalty=" + track.Penalty +
                                ", ClubsId=" + track.ClubsId + ", ClubsType=" + track.ClubsType +
                                ", Terrian=" + track.Terrian);

                        // 从TrackRecord构建ShotRecord（保存坐标和区域信息）
                        ShotRecord shotRecord = new ShotRecord();
                        shotRecord.playerIndex = playerIndex;
                        shotRecord.holeIndex = holeIndex;
                        shotRecord.latitude = track.Latitude;
                        shotRecord.longitude = track.Longitude;
                        shotRecord.shotType = ShotType.REGULAR;  // TrackRecord中的数据都是REGULAR
                        shotRecord.clubsId = track.ClubsId;      // 保存ClubId
                        shotRecord.clubsType = track.ClubsType;  // 保存ClubType
                        shotRecord.penaltyCount = track.Penalty; // 保存罚杆数
                        shotRecord.terrian = track.Terrian;      // 保存区域信息
                        // Records built in one pass can share the same millisecond timestamp, so
                        // list order, not timestamp, gives the shot order.
                        shotRecord.timestamp = System.currentTimeMillis();

                        shotRecords.add(shotRecord);
                        // Loaded records also go onto the global undo history, in the same order
                        // they are added to the hole list.
                        undoHistory.add(shotRecord);
                        totalPenaltyFromTrackRecords += track.Penalty;
                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 添加REGULAR记录" + i + ", GPS=(" + track.Latitude + ", " + track.Longitude + "), penaltyCount=" + track.Penalty);
                    }

                    // 只有当TrackRecord的罚杆总和为0但Scorecard.Penalty>0时，才将罚杆设置到最后一个记录
                    if (totalPenaltyFromTrackRecords == 0 && penaltyCount > 0) {
                        logWarning("ScorerScoreActivity", "convertAndCacheScoreCards: TrackRecord罚杆总和=0但ScorecardItem.Penalty=" + penaltyCount + "，将罚杆设置到最后一个落点");
                        if (!shotRecords.isEmpty()) {
                            // The TrackRecordList was not empty and putts are added only after
                            // this, so the list ends with this player's last track record. The
                            // penalty therefore lands on that player's last regular shot.
                            ShotRecord lastRecord = shotRecords.get(shotRecords.size() - 1);
                            if (lastRecord.shotType == ShotType.REGULAR) {
                                lastRecord.penaltyCount = penaltyCount;
                                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 已将罚杆" + penaltyCount + "设置到最后一个REGULAR记录");
                            }
                        }
                    }

                    // 添加推杆记录（使用默认坐标）
                    for (int i = 0; i < puttCount; i++) {
                        ShotRecord shotRecord = new ShotRecord();
                        shotRecord.playerIndex = playerIndex;
                        shotRecord.holeIndex = holeIndex;
                        // Putt records carry no coordinates in either branch. 0,0 means no GPS
                        // here.
                        shotRecord.latitude = 0;
                        shotRecord.longitude = 0;
                        shotRecord.shotType = ShotType.PUTT;
                        shotRecord.timestamp = System.currentTimeMillis();

                        shotRecords.add(shotRecord);
                        undoHistory.add(shotRecord);
                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 添加PUTT记录" + i);
                    }
                } else {
                    // 没有TrackRecord，使用默认坐标（0,0）
                    logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 无TrackRecordList，使用默认顺序");

                    // 添加普通击打记录（使用默认坐标）
                    for (int i = 0; i < regularCount; i++) {
                        ShotRecord shotRecord = new ShotRecord();
                        shotRecord.playerIndex = playerIndex;
                        shotRecord.holeIndex = holeIndex;
                        shotRecord.latitude = 0;  // 使用0表示无GPS
                        shotRecord.longitude = 0;
                        shotRecord.shotType = ShotType.REGULAR;
                        shotRecord.clubsId = 0;  // 无ClubId信息
                        shotRecord.clubsType = 0;  // 无球杆类型信息

                        // 最后一个记录增加罚杆数
                        if (i == regularCount - 1 && penaltyCount > 0) {
                            // Only the last regular shot carries the scorecard penalty. For
                            // example, regularCount 3 and Penalty 2 gives penalties 0, 0, 2.
                            shotRecord.penaltyCount = penaltyCount;
                        }

                        shotRecord.timestamp = System.currentTimeMillis();

                        shotRecords.add(shotRecord);
                        undoHistory.add(shotRecord);
                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 添加REGULAR记录" + i + "(无GPS), penaltyCount=" + shotRecord.penaltyCount);
                    }

                    // 添加推杆记录（使用默认坐标）
                    for (int i = 0; i < puttCount; i++) {
                        ShotRecord shotRecord = new ShotRecord();
                        shotRecord.playerIndex = playerIndex;
                        shotRecord.holeIndex = holeIndex;
                        shotRecord.latitude = 0;
                        shotRecord.longitude = 0;
                        shotRecord.shotType = ShotType.PUTT;
                        shotRecord.timestamp = System.currentTimeMillis();

                        shotRecords.add(shotRecord);
                        undoHistory.add(shotRecord);
                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 添加PUTT记录" + i + "(无GPS)");
                    }
                }
            }
        }

        int totalHoles = holeScoreRecords.size();
        int totalShots = 0;
        int totalPenalty = 0;
        for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
            int holeIndex = entry.getKey();
            List<ShotRecord> shotRecords = entry.getValue();
            totalShots += shotRecords.size();

            int holePenalty = 0;
            for (ShotRecord record : shotRecords) {
                // Penalties are summed only from REGULAR records, because putt records never set
                // penaltyCount here.
                if (record.shotType == ShotType.REGULAR) {
                    holePenalty += record.penaltyCount;
                }
            }
            totalPenalty += holePenalty;
            logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 球洞" + holeIndex + "记录数=" + shotRecords.size() +
                    ", 罚杆总数=" + holePenalty);
        }
        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 转换完成，共" + totalHoles + "个球洞，" + totalShots + "条击球记录，罚杆总数=" + totalPenalty);

        // 转换完成后计算并保存MD5（服务器数据无需上传）
        for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
            int holeIndex = entry.getKey();
            // Every hole currently in holeScoreRecords gets a fresh MD5, including holes filled
            // before this call. An empty result is not stored.
            String md5 = calculateHoleScoreMd5(holeIndex);
            if (!md5.isEmpty()) {
                holeScoreMd5Cache.put(holeIndex, md5);
            }
        }
        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 已缓存" + holeScoreMd5Cache.size() + "个洞的MD5（服务器数据无需上传）");

        // 缓存到本地
        cacheScoreData();
        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 成绩数据已缓存到本地");

        // 再次验证缓存
        String playersInfo = generatePlayersCacheKey();
        // currentMatch must be non-null here. Unlike groupScores, it is not checked anywhere in
        // this method.
        String cacheKey = "score_data_" + currentMatch.MatchId + "_" + playersInfo;
        // This read-back only logs its result. A failed check changes no state and does not stop
        // the method.
        Object cachedData = VooCache.get(this).getAsObject(cacheKey);
        if (cachedData != null) {
            logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 缓存验证成功，缓存key=" + cacheKey);
        } else {
            logError("ScorerScoreActivity", "convertAndCacheScoreCards: 缓存验证失败！");
        }

        logDebug("ScorerScoreActivity", "===== convertAndCacheScoreCards: 结束 =====");
    }

    
    /**
     * Rounded 12dp card. An active card is filled with the player color, an inactive card is
     * outlined with it.
     */
    private GradientDrawable createPlayerCardBackground(int color, boolean isActive) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(dpToPx(12));

        if (isActive) {
            // 激活状态：纯色填充，无描边
            gradientDrawable.setColor(color);
            // Width 0 clears any stroke, so the filled active card has no border.
            gradientDrawable.setStroke(0, 0);
        } else {
            // 未激活状态：淡色背景，只在描边显示球员颜色
            gradientDrawable.setColor(Color.parseColor("#EFEEE8"));  // 淡色背景
            // The inactive card shows the player's color only as a 3dp border on the light
            // background.
            gradientDrawable.setStroke(dpToPx(3), color);  // 描边显示球员颜色
        }

        return gradientDrawable;
    }

    // 静态入口：检查并处理 Token 过期
    public static boolean callHandleTokenExpired(ScorerScoreActivity activity, String message) {
        return activity.handleTokenExpired(message);
    }

    private void displayPlayerSelectors() {
        logDebug("ScorerScoreActivity", "displayPlayerSelectors: 开始显示, players=" + (players != null ? (Object) players.size() : "null") + ", llPlayersContainer=" + (llPlayersContainer != null ? "非null" : "null"));

        if (players == null || llPlayersContainer == null) {
            logWarning("ScorerScoreActivity", "displayPlayerSelectors: 球员数据或容器为null，无法显示");
            return;
        }

        // Clearing first keeps repeated calls from stacking duplicate player views.
        llPlayersContainer.removeAllViews();

        for (int i = 0; i < players.size(); i++) {
            ResultGroupPlayers.PlayerData player = players.get(i);
            String name = getPlayerName(player);
            String headPic = player.HeadPic;

            logDebug("ScorerScoreActivity", "displayPlayerSelectors: 添加球员" + i + ", 名称=" + name);

            addPlayerView(llPlayersContainer, name, headPic, i, true);
        }

        logDebug("ScorerScoreActivity", "displayPlayerSelectors: 完成，共添加" + players.size() + "个球员");

        // Until a player is picked, the score card, name header and action buttons stay hidden.
        // The three views are not null-checked.
        if (activePlayerIndex < 0) {
            llScoreCardContainer.setVisibility(View.GONE);
            llPlayerNameHeader.setVisibility(View.GONE);
            llActionButtonsWrapper.setVisibility(View.GONE);
            logDebug("ScorerScoreActivity", "displayPlayerSelectors: 初始状态，成绩卡片和按钮已隐藏");
        }

        updateHoleDisplay();
    }
    
    private void displayPlayersInDialog() {
        if (llPlayersListNotStarted == null) {
            return;
        }
        
        // Clearing first lets this be called again without duplicating the list.
        llPlayersListNotStarted.removeAllViews();

        if (players == null || players.isEmpty()) {
            TextView noPlayerTv = new TextView(mContext);
            noPlayerTv.setText("暂无球员数据");
            noPlayerTv.setTextSize(14);
            noPlayerTv.setTextColor(Color.parseColor("#999999"));
            noPlayerTv.setGravity(Gravity.CENTER);
            // These paddings are raw pixels, unlike the card radius and stroke, which go through
            // dpToPx.
            noPlayerTv.setPadding(0, 16, 0, 16);
            llPlayersListNotStarted.addView(noPlayerTv);
            return;
        }

        // 拼接球员名称，用双空格分隔
        StringBuilder playerNames = new StringBuilder();
        for (int i = 0; i < players.size(); i++) {
            ResultGroupPlayers.PlayerData player = players.get(i);
            String name = getPlayerName(player);
            playerNames.append(name);
            // The separator goes only between names, so there is no trailing space.
            if (i < players.size() - 1) {
                playerNames.append("  "); // 使用双空格分隔
            }
        }
        
        TextView playersTv = new TextView(mContext);

        playersTv.setText(playerNames.toString());
        playersTv.setTextSize(15);
        playersTv.setTextColor(Color.parseColor("#333333"));
        playersTv.setPadding(0, 8, 0, 8);
        llPlayersListNotStarted.addView(playersTv);
    }
    
    private void displayPlayersNotStarted() {
        displayPlayersInDialog();
    }

    private int dpToPx(int dp) {
        // The result is truncated, not rounded. For example, 3dp at density 2.75 gives 8.25, which
        // becomes 8px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // 静态入口：根据开球洞初始化当前洞索引
    public static void callInitHoleIndexFromStartHole(ScorerScoreActivity activity) {
        activity.initHoleIndexFromStartHole();
    }

    /**
     * Sends a delete for one player on a hole, or for the whole group when playerIndex is
     * negative. Local state changes only after the server reports success.
     */
    private void executeDeleteHoleScores(int holeIndex, int playerIndex) {
        // 构造删除报文
        // DeleteScoreList 数组：每个元素代表一个球员的一个洞
        // 如果 playerIndex < 0，删除所有球员在该洞的成绩
        // 如果 playerIndex >= 0，只删除该球员在该洞的成绩

        if (currentMatch.GroupList == null || currentMatch.GroupList.isEmpty()) {
            logWarning("ScorerScoreActivity", "executeDeleteHoleScores: GroupList为空，无法构造删除报文");
            Toast.makeText(this, 2131822093, Toast.LENGTH_SHORT).show();
            return;
        }

        // Group id and round always come from the first group, whichever group the players belong
        // to.
        MyMatchItem.GroupInfo currentGroup = currentMatch.GroupList.get(0);
        int groupId = currentGroup.GroupId;
        int round = currentGroup.Round;

        // 构建 DeleteScoreList
        StringBuilder deleteScoreListBuilder = new StringBuilder();
        deleteScoreListBuilder.append("{\"DeleteScoreList\":[");

        boolean first = true;
        // A negative playerIndex selects every player on the hole. Otherwise only the matching
        // index is sent.
        for (int i = 0; i < players.size(); i++) {
            // 如果指定了 playerIndex，只删除该球员；否则删除所有球员
            if (playerIndex >= 0 && i != playerIndex) {
                continue;
            }

            if (!first) {
                deleteScoreListBuilder.append(",");
            }

            ResultGroupPlayers.PlayerData player = players.get(i);
            int playerId = player.PlayerId;
            int serial = holeIndex + 1;  // API从1开始

            deleteScoreListBuilder.append("{");
            deleteScoreListBuilder.append("\"PlayerId\":").append(playerId);
            deleteScoreListBuilder.append(",\"GroupId\":").append(groupId);
            deleteScoreListBuilder.append(",\"Serial\":").append(serial);
            deleteScoreListBuilder.append(",\"Round\":").append(round);
            deleteScoreListBuilder.append("}");

            first = false;
        }

        deleteScoreListBuilder.append("]}");

        // Example: playerIndex 1 on holeIndex 3 gives
        // {"DeleteScoreList":[{"PlayerId":p,"GroupId":g,"Serial":4,"Round":r}]}. All values are
        // ints, so no escaping is needed.
        String deleteRequest = deleteScoreListBuilder.toString();

        // 删除列表为空（所有球员都被跳过）时不调用API
        if (first) {
            // first is still true when no player matched, for example when playerIndex is past the
            // end of players. Then no request is sent and the user sees nothing.
            return;
        }

        logDebug("ScorerScoreActivity", "executeDeleteHoleScores: 洞" + holeIndex + " 对象=" + (playerIndex >= 0 ? "球员" + playerIndex : "整组") + " JSON=" + deleteRequest);

        // 调用删除API
        VooTourAction.getInstance().deleteScores(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The callback may arrive off the main thread, so the UI update is posted to it.
                ScorerScoreActivity.this.runOnUiThread(() -> onDeleteScoresSuccess(holeIndex, playerIndex));
            }

            @Override
            public void onFail(Object code) {
                // A fail code goes through the same path as a network error. A null code becomes
                // the text "onFail".
                onError(code != null ? code.toString() : "onFail");
            }

            @Override
            public void onError(String msg) {
                logInfo("ScorerScoreActivity", "deleteScores onError: " + msg);
                ScorerScoreActivity.this.runOnUiThread(() -> onDeleteScoresError());
            }

            private void onDeleteScoresError() {
                // Once the activity is finishing, no toast is shown and no state is updated.
                if (ScorerScoreActivity.this.isFinishing()) {
                    return;
                }
                Toast.makeText(ScorerScoreActivity.this, 2131822093, Toast.LENGTH_SHORT).show();
            }

            private void onDeleteScoresSuccess(int deletedHoleIndex, int deletedPlayerIndex) {
                if (ScorerScoreActivity.this.isFinishing()) {
                    return;
                }
                handleHoleScoresDeleted(ScorerScoreActivity.this, deletedHoleIndex, deletedPlayerIndex);
            }
        }, deleteRequest);
    }

}
