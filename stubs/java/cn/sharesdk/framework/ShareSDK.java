/* Stand-in for ShareSDK (a share service no registry serves): it only records that it was set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
