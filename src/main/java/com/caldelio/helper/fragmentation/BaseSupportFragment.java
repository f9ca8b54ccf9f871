/*
 * Base fragment that hands every Fragmentation fragment callback and navigation call to one
 * SupportFragmentDelegate. The Android lifecycle methods feed the delegate, which turns them into
 * visibility events (onSupportVisible, onSupportInvisible, onLazyInitView), transition animations
 * and back-press results. Navigation (start, startWithPop, popTo, loadMultiRootFragment) also goes
 * through the delegate and so needs the fragment attached. onAttach copies the host activity into
 * a public field for subclasses.
 */
package com.caldelio.helper.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;

import com.caldelio.helper.config.BaseF;

import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.SupportHelper;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Fragment基类
 *
 */
public class BaseSupportFragment extends BaseF implements ISupportFragment {
    /**
     * One delegate per fragment; getSupportDelegate returns this same instance.
     */
    public final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);
    /**
     * Host activity as the delegate reports it, filled in onAttach.
     */
    public FragmentActivity activity;

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        // Uses getFragmentManager, the manager this fragment sits in, so the search covers its
        // siblings and not its children.
        return SupportHelper.findFragment(getFragmentManager(), fragmentClass);
    }

    @Override
    public boolean onBackPressedSupport() {
        return delegate.onBackPressedSupport();
    }

    @Override
    public void onNewBundle(Bundle args) {
        delegate.onNewBundle(args);
    }

    @Override
    public void onLazyInitView(Bundle bundle) {
        delegate.onLazyInitView(bundle);
    }

    @Override
    public void onSupportInvisible() {
        delegate.onSupportInvisible();
    }

    @Override
    public void putNewBundle(@Nullable Bundle newBundle) {
        delegate.putNewBundle(newBundle);
    }

    @Override
    public void onSupportVisible() {
        delegate.onSupportVisible();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        delegate.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return delegate.onCreateFragmentAnimator();
    }

    @Override
    public final boolean isSupportVisible() {
        // Final, so the visibility state always comes from the delegate's tracking.
        return delegate.isSupportVisible();
    }

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return delegate;
    }

    /**
     * 加载多个同级根Fragment
     */
    public void loadMultiRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        // Adds all the given fragments to the container as roots and shows the one at
        // showPosition.
        delegate.loadMultipleRootFragment(containerId, showPosition, toFragments);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTarget) {
        // Pops the back stack down to the first fragment of the given class; includeTarget decides
        // whether that fragment is popped as well.
        delegate.popTo(targetFragmentClass, includeTarget);
    }

    public void startWithPop(ISupportFragment toFragment) {
        delegate.startWithPop(toFragment);
    }

    /**
     * 加载目标Fragment
     *
     * @param toFragment
     */
    public void start(ISupportFragment toFragment) {
        delegate.start(toFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Super runs first, then the delegate receives the activity.
        delegate.onAttach(activity);
        // Read back from the delegate, so it must come after delegate.onAttach has received the activity.
        this.activity = delegate.getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The delegate supplies the enter and exit animation, so transitions follow the
        // FragmentAnimator and not the nextAnim resource alone.
        return delegate.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy() {
        // Delegate before super on teardown, the reverse of the creation callbacks.
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Same reverse order for the view, so the delegate clears its view state before the view
        // goes away.
        delegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show changes also drive the delegate's visibility callbacks.
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume, after super, drive onSupportInvisible and onSupportVisible through the
        // delegate.
        delegate.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The delegate adds its own state to outState after super has written the fragment's
        // state.
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager-style visibility hints also go to the delegate, so lazy init and visibility
        // callbacks follow them.
        delegate.setUserVisibleHint(isVisibleToUser);
    }


}
