/*
 * Hosts two child fragments in R.id.multiFragment, NearCourseFragment at index 0 and
 * AreaCountryListFragment at index 1, and switches which one is shown. onActivityCreated caches
 * the activity and runs initView, which fills the fragments array. switchTo then shows one entry
 * and hides the other. onSupportVisible uses the cached activity to set the title, so it relies on
 * onActivityCreated having run.
 */
package com.caldelio.helper.match.searchCourse;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.helper.R;
import com.caldelio.helper.fragmentation.BaseSupportFragment;

import me.yokeyword.fragmentation.ISupportFragment;

public class SelectCourseFragment extends BaseSupportFragment {

    public FragmentActivity activity;
    public ISupportFragment[] fragments = new ISupportFragment[2];
    public int currentIndex = 0;


    public static SelectCourseFragment newInstance() {
        SelectCourseFragment fragment = new SelectCourseFragment();
        return fragment;
    }

    /**
     * index is expected to be 0 or 1, since the other fragment is found as 1 - index; exceptions
     * from popping or switching are discarded after currentIndex has been updated.
     */
    public void switchTo(int index) {
        this.currentIndex = index;
        try {
            // Pops the fragments stacked above this one, keeping this fragment itself, before the
            // switch.
            popTo(SelectCourseFragment.class, false);
            if (fragments[index] != null) {
                getSupportDelegate().showHideFragment(fragments[index], fragments[1 - index]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化
     */
    public final void initView() {
        // When NearCourseFragment is already attached, as after the activity is recreated, the
        // existing instances are reused instead of loading new ones; otherwise both are loaded
        // with index 0 shown first.
        if (findFragment(NearCourseFragment.class) == null) {
            fragments[0] = NearCourseFragment.newInstance();
            fragments[1] = AreaCountryListFragment.newInstance();

            loadMultiRootFragment(R.id.multiFragment, 0, fragments[0], fragments[1]);
        } else {
            fragments[0] = findFragment(NearCourseFragment.class);
            fragments[1] = findFragment(AreaCountryListFragment.class);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached here for onSupportVisible, which reads it to set the title.
        activity = getActivity();
        initView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_course_fragment, container, false);
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        activity.setTitle(activity.getString(R.string.title_choose_course));
    }
}
