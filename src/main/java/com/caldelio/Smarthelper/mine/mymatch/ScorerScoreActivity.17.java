package com.caldelio.Smarthelper.mine.mymatch;

import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.mymatch.MyMatchCache;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultMatchStatus;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scorer screen for one match. It shows each hole's map, the players' shot dots with numbers and
 * penalties, and the putt buttons. Editing depends on the match status from the server.
 */
public class ScorerScoreActivity extends BaseA implements
        GpsManager.LocationCallback {

    // ========== 球员颜色表 ==========
    private static final int[] PLAYER_COLORS = {
        Color.parseColor("#BF4900"),   // 橙红
        Color.parseColor("#0066FF"),   // 蓝色
        Color.parseColor("#FF9500"),   // 橙色
        Color.parseColor("#00A711")    // 绿色
    };

    // ========== UI 组件 ==========
    private ScorerRangingView rangingView;

    private LinearLayout llPlayersContainer;
    private Button btnPutt, btnTeePutt;

    // ========== 数据状态 ==========
    private MyMatchItem currentMatch;                    // 当前记分的比赛数据
    private List<Hole> allHolesData = new ArrayList<>(); // 所有球洞数据
    /**
     * Also the key into holeScoreRecords for the shots shown on the map.
     */
    private int currentHoleIndex = 0;                    // 当前球洞索引
    // 当前激活球员索引（0-3，-1表示未选中）
    private int activePlayerIndex = -1;
    // 当前GPS坐标缓存
    private double currentLatitude = 0.0;
    /**
     * Both stay 0.0 until a location arrives. Map setup reads 0 as no fix.
     */
    private double currentLongitude = 0.0;

    // GPS标志：标记球洞地图参数是否已设置
    private boolean isGpsBoundsSet = false;

    // 存储每个球洞的所有击球记录
    // Key: 球洞索引, Value: 该球洞的击球记录
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();

    // 比赛是否可编辑
    private boolean isMatchEditable = false;  // 默认不可编辑


    /**
     * 更新地图参数（当切换球洞时调用）
     * 注意：由于地图加载是异步的，需要在View大小确定后才设置参数
     */
    private void updateHoleMapParams(int holeIndex) {
        // Only the upper bound is checked, so callers must pass a non-negative index.
        if (holeIndex >= allHolesData.size()) {
            logWarning("ScorerScoreActivity", "updateHoleMapParams: 球洞索引越界");
            return;
        }

        Hole hole = allHolesData.get(holeIndex);
        // All four bounds are required. They are passed on and unboxed for the centre, so a null
        // would throw.
        if (hole == null || hole.Ae == null || hole.An == null ||
                hole.Be == null || hole.Bn == null) {
            logWarning("ScorerScoreActivity", "updateHoleMapParams: GPS边界数据不完整");
            return;
        }

        logDebug("ScorerScoreActivity", "updateHoleMapParams: 更新球洞" + holeIndex + "的地图参数");

        // 提取第一个洞杯位置坐标
        double[] centerLatLng = new double[2];
        // The array holds longitude first and latitude second. The arguments below swap them back.
        // With no pin, both stay 0.
        if (hole.Pos != null && !hole.Pos.isEmpty()) {
            centerLatLng[0] = Double.valueOf(hole.Pos.get(0).longitude);   // 经度
            centerLatLng[1] = Double.valueOf(hole.Pos.get(0).latitude);    // 纬度
        }

        // 提取发球台坐标
        double[] redLatLng = new double[2];
        if (hole.Tee != null && !hole.Tee.isEmpty()) {
            // 优先选择type为"3"的发球台
            boolean foundRedTee = false;
            for (TeeInfo teeInfo : hole.Tee) {
                // A tee with type "3" is preferred. Otherwise the first tee is used, and with no
                // tees both values stay 0.
                if ("3".equals(teeInfo.type)) {
                    redLatLng[0] = Double.valueOf(teeInfo.longitude);   // 经度
                    redLatLng[1] = Double.valueOf(teeInfo.latitude);    // 纬度
                    foundRedTee = true;
                    break;
                }
            }
            if (!foundRedTee && !hole.Tee.isEmpty()) {
                // 如果没有找到，使用第一个Tee作为备选
                TeeInfo firstTee = hole.Tee.get(0);
                redLatLng[0] = Double.valueOf(firstTee.longitude);   // 经度
                redLatLng[1] = Double.valueOf(firstTee.latitude);    // 纬度
            }
        }

        // 检查View是否已经有效，如果未确定，等待OnGlobalLayoutListener
        int w = rangingView.getWidth();
        int h = rangingView.getHeight();

        // Before first layout the size is 0, and the mapping needs real pixels. Setup is therefore
        // deferred until the next layout pass.
        if (w <= 0 || h <= 0) {
            // View尚未完成布局，等待布局完成后再设置参数
            logWarning("ScorerScoreActivity", "updateHoleMapParams: View尺寸无效，等待onGlobalLayout");
            rangingView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                // The listener removes itself first, so it runs once for this call. It uses the
                // hole and coordinates captured when the call was made.
                @Override
                public void onGlobalLayout() {
                    // 移除监听器，避免重复调用
                    getRangingView(ScorerScoreActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // View布局完成，再次获取尺寸并设置参数
                    int finalW = getRangingView(ScorerScoreActivity.this).getWidth();
                    int finalH = getRangingView(ScorerScoreActivity.this).getHeight();

                    // If the size is still zero after layout, nothing is applied and no retry is
                    // scheduled. isGpsBoundsSet keeps its previous value.
                    if (finalW > 0 && finalH > 0) {
                        getRangingView(ScorerScoreActivity.this).updateAndSetParams(
                                finalW, finalH,
                                hole.An, hole.Ae,
                                hole.Bn, hole.Be,
                                centerLatLng[1], centerLatLng[0],  // 纬度, 经度
                                redLatLng[1], redLatLng[0],        // 发球台纬度, 经度
                                hole.Width, hole.Height,
                                hole.Ax, hole.Ay,
                                hole.Bx, hole.By
                        );

                        // 计算场地中心点
                        double courseCenterLat = (Double.valueOf(hole.An.doubleValue()) + Double.valueOf(hole.Bn.doubleValue())) / 2.0;
                        double courseCenterLng = (Double.valueOf(hole.Ae.doubleValue()) + Double.valueOf(hole.Be.doubleValue())) / 2.0;
                        getRangingView(ScorerScoreActivity.this).setCourseCenter(courseCenterLat, courseCenterLng);

                        // 标记GPS边界已设置
                        setGpsBoundsSet(ScorerScoreActivity.this, true);

                        // 初始化蓝点位置（纬度, 经度）
                        getRangingView(ScorerScoreActivity.this).initGpsDotToTeePosition(centerLatLng[1], centerLatLng[0]);

                        // 如果已有缓存的GPS坐标，立即触发一次蓝点位置更新
                        if (getCurrentLatitude(ScorerScoreActivity.this) != 0 && getCurrentLongitude(ScorerScoreActivity.this) != 0) {
                            getRangingView(ScorerScoreActivity.this).convertGPSToCoordinate(getCurrentLatitude(ScorerScoreActivity.this), getCurrentLongitude(ScorerScoreActivity.this));
                        }
                    }
                }
            });
            return;
        }

        rangingView.updateAndSetParams(
                w, h,
                hole.An, hole.Ae,
                hole.Bn, hole.Be,
                centerLatLng[1], centerLatLng[0],  // 纬度, 经度
                redLatLng[1], redLatLng[0],        // 发球台纬度, 经度
                hole.Width, hole.Height,
                hole.Ax, hole.Ay,
                hole.Bx, hole.By
        );

        // 计算场地中心点
        double courseCenterLat = (Double.valueOf(hole.An.doubleValue()) + Double.valueOf(hole.Bn.doubleValue())) / 2.0;
        double courseCenterLng = (Double.valueOf(hole.Ae.doubleValue()) + Double.valueOf(hole.Be.doubleValue())) / 2.0;
        rangingView.setCourseCenter(courseCenterLat, courseCenterLng);

        // 标记GPS边界已设置
        isGpsBoundsSet = true;

        // 初始化蓝点位置（纬度, 经度）
        rangingView.initGpsDotToTeePosition(centerLatLng[1], centerLatLng[0]);

        // 如果已有缓存的GPS坐标，立即触发一次蓝点位置更新
        if (currentLatitude != 0 && currentLongitude != 0) {
            logDebug("ScorerScoreActivity", "updateHoleMapParams: 重新触发蓝点位置更新");
            rangingView.convertGPSToCoordinate(currentLatitude, currentLongitude);
        }

        logDebug("ScorerScoreActivity", "updateHoleMapParams: 地图参数更新完成");
    }

    /**
     * 更新地图上的落点显示
     *
     * @param showAllPlayers true=显示所有球员落点，false=只显示当前球员（未选中球员时显示全部）
     */
    private void updateMapDisplay(boolean showAllPlayers) {
        logDebug("ScorerScoreActivity", "===== updateMapDisplay: 开始, showAllPlayers=" + showAllPlayers + ", currentHoleIndex=" + currentHoleIndex + " =====");
        if (rangingView == null) {
            logWarning("ScorerScoreActivity", "updateMapDisplay: rangingView为空");
            return;
        }

        // 清除旧点位
        rangingView.clearShotDots();
        logDebug("ScorerScoreActivity", "updateMapDisplay: 已清除旧点位");

        // 获取当前球洞的击球记录
        List<ShotRecord> holeRecords = holeScoreRecords.get(currentHoleIndex);
        if (holeRecords == null || holeRecords.isEmpty()) {
            logDebug("ScorerScoreActivity", "updateMapDisplay: 当前球洞" + currentHoleIndex + "没有击球记录");
            return;
        }

        logDebug("ScorerScoreActivity", "updateMapDisplay: 当前球洞" + currentHoleIndex + "有" + holeRecords.size() + "条击球记录");

        // 过滤要显示的记录
        List<ShotRecord> recordsToShow = holeRecords;
        // Filtering happens only when a player is active. With -1, every player's dots are shown
        // even if showAllPlayers is false.
        if (!showAllPlayers && activePlayerIndex >= 0) {
            // 只显示当前球员落点
            recordsToShow = new ArrayList<>();
            for (ShotRecord shot : holeRecords) {
                if (shot.playerIndex == activePlayerIndex) {
                    recordsToShow.add(shot);
                }
            }
            logDebug("ScorerScoreActivity", "updateMapDisplay: 过滤后，球员" + activePlayerIndex + "有" + recordsToShow.size() + "条记录");
        }

        if (recordsToShow.isEmpty()) {
            logDebug("ScorerScoreActivity", "updateMapDisplay: 没有需要显示的记录");
            return;
        }

        // ========== 按球员分组处理 ==========
        // 1. 按球员分组
        java.util.Map<Integer, List<ShotRecord>> playerShotsMap = new java.util.HashMap<>();
        for (ShotRecord shot : recordsToShow) {
            int playerIndex = shot.playerIndex;
            if (!playerShotsMap.containsKey(playerIndex)) {
                playerShotsMap.put(playerIndex, new ArrayList<>());
            }
            playerShotsMap.get(playerIndex).add(shot);
        }

        // 2. 遍历每个球员，按记录顺序处理
        for (java.util.Map.Entry<Integer, List<ShotRecord>> entry : playerShotsMap.entrySet()) {
            int playerIndex = entry.getKey();
            List<ShotRecord> playerShots = entry.getValue();

            // 获取球员颜色
            int playerColor = PLAYER_COLORS[playerIndex];

            // 分离：常规击球记录 vs 推杆记录
            List<ShotRecord> playerStandardShots = new ArrayList<>();
            int playerPuttCount = 0;
            int totalPenaltyCount = 0;

            // Records that are neither PUTT nor REGULAR are ignored. totalPenaltyCount is only
            // logged.
            for (ShotRecord shot : playerShots) {
                if (shot.shotType == ShotType.PUTT) {
                    playerPuttCount++;
                } else if (shot.shotType == ShotType.REGULAR) {
                    playerStandardShots.add(shot);
                    totalPenaltyCount += shot.penaltyCount;
                }
            }

            logDebug("ScorerScoreActivity", "updateMapDisplay: 球员" + playerIndex +
                    "总记录=" + playerShots.size() +
                    ", REGULAR记录=" + playerStandardShots.size() +
                    ", 推杆数=" + playerPuttCount +
                    ", 罚杆数=" + totalPenaltyCount);

            // 3. 遍历每个常规击球记录
            int cumulativePenaltyCount = 0;  // 当前球员的累计罚杆数
            for (int i = 0; i < playerStandardShots.size(); i++) {
                ShotRecord shot = playerStandardShots.get(i);

                // 验证GPS坐标（须为正值且在下列范围内）
                boolean validGPS = (shot.latitude > 0 && shot.longitude > 0);
                if (validGPS) {
                    // 纬度范围: 18°-54° (对应Asia区域)
                    // 经度范围: 73°-135° (对应Asia区域)
                    boolean inAsiaLatRange = (shot.latitude >= 18 && shot.latitude <= 54);
                    boolean inAsiaLngRange = (shot.longitude >= 73 && shot.longitude <= 135);

                    if (!inAsiaLatRange || !inAsiaLngRange) {
                        logWarning("ScorerScoreActivity", "updateMapDisplay: 发现异常GPS坐标, 球员=" + shot.playerIndex +
                                ", 第几杆=" + (i + 1) + ", GPS=(" + shot.latitude + ", " + shot.longitude + "), 已跳过");
                        validGPS = false;  // 跳过异常GPS坐标的显示
                    }
                }

                // A skipped shot still advances i, so later numbers keep their place. Its penalty
                // is not added to the running count, though.
                if (validGPS) {
                    int actualPenaltyCount = shot.penaltyCount;

                    // 计算累计罚杆数
                    cumulativePenaltyCount += actualPenaltyCount;

                    // 检查是否是最后一杆且球员有推杆记录
                    boolean isLastShot = (i == playerStandardShots.size() - 1);
                    // The putt count appears only on the player's last regular shot. It appears
                    // there even when that shot is skipped for bad GPS, in which case no dot
                    // carries it.
                    int puttDisplayCount = (isLastShot && playerPuttCount > 0) ? playerPuttCount : 0;

                    // 计算显示的全局杆数（用于显示数字）
                    int globalShotNumber = i + cumulativePenaltyCount +
                                          (isLastShot ? playerPuttCount : 0);

                    // 第一个落点显示0，其余显示全局杆数
                    int displayShotIndex = (i == 0) ? 0 : globalShotNumber;

                    // 添加点位到地图
                    rangingView.addShotDot(
                            shot.latitude,
                            shot.longitude,
                            playerColor,
                            displayShotIndex,
                            actualPenaltyCount,
                            puttDisplayCount,
                            actualPenaltyCount > 0,
                            shot.playerIndex,  // 传递球员索引
                            shot.clubsId,       // 传递球杆ID
                            shot.clubsType,     // 传递球杆类型
                            shot.terrian        // 传递地形
                    );

                    logDebug("ScorerScoreActivity", "updateMapDisplay: 添加点位, 球员=" + shot.playerIndex +
                            ", 落点索引=" + i +
                            ", 第几杆=" + globalShotNumber +
                            ", 推杆=" + puttDisplayCount +
                            ", 当前落点罚杆=" + actualPenaltyCount +
                            ", 累计罚杆=" + cumulativePenaltyCount +
                            ", 总罚杆=" + totalPenaltyCount +
                            ", GPS=(" + shot.latitude + ", " + shot.longitude + ")");
                }
            }
        }
        logDebug("ScorerScoreActivity", "===== updateMapDisplay: 结束, 共处理" + recordsToShow.size() + "条记录 =====");
    }


    /**
     * 从服务器获取最新比赛状态并更新编辑模式
     *
     * 当Status=1（比赛进行中）时：
     * - isMatchEditable = true（可编辑）
     *
     * 当Status=0（比赛未开始）或Status=2（比赛已结束）时：
     * - isMatchEditable = false（不可编辑）
     * - 显示对应状态
     */
    private void updateMatchStatusFromServer() {
        // With no valid id the server is not asked. The in-progress view is shown and
        // isMatchEditable keeps its current value.
        if (currentMatch.MatchId <= 0) {
            logWarning("ScorerScoreActivity", "updateMatchStatusFromServer: MatchId无效，无法更新状态");
            showMatchInProgress();
            return;
        }

        // Captured before the request so the reply can be compared with the cached status.
        final int oldStatus = currentMatch.Status;
        logDebug("ScorerScoreActivity", "updateMatchStatusFromServer: 调用IF.120008获取比赛状态, 当前缓存Status=" + oldStatus);

        VooTourAction.getInstance().getMatchStatus(
                new NetworkCallback<ResultMatchStatus>() {
                    @Override
                    public void onSuccess(ResultMatchStatus data) {
                        if (data != null) {
                            // The reply may arrive off the main thread, so all view and state
                            // changes are posted to the UI thread.
                            runOnUiThread(() -> {
                                logDebugEntry("ScorerScoreActivity", "updateMatchStatusFromServer: 接口返回Status=" + data.Status +
                                        ", MatchRound=" + data.MatchRound);

                                // 检查比赛状态是否有变化
                                boolean statusChanged = data.Status != oldStatus;

                                // The cache is saved and group players refetched only when the
                                // status changed. MatchName is overwritten only when the reply
                                // includes one.
                                if (statusChanged) {
                                    logDebugEntry("ScorerScoreActivity", "updateMatchStatusFromServer: 比赛状态有改变, " + oldStatus + " -> " + data.Status);

                                    // 更新缓存的比赛状态
                                    getCurrentMatch(ScorerScoreActivity.this).Status = data.Status;
                                    getCurrentMatch(ScorerScoreActivity.this).MatchRound = data.MatchRound;
                                    if (data.MatchName != null) {
                                        getCurrentMatch(ScorerScoreActivity.this).MatchName = data.MatchName;
                                    }

                                    MyMatchCache.getInstance().save(ScorerScoreActivity.this.mContext, getCurrentMatch(ScorerScoreActivity.this));

                                    // 状态变化时需要重新获取分组数据
                                    callRefreshGroupPlayers(ScorerScoreActivity.this);
                                } else {
                                    logDebugEntry("ScorerScoreActivity", "updateMatchStatusFromServer: 比赛状态无变化，不需要重新获取分组数据");
                                }

                                // 根据最新状态设置可编辑开关并更新 UI
                                if (data.Status == 1) {
                                    setMatchEditable(ScorerScoreActivity.this, true);
                                    callShowMatchInProgress(ScorerScoreActivity.this);
                                } else if (data.Status == 0) {
                                    setMatchEditable(ScorerScoreActivity.this, false);
                                    triggerMatchNotStarted(ScorerScoreActivity.this);
                                } else if (data.Status == 2) {
                                    setMatchEditable(ScorerScoreActivity.this, false);
                                    callShowMatchFinished(ScorerScoreActivity.this);
                                } else {
                                    setMatchEditable(ScorerScoreActivity.this, false);
                                    triggerMatchNotStarted(ScorerScoreActivity.this);
                                }
                            });
                        } else {
                            runOnUiThread(() -> {
                                callShowMatchInProgress(ScorerScoreActivity.this);
                            });
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        logErrorEntry("ScorerScoreActivity", "updateMatchStatusFromServer: IF.120008接口调用失败, msg=" + msg);
                        // For an expired token no status view is shown here.
                        if (!isTokenExpiredFor(ScorerScoreActivity.this, msg)) {
                            runOnUiThread(() -> {
                                callShowMatchInProgress(ScorerScoreActivity.this);
                            });
                        }
                    }
                },
                currentMatch.MatchId
        );
    }


    /**
     * 更新球员推杆显示（空实现）
     *
     * @param playerIndex 球员索引（0-3）
     * @param puttingCount 推杆次数
     */
    private void updatePlayerPutting(int playerIndex, int puttingCount) {
    }

    /**
     * 更新球员罚杆显示（空实现）
     *
     * @param playerIndex 球员索引（0-3）
     * @param penaltyCount 罚杆次数
     */
    private void updatePlayerPenalty(int playerIndex, int penaltyCount) {
    }

    /**
     * 更新球员总杆数显示（空实现）
     *
     * @param playerIndex 球员索引
     * @param score 总杆数
     */
    private void updatePlayerScore(int playerIndex, int score) {
    }

    /**
     * 更新球员选择器UI
     * 激活球员：选中状态、激活背景、白字
     * 其余球员：未激活背景、深灰字
     */
    private void updatePlayerSelectorState() {
        // Colours are indexed by child position, so the container must hold at most four cards.
        // With -1 every card is inactive.
        for (int i = 0; i < llPlayersContainer.getChildCount(); i++) {
            View playerCard = llPlayersContainer.getChildAt(i);
            TextView tvPlayerName = playerCard.findViewById(R.id.tv_player_name);

            if (i == activePlayerIndex) {
                // 激活状态：使用球员颜色的激活背景
                playerCard.setSelected(true);
                playerCard.setBackground(createPlayerCardBackground(PLAYER_COLORS[i], true));
                tvPlayerName.setTextColor(Color.WHITE);     // 白字
            } else {
                // 未激活状态
                playerCard.setSelected(false);
                playerCard.setBackground(createPlayerCardBackground(PLAYER_COLORS[i], false));
                tvPlayerName.setTextColor(Color.parseColor("#504E49"));  // 深灰字
            }
        }
    }

    /**
     * 更新推杆按钮状态（btnPutt 与 btnTeePutt 同步）
     * 规则：
     *  - 不可编辑（未开始/已结束等）：50%透明度
     *  - 可编辑：
     *      * 仅当最后一杆普通杆在果岭上时可用(100%)
     *      * 否则 40%
     */
    private void updatePuttButtonState() {
        // 不可编辑：统一禁用效果（50%透明）
        if (!isMatchEditable) {
            // This only sets alpha; the buttons are not enabled or disabled here.
            if (btnPutt != null) btnPutt.setAlpha(0.50f);
            if (btnTeePutt != null) btnTeePutt.setAlpha(0.50f);
            return;
        }

        // 进行中：根据规则启用/禁用
        boolean shouldEnable = isLastRegularShotInGreen();
        // Full opacity only when the last regular shot is on the green, otherwise 40%.
        float alpha = shouldEnable ? 1.0f : 0.40f;

        if (btnPutt != null) btnPutt.setAlpha(alpha);
        if (btnTeePutt != null) btnTeePutt.setAlpha(alpha);

        logDebug("ScorerScoreActivity", "updatePuttButtonState: shouldEnable=" + shouldEnable
                + ", alpha=" + alpha + ", playerIndex=" + activePlayerIndex
                + ", holeIndex=" + currentHoleIndex);
    }
}
