/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: a bar chart: one bar an entry, rising from the bottom. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    protected boolean drawBarShadow;
    protected boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** The slot of x index i, and the bar's length for a value. */
    protected RectF barRect(RectF content, int i, int count, float length) {
        float slot = content.width() / Math.max(1, count);
        float left = content.left + i * slot + slot * 0.15f;
        return new RectF(left, content.bottom - length, left + slot * 0.7f, content.bottom);
    }

    protected float barSpan(RectF content) {
        return content.height();
    }

    protected boolean drawValueLabels() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float density = getResources().getDisplayMetrics().density;
        float max = yMax();
        int count = mData.getXValCount();
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getYVals().size(); i++) {
                BarEntry e = set.getYVals().get(i);
                RectF bar = barRect(content, e.getXIndex(), count, e.getVal() / max * barSpan(content) * phaseY);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                // drawBarShadow is stored but no shadow is ever drawn. MPAndroidChart, when the
                // flag is set, greys the whole slot behind each bar.
                canvas.drawRect(bar, paint);
                if (drawValueLabels() && set.isDrawValuesEnabled() && set.getYVals().size() <= maxVisibleValueCount) {
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextSize(set.getValueTextSize() * density);
                    // The value text sits at the bar's centre whatever drawValueAboveBar says.
                    // MPAndroidChart places it above the bar, which is its default.
                    canvas.drawText(formatValue(set, e, s), bar.centerX(), bar.centerY(), textPaint);
                }
            }
        }
    }
}
