/*
 * Draws a battery outline with a side cap and up to five filled segments for the charge level.
 * onSizeChanged computes the body, first-segment and cap rectangles from the view size, setPower
 * maps a percentage to a segment count and colour, and onDraw paints from those shared fields.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {

    public Paint borderPaint, fillPaint;
    public Rect bodyRect, segmentRect, capRect;
    public int segmentGap, segmentWidth;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // strokeWidth is declared below, but its initialiser runs before this constructor body, so
        // it is already 2 here.
        borderPaint.setStrokeWidth(strokeWidth);

        bodyRect = new Rect();

        fillPaint = new Paint(borderPaint);
        fillPaint.setStyle(Paint.Style.FILL);

        segmentRect = new Rect();
        capRect = new Rect();
    }

    /**
     * Example for 100 x 50: cap width 10, body 86 x 46, gap 5, segment width (86 - 30) / 5 = 11;
     * the body's right edge is then reset to 2 + 55 + 30 = 87 to hug the rounded segments, and the
     * cap spans x 87 to 97, y 13 to 38.
     */
    public final void layoutRects(int w, int h) {
        int capWidth = w / 10;
        int bodyWidth = w - capWidth - strokeWidth * 2;
        int bodyHeight = h - strokeWidth * 2;
        bodyRect.left = strokeWidth;
        bodyRect.top = strokeWidth;
        bodyRect.right = bodyRect.left + bodyWidth;
        bodyRect.bottom = bodyRect.top + bodyHeight;

        segmentGap = w / 20;
        segmentRect.left = bodyRect.left + segmentGap;
        segmentRect.top = bodyRect.top + segmentGap;
        segmentWidth = (bodyWidth - segmentGap * 6) / 5;
        segmentRect.right = segmentRect.left + segmentWidth;
        segmentRect.bottom = segmentRect.top + bodyHeight - segmentGap * 2;

        bodyRect.right = bodyRect.left + segmentWidth * 5 + segmentGap * 6;

        int capHeight = w / 4;
        capRect.left = bodyRect.right;
        capRect.top = bodyRect.top + bodyHeight / 2 - capHeight / 2;
        capRect.right = capRect.left + capWidth;
        capRect.bottom = capRect.top + capHeight;

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(bodyRect, borderPaint);

        // The loop moves segmentRect right one slot per level, so it is rewound to the first slot
        // on each draw.
        segmentRect.left = bodyRect.left + segmentGap;
        segmentRect.right = segmentRect.left + segmentWidth;
        for (int i = 0; i < level; i++) {
            canvas.drawRect(segmentRect, fillPaint);
            segmentRect.left += segmentGap + segmentWidth;
            segmentRect.right = segmentRect.left + segmentWidth;
        }

        canvas.drawRect(capRect, borderPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutRects(w, h);
    }

    public int level = 5;
    public int strokeWidth = 2;

    public void setPower(int power) {
        if (power < 0) power = 0;
        if (power >= 100) power = 99;
        if (power < 20) {
            borderPaint.setColor(Color.RED);
            fillPaint.setColor(Color.RED);
        } else {
            borderPaint.setColor(Color.WHITE);
            fillPaint.setColor(Color.WHITE);
        }
        // After clamping to 0..99, 1-19 give 1 segment, 20-39 give 2, up to 80-99 giving 5; e.g.
        // 45 gives 3, and exactly 0 gives none.
        level = power / 20 + 1;
        if(power==0){
            level=0;
        }
        invalidate();
    }

}
