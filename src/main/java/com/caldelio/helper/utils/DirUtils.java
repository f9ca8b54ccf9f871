package com.caldelio.helper.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders.
 */
public class DirUtils {

    /** The folder of that name in the app's cache, made when missing. */
    public static File getOrCreateDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
