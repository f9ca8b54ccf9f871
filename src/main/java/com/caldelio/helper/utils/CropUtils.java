package com.caldelio.helper.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The system crop request for a square logo: the crop is written to a file in the app's cache,
 * whose Uri stays in lastCropOutput for the result handler to decode.
 */
public class CropUtils {

    public static Uri lastCropOutput;

    /** The crop intent for the image, or null when no installed app can crop. */
    public static Intent createCropIntent(Context context, Uri source) {
        File output = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                "crop_" + System.currentTimeMillis() + ".png");
        lastCropOutput = Uri.fromFile(output);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, lastCropOutput);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }
}
