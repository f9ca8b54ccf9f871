/*
 * Shows the country list for course selection, with a pull-to-refresh list and an alphabet side
 * bar. Becoming visible starts a refresh while nothing has loaded yet, and the refresh listener
 * calls fetchAreaDict. A successful fetch builds a fresh adapter and sets this fragment as its
 * click listener. Touching a side bar letter scrolls to that letter's group through the adapter.
 * Clicking a country replaces this fragment inside its parent with that country's course list.
 */
package com.caldelio.helper.match.searchCourse;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultGetAreaDict;
import com.caldelio.helper.fragmentation.BaseSupportFragment;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.view.PullToRefreshRecyclerView;
import com.caldelio.helper.view.SideBar;

import me.yokeyword.fragmentation.ISupportFragment;

import decoration.ListDividerDecoration;

/**
 * 国家列表
 */

public class AreaCountryListFragment extends BaseSupportFragment implements AreaCountryListAdapter.OnCountryClickListener {

    public SelectCourseActivity activity;
    public Unbinder unbinder;
    public RecyclerView recyclerView;
    public AreaCountryListAdapter adapter;
    /**
     * Cleared only after the first non-null result, so an empty or failed fetch leaves it true and
     * the next visibility retries.
     */
    public boolean needLoad = true;

    public static ISupportFragment newInstance() {
        return new AreaCountryListFragment();
    }

    @BindView(R.id.pull_refresh_rv)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    @BindView(R.id.sidebar)
    SideBar sideBar;
    @BindView(R.id.tv_dialog)
    TextView tv_dialog;

    public void fetchAreaDict() {
        ViperAction.getInstance().getAreaDict(new NetworkCallback<ResultGetAreaDict>() {
            @Override
            public void onSuccess(ResultGetAreaDict result) {
                // The response can arrive after the view was destroyed and unbound, when the bound
                // field is null, or after the fragment has left its activity. Touching the list
                // then would fail, so the result is dropped.
                if (pullToRefreshRecyclerView == null || getActivity() == null) return;
                if (result != null) {
                    needLoad = false;
                    // Each successful load installs a new layout manager and adapter, replacing
                    // any earlier list and scroll state.
                    recyclerView.setLayoutManager(new LinearLayoutManager(AreaCountryListFragment.this.getContext()));
                    adapter = new AreaCountryListAdapter(getActivity(), result);
                    recyclerView.setAdapter(adapter);
                    adapter.setListener(AreaCountryListFragment.this);
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
                CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            }
        }, player.Id);
    }

    public final void reload() {
        fetchAreaDict();
    }

    @Override
    public void onCountryClicked(ResultGetAreaDict.CountryBean countryBean) {
        // The parent must be a BaseSupportFragment or this cast throws. startWithPop opens the
        // course list for the chosen country in place of this fragment.
        BaseSupportFragment parent = (BaseSupportFragment) getParentFragment();
        parent.startWithPop(AreaCourseListFragment.newInstance(countryBean));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be SelectCourseActivity; onSupportVisible relies on this field to set the
        // title.
        activity = (SelectCourseActivity) getActivity();

        // Views bound in onCreateView are already present here, because onActivityCreated runs
        // after onCreateView.
        recyclerView = pullToRefreshRecyclerView.getRefreshableView();

        recyclerView.addItemDecoration(new ListDividerDecoration(activity));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                reload();
            }
        });

        sideBar.setTextView(tv_dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // the list is not loaded yet
                if (adapter == null) {
                    return;
                }
                // A letter with no group yields -1 and leaves the list where it is. Otherwise
                // offset 0 puts the group's first country at the top.
                int p = adapter.positionForLetter(s);
                Logger.errorLong("aaaa", "p=" + p);
                if (p != -1) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(p, 0);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area_country_list_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, which lets the late-callback check in fetchAreaDict detect a
        // destroyed view.
        unbinder.unbind();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        activity.setTitle(activity.getString(R.string.title_choose_course));
        // Runs on every visibility, so returning to this screen reloads only while the list has
        // never loaded.
        if (needLoad) {
            CommonUtils.startRefresh(pullToRefreshRecyclerView);
        }
    }
}
