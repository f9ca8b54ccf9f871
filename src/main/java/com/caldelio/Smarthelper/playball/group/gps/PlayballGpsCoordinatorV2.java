/*
 * Tracks device location for a ranging screen and turns fixes into hole changes and marker
 * updates, reporting through two callback interfaces: GpsBridge for view updates and EventListener
 * for permission prompts, drawer state and hole switches. The host drives the lifecycle with
 * bindGPS or resume to attach to the shared GpsManager, pause or release to detach, setBranchData
 * to supply course data, and updateCurrentHole or onHoleSwitch to report the hole now shown. Each
 * fix reaches onLocation, which caches the coordinates, moves the marker when location display is
 * on, and asks HoleLocator for a better hole under a shared cooldown. Alongside run a one-shot
 * marker refresh, a one-shot quick-positioning retry and a repeating watchdog that reattaches GPS
 * when fixes stop.
 */
package com.caldelio.Smarthelper.playball.group.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.playball.HoleLocator;
import com.caldelio.Smarthelper.playball.group.Releasable;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.helper.utils.GpsManager;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * GPS 协调器 V2：GPS 定位、自动定洞、位置服务管理。
 * <p>
 * 此类管理 GPS 的状态、自动定洞、看门狗等核心逻辑，界面相关操作通过回调通知外部。
 */
public class PlayballGpsCoordinatorV2 implements GpsManager.LocationCallback, Releasable {
    private static final String TAG = "PlayballV2.Gps";

    // ==========================================
    // 常量
    // ==========================================
    private static final int WATCHDOG_MAX_STALLS = 3;

    /**
     * Serves both as the watchdog tick period and as the gap without fixes that counts as one
     * stall, so three stalled ticks mean roughly 24 seconds with no location.
     */
    private static final long WATCHDOG_INTERVAL = 8000L;

    /** 自动定洞切换冷却时间（ms） */
    private static final long AUTO_SWITCH_COOLDOWN_MS = 30000L;

    // ==========================================
    // 外部回调接口
    // ==========================================

    /**
     * GPS 协调器的界面回调接口。
     */
    public interface GpsBridge {
        /** 通知 RangingView 背景关闭 */
        void notifyRangingViewBgOff();

        /** 通知 RangingView 背景恢复 */
        void notifyRangingViewBgOn();

        /** 通知 RangingView 重置到发球台位置 */
        void notifyRangingViewResetToTee();

        /** 转换 GPS 坐标 */
        void convertGPSToCoordinate(double lat, double lng);

        /** 设置球图标颜色 */
        void setBallIsBlue(boolean isBlue);

        /** 更新 GPS 图标 UI */
        void updateGpsIconUI(boolean enabled);
    }

    // ==========================================
    // 依赖
    // ==========================================
    private final Activity activity;
    /**
     * Used without null checks everywhere except onHoleSwitch, so the constructor expects a
     * non-null bridge.
     */
    private final GpsBridge bridge;
    private final EventListener eventListener;

    // ==========================================
    // GPS 状态
    // ==========================================
    private double latitude = 0;
    /**
     * latitude and longitude stay 0 until a fix or a last-known location arrives, and the pair
     * (0,0) is read throughout as no position.
     */
    private double longitude = 0;
    /**
     * When false, fixes still update the cache and still drive auto-hole switching, but the marker
     * and icon are not moved, the delayed reset does nothing and the watchdog stops counting
     * stalls.
     */
    private boolean isOpenLocation = true;
    private boolean isRestoringLocation = false;
    private boolean isAutoHole = true;
    /**
     * Shared by onLocation and triggerQuickPositioning, so a switch from either path blocks both
     * for the cooldown; starting at 0 lets the first check pass because the current epoch time far
     * exceeds 30000.
     */
    private long lastAutoSwitchTime = 0;
    /**
     * Compared as now - lastAutoSwitchTime < cooldown: with a switch at t=100000, a fix at
     * t=120000 is ignored (20000 < 30000) and one at t=131000 may switch again.
     */
    private long autoSwitchCooldownMs = AUTO_SWITCH_COOLDOWN_MS;
    /**
     * Set by resume and cleared once a quick full scan has actually run, or by the first fix with
     * course data, which then skips the normal next-hole check for that fix.
     */
    private boolean needsInitialQuickPositioning = true;

