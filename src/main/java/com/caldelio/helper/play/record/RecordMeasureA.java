/*
 * Runs the on-course measuring screen. It builds the hole map with a ranging overlay and a GPS
 * dot, and passes loading, hole navigation, GPS binding and match state to a HoleMapPresenter,
 * which reports back through the HoleContract.View callbacks to update the views. Location updates
 * arrive in onLocaionView, which stores latitude and longitude, moves the overlay and may switch
 * holes automatically; lastPositionTime spaces those switches at least 30 seconds apart. A "match"
 * intent extra marks a team match, which turns on EventBus updates, a per-match recording-player
 * filter kept in SharedPreferences, and refresh from the server. Without that extra, solo scores
 * come from the HoleSingleRecordPresenter singleton.
 */
package com.caldelio.helper.play.record;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.helper.config.AppConfig;
import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.playball.HoleLocator;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.TeeAdapter;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.GpsBean;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.config.FrameBaseActivity;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ManageAction;
import com.caldelio.helper.play.ReSelectCourseActivity;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import com.caldelio.helper.play.record.abs.HoleContract;
import com.caldelio.helper.play.record.action.HoleMapPresenter;
import com.caldelio.helper.play.record.action.HoleSingleRecordPresenter;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.utils.UnitUtils;
import com.caldelio.helper.view.XPopupMenu;

import app.api.MatchInfoRequest;
import org.greenrobot.eventbus.EventBus;
import app.scorecard3.ScoreCache;
import app.callback2.LoadingOverListener;
import app.team.score.MatchChangedEvent;
import gps.GpsUploader;
import app.util.ActionRegistry;
import app.util.ExitConfirmHelper;
import app.util.GeoUtils2;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 打球量距页面：球洞地图、GPS 定位、快速切洞与成绩记录
 */
