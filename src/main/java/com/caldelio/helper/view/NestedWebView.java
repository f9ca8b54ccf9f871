/*
 * Makes a WebView act as a nested-scrolling child with a progress bar pinned to the top of the
 * visible area. On each move the vertical drag is first offered to the parent, the WebView then
 * receives the move itself, and the remaining delta is reported to the parent afterwards. A down
 * event starts a vertical nested scroll and up or cancel stop it; lastTouchY and nestedOffsetY
 * carry state between events and are reset per gesture. On every scroll change an optional
 * ProgressWebView.ScrollListener receives the new position, the scaled content height and the
 * direction.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.widgets.ProgressWebView;

public class NestedWebView extends WebView implements NestedScrollingChild {

    public NestedScrollingChildHelper childHelper;
    public final int[] scrollOffset = new int[2];
    public final int[] scrollConsumed = new int[2];

    public ProgressBar progressBar;

    /**
     * Optional; while it is null, onScrollChanged reports nothing.
     */
    public ProgressWebView.ScrollListener scrollListener;

    public void setScrollListener(ProgressWebView.ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        // Uses the platform WebView style as the default style attribute.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must exist before setNestedScrollingEnabled runs, since that method forwards to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView is an AbsoluteLayout, so the bar is placed at x 0, y 0, full width and 10 px
        // tall, and onScrollChanged moves it with the scroll.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 10, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar
                .getLayoutParams();
        // Children are placed in content coordinates, so following the scroll position keeps the
        // bar at the top of the viewport.
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);
        // True when the vertical position grew since the last callback (oldt 100 to t 140); false
        // for no change or a decrease.
        boolean isScrollTop = (t - oldt > 0);

        if (scrollListener != null) {
            // Content height is multiplied by the current zoom scale and truncated to int, which
            // gives it the same pixel units as the scroll position t.
            scrollListener.onScroll(t, (int) (getContentHeight() * getScale()), isScrollTop);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public int lastTouchY;
    public int nestedOffsetY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A copy shifted by nestedOffsetY is handed to the WebView. Every case leaves the switch
        // and reaches the single recycle at the end.
        MotionEvent vtev = MotionEvent.obtain(ev);
        int actionMasked = MotionEventCompat.getActionMasked(vtev);
        boolean r = false;

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // Read before the shift, so y is the raw finger position.
        int y = (int) vtev.getY();
        vtev.offsetLocation(0, nestedOffsetY);

        switch (actionMasked) {
            // Falls through into the pointer-down case, which only breaks. A pointer-down event
            // therefore never reaches the WebView and returns false.
            case MotionEvent.ACTION_DOWN:
                r = super.onTouchEvent(vtev);
                lastTouchY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // lastTouchY 400 and y 380 give 20, a drag toward the content below.
                int deltaY = lastTouchY - y;

                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastTouchY = y - scrollOffset[1];
                }

                // Every move reaches the WebView, whether or not the parent consumed part of it.
                r = super.onTouchEvent(vtev);

                // deltaY now holds what is left after the pre-scroll, and it is reported to the
                // parent as unconsumed.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastTouchY -= scrollOffset[1];
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The WebView sees the end of the gesture before the nested scroll is stopped.
                r = super.onTouchEvent(vtev);
                stopNestedScroll();
                break;

        }
        vtev.recycle();
        return r;
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 removes the bar from layout. Lower values show the bar again if it was hidden
            // and set its level.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

}
