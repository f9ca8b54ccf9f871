/*
 * Clears and measures the app's cache storage: the internal and external cache directories plus
 * the image loader's disk cache directory, with clearAppCache also emptying the loader's memory
 * cache. Both public entry points walk those three roots through the recursive helpers, which
 * descend into subdirectories.
 */
package com.caldelio.helper.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CacheUtils {

    /**
     * 清除App缓存
     */
    public static void clearAppCache(Context context) {
        ImageLoader.getInstance().clearMemoryCache();
        deleteRecursively(context.getCacheDir());
        deleteRecursively(context.getExternalCacheDir());
        deleteRecursively(ImageLoader.getInstance().getDiskCache().getDirectory());
    }

    /**
     * 递归删除文件夹中的所有文件
     */
    public static void deleteRecursively(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
    }

    //获取缓存大小
    public static long getCacheSize(Context context) {
        return getDirectorySize(context.getCacheDir())
                + getDirectorySize(context.getExternalCacheDir())
                + getDirectorySize(ImageLoader.getInstance().getDiskCache().getDirectory());
    }

    public static long getDirectorySize(File dir) {
        long length = 0;
        if (dir.exists()) {
            for (File child : dir.listFiles()) {
                if (child.isDirectory()) {
                    length += getDirectorySize(child);
                } else {
                    length += child.length();
                }
            }
        }
        return length;
    }
}
