/*
 * Draws the view's drawable clipped to a rounded rectangle. onDraw turns the drawable into a
 * bitmap, stretches it to the view's exact size, and fills a rounded-rect path with a clamped
 * bitmap shader, so the image shows only inside the path. The shared paint keeps its shader
 * between draws. cornerRadius starts at 14 and is read on every draw; setCornerRadius stores a new
 * value and invalidates so the change is drawn.
 */
package com.caldelio.Smarthelper.mine.mymatch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带有圆角的ImageView
 */
public class RoundedRectImageView extends ImageView {

	//绘制圆角用的画笔
    public Paint paint;
    //圆角半径。
    public float cornerRadius;

    public RoundedRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // One paint is built here and reused by every onDraw; anti-aliasing smooths the curved
        // corner edges.
        paint = new Paint();
        paint.setAntiAlias(true);
        cornerRadius = 14f;
    }

    /**
     * @param rect view上的区域
     * @param rx 角的半径
     */
    public final Path buildRoundRectPath(RectF rect, float rx)
    {
        // The radius is capped at half the shorter side, so opposite corners never overlap; e.g. a
        // 100x40 rect asked for 30 gets 20, which makes both short ends full half-circles.
        Path path = new Path();
        //半径的选择
        rx = Math.min(rx, Math.min(rect.width() / 2, rect.height() / 2));
        path.addRoundRect(rect, rx, rx, Path.Direction.CW);
        return path;
    }

    /**
     * Returns the drawable's own bitmap when it has one, with no copy. Otherwise the drawable is
     * rendered at its intrinsic size into a new ARGB_8888 bitmap. It returns null when either
     * intrinsic dimension is not positive, as with drawables that report -1.
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns src itself when the size already matches, otherwise a filtered scaled copy, so
     * callers can compare identity to learn whether a new bitmap was made. Aspect ratio is not
     * kept: 200x100 drawn into 100x100 is squeezed horizontally.
     */
    public final Bitmap scaleBitmap(Bitmap src, int w, int h) {
        if (src.getWidth() != w || src.getHeight() != h) {
            return Bitmap.createScaledBitmap(src, w, h, true);
        }
        return src;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // A zero-sized view has nothing to scale to, and createScaledBitmap rejects a zero width
        // or height.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // 获取drawable的bitmap对象
        Bitmap b = drawableToBitmap(drawable);
        if (b == null) {
            return;
        }

        //缩放处理
        Bitmap bitmap = scaleBitmap(b, getWidth(), getHeight());

        // The bitmap already matches the view size and the path lies inside it, so CLAMP
        // edge-stretching never shows and the shader fills the path exactly.
        final BitmapShader mBitmapShader =
                new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setShader(mBitmapShader);


        // Only the path area is painted and super.onDraw is not called, so the ImageView's
        // scaleType and image matrix have no effect here.
        canvas.drawPath(buildRoundRectPath(new RectF(0, 0, getWidth(), getHeight()), cornerRadius),
                paint);

        // Only a scaled copy made here is recycled, and only on a software canvas, which has
        // already drawn it. b may belong to the drawable itself.
        if (bitmap != b && !canvas.isHardwareAccelerated()) {
            bitmap.recycle();
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }
}
