/*
 * Makes a WebView act as a nested-scrolling child: a vertical finger drag is first offered to the
 * nested scrolling parent, then scrolls the page, and the part the page cannot take is handed back
 * to the parent. onTouchEvent runs this once per gesture. A down event starts a vertical nested
 * scroll, each move runs pre-scroll, own scroll and post-scroll, and up, cancel or a second
 * pointer stop it. lastTouchY, nestedOffsetY and the two scratch arrays carry state between those
 * events. A thin progress bar, updated by the inner chrome client, sits at the top of the visible
 * area.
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

public class NestedScrollWebView extends WebView implements
        NestedScrollingChild {

    /**
     * Every NestedScrollingChild call below is forwarded to this helper. It is created in initView
     * before nested scrolling is enabled, because setNestedScrollingEnabled delegates to it.
     */
    public NestedScrollingChildHelper childHelper;
    /**
     * Scratch arrays reused by every move event, of which only index 1, the vertical value, is
     * read. scrollOffset receives how far the parent moved this view in the window, and
     * scrollConsumed receives how many pixels the parent took.
     */
    public final int[] scrollOffset = new int[2];
    public final int[] scrollConsumed = new int[2];
    public ProgressBar progressBar;

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);

        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        // WebView is an AbsoluteLayout, so the bar is added as a child placed at x 0, y 0, full
        // width and 10 px tall.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 10, 0, 0));
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY,
			boolean consumed) {
		return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return childHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy,
                                           int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                        int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow);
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
        // AbsoluteLayout children are placed in content coordinates. Moving the bar to the scroll
        // position keeps it at the top of the viewport; scrolled to t 500, the bar sits at y 500.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar
                .getLayoutParams();
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public int lastTouchY;
    /**
     * Total vertical shift of this view by the parent during the current gesture. It is added to
     * the event copy so the WebView sees coordinates as if the view had not moved.
     */
    public int nestedOffsetY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // A shifted copy is used so the caller's event keeps its coordinates; the handled cases
        // below recycle it before returning.
        MotionEvent vtev = MotionEvent.obtain(ev);

        final int actionMasked = MotionEventCompat.getActionMasked(ev);
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        int y = (int) ev.getY();
        vtev.offsetLocation(0, nestedOffsetY);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:

                lastTouchY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                vtev.recycle();
                return super.onTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves up: lastTouchY 400 and y 380 give 20.
                int deltaY = lastTouchY - y;
                // The helper leaves the arrays untouched when no parent reacts, and the checks
                // further down still read them, so stale values from the last move are cleared
                // first.
                scrollConsumed[1] = 0;
                scrollOffset[1] = 0;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // The parent took part of the drag first; deltaY 20 with 15 consumed leaves 5
                    // for the page.
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                final int oldY = getScrollY();
                // Subtracting the parent's shift of this view keeps the next delta measured
                // against the finger rather than against the moving view.
                lastTouchY = y - scrollOffset[1];
                // Only the top is clamped here. scrollY 3 with deltaY -10 gives newScrollY 0,
                // dyConsumed -3 and dyUnconsumed -7, and the -7 is passed to the parent.
                final int newScrollY = Math.max(0, oldY + deltaY);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = deltaY - dyConsumed;
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed,
                        scrollOffset)) {
                    lastTouchY -= scrollOffset[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                // The WebView gets the move and scrolls itself only when the parent neither
                // consumed any of it nor moved the view. Otherwise the event goes no further and
                // false is returned.
                if (scrollConsumed[1] == 0 && scrollOffset[1] == 0) {
                    boolean handled = super.onTouchEvent(vtev);
                    vtev.recycle();
                    return handled;
                }
                vtev.recycle();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // A second pointer ends the nested scroll just as up and cancel do, before the
                // WebView handles the event.
                stopNestedScroll();
                boolean handledEnd = super.onTouchEvent(vtev);
                vtev.recycle();
                return handledEnd;

        }

        return false;
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 removes the bar from layout. Any lower value shows the bar again if it was
            // hidden and sets its level.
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
