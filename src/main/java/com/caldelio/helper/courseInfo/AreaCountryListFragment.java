/*
 * Shows the country or region list for course selection and lets a side letter bar jump through
 * it. A pull-to-refresh gesture, or the fragment becoming visible before any data has loaded,
 * calls requestAreaDict. Each non-null response builds a new AreaCountryListAdapter. Tapping a
 * country goes through the parent fragment's startWithPop to AreaCourseListFragment for that
 * country. onActivityCreated must run first, because it sets activity2 and recyclerView, which the
 * refresh and letter callbacks use.
 */
package com.caldelio.helper.courseInfo;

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
import com.caldelio.helper.bean.ResultGetAreaDict.CountryBean;
import com.caldelio.helper.fragmentation.BaseSupportFragment;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.view.PullToRefreshRecyclerView;
import com.caldelio.helper.view.SideBar;

import me.yokeyword.fragmentation.ISupportFragment;

import decoration.ListDividerDecoration;

import app.util.ActionRegistry;

public class AreaCountryListFragment extends BaseSupportFragment implements AreaCountryListAdapter.OnCountryClickListener {

    public static ISupportFragment newInstance() {
        AreaCountryListFragment fragment = new AreaCountryListFragment();
        return fragment;
    }
    /**
     * The host activity cast to SelectCourseActivity; a different host makes the cast throw in
     * onActivityCreated.
     */
    private SelectCourseActivity activity2;
    @BindView(R.id.pull_refresh_rv)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    @BindView(R.id.sidebar)
    SideBar sideBar;
    @BindView(R.id.tv_dialog)
    TextView tv_dialog;
    Unbinder unbinder;
    AreaCountryListAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Stays true until one non-null response arrives, and until then every onSupportVisible starts
     * a refresh.
     */
    private boolean firstLoad=true;

    public void requestAreaDict() {
        ViperAction.getInstance().getAreaDict(new NetworkCallback<ResultGetAreaDict>() {
            @Override
            public void onSuccess(ResultGetAreaDict response) {
                // The reply can come after unbind has nulled the bound views or after the fragment
                // has left its activity; returning here keeps it from touching a dead view.
                if (pullToRefreshRecyclerView == null || getActivity() == null) return;
                if (response != null) {
                    firstLoad=false;
                    // Each successful reply replaces the layout manager and the adapter, so a
                    // refresh rebuilds the list instead of merging into it.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    adapter = new AreaCountryListAdapter(getActivity(), response);
                    recyclerView.setAdapter(adapter);
                    adapter.setOnCountryClickListener(AreaCountryListFragment.this);
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
                // The null check covers a view destroyed while the request was in flight.
                if (pullToRefreshRecyclerView != null) CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            }
        }, player.Id);
    }
    private void reload() {
        requestAreaDict();
    }

    @Override
    public void onCountryClick(CountryBean country) {
        ((BaseSupportFragment) getParentFragment()).startWithPop(AreaCourseListFragment.newInstance(country));
        ActionRegistry.getEventLogAction().getMessage(null, null, "2030.02");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity2 = (SelectCourseActivity) getActivity();

        // The RecyclerView inside the pull-to-refresh wrapper; the response handler and the letter
        // bar both use this reference.
        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.addItemDecoration(new ListDividerDecoration(activity2));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity2));
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                reload();
            }
        });
        sideBar.setTextView(tv_dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Letters touched before the first load have no adapter to search, so they are
                // ignored.
                if (adapter == null) return;
                int p = adapter.getPositionForLetter(letter);
                Logger.errorLong("aaaa", "p=" + p);
                // -1 means no group has that letter, so the list stays where it is. Otherwise
                // offset 0 puts the group's first country at the top.
                if (p != -1) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    mLayoutManager.scrollToPositionWithOffset(p, 0);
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
        // Unbinding nulls the bound views, and the network callbacks check for that null.
        unbinder.unbind();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        activity2.setTitle(activity2.getString(R.string.title_choose_country_or_region));
        // Once data has loaded, later visits keep the existing list instead of refreshing.
        if (firstLoad){
            CommonUtils.startRefresh(pullToRefreshRecyclerView);
        }
    }
}
