/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: a line chart: each data set a polyline
   (smoothed when cubic) over the x indexes, filled below when asked, with its values above the points. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    /** False leaves out the last point of each line (the fork's LineChart2.setLastVisiable). */
    protected boolean lastPointVisible = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        // Only the x axis is drawn. The y axes are never painted, unlike MPAndroidChart, which
        // draws the left and right axis labels when they are enabled.
        drawXAxis(canvas, content);
        float density = getResources().getDisplayMetrics().density;
        int n = Math.max(1, mData.getXValCount() - 1);
        float max = yMax();
        List<LineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            float[] xs = new float[entries.size()];
            float[] ys = new float[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                xs[i] = content.left + e.getXIndex() * content.width() / n;
                ys[i] = content.bottom - e.getVal() / max * content.height() * phaseY;
            }
            Path line = new Path();
            line.moveTo(xs[0], ys[0]);
            for (int i = 1; i < xs.length; i++) {
                if (set.isDrawCubicEnabled()) {
                    float dx = (xs[i] - xs[i - 1]) * set.getCubicIntensity();
                    line.cubicTo(xs[i - 1] + dx, ys[i - 1], xs[i] - dx, ys[i], xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[xs.length - 1], content.bottom);
                fill.lineTo(xs[0], content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < xs.length; i++) {
                if (!lastPointVisible && i == xs.length - 1) {
                    break;
                }
                if (set.isDrawCirclesEnabled()) {
                    // Circles take the line's colour, left in paint by the stroke above, and a
                    // fixed 4 dp radius. MPAndroidChart uses the set's own circle colour and
                    // radius.
                    canvas.drawCircle(xs[i], ys[i], 4 * density, paint);
                }
                if (set.isDrawValuesEnabled() && entries.size() <= maxVisibleValueCount) {
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextSize(set.getValueTextSize() * density);
                    canvas.drawText(formatValue(set, entries.get(i), s), xs[i], ys[i] - 6 * density, textPaint);
                }
            }
        }
    }
}
