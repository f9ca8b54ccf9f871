/*
 * A ListView that measures to the full height of all its rows, and whose touch interception is
 * switched from outside.
 */
package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListView extends ListView {
    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context) {
        super(context);
    }

    public boolean intercept = false;

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is returned without calling super. While it is false the list never takes
        // touches away from its rows; while it is true it takes all of them.
        return intercept;
    }

    /**
     * MeasureSpec keeps sizes in 30 bits, so Integer.MAX_VALUE >> 2 is the largest AT_MOST bound.
     * With it, ListView measures every row and reports their total height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       /* 重写onMeasure方法，设置MeasureSpec.AT_MOST模式 */
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
