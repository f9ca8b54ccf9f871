package com.caldelio.Smarthelper.mine.mymatch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import app.mymatch.MyMatchCache;

/**
 * Scoring screen for a match. Shot records are kept per hole in holeScoreRecords, keyed by
 * currentHoleIndex, alongside undoHistory, and undo has to keep both in step with the displayed
 * totals.
 */
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    // ==================== 成员变量 ====================
    private MyMatchItem currentMatch;
    private List<ResultGroupPlayers.HoleData> outHoles;
    private List<ResultGroupPlayers.HoleData> inHoles;

    // 当前洞索引
    private int currentHoleIndex = 0;

    // 当前选中的球员索引（-1表示未选中）
    private int activePlayerIndex = -1;

    private List<ShotRecord> undoHistory = new ArrayList<>();

    // 网络监听器
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private int gpsWatchdogResetCount = 0; // GPS看门狗重置计数器
    private Runnable gpsTimerRunnable; // GPS计时器Runnable

    private boolean hasPrefetchedFairwayImages = false; // 标记是否已执行过预缓存

    // ==================== 滑块控件 ====================
    private ImageView ivSwipeHandle;

    // 按洞分组存储所有击球记录
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();

    private List<ResultGroupPlayers.PlayerData> players;

    // 心跳与队列对接（供UploadQueueManager回调）
    private void performHeartbeatForQueue(UploadQueueManager.HeartbeatCallback heartbeatCallback) {
        logDebug("ScorerScoreActivity", "[HEARTBEAT_QUEUE] 发送心跳请求...");

        // 网络测试模式下模拟心跳失败
        if (NetworkTestHelper.isTestModeEnabled()) {
            if (NetworkTestHelper.shouldSimulateHeartbeatFailure()) {
                logWarning("ScorerScoreActivity", "[HEARTBEAT_QUEUE] [网络测试] 模拟心跳失败");
                // The callback may be null. The request is then still sent and its outcome is only
                // logged.
                if (heartbeatCallback != null) {
                    heartbeatCallback.onHeartbeatFailed("网络测试：模拟心跳失败");
                }
                return;  // 不发送真实请求
            }
        }

        VooTourAction.getInstance().heartbeat(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                logDebugEntry("ScorerScoreActivity", "[HEARTBEAT_QUEUE] ✅ 心跳成功");
                if (heartbeatCallback != null) {
                    heartbeatCallback.onHeartbeatSuccess();
                }
            }

            @Override
            public void onError(String msg) {
                logErrorEntry("ScorerScoreActivity", "[HEARTBEAT_QUEUE] ❌ 心跳失败(onError): " + msg);
                if (heartbeatCallback != null) {
                    heartbeatCallback.onHeartbeatFailed(msg);
                }
            }

            @Override
            public void onFail(Object error) {
                // A null error from onFail is replaced by fixed text before it reaches the
                // callback.
                String errorMsg = error != null ? error.toString() : "网络请求失败";
                logErrorEntry("ScorerScoreActivity", "[HEARTBEAT_QUEUE] ❌ 心跳失败(onFail-网络错误): " + errorMsg);
                if (heartbeatCallback != null) {
                    heartbeatCallback.onHeartbeatFailed(errorMsg);
                }
            }
        });
    }

    /**
     * 执行撤销操作
     * 
     * 逻辑：
     * 1. 如果选择了球员 → 删除该球员的最后一次记录
     * 2. 如果未选择球员 → 删除本洞的最后一条记录
     */
    private void performUndo() {
        if (!checkEditable()) {
            return;
        }

        // This local copy shadows the field, so the whole undo works on the hole that was current
        // on entry.
        int currentHoleIndex = this.currentHoleIndex;
        List<ShotRecord> holeRecords = holeScoreRecords.get(currentHoleIndex);

        if (holeRecords == null || holeRecords.isEmpty()) {
            Toast.makeText(this, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
            return;
        }

        ShotRecord lastRecord = null;
        int lastRecordIndex = -1;

        // ========== 根据是否有选中球员区分逻辑 ==========
        if (activePlayerIndex < 0) {
            // 未选择球员时：删除本洞的最后一条记录
            if (undoHistory.isEmpty() || holeRecords.isEmpty()) {
                Toast.makeText(this, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
                return;
            }

            // 获取holeRecords中的最后一条记录（应该是整个洞的最后一条）
            lastRecord = holeRecords.get(holeRecords.size() - 1);
            // With no player selected, the undo target is the last record in list order, whichever
            // player it belongs to.
            lastRecordIndex = holeRecords.size() - 1;

            // 特殊处理：最后一条记录是OB（REGULAR且terrian为5）时，删除该记录并扣减成绩与罚杆
            if (lastRecord.shotType == ShotType.REGULAR && lastRecord.terrian == 5) {
                // 同步从undoHistory中删除对应的记录
                for (int i = undoHistory.size() - 1; i >= 0; i--) {
                    ShotRecord historyRecord = undoHistory.get(i);
                    // Matches on hole, player, type and timestamp instead of object identity,
                    // scanning from the end so only the newest matching entry is dropped. If
                    // nothing matches, undoHistory stays as it is while the hole record is still
                    // removed below.
                    if (historyRecord.holeIndex == lastRecord.holeIndex &&
                            historyRecord.playerIndex == lastRecord.playerIndex &&
                            historyRecord.shotType == lastRecord.shotType &&
                            historyRecord.timestamp == lastRecord.timestamp) {
                        undoHistory.remove(i);
                        break;
                    }
                }

                holeRecords.remove(lastRecordIndex);

                // A regular record with terrian 5 counts as both a stroke and a penalty, so both
                // totals drop by 1 and penaltyCount is not consulted.
                updatePlayerScore(lastRecord.playerIndex, -1);
                updatePlayerPenalty(lastRecord.playerIndex, -1);

                logDebug("ScorerScoreActivity", "performUndo: 撤销OB，球员" + lastRecord.playerIndex +
                        ", 成绩-1, 罚杆-1");
            }
            // 普通击球的撤销（或非OB的罚杆）
            else {
                // 普通击球且penaltyCount > 0时，仅扣减罚杆而不删除记录
                if (lastRecord.shotType == ShotType.REGULAR && lastRecord.penaltyCount > 0) {
                    // 罚杆记录：仅减少罚杆计数
                    lastRecord.penaltyCount -= 1;
                    // A regular record with penaltyCount above 0 is kept, and each undo removes
                    // one penalty. For example, penaltyCount 2 needs two undos to reach 0, and a
                    // third undo then deletes the record and takes one off the score. This branch
                    // leaves undoHistory unchanged.
                    updatePlayerPenalty(lastRecord.playerIndex, -1);
                    logDebug("ScorerScoreActivity", "performUndo: 撤销罚杆，球员" + lastRecord.playerIndex +
                            ", 新penaltyCount=" + lastRecord.penaltyCount);
                } else {
                    // 其他情况：删除整条记录
                    // 同步从undoHistory中删除对应的记录
                    for (int i = undoHistory.size() - 1; i >= 0; i--) {
                        ShotRecord historyRecord = undoHistory.get(i);
                        if (historyRecord.holeIndex == lastRecord.holeIndex &&
                                historyRecord.playerIndex == lastRecord.playerIndex &&
                                historyRecord.shotType == lastRecord.shotType &&
                                historyRecord.timestamp == lastRecord.timestamp) {
                            undoHistory.remove(i);
                            break;
                        }
                    }

                    holeRecords.remove(lastRecordIndex);

                    // 更新UI显示
                    if (lastRecord.shotType == ShotType.REGULAR) {
                        // Only REGULAR and PUTT records change a total. A record of any other type
                        // is removed with no score, putting or penalty change.
                        updatePlayerScore(lastRecord.playerIndex, -1);
                    } else if (lastRecord.shotType == ShotType.PUTT) {
                        updatePlayerPutting(lastRecord.playerIndex, -1);
                    }
                    logDebug("ScorerScoreActivity", "performUndo: 撤销最后一条记录，球员" +
                            lastRecord.playerIndex + ", 类型=" + lastRecord.shotType);
                }
            }
        } else {
            // 已选择球员时：删除该球员的最后一次记录
            for (int i = holeRecords.size() - 1; i >= 0; i--) {
                // With a player selected, the scan runs from the end to find that player's newest
                // record on this hole. Later records of other players stay in place.
                if (holeRecords.get(i).playerIndex == activePlayerIndex) {
                    lastRecordIndex = i;
                    lastRecord = holeRecords.get(i);
                    break;
                }
            }

            if (lastRecordIndex == -1) {
                Toast.makeText(this, "该球员没有可撤销的操作", Toast.LENGTH_SHORT).show();
                return;
            }

            // 特殊处理：最后一条记录是OB（REGULAR且terrian为5）时，删除该记录并扣减成绩与罚杆
            if (lastRecord.shotType == ShotType.REGULAR && lastRecord.terrian == 5) {
                // 同步从undoHistory中删除对应的记录
                undoHistory.remove(lastRecord);

                holeRecords.remove(lastRecordIndex);

                updatePlayerScore(activePlayerIndex, -1);
                updatePlayerPenalty(activePlayerIndex, -1);

                logDebug("ScorerScoreActivity", "performUndo: 撤销OB，球员" + activePlayerIndex +
                        ", 成绩-1, 罚杆-1");
            }
            // 普通击球且penaltyCount > 0时，仅扣减罚杆而不删除记录
            else if (lastRecord.shotType == ShotType.REGULAR && lastRecord.penaltyCount > 0) {
                // Same rule as the unselected branch: only one penalty is taken off, and the
                // record and undoHistory are kept.
                lastRecord.penaltyCount -= 1;
                updatePlayerPenalty(activePlayerIndex, -1);
                logDebug("ScorerScoreActivity", "performUndo: 撤销罚杆，球员" + activePlayerIndex +
                        ", 新penaltyCount=" + lastRecord.penaltyCount);
            }
            // 普通单条记录的删除
            else {
                // 同步从undoHistory中删除对应的记录
                undoHistory.remove(lastRecord);

                holeRecords.remove(lastRecordIndex);

                // 更新UI显示
                if (lastRecord.shotType == ShotType.REGULAR) {
                    updatePlayerScore(activePlayerIndex, -1);
                } else if (lastRecord.shotType == ShotType.PUTT) {
                    updatePlayerPutting(activePlayerIndex, -1);
                }
                logDebug("ScorerScoreActivity", "performUndo: 撤销" + (lastRecord.shotType == ShotType.PUTT ? "推杆" : "击球") +
                        "，球员" + activePlayerIndex);
            }
        }

        // 更新地图显示
        updateMapDisplay(activePlayerIndex < 0);

        // 缓存成绩数据
        cacheScoreData();

        // ========== 重置当前选中球员的状态 ==========
        final int playerIndexForReset = activePlayerIndex;

        // 如果有选中的球员，需要完整重置其状态并更新UI
        if (playerIndexForReset >= 0) {
            logDebug("ScorerScoreActivity", "performUndo: 撤销操作完成，重置球员激活状态");
            // 重新选择该球员，以刷新UI和按钮状态
            this.selectPlayer(playerIndexForReset);
        }

        // 重置滑块位置
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
        // The swipe handle always returns to the left edge after an undo, whichever branch ran.
        params.leftMargin = 0;
        ivSwipeHandle.setLayoutParams(params);

        // 隐藏撤销确认面板并显示成功对话框
        hideUndoConfirm();
        // For a penalty-only undo this passes the kept record with its already lowered
        // penaltyCount.
        showSuccessUndoDialog(lastRecord);

        // ========== 撤销历史清空时再次复位滑块 ==========
        if (undoHistory.isEmpty()) {
            logDebug("ScorerScoreActivity", "performUndo: 撤销历史已空，确保滑块复位");
            params.leftMargin = 0;
            ivSwipeHandle.setLayoutParams(params);
        }

        // 更新推杆按钮的显示状态
        updatePuttButtonState();
    }

    /**
     * 预下载所有球道图片，只执行一次
     */
    private void prefetchAllFairwayImages() {
        // 检查是否已执行过（只执行一次）
        if (hasPrefetchedFairwayImages) {
            logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 已执行过，跳过");
            return;
        }

        // The flag is set before any URL is collected and before the thread starts. Every later
        // call therefore returns early, even when no URL was found or a download fails, and this
        // method never clears it.
        hasPrefetchedFairwayImages = true;
        logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 开始预下载球道图片");

        List<String> fairwayImageUrls = new ArrayList<>();

        // 收集前9洞的球道图片
        if (outHoles != null) {
            for (ResultGroupPlayers.HoleData hole : outHoles) {
                if (hole.HoleJpg != null && !hole.HoleJpg.isEmpty()) {
                    // Holes with a null or empty HoleJpg are skipped. currentMatch must be
                    // non-null once any hole has an image.
                    String fullUrl = com.caldelio.helper.config.UrlConfig.getCourseImageUrl(
                            String.valueOf(currentMatch.CourseId)
                    ) + hole.HoleJpg;
                    fairwayImageUrls.add(fullUrl);
                }
            }
        }

        // 收集后9洞的球道图片
        if (inHoles != null) {
            for (ResultGroupPlayers.HoleData hole : inHoles) {
                if (hole.HoleJpg != null && !hole.HoleJpg.isEmpty()) {
                    String fullUrl = com.caldelio.helper.config.UrlConfig.getCourseImageUrl(
                            String.valueOf(currentMatch.CourseId)
                    ) + hole.HoleJpg;
                    fairwayImageUrls.add(fullUrl);
                }
            }
        }

        if (fairwayImageUrls.isEmpty()) {
            logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 没有球道图片需要预下载");
            return;
        }

        logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 共" + fairwayImageUrls.size() + "张球道图片需要预下载");

        // 在后台线程下载
        new Thread(() -> downloadFairwayImages(fairwayImageUrls), "FairwayImagePrefetch").start();
    }

    /**
     * 为静态方法提供访问私有字段的getter
     */
    public static Runnable getGpsTimerRunnable(ScorerScoreActivity activity) {
        return activity.gpsTimerRunnable;
    }

    /**
     * 显示比赛未开始对话框的静态方法
     */
    public static void triggerMatchNotStarted(ScorerScoreActivity activity) {
        activity.showMatchNotStarted();
    }

    /**
     * 获取GPS看门狗重置计数
     */
    public static int getGpsWatchdogResetCount(ScorerScoreActivity activity) {
        return activity.gpsWatchdogResetCount;
    }

    /**
     * 显示网络连接成功反馈
     */
    public static void triggerNetworkStatusSuccess(ScorerScoreActivity activity) {
        activity.showNetworkStatusSuccess();
    }

    /**
     * 刷新分组球员信息，获取最新的分组数据更新缓存
     */
    private void refreshGroupPlayers() {
        // currentMatch must be non-null here. A null AuthToken stops before any request is sent.
        if (currentMatch.AuthToken == null) {
            logWarning("ScorerScoreActivity", "refreshGroupPlayers: AuthToken为空，无法拉取分组数据");
            return;
        }

        logDebug("ScorerScoreActivity", "refreshGroupPlayers: 开始拉取分组数据");

        // 获取当前轮次
        int currentRound = currentMatch.MatchRound;
        // A non-positive round is sent as 0, so -1 becomes 0.
        if (currentRound <= 0) {
            currentRound = 0;
        }

        VooTourAction.getInstance().getGroupPlayers(new NetworkCallback<ResultGroupPlayers>() {
            @Override
            public void onSuccess(ResultGroupPlayers data) {
                // A null or empty GroupList changes neither the UI nor the cache.
                if (data != null && data.GroupList != null && !data.GroupList.isEmpty()) {
                    logDebugEntry("ScorerScoreActivity", "refreshGroupPlayers: 接口返回GroupCount=" + data.GroupList.size());

                    // 立即更新UI显示
                    runOnUiThread(() -> {
                        // Only the first group feeds the visible player list, while every group is
                        // written to the cache below.
                        ResultGroupPlayers.GroupData firstGroup = data.GroupList.get(0);
                        logDebugEntry("ScorerScoreActivity", "refreshGroupPlayers: 第一个分组的球员数=" +
                                (firstGroup.Players != null ? firstGroup.Players.size() : 0));

                        // 如果有球员数据，立即更新UI
                        if (firstGroup.Players != null) {
                            // 更新球员列表
                            ScorerScoreActivity.setPlayers(ScorerScoreActivity.this, firstGroup.Players);

                            // 更新球员卡片显示
                            ScorerScoreActivity.showPlayersNotStarted(ScorerScoreActivity.this);

                            // 更新球员选择器
                            ScorerScoreActivity.showPlayerSelectors(ScorerScoreActivity.this);
                        }

                        // 转换为缓存格式并保存
                        List<MyMatchItem.GroupInfo> groups = new ArrayList<>();
                        for (ResultGroupPlayers.GroupData gd : data.GroupList) {
                            MyMatchItem.GroupInfo gi = new MyMatchItem.GroupInfo();
                            gi.GroupId = gd.GroupId;
                            gi.GroupName = gd.GroupName;
                            gi.Round = gd.Round;
                            gi.BeginTime = gd.BeginTime;

                            // 转换球员列表
                            if (gd.Players != null) {
                                // This local list shadows the players field and only goes into the
                                // cached GroupInfo.
                                List<MyMatchItem.PlayerInfo> players = new ArrayList<>();
                                for (ResultGroupPlayers.PlayerData pd : gd.Players) {
                                    MyMatchItem.PlayerInfo pi = new MyMatchItem.PlayerInfo();
                                    pi.PlayerId = pd.PlayerId;
                                    pi.PlayerName = pd.PlayerName;
                                    pi.PlayerCard = pd.PlayerCard;
                                    pi.EnName = pd.EnName;
                                    pi.Nation = pd.Nation;
                                    pi.NationIcon = pd.NationIcon;
                                    pi.HeadPic = pd.HeadPic;
                                    pi.Pair = pd.Pair;
                                    players.add(pi);
                                }
                                gi.Players = players;
                                logDebugEntry("ScorerScoreActivity", "refreshGroupPlayers: 缓存分组=" + gd.GroupName +
                                        ", 球员数=" + players.size());
                            }

                            groups.add(gi);
                        }

                        // 保存到currentMatch并持久化缓存
                        ScorerScoreActivity.getCurrentMatch(ScorerScoreActivity.this).GroupList = groups;
                        MyMatchCache.getInstance().save(mContext, ScorerScoreActivity.getCurrentMatch(ScorerScoreActivity.this));

                        logDebugEntry("ScorerScoreActivity", "refreshGroupPlayers: 分组数据已更新并缓存, GroupCount=" +
                                groups.size() + ", 总球员数=" +
                                (ScorerScoreActivity.getPlayers(ScorerScoreActivity.this) != null ?
                                        ScorerScoreActivity.getPlayers(ScorerScoreActivity.this).size() : 0));
                    });
                }
            }

            @Override
            public void onError(String msg) {
                // An error message is also checked for an expired token, and the cached groups
                // stay as they were.
                logErrorEntry("ScorerScoreActivity", "refreshGroupPlayers: 接口调用失败, msg=" + msg);
                // Token失效检查
                ScorerScoreActivity.isTokenExpiredFor(ScorerScoreActivity.this, msg);
            }

        }, currentMatch.MatchId, currentMatch.AuthToken, currentRound);
    }

    /**
     * 注册网络状态监听
     * 网络可用时，延迟1秒后检查所有洞
     */
    private void registerNetworkCallback() {
        try {
            // Registration is wrapped so that any failure is only logged and the screen carries on
            // without network callbacks.
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                logWarning("ScorerScoreActivity", "registerNetworkCallback: ConnectivityManager不可用");
                return;
            }

            // 获取Android版本
            int androidVersion = Build.VERSION.SDK_INT;
            logDebug("ScorerScoreActivity", "registerNetworkCallback: Android版本=" + androidVersion);

            // 定义网络回调
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    logDebugEntry("ScorerScoreActivity", "[NETWORK] 网络已连接");

                    // 给网络1秒稳定时间，然后检查所有洞的MD5
                    logDebugEntry("ScorerScoreActivity", "[NETWORK] 将在1秒后检查所有洞的MD5");
                    // onAvailable runs on a ConnectivityManager thread, so the check is posted to
                    // the main looper 1000 ms later. Each onAvailable schedules its own run, and
                    // nothing here cancels a pending one.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> onNetworkRestored(),
                            1000);  // 延迟1秒执行
                }

                @Override
                public void onLost(Network network) {
                    logInfo("ScorerScoreActivity", "[NETWORK] 网络已断开");
                }

                /**
                 * 网络恢复时的处理逻辑
                 */
                private void onNetworkRestored() {
                    logDebugEntry("ScorerScoreActivity", "[NETWORK] 延迟结束，开始检查所有洞");

                    // 1. 检查所有洞
                    ScorerScoreActivity.retryAllHolesCheck(ScorerScoreActivity.this);

                    // 2. 主动触发一次心跳检查和队列处理
                    if (ScorerScoreActivity.getUploadQueueManager(ScorerScoreActivity.this) != null) {
                        logDebugEntry("ScorerScoreActivity", "[NETWORK] 主动触发上传队列处理");
                        // The upload queue manager may be absent, in which case only the hole
                        // check and the image retry run.
                        ScorerScoreActivity.getUploadQueueManager(ScorerScoreActivity.this).triggerImmediateHeartbeatAndProcess();
                    }

                    // 3. 网络恢复时重试球道图片预缓存
                    logDebugEntry("ScorerScoreActivity", "[NETWORK] 网络恢复，重试球道图预缓存");
                    ScorerScoreActivity.triggerPrefetchAllFairwayImages(ScorerScoreActivity.this);
                }
            };

            // 注册网络监听（根据Android版本选择不同方式）
            if (androidVersion >= 24) {  // Android 7.0+ (API 24+) - 使用新API
                // registerDefaultNetworkCallback exists from API 24 onward.
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
                logDebug("ScorerScoreActivity", "registerNetworkCallback: ✅ 网络监听已注册（API 24+）");
            } else {  // Android < 7.0 - 使用兼容方式
                logWarning("ScorerScoreActivity", "registerNetworkCallback: ⚠️ Android版本低于7.0，使用备用方案");
                // Below API 24 nothing is registered, so a restored network triggers no hole
                // check, queue run or image retry.
                registerNetworkCallbackLegacy();
            }

        } catch (Exception e) {
            logError("ScorerScoreActivity", "registerNetworkCallback: ❌ 注册网络监听失败", e);
        }
    }

    /**
     * 兼容性方案：用于Android 6.x及以下版本，仅记录警告日志
     */
    private void registerNetworkCallbackLegacy() {
        // Android 6.x及以下版本暂不支持自动网络恢复检测
        logWarning("ScorerScoreActivity", "registerNetworkCallbackLegacy: 当前版本不支持自动网络恢复检测");
    }
}
