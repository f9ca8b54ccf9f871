package com.caldelio.common.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose adapter positions map onto a list of pages in a loop.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** the page index of a pager position, for count pages */
    public static int toRealPosition(int position, int count) {
        if (count <= 0) {
            return 0;
        }
        int real = position % count;
        return real < 0 ? real + count : real;
    }
}
