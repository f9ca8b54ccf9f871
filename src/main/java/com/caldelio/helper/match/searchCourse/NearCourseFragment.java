/*
 * Lists courses near the device in a pull-to-refresh list, fetched one page at a time from
 * ViperAction and capped at ten pages. A pull-down resets pageIndex to 1. On the first pull-down
 * it loads with the location cached in SmartHelperApplication; after that it re-locates through
 * the permission check and GPSHelper. A pull-up loads the next page with the cached location. The
 * GPS callback caches each fix before loading, so later loads can reuse it. The first page builds
 * a new adapter, later pages append to it, and course taps go to the hosting SelectCourseActivity.
 */
package com.caldelio.helper.match.searchCourse;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.ResultCourseList;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.OnCoordinateCallback;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.Location;
import com.caldelio.helper.fragmentation.BaseSupportFragment;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.utils.GPSHelper;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import me.yokeyword.fragmentation.ISupportFragment;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import decoration.ListDividerDecoration;

public class NearCourseFragment extends BaseSupportFragment implements SelectCourseAdapter.OnCourseSelectedListener{
    public static ISupportFragment newInstance() {
        return new NearCourseFragment();
    }

    @BindView(R.id.pull_to_refresh_recycler_view)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    /**
     * Set in onCreateView and released in onDestroyView, so the bound list field is valid only
     * between those two calls.
     */
    public Unbinder unbinder;
    public RecyclerView recyclerView;
    /**
     * Page to request next. It starts at 1 and pull-down sets it back to 1. It is increased only
     * after an accepted response, so a null result or an empty later page is requested again on
     * the next pull-up.
     */
    public int pageIndex = 1;
    public SelectCourseAdapter adapter;

    public GPSHelper gpsHelper;
    public SelectCourseActivity activity;

    /**
     * True until the first pull-down. That pull-down uses the cached location instead of starting
     * the GPS.
     */
    public boolean initialLoad = true;


    /**
     * Receives fixes from GPSHelper and stores each one application-wide before loading, so
     * pull-ups can reuse it; the Location constructor here takes longitude first.
     */
    public OnCoordinateCallback locationListener = new OnCoordinateCallback() {
        @Override
        public void onCoordinate(Double latitude, Double longitude) {
            SmartHelperApplication.getInstance().setLocation(new Location(longitude, latitude));
            Logger.errorLong("NearCourseFragment", "GetLocationListener" + longitude + "-" + latitude);
            loadNearbyCourses(latitude, longitude);

        }
    };

    /**
     * 查询附近的球场
     */
    public void loadNearbyCourses(double latitude, double longitude) {

        // Pages 1 to 10 are fetched. After the tenth success pageIndex is 11, so further calls
        // only show the no-more toast until a pull-down resets it.
        if (pageIndex > 10) {
            showLoadError();
            return;
        }

        // The request sends the player id, longitude, latitude and page number as strings, with
        // longitude before latitude.
        ViperAction.getInstance().getNearbyFullCourseList(new NetworkCallback<ResultCourseList>() {
            @Override
            public void onSuccess(ResultCourseList resultCourseList) {
                if (resultCourseList != null) {
                    // Page 1 replaces both the layout manager and the adapter, dropping any
                    // earlier list. An empty first page leaves an empty list without a toast.
                    if (pageIndex == 1) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                        adapter = new SelectCourseAdapter(getActivity(), resultCourseList);
                        recyclerView.setAdapter(adapter);
                        adapter.setListener(NearCourseFragment.this);
                    } else {
                        // An empty later page ends paging with the toast and returns before
                        // pageIndex++. The next pull-up therefore asks for the same page again.
                        if (resultCourseList.CourseList.size() == 0) {
                            showLoadError();
                            return;
                        }
                        adapter.appendCourses(resultCourseList);
                    }
                    pageIndex++;
                }
            }

            @Override
            public void onFinish() {
                // Ends the refresh indicator once the request completes.
                CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            }
        }, player.Id, String.valueOf(longitude), String.valueOf(latitude), String.valueOf(pageIndex));
    }

    /**
     * 使用最近一次的定位信息刷新查询附近球场
     */
    public final void loadWithLastLocation() {
        // Uses the last fix stored by locationListener. Only when no fix is cached does it fall
        // back to the permission check and GPS.
        Location location = SmartHelperApplication.getInstance().getLocation();
        if (location != null) {
            loadNearbyCourses(location.latitude, location.longitude);
        } else {
            locateWithCheckPerm();
        }
    }

    /**
     * 校验权限后进行定位
     */
    @AfterPermissionGranted(1002)
    public void locateWithCheckPerm() {
        // The annotation lets EasyPermissions call this method again once request 1002 is granted,
        // so locating resumes without another pull.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocating();
        } else {
            // The refresh indicator is stopped before asking, because no request runs while the
            // dialog is open. The dialog cannot be cancelled by back or an outside touch, and its
            // negative button only closes it.
            CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            new AlertDialog.Builder(activity).setTitle(R.string.permission_required)
                    .setMessage(R.string.request_location_permission_easypermission)
                    .setPositiveButton("确定", (dialog, which) -> requestLocationPermission(dialog, which))
                    .setNegativeButton("取消", null).setCancelable(false).show();
        }
    }

    private void requestLocationPermission(DialogInterface dialog, int which) {
        // Uses request code 1002 so that a grant is matched to the annotation on
        // locateWithCheckPerm.
        EasyPermissions.requestPermissions(this, getString(R.string.rationale_location), 1002,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public final void startLocating() {
        // One GPSHelper is created on first use and then reused, and its listener is set only at
        // creation; onDestroy stops it.
        if (gpsHelper == null) {
            gpsHelper = new GPSHelper(activity);
            gpsHelper.setListener(locationListener);
        }
        gpsHelper.start();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a SelectCourseActivity, or this cast fails. The host supplies the
        // context for permissions and GPS, receives course selections and shows the title.
        activity = (SelectCourseActivity) getActivity();

        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ListDividerDecoration(activity));

        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                pageIndex = 1;

                if (initialLoad) {
                    initialLoad = false;
                    loadWithLastLocation();
                } else {
                    locateWithCheckPerm();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadWithLastLocation();
            }
        });

        // Puts the list into its refreshing state as soon as the screen is set up.
        CommonUtils.startRefresh(pullToRefreshRecyclerView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_pull_refresh_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gpsHelper != null) {
            gpsHelper.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * 显示报错信息
     */
    public final void showLoadError() {
        // Shared by the ten-page cap and by empty later pages; besides the toast it clears the
        // refresh indicator.
        ToastUtils.showLongToastText(activity, getString(R.string.toast_no_more_tips));
        CommonUtils.stopRefresh(pullToRefreshRecyclerView);
    }

    @Override
    public void onCourseSelected(NearCourse course, boolean isFree) {
        // Forwarding lets the activity's free/VIP check and finishing flow also handle choices
        // made in this list.
        activity.onCourseSelected(course, isFree);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Resets the host's title each time this fragment becomes visible again.
        activity.setTitle(activity.getString(R.string.select_course));
    }
}
