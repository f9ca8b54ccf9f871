/*
 * CoordinatorLayout behavior that moves a bottom LinearLayout in step with the AppBarLayout it
 * depends on, so the bar slides out as the app bar scrolls away.
 */
package com.caldelio.helper.module.news;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomNavBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    public int initialTop = -1;

    public BottomNavBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
        // The app bar's first reported top is kept as the rest position.
        if (initialTop == -1) {
            initialTop = dependency.getTop();
        }

        // Offsets by how far the app bar moved up; e.g. a top going from 0 to -56 gives a
        // translation of 56.
        child.setTranslationY(-dependency.getTop() + initialTop);
        return true;
    }

}
