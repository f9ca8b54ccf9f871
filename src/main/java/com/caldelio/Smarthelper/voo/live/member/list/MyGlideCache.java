package com.caldelio.Smarthelper.voo.live.member.list;

import android.content.Context;

import diskcache.DiskCacheFactory;

import java.io.File;

import module.ImageModule;

import imageloader.ImageLoader;
import imageloader.ImageLoaderBuilder;

/**
 * Image disk cache setup. The directory is created first, and the cache is capped at 100*1024*1024
 * = 104,857,600 bytes.
 */
public class MyGlideCache implements ImageModule {
    @Override
    public void applyOptions(Context context, ImageLoaderBuilder builder) {
        File cacheFile = new File("sdcard/VooGolfha/image");
        if(!cacheFile.exists()){
            cacheFile.mkdirs();
        }

        builder.setDiskCache(new DiskCacheFactory("sdcard/VooGolfha/image", 100*1024*1024));
    }

    @Override
    public void registerComponents(Context context, ImageLoader glide) {

    }
}
