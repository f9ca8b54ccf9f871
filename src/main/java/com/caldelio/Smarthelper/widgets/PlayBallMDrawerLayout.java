/*
 * A DrawerLayout that tells an optional listener when a touch-up reaches its own onTouchEvent,
 * then handles the event as usual.
 */
package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PlayBallMDrawerLayout extends DrawerLayout {

    public TouchUpListener touchCallback;

    public PlayBallMDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // Only ACTION_UP events that arrive here are reported, and the listener runs before the
        // base class reacts. An up event consumed further down may never reach this method.
        switch (action) {
            case MotionEvent.ACTION_UP:

                if (null != touchCallback) {
                    touchCallback.onTouchUp();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    public void setOnTouchEventCallBackListener(TouchUpListener listener) {
        this.touchCallback = listener;
    }

    public interface TouchUpListener {
        void onTouchUp();
    }
}
