/*
 * Lists the courses of one country page by page and opens a course's details when tapped. The
 * country comes in as the serializable "countryBean" argument set by newInstance. Pulling down
 * resets page to 1 and rebuilds the adapter; pulling up fetches the next page and appends it. page
 * holds the next page to request, advances only on a non-null response, and is capped at ten. The
 * country id is set as the host activity's search keyword on each request and cleared when the
 * view is destroyed.
 */
package com.caldelio.helper.courseInfo;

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
import com.caldelio.helper.bean.ResultGetAreaDict.CountryBean;
import com.caldelio.helper.fragmentation.BaseSupportFragment;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import me.yokeyword.fragmentation.ISupportFragment;

import decoration.ListDividerDecoration;

import app.util.ActionRegistry;

public class AreaCourseListFragment extends BaseSupportFragment implements SelectCourseAdapter.CourseClickListener {

    public static ISupportFragment newInstance(CountryBean countryBean) {
        AreaCourseListFragment fragment = new AreaCourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("countryBean", countryBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Unbinder unbinder;
    private SelectCourseActivity activity3;
    private CountryBean country;
    /**
     * One-based number of the next page to request.
     */
    private int page=1;

    @BindView(R.id.pull_refresh_rv)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    RecyclerView recyclerView;
    SelectCourseAdapter adapter;

    private void requestCourses() {
        activity3.setSearchKeyword(country.Id);
        // no more than ten pages are loaded
        if (page>10){
            showMessageAndStopRefresh();
            return;
        }
        ViperAction.getInstance().queryFullCourseByName(new NetworkCallback<ResultCourseList>() {
            @Override
            public void onSuccess(ResultCourseList response) {
                if (response != null) {
                    // Page 1 builds a fresh adapter and drops any earlier list. Later pages append
                    // to the adapter built then.
                    if (page==1){
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        adapter = new SelectCourseAdapter(getActivity(), response);
                        recyclerView.setAdapter(adapter);
                        adapter.setListener(AreaCourseListFragment.this);
                    }else {
                        // An empty later page returns before page++, so the next pull-up asks for
                        // the same page again.
                        if (response.CourseList.size()==0){
                            showMessageAndStopRefresh();
                            return;
                        }
                        adapter.appendCourses(response);
                    }
                    page++;
                }
            }

            @Override
            public void onFinish() {
                CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            }
        }, player.Id, "", country.Id, "", "", String.valueOf(page));
    }
    private void showMessageAndStopRefresh() {
        ToastUtils.showLongToastText(activity3, getString(R.string.toast_no_more_courses));
        CommonUtils.stopRefresh(pullToRefreshRecyclerView);
    }

    private void reloadCourses() {
        requestCourses();
    }

    @Override
    public void onCourseClick(NearCourse courseInfo) {
        ActionRegistry.getEventLogAction().getMessage(null, null, "2030.02.1");
        activity3.openCourseDetail(courseInfo);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity3 = (SelectCourseActivity) getActivity();
        Bundle arguments = getArguments();
        // getArguments must hold "countryBean", which newInstance provides; a fragment built
        // another way would fail here.
        country = (CountryBean) arguments.getSerializable("countryBean");
        activity3.setTitle(country.Name);
        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity3));
        recyclerView.addItemDecoration(new ListDividerDecoration(activity3));
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down starts over at page 1, which makes requestCourses replace the adapter.
                page=1;
                reloadCourses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                reloadCourses();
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
        unbinder.unbind();
        // Clears the keyword set by requestCourses, after unbinding the views.
        activity3.setSearchKeyword(null);
        super.onDestroyView();
    }
}
