/*
 * A 40 dp square RelativeLayout holding a 20 dp dot image at its centre, whose picture switches
 * between two drawables by mode. Touches on it are replayed onto the view set with setTouchTarget,
 * converted into that view's own coordinates. Every setX or setY call reports the resulting
 * position to a listener.
 */
package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;

public class GpsDotView extends RelativeLayout {

    private ImageView centerImageView;
    /**
     * These sizes are static, so every instance shares the values written by the most recent
     * single-argument constructor call.
     */
    public static int DO_WITH_HEIGHT;
    private static int DO_WITH_HEIGHT_IV;
    private Context context;
    private View touchTarget;
    private PositionChangedListener positionChangedListener;
    private boolean isRealtimeMode = true;

    public GpsDotView(Context context) {
        super(context);
        this.context = context;
        DO_WITH_HEIGHT = CommonUtils.dpToPx(context, 40);
        DO_WITH_HEIGHT_IV = CommonUtils.dpToPx(context, 20);
        // Only this constructor sizes the view and creates centerImageView, which setGpsMode then
        // requires.
        setParamCreatIV();
    }

    public GpsDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setParamCreatIV() {
        LayoutParams layoutParamsbt = new LayoutParams(DO_WITH_HEIGHT, DO_WITH_HEIGHT);
        // The view sets its own 40 dp square layout params here, before any parent adds it.
        this.setLayoutParams(layoutParamsbt);

        LayoutParams layoutParamsIv = new LayoutParams(DO_WITH_HEIGHT_IV, DO_WITH_HEIGHT_IV);
        centerImageView = new ImageView(context);
        centerImageView.setImageResource(R.drawable.icon_gps_center_dot);
        layoutParamsIv.addRule(CENTER_IN_PARENT, TRUE);
        centerImageView.setLayoutParams(layoutParamsIv);

        addView(centerImageView);
    }

    public boolean isRealtimeMode() {
        return isRealtimeMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchTarget != null) {
            int coors[] = new int[2];
            int targetCoors[] = new int[2];
            getLocationOnScreen(coors);
            touchTarget.getLocationOnScreen(targetCoors);
            // The offset converts from this view's coordinates to the target's. With this view at
            // screen (300, 500), the target at (0, 200) and a touch at (10, 10), the target sees
            // (310, 310).
            float xc = coors[0] - targetCoors[0];
            float yc = coors[1] - targetCoors[1];
            event.offsetLocation(xc, yc);
            try {
                return touchTarget.onTouchEvent(event);
            } finally {
                // The finally block undoes the offset even if the target throws, so the caller
                // gets the event back unchanged.
                event.offsetLocation(-xc, -yc);
            }
        }
        // Without a target the event is not consumed.
        return false;
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setGpsMode(boolean isRealtime) {
        isRealtimeMode = isRealtime;
        if (isRealtimeMode) {
            centerImageView.setImageResource(R.drawable.icon_gps_center_dot);
        } else {
            centerImageView.setImageResource(R.drawable.icon_gps_dot_icon);
        }
    }

    public void setOnPositionChangedListener(PositionChangedListener positionChangedListener) {
        this.positionChangedListener = positionChangedListener;
    }

    public void setTouchTarget(View touchTarget) {
        this.touchTarget = touchTarget;
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        if (positionChangedListener != null) {
            // Reports the new x together with the current y, after the base class has moved the
            // view.
            positionChangedListener.onPositionChanged(x, getY());
        }
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        if (positionChangedListener != null) {
            positionChangedListener.onPositionChanged(getX(), y);
        }
    }

    public interface PositionChangedListener {
        void onPositionChanged(float x, float y);
    }
}
