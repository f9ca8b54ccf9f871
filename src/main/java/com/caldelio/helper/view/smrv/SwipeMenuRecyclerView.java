/*
 * Closes other rows' menus on each touch down, then leaves the event to RecyclerView's normal
 * interception.
 */
package com.caldelio.helper.view.smrv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView of rows that hold a {@link SwipeMenuLayout}: touching the list closes any row's
 * menu that is open, but the one touched.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Null when the touch falls between rows, and then every row's open menu closes.
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != touched) closeMenus(getChildAt(i));
            }
        }
        // Interception stays with RecyclerView; closing menus never consumes the touch.
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Searches depth-first and stops at the first SwipeMenuLayout in each branch, without looking
     * inside it.
     */
    private static void closeMenus(View view) {
        if (view instanceof SwipeMenuLayout) {
            if (((SwipeMenuLayout) view).isMenuOpen()) ((SwipeMenuLayout) view).closeMenu();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) closeMenus(group.getChildAt(i));
        }
    }
}
