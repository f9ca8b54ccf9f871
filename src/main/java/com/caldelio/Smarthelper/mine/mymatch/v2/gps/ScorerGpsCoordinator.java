/*
 * Connects GPS updates from ScorerGpsManagerV2 to a hole's ranging view. bindHole stops listening
 * and pushes the hole's corner coordinates, green point and tee point into the view, waiting for
 * layout if the view has no size yet. It then restarts listening with a delayed one-off position
 * push and a stall watchdog. Permission, enable and mode-change callbacks are posted to the UI
 * thread, while location updates go straight to the bridge. The isGpsBoundsSet flag gates resume
 * and the watchdog, and pause, resume and release start or cancel the manager, the delayed push
 * and the watchdog together.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.gps;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.Smarthelper.widgets.GpsDotView;

public class ScorerGpsCoordinator implements ScorerGpsManagerV2.Listener {

    private static final String TAG = "ScorerV2.GpsCoord";
    private static final boolean DEBUG = false;

    public interface EventListener {
        void onHoleBound(int holeIndex);
        void onGpsPermissionNeeded();
        void onGpsEnableNeeded();
    }

    public interface GpsBridge {
        void convertGPSToCoordinate(double lat, double lng);
        void updateGpsModeUI(boolean realtime);
    }

    private final Activity activity;
    private final ScorerGpsManagerV2 gpsManager;
    private final GpsBridge bridge;
    private final EventListener eventListener;

    /**
     * True only after applyGpsBounds has pushed a hole's bounds into the view. bindHole clears it
     * first, and it stays false when the hole's corner data is incomplete or the view still has no
     * size on its layout pass.
     */
    private boolean isGpsBoundsSet = false;

    // 看门狗：GPS更新超时检测
    private long lastGpsUpdateTime = 0;
    /**
     * Both the period between watchdog checks and the silence threshold, in milliseconds. With no
     * updates, checks about 8 s apart each count a stall, so the third check, roughly 24 s after
     * start, restarts listening.
     */
    private static final long WATCHDOG_INTERVAL = 8000; // 8秒无更新视为卡死
    private final Handler watchdogHandler = new Handler(Looper.getMainLooper());
    private Runnable watchdogRunnable;
    /**
     * Counts consecutive checks that found no update; any check that sees a recent update sets it
     * back to 0.
     */
    private int watchdogStallCount = 0;              // 连续看门狗触发计数
    private static final int WATCHDOG_MAX_STALLS = 3; // 3次后强制重启GPS

    // GPS延迟重置Handler
    private final Handler resetHandler = new Handler(Looper.getMainLooper());
    /**
     * Held so the delayed push can be removed from resetHandler before a new one is queued or when
     * listening stops.
     */
    private Runnable pendingResetRunnable;

    // pending layout listener for cleanup
    private ViewTreeObserver.OnGlobalLayoutListener pendingLayoutListener;
    /**
     * The view whose observer holds pendingLayoutListener, kept so the listener is removed from
     * that same observer.
     */
    private ScorerRangingView pendingLayoutView;

    public ScorerGpsCoordinator(Activity activity,
                                GpsBridge bridge,
                                EventListener eventListener) {
        this.activity = activity;
        this.bridge = bridge;
        this.eventListener = eventListener;

        this.gpsManager = new ScorerGpsManagerV2(activity, this);
        logD("ScorerGpsCoordinator 创建");
    }

    // ==================== 生命周期 ====================

    public void pause() {
        // pause leaves isGpsBoundsSet as it is, so a later resume restarts listening for the hole
        // already bound.
        gpsManager.stopListening();
        cancelPendingReset();
        stopWatchdog();
        logD("pause: GPS监听已暂停");
    }

    public void resume() {
        // Until a hole has been bound successfully, resume starts nothing; listening is first
        // started by bindHole.
        if (!isGpsBoundsSet) {
            logD("resume: GPS边界未设置，跳过恢复");
            return;
        }
        gpsManager.startListening();
        scheduleDelayedReset();
        startWatchdog();
        logD("resume: GPS监听已恢复");
    }

    public void release() {
        // Every scheduled callback and any layout listener is removed before the manager is
        // released, so none of them runs against it afterwards.
        stopWatchdog();
        cancelPendingReset();
        cleanupPendingLayoutListener();
        gpsManager.release();
        logD("Coordinator 已释放");
    }

    // ==================== 洞绑定 ====================

    public void bindHole(Hole hole, int holeIndex,
                         ScorerRangingView rangingView,
                         GpsDotView gpsDotView) {
        // Everything from the previous hole is torn down first: listening, the pending push, the
        // watchdog and any earlier layout listener. This stops queued callbacks for that hole, and
        // an old layout listener cannot later apply the previous hole's bounds.
        logD("bindHole: holeIndex=" + holeIndex);

        // 先停止监听，设置边界，再启动监听
        gpsManager.stopListening();
        cancelPendingReset();
        stopWatchdog(); // 先停，等边界设置后再启
        isGpsBoundsSet = false;
        cleanupPendingLayoutListener();

        // Each bound hole starts in realtime mode, and the UI is told the same on the UI thread.
        gpsManager.getGpsStateManager().setRealtimeLocation(true);

        // 通知Activity刷新GPS模式UI
        if (bridge != null) {
            activity.runOnUiThread(() -> {
                bridge.updateGpsModeUI(true);
            });
        }

        // 检查GPS边界数据
        if (hole == null || hole.Ae == null || hole.An == null
                || hole.Be == null || hole.Bn == null) {
            logD("bindHole: GPS边界数据不完整，跳过GPS绑定但通知Activity刷新");
            // 即使边界数据不完整，也要通知Activity刷新界面
            if (eventListener != null) {
                eventListener.onHoleBound(holeIndex);
            }
            return;
        }

        // Both arrays are ordered longitude then latitude, and hold 0, 0 when the hole lists no
        // such point.
        double[] green = extractGreenCoords(hole);
        double[] tee = extractTeeCoords(hole);

        int w = rangingView.getWidth();
        int h = rangingView.getHeight();

        // A view already laid out is configured at once; otherwise the same steps wait for the
        // next global layout pass.
        if (w > 0 && h > 0) {
            applyGpsBounds(rangingView, hole, w, h, green, tee);
            if (gpsDotView != null) {
                rangingView.initGpsDotToTeePosition(green[0], green[1]);
            }
            startListeningAndSchedule();
            if (eventListener != null) {
                eventListener.onHoleBound(holeIndex);
            }
        } else {
            logD("bindHole: View无尺寸，等待onGlobalLayout");
            pendingLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call. If the size is still zero
                    // then, nothing is applied and the hole stays unbound until bindHole runs
                    // again.
                    rangingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    pendingLayoutListener = null;
                    pendingLayoutView = null;

                    int w = rangingView.getWidth();
                    int h = rangingView.getHeight();
                    if (w > 0 && h > 0) {
                        applyGpsBounds(rangingView, hole, w, h, green, tee);
                        rangingView.postInvalidate();
                        if (gpsDotView != null) {
                            rangingView.initGpsDotToTeePosition(green[0], green[1]);
                        }
                        startListeningAndSchedule();
                        if (eventListener != null) {
                            eventListener.onHoleBound(holeIndex);
                        }
                    }
                }
            };
            pendingLayoutView = rangingView;
            rangingView.getViewTreeObserver().addOnGlobalLayoutListener(pendingLayoutListener);
        }
    }

    // ==================== 权限 ====================

    public void checkPermissionEarly() {
        gpsManager.checkPermissionEarly();
    }

    public void handlePermissionResult(int requestCode, int[] grantResults) {
        gpsManager.handlePermissionResult(requestCode, grantResults);
    }

    // ==================== GPS控制 ====================

    public void toggleMode() {
        gpsManager.toggleMode();
    }

    public boolean isRealtimeMode() {
        return gpsManager.isRealtimeMode();
    }

    public boolean isGpsEnabled() {
        return gpsManager.isGpsEnabled();
    }

    public boolean isGpsBoundsSet() {
        return isGpsBoundsSet;
    }

    public double[] getCurrentLocation() {
        double lat = gpsManager.getCurrentLatitude();
        double lng = gpsManager.getCurrentLongitude();
        // A position of exactly 0, 0 is treated as no fix yet, so callers get null instead of a
        // point.
        if (lat != 0 || lng != 0) {
            return new double[]{lat, lng};
        }
        return null;
    }

    // ==================== 内部方法 ====================

    private void startListeningAndSchedule() {
        gpsManager.startListening();
        scheduleDelayedReset();
        startWatchdog();
    }

    /**
     * 延迟2秒后用当前位置主动触发一次GPS坐标转换
     */
    private void scheduleDelayedReset() {
        // Cancelling first keeps at most one delayed push queued.
        cancelPendingReset();
        pendingResetRunnable = () -> {
            // Realtime mode and the fix are checked when the push runs, not when it is scheduled,
            // so a mode switch or missing fix in the meantime skips it.
            if (gpsManager.isRealtimeMode()) {
                double[] loc = getCurrentLocation();
                if (loc != null && bridge != null) {
                    logD("scheduleDelayedReset: GPS稳定后触发蓝点定位, lat=" + loc[0] + ", lng=" + loc[1]);
                    bridge.convertGPSToCoordinate(loc[0], loc[1]);
                }
            }
        };
        resetHandler.postDelayed(pendingResetRunnable, 2000);
        logD("scheduleDelayedReset: 2秒后触发GPS重置");
    }

    private void cancelPendingReset() {
        if (pendingResetRunnable != null) {
            resetHandler.removeCallbacks(pendingResetRunnable);
            pendingResetRunnable = null;
        }
    }

    private void applyGpsBounds(ScorerRangingView rangingView, Hole hole,
                                int w, int h, double[] green, double[] tee) {
        rangingView.updateAndSetParams(w, h,
                hole.An, hole.Ae, hole.Bn, hole.Be,
                green[0], green[1], tee[0], tee[1],
                hole.Width, hole.Height,
                hole.Ax, hole.Ay, hole.Bx, hole.By);
        // The course centre is the midpoint of the two corners; for example, An 100 and Bn 200
        // give a northing of 150.
        double courseCenterNorthing = (hole.An + hole.Bn) / 2.0;
        double courseCenterEasting = (hole.Ae + hole.Be) / 2.0;
        rangingView.setCourseCenter(courseCenterNorthing, courseCenterEasting);
        // Set only after the view has its parameters, so resume and the watchdog treat the hole as
        // bound from here on.
        isGpsBoundsSet = true;
        logD("applyGpsBounds: 完成, courseCenter=(" + courseCenterNorthing + "," + courseCenterEasting + ")");
    }

    private double[] extractGreenCoords(Hole hole) {
        double lng = 0, lat = 0;
        if (hole.Pos != null && !hole.Pos.isEmpty()) {
            lng = Double.valueOf(hole.Pos.get(0).longitude);
            lat = Double.valueOf(hole.Pos.get(0).latitude);
        }
        return new double[]{lng, lat};
    }

    private double[] extractTeeCoords(Hole hole) {
        double lng = 0, lat = 0;
        if (hole.Tee != null && !hole.Tee.isEmpty()) {
            boolean found = false;
            for (TeeInfo ti : hole.Tee) {
                // A tee whose type is "3" is preferred; if none matches, the first listed tee is
                // used.
                if ("3".equals(ti.type)) {
                    lng = Double.valueOf(ti.longitude);
                    lat = Double.valueOf(ti.latitude);
                    found = true;
                    break;
                }
            }
            if (!found) {
                lng = Double.valueOf(hole.Tee.get(0).longitude);
                lat = Double.valueOf(hole.Tee.get(0).latitude);
            }
        }
        return new double[]{lng, lat};
    }

    private void startWatchdog() {
        stopWatchdog();
        // Restarting the clock and the stall count keeps a fresh start from being judged by the
        // silence before it.
        lastGpsUpdateTime = System.currentTimeMillis();
        watchdogStallCount = 0; // 重置卡死计数
        watchdogRunnable = () -> {
            // When bounds are unset, or the mode is not realtime, the check returns without
            // re-posting, so the chain ends. It resumes only when startWatchdog is called again,
            // from resume or bindHole.
            if (!isGpsBoundsSet) return;
            if (gpsManager.isRealtimeMode()) {
                long elapsed = System.currentTimeMillis() - lastGpsUpdateTime;
                if (elapsed > WATCHDOG_INTERVAL) {
                    watchdogStallCount++;
                    logD("看门狗: 无更新" + elapsed + "ms, stall=" + watchdogStallCount);
                    if (watchdogStallCount >= WATCHDOG_MAX_STALLS) {
                        logD("看门狗: 连续" + watchdogStallCount + "次卡死，强制重启GPS");
                        watchdogStallCount = 0;
                        // The recovery is a stop and start of listening. The count is cleared
                        // first, so another restart needs three more silent checks.
                        gpsManager.stopListening();
                        gpsManager.startListening();
                    }
                } else {
                    watchdogStallCount = 0; // GPS有更新，重置卡死计数
                }
                if (watchdogHandler != null && watchdogRunnable != null) {
                    watchdogHandler.postDelayed(watchdogRunnable, WATCHDOG_INTERVAL);
                }
            }
        };
        watchdogHandler.postDelayed(watchdogRunnable, WATCHDOG_INTERVAL);
        logD("看门狗已启动");
    }

    private void stopWatchdog() {
        if (watchdogRunnable != null) {
            // The field is cleared as well, because each run re-posts itself only through
            // watchdogRunnable.
            watchdogHandler.removeCallbacks(watchdogRunnable);
        }
        watchdogRunnable = null;
    }

    private void cleanupPendingLayoutListener() {
        if (pendingLayoutListener != null && pendingLayoutView != null) {
            pendingLayoutView.getViewTreeObserver().removeOnGlobalLayoutListener(pendingLayoutListener);
            pendingLayoutListener = null;
            pendingLayoutView = null;
            logD("cleanupPendingLayoutListener: 已清理");
        }
    }

    private void logD(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    // ==================== ScorerGpsManagerV2.Listener 实现 ====================

    @Override
    public void onGpsLocationUpdate(double lat, double lng) {
        // Each update refreshes the watchdog clock, which keeps the stall count at zero while
        // fixes arrive.
        lastGpsUpdateTime = System.currentTimeMillis();
        // Unlike the other callbacks, the update goes to the bridge on whatever thread the manager
        // calls from, without runOnUiThread.
        if (bridge != null) {
            bridge.convertGPSToCoordinate(lat, lng);
        }
    }

    @Override
    public void onGpsPermissionNeeded() {
        // Posted through runOnUiThread so the listener runs on the UI thread whichever thread the
        // manager reports from.
        activity.runOnUiThread(() -> {
            if (eventListener != null) {
                eventListener.onGpsPermissionNeeded();
            }
        });
    }

    @Override
    public void onGpsEnableNeeded() {
        activity.runOnUiThread(() -> {
            if (eventListener != null) {
                eventListener.onGpsEnableNeeded();
            }
        });
    }

    @Override
    public void onGpsModeChanged(boolean isRealtime) {
        activity.runOnUiThread(() -> {
            if (bridge != null) {
                bridge.updateGpsModeUI(isRealtime);
            }
        });
    }
}
