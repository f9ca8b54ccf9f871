/*
 * Wraps the shared GpsManager singleton for a scoring screen. It checks fine-location permission
 * and whether GPS is on through GpsStateManager, and reports a missing precondition to the
 * Listener; the only UI it touches itself is Toasts. After startListening, fixes that pass the
 * accuracy filter are cached and, in realtime mode, forwarded to the listener on the UI thread,
 * while a main-looper timer re-sends the cached point every second. toggleMode flips the mode and
 * starts or stops listening to match, and release detaches and cancels the timer.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.gps;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.caldelio.Smarthelper.mine.mymatch.GpsStateManager;
import com.caldelio.helper.utils.GpsManager;

/**
 * GPS管理器 V2
 *
 * - 负责GPS订阅和状态管理
 * - 通过回调通知Activity，不直接操作UI
 */
public class ScorerGpsManagerV2 implements GpsManager.LocationCallback {

    /**
     * Log tag used only by logD and logE.
     */
    private static final String TAG = "ScorerV2.GPS";
    /**
     * While this is false, logD and logE do nothing, so every log call in this class is silent.
     */
    private static final boolean DEBUG = false;

    // GPS相关常量
    public static final int REQUEST_GPS_PERMISSION = 1001;
    /**
     * Accuracy radius limit in meters used by onLocation; a fix reporting 62.5 is dropped, while
     * one reporting exactly 50.0 is kept.
     */
    private static final float GPS_MIN_ACCURACY = 50.0f;
    /**
     * Delay in milliseconds between timer pushes, and also the delay before the first push.
     */
    private static final long GPS_TIMER_INTERVAL = 1000; // 1秒

    private final Activity activity;
    private final GpsStateManager gpsStateManager;
    private final Listener listener;

    // GPS状态
    private double currentLatitude = 0;
    /**
     * Both coordinates start at 0, and the timer and toggleMode treat a zero in either one as no
     * fix yet, so a point with a zero coordinate is never pushed from the cache.
     */
    private double currentLongitude = 0;
    /**
     * Set only after startListening passes its checks; cleared by stopListening and by toggleMode
     * before it restarts listening.
     */
    private boolean isGpsListeningStarted = false;
    /**
     * Non-null only between startTimer and stopTimer; the runnable keeps re-posting itself while
     * this handler is non-null.
     */
    private Handler gpsTimerHandler;
    private Runnable gpsTimerRunnable;

    /**
     * GPS 事件监听器
     */
    public interface Listener {
        /**
         * GPS 位置更新
         */
        void onGpsLocationUpdate(double latitude, double longitude);

        /**
         * GPS 模式切换（实时/手动）
         *
         * @param isRealtime true=实时定位，false=手动定位
         */
        void onGpsModeChanged(boolean isRealtime);

        /**
         * GPS 权限未授予
         */
        void onGpsPermissionNeeded();

        /**
         * GPS 未启用
         */
        void onGpsEnableNeeded();
    }

    /**
     * 构造函数
     *
     * @param activity 宿主Activity
     * @param listener GPS事件监听器
     */
    public ScorerGpsManagerV2(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // The state manager is created from the activity and owned here; getGpsStateManager hands
        // out this same instance.
        this.gpsStateManager = new GpsStateManager(activity);
        // 默认进入实时定位模式
        this.gpsStateManager.setRealtimeLocation(true);
    }

    // ========== 生命周期管理 ==========

    /**
     * 提前检测GPS权限和开启状态
     */
    public void checkPermissionEarly() {
        // Only reports problems and never starts listening or asks for permission; a missing
        // permission returns early, so at most one callback fires per call.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            logD("GPS权限未授权，提示用户");

            if (listener != null) {
                listener.onGpsPermissionNeeded();
            }
            return;
        }

        logD("GPS权限已授权");

