/*
 * Application class that sets up process-wide services at start and holds static state shared
 * across screens. onCreate reads the stored privacy consent, records the context and screen
 * densities, and configures logging, the OkGo HTTP client and two image loaders. Only if consent
 * was given does it start the task service, the version check and the remaining SDKs. getInstance,
 * getAppContext and checkAppVersion rely on the static appContext, so none of them may be used
 * before onCreate. A log id and an API key are kept both in fields and in VooCache, and each is
 * read back lazily.
 */
package com.caldelio.Smarthelper.config;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.AppVersion;
import com.caldelio.Smarthelper.beans.ResultAppVersion;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.Smarthelper.receivers.TaskListenerService;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.Location;
import com.caldelio.helper.config.ActivityStack;
import com.caldelio.helper.network.HttpLoggingInterceptor;

import app.callback2.LoadingOverListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import app.util.ActionRegistry;
import app.util.CrashReporter;
import app.util.ImageCacheManager;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import logging.LogConfig;
import sdk.SdkManager;
import com.lzy.okgo.OkGo;
import interceptor.AuthInterceptor;
import token.ContextTokenProvider;
import channel.ChannelHelper;
import app.im.MessageReceiveListener;
import app.im.UserSession;

public class SmartHelperApplication extends MultiDexApplication {

    /**
     * Set in initDisplayMetrics; null until onCreate has run.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static boolean isReady;

    public static float screenDensity;
    public static float scaledDensity;
    public boolean debug;

    public static List<MatchScoreInfo> matchScoreInfos;

    public static boolean isRegistered;
    public static boolean privacyAgreed;

    /**
     * Set by compareVersion when the server reports a different version code; nothing here sets it
     * back to false.
     */
    public static boolean updateAvailable;
    public static LoadingDialog progressDialog;

    public static StringBuilder stringBuilder = new StringBuilder();

