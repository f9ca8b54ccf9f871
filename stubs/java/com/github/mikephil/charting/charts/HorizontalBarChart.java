/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: bars lying from the left edge, one row an
   x index; the fork can leave out the value text. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    private boolean drawSpace = true;
    private boolean drawOffset = true;
    private boolean drawValueText = true;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawSpace(boolean enabled) {
        drawSpace = enabled;
    }

    public void setDrawOffset(boolean enabled) {
        drawOffset = enabled;
    }

    public void setDrawValueText(boolean enabled) {
        drawValueText = enabled;
    }

    @Override
    protected boolean drawValueLabels() {
        return drawValueText;
    }

    @Override
    protected float barSpan(RectF content) {
        return content.width();
    }

    @Override
    protected RectF barRect(RectF content, int i, int count, float length) {
        float slot = content.height() / Math.max(1, count);
        float gap = drawSpace ? slot * 0.15f : 0f;
        float top = content.top + i * slot + gap;
        return new RectF(content.left, top, content.left + length, top + slot - 2 * gap);
    }
}
