/*
 * Setters fill fields on one shared instance and return it for chaining. show() copies the fields
 * into a fresh OnekeyShare on each call, and destroy() resets all five fields to null, so one
 * screen's values reach the next caller unless they are replaced.
 */
package com.caldelio.helper.utils;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享工具: a screen sets what to share (title, text, link, image) and then shows the share
 * panel; the settings stay until destroy().
 */
public class ShareUtils {

    /** 分享用的应用图标 */
    public static final String LOGO = "voo.png";

    private static ShareUtils instance;

    private String title;
    private String text;
    private String url;
    private String imagePath;
    private Bitmap logoBitmap;

    private ShareUtils() {
    }

    /**
     * Created on the first call; synchronized so two threads can't each create an instance.
     */
    public static synchronized ShareUtils newInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    /**
     * Replaces all four text fields, imagePath included, but keeps any logo bitmap already set.
     */
    public ShareUtils setShareInf(String title, String text, String url, String imagePath) {
        this.title = title;
        this.text = text;
        this.url = url;
        this.imagePath = imagePath;
        return this;
    }

    public ShareUtils setShareImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ShareUtils setShareLogoBitmap(Bitmap bitmap) {
        this.logoBitmap = bitmap;
        return this;
    }

    /** 显示分享面板 */
    public void show(Context context) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setText(text);
        oks.setUrl(url);
        // A null image path or logo is left unset on the panel rather than passed on.
        if (imagePath != null) {
            oks.setImagePath(imagePath);
        }
        if (logoBitmap != null) {
            oks.setImageData(logoBitmap);
        }
        oks.show(context);
    }

    public void destroy() {
        title = null;
        text = null;
        url = null;
        imagePath = null;
        logoBitmap = null;
    }
}
