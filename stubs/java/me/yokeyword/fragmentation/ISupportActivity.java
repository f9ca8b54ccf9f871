/* Stand-in for Fragmentation (me.yokeyword.fragmentation): an activity hosting ISupportFragments. */
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportActivity {
    SupportActivityDelegate getSupportDelegate();

    /** Called when no fragment handled the back press. */
    void onBackPressedSupport();

    FragmentAnimator onCreateFragmentAnimator();

    FragmentAnimator getFragmentAnimator();
}
