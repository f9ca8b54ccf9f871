/*
 * Pages between images; the override below keeps ViewPager's normal swipe handling but turns an
 * IllegalArgumentException during interception into a plain refusal.
 */
package com.caldelio.Smarthelper.voochat.weibo.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图的 ViewPager：缩放手势时 ViewPager 可能抛出的 IllegalArgumentException 被吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