    // 位置数据
    private List<Branch> branchList;
    /**
     * These indices are the baseline for deciding whether a match is a change; auto-switching does
     * not update them itself, so the host must report the new hole via updateCurrentHole or
     * onHoleSwitch or the same match fires again after each cooldown.
     */
    private int currentBranchIndex = 0;
    private int currentHoleIndex = 0;
    private Runnable pendingResetRunnable;

    // 洞定位器
    private HoleLocator autoSwitchHole;

    // 看门狗
    private long lastGpsUpdateTime = 0;
    /**
     * Bound to the main looper, so every watchdog and reset runnable runs on the UI thread and may
     * touch the bridge directly.
     */
    private final Handler watchdogHandler = new Handler(Looper.getMainLooper());
    private Runnable watchdogRunnable;
    private int watchdogStallCount = 0;

    // 重置定时器
    private final Handler resetHandler = new Handler(Looper.getMainLooper());

    /**
     * Shares resetHandler with pendingResetRunnable, but each has its own cancel method so one can
     * be cancelled without the other.
     */
    private Runnable quickPositionRetryRunnable;

    /**
     * Hole switches are reported rather than applied; in the shown code the third argument of
     * onAutoSwitchHole is always true.
     */
    public interface EventListener {
        /** 需要 GPS 功能权限 */
        void onGpsPermissionNeeded();

        /** 需要开启 GPS */
        void onGpsEnableNeeded();

        /** 自动切换洞口 */
        void onAutoSwitchHole(int branchIndex, int holeIndex, boolean isAutoJoAutoSwitch);

        /** 手动绑定洞口 */
        void onHoleBound(int branchIndex, int holeIndex);

        /**
         * 检查侧边栏是否打开
         * 
         * @return true 如果侧边栏已打开，false 如果未打开
         */
        boolean isDrawerOpen();
    }

    public PlayballGpsCoordinatorV2(Activity activity, GpsBridge bridge, EventListener eventListener) {
        this.activity = activity;
        this.bridge = bridge;
        this.eventListener = eventListener;
        // Each coordinator owns its own HoleLocator and uses it for both the next-hole search in
        // onLocation and the full scan in triggerQuickPositioning.
        this.autoSwitchHole = new HoleLocator();
    }

    // ==========================================
    // GPS 生命周期
    // ==========================================

    /**
     * 绑定 GPS 定位
     */
    public void bindGPS() {

        // The enabled check comes before the permission check, so with GPS off the user is asked
        // to enable it even when permission is also missing; nothing is attached in either case.
        if (!isGpsEnabled()) {
            eventListener.onGpsEnableNeeded();
            return;
        }
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            eventListener.onGpsPermissionNeeded();
            return;
        }
        // 通知外部更新 GPS 图标
        bridge.updateGpsIconUI(true);

        // 绑定 GPS 监听
        GpsManager.getInstance().attach();
        // After attaching, the listener is registered as this instance so fixes arrive in
        // onLocation; the two-second marker refresh and the watchdog are started only after that.
        GpsManager.getInstance().listener(this);

        // 延迟触发蓝点定位
        scheduleDelayedReset();

