/*
 * Decides whether the current device is supported. a() returns true when flag a is set or when b()
 * finds no block. Blocks come first from model/SDK pairs registered through a(String, int), then
 * from system properties read reflectively. Entries therefore need to be registered before a() is
 * called.
 */
package com.taobao.sophix.e;

import android.os.Build;
import android.text.TextUtils;

import com.taobao.sophix.b.b_2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class j_2 {
    private static boolean a;

    public static class a_2 {
        String a;
        int b;

        public a_2(String modelName, int sdkVersion) {
            this.a = modelName;
            this.b = sdkVersion;
        }
    }

    private static List<a_2> b = new ArrayList();

    public static void a(String modelName, int sdkVersion) {
        d_2.b("SupportUtils", "addModelToBlackList", "modelName", modelName, "sdkVersion", Integer.valueOf(sdkVersion));
        a_2 modelEntry = new a_2(modelName, sdkVersion);
        b.add(modelEntry);
    }

    private static boolean b() {
        String modelName = Build.MODEL;
        int sdkVersion = Build.VERSION.SDK_INT;
        // An entry ("X", 0) blocks model X on any SDK, while ("X", 23) blocks it only on SDK 23.
        // Model names must match exactly.
        for (a_2 model : b) {
            // an entry with sdk version 0 matches every version
            if ((sdkVersion == model.b || model.b == 0) && modelName.equals(model.a)) {
                return true;
            }
        }
        // These property checks run only when no list entry matched. Any exception is caught, and
        // the device then counts as supported.
        try {
            Method nativeGet = g_2.a(Class.forName("android.os.SystemProperties"), "get", String.class);
            String res = (String) nativeGet.invoke(null, new Object[]{"ro.yunos.version"});
            if (!TextUtils.isEmpty(res)) {
                d_2.c("SupportUtils", "isInBlackList", new Object[]{"", res});
                if (Build.VERSION.SDK_INT < 21) {
                    d_2.e("SupportUtils", "isInBlackList", "don't support this yun os device");
                    return true;
                }
            }
            // On SDK 23 with b_2.f false, only the exact text "true" blocks.
            if (Build.VERSION.SDK_INT == 23 && !b_2.f) {
                res = (String) nativeGet.invoke(null, new Object[]{"dalvik.vm.usejit"});
                if (!TextUtils.isEmpty(res) && res.equals("true")) {
                    d_2.e("SupportUtils", "isInBlackList", "don't support art device with jit enabled of low version");
                    return true;
                }
            }
        } catch (Exception e) {
            d_2.b("SupportUtils", "isInBlackList", e, new Object[0]);
        }
        return false;
    }

    /**
     * Nothing is cached, so b() is re-evaluated on every call.
     */
    public static boolean a() {
        return a || !b();
    }
}
