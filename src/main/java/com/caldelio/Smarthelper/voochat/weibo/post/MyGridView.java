/*
 * A GridView whose measured height covers all of its rows instead of being bounded by the height
 * its parent offers.
 */
package com.caldelio.Smarthelper.voochat.weibo.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context paramContext, AttributeSet paramAttributeSet,
                      int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    // measure with an unbounded height so every row is laid out
    @Override
    public void onMeasure(int paramInt1, int paramInt2) {
        // The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits.
        // Integer.MAX_VALUE itself would not fit in the remaining bits.
        super.onMeasure(paramInt1, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * LayoutInflater calls this two-argument constructor when the view is declared in XML.
     */
    public MyGridView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }
}
