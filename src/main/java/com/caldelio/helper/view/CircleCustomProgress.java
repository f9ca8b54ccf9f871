/*
 * A view built from XML (only the attrs constructor exists) that draws a full track ring and, over
 * it, an arc whose sweep is progress/max of a turn; each setter triggers a redraw.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress nears max (the app update's download).
 */
public class CircleCustomProgress extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    public CircleCustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0xFFE0E0E0);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(0xFFDB5424);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = track.getStrokeWidth() / 2;
        // Insetting by half the stroke width keeps the stroke inside the view instead of clipped
        // at its edges.
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, track);
        // The arc starts at -90 degrees, the top; 40 of 100 sweeps 144 degrees. A max of 0 or less
        // counts as 1.
        canvas.drawArc(bounds, -90, 360f * progress / Math.max(1, max), false, arc);
    }
}
