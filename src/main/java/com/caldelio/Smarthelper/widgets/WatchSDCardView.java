/*
 * Draws a single row of cells whose width is three quarters of the usable screen height, and
 * leaves the drawing itself to a GridRenderer. setScores or setTexts stores the data, sets the
 * cell height for that kind of row, and requests a new layout and draw. onDraw passes scores to
 * drawBars when there are any, and otherwise passes texts to drawTicks. The context must be an
 * Activity, because the width is read from it.
 */
package com.caldelio.Smarthelper.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caldelio.common.utils.CommonUtils;

import chart.GridRenderer;
import chart.DefaultGridRenderer;

import java.util.List;

public class WatchSDCardView extends View {

    public Paint textPaint;

    public Paint bgPaint;

    /**
     * Row width in pixels: usable screen height divided by 16 and multiplied by 12, so a height of
     * 1920 gives 1440.
     */
    public float drawHeight;

    /**
     * Height in use, copied from textCellHeight or scoreCellHeight by the setters; it is 0 until
     * either setter runs, and onMeasure then asks for 0.
     */
    public int cellHeight;

    public int textCellHeight;

    public int scoreCellHeight;

    public Context context;

    public GridRenderer renderer;

    /**
     * Text sizes for front-side and back-side text rows, applied to textPaint by setTexts.
     */
    public float h_mTextSize;
    public float l_mTextSize;
    public boolean isFrontSide;

    public List<Integer> holeNum;

    public List<Integer> scores;

    public List<String> texts;

    public WatchSDCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
    }

    public WatchSDCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
    }

    public final void initialize(Context context) {
        this.context = context;
        // Casts context to Activity, so any other kind of context throws ClassCastException here.
        drawHeight = (CommonUtils.getUsableSize((Activity) context).y) / 16f * 12f;
        textCellHeight = (int) CommonUtils.scaleByDensity(60, context);
        scoreCellHeight = (int) CommonUtils.scaleByDensity(76, context);
        renderer = new DefaultGridRenderer();

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize((float) CommonUtils.scaleByDensity(26, context));
        h_mTextSize = (float) CommonUtils.scaleByDensity(26, context);
        l_mTextSize = (float) CommonUtils.scaleByDensity(22, context);
    }

    /**
     * Does not clear texts; onDraw prefers scores whenever this list is non-empty.
     */
    public void setScores(List<Integer> scores, List<Integer> holeNum) {
        this.scores = scores;
        this.cellHeight = scoreCellHeight;
        this.holeNum = holeNum;
        requestLayout();
        invalidate();
    }

    public void setTexts(List<String> data, boolean isFront) {
        this.isFrontSide = isFront;
        this.texts = data;
        this.cellHeight = textCellHeight;
        // The size set here stays on textPaint, so a later setScores also draws with it.
        if (isFrontSide) {
            textPaint.setTextSize(h_mTextSize);
        } else {
            textPaint.setTextSize(l_mTextSize);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As wide as onDraw lays the cells, one cell tall.
        setMeasuredDimension(resolveSize((int) drawHeight, widthMeasureSpec), resolveSize(cellHeight, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (context != null) {
            // Recomputed on every draw so the width follows the current usable screen size.
            drawHeight = (CommonUtils.getUsableSize((Activity) context).y) / 16f * 12f;

        }
        if (scores != null && scores.size() >= 1) {
            renderer.drawBars(canvas, holeNum, scores, drawHeight, cellHeight, textPaint, bgPaint);
        } else if (texts != null && texts.size() >= 1) {
            renderer.drawTicks(canvas, texts, drawHeight, cellHeight, isFrontSide, textPaint, bgPaint);
        }
    }

}
