/*
 * Base activity that forwards the Fragmentation library's activity calls to one
 * SupportActivityDelegate, so subclasses get fragment stacks, back handling and fragment
 * animators. The Android lifecycle callbacks, touch dispatch and back press each go to the
 * delegate, which depends on seeing them in lifecycle order.
 */
package com.caldelio.helper.fragmentation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.caldelio.helper.config.BaseA;

import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.SupportHelper;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Fragment 相关 Activity 基类
 *
 */

public abstract class BaseFragmentActivity extends BaseA implements ISupportActivity {

    /**
     * Each activity owns one delegate; every lifecycle, touch and back-press call below forwards
     * to it, and getSupportDelegate() hands it out.
     */
    public final SupportActivityDelegate delegate = new SupportActivityDelegate(this);

    @Override
    public void onBackPressedSupport() {
        delegate.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return delegate.onCreateFragmentAnimator();
    }

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return delegate;
    }

    /**
     * 加载根 Fragment, 即 Activity 内的第一个 Fragment
     *
     * @param containerId 容器 id
     * @param fragment    目标 Fragment
     */
    public void loadRootFragment(int containerId, @NonNull ISupportFragment fragment) {
        delegate.loadRootFragment(containerId, fragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees the event first; super.dispatchTouchEvent runs only when the delegate
        // returns false, because || short-circuits.
        return delegate.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    final public void onBackPressed() {
        // Final, so subclasses cannot bypass the delegate; they can override onBackPressedSupport
        // instead.
        delegate.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Super runs first so the activity exists before the delegate sets up its fragment state.
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Teardown runs in reverse: the delegate releases its state before the activity is
        // destroyed.
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delegate.onPostCreate(savedInstanceState);
    }

    @Override
    public FragmentAnimator getFragmentAnimator() {
        return delegate.getFragmentAnimator();
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        // Searches this activity's support fragment manager and returns the instance of the given
        // class found there.
        return SupportHelper.findFragment(getSupportFragmentManager(), fragmentClass);
    }

}
