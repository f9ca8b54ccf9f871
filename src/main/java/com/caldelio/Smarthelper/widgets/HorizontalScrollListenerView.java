/*
 * A HorizontalScrollView subclass whose touch and scroll-change overrides pass straight to the
 * base class, so it scrolls exactly like a plain HorizontalScrollView.
 */
package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollListenerView extends HorizontalScrollView {
    /**
     * Both constructors take an AttributeSet, matching the signatures used when a view is inflated
     * from a layout.
     */
    public HorizontalScrollListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollListenerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallbacks(ScrollCallbacks scrollCallbacks) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public interface ScrollCallbacks {
    }
}
