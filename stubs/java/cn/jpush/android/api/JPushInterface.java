/* Stand-in for the JPush SDK (a push service no registry serves): no push arrives here. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean debug;
    private static boolean started;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        started = true;
    }

    public static void stopPush(Context context) {
        started = false;
    }
}
