/*
 * Application class, built on SugarApp, that starts the app-wide services once per process and
 * exposes the running instance and context through statics. onCreate first stores the instance and
 * sets up utilities, then configures two image loaders, sharing, the channel key, the log id,
 * analytics, push and a pre-Lollipop task service. The IM client and its push listener start only
 * in the main or "io.rong.push" process, and hot-patch loading runs last. Open activities are kept
 * in a map keyed by class simple name, so exitApp can finish them all before killing the process.
 * The channel key and log id are both written to DataCache and mirrored in instance fields.
 */
package com.caldelio.Smarthelper.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orm.SugarApp;
import com.taobao.sophix.SophixManager;
import com.tendcloud.tenddata.TCAgent;
import com.caldelio.Smarthelper.receivers.TaskListenerService;
import com.caldelio.Smarthelper.team.im.ImManager;
import com.caldelio.Smarthelper.utils.AppUtils;
import com.caldelio.Smarthelper.utils.CacheImageLoader;
import com.caldelio.common.util.AppHelper;
import com.caldelio.common.util.DataCache;
import com.caldelio.common.util.LogUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SmartHelperAplication extends SugarApp {

    /**
     * onCreate assigns the running application here, so getInstance only constructs a new object
     * when it is called before onCreate has run.
     */
    private static SmartHelperAplication instance = null;
    /**
     * Stays null until onCreate reaches its fourth step, so getAppContext returns null before that
     * point.
     */
    private static Context appContext;
    public static Callback sharedCallback = null;

    public static boolean debugEnabled = false;
    public static StringBuilder logBuilder = new StringBuilder();

    /**
     * Holds the 14-digit yyyyMMddHHmmss stamp taken when the process started, read back from the
     * DataCache key "logid".
     */
    public String logId = "";
    public AppHelper appHelper;
    /**
     * Filled from the display metrics near the end of onCreate, so it reads 0 for any code that
     * runs earlier during startup.
     */
    public static float screenDensity;
    /**
     * 字体密度
     */
    public static float scaledScreenDensity;

    public static SmartHelperAplication getInstance() {
        if (instance == null) {
            synchronized (SmartHelperAplication.class) {
                if (instance == null) {
                    instance = new SmartHelperAplication();
                }
            }
        }
        return instance;
    }

    /**
     * Set by initChannel from the manifest metadata and left empty when no usable channel is
     * found.
     */
    public String channelKey = "";
    private final String logTag = SmartHelperAplication.class.getSimpleName();

    // 管理所有的activity对象
    private Map<String, Activity> activityMap = new LinkedHashMap<>();

    /**
     * 销毁所有的Activity
     */
    public void finishAllActivities() {
        // Finishes activities in the order they were added, because the map is a LinkedHashMap,
        // and leaves every entry in the map afterwards.
        for (Map.Entry<String, Activity> entry : activityMap.entrySet()) {
            entry.getValue().finish();
        }
    }

    /**
     * 添加activity
     */
    public synchronized void addActivity(Activity mActivity) {
        // Keyed by simple class name, so adding a second instance of the same Activity class
        // replaces the earlier entry, and that earlier activity is no longer reachable for
        // finishing.
        if (activityMap != null) {
            activityMap.put(mActivity.getClass().getSimpleName(), mActivity);
        }
    }

    /**
     * 移除activity
     */
    public void removeActivity(String activityName) {
        if (activityMap != null && activityMap.size() > 0) {
            if (activityMap.containsKey(activityName)) {
                // The containsKey check guarantees that remove returns a non-null activity before
                // finish is called on it.
                Activity mActivity = activityMap.remove(activityName);
                mActivity.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so initialization code that calls getInstance receives
        // this object.
        instance = this;
        initUtils();
        appContext = getApplicationContext();
        initImageLoader(getApplicationContext());
        initImageLoaderCache(getApplicationContext());
        ShareSDK.initSDK(this);
        // initChannel runs before initLogId and before the one-argument TCAgent.init below, and it
        // has already called the three-argument TCAgent.init with the channel key.
        initChannel();
        initLogId();

        TCAgent.init(this);//初始化数据统计

        JPushInterface.setDebugMode(false);    // 关闭调试日志
        JPushInterface.init(this);            // 初始化 JPush

        startTaskService();

        // getProcessName is evaluated twice, each time scanning the running processes; any process
        // other than the main package or "io.rong.push" skips the IM setup.
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getProcessName(getApplicationContext()))) {
            /**
             * IMKit SDK调用第一步 初始化
             */
            RongIM.init(this);
            initPushListener();
        }

        // Created after push and IM setup, so nothing earlier in onCreate can use appHelper.
        this.appHelper = new AppHelper(getApplicationContext());

        screenDensity = getResources().getDisplayMetrics().density;
        scaledScreenDensity = getResources().getDisplayMetrics().scaledDensity;
        // Runs as the last step, after every other SDK is initialized.
        initSophix();
    }

    private void initUtils() {
        AppUtils.getInstance().init(this.getApplicationContext());
    }

    public void exitApp() {
        // Releases the IM connection first, then finishes the registered activities, then ends the
        // process through its own pid.
        ImManager.getInstance().release();
        if (activityMap != null && activityMap.size() > 0) {
            finishAllActivities();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public interface Callback {
    }

    private void initPushListener() {
        RongIMClient.setOnReceivePushMessageListener(new PushMessageReceiver());
    }

    public class PushMessageReceiver implements RongIMClient.OnReceivePushMessageListener {

        @Override
        public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {

            // Logs each incoming push notification serialized to JSON and returns true for every
            // message.
            LogUtil.d(logTag, "---onPushEvent--->" + new com.google.gson.e().a(pushNotificationMessage));

            return true;

        }
    }


    private void initLogId() {
        // Produces a 14-character stamp running from the four-digit year down to seconds, stores
        // it in DataCache and then reads it back through getLogId into the field.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        DataCache.getInstance(SmartHelperAplication.this).put("logid", format.format(new Date()));
        logId = this.getLogId();
    }

    public String getLogId() {
        String mLogId = DataCache.getInstance(SmartHelperAplication.this).get("logid");
        // A null or empty cached value makes initLogId write a fresh stamp, and the field that
        // call sets is what gets returned.
        if (mLogId == null || mLogId.equals("")) {
            initLogId();
            return logId;
        }
        logId = mLogId;
        return mLogId;
    }

    public static void initImageLoader(Context context) {
        // Worker threads run at Thread.NORM_PRIORITY - 2, which is 5 - 2 = 3; the size argument is
        // 1024*1024*30 = 31,457,280; LIFO ordering loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .a(Thread.NORM_PRIORITY - 2)
                .a()
                .a(new com.nostra13.universalimageloader.a.a.b.c())
                .b(1024 * 1024 * 30)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .b()
                .c();
        ImageLoader.getInstance().init(config);
    }

    public static void initImageLoaderCache(Context context) {
        // The configuration matches initImageLoader exactly but is applied to the separate
        // CacheImageLoader singleton, so the two loaders keep their own state.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .a(Thread.NORM_PRIORITY - 2)
                .a()
                .a(new com.nostra13.universalimageloader.a.a.b.c())
                .b(1024 * 1024 * 30)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .b()
                .c();
        CacheImageLoader.getInstance().init(config);

    }

    private void initChannel() {
        String channelFromMetadata = null;
        // This local shadows the field and is copied into it only after parsing, so the field
        // never holds a half-parsed value.
        String channelKey = ""; // 真实渠道
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channelFromMetadata = info.metaData.getString("TD_CHANNEL_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The literal "channelkey" is treated as meaning no channel; otherwise the part after the
        // first 'A' is kept, for example "TDA42" splits into ["TD","42"] and yields "42".
        if (channelFromMetadata != null && !channelFromMetadata.equals("channelkey")) {
            channelKey = channelFromMetadata.split("A")[1];
        }


        LogUtil.d(logTag, "--->channelKey---->" + channelKey);

        this.channelKey = channelKey;
        // The same key is stored under "myApiKey" so that other code can read it from DataCache.
        DataCache.getInstance(SmartHelperAplication.this).put("myApiKey", channelKey);

        //数据统计工具
        try {
            // A failure here is only logged, so startup carries on without the analytics channel.
            TCAgent.init(getApplicationContext(),
                    "YOUR_TALKINGDATA_APP_ID", channelKey);
        } catch (Exception e) {
            LogUtil.e(logTag, "initCollectKey comes error in the CaldelioApplication");
        }


    }

    @SuppressLint("NewApi")
    public static String getProcessName(Context context) {
        // Returns the name of the running process whose pid matches this one, or null when no
        // entry in the list matches.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                return processName;
            }
        }
        return processName;
    }

    // 启动任务监听服务
    private void startTaskService() {//V5以下需要
        // The service is started only on API levels below 21.
        if (Build.VERSION.SDK_INT < 21) {
            Intent intent = new Intent(this.getApplicationContext(), TaskListenerService.class);
            this.startService(intent);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
    private void initSophix() {
        // "1.0.0" is the value used when the package lookup throws.
        String appVersion = "1.0.0";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
        }
        final SophixManager instance = SophixManager.getInstance();
        // initialize must run before queryAndLoadNewPatch, which asks for and loads a new patch
        // for this app version.
        instance.setContext(this).setAppVersion(appVersion).setAesKey(null).setEnableDebug(false).initialize();
        instance.queryAndLoadNewPatch();
    }
}
