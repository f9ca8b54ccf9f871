/*
 * A HorizontalScrollView that hides its horizontal scroll bar. Scrolling and over-scroll handling
 * otherwise come straight from the base class.
 */
package com.caldelio.Smarthelper.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * The only constructor takes an AttributeSet, which matches how views are inflated from a
     * layout.
     */
    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setHorizontalScrollBarEnabled(false);
    }

    public void setOnScrollToTop(ScrollToTopListener onScrollToTop) {

    }

    public void setOnScrollToBottomLintener(ScrollToBottomListener onScrollToBottomLintener) {

    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public interface ScrollToBottomListener {

    }

    public interface ScrollToTopListener {

    }
}
