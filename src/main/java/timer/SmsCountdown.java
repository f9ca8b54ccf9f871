package timer;

import android.os.Handler;
import android.os.Looper;

import app.callback2.LoadingOverListener;

/**
 * The 60-second wait before another SMS code may be sent, shared by the register and password screens.
 * One countdown runs at a time; a screen that subscribes while it runs takes its ticks over. Each tick
 * hands the seconds left to the listener, the end hands it null.
 */
public final class SmsCountdown {

    /** Seconds left; 60 while no countdown runs. */
    public static int seconds = 60;
    private static LoadingOverListener listener;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            seconds--;
            if (seconds > 0) {
                listener.loadingOver(seconds);
                HANDLER.postDelayed(this, 1000);
            } else {
                seconds = 60;
                LoadingOverListener last = listener;
                listener = null;
                last.loadingOver(null);
            }
        }
    };

    private SmsCountdown() {
    }

    public static void subscribe(LoadingOverListener l) {
        listener = l;
        if (seconds == 60) {
            TICK.run();
        } else {
            l.loadingOver(seconds);
        }
    }
}
