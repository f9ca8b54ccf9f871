/*
 * Lists products near the user. On first display and on every pull-to-refresh, checkPerm makes
 * sure coarse location is granted and startLocating asks GPSHelper for a fix. The location
 * callback then passes the coordinates to loadProducts, which requests the product list for the
 * stored player and hands it to BookAdapter. A progress dialog and the refresh indicator run
 * meanwhile and are closed on each completion path.
 */
package com.caldelio.helper.module.book;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.OnCoordinateCallback;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultGetProductList;
import com.caldelio.helper.config.BaseF;
import com.caldelio.helper.utils.GPSHelper;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import app.listing.BookAdapter;

import com.lzy.okgo.callback.StringCallback;

import com.lzy.okgo.model.Response;

import api.ApiManager;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import app.account.PlayerStore;

public class BookFragment extends BaseF {
    public BookAdapter adapter;

    public VooCache cache;
    public Player player2;

    public GPSHelper gpsHelper;
    public OnCoordinateCallback locationListener = (latitude, longitude) -> {
        // Stops the helper after the first fix, so each startLocating leads to a single product
        // request.
        gpsHelper.stop();
        dismissProgressDialog();
        CommonUtils.stopRefresh(this.refreshView);
        loadProducts(latitude, longitude);
    };
    public PullToRefreshRecyclerView refreshView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_book_frag, container, false);
        refreshView = view.findViewById(R.id.case_pull2refresh);
        return view;
    }

    private void requestLocationPermission(DialogInterface dialog, int which) {
        // Request code 1002 matches the @AfterPermissionGranted on checkPerm, so EasyPermissions
        // can run checkPerm again once the permission is granted.
        EasyPermissions.requestPermissions(this, getString(R.string.loc_manually_enable), 1002, Manifest.permission.ACCESS_COARSE_LOCATION
        );
    }

    public final void loadProducts(Double latitude, Double longitude) {
        // Sends the player id, then longitude before latitude, each as a string.
        ApiManager.getInstance().request(new StringCallback() {
            @Override
            public void onError(Response<String> error) {
                // Any request error shows the timeout message.
                ToastUtils.showToastResId(getActivity(), R.string.timeoutFinish);
                dismissProgressDialog();
                CommonUtils.stopRefresh(refreshView);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Only a body containing "SUC" is parsed; any other body leaves the list as it
                // was, and the dialog and indicator are closed in both cases.
                if (response.body().contains("SUC")) {
                    ResultGetProductList data = new Gson().fromJson(response.body(), ResultGetProductList.class);
                    adapter.setProducts(data.ProductList);
                }
                dismissProgressDialog();
                CommonUtils.stopRefresh(refreshView);
            }
        }, player2.Id,  longitude + "",latitude + "");
    }

    public void startLocating() {
        showProgress(getString(R.string.detecting_loc));
        // The helper is created once; each call (the first load, every pull-to-refresh) asks it for
        // a new fix.
        if (gpsHelper == null) {
            gpsHelper = new GPSHelper(getActivity());
            gpsHelper.setListener(locationListener);
        }
        gpsHelper.start();
    }

    @AfterPermissionGranted(1002)
    public void checkPerm() {
        // Without permission, a dialog explains the reason and cannot be dismissed without a
        // choice; declining only stops the refresh indicator. Nothing is shown while no activity
        // is attached.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocating();
        } else {
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.loc_permission_title)
                        .setMessage(R.string.loc_permission_reason_gps)
                        .setPositiveButton("确定", (dialog, which) -> requestLocationPermission(dialog, which))
                        .setNegativeButton("取消", (dialog, which) -> CommonUtils.stopRefresh(refreshView))
                        .setCancelable(false)
                        .show();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cache = VooCache.get(getActivity());
        // player2 must be loaded before checkPerm because loadProducts reads its Id; refreshView
        // was already set by onCreateView, which runs first.
        player2 = PlayerStore.loadFrom(cache);
        RecyclerView listView = refreshView.getRefreshableView();
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter exists before the first request so that onSuccess can fill it.
        adapter = new BookAdapter(this);
        listView.setAdapter(adapter);

        // Starts the first load; later loads come from the refresh listener.
        checkPerm();

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                checkPerm();
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Stops location updates when the view goes away; the helper object is kept, and the next
        // startLocating starts it again.
        if (gpsHelper != null)
            gpsHelper.stop();
        super.onDestroyView();
    }

}
