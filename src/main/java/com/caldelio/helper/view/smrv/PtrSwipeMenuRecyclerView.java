/*
 * Swaps the refreshable list of the pull-to-refresh base for a SwipeMenuRecyclerView built from
 * the same attributes.
 */
package com.caldelio.helper.view.smrv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

/**
 * Pull-to-refresh around a {@link SwipeMenuRecyclerView}.
 */
public class PtrSwipeMenuRecyclerView extends PullToRefreshRecyclerView {

    public PtrSwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        recyclerView = new SwipeMenuRecyclerView(context, attrs);
        // Stores the list in the inherited field and gives it the refresh_recyclerview id, so
        // lookups by that id find it.
        recyclerView.setId(R.id.refresh_recyclerview);
        return recyclerView;
    }
}
