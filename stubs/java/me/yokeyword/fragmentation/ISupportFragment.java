/* Stand-in for Fragmentation (me.yokeyword.fragmentation): a fragment that navigates through its SupportFragmentDelegate. */
package me.yokeyword.fragmentation;

import android.os.Bundle;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    SupportFragmentDelegate getSupportDelegate();

    /** True when the fragment handled the back press itself. */
    boolean onBackPressedSupport();

    FragmentAnimator onCreateFragmentAnimator();

    boolean isSupportVisible();

    void onSupportVisible();

    void onSupportInvisible();

    /** Called once, the first time the fragment becomes visible. */
    void onLazyInitView(Bundle savedInstanceState);

    /** Hands arguments to a fragment that is started again while it is already in the stack. */
    void putNewBundle(Bundle newBundle);

    void onNewBundle(Bundle args);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);
}
