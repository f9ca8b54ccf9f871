package com.caldelio.Smarthelper.mine.mymatch;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The GPS timer (every 1 s), the recovery check (every 5 s) and the heartbeat all post to the main
 * looper, so their runs never overlap one another.
 */
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private static final String TAG = "ScorerScoreActivity";
    /**
     * A no-reset verdict needs the dot older than this timeout and the last callback newer than
     * the threshold below. Both are 2000 ms.
     */
    private static final long GPS_BLUE_DOT_TIMEOUT_MS = 2000;       // 蓝点多久不更新判定为可疑（毫秒）
    private static final long GPS_CALLBACK_STALE_THRESHOLD_MS = 2000; // GPS回调多久前算"最近有回调"（毫秒）

    private List<ResultGroupPlayers.PlayerData> players;
    private Handler heartbeatHandler;
    private Runnable heartbeatRunnable;
    private long currentHeartbeatInterval = 30000; // 当前心跳间隔（毫秒）
    private boolean isHeartbeatRunning = false;    // 心跳检测是否正在运行

    private GpsStateManager gpsStateManager;

    private Handler gpsTimerHandler;
    private Runnable gpsTimerRunnable;
    private Handler gpsRecoveryHandler;                  // GPS监听恢复Handler
    private Runnable gpsRecoveryRunnable;                // GPS监听恢复Runnable
    private int gpsTimerGeneration = 0;

    private boolean isGpsListeningStarted = false;

    // ==================== 悔棋功能相关 ====================
    private RelativeLayout rlUndoOverlay;
    private TextView tvUndoPlayerName;
    private TextView tvUndoActionType;

    /**
     * GPS恢复按钮
     */
    private ImageView ivGpsRestore;


    private ScorerRangingView rangingView;
    private GpsDotView gpsDotView;

    // 当前洞索引
    private int currentHoleIndex = 0;

    // 当前选中的球员索引（-1表示未选中）
    private int activePlayerIndex = -1;

    // 数据仓库：Map<洞索引, List<ShotRecord>>
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();

    // ==================== 全局操作历史（悔棋功能） ====================
    // 操作历史记录，用于"取消上一次记分"功能
    private List<ShotRecord> undoHistory = new ArrayList<>();

    private void showUndoConfirm() {
        if (undoHistory.isEmpty()) {
            Toast.makeText(this, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
            hideUndoConfirm();
            return;
        }

        // 同hole约束：只能撤销当前球洞的操作，如果当前球洞没有操作，提示并隐藏确认框
        int currentHole = currentHoleIndex;
        // Null for a hole that has no records yet.
        List<ShotRecord> currentHoleRecords = holeScoreRecords.get(currentHole);
        if (currentHoleRecords == null || currentHoleRecords.isEmpty()) {
            Toast.makeText(this, "当前球洞没有可撤销的操作", Toast.LENGTH_SHORT).show();
            hideUndoConfirm();
            return;
        }

        // 从undoHistory中找出最后一个属于当前球洞的ShotRecord
        ShotRecord lastRecord = null;
        // undoHistory spans all holes. Scanning from the end picks the newest record of the
        // current hole.
        for (int i = undoHistory.size() - 1; i >= 0; i--) {
            ShotRecord record = undoHistory.get(i);
            if (record.holeIndex == currentHole) {
                lastRecord = record;
                break;
            }
        }

        if (lastRecord == null) {
            Toast.makeText(this, "当前球洞没有可撤销的操作", Toast.LENGTH_SHORT).show();
            logWarning(TAG, "showUndoConfirm: 当前球洞" + currentHole + "在undoHistory中没有记录");
            hideUndoConfirm();
            return;
        }


        // 同hole约束：被点击的球员也必须在当前球洞有记录
        if (activePlayerIndex >= 0) {
            // The tapped player only needs some record on this hole, not the newest one.
            boolean inCurrentHole = false;
            for (ShotRecord rec : currentHoleRecords) {
                if (rec.playerIndex == activePlayerIndex) {
                    inCurrentHole = true;
                    break;
                }
            }
            if (!inCurrentHole) {
                String pName = (activePlayerIndex >= 0 && activePlayerIndex < players.size())
                        ? getPlayerName(players.get(activePlayerIndex)) : "该球员";
                Toast.makeText(this, pName + "没有可撤销的操作", Toast.LENGTH_SHORT).show();
                logWarning(TAG, "showUndoConfirm: 球员" + activePlayerIndex + "在当前球洞没有记录");
                hideUndoConfirm();
                return;
            }
        }

        // 确定显示的球员名称：优先用户点击的球员，否则用record的球员
        String playerName;
        // Falls back to the record's player, then to a fixed placeholder when neither index lies
        // within players.
        if (activePlayerIndex >= 0 && activePlayerIndex < players.size()) {
            playerName = getPlayerName(players.get(activePlayerIndex));
        } else if (lastRecord.playerIndex >= 0 && lastRecord.playerIndex < players.size()) {
            playerName = getPlayerName(players.get(lastRecord.playerIndex));
        } else {
            playerName = "用户名";
        }

        // 获取操作类型
        String actionType;
        // The action type always comes from lastRecord, the hole's newest record, whichever player
        // is tapped.
        switch (lastRecord.shotType) {
            case REGULAR:
                actionType = "记录落点";
                break;
            case PUTT:
                actionType = "推杆";
                break;
            case PENALTY:
                actionType = "罚杆";
                break;
            default:
                logWarning(TAG, "showUndoConfirm: 未知的击球类型=" + lastRecord.shotType);
                actionType = "未知操作";
                break;
        }

        // 动态填充并显示弹窗
        tvUndoPlayerName.setText(playerName);
        tvUndoActionType.setText(actionType + " 记录");
        rlUndoOverlay.setVisibility(View.VISIBLE);

    }


    // ==================== GPS定位监听 ====================

    /**
     * 启动GPS监听
     */
    private void startGpsListening() {
        logDebug(TAG, "===== [DEBUG_GPS_RESTORE] startGpsListening: 开始 =====");
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: isGpsListeningStarted=" + isGpsListeningStarted);

        if (isGpsListeningStarted) {
            logWarning(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ⚠️ GPS监听已启动，跳过重复启动！");
            return;
        }

        int gpsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: GPS权限检查结果=" + (gpsPermission == PackageManager.PERMISSION_GRANTED ? "已授权" : "未授权"));
        if (gpsPermission != PackageManager.PERMISSION_GRANTED) {
            logWarning(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ⚠️ GPS权限未授予，提示用户申请");
            showGpsPermissionDialog();
            return;
        }

        boolean gpsEnabled = gpsStateManager.isGpsEnabled();
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: GPS是否开启=" + gpsEnabled);
        if (!gpsEnabled) {
            logWarning(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ⚠️ GPS未开启");
            showGpsEnableDialog();
            return;
        }

        // Set only after both checks pass, so a call that returned for missing permission or
        // disabled GPS can be retried. Set before attach, so a repeat call is skipped.
        isGpsListeningStarted = true;
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ✅ 已标记isGpsListeningStarted=true");

        // 更新UI状态 + rangingView GPS模式
        boolean gpsMode = gpsStateManager.isOpenLocation();
        logDebug(TAG, "startGpsListening: 当前isOpenLocation=" + gpsMode);
        // In manual mode the listener and timer still start; only the realtime UI setup is
        // skipped. The timer does nothing while isOpenLocation is false.
        if (gpsMode) {
            if (rangingView != null) {
                rangingView.setGpsMode(true);
                logDebug(TAG, "startGpsListening: 已设置rangingView为实时模式");
            } else {
                logError(TAG, "startGpsListening: rangingView为空！");
            }
            // 同时设置gpsDotView为实时模式
            if (gpsDotView != null) {
                gpsDotView.setGpsMode(true);
                logDebug(TAG, "startGpsListening: 已设置gpsDotView为实时模式, 当前可见性=" + gpsDotView.getVisibility());
            } else {
                logError(TAG, "startGpsListening: gpsDotView为空！");
            }
            // GPS按钮背景设置为开启状态（gps_scorer_on）
            ivGpsRestore.setBackgroundResource(2131231190);
            logDebug(TAG, "startGpsListening: 已设置GPS按钮背景为gps_scorer_on");
        } else {
            // 手动模式：跳过UI实时模式设置
            logDebug(TAG, "startGpsListening: 手动模式，跳过UI实时模式设置");
        }

        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: 准备调用 GpsManager.getInstance().attach()");
        GpsManager.getInstance().attach();
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ✅ GpsManager.attach()已调用");
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: 准备调用 GpsManager.getInstance().listener(this)");
        GpsManager.getInstance().listener(this);
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ✅ GpsManager.listener()已调用");
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ✅✅✅ GPS监听已启动（实时定位模式）✅✅✅");

        startGpsTimer();

        logDebug(TAG, "===== startGpsListening: 结束 =====");
    }

    /**
     * 启动GPS监听恢复检查
     * 每5秒执行一次GPS监听恢复检查
     */
    private void startGpsRecoveryCheck() {
        // Stops any earlier chain so only one 5-second loop exists. The first check runs 5 s after
        // start, not at once.
        if (gpsRecoveryHandler != null) {
            stopGpsRecoveryCheck();
        }

        gpsRecoveryHandler = new Handler(Looper.getMainLooper());
        gpsRecoveryRunnable = new Runnable() {
            @Override
            public void run() {
                recoverGpsListening();
                // Reposts only while the handler is set. stopGpsRecoveryCheck nulls it, which ends
                // the chain even from inside a running tick.
                if (gpsRecoveryHandler != null) {
                    gpsRecoveryHandler.postDelayed(this, 5000);
                }
            }
        };
        gpsRecoveryHandler.postDelayed(gpsRecoveryRunnable, 5000);
        logDebug(TAG, "startGpsRecoveryCheck: 已启动GPS监听恢复检查，间隔5秒");
    }

    /**
     * 启动GPS定位定时器（每秒执行一次）
     */
    private void startGpsTimer() {
        stopGpsTimer();

        // Bumped after stopGpsTimer, so a runnable from an earlier start sees an old generation
        // and does not repost.
        final int generation = ++gpsTimerGeneration;
        gpsTimerHandler = new Handler(Looper.getMainLooper());
        gpsTimerRunnable = new Runnable() {
            @Override
            public void run() {
                if (gpsStateManager.isOpenLocation() && rangingView != null) {
                    // The watchdog acts only after a first dot update (timestamp > 0). Example: a
                    // dot 2500 ms old with a callback 800 ms ago counts as poor accuracy. If the
                    // last callback was 2500 ms ago, or there was never one, GPS is reset.
                    long now = SystemClock.elapsedRealtime();

                    // 看门狗：蓝点长时间未更新时判断GPS是否卡死
                    if (lastGpsDotUpdateTime > 0 && (now - lastGpsDotUpdateTime) > GPS_BLUE_DOT_TIMEOUT_MS) {
                        // 判断GPS回调是否仍在正常触发
                        boolean callbackRecentlyActive = lastGpsCallbackTime > 0
                                && (now - lastGpsCallbackTime) < GPS_CALLBACK_STALE_THRESHOLD_MS;
                        if (callbackRecentlyActive) {
                            // 情况1：蓝点久不更新，但GPS回调仍在触发 → 判定为精度差
                            // 不重置GPS
                            logDebugEntry(TAG, "[GPS看门狗] 蓝点" + (now - lastGpsDotUpdateTime) + "ms无更新，但GPS回调正常（" + (now - lastGpsCallbackTime) + "ms前有回调），判定为精度差，不重置");
                        } else {
                            // 情况2：蓝点久不更新，GPS回调也没触发 → 判定为"真卡死"，重置GPS监听
                            gpsWatchdogResetCount++;
                            logInfo(TAG, "[GPS看门狗] 蓝点" + (now - lastGpsDotUpdateTime) + "ms无更新，GPS回调也" + (now - lastGpsCallbackTime) + "ms无触发，判定为真卡死，自动重置GPS（第" + gpsWatchdogResetCount + "次）");
                            // Moves the dot timestamp forward so the next 1-second ticks do not
                            // reset again. With the 2000 ms timeout, the earliest repeat reset
                            // comes more than 2 s later.
                            lastGpsDotUpdateTime = now;  // 预防性更新，防连续触发
                            if (isGpsListeningStarted) {
                                releaseGpsListening();
                            }
                            startGpsListening();

                            // 重置GPS后从经纬度重新计算蓝点位置（而非只依赖回调）
                            if (currentLatitude != 0 && currentLongitude != 0) {
                                // A zero latitude or longitude is taken as no fix yet and skipped.
                                rangingView.convertGPSToCoordinate(currentLatitude, currentLongitude);
                            }
                        }
                    } else if (currentLatitude != 0 && currentLongitude != 0) {
                        // 兜底：定时器直接刷新蓝点（即使回调不触发也能保持显示）
                        logDebugEntry(TAG, "gpsTimer: 定时器兜底刷新蓝点, lat=" + currentLatitude + ", lng=" + currentLongitude);
                        // Runs on every tick in location mode, so the dot is redrawn from the last
                        // stored fix even when callbacks stop.
                        rangingView.convertGPSToCoordinate(currentLatitude, currentLongitude);
                    }
                }
                // 如果定时器已被停止或generation已更新，不再继续
                if (gpsTimerHandler != null && gpsTimerRunnable != null && generation == gpsTimerGeneration) {
                    // Repost only while this runnable's generation is still current. When the
                    // watchdog's restart starts a new timer, the generation moves on and this old
                    // chain ends after its tick, so two 1-second loops never run side by side.
                    gpsTimerHandler.postDelayed(this, 1000);
                }
            }
        };
        if (gpsTimerHandler != null) {
            gpsTimerHandler.postDelayed(gpsTimerRunnable, 1000);
            logDebug(TAG, "startGpsTimer: GPS 定时器已启动, generation=" + generation);
        }
    }


    // ==================== 心跳检测 ====================

    /**
     * 启动心跳检测
     * 按currentHeartbeatInterval间隔定期执行心跳
     */
    private void startHeartbeat() {
        // 防止重复启动
        if (isHeartbeatRunning) {
            logWarning(TAG, "[HEARTBEAT] 心跳检测已在运行中，无需重复启动");
            return;
        }

        logDebug(TAG, "[HEARTBEAT] 启动心跳检测，初始间隔=" + currentHeartbeatInterval + "ms");
        isHeartbeatRunning = true;
        heartbeatHandler = new Handler(Looper.getMainLooper());

        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                // 检查心跳是否应该继续运行
                if (!isHeartbeatRunning) {
                    return;
                }
                
                triggerHeartbeat();

                heartbeatHandler.postDelayed(this, currentHeartbeatInterval);
            }
        };

        // The first heartbeat fires at once. Later ones read currentHeartbeatInterval at each
        // reschedule, so a change takes effect from the next tick.
        heartbeatHandler.post(heartbeatRunnable);
    }

    /**
     * 停止GPS定位
     */
    private void stopGpsListening() {
        GpsManager.getInstance().dettach();
        // Clearing the flag lets the next startGpsListening run its checks again.
        isGpsListeningStarted = false;
        stopGpsTimer();
    }

    /**
     * 停止GPS监听恢复检查
     */
    private void stopGpsRecoveryCheck() {
        if (gpsRecoveryHandler != null && gpsRecoveryRunnable != null) {
            gpsRecoveryHandler.removeCallbacks(gpsRecoveryRunnable);
            gpsRecoveryHandler = null;
            gpsRecoveryRunnable = null;
            logDebug(TAG, "stopGpsRecoveryCheck: 已停止GPS监听恢复检查");
        }
    }

    /**
     * 停止GPS定位定时器
     */
    private void stopGpsTimer() {
        if (gpsTimerHandler != null && gpsTimerRunnable != null) {
            gpsTimerHandler.removeCallbacks(gpsTimerRunnable);
            // Nulling both makes a tick in progress skip its repost. A second call does nothing.
            gpsTimerHandler = null;
            gpsTimerRunnable = null;
            logDebug(TAG, "stopGpsTimer: GPS 定时器已停止");
        }
    }


    /**
     * 停止心跳检测
     */
    private void stopHeartbeat() {
        logDebug(TAG, "[HEARTBEAT] 停止心跳检测");
        // Cleared before removeCallbacks so a run already dispatched returns without rescheduling.
        // The handler is kept, and startHeartbeat creates a new one.
        isHeartbeatRunning = false;  // 设置标志位，防止定时任务继续执行
        if (heartbeatHandler != null && heartbeatRunnable != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
        }
    }


}
