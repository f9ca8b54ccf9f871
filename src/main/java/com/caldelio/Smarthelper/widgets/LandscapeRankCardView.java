/*
 * Draws either bars from two integer lists or a row of text labels, handing the drawing itself to
 * a BarRenderer. The renderer receives a scale factor, an item height and three paints. setLabels
 * and setValues store the data, pick the text size and item height, and request a redraw. onDraw
 * recomputes the scale from the current usable screen size on every pass. It draws bars whenever
 * the second list is non-empty.
 */
package com.caldelio.Smarthelper.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caldelio.common.utils.CommonUtils;

import chart.BarRenderer;
import chart.DefaultBarRenderer;

import java.util.List;

public class LandscapeRankCardView extends View {

    public Paint strokePaint;
    public int smallItemHeight, largeItemHeight;
    public List<String> labels;
    public List<Integer> firstList;
    public List<Integer> secondList;
    public Paint fillPaint, textPaint;
    public int rankType;
    public BarRenderer renderer;
    public Context context;
    public int contentHeight; // small, large
    public float textSizeSmall, textSizeLarge, textSizeMedium;

    public float scaleFactor;
    public final int smallItemBase = 40;
    public final int largeItemBase = 75;
    /**
     * scaleFactor = longer usable side / (125 × 125) × (90 × 90). A 1920 px side gives 1920 /
     * 15625 × 8100 ≈ 995.3.
     */
    public final float baseRange = (float) (125 * 125);
    public final float baseScale = 90 * 90;

    public final String TAG = LandscapeRankCardView.class.getSimpleName();

    public LandscapeRankCardView(Context context) {
        super(context);
        initialize(context);
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
    }

    public LandscapeRankCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
    }

    public LandscapeRankCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
    }

    public final void initialize(Context context) {
        this.context = context;
        updateScale();
        textSizeMedium = (float) CommonUtils.scaleByDensity(24, context);
        textSizeSmall = (float) CommonUtils.scaleByDensity(24, context);
        textSizeLarge = (float) CommonUtils.scaleByDensity(30, context);

        smallItemHeight = (int) CommonUtils.scaleByDensity(smallItemBase, context);
        largeItemHeight = (int) CommonUtils.scaleByDensity(largeItemBase, context);
        renderer = new DefaultBarRenderer();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSizeSmall);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
    }

    public final void updateScale() {
        // The context is cast to Activity, so this view must be created with an Activity context
        // or the cast throws ClassCastException.
        int w = CommonUtils.getUsableSize((Activity) context).x;
        int h = CommonUtils.getUsableSize((Activity) context).y;
        // Taking the longer side keeps the scale the same in portrait and landscape.
        w = w > h ? w : h;
        // A zero size leaves the previous factor in place, which is 0 until a non-zero size has
        // been seen.
        if (w != 0) scaleFactor = w / baseRange * baseScale;
    }

    public void setLabels(List<String> labels, int type) {
        rankType = type;
        this.labels = labels;
        // Labels always use the small item height, while values use the large one.
        this.contentHeight = smallItemHeight;
        // Types other than 0, 1 and 3 keep whatever text size was set last. Medium and small are
        // both scaled from 24.
        switch (type) {
            case 0: {
                textPaint.setTextSize(textSizeSmall);
                break;
            }
            case 1: {
                textPaint.setTextSize(textSizeMedium);
                break;
            }
            case 3: {
                textPaint.setTextSize(textSizeLarge);
                break;
            }
        }
        invalidate();
    }

    /**
     * The argument for the second list comes first. Any non-empty second list makes onDraw draw
     * bars and ignore the labels.
     */
    public void setValues(List<Integer> second, List<Integer> first) {
        this.firstList = first;
        this.secondList = second;
        this.contentHeight = largeItemHeight;
        textPaint.setTextSize(textSizeLarge);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != context) updateScale();
        if (null != secondList && secondList.size() >= 1) {
            renderer.drawBars(canvas, firstList, secondList, scaleFactor, contentHeight, textPaint, fillPaint, strokePaint);
        } else if (null != labels && labels.size() >= 1) {
            renderer.drawAxisLabels(canvas, labels, scaleFactor, contentHeight, rankType, textPaint, fillPaint, strokePaint);
        }
    }
}
