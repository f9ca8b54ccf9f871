/*
 * Glide module that puts Glide's disk image cache in sdcard/VooGolfha/image, limited to
 * 100*1024*1024 bytes, that is 100 MiB.
 */
package com.caldelio.Smarthelper.voo.live.member.list;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

import com.bumptech.glide.module.GlideModule;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class MyGlideCache implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        File cacheFile = new File("sdcard/VooGolfha/image");
        if(!cacheFile.exists()){
            cacheFile.mkdirs();
        }

        // Glide calls applyOptions while building its instance; mkdirs above creates the folder
        // and its parents first.
        builder.setDiskCache(new DiskLruCacheFactory("sdcard/VooGolfha/image", 100*1024*1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
