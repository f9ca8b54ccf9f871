/*
 * Measures the list with an AT_MOST height of Integer.MAX_VALUE >> 2, so it reports the full
 * height of all rows instead of scrolling, e.g. inside a scrolling parent.
 */
package com.caldelio.Smarthelper.voo.live.track;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，显示全部条目
        int expandSpec =MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
