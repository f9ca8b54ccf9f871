/*
 * Draws the scorecard body's lines, centred text and filled rectangles on a Canvas, using three
 * anti-aliased Paints that initPaints creates. initPaints must run before any draw call, because
 * the Paints are null until then. Each draw call sets its colour, and for lines also the width, on
 * the shared Paint just before drawing, so those settings stay on the Paint until the next call
 * changes them.
 */
package com.caldelio.Smarthelper.voo.live.track.scorecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.caldelio.common.utils.CommonUtils;

public class ScorecardBodyDrawer implements ScorecardDrawI.ScoreCardBodyDraw {
    private Paint mBgPaint, mLinePaint, mTextPaint;

    public ScorecardBodyDrawer() {
    }

    @Override
    public void initPaints(final Context context) {
        mTextPaint = new Paint() {
            {
                setAntiAlias(true);
                // The density-scaled size is truncated to an int before it is applied, so
                // fractional pixels are dropped.
                setTextSize((int) CommonUtils.scaleByDensity(23.0, context));
            }
        };
        mLinePaint = new Paint() {
            {
                setAntiAlias(true);
                setStrokeCap(Paint.Cap.ROUND);
            }
        };
        mBgPaint = new Paint() {
            {
                setAntiAlias(true);
                setStyle(Paint.Style.FILL_AND_STROKE);
            }
        };
    }

    @Override
    public void drawLine(Canvas canvas, float beginX, float beginY, float stopX, float stopY, float lineWidth, int color) {
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(lineWidth);
        canvas.drawLine(beginX, beginY, stopX, stopY, mLinePaint);
    }

    @Override
    public void drawTexts(Canvas canvas, String text, float x, float y, int color) {
        mTextPaint.setColor(color);
        Rect textBound = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), textBound);
        // The text is centred on (x, y) from its measured bounds. For example, a string 40 px wide
        // and 16 px tall drawn at (100, 50) starts at x 80 with its baseline at y 58.
        canvas.drawText(text, x - textBound.width() * 0.5f, y + textBound.height() * 0.5f, mTextPaint);
    }

    @Override
    public void drawBackGround(Canvas canvas, float right, float top, float left, float buttom, int bgColor) {
        mBgPaint.setColor(bgColor);
        // Arguments arrive as right, top, left, bottom and are reordered into Canvas's left, top,
        // right, bottom.
        canvas.drawRect(left, top, right, buttom, mBgPaint);
    }
}
