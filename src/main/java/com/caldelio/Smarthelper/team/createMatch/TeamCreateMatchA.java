/*
 * Runs the screen for creating a team match, where the user fills in team, match name, course, a
 * front and back branch pair, date and record type, then submits them to a server action. Tapping
 * a row opens a child screen with startActivityForResult, and onActivityResult writes each reply
 * into the text views and match fields; a team or course reply also starts loading that course's
 * branch list. One PickerPopupWindow with three wheels serves both date and branch picking, chosen
 * by mode. Wheels change working indexes, OK commits them and any other close rolls them back.
 * onCreate must run initData before initPopup, because initPopup attaches the listeners that
 * initData creates.
 */
package com.caldelio.Smarthelper.team.createMatch;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.team.beans.TeamMyMatchBean;
import com.caldelio.Smarthelper.team.createMatch.bean.TeamCreateMatchOkBean;
import com.caldelio.Smarthelper.team.createTeam.TeamCreateCourseList;
import com.caldelio.common.components.WheelViewSP;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.helper.view.CustomDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.ActionRegistry;
import app.wheel.adapter.ListWheelAdapter;
import app.callback2.LoadingOverListener;
import app.wheel.listener.WheelScrollListener;
import app.popup.PickerPopupWindow;

/**
 * 创建比赛页
 */
public class TeamCreateMatchA extends BaseA {

    public final String TAG = TeamCreateMatchA.class.getSimpleName();
    public LinearLayout groupLayout;

    public RelativeLayout teamLayout, matchNameLayout, courseLayout, pickerLayout, dateLayout, recordTypeLayout;
    public TextView teamNameView, matchNameView, courseNameView, dateView, submitButton, pickerView, recordTypeView;
    public View pickerMask;
    /**
     * Set only when the date picker's OK is pressed: the year followed by the two-digit month and
     * day, so month 3 and day 5 append "0305" to the year; sent on submit as the match date.
     */
    public String matchDateKey;

    //弹窗
    public PickerPopupWindow popupWindow;
    public WheelViewSP firstWheel, secondWheel, thirdWheel;
    public TextView leftTitle, centerTitle, rightTitle;
    public LinearLayout titleRow;
    public View closeView, cancelView, okView;
    /**
     * holeNames and holeIds hold the course's branches from the server; outNames/outIds and
     * inNames/inIds are the lists behind the two branch wheels, and inNames carries "-" at the row
     * taken as the front branch. yearList holds two years, monthList holds 1 to 12 and dayList
     * holds the days of the working month.
     */
    public List<String> yearList, monthList, dayList, holeNames, outNames, outIds, inNames, inIds, holeIds;
    /**
     * Created in initData and attached to all three wheels in initPopup, so it must exist before
     * initPopup runs.
     */
    public WheelScrollListener wheelListener;
    public View pickerRoot;
    /**
     * Set to true only by the picker's OK button; the popup's dismiss listener reads it to decide
     * whether to roll the working selection back.
     */
    public boolean confirmed = false;

    //比赛参数
    public ResultBranchList branchList;
    public String teamId, teamName, teamLogo, matchName, courseId, courseName, resultCourseId,
            resultCourseName, playerId, scoreText, outBranchNameText, outBranchName, outBranchId,
            inBranchId;
    /**
     * outIndex and inIndex are the branch wheel positions while the popup is open, and
     * teamBranchIndex and teamHoleIndex are the committed ones, where -1 means nothing has been
     * committed since the branch list was loaded. year, month and day plus their *Index fields
     * form the working date; init* hold today's date and its list positions, and *Selected hold
     * the committed positions, all -1 until findDateIndexes first fills them.
     */
    public int inIndex, outIndex, teamBranchIndex = -1, teamHoleIndex = -1, year, month, day,
            yearIndex, monthIndex, dayIndex, initYear, initMonth, initDay,
            initYearIndex = -1, initMonthIndex = -1, initDayIndex = -1, yearSelected = -1, monthSelected = -1, daySelected = -1;

    // 选择类型 0日期1分场
    public int mode;
    /**
     * The two values the mode field takes; every wheel and button handler branches on mode to tell
     * the date picker from the branch picker.
     */
    public final int MODEDATE = 0,MODETEAM = 1;
    /**
     * Record type sent on submit; it stays 1 unless the record type screen returns 3001 or 3002.
     */
    public int scoreType = 1;