        // 启动看门狗
        startWatchdog();
    }

    /**
     * 检查权限
     */
    @AfterPermissionGranted(1003)
    public void checkPermission() {
        // EasyPermissions calls methods annotated with a request code again once that request is
        // granted, so a grant for the code 1003 request made by the dialog's positive button comes
        // back here and reaches bindGPS.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            bindGPS();
        } else {
            eventListener.onGpsPermissionNeeded();
            // 弹出对话框引导用户手动开启权限
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.tip_dignse_title)
                    .setMessage(R.string.tip_location_permission)
                    .setPositiveButton("确定", (dialog, which) -> {
                        // The same 1003 code as the annotation is required for the re-invocation
                        // after a grant.
                        EasyPermissions.requestPermissions(
                                activity,
                                activity.getString(R.string.used_pic),
                                1003,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                    })
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * 恢复 GPS
     */
    public void resume() {
        // 真正做下 GPS 是否开启的判断
        if (isGpsEnabled()) {
            // 恢复 GPS 图标和背景
            bridge.updateGpsIconUI(true);
            // The icon and background are restored before the permission check, so they show as on
            // even when permission is missing and nothing is attached.
            bridge.notifyRangingViewBgOn();

            // 检查权限
            if (EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                GpsManager.getInstance().attach();
                GpsManager.getInstance().listener(this);
                // Resuming forces location display back on, undoing an earlier switch-off from the
                // GPS switch listener.
                isOpenLocation = true;
                // 延迟重置到蓝点
                scheduleDelayedReset();
                // 启动看门狗
                startWatchdog();

                // 从后台恢复后，自动定洞和定位状态完全重置
                isAutoHole = true;
                // These two lines also override any earlier setAutoHoleEnabled(false), so every
                // resume starts with auto-hole on and a quick full scan pending.
                needsInitialQuickPositioning = true;

                // 触发快速定位
                triggerQuickPositioning();

                // 安排延迟重试
                // 如果 needsInitialQuickPositioning 仍为 true，3秒后再尝试
                if (needsInitialQuickPositioning) {
                    // triggerQuickPositioning above only clears the flag if it got past its early
                    // returns, for example with no course data yet, zero coordinates, an active
                    // cooldown or an open drawer; in those cases a single retry follows 3 seconds
                    // later.
                    cancelQuickPositionRetry();
                    quickPositionRetryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (needsInitialQuickPositioning) {
                                Log.d(TAG,
                                        "resume 快速定位延迟重试: gps=(" + latitude + "," + longitude + ")");
                                triggerQuickPositioning();
                            }
                        }
                    };
                    // The retry is one-shot and never reposts, so if it also hits an early return,
                    // the flag stays set until the next fix with course data clears it in
                    // onLocation.
                    resetHandler.postDelayed(quickPositionRetryRunnable, 3000);
                }
            }
        } else {
            // GPS 未开启时，更新图标并关闭背景
            bridge.updateGpsIconUI(false);
            bridge.notifyRangingViewBgOff();
        }
    }

    /**
     * 暂停 GPS
     */
    public void pause() {
        // Only detaches and cancels timers; isOpenLocation, the flags and the cached coordinates
        // are kept for resume.
        GpsManager.getInstance().dettach();
        // 解绑时，停止延迟重置定时器
        cancelPendingReset();
        // 提前停止快速定位重试定时器
        cancelQuickPositionRetry();
        // 停止看门狗
        stopWatchdog();
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // The timers are cancelled before detaching, so no queued reset or watchdog tick can run
        // against a detached manager.
        cancelPendingReset();
        cancelQuickPositionRetry();
        stopWatchdog();
        GpsManager.getInstance().dettach();
    }

    // ==========================================
    // GPS 回调
    // ==========================================

    @Override
    public void onLocation(Location location) {
        if (location == null)
            return;

        // The watchdog reads this timestamp, so any non-null fix counts as activity even without
        // course data or with display off.
        lastGpsUpdateTime = System.currentTimeMillis();

        // Without course data a fix is only cached; setBranchData later uses it for the quick
        // scan.
        if (branchList != null && !branchList.isEmpty()) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // 更新坐标 & 图标 UI
            if (isOpenLocation) {
                bridge.convertGPSToCoordinate(latitude, longitude);
                bridge.updateGpsIconUI(true);
            }

            // 初始快速定位
            if (needsInitialQuickPositioning) {
                // The flag is cleared before the call, so if the cooldown or drawer blocks this
                // quick scan it is not retried from here.
                needsInitialQuickPositioning = false;
                triggerQuickPositioning();
                // Returning here skips the next-hole search for this fix, so one fix never causes
                // two switches.
                return;
            }

            // 自动定洞（受冷却时间控制）
            if (isAutoHole && !isDrawerOpen()) {
                long now = System.currentTimeMillis();

                // 冷却时间控制
                if (now - lastAutoSwitchTime < autoSwitchCooldownMs) {
                    // A blocked fix is dropped, not queued; the next fix after the cooldown is the
                    // earliest one that can switch.
                    return;
                }

                HoleLocator.HoleMatch match = autoSwitchHole.findNextHole(
                        activity, location, branchList, currentBranchIndex, currentHoleIndex);

                // A match that equals the current hole neither restarts the cooldown nor reports
                // anything.
                if (match != null && (currentHoleIndex != match.holeIndex || currentBranchIndex != match.branchIndex)) {
                    lastAutoSwitchTime = now;
                    Log.d(TAG, "Auto-switch (next hole): branch=" + match.branchIndex
                            + ", hole=" + match.holeIndex);
                    eventListener.onAutoSwitchHole(match.branchIndex, match.holeIndex, true);
                }
            }
        } else {
            // 分支数据未就绪，缓存 GPS 位置
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onStatus(boolean isOpen) {
    }

    // ==========================================
    // 核心业务逻辑
    // ==========================================

    /**
     * 触发快速定位：通过 GPS 坐标自动定洞
     */
    public void triggerQuickPositioning() {
        // Each early return below leaves needsInitialQuickPositioning and any pending retry
        // untouched, so resume and setBranchData can schedule a retry.
        if (branchList == null || branchList.isEmpty()) {
            return;
        }
        // 滤除默认零值坐标
        if (latitude == 0 && longitude == 0)
            return;
        Log.d(TAG, "triggerQuickPositioning: 使用最后已知坐标快速定位 lat=" + latitude + ", lng=" + longitude);

        long now = System.currentTimeMillis();
        // A non-positive cooldown set through setAutoSwitchCooldownMs makes this test always
        // false, so the quick scan is never blocked by time.
        if (now - lastAutoSwitchTime < autoSwitchCooldownMs) {
            return;
        }

        // 检查侧边栏开关状态
        if (isDrawerOpen()) {
            return;
        }

        // 用缓存坐标构造位置
        Location bestLoc = new Location("quick");
        // The cached pair is wrapped in a Location so findClosestHole gets the same input type as
        // onLocation passes; unlike that path, it scans all holes rather than looking for the next
        // one.
        bestLoc.setLatitude(latitude);
        bestLoc.setLongitude(longitude);
        // 使用全洞扫描
        HoleLocator.HoleMatch match = autoSwitchHole.findClosestHole(
                activity, bestLoc, branchList, currentBranchIndex, currentHoleIndex);

        if (match != null && (currentHoleIndex != match.holeIndex || currentBranchIndex != match.branchIndex)) {
            lastAutoSwitchTime = now;
            Log.d(TAG, "triggerQuickPositioning: 全洞定位 branch=" + match.branchIndex
                    + ", hole=" + match.holeIndex);
            eventListener.onAutoSwitchHole(match.branchIndex, match.holeIndex, true);
        }

        // Reached whether or not a different hole was found, so a scan that confirms the current
        // hole also ends quick positioning.
        needsInitialQuickPositioning = false;

        // 取消延迟重试（已成功执行）
        cancelQuickPositionRetry();
    }

    /**
     * 设置当前位置数据
     */
    public void setBranchData(List<Branch> branchList, int currentBranchIndex, int currentHoleIndex) {
        // The list reference is stored as passed; both hole searches later read it.
        this.branchList = branchList;
        this.currentBranchIndex = currentBranchIndex;
        this.currentHoleIndex = currentHoleIndex;

        // The log shows the cached coordinates, which reveal whether a fix arrived before the
        // course data.
        Log.d(TAG, "setBranchData: branchList=" + (branchList != null ? branchList.size() : 0)
                + ", branch=" + currentBranchIndex + ", hole=" + currentHoleIndex
                + ", gps=(" + latitude + "," + longitude + ")");

        // 使用缓存的 latitude/longitude 触发快速定位
        triggerQuickPositioning();

        // 快速定位未完成时安排延迟重试
        if (needsInitialQuickPositioning) {
            // Any retry scheduled by resume is replaced, so at most one quick-positioning retry is
            // queued at a time.
            cancelQuickPositionRetry();
            quickPositionRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    if (needsInitialQuickPositioning) {
                        Log.d(TAG, "快速定位延迟重试: gps=(" + latitude + "," + longitude + ")");
                        triggerQuickPositioning();
                    }
                }
            };
            resetHandler.postDelayed(quickPositionRetryRunnable, 3000);
        }
    }

    /**
     * 更新当前所在洞信息
     */
    public void updateCurrentHole(int branchIndex, int holeIndex) {
        // Only updates the baseline; unlike onHoleSwitch it does not touch GPS, timers or UI.
        this.currentBranchIndex = branchIndex;
        this.currentHoleIndex = holeIndex;
    }

    /**
     * 切换洞口：重新绑定 GPS 并恢复定位状态
     */
    public void onHoleSwitch(int currentBranchIndex, int currentHoleIndex) {
        Log.d(TAG, "onHoleSwitch: branch=" + currentBranchIndex + ", hole=" + currentHoleIndex);
        // Detaching and stopping the watchdog first lets the reattach below start with a fresh
        // stall count and update timestamp; the quick-positioning retry is not cancelled here.
        GpsManager.getInstance().dettach();
        cancelPendingReset();
        stopWatchdog();
        this.currentBranchIndex = currentBranchIndex;
        this.currentHoleIndex = currentHoleIndex;
        // Switching holes turns location display back on, even if the user had turned it off with
        // the GPS switch.
        isOpenLocation = true;
        if (bridge != null) {
            bridge.updateGpsIconUI(true);
            bridge.setBallIsBlue(true);
            bridge.notifyRangingViewBgOn();
        }
        // If GPS is off or permission is missing, the UI is already shown as on but nothing is
        // reattached and no watchdog runs until a later bind or resume.
        if (isGpsEnabled() && EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            GpsManager.getInstance().attach();
            GpsManager.getInstance().listener(this);
            scheduleDelayedReset();
            startWatchdog();
        }
    }

    /**
     * 恢复 GPS，刷新所有 GPS 相关状态
     */
    public void restoreAutoLocation() {
        // 防止多次调用
        if (isRestoringLocation) {
            return;
        }
        // The flag only blocks a call made while an earlier one is still on the stack, such as one
        // triggered from a bridge callback, and finally clears it even when an exception escapes.
        isRestoringLocation = true;

        try {
            doRestoreAutoLocation();
        } finally {
            isRestoringLocation = false;
        }
    }

    /**
     * 实际执行恢复操作
     */
    private void doRestoreAutoLocation() {
        // 恢复 GPS 状态
        isOpenLocation = true;
        // 通知更新 GPS 图标 UI
        bridge.updateGpsIconUI(true);
        // Display state and UI are restored before the GPS checks, so with GPS off or no
        // permission the icon still shows as on while nothing is attached.
        bridge.setBallIsBlue(true);
        bridge.notifyRangingViewBgOn();

        if (isGpsEnabled()) {
            // 检查权限
            if (!EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Without permission, the method returns after the UI updates without attaching or
                // starting the watchdog.
                return;
            }

            // 1. 重新绑定 GPS 监听
            GpsManager.getInstance().dettach();
            // Detaching before attaching forces a fresh binding even when already attached.
            GpsManager.getInstance().attach();
            GpsManager.getInstance().listener(this);

            // 2. 重置 GPS 看门狗
            startWatchdog();

            // 3. 从系统 LocationManager 获取最后已知位置并转换坐标
            // GPS 正常时直接使用最新位置
            boolean hasValidLocation = false;
            // Any exception, including a refused permission, is swallowed and handled like a
            // missing location.
            try {
                android.location.LocationManager locationManager = (android.location.LocationManager) activity
                        .getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    @SuppressLint("MissingPermission")
                    android.location.Location location = locationManager
                            .getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        bridge.convertGPSToCoordinate(latitude, longitude);
                        hasValidLocation = true;
                        Log.d(TAG, "restoreAutoLocation: 系统位置 lat=" + latitude + ", lng=" + longitude);
                    }
                }
            } catch (Exception e) {
                // 系统位置获取失败时回退到缓存坐标
            }

            // 4. 如果系统位置不可用，使用缓存的坐标
            if (!hasValidLocation) {
                // The cached pair is used unless both parts are 0; if both are, the view is reset
                // to the tee instead of drawing a marker at (0,0).
                if (latitude != 0 || longitude != 0) {
                    bridge.convertGPSToCoordinate(latitude, longitude);
                    Log.d(TAG, "restoreAutoLocation: 使用缓存坐标 lat=" + latitude + ", lng=" + longitude);
                } else {
                    // 无任何位置信息，重置到发球台
                    bridge.notifyRangingViewResetToTee();
                }
            }
        }
    }

    /**
     * 安排延迟重置：GPS 稳定后触发一次蓝点定位
     */
    private void scheduleDelayedReset() {
        // Cancelling first keeps only one pending refresh, so repeated binds within two seconds
        // refresh once.
        cancelPendingReset();
        pendingResetRunnable = new Runnable() {
            @Override
            public void run() {
                // Conditions are checked when the timer fires, not when it is scheduled, so
                // switching display off or losing GPS within the two seconds suppresses the
                // refresh.
                if (!isOpenLocation || !isGpsEnabled())
                    return;
                if (latitude != 0 || longitude != 0) {
                    Log.d(TAG, "scheduleDelayedReset: GPS稳定后触发蓝点定位, lat=" + latitude + ", lng=" + longitude);
                    bridge.convertGPSToCoordinate(latitude, longitude);
                }
            }
        };
        resetHandler.postDelayed(pendingResetRunnable, 2000);
    }

    /**
     * 判断侧边栏是否打开，通过 eventListener 回调获取侧边栏状态
     */
    private boolean isDrawerOpen() {
        // Checked before every automatic hole switch, so no automatic switch happens while the
        // drawer is open.
        return eventListener.isDrawerOpen();
    }

    /**
     * 取消延迟重置定时器
     */
    private void cancelPendingReset() {
        if (pendingResetRunnable != null) {
            // The field is nulled after removal, so a second cancel does nothing and a fresh
            // runnable can be scheduled.
            resetHandler.removeCallbacks(pendingResetRunnable);
            pendingResetRunnable = null;
        }
    }

    /**
     * 取消快速定位延迟重试定时器
     */
    private void cancelQuickPositionRetry() {
        if (quickPositionRetryRunnable != null) {
            resetHandler.removeCallbacks(quickPositionRetryRunnable);
            quickPositionRetryRunnable = null;
        }
    }

    // ==========================================
    // 看门狗
    // ==========================================

    private void startWatchdog() {
        // Stopping first means restarting never leaves two tick chains running; the timestamp is
        // reset so time before the start does not count as a stall.
        stopWatchdog();
        lastGpsUpdateTime = System.currentTimeMillis();
        watchdogStallCount = 0;
        watchdogRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isOpenLocation) {
                    // While display is off the watchdog keeps ticking without counting, so it
                    // resumes checking once display comes back on.
                    watchdogHandler.postDelayed(this, WATCHDOG_INTERVAL);
                    return;
                }
                long now = System.currentTimeMillis();
                long diff = now - lastGpsUpdateTime;
                if (diff > WATCHDOG_INTERVAL) {
                    watchdogStallCount++;
                    Log.d(TAG, "看门狗: 无更新" + diff + "ms, stall=" + watchdogStallCount);
                    // The stall count only grows on back-to-back stalled ticks; any tick that sees
                    // a recent fix resets it to 0 below.
                    if (watchdogStallCount >= WATCHDOG_MAX_STALLS) {
                        Log.d(TAG, "看门狗: 连续" + watchdogStallCount + "次卡死，强制重启GPS");
                        // Resetting the count before reattaching means another three stalled ticks
                        // are needed before the next restart.
                        watchdogStallCount = 0;
                        if (EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            GpsManager.getInstance().dettach();
                            GpsManager.getInstance().attach();
                            GpsManager.getInstance().listener(PlayballGpsCoordinatorV2.this);
                        } else {
                            // Without permission the watchdog stops for good; only a later
                            // startWatchdog call runs it again.
                            stopWatchdog();
                            return;
                        }
                    }
                } else {
                    watchdogStallCount = 0;
                }
                // The runnable reposts itself as this, which is the same object stored in
                // watchdogRunnable, so removeCallbacks in stopWatchdog ends the chain.
                watchdogHandler.postDelayed(this, WATCHDOG_INTERVAL);
            }
        };
        watchdogHandler.postDelayed(watchdogRunnable, WATCHDOG_INTERVAL);
    }

    private void stopWatchdog() {
        if (watchdogRunnable != null) {
            watchdogHandler.removeCallbacks(watchdogRunnable);
        }
        watchdogRunnable = null;
    }

    // ==========================================
    // 公开 API
    // ==========================================
    /**
     * 创建 GPS 定位开关监听器
     */
    public PlayballRangingView.GpsLocationSwitch createGpsSwitchListener() {
        // Turning the switch on goes through restoreAutoLocation; turning it off only hides
        // location display and leaves GPS attached, so fixes keep updating the cache and auto-hole
        // switching.
        return new PlayballRangingView.GpsLocationSwitch() {
            @Override
            public void swithGpsLocation(boolean isopenGps) {
                if (isopenGps) {
                    // 重新触发定位，恢复到蓝点
                    restoreAutoLocation();
                } else {
                    // 取消定位，设置标志位并更新图标
                    isOpenLocation = false;
                    bridge.updateGpsIconUI(false);
                }
            }
        };
    }

    public double getLatitude() {
        // Returns the cached value, which is 0 before any position is known.
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isGpsAvailable() {
        // isGpsAvailable and isGpsEnabled both read GpsManager.isOpen(); every enabled check
        // inside this class uses isGpsEnabled.
        return GpsManager.getInstance().isOpen();
    }

    public boolean isGpsEnabled() {
        // 通过 GpsManager 判断 GPS 是否开启
        return GpsManager.getInstance().isOpen();
    }

    /** 当前是否开启定位 */
    public boolean isOpenLocation() {
        return isOpenLocation;
    }

    /**
     * 提示用户开启 GPS 设置
     */
    public void promptGpsSettings() {
        openGpsSettings();
    }

    /** 启用/禁用自动定洞 */
    public void setAutoHoleEnabled(boolean enabled) {
        // resume sets this back to true, so a disabled auto-hole lasts only until the next resume.
        isAutoHole = enabled;
        Log.d(TAG, "Auto-hole " + (enabled ? "enabled" : "disabled"));
    }

    /** 设置自动定洞冷却时间 */
    public void setAutoSwitchCooldownMs(long cooldownMs) {
        // A value of 0 lets every differing match switch at once, since now - lastAutoSwitchTime
        // is never negative.
        this.autoSwitchCooldownMs = cooldownMs;
        Log.d(TAG, "Auto-switch cooldown set to " + cooldownMs + "ms");
    }

    /** 直接设置 GPS 开关状态（由外部同步） */
    public void setOpenLocation(boolean isOpen) {
        // Unlike the switch listener, this only sets the flag, with no icon update and no
        // reattach.
        this.isOpenLocation = isOpen;
    }

    /** 打开系统 GPS 设置页 */
    public void openGpsSettings() {
        com.caldelio.common.utils.ToastUtils.showToastResId(activity, R.string.open_gps);
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 means the result comes back to the host activity's onActivityResult, not
        // to this class.
        activity.startActivityForResult(intent, 0);
    }
}
