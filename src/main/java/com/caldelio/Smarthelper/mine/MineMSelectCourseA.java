/*
 * Lets the player pick a course, either from courses near their location or by typing a search. On
 * creation checkPerm starts the GPS locator when coarse location is granted, and a location fix
 * triggers a nearby-course request whose callback fills the list or shows the empty layout. A
 * search replaces the list through showCourses, with a slide-out and slide-in animation once an
 * adapter exists. Tapping a course stores it, shows a progress dialog and sends a data request;
 * when that returns non-null, homeGoCourse decides whether to go to HomeA or hand the course to
 * MatchInfoA.
 */
package com.caldelio.Smarthelper.mine;

import team.ui.NearCourseAdapter;
import request.DataRequester;
import support.NearbyCourseRequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.mine.bean.HtmlDataBean;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.OnCoordinateCallback;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.widgets.ClearEditText;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.match.MatchInfoA;
import com.caldelio.helper.utils.GPSHelper;

import java.io.File;
import java.util.ArrayList;

import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import org.greenrobot.eventbus.EventBus;

import app.util.ActionRegistry;

public class MineMSelectCourseA extends BaseA implements AdapterView.OnItemClickListener {
    public ClearEditText searchInput;
    public ImageView searchButton;
    public ListView listView;
    public LinearLayout emptyLayout;
    public Button relocateButton;
    public GPSHelper gpsHelper;
    public ArrayList<NearCourse> courses;
    public NearCourseAdapter adapter;

    /**
     * Index most recently chosen, set both by item clicks and by the adapter's position callback.
     */
    public int selectedIndex;
    public NearCourse selectedCourse;
    public NearbyCourseRequest nearbyRequest;
    public LoadingOverListener nearbyCallback;
    public MessageFetcher searchRequest;
    public LoadingOverListener searchCallback;
    public DataRequester permissionRequest;
    /**
     * Set to 0 by a nearby request and 1 by a text search.
     */
    public int requestType;
    /**
     * Each fix starts a nearby search and then stops the locator, so one relocation produces one
     * request.
     */
    public OnCoordinateCallback locationListener = new OnCoordinateCallback() {
        @Override
        public void onCoordinate(Double valueA, Double valueB) {
            //定位成功，搜索附近球场
            searchNearby(valueA, valueB);
            if (gpsHelper != null) {
                gpsHelper.stop();
            }
        }
    };
    public LoadingDialog progressDialog;
    public File cacheFile;

    /**
     * Read from the "homegocourse" extra with default 1; picks where permissionCallback goes after
     * a successful request.
     */
    public int homeGoCourse;
    public String recordGoCourse;
    public InputMethodManager inputMethodManager;

    public final void searchNearby(Double a, Double b) {
        requestType = 0;
        nearbyRequest = new NearbyCourseRequest();
        // valueB is sent as the first coordinate string and valueA as the second, the reverse of
        // the callback's order.
        nearbyRequest.getMessage(this, nearbyCallback,
                mPlayer.Id, Double.toString(b), Double.toString(a));
    }

    public LoadingOverListener permissionCallback = new LoadingOverListener() {
        @Override
        public void loadingOver(Object data) {
            // Dismissed on every reply, success or not; the screen only moves on when data is
            // non-null.
            progressDialog.dismiss();
            //只有加载到数据之后才切换界面
            if (data != null) {
                switch (homeGoCourse) {
                    case 0://回主界面
                        goHome();
                        break;
                    case 1://回球场记分
                        returnSelectedCourse();
                        break;
                    // Case 2 behaves like case 1; any other value leaves the user on this screen
                    // with the dialog closed.
                    case 2:
                        returnSelectedCourse();
                }
            }
        }
    };

    public final void goHome() {
        // HomeA is started only when the login check reports that no login is needed; this screen
        // finishes either way.
        boolean needLogin = HomeA.sendLoginCheckMessage();
        if (!needLogin) {
            startActivity(new Intent(MineMSelectCourseA.this, HomeA.class));
        }
        finish();
    }

