package com.caldelio.helper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caldelio.Smarthelper.config.SmartHelperApplication;

import java.io.IOException;
import java.io.InputStream;

/** Pictures shipped in the app's assets. */
public final class AssetImageUtils {

    private AssetImageUtils() {
    }

    /** The asset decoded, or null when it can't be read. */
    public static Bitmap loadAssetBitmap(String name) {
        try (InputStream in = SmartHelperApplication.getAppContext().getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
