/*
 * Shows a countdown as formatted remaining time over a painted background. Call setDuration and
 * setListener before startAnimation. A ValueAnimator then drives onAnimationUpdate, which
 * recomputes remainingTime from the elapsed play time and redraws until the run ends and onTimeout
 * fires. The idle field is shared state: stopAnimation, onClick and the end of a run reset it, so
 * a new run can start. The drawing geometry is taken once from the view's size, just before the
 * first draw.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.caldelio.common.utils.CommonUtils;

import timer.DefaultTimerPainter;
import timer.TimerListener;
import timer.TimerPainter;

public class TimerView extends TextView implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {

    public float radius;
    public float centerX;
    public float centerY;

    public float duration = 0;
    public long durationMillis = 0;
    public float remainingTime;

    public TimerPainter progressDrawer;
    public RectF arcBounds;
    public Paint ringPaint;
    public Paint textPaint;
    public Paint backgroundPaint;

    public Context context;
    public ValueAnimator animator;

    public TimerListener listener;
    public ViewTreeObserver.OnPreDrawListener preDrawListener;

    public final int minValue = 0;
    public final int maxValue = 1;
    /**
     * maxValue (1) marks the view as idle and free to start, and minValue (0) marks a running
     * countdown.
     */
    public int idle = maxValue;

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        this.setOnClickListener(this);
        this.context = context;
        final int strokeWidth = CommonUtils.dpToPx(context, 3.0f);
        // Measures the view once, before its first draw, to size the ring
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // For a 200 px wide view with a 6 px stroke, radius is 100 and arcBounds runs from
                // (6, 6) to (194, 194), a square inset by the stroke on each side.
                radius = getWidth() / 2;
                centerX = (getRight() - getLeft()) / 2;
                centerY = (getBottom() - getTop()) / 2;
                arcBounds = new RectF(
                        0 + strokeWidth / 1,
                        0 + strokeWidth / 1,
                        radius * 2 - strokeWidth,
                        radius * 2 - strokeWidth);
                // Removing itself limits this to one run, so later size changes do not recompute
                // the geometry, and returning true lets the draw go ahead.
                getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        progressDrawer = new DefaultTimerPainter();

        ringPaint = new Paint() {
            {
                setAntiAlias(true);
                setStyle(Style.STROKE);
                setStrokeWidth(strokeWidth);
            }
        };

        textPaint = new Paint() {
            {
                setAntiAlias(true);
                setColor(Color.WHITE);
                setTextSize(CommonUtils.dpToPx(context, 30.0f));
            }
        };

        backgroundPaint = new Paint() {
            {
                setAntiAlias(true);
                setStyle(Style.FILL_AND_STROKE);
                setColor(Color.parseColor("#b4b4b4"));
            }
        };
    }

    public void startAnimation() {
        // Does nothing unless the view is idle and a listener is set, so a call during a running
        // countdown, or before setListener, is ignored.
        if (idle == maxValue && listener != null) {
            listener.onTimerStart();
            // Only the animator's timing matters here, because onAnimationUpdate reads the elapsed
            // play time and not the animated value.
            animator = ValueAnimator.ofFloat(duration, 0);
            animator.setDuration(durationMillis);
            animator.addUpdateListener(this);
            animator.start();
            idle = minValue;
        }
    }

    public void stopAnimation() {
        idle = maxValue;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // With a duration of 5000 and 1200 ms played, remainingTime is 3800.
        remainingTime = duration - animator.getCurrentPlayTime();
        // The idle check stops redraws once stopAnimation or onClick has reset idle.
        if (remainingTime >= 0 && idle == minValue) {
            invalidate();
        }
        if (animator.getAnimatedFraction() >= 1f) {
            // Resetting idle before onTimeout lets the listener start a new run from inside the
            // callback.
            idle = maxValue;
            if (listener != null) {
                listener.onTimeout();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking always reports onSkip when a listener is set, even when no countdown is
        // running.
        idle = maxValue;
        if (animator != null) {
            animator.cancel();
        }
        if (listener != null) {
            listener.onSkip();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Relies on the pre-draw listener having filled arcBounds, centerX and centerY before this
        // first draw.
        progressDrawer.drawBackground(canvas, arcBounds, backgroundPaint);
        progressDrawer.drawText(canvas, progressDrawer.formatTime(remainingTime), centerX, centerY, textPaint);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Both fields take the same value, so duration counts milliseconds, matching the
        // animator's length and play time.
        this.durationMillis = duration;
        progressDrawer.setTotalTime(this.duration);
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

}
