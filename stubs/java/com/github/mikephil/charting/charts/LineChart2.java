/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: the fork's second line chart class, drawn as LineChart. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class LineChart2 extends LineChart {
    public LineChart2(Context context) {
        super(context);
    }

    public LineChart2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Charts cut into pages: each page but the last leaves out its last point, the next page's first. */
    public void setLastVisiable(boolean visible) {
        lastPointVisible = visible;
        invalidate();
    }

    /** Drops the data before the chart is taken off the screen. */
    public void releaseMemory() {
        clear();
    }
}
