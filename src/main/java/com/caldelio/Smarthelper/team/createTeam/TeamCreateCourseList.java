/*
 * Lets the user pick a course for a team. On creation it shows a cancelable progress dialog and
 * starts GPS, and the first coordinate fix loads nearby courses into a NearCourseAdapter with a
 * course preselected. A typed name and the search button switch to search mode and swap the rows
 * in with a fade-out and fade-in. Back in search mode restores the nearby list, and back in list
 * mode closes the screen. Tapping a row records courseId and courseName, and the done action
 * returns them with result code 2002 and also posts them as a TeamMMoreEditerEvent.
 */
package com.caldelio.Smarthelper.team.createTeam;

import com.caldelio.Smarthelper.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.ResultCourseList;
import com.caldelio.Smarthelper.team.team.more.TeamMMoreEditerEvent;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.OnCoordinateCallback;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.widgets.ClearEditText;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.utils.GPSHelper;

import java.util.List;

import team.ui.NearCourseAdapter;
import team.ui.CourseSelectListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 球队填写所在球馆
 */
@SuppressWarnings("all")
public class TeamCreateCourseList extends BaseA implements
        AdapterView.OnItemClickListener {

    /**
     * Values of searchMode; the back button and onRestart branch on them.
     */
    public static final int SEARCH_MODE = 1;
    public static final int LIST_MODE = 0;
    public ListView listView;
    public Double longitude;
    public Double latitude;
    public NearCourseAdapter adapter;
    public ProgressDialog progressDialog;
    public GPSHelper gpsHelper;
    public ImageButton searchButton;
    public ClearEditText searchEdit;
    /**
     * Last list from the nearby query, kept so back from search mode can restore it; a name search
     * never overwrites it.
     */
    public List<NearCourse> courseList;
    /**
     * Course id passed in the intent; when non-empty it wins over courseId as the highlighted row
     * in the nearby list.
     */
    public String resultCourseId;
    public int searchMode;
    /**
     * Current selection: empty at start, defaulted to the player's CourseId in loadNearbyCourses,
     * then overwritten by every row tap.
     */
    public String courseId;

    /**
     * Set only by a row tap, so done with only the default courseId still closes without a result.
     */
    public String courseName;

    public View emptyView;

    /**
     * Stores the fix for later name searches, loads the nearby list, then stops the helper so
     * further fixes do not reload it.
     */
    public OnCoordinateCallback locationListener = new OnCoordinateCallback() {

        @Override
        public void onCoordinate(Double longitude, Double latitude) {
            TeamCreateCourseList.this.longitude = longitude;
            TeamCreateCourseList.this.latitude = latitude;
            loadNearbyCourses(longitude, latitude);
            gpsHelper.stop();
        }
    };

    public final String tag = TeamCreateCourseList.class.getSimpleName();

    /**
     * Rebuilds the adapter from scratch on success. The request takes latitude before longitude,
     * the reverse of this method's parameters.
     */
    public final void loadNearbyCourses(Double longitude, Double latitude) {
        searchMode = LIST_MODE;
        // Defaults to the player's own course only when nothing is picked yet, so a reload keeps
        // the user's choice.
        if (courseId == null || "".equals(courseId)) {
            courseId = mPlayer.CourseId;
        }
        //搜索附近的球场
        ViperAction.getInstance().getNearbyCourseList(new NetworkCallback<ResultCourseList>() {


            @Override
            public void onSuccess(ResultCourseList bean) {
                if (bean != null) {
                    listView.setVisibility(View.VISIBLE);
                    courseList = bean.CourseList;
                    // A course id from the caller takes precedence over the current selection for
                    // the highlight.
                    if (resultCourseId != null && !"".equals(resultCourseId)) {
                        adapter = new NearCourseAdapter(TeamCreateCourseList.this, courseList, resultCourseId, itemClickCallback);
                    } else {
                        adapter = new NearCourseAdapter(TeamCreateCourseList.this, courseList, courseId, itemClickCallback);
                    }
                    listView.setAdapter(adapter);
                } else {
                    // A null reply hides the list entirely.
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // The dialog opened by initDialog is closed here; onSuccess does not close it.
                progressDialog.dismiss();
            }
        }, mPlayer.Id, Double.toString(latitude), Double.toString(longitude), "0", "1");
    }

    /**
     * Passed to every adapter this screen builds; it records the choice like onItemClick but does
     * not change the adapter's selected position.
     */
    public CourseSelectListener itemClickCallback = new CourseSelectListener() {

        @Override
        public void onCourseSelected(int position) {
            // The position indexes the adapter's current rows, which may be search results rather
            // than courseList.
            courseId = adapter.getCourses().get(position).CourseId;
            courseName = adapter.getCourses().get(position).CourseName;
        }
    };

    /**
     * 根据用户输入搜索附近的球场
     *
     * @param playerId
     */
    public final void searchCourses(String playerId) {
        // The mode and cancel label change before the name is checked, so an empty name still
        // leaves search mode on, and back then restores the nearby list.
        searchMode = SEARCH_MODE;
        backBtn.setText(R.string.app_button_cancel_text);
        final String name = searchEdit.getText().toString().trim();
        if (name == null || name.equals("")) {
            ToastUtils.showToastResId(this, R.string.toast_enter_course_name);
        } else {
            progressDialog.setMessage(getResources()
                    .getString(R.string.text_searching));
            progressDialog.show();

            ViperAction.getInstance().queryCourseByName(new NetworkCallback<ResultCourseList>() {


                @Override
                public void onSuccess(ResultCourseList bean) {
                    progressDialog.dismiss();
                    if (bean != null) {
                        List<NearCourse> list = bean.CourseList;
                        // An empty result keeps the rows already shown and only shows a toast.
                        if (list.size() <= 0) {
                            ToastUtils.showToastResId(
                                    TeamCreateCourseList.this,
                                    R.string.text_no_course_found);
                        } else {
                            listView.setVisibility(View.VISIBLE);

                            // 隐藏键盘
                            InputMethodManager imm = (InputMethodManager) TeamCreateCourseList.this.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                            showCourseList(list);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            }, playerId, name, "0", "1", latitude + "", longitude + "");
        }
    }


    /**
     * Swaps rows into the existing adapter with an animation. It builds the first adapter instead
     * when none exists yet, as when a search returns before the nearby list loaded. A null list is
     * ignored.
     */
    public void showCourseList(final List<NearCourse> list) {
        if (list == null) {
            return;
        }
        if (adapter != null) {
            // 页面动画效果
            listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            final Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            final Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Chaining the fade-in after the fade-out means the rows change while the list
                    // is invisible.
                    listView.startAnimation(inAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The data changes only when the fade-in starts, after the old rows have faded
                    // out.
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
            listView.startAnimation(outAnimation);
        } else {
            // The first adapter highlights courseId.
            adapter = new NearCourseAdapter(this, list, courseId, itemClickCallback);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Shown as soon as the screen is created; back cancels it, so the screen is usable when no
     * location fix comes. The nearby query's onFinish dismisses it, and searchCourses reuses it.
     */
    public final void initDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getResources().getString(R.string.message_finding_nearby_courses));
        progressDialog.show();
    }


    public final void initView() {
        listView = (ListView) findViewById(R.id.list_view_4);
        searchButton = (ImageButton) findViewById(R.id.search_button);
        searchEdit = (ClearEditText) findViewById(R.id.search_edit);
        emptyView = findViewById(R.id.empty_view);
        // backBtn, title and actionWord come from the base class; this must run after
        // setContentView so the lookups find the views.
        title(R.string.text_choose_home_course);
        backBtn.setText(R.string.text_back);

        listView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
        // The done action and the search button both route to onClick below.
        actionWord(R.string.text_done, this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored.
        if (CommonUtils.isQuickClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_action_tv:
                // Without both an id and a name, done just closes with no result.
                if (courseId == null || "".equals(courseId) || courseName == null || "".equals(courseName)) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("courseName", courseName);
                    // The choice goes back two ways: as the activity result with code 2002, and as
                    // an event on the default EventBus.
                    setResult(2002, intent);
                    EventBus.getDefault().post(new TeamMMoreEditerEvent(courseName, courseId)); //  通知设置球馆
                    finish();
                }
                break;
            case R.id.back_btn:
                // In list mode back closes the screen; in search mode it first returns to the
                // nearby list and restores the back label.
                if (searchMode == LIST_MODE) {
                    if (canFinish) {
                        finish();
                    }
                } else if (searchMode == SEARCH_MODE) {
                    canFinish = false;
                    searchMode = LIST_MODE;
                    backBtn.setText(R.string.text_back);
                    // If the nearby list never loaded, courseList is null and showCourseList
                    // returns without changing anything.
                    showCourseList(courseList);   // 显示下方列表
                    canFinish = true;
                }
                break;
            case R.id.search_button:
                // Stopping location here means a search cancels any pending nearby load; onRestart
                // resumes it only in list mode.
                gpsHelper.stop();
                // 搜索
                searchCourses(mPlayer.Id);
                break;
            default:
                break;
        }
    }

    /**
     * Read by back in list mode; the search-mode branch sets it to false and back to true around
     * the restore.
     */
    public boolean canFinish = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_create_course_list);
        resultCourseId = getIntent().getStringExtra("resultCourseId");
        // The dialog is created before GPS starts, because both query callbacks dismiss
        // progressDialog.
        initDialog();
        gpsHelper = new GPSHelper(this);
        gpsHelper.setListener(locationListener);
        gpsHelper.start();
        initView();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Retries location only when no fix has arrived yet and the user is not viewing search
        // results.
        if (latitude == null && searchMode == LIST_MODE) {
            gpsHelper.start();
        }
    }

    @Override
    public void onStop() {
        // onRestart resumes location only while no fix has arrived and the nearby list is shown.
        gpsHelper.stop();
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Highlights the tapped row, then records its id and name from the rows currently shown.
        adapter.setSelectedPosition(position);
        courseId = adapter.getCourses().get(position).CourseId;
        courseName = adapter.getCourses().get(position).CourseName;
    }


}
