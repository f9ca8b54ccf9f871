/*
 * A ListView that never intercepts touch events. Every gesture first goes to the row under the
 * finger, and the list handles only what no row consumes.
 */
package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NonInterceptListView extends ListView {

    public NonInterceptListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NonInterceptListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
