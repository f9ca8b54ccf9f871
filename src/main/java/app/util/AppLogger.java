/*
 * Static wrappers that pass a tag and message to android.util.Log at debug, info, warn or error
 * level; log and debug both write at debug level, and the Throwable form of error matches
 * logThrowable.
 */
package app.util;

import android.util.Log;

/**
 * App-wide log calls with a tag, written through {@link android.util.Log}.
 */
public class AppLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
