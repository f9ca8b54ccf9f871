package com.caldelio.helper.config;

import android.os.Build;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmartHelperApplication;

import java.util.Locale;

public class AppConfig {

    private static final String API_BASE_URL = "https://service.sample.example/index.php?r=";

    public static int getConfigInteger() {
        // The value comes from the R.integer.app_id resource, not from a constant in this class.
        return SmartHelperApplication.getInstance().getResources().getInteger(R.integer.app_id);
    }

    /** The API base URL; the system property api.base.url points it at another server (stubs/server under tests). */
    public static String getApiBaseUrl() {
        return System.getProperty("api.base.url", API_BASE_URL);
    }

    /**
     * 获取api主机，测试环境使用内网地址
     */
    public static String getApiHost() {
        boolean isTest = SmartHelperApplication.getInstance().debug;
        return isTest ? "192.168.1.150" : "service.sample.example";
    }

    //是否显示国际化界面
    public static String getLanguageFlag() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later, the first locale in the user's list is the one used.
            locale = SmartHelperApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = SmartHelperApplication.getInstance().getResources().getConfiguration().locale;
        }
        // Returns "1" only when the language is zh and the title string is not "语言". Otherwise it
        // returns "0".
        return locale.getLanguage().equalsIgnoreCase("zh") && !SmartHelperApplication.getInstance().getString(R.string.title).equals("语言") ? "1" : "0";
    }

    public static String getServicePhone() {
        return "400-000-0000";
    }

    public static String getOssUrl(String path) {
        // A path longer than 3 characters picks the global host. For example, "abcd" gives
        // global-oss, while "abc" or null gives oss.
        if (isLongEnough(path)) {
            return getImageBaseUrl("https://global-oss.sample.example/");
        }
        return getImageBaseUrl("https://oss.sample.example/");
    }

    /** The image host's base URL; the system property image.base.url points it at another server (stubs/server under tests). */
    public static String getImageBaseUrl(String host) {
        return System.getProperty("image.base.url", host);
    }

    /**
     * True only for a non-null string with more than 3 characters. An empty string or null gives
     * false.
     */
    /** A course with no id has no info page to open. */
    public static boolean isCourseInfoHidden(String courseId) {
        return courseId == null || courseId.trim().isEmpty();
    }

    public static boolean isLongEnough(String str) {
        if (str != null && str.length() > 3) {
            return true;
        }
        return false;
    }

}
