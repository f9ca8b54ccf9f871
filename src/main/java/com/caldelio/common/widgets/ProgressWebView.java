/*
 * Adds a horizontal ProgressBar as a child view, and drives it from the page load progress through
 * its own WebChromeClient. It forwards each scroll to one optional listener.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.caldelio.Smarthelper.R;

/**
 * WebView with a thin loading bar on top; a ScrollListener hears of each scroll with the page
 * height and whether the page is back at its top.
 */
public class ProgressWebView extends WebView {

    public interface ScrollListener {
        void onScroll(int currentY, int contentHeight, boolean scrolledDown);
    }

    private final ProgressBar progressBar;
    private ScrollListener scrollListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_states));
        // These are WebView's absolute-position params: full width, 6 px high, placed at x 0, y 0.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        // A WebView holds only one chrome client, so calling setWebChromeClient later replaces
        // this one and the bar stops updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows during loading and hides once progress reaches 100.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // getContentHeight is in CSS pixels, so it is multiplied by the zoom scale to get view
            // pixels. The flag is true only when t grew: oldt 120 and t 150 give true, while 150
            // to 120 gives false.
            scrollListener.onScroll(t, (int) (getContentHeight() * getScale()), t - oldt > 0);
        }
    }
}
