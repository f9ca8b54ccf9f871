package com.caldelio.helper.utils;

import android.content.Context;

import java.io.File;

/**
 * 目录工具: the app's own folders under files/caldelio/.
 */
public class DirUtils {

    /** files/caldelio/&lt;name&gt;, created when missing */
    public static File getOrCreateDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), "caldelio/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