        // 检查GPS是否开启
        if (!gpsStateManager.isGpsEnabled()) {
            logD("GPS未开启，提示用户");
            if (listener != null) {
                listener.onGpsEnableNeeded();
            }
        }
    }

    /**
     * 获取当前纬度
     */
    public double getCurrentLatitude() {
        return currentLatitude;
    }

    /**
     * 获取当前经度
     */
    public double getCurrentLongitude() {
        return currentLongitude;
    }

    /**
     * 获取GPS状态管理器
     */
    public GpsStateManager getGpsStateManager() {
        return gpsStateManager;
    }

    /**
     * 处理权限授予结果
     */
    public void handlePermissionResult(int requestCode, int[] grantResults) {
        // Results for other request codes are ignored, so the activity can forward every
        // permission result here.
        if (requestCode != REQUEST_GPS_PERMISSION) {
            return;
        }

        // An empty grantResults array, as when the request is cancelled, falls through to the
        // denied branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            logD("GPS权限已授予");

            if (!gpsStateManager.isGpsEnabled()) {
                // GPS未开启
                if (listener != null) {
                    listener.onGpsEnableNeeded();
                }
            } else {
                // GPS权限和设备都OK，启动监听
                startListening();

                // 尝试获取一次最后位置
                try {
                    // Reads the last GPS_PROVIDER fix once so the listener gets a point before the
                    // first live update; unlike onLocation, this path skips the accuracy filter
                    // and the realtime check, and it calls the listener directly rather than
                    // through runOnUiThread.
                    LocationManager locationManager = (LocationManager) activity
                            .getSystemService(android.content.Context.LOCATION_SERVICE);
                    if (locationManager != null) {
                        Location lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            currentLatitude = lastLocation.getLatitude();
                            currentLongitude = lastLocation.getLongitude();
                            if (listener != null) {
                                listener.onGpsLocationUpdate(currentLatitude, currentLongitude);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the location service is swallowed here, and with DEBUG
                    // off nothing is logged.
                    logE("获取最后位置失败", e);
                }
            }
        } else {
            // 权限被拒绝
            logD("GPS权限被拒绝");
            // A denial only shows a long Toast; no listener callback is made.
            Toast.makeText(activity, "需要位置权限才能使用GPS定位功能",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检查GPS是否开启
     * 
     * @return true=已开启
     */
    public boolean isGpsEnabled() {
        return gpsStateManager.isGpsEnabled();
    }

    /**
     * 检查GPS是否处于实时定位模式
     * 
     * @return true=实时模式，false=手动模式
     */
    public boolean isRealtimeMode() {
        // Realtime mode is the isOpenLocation flag, which is the same flag toggleLocation flips.
        return gpsStateManager.isOpenLocation();
    }

    /**
     * GPS定位成功回调
     */
    @Override
    public void onLocation(Location location) {
        // A null fix is ignored and leaves the cached coordinates unchanged.
        if (location == null) {
            return;
        }

        // 过滤精度过低的点
        float accuracy = location.getAccuracy();
        // Example: accuracy 75.0 is greater than 50.0, so the fix is logged and dropped and the
        // cache keeps its previous point.
        if (accuracy > GPS_MIN_ACCURACY) {
            logD("GPS精度过低(" + accuracy + "米)，忽略");
            return;
        }

        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // The cache is updated whatever the mode; only the notification below depends on realtime
        // mode.
        currentLatitude = lat;
        currentLongitude = lng;

        // 通知告知 GPS位置更新（只在实时模式下通知）
        if (gpsStateManager.isOpenLocation() && listener != null) {
            // The fix is posted to the UI thread, and the captured lat and lng make the posted
            // task report this fix even if the fields change before it runs.
            activity.runOnUiThread(() -> {
                listener.onGpsLocationUpdate(lat, lng);
            });
        }
    }

    /**
     * GPS状态变化回调
     */
    @Override
    public void onStatus(boolean enable) {
        // Provider status changes are only logged; listening and the mode are not touched.
        logD("GPS状态变化: enable=" + enable);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Delegates to stopListening, which calls dettach on the singleton even if listening never
        // started.
        stopListening();
        logD("GPS管理器已释放");
    }

    // ========== GPS监听管理 ==========

    /**
     * 启动GPS监听
     */
    public void startListening() {
        // Stops a second attach and a second timer while already listening.
        if (isGpsListeningStarted) {
            logD("GPS监听已启动，跳过");
            return;
        }

        // 检查权限
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            logD("GPS权限未授权");
            if (listener != null) {
                listener.onGpsPermissionNeeded();
            }
            return;
        }

        // 检查GPS是否开启
        if (!gpsStateManager.isGpsEnabled()) {
            logD("GPS未开启");
            if (listener != null) {
                listener.onGpsEnableNeeded();
            }
            return;
        }

        // 启动监听
        isGpsListeningStarted = true;
        logD("启动GPS监听");

        // Attaches the singleton first and then registers this object as its LocationCallback, so
        // fixes reach onLocation.
        GpsManager.getInstance().attach();
        GpsManager.getInstance().listener(this);

        // 启动定时器定期推送GPS坐标
        startTimer();
    }

    /**
     * 停止GPS监听
     */
    public void stopListening() {
        logD("停止GPS监听");
        // Runs whether or not listening was started; the flag is cleared so a later startListening
        // can attach again.
        isGpsListeningStarted = false;

        stopTimer();
        GpsManager.getInstance().dettach();
    }

    /**
     * 切换定位模式（实时/手动）
     */
    public void toggleMode() {
        // 检查GPS权限和开启状态
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The same two checks as startListening run first, and the mode stays unchanged if
            // either fails.
            if (listener != null) {
                listener.onGpsPermissionNeeded();
            }
            return;
        }

        if (!gpsStateManager.isGpsEnabled()) {
            if (listener != null) {
                listener.onGpsEnableNeeded();
            }
            return;
        }

        // 切换模式
        boolean isRealtime = gpsStateManager.toggleLocation();
        // toggleLocation returns the new mode, which drives everything below.
        logD("切换定位模式: " + (isRealtime ? "实时" : "手动"));

        // 启动或停止GPS监听
        if (isRealtime) {
            // 切换到实时定位，启动GPS监听
            isGpsListeningStarted = false; // 重置标志，允许重新启动
            // If listening was still active, clearing the flag makes startListening attach and
            // register again and restart the timer; startTimer cancels the old runnable first.
            startListening();

            // 立即切换到当前GPS位置
            if (currentLatitude != 0 && currentLongitude != 0) {
                // Pushes the cached point immediately, before onGpsModeChanged, so the listener
                // need not wait for the first timer tick.
                if (listener != null) {
                    listener.onGpsLocationUpdate(currentLatitude, currentLongitude);
                }
            }

            Toast.makeText(activity, "已切换到实时定位", Toast.LENGTH_SHORT).show();
        } else {
            // 切换到手动定位，停止GPS监听
            stopListening();
            Toast.makeText(activity, "已切换到手动定位", Toast.LENGTH_SHORT).show();
        }

        // 通知模式变化
        if (listener != null) {
            // Fires last, after listening has been started or stopped and any immediate position
            // push.
            listener.onGpsModeChanged(isRealtime);
        }
    }

    // ========== 定时器管理 ==========

    /**
     * 启动GPS定时器，实时模式下定期推送当前坐标
     */
    private void startTimer() {
        // Cancels any previous runnable so only one self-reposting chain exists.
        stopTimer();

        // Uses the main looper, so timer pushes run on the UI thread like the runOnUiThread pushes
        // in onLocation.
        gpsTimerHandler = new Handler(Looper.getMainLooper());
        gpsTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick re-sends the cached point only if a nonzero fix exists and realtime
                // mode is still on; otherwise it just reschedules.
                if (currentLatitude != 0 && currentLongitude != 0) {
                    if (gpsStateManager.isOpenLocation() && listener != null) {
                        listener.onGpsLocationUpdate(currentLatitude, currentLongitude);
                    }
                }
                // Reschedules only while the handler is set; stopTimer nulls it and removes the
                // pending run, which ends the chain.
                if (gpsTimerHandler != null) {
                    gpsTimerHandler.postDelayed(this, GPS_TIMER_INTERVAL);
                }
            }
        };

        // The first push comes one interval after starting, not immediately.
        gpsTimerHandler.postDelayed(gpsTimerRunnable, GPS_TIMER_INTERVAL);
    }

    /**
     * 停止GPS定时器
     */
    private void stopTimer() {
        // Pending runs are removed before both references are dropped, so no tick fires after
        // this.
        if (gpsTimerHandler != null && gpsTimerRunnable != null) {
            gpsTimerHandler.removeCallbacks(gpsTimerRunnable);
        }
        gpsTimerHandler = null;
        gpsTimerRunnable = null;
    }

    // ========== 工具方法 ==========

    private void logD(String msg) {
        // Compile-time switch; with DEBUG off the message string is still built by callers but
        // never written.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    private void logE(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, msg, tr);
        }
    }
}
