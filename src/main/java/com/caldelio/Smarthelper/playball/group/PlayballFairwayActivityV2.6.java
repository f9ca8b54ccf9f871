package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.ScoreCardActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.group.bean.GroupApiModels;
import com.caldelio.Smarthelper.playball.group.data.GroupMatchDataManager;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballScoreManager;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.play.ShareAndFeedBackActivity;

import app.api.MatchInfoRequest;
import app.callback2.LoadingOverListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("InflateParams")
public class PlayballFairwayActivityV2 extends BaseActivity implements
        PlayballContext,
        PlayballGpsCoordinatorV2.GpsBridge,
        PlayballGpsCoordinatorV2.EventListener,
        PlayballFairwayMapManagerV2.MapCallback,
        PlayballHoleNavigatorV2.HoleCallback,
        PlayballRecordManagerV2.RecordCallback,
        PlayballUIManagerV2.UICallback,
        PlayballAutoSwitchHandler.AutoSwitchCallback,
        PlayballGestureHandlerV2.GestureBridge,
        PlayballPostActionHandler.PostActionCallback,
        PlayballUploadManager.DataProvider,
        PlayballUploadManager.Listener,
        ScorerNetworkMonitorV2.Listener {

    // ==================== 管理器 ====================

    protected PlayballGpsCoordinatorV2 gpsCoordinator;
    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    protected PlayballHoleNavigatorV2 holeNavigator;
    protected PlayballRecordManagerV2 recordManager;
    protected PlayballScoreManager scoreManager;
    protected PlayballPostActionHandler postActionHandler;

    private GroupMatchDataManager groupMatchDataManager;

    // ==================== 状态字段 ====================

    /** 本地暂存成绩记录（用于生成scorecard） */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new HashMap<>();

    /** 前/后场ID */
    private String frontBranchId;
    private String behindBranchId;
    private MatchScore matchScore;

    private ImageView ivSwipeHandle;
    private View mLoading;

    protected int currentBranchIndex;
    protected int currentHoleIndex;

    /**
     * Adds locally cached shots to scorecardMap and the par maps, in place, only where the API
     * gave nothing. Keys of holeScoreRecords are 0-based global hole indexes, and playerIndex
     * refers to a position in players.
     */
    private void mergeLocalScoreRecords(HashMap<Integer, ArrayList<ResultGroupScores.ScorecardItem>> scorecardMap,
            TreeMap<Integer, Integer> outParMap, TreeMap<Integer, Integer> inParMap, int outBranchId,
            int inBranchId, Map<Integer, Integer> frontParMap, ArrayList<ResultGroupPlayers.PlayerData> players) {
        // With no cached records, the maps stay exactly as the API built them.
        if (holeScoreRecords == null || holeScoreRecords.isEmpty()) {
            return; // 没有缓存数据，跳过
        }

        // 获取总洞数
        int totalHoles = 18;
        if (scoreManager != null) {
            totalHoles = scoreManager.getTotalHoles();
        }

        // 遍历所有有缓存成绩的洞
        for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
            int holeIndex = entry.getKey(); // 0-based
            List<ShotRecord> shots = entry.getValue();

            // Only indexes from 0 to totalHoles - 1 are used. When scoreManager is null, 18 holes
            // are assumed.
            if (shots == null || shots.isEmpty() || holeIndex < 0 || holeIndex >= totalHoles) {
                continue; // 该洞没有实际记录的成绩，跳过
            }

            // 确定洞号和分场
            int holeNumber = holeIndex + 1; // 0-based → 1-based
            // Global holes 1-9 belong to the out branch and holes 10-18 to the in branch. For
            // example, index 11 becomes hole 12 on inBranchId.
            int branchId = (holeNumber <= 9) ? outBranchId : inBranchId;
            int par = getHolePar(holeIndex);

            // 补充缺失的Par
            if (holeNumber <= 9 && !outParMap.containsKey(holeNumber)) {
                // Only missing pars are filled, so a par already taken from the API is never
                // replaced by getHolePar.
                outParMap.put(holeNumber, par);
            } else if (holeNumber > 9 && !inParMap.containsKey(holeNumber)) {
                inParMap.put(holeNumber, par);
            }

            // 按球员分组统计
            Map<Integer, List<ShotRecord>> playerShotMap = new HashMap<>();
            // Shots are grouped by player so each player gets one item per hole.
            for (ShotRecord shot : shots) {
                int pIdx = shot.playerIndex;
                if (!playerShotMap.containsKey(pIdx)) {
                    playerShotMap.put(pIdx, new ArrayList<>());
                }
                playerShotMap.get(pIdx).add(shot);
            }

            // 为每个有成绩的球员构建 ScorecardItem
            for (Map.Entry<Integer, List<ShotRecord>> playerEntry : playerShotMap.entrySet()) {
                int playerIdx = playerEntry.getKey();
                // Shots whose player index falls outside the players list are dropped, because the
                // item needs that player's PlayerId.
                if (playerIdx < 0 || playerIdx >= players.size()) continue;

                // 如果API已返回该球员该洞的数据，以API为准，不覆盖
                ArrayList<ResultGroupScores.ScorecardItem> existingList = scorecardMap.get(playerIdx);
                // This check is per player and per hole. When the API list already has an item
                // with this Serial, the cached shots are ignored, so server data always wins over
                // local records.
                boolean apiHasThisHole = false;
                if (existingList != null) {
                    for (ResultGroupScores.ScorecardItem si : existingList) {
                        if (si.Serial == holeNumber) {
                            apiHasThisHole = true;
                            break;
                        }
                    }
                }
                if (apiHasThisHole) {
                    continue; // API数据优先，跳过缓存覆盖
                }
                List<ShotRecord> playerShots = playerEntry.getValue();

                int totalScore = 0;
                int puttingCount = 0;
                int penaltyCount = 0;

                // 统计总杆数、推杆数、罚杆数
                int regularShotCount = 0;
                for (ShotRecord shot : playerShots) {
                    if (shot.shotType == ShotType.REGULAR) {
                        regularShotCount++;
                        penaltyCount += shot.penaltyCount;
                    } else if (shot.shotType == ShotType.PUTT) {
                        puttingCount++;
                    }
                }
                // The score counts every regular shot except one, plus putts and penalties. For
                // example, 4 regular shots, 2 putts and 1 penalty give 3 + 2 + 1 = 6, and 0
                // regular shots still give 0 rather than -1.
                int firstPuttShots = Math.max(0, regularShotCount - 1);
                totalScore = firstPuttShots + puttingCount + penaltyCount;

                // 如果没有任何有效击球记录，跳过不显示
                if (totalScore == 0 && regularShotCount == 0 && puttingCount == 0
                        && penaltyCount == 0) {
                    // A player reaches this skip only when no regular shot, putt or penalty was
                    // recorded for the hole. Such a player gets no item.
                    continue;
                }

                // 构建 ScorecardItem
                ResultGroupScores.ScorecardItem item = new ResultGroupScores.ScorecardItem();
                item.PlayerId = players.get(playerIdx).PlayerId;
                item.BranchId = branchId;
                item.Serial = holeNumber;
                item.Par = par;
                item.Score = totalScore;
                item.Putting = puttingCount;
                item.Penalty = penaltyCount;

                // 加入该球员的列表
                ArrayList<ResultGroupScores.ScorecardItem> playerItems = scorecardMap.get(playerIdx);
                if (playerItems == null) {
                    playerItems = new ArrayList<>();
                    scorecardMap.put(playerIdx, playerItems);
                }
                playerItems.add(item);
            }
        }

        // 重新排序每个球员的 ScorecardItem
        for (ArrayList<ResultGroupScores.ScorecardItem> items : scorecardMap.values()) {
            // Cached items are appended after the API items, so every player's list is sorted
            // again to keep hole order.
            Collections.sort(items, (a, b) -> compareScorecardItems(a, b));
        }
    }

    /**
     * 跳转到成绩分享页面
     */
    private void navigateToSharePage() {
        // Both ids are read once, before the request is sent.
        String gameId = getMatchId();
        String uid = getPlayerId();

        MatchInfoRequest.getInstance()
                .fetchMatchInfo(new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object obj) {
                        Intent intent = new Intent(PlayballFairwayActivityV2.this,
                                ShareAndFeedBackActivity.class);
                        intent.putExtra("share_score_type", 3);
                        // The match is attached only when the fetch returned a ResultGroupMatch.
                        // The share page opens and this activity finishes either way.
                        if (obj instanceof ResultGroupMatch) {
                            intent.putExtra("match", (Serializable) obj);
                        }
                        PlayballFairwayActivityV2.this.startActivity(intent);
                        PlayballFairwayActivityV2.this.finish();
                    }
                }, uid, gameId, "");
    }

    // ==================== 成绩管理方法 ====================

    /**
     * 打开成绩卡页面
     */
    @Deprecated
    private void openScoreCardActivity(GroupApiModels.MatchInfoResponse response) {
        int outId = groupMatchDataManager.getOutBranchId();
        int inId = groupMatchDataManager.getInBranchId();

        // 1. 构建球员列表
        ArrayList<ResultGroupPlayers.PlayerData> players = new ArrayList<>();
        for (GroupApiModels.PlayerWithScorecard p : response.Players) {
            ResultGroupPlayers.PlayerData pd = new ResultGroupPlayers.PlayerData();
            pd.PlayerId = p.Id;
            pd.PlayerName = p.Name;
            pd.HeadPic = p.Icon;
            players.add(pd);
        }

        // 2. 构建 PlayerId → 索引 映射
        Map<String, Integer> playerIdToIndex = new HashMap<>();
        // If two players share a PlayerId, the later index wins. Their scorecards then end up
        // under that one index.
        for (int i = 0; i < players.size(); i++) {
            playerIdToIndex.put(players.get(i).PlayerId, i);
        }

        // 3. 构建 scorecardsByPlayer 和 Par（兼容ScorecardItem格式）
        HashMap<Integer, ArrayList<ResultGroupScores.ScorecardItem>> scorecardsByPlayer = new HashMap<>();
        TreeMap<Integer, Integer> frontParMap = new TreeMap<>();
        TreeMap<Integer, Integer> behindParMap = new TreeMap<>();

        for (GroupApiModels.PlayerWithScorecard p : response.Players) {
            Integer playerIndex = playerIdToIndex.get(p.Id);
            if (playerIndex == null || p.ScorecardList == null) continue;

            if (playerIndex == 0) {
                for (int i = 0; i < p.ScorecardList.size(); i++) {
                    GroupApiModels.ApiScorecard sc = p.ScorecardList.get(i);
                }
            }

            // 按前场(OUT)/后场(IN)分组
            ArrayList<GroupApiModels.ApiScorecard> outGroup = new ArrayList<>();
            ArrayList<GroupApiModels.ApiScorecard> inGroup = new ArrayList<>();
            // Scorecards whose BranchId matches neither outId nor inId are dropped.
            for (GroupApiModels.ApiScorecard sc : p.ScorecardList) {
                if (sc.BranchId == outId)
                    outGroup.add(sc);
                else if (sc.BranchId == inId) inGroup.add(sc);
            }

            Collections.sort(outGroup, (a, b) -> compareOutScorecards(a, b));
            Collections.sort(inGroup, (a, b) -> compareInScorecards(a, b));

            // 转换为 ScorecardItem + 收集Par
            ArrayList<ResultGroupScores.ScorecardItem> items = new ArrayList<>();
            for (GroupApiModels.ApiScorecard sc : outGroup) {
                int globalSerial = resolveGlobalSerial(sc, outId, inId);
                // Only global serials from 1 to 18 are shown.
                if (globalSerial < 1 || globalSerial > 18) continue;
                items.add(buildScorecardItem(sc, globalSerial));
                // Pars come only from the player at index 0. The first par seen for a serial is
                // kept.
                if (playerIndex == 0 && !frontParMap.containsKey(globalSerial)) {
                    frontParMap.put(globalSerial, sc.Par);
                }
            }
            for (GroupApiModels.ApiScorecard sc : inGroup) {
                int globalSerial = resolveGlobalSerial(sc, outId, inId);
                if (globalSerial < 1 || globalSerial > 18) continue;
                items.add(buildScorecardItem(sc, globalSerial));
                if (playerIndex == 0 && !behindParMap.containsKey(globalSerial)) {
                    behindParMap.put(globalSerial, sc.Par);
                }
            }

            Collections.sort(items, (a, b) -> compareScorecardItemsBySerial(a, b));
            scorecardsByPlayer.put(playerIndex, items);
        }

        // 3.5 补充Par（确保完整性）
        if (fairwayMapManager != null && fairwayMapManager.getBranchList() != null) {
            // 前场（Branch 0）
            List<Branch> branchList = fairwayMapManager.getBranchList();
            // This fills only the serials the API left without a par. Front hole i becomes serial
            // i + 1, and back hole i becomes serial i + 10. A HolePar that cannot be parsed falls
            // back to 4.
            if (branchList.size() > 0 && branchList.get(0).Hole != null) {
                List<Hole> holes = branchList.get(0).Hole;
                for (int i = 0; i < holes.size(); i++) {
                    int holeNum = i + 1;
                    if (!frontParMap.containsKey(holeNum)) {
                        try {
                            frontParMap.put(holeNum, Integer.parseInt(holes.get(i).HolePar));
                        } catch (NumberFormatException e) {
                            frontParMap.put(holeNum, 4);
                        }
                    }
                }
            }
            // 后场（Branch 1）
            if (branchList.size() > 1 && branchList.get(1).Hole != null) {
                // Back branch holes start at serial 10, so the second hole here is serial 11.
                List<Hole> holes = branchList.get(1).Hole;
                for (int i = 0; i < holes.size(); i++) {
                    int holeNum = i + 10;
                    if (!behindParMap.containsKey(holeNum)) {
                        try {
                            behindParMap.put(holeNum, Integer.parseInt(holes.get(i).HolePar));
                        } catch (NumberFormatException e) {
                            behindParMap.put(holeNum, 4);
                        }
                    }
                }
            }
        }

        // 4. 构建 OUT/IN HoleData
        ArrayList<ResultGroupPlayers.HoleData> outHoles = buildHoleData(frontParMap, 1);
        ArrayList<ResultGroupPlayers.HoleData> inHoles = buildHoleData(behindParMap, 10);

        // 5. 构建 matchInfo Bundle
        Bundle matchInfo = new Bundle();
        matchInfo.putInt("OutId", outId);
        matchInfo.putInt("InId", inId);
        matchInfo.putInt("CourseId", groupMatchDataManager.getCourseId());
        matchInfo.putInt("MatchId", groupMatchDataManager.getMatchId());

        // 6. 启动 ScoreCardActivity（紧凑模式）
        Intent intent = new Intent(this, ScoreCardActivity.class);
        intent.putExtra("outHoles", outHoles);
        intent.putExtra("inHoles", inHoles);
        intent.putExtra("players", players);
        // The map keys are indexes into the players list passed above, so both extras must keep
        // the same order.
        intent.putExtra("scorecardsMap", scorecardsByPlayer);
        intent.putExtra("matchInfo", matchInfo);
        intent.putExtra("compactMode", true); // 紧凑模式
        startActivity(intent);
    }

    /**
     * Returns 0 for null, empty or non-numeric input instead of throwing.
     */
    private static int parseIntSafe(String str) {
        if (str == null || str.isEmpty()) return 0;
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 撤销操作（撤销后刷新UI）
     */
    private void performUndo() {
        if (scoreManager == null) return;
        PlayballScoreManager.ScoreResult result = scoreManager.undo();
        // A null result shows a default message. Otherwise the manager's own message is shown.
        if (result == null || !result.success) {
            showToast(result != null ? result.message : "没有可撤销的操作");
            return;
        }
        postActionHandler.refreshAfterUndo(result);
    }

    private void proceedToEndMatchWithUploadCheck() {
        doSaveAndEndMatch();
    }

    /**
     * 取消当前洞在快速跳转列表中的选中状态
     */
    private void rebuildQuickData() {
        List<HoleRow> front = fairwayMapManager.getHoleNameFront();
        List<HoleRow> behind = fairwayMapManager.getHoleNameBehind();
        // Only the row in the current branch is cleared. The size check guards an index past the
        // end of the list.
        if (front != null && currentHoleIndex < front.size() && currentBranchIndex == 0) {
            front.get(currentHoleIndex).highlighted = false;
        }
        if (behind != null && currentHoleIndex < behind.size() && currentBranchIndex == 1) {
            behind.get(currentHoleIndex).highlighted = false;
        }
    }

    private void refreshFromCloud() {
        // 调用云端接口刷新比赛成绩
        // 1. 校验是否可以刷新（有matchId）
        String matchId = getMatchId();
        String playerId = getPlayerId();

        // This check runs before the loading view is shown, so an invalid match id never leaves it
        // visible.
        if (matchId == null || matchId.isEmpty()) {
            showToast("比赛数据无效");
            return;
        }

        // 显示加载中
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }

        // 2. 调用云端接口获取成绩数据
        MatchInfoRequest.getInstance().fetchMatchInfo(
                new LoadingOverListener() {
                    // The result goes through runOnUiThread because it changes views.
                    @Override
                    public void loadingOver(Object obj) {
                        // 切换到UI线程处理结果
                        runOnUiThread(() -> handleCloudMatch(obj));
                    }

                    // The activity may already be finishing when the response arrives. In that
                    // case nothing is touched.
                    private void handleCloudMatch(Object obj) {
                        if (isFinishing()) return;

                        // The loading view is hidden before the result is checked, so a failed
                        // fetch also clears it.
                        if (PlayballFairwayActivityV2.getLoading(PlayballFairwayActivityV2.this) != null) {
                            PlayballFairwayActivityV2.getLoading(PlayballFairwayActivityV2.this)
                                    .setVisibility(View.GONE);
                        }

                        if (!(obj instanceof ResultGroupMatch)) {
                            showToast("云端数据拉取失败");
                            return;
                        }

                        ResultGroupMatch newMatch = (ResultGroupMatch) obj;

                        // 3. 校验分场是否变更
                        boolean changed =
                                (newMatch.OutBranchId != null && !newMatch.OutBranchId.equals(
                                        PlayballFairwayActivityV2.getFrontBranchId(PlayballFairwayActivityV2.this)))
                                        || (newMatch.InBranchId != null && !newMatch.InBranchId.equals(
                                        PlayballFairwayActivityV2.getBehindBranchId(PlayballFairwayActivityV2.this)));

                        // A branch counts as changed only when the new id is non-null and differs
                        // from the current one. On a change, the full reinit replaces the score
                        // reload, so the method returns right after it.
                        if (changed) {
                            PlayballFairwayActivityV2.notifyBranchChanged(PlayballFairwayActivityV2.this, newMatch);
                            showToast("分场已变更，刷新成功");
                            return;
                        }

                        // 4. 更新数据
                        if (PlayballFairwayActivityV2.getGroupMatchDataManager2(PlayballFairwayActivityV2.this) != null) {
                            // The reload finishes through a callback, and postRefreshUi moves the
                            // UI refresh back onto the main thread.
                            PlayballFairwayActivityV2.getGroupMatchDataManager2(PlayballFairwayActivityV2.this)
                                    .reloadScoreData(() -> postRefreshUi());
                        } else {
                            if (fairwayMapManager != null) {
                                fairwayMapManager.refreshMap();
                            }
                            updateScoreCard();
                            showToast("刷新成功");
                        }
                    }

                    private void postRefreshUi() {
                        runOnUiThread(() -> refreshUi());
                    }

                    private void refreshUi() {
                        if (isFinishing()) return;
                        if (fairwayMapManager != null) {
                            fairwayMapManager.refreshMap();
                        }
                        updateScoreCard();
                        showToast("刷新成功");
                    }
                }, playerId, matchId, "");
    }

    /**
     * Resets the screen to the first hole of the front branch after the server reports new branch
     * ids.
     */
    private void reinitAfterBranchChange(ResultGroupMatch newMatch) {
        // The ids are stored first because setMatchData and setBranchIds below read them.
        this.frontBranchId = newMatch.OutBranchId;
        this.behindBranchId = newMatch.InBranchId;

        if (recordManager != null && recordManager.getPresenter() != null) {
            matchScore = recordManager.getPresenter().getMatchScore();
        }

        // Match data is handed to the map only when both matchScore and its Match are present.
        if (matchScore != null && matchScore.Match != null) {
            if (fairwayMapManager != null) {
                fairwayMapManager.setMatchData(matchScore, frontBranchId, behindBranchId);
            }
        }

        // Ids that cannot be parsed are passed on as 0.
        if (groupMatchDataManager != null) {
            int outId = parseIntSafe(frontBranchId);
            int inId = parseIntSafe(behindBranchId);
            groupMatchDataManager.setBranchIds(outId, newMatch.OutBranchName, inId,
                    newMatch.InBranchName);
        }

        // The indexes are reset before any manager is updated, so every manager receives hole 0 of
        // branch 0.
        currentBranchIndex = 0;
        currentHoleIndex = 0;

        // initData runs before the calls that read getBranchList and the hole name lists, so those
        // calls see data for the new branches.
        if (fairwayMapManager != null) {
            fairwayMapManager.initData();
        }
        if (gpsCoordinator != null && fairwayMapManager != null) {
            gpsCoordinator.setBranchData(fairwayMapManager.getBranchList(), currentBranchIndex,
                    currentHoleIndex);
        }
        if (holeNavigator != null && fairwayMapManager != null) {
            holeNavigator.setHoleNameData(fairwayMapManager.getHoleNameFront(),
                    fairwayMapManager.getHoleNameBehind());
            holeNavigator.setCurrentHole(currentBranchIndex, currentHoleIndex);
        }

        initQuickDialog();

        if (scoreManager != null) {
            // The global hole index is branchIndex * 9 + holeIndex. For example, branch 1 and hole
            // 2 give 11.
            scoreManager.setCurrentHoleIndex(currentBranchIndex * 9 + currentHoleIndex);
        }

        if (recordManager != null && fairwayMapManager != null) {
            recordManager.setUpMatch(currentBranchIndex, currentHoleIndex,
                    fairwayMapManager.getHoleNameFront(), fairwayMapManager.getHoleNameBehind());
        }

        if (fairwayMapManager != null) {
            fairwayMapManager.setCurrentHole(currentBranchIndex, currentHoleIndex);
            fairwayMapManager.loadFairwayImage();
        }

        if (holeNavigator != null) {
            holeNavigator.updateHoleName(currentBranchIndex, currentHoleIndex);
        }
        updateScoreCard();
    }

    private void resetSwipeHandle() {
        if (ivSwipeHandle == null) return;
        // This requires the handle's parent to be a RelativeLayout, or the cast fails. A left
        // margin of 0 puts the handle back at its starting position.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
        params.leftMargin = 0;
        ivSwipeHandle.setLayoutParams(params);
    }
}
