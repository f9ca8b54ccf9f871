/*
 * Shows one course's details. onCreate reads the NearCourse passed in the "course" extra, names
 * the screen after it and calls loadCourseInfo, whose callback fills the hole count, the branch
 * tags and the location, website and email rows through showCourseInfo. showCourseInfo also stores
 * the coordinates, URL and address, which openMap, openWebsite and sendEmail read later. Tapping
 * the fairways row checks coarse-location permission, asking through a dialog and request code
 * 1002 when needed. openMeasureActivity then fetches and caches branch data before starting
 * CourseMeasureActivity.
 */
package com.caldelio.helper.courseInfo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultGetCourseInfo;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.measure.CourseMeasureActivity;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.InfoAction;
import com.caldelio.helper.network.action.ViperAction;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class CourseDetailActivity extends BaseA {

    /**
     * Set from the "course" intent extra in onCreate; openMeasureActivity reads its HasMap and
     * CourseId.
     */
    public NearCourse course;
    /**
     * email, website, longitude and latitude stay null until showCourseInfo finds a non-empty
     * value for them; a row whose value is empty is set to GONE, so its click action cannot be
     * reached from the screen.
     */
    public String email;
    public String website;
    public String longitude;
    public String latitude;

    @BindView(R.id.flexboxLayout)
    FlexboxLayout mFlexboxLayout;
    @BindView(R.id.tvCourseName)
    TextView tvCourseName;
    @BindView(R.id.rl_location)
    View rl_location;
    @BindView(R.id.rl_fairways)
    View rl_fairways;
    @BindView(R.id.rl_website)
    View rl_website;
    @BindView(R.id.rl_email)
    View rl_email;
    @BindView(R.id.tvHole)
    TextView tvHole;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.tvWebsite)
    TextView tvWebsite;
    @BindView(R.id.tvEmail)
    TextView tvEmail;

    /**
     * Builds one tag for the flexbox: 14sp centred text on a stroked background, padded 8dp at
     * start and end and 4dp at top and bottom, with 6dp margins on every side except the bottom.
     * The params are FlexboxLayout.LayoutParams so they match the parent the tag is added to.
     */
    public final TextView createBranchTag(String branchName) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(branchName);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        textView.setBackgroundResource(R.drawable.shape_square_stroke_8);
        int vPadding = CommonUtils.dpToPx(4);
        int hPadding = CommonUtils.dpToPx(8);
        ViewCompat.setPaddingRelative(textView, hPadding, vPadding, hPadding, vPadding);
        ViewGroup.MarginLayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginValue = CommonUtils.dpToPx(6);
        params.setMargins(marginValue, marginValue, marginValue, 0);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Shows a loading dialog, then requests this course's info for the current player. onFinish
     * dismisses the dialog, and a null result leaves the views unfilled.
     */
    public final void loadCourseInfo(String courseId) {
        // 显示对话框
        showProgressDialog(R.string.loading);
        InfoAction.getInstance().getCourseInfo(new NetworkCallback<ResultGetCourseInfo>() {
            @Override
            public void onSuccess(ResultGetCourseInfo result) {
                if (result != null) showCourseInfo(result);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id, courseId);
    }

    public final void sendEmail() {
        // ACTION_SENDTO with a mailto: URI is answered by email apps; the stored address is
        // appended as is.
        Uri uri = Uri.parse("mailto:" + email);
        startActivity(new Intent(Intent.ACTION_SENDTO, uri));
    }

    /*跳转测量界面*/
    public void openMeasureActivity() {
        // Courses without a fairway map (HasMap 0) only get a toast, and no request is sent.
        if (course.HasMap == 0) {
            ToastUtils.showToastText(this, getString(R.string.tip_current_course_no_fairways));
            return;
        }
        showProgressDialog(R.string.loading);
        ViperAction.getInstance().getNewHoleList(new NetworkCallback<ResultBranchList>() {
            @Override
            public void onSuccess(ResultBranchList result) {
                // 保存压力值
                BranchCacheHelper.newInstance().putPressureConfig(result.courseId, result.Relation, result.Interval);
                // 保存每一洞的分岔
                if (null != result.Holes && result.Holes.size() >= 1) {
                    // Only Result and Holes are copied into a fresh object, and the clubs go into
                    // a new list sized to match, before both are written under result.courseId.
                    // This step is skipped when Holes is null or empty, but the pressure config
                    // above is saved either way.
                    ResultBranchList newResultBranch = new ResultBranchList();
                    newResultBranch.Result = result.Result;
                    newResultBranch.Holes = result.Holes;
                    ArrayList<Clubs> newClubs = new ArrayList<>(result.Clubs.size());
                    newClubs.addAll(result.Clubs);
                    BranchCacheHelper.newInstance().writeLocalBranch(newResultBranch, newClubs, result.courseId);
                }
                // The measure screen starts after any success, even when no holes were cached; it
                // gets the course id from course, not from the result.
                Intent intent = new Intent(mContext, CourseMeasureActivity.class);
                intent.putExtra("courseId", course.CourseId);
                startActivity(intent);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id, course.CourseId);
    }

    public final void openMap() {
        // 包含位置经纬度的地图 Uri
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude);
        // For example, latitude 31.2 and longitude 121.5 give the URI geo:31.2,121.5.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app handles the geo: URI; checking first
        // avoids an exception from startActivity and shows a toast instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtils.showToastText(this, getString(R.string.no_map_app));
        }
    }

    public final void openWebsite() {
        // Does nothing when no website was loaded.
        if (null != website) {
            Uri uri = Uri.parse(website);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Fills the views from one response: the hole count through the unit_hole_yong format string,
     * one tag per branch, and each optional row shown only when its value is non-empty. Tags are
     * appended to the flexbox, never cleared, so a second call adds a second set.
     */
    public final void showCourseInfo(ResultGetCourseInfo info) {
        String text = String.format(getString(R.string.unit_hole_yong), info.Hole);
        tvHole.setText(text);
        for (Branch branch : info.Holes) {
            TextView textView = createBranchTag(branch.BranchName);
            mFlexboxLayout.addView(textView);
        }
        // Only a HasMap of exactly 1 shows the fairways row; any other value hides it.
        if (info.HasMap == 1) {
            rl_fairways.setVisibility(View.VISIBLE);
        } else {
            rl_fairways.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(info.Address)) {
            rl_location.setVisibility(View.GONE);
        } else {
            rl_location.setVisibility(View.VISIBLE);
            tvLocation.setText(info.Address);
            // Coordinates are kept only when an address exists, since only the location row leads
            // to openMap.
            longitude = info.Lon;
            latitude = info.Lat;
        }

        if (TextUtils.isEmpty(info.HtmlUrl)) {
            rl_website.setVisibility(View.GONE);
        } else {
            rl_website.setVisibility(View.VISIBLE);
            tvWebsite.setText(info.HtmlUrl);
            website = info.HtmlUrl;
        }

        if (TextUtils.isEmpty(info.Mail)) {
            rl_email.setVisibility(View.GONE);
        } else {
            rl_email.setVisibility(View.VISIBLE);
            tvEmail.setText(info.Mail);
            email = info.Mail;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        // Binding must follow setContentView and come before loadCourseInfo, whose callback writes
        // into the bound views.
        ButterKnife.bind(this);

        // The caller must pass a serializable NearCourse under "course"; it is used right away.
        course = (NearCourse) getIntent().getSerializableExtra("course");
        loadCourseInfo(course.CourseId);
        tvCourseName.setText(course.CourseName);
        this.setTitle(course.CourseName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1002 is the code that requestLocationPermission sends. The measure flow reopens only
        // when that request returns and its first result, for the one permission asked, is a
        // grant.
        if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 开启测量界面
            openMeasureActivity();
        }
    }

    @OnClick({R.id.rl_fairways, R.id.rl_location, R.id.rl_website, R.id.rl_email})
    public void onViewClicked(View view) {
        // Taps that come too soon after another are dropped by CommonUtils.isQuickClick before any
        // action runs.
        if (CommonUtils.isQuickClick()) return;
        switch (view.getId()) {
            case R.id.rl_location:
                openMap();
                break;
            case R.id.rl_fairways:
                // 检查权限
                if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    openMeasureActivity();
                } else {
                    // Without permission, a dialog that cannot be cancelled explains why it is
                    // needed. Its positive button sends the system request, and a grant comes back
                    // through onRequestPermissionsResult.
                    new AlertDialog.Builder(this).setTitle(R.string.permission_title)
                                                 .setMessage(R.string.permission_request)
                                                 .setPositiveButton("确定",
                                                                    (dialog, which) -> requestLocationPermission(dialog, which))
                                                 .setNegativeButton("取消", null).setCancelable(false).show();
                }
                break;
            case R.id.rl_website:
                openWebsite();
                break;
            case R.id.rl_email:
                sendEmail();
                break;
            default:
                break;
        }
    }

    /**
     * dialog and which are not used; the signature fits the positive button's listener lambda.
     */
    private void requestLocationPermission(DialogInterface dialog, int which) {
        EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale), 1002, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
