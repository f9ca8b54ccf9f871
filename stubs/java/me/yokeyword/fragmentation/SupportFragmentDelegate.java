/*
 * Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves: the fragment side. start()
 * adds the new fragment over this one in the same container (this one hidden, the step on the back stack);
 * startWithPop() replaces this one; popTo() pops back to a fragment class; loadMultipleRootFragment() adds several
 * children and shows one. Visibility (onSupportVisible, onLazyInitView once) follows hiding and resuming; a
 * fragment started for a result hears it in onFragmentResult when the started one is popped.
 */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private static final String ARG_CONTAINER = "fragmentation_arg_container";
    private static final String ARG_REQUEST_CODE = "fragmentation_arg_request_code";

    private final ISupportFragment support;
    private final Fragment fragment;
    private FragmentActivity activity;
    private boolean visible;
    private boolean lazyInitDone;
    private Bundle savedState;
    private int resultCode = ISupportFragment.RESULT_CANCELED;
    private Bundle resultData;

    public SupportFragmentDelegate(ISupportFragment support) {
        this.support = support;
        this.fragment = (Fragment) support;
    }

    static void add(FragmentManager fm, int containerId, ISupportFragment to, boolean addToBackStack) {
        Fragment f = (Fragment) to;
        argumentsOf(f).putInt(ARG_CONTAINER, containerId);
        FragmentTransaction ft = fm.beginTransaction().add(containerId, f, f.getClass().getName());
        if (addToBackStack) {
            ft.addToBackStack(f.getClass().getName());
        }
        ft.commitAllowingStateLoss();
    }

    private static Bundle argumentsOf(Fragment f) {
        if (f.getArguments() == null) {
            f.setArguments(new Bundle());
        }
        return f.getArguments();
    }

    private int containerId() {
        int id = argumentsOf(fragment).getInt(ARG_CONTAINER, 0);
        if (id == 0 && fragment.getView() != null && fragment.getView().getParent() instanceof View) {
            id = ((View) fragment.getView().getParent()).getId();
        }
        return id;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        savedState = savedInstanceState;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    /**
     * Returns null, so transactions play no enter or exit animation here; the library builds these
     * animations from the fragment's FragmentAnimator.
     */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    public void onResume() {
        if (!fragment.isHidden() && fragment.getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    public void onPause() {
        dispatchVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        if (fragment.isResumed()) {
            dispatchVisible(!hidden);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (fragment.isResumed()) {
            dispatchVisible(isVisibleToUser);
        }
    }

    /**
     * Saves nothing in this stub. The library records whether the fragment is hidden, so that
     * state can be restored after the activity is recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    /** A fragment started for a result hands it to its starter as it goes. */
    public void onDestroy() {
        int requestCode = argumentsOf(fragment).getInt(ARG_REQUEST_CODE, 0);
        if (requestCode != 0 && fragment.getFragmentManager() != null) {
            Fragment from = fragment.getTargetFragment();
            if (from instanceof ISupportFragment) {
                ((ISupportFragment) from).onFragmentResult(requestCode, resultCode, resultData);
            }
        }
    }

    private void dispatchVisible(boolean nowVisible) {
        if (visible == nowVisible) {
            return;
        }
        visible = nowVisible;
        if (nowVisible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                support.onLazyInitView(savedState);
            }
            support.onSupportVisible();
        } else {
            support.onSupportInvisible();
        }
    }

    public boolean isSupportVisible() {
        return visible;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    /**
     * This stub only merges the bundle into the arguments and never calls onNewBundle. The library
     * keeps the bundle and delivers it through onNewBundle when a singleTask start reaches a
     * fragment already in the stack.
     */
    public void putNewBundle(Bundle newBundle) {
        argumentsOf(fragment).putAll(newBundle);
    }

    public void onNewBundle(Bundle args) {
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    /** The back press goes to the visible child first, then to this fragment. */
    boolean dispatchBackPressed() {
        ISupportFragment child = SupportHelper.getActiveFragment(fragment.getChildFragmentManager());
        if (child != null && child.getSupportDelegate().dispatchBackPressed()) {
            return true;
        }
        if (support.onBackPressedSupport()) {
            return true;
        }
        FragmentManager childFm = fragment.getChildFragmentManager();
        if (childFm.getBackStackEntryCount() > 0) {
            childFm.popBackStack();
            return true;
        }
        return false;
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        add(fragment.getChildFragmentManager(), containerId, toFragment, false);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentManager fm = fragment.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            argumentsOf(f).putInt(ARG_CONTAINER, containerId);
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentManager fm = fragment.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) showFragment);
        if (hideFragment != null && hideFragment != showFragment) {
            ft.hide((Fragment) hideFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows toFragment over this one, in this one's container; back returns here. A toFragment that is already one
     * of this one's roots (loadMultipleRootFragment) is shown in place of its siblings: the tab switch its callers make.
     */
    public void start(ISupportFragment toFragment) {
        FragmentManager fm = fragment.getFragmentManager();
        Fragment to = (Fragment) toFragment;
        if (to.getFragmentManager() != null && to.getFragmentManager() == fragment.getChildFragmentManager()) {
            FragmentTransaction ft = to.getFragmentManager().beginTransaction().show(to);
            for (Fragment sibling : to.getFragmentManager().getFragments()) {
                if (sibling != to) ft.hide(sibling);
            }
            ft.commitAllowingStateLoss();
            return;
        }
        argumentsOf(to).putInt(ARG_CONTAINER, containerId());
        fm.beginTransaction()
                .add(containerId(), to, to.getClass().getName())
                .hide(fragment)
                .addToBackStack(to.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        Fragment to = (Fragment) toFragment;
        argumentsOf(to).putInt(ARG_REQUEST_CODE, requestCode);
        to.setTargetFragment(fragment, requestCode);
        start(toFragment);
    }

    /** Shows toFragment in place of this one, which goes. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = fragment.getFragmentManager();
        Fragment to = (Fragment) toFragment;
        int container = containerId();
        argumentsOf(to).putInt(ARG_CONTAINER, container);
        if (fm.getBackStackEntryCount() > 0
                && fragment.getClass().getName().equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName())) {
            fm.popBackStackImmediate();
            fm.beginTransaction().add(container, to, to.getClass().getName())
                    .addToBackStack(to.getClass().getName()).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().remove(fragment).add(container, to, to.getClass().getName()).commitAllowingStateLoss();
        }
    }

    public void pop() {
        fragment.getFragmentManager().popBackStack();
    }

    /** Pops the back stack down to the fragment of that class (and it too when includeTargetFragment). */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = fragment.getFragmentManager();
        String name = targetFragmentClass.getName();
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStackImmediate(name, includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                return;
            }
        }
        // When no back-stack entry has the target class's name, this stub pops the whole back
        // stack. The library logs the failure and pops nothing.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
