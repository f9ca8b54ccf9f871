/* Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, the fork the app uses), which no registry serves: the fork's second horizontal bar chart class, drawn as HorizontalBarChart. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart2 extends HorizontalBarChart {
    public HorizontalBarChart2(Context context) {
        super(context);
    }

    public HorizontalBarChart2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
