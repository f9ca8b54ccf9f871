/*
 * HorizontalScrollView that lets its content be dragged past either end by up to 200 dp, while
 * vertical overscroll stays as the caller passes it.
 */
package com.caldelio.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ElasticHorizontalScrollView extends HorizontalScrollView {

	public Context context;
	// HorizontalScrollView允许的最大划过距离
	public int maxOverscroll;

	public ElasticHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initOverscroll();
	}

	public ElasticHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initOverscroll();
	}

	/** 初始化允许的划过最大距离 */
	public final void initOverscroll() {
		float density = context.getResources().getDisplayMetrics().density;
		// 200 dp is converted to pixels once, at construction; on a screen with density 2.0 the
		// limit is 400 pixels.
		maxOverscroll = (int) (200 * density);
	}

	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only the horizontal overscroll limit is replaced, and every other argument passes
		// through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverscroll,
				maxOverScrollY, isTouchEvent);
	}
}
