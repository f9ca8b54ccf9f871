/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: a pie of the set's values from the rotation
   angle, with an optional hole in the middle. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;

public class PieChart extends Chart<PieData> {
    /**
     * Only the hole settings and rotationAngle reach drawData; the percent, text, ring and
     * rotationEnabled settings are stored but read nowhere in this class, unlike the library,
     * where they shape the slice labels, the centre text, the translucent ring and touch rotation.
     */
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean holeTransparent;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private boolean drawCenterText = true;
    private boolean drawSliceText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private int type;

    public PieChart(Context context) {
        super(context);
        renderer = new PieChartRenderer();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new PieChartRenderer();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        renderer = new PieChartRenderer();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        holeTransparent = enabled;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** The fork's chart kind (which stat the pie shows); it changes nothing in the drawing. */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        float sum = set.getYValueSum();
        if (sum <= 0) {
            return;
        }
        float radius = Math.min(content.width(), content.height()) / 2f;
        RectF oval = new RectF(content.centerX() - radius, content.centerY() - radius, content.centerX() + radius, content.centerY() + radius);
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getYVals().size(); i++) {
            float sweep = Math.abs(set.getYVals().get(i).getVal()) / sum * 360f * phaseY;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            // A transparent colour draws nothing, so the slices still fill the middle, whereas the
            // library clears the hole instead.
            paint.setColor(holeTransparent ? Color.TRANSPARENT : Color.WHITE);
            canvas.drawCircle(content.centerX(), content.centerY(), radius * holeRadiusPercent / 100f, paint);
        }
    }
}
