/*
 * Slides a view off the bottom by its own height once a vertical nested scroll travels farther
 * than that height in one direction, and slides it back when the scroll turns the other way.
 * onNestedPreScroll adds each dy into scrollOffset and calls hide or show. Those animations set
 * the view GONE or VISIBLE when they finish. isHiding stops a second hide from starting while one
 * is already running.
 */
package com.caldelio.helper.module.news.me;

import android.animation.Animator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

/**
 * 子View Y轴的偏移行为
 */
public class FooterNavBehaviorByScroll extends CoordinatorLayout.Behavior<View> {

    /**
     * Total of the dy values since the scroll direction last reversed. It grows positive while dy
     * is positive and negative while dy is negative.
     */
    public int scrollOffset;

    /**
     * Set when a hide animation starts and cleared when it ends or is cancelled, so that repeated
     * pre-scroll events do not start another hide.
     */
    private boolean isHiding;

    public FooterNavBehaviorByScroll(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    @SuppressWarnings("RestrictedApi")
    public final void hide(final View view) {
        ViewPropertyAnimator animator = view.animate().translationY(view.getHeight()).setInterpolator(INTERPOLATOR).setDuration(200);
        isHiding = true;
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isHiding = false;
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled hide, such as the cancel in onNestedPreScroll when the direction
                // flips, animates the view back into place through show.
                isHiding = false;
                show(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @SuppressWarnings("RestrictedApi")
    public final void show(final View view) {
        ViewPropertyAnimator animator = view.animate().translationY(0).setInterpolator(INTERPOLATOR).setDuration(200);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled show starts a hide, so a cancel in either animation sends the view
                // toward the opposite state.
                hide(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted, so onNestedPreScroll is never called for
        // horizontal-only scrolls.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // A change of direction cancels any running animation and resets the count. For example,
        // at scrollOffset 40 a dy of -5 resets it to 0, and the add below leaves it at -5.
        if ((dy > 0 && scrollOffset < 0) ||
                (dy < 0 && scrollOffset > 0)) {
            child.animate().cancel();
            scrollOffset = 0;
        }
        scrollOffset += dy;
        // With a child 56 px tall, the offset has to pass 56 before the child hides. A GONE child
        // comes back as soon as the offset goes negative.
        if (scrollOffset > child.getHeight() && child.getVisibility() == View.VISIBLE && !isHiding) {
            hide(child);
        } else if (scrollOffset < 0 && child.getVisibility() == View.GONE) {
            show(child);
        }
    }
}
