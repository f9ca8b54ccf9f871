/*
 * Reports whether the app may post notifications by asking AppOpsManager, through reflection, for
 * the notification op's mode for this app's uid and package.
 */
package com.caldelio.helper.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtils {
    @SuppressLint("NewApi")
    public static boolean areNotificationsEnabled(Context ctx) {
        AppOpsManager mAppOps = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = ctx.getApplicationInfo();
        String pkg = ctx.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean canPush = false;
        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            // OP_POST_NOTIFICATION is read as a static field, so the argument passed to get is
            // ignored.
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any reflection or invocation failure lands in
            // the catch and leaves the result false.
            canPush = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canPush;
    }
}
