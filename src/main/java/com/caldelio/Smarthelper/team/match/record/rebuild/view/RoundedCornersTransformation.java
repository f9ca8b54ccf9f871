/*
 * Glide transformation that redraws the source bitmap through a clamped BitmapShader into a
 * rounded rectangle inset by margin on every side. The output keeps the source's width and height,
 * and is taken from Glide's BitmapPool when one is free.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation: draws the image with rounded corners of the given radius, inset by margin
 * (player avatars of the team-match record screens).
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        ALL
    }

    /**
     * Radius and margin are in pixels of the source bitmap.
     */
    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // A pooled bitmap is reused when one of this size and config exists; otherwise a new one
        // is created.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // With a 100x100 source and margin 4, the rectangle spans 4 to 96 on both axes, and its
        // corners are rounded by radius.
        new Canvas(result).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id includes radius and margin, so Glide caches each setting apart; radius 10 with
        // margin 0 gives the class name followed by "10,0".
        return getClass().getName() + radius + "," + margin;
    }
}
