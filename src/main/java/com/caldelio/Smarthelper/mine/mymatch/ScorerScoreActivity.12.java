package com.caldelio.Smarthelper.mine.mymatch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scoring screen that draws the current hole in a ScorerRangingView and receives location fixes as
 * a GpsManager.LocationCallback.
 */
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    private MyMatchItem currentMatch;
    private List<Hole> allHolesData = new ArrayList<>();

    private Handler gpsResetHandler;
    private Runnable gpsResetRunnable;
    private GpsStateManager gpsStateManager;
    private Handler heartbeatHandler;

    /**
     * -1 means no player is active. It starts that way, and tapping the active player again
     * returns it to -1.
     */
    private int activePlayerIndex = -1;

    /**
     * Set only after updateAndSetParams and setCourseCenter have run for the current hole.
     */
    private boolean isGpsBoundsSet = false;

    private boolean isGpsListeningStarted = false;

    private LinearLayout llPlayerNameHeader;
    private LinearLayout llPlayerSelector;
    private LinearLayout llScoreCardContainer;

    private LinearLayout llActionButtonsWrapper;

    private ScorerRangingView rangingView;

    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();

    private boolean isRecording = false;

    @Deprecated
    private void restoreGpsLocation() {
        toggleGpsLocation();
    }

    public static Handler getHeartbeatHandler(ScorerScoreActivity activity) {
        return activity.heartbeatHandler;
    }

    public static void invokeShowNetworkStatusWarning(ScorerScoreActivity activity) {
        activity.showNetworkStatusWarning();
    }

    /**
     * Only one reset is ever pending: an earlier runnable is cancelled before the new one is
     * posted 2000 ms later on the main looper.
     */
    private void scheduleGpsResetAfterStabilize() {
        if (gpsResetHandler != null && gpsResetRunnable != null) {
            gpsResetHandler.removeCallbacks(gpsResetRunnable);
        }

        if (gpsResetHandler == null) {
            gpsResetHandler = new Handler(Looper.getMainLooper());
        }

        gpsResetRunnable = new Runnable() {
            @Override
            public void run() {
                logDebugEntry("ScorerScoreActivity", "===== scheduleGpsResetAfterStabilize: 2秒稳定期已过，重置GPS =====");
                logDebugEntry("ScorerScoreActivity", "GPS重置: currentHoleIndex=" + getCurrentHoleIndex(ScorerScoreActivity.this) + ", isOpenLocation=" +
                        (getGpsStateManager(ScorerScoreActivity.this) != null ? getGpsStateManager(ScorerScoreActivity.this).isOpenLocation() : "N/A"));

                // The reset runs only in realtime-location mode. Otherwise the pending run just
                // logs and does nothing.
                if (getGpsStateManager(ScorerScoreActivity.this) != null && getGpsStateManager(ScorerScoreActivity.this).isOpenLocation()) {
                    // Listening is stopped before it is started again so the reset never leaves
                    // two registrations running.
                    if (isGpsListeningActive(ScorerScoreActivity.this)) {
                        triggerStopGpsListening(ScorerScoreActivity.this);
                    }

                    triggerStartGpsListening(ScorerScoreActivity.this);

                    // A zero latitude or zero longitude counts as no cached fix. In that case the
                    // dot waits for the next onLocation instead of jumping to the stale point.
                    if (getCachedLatitude(ScorerScoreActivity.this) != 0.0 && getCachedLongitude(ScorerScoreActivity.this) != 0.0
                            && getRangingView(ScorerScoreActivity.this) != null) {
                        logDebugEntry("ScorerScoreActivity", "GPS重置: 立即用缓存坐标刷新蓝点, lat=" + getCachedLatitude(ScorerScoreActivity.this)
                                + ", lng=" + getCachedLongitude(ScorerScoreActivity.this));
                        getRangingView(ScorerScoreActivity.this).convertGPSToCoordinate(getCachedLatitude(ScorerScoreActivity.this),
                                getCachedLongitude(ScorerScoreActivity.this));
                    }

                    logDebugEntry("ScorerScoreActivity", "===== scheduleGpsResetAfterStabilize: GPS重置完成 =====");
                } else {
                    logDebugEntry("ScorerScoreActivity", "GPS重置: 当前非实时定位模式，跳过");
                }
            }
        };

        gpsResetHandler.postDelayed(gpsResetRunnable, 2000);
        logDebug("ScorerScoreActivity", "scheduleGpsResetAfterStabilize: 已安排2000ms后重置GPS");
    }

    private void saveHoleMd5Cache() {
        // Rounds of zero or below all share the "_round0" key. For example, match M1, group 2,
        // round -1 gives "hole_md5_cache_M1_group2_round0".
        int matchRound = currentMatch.MatchRound;
        if (matchRound <= 0) {
            matchRound = 0;
        }

        int groupId = getGroupIdFromMatch();
        String cacheKey = "hole_md5_cache_" + currentMatch.MatchId + "_group" + groupId + "_round" + matchRound;
        // The cache is given the HashMap returned by copyMap, not the ConcurrentHashMap field
        // itself.
        HashMap<Integer, String> snapshot = ShotRecordHelper.copyMap(holeScoreMd5Cache);
        VooCache.get(this).put(cacheKey, snapshot);
    }

    private void selectPlayer(int playerIndex) {
        long startTime = SystemClock.elapsedRealtime();
        logDebug("ScorerScoreActivity", "===== selectPlayer: 开始, playerIndex=" + playerIndex + ", activePlayerIndex=" + activePlayerIndex + " =====");

        // Selecting the already active player acts as a toggle. It deselects, hides the card and
        // action buttons, and shows every player's shots.
        if (activePlayerIndex == playerIndex) {
            activePlayerIndex = -1;

            long t1 = SystemClock.elapsedRealtime();
            llActionButtonsWrapper.setVisibility(View.GONE);
            logDebug("ScorerScoreActivity", "[PERF] llActionButtonsWrapper.setVisibility(GONE) 耗时: " + (SystemClock.elapsedRealtime() - t1) + "ms");

            long t2 = SystemClock.elapsedRealtime();
            llScoreCardContainer.setVisibility(View.GONE);
            llPlayerNameHeader.setVisibility(View.GONE);
            logDebug("ScorerScoreActivity", "[PERF] 隐藏成绩卡片 耗时: " + (SystemClock.elapsedRealtime() - t2) + "ms");

            // Elevation is reset only on API 21+, where setTranslationZ exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                llActionButtonsWrapper.setTranslationZ(0);
                llPlayerSelector.setTranslationZ(0);
            }

            long t3 = SystemClock.elapsedRealtime();
            updatePlayerSelectorState();
            logDebug("ScorerScoreActivity", "[PERF] updatePlayerSelectorState 耗时: " + (SystemClock.elapsedRealtime() - t3) + "ms");

            long t4 = SystemClock.elapsedRealtime();
            updateMapDisplay(true);
            logDebug("ScorerScoreActivity", "[PERF] updateMapDisplay(true) 耗时: " + (SystemClock.elapsedRealtime() - t4) + "ms");
            // With no player selected, shot dots cannot be dragged. Index -1 is passed to the view
            // to match activePlayerIndex.
            if (rangingView != null) {
                rangingView.setCanDragShotDots(false);
                rangingView.setSelectedPlayerIndex(-1);
            }
            logDebug("ScorerScoreActivity", "selectPlayer: 取消激活球员，显示所有球员落点");

            long elapsed = SystemClock.elapsedRealtime() - startTime;
            logDebug("ScorerScoreActivity", "===== selectPlayer(取消激活): 结束, 总耗时=" + elapsed + "ms =====");
            // Anything over 100 ms on this path is logged as a warning.
            if (elapsed > 100) {
                logWarning("ScorerScoreActivity", "[PERF] ⚠️ selectPlayer(取消激活)耗时过长: " + elapsed + "ms");
            }
            return;
        }

        // The index is stored before the card, button and selector updates below run.
        activePlayerIndex = playerIndex;

        long t1 = SystemClock.elapsedRealtime();
        updateScoreCard();
        logDebug("ScorerScoreActivity", "[PERF] updateScoreCard 耗时: " + (SystemClock.elapsedRealtime() - t1) + "ms");

        long t2 = SystemClock.elapsedRealtime();
        updateHitButtonText();
        logDebug("ScorerScoreActivity", "[PERF] updateHitButtonText 耗时: " + (SystemClock.elapsedRealtime() - t2) + "ms");

        long t3 = SystemClock.elapsedRealtime();
        updatePlayerSelectorState();
        logDebug("ScorerScoreActivity", "[PERF] updatePlayerSelectorState 耗时: " + (SystemClock.elapsedRealtime() - t3) + "ms");

        llActionButtonsWrapper.setVisibility(View.VISIBLE);

        long t4 = SystemClock.elapsedRealtime();
        updateActionBarBorder(playerIndex);
        logDebug("ScorerScoreActivity", "[PERF] updateActionBarBorder 耗时: " + (SystemClock.elapsedRealtime() - t4) + "ms");

        // Dragging is enabled only while a player is selected.
        if (rangingView != null) {
            rangingView.setCanDragShotDots(true);
            rangingView.setSelectedPlayerIndex(playerIndex);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llActionButtonsWrapper.setTranslationZ(0);
        }

        long t6 = SystemClock.elapsedRealtime();
        // Before the hole's bounds are applied, the map update is deferred by one view post. If
        // the bounds are still missing then, that update is dropped with no further retry.
        if (rangingView.isGpsBoundsInitialized()) {
            logDebug("ScorerScoreActivity", "selectPlayer: GPS边界已设置，立即更新地图显示");
            updateMapDisplay(false);
        } else {
            logWarning("ScorerScoreActivity", "selectPlayer: GPS边界未设置，延迟更新地图显示");
            rangingView.post(new Runnable() {
                @Override
                public void run() {
                    if (getRangingView(ScorerScoreActivity.this).isGpsBoundsInitialized()) {
                        logDebugEntry("ScorerScoreActivity", "selectPlayer: GPS边界已设置，延迟更新地图显示");
                        invokeUpdateMapDisplay(ScorerScoreActivity.this, false);
                    } else {
                        logInfo("ScorerScoreActivity", "selectPlayer: GPS边界仍未设置，跳过本次更新");
                    }
                }
            });
        }
        // When the update was deferred, this time covers only the post call, not the map update.
        logDebug("ScorerScoreActivity", "[PERF] updateMapDisplay(false) 耗时: " + (SystemClock.elapsedRealtime() - t6) + "ms");

        // isRecording is set only on activation. The deselect path leaves it unchanged.
        isRecording = true;

        long elapsed = SystemClock.elapsedRealtime() - startTime;
        logDebug("ScorerScoreActivity", "===== selectPlayer(激活球员): 结束, 总耗时=" + elapsed + "ms =====");
        if (elapsed > 100) {
            logWarning("ScorerScoreActivity", "[PERF] ⚠️ selectPlayer(激活球员)耗时过长: " + elapsed + "ms");
        }
    }

    private void setupGpsBoundsAndLoadShots(final int holeIndex) {
        logDebug("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots: 开始, holeIndex=" + holeIndex + " =====");
        logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: allHolesData.size=" + allHolesData.size());
        // Any index at or past the end of the hole list ends the setup with only a warning.
        if (holeIndex >= allHolesData.size()) {
            logWarning("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: 球洞索引越界");
            return;
        }

        // The previous hole's listener is stopped first so that restarting below does not stack
        // listeners.
        if (isGpsListeningStarted) {
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: 先停止旧的GPS监听，再重新启动");
            stopGpsListening();
        }

        // Every hole switch forces realtime location on, whatever the mode was before.
        if (gpsStateManager != null) {
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: 切洞前isOpenLocation=" + gpsStateManager.isOpenLocation());
            gpsStateManager.setRealtimeLocation(true);
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: 已设置isOpenLocation=true");
        }

        final Hole holeWithGps = allHolesData.get(holeIndex);
        logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: holeWithGps=" + (holeWithGps != null ? "非空" : "空"));
        // All four bound coordinates are required. If any is null, nothing is drawn or loaded for
        // the hole. By then the old listener is already stopped and realtime mode is set.
        if (holeWithGps != null && holeWithGps.Ae != null && holeWithGps.An != null &&
                holeWithGps.Be != null && holeWithGps.Bn != null) {
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: Ae=" + holeWithGps.Ae + ", An=" + holeWithGps.An + ", Be=" + holeWithGps.Be + ", Bn=" + holeWithGps.Bn);

            // Layout is [longitude, latitude]. It stays 0,0 when the hole has no Pos entry. Only
            // the first Pos entry is used.
            final double[] cupLngLat = new double[2];
            if (holeWithGps.Pos != null && !holeWithGps.Pos.isEmpty()) {
                cupLngLat[0] = Double.valueOf(holeWithGps.Pos.get(0).longitude);
                cupLngLat[1] = Double.valueOf(holeWithGps.Pos.get(0).latitude);
            }

            // Prefer the tee of type "3", otherwise fall back to the first tee
            final double[] teeLngLat = new double[2];
            boolean foundTee3 = false;
            if (holeWithGps.Tee != null && !holeWithGps.Tee.isEmpty()) {
                for (TeeInfo tee : holeWithGps.Tee) {
                    if ("3".equals(tee.type)) {
                        teeLngLat[0] = Double.valueOf(tee.longitude);
                        teeLngLat[1] = Double.valueOf(tee.latitude);
                        foundTee3 = true;
                        break;
                    }
                }
                if (!foundTee3 && !holeWithGps.Tee.isEmpty()) {
                    teeLngLat[0] = Double.valueOf(holeWithGps.Tee.get(0).longitude);
                    teeLngLat[1] = Double.valueOf(holeWithGps.Tee.get(0).latitude);
                }
            }

            final int width = rangingView.getWidth();
            final int height = rangingView.getHeight();
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: View尺寸=" + width + "x" + height);

            // Before the first layout the view reports 0x0, so the map setup waits for
            // onGlobalLayout.
            if (width > 0 && height > 0) {
                logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: View已有尺寸，直接更新地图参数");
                rangingView.updateAndSetParams(
                        width, height,
                        holeWithGps.An, holeWithGps.Ae,
                        holeWithGps.Bn, holeWithGps.Be,
                        cupLngLat[0], cupLngLat[1],
                        teeLngLat[0], teeLngLat[1],
                        holeWithGps.Width, holeWithGps.Height,
                        holeWithGps.Ax, holeWithGps.Ay,
                        holeWithGps.Bx, holeWithGps.By
                );
                // The course center is the midpoint of the two bound corners. For example,
                // An=31.20 and Bn=31.22 give 31.21.
                double courseCenterN = (holeWithGps.An + holeWithGps.Bn) / 2.0;
                double courseCenterE = (holeWithGps.Ae + holeWithGps.Be) / 2.0;
                rangingView.setCourseCenter(courseCenterN, courseCenterE);
                isGpsBoundsSet = true;
                // The blue dot starts at the cup coordinates until onLocation supplies a live fix.
                rangingView.initGpsDotToTeePosition(cupLngLat[0], cupLngLat[1]);

                // Bounds and center are applied before listening starts and before shots load, so
                // both see this hole's map parameters.
                startGpsListening();
                logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: GPS监听已启动，等待onLocation回调提供实时坐标");

                loadHoleScoreData(holeIndex);
                logDebug("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots: 结束（直接更新） =====");
            } else {
                logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: View无尺寸，等待onGlobalLayout");
                rangingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        logDebugEntry("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots.onGlobalLayout: 触发 =====");
                        // The listener removes itself on the first callback, so the setup runs at
                        // most once per call.
                        getRangingView(ScorerScoreActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        final int viewWidth = getRangingView(ScorerScoreActivity.this).getWidth();
                        final int viewHeight = getRangingView(ScorerScoreActivity.this).getHeight();
                        logDebugEntry("ScorerScoreActivity", "setupGpsBoundsAndLoadShots.onGlobalLayout: View尺寸=" + viewWidth + "x" + viewHeight);

                        // If the view still has no size at this layout pass, nothing is set, no
                        // listening starts and no shots load. The listener is not re-added.
                        if (viewWidth > 0 && viewHeight > 0) {
                            getRangingView(ScorerScoreActivity.this).updateAndSetParams(
                                    viewWidth, viewHeight,
                                    holeWithGps.An, holeWithGps.Ae,
                                    holeWithGps.Bn, holeWithGps.Be,
                                    cupLngLat[0], cupLngLat[1],
                                    teeLngLat[0], teeLngLat[1],
                                    holeWithGps.Width, holeWithGps.Height,
                                    holeWithGps.Ax, holeWithGps.Ay,
                                    holeWithGps.Bx, holeWithGps.By
                            );
                            double courseCenterN = (holeWithGps.An + holeWithGps.Bn) / 2.0;
                            double courseCenterE = (holeWithGps.Ae + holeWithGps.Be) / 2.0;
                            getRangingView(ScorerScoreActivity.this).setCourseCenter(courseCenterN, courseCenterE);
                            setGpsBoundsSet(ScorerScoreActivity.this, true);
                            // Requests a redraw with the new parameters. Only this deferred path
                            // asks for one here.
                            getRangingView(ScorerScoreActivity.this).postInvalidate();
                            getRangingView(ScorerScoreActivity.this).initGpsDotToTeePosition(cupLngLat[0], cupLngLat[1]);

                            triggerStartGpsListening(ScorerScoreActivity.this);
                            logDebugEntry("ScorerScoreActivity", "setupGpsBoundsAndLoadShots.onGlobalLayout: GPS监听已启动，等待onLocation回调提供实时坐标");

                            invokeLoadHoleScoreData(ScorerScoreActivity.this, holeIndex);
                        }
                        logDebugEntry("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots.onGlobalLayout: 结束 =====");
                    }
                });
                logDebug("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots: 结束（等待onGlobalLayout） =====");
            }
        } else {
            logWarning("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: GPS边界数据不完整");
        }
    }

}
