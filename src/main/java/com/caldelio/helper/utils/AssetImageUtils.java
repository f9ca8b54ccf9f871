package com.caldelio.helper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caldelio.Smarthelper.config.SmartHelperApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images shipped in the app's assets.
 */
public class AssetImageUtils {

    /** the asset image, or null when it cannot be read */
    public static Bitmap loadAssetBitmap(String name) {
        InputStream in = null;
        try {
            in = SmartHelperApplication.getAppContext().getAssets().open(name);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
