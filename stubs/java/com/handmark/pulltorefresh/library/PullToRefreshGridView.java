/* Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a GridView with pull-to-refresh. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {
    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // the grid takes the layout's own attributes (numColumns, spacing ...)
        return new GridView(context, attrs);
    }
}
