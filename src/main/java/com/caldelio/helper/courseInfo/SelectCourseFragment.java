/*
 * Holds the course picker's two tabs, a near-courses list and an area/country list, in one
 * container and switches between them by showing one and hiding the other.
 */
package com.caldelio.helper.courseInfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.helper.R;
import com.caldelio.helper.fragmentation.BaseSupportFragment;

import me.yokeyword.fragmentation.ISupportFragment;

public class SelectCourseFragment extends BaseSupportFragment {
    /**
     * Index 0 is NearCourseFragment and 1 is AreaCountryListFragment; both stay null until
     * initView runs from onActivityCreated, and switchTab skips the switch while they are null.
     */
    public ISupportFragment[] fragments = new ISupportFragment[2];

    public static SelectCourseFragment newInstance() {
        return new SelectCourseFragment();
    }

    /**
     * Pops back to this fragment, then shows the chosen tab in place of the other. index must be 0
     * or 1. Any exception here is caught and dropped.
     */
    public void switchTab(int index) {
        try {
            // Pops any fragments stacked above this one but keeps this one (false), so the tab
            // pair is uncovered.
            popTo(SelectCourseFragment.class,false);
            if (fragments[index] != null) {
                // 1 - index picks the other tab: index 0 hides slot 1, index 1 hides slot 0.
                getSupportDelegate().showHideFragment(fragments[index], fragments[1 - index]);
            }
        } catch (Exception e) {

        }
    }

    public final void initView() {
        NearCourseFragment fragment = findFragment(NearCourseFragment.class);
        // Loads both tabs only once, showing index 0 and hiding the other; when the manager
        // already holds them, for example after recreation, the existing instances are picked up
        // instead.
        if (fragment == null) {
            fragments[0] = NearCourseFragment.newInstance();
            fragments[1] = AreaCountryListFragment.newInstance();
            loadMultiRootFragment(R.id.bottom_bar_fragment_container, 0, fragments[0], fragments[1]);
        } else {
            fragments[0] = findFragment(NearCourseFragment.class);
            fragments[1] = findFragment(AreaCountryListFragment.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_course, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists and the activity is created, so the tabs load into this
        // fragment's container.
        initView();
    }
}
