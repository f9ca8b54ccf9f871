/*
 * Plays back a recorded sequence of GPS points from a JSON asset into the GPS coordinator on a
 * virtual clock. startReplay loads the asset's sequence, gives each point a cumulative end time
 * from its dwell, shortens the coordinator's auto-switch cooldown by the speed factor and forces
 * auto-hole on, then starts a 500 ms tick. Each tick advances virtual time unless a dialog is
 * reported showing, moves past finished segments and injects the current point. Playback stops
 * when virtual time reaches the total or when a stop is requested, and stopping restores the 30 s
 * cooldown. All state is static and shared through one main-Looper Handler.
 */
package com.caldelio.Smarthelper.playball.group.gps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动切洞回放测试器（仅调试用）。
 * 从 assets 读取 GPS 点序列，按虚拟时间逐点投喂给 {@link PlayballGpsCoordinatorV2}，
 * 用于复现并验证自动切洞的判定。
 */
public final class PlayballAutoSwitchReplayTester {

    public static final String ACTION = "com.caldelio.debug.AUTO_SWITCH_REPLAY";
    private static final String DEFAULT_DATASET = "auto_switch_replay_398201";
    private static final double DEFAULT_SPEED = 30.0;
    /** 协调器默认的自动切洞冷却时长（ms） */
    private static final long BASE_COOLDOWN_MS = 30_000L;
    private static final long TICK_MS = 500L; // 回放推进步进（ms）

    private static final String TAG = "AutoSwitchReplay";

    private static BroadcastReceiver sReceiver;
    /**
     * Used for asset reads and toasts. startReplay does nothing while this or sCoordinator is
     * null.
     */
    private static Activity sActivity;
    private static PlayballGpsCoordinatorV2 sCoordinator;

    // ===== 虚拟时间回放状态 =====
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable tickRunnable;
    private static final List<ReplayPoint> points = new ArrayList<>();
    /** 每个点的累计虚拟时长结束时刻（points.get(i) 的累计时间终点）。 */
    private static final List<Double> cumEndSec = new ArrayList<>();
    private static double totalSec;
    private static double speed = DEFAULT_SPEED;

    private static boolean running = false;

    private static boolean dialogShowing = false;
    /**
     * Index of the point injected on each tick. It only moves forward and stops at the last point.
     */
    private static int pointIndex;
    /**
     * Elapsed replay time in virtual seconds. It advances by speed times the tick length and
     * freezes while a dialog is showing.
     */
    private static double virtualSec;

    private PlayballAutoSwitchReplayTester() {}

    public static class ReplayPoint {
        double lon, lat;
        String hole, note;

        private ReplayPoint() {}
    }

    public static void register(Activity activity, PlayballGpsCoordinatorV2 coordinator) {
    }

    public static void unregister(Activity activity) {
        if (sReceiver != null) {
            // Stopping before unregistering restores the coordinator's normal cooldown.
            if (running) stopReplay(false); // 停止回放并恢复冷却
            try { activity.unregisterReceiver(sReceiver); } catch (Exception ignored) {}
            sReceiver = null;
        }
        // Shared references are cleared only for the activity they came from, so unregistering
        // some other activity leaves the active one in place.
        if (activity == sActivity) {
            sActivity = null;
            sCoordinator = null;
        }
    }

    static void beginReplay(String dataset, double speedMultiplier) {
        startReplay(dataset, speedMultiplier);
    }

    static void requestStop(boolean completed) {
        stopReplay(completed);
    }

    /**
     * 弹窗显示/关闭通知。显示 → 冻结虚拟时间推进；关闭 → 恢复推进。
     */
    public static void notifyDialogShowing(boolean showing) {
        if (!running) return;
        // A repeated notice with the same state changes nothing and is not logged again.
        if (dialogShowing == showing) return;
        dialogShowing = showing;
        Log.d(TAG, "弹窗" + (showing ? "显示，冻结虚拟时间" : "关闭，恢复虚拟时间推进"));
    }

