/*
 * A ListView that passes horizontal drags to a SwipeItem row so it can open or close its menu,
 * while vertical drags scroll the list. swipeState records the gesture: 0 is undecided, 1 is a
 * horizontal swipe and 2 is a vertical scroll, decided by the first move past a threshold. The
 * touched SwipeItem is kept in swipeItem across gestures. A down on a different row closes an open
 * menu instead of starting a new swipe, while a down on the same row keeps driving it. onMeasure
 * offers an AT_MOST height far larger than any screen, so the list measures to the full height of
 * its rows.
 */
package com.caldelio.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListView;

public class SwipeListView extends ListView {

    public SwipeItem swipeItem;
    public int touchedPosition;
    public int swipeState;
    /**
     * Both thresholds start as dp values and become px in init, so running init again would scale
     * them a second time.
     */
    public int verticalThreshold = 5;
    public int horizontalThreshold = 3;
    public float downX;
    public float downY;
    public Interpolator openInterpolator;
    public Interpolator closeInterpolator;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public final int dpToPx(int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    public final void init() {
        horizontalThreshold = dpToPx(horizontalThreshold);
        verticalThreshold = dpToPx(verticalThreshold);
        swipeState = 0;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks the parents not to intercept on every intercept check; a move that is more vertical
        // than horizontal releases this in onTouchEvent.
        requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in MeasureSpec's size bits.
        int heightMeasureSpecCustom = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecCustom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no tracked item, only ACTION_DOWN is handled here; every other event goes straight
        // to ListView.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && swipeItem == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int oldPos = touchedPosition;
                downX = ev.getX();
                downY = ev.getY();
                swipeState = 0;
                touchedPosition = pointToPosition((int)ev.getX(), (int)ev.getY());
                // Same row as the last gesture while its menu is open: the down goes only to the
                // item and state 1 lets the following moves drive it, and ListView never sees this
                // down.
                if (touchedPosition == oldPos && swipeItem != null && swipeItem.isOpen()) {
                    swipeState = 1;
                    swipeItem.onSwipe(ev);
                    return true;
                }
                // Null when pointToPosition finds no row, and then the instanceof check below
                // fails.
                View view = getChildAt(touchedPosition - getFirstVisiblePosition());
                // A down on another row while a menu is open only closes it and forgets the item;
                // a swipe can start again only from the next down.
                if (swipeItem != null && swipeItem.isOpen()) {
                    swipeItem.closeMenu();
                    swipeItem = null;
                    return super.onTouchEvent(ev);
                }
                if (view instanceof SwipeItem) {
                    swipeItem = (SwipeItem)view;
                }
                if (swipeItem != null) {
                    swipeItem.onSwipe(ev);
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs((ev.getY() - downY));
                float dx = Math.abs((ev.getX() - downX));

                // A mostly vertical drag lets the parents intercept again so they can scroll.
                if (Math.abs(dy) > Math.abs(dx)) {
                    requestDisallowInterceptTouchEvent(false);
                }

                if (swipeState == 1) {
                    if (swipeItem != null) {
                        swipeItem.onSwipe(ev);
                    }
                    return true;
                } else if (swipeState == 0) {
                    // The vertical test runs first. At density 2, the thresholds are 10 px
                    // vertical and 6 px horizontal, so dx 8 with dy 4 becomes a swipe, while dy 12
                    // becomes a scroll.
                    if (Math.abs(dy) > verticalThreshold) {
                        swipeState = 2;
                    } else if (dx > horizontalThreshold) {
                        swipeState = 1;
                    }
                }
                // Undecided and vertical moves fall through to ListView's own scrolling.
                break;
            case MotionEvent.ACTION_CANCEL:
                if (swipeItem != null) {
                    swipeItem.onSwipe(ev);
                }
                // The cancel is forwarded to the item and consumed, so ListView does not see it.
                return true;
            case MotionEvent.ACTION_UP:
                if (swipeState == 1) {
                    if (swipeItem != null) {
                        swipeItem.onSwipe(ev);
                        // An item that ends closed is dropped so the next down starts fresh; an
                        // open item is kept so a down on the same row continues it.
                        if (!swipeItem.isOpen()) {
                            touchedPosition = -1;
                            swipeItem = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }


}