    public static List<MatchScoreInfo> getMatchScoreInfos() {
        return matchScoreInfos;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SmartHelperApplication getInstance() {
        // Valid only after initDisplayMetrics has stored this instance in appContext.
        return (SmartHelperApplication) SmartHelperApplication.appContext;
    }

    public String logId = "";

    public void checkAppVersion() {
        // Four string parameters in fixed positions: the current version code goes in position 1,
        // and the last two are sent empty.
        String[] params = new String[4];
        params[0] = "5";
        params[1] = CommonUtils.getVersionCode(SmartHelperApplication.appContext);
        params[2] = "";
        params[3] = "";
        ActionRegistry.getAppVersionAction().getMessage(SmartHelperApplication.appContext, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                String jsonStr = (String) result;
                // Only a non-null reply containing SUC.01 is parsed; any other reply leaves
                // updateAvailable unchanged.
                if (jsonStr != null && jsonStr.contains("SUC.01")) {
                    ResultAppVersion resultAppVersion = new Gson().fromJson(jsonStr, ResultAppVersion.class);
                    compareVersion(resultAppVersion.Version);
                }
            }
        }, params);
    }

    public final void compareVersion(AppVersion version) {
        if (version == null) {
            return;
        }
        String appVersion = CommonUtils.getVersionCode(SmartHelperApplication.appContext);
        // Any difference in the version code string, older or newer, counts as an update.
        if (!version.VersionCode.equals(appVersion)) {
            updateAvailable = true;
        }
    }

    /**
     * Clears the session and closes every open activity.
     */
    public void clearUserData() {
        // Logout failures are ignored, so the flag is still written and the activities are still
        // closed.
        try {
            UserSession.getInstance().logout2();
        } catch (Exception e) {
        }
        getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("updatebooleanKey", true).apply();
        ActivityStack.getInstance().finishAll(this);
    }

    public SharedPreferences privacyPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read first, because the rest of onCreate branches on it.
        privacyAgreed = readPrivacyFlag();
        // Must come before the debug checks below, because it resets debug to false and stores
        // appContext.
        initDisplayMetrics();
        Logger.setEnabled(debug);
        if (debug) {
            LogConfig.setLogger(new LogConfig.DebugLogger());
        } else {
            LogConfig.setLogger(new LogConfig.SilentLogger() {});
        }
        initHttpClient();
        // Both loaders get the same configuration; one is Universal Image Loader's singleton and
        // the other is ImageCacheManager.
        initImageLoader(getApplicationContext());
        initSecondaryImageLoader(getApplicationContext());
        // Without consent, only logging, the HTTP client and the image loaders are set up.
        // setPrivacyAgreed records consent but does not start these components itself.
        if(privacyAgreed){
            startTaskService();
            checkAppVersion();
            initComponents();
        }else{
            onPrivacyRefused();
        }
        // Created once per process and then reused.
        if(progressDialog == null){
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessageResId(R.string.update_dl_msg);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SdkManager.release();
    }

    public final void initDisplayMetrics() {
        debug=false;
        appContext = this;
        screenDensity = getResources().getDisplayMetrics().density;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
    }

    public final void initHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (debug) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("HttpLog");
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BASIC);
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
        }
        // Each limit is 120 * 1000 ms, which is 120 seconds.
        builder.readTimeout(120 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(120 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(120 * 1000, TimeUnit.MILLISECONDS);
        // In debug builds the logging interceptor is added first, so it sees each request before
        // the auth interceptor handles it.
        builder.addInterceptor(new AuthInterceptor(new ContextTokenProvider(this)));
        // OkGo uses the client built above and retries a failed request once.
        OkGo.getInstance()
                .init(this)
                .setClient(builder.build())
                .setRetryCount(1);
    }


    public boolean readPrivacyFlag(){
        if(privacyPrefs == null){
            privacyPrefs = getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE);
        }
        // A missing key reads as false, so consent counts as refused until setPrivacyAgreed stores
        // true.
        return privacyPrefs.getBoolean("caldelio_privacy_key", false);
    }

    public void setPrivacyAgreed() {
        // Updates the static flag and persists it, opening the preferences first if
        // readPrivacyFlag has not run.
        privacyAgreed = true;
        if(privacyPrefs != null){
            privacyPrefs.edit().putBoolean("caldelio_privacy_key", true).apply();
        } else{
            privacyPrefs = getSharedPreferences("caldelio_privacy", Context.MODE_PRIVATE);
            privacyPrefs.edit().putBoolean("caldelio_privacy_key", true).apply();
        }
    }

    public final void onPrivacyRefused(){
    }

    public final void createLogId(){
        // The id is the current local time in yyyyMMddHHmmss form, 14 digits.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currDate = new Date(System.currentTimeMillis());
        VooCache.get(this).put("logid", formatter.format(currDate));
        // getLogId now finds the stored value and copies it into the field.
        logId = getLogId();
    }

    public final void startTaskService() {
        // Runs only on API levels below 21; on newer releases this does nothing.
        if (Build.VERSION.SDK_INT < 21) {
            Intent service = new Intent(this.getApplicationContext(), TaskListenerService.class);
            startService(service);
        }
    }

    public String getLogId() {

        // If nothing is stored, createLogId writes a timestamp and calls back here. The inner call
        // returns the new value, and this call returns the field that the inner call set.
        String logId = VooCache.get(this).getAsString("logid");
        if(logId == null || logId.equals("")){
            createLogId();
            return this.logId;
        }
        this.logId = logId;
        return logId;
    }
    public String apiKey = "";

    public String getApiKey() {
        // The cache is read while the field is null or empty, so a stored empty key is read again
        // on every call.
        if (apiKey == null || apiKey.equals("")) {
            apiKey = VooCache.get(this).getAsString("myApiKey");
        }
        return apiKey;
    }

    public final void initApiKey() {
        String channelKey = ChannelHelper.getChannel(getApplicationContext());
        // A missing channel is stored as an empty key rather than null.
        if(TextUtils.isEmpty(channelKey)){
            channelKey = "";
        }
        Logger.error(tag, "--->channelKey---->"+channelKey);
        apiKey = channelKey;
        VooCache.get(this).put("myApiKey", apiKey);
    }

    public final String tag = SmartHelperApplication.class.getSimpleName();

    public static void initSecondaryImageLoader(Context context) {
        // LIFO order loads the most recently requested images first; the disk cache holds 30 *
        // 1024 * 1024 = 31,457,280 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(30 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageCacheManager.getInstance().init(config);
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(30 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @SuppressLint("NewApi")
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the name of the running process whose pid matches this one, or null if none
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public void initComponents() {
        // Within onCreate, initDisplayMetrics has just set debug to false, so CrashReporter and
        // Sophix are set up there.
        if (!debug) {
            initLocationHelper();
        }
        // A fresh log id is created on every start.
        createLogId();
        if (!debug) {
            initSophix();
        }
        SdkManager.init(this);
        // The API key is rebuilt from the channel on every start, overwriting the cached one.
        initApiKey();
        initRongIM();
    }

    public final void initLocationHelper() {
        CrashReporter.getInstance().init(getApplicationContext());
    }

    public final void initSophix() {
        String appVersion;
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Falls back to "1.0.0" if the package info cannot be read.
            appVersion = "1.0.0";
        }
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                .setAesKey(null)
                .setEnableDebug(debug)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 补丁加载回调通知
                    }
                }).initialize();
        // Asks for a new patch right after initialisation.
        SophixManager.getInstance().queryAndLoadNewPatch();
    }

    public Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public final void initRongIM() {
        // RongIM is initialised only in the main process, whose name equals the package name, or
        // in the io.rong.push process; getProcessName is queried once for each comparison.
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getProcessName(getApplicationContext()))) {
            RongIM.init(this);
            RongIM.setOnReceiveMessageListener(new MessageReceiveListener());

        }

    }

}