    private static void startReplay(String dataset, double spdMultiplier) {
        if (sActivity == null || sCoordinator == null) return;
        // A new replay first stops the running one, which restores the cooldown and clears the
        // point lists before they are refilled.
        if (running) stopReplay(false);
        try {
            String jsonText = readAsset(dataset + ".json");
            JSONObject root = new JSONObject(jsonText);
            JSONArray seq = root.getJSONArray("sequence");

            points.clear();
            cumEndSec.clear();
            double acc = 0;
            for (int i = 0; i < seq.length(); i++) {
                JSONObject p = seq.getJSONObject(i);
                ReplayPoint rp = new ReplayPoint();
                rp.lon = p.getDouble("lon");
                rp.lat = p.getDouble("lat");
                rp.hole = p.optString("hole", "");
                rp.note = p.optString("note", "");
                points.add(rp);
                // A point without a dwell value lasts 10 virtual seconds. For example, dwells 10,
                // 20 and 5 give cumEndSec [10, 30, 35] and totalSec 35.
                acc += p.optDouble("dwell", 10.0);
                cumEndSec.add(acc);
            }
            totalSec = acc;
            speed = spdMultiplier;

            virtualSec = 0;
            pointIndex = 0;
            dialogShowing = false;

            // 按回放倍速等比缩短协调器的冷却，最少 1 秒
            long cooldown = Math.max(1000L, (long) (BASE_COOLDOWN_MS / spdMultiplier));
            sCoordinator.setAutoSwitchCooldownMs(cooldown);
            // 强制开启自动切洞
            sCoordinator.setAutoHoleEnabled(true);

            // Set only after the asset has loaded and the coordinator is configured. A parse
            // failure goes to the catch with running still false.
            running = true;
            toast("自动切洞回放开始: " + dataset + ", "
                    + speed + "倍速, 虚拟时长约"
                    + (long) (totalSec / 60.0) + "分钟");

            scheduleTick();
        } catch (Exception e) {
            Log.e(TAG, "回放启动失败: " + dataset, e);
            toast("回放启动失败: " + e.getMessage());
        }
    }

    private static void cancelTick() {
        if (tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
            tickRunnable = null;
        }
    }

    private static void scheduleTick() {
        cancelTick();
        tickRunnable = new Runnable() {
            @Override public void run() {
                if (!running) return;

                if (!dialogShowing) {
                    // 弹窗关闭：推进虚拟时间；跨越段时把指针推进到时间位置对应的下一点，并打日志
                    virtualSec += speed * (TICK_MS / 1000.0);
                    // A tick can pass several short segments at once. With cumEndSec [10, 30, 35],
                    // reaching 30 moves the index from 1 to 2. The size − 1 bound keeps the index
                    // on the last point.
                    while (pointIndex < points.size() - 1 && virtualSec >= cumEndSec.get(pointIndex)) {
                        pointIndex++;
                        ReplayPoint next = points.get(pointIndex);
                        Log.d(TAG, "虚拟时间 " + (long) (virtualSec) + "s → "
                                + next.hole + (next.note.isEmpty() ? "" : "（" + next.note + "）"));
                    }
                }
                // The point is injected even while time is frozen, so the coordinator keeps
                // getting the same position during a dialog.
                injectCurrentPoint();
                // While a dialog is showing, virtualSec does not grow, so playback cannot end
                // during it.
                if (virtualSec >= totalSec) {
                    requestStop(true);
                } else {
                    // Reposts this same runnable. tickRunnable still refers to it, so cancelTick
                    // can remove the next run.
                    getHandler().postDelayed(this, TICK_MS);
                }
            }
        };
        handler.post(tickRunnable);
    }

    /**
     * 注入 points[pointIndex] 给 coordinator。
     */
    private static void injectCurrentPoint() {
        // Nothing is injected for an empty sequence, or after stopReplay has cleared the list.
        if (sCoordinator == null || points.isEmpty()) return;
        ReplayPoint pt = points.get(pointIndex);
        Location loc = new Location("replay");
        loc.setLatitude(pt.lat);
        loc.setLongitude(pt.lon);
        // Stamped with wall-clock time, not virtual time, so fixes arrive in real time order.
        loc.setTime(System.currentTimeMillis());
        sCoordinator.onLocation(loc);
    }

    private static void stopReplay(boolean completed) {
        // Skips the cleanup and toast only when nothing is running and no coordinator is held.
        if (!running && sCoordinator == null) return;
        cancelTick();
        running = false;
        dialogShowing = false;
        points.clear();
        cumEndSec.clear();
        if (sCoordinator != null) {
            sCoordinator.setAutoSwitchCooldownMs(BASE_COOLDOWN_MS);
        }
        toast(completed ? "自动切洞回放完成，冷却已恢复" : "自动切洞回放已停止，冷却已恢复");
    }

    private static String readAsset(String name) throws Exception {
        InputStream is = sActivity.getAssets().open(name);
        try {
            // The buffer size comes from available(). The loop reads until it has that many bytes
            // or reaches the end of the stream, and only the bytes actually read are decoded.
            int size = is.available();
            byte[] buf = new byte[size];
            int read = 0;
            while (read < size) {
                int n = is.read(buf, read, size - read);
                if (n < 0) break;
                read += n;
            }
            return new String(buf, 0, read, Charset.forName("UTF-8"));
        } finally {
            is.close();
        }
    }

    private static void toast(final String msg) {
        if (sActivity == null) return;
        // The toast is posted to the main-Looper handler, and sActivity is checked again because
        // it may be cleared before the post runs.
        handler.post(new Runnable() {
            @Override public void run() {
                if (sActivity != null) {
                    Toast.makeText(sActivity, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    static Handler getHandler() { return handler; }
}
