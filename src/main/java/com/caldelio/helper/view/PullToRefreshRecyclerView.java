/*
 * Plugs a RecyclerView into PullToRefreshBase as its content view. For vertical pulls it tells the
 * base whether the list sits at its first or last item, so a pull can begin. Both readiness checks
 * read the adapter and layout manager at call time. Helper methods reduce the per-span positions
 * of a staggered grid to a single first or last position. Only a refresh in pull-from-start mode
 * reaches the registered OnPullToRefreshListener.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.Smarthelper.R;

/**
 * 封装了RecyclerView的PullToRefreshRecyclerView
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public RecyclerView recyclerView;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(R.id.refresh_recyclerview);
        return recyclerView;
    }

    public final int findFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        // Other layout managers yield 2, which isReadyForPullStart treats as not being at the
        // start.
        int result = 2;
        if (layoutManager instanceof LinearLayoutManager) {
            result = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one position per span, and the smallest of them is the
            // first visible item overall.
            result = findMinValue(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
        }
        return result;
    }

    public final int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        // Other layout managers yield -1.
        int result = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            result = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            result = findMaxValue(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        }
        return result;
    }

    /**
     * Expects at least one element, since the first element is read before the loop.
     */
    public final int findMaxValue(int[] sourceArr) {
        int max = sourceArr[0];
        for (int item : sourceArr) {
            if (item > max)
                max = item;
        }
        return max;
    }

    public final int findMinValue(int[] sourceArr) {
        int min = sourceArr[0];
        for (int item : sourceArr) {
            if (item < min)
                min = item;
        }
        return min;
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    public boolean isReadyForPullEnd() {
        boolean result = true;
        RecyclerView.Adapter mAdapter = recyclerView.getAdapter();
        // A missing or empty adapter counts as ready in both directions, so a pull can start on an
        // empty list.
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            result = true;
        } else {
            int lastItemPosition = mAdapter.getItemCount() - 1;
            int lastVisiblePosition = findLastVisiblePosition(recyclerView.getLayoutManager());
            // Passes when the last or second-to-last item is visible. With 20 items
            // lastItemPosition is 19, and a last visible position of 18 or 19 qualifies.
            if (lastVisiblePosition >= lastItemPosition - 1) {
                // Children are counted from the first visible item. With first 12 and last 19, the
                // child at index 7 is compared against the list's bottom edge; a null child means
                // not ready.
                final int childIndex = lastVisiblePosition - findFirstVisiblePosition(recyclerView.getLayoutManager());
                final View childView = recyclerView.getChildAt(childIndex);
                result = childView != null && childView.getBottom() <= recyclerView.getBottom();
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean isReadyForPullStart() {
        boolean result = true;
        RecyclerView.Adapter mAdapter = recyclerView.getAdapter();
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            result = true;
        } else {
            int firstVisiblePosition = findFirstVisiblePosition(recyclerView.getLayoutManager());
            // The first or second item qualifies, and then the view at child index 0 must not sit
            // above the list's top edge.
            if (firstVisiblePosition <= 1) {
                final View firstVisibleChild = recyclerView.getChildAt(0);
                result = firstVisibleChild != null && firstVisibleChild.getTop() >= recyclerView.getTop();
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
        // Pull-from-end refreshes run only the base behaviour and do not call the listener.
        if (getCurrentMode() == Mode.PULL_FROM_START) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    public interface OnPullToRefreshListener {
        void onRefresh();
    }

    public OnPullToRefreshListener listener;

    public void setOnPullToRefreshListener(OnPullToRefreshListener l) {
        listener = l;
    }
}
