/*
 * Reacts to package and locale broadcasts. When this app's own package is replaced, it sets the
 * "booleanKey" flag in the "login" preferences to false. When the app's package is removed, it
 * sends an event log through ActionRegistry. On a locale change, it clears the user data held by
 * the application.
 */
package com.caldelio.Smarthelper.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.CommonUtils;

import app.util.ActionRegistry;

public class InOrUnstallReceiver extends BroadcastReceiver {

    public final String prefixPackage = "package:";
    public final String actionPackageReplaced = "android.intent.action.PACKAGE_REPLACED";
    public final String actionPackageRemoved = "android.intent.action.PACKAGE_REMOVED";
    public final String actionLocaleChanged = "android.intent.action.LOCALE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(actionPackageReplaced)) {// 更新
            // The data string of a package broadcast has the form package: followed by the package
            // name, so adding this app's own name to the prefix matches only broadcasts about this
            // app.
            if (intent.getDataString().equals(prefixPackage + CommonUtils.getPackageName(context))) {
                context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("booleanKey", false).commit();
            }
        } else if (intent.getAction().equals(actionPackageRemoved)) {//意外情况：卸载
            if (intent.getDataString().equals(prefixPackage + CommonUtils.getPackageName(context))) {
                ActionRegistry.getEventLogAction().getMessage(context, null,"9000");
            }
        } else if (intent.getAction().equals(actionLocaleChanged)) {
            SmartHelperApplication.getInstance().clearUserData();
        }
    }
}
