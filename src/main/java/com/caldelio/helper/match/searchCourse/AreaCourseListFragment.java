/*
 * Lists the courses of one country and pages through them with pull gestures. newInstance stores
 * the country in the arguments; onActivityCreated reads it, titles the screen and starts a
 * refresh. Pulling down resets to page 1 and rebuilds the adapter, while pulling up requests the
 * next page and appends it. The country's Id is set as the host activity's search keyword on each
 * load and cleared when the view is destroyed. Selected courses are passed on to the activity.
 */
package com.caldelio.helper.match.searchCourse;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.ResultCourseList;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultGetAreaDict;
import com.caldelio.helper.fragmentation.BaseSupportFragment;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import me.yokeyword.fragmentation.ISupportFragment;

import decoration.ListDividerDecoration;

/**
 * 国家下的球场列表
 */

public class AreaCourseListFragment extends BaseSupportFragment implements SelectCourseAdapter.OnCourseSelectedListener {

    public SelectCourseActivity activity;
    public Unbinder unbinder;
    public RecyclerView recyclerView;
    public SelectCourseAdapter adapter;
    public ResultGetAreaDict.CountryBean countryBean;
    /**
     * Next page to request, 1-based; it advances only after a non-null result has been applied.
     */
    public int page = 1;

    public static ISupportFragment newInstance(ResultGetAreaDict.CountryBean countryBean) {
        AreaCourseListFragment fragment = new AreaCourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("countryBean", countryBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.pull_refresh_rv)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;

    public final void showMessageAndStop() {
        ToastUtils.showLongToastText(activity, getString( R.string.toast_no_more_courses ));
        CommonUtils.stopRefresh(pullToRefreshRecyclerView);
    }

    public final void loadCourses() {
        activity.setSearchKeyword(countryBean.Id);
        // After page 10 loads, page becomes 11, so further pulls show the no-more toast without
        // sending a request.
        if (page > 10) {
            showMessageAndStop();
            return;
        }

        // Sends the player Id, the country Id and the current page as a string, with the other
        // filters left empty.
        ViperAction.getInstance().queryFullCourseByName(new NetworkCallback<ResultCourseList>() {
            @Override
            public void onSuccess(ResultCourseList result) {
                if (result != null) {
                    // Page 1 replaces the layout manager and adapter, dropping any pages shown
                    // before a pull-down.
                    if (page == 1) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(AreaCourseListFragment.this.getContext()));
                        adapter = new SelectCourseAdapter(getActivity(), result);
                        recyclerView.setAdapter(adapter);
                        adapter.setListener(AreaCourseListFragment.this);
                    } else {
                        int newCourseCount = result.CourseList.size();
                        // An empty later page returns before page++, so the next pull-up asks for
                        // the same page again.
                        if (newCourseCount == 0) {
                            showMessageAndStop();
                            return;
                        }
                        adapter.appendCourses(result);
                    }
                    page++;
                }
            }

            @Override
            public void onFinish() {
                CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            }
        }, player.Id, "", countryBean.Id, "", "", String.valueOf(page));
    }

    @Override
    public void onCourseSelected(final NearCourse course, boolean abroad) {
        activity.onCourseSelected(course, abroad);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (SelectCourseActivity) getActivity();

        Bundle bundle = getArguments();
        // The key must match the one written in newInstance. A missing argument leaves countryBean
        // null, and the title line then throws.
        countryBean = (ResultGetAreaDict.CountryBean) bundle.getSerializable("countryBean");
        activity.setTitle(countryBean.Name);

        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ListDividerDecoration(activity));

        // BOTH enables pull-down for a reload from page 1 and pull-up for the next page.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 1;
                loadCourses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadCourses();
            }
        });

        CommonUtils.startRefresh(pullToRefreshRecyclerView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area_course_list_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Clears the keyword set by loadCourses so the activity no longer searches by this
        // country.
        activity.setSearchKeyword(null);
    }
}
