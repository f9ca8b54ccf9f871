package com.caldelio.Smarthelper.playball;

import app.util.ActionRegistry;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoContainer;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.utils.CommonUtils;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.helper.utils.UnitUtils;
import com.caldelio.helper.view.RecordTabView;
import app.geo.GeoTracker;
import java.util.ArrayList;
import java.util.List;

import wheel.WheelScrollListener;
import app.track.view.MarkAdapter;

@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements View.OnClickListener, ApiParamKeys, WheelScrollListener, TrackRebuildView, GestureDetector.OnGestureListener, DialogInterface.OnCancelListener, GpsManager.LocationCallback, PlayballContext {
    public BluetoothLEService mBluetoothLEService;
    public BluetoothInformation device;
    public PlayBallMDrawerLayout drawer_layout;
    public PlayBallMDrawerF fragment;
    public int currentHoleIndex = 0;
    public int currentBranchIndex = 0;
    public HoleScore mHoleScore;
    public boolean isBT;
    public boolean isConnect;
    public MatchScore mMatchScore;
    public PlayBallTrackRecordPresenter mPresenter;
    public LinearLayout ll_track_bottom;
    MarkAdapter wiAdapter;
    int size;
    LinearLayout ll_switcher;
    RelativeLayout m_parent;
    GpsDotView dot;
    TextView tv_measure;
    TextView tv_record;
    private RecordTabView tab_v1;
    private HoleScoreAdapter frontAdapter, behindAdapter;
    private String behindBranchId;
    private boolean isEdit;
    private boolean track;
    private RelativeLayout include_ReLayout, include_image;
    private TextView tv_group_num, tv_group_dis, btn_playball_record_open;
    private TeeAdapter mTeesAdapter;
    private ImageView imageview_main, iv_device, iv_again_read, iv_playball_left, iv_pressure;
    private List<String> branchName;
    private LinearLayout ll_coure_fairway_pop, wheel_py_ll;
    private ListView lv_tee;
    private List<TeeInfo> ex_itemList;
    private List<HoleRow> holeNameBehind, holeNameFront;
    private MyGridView gv_front, gv_behind;
    private TextView tv_fairway_course_name, tv_record_pre, tv_record_next, tv_fairway_par_content, tv_fairway_score, tv_record_hole, tv_record_par, tv_record_end, tv_playball_record_branch, tv_playball_record_par;
    private TextView tv_playball_out, tv_playball_in;
    private TextView iv_playball_left2;
    private ProgressBar m_loading;
    private ImageView iv_playball_back, iv_gps_state_icon;
    private Dialog quickDialog;
    private LinearLayout ll_playball_bg;
    private View ll_pressure;
    private View view_line;
    private Dialog recordDialog;
    private Button btn_playball_record_ok;
    private MyWheelView wheel_playball_total, wheel_playball_push, wheel_playball_punish;
    private MyWheelView rg_playball_record_open_type;
    private List<String> totals;
    private List<String> pushs;
    private List<String> punishs;
    private Button sand_hole_last, sand_hole_next;
    private DisplayImageOptions options;
    private PlayballRangingView rangingView;

    /**
     * Returns false instead of failing when the tracker or its container is missing, so callers
     * can treat "no tracker" the same as "no valid points".
     */
    private boolean hasValidPointsSafe() {
        GeoTracker tracker = GeoTracker.getInstance();
        if (tracker == null) {
            return false;
        }
        GeoContainer container = tracker.getContainer(this);
        return container != null && container.isHasValidPoints();
    }

    /**
     * Static setter so code holding only the activity instance can change the edit flag without a
     * direct field write.
     */
    public static void setIsEdit(PlayballMFairwayMeasureA activity, boolean isEdit) {
        activity.isEdit = isEdit;
    }

    /**
     * Mirrors the service's connected device into isConnect and device. With no connected device
     * both are reset and the drawer shows the fixed resource text instead of an alias.
     */
    private void initDevice() {
        BluetoothInformation connected = mBluetoothLEService.connectedDevice;
        if (connected != null) {
            isConnect = true;
            device = connected;
            fragment.tv_current_device.setText(connected.aliasName);
        } else {
            isConnect = false;
            device = null;
            fragment.tv_current_device.setText(2131821376);
        }
    }

    /**
     * Order matters here. The branch and hole lists are filled before initQuickView, which reads
     * branchName and the front and back hole lists.
     */
    private void initView() {
        setUpTrackView();

        m_parent = findViewById(R.id.include_root);
        iv_playball_back = findViewById(R.id.iv_playball_back);
        iv_playball_back.setOnClickListener(this);
        iv_playball_left = findViewById(R.id.iv_playball_left);
        iv_playball_left2 = findViewById(R.id.iv_playball_left2);
        tv_record_end = findViewById(R.id.tv_record_end);
        iv_pressure = findViewById(R.id.iv_pressure);
        ll_pressure = findViewById(R.id.ll_pressure);
        tv_record_end.setOnClickListener(this);
        //暂停和继续
        iv_pressure.setOnClickListener(this);
        tv_record_hole = findViewById(R.id.tv_record_hole);
        tv_record_par = findViewById(R.id.tv_record_par);

        drawer_layout = findViewById(R.id.drawer_layout);

        imageview_main = findViewById(R.id.imageview_main);//右侧布局 图片
        include_ReLayout = findViewById(R.id.include_ReLayout);
        sand_hole_last = findViewById(R.id.sand_hole_alast);
        sand_hole_next = findViewById(R.id.sand_hole_next);
        iv_device = findViewById(R.id.iv_device);
        ll_coure_fairway_pop = findViewById(R.id.ll_coure_fairway_pop);//底部左侧桿位
        ll_track_bottom = findViewById(R.id.ll_track_bottom);
        tv_fairway_score = findViewById(R.id.tv_fairway_score);
        include_image = findViewById(R.id.include_image);
        tv_fairway_course_name = findViewById(R.id.tv_fairway_course_name);
        tv_fairway_par_content = findViewById(R.id.tv_fairway_par_content);
        m_loading = findViewById(R.id.m_loading);

        iv_gps_state_icon = findViewById(R.id.iv_gps_state_icon);
        iv_again_read = findViewById(R.id.iv_again_read);

        iv_again_read.setVisibility(View.GONE);

        // The drawer starts locked closed, so it cannot be opened by a swipe from the edge.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        rangingView = new PlayballRangingView(this);

        dot = new GpsDotView(this);

        rangingView.setGpsDotLocation(new PlayballRangingView.GpsPointListener() {
            @Override
            public void getGpsPoint(float xPoint, float yPoint) {
                // (-1, -1) means there is no GPS point to show, so the dot is hidden rather than
                // placed at a real coordinate.
                if (xPoint == -1 && yPoint == -1) {
                    dot.setVisibility(View.GONE);
                } else {
                    dot.setVisibility(View.VISIBLE);
                    // The point is shifted by half of DO_WITH_HEIGHT so the dot's centre, not its
                    // top-left corner, sits on the point. For example, if DO_WITH_HEIGHT is 20, a
                    // point at (100, 200) places the view at (90, 190).
                    dot.setX(xPoint - GpsDotView.DO_WITH_HEIGHT / 2);
                    dot.setY(yPoint - GpsDotView.DO_WITH_HEIGHT / 2);
                }
            }
        });

        rangingView.setEventIdListener(new PlayballRangingView.MoveListener() {

            @Override
            public void onMoveGreen(double middleLatitude, double middleLongitude) {//绿点

            }

            @Override
            public void onMoveCenter() {//中点
                ActionRegistry.getLogActionAlt().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.9");
            }

            @Override
            public void onMoveGps() {
                // Gps
                if (fragment.isRecord) {
                    ActionRegistry.getLogActionAlt().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.10");
                }
            }
        });


        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
        // memory. Images lose their alpha channel.
        options = new DisplayImageOptions.Builder()
                .v(false)
                .w(true)
                .y(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .C(2131231200)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        setBranchNameList();
        setCurrentHoleList();
        setHoleNameList();

        sand_hole_last.setOnClickListener(this);
        sand_hole_next.setOnClickListener(this);
        ll_coure_fairway_pop.setOnClickListener(this);
        iv_device.setOnClickListener(this);
        iv_again_read.setOnClickListener(this);
        iv_gps_state_icon.setOnClickListener(this);
        iv_playball_left.setOnClickListener(this);
        iv_playball_left2.setOnClickListener(this);

        // Both bottom dialogs are built once here and reused. initRecord and initQuickView fill
        // their views before the cancel listeners are attached.
        View quickView = LayoutInflater.from(this).inflate(2131493385, null);

        quickDialog = DialogFactory.createDialog(this, quickView, Gravity.BOTTOM, 1.0, 0.0);
        quickDialog.getWindow().setWindowAnimations(2131886340);

        View recordView = LayoutInflater.from(this).inflate(2131492874, null);

        recordDialog = DialogFactory.createDialog(this, recordView, Gravity.BOTTOM, 1.0, 1.0);
        recordDialog.getWindow().setWindowAnimations(2131886300);

        initRecord(recordView);
        initQuickView(quickView);

        recordDialog.setOnCancelListener(this);
        quickDialog.setOnCancelListener(this);

        drawer_layout.setOnTouchEventCallBackListener(new PlayBallMDrawerLayout.TouchUpListener() {
            @Override
            public void onTouchUp() {
                invokeSendDelayedFor30(PlayballMFairwayMeasureA.this);
                updateRecord();
            }
        });
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                runSlideAnim(PlayballMFairwayMeasureA.this, drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The end label gets the first text whenever there is anything to keep: valid GPS
                // points, an alert, at least one trace record, a hole score, or a match score. It
                // gets the second text only when all of these are absent.
                boolean hasValidPoints = callHasValidPointsSafe(PlayballMFairwayMeasureA.this);
                List<TraceRecord> recordList = mPresenter.getTrackRecordList();
                boolean alert = mPresenter.isAlert();
                if (hasValidPoints || alert
                        || (recordList != null && recordList.size() > 0)) {
                    fragment.tv_playball_end.setText(2131822067);
                } else if (mHoleScore.Score == null || "".equals(mHoleScore.Score) || "0".equals(mHoleScore.Score)) {
                    if (mMatchScore != null && mMatchScore.Match != null && mMatchScore.Match.Score != null && !TextUtils.equals(mMatchScore.Match.Score, "")
                            && !TextUtils.equals(mMatchScore.Match.Score, "0")) {
                        fragment.tv_playball_end.setText(2131822067);
                    } else {
                        fragment.tv_playball_end.setText(2131820989);
                    }
                } else {
                    fragment.tv_playball_end.setText(2131822067);
                }
                // 无轨迹记录分享按钮 置灰
                if (recordList != null && recordList.size() > 0) {
                    fragment.iv_drawer_share.setImageResource(2131231884);
                    fragment.rl_share.setBackgroundResource(2131230980);
                    fragment.setShareEnbale(true);
                } else {
                    fragment.iv_drawer_share.setImageResource(2131231883);
                    fragment.rl_share.setBackgroundResource(2131232462);
                    fragment.setShareEnbale(false);
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                invokeSendDelayedFor30(PlayballMFairwayMeasureA.this);
            }
        });

        // The Bluetooth service is bound only when isBT and the match's track flag are both true.
        // Otherwise mBluetoothLEService is never set by this method.
        if (isBT) {
            if (mMatchScore.track) {
                Intent i = new Intent(this, BluetoothLEService.class);
                bindService(i, conn, Context.BIND_AUTO_CREATE);
            }
        }

        // For scoringType 2 the device icon is hidden, so that entry point cannot be tapped.
        if (mMatchScore.scoringType == 2) {
            iv_device.setVisibility(View.GONE);
        }

        initSwitchView();
    }

    private void initSwitchView() {
        ll_switcher = findViewById(R.id.ll_switcher);
        tv_record = findViewById(R.id.tv_record);
        tv_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true switches to the record view and false to the measure view.
                runSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, true);
            }
        });

        tv_measure = findViewById(R.id.tv_measure);
        tv_measure.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                runSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, false);
            }
        });
    }

    private void initTeeView() {

        ll_playball_bg = findViewById(R.id.ll_playball_bg);
        lv_tee = findViewById(R.id.lv_tee);
        tv_group_num = findViewById(R.id.tv_group_num);
        tv_group_dis = findViewById(R.id.tv_group_dis);
        tv_group_dis.setText(UnitUtils.getUnitName());

        // The tee list starts empty, so the tee ListView shows no rows until entries are added.
        ex_itemList = new ArrayList<>();

        mTeesAdapter = new TeeAdapter(ex_itemList, this);
        lv_tee.setAdapter(mTeesAdapter);
    }

    private void initQuickView(View quickView) {
        // front score
        gv_front = quickView.findViewById(R.id.gv_front);
        // back score
        gv_behind = quickView.findViewById(R.id.gv_behind);
        view_line = quickView.findViewById(R.id.view_line);
        tv_playball_out = quickView.findViewById(R.id.tv_playball_out);//out前 in后 选择球洞
        tv_playball_in = quickView.findViewById(R.id.tv_playball_in);
        frontAdapter = new HoleScoreAdapter(holeNameFront, this);//Out前
        gv_front.setAdapter(frontAdapter);
        // A null, empty or "0" behind branch id means there is only one branch. In that case the
        // back grid gets no adapter and branchName.get(1) is never read. branchName must still
        // hold at least one entry for get(0) below.
        if (behindBranchId == null || "".equals(behindBranchId) || "0".equals(behindBranchId)) {
        } else {
            view_line.setVisibility(View.VISIBLE);
            tv_playball_in.setText(branchName.get(1));//in后 名称（例如 后9洞）
            behindAdapter = new HoleScoreAdapter(holeNameBehind, this);
            gv_behind.setAdapter(behindAdapter);
        }
        tv_playball_out.setText(branchName.get(0));

        gv_front.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long mRowId) {
                Logger.errorLong(getLogTag(PlayballMFairwayMeasureA.this), "onItemSelect:----" + position);
                // Rows whose text is empty are ignored, so tapping them changes nothing.
                if ("".equals(getHoleNameFront(PlayballMFairwayMeasureA.this).get(position).text)) {//第position个球洞PAR值
                    return;
                }
                if (fragment.isRecord) {
                    ActionRegistry.getLogActionAlt().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.4.1");//PAR表页面球洞选择
                } else {
                    ActionRegistry.getLogActionAlt().getMessage(PlayballMFairwayMeasureA.this, null, "2012.6.4.1");//测距页面球洞选择
                }

                // Tapping the hole that is already current only closes the dialog. Nothing is
                // re-rendered or re-sent.
                if (currentBranchIndex == 0 && position == currentHoleIndex) {//当前球道是Out前 && 当前位置的球洞
                    getQuickDialog(PlayballMFairwayMeasureA.this).dismiss();
                    return;
                }
                // Front-grid positions map directly, with offset 0 and branch index 0.
                showQuickHoleAt(PlayballMFairwayMeasureA.this, position, 0);// Out前 +position渲染界面
                runUpdateQuickDialog(PlayballMFairwayMeasureA.this, 0, position);
                invokeSendDelayedFor30(PlayballMFairwayMeasureA.this);
            }
        });

        gv_behind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long mRowId) {
                // Rows in the back grid with empty text are ignored in the same way.
                if ("".equals(getHoleNameBehind(PlayballMFairwayMeasureA.this).get(position).text)) {
                    return;
                }
                if (fragment.isRecord) {
                    ActionRegistry.getLogActionAlt().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.4.1");//PAR表页面球洞选择
                } else {
                    ActionRegistry.getLogActionAlt().getMessage(PlayballMFairwayMeasureA.this, null, "2012.6.4.1");//测距页面球洞选择
                }
                // This only matches when the current hole is on the back branch (index 1), because
                // positions restart at 0 in each grid.
                if (currentBranchIndex == 1 && position == currentHoleIndex) {
                    getQuickDialog(PlayballMFairwayMeasureA.this).dismiss();
                    return;
                }
                // Back-grid positions are shifted by 9, so position 0 here is passed as the tenth
                // hole. The branch index passed to the dialog update is 1.
                showQuickHoleAt(PlayballMFairwayMeasureA.this, position, 9);
                runUpdateQuickDialog(PlayballMFairwayMeasureA.this, 1,
                        position);
                invokeSendDelayedFor30(PlayballMFairwayMeasureA.this);
            }
        });
    }

    private void initRecord(View recordView) {
        // The header row is fixed at 50dp high. It is inserted at index 0 so it sits above every
        // existing child of recordView, which must therefore be a ViewGroup.
        View item = LayoutInflater.from(this).inflate(2131493583, null);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(50.0F)));
        // sub view
        TextView tvm = item.findViewById(R.id.tv_my);
        TextView tvp = item.findViewById(R.id.tv_player);
        TextView tvs = item.findViewById(R.id.tv_submit);
        tvs.setVisibility(View.VISIBLE);
        tvm.setOnClickListener(this);
        tvs.setOnClickListener(this);
        tvm.setText(2131822025);
        tvs.setText(2131822021);
        tvs.setTextColor(getResources().getColor(android.R.color.white));
        tvp.setText(2131820842);
        // add the sub view
        ViewGroup ll = (ViewGroup) recordView;
        ll.addView(item, 0);
        View tv = recordView.findViewById(R.id.tv_playball_record_back);
        tv.setOnClickListener(this);
        // cards view
        wheel_py_ll = recordView.findViewById(R.id.wheel_py_ll);
        btn_playball_record_open = recordView.findViewById(R.id.btn_playball_record_open);
        rg_playball_record_open_type = recordView.findViewById(R.id.rg_playball_record_open_type);
        tv_record_pre = recordView.findViewById(R.id.tv_record_pre);
        tv_record_next = recordView.findViewById(R.id.tv_record_next);
        tab_v1 = recordView.findViewById(R.id.tab_v1);
        RecordTabView tab_v2 = recordView.findViewById(R.id.tab_v2);
        RecordTabView tab_v3 = recordView.findViewById(R.id.tab_v3);
        RecordTabView tab_v4 = recordView.findViewById(R.id.tab_v4);
        tab_v1.setVisibility(View.VISIBLE);
        tab_v2.setVisibility(View.VISIBLE);
        tab_v3.setVisibility(View.VISIBLE);
        tab_v4.setVisibility(View.VISIBLE);
        // Only tab_v1 carries data, for the current player. The other three tabs stay visible but
        // are cleared.
        tab_v2.clear();
        tab_v3.clear();
        tab_v4.clear();
        tab_v1.requestRefresh();
        tab_v1.setSelectedStyle();
        tab_v1.setLogo("https://images.example/icon" + mPlayer.Icon);
        tab_v1.setInfo(mPlayer.Name);
        // btn text
        btn_playball_record_ok = recordView.findViewById(R.id.btn_playball_record_ok);
        tv_playball_record_branch = recordView.findViewById(R.id.tv_playball_record_branch);
        tv_playball_record_par = recordView.findViewById(R.id.tv_playball_record_par);
        wheel_playball_total = recordView.findViewById(R.id.wheel_playball_total);
        wheel_playball_push = recordView.findViewById(R.id.wheel_playball_push);
        wheel_playball_punish = recordView.findViewById(R.id.wheel_playball_punish);
        wheel_playball_total.setVisibleItems(5);
        wheel_playball_push.setVisibleItems(5);
        wheel_playball_punish.setVisibleItems(5);
        tv_record_pre.setOnClickListener(this);
        tv_record_next.setOnClickListener(this);
        btn_playball_record_ok.setOnClickListener(this);
        // data
        totals = new ArrayList<>();
        pushs = new ArrayList<>();
        punishs = new ArrayList<>();
        // One loop of 15 steps fills all three lists. totals gets "1" to "15" (15 entries), pushs
        // gets "0" to "10" (11 entries), and punishs gets "0" to "3" (4 entries). Changing the
        // bound 15 changes only the totals range unless the inner limits change too.
        for (int i = 0; i < 15; i++) {
            if (i < 11) {
                pushs.add(i + "");
            }
            if (i < 4) {
                punishs.add(i + "");
            }
            totals.add((i + 1) + "");
        }
        wheel_playball_total.setViewAdapter(new StringWheelAdapter(this, totals));
        wheel_playball_push.setViewAdapter(new StringWheelAdapter(this, pushs));
        wheel_playball_punish.setViewAdapter(new StringWheelAdapter(this, punishs));

        wiAdapter = new MarkAdapter(this);

        // All four wheels report scrolling back to this activity, so its WheelScrollListener
        // callbacks must handle any of them.
        wheel_playball_total.addScrollingListener(this);

        wheel_playball_push.addScrollingListener(this);

        wheel_playball_punish.addScrollingListener(this);

        rg_playball_record_open_type.setViewAdapter(wiAdapter);

        rg_playball_record_open_type.addScrollingListener(this);
    }

}