@SuppressLint("InflateParams")
public class RecordMeasureA extends FrameBaseActivity<HoleContract.View<Object>, HoleMapPresenter>
        implements ApiParamKeys,
        GestureDetector.OnGestureListener, DialogInterface.OnCancelListener,
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, HoleContract.View<Object> {
    /**
     * Copied from the cached main-page result's Free value in onCreate, and sent as a string with
     * every periodic GPS upload.
     */
    public int freeCount;
    /**
     * The same list instance is passed to teeAdapter, so updateTeeData clears and refills it in
     * place rather than replacing it; a new list would leave the adapter showing stale rows.
     */
    public List<TeeInfo> teeList;//分杆列表
    public LinearLayout teeLayout;//分杆区域
    public TeeAdapter teeAdapter;
    public TextView teeHoleText;
    public ListView teeListView;
    /**
     * Created in onCreate after loadMatchData. triggerQuickPositioning and onLocaionView use it to
     * match a location against the presenter's branch holes.
     */
    public HoleLocator holePositioner;
    /**
     * Milliseconds between GPS uploads, taken from the second entry of the presenter's pressure
     * config times 1000; a config value of 15 gives 15000. It is set only when shouldUploadGps is
     * true, and gpsUploadTask reschedules itself with this value.
     */
    public int uploadIntervalMs;
    public View pressureView;
    public ImageView mapImage, pressureButton, greenCloseButton, greenImage, refreshButton;
    public RelativeLayout mapContainer;
    public PlayballRangingView rangingView;
    public GpsDotView gpsDotView;
    /**
     * holeLabel and parLabel are rewritten by onSetHoleInf for each hole; remainText is replaced
     * by onActivityResult and reformatted by onFinishAlert before the finish dialog shows it.
     */
    public String holeLabel, remainText, parLabel;//地洞label,剩余杆数文字
    public Button nextButton, preButton;
    public LinearLayout quickButtonLayout;
    public RelativeLayout panelLayout, intentLayout;
    /**
     * quickDialog and holeDialog are bottom-anchored dialogs built in initView, and cancelling
     * either one restarts the 30-second timer through onCancel. greenDialog is built in
     * initPressureDialog; whether it is showing decides if the loading callbacks drive the green
     * progress bar or the map's progress bar.
     */
    public Dialog quickDialog, holeDialog, greenDialog;
    public View quickHoleDivider;
    public TextView scoreText, parText, parTopText, holeNameText, holeNumberText, quickHoleTitle, quickHoleSubtitle;
    public ImageView exitButton, gpsIcon, reloadButton, nextImage, preImage, playersButton, playersButton2;
    public ProgressBar loadingBar, greenProgress;
    public RadioGroup greenRadioGroup;
    public RadioButton firstGreenRadio, secondGreenRadio;
    public MyGridView quickHoleGrid, quickHoleGridTwo;
    public RelativeLayout topLayout;

    /**
     * viewsAttached stays true until the first onWindowFocusChanged adds the overlay views.
     * gpsEnabled tracks the GPS icon state and gates whether location updates move the overlay's
     * GPS position.
     */
    public boolean viewsAttached = true, hasIntentData, gpsEnabled = true;


    /**
     * Last touch coordinates, x then y, recorded by onDown and onScroll.
     */
    public float[] touchPoint = new float[2];

    /**
     * singleHoleOnly and editMode come from the "isOnly" and "isEditMode" extras. While editMode
     * is true, the exit, finish-game and end-match menu paths call finishEditMode instead of
     * ending the match.
     */
    public boolean touchMoved, singleHoleOnly, editMode = false;


    /**
     * Defaults that loadMatchData replaces with the presenter's mWidth and mHeight. They size the
     * ranging overlay and feed the coordinate conversion in onTrackViewReduce.
     */
    public int screenWidth = 1080, screenHeight = 1920;
    public GestureDetector gestureDetector;

    /**
     * Both stay -1 until an automatic switch picks a hole. After that they hold the branch index
     * (0 for the first nine holes, 1 for the rest) and the hole index within that branch, as
     * passed to setCurrentHole2.
     */
    public int quickSide = -1, quickHole = -1;

    /**
     * Wall-clock milliseconds of the last automatic hole switch. Both switching paths skip until
     * 30000 ms have passed since this time; starting at 0 lets the first check run at once.
     */
    public long lastPositionTime = 0;

    /**
     * Set true by onResume and cleared by triggerQuickPositioning once it gets past its branch and
     * coordinate checks. The retry runnable and onLocaionView only call triggerQuickPositioning
     * while it is still true.
     */
    public boolean needsQuickPosition = true;


    /**
     * Cleared together with gpsEnabled when GPS is switched off by the user or reported off, and
     * set again when GPS comes back on.
     */
    public boolean gpsAutoOn = true;
    /**
     * Set false only when the user turns GPS off with the icon. While it is false, onGpsStatusView
     * leaves GPS mode off even if the presenter reports GPS available.
     */
    public boolean gpsUserEnabled = true;
    /**
     * Gates the automatic next-hole switch in onLocaionView. onResume and every timeoutHandler
     * message set it true.
     */
    public boolean positionEnabled = true;

    /**
     * Menu resource for the players popup. onCreate switches it to the chaos variant when a
     * "match" extra is present, and onError(-1) does the same.
     */
    public int popupLayoutId = R.menu.voo_popmenu_measure;

    private static final int REQUEST_CODE_LOCATION = 1003;


    public int spareCount = 0;

    public double defaultLongitude = 116.28822;

    /**
     * Its signature matches DialogInterface.OnClickListener, so checkPerm can pass it as the
     * positive-button handler. It asks for fine location under REQUEST_CODE_LOCATION together with
     * the rationale string.
     */
    private void requestLocationPermission(DialogInterface dialog, int which) {
        EasyPermissions.requestPermissions(this,
                getString(R.string.voo_location_permission_rationale),
                REQUEST_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * Binds the tee panel views and attaches an adapter over an empty list. This must run before
     * the overlay's distance callback can reach updateTeeData, which fills the list.
     */
    public final void initTeeView() {
        teeLayout = (LinearLayout) findViewById(R.id.layout_tee);
        teeListView = (ListView) findViewById(R.id.listView_tee);
        teeHoleText = (TextView) findViewById(R.id.tv_hole_number);

        teeList = new ArrayList<>();
        teeAdapter = new TeeAdapter(teeList, this);
        teeListView.setAdapter(teeAdapter);

    }

    /**
     * Binds the screen's views and wires their click listeners. It creates the ranging overlay and
     * GPS dot in code, builds the quick-hole and hole dialogs, and hooks overlay callbacks to the
     * GPS icon, the tee panel and green dragging.
     */
    @SuppressLint("InflateParams")
    public void initView() {
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        exitButton = (ImageView) findViewById(R.id.img_back);
        playersButton = (ImageView) findViewById(R.id.img_players);
        holeNumberText = (TextView) findViewById(R.id.tv_top_hole);
        parTopText = (TextView) findViewById(R.id.tv_top_pair);
        mapImage = (ImageView) findViewById(R.id.img_play);
        mapContainer = (RelativeLayout) findViewById(R.id.layout_map_panel);
        preButton = (Button) findViewById(R.id.btn_pv_hole);
        nextButton = (Button) findViewById(R.id.btn_nv_hole);
        quickButtonLayout = (LinearLayout) findViewById(R.id.btn_qv_hole_layout);
        intentLayout = (RelativeLayout) findViewById(R.id.btn_people);
        scoreText = (TextView) findViewById(R.id.tv_score);
        panelLayout = (RelativeLayout) findViewById(R.id.btn_panel);
        holeNameText = (TextView) findViewById(R.id.tv_title_hole_login_warning);
        parText = (TextView) findViewById(R.id.tv_title_par_login_warning);
        loadingBar = (ProgressBar) findViewById(R.id.p_loading_play);


        gpsIcon = (ImageView) findViewById(R.id.img_gpsbutton);
        pressureButton = (ImageView) findViewById(R.id.img_pressure);
        pressureView = findViewById(R.id.layout_pressure);
        pressureButton.setOnClickListener(this);

        reloadButton = (ImageView) findViewById(R.id.btn_reload_map);
        reloadButton.setVisibility(View.GONE);

        // Both views are created here but added to mapContainer only in onWindowFocusChanged, once
        // the screen size is known.
        rangingView = new PlayballRangingView(this);
        gpsDotView = new GpsDotView(this);
        rangingView.setGpsDotLocation(new PlayballRangingView.GpsPointListener() {

            @Override
            public void getGpsPoint(final float p_x, final float p_y) {
                // The overlay reports (-1, -1) when there is no point to show, and the dot is
                // hidden. Otherwise the dot is offset by half of DO_WITH_HEIGHT on each axis, so
                // its centre rather than its corner sits on the reported point.
                if (p_x == -1 && p_y == -1) {
                    gpsDotView.setVisibility(View.GONE);
                } else {
                    gpsDotView.setVisibility(View.VISIBLE);
                    gpsDotView.setX(p_x - GpsDotView.DO_WITH_HEIGHT / 2);
                    gpsDotView.setY(p_y - GpsDotView.DO_WITH_HEIGHT / 2);
                }
            }
        });

        // Lets the overlay turn the GPS icon on or off; each change also sets gpsEnabled.
        rangingView.setGpsLocation(new PlayballRangingView.GpsLocationSwitch() {

            @Override
            public void swithGpsLocation(boolean switchOn) {
                if (switchOn) {
                    changeGPSIconStateOn();
                } else {
                    changeGPSIconStateOFF();
                }

            }
        });
        // Each distance the overlay reports refreshes the tee panel, using the presenter's current
        // hole for the tee rows.
        rangingView.setGetdistanceclick(
                new PlayballRangingView.DistanceCallback() {

                    @Override

                    public void getdistanc(int distanceYards) {
                        // 更新分杆数据
                        updateTeeData(distanceYards, mPresenter.getCurrentHole());
                    }
                });

        // Must come after rangingView is created, because it installs the move listener on it.
        initEventListener();


        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        preImage = (ImageView) findViewById(R.id.img_pre);
        nextImage = (ImageView) findViewById(R.id.img_next);
        // These arrow images are null-checked because findViewById returns null when the layout
        // lacks them; the text buttons above are used without a check.
        if (null != preImage) {
            preImage.setOnClickListener(this);
        }
        if (null != nextImage) {
            nextImage.setOnClickListener(this);
        }
        reloadButton.setOnClickListener(this);

        gpsIcon.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        quickButtonLayout.setOnClickListener(this);
        intentLayout.setOnClickListener(this);
        playersButton.setOnClickListener(this);

        // Runs after the header views are bound, since it adjusts the header's layout params.
        applyStatusBarTopMargin();

        // Inflated with a null parent, which the InflateParams suppression covers. The same view
        // is handed to initQuickView so its grids get their click listeners.
        View quickDialogView = LayoutInflater.from(this).inflate(R.layout.voo_dialog_quick, null);

        // Full-width dialog anchored at the bottom, using the slide animation from dialog_style.
        quickDialog = DialogFactory.createDialog(this, quickDialogView, Gravity.BOTTOM, 1.0, 0.0);
        quickDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        holeDialog = DialogFactory.createDialog(this, LayoutInflater.from(this).inflate(R.layout.voo_dialog_sengjin_circle, null), Gravity.BOTTOM, 1.0,
                0.0);
        holeDialog.getWindow().setWindowAnimations(R.style.dialog_style);


        initQuickView(quickDialogView);

        // Cancelling either bottom dialog restarts the 30-second timer through onCancel, in the
        // same way as a tap on the screen.
        holeDialog.setOnCancelListener(this);
        quickDialog.setOnCancelListener(this);

        // Labels the distance readout with the current unit name from UnitUtils.
        TextView unityTextView = (TextView) findViewById(R.id.tv_distance);
        unityTextView.setText(UnitUtils.getUnitName());
    }

    public void initEventListener() {
        // Only green drags are forwarded. The presenter receives the green point's coordinates,
        // and the null check covers a drag arriving before or after the presenter exists.
        rangingView.setEventIdListener(new PlayballRangingView.MoveListener() {
            @Override
            public void onMoveCenter() {
            }

            @Override
            public void onMoveGps() {
            }

            @Override
            public void onMoveGreen(double x, double y) {
                Logger.error("green", "onMoveGreen x=" + x + "y=" + y);
                if (mPresenter != null) {
                    mPresenter.updateGreen(x, y);
                }
            }
        });
    }

    /**
     * 按状态栏高度调整头部区域的 topMargin（额外留出 5dp）。
     */
    public final void applyStatusBarTopMargin() {
        // With a 72 px status bar at density 3.0 this gives a topMargin of 72 + 15 = 87 px. Only
        // RelativeLayout params are changed; a header in any other parent, or a missing header, is
        // left alone.
        int statusBarHeight = GeoUtils2.getStatusBarHeight(this);
        int fiveDpPx = (int) (getResources().getDisplayMetrics().density * 5.0F);
        View headerLayout = findViewById(R.id.layout_header);
        if (headerLayout != null) {
            ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
                rlp.topMargin = statusBarHeight + fiveDpPx;
                headerLayout.setLayoutParams(lp);
            }
        }
    }

    /**
     * Grid positions are passed with an offset of 0 for the first grid and 9 for the second.
     * Tapping the fourth cell of the second grid therefore asks the presenter for hole index 3 + 9
     * = 12.
     */
    public final void initQuickView(View quickDialogView) {
        quickHoleGrid = (MyGridView) quickDialogView.findViewById(R.id.gv_hole_one);
        quickHoleGridTwo = (MyGridView) quickDialogView.findViewById(R.id.gv_hole_two);
        quickHoleDivider = quickDialogView.findViewById(R.id.divider_line);
        quickHoleTitle = (TextView) quickDialogView.findViewById(R.id.text_hole_side);
        quickHoleSubtitle = (TextView) quickDialogView.findViewById(R.id.text_hole_back_side);

        // After the jump, updateQuickDialog turns GPS mode back on if the presenter reports GPS
        // available, and the 30-second timer restarts.
        quickHoleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showQuickHole(position, 0);
                updateQuickDialog(0, position);
                sendDelayedFor30();
            }

        });

        quickHoleGridTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showQuickHole(position, 9);
                updateQuickDialog(0, position);
                sendDelayedFor30();
            }
        });
    }

    /**
     * Builds the centred green-view dialog with its close button and two level radios. Radio
     * clicks reach onClick and load that level's image; the checked-change listener only swaps the
     * backgrounds.
     */
    public final void initPressureDialog() {
        final View greenView = LayoutInflater.from(this).inflate(R.layout.voo_dialog_green, null);
        greenImage = (ImageView) greenView.findViewById(R.id.img_green);
        greenCloseButton = (ImageView) greenView.findViewById(R.id.btn_close_green);
        greenRadioGroup = (RadioGroup) greenView.findViewById(R.id.radiogroup_green_level);
        firstGreenRadio = (RadioButton) greenView.findViewById(R.id.radiobutton_level1);
        secondGreenRadio = (RadioButton) greenView.findViewById(R.id.radiobutton_level2);
        greenProgress = (ProgressBar) greenView.findViewById(R.id.p_green_dialog);
        greenDialog = DialogFactory.createDialog(this, greenView, Gravity.CENTER, 1.0, 0.0);
        greenCloseButton.setOnClickListener(this);
        firstGreenRadio.setOnClickListener(this);
        secondGreenRadio.setOnClickListener(this);
        greenRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked radio gets the blue shape and the other the gray one, with left and
                // right shapes kept so the pair reads as one segmented control.
                if (checkedId == firstGreenRadio.getId()) {
                    firstGreenRadio.setBackgroundResource(R.drawable.shape_left_blue);
                    secondGreenRadio.setBackgroundResource(R.drawable.shape_right_gray);
                } else {
                    firstGreenRadio.setBackgroundResource(R.drawable.shape_left_gray);
                    secondGreenRadio.setBackgroundResource(R.drawable.shape_right_blue);
                }
            }
        });
    }

    /**
     * Sets the flag and the off icon only; callers turn off GPS mode on the overlay themselves.
     */
    public void changeGPSIconStateOFF() {
        gpsEnabled = false;
        gpsIcon.setBackgroundResource(R.drawable.voo_icon_gps_off);
    }

    /**
     * Sets the flag and the GPS icon only; the overlay's GPS mode is switched separately.
     */
    public void changeGPSIconStateOn() {
        gpsEnabled = true;
        gpsIcon.setBackgroundResource(R.drawable.gps);
    }

    /**
     * Binds GPS through the presenter when fine location is already granted. Otherwise it shows a
     * non-cancellable explanation dialog whose confirm button requests the permission. The
     * annotation makes EasyPermissions run this method again after a grant, which then reaches
     * bindGPS.
     */
    @AfterPermissionGranted(1003)
    public void checkPerm() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mPresenter.bindGPS();
        } else {
            // Ask for one permission
            new AlertDialog.Builder(RecordMeasureA.this)
                    .setTitle(R.string.voo_need_permissions)
                    .setMessage(R.string.voo_need_permissions_content)
                    .setPositiveButton("确定", this::requestLocationPermission)
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();

        }
    }

    /**
     * Touches on a line of the ranging overlay bypass the gesture detector so they do not update
     * touchPoint, but every event is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!rangingView.isPointOnLine(ev.getX(), ev.getY())) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * In a solo match, every scorecard entry must be non-null, non-empty and not "0". In a team
     * match, only the current half is checked, chosen by match.index against outSize (9 when
     * unset). With outSize 9 and index 12, holes 9 to 17 must have a Score above 0 for every
     * player. A player whose list is null fails, and a shorter list is checked only up to its
     * size.
     */
    public final boolean isAllScoresFilled(boolean isSolo, ResultGroupMatch match) {
        if (isSolo) {
            MatchScore soloScore = HoleSingleRecordPresenter.newInstance().getMatch();
            if (soloScore == null || soloScore.ScorecardList == null || soloScore.ScorecardList.isEmpty()) {
                return false;
            }
            for (HoleScore hs : soloScore.ScorecardList) {
                if (hs == null || hs.Score == null || hs.Score.isEmpty() || hs.Score.equals("0")) {
                    return false;
                }
            }
            return true;
        }

        // 连续比赛：只检查当前半场（出洞或入洞）
        if (match == null || match.Players == null || match.Players.isEmpty()) {
            return false;
        }
        int outSize = match.outSize > 0 ? match.outSize : 9;
        int start, end;
        if (match.index < outSize) {
            start = 0;
            end = outSize;
        } else {
            start = outSize;
            end = 18;
        }
        for (ResultGroupPlayer player : match.Players) {
            if (player.ScorecardList == null) return false;
            for (int h = start; h < end && h < player.ScorecardList.size(); h++) {
                ResultGroupScore s = player.ScorecardList.get(h);
                if (s == null || s.Score <= 0) return false;
            }
        }
        return true;
    }

    /**
     * 切换当前地洞
     *
     * @param clock clock=0为出洞，非0为入洞
     * @param positon 当前地洞
     */
    public final void setCurrentHole2(int clock, int positon) {
        // clock 1 with position 3 selects hole index 12. The shift is always 9, whatever the
        // match's outSize.
        if (clock > 0) {
            positon += 9;
        }
        mPresenter.current(positon);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Reads the per-launch flags. Both default to false when the caller omits the extras.
     */
    public final void getIntentData() {
        hasIntentData = true;
        singleHoleOnly = getIntent().getBooleanExtra("isOnly", false);
        editMode = getIntent().getBooleanExtra("isEditMode", false);
    }

    @Override
    public HoleMapPresenter createPresenter() {
        return new HoleMapPresenter(this);
    }

    /**
     * A match with Status 3 closes at once. Edit mode closes through finishEditMode. A match whose
     * scores are all filled is offered a finish dialog. Every other case goes to ExitConfirmHelper
     * with the player id, the match id and, for team matches, the maker's player id.
     */
    public final void handleExitWithConfirmation() {
        ResultGroupMatch currentMatch = mPresenter.getMatch();

        if (currentMatch != null && currentMatch.Status == 3) {
            finish();
            return;
        }

        String playerId = mPlayer != null ? mPlayer.Id : "";
        String matchId = "";
        String firstPlayerId = null;
        // A null presenter match means the screen is recording a solo round, whose id is read from
        // the HoleSingleRecordPresenter singleton instead.
        boolean isSoloMatch = (currentMatch == null);

        if (isSoloMatch) {
            MatchScore soloMatchScore = HoleSingleRecordPresenter.newInstance().getMatch();
            if (soloMatchScore != null && soloMatchScore.Match != null && soloMatchScore.Match.Id != null) {
                matchId = soloMatchScore.Match.Id;
            }
        } else {
            matchId = currentMatch.MatchId != null ? currentMatch.MatchId : "";
            firstPlayerId = currentMatch.MakePlayerId;
        }

        if (editMode) {
            finishEditMode();
            return;
        }

        // The helper's dialog is told whether anything was recorded yet, for the solo or team case
        // as appropriate.
        boolean hasScores = isSoloMatch ? hasRecordedScores() : hasRecordedMatchScores(currentMatch);

        // 所有成绩已填完 → 确定结束比赛
        if (hasScores && isAllScoresFilled(isSoloMatch, currentMatch)) {
            // Non-cancellable, so the user must choose. Confirming calls endMatch on the
            // presenter.
            new AppDialog.Builder(this)
                    .setTitle(getString(R.string.voo_finish_game))
                    .setMessage("要结束本场比赛记录吗？")
                    .setConfirmText(getString(R.string.voo_finish_game))
                    .setCancelText(getString(R.string.voo_lab_cancel))
                    .setCancelable(false)
                    .setConfirmAction(this::endMatch)
                    .show();
            return;
        }

        // closeScreen is the callback the helper calls when leaving is chosen.
        ExitConfirmHelper.showExitDialog(this, playerId, matchId, firstPlayerId,
                isSoloMatch, hasScores, this::closeScreen);
    }

    /**
     * Returns true at the first solo scorecard entry whose Score is non-empty and not "0", and
     * false when the match or its list is missing or empty.
     */
    public final boolean hasRecordedScores() {
        MatchScore matchScore = HoleSingleRecordPresenter.newInstance().getMatch();
        if (matchScore != null && matchScore.ScorecardList != null && !matchScore.ScorecardList.isEmpty()) {
            for (HoleScore holeScore : matchScore.ScorecardList) {
                if (holeScore != null && holeScore.Score != null && !holeScore.Score.isEmpty() && !holeScore.Score.equals("0")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 连续比赛：当前半场（出洞或入洞）是否已有任一球员录入成绩
     */
    public final boolean hasRecordedMatchScores(ResultGroupMatch match) {
        // Uses the same half-range rule as isAllScoresFilled, but a player with a null scorecard
        // is skipped instead of failing the check. Any single score above 0 is enough.
        if (match != null && match.Players != null) {
            int outSize = match.outSize > 0 ? match.outSize : 9;
            int start, end;
            if (match.index < outSize) {
                start = 0;
                end = outSize;
            } else {
                start = outSize;
                end = 18;
            }
            for (ResultGroupPlayer player : match.Players) {
                if (player.ScorecardList == null) continue;
                for (int h = start; h < end && h < player.ScorecardList.size(); h++) {
                    ResultGroupScore s = player.ScorecardList.get(h);
                    if (s != null && s.Score > 0) return true;
                }
            }
        }
        return false;
    }


    /**
     * Acts only on RESULT_OK, whatever the request code. It stores the returned "result" text and
     * replaces the presenter's match with the returned "match".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                remainText = data.getStringExtra("result");
                ResultGroupMatch nMatch = (ResultGroupMatch) data.getSerializableExtra("match");
                mPresenter.setMatch(nMatch);
                break;
        }
    }

    /**
     * Back uses the same confirmation flow as the exit icon.
     */
    @Override
    public void onBackPressed() {
        handleExitWithConfirmation();
    }

    /**
     * When the green dialog is open, the failed bitmap is the green image, so that dialog closes
     * with a toast. Otherwise the map failed, so the reload button appears and the hole buttons
     * are re-enabled after onLoadingView cleared them.
     */
    @Override
    public void onBitmapFail() {
        if (greenDialog.isShowing()) {
            greenProgress.setVisibility(View.GONE);
            greenDialog.dismiss();
            ToastUtils.showToastResId(this, R.string.voo_load_image_error);
        } else {
            loadingBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            setButtonListeners(this);
        }
    }

    /**
     * Shows the map and overlay that onLoadingView made invisible, and gives the previous and next
     * buttons their listener back.
     */
    @Override
    public void onBitmapSuccess() {
        loadingBar.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        rangingView.setVisibility(View.VISIBLE);
        mapImage.setVisibility(View.VISIBLE);
        setButtonListeners(this);
    }

    /**
     * Called for both bottom dialogs, so dismissing either one counts as user activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        sendDelayedFor30();
    }

    /**
     * Routes every click registered with this activity. Hole navigation, the quick panel, exit and
     * the people button also log event codes, and the green level radios load level 0 or 1.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {//
            case R.id.btn_nv_hole:
            case R.id.img_next:
                goToNextHole();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2012.10.10");// 打开目标页的日志
                break;
            case R.id.btn_pv_hole:
            case R.id.img_pre:
                goToPreviousHole();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2012.10.10");// 打开目标页的日志
                break;
            case R.id.btn_close_green:// 关闭果岭透视图，果岭为一个dialog 点击关闭按钮关闭Dialog
                greenDialog.dismiss();
                break;
            case R.id.btn_reload_map:
                sendDelayedFor30();
                mPresenter.doReload();
                break;
            // isQuickClick debounces repeated taps so the dialog is not opened twice; the event is
            // logged either way.
            case R.id.btn_qv_hole_layout:
                if (!CommonUtils.isQuickClick()) {
                    showQuickPanel();
                }
                ActionRegistry.getEventLogAction().getMessage(this, null, "2012.10.07");// 打开目标页的日志
                break;
            // Turning GPS off clears gpsUserEnabled, so later status reports do not turn it back
            // on. Turning it on requires the presenter to report GPS available. Otherwise the
            // system location settings open and the icon stays off.
            case R.id.img_gpsbutton://手动开关启动GPS
                if (gpsEnabled) {
                    this.gpsUserEnabled = false;
                    this.gpsAutoOn = false;
                    this.gpsEnabled = false;
                    changeGPSIconStateOFF();
                    rangingView.disableGpsMode();
                } else {
                    this.gpsUserEnabled = true;
                    if (mPresenter.getGPSstatus()) {// 手动开启gps
                        this.gpsAutoOn = true;
                        this.gpsEnabled = true;
                        changeGPSIconStateOn();
                        setBallisBlue(true);
                        rangingView.enableGpsMode();
                        // The GpsManager singleton is detached before bindGPS so it does not keep
                        // an older binding. The last known GPS-provider position is then shown at
                        // once instead of waiting for the next update. getLastKnownLocation throws
                        // SecurityException without the location permission, and any exception
                        // here leaves the stored coordinates unchanged.
                        try {
                            // 在此开启GPS功能
                            GpsManager mgr = GpsManager.getInstance();
                            mgr.dettach();
                            mPresenter.bindGPS();
                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (locationManager != null) {
                                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    this.latitude = location.getLatitude();
                                    this.longitude = location.getLongitude();
                                    rangingView.setGpsPosition(latitude, longitude);
                                }
                            }
                        } catch (Exception ex) {

                        }
                    } else {
                        onGpsSetting();
                        changeGPSIconStateOFF();
                        rangingView.disableGpsMode();
                    }
                }
                break;
            case R.id.img_back:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2012.10.05");// 打开目标页的日志
                handleExitWithConfirmation();
                break;
            case R.id.btn_people:
                if (!CommonUtils.isQuickClick()) {
                    mPresenter.doIntent();
                }
                ActionRegistry.getEventLogAction().getMessage(this, null, "2012.10.08");// 打开目标页的日志
                break;
            case R.id.img_players:
                // Popup content depends on popupLayoutId, and item clicks return to
                // onMenuItemClick.
                XPopupMenu.newInstance().layout(playersButton, popupLayoutId).click(this).show();

                break;
            case R.id.img_pressure:
                showPressureDialog();
                break;
            case R.id.radiobutton_level1:
                mPresenter.loadGreen(0);
                break;
            case R.id.radiobutton_level2:
                mPresenter.loadGreen(1);
                break;
            // In edit mode finishing only leaves the edit session; otherwise the presenter ends
            // the match.
            case R.id.text_finish_game:
                if (editMode) {
                    finishEditMode();
                } else {
                    mPresenter.endMatch();
                }
                break;
            default:
                break;
        }

    }

    /**
     * The timer restarts first, then the presenter fills the hole grids through onHoleView, and
     * only then is the dialog shown.
     */
    public final void showQuickPanel() {
        sendDelayedFor30();
        mPresenter.showQuick();
        quickDialog.show();
    }

    /**
     * Manual navigation restarts the 30-second timer, which re-enables positionEnabled when it
     * expires.
     */
    public final void goToNextHole() {
        mPresenter.next();
        sendDelayedFor30();
    }

    public final void goToPreviousHole() {
        sendDelayedFor30();
        mPresenter.pre();
    }

    /**
     * Resolves the match id the same way as the exit flow, with the team id first and the solo id
     * as fallback. It clears the stored edit snapshot for that id, writes "-1" to the ScoreListMd5
     * preference and posts a MatchChangedEvent, then closes.
     */
    public final void finishEditMode() {
        ResultGroupMatch match = mPresenter.getMatch();
        String matchId = "";
        if (match == null) {
            MatchScore soloMatch = HoleSingleRecordPresenter.newInstance().getMatch();
            if (soloMatch != null && soloMatch.Match != null && soloMatch.Match.Id != null) {
                matchId = soloMatch.Match.Id;
            }
        } else {
            matchId = match.MatchId != null ? match.MatchId : "";
        }

        // 清除编辑快照
        ExitConfirmHelper.clearEditSessionCache(this, matchId);

        ScoreCache.getInstance().putPreference(this, "ScoreListMd5", "-1");
        EventBus.getDefault().post(new MatchChangedEvent(-1, true));
        finish();
    }

    @Override
    public void onCloseQuick() {
        quickDialog.dismiss();
    }


    /**
     * Builds the screen. The cached main-page result is looked up by class name plus player id, so
     * mPlayer must be set and that entry must exist before this runs.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-title, fullscreen window has to be requested before setContentView, or Android
        // rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup v = (ViewGroup) getWindow().getDecorView();
        v.getChildAt(0);
        setContentView(R.layout.voo_activity_play_ball);
        ResultLoadMainPage LoadMainPage = (ResultLoadMainPage) mVooCache.getAsObject(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id);
        freeCount = LoadMainPage.Free;
        initView();
        initTeeView();
        initPressureDialog();
        //连续比赛界面
        if (getIntent().getSerializableExtra("match") != null) {
            popupLayoutId = R.menu.voo_popmenu_measure_chaos;
        }
        if (getIntent().getSerializableExtra("match") != null) {
            // 注册事件总线
            EventBus.getDefault().register(this);

            // 球员筛选按钮（连续比赛才显示）
            playersButton2 = (ImageView) findViewById(R.id.img_players2);
            if (playersButton2 != null) {
                playersButton2.setVisibility(View.VISIBLE);
                playersButton2.setOnClickListener(view -> onRecordingPlayersClick(view));
            }
            // 若缓存为空，自动全选所有球员
            initAllPlayersCache();
            applySavedRecordingPlayersFilter();

            // 刷新按钮（连续比赛才显示）
            refreshButton = (ImageView) findViewById(R.id.img_refresh);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setOnClickListener(view -> onRefreshClick(view));
            }
        }
        // Solo screens look the refresh button up too, so the field is not left unset when the
        // layout contains it.
        if (refreshButton == null) {
            refreshButton = (ImageView) findViewById(R.id.img_refresh);
        }
        // Loading starts only after every view and dialog exists, because presenter callbacks such
        // as onLoadingView and onHoleView write to them.
        loadMatchData();
        holePositioner = new HoleLocator();

        // Used by dispatchTouchEvent for every touch not on an overlay line.
        gestureDetector = new GestureDetector(this, this);
        setPressureVisible(true);
        // Periodic GPS upload runs only when the presenter enables it. The first run comes one
        // interval after creation, and gpsUploadTask reschedules itself from then on.
        if (mPresenter.shouldUploadGps()) {
            uploadIntervalMs = mPresenter.getPressureConfig()[1] * 1000;
            uploadHandler.postDelayed(gpsUploadTask, uploadIntervalMs);
        }
        onInitComplete();
    }

    /**
     * Empty hook, called last in onCreate. A subclass can override it to run code after setup has
     * finished.
     */
    public void onInitComplete() {

    }

    /**
     * Reads the intent flags first, then starts image loading and the presenter. The screen size
     * is copied between start and load, and the permission check runs last, which either binds GPS
     * or asks for access.
     */
    public final void loadMatchData() {
        getIntentData();
        mPresenter.doImageLoader();
        mPresenter.start();
        screenWidth = mPresenter.mWidth;
        screenHeight = mPresenter.mHeight;
        mPresenter.load();
        checkPerm();
    }

    /**
     * Passing null disables the previous and next text buttons while a map loads; the arrow images
     * keep their listeners.
     */
    public final void setButtonListeners(View.OnClickListener listener) {
        preButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);

    }


    /**
     * Removes the pending timer message and every runnable on uploadHandler, including
     * gpsUploadTask and any quick-position retry, so none runs after destruction. The dialog is
     * dismissed and the presenter detached.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (null != holeDialog) {
            if (holeDialog.isShowing()) {
                holeDialog.dismiss();
            }
        }
        timeoutHandler.removeMessages(30);
        uploadHandler.removeCallbacksAndMessages(null);
        mPresenter.doDettach();
        System.gc();
    }


    @Override
    public void onDetachedFromWindow() {
        // The popup menu is a singleton, so it is closed here to keep it from outliving this
        // window.
        super.onDetachedFromWindow();
        XPopupMenu.newInstance().close();
    }

    /**
     * Records where a gesture starts and returns false so the detector does not claim the touch.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        touchPoint[0] = e.getX();
        touchPoint[1] = e.getY();
        touchMoved = false;
        return false;
    }

    /**
     * Only error -1 has an effect, switching the popup menu to the chaos variant.
     */
    @Override
    public void onError(int errorNumber) {
        if (errorNumber == -1) {
            popupLayoutId = R.menu.voo_popmenu_measure_chaos;
        }
    }

    /**
     * Copies the new branch ids and names onto the presenter's current match before handing the
     * presenter the new match. The hole list and half sizes are copied only when the event carries
     * a hole list. The notice dialog is shown even when no match was loaded.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(com.caldelio.helper.bean.UpdateBranchEvent event) {
        if (event == null || event.getGroupMatch() == null) return;

        ResultGroupMatch newGm = event.getGroupMatch();
        ResultGroupMatch oldGm = mPresenter.getMatch();

        if (oldGm != null) {
            oldGm.OutBranchId = newGm.OutBranchId;
            oldGm.OutBranchName = newGm.OutBranchName;
            oldGm.InBranchId = newGm.InBranchId;
            oldGm.InBranchName = newGm.InBranchName;
            mPresenter.setMatch(newGm);
            if (newGm.holeList != null) {
                oldGm.holeList = newGm.holeList;
                oldGm.outSize = newGm.outSize;
                oldGm.inSize = newGm.inSize;
            }
        }

        // Tee rows can depend on the branch, so the adapter is redrawn after the change.
        if (teeAdapter != null) teeAdapter.notifyDataSetChanged();
        runOnUiThread(() -> showBranchSetDialog());
    }

    @Override
    public void onFail(int errorNumber1) {

    }

    /**
     * A null argument falls back to the presenter's remain text, and blank text falls back to a
     * string resource. Otherwise each double-space-separated part goes on its own line, so "A  B"
     * becomes "A\nB\n". updateMatchInf(2) runs before the dialog appears; cancel and back call the
     * presenter's cancel, and OK calls over.
     */
    @Override
    public void onFinishAlert(String nRemain) {
        if (nRemain == null) {
            nRemain = mPresenter.getRemain();
        }
        remainText = nRemain;

        if (remainText == null || remainText.trim().isEmpty()) {
            remainText = getString(R.string.voo_gameover_fewandmore_place);
        } else {
            String nRemainArray[] = remainText.split("  ");
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < nRemainArray.length; i++) {
                sb.append(nRemainArray[i] + "\n" + "");
            }
            remainText = sb.toString();
        }

        mPresenter.updateMatchInf(2);
        new AlertDialog.Builder(this)
                .setTitle(R.string.voo_finish_game)
                .setMessage(remainText)
                .setOnCancelListener(dialog -> mPresenter.cancel())
                .setNegativeButton(R.string.voo_lab_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.cancel();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.voo_lab_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mPresenter.over();
                    }
                }).show();
    }

    /**
     * Informational only; closing it changes no state.
     */
    @Override
    public void onFinishAlertFail() {
        new AlertDialog.Builder(this).setTitle(R.string.voo_game_data_fail).setMessage(R.string.voo_game_data_fail_detail).setCancelable(true)
                .setPositiveButton(R.string.voo_lab_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * None of the detector callbacks consume events, so normal touch dispatch always continues.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Only the overlay's mode changes here; the icon and flags are left as they are.
     */
    @Override
    public void onGpsOff() {
        rangingView.disableGpsMode();
    }

    /**
     * Sets the GPS icon and overlay mode directly, without touching gpsEnabled or the user's
     * choice.
     */
    @Override
    public void onGpsOn() {
        rangingView.enableGpsMode();
        gpsIcon.setBackgroundResource(R.drawable.gps);
        setBallisBlue(true);
    }


    /**
     * Opens the system location settings with request code 0. The result comes back through
     * onActivityResult, which acts only on RESULT_OK.
     */
    @Override
    public void onGpsSetting() {
        ToastUtils.showToastResId(this, R.string.voo_gps_text);
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面

    }

    /**
     * A report of GPS available turns everything back on only if the user has not switched GPS off
     * with the icon. A report of GPS unavailable always turns it off.
     */
    @Override
    public void onGpsStatusView(boolean gpsStatus) {
        if (gpsStatus) {
            if (this.gpsUserEnabled) { //如果是用户手动关的GPS 则不用再开
                this.gpsAutoOn = true;
                this.gpsEnabled = true;
                changeGPSIconStateOn();

                setBallisBlue(true);
                rangingView.enableGpsMode();
            }
        } else {
            this.gpsAutoOn = false;
            this.gpsEnabled = false;
            this.gpsIcon.setBackgroundResource(R.drawable.voo_icon_gps_off);
            rangingView.disableGpsMode();
        }

    }

    @Override
    public void onHoleScore(int scoreType) {


    }

    /**
     * The second grid and its subtitle appear only when a back-nine adapter is given, for rounds
     * with two halves.
     */
    @Override
    public void onHoleView(HoleScoreAdapter quickAdapter, HoleScoreAdapter backQuickAdapter, String quickHoleTitleText, String quickHoleSubtitleText) {
        quickHoleGrid.setAdapter(quickAdapter);
        quickHoleTitle.setText(quickHoleTitleText);
        if (null != backQuickAdapter) {
            quickHoleGridTwo.setAdapter(backQuickAdapter);
            quickHoleGridTwo.setVisibility(View.VISIBLE);
            quickHoleDivider.setVisibility(View.VISIBLE);
            quickHoleSubtitle.setVisibility(View.VISIBLE);
            quickHoleSubtitle.setText(quickHoleSubtitleText);
        } else {
            quickHoleGridTwo.setVisibility(View.GONE);
            quickHoleSubtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListViewData(List waittingImagerArray, Object uploadhole) {

    }

    /**
     * Delivers the green image, so only the green dialog's progress bar is hidden.
     */
    @Override
    public void onLoadView(Bitmap bitmap) {
        greenImage.setImageBitmap(bitmap);
        greenProgress.setVisibility(View.GONE);
    }

    /**
     * Hides whichever progress bar matches the current load, green or map.
     */
    @Override
    public void onLoadingCancel() {
        if (greenDialog.isShowing()) {
            greenProgress.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * For map loads the map and overlay are hidden, and the hole buttons are detached until
     * onBitmapSuccess or onBitmapFail re-attaches them.
     */
    @Override
    public void onLoadingView(int loadWay) {
        if (greenDialog.isShowing()) {
            greenProgress.setVisibility(View.VISIBLE);
        } else {
            mapImage.setVisibility(View.INVISIBLE);
            rangingView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            setButtonListeners(null);
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it posts to the
     * main thread. It carries both the GPS upload loop and the quick-position retry.
     */
    public final Handler uploadHandler = new Handler();

    /**
     * Skips the upload while either coordinate is still 0 but always reschedules itself, so the
     * loop keeps running until onDestroy removes it.
     */
    public final Runnable gpsUploadTask = new Runnable() {
        @Override
        public void run() {
            if (longitude != 0 && latitude != 0) {
                GpsBean gpsBean = new GpsBean();
                gpsBean.PlayerId = mPlayer.Id;
                gpsBean.Longitude = longitude + "";
                gpsBean.Latitude = latitude + "";
                gpsBean.Free = freeCount + "";
                Logger.errorLong("voolog", "上传gps:" + longitude + "-" + latitude);
                GpsUploader.upload(gpsBean);
            }
            uploadHandler.postDelayed(this, uploadIntervalMs);
        }
    };

    /**
     * Returns early, leaving needsQuickPosition true, when there are no branches or no location
     * yet, so a later retry or location update tries again. Hole index 11 maps to branch 1, hole
     * 2. A closer hole that differs from the current one is selected only if 30 s have passed
     * since the last switch.
     */
    public final void triggerQuickPositioning() {
        List<Branch> branches = ((HoleMapPresenter) mPresenter).getBranchList();
        if (branches == null || branches.isEmpty()) return;
        if (latitude == 0 && longitude == 0) {
            return;
        }
        int currentHole = mPresenter.getHoleIndex();
        int clockIndex = (currentHole > 8) ? 1 : 0;
        int pureIndex = (currentHole > 8) ? currentHole - 9 : currentHole;

        Location loc = new Location("quick");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);

        long now = System.currentTimeMillis();
        if (now - lastPositionTime >= 30000) {
            // Unlike onLocaionView, this uses findClosestHole, so returning to the screen can jump
            // straight to whichever hole the player now stands at.
            HoleLocator.HoleMatch match = holePositioner.findClosestHole(this, loc, branches, clockIndex, pureIndex);
            if (match != null && (pureIndex != match.holeIndex || clockIndex != match.branchIndex)) {
                lastPositionTime = now;
                quickSide = match.branchIndex;
                quickHole = match.holeIndex;
                setCurrentHole2(quickSide, quickHole);
                if (holeDialog != null && holeDialog.isShowing()) {
                    holeDialog.dismiss();
                }
            }
        }
        // Cleared even when no switch happened, because a check against a known position has run.
        needsQuickPosition = false;
        cancelQuickPositionRetry();
    }

    /**
     * Pending one-shot retry posted by onResume, or null when none is queued.
     */
    public Runnable quickPositionRetry;

    /**
     * Removes the queued retry from uploadHandler and drops the reference, so a later onResume
     * always posts a fresh one.
     */
    public final void cancelQuickPositionRetry() {
        if (quickPositionRetry != null) {
            uploadHandler.removeCallbacks(quickPositionRetry);
            quickPositionRetry = null;
        }
    }

    @Override
    public void onLocaionView(Location retValue) {
        // The current hole index is split into a branch index and an in-branch index, as in
        // triggerQuickPositioning; index 14 becomes branch 1, hole 5.
        int currentHoleIndex = mPresenter.getHoleIndex();
        int clockIndex = currentHoleIndex > 8 ? 1 : 0;
        int actualHoleInBranch = currentHoleIndex > 8 ? currentHoleIndex - 9 : currentHoleIndex;

        // The nearby check uses the incoming location before latitude and longitude are
        // overwritten with it.
        HoleLocator.HoleMatch match = holePositioner.findHoleNearby(this, retValue, ((HoleMapPresenter) mPresenter).getBranchList(), clockIndex, actualHoleInBranch);
        this.latitude = retValue.getLatitude();
        this.longitude = retValue.getLongitude();

        // The first fix after a resume finishes any pending quick positioning, using the
        // coordinates just stored. triggerQuickPositioning clears the flag and also cancels the
        // queued retry once a check has run.
        if (needsQuickPosition) {
            triggerQuickPositioning();
        }

        // Either way, the new position reaches the overlay and the icon only while gpsEnabled is
        // set.
        if (match == null) {
            if (this.gpsEnabled) {
                rangingView.setGpsPosition(latitude, longitude);
                changeGPSIconStateOn();
            }
        }


        if (match != null) {
            if (this.gpsEnabled) {
                rangingView.setGpsPosition(latitude, longitude);
                changeGPSIconStateOn();
            }
        }

        // Shares lastPositionTime with triggerQuickPositioning, so a switch by either path holds
        // off the other for 30 seconds. Only a hole different from the current one causes a
        // switch.
        if (positionEnabled) {
            long now = System.currentTimeMillis();
            if (now - lastPositionTime >= 30000) {
                HoleLocator.HoleMatch nearest = holePositioner.findNextHole(this, retValue, ((HoleMapPresenter) mPresenter).getBranchList(), clockIndex, actualHoleInBranch);
                if (nearest != null && (actualHoleInBranch != nearest.holeIndex || clockIndex != nearest.branchIndex)) {
                    lastPositionTime = now;
                    quickSide = nearest.branchIndex;
                    quickHole = nearest.holeIndex;
                    setCurrentHole2(quickSide, quickHole);
                    if (holeDialog.isShowing()) {
                        holeDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * The green item opens the dialog before loading level 0, so the loading callbacks target its
     * progress bar. Re-selecting the course passes the team match or, when there is none, the solo
     * match. Every branch returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_scorecard) {
            mPresenter.card();
        } else if (id == R.id.menu_item_green) {
            greenDialog.show();
            mPresenter.loadGreen(0);
        } else if (id == R.id.menu_item_feedback) {
            mPresenter.feedback();
        } else if (id == R.id.menu_item_complaint) {
            if (editMode) {
                finishEditMode();
            } else {
                mPresenter.endMatch();
            }
        } else if (id == R.id.menu_item_share_replay) {
            shareMatchReplay();
        } else if (id == R.id.menu_item_share_scorecard) {
            shareScorecardImage();
        } else if (id == R.id.menu_item_recording_players) {
            showRecordingPlayersDialog();
        } else if (id == R.id.menu_item_reselect_course) {
            ResultGroupMatch match = mPresenter.getMatch();
            if (match == null) {
                // 个人比赛，传递个人 match
                ReSelectCourseActivity.start(this, null, HoleSingleRecordPresenter.newInstance().getMatch());
            } else {
                // 团队比赛
                ReSelectCourseActivity.start(this, match, null);
            }
        }
        return false;
    }


    /**
     * Quick positioning runs at once. If it could not complete, one retry is posted three seconds
     * later, and after that onLocaionView finishes it on the next location update. The score label
     * is refreshed in case scores changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        positionEnabled = true;
        // 重新触发快速定位，未成功时 3 秒后重试
        needsQuickPosition = true;
        triggerQuickPositioning();
        if (needsQuickPosition) {
            cancelQuickPositionRetry();
            quickPositionRetry = new Runnable() {
                @Override
                public void run() {
                    if (needsQuickPosition) {
                        triggerQuickPositioning();
                    }
                }
            };
            uploadHandler.postDelayed(quickPositionRetry, 3000);
        }
        updateScoreView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Tracks the latest drag position and does not consume the scroll.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        touchPoint[0] = e2.getX();
        touchPoint[1] = e2.getY();
        return false;
    }

    /**
     * Writes the same label to two title views. The par appears as "PAR4" and as "PAR 4" for a par
     * of 4, in the lower and top views.
     */
    @Override
    public void onSetHoleInf(Hole h) {
        parLabel = "PAR" + h.HolePar;//par值
        holeLabel = h.HoleName;
        holeNameText.setText(holeLabel);
        holeNumberText.setText(holeLabel);
        parText.setText(parLabel);
        parTopText.setText("PAR " + h.HolePar);
        updateScoreView();
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Masking drops the pointer-index bits from the action, so any touch that lifts counts as
     * activity and restarts the 30-second timer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        if (maskedAction == MotionEvent.ACTION_UP) {
            sendDelayedFor30();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the reduced map, then configures the overlay's projection before placing the green.
     * The green centre from the presenter is converted to screen coordinates with the same two
     * corner points given to setMapParams.
     */
    @Override
    public void onTrackViewReduce(Bitmap bitmap, double x_min, double y_max,
                                  double x_max, double y_min, double k1, double m1,
                                  double k2, double m2,
                                  ArrayList<ConnectPoint> listMyConnect, PointF... show) {
        mapImage.setImageBitmap(bitmap);
        PointF p = mPresenter.getGreenCenter();
        // show must hold at least two points, for the two map corners. setMapParams takes each
        // corner with y before x.
        CommonPoint pp = GeoUtils2.inverseConvertCoordinate(screenWidth, screenHeight, p.x, p.y, show[0].x, show[0].y, show[1].x, show[1].y);
        rangingView.setMapParams(screenWidth, screenHeight, show[0].y, show[0].x, show[1].y, show[1].x, k1, m1, k2, m2);
        Logger.error("green", "RecordMeasureA p.x=" + p.x);
        rangingView.setGreenPosition(pp.x, pp.y);
    }


    /**
     * Adds the overlay and GPS dot on the first focus only. Adding a view that already has a
     * parent throws, which viewsAttached prevents.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (viewsAttached) {
            rangingView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
            mapContainer.addView(rangingView);
            mapContainer.addView(gpsDotView);

            viewsAttached = false;
        }
    }

    /**
     * Every message, in practice the 30-second one from sendDelayedFor30, sets positionEnabled
     * back to true.
     */
    @SuppressLint("HandlerLeak")
    public final Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            positionEnabled = true;
        }
    };

    /**
     * Both start at 0 and are written by onLocaionView and the manual GPS toggle. Zero is read as
     * no position: the upload needs both non-zero, while quick positioning and the pressure report
     * give up only when both are 0.
     */
    public double longitude, latitude;

    // 30 秒后重新允许自动切洞
    public final void sendDelayedFor30() {
        timeoutHandler.removeMessages(30);
        timeoutHandler.sendEmptyMessageDelayed(30, 30000);
    }

    /**
     * Sets the overlay's dragging flag directly; callers pass true when GPS mode turns on.
     */
    public final void setBallisBlue(boolean bl) {
        rangingView.dragging = bl;

    }

    /**
     * With validate true, the pressure panel shows only when the first pressure config entry is 1;
     * with false it is always hidden.
     */
    public final void setPressureVisible(boolean validate) {
        if (validate) {
            if (mPresenter.getPressureConfig()[0] == 1) {
                pressureView.setVisibility(View.VISIBLE);
            } else {
                pressureView.setVisibility(View.GONE);
            }
        } else {
            pressureView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty and "0" both count as no score and hide the label.
     */
    public void setScoreView(String score) {
        if (TextUtils.isEmpty(score) || "0".equals(score)) {
            scoreText.setVisibility(View.GONE);
        } else {
            scoreText.setVisibility(View.VISIBLE);
            scoreText.setText(score);
        }
    }

    /**
     * Team matches never show a single score. For a solo round at hole index 4, the entry whose
     * Serial parses to 5 supplies the text. Serials that do not parse are skipped, and a hole with
     * no matching entry hides the label.
     */
    public final void updateScoreView() {
        ResultGroupMatch match = mPresenter.getMatch();
        if (match != null) {
            // 团队比赛：不显示单人成绩
            setScoreView("");
            return;
        }
        // 个人比赛：按当前洞序号（0-based index + 1）获取单人成绩
        MatchScore soloMatch = HoleSingleRecordPresenter.newInstance().getMatch();
        if (soloMatch != null && soloMatch.ScorecardList != null && !soloMatch.ScorecardList.isEmpty()) {
            int holeNumber = mPresenter.getHoleIndex() + 1;
            for (HoleScore score : soloMatch.ScorecardList) {
                if (score != null && score.Serial != null && !score.Serial.isEmpty()) {
                    try {
                        if (Integer.parseInt(score.Serial) == holeNumber) {
                            setScoreView(score.Score);
                            return;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            setScoreView("");
        } else {
            setScoreView("");
        }
    }

    /**
     * 显示分场已设置弹窗
     */
    private void showBranchSetDialog() {
        // A branch event can arrive while the screen is closing, so no dialog is built once
        // finishing has begun.
        if (isFinishing()) return;
        new AppDialog.Builder(this)
                .setIconResId(R.drawable.voo_icon_tip_play)
                .setTitle("分场已设置")
                .setMessage("分场已设置成功，请同组球员在界面上点击手动刷新按钮获取最新数据。")
                .setConfirmText("我知道了")
                .setCancelable(false)
                .show();
    }

    /**
     * 未配置缓存时，把 intent 中的全部球员写入缓存（不弹框）。
     */
    public final void initAllPlayersCache() {
        // Any saved selection, even a partial one, is kept.
        if (loadRecordingPlayerIds() != null) {
            return;
        }
        ResultGroupMatch match = (ResultGroupMatch) getIntent().getSerializableExtra("match");
        if (match == null || match.Players == null || match.Players.isEmpty()) {
            return;
        }
        // The set removes duplicate ids, so the saved string lists each player once.
        Set<String> allIds = new HashSet<>();
        for (ResultGroupPlayer p : match.Players) {
            allIds.add(p.Id);
        }
        saveRecordingPlayerIds(allIds);
    }

    /**
     * 手动刷新：请求后台获取最新比赛数据并更新界面
     */
    private void onRefreshClick(View view) {
        refreshMatchFromServer();
    }

    /**
     * 从服务器刷新比赛数据并更新界面；分场变更时移除旧分场的成绩并刷新分场数据。
     */
    public final void refreshMatchFromServer() {
        // The match id comes from the launching intent rather than the presenter's match, so
        // refresh only works for screens opened with a "match" extra.
        final ResultGroupMatch currentMatch = (ResultGroupMatch) getIntent().getSerializableExtra("match");
        if (currentMatch == null || currentMatch.MatchId == null || currentMatch.MatchId.isEmpty()) {
            return;
        }

        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Fetches the match for this player and match id. Any result that is not a
        // ResultGroupMatch counts as a failure and shows a toast.
        MatchInfoRequest.getInstance().fetchMatchInfo(new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (obj instanceof ResultGroupMatch) {
                    ResultGroupMatch newGm = (ResultGroupMatch) obj;
                    // The Gson round trip makes a separate copy, so removing scores below does not
                    // change the object the request returned.
                    ResultGroupMatch newCache = new Gson().fromJson(new Gson().toJson(newGm), ResultGroupMatch.class);

                    ResultGroupMatch old = mPresenter.getMatch();
                    boolean changed = false;
                    boolean outChanged = false;
                    boolean inChanged = false;
                    String curOut = null, curIn = null;
                    if (old != null && newCache != null) {
                        // A side counts as changed only when the server sends a non-null branch id
                        // that differs from the old one. If OutBranchId goes from "A" to "B",
                        // every score tagged "A" is dropped for each player.
                        outChanged = newCache.OutBranchId != null && !newCache.OutBranchId.equals(old.OutBranchId);
                        inChanged = newCache.InBranchId != null && !newCache.InBranchId.equals(old.InBranchId);
                        changed = outChanged || inChanged;
                        curOut = newCache.OutBranchId;
                        curIn = newCache.InBranchId;
                    }

                    if (changed && newCache.Players != null && old != null) {
                        String oldOutId = old.OutBranchId;
                        String oldInId = old.InBranchId;
                        for (ResultGroupPlayer player : newCache.Players) {
                            if (player.ScorecardList == null) continue;
                            // Removal goes through the iterator, because removing from the list
                            // inside a for-each loop would throw ConcurrentModificationException.
                            java.util.Iterator<ResultGroupScore> it = player.ScorecardList.iterator();
                            while (it.hasNext()) {
                                ResultGroupScore score = it.next();
                                if (score.BranchId != null) {
                                    if (outChanged && score.BranchId.equals(oldOutId)) {
                                        it.remove();
                                    } else if (inChanged && score.BranchId.equals(oldInId)) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                    }

                    // The presenter gets the trimmed copy first. Branch data is reloaded only when
                    // a branch changed and the new out-branch id is known.
                    mPresenter.setMatch(newCache);

                    if (changed && curOut != null) {
                        mPresenter.refreshBranchData(curOut, curIn);
                    }
                    final boolean branchChanged = changed;
                    runOnUiThread(() -> {
                        if (teeAdapter != null) teeAdapter.notifyDataSetChanged();
                        ToastUtils.showToastText(RecordMeasureA.this,
                                branchChanged ? "分场已变更，刷新成功" : "刷新成功");
                    });
                } else {
                    runOnUiThread(() ->
                            ToastUtils.showToastText(RecordMeasureA.this, "云端数据拉取失败")
                    );
                }
            }
        }, mPlayer.Id, currentMatch.MatchId, "");
    }


    /**
     * 连续比赛：球员筛选按钮点击
     */
    private void onRecordingPlayersClick(View view) {
        showRecordingPlayersDialog();
    }

    /**
     * 连续比赛：显示球员选择弹框
     */
    private void showRecordingPlayersDialog() {
        // Players come from the intent's match when it lists any, otherwise from the presenter's
        // match.
        ResultGroupMatch intentMatch = (ResultGroupMatch) getIntent().getSerializableExtra("match");
        ResultGroupMatch presenterMatch = mPresenter.getMatch();
        java.util.List<ResultGroupPlayer> allPlayers = null;
        if (intentMatch != null && intentMatch.Players != null && !intentMatch.Players.isEmpty()) {
            allPlayers = intentMatch.Players;
        } else {
            if (presenterMatch != null && presenterMatch.Players != null && !presenterMatch.Players.isEmpty()) {
                allPlayers = presenterMatch.Players;
            }
        }
        if (allPlayers == null || allPlayers.isEmpty()) {
            ToastUtils.showToastText(this, "无可用球员");
            return;
        }
        final java.util.List<ResultGroupPlayer> playerItems = allPlayers;

        // With nothing saved, every player starts checked.
        Set<String> recordingIds = loadRecordingPlayerIds();
        if (recordingIds == null) {
            recordingIds = new HashSet<>();
            for (ResultGroupPlayer p : playerItems) {
                recordingIds.add(p.Id);
            }
        }

        // One array is shared by the row adapter, the click listener and the confirm handler, so
        // toggles are visible to all three without copying.
        final boolean[] checked = new boolean[playerItems.size()];
        for (int i = 0; i < playerItems.size(); i++) {
            checked[i] = recordingIds.contains(playerItems.get(i).Id);
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.voo_dialog_recording_players, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.listView_players);
        TextView tv_count = (TextView) dialogView.findViewById(R.id.tv_count);

        // Avatar backgrounds cycle through these six colours by row position; row 7 uses index 1.
        int[] avatarColors = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00ACC1};

        int initialCount = 0;
        for (boolean c2 : checked) if (c2) initialCount++;
        tv_count.setText("已选 " + initialCount + "/" + playerItems.size());

        // Row views are recycled, but the child views are looked up again on every call, so a
        // reused row still gets its own name, colour and check state.
        class PlayerAdapter extends android.widget.BaseAdapter {
            @Override
            public int getCount() { return playerItems.size(); }

            @Override
            public Object getItem(int pos) { return playerItems.get(pos); }

            @Override
            public long getItemId(int pos) { return pos; }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                android.widget.TextView tv_avatar;
                android.widget.TextView tv_name;
                android.widget.ImageView iv_check;
                if (convertView == null) {
                    convertView = LayoutInflater.from(RecordMeasureA.this)
                            .inflate(R.layout.voo_item_multi_player, parent, false);
                    tv_avatar = (android.widget.TextView) convertView.findViewById(R.id.tv_avatar);
                    tv_name = (android.widget.TextView) convertView.findViewById(R.id.tv_name);
                    iv_check = (android.widget.ImageView) convertView.findViewById(R.id.iv_check);
                } else {
                    tv_avatar = (android.widget.TextView) convertView.findViewById(R.id.tv_avatar);
                    tv_name = (android.widget.TextView) convertView.findViewById(R.id.tv_name);
                    iv_check = (android.widget.ImageView) convertView.findViewById(R.id.iv_check);
                }
                // mutate() gives this row its own copy of the background, so changing its colour
                // does not recolour other rows sharing the drawable.
                android.graphics.drawable.GradientDrawable bg = (android.graphics.drawable.GradientDrawable)
                        tv_avatar.getBackground().mutate();
                bg.setColor(avatarColors[pos % avatarColors.length]);
                tv_avatar.setBackground(bg);
                String displayName = playerItems.get(pos).Name != null ? playerItems.get(pos).Name : "";
                tv_name.setText(displayName);
                // The avatar shows the first character of the name, or "?" when the name is
                // missing.
                tv_avatar.setText(displayName.length() > 0 ? displayName.substring(0, 1) : "?");
                iv_check.setSelected(checked[pos]);
                return convertView;
            }
        }

        listView.setAdapter(new PlayerAdapter());

        // Each tap flips that row's flag, updates its check icon and recounts the selection for
        // the "selected n/total" label.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            checked[position] = !checked[position];
            ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
            iv_check.setSelected(checked[position]);
            int c = 0;
            for (boolean b : checked) if (b) c++;
            tv_count.setText("已选 " + c + "/" + playerItems.size());
        });

        // Cancel discards the toggles; only the confirm button applies them.
        new android.app.AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton("确定", (dialog, which) -> onPlayersConfirmed(checked, playerItems, dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 连续比赛：球员选择弹框确定回调
     */
    private void onPlayersConfirmed(boolean[] checked, java.util.List<ResultGroupPlayer> playerItems, android.content.DialogInterface dialog, int which) {
        // An empty selection is refused with a toast. Otherwise the ids are saved, given to the
        // presenter and followed by a server refresh so the screen reflects the new filter.
        Set<String> selectedIds = new HashSet<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                selectedIds.add(playerItems.get(i).Id);
            }
        }
        if (selectedIds.isEmpty()) {
            ToastUtils.showToastText(this, "至少选择一名球员");
            return;
        }
        saveRecordingPlayerIds(selectedIds);
        ((HoleMapPresenter) mPresenter).setRecordingPlayerIds(selectedIds);
        refreshMatchFromServer();
    }

    /**
     * SharedPreferences file holding one entry per match id, or "default" when there is none.
     */
    private static final String PREFS_PLAYER_FILTER = "record_measure_recording_players";

    /**
     * Stores the ids as one comma-joined string, such as "a,b", in set iteration order. The key is
     * the intent match's id, or "default" when that is missing.
     */
    public final void saveRecordingPlayerIds(Set<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) sb.append(",");
            sb.append(id);
        }
        ResultGroupMatch match = (ResultGroupMatch) getIntent().getSerializableExtra("match");
        String key = (match != null && match.MatchId != null) ? match.MatchId : "default";
        getSharedPreferences(PREFS_PLAYER_FILTER, MODE_PRIVATE)
                .edit()
                .putString(key, sb.toString())
                .apply();
    }

    /**
     * Reads back the entry written by saveRecordingPlayerIds under the same key, splitting on
     * commas and trimming. A missing, empty or all-blank value gives null rather than an empty
     * set, so callers treat it as nothing saved.
     */
    public final Set<String> loadRecordingPlayerIds() {
        ResultGroupMatch match = (ResultGroupMatch) getIntent().getSerializableExtra("match");
        String key = (match != null && match.MatchId != null) ? match.MatchId : "default";
        String saved = getSharedPreferences(PREFS_PLAYER_FILTER, MODE_PRIVATE).getString(key, null);
        if (saved != null && !saved.isEmpty()) {
            Set<String> ids = new HashSet<>();
            for (String s : saved.split(",")) {
                if (!s.trim().isEmpty()) ids.add(s.trim());
            }
            if (!ids.isEmpty()) return ids;
        }
        return null;
    }

    /**
     * 进入页面时应用已保存的球员过滤设置（不弹出弹窗）。
     */
    public final void applySavedRecordingPlayersFilter() {
        // Only a non-empty saved set reaches the presenter; with nothing saved, the presenter's
        // own default applies.
        Set<String> saved = loadRecordingPlayerIds();
        if (saved != null && !saved.isEmpty()) {
            ((HoleMapPresenter) mPresenter).setRecordingPlayerIds(saved);
        }
    }

    /**
     * 分享比赛回放链接。
     * 团队比赛：取 presenter 的 match.MatchId，使用 leaderboard 链接。
     * 个人比赛：取 HoleSingleRecordPresenter 的 match.Match.Id，使用 type=solo 的 scorecard 链接。
     */
    private void shareMatchReplay() {
        // A team match with an id wins. Its link uses the leaderboard form, and the title is the
        // player name, course name and the word for match.
        ResultGroupMatch gm = mPresenter.getMatch();
        if (gm != null && gm.MatchId != null && !gm.MatchId.isEmpty()) {
            String replayUrl = "https://live.match-replay.example/replay/leaderboard?match_id=" + gm.MatchId;
            String courseName = gm.CourseName != null ? gm.CourseName : "";
            String playerName = mPlayer != null && mPlayer.Name != null ? mPlayer.Name : "";
            String title = playerName + courseName + " 比赛";
            shareMatch(title, replayUrl);
            return;
        }

        // 个人比赛：从 HoleSingleRecordPresenter 单例取 match
        MatchScore soloMatch = HoleSingleRecordPresenter.newInstance().getMatch();
        if (soloMatch != null && soloMatch.Match != null
                && soloMatch.Match.Id != null && !soloMatch.Match.Id.isEmpty()
                && !soloMatch.Match.Id.contains("年")) {   // 含“年”的 Id 不生成回放链接
            // The solo link adds the player id, and an empty string stands in when PlayerId is
            // null.
            String matchId = soloMatch.Match.Id;
            String playerId = soloMatch.Match.PlayerId != null ? soloMatch.Match.PlayerId : "";
            String courseName = soloMatch.Match.courseName != null ? soloMatch.Match.courseName : "";
            String playerName = mPlayer != null && mPlayer.Name != null ? mPlayer.Name : "";
            String title = playerName + courseName + " 比赛";
            String replayUrl = "https://live.match-replay.example/replay/scorecard?type=solo" +
                    "&match_id=" + matchId +
                    "&player_id=" + playerId;
            shareMatch(title, replayUrl);
            return;
        }

        // Reached when neither a team id nor a usable solo id is available.
        ToastUtils.showToastText(this, "比赛数据未加载");
    }

    /**
     * 通用分享方法：设置分享内容后在后台加载分享图标，再弹出分享框
     */
    public final void shareMatch(String title, String linkURL) {
        // The ShareUtils singleton is cleared before new content is set, so a previous share's
        // logo is dropped. The logo is fetched on a new thread, because Android forbids network
        // access on the main thread.
        ActionRegistry.getEventLogAction().getMessage(this, null, "2032.01.1");

        ShareUtils.newInstance().destroy();
        ShareUtils.newInstance().setShareInf(title, "点击查看我的比赛轨迹回放", linkURL, null);

        // 预加载分享图标
        new Thread(() -> prepareShareLogo()).start();
    }

    /**
     * 在后台线程加载分享图标 bitmap（优先球员头像，失败时用 app.jpg），完成后显示分享弹窗
     */
    private void prepareShareLogo() {
        // Tries the player's avatar first, then the app image, each scaled to 150 by 150. If both
        // fail, the share dialog still opens without a custom logo. The dialog is posted back to
        // the UI thread.
        Bitmap logoBitmap = null;

        if (mPlayer != null && mPlayer.Icon != null && !mPlayer.Icon.isEmpty()) {
            try {
                String headimgUrl = AppConfig.getImageBaseUrl("https://oss.app-assets.example/") + "icon" + mPlayer.Icon;
                URL url = new URL(headimgUrl);
                Bitmap originalBitmap;
                // try-with-resources closes the network stream even if decoding throws.
                try (InputStream in = url.openStream()) {
                    originalBitmap = BitmapFactory.decodeStream(in);
                }
                if (originalBitmap != null) {
                    int size = 150;
                    logoBitmap = Bitmap.createScaledBitmap(originalBitmap, size, size, true);
                }
            } catch (Exception e) {
                logoBitmap = null;
            }
        }

        // 如果无法加载头像，使用 app.jpg
        if (logoBitmap == null) {
            try {
                String appImgUrl = AppConfig.getImageBaseUrl("https://oss.app-assets.example/") + "match/icon/app.jpg";
                URL url = new URL(appImgUrl);
                Bitmap originalBitmap;
                try (InputStream in = url.openStream()) {
                    originalBitmap = BitmapFactory.decodeStream(in);
                }
                if (originalBitmap != null) {
                    int size = 150;
                    logoBitmap = Bitmap.createScaledBitmap(originalBitmap, size, size, true);
                }
            } catch (Exception e2) {
                logoBitmap = null;
            }
        }

        if (logoBitmap != null) {
            ShareUtils.newInstance().setShareLogoBitmap(logoBitmap);
        }

        runOnUiThread(() -> showShareDialog());
    }

    /**
     * 显示分享弹窗
     */
    private void showShareDialog() {
        // Opens the share dialog with the content and logo set earlier on the singleton.
        ShareUtils.newInstance().show(this);
    }

    /**
     * Method-reference target for the finish dialog's confirm action.
     */
    private void endMatch() {
        mPresenter.endMatch();
    }

    /**
     * Passed to ExitConfirmHelper as the action that leaves the screen.
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Opens the share screen in share-only mode. A team match with an id is sent with
     * share_score_type 3. Otherwise a solo scorecard with entries is sent with type 2, plus its id
     * and course name when they are usable. With neither, a toast appears and nothing starts.
     */
    public final void shareScorecardImage() {
        Intent intent = new Intent(this, ShareAndFeedBackActivity.class);
        intent.putExtra("share_only_mode", true);
        ResultGroupMatch gm = mPresenter != null
                ? ((HoleMapPresenter) mPresenter).getMatch() : null;
        if (gm != null && gm.MatchId != null && !gm.MatchId.isEmpty()) {
            intent.putExtra("share_score_type", 3);
            intent.putExtra("match", gm);
        } else {
            MatchScore personal = HoleSingleRecordPresenter.newInstance().getMatch();
            if (personal != null && personal.ScorecardList != null && !personal.ScorecardList.isEmpty()) {
                intent.putExtra("share_score_type", 2);
                intent.putExtra("personal_match_score", personal);
                // matchId 可能为空或无效，只在有效时传递
                if (personal.Match != null
                        && personal.Match.Id != null && !personal.Match.Id.isEmpty()
                        && !personal.Match.Id.contains("年")) {
                    intent.putExtra("personal_match_id", personal.Match.Id);
                }
                // Match.courseName 可能为空，只在非空时传递
                if (personal.Match != null
                        && personal.Match.courseName != null && !personal.Match.courseName.isEmpty()) {
                    intent.putExtra("personal_course_name",
                            personal.Match.courseName);
                }
            } else {
                ToastUtils.showToastResId(this, R.string.voo_share_no_score);
                return;
            }
        }
        startActivity(intent);
    }

    /**
     * 上报当前位置的等待（压场）信息
     */
    public final void showPressureDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.voo_pressure_tip)
                .setPositiveButton(R.string.voo_pressure_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both coordinates at 0 means no position yet, so nothing is sent.
                        if (longitude == 0 && latitude == 0) {
                            ToastUtils.showToastText(RecordMeasureA.this, getString(R.string.voo_pressure_no_location));
                        } else {
                            ManageAction action = ManageAction.newInstance();
                            NetworkCallback<String> callback = new NetworkCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    ToastUtils.showToastText(RecordMeasureA.this, getString(R.string.voo_pressure_success));
                                }
                            };
                            // upWaiting receives the player id, course id, current hole id,
                            // longitude and latitude, in that order; only success shows a toast.
                            String[] params = new String[5];
                            params[0] = mPlayer.Id;
                            params[1] = mPresenter.getCourseId();
                            params[2] = mPresenter.getCurrentHole().HoleId;
                            params[3] = "" + longitude;
                            params[4] = "" + latitude;
                            action.upWaiting(callback, params);
                        }
                        // The dialog closes whether or not a report was sent.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.voo_lab_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public final void showQuickHole(int position, int offset) {
        // Position 9 is ignored and the dialog stays open. Any other position, plus the grid's
        // offset, goes to the presenter, and the quick dialog closes.
        if (position == 9) {
            return;
        }
        mPresenter.doQuickClick(position + offset);
        onCloseQuick();
    }

    public final void updateQuickDialog(int clock, int position) {
        // After a quick jump, GPS mode on the overlay is turned back on when the presenter reports
        // GPS available.
        if (mPresenter.getGPSstatus()) {
            gpsIcon.setBackgroundResource(R.drawable.gps);
            setBallisBlue(true);
            rangingView.enableGpsMode();
        }
    }

    public final void updateTeeData(int distance, Hole hole) {
        // Shows the measured distance in the tee header and reloads the tee rows from the given
        // hole's Tee list.
        teeHoleText.setText(Integer.toString(distance));
        teeList.clear();
        teeList.addAll(hole.Tee);
        teeAdapter.notifyDataSetChanged();
    }

}
