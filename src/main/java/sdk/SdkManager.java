/*
 * Starts the share, analytics and push SDKs with the application, and keeps the application so
 * release can later stop push.
 */
package sdk;

import android.app.Application;

import channel.ChannelHelper;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import com.tendcloud.tenddata.TCAgent;

/** Starts the third-party SDKs (share, analytics, push) once privacy consent is given, and stops them. */
public final class SdkManager {

    private static Application application;

    private SdkManager() {
    }

    public static void init(Application app) {
        application = app;
        ShareSDK.initSDK(app);
        TCAgent.init(app, "YOUR_TALKINGDATA_APP_ID", ChannelHelper.getChannel(app));
        JPushInterface.setDebugMode(false);
        JPushInterface.init(app);
    }

    /**
     * Only push is stopped; a second call, or one made before init, does nothing because the
     * application is cleared.
     */
    public static void release() {
        if (application != null) {
            JPushInterface.stopPush(application);
            application = null;
        }
    }
}
