package com.caldelio.Smarthelper.mine.mymatch;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    /**
     * Front-half holes. currentHoleIndex counts through outHoles first and then inHoles, so
     * indexes below outHoles.size() refer to this list.
     */
    private List<ResultGroupPlayers.HoleData> outHoles;
    private List<ResultGroupPlayers.HoleData> inHoles;
    private MyMatchItem currentMatch;

    // 当前球洞索引（前后两个半场连续计数）
    private int currentHoleIndex = 0;

    private boolean isHoleDataLoaded = false;

    /**
     * 加载球洞数据（调用getNewHoleList接口）
     */
    private void loadHolesFromAPI() {
        // 防止重复调用：如果已加载过球洞数据，直接返回
        if (isHoleDataLoaded) {
            // The flag is set only once a result or fallback is applied. Calls made while a
            // request is still pending pass this check and issue another request.
            logDebug("ScorerScoreActivity", "loadHolesFromAPI: 球洞数据已加载，跳过重复调用");
            return;
        }

        // A CourseId of 0 or less skips the network entirely and fills both halves with mock
        // holes.
        if (currentMatch.CourseId <= 0) {
            logWarning("ScorerScoreActivity", "loadHolesFromAPI: CourseId无效，使用模拟数据");
            // 使用模拟数据
            outHoles = generateMockHoles("A");  // A半
            inHoles = generateMockHoles("B");   // B半
            isHoleDataLoaded = true;

            // 确保currentHoleIndex不越界
            int totalHoles = outHoles.size() + inHoles.size();
            // This keeps an index left from earlier state inside the new hole count. For example,
            // 20 with 18 holes becomes 17.
            if (currentHoleIndex >= totalHoles) {
                logWarning("ScorerScoreActivity", "loadHolesFromAPI: currentHoleIndex=" + currentHoleIndex + " 越界，修正为=" + (totalHoles - 1));
                currentHoleIndex = totalHoles - 1;
            }

            // 加载当前球洞的球道图片
            loadFairwayImageForCurrentHole();
            return;
        }

        // 获取用户ID，未登录时使用 "0"
        String userId = (mPlayer != null) ? mPlayer.Id : "0";

        logDebug("ScorerScoreActivity", "loadHolesFromAPI: 调用getNewHoleList, userId=" + userId + ", courseId=" + currentMatch.CourseId);

        // 调用getNewHoleList接口
        VooTourAction.getInstance().getNewHoleList(new NetworkCallback<ResultBranchList>() {
            @Override
            public void onSuccess(ResultBranchList result) {
                ScorerScoreActivity activity = ScorerScoreActivity.this;
                // A null result, a null Holes list or an empty Holes list all fall back to mock
                // data, the same as onFail/onError.
                if (result != null && result.Holes != null && !result.Holes.isEmpty()) {
                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: 获取球洞数据成功, Branch数量=" + result.Holes.size());

                    // 初始化列表
                    ScorerScoreActivity.setOutHoles(activity, new ArrayList<>());
                    ScorerScoreActivity.setInHoles(activity, new ArrayList<>());

                    // 清空原始球洞数据列表
                    ScorerScoreActivity.getAllHolesData(activity).clear();

                    // InId > 0 时，InId 对应的分场作为后半场；
                    // 否则与 InId 相同的分场也归入前半场
                    int currentOutId = ScorerScoreActivity.getCurrentMatch(activity).OutId;
                    // hasOut is true only when InId > 0. When InId is 0 or less, targetInBranchId
                    // becomes its string form (for example "0"), so a branch with that id is
                    // merged into the front half, and no branch ever goes to inHoles.
                    boolean hasOut = ScorerScoreActivity.getCurrentMatch(activity).InId > 0; // 如果有InId，说明有后半场
                    String targetOutBranchId = String.valueOf(ScorerScoreActivity.getCurrentMatch(activity).OutId);
                    String targetInBranchId = String.valueOf(ScorerScoreActivity.getCurrentMatch(activity).InId);

                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: 分场设置 - OutId=" + targetOutBranchId + ", InId=" + targetInBranchId);

                    // 按分场ID把球洞分入前后半场
                    for (Branch branch : result.Holes) {
                        // 当前branch属于前半场（OutId匹配，或没有后半场时InId匹配）
                        if (branch.BranchId.equals(targetOutBranchId)
                                || (!hasOut && branch.BranchId.equals(targetInBranchId))) {
                            if (branch.Hole != null) {
                                for (Hole hole : branch.Hole) {
                                    // 转换为HoleData格式
                                    ResultGroupPlayers.HoleData holeData = new ResultGroupPlayers.HoleData();
                                    // Integer.parseInt throws NumberFormatException on a null or
                                    // non-numeric HoleId, HoleSerial or HolePar. That leaves
                                    // outHoles, inHoles and allHolesData partly filled and the
                                    // loaded flag unset, so a later call runs the request again.
                                    holeData.Id = Integer.parseInt(hole.HoleId);
                                    holeData.Name = hole.HoleName;
                                    holeData.Serial = Integer.parseInt(hole.HoleSerial);
                                    holeData.Par = Integer.parseInt(hole.HolePar);
                                    holeData.HoleJpg = hole.HoleJpg;  // 设置球洞图片URL
                                    // 同时添加到原始球洞数据列表中
                                    ScorerScoreActivity.getAllHolesData(activity).add(hole);
                                    ScorerScoreActivity.getOutHoles(activity).add(holeData);
                                }
                            }
                        }
                        // 如果InId有值，并且当前branch是后半场（通过InId判断）
                        else if (hasOut && branch.BranchId.equals(targetInBranchId)) {
                            if (branch.Hole != null) {
                                for (Hole hole : branch.Hole) {
                                    // 转换为HoleData格式
                                    ResultGroupPlayers.HoleData holeData = new ResultGroupPlayers.HoleData();
                                    holeData.Id = Integer.parseInt(hole.HoleId);
                                    holeData.Name = hole.HoleName;
                                    holeData.Serial = Integer.parseInt(hole.HoleSerial);
                                    holeData.Par = Integer.parseInt(hole.HolePar);
                                    holeData.HoleJpg = hole.HoleJpg;  // 设置球洞图片URL
                                    // 同时添加到原始球洞数据列表中
                                    ScorerScoreActivity.getAllHolesData(activity).add(hole);
                                    ScorerScoreActivity.getInHoles(activity).add(holeData);
                                }
                            }
                        }
                    }

                    // 标记球洞数据已加载
                    ScorerScoreActivity.setHoleDataLoaded(activity, true);

                    // 按 Serial 排序，确保球洞按正确顺序显示
                    Collections.sort(ScorerScoreActivity.getOutHoles(activity),
                            (ResultGroupPlayers.HoleData h1, ResultGroupPlayers.HoleData h2) -> Integer.compare(h1.Serial, h2.Serial));
                    // Sorting has to happen before the renumbering below. Otherwise the new
                    // serials 1..n and 10.. would follow the order the API returned.
                    Collections.sort(ScorerScoreActivity.getInHoles(activity),
                            (ResultGroupPlayers.HoleData h1, ResultGroupPlayers.HoleData h2) -> Integer.compare(h1.Serial, h2.Serial));

                    // 将 Serial 归一化：Out 从1开始，In 从10开始
                    for (int i = 0; i < ScorerScoreActivity.getOutHoles(activity).size(); i++) {
                        ((ResultGroupPlayers.HoleData) ScorerScoreActivity.getOutHoles(activity).get(i)).Serial = i + 1;
                    }
                    // Serials are reassigned after sorting, so they follow server order rather
                    // than the raw values. In always starts at 10 whatever the Out count is. With
                    // 9 + 9 holes this gives 1–9 and 10–18; with 6 Out holes, 7–9 are unused.
                    for (int i = 0; i < ScorerScoreActivity.getInHoles(activity).size(); i++) {
                        ((ResultGroupPlayers.HoleData) ScorerScoreActivity.getInHoles(activity).get(i)).Serial = i + 10;
                    }

                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: Serial已归一化, OutSerial=1-" + ScorerScoreActivity.getOutHoles(activity).size() +
                        ", InSerial=" + (ScorerScoreActivity.getOutHoles(activity).size() + 1) + "-"
                        + (ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size()));

                    // 确保currentHoleIndex不越界
                    int totalHoles = ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size();
                    // If no branch matched either id, totalHoles is 0 and the index is set to -1.
                    // Callers must handle that value.
                    if (ScorerScoreActivity.getCurrentHoleIndex(activity) >= totalHoles) {
                        ScorerScoreActivity.logInfo("ScorerScoreActivity", "loadHolesFromAPI: currentHoleIndex=" + ScorerScoreActivity.getCurrentHoleIndex(activity) + " 越界，修正为=" + (totalHoles - 1));
                        ScorerScoreActivity.setCurrentHoleIndex(activity, totalHoles - 1);
                    }

                    // 此时前后半场的球洞数已确定
                    ScorerScoreActivity.initHoleIndex(activity);
                    new StringBuilder().append("[loadHoles] 回调: targetHoleIndex=")
                            .append(ScorerScoreActivity.getTargetHoleIndex(activity)).append(", currentHoleIndex=")
                            .append(ScorerScoreActivity.getCurrentHoleIndex(activity)).append(", totalHoles=")
                            .append(totalHoles);

                    // 如果targetHoleIndex有有效值，使用它来同步currentHoleIndex
                    if (ScorerScoreActivity.getTargetHoleIndex(activity) >= 0
                            && ScorerScoreActivity.getTargetHoleIndex(activity) < totalHoles
                            && ScorerScoreActivity.getTargetHoleIndex(activity) != ScorerScoreActivity.getCurrentHoleIndex(activity)) {
                        ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: 同步到目标球洞 targetHoleIndex=" + ScorerScoreActivity.getTargetHoleIndex(activity) + " (原currentHoleIndex=" + ScorerScoreActivity.getCurrentHoleIndex(activity) + ")");
                        ScorerScoreActivity.setCurrentHoleIndex(activity, ScorerScoreActivity.getTargetHoleIndex(activity));
                    }

                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: OutHoles=" + ScorerScoreActivity.getOutHoles(activity).size() +
                        ", InHoles=" + ScorerScoreActivity.getInHoles(activity).size() + ", currentHoleIndex=" + ScorerScoreActivity.getCurrentHoleIndex(activity));

                    // 打印第一个球洞的HoleJpg（用于调试）
                    if (!ScorerScoreActivity.getOutHoles(activity).isEmpty()
                            && ((ResultGroupPlayers.HoleData) ScorerScoreActivity.getOutHoles(activity).get(0)).HoleJpg != null) {
                        ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: 第一个球洞的HoleJpg="
                                + ((ResultGroupPlayers.HoleData) ScorerScoreActivity.getOutHoles(activity).get(0)).HoleJpg);
                    }

                    // The display update comes after the index is clamped and synced, so it reads
                    // a final currentHoleIndex.
                    ScorerScoreActivity.invokeUpdateHoleDisplay(activity);

                    // 加载当前球洞的球道图片
                    ScorerScoreActivity.invokeLoadFairwayImageForCurrentHole(activity);
                } else {
                    ScorerScoreActivity.logInfo("ScorerScoreActivity", "loadHolesFromAPI: 接口返回数据为空");
                    // 使用模拟数据
                    ScorerScoreActivity.setOutHoles(activity, ScorerScoreActivity.createMockHoles(activity, "A"));
                    ScorerScoreActivity.setInHoles(activity, ScorerScoreActivity.createMockHoles(activity, "B"));
                    ScorerScoreActivity.setHoleDataLoaded(activity, true);

                    // 确保currentHoleIndex不越界
                    int totalHoles = ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size();
                    if (ScorerScoreActivity.getCurrentHoleIndex(activity) >= totalHoles) {
                        ScorerScoreActivity.setCurrentHoleIndex(activity, totalHoles - 1);
                    }

                    ScorerScoreActivity.invokeLoadFairwayImageForCurrentHole(activity);
                }
            }

            @Override
            public void onFail(Object message) {
                ScorerScoreActivity activity = ScorerScoreActivity.this;
                ScorerScoreActivity.logInfo("ScorerScoreActivity", "loadHolesFromAPI: 接口调用失败，使用模拟数据");
                // 使用模拟数据
                ScorerScoreActivity.setOutHoles(activity, ScorerScoreActivity.createMockHoles(activity, "A"));
                ScorerScoreActivity.setInHoles(activity, ScorerScoreActivity.createMockHoles(activity, "B"));
                ScorerScoreActivity.setHoleDataLoaded(activity, true);

                // 确保currentHoleIndex不越界
                int totalHoles = ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size();
                if (ScorerScoreActivity.getCurrentHoleIndex(activity) >= totalHoles) {
                    ScorerScoreActivity.setCurrentHoleIndex(activity, totalHoles - 1);
                }

                ScorerScoreActivity.invokeLoadFairwayImageForCurrentHole(activity);
            }

            @Override
            public void onError(String message) {
                ScorerScoreActivity activity = ScorerScoreActivity.this;
                ScorerScoreActivity.logInfo("ScorerScoreActivity", "loadHolesFromAPI: 接口调用失败，使用模拟数据");
                // 使用模拟数据
                ScorerScoreActivity.setOutHoles(activity, ScorerScoreActivity.createMockHoles(activity, "A"));
                ScorerScoreActivity.setInHoles(activity, ScorerScoreActivity.createMockHoles(activity, "B"));
                ScorerScoreActivity.setHoleDataLoaded(activity, true);

                // 确保currentHoleIndex不越界
                int totalHoles = ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size();
                if (ScorerScoreActivity.getCurrentHoleIndex(activity) >= totalHoles) {
                    ScorerScoreActivity.setCurrentHoleIndex(activity, totalHoles - 1);
                }

                ScorerScoreActivity.invokeLoadFairwayImageForCurrentHole(activity);
            }
        }, userId, String.valueOf(currentMatch.CourseId));
    }
}
