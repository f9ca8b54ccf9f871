/*
 * Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves: the activity side. It loads
 * the root fragment into a container and handles the back press: the active fragment first, then the back stack,
 * then the activity's own onBackPressedSupport, which finishes it.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity support;
    private final FragmentActivity activity;
    private FragmentAnimator fragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        this.support = support;
        this.activity = (FragmentActivity) support;
    }

    public void onCreate(Bundle savedInstanceState) {
        fragmentAnimator = support.onCreateFragmentAnimator();
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        return fragmentAnimator != null ? fragmentAnimator : support.onCreateFragmentAnimator();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        SupportFragmentDelegate.add(activity.getSupportFragmentManager(), containerId, toFragment, false);
    }

    public void onBackPressed() {
        ISupportFragment active = SupportHelper.getActiveFragment(activity.getSupportFragmentManager());
        if (active != null && active.getSupportDelegate().dispatchBackPressed()) {
            return;
        }
        support.onBackPressedSupport();
    }

    /** Pops the activity's back stack, or finishes the activity when it is empty. */
    public void onBackPressedSupport() {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            activity.finish();
        }
    }
}
