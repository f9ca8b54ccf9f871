/*
 * Draws its image as a circle inside a square view, over a filled background disc that carries a
 * drop shadow. onMeasure fixes the square size and derives center and innerRadius from it and from
 * padding; onDraw reads those values every frame, so it depends on a measure pass having run. Each
 * draw turns the drawable into a bitmap, crops it to a centred square and scales it to fit
 * innerRadius less twice the border width. It then masks the bitmap to a circle using SRC_IN on
 * bitmapPaint and paints it centred over the disc.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;

public class RoundImageView extends AppCompatImageView {

    /**
     * 画笔
     */
    public Paint bitmapPaint;

    /**
     * 背景画笔
     */
    public Paint circlePaint;

    /**
     * 圆的半径
     */
    public int innerRadius;
    public int outerRadius;

    /**
     * 中点坐标
     */
    public int center;

    /**
     * view 边长
     */
    public int size;

    /**
     * 圆环与边缘的间距
     */
    public int padding;

    /**
     * 阴影宽度
     */
    public int borderWidth;

    /**
     * 背景色
     */
    public int backgroundColor;

    public Xfermode xfermode;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        // The defaults are 10 px padding, 8 px border width and a dark grey colour.
        padding = a.getDimensionPixelOffset(R.styleable.RoundView_roundPadding, 10);
        borderWidth = a.getDimensionPixelOffset(R.styleable.RoundView_roundWidth, 8);

        backgroundColor = a.getColor(R.styleable.RoundView_roundBackground, Color.DKGRAY);

        a.recycle();

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A zero border width leaves the paint without a shadow and the view on its default layer
        // type.
        if (borderWidth != 0) {
            // 设置阴影
            circlePaint.setShadowLayer(borderWidth, borderWidth * 0.5f, borderWidth * 0.5f, 0xFF000000);
            // Shadow layers on shapes are not drawn under hardware acceleration on older API
            // levels, so the view is rendered in software.
            setLayerType(View.LAYER_TYPE_SOFTWARE, circlePaint);
            setImageAlpha(0xfe);
        }
    }

    private Bitmap getRectBitmap() {
        // Null when there is no drawable or it cannot be rasterised; onDraw then draws nothing.
        Bitmap src = drawableToBitmap(getDrawable());
        if (src == null)
            return null;

        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result;
        // Crops the centred square of the shorter side; 300 x 200 gives a 200 x 200 bitmap
        // starting at x 50.
        if (width >= height)
            result = Bitmap.createBitmap(src, (width - height) / 2, 0, height, height);
        else
            result = Bitmap.createBitmap(src, 0, (height - width) / 2, width, width);
        return result;
    }

    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        else if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable hands back its own bitmap without any drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // Drawables without an intrinsic size, such as a plain colour reporting -1, have no size
        // to draw at and yield null.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0)
            return null;

        try {
            Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth,
                    intrinsicHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public final Bitmap toCircleBitmap(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // The mask circle is inset by borderWidth from half the bitmap's shorter side.
        float radius = Math.min(source.getWidth() / 2F, source.getHeight() / 2F) - borderWidth;
        float x = source.getWidth() / 2F;
        float y = source.getHeight() / 2F;
        canvas.drawCircle(x, y, radius, bitmapPaint);
        // SRC_IN keeps the source only where the circle was painted. The mode is reset afterwards
        // because the same paint draws the next frame's circle, which needs plain drawing.
        bitmapPaint.setXfermode(xfermode);
        canvas.drawBitmap(source, 0, 0, bitmapPaint);

        bitmapPaint.setXfermode(null);
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {

        circlePaint.setColor(backgroundColor);

        Bitmap rectBitmap = getRectBitmap();

        if (rectBitmap == null)
            return;

        int rectWidth = rectBitmap.getWidth();
        int rectHeight = rectBitmap.getHeight();

        int bitmapBorderWidth = borderWidth * 2;

        // With size 100, padding 10 and borderWidth 8, innerRadius is 40 and this gives (40 - 16)
        // * 2 = 48, which is used as the side length of the scaled image.
        float radius = (innerRadius - bitmapBorderWidth) * 2;

        float scaleWidth = (radius / rectWidth);
        float scaleHeight = (radius / rectHeight);
        // For the square crop both factors are equal; for a 200 px crop the scale is 48 / 200 =
        // 0.24.
        float scale = Math.min(scaleWidth, scaleHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap scaleBitmap = Bitmap.createBitmap(rectBitmap, 0, 0, rectWidth, rectHeight, matrix, true);
        Bitmap circleBitmap = toCircleBitmap(scaleBitmap);

        // Centres the scaled bitmap on (center, center); a 48 px bitmap in a 100 px view starts at
        // 26.
        float left = center - scaleBitmap.getWidth() / 2F;
        float top = center - scaleBitmap.getHeight() / 2F;

        // In the example above the background disc radius is 50 - 12 = 38.
        float radiusCircle = center - borderWidth * 1.5f;
        canvas.drawCircle(center, center, radiusCircle, circlePaint);
        canvas.drawBitmap(circleBitmap, left, top, null);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 宽
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        size = widthSize;

        // AT_MOST and UNSPECIFIED both give a fixed 100 px square; the height spec is never
        // consulted.
        if (widthMode != MeasureSpec.EXACTLY) {
            size = 100;
        }

        setMeasuredDimension(size, size);

        // 中点坐标
        center = size / 2;
        innerRadius = center - padding;
        outerRadius = size - padding;
    }

    public void setBackground(int backgroundColor) {
        // Only stores the colour; onDraw applies it to circlePaint on its next pass.
        this.backgroundColor = backgroundColor;
    }

    public void setPadding(int padding) {
        // The value is passed through CommonUtils.dpToPx, and the new padding takes effect when
        // onMeasure next recomputes innerRadius.
        this.padding = CommonUtils.dpToPx(padding);
    }
}
