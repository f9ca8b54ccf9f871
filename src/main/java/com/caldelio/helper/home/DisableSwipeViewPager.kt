/*
 * A ViewPager that ignores touch input, so pages change only when code selects them.
 */
package com.caldelio.helper.home

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class DisableSwipeViewPager : ViewPager {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * Not intercepting leaves touches to child views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
