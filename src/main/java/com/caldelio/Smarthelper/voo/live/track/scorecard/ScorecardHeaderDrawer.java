/*
 * Draws the scorecard header with three Paints whose colours, stroke width and text size are all
 * fixed when initPaints runs. Each Paint is built with an initializer block inside an anonymous
 * subclass. The line and background colours are read from this drawer's constants through the
 * static getters, because those blocks run inside the Paint subclass. initPaints must be called
 * before any draw method, since the Paints are null until then. The draw methods only issue Canvas
 * calls and change no Paint state.
 */
package com.caldelio.Smarthelper.voo.live.track.scorecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.caldelio.common.utils.CommonUtils;

public class ScorecardHeaderDrawer implements ScorecardDrawI.ScoreCardHeaderDraw {
    private final float LINEWIDTH = 2f;
    private final int TEXTCOLOR = Color.BLACK;
    private final int BGCOLOR = Color.parseColor("#716D65");
    private final int LINECOLOR = Color.parseColor("#eeeeee");
    private Paint mTextPaint;
    private Paint mLinePaint, mBgPaint;

    public ScorecardHeaderDrawer() {

    }

    @Override
    public void initPaints(final Context context) {
        mTextPaint = new TextPaint(){
            {
                setAntiAlias(true);
                setColor(TEXTCOLOR);
                // The text size is scaled by display density through CommonUtils and truncated to
                // an int, giving smaller text than the body's size of 23.
                setTextSize((int) CommonUtils.scaleByDensity(18.0, context));
            }
        };
        mLinePaint = new Paint(){
            {
                setAntiAlias(true);
                // ScorecardHeaderDrawer.this points to the enclosing drawer, so the colour
                // constant comes from the drawer and not from the Paint being built.
                setColor(getLineColor(ScorecardHeaderDrawer.this));
                setStrokeWidth(LINEWIDTH);
            }
        };
        mBgPaint = new Paint(){
            {
                setAntiAlias(true);
                setColor(getBgColor(ScorecardHeaderDrawer.this));
                setStyle(Paint.Style.FILL_AND_STROKE);
            }
        };
    }

    @Override
    public void drawLine(Canvas canvas, float beginX, float beginY, float stopX, float stopY) {
        canvas.drawLine(beginX, beginY, stopX, stopY, mLinePaint);
    }

    @Override
    public void drawTexts(Canvas canvas, String text, float x, float y) {
        Rect textBound = new Rect();
        // The measured bounds are used to centre the text on (x, y), the same centring the body
        // drawer uses.
        mTextPaint.getTextBounds(text, 0, text.length(), textBound);
        // 以文字边界居中绘制
        canvas.drawText(text, x - textBound.width() * 0.5f, y + textBound.height() * 0.5f, mTextPaint);
    }

    @Override
    public void drawBackGround(Canvas canvas, float right, float top, float left, float buttom) {
        // The edges arrive as right, top, left, bottom and are passed to Canvas as left, top,
        // right, bottom.
        canvas.drawRect(left, top, right, buttom , mBgPaint);
    }

    public static int getBgColor(ScorecardHeaderDrawer drawer){
        return drawer.BGCOLOR;
    }

    public static int getLineColor(ScorecardHeaderDrawer drawer){
        return drawer.LINECOLOR;
    }
}
