/*
 * The image draws first and the label over it, so the band is only a text area, with no fill.
 * Position and padding come from setLabelPosition. Padding is used as pixels, while band sizes are
 * in dp and the text size in sp, all read again on every draw.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button with a word: the view's content description is drawn as a label in a band on
 * one side of the image (0 left, 1 top, 2 right, 3 bottom), the band labelHeight dp tall (or
 * labelWidth dp wide on the left and right), inset by the given padding.
 */
public class LabelImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Any value other than 0, 1 or 2 acts as bottom, which is also the default.
     */
    private int position = 3;
    private int padLeft, padTop, padRight, padBottom;
    private float labelWidth = 14;
    private float labelHeight = 14;
    /**
     * A value of 0 or less means the text size is derived from the band in onDraw.
     */
    private float labelTextSize;

    public LabelImageView(Context context) {
        super(context);
    }

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelPosition(int position, int left, int top, int right, int bottom) {
        this.position = position;
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        invalidate();
    }

    public void setLabelWidth(float dp) {
        labelWidth = dp;
        invalidate();
    }

    public void setLabelHeight(float dp) {
        labelHeight = dp;
        invalidate();
    }

    public void setLabelTextSize(float sp) {
        labelTextSize = sp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (label == null || label.length() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Left and right bands use labelWidth, top and bottom bands use labelHeight; the other
        // side spans the view less its padding. Example: bottom, 14 dp at density 2, a height of
        // 100 px and no padding give a band from 72 to 100.
        float band = (position == 0 || position == 2 ? labelWidth : labelHeight) * density;
        float left = padLeft, top = padTop, right = getWidth() - padRight, bottom = getHeight() - padBottom;
        if (position == 0) {
            right = left + band;
        } else if (position == 1) {
            bottom = top + band;
        } else if (position == 2) {
            left = right - band;
        } else {
            top = bottom - band;
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Without a set size the text is 80% of the smaller of the band height and 14 dp: for a 28
        // px band at density 2 that is 22.4 px.
        paint.setTextSize(labelTextSize > 0 ? labelTextSize * getResources().getDisplayMetrics().scaledDensity
                : Math.min(bottom - top, 14 * density) * 0.8f);
        // The baseline is the band centre minus half of descent plus ascent; with an ascent of -20
        // and a descent of 5 it sits 7.5 px below the centre.
        canvas.drawText(label.toString(), (left + right) / 2, (top + bottom) / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
