/*
 * Keeps a child view's top edge aligned with the top of a sibling ViewGroup inside a
 * CoordinatorLayout. Any ViewGroup sibling counts as a dependency, and each time one changes the
 * child is moved by the gap between the two tops.
 */
package com.caldelio.helper.module.news.me;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.common.utils.CommonUtils;

public class FooterNavBehavior extends CoordinatorLayout.Behavior<View> {

    public FooterNavBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof ViewGroup;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Distance that will bring the child's top level with the dependency's top. For example,
        // with dependency top 300 and child top 200 this gives 100, and the child's top and bottom
        // then both move down by 100.
        int childY = dependency.getTop() - child.getTop();
        CommonUtils.logDebug("top " + dependency.getTop() + "child " + child.getTop());
        CommonUtils.logDebug("top b " + (dependency instanceof ViewGroup));
        ViewCompat.offsetTopAndBottom(child, childY);
        return true;
    }
}
