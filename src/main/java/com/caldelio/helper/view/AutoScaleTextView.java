/*
 * A TextView that shrinks its text size in whole-pixel steps until the text fits the view's width,
 * bounded by styleable maximum and minimum sizes. Size and text changes both route through
 * fitTextToWidth, which measures with a separate Paint so trial sizes don't touch the drawn text.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

public class AutoScaleTextView extends TextView {

    public Paint paint;
    public float maxTextSize, minTextSize;

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);
        // In pixels; defaults are 48 and 0.
        maxTextSize = a.getDimension(R.styleable.AutoScaleTextView_maxTextSize, 48);
        minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, 0);
        a.recycle();
        initPaint();
    }

    public final void initPaint() {
        // Starts from the view's current paint settings, such as typeface, so measurements match
        // what is drawn.
        paint = new Paint();
        paint.set(this.getPaint());
    }

    public final void fitTextToWidth(String text, int viewWidth) {
        float size = 0;
        // Width is 0 before layout, so calls made then leave the text size alone.
        if (viewWidth > 0) {
            int availableWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
            size = maxTextSize;
            paint.setTextSize(size);
            // Example: max 48, min 0, 250 px available: size drops by 1 px at a time from 48 until
            // the text measures at most 250; reaching the minimum stops the loop at exactly min.
            while ((size > minTextSize) && (paint.measureText(text) > availableWidth)) {
                --size;
                if (size <= minTextSize) {
                    size = minTextSize;
                    break;
                }
                paint.setTextSize(size);
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextToWidth(this.getText().toString(), w);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        String string = text.toString();
        fitTextToWidth(string, this.getWidth());
    }
}
