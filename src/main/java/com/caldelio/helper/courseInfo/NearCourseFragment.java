/*
 * Lists courses near the user, page by page, in a pull-to-refresh list inside
 * SelectCourseActivity. The first pull-down and every pull-up use the application's cached
 * Location when there is one; later pull-downs and a missing cache go through a permission check
 * and a fresh GPS fix, which the callback stores in the application before loading. The shared
 * page counter starts at 1, is reset by pull-down, advances after each accepted response, and no
 * request is sent past page 10. Tapping a course logs an event and hands the course to the
 * activity.
 */
package com.caldelio.helper.courseInfo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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

import app.util.ActionRegistry;

public class NearCourseFragment extends BaseSupportFragment implements SelectCourseAdapter.CourseClickListener {

    @BindView(R.id.pullToRefreshRecyclerView)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;

    /**
     * The list inside pullToRefreshRecyclerView, taken in onActivityCreated.
     */
    public RecyclerView recyclerView;

    public SelectCourseActivity activity4;
    public GPSHelper gpsHelper;
    /**
     * Next page to request, counted from 1; reset on pull-down and raised only after a non-null
     * response that is not an empty later page.
     */
    public int page = 1;
    public SelectCourseAdapter adapter;
    public Unbinder unbinder;
    /**
     * True until the first pull-down, which may use the cached location; later pull-downs always
     * get a fresh GPS fix.
     */
    public boolean needLocation = true;
    /**
     * Stops GPS after the first fix, caches it, then loads the current page. Location takes
     * longitude first, the opposite order to this callback.
     */
    public OnCoordinateCallback locationListener = new OnCoordinateCallback() {
        @Override
        public void onCoordinate(Double latitude, Double longitude) {
            gpsHelper.stop();
            SmartHelperApplication.getInstance().setLocation(new Location(longitude, latitude));
            loadNearbyCourses(latitude, longitude);
        }
    };
    private void requestLocationPermission(DialogInterface dialog, int which) {
        EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale),
                1002, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static ISupportFragment newInstance() {
        return new NearCourseFragment();
    }

    @Override
    public void onCourseClick(NearCourse course) {
        // Logs the click under a fixed event code before the activity opens the detail.
        ActionRegistry.getEventLogAction().getMessage(null, null, "2030.01");
        activity4.openCourseDetail(course);
    }

    /**
     * 加载附近的球场
     */
    public void loadNearbyCourses(double latitude, double longitude) {
        // After ten successful loads page is 11, so this call only shows the no-more-courses
        // toast.
        if (page > 10) {
            showEmptyMessage();
            return;
        }

        // The request sends longitude before latitude and the page number, all as strings.
        ViperAction.getInstance().getNearbyFullCourseList(new NetworkCallback<ResultCourseList>() {
            @Override
            public void onSuccess(ResultCourseList result) {
                if (result != null) {
                    // Page 1 creates a new adapter from the response, replacing any earlier list
                    // and its layout manager.
                    if (page == 1) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        adapter = new SelectCourseAdapter(getActivity(), result);
                        recyclerView.setAdapter(adapter);
                        adapter.setListener(NearCourseFragment.this);
                    } else {
                        // An empty later page returns before page++, so the next pull-up asks for
                        // the same page again.
                        if (result.CourseList.size() == 0) {
                            showEmptyMessage();
                            return;
                        }
                        adapter.appendCourses(result);
                    }
                    page++;
                }
            }

            @Override
            public void onFinish() {
                // Ends the refresh animation started by the pull or by startRefresh.
                CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            }
        }, player.Id, String.valueOf(longitude), String.valueOf(latitude), String.valueOf(page));
    }

    public final void loadNearCourses() {
        Location location = SmartHelperApplication.getInstance().getLocation();
        if (location != null) {
            loadNearbyCourses(location.latitude, location.longitude);
        } else {
            locateWithCheckPerm();
        }
    }

    /**
     * The helper is created only on the first call; every call starts it after 500 ms, for one fix.
     */
    public final void startGps() {
        if (gpsHelper == null) {
            gpsHelper = new GPSHelper(activity4);
            gpsHelper.setListener(locationListener);
        }
        // The Handler posts to the thread that called startGps; the getView check skips starting
        // GPS if the view was destroyed during the 500 ms.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            gpsHelper.start();
                        }
                    }
                }, 500);
    }

    public final void showEmptyMessage() {
        ToastUtils.showLongToastText(activity4, getString(R.string.nearby_no_more_course));
        CommonUtils.stopRefresh(pullToRefreshRecyclerView);
    }

    /**
     * The annotation marks this method to run again once request 1002 is granted.
     */
    @AfterPermissionGranted(1002)
    public void locateWithCheckPerm() {
        if (EasyPermissions.hasPermissions(activity4, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startGps();
        } else {
            // The refresh stops before asking, since nothing loads until permission is granted.
            CommonUtils.stopRefresh(pullToRefreshRecyclerView);
            new AlertDialog.Builder(activity4).setTitle(R.string.permission_title).setMessage(R.string.permission_request).setPositiveButton(
                    "确定",
                    (dialog, which) -> requestLocationPermission(dialog, which))
                                              .setNegativeButton("取消", null).setCancelable(false).show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a SelectCourseActivity, or the cast throws.
        activity4 = (SelectCourseActivity) getActivity();
        recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity4));
        recyclerView.addItemDecoration(new ListDividerDecoration(activity4));
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 1;
                if (needLocation) {
                    needLocation = false;
                    loadNearCourses();
                } else {
                    locateWithCheckPerm();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadNearCourses();
            }
        });

        // Starts the refresh indicator as soon as the list is set up.
        CommonUtils.startRefresh(pullToRefreshRecyclerView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near_course, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops GPS so no fix arrives after the views are unbound.
        if (gpsHelper != null) {
            gpsHelper.stop();
        }
        // unbind sets pullToRefreshRecyclerView to null; code that runs later must not use it.
        unbinder.unbind();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        activity4.setTitle(activity4.getString(R.string.select_court));
    }
}
