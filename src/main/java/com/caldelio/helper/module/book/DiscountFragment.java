/*
 * Lists discount activities for the signed-in player in a pull-to-refresh list. onActivityCreated
 * loads the player from the local cache, attaches a DiscountAdapter and calls loadActivities. The
 * pull-to-refresh listener calls loadActivities again on each pull. loadActivities sends the
 * player's Id to the activity-list API and hands the parsed ActyList to the adapter.
 */
package com.caldelio.helper.module.book;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultGetActivityList;
import com.caldelio.helper.config.BaseF;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import app.listing.DiscountAdapter;

import api.ApiManager;

import com.lzy.okgo.callback.StringCallback;

import com.lzy.okgo.model.Response;

import app.account.PlayerStore;

/**
 * 优惠列表
 */
public class DiscountFragment extends BaseF {

    public Player player3;
    public VooCache cache;
    public DiscountAdapter adapter;
    public PullToRefreshRecyclerView listView;


    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_discount_frag, container, false);

        // Only the view is looked up here; its RecyclerView is configured in onActivityCreated.
        listView = view.findViewById(R.id.lv_discount);
        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cache = VooCache.get(getActivity());
        // Must be loaded before loadActivities, which sends player3.Id with the request.
        player3 = PlayerStore.loadFrom(cache);
        RecyclerView recyclerView = listView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DiscountAdapter(this);
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is set, since the success callback writes into adapter.
        loadActivities();


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadActivities();
            }
        });

    }

    public final void loadActivities() {
        showProgress(getString(R.string.loading_data));

        ApiManager.getInstance().getActivityList(new StringCallback() {

            @Override public void onSuccess(Response<String> response) {
                // Success is judged by the body containing the substring "SUC"; any other body
                // leaves the current list as it is.
                if (response.body().contains("SUC")) {
                    ResultGetActivityList results = new Gson().fromJson(response.body(), ResultGetActivityList.class);
                    adapter.setActivities(results.ActyList);
                }
                // The progress dialog and refresh spinner are closed on every outcome, in both
                // callbacks.
                dismissProgressDialog();
                CommonUtils.stopRefresh(listView);
            }

            @Override public void onError(Response<String> errorObject) {
                // A failed request shows a toast and keeps the existing list.
                ToastUtils.showToastResId(getActivity(), R.string.network_error);
                dismissProgressDialog();
                CommonUtils.stopRefresh(listView);
            }
        }, player3.Id);

    }
}
