/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: a View that draws its ChartData plainly
   into its content area (the view less the viewport offsets), with "no data" text until data is set, and grows
   the values in over animateY/animateXY's duration. Touch, zoom and highlighting are settings only. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected String description = "Description";
    protected String noDataText = "No chart data available.";
    protected String noDataTextDescription;
    protected boolean touchEnabled = true;
    protected boolean highlightPerTap = true;
    protected int maxVisibleValueCount = 100;
    protected float dragDecelerationFrictionCoef = 0.9f;
    protected final Legend legend = new Legend();
    protected DataRenderer renderer = new DataRenderer();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float phaseY = 1f;
    private float[] offsets;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    /**
     * The description is stored but onDraw never paints it. MPAndroidChart draws it in the chart's
     * lower right corner.
     */
    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** Clears (null) or sets the highlighted values; this stand-in draws no highlight. */
    public void highlightValues(Object[] highs) {
        invalidate();
    }

    /**
     * The legend is handed out only for its settings. onDraw never draws it, unlike
     * MPAndroidChart, which draws it beside the data.
     */
    public Legend getLegend() {
        return legend;
    }

    public DataRenderer getRenderer() {
        return renderer;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public void animateY(int durationMillis) {
        animate(durationMillis);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        // Only the y phase grows here, over the longer of the two durations. MPAndroidChart's
        // animateXY also grows an x phase, which reveals the data from left to right over
        // durationMillisX.
        animate(Math.max(durationMillisX, durationMillisY));
    }

    private void animate(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    protected String formatValue(DataSet<? extends Entry> set, Entry e, int setIndex) {
        ValueFormatter f = set.getValueFormatter();
        if (f != null) {
            return f.getFormattedValue(e.getVal(), e, setIndex, viewPortHandler);
        }
        float v = e.getVal();
        return v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Without setViewPortOffsets the margins are a fixed 15 dp on each side. MPAndroidChart
        // works its offsets out from the axes, labels and legend.
        float[] o = offsets != null ? offsets : new float[]{15 * density, 15 * density, 15 * density, 15 * density};
        viewPortHandler.setContentRect(o[0], o[1], getWidth() - o[2], getHeight() - o[3]);
        RectF content = viewPortHandler.getContentRect();
        if (mData == null || mData.getDataSetCount() == 0) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(12 * density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + 16 * density, textPaint);
            }
            return;
        }
        drawData(canvas, content);
    }

    /** Draws the data into the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);
}
