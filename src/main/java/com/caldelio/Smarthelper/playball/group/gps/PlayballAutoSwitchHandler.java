/*
 * Pauses automatic hole switching on each user interaction and turns it back on after 30 seconds
 * with no further interaction. Each interaction disables auto-hole on the GPS coordinator and
 * restarts one delayed message. When that message fires, auto-hole is enabled again and the
 * callback is told. cancelPendingResume and release drop the pending message, which leaves
 * auto-hole disabled until something else enables it.
 */
package com.caldelio.Smarthelper.playball.group.gps;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.caldelio.Smarthelper.playball.group.Releasable;

public class PlayballAutoSwitchHandler implements Releasable {

    private static final String TAG = "PlayballV2.Gps";
    private static final int MSG_AUTO_SWITCH = 30;
    private static final long DELAY_MS = 30000L;

    public interface AutoSwitchCallback {
        /** 30秒后自动切洞重新启用 */
        void onAutoSwitchReEnabled();
    }

    private final PlayballGpsCoordinatorV2 gpsCoordinator;
    private final AutoSwitchCallback callback;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread needs a Looper (the main thread has one), and messages are handled on it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handlerFor30 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_SWITCH) {
                gpsCoordinator.setAutoHoleEnabled(true);
                if (callback != null) callback.onAutoSwitchReEnabled();
            }
        }
    };

    public PlayballAutoSwitchHandler(PlayballGpsCoordinatorV2 gpsCoordinator, AutoSwitchCallback callback) {
        this.gpsCoordinator = gpsCoordinator;
        this.callback = callback;
    }

    public void onUserInteraction() {
        gpsCoordinator.setAutoHoleEnabled(false);
        // Removing the old message before sending keeps one pending resume at a time. For example,
        // taps at 0 s and 20 s re-enable auto-hole at 50 s, not at 30 s.
        handlerFor30.removeMessages(MSG_AUTO_SWITCH);
        handlerFor30.sendEmptyMessageDelayed(MSG_AUTO_SWITCH, DELAY_MS);
    }

    public void cancelPendingResume() {
        handlerFor30.removeMessages(MSG_AUTO_SWITCH);
    }

    @Override
    public void release() {
        // A null token removes every pending message and posted callback on this handler.
        handlerFor30.removeCallbacksAndMessages(null);
    }
}
