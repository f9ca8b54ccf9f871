/*
 * Wraps a sticky-header list in the pull-to-refresh base. It tells that base when a pull may start
 * by checking the inner ListView's edges.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A StickyListHeadersListView with pull to refresh (the round list grouped by year).
 */
public class PullToRefreshStickyListView extends PullToRefreshBase<StickyListHeadersListView> {

    public PullToRefreshStickyListView(Context context) {
        super(context);
    }

    public PullToRefreshStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs is not passed on, so XML attributes reach only this wrapper and not the list.
        return new StickyListHeadersListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView().getWrappedList();
        // && binds tighter than ||. An empty list is always ready; otherwise the first item must
        // be position 0 and its top must not sit above the top padding. The child-count test comes
        // first, so getChildAt(0) is never null here.
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView().getWrappedList();
        // For example, with a list height of 800 and a bottom padding of 0, the last item shown
        // must be the final adapter item and must end at y ≤ 800.
        return list.getChildCount() == 0 || list.getLastVisiblePosition() >= list.getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }
}