    /**
     * 显示进度条
     */
    public final void showProgress(int msg) {
        // The dialog is created once and reused, so later calls only change its message.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.setMessage(getResources().getString(msg));
        progressDialog.show();
    }

    /**
     * 创建异步回调
     */
    public final void createCallbacks() {
        nearbyCallback = new LoadingOverListener() {
            @Override
            public void loadingOver(Object data) {
                // The relocate button, unhooked while a relocation runs from onClick, gets its
                // listener back when the reply arrives.
                relocateButton.setOnClickListener(MineMSelectCourseA.this);
                //关闭进度条
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (data != null) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // A non-null result replaces courses with a fresh adapter that marks the
                    // player's CourseId; null shows the empty layout instead.
                    courses = (ArrayList<NearCourse>) data;
                    adapter = new NearCourseAdapter(MineMSelectCourseA.this, courses, mPlayer.CourseId, position -> selectedIndex = position);
                    listView.setAdapter(adapter);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        };

        searchCallback = new LoadingOverListener() {
            @Override
            public void loadingOver(Object data) {
                progressDialog.dismiss();
                // The keyboard is hidden on every search reply.
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                if (data != null) {
                    ArrayList<NearCourse> list = (ArrayList<NearCourse>) data;
                    // An empty result only shows a tip and keeps the current list; a null reply
                    // does nothing beyond closing the dialog and keyboard.
                    if (list.size() <= 0) {
                        //没有搜索到相关球场
                        ToastUtils.showToastResId(MineMSelectCourseA.this, R.string.tip_search_course_empty);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        showCourses(list);
                    }
                }
            }
        };
    }

    /**
     * 搜索球场
     */
    public final void searchCourses(String userId) {
        requestType = 1;
        String input = searchInput.getText().toString().trim();
        // Input is trimmed first, so whitespace-only text counts as empty and sends no request.
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showToastResId(MineMSelectCourseA.this, R.string.tip_choose_search_input_empty);
        } else {
            //检索球场
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
            }
            progressDialog.setMessage(getResources().getString(R.string.tip_choose_course_searching));
            progressDialog.show();
            searchRequest.getMessage(this, searchCallback, userId, input);
        }
    }

    /**
     * 展示球场（初会是搜索球场）
     */
    public void showCourses(final ArrayList<NearCourse> list) {
        if (list == null) {
            return;
        }

        if (adapter != null) {
            // A hardware layer is used only while animating and is reset to none when the
            // in-animation ends.
            listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            final Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
            final Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The out-animation chains into the in-animation, so the old list slides out
                    // before the new one slides in.
                    listView.startAnimation(animationIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The data is swapped as the in-animation starts, so the new rows are the ones
                    // that slide in.
                    adapter.setCourses(list);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listView.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            listView.startAnimation(animationOut);
        } else {
            //初始化适配器
            adapter = new NearCourseAdapter(this, list, mPlayer.CourseId, position -> selectedIndex = position);
            listView.setAdapter(adapter);
        }
    }

    public final void returnSelectedCourse() {
        // Deletes the cached HtmlDataBean file, if the cache returns one, before the course is
        // handed on.
        cacheFile = mVooCache.file(HtmlDataBean.class.getSimpleName());
        if (cacheFile != null) {
            cacheFile.delete();
        }
        String matchInfoA = getIntent().getStringExtra(MatchInfoA.class.getSimpleName());
        // When the caller tagged the intent with MatchInfoA's simple name, the course is also
        // posted on the EventBus; in every case a new MatchInfoA is started with it under
        // "selectedCourse" and this screen finishes.
        if (MatchInfoA.class.getSimpleName().equals(matchInfoA)) {
            EventBus.getDefault().post(selectedCourse);
        }
        Intent intent = new Intent(this, MatchInfoA.class);
        intent.putExtra("selectedCourse", selectedCourse);
        startActivity(intent);
        finish();
    }

    public final void requestPermissions(int requestCode, String[] units, String... values) {
        // The reply goes to permissionCallback, which leaves this screen only on non-null data.
        permissionRequest = new DataRequester();
        permissionRequest.request(this, permissionCallback, units, values);
    }

    /**
     * 检测权限
     */
    @AfterPermissionGranted(1002)
    public void checkPerm() {
        // The annotation makes EasyPermissions run this again once code 1002 is granted; with
        // permission the locator is created only once, then started, and a progress dialog is
        // shown.
        if (EasyPermissions.hasPermissions(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            if (gpsHelper == null) {
                gpsHelper = new GPSHelper(this);
                gpsHelper.setListener(locationListener);
            }
            gpsHelper.start();
            showProgress(R.string.data_loading_location);
        } else {
            // Without permission a non-cancelable dialog explains why; only its confirm button
            // asks the system again with code 1002.
            if (!EasyPermissions.hasPermissions(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.perm_tip_title)
                        .setMessage(R.string.perm_tip_location)
                        .setPositiveButton("确定", (dialogInterface, i) -> {
                            EasyPermissions.requestPermissions(this, getString(R.string.rationale_ask_again),
                                    1002, "android.permission.ACCESS_COARSE_LOCATION");
                        })
                        .setNegativeButton("取消", null)
                        .setCancelable(false)
                        .show();
            }
        }
    }

    public final void initView() {
        searchButton = (ImageView) findViewById(R.id.bt_search);
        searchButton.setOnClickListener(this);
        searchInput = (ClearEditText) findViewById(R.id.tv_search);
        searchInput.setOnClickListener(this);
        //设置回车搜索键
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down acts as a click on the search button; returning false lets the
                // edit text still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchButton.performClick();
                }
                return false;
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard; returning false keeps normal scrolling and
                // item clicks working.
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                return false;
            }
        });
        emptyLayout = (LinearLayout) findViewById(R.id.empty);
        relocateButton = (Button) findViewById(R.id.bt_refresh);
        relocateButton.setOnClickListener(this);
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_search:
                // Locating is stopped before searching, so a later fix cannot replace the search
                // results with nearby courses.
                if (gpsHelper != null) {
                    gpsHelper.stop();
                }
                searchCourses(mPlayer.Id);
                break;
            case R.id.bt_refresh:
                // Without the location permission there is no locator (nor its dialog), so ask
                // for the permission again instead of waiting for a fix that cannot come.
                if (gpsHelper == null) {
                    checkPerm();
                    break;
                }
                //显示进度条
                progressDialog.show();
                if (gpsHelper != null) {
                    gpsHelper.start();
                }
                // The button stays unhooked until nearbyCallback restores it, so repeated taps do
                // not restart the locator.
                relocateButton.setOnClickListener(null);
                break;
        }
    }

    /**
     * 生命周期函数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mine_select_course);

        checkPerm();

        // Must be set before any search click, since searchCourses calls it directly.
        searchRequest = ActionRegistry.getSearchCourseAction();

        homeGoCourse = getIntent().getIntExtra("homegocourse", 1);
        recordGoCourse = getIntent().getStringExtra("homerecordgocourse");

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        initView();

        // Creates nearbyCallback and searchCallback, which searchNearby and searchCourses hand to
        // their requests.
        createCallbacks();

        title(R.string.mine_select_course);
    }

    /**
     * 点击进场后开始进行一系列请求
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // Highlights the tapped row before the request starts.
        adapter.setSelectedPosition(selectedIndex);

        showProgress(R.string.tip_round_entering);

        try {
            // Exceptions from reading the item or starting the request are caught and printed.
            selectedCourse = (NearCourse) adapter.getItem(position);
            requestPermissions(position, ApiParamKeys.courseUpdateKeys, CommonUtils.resetDeviceId(this), mPlayer.Id, selectedCourse.CourseId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // The locator stops whenever the screen leaves the foreground; only checkPerm or the
        // relocate button start it again.
        if (gpsHelper != null) {
            gpsHelper.stop();
        }
        super.onStop();
    }
}
