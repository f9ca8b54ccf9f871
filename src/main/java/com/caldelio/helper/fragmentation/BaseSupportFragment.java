package com.caldelio.helper.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;

import com.caldelio.helper.config.BaseF;

import fb.SupportFragmentDelegate;
import fb.SupportHelper;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Fragment基类
 *
 */
public class BaseSupportFragment extends BaseF implements ISupportFragment {
    /**
     * Each fragment owns its delegate; every override below forwards one lifecycle or navigation
     * call to it.
     */
    public final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);
    /**
     * Null until onAttach has run.
     */
    public FragmentActivity activity;

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        // Searches the fragment manager this fragment is registered in, so it finds siblings
        // rather than children.
        return SupportHelper.findFragment(getFragmentManager(), fragmentClass);
    }

    @Override
    public boolean a() {
        return delegate.A();
    }

    @Override
    public void h(Bundle args) {
        delegate.K(args);
    }

    @Override
    public void l(Bundle bundle) {
        delegate.G(bundle);
    }

    @Override
    public void q() {
        delegate.O();
    }

    @Override
    public void r(@Nullable Bundle newBundle) {
        delegate.J(newBundle);
    }

    @Override
    public void t() {
        delegate.P();
    }

    @Override
    public void y(int requestCode, int resultCode, Bundle data) {
        delegate.H(requestCode, resultCode, data);
    }

    @Override
    public FragmentAnimator b() {
        return delegate.D();
    }

    @Override
    public final boolean g() {
        return delegate.v();
    }

    @Override
    public SupportFragmentDelegate d() {
        return delegate;
    }

    /**
     * 加载多个同级根Fragment
     */
    public void loadMultiRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        delegate.w(containerId, showPosition, toFragments);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTarget) {
        delegate.Q(targetFragmentClass, includeTarget);
    }

    public void startWithPop(ISupportFragment toFragment) {
        delegate.Y(toFragment);
    }

    /**
     * 加载目标Fragment
     *
     * @param toFragment
     */
    public void start(ISupportFragment toFragment) {
        delegate.W(toFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.z(activity);
        // Read back from the delegate, so it must come after delegate.z has received the activity.
        this.activity = delegate.k();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.B(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return delegate.C(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy() {
        // Delegate cleanup runs before the superclass destroys the fragment.
        delegate.E();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Same order for the view: delegate first, then the superclass.
        delegate.F();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.I(hidden);
    }

    @Override
    public void onPause() {
        // On pause and resume the superclass runs first, then the delegate.
        super.onPause();
        delegate.L();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.M();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The delegate adds its state to the same bundle after the superclass has written to it.
        delegate.N(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forwarded only after the superclass has handled activity creation.
        delegate.y(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The delegate is told only after the superclass has recorded the new hint.
        delegate.V(isVisibleToUser);
    }


}
