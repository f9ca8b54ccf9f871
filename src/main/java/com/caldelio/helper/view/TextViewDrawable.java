/*
 * Gives a TextView compound drawables sized from XML attributes instead of their intrinsic sizes.
 * Every size change runs onSizeChanged, which stores the new view size, computes bounds for each
 * present drawable through setDrawableBounds and sets the drawables back. A width or height of 0
 * keeps the drawable's intrinsic value, and topAligned decides how the drawables are offset.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.caldelio.Smarthelper.R;

public class TextViewDrawable extends AppCompatTextView {
    /**
     * Each width and height is in pixels, read from attributes with a default of 0, which means
     * the intrinsic size.
     */
    public int leftWidth;
    public int leftHeight;
    public int topWidth;
    public int topHeight;
    public int rightWidth;
    public int rightHeight;
    public int bottomWidth;
    public int bottomHeight;
    public boolean topAligned = true;
    public boolean shouldResize = false;

    /*TextView宽高*/
    public int viewWidth;
    /**
     * Updated in onSizeChanged before any bounds are computed; viewWidth sets the offset of top
     * and bottom drawables.
     */
    public int viewHeight;

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewDrawable);
        leftWidth = attributes
                .getDimensionPixelSize(R.styleable.TextViewDrawable_leftWidth, 0);
        topWidth = attributes
                .getDimensionPixelSize(R.styleable.TextViewDrawable_topWidth, 0);
        rightWidth = attributes
                .getDimensionPixelSize(R.styleable.TextViewDrawable_rightWidth, 0);
        bottomWidth = attributes
                .getDimensionPixelSize(R.styleable.TextViewDrawable_bottomWidth, 0);
        leftHeight = attributes
                .getDimensionPixelSize(R.styleable.TextViewDrawable_leftHeight, 0);
        topHeight = attributes
                .getDimensionPixelSize(R.styleable.TextViewDrawable_topHeight, 0);
        rightHeight = attributes
                .getDimensionPixelSize(R.styleable.TextViewDrawable_rightHeight, 0);
        bottomHeight = attributes
                .getDimensionPixelSize(R.styleable.TextViewDrawable_bottomHeight, 0);
        topAligned = attributes
                .getBoolean(R.styleable.TextViewDrawable_topAligned, true);
        attributes.recycle();


    }

    /**
     * @param drawable A Drawable being used for the bounds
     * @param location The compound drawable location (0 left, 1 top, 2 right, 3 bottom)
     * @param width    The width of the real drawable
     * @param height   The height of the real drawable
     */
    public final void setDrawableBounds(Drawable drawable, int location, int width, int height) {
        int left;
        int right;
        int top;
        int bottom;
        int baseHeight;
        int baseWidth;
        // A width of 0 falls back to the intrinsic one: leftWidth 0 on a 48-pixel icon gives 48.
        int drawableWidth = width == 0 ? drawable.getIntrinsicWidth() : width;
        int drawableHeight = height == 0 ? drawable.getIntrinsicHeight() : height;

        switch (location) {
            case 0:
            case 2:
                if (!topAligned) {
                    top = 0;
                } else {
                    // With 3 lines of height 40, baseHeight is 120 and top is -60 + 20 = -40,
                    // shifting the drawable up by one line from its default place.
                    baseHeight = getLineCount() * getLineHeight();
                    top = -baseHeight / 2 + getLineHeight() / 2;
                }
                left = 0;
                right = left + drawableWidth;
                bottom = top + drawableHeight;
                break;

            case 1:
            case 3:
                // For top and bottom drawables the flag works the other way round: true gives no
                // offset, false shifts left by half the view width less half the drawable, so
                // viewWidth 300 and width 60 give left -120.
                if (topAligned) {
                    left = 0;
                } else {
                    baseWidth = viewWidth;
                    left = -baseWidth / 2 + drawableWidth / 2;
                }
                top = 0;
                right = left + drawableWidth;
                bottom = top + drawableHeight;
                break;

            default:
                // unknown locations get empty bounds
                left = 0;
                top = 0;
                right = 0;
                bottom = 0;
                break;
        }
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // The array is ordered left, top, right, bottom, matching the location codes 0 to 3.
        final Drawable[] dr = getCompoundDrawables();
        Drawable left = dr[0];
        Drawable top = dr[1];
        Drawable right = dr[2];
        Drawable bottom = dr[3];

        if (left != null) {
            setDrawableBounds(left, 0, leftWidth, leftHeight);
        }
        if (top != null) {
            setDrawableBounds(top, 1, topWidth, topHeight);
        }
        if (right != null) {
            setDrawableBounds(right, 2, rightWidth, rightHeight);
        }
        if (bottom != null) {
            setDrawableBounds(bottom, 3, bottomWidth, bottomHeight);
        }

        // setCompoundDrawables keeps the bounds just set, where the intrinsic-bounds variant would
        // reset them.
        setCompoundDrawables(left, top, right, bottom);
    }
}