    //Dialog
    public CustomDialog vipDialog;
    /**
     * Built in initView; its ok row only closes the dialog and its cancel row leaves the screen,
     * both through onClick.
     */
    public Dialog exitDialog;
    /**
     * Created in initData and handed to PickerPopupWindow in initPopup; it handles the popup's
     * close, cancel and OK views.
     */
    public View.OnClickListener pickerClickListener;
    public final int wheelTextStyle = R.color.color_wheel_text;
    public final int[] wheelColors = {0x20EEEEEE, 0x60EEEEEE, 0x88EEEEEE};
    public final int wheelDivider = R.color.color_wheel_divider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initView creates the exit dialog and the views that initPopup anchors
        // to, initData creates the lists and listeners, and initPopup then attaches those
        // listeners to the wheels.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_create_match_a);
        //获取球员id
        playerId = getIntent().getStringExtra("playerId");
        title(R.string.teamCreateMatch);
        initView();
        initData();
        initPopup();
        //显示创建比赛dialog
        showFirstTimeHint();
    }

    @Override
    public void onClick(View v) {
        // Handles the main rows, the submit button and the two buttons of the exit dialog, all of
        // which initView routes to this activity.
        switch (v.getId()) {
            case R.id.main_title_back_rl:
                // Leaves at once only when all six field texts are empty; otherwise asks for
                // confirmation first, the same test that onKeyDown uses for the hardware back key.
                if ("".equals(teamNameView.getText()) && "".equals(matchNameView.getText()) && "".equals(courseNameView.getText()) && "".equals(pickerView.getText()) && "".equals(dateView.getText()) && "".equals(recordTypeView.getText())) {
                    finish();
                } else {
                    exitDialog.show();
                }
                break;
            case R.id.team_declare_sub_select_team_rl:
                Intent intent = new Intent(TeamCreateMatchA.this, TeamJoinMatchTeamA.class);
                intent.putExtra("playerId", playerId);
                // Request code 1008 is answered with result code 1009 in onActivityResult, which
                // takes the team and also that team's course from the reply.
                startActivityForResult(intent, 1008);
                break;
            case R.id.team_create_sub_create_match_select_match_rl:
                Intent matchNameIntent = new Intent(this, TeamMatchNameA.class);
                matchName = matchNameView.getText().toString();
                // Only a name that is already shown goes along as the "matchNameA" extra; an empty
                // field sends no extra.
                if (matchName != null && !"".equals(matchName)) {
                    matchNameIntent.putExtra("matchNameA", matchName);
                }
                startActivityForResult(matchNameIntent, 1001);
                break;
            case R.id.team_create_sub_create_match_select_course_rl:
                Intent courseListIntent = new Intent(TeamCreateMatchA.this, TeamCreateCourseList.class);
                // Only a course id that is already chosen goes along as the "resultCourseId"
                // extra; before any team or course reply none is sent.
                if (resultCourseId != null && !resultCourseId.equals("")) {
                    courseListIntent.putExtra("resultCourseId", resultCourseId);
                }
                startActivityForResult(courseListIntent, 2001);

                break;
            case R.id.team_create_sub_create_match_select_picker_rl:
                //已选择球场时才能选择分场
                String courseName = courseNameView.getText().toString();
                // The branch picker opens only after a course is shown and its branch lists have
                // arrived, because the lists come from that course (offline or before the reply
                // they are still empty).
                if (courseName != null && !"".equals(courseName) && !holeNames.isEmpty()) {
                    showTeamPicker();
                }
                break;
            case R.id.team_create_sub_create_match_select_date_rl:
                showDatePicker();
                break;
            case R.id.team_create_sub_create_match_select_record_type_rl:
                // Answered with 3001 for a score type or 3002 for a track type; onActivityResult
                // shows the returned text either way.
                startActivityForResult(new Intent(this, TeamRecordTypeA.class), 3000);
                break;
            // The exit dialog's cancel row leaves the screen, dropping what was filled in, while
            // its ok row below only closes the dialog and keeps the user here.
            case R.id.text_cancel_rl:
                finish();
                break;
            case R.id.text_ok_rl:
                dismissPopup();
                break;
            // Before validation the branch values are normalised: the front and back ids both come
            // from the same holeIds entries, so choosing one row on both wheels yields the same
            // String object and the back id is sent empty, and a "-" back name is sent empty too.
            case R.id.team_create_match_submit:
                //处理参数
                if (outBranchId != null && !"".equals(outBranchId)) {
                    //分场
                    if (inBranchId == outBranchId) {
                        inBranchId = "";
                    }
                    if (outBranchName.equals("-")) {
                        outBranchName = "";
                    }
                }
                // All six field texts must be non-empty; otherwise a toast is shown and nothing is
                // sent.
                if ("".equals(teamNameView.getText()) || "".equals(matchNameView.getText()) || "".equals(courseNameView.getText()) || "".equals(pickerView.getText()) || "".equals(dateView.getText()) || "".equals(recordTypeView.getText())) {
                    ToastUtils.showToastText(TeamCreateMatchA.this, getResources().getString(R.string.team_create_match_not_fill));
                } else {
                    submitMatch();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not closed by the default
        // handling while the exit dialog is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("".equals(teamNameView.getText()) && "".equals(matchNameView.getText()) && "".equals(courseNameView.getText()) && "".equals(pickerView.getText()) && "".equals(dateView.getText()) && "".equals(recordTypeView.getText())) {
                finish();
            } else {
                exitDialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭退出提示框
     */
    public void dismissPopup() {
        // Closes only the exit dialog; the picker popup is closed by its own buttons.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * 刷新日期
     */
    public final void refreshDays(int year, int month, boolean isUpdate) {
        // Rebuilds dayList as "1" up to the number CommonUtils.getDaysInMonth returns, so a return
        // of 30 gives 30 entries. thirdWheel is null when initData reaches this through
        // initDateLists, before initPopup has built the wheels, hence the null check. With
        // isUpdate the day wheel is pulled back inside the new list.
        int curDay;
        dayList.clear();
        for (curDay = 1; curDay < CommonUtils.getDaysInMonth(year, month) + 1; curDay++) {
            dayList.add(String.valueOf(curDay));
        }
        if (thirdWheel != null) {
            thirdWheel.setAdapter(new ListWheelAdapter(dayList));
        }
        if (isUpdate) {
            syncDayWheel();
        }
    }

    /**
     * 初始化弹窗
     */
    @SuppressWarnings("deprecation")
    public final void initPopup() {
        // The popup layout is inflated once and its three wheels are reused by both pickers, and
        // each opening only swaps adapters and positions.
        pickerRoot = LayoutInflater.from(this).inflate(R.layout.pop_picker, null);
        RelativeLayout headerLayout = (RelativeLayout) pickerRoot.findViewById(R.id.pop_head_rl);
        headerLayout.setBackgroundColor(Color.parseColor("#529AE9"));
        closeView = pickerRoot.findViewById(R.id.cancel_iv);
        cancelView = pickerRoot.findViewById(R.id.pop_cancel_rl);
        okView = pickerRoot.findViewById(R.id.pop_ok_rl);
        firstWheel = (WheelViewSP) pickerRoot.findViewById(R.id.wheel_first);
        secondWheel = (WheelViewSP) pickerRoot.findViewById(R.id.wheel_second);
        thirdWheel = (WheelViewSP) pickerRoot.findViewById(R.id.wheel_third);
        leftTitle = (TextView) pickerRoot.findViewById(R.id.title_tv_left);
        centerTitle = (TextView) pickerRoot.findViewById(R.id.title_tv_center);
        rightTitle = (TextView) pickerRoot.findViewById(R.id.title_tv_right);
        titleRow = (LinearLayout) pickerRoot.findViewById(R.id.title_lly);

        // wheelListener and pickerClickListener must already exist here, which is why onCreate
        // calls initData before this method.
        firstWheel.addScrollingListener(wheelListener);
        secondWheel.addScrollingListener(wheelListener);
        thirdWheel.addScrollingListener(wheelListener);
        firstWheel.setColors(wheelTextStyle, wheelColors, wheelDivider);
        secondWheel.setColors(wheelTextStyle, wheelColors, wheelDivider);
        thirdWheel.setColors(wheelTextStyle, wheelColors, wheelDivider);

        // The array hands the header, close, cancel and OK views to the popup together with
        // pickerClickListener, whose switch acts on the close, cancel and OK ids.
        popupWindow = new PickerPopupWindow(pickerRoot,
                pickerClickListener,
                new View[]{cancelView, okView, closeView, headerLayout});
    }

    public final boolean isDateChanged() {
        // Returns true when the working date is later than today, false when it is today or
        // earlier. Since yearList starts at the current year, any other year counts as later. With
        // today at month 5 day 10, a working month 5 day 10 or month 4 gives false, and month 5
        // day 11 gives true.
        if (year == initYear) {
            if (month > initMonth) {
                return true;
            } else if (month < initMonth) {
                return false;
            } else {
                if (day > initDay) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    public final void loadBranchesFromServer(String playerId, String courseId) {
        // Asynchronous. Offline only a toast is shown, and a null reply returns early; in both
        // cases the previous branch lists stay as they are. A reply replaces branchList and
        // rebuilds every branch list and default through setHoles(true).
        if (CommonUtils.isNetworkAvailable(this)) {
            ActionRegistry.getBranchListAction().getMessage(this, new LoadingOverListener() {
                @Override
                public void loadingOver(Object result) {
                    if (result == null) {
                        return;
                    }
                    branchList = (ResultBranchList) result;
                    setHoles(true);
                }
            }, playerId, courseId);
        } else {
            ToastUtils.showToastText(this, getResources().getString(R.string.network_error));
        }
    }

    /**
     * 根据月份重置wheel
     */
    public final void syncDayWheel() {
        // Clamps the day wheel after the day list has shrunk, stepping dayIndex down until it
        // fits. Index 30 (day 31) against a 30-entry list, whose last index is 29, takes one step
        // to 29. Only dayIndex changes here, and the wheel animates to it.
        if (dayList.size() - 1 >= dayIndex) {
            thirdWheel.setCurrentItem(dayIndex, true);
        } else {
            dayIndex -= 1;
            syncDayWheel();
        }
    }

    /**
     * 首次使用提示
     */
    public final void showFirstTimeHint() {
        // The flag is written before the hint screen is started, so the hint shows once for as
        // long as the "login" preferences keep the flag.
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        if (!sp.getBoolean("FirstCreateMatch", false)) {
            sp.edit().putBoolean("FirstCreateMatch", true).commit();
            Intent intent = new Intent(TeamCreateMatchA.this, TeamCreateMatchDialog.class);
            startActivity(intent);
        }
    }

    /**
     * 弹出选择分组
     */
    public final void showTeamPicker() {
        // initTeamSelection runs before the wheels are filled so the names and ids match the
        // current indexes, and confirmed is cleared so a close without OK rolls back.
        confirmed = false;
        mode =MODETEAM;
        initTeamSelection();
        fillTeamWheels();
        showPickerAnimated();
    }

    /**
     * 显示日期选择
     */
    public final void showDatePicker() {
        // findDateIndexes locates the working year, month and day in the lists before
        // fillDateWheels positions the wheels on them.
        confirmed = false;
        mode = MODEDATE;
        findDateIndexes();
        fillDateWheels();
        showPickerAnimated();
    }

    /**
     * 显示动画
     */
    public final void showPickerAnimated() {
        // The dismiss listener is set on every opening and replaces the previous one; it hides the
        // mask and restores the committed values unless OK set confirmed.
        Animation pickerContainerAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_show);
        pickerMask.startAnimation(pickerContainerAnim);
        pickerMask.setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(groupLayout, Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onDismiss() {
                pickerMask.setVisibility(View.GONE);
                Animation pickerContainerAnim = AnimationUtils.loadAnimation(TeamCreateMatchA.this, R.anim.dialog_exit);
                pickerMask.startAnimation(pickerContainerAnim);
                // The mode at the moment of dismissal decides what is rolled back when OK was not
                // pressed. A date rolls back its indexes, its year, month and day, and the day list
                // of the committed month, so cancel can read the committed day from it. A branch
                // choice rolls back its indexes and re-reads the committed names and ids for submit.
                if (mode == MODEDATE) {
                    if (!confirmed) {
                        yearIndex = yearSelected;
                        monthIndex = monthSelected;
                        dayIndex = daySelected;
                        year = Integer.parseInt(yearList.get(yearSelected));
                        month = Integer.parseInt(monthList.get(monthSelected));
                        refreshDays(year, month, false);
                        day = Integer.parseInt(dayList.get(daySelected));
                    }
                } else if (mode == MODETEAM) {
                    if (!confirmed) {
                        outIndex = teamBranchIndex;
                        inIndex = teamHoleIndex;
                        initTeamSelection();
                    }
                }
            }
        });
    }

    /**
     * 初始化日期list
     */
    public final void initDateLists(int startYear, int startMonth) {
        // Fills yearList with startYear and the next year only, monthList with "1" to "12", and
        // dayList with the days of startMonth; a start year Y gives ["Y", "Y+1"].
        int i;
        yearList.clear();
        monthList.clear();
        dayList.clear();
        for (i = startYear; i < startYear + 2; i++) {
            yearList.add(String.valueOf(i));
        }
        for (i = 1; i < 13; i++) {
            monthList.add(String.valueOf(i));
        }
        refreshDays(startYear, startMonth, false);
    }

    /**
     * 设置洞口数据
     */
    public final void setHoles(boolean isNewList) {
        // Does nothing unless isNewList is true. A new list resets the committed branch indexes to
        // -1, so the next opening takes the defaults chosen below, and copies names and ids into
        // both wheel lists. The defaults are the first branch at the front and the second at the
        // back, or an empty back when the course has only one branch.
        if (isNewList) {
            teamHoleIndex = -1;
            teamBranchIndex = -1;

            outIndex = 0;
            inIndex = 0;

            inNames.clear();
            inIds.clear();
            outNames.clear();
            outIds.clear();
            holeNames.clear();


            holeIds.clear();
            // 初始化洞口
            for (int i = 0; i < branchList.Holes.size(); i++) {
                // Names and ids are added in pairs at the same position, so a wheel index reads
                // the matching id from the id lists.
                holeNames.add(branchList.Holes.get(i).BranchName);
                holeIds.add(branchList.Holes.get(i).BranchId);
            }

            inNames.addAll(holeNames);
            outNames.addAll(holeNames);

            outIds.addAll(holeIds);
            inIds.addAll(holeIds);

            outBranchNameText = holeNames.get(0);
            outBranchId = holeIds.get(0);

            if (holeNames.size() > 1) {
                inIndex = 1;
                outBranchName = holeNames.get(1);
                inBranchId = holeIds.get(1);
            } else {
                inIndex = 0;
                outBranchName = "";
                inBranchId = "";
            }

        }
    }

    /**
     * 初始化分场选择
     */
    public final void initTeamSelection() {
        // On the first opening after a load the working indexes become the committed ones, so a
        // close without OK falls back to the defaults from setHoles.
        if (teamBranchIndex == -1) {
            teamBranchIndex = outIndex;
            inNames.set(outIndex, "-");
        }
        if (teamHoleIndex == -1) {
            teamHoleIndex = inIndex;
        }

        // Rebuilds inNames from holeNames with "-" at the front's row. With branches A, B, C,
        // outIndex 0 and inIndex 1 this gives [-, B, C], a front of A and a back of B. If inIndex
        // equals outIndex the back name reads "-" and onClick's submit step blanks it.
        fillListSelection(inNames, outIndex, false);
        outBranchNameText = outNames.get(outIndex);
        outBranchId = outIds.get(outIndex);

        outBranchName = inNames.get(inIndex);
        inBranchId = inIds.get(inIndex);
    }

    /**
     * 用全部洞口填充列表，并把选中项标为“-”或移除
     */
    public final void fillListSelection(List<String> dataList, int selectIndex, boolean selectOut) {
        // Refills dataList from holeNames. With selectOut true the row would be removed, unless
        // inNames already shows "-" there; both calls in this file pass false, so the row becomes
        // "-" and the list keeps its length and its index match with inIds.
        dataList.clear();
        dataList.addAll(holeNames);
        if (selectOut) {
            if (!inNames.get(selectIndex).equals("-"))
                dataList.remove(selectIndex);
        } else {
            dataList.set(selectIndex, "-");
        }
    }

    /**
     * 初始化日期
     */
    public final void findDateIndexes() {
        // Scans each list for the string form of the working value. The matching index always
        // becomes the working index, but the init* and *Selected indexes are set only while still
        // -1, so on the first opening, when the working date is today, they take today's
        // positions. A value not found leaves the index unchanged.
        int i = 0;
        while (i < yearList.size()) {
            if (yearList.get(i).equals(String.valueOf(year))) {
                if (initYearIndex == -1) {
                    initYearIndex = i;
                }
                yearIndex = i;
                if (yearSelected == -1) {
                    yearSelected = i;
                }
            }
            i++;
        }
        i = 0;
        while (i < monthList.size()) {
            if (monthList.get(i).equals(String.valueOf(month))) {
                if (initMonthIndex == -1) {
                    initMonthIndex = i;
                }
                monthIndex = i;
                if (monthSelected == -1) {
                    monthSelected = i;
                }
            }
            i++;
        }
        i = 0;
        while (i < dayList.size()) {
            if (dayList.get(i).equals(String.valueOf(day))) {
                if (initDayIndex == -1) {
                    initDayIndex = i;
                }
                dayIndex = i;
                if (daySelected == -1) {
                    daySelected = i;
                }
            }
            i++;
        }
    }


    /**
     * 恢复为当前日期
     */
    public final void saveSelection() {
        // Snaps the working date and all three wheels back to today. The scroll listener calls it
        // whenever a wheel lands on a date that isDateChanged does not count as later than today.
        year = initYear;
        month = initMonth;
        day = initDay;
        yearIndex = initYearIndex;
        monthIndex = initMonthIndex;
        dayIndex = initDayIndex;
        firstWheel.setCurrentItem(yearIndex, true);
        secondWheel.setCurrentItem(initMonthIndex, true);
        thirdWheel.setCurrentItem(initDayIndex, true);
    }

    /**
     * 2个wheel
     */
    public final void fillTeamWheels() {
        // The title row is hidden, so the three texts set here do not show. The third wheel is not
        // touched and keeps the adapter it had.
        titleRow.setVisibility(View.GONE);
        leftTitle.setText("前九洞");
        centerTitle.setText("选择分场");
        rightTitle.setText("后九洞");

        firstWheel.setAdapter(new ListWheelAdapter(outNames));
        secondWheel.setAdapter(new ListWheelAdapter(inNames));

        firstWheel.setCurrentItem(outIndex);
        secondWheel.setCurrentItem(inIndex);
    }

    /**
     * 3个wheel
     */
    public final void fillDateWheels() {
        // Unlike the scroll handlers, the wheels are positioned here without animation.
        titleRow.setVisibility(View.VISIBLE);
        leftTitle.setText("年");
        centerTitle.setText("日期");
        rightTitle.setText("月");

        firstWheel.setAdapter(new ListWheelAdapter(yearList));
        secondWheel.setAdapter(new ListWheelAdapter(monthList));
        thirdWheel.setAdapter(new ListWheelAdapter(dayList));

        firstWheel.setCurrentItem(yearIndex);
        secondWheel.setCurrentItem(monthIndex);
        thirdWheel.setCurrentItem(dayIndex);
    }

    /**
     * 初始化数据
     */
    public final void initData() {
        //获得当前日期
        initYear = CommonUtils.getCalendarField(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the +1 gives 1 to 12, the values used in monthList and
        // in isDateChanged.
        initMonth = CommonUtils.getCalendarField(Calendar.MONTH) + 1;
        initDay = CommonUtils.getCalendarField(Calendar.DAY_OF_MONTH);

        year = initYear;
        month = initMonth;
        day = initDay;

        yearList = new ArrayList<String>();
        monthList = new ArrayList<String>();
        dayList = new ArrayList<String>();

        holeNames = new ArrayList<String>();
        outNames = new ArrayList<String>();
        outIds = new ArrayList<String>();
        inNames = new ArrayList<String>();
        inIds = new ArrayList<String>();
        holeIds = new ArrayList<String>();
        wheelListener = new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelViewSP wheel) {
            }

            @Override
            public void onScrollingFinished(WheelViewSP wheel) {
                // Only onScrollingFinished acts. It dispatches by wheel id and by mode, so the
                // same wheel drives year or front branch, month or back branch, and day.
                switch (wheel.getId()) {
                    /*第一个日期或分组轮子*/
                    case R.id.wheel_first:
                        // A later year rebuilds the day list for the new year and month and clamps
                        // the day wheel; an equal or earlier date snaps all wheels back to today.
                        if (mode == MODEDATE) {
                            yearIndex = wheel.getCurrentItem();
                            year = Integer.parseInt(yearList.get(wheel.getCurrentItem()));

                            if (!isDateChanged()) {
                                saveSelection();
                            } else {
                                refreshDays(year, month, true);
                            }
                        } else {
                            // The front is read from holeNames by position, which matches
                            // outNames. inNames is then rebuilt with "-" at that row and the
                            // second wheel gets a fresh adapter so it shows the new "-".
                            outBranchNameText = holeNames.get(wheel.getCurrentItem());
                            outBranchId = holeIds.get(wheel.getCurrentItem());

                            outIndex = wheel.getCurrentItem();

                            //填充第二个轮子的list
                            fillListSelection(inNames, outIndex, false);
                            secondWheel.setAdapter(new ListWheelAdapter(inNames));
                        }
                        break;
                    case R.id.wheel_second:
                        // 如果该月的天数有变化，刷新天数
                        if (mode == MODEDATE) {
                            // The month works like the year: a later date rebuilds and clamps the
                            // days, which covers months of different length, and anything else
                            // snaps back to today.
                            monthIndex = wheel.getCurrentItem();
                            month = Integer.parseInt(monthList.get(wheel.getCurrentItem()));

                            if (!isDateChanged()) {
                                saveSelection();
                            } else {
                                refreshDays(year, month, true);
                            }
                        } else {
                            // The back is read from holeNames, so landing on the "-" row gives the
                            // real name of the front branch and the front's id; OK later re-reads
                            // both from inNames and inIds.
                            outBranchName = holeNames.get(wheel.getCurrentItem());
                            inBranchId = holeIds.get(wheel.getCurrentItem());
                            inIndex = wheel.getCurrentItem();
                            //刷新第一个轮子
                            firstWheel.setAdapter(new ListWheelAdapter(outNames));
                        }
                        break;
                    case R.id.wheel_third:
                        if (mode == MODEDATE) {
                            // The day wheel never rebuilds the day list; it only snaps back to
                            // today when the date is not later than today.
                            dayIndex = wheel.getCurrentItem();
                            day = Integer.parseInt(dayList.get(wheel.getCurrentItem()));
                            if (!isDateChanged()) {
                                saveSelection();
                            }
                        }
                        break;
                }
            }
        };

        pickerClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that CommonUtils.isQuickClick reports as too quick are ignored, so a rapid
                // second tap does not dismiss or commit twice.
                if (!CommonUtils.isQuickClick()) {
                    switch (v.getId()) {
                        // Only closes the popup; since confirmed is still false, the dismiss
                        // listener restores the committed values.
                        case R.id.cancel_iv:
                            popupWindow.dismiss();
                            break;
                        // Restores the committed date or branch indexes, the same values the
                        // dismiss listener restores.
                        case R.id.pop_cancel_rl:
                            popupWindow.dismiss();
                            if (mode == MODEDATE) {
                                yearIndex = yearSelected;
                                monthIndex = monthSelected;
                                dayIndex = daySelected;
                                year = Integer.parseInt(yearList.get(yearSelected));
                                month = Integer.parseInt(monthList.get(monthSelected));
                                day = Integer.parseInt(dayList.get(daySelected));
                            } else {
                                outIndex = teamBranchIndex;
                                inIndex = teamHoleIndex;
                            }
                            break;
                        case R.id.pop_ok_rl:
                            // confirmed is set before dismiss so that the dismiss listener keeps
                            // the new choice instead of rolling it back.
                            confirmed = true;
                            popupWindow.dismiss();
                            if (mode == MODEDATE) {
                                yearSelected = yearIndex;
                                monthSelected = monthIndex;
                                daySelected = dayIndex;
                                year = Integer.parseInt(yearList.get(yearSelected));
                                month = Integer.parseInt(monthList.get(monthSelected));
                                day = Integer.parseInt(dayList.get(daySelected));
                                // The shown text is year年month月day日 without padding, while the key
                                // below pads month and day with DecimalFormat("00"), so month 3
                                // gives "03".
                                dateView.setText(year + "年" + month + "月" + day + "日");

                                NumberFormat format = new DecimalFormat("00");
                                String dateMonth = format.format(month);
                                String dateDay = format.format(day);
                                matchDateKey = year + dateMonth + dateDay;
                            } else {
                                // Commits the wheel positions and reads the names and ids from the
                                // wheel lists. The shown text is the front name, a tab, and the
                                // back name, with "-" shown as nothing.
                                teamBranchIndex = outIndex;
                                teamHoleIndex = inIndex;
                                outBranchNameText = outNames.get(teamBranchIndex);
                                outBranchId = outIds.get(teamBranchIndex);
                                outBranchName = inNames.get(teamHoleIndex);
                                inBranchId = inIds.get(teamHoleIndex);
                                //显示
                                pickerView.setText(outBranchNameText + "\t" + (outBranchName.equals("-") ? "" : outBranchName));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // Builds the date lists for today's month. thirdWheel does not exist yet, so refreshDays
        // only fills dayList.
        initDateLists(initYear, initMonth);
    }

    /**
     * 初始化视图
     */
    public final void initView() {
        // groupLayout is the parent the picker popup is shown over in showPickerAnimated.
        groupLayout = (LinearLayout) findViewById(R.id.group_lly);

        teamLayout = (RelativeLayout) findViewById(R.id.team_declare_sub_select_team_rl);
        teamNameView = (TextView) findViewById(R.id.team_declare_sub_select_team_tv);

        matchNameLayout = (RelativeLayout) findViewById(R.id.team_create_sub_create_match_select_match_rl);
        matchNameView = (TextView) findViewById(R.id.team_create_sub_create_match_select_match_tv);

        courseLayout = (RelativeLayout) findViewById(R.id.team_create_sub_create_match_select_course_rl);
        courseNameView = (TextView) findViewById(R.id.team_create_sub_create_match_select_course_tv);

        pickerLayout = (RelativeLayout) findViewById(R.id.team_create_sub_create_match_select_picker_rl);
        pickerView = (TextView) findViewById(R.id.team_create_sub_create_match_select_picker_tv);

        dateLayout = (RelativeLayout) findViewById(R.id.team_create_sub_create_match_select_date_rl);
        dateView = (TextView) findViewById(R.id.team_create_sub_create_match_select_date_tv);

        recordTypeLayout = (RelativeLayout) findViewById(R.id.team_create_sub_create_match_select_record_type_rl);
        recordTypeView = (TextView) findViewById(R.id.team_create_sub_create_match_select_record_type_tv);
        // The record type row starts with the teamScore text, and scoreText matches it, so the
        // default scoreType of 1 goes with a visible value.
        recordTypeView.setText(getResources().getString(R.string.teamScore));
        scoreText = getResources().getString(R.string.teamScore);

        pickerMask = findViewById(R.id.team_mask);

        submitButton = (TextView) findViewById(R.id.team_create_match_submit);

        // The exit dialog is built once from dialog_common2; its ok and cancel rows are routed to
        // this activity's onClick below.
        View dialogPop = getLayoutInflater().inflate(R.layout.dialog_common2, null);
        exitDialog = DialogFactory.createDialog(this, dialogPop, Gravity.CENTER, 0.8, 0.0);
        TextView showCancelText = ((TextView) dialogPop.findViewById(R.id.text_information));
        showCancelText.setText(getResources().getString(R.string.team_create_team_i_know_cancel));
        RelativeLayout showCancelDetermine = (RelativeLayout) dialogPop.findViewById(R.id.text_ok_rl);
        RelativeLayout showCancelCancel = (RelativeLayout) dialogPop.findViewById(R.id.text_cancel_rl);

        teamLayout.setOnClickListener(this);
        matchNameLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        pickerLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        recordTypeLayout.setOnClickListener(this);
        showCancelDetermine.setOnClickListener(this);
        showCancelCancel.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A team reply also carries the team's course, so the course row is filled and that
        // course's branches are loaded without a visit to the course screen.
        if (requestCode == 1008 && resultCode == 1009) {
            if (data != null) {
                teamName = data.getStringExtra("teamName");
                teamLogo = data.getStringExtra("TeamLogo");
                teamId = data.getStringExtra("teamId");
                teamNameView.setText(teamName);

                resultCourseId = data.getStringExtra("resultCourseId_matchTeam");
                resultCourseName = data.getStringExtra("resultCourseName_matchTeam");
                courseNameView.setText(resultCourseName);
                loadBranchesFromServer(playerId, resultCourseId);
            }
        }
        if (requestCode == 1001 && resultCode == 1002) {
            if (data != null) {
                matchName = data.getStringExtra("matchName");
                matchNameView.setText(matchName);
            }
        }
        // A course reply replaces the course id and name. loadBranchesFromServer runs on any 2002
        // result, and the branch text is cleared because a successful load resets every branch
        // choice through setHoles(true).
        if (requestCode == 2001 && resultCode == 2002) {
            if (data != null) {
                courseId = data.getStringExtra("courseId");
                courseName = data.getStringExtra("courseName");
                courseNameView.setText(courseName);
                resultCourseId = courseId;
                resultCourseName = courseName;
            }
            loadBranchesFromServer(playerId, resultCourseId);
            // 清空之前选择的分场
            pickerView.setText("");
        }
        // 3001 carries a score type with a default of 1 and 3002 a track type with a default of 2.
        // The text view is rewritten for any result code, so it shows the current scoreText even
        // when nothing came back.
        if (requestCode == 3000) {
            if (resultCode == 3001) {
                if (data != null) {
                    scoreText = data.getStringExtra("score_txt");
                    scoreType = data.getIntExtra("scoreType", 1);
                }
            } else if (resultCode == 3002) {
                if (data != null) {
                    scoreText = data.getStringExtra("track_txt");
                    scoreType = data.getIntExtra("trackType", 2);
                }
            }
            recordTypeView.setText(scoreText);
        }
    }

    /**
     * 提交数据
     */
    public final void submitMatch() {
        // Offline only a toast is shown. Otherwise a progress dialog stays up until the create
        // action calls back with a reply.
        if (CommonUtils.isNetworkAvailable(this)) {
            showProgressDialog(R.string.progressDialog_matchLoading);
            ActionRegistry.getCreateMatchAction().getMessage(this, new LoadingOverListener() {
                @Override
                public void loadingOver(Object result) {
                    // A null reply only closes the progress dialog. A reply containing "SUC" is
                    // parsed and returned, one containing "ERR.23" opens the VIP prompt, and any
                    // other reply leaves the screen open with no message.
                    dismissProgressDialog();
                    String strResult = (String) result;
                    if (result != null) {
                        if (strResult.contains("SUC")) {
                            Logger.error(TAG, result.toString());
                            Gson gson = new Gson();
                            // The returned bean combines the team id, name and logo from this
                            // screen with the match, course, branch and record fields parsed from
                            // the reply.
                            TeamCreateMatchOkBean collectBean = gson.fromJson(strResult, TeamCreateMatchOkBean.class);
                            TeamMyMatchBean teamMyMatchBean = new TeamMyMatchBean();
                            teamMyMatchBean.TeamLogo = teamLogo;
                            teamMyMatchBean.TeamName = teamName;
                            teamMyMatchBean.TeamId = teamId;
                            teamMyMatchBean.MatchDate = collectBean.MatchDate;
                            teamMyMatchBean.MatchId = collectBean.MatchId;
                            teamMyMatchBean.MatchName = collectBean.MatchName;
                            teamMyMatchBean.CourseId = collectBean.CourseId;
                            teamMyMatchBean.CourseName = collectBean.CourseName;
                            teamMyMatchBean.OutBranchId = collectBean.OutBranchId;
                            teamMyMatchBean.InBranchId = collectBean.InBranchId;
                            teamMyMatchBean.OutBranchName = collectBean.OutBranchName;
                            teamMyMatchBean.InBranchName = collectBean.InBranchName;
                            teamMyMatchBean.RecordType = collectBean.RecordType;

                            dismissProgressDialog();
                            Intent intent = new Intent();
                            intent.putExtra("teamMyMatchBean", teamMyMatchBean);
                            // The bean is returned with result code 987 and also cached under
                            // playerId plus "TeamMyMatchBean" before the screen closes.
                            setResult(987, intent);
                            VooCache.get(TeamCreateMatchA.this).put(playerId + TeamMyMatchBean.class.getSimpleName(), teamMyMatchBean);
                            finish();

                        } else if (strResult.contains("ERR.23")) {
                            // Reached when the reply contains "ERR.23" and no "SUC"; the form
                            // stays filled so it can be sent again.
                            showVipPrompt();
                        }
                    }
                }
            }, teamId, playerId, matchName, "" + initYear, matchDateKey, resultCourseId, resultCourseName, outBranchId, outBranchNameText, inBranchId, outBranchName, scoreType + "", 1 + "");
        } else {
            ToastUtils.showToastText(this, getResources().getString(R.string.net_error));
        }
    }

    /**
     * 非会员提示
     */
    public final void showVipPrompt() {
        // The dialog is built on first use and reused. Each button logs its event code through the
        // event log action before dismissing, and the confirm button then opens PayVipActivity.
        if (vipDialog == null) {
            vipDialog = new CustomDialog(this)
                    .setMessage("您不是会员，不能创建队内赛，如需使用该功能，请点击\"购买VIP\"")
                    .setCancelButton("取消", new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionRegistry.getEventLogAction().getMessage(null, null, "2027.01.2");
                            vipDialog.dismiss();
                        }
                    }).setConfirmButton("购买VIP", new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionRegistry.getEventLogAction().getMessage(null, null, "2027.01.1");
                            vipDialog.dismiss();
                            startActivity(new Intent(mContext, PayVipActivity.class));
                        }
                    });
        }
        vipDialog.show();
    }
}
