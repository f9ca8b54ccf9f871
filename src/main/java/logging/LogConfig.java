/*
 * Holds one process-wide Sink that callers fetch with getLogger. It starts silent, and setLogger
 * swaps it for every later caller, for example for a DebugLogger that writes to logcat.
 */
package logging;

import android.util.Log;

/** Where the app's log lines go: to logcat in debug builds, nowhere otherwise. */
public final class LogConfig {

    public interface Sink {
        void log(int priority, String tag, String msg);
    }

    /**
     * An empty anonymous subclass is needed because SilentLogger is abstract; it drops every line.
     */
    private static Sink logger = new SilentLogger() {};

    private LogConfig() {
    }

    public static void setLogger(Sink sink) {
        logger = sink;
    }

    public static Sink getLogger() {
        return logger;
    }

    public static class DebugLogger implements Sink {
        @Override
        public void log(int priority, String tag, String msg) {
            // priority is an android.util.Log level such as Log.DEBUG.
            Log.println(priority, tag, msg);
        }
    }

    public abstract static class SilentLogger implements Sink {
        @Override
        public void log(int priority, String tag, String msg) {
        }
    }
}
