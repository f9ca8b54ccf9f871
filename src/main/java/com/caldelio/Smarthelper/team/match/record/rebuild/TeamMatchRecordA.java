/*
 * Runs the screen for recording a team golf match hole by hole. It shows the current hole's
 * fairway image under a GPS ranging overlay and a shot track, and collects each player's strokes,
 * putts and penalties through scroll wheels. onCreate reads the intent and presenter, loads the
 * cached course branches, builds the views and dialogs, then setUpMatch starts the first hole
 * image load. When that load completes, drawLine computes the map scale and corner coordinates and
 * hands them to the ranging view and the presenter, and the score wheels, player scores and
 * track/record mode are refreshed. The shared state is currentBranchIndex/currentHoleIndex,
 * changed by the prev/next buttons, the quick-hole grid or GPS auto-switching, together with
 * mHoleScore, the presenter's score object for the current player and hole. Bluetooth is bound
 * only when the intent asks for it, and a handler message installs the callback once the service
 * connects.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.helper.config.AppConfig;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackViewUtils;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.HoleLocator;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import com.caldelio.Smarthelper.playball.TeeAdapter;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordShareAdapter;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchNfc;
import com.caldelio.Smarthelper.team.match.record.rebuild.view.PlayerRecordInfoView;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.match.BranchCacheHelper;

import app.ble.BluetoothCallbackAdapter;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.ble.HexUtils;
import app.track.view.MarkAdapter;
import ui.overlay.ScoreOverlay;
import app.util.ActionRegistry;
import app.util.ArcTransform;
import app.util.ClubUtils;
import app.util.GeoUtils2;
import wheel.ClubWheelAdapter;
import wheel.WheelScrollListener;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 比赛打球界面
 */
@SuppressLint("InflateParams")
public class TeamMatchRecordA extends BaseActivity implements OnClickListener, ApiParamKeys, LocationListener,
        WheelScrollListener, TeamMatchRecordCallback, OnGestureListener, OnCancelListener {

    // 注册位置监听器的事件间隔：毫秒
    private static final long GPS_UPDATE_INTERVAL_DEFAULT = 3000L;
    /**
     * Message code that the ServiceConnection sends to `handler` once the Bluetooth service is
     * bound; handling it installs the BLE callback and reads the device state.
     */
    private static final int WHAT_BIND_SUCCESS = 1;
    /**
     * Request code for the system "enable Bluetooth" prompt; onActivityResult calls
     * startConnectBLE again on RESULT_OK. Request code 1 is used for the device list screen
     * instead.
     */
    private static final int REQUEST_CODE_BLUETOOTH_ON = 1313;

    /**
     * Minimum gap between two GPS-driven hole switches, checked against lastAutoSwitchTime in both
     * triggerQuickPositioning and onLocationChanged. Example: a switch at t=0 ms means a new match
     * found at t=8000 ms is ignored, and one at t=10000 ms is accepted.
     */
    private static final long AUTO_SWITCH_COOLDOWN_MS = 10000L;

    /**
     * Main-thread handler that re-enables GPS auto hole switching when the delayed message from
     * sendDelayedFor30 arrives. The quick positioning retry Runnable is also posted here; posted
     * Runnables run on their own and do not pass through handleMessage.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerFor30 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is not checked, so any message delivered here turns auto switching back on;
            // sendDelayedFor30 is the sender, using what 30.
            setAutoHole(TeamMatchRecordA.this, true);
        }
    };

    // 球洞重测浮动按钮
    private ImageView iv_again_read;

    /**
     * Preferences file opened by showGuide; it is separate from mSp, which holds the NFC binding
     * keys.
     */
    public SharedPreferences mSP;

    /**
     * Results of ArcTransform.arcEndpoint for the visible image's bottom-left and top-right
     * corners, filled by drawLine and later passed to GeoUtils2.inverseConvertCoordinate in
     * onTrackViewReduce.
     */
    double pointAScreenY, pointAScreenX, pointBScreenY, pointBScreenX;
    /**
     * Survey points A and B of the current hole, in the hole's east/north units, copied from Hole
     * by drawLine and forwarded to the presenter.
     */
    double pointAEast, pointANorth, pointBEast, pointBNorth;// 像素坐标转为地理坐标
    /**
     * Tee coordinates chosen by drawLine: the last tee of type "3", or else the first tee in the
     * list.
     */
    double teeE, teeN;
    /**
     * Coordinates of the hole's first cup position, used as the ranging target.
     */
    double greenEast, greenNorth;

    private ImageView iv_playball_left;

    /**
     * Scorecard from the presenter. Its holeIndex gives the starting hole, CourseId selects the
     * cached course, and its track flag selects track mode on the first hole load.
     */
    public ResultTeamMatch mMatchScore; // 记分卡
    /**
     * Score object of the current player on the current hole. The score wheels read and write it
     * directly, so it must be fetched again from the presenter after every hole load or player
     * switch, or edits land on the wrong hole or player.
     */
    public TeamMatchHoleScore mHoleScore; // 当前球洞记分
    public TeamMatchRecordPresenter mPresenter; // View与数据处理器
    public SharedPreferences mSp;
    View drawerView;

    private List<Branch> branchList; // 场地列表

    /**
     * Map scale and pixel offset computed by drawLine. The scale is 0.8 of the largest factor that
     * fits the A–B survey box into the image.
     */
    float offsetX, offsetY, scale;
    /**
     * Display names of the course branches; index 0 labels the front grid and index 1 the back
     * grid of the quick-hole dialog.
     */
    private List<String> branchName; // 当前球场的进出场名字
    /**
     * Fairway bitmap rescaled by handFairwayControl. onTrackViewReduce reads its width and height,
     * so a hole image must finish loading before the track mapping runs.
     */
    Bitmap fairway;
    /**
     * Set when a shot is confirmed in the wheel dialog. setfuckAnimItemData uses it once to
     * animate the last list row, then clears it.
     */
    boolean isAnim;
    // 打球轨迹界面
    ListView record_listview;
    RelativeLayout record_listview2;
    PlayBallTrackRecordShareAdapter shareShowTrackAdapter;
    RebuildTrackAdapter recordAdapter;
    ScoreOverlay recordAnim;

    /**
     * Holes of the branch at currentBranchIndex. updateHoleName and setCurrentHoleList replace it,
     * and resetRecordDate reads the default par from it.
     */
    private List<Hole> holeList; // 当前场地球洞数据
    /**
     * Index of the selected player, 0 to 3, into playersRecordViews.
     */
    int mCurrentPlayerIndex; // 当前第几个选手
    /**
     * Hole index within the current branch, starting at 0. Where a round-wide number is needed,
     * the code adds the front branch's hole count when currentBranchIndex is 1.
     */
    public int currentHoleIndex = 0; // 当前球洞ID
    /**
     * Defaults that onCreate replaces with the display size, and the first window focus replaces
     * with the fairway ImageView's size.
     */
    private int imageWith = 1080, imageHeight = 1920; // 球洞图片实际宽高
    private Dialog quickDialog;
    /**
     * True until the first focus change adds rangingView and the GPS dot to the layout, so they
     * are added only once.
     */
    private boolean isOnFocus = true; // activity焦点
    PlayerRecordInfoView playerView1, playerView2, playerView3, playerView4;
    /**
     * Branch index: 0 is the front (out) branch and 1 is the back (in) branch.
     */
    public int currentBranchIndex = 0; // 当前场地ID
    private int currentBranchSelect = 0, currentHoleSelect = 0;
    public Dialog recordDialog;
    public LinearLayout ll_track_bottom, ll_record_bottom;
    private RadioButton radioButtonG1, radioButtonG2;
    private ProgressBar m_loading_green; // 加载中
    private ImageView iv_green_image, iv_close_greenImage; // 果岭图，关闭按钮
    private Dialog gMapDialog; // 果岭图
    private RadioGroup radioGroup_green; // 果岭图切换组
    private MyWheelView wheel_playball_total, wheel_playball_push, wheel_playball_punish; //  杆数，推杆数，罚杆数
    private Button btn_playball_record_cancel, btn_playball_record_ok; // 取消，确认
    private TextView tv_playball_record_branch, tv_playball_record_par; // 当前球洞名字，par数
    TextView hole_num_content;
    private TextView tv_record_pre, tv_record_next; // 上一洞，下一洞
    TextView pl_in_index, hole_par, share_result_kind, share_branch_name, share_course, hole_num_head, hole_par_head;
    private TextView btn_playball_record_open; // 开洞类型
    /**
     * Wheel contents built in initRecord: totals "1".."15", pushs "0".."10", punishs "0".."3".
     * Wheel item index equals strokes minus 1 for totals, and equals the value itself for putts
     * and penalties.
     */
    private List<String> totals, pushs, punishs; // 杆数列表，推杆数列表，罚杆数列表
    private Button sand_hole_last, sand_hole_next;
    private Button mw_cancel, mw_ok; // 杆数选择取消，确认
    private TextView mw_record, mw_hole, mw_par; // 杆数，球洞名字，球洞PAR
    Dialog insertDialog;
    /**
     * Number of track records copied by setInsertView; it bounds the insert position in getType,
     * insertAdd and insertSub.
     */
    int size;
    Dialog alertdialog;
    int sizeT;
    TextView share_score_num; // 当前球洞总杆数
    /**
     * Par text and hole name stored by onSetHoleInf and shown in the shot wheel dialog.
     */
    String par, holeStr; // 当前球洞PAR，球洞名字
    Button btn_playball_record;
    private ImageView iv_palyball_player_icon, iv_gps_state_icon, iv_green_fairway;
    private TextView tv_fairway_score, tv_fairway_course_name, tv_fairway_par_content, tv_fairway_course_name_record, tv_fairway_par_record, tv_record_score;
    private MyWheelView rg_playball_record_open_type, m_wheel_gan_type, m_wheel_py, m_wheel_gan_xh, m_wheel_fagan;
    private RelativeLayout rl_record_type;
    RelativeLayout m_parent;
    Button m_revoke;
    private LinearLayout ll_coure_fairway_pop;

    private LinearLayout ll_playball_bg; // 果岭拖动背景
    private ListView lv_tee; // 球洞码数列表
    private TextView tv_group_num; // 码数距离
    private List<TeeInfo> ex_itemList; // 球洞码数列表数据
    private TeeAdapter mTeesAdapter; // 球洞码数列表适配器
    private MyGridView gv_front, gv_behind;
    private View view_line;
    private List<HoleRow> holeNameFront;
    private List<HoleRow> holeNameBehind;
    private HoleScoreAdapter frontAdapter;
    private HoleScoreAdapter behindAdapter;
    private HoleScoreAdapter holeAdapter;
    private String frontBranchId, behingBranchId; // 前9洞ID，后9洞ID
    private TextView tv_playball_out, tv_playball_in; // 前9洞名字，后9洞名字
    private RelativeLayout include_ReLayout;

    // 分享当前界面
    RelativeLayout share_view1;
    LinearLayout score_info;
    View shareView;
    ListView share_show_listview;
    TraceRecordAdapter careerTrackRecordList;
    GestureDetector mGestureDetector;
    // 轨迹view
    GolfTrackView2 mTrackView;
    private RelativeLayout include_image;
    View lv_track_p;
    private Dialog trackWheelDialog;
    private LayoutInflater mInflater;
    private View popup;
    private TextView m_label_gan_xh, m_label_py;
    private View wheel_lock;

    private LocationManager locationManager; // GPS
    private PowerManager.WakeLock mWakeLock;

    /**
     * drivingAccuracy is the open-type value from the wheel adapter; resetRecordDate sets it to 1
     * for an unscored hole, and it is compared with mHoleScore.DrivingAccuracy to detect an edit.
     * pyIndex stores the shot wheel's selected item.
     */
    private int drivingAccuracy, pyIndex;
    /**
     * isEdit is true while an existing track point is being edited, and false while a new one is
     * added. moveRecord is true while a touched track point is being dragged. del marks a player
     * deletion that onFail completes. isWheel marks score wheels touched since the last packaging
     * into mHoleScore.
     */
    private boolean isEdit, isRadio, moveRecord, del, isWheel;
    /**
     * Set by setPlayerScore when any player other than index 0 has a positive score on this hole;
     * skipType then opens the score card instead of the track.
     */
    boolean isToCard;
    /**
     * Intent flag that forces track mode on the first hole load.
     */
    boolean isOnly;
    /**
     * isBT means the Bluetooth service should be bound; isConnect is the current link state;
     * isContinue comes from the "Continue" extra and gates writeNewOrder.
     */
    public boolean isBT, isConnect, isContinue;
    public BluetoothInformation device;
    /**
     * True until skipType first runs after a hole image load. While it is set, onTrackViewReduce
     * also refreshes the NFC score.
     */
    boolean isFirst;
    private boolean isBallBlue = true;
    /**
     * While true, location fixes move the ranging view's GPS marker. The GPS icon and the
     * provider-settings observer turn it on and off.
     */
    public boolean isOpenLocation = true;
    /**
     * Becomes false when the user turns location off with the GPS icon. The settings observer then
     * does not turn GPS mode back on when the provider is re-enabled.
     */
    private boolean isClickAutoLocation = true;
    public TeamMatchNfc teamMatchNfc;

    private PlayballRangingView rangingView; // 快地定位
    GpsDotView dot;

    public PlayBallMDrawerLayout drawer_layout;
    /**
     * Whether GPS may change the hole automatically; sendDelayedFor30 clears it for 30 s after
     * each interaction.
     */
    private boolean isAutoHole = true;
    public TeamRecordDrawerF fragment;
    private app.ble.BluetoothCallback mBleListener;

    private LinearLayout rl_quick_record;

    /**
     * Created in onCreate before checkPerm starts location updates, so location callbacks always
     * find it set.
     */
    private HoleLocator autoSwitchHole; // 定位
    /**
     * Branch and hole chosen by the last GPS switch; both stay -1 until the first switch.
     */
    private int branLocatin = -1, holeLocatin = -1;
    /**
     * Time of the last GPS-driven hole switch, in System.currentTimeMillis units; 0 allows the
     * first switch immediately.
     */
    private long lastAutoSwitchTime = 0L;

    /**
     * Set again on every onResume. triggerQuickPositioning clears it once all its guards pass,
     * whether or not the hole actually changed.
     */
    private boolean needsInitialQuickPositioning = true; // 进入页面是否定位
    /**
     * The single pending retry posted on handlerFor30 three seconds after resume, or null when
     * none is pending.
     */
    private Runnable quickPositionRetryRunnable;

    /**
     * Number of match-id write attempts counted in BluetoothCallback.onProgress; after more than 3
     * the loading dialog is dismissed.
     */
    private int count;

    /**
     * When this is true at onResume, the controls hidden for sharing are shown again and the share
     * overlay is removed.
     */
    public boolean isClickShare = false;
    MarkAdapter wiAdapter;


    /**
     * These static methods taking the activity as a parameter give inner and anonymous classes
     * access to one private field or method each; each one only reads, writes or calls the member
     * it names.
     */
    public static List getHoleNameBehind(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.holeNameBehind;
    }

    public static void animateDrawerSlideNow(TeamMatchRecordA TeamMatchRecordA, View drawerView, float slideOffset) {
        TeamMatchRecordA.slideAnim(drawerView, slideOffset);
    }

    public static List getHoleNameFront(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.holeNameFront;
    }

    /**
     * Called from the resume retry Runnable.
     */
    public static void triggerQuickPositioningNow(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.triggerQuickPositioning();
    }

    public static int getImageHeight(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.imageHeight;
    }

    public static void updateQuickDialogNow(TeamMatchRecordA TeamMatchRecordA, int firstHole, int pos) {
        TeamMatchRecordA.updateQuickDialog(firstHole, pos);
    }

    public static int getImageWidth(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.imageWith;
    }

    public static void updateTeeDataNow(TeamMatchRecordA TeamMatchRecordA, int group, Hole hole) {
        TeamMatchRecordA.updateTeeData(group, hole);
    }

    public static boolean isClickAutoLocation(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.isClickAutoLocation;
    }

    public static void writeMatchIdNow(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.writeMatchId();
    }

    public static boolean isEdit(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.isEdit;
    }

    public static void writeNewOrderNow(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.writeNewOrder();
    }

    public static boolean isWheel(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.isWheel;
    }

    public static ImageView getAgainReadIcon(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.iv_again_read;
    }

    public static ImageView getGpsStateIcon(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.iv_gps_state_icon;
    }

    /**
     * 初始化果岭图弹窗
     */
    private void InitMap() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.playball_gmap, null);
        iv_green_image = (ImageView) inflate.findViewById(R.id.iv_green_image);
        iv_close_greenImage = (ImageView) inflate.findViewById(R.id.iv_close);
        radioGroup_green = (RadioGroup) inflate.findViewById(R.id.radioGroup);
        radioButtonG1 = (RadioButton) inflate.findViewById(R.id.rb_1);// 果岭
        radioButtonG2 = (RadioButton) inflate.findViewById(R.id.rb_2);// 果岭
        m_loading_green = (ProgressBar) inflate.findViewById(R.id.m_loading_green);

        // The dialog is built once here; loadingGreenImage shows it after it starts loading a
        // green image.
        gMapDialog = DialogFactory.createDialog(this, inflate, Gravity.CENTER, 1.0, 0.0);
        iv_close_greenImage.setOnClickListener(this);

        radioButtonG1.setOnClickListener(this);
        radioButtonG2.setOnClickListener(this);
        // The listener only swaps the two buttons' backgrounds; the choice of green image is made
        // in onClick, where rb_1 and rb_2 load positions 0 and 1.
        radioGroup_green.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == getRadioButtonG1(TeamMatchRecordA.this).getId()) {

                    getRadioButtonG1(TeamMatchRecordA.this).setBackgroundResource(
                            R.drawable.play_ball_green_btn_check01);
                    getRadioButtonG2(TeamMatchRecordA.this).setBackgroundResource(
                            R.drawable.play_ball_green_btn_check02);
                } else {
                    getRadioButtonG1(TeamMatchRecordA.this).setBackgroundResource(
                            R.drawable.play_ball_green_btn_selector01);
                    getRadioButtonG2(TeamMatchRecordA.this).setBackgroundResource(
                            R.drawable.play_ball_green_btn_selector02);
                }
            }
        });
    }

    public static LocationManager getLocationManager(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.locationManager;
    }

    public static app.ble.BluetoothCallback getBleListener(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.mBleListener;
    }

    public static TextView getLabelGanXh(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.m_label_gan_xh;
    }

    public static ProgressBar getLoadingBar(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.m_loading;
    }

    public static ProgressBar getLoadingGreenBar(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.m_loading_green;
    }

    public static MyWheelView getWheelGanType(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.m_wheel_gan_type;
    }

    public static MyWheelView getWheelGanXh(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.m_wheel_gan_xh;
    }

    public static MyWheelView getWheelPy(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.m_wheel_py;
    }

    public static boolean isMoveRecord(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.moveRecord;
    }

    public static boolean needsQuickPositioning(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.needsInitialQuickPositioning;
    }

    public static BluetoothInformation getNewDevice(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.newDevice;
    }

    public static Dialog getQuickDialog(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.quickDialog;
    }

    public static RadioButton getRadioButtonG1(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.radioButtonG1;
    }

    public static RadioButton getRadioButtonG2(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.radioButtonG2;
    }

    public static PlayballRangingView getRangingView(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.rangingView;
    }

    public static float[] getRawPoint(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.rawPoint;
    }


    public static Button getSandHoleLast(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.sand_hole_last;
    }


    public static Button getSandHoleNext(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.sand_hole_next;
    }


    /**
     * Acquires a partial wake lock, which keeps the CPU running with the screen off so GPS updates
     * keep arriving; onDestroy releases it.
     */
    private void acquirePower(PowerManager.WakeLock mWakeLock) {
        if (mWakeLock != null)
            mWakeLock.acquire();
    }

    /**
     * Turns on characteristic notifications only when Bluetooth is in use and the service is
     * already bound; before the ServiceConnection fires, mBluetoothLEService is null and nothing
     * happens.
     */
    private void addNFCNotifyReceive() {
        if (isBT && mBluetoothLEService != null)
            mBluetoothLEService.setCharacteristicNotify(true);
    }


    public static Dialog getTrackWheelDialog(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.trackWheelDialog;
    }

    public static void setCount(TeamMatchRecordA TeamMatchRecordA, int count) {
        TeamMatchRecordA.count = count;
    }

    /**
     * Removes the pending resume retry so it cannot fire after positioning has succeeded or after
     * onDestroy; clearing the field lets onResume post a fresh one.
     */
    private void cancelQuickPositionRetry() {
        if (quickPositionRetryRunnable != null) {
            handlerFor30.removeCallbacks(quickPositionRetryRunnable);
            quickPositionRetryRunnable = null;
        }
    }

    public static void setDel(TeamMatchRecordA TeamMatchRecordA, boolean del) {
        TeamMatchRecordA.del = del;
    }


    // 从测量数据取出A,B点
    private void drawLine(int imageWith, int imageHeight, final Hole hole) {

        // 这里转换需要用到的参数。从测绘数据中取得
        int Ay = hole.Ay;
        int By = hole.By;
        int Ax = hole.Ax;
        int Bx = hole.Bx;

        // 缩放
        double scaleSize = Math.min((float) imageWith / (Bx - Ax), (float) imageHeight / (Ay - By));
        scale = (float) (scaleSize * 0.8);

        // 偏移
        offsetX = (Ax + Bx) * 0.5f * scale - imageWith * 0.5f;
        offsetY = (Ay + By) * 0.5f * scale - 0.5f * imageHeight;

        pointAEast = hole.Ae;
        pointANorth = hole.An;
        pointBEast = hole.Be;
        pointBNorth = hole.Bn;


        // 屏幕两角对应的点
        PointF radianA = ArcTransform.arcEndpoint(hole.Width, hole.Height, offsetX / scale, (imageHeight + offsetY)
                        / scale, pointANorth, pointAEast, pointBNorth, pointBEast);
        PointF radianB = ArcTransform.arcEndpoint(hole.Width, hole.Height, (imageWith + offsetX) / scale, offsetY
                        / scale, pointANorth, pointAEast, pointBNorth, pointBEast);
        pointAScreenX = radianA.x;
        pointAScreenY = radianA.y;
        pointBScreenX = radianB.x;
        pointBScreenY = radianB.y;

        List<CupPos> list = hole.Pos;
        List<TeeInfo> Tee = hole.Tee;
        Double LatitudeTee = null, LongitudeTee = null;
        // There is no break, so when several tees have type "3" the last one wins.
        for (int i = 0; i < Tee.size(); i++) {
            TeeInfo tee = Tee.get(i);
            if (tee.type.equals("3")) {
                LatitudeTee = Double.valueOf(tee.latitude);
                LongitudeTee = Double.valueOf(tee.longitude);
            }
        }

        // Falls back to the first tee; a hole with an empty Tee list throws here.
        if (LatitudeTee == null || LongitudeTee == null) {
            TeeInfo teeInfo = Tee.get(0);
            LatitudeTee = Double.valueOf(teeInfo.latitude);
            LongitudeTee = Double.valueOf(teeInfo.longitude);
        }

        teeE = Double.valueOf(LongitudeTee);
        teeN = Double.valueOf(LatitudeTee);

        // Uses the first cup position. getLocalHoleList checks only the first hole of the first
        // branch for cup positions.
        greenEast = Double.valueOf(list.get(0).longitude);
        greenNorth = Double.valueOf(list.get(0).latitude);

        // Sends the corner results with y before x, followed by the green and tee coordinates, so
        // the ranging view measures on the same mapping.
        rangingView.setMapParams(imageWith, imageHeight, radianA.y, radianA.x, radianB.y, radianB.x, greenEast, greenNorth, teeE, teeN);
        // Each distance measured on the ranging view refreshes the tee list and its distance label
        // for this hole.
        rangingView.setGetdistanceclick(new PlayballRangingView.DistanceCallback() {

            @Override
            public void getdistanc(final int distance) {
                updateTeeDataNow(TeamMatchRecordA.this, distance, hole);

            }
        });

        // The presenter gets the same mapping so the track points it draws line up with the
        // ranging view.
        mPresenter.setParams(scale, offsetX, offsetY, pointAEast, pointANorth, pointBEast, pointBNorth, greenEast, greenNorth, teeE, teeN);
    }


    public static void setAutoHole(TeamMatchRecordA TeamMatchRecordA, boolean isAutoHole) {
        TeamMatchRecordA.isAutoHole = isAutoHole;
    }


    public static void setBallBlue(TeamMatchRecordA TeamMatchRecordA, boolean ballBlue) {
        TeamMatchRecordA.isBallBlue = ballBlue;

    }


    public static void setEdit(TeamMatchRecordA TeamMatchRecordA, boolean isEdit) {
        TeamMatchRecordA.isEdit = isEdit;
    }


    private Branch getCurrentBranch(int cb) {
        return branchList.get(cb);
    }


    /**
     * Throws IndexOutOfBoundsException when either index is outside branchList or the branch's
     * hole list.
     */
    private Hole getHole(int branchi, int holei) {
        Hole mHoles = new Hole();
        mHoles = branchList.get(branchi).Hole.get(holei);
        return mHoles;
    }

    /**
     * Must run before getLocalHoleList, which reads mMatchScore.CourseId and the branch ids set
     * here. It splits the round-wide hole index into branch and hole, treating the front branch as
     * 9 holes: holeIndex 12 becomes branch 1, hole 3.
     */
    private void getIntentData() {
        isFirst = true;
        isOnly = getIntent().getBooleanExtra("isOnly", false);
        mPresenter = new TeamMatchRecordPresenter(this);
        mPresenter.initParams(0);

        mMatchScore = mPresenter.getMatch();
        frontBranchId = mPresenter.outBranchId;
        behingBranchId = mPresenter.inBranchId;
        currentHoleIndex = mMatchScore.holeIndex;
        currentBranchIndex = 0;

        if (currentHoleIndex > 8) {
            currentBranchIndex = 1;
            currentHoleIndex = currentHoleIndex % 9;
        }

        // The drawer fragment holds the device label, track switch, loading dialog and record-mode
        // flag used throughout this class.
        fragment = (TeamRecordDrawerF) getSupportFragmentManager().findFragmentById(R.id.team_record_drawer_f);

        Intent intent = getIntent();
        isBT = intent.getBooleanExtra("isBT", false);
        isConnect = intent.getBooleanExtra("isConnect", false);
        device = (BluetoothInformation) intent.getSerializableExtra("Device");
        teamMatchNfc = (TeamMatchNfc) intent.getSerializableExtra("teamMatchNfc");
        isContinue = intent.getBooleanExtra("Continue", false);
        // Binding is asynchronous; mBluetoothLEService stays null until conn.onServiceConnected
        // runs.
        if (isBT) {
            Intent serverIntent = new Intent(this, BluetoothLEService.class);
            bindService(serverIntent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    // 当前球场同ID的数据
    private List<Branch> getLocalHoleList() {
        String courseId = mMatchScore.CourseId;
        List<Branch> holeLocalList = BranchCacheHelper.newInstance().getLocalBranch(courseId).Holes;
        List<Branch> holeList = new ArrayList<Branch>();

        boolean isHoles = false;
        if (holeLocalList.size() > 0) {
            List<Hole> holes = holeLocalList.get(0).Hole;
            if (holes != null) {
                if (holes.size() > 0) {
                    List<CupPos> posList = holes.get(0).Pos;
                    if (posList != null) {
                        if (posList.size() > 0) {
                            isHoles = true;
                        }
                    }
                }
            }
        }

        if (!isHoles) {
            return null;
        }

        for (int i = 0; i < holeLocalList.size(); i++) {
            Branch holes = holeLocalList.get(i);
            if (frontBranchId != null) {
                if (frontBranchId.equals(holes.BranchId)) {
                    holeList.add(holes);
                    break;
                }
            }

        }
        for (int i = 0; i < holeLocalList.size(); i++) {
            Branch holes = holeLocalList.get(i);
            // A null or empty back-branch id means a single-branch round, so only the front branch
            // is returned.
            if (behingBranchId != null && !behingBranchId.equals("")) {
                if (behingBranchId.equals(holes.BranchId)) {
                    holeList.add(holes);
                    break;
                }
            }

        }
        return holeList;
    }

    /**
     * Moves the insert position one step forward and returns the shot serial to show, skipping any
     * position between two putts (ClubsType "3"). Example with serials 1–4 typed tee, iron, putt,
     * putt and insertIndex 3: records 2 and 3 are both putts, so it recurses with 4, passes the
     * end, sets insertIndex to 5 and returns "5". From insertIndex 1 it returns "2".
     */
    private String getType(int index) {
        CommonUtils.logDebug("test27 index =" + index);
        if (index <= this.size - 1) {
            TraceRecord firstRecord = this.mPresenter.trackRecordList.get(index - 1);
            TraceRecord secondRecord = this.mPresenter.trackRecordList.get(index);
            if (secondRecord.ClubsType.equals("3") && firstRecord.ClubsType.equals("3")) {
                CommonUtils.logDebug("test27 上一杆和这杆是推杆 不能插入 判断下一杆");
                return getType(++this.insertIndex);
            }
            this.insertIndex++;
            CommonUtils.logDebug("test27 插入第 几杆=" + secondRecord.Serial);
            return secondRecord.Serial;
        }
        // Past the last record the new shot follows it, so its serial is the last serial plus one.
        this.insertIndex++;
        return Integer.toString(Integer.parseInt(this.mPresenter.trackRecordList.get(index - 1).Serial) + 1);
    }


    /**
     * Steps the insert position back while it sits between two putts, and returns the serial of
     * the record just before it. Continuing the example: from insertIndex 4, records 2 and 3 are
     * putts, so it retries at 3; records 1 and 2 are iron and putt, so it returns "3". Below
     * position 2 it returns "1".
     */
    private String getType2(int index) {
        if (index >= 2) {
            TraceRecord firstRecord = this.mPresenter.trackRecordList.get(index - 2);
            TraceRecord secondRecord = this.mPresenter.trackRecordList.get(index - 1);
            if (secondRecord.ClubsType.equals("3") && firstRecord.ClubsType.equals("3")) {
                index = this.insertIndex - 1;
                this.insertIndex = index;
                return getType2(index);
            }
            return secondRecord.Serial;
        }
        return "1";
    }

    public static void setWheel(TeamMatchRecordA TeamMatchRecordA, boolean isWheel) {
        TeamMatchRecordA.isWheel = isWheel;
    }


    /**
     * Recomputes the same 0.8-of-fit scale as drawLine and stores the scaled bitmap in `fairway`.
     * Example: scale 1.6 turns a 540x900 image into 864x1440.
     */
    private void handFairwayControl(View fairwayView, ImageView iv_fairway, Hole hole,
                                    Bitmap fairwayBitmap) {
        int displayWidth = fairwayBitmap.getWidth();
        int displayHeight = fairwayBitmap.getHeight();

        int Ay = hole.Ay;
        int By = hole.By;
        int Ax = hole.Ax;
        int Bx = hole.Bx;
        // 缩放
        double scaleSize = Math.min((float) imageWith / (Bx - Ax),
                (float) imageHeight / (Ay - By));
        float scale = (float) (scaleSize * 0.8);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        fairway = Bitmap.createBitmap(fairwayBitmap, 0, 0, displayWidth, displayHeight, matrix, true);
        iv_fairway.setImageBitmap(fairway);

    }

    public static void setBleListener(TeamMatchRecordA TeamMatchRecordA, app.ble.BluetoothCallback mBleListener) {
        TeamMatchRecordA.mBleListener = mBleListener;
    }

    /**
     * Runs after the service binds: a device already known to the service marks the link as
     * connected and shows its alias; otherwise the device is cleared and the label asks the user
     * to connect.
     */
    private void initDevice() {
        BluetoothInformation newDevice = mBluetoothLEService.deviceInfo;
        if (newDevice != null) {
            isConnect = true;
            device = newDevice;
            fragment.deviceNameText.setText(newDevice.aliasName);

        } else {
            isConnect = false;
            device = null;
            fragment.deviceNameText.setText(R.string.lab_play_bluetooth_connect);
        }
    }

    /**
     * Runs only from checkPerm once fine location is granted. It watches the location-provider
     * setting, takes the wake lock, and asks for GPS fixes every 3000 ms or 0.1 m of movement.
     */
    private void initLocationManger() {
        // 注册监听位置
        getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
        // 初始化电源管理器
        initPowerManger();
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(true); // 包含高度信息
        criteria.setBearingRequired(true); // 允许方向信息
        criteria.setCostAllowed(true); // 允许付费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                GPS_UPDATE_INTERVAL_DEFAULT, 0.1f, this);
        // The ranging view reports its own GPS on/off changes, which switch the state icon and
        // isOpenLocation.
        rangingView.setGpsLocation(new PlayballRangingView.GpsLocationSwitch() {

            @Override
            public void swithGpsLocation(boolean isGpsOpen) {

                if (isGpsOpen) {
                    changeGPSIconStateOn();
                } else {
                    changeGPSIconStateOFF();
                }

            }
        });

    }

    private void initPowerManger() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
                .getCanonicalName());
        acquirePower(mWakeLock);
    }

    /**
     * Fills the quick-hole dialog: the front grid always, and the back grid only for a two-branch
     * round. branchName must have a second entry in that case. Clicks on padded blank cells are
     * ignored, a click on the current hole just closes the dialog, and any other hole switches and
     * restarts the 30-second timer.
     */
    private void initQuickView(View layout) {

        gv_front = (MyGridView) layout.findViewById(R.id.gv_front);
        gv_behind = (MyGridView) layout.findViewById(R.id.gv_behind);
        view_line = layout.findViewById(R.id.view_line);
        tv_playball_out = (TextView) layout.findViewById(R.id.tv_playball_out);
        tv_playball_in = (TextView) layout.findViewById(R.id.tv_playball_in);

        frontAdapter = new HoleScoreAdapter(holeNameFront, this);

        gv_front.setAdapter(frontAdapter);

        if (behingBranchId != null && !behingBranchId.equals("")) {
            view_line.setVisibility(View.VISIBLE);
            tv_playball_in.setText(branchName.get(1));

            behindAdapter = new HoleScoreAdapter(holeNameBehind, this);

            gv_behind.setAdapter(behindAdapter);
        }

        tv_playball_out.setText(branchName.get(0));

        gv_front.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HoleRow holeRow = holeNameFront.get(position);
                if ("".equals(holeRow.text)) {
                    return;
                }

                if (fragment.recordMode) {
                    // Logs an event code chosen by whether the drawer is in record mode.
                    ActionRegistry.getEventLogAction().getMessage(TeamMatchRecordA.this, null, "2012.9.5.21");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(TeamMatchRecordA.this, null, "2012.9.6.21");
                }

                // Only the grid of the branch being played can contain the current hole.
                boolean isClickHole = (currentBranchIndex == 0) ? position == currentHoleIndex : false;
                if (isClickHole) {

                    quickDialog.dismiss();
                } else {
                    // The presenter switch happens in showQuickHole; updateQuickDialogNow then
                    // moves the indices, loads the image and closes the dialog.
                    showQuickHoleNow(TeamMatchRecordA.this, 0, position);
                    updateQuickDialogNow(TeamMatchRecordA.this, 0, position);
                    restartHoleTimer(TeamMatchRecordA.this);

                }
            }
        });

        gv_behind.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HoleRow holeRow = holeNameBehind.get(position);
                if ("".equals(holeRow.text)) {
                    return;
                }

                if (fragment.recordMode) {
                    ActionRegistry.getEventLogAction().getMessage(TeamMatchRecordA.this, null, "2012.9.5.21");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(TeamMatchRecordA.this, null, "2012.9.6.21");
                }
                boolean isClickHole = (currentBranchIndex == 1) ? position == currentHoleIndex : false;
                if (isClickHole) {
                    quickDialog.dismiss();
                } else {
                    // With 9 as firstHole, showQuickHole returns before calling the presenter;
                    // updateQuickDialogNow performs the switch to branch 1.
                    showQuickHoleNow(TeamMatchRecordA.this, 9, position);
                    updateQuickDialogNow(TeamMatchRecordA.this, 1, position);
                    restartHoleTimer(TeamMatchRecordA.this);
                }
            }
        });

    }

    /**
     * Binds up to four player score views to the presenter's players and highlights the
     * presenter's current player. It then builds the score wheels and their value lists and
     * registers this activity as their scroll listener.
     */
    private void initRecord(View layout) {
        List<ResultTeamMatch> mPlayers = mPresenter.teamMatchList;
        playerView1 = (PlayerRecordInfoView) layout.findViewById(R.id.playerView1);
        // playersRecordViews is filled here because its field initializer runs at construction,
        // when all four view fields are still null.
        playersRecordViews[0] = playerView1;
        playerView2 = (PlayerRecordInfoView) layout.findViewById(R.id.playerView2);
        playersRecordViews[1] = playerView2;
        playerView3 = (PlayerRecordInfoView) layout.findViewById(R.id.playerView3);
        playersRecordViews[2] = playerView3;
        playerView4 = (PlayerRecordInfoView) layout.findViewById(R.id.playerView4);
        playersRecordViews[3] = playerView4;

        // Views beyond the number of players keep no adapter.
        for (int i = 0, len = mPlayers.size(); i < len; i++) {
            playersRecordViews[i].setAdapter(mPlayers.get(i));
        }

        mCurrentPlayerIndex = mPresenter.currentPlayerIndex;
        playersRecordViews[mCurrentPlayerIndex].select();

        playerView1.setPlayersActionListener(new PlayerSwitchListener(0));
        playerView2.setPlayersActionListener(new PlayerSwitchListener(1));
        playerView3.setPlayersActionListener(new PlayerSwitchListener(2));
        playerView4.setPlayersActionListener(new PlayerSwitchListener(3));

        wheel_lock = layout.findViewById(R.id.wheel_lock);
        btn_playball_record_open = (TextView) layout.findViewById(R.id.btn_playball_record_open);
        rg_playball_record_open_type = (MyWheelView) layout
                .findViewById(R.id.rg_playball_record_open_type);
        tv_record_pre = (TextView) layout.findViewById(R.id.tv_record_pre);
        tv_record_next = (TextView) layout.findViewById(R.id.tv_record_next);
        btn_playball_record_cancel = (Button) layout.findViewById(R.id.btn_playball_record_cancel);
        btn_playball_record_ok = (Button) layout.findViewById(R.id.btn_playball_record_ok);
        tv_playball_record_branch = (TextView) layout
                .findViewById(R.id.tv_playball_record_branch);

        tv_playball_record_par = (TextView) layout.findViewById(R.id.tv_playball_record_par);

        wheel_playball_total = (MyWheelView) layout.findViewById(R.id.wheel_playball_total);

        wheel_playball_push = (MyWheelView) layout.findViewById(R.id.wheel_playball_push);

        wheel_playball_punish = (MyWheelView) layout.findViewById(R.id.wheel_playball_punish);

        iv_palyball_player_icon = (ImageView) layout.findViewById(R.id.iv_palyball_player_icon);

        wheel_playball_total.setIndicatorStyle(1, R.drawable.play_ball_wheel_val_side);
        wheel_playball_push.setIndicatorStyle(1, R.drawable.play_ball_wheel_val_side);
        wheel_playball_punish.setIndicatorStyle(1, R.drawable.play_ball_wheel_val_side);
        rg_playball_record_open_type.setIndicatorStyle(1, R.drawable.play_ball_wheel_val_side);

        wheel_playball_total.setVisibleItems(3);
        wheel_playball_push.setVisibleItems(3);
        wheel_playball_punish.setVisibleItems(3);

        tv_record_pre.setOnClickListener(this);
        tv_record_next.setOnClickListener(this);
        btn_playball_record_cancel.setOnClickListener(this);
        btn_playball_record_ok.setOnClickListener(this);

        totals = new ArrayList<String>();
        pushs = new ArrayList<String>();
        punishs = new ArrayList<String>();
        // One pass builds all three lists: i from 0 to 14 gives totals 1..15, putts 0..10 (i < 11)
        // and penalties 0..3 (i < 4).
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

        // The same adapter is given to the shot wheel in setUpWheelView, so initRecord must run
        // before setUpWheelView.
        wiAdapter = new MarkAdapter(this);

        wheel_playball_total.addScrollingListener(this);
        wheel_playball_push.addScrollingListener(this);
        wheel_playball_punish.addScrollingListener(this);

        rg_playball_record_open_type.setViewAdapter(wiAdapter);
        rg_playball_record_open_type.addScrollingListener(this);

    }

    /**
     * ex_itemList is the adapter's backing list; updateTeeData refills it in place and notifies
     * the adapter.
     */
    private void initTeeView() {
        ll_playball_bg = (LinearLayout) findViewById(R.id.ll_playball_bg);
        lv_tee = (ListView) findViewById(R.id.lv_tee);
        tv_group_num = (TextView) findViewById(R.id.tv_group_num);

        ex_itemList = new ArrayList<TeeInfo>();

        mTeesAdapter = new TeeAdapter(ex_itemList, this);

        lv_tee.setAdapter(mTeesAdapter);

    }

    @SuppressLint("InflateParams")
    private void initView() {
        setUpTrackView();

        m_parent = (RelativeLayout) findViewById(R.id.m_parent);

        iv_playball_left = (ImageView) findViewById(R.id.iv_playball_left);

        drawer_layout = (PlayBallMDrawerLayout) findViewById(R.id.drawer_layout);

        imageview_main = (ImageView) findViewById(R.id.iv_fairway);
        include_ReLayout = (RelativeLayout) findViewById(R.id.include_ReLayout);
        sand_hole_last = (Button) findViewById(R.id.sand_hole_last);
        sand_hole_next = (Button) findViewById(R.id.sand_hole_next);
        iv_green_fairway = (ImageView) findViewById(R.id.iv_green_fairway);
        ll_coure_fairway_pop = (LinearLayout) findViewById(R.id.ll_coure_fairway_pop);
        rl_quick_record = (LinearLayout) findViewById(R.id.rl_quick_record);
        rl_record_type = (RelativeLayout) findViewById(R.id.rl_record_type);
        ll_track_bottom = (LinearLayout) findViewById(R.id.ll_track_bottom);
        ll_record_bottom = (LinearLayout) findViewById(R.id.ll_record_bottom);
        tv_record_score = (TextView) findViewById(R.id.tv_record_score);
        tv_fairway_score = (TextView) findViewById(R.id.tv_fairway_score);
        include_image = (RelativeLayout) findViewById(R.id.include_image);
        tv_fairway_course_name = (TextView) findViewById(R.id.tv_fairway_course_name);
        tv_fairway_par_content = (TextView) findViewById(R.id.tv_fairway_par_content);
        tv_fairway_course_name_record = (TextView) findViewById(R.id.tv_fairway_course_name_record);
        tv_fairway_par_record = (TextView) findViewById(R.id.tv_fairway_par_record);
        m_loading = (ProgressBar) findViewById(R.id.m_loading);

        iv_gps_state_icon = (ImageView) findViewById(R.id.iv_gps_state_icon);
        iv_again_read = (ImageView) findViewById(R.id.iv_again_read);
        iv_again_read.setVisibility(View.GONE);

        // The drawer cannot be swiped open; only the left icon and the back key open it.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        rangingView = new PlayballRangingView(this);
        dot = new GpsDotView(this);

        rangingView.setGpsDotLocation(new PlayballRangingView.GpsPointListener() {

            @Override
            public void getGpsPoint(float x, float y) {
                // The ranging view reports (−1, −1) when no GPS point is on screen, which hides
                // the dot.
                if (x == -1 && y == -1) {
                    dot.setVisibility(View.GONE);

                } else {
                    dot.setVisibility(View.VISIBLE);
                    // Offsets by half the dot size so the dot is centred on the reported point.
                    dot.setX(x - GpsDotView.DO_WITH_HEIGHT / 2);

                    dot.setY(y - GpsDotView.DO_WITH_HEIGHT / 2);

                }

            }
        });

        // Display options for every hole image load; RGB_565 uses two bytes per pixel instead of
        // four, and images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .showImageOnFail(R.drawable.play_ball_fairway_ball_icon_reload)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        setBranchNameList();
        setCurrentHoleList();
        setHoleNameList();
        sand_hole_last.setOnClickListener(this);
        sand_hole_next.setOnClickListener(this);
        ll_coure_fairway_pop.setOnClickListener(this);
        iv_green_fairway.setOnClickListener(this);
        iv_again_read.setOnClickListener(this);
        iv_gps_state_icon.setOnClickListener(this);
        iv_playball_left.setOnClickListener(this);
        rl_quick_record.setOnClickListener(this);
        rl_record_type.setOnClickListener(this);


        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_quickhole, null);
        // Both bottom sheets are built once here and reused; their cancel events go to this
        // activity's onCancel.
        quickDialog = DialogFactory.createDialog(this, layout, Gravity.BOTTOM, 1.0, 0.0);
        quickDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        // 录杆记分界面和录杆记分的wheel处理
        View recordLayout = LayoutInflater.from(this).inflate(R.layout.playball_recorder_text_new,
                null);
        recordDialog = DialogFactory.createDialog(this, recordLayout, Gravity.BOTTOM, 1.0, 0.0);
        recordDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        initRecord(recordLayout);
        initQuickView(layout);

        recordDialog.setOnCancelListener(this);
        quickDialog.setOnCancelListener(this);

        // Lifting a finger anywhere in the drawer layout restarts the 30-second auto-switch pause
        // and commits any dragged track point.
        drawer_layout.setOnTouchEventCallBackListener(new PlayBallMDrawerLayout.TouchUpListener() {
            @Override
            public void onTouchUp() {

                restartHoleTimer(TeamMatchRecordA.this);
                updateRecord();

            }
        });
        drawer_layout.setDrawerListener(new DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // The score overlay is hidden as soon as the drawer moves, and the main content
                // slides along with it.
                recordAnim.hide();
                animateDrawerSlideNow(TeamMatchRecordA.this, drawerView, slideOffset);

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // The drawer offers plain exit only when no player has any recorded score, the
                // current hole is unaltered and the presenter is not near the green; otherwise it
                // offers exit-and-save. Each player's id must have an entry in playerScores.
                boolean isHave = false;
                List<TraceRecord> recordList = mPresenter.getTrackRecordList();
                for (ResultTeamMatch m : mPresenter.teamMatchList) {
                    if (mPresenter.playerScores.get(m.PlayerId).size() > 0) {
                        isHave = true;
                        break;
                    }

                }
                if (!isHave && !mHoleScore.isAlter && !mPresenter.nearGreen) {
                    fragment.setExitRecordText();
                } else {
                    fragment.setExitAndSaveText();
                }

                // Sharing is enabled only when the current hole has track records.
                if (recordList != null && recordList.size() > 0) {
                    fragment.iconView.setImageResource(R.drawable.share_bitmap_banner_times);
                    fragment.shareLayout.setBackgroundResource(R.drawable.cancell_share);
                    fragment.setShareEnbale(true);
                } else {
                    fragment.iconView.setImageResource(R.drawable.share_bitmap_banner_times_unclick);
                    fragment.shareLayout.setBackgroundResource(R.drawable.cancell_share_click);
                    fragment.setShareEnbale(false);
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                restartHoleTimer(TeamMatchRecordA.this);
            }
        });

    }


    /**
     * Advances the insert position up to size + 1. Because insertIndex starts at 1, with no
     * records (size 0) the guard fails at once and the shown index stays 1.
     */
    private void insertAdd() {
        if (this.insertIndex <= this.size) {
            int index;
            if (this.size > 0) {
                index = Integer.parseInt(getType(this.insertIndex));
            } else {
                index = this.insertIndex + 1;
                this.insertIndex = index;
            }
            this.pl_in_index.setText(Integer.toString(index));
        }
    }

    /**
     * Moves the insert position back, never below 1; the shown value comes from getType2.
     */
    private void insertSub() {
        int index = 0;
        if (this.insertIndex > 1) {
            this.insertIndex--;
            if (this.size >= this.insertIndex) {
                index = Integer.parseInt(getType2(this.insertIndex));
            }
            this.pl_in_index.setText(Integer.toString(index));
        }
    }

    //是否打开了GPS
    private boolean isGpsOpen() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getGpsStateIcon(TeamMatchRecordA.this).setBackgroundResource(R.drawable.gps_on);

                }
            });

            return true;
        }
        return false;
    }


    public static void setMoveRecord(TeamMatchRecordA TeamMatchRecordA, boolean isMoveRecord) {
        TeamMatchRecordA.moveRecord = isMoveRecord;

    }

    public static void setNewDevice(TeamMatchRecordA TeamMatchRecordA, BluetoothInformation device) {
        TeamMatchRecordA.newDevice = device;
    }

    public static void setPyIndex(TeamMatchRecordA TeamMatchRecordA, int pyIndex) {
        TeamMatchRecordA.pyIndex = pyIndex;

    }

    /**
     * Loads the hole image asynchronously. On start it detaches the hole buttons and the track
     * click listener, hides the map views and fetches mHoleScore. On completion it scales the
     * image, computes the mapping, resets the wheels and player scores and picks the mode. The
     * hole buttons stay detached until skipType runs from onLoadingFailed or onLoadingComplete.
     */
    private void loadImage(final RelativeLayout include_ReLayout, final ImageView iv_fairway, final Hole hole) {
        String url = AppConfig.getImageBaseUrl("https://cdn.example/") + hole.HoleJpg;

        ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                getSandHoleLast(TeamMatchRecordA.this).setOnClickListener(null);
                getSandHoleNext(TeamMatchRecordA.this).setOnClickListener(null);
                mHoleScore = mPresenter.getCurrentHoleScore();

                iv_fairway.setVisibility(View.INVISIBLE);
                getRangingView(TeamMatchRecordA.this).setVisibility(View.INVISIBLE);
                mTrackView.setVisibility(View.INVISIBLE);
                getLoadingBar(TeamMatchRecordA.this).setVisibility(View.VISIBLE);
                getAgainReadIcon(TeamMatchRecordA.this).setVisibility(View.GONE);
                setTrackClickListener(TeamMatchRecordA.this, null);

                recordAnim.hide();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                getLoadingBar(TeamMatchRecordA.this).setVisibility(View.GONE);
                getAgainReadIcon(TeamMatchRecordA.this).setVisibility(View.VISIBLE);
                // A failed image still refreshes the score wheels and mode, so scoring works
                // without the map; the retry icon reloads the image.
                mHoleScore = mPresenter.getCurrentHoleScore();
                resetRecordDataNow(TeamMatchRecordA.this);
                setPlayerScoreNow(TeamMatchRecordA.this);
                skipTypeNow(TeamMatchRecordA.this);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                getLoadingBar(TeamMatchRecordA.this).setVisibility(View.GONE);
                getAgainReadIcon(TeamMatchRecordA.this).setVisibility(View.GONE);
                getRangingView(TeamMatchRecordA.this).setVisibility(View.VISIBLE);
                iv_fairway.setVisibility(View.VISIBLE);
                mTrackView.setVisibility(View.VISIBLE);
                setTrackClickListener(TeamMatchRecordA.this, TeamMatchRecordA.this);
                // The fairway bitmap is scaled before drawLine, which reads the hole at the
                // current indices at completion time rather than the captured hole.
                applyFairwayControl(TeamMatchRecordA.this, include_ReLayout, iv_fairway, hole, loadedImage);
                drawLineFor(TeamMatchRecordA.this, getImageWidth(TeamMatchRecordA.this), getImageHeight(TeamMatchRecordA.this),
                        getHoleAt(TeamMatchRecordA.this, currentBranchIndex, currentHoleIndex));
                // setPlayerScore must precede skipType, because skipType reads the isToCard value
                // it sets.
                resetRecordDataNow(TeamMatchRecordA.this);

                setPlayerScoreNow(TeamMatchRecordA.this);

                skipTypeNow(TeamMatchRecordA.this);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                getLoadingBar(TeamMatchRecordA.this).setVisibility(View.GONE);
            }
        });

    }

    /**
     * Loads cup position `index` of the current hole into the green dialog. The 1/2 toggle appears
     * only when the hole has more than one position. Without a network connection it shows a toast
     * and the dialog stays closed.
     */
    private void loadingGreenImage(final int index) {
        String imagePath = AppConfig.getImageBaseUrl("https://cdn.example/")
                + getHole(currentBranchIndex, currentHoleIndex).Pos.get(index).view;
        if (getHole(currentBranchIndex, currentHoleIndex).Pos.size() > 1) {
            radioGroup_green.setVisibility(View.VISIBLE);
        } else {
            radioGroup_green.setVisibility(View.GONE);
        }
        if (CommonUtils.isNetworkAvailable(this)) {
            ImageLoader.getInstance().displayImage(imagePath, iv_green_image, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                    getLoadingGreenBar(TeamMatchRecordA.this).setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    getLoadingGreenBar(TeamMatchRecordA.this).setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    getLoadingGreenBar(TeamMatchRecordA.this).setVisibility(View.GONE);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    getLoadingGreenBar(TeamMatchRecordA.this).setVisibility(View.GONE);

                }
            });
            gMapDialog.show();
        } else {
            ToastUtils.showToastResId(this, R.string.txt_network_exception);
        }
    }

    public static void addNfcNotifyReceiver(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.addNFCNotifyReceive();
    }

    public static void drawLineFor(TeamMatchRecordA TeamMatchRecordA, int imageWith, int imageHeight, Hole hole) {
        TeamMatchRecordA.drawLine(imageWith, imageHeight, hole);
    }

    public static Hole getHoleAt(TeamMatchRecordA TeamMatchRecordA, int currentBranchIndex, int currentHoleIndex) {
        return TeamMatchRecordA.getHole(currentBranchIndex, currentHoleIndex);
    }


    /**
     * Copies the score wheels into mHoleScore and counts GIR using strokes to the green = total −
     * penalties − putts. Example: par 4, total 5, putts 2, penalty 0 gives 3, which is more than 4
     * − 2, so Gir is "0". Any difference from the stored values marks the hole altered and
     * confirmed.
     */
    private void onClickConfirmGetDate() {
        isWheel = true;

        String total = totals.get(wheel_playball_total.getCurrentItem());
        String push = pushs.get(wheel_playball_push.getCurrentItem());

        String punish = punishs.get(wheel_playball_punish.getCurrentItem());
        int mInt = Integer.parseInt(total) - Integer.parseInt(punish)
                - Integer.parseInt(push);
        if ((Integer.parseInt(mHoleScore.Par) - 2) >= mInt) {
            mHoleScore.Gir = "1";
        } else {
            mHoleScore.Gir = "0";
        }

        int index;

        // Converts to the round-wide hole number: front index 4 gives Serial "5", and back index 2
        // with 9 front holes gives Serial "12".
        if (currentBranchIndex == 0) {
            index = currentHoleIndex;
        } else {
            index = branchList.get(0).Hole.size() + currentHoleIndex;
        }

        if (total.equals(mHoleScore.Score) && push.equals(mHoleScore.Putting)
                && punish.equals(mHoleScore.Penalty)
                && (Integer.toString(drivingAccuracy)).equals(mHoleScore.DrivingAccuracy)) {
            mHoleScore.isAlter = false;// 记分相等，不修改
        } else {
            mHoleScore.isAlter = true;// 修改数据
            mHoleScore.isClickConfirm = true;// 点击了 确定键
        }

        mHoleScore.Score = total;// 杆数
        mHoleScore.Putting = push;// 推杆
        mHoleScore.Penalty = punish;// 罚杆
        mHoleScore.recordType = 1;

        // Par 3 holes have no open type, so their DrivingAccuracy is stored as 0.
        if ("3".equals(mHoleScore.Par)) {
            mHoleScore.DrivingAccuracy = Integer.toString(0);// 开洞类型

        } else {
            mHoleScore.DrivingAccuracy = Integer.toString(drivingAccuracy);// 开洞类型
        }

        mHoleScore.Serial = Integer.toString(index + 1);// 第几个球洞
        mHoleScore.DrivingClubsType = "0";// 发球杆
        mHoleScore.uploadType = 2;
        tv_record_score.setVisibility(View.VISIBLE);
        tv_record_score.setText(mHoleScore.Score); // 显示杆数
    }

    private void openGpsSettings() {
        ToastUtils.showToastResId(this, R.string.gps_opening);
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 0);
    }

    public static void applyFairwayControl(TeamMatchRecordA TeamMatchRecordA, View fairwayView, ImageView iv_fairway, Hole hole, Bitmap fairwayBitmap) {
        TeamMatchRecordA.handFairwayControl(fairwayView, iv_fairway, hole, fairwayBitmap);
    }


    public static void initBluetoothDevice(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.initDevice();
    }

    public static void insertAddNow(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.insertAdd();
    }

    /**
     * Clears the highlight of the hole about to be left; it must run before the indices change, or
     * the wrong cell stays lit.
     */
    private void rebuildQuickData() {
        if (currentBranchIndex == 0) {
            holeNameFront.get(currentHoleIndex).highlighted = false;
        } else {
            holeNameBehind.get(currentHoleIndex).highlighted = false;
        }

    }

    private void releasePower(PowerManager.WakeLock mWakeLock) {
        if (mWakeLock != null)
            mWakeLock.release();
    }

    /**
     * Sets the score wheels from mHoleScore. An unscored hole (null, empty or "0") shows par
     * strokes, 0 putts, 0 penalties and normal open type (1): par 4 selects item 3, which is "4".
     * A scored hole shows its stored values. DrivingAccuracy −1, 1 and −2 map to open-type items
     * 0, 1 and 2, and any other value leaves that wheel as it was.
     */
    private void resetRecordDate() {
        String score = mHoleScore.Score;

        if (score == null || "".equals(score) || "0".equals(mHoleScore.Score)) {
            // holeList belongs to the current branch, so currentHoleIndex must already point
            // inside it.
            int index_st = Integer.parseInt(holeList.get(currentHoleIndex).HolePar) - 1;
            // 显示选中当前球洞PAR数的杆数
            wheel_playball_total.setCurrentItem(index_st);
            // 显示推杆数为：0
            wheel_playball_push.setCurrentItem(0);
            // 显示罚杆数为：0
            wheel_playball_punish.setCurrentItem(0);

            // isRadio records that the open-type wheel is being moved away from the previous
            // value.
            if (drivingAccuracy != 1) {
                isRadio = true;
            }
            setCurrentPlayerScore("");// 没有记分
            rg_playball_record_open_type.setCurrentItem(1);// 默认正常开洞

            drivingAccuracy = 1;
            pyIndex = 1;
            tv_record_score.setVisibility(View.GONE);// 隐藏记分卡显示分数

        } else {

            wheel_playball_total.setCurrentItem(Integer.parseInt(mHoleScore.Score) - 1);
            wheel_playball_push.setCurrentItem(Integer.parseInt(mHoleScore.Putting));
            wheel_playball_punish.setCurrentItem(Integer.parseInt(mHoleScore.Penalty));

            tv_record_score.setVisibility(View.VISIBLE);
            tv_record_score.setText(mHoleScore.Score);
            setCurrentPlayerScore(mHoleScore.Score);

            switch (Integer.parseInt(mHoleScore.DrivingAccuracy)) {
                case -1:
                    if (drivingAccuracy != -1) {
                        isRadio = true;
                    }

                    rg_playball_record_open_type.setCurrentItem(0);

                    break;

                case 1:
                    if (drivingAccuracy != 1) {
                        isRadio = true;
                    }

                    rg_playball_record_open_type.setCurrentItem(1);

                    break;
                case -2:
                    if (drivingAccuracy != -2) {
                        isRadio = true;
                    }

                    rg_playball_record_open_type.setCurrentItem(2);

                    break;
            }
        }

    }

    public static void insertSubNow(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.insertSub();
    }

    // 30秒内不自动切换球洞
    private void sendDelayedFor30() {
        isAutoHole = false;
        handlerFor30.removeMessages(30);
        handlerFor30.sendEmptyMessageDelayed(30, 30 * 1000);
    }

    /**
     * Sets whether the ranging view's ball is in its GPS-follow (dragging) state.
     */
    private void setBallisBlue(boolean isBlue) {
        rangingView.dragging = isBlue;

    }


    /**
     * Reads the cached branches; onCreate has already checked that the result is not null. With
     * two branches the loop appends both names on each of its two passes, so the list is [front,
     * back, front, back]; only indexes 0 and 1 are read.
     */
    private void setBranchNameList() {
        branchList = getLocalHoleList();
        branchName = new ArrayList<String>();
        for (int i = 0; i < branchList.size(); i++) {
            branchName.add(branchList.get(0).BranchName);
            if (branchList.size() > 1) {
                branchName.add(branchList.get(1).BranchName);
            }

        }

    }

    // 获得本地当前球洞数据
    private void setCurrentHoleList() {
        holeList = branchList.get(this.currentBranchIndex).Hole;
    }

    private void setCurrentPlayerScore(String score) {
        playersRecordViews[mCurrentPlayerIndex].setPlayerScore(score);
    }

    // 前后9洞的球洞名字
    private void setHoleNameList() {
        holeNameFront = new ArrayList<HoleRow>();
        holeNameBehind = new ArrayList<HoleRow>();

        for (int j = 0; j < branchList.size(); j++) {
            if (j == 0) {
                for (int i = 0; i < branchList.get(0).Hole.size(); i++) {
                    holeNameFront.add(new HoleRow(branchList.get(0).Hole.get(i).HoleName, false));
                }
                int holelen = 10 - holeNameFront.size();
                for (int i = 0; i < holelen; i++) {
                    holeNameFront.add(new HoleRow("", false));
                }
            } else {
                for (int i = 0; i < branchList.get(j).Hole.size(); i++) {
                    holeNameBehind.add(new HoleRow(branchList.get(j).Hole.get(i).HoleName, false));
                }
                int holelen = 10 - holeNameBehind.size();
                for (int i = 0; i < holelen; i++) {
                    holeNameBehind.add(new HoleRow("", false));
                }
            }
        }
    }

    // 设置选手数据
    private void setPlayerScore() {


        List<ResultTeamMatch> mPlayers = mPresenter.teamMatchList;
        List<TeamMatchHoleScore> list;
        int len = mPlayers.size();

        isToCard = false;
        for (int i = 0; i < len; i++) {
            try {
                ResultTeamMatch mPlayer = mPlayers.get(i);
                list = mPlayer.ScorecardList;

                int sizeList = list.size();
                String playerScore = "";
                if (sizeList > 0) {
                    if (sizeList == mPresenter.holeCount) {
                        playerScore = list.get(mPresenter.holeIndex).Score;
                    } else { // 部分记分数据
                        for (TeamMatchHoleScore m : list) {
                            if (Integer.parseInt(m.Serial) - 1 == mPresenter.holeIndex) {
                                playerScore = m.Score;
                                break;
                            }
                        }

                    }
                }

                if (Integer.parseInt(playerScore) > 0) {
                    if (i != 0) {

                        isToCard = true;
                    }
                }

                playersRecordViews[i].setPlayerScore(playerScore);

            } catch (Exception e) {
                playersRecordViews[i].setPlayerScore("");
            }
        }

        if (mPresenter.getTrackRecordList().size() > 0) {
            setWheelEnable(false);
        } else {
            setWheelEnable(true);
        }

    }

    /**
     * Restarts the 30-second pause, highlights the current hole and opens the quick-hole dialog.
     * When the user plays in this match, their card's holes 0–8 and 9–17 fill the two grids, so
     * the card needs at least 9 entries (18 with a back grid), with the live score overlaid on the
     * current cell. Otherwise both grids show the shared blank scores.
     */
    private void setQuickIndex() {
        sendDelayedFor30();
        if (currentBranchIndex == 0) {
            holeNameFront.get(currentHoleIndex).highlighted = true;
        } else {
            holeNameBehind.get(currentHoleIndex).highlighted = true;

        }

        List<TeamMatchHoleScore> list = null;
        if (mPresenter.isSelfInMatch) {
            list = mPresenter.teamMatchList.get(mPresenter.selfPlayerIndex).ScorecardList;

            frontAdapter.setScores(list.subList(0, 9));
            if (currentBranchIndex == 0) {
                frontAdapter.setScore(currentHoleIndex, mPresenter.getCurrentScore());
            }

            frontAdapter.notifyDataSetChanged();

            if (behindAdapter != null) {// 后9洞数据

                list = mPresenter.teamMatchList.get(mPresenter.selfPlayerIndex).ScorecardList;
                behindAdapter.setScores(list.subList(9, 18));

                if (currentBranchIndex == 1) {
                    behindAdapter.setScore(currentHoleIndex,
                            mPresenter.getCurrentScore());
                }

                behindAdapter.notifyDataSetChanged();
            }
        } else {
            frontAdapter.setScores(BlankHoleScores.getBlankScores());
            frontAdapter.notifyDataSetChanged();
            if (behindAdapter != null) {
                behindAdapter.setScores(BlankHoleScores.getBlankScores());
                behindAdapter.notifyDataSetChanged();
            }
        }
        quickDialog.show();

    }

    /**
     * Passing null detaches the record and revoke buttons while a hole image is loading.
     */
    private void setTrackClick(OnClickListener trackClickListener) {
        btn_playball_record.setOnClickListener(trackClickListener);
        m_revoke.setOnClickListener(trackClickListener);
    }

    /**
     * Sets up the track controls; the record list lives inside the drawer fragment's view, not the
     * activity's own layout.
     */
    private void setUpTrackView() {
        btn_playball_record = (Button) findViewById(R.id.btn_playball_record);
        btn_playball_record.setOnClickListener(this);
        drawerView = findViewById(R.id.team_record_drawer_f);
        record_listview = (ListView) drawerView.findViewById(R.id.record_listview);

        record_listview2 = (RelativeLayout) findViewById(R.id.record_listview2);
        lv_track_p = findViewById(R.id.lv_track_p);

        // 背景设置透明
        record_listview2.getBackground().setAlpha(150);
        record_listview2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordAnim.hide();

            }
        });
        recordAnim = new ScoreOverlay(TeamMatchRecordA.this, record_listview2, lv_track_p);

        m_revoke = (Button) findViewById(R.id.m_revoke);
        m_revoke.setOnClickListener(this);

        TrackRecordItemClickListener itemClickListener = new TrackRecordItemClickListener();
        record_listview.setOnItemClickListener(itemClickListener);
    }

    /**
     * Builds the shot wheel dialog: club type, club number, the open-type wheel reused as the "py"
     * wheel, and penalties. Closing it by tapping the background or cancelling calls doRemoveTag
     * only when a new shot was being added (isEdit false), not when an existing shot was being
     * edited.
     */
    private void setUpWheelView() {

        mInflater = LayoutInflater.from(this);
        popup = mInflater.inflate(R.layout.playball_wheel_record, null);


        popup.findViewById(R.id.ll_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEdit(TeamMatchRecordA.this)) {
                    mPresenter.doRemoveTag();
                }
                getTrackWheelDialog(TeamMatchRecordA.this).dismiss();
            }
        });


        trackWheelDialog = DialogFactory.createDialog(this, popup, Gravity.BOTTOM, 1.0, 0.0);
        trackWheelDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isEdit(TeamMatchRecordA.this)) {
                    mPresenter.doRemoveTag();
                }
            }
        });

        trackWheelDialog.getWindow().setWindowAnimations(R.style.AnimBottom);

        mw_record = (TextView) popup.findViewById(R.id.mw_record);
        mw_hole = (TextView) popup.findViewById(R.id.mw_hole);
        mw_par = (TextView) popup.findViewById(R.id.mw_par_content);
        mw_ok = (Button) popup.findViewById(R.id.mw_ok);
        mw_cancel = (Button) popup.findViewById(R.id.mw_cancel);
        mw_ok.setOnClickListener(this);
        mw_cancel.setOnClickListener(this);

        m_wheel_gan_type = (MyWheelView) popup.findViewById(R.id.wheel_track_gan_type);
        m_wheel_gan_xh = (MyWheelView) popup.findViewById(R.id.wheel_track_gan_xh);
        m_wheel_py = (MyWheelView) popup.findViewById(R.id.wheel_track_py);
        m_label_py = (TextView) popup.findViewById(R.id.label_track_py);
        m_label_gan_xh = (TextView) popup.findViewById(R.id.label_track_gan_xh);
        m_wheel_fagan = (MyWheelView) popup.findViewById(R.id.wheel_track_fagan);

        m_wheel_gan_type.setIndicatorStyle(1, R.drawable.play_ball_wheel_val_side);
        m_wheel_gan_xh.setIndicatorStyle(1, R.drawable.play_ball_wheel_val_side);
        m_wheel_fagan.setIndicatorStyle(1, R.drawable.play_ball_wheel_val_side);
        m_wheel_py.setIndicatorStyle(1, R.drawable.play_ball_wheel_val_side);
        m_wheel_py.setViewAdapter(wiAdapter);
        m_wheel_py.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingStarted(MyWheelView wheel) {

            }

            @Override
            public void onScrollingFinished(MyWheelView wheel) {

                // Only the stored pyIndex changes here; the value used on confirm is read from the
                // wheel in onClick.
                setPyIndex(TeamMatchRecordA.this, getWheelPy(TeamMatchRecordA.this).getCurrentItem());

            }
        });

        m_wheel_fagan.setViewAdapter(new StringWheelAdapter(this, mPresenter.getFagan()));


        m_wheel_gan_type.setViewAdapter(new ClubWheelAdapter(this, ClubUtils.clubs));
        m_wheel_gan_xh.setViewAdapter(new StringWheelAdapter(this, ClubUtils.clubs.get(0).name));

        // When the club type wheel stops, the number wheel gets that club's names. Type 3 clubs
        // select item 1 and use the xh label; all other types select item 0 and use the js label.
        m_wheel_gan_type.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingStarted(MyWheelView wheel) {

            }

            @Override
            public void onScrollingFinished(MyWheelView wheel) {
                int firstindex = getWheelGanType(TeamMatchRecordA.this).getCurrentItem();
                Clubs clubs = ClubUtils.clubs.get(firstindex);
                getWheelGanXh(TeamMatchRecordA.this).setViewAdapter(new StringWheelAdapter(TeamMatchRecordA.this, clubs.name));
                if (clubs.type == 3) {
                    getLabelGanXh(TeamMatchRecordA.this).setText(R.string.lab_play_club_xh);
                    getWheelGanXh(TeamMatchRecordA.this).setCurrentItem(1);
                } else {
                    getLabelGanXh(TeamMatchRecordA.this).setText(R.string.lab_play_club_js);
                    getWheelGanXh(TeamMatchRecordA.this).setCurrentItem(0);
                }
            }
        });
    }


    private void showDrawerGuide() {
    }

    private void showGuide() {
        mSP = getSharedPreferences("TEAMSWITCHF", Context.MODE_PRIVATE);
    }

    /**
     * The index 9 passed by the back grid returns here without a presenter call; index 0 forwards
     * the choice to doQuickHole.
     */
    private void showQuickHole(int firstHole, int pos) {

        if (firstHole == 9)
            return;
        mPresenter.doQuickHole(firstHole, pos);

    }

    /**
     * Reattaches the hole buttons detached by loadImage, then chooses track or record mode. On the
     * first load, track mode follows isOnly or the scorecard's track flag. Later, a scored hole
     * opens track mode only when no partner has scored, mPlayer is the presenter's current player
     * and the hole has track records, and otherwise opens record mode. An unscored hole opens
     * record mode only when a partner has scored, and otherwise the mode is left as it was.
     */
    private void skipType() {

        sand_hole_last.setOnClickListener(this);
        sand_hole_next.setOnClickListener(this);
        if (isFirst) {
            isFirst = false;

            if (isOnly || mMatchScore.track) {
                if (recordDialog.isShowing())
                    recordDialog.dismiss();
                setTrackData();
                fragment.trackSwitch.setChecked(true);
                fragment.setTrack();

            }
            return;
        }

        if (mHoleScore != null && mHoleScore.Score != null && !"0".equals(mHoleScore.Score) && !"".equals(mHoleScore.Score)) {

            // The non-short-circuit & reads mPlayer.Id even when isToCard is true.
            if (!isToCard & mPlayer.Id.equals(mPresenter.currentPlayerId)) {

                List<TraceRecord> trackRecord = mHoleScore.TrackRecordList;
                if (trackRecord != null && trackRecord.size() > 0) {

                    if (recordDialog.isShowing())
                        recordDialog.dismiss();
                    setTrackData();
                    fragment.trackSwitch.setChecked(true);
                    fragment.setTrack();
                    return;
                }
            }
            setRecordData();
            fragment.trackSwitch.setChecked(false);

        } else {
            if (isToCard) { // 同伴已有成绩，直接到记分卡
                setRecordData();
                fragment.trackSwitch.setChecked(false);
            }
        }
    }

    // 侧滑时平移主内容
    private void slideAnim(View drawerView, float slideOffset) {
        View mContent = drawer_layout.getChildAt(0);
        ViewHelper.setScaleX(drawerView, 1);
        ViewHelper.setScaleY(drawerView, 1);
        float rightScale = 1 - slideOffset;
        float leftScale = 1 - rightScale;
        ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * leftScale);
        ViewHelper.setPivotX(mContent, 0);
        ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
        mContent.invalidate();
        ViewHelper.setScaleX(mContent, 1);
        ViewHelper.setScaleY(mContent, 1);
    }


    public static void resetRecordDataNow(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.resetRecordDate();
    }

    /**
     * Jumps straight to the hole closest to the last fix. It returns without clearing
     * needsInitialQuickPositioning when there are no branches, no fix yet, an open drawer or a
     * switch less than 10 s ago, so the resume retry or the next location update can try again.
     */
    private void triggerQuickPositioning() {
        if (branchList == null || branchList.isEmpty()) {
            return;
        }
        // latitude and longitude stay 0.0 until onLocationChanged stores the first fix.
        if (latitude == 0 && longitude == 0) {
            return;
        }
        if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastAutoSwitchTime < AUTO_SWITCH_COOLDOWN_MS) {
            return;
        }
        Location startLocation = new Location("quick");
        startLocation.setLatitude(latitude);
        startLocation.setLongitude(longitude);
        // findClosestHole is used for this one-shot jump; regular location updates use
        // findNextHole instead.
        HoleLocator.HoleMatch match = autoSwitchHole.findClosestHole(this, startLocation, branchList, currentBranchIndex, currentHoleIndex);
        if (match != null && (currentHoleIndex != match.holeIndex || currentBranchIndex != match.branchIndex)) {
            lastAutoSwitchTime = now;
            currentHoleIndex = match.holeIndex;
            currentBranchIndex = match.branchIndex;
            branLocatin = currentBranchIndex;
            holeLocatin = currentHoleIndex;
            mPresenter.saveScoreBySwitchHole();
            loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
            updateHoleName(currentBranchIndex, currentHoleIndex);
            if (recordDialog.isShowing()) {
                recordDialog.dismiss();
            }
        }
        // Cleared even when the closest hole is the current one, so later fixes rely only on the
        // regular auto switch.
        needsInitialQuickPositioning = false;
        cancelQuickPositionRetry();
    }

    public static void restartHoleTimer(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.sendDelayedFor30();
    }


    /**
     * Shows the name and par of a hole, hides the open-type controls on par 3, and labels the
     * previous and next buttons with wrap-around. Example with two 9-hole branches: (0,0) shows
     * (1,8) as previous, (1,8) shows (0,0) as next, and (0,8) shows (1,0) as next. It also
     * replaces holeList with the branch's holes.
     */
    private void updateHoleName(int num, int curIntHole) {
        holeList = branchList.get(num).Hole;
        Hole hole = holeList.get(curIntHole);
        String holeName = hole.HoleName;

        tv_fairway_course_name.setText(holeName);
        tv_fairway_par_content.setText("PAR " + hole.HolePar);
        tv_fairway_course_name_record.setText(holeName);
        tv_fairway_par_record.setText("PAR " + hole.HolePar);
        tv_playball_record_branch.setText(holeName);
        tv_playball_record_par.setText(" PAR " + hole.HolePar);
        if ("3".equals(hole.HolePar)) {
            btn_playball_record_open.setVisibility(View.GONE);
            rg_playball_record_open_type.setVisibility(View.GONE);
        } else {
            btn_playball_record_open.setVisibility(View.VISIBLE);
            rg_playball_record_open_type.setVisibility(View.VISIBLE);
        }

        String beforeHoleName;

        // 上一洞
        int preBranch;
        int preHole;
        if (num == 0 && curIntHole == 0) {
            preBranch = branchList.size() - 1;
            preHole = branchList.get(preBranch).Hole.size() - 1;
        } else if (num > 0 && curIntHole == 0) {
            preBranch = num - 1;
            preHole = branchList.get(preBranch).Hole.size() - 1;
        } else {
            preBranch = num;
            preHole = curIntHole - 1;
        }
        beforeHoleName = branchList.get(preBranch).Hole.get(preHole).HoleName;
        tv_record_pre.setText(beforeHoleName);

        // 下一洞
        if (num == branchList.size() - 1 && curIntHole == branchList.get(num).Hole.size() - 1) {
            num = 0;
            curIntHole = 0;
        } else {
            if (num <= branchList.size() - 1 && curIntHole < branchList.get(num).Hole.size() - 1) {
                curIntHole += 1;
            } else {
                if (num < branchList.size() - 1 && curIntHole == branchList.get(num).Hole.size() - 1) {
                    num += 1;
                    curIntHole = 0;
                }
            }
        }

        beforeHoleName = branchList.get(num).Hole.get(curIntHole).HoleName;
        tv_record_next.setText(beforeHoleName);

    }

    /**
     * Tells the presenter first, then restarts the pause, clears the old highlight and advances
     * with the same wrap-around as updateHoleName. It then loads the image, turns on GPS mode when
     * the provider is on, and updates the labels.
     */
    private void updateNextHole() {
        mPresenter.doNextHole();
        sendDelayedFor30();
        rebuildQuickData();
        if (currentBranchIndex == branchList.size() - 1
                && currentHoleIndex == branchList.get(currentBranchIndex).Hole.size() - 1) {
            currentBranchIndex = 0;
            currentHoleIndex = 0;
        } else {
            if (currentBranchIndex <= branchList.size() - 1
                    && currentHoleIndex < branchList.get(currentBranchIndex).Hole.size() - 1) {
                currentHoleIndex += 1;
            } else {
                if (currentBranchIndex < branchList.size() - 1
                        && currentHoleIndex == branchList.get(currentBranchIndex).Hole.size() - 1) {
                    currentBranchIndex += 1;
                    currentHoleIndex = 0;
                }
            }
        }

        loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
        if (isGpsOpen()) {
            getGpsStateIcon(this).setBackgroundResource(R.drawable.gps_on);
            setBallisBlue(true);
            getRangingView(this).enableGpsMode();
        }

        updateHoleName(currentBranchIndex, currentHoleIndex);

    }

    /**
     * Same steps as updateNextHole in the backward direction; from the first hole of the first
     * branch it wraps to the last hole of the last branch.
     */
    private void updatePreHole() {

        sendDelayedFor30();

        rebuildQuickData();

        mPresenter.doLastHole();


        if (currentBranchIndex == 0 && currentHoleIndex == 0) {
            currentBranchIndex = branchList.size() - 1;
            currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
        } else if (currentBranchIndex > 0 && currentHoleIndex == 0) {
            currentBranchIndex = currentBranchIndex - 1;
            currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
        } else {

            currentHoleIndex -= 1;
        }
        loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));

        if (isGpsOpen()) {
            getGpsStateIcon(this).setBackgroundResource(R.drawable.gps_on);
            setBallisBlue(true);
            getRangingView(this).enableGpsMode();

        }

        updateHoleName(currentBranchIndex, currentHoleIndex);
    }

    /**
     * Manual choice from the quick dialog: clears the old highlight, sets the new indices and
     * highlight, closes the dialog, then updates labels and loads the image.
     */
    private void updateQuickDialog(int firstHole, int pos) {
        rebuildQuickData(); // 手动选择球洞，重新设置背景
        currentBranchIndex = firstHole;
        currentHoleIndex = pos;

        if (firstHole == 0) {
            holeNameFront.get(pos).highlighted = true;
        } else {
            holeNameBehind.get(pos).highlighted = true;
        }
        quickDialog.dismiss();

        updateHoleName(currentBranchIndex, currentHoleIndex);

        loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));

        if (isGpsOpen()) {
            getGpsStateIcon(this).setBackgroundResource(R.drawable.gps_on);
            setBallisBlue(true);
            getRangingView(this).enableGpsMode();
        }

    }

    /**
     * Shows the measured distance and copies the hole's tees into the list adapter's backing list.
     */
    private void updateTeeData(int group, Hole hole) {
        tv_group_num.setText(Integer.toString(group));
        ex_itemList.clear();
        ex_itemList.addAll(hole.Tee);
        mTeesAdapter.notifyDataSetChanged();
    }

    public static void setBallBlueState(TeamMatchRecordA TeamMatchRecordA, boolean isBlue) {
        TeamMatchRecordA.setBallisBlue(isBlue);
    }

    public static void setPlayerScoreNow(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.setPlayerScore();
    }

    /**
     * Sends "FF01" followed by the padded hex of NfcId through the Bluetooth service. NfcId must
     * parse as a decimal int, and every caller in this class first checks that teamMatchNfc is not
     * null.
     */
    private void writeMatchId() {
        if (mBluetoothLEService != null) {
            String data = "FF01";
            data += HexUtils.toPaddedHex(Integer.parseInt((teamMatchNfc.NfcId)));
            mBluetoothLEService.sendIndexedCommand(2, 2, data, 5);
        }
    }

    /**
     * Binds the device to the match only when continuing a match with a known device, while the
     * user plays and no device is bound yet. newDevice is remembered so onStatus2 can store it
     * once binding succeeds.
     */
    private void writeNewOrder() {
        if (isContinue && device != null && teamMatchNfc != null && mPresenter.isSelfInMatch
                && teamMatchNfc.Device == null) {
            newDevice = device;
            fragment.showLoading(R.string.lab_play_bluetooth_open);
            writeMatchId();
        }
    }

    public static String getTag(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.TAG;
    }

    public static void setTrackClickListener(TeamMatchRecordA TeamMatchRecordA, OnClickListener trackClickListener) {
        TeamMatchRecordA.setTrackClick(trackClickListener);
    }

    public static int getCount(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.count;
    }

    public static void showQuickHoleNow(TeamMatchRecordA TeamMatchRecordA, int firstHole, int pos) {
        TeamMatchRecordA.showQuickHole(firstHole, pos);
    }

    public static Handler getHandler(TeamMatchRecordA TeamMatchRecordA) {
        return TeamMatchRecordA.handler;
    }

    public static void skipTypeNow(TeamMatchRecordA TeamMatchRecordA) {
        TeamMatchRecordA.skipType();
    }


    // 录杆
    public void addRecord() {
        mPresenter.doRecord(rangingView.getGpsXY(), -1);
        isEdit = false;
    }

    public void changeGPSIconStateOFF() {
        isOpenLocation = false;
        iv_gps_state_icon.setBackgroundResource(R.drawable.gps_off);
    }

    public void changeGPSIconStateOn() {
        isOpenLocation = true;
        iv_gps_state_icon.setBackgroundResource(R.drawable.gps_on);
    }


    /**
     * The annotation runs this method again after permission code 1003 is granted. With the
     * permission present, location tracking starts at once; otherwise an explanation dialog asks
     * first and requests the permission on OK.
     */
    @AfterPermissionGranted(1003)
    public void checkPerm() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Already have permission, do the thing
            initLocationManger();
        } else {
            // Do not have permissions, request them now
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_location_permission_needed)
                    .setMessage(R.string.message_track_location_permission)
                    .setPositiveButton("确定", (dialog, which) -> {
                        EasyPermissions.requestPermissions(this,
                                getString(R.string.txt_perm_request),
                                1003, Manifest.permission.ACCESS_FINE_LOCATION);
                    })
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        }
    }


    // 删除某洞的某个记录
    public void delOnePointFromList(int index) {
        mPresenter.delOneScore(index);
        setCurrentScore();
    }

    /**
     * Touches on the ranging line are kept from the gesture detector, so dragging the line does
     * not also hit-test track points. Every event still reaches normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!rangingView.isPointOnLine(ev.getX(), ev.getY())) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Context getContext() {
        return TeamMatchRecordA.this;
    }


    /**
     * Copies the score wheels into mHoleScore when the user confirms or leaves the hole. GIR
     * subtracts only putts here: par 4, total 4, putts 2 gives 2 ≤ 2, so Gir is "1". A pending
     * isClickConfirm makes the hole count as altered even with unchanged values, and is then
     * cleared. Serial is the round-wide hole number.
     */
    public void getDateAndPackage() {

        String total = totals.get(wheel_playball_total.getCurrentItem());
        String push = pushs.get(wheel_playball_push.getCurrentItem());
        String punish = punishs.get(wheel_playball_punish.getCurrentItem());
        int mInt = Integer.parseInt(total) - Integer.parseInt(push);
        if ((Integer.parseInt(mHoleScore.Par) - 2) >= mInt) {
            mHoleScore.Gir = "1";
        } else {
            mHoleScore.Gir = "0";
        }

        int index;

        if (currentBranchIndex == 0) {
            index = currentHoleIndex;
        } else {
            index = branchList.get(0).Hole.size() + currentHoleIndex;
        }

        if (total.equals(mHoleScore.Score) && push.equals(mHoleScore.Putting)
                && punish.equals(mHoleScore.Penalty)
                && (Integer.toString(drivingAccuracy)).equals(mHoleScore.DrivingAccuracy)
                && !mHoleScore.isClickConfirm) {
            mHoleScore.isAlter = false;// 记分相等，不修改
        } else {
            mHoleScore.isClickConfirm = false;
            mHoleScore.isAlter = true;// 修改数据
            mHoleScore.Oper = "1";
        }

        mHoleScore.Score = total;// 杆数
        mHoleScore.Putting = push;// 推杆
        mHoleScore.Penalty = punish;// 罚杆
        mHoleScore.recordType = 1;
        mHoleScore.uploadType = 2;
        if ("3".equals(mHoleScore.Par)) {
            mHoleScore.DrivingAccuracy = Integer.toString(0);// 开洞类型
        } else {
            mHoleScore.DrivingAccuracy = Integer.toString(drivingAccuracy);// 开洞类型
        }
        mHoleScore.Serial = Integer.toString(index + 1);// 第几个球洞
        mHoleScore.DrivingClubsType = "0";// 发球杆
        tv_record_score.setVisibility(View.VISIBLE);
        tv_record_score.setText(mHoleScore.Score); // 显示杆数
    }

    /**
     * Shows the track view and switches the presenter to mPlayer's own record when another player
     * is selected, then reloads the wheels and score display.
     */
    public void goToTrack() {
        rangingView.setRangingViewLine(true);

        onAddTrackView(mTrackView);

        if (!mPlayer.Id.equals(mPresenter.currentPlayerId)) {// 切换到当前用户

            mPresenter.switchPlayerById(mPlayer.Id);
            mCurrentPlayerIndex = mPresenter.currentPlayerIndex;
            for (int i = 0; i < 4; i++) {
                playersRecordViews[i].deselect();

            }
            playersRecordViews[mCurrentPlayerIndex].select();

            mHoleScore = mPresenter.getCurrentHoleScore();
            resetRecordDate();// 重置推杆wheel数据
        }
        String score = mHoleScore.Score;
        setCurrentScore();

    }

    /**
     * Index 0 puts the track view under the other children; a view that already has a parent is
     * skipped, because adding it again makes addView throw.
     */
    @Override
    public void onAddTrackView(GolfTrackView2 view) {
        if (view.getParent() == null) {
            include_ReLayout.addView(view, 0);
        }

    }

    /**
     * Request 1 is the device list: a connected device is shown and, when this match has no bound
     * device and the user plays in it, the match id is written to bind it. Request 1313 retries
     * the connection after Bluetooth has been turned on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.errorLong(TAG, "onActivityResult:============");
        switch (requestCode) {
            case 1:

                isConnect = data.getBooleanExtra("isConnect", false);
                if (isConnect) {
                    device = (BluetoothInformation) data.getSerializableExtra("connect");
                    if (device != null) {
                        if (teamMatchNfc != null && teamMatchNfc.Device == null && mPresenter.isSelfInMatch) {
                            newDevice = device;
                            fragment.showLoading(R.string.lab_play_bluetooth_open);
                            writeMatchId();
                        }
                        fragment.deviceNameText.setText(device.aliasName);
                    }

                } else {
                    fragment.deviceNameText.setText(R.string.lab_play_bluetooth_connect);

                }
                break;

            case REQUEST_CODE_BLUETOOTH_ON:
                if (Activity.RESULT_OK == resultCode) {
                    startConnectBLE();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBitmapFail() {

    }

    @Override
    public void onBitmapSuccess() {
    }

    /**
     * Both bottom sheets report here; cancelling the score sheet drops the pending wheel edits,
     * and either one restarts the 30-second pause.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == recordDialog) {
            isWheel = false;
            ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.10");

        }
        sendDelayedFor30();

    }

    @Override
    public void onClick(View v) {

        // Most cases call sendDelayedFor30, so that interaction pauses GPS auto switching.
        switch (v.getId()) {
            // 录杆
            case R.id.btn_playball_record:
                sendDelayedFor30();
                // isFastClick guards against double taps recording the same shot twice.
                if (!CommonUtils.isFastClick()) {
                    addRecord();
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6.11");
                }
                break;

            case R.id.btn_playball_record_cancel:// 记分界面退出按钮
                isWheel = false;
                recordDialog.dismiss();
                sendDelayedFor30();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.10");
                break;

            // The sheet closes first, then the wheel values are packaged into mHoleScore and
            // cached through the presenter.
            case R.id.btn_playball_record_ok:// 记分确认键
                recordDialog.dismiss();
                getDateAndPackage();
                mPresenter.saveCache(true);
                sendDelayedFor30();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.9");
                break;

            case R.id.iv_again_read:
                sendDelayedFor30();
                loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
                break;

            case R.id.iv_close:
                sendDelayedFor30();
                gMapDialog.dismiss();
                break;

            // Turning location off also clears isClickAutoLocation, so the settings observer will
            // not turn it back on. Turning it on with the GPS provider disabled opens the system
            // settings and keeps the icon off until the provider reports enabled.
            case R.id.iv_gps_state_icon:// 关闭开启定位
                if (isOpenLocation) {
                    isClickAutoLocation = false;
                    isBallBlue = false;
                    isOpenLocation = false;
                    changeGPSIconStateOFF();
                    getRangingView(this).disableGpsMode();
                } else {
                    isClickAutoLocation = true;
                    if (isGpsOpen()) {
                        isBallBlue = true;
                        isOpenLocation = true;
                        changeGPSIconStateOn();
                        setBallisBlue(true);
                        getRangingView(this).enableGpsMode();

                    } else {
                        openGpsSettings();
                        changeGPSIconStateOFF();
                        getRangingView(this).disableGpsMode();
                    }
                }
                break;

            case R.id.iv_green_fairway:
                sendDelayedFor30();
                loadingGreenImage(0);
                if (fragment.recordMode) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.5");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6.8");
                }
                break;

            case R.id.iv_playball_left:
                if (fragment.recordMode) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6");
                }
                drawer_layout.openDrawer(Gravity.LEFT);
                break;

            case R.id.ll_coure_fairway_pop:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6.10");
                setQuickIndex();
                break;

            case R.id.m_revoke: // 撤销
                sendDelayedFor30();
                if (!CommonUtils.isFastClick()) {
                    mPresenter.doRevokeRecord();
                    setCurrentScore();
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6.16");
                }
                break;

            case R.id.mw_cancel:
                sendDelayedFor30();
                if (!isEdit) {
                    mPresenter.doRemoveTag();
                }
                trackWheelDialog.dismiss();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6.14");
                break;

            // isAnim makes the next track list update animate its last row; doScore receives the
            // four wheel positions.
            case R.id.mw_ok:
                sendDelayedFor30();
                isAnim = true;
                mPresenter.doScore(isEdit, m_wheel_py.getCurrentItem(), m_wheel_gan_type
                        .getCurrentItem(), m_wheel_gan_xh.getCurrentItem(), m_wheel_fagan
                        .getCurrentItem());
                setCurrentScore();
                trackWheelDialog.dismiss();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6.12");
                break;

            case R.id.rb_1:
                sendDelayedFor30();
                loadingGreenImage(0);
                break;

            case R.id.rb_2:
                sendDelayedFor30();
                loadingGreenImage(1);
                break;

            case R.id.rl_quick_record:
                setQuickIndex();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.7");
                break;

            // Wheels are reset from mHoleScore before the sheet opens, so they show the stored
            // score.
            case R.id.rl_record_type:
                resetRecordDate();
                recordDialog.show();
                sendDelayedFor30();
                ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.8");
                break;

            case R.id.sand_hole_last:
                updatePreHole();
                if (fragment.recordMode) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.16");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6.15");
                }
                break;

            case R.id.sand_hole_next:
                updateNextHole();
                if (fragment.recordMode) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.16");
                } else {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6.15");
                }
                break;

            case R.id.tv_record_next:// 下一洞
                if (!CommonUtils.isFastClick()) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.11");
                    // Unsaved wheel edits are packaged into the current hole before the indices
                    // move.
                    if (isWheel) {
                        getDateAndPackage();
                        isWheel = false;
                    }
                    updateNextHole();
                }
                break;

            case R.id.tv_record_pre:// 上一洞
                if (!CommonUtils.isFastClick()) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5.11");
                    if (isWheel) {
                        getDateAndPackage();
                        isWheel = false;
                    }
                    updatePreHole();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Order matters: getIntentData sets the scorecard and branch ids that getLocalHoleList needs,
     * initView needs branchList, updateHoleName needs the views from initRecord, and
     * setUpWheelView reuses wiAdapter. checkPerm comes last because location callbacks need
     * autoSwitchHole.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.team_match_record_rebuild_a);
        // The display size is only a first guess; onWindowFocusChanged replaces it with the
        // fairway view's real size.
        imageWith = getWindowManager().getDefaultDisplay().getWidth();
        imageHeight = getWindowManager().getDefaultDisplay().getHeight();
        mSp = getSharedPreferences("modifyFileName", Activity.MODE_PRIVATE);
        getIntentData();
        // Without cup positions on the cached course's first hole there is no hole to lay out.
        if (getLocalHoleList() == null) {
            ToastUtils.showToastResId(this, R.string.course_information_acquisition_failed);
            finish();
            return;
        }
        initView();
        initTeeView();
        mPresenter.onPlayerChanged();
        updateHoleName(currentBranchIndex, currentHoleIndex);
        InitMap();
        autoSwitchHole = new HoleLocator();

        if (!isGpsOpen()) {
            openGpsSettings();
        }

        //声明手势
        setUpMatch();
        //设置轮盘
        setUpWheelView();
        checkPerm();

        showGuide();
    }

    /**
     * Tears down in any order that works after an early finish: recordDialog and locationManager
     * are checked for null, and unbindService sits in a try because it throws when the service was
     * never bound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelQuickPositionRetry();
        try {
            if (isBT) {
                unbindService(conn);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }
        handlerFor30.removeMessages(30);
        getContentResolver().unregisterContentObserver(mGpsMonitor);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (mWakeLock != null) {
            releasePower(mWakeLock);
        }
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }

    /**
     * Remembers where the finger went down and whether it hit a track point; returning false
     * leaves the gesture to the other listeners.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        rawPoint[0] = e.getX();
        rawPoint[1] = e.getY();
        moveRecord = mTrackView.hitTestPoint(rawPoint);
        return false;
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Completes a pending player deletion. When the presenter removes the player, selection
     * returns to player 0 and all four views are rebound, with missing players getting a null
     * adapter through the caught exception. When it refuses (the last player), confirming is
     * disabled and the wheels are locked. del is always cleared.
     */
    @Override
    public void onFail(int error) {
        if (del) {
            playersRecordViews[mCurrentPlayerIndex].setAdapter(null);
            if (mPresenter.removePlayer(mCurrentPlayerIndex)) {
                mCurrentPlayerIndex = 0;
                mPresenter.switchPlayer(0);
                mHoleScore = mPresenter.getCurrentHoleScore();
                resetRecordDate();

                int i = 0;

                for (; i < 4; i++) {
                    try {
                        playersRecordViews[i].setAdapter(mPresenter.teamMatchList.get(i));
                    } catch (Exception e) {
                        playersRecordViews[i].setAdapter(null);
                    }
                    playersRecordViews[i].deselect();
                }
                playerView1.select();
            } else {// 最后一个
                btn_playball_record_ok.setOnClickListener(null);
                setWheelEnable(false);

            }

        }
        del = false;

    }

    public void onFinishAlert() {


    }

    @Override
    public void onFinishAlertFail() {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onHoleScore(int score) {

    }

    @Override
    public void onHoleView(HoleScoreAdapter frontAdapter, HoleScoreAdapter behindAdapter,
                           String frontBranch, String behingBranch) {

    }

    /**
     * The back key toggles the drawer; returning true for every key means no key reaches the
     * default handling, so back never closes the activity from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
                drawer_layout.closeDrawer(Gravity.LEFT);

            } else {
                if (!drawer_layout.isDrawerOpen(Gravity.LEFT)) {

                    if (fragment.recordMode) {
                        ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.5");
                    } else {
                        ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6");
                    }
                    drawer_layout.openDrawer(Gravity.LEFT);
                }

            }
        }

        return true;

    }

    @Override
    public void onListViewData(List<TraceRecord> hole, HoleScore hScore) {

    }

    /**
     * Wraps the presenter's adapter for the drawer list and, after a confirmed shot, animates the
     * row for the last fake record.
     */
    @Override
    public void onListView(TraceRecordAdapter adapter) {
        careerTrackRecordList = adapter;
        recordAdapter = new RebuildTrackAdapter(adapter);
        record_listview.setAdapter(recordAdapter);

        setfuckAnimItemData(mPresenter.getTrackFakeRecordList().size());
    }

    @Override
    public void onLoadingView(int visibility) {

        if (visibility == View.VISIBLE) {
            fragment.trackSwitch.showLoading();
        } else {
            // 隐藏
            fragment.trackSwitch.hideLoading();
        }

    }

    // 测距
    @Override
    public void onLocationChanged(Location location) {


        HoleLocator.HoleMatch betweenMatch = autoSwitchHole.findHoleNearby(
                this, location, branchList, currentBranchIndex, currentHoleIndex);
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        if (needsInitialQuickPositioning) {
            triggerQuickPositioning();
        }

        if (betweenMatch == null && isOpenLocation) {
            rangingView.setGpsPosition(latitude, longitude);
            changeGPSIconStateOn();
        }

        if (betweenMatch != null && isOpenLocation) {
            rangingView.setGpsPosition(latitude, longitude);
            changeGPSIconStateOn();
        }

        if (isAutoHole && !drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            long now = System.currentTimeMillis();
            if (now - lastAutoSwitchTime < AUTO_SWITCH_COOLDOWN_MS) {
                return;
            }
            HoleLocator.HoleMatch match = autoSwitchHole.findNextHole(this, location,
                    branchList, currentBranchIndex, currentHoleIndex);

            if (match != null
                    && (currentHoleIndex != match.holeIndex || currentBranchIndex != match.branchIndex)) {
                lastAutoSwitchTime = now;
                currentHoleIndex = match.holeIndex;
                currentBranchIndex = match.branchIndex;
                branLocatin = currentBranchIndex;
                holeLocatin = currentHoleIndex;
                mPresenter.saveScoreBySwitchHole();
                loadImage(include_image, imageview_main,
                        getHole(currentBranchIndex, currentHoleIndex));
                updateHoleName(currentBranchIndex, currentHoleIndex);
                if (recordDialog.isShowing()) {
                    recordDialog.dismiss();
                }
            }

        }

    }

    /**
     * A long press on a track point enters edit mode and asks the presenter for that point, which
     * then opens the shot wheel.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        float[] p = new float[2];
        p[0] = e.getX();
        p[1] = e.getY();
        if (mTrackView != null && mTrackView.hitTestPoint(p)) {
            isEdit = true;
            mPresenter.doGetCurrentPoint();
        }

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Restores the controls hidden for sharing, sets GPS mode from the provider state and
     * reattaches the BLE callback. It then tries quick positioning right away and, if a guard
     * blocked it, posts one retry 3000 ms later that runs only if positioning is still needed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isClickShare) {
            setShareEnable(View.VISIBLE);
        }
        isClickShare = false;
        if (isGpsOpen()) {
            getRangingView(this).enableGpsMode();
        } else {
            getRangingView(this).disableGpsMode();
        }

        if (isBT && null != mBluetoothLEService && null != mBleListener) {
            mBluetoothLEService.setBluetoothCallback(mBleListener);
        }
        needsInitialQuickPositioning = true;
        triggerQuickPositioning();
        if (needsInitialQuickPositioning) {
            cancelQuickPositionRetry();
            quickPositionRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    if (needsQuickPositioning(TeamMatchRecordA.this)) {
                        triggerQuickPositioningNow(TeamMatchRecordA.this);
                    }
                }
            };
            handlerFor30.postDelayed(quickPositionRetryRunnable, 3000);
        }

    }

    /**
     * The presenter saves the round whenever the system saves state, not only when the user exits.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.saveAndExit();
    }

    /**
     * While a track point is being dragged, each scroll step moves it to the finger without
     * committing the new distance; that happens on touch up.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        rawPoint[0] = e2.getX();
        rawPoint[1] = e2.getY();
        if (moveRecord) {
            mTrackView.placePoint(rawPoint, true, false);
        }
        return false;

    }

    /**
     * Keeps putts + penalties below total strokes. Example: total 4, penalty 1, putts scrolled to
     * 5 gives 6 ≥ 4, so putts drop to item 4 − 1 − 1 = 2. When that result is negative, small
     * totals use fixed pairs: total 1 gives 0/0, total 2 with 2–3 penalties gives 0 putts/1
     * penalty, total 3 with 3 penalties gives 0/2. The penalty wheel mirrors this, and a total
     * below the other two resets both to 0.
     */
    @Override
    public void onScrollingFinished(MyWheelView wheel) {

        int index = Integer.parseInt(totals.get(wheel_playball_total.getCurrentItem()));
        int push = Integer.parseInt(pushs.get(wheel_playball_push.getCurrentItem()));
        int punish = Integer.parseInt(punishs.get(wheel_playball_punish.getCurrentItem()));

        switch (wheel.getId()) {

            case R.id.wheel_playball_push:// 推杆

                if (push + punish >= index) {
                    int index_temp = index - punish;
                    index_temp = index_temp - 1;

                    if (index_temp >= 0) {
                        wheel.setCurrentItem(index_temp);
                    } else {
                        switch (index) {
                            case 1:
                                wheel_playball_push.setCurrentItem(0);
                                wheel_playball_punish.setCurrentItem(0);
                                break;
                            case 2:
                                if (punish == 2 || punish == 3) {
                                    wheel_playball_push.setCurrentItem(0);
                                    wheel_playball_punish.setCurrentItem(1);
                                }
                                break;
                            case 3:
                                if (punish == 3) {
                                    wheel_playball_push.setCurrentItem(0);
                                    wheel_playball_punish.setCurrentItem(2);
                                }
                                break;
                        }
                    }
                }
                setCurrentPlayerScore(Integer.toString(index));
                break;

            case R.id.wheel_playball_punish: // 罚杆

                if (punish + push >= index) {
                    int index_temp = index - push;
                    index_temp = index_temp - 1;

                    if (index_temp >= 0) {
                        wheel.setCurrentItem(index_temp);
                    } else {
                        switch (index) {
                            case 1:
                                wheel_playball_push.setCurrentItem(0);
                                wheel_playball_punish.setCurrentItem(0);
                                break;
                            case 2:
                                if (push > 0) {
                                    wheel_playball_push.setCurrentItem(1);
                                    wheel_playball_punish.setCurrentItem(0);
                                }
                                break;
                            case 3:
                                if (push > 1) {
                                    wheel_playball_push.setCurrentItem(2);
                                    wheel_playball_punish.setCurrentItem(0);
                                }
                                break;

                        }
                    }
                }
                setCurrentPlayerScore(Integer.toString(index));
                break;

            case R.id.wheel_playball_total: // 杆数
                if (push + punish >= index) {

                    wheel_playball_push.setCurrentItem(0);
                    wheel_playball_punish.setCurrentItem(0);
                }
                setCurrentPlayerScore(Integer.toString(index));

                break;

            // The open-type adapter's items are number strings such as the −1, 1 and −2 handled by
            // resetRecordDate.
            case R.id.rg_playball_record_open_type:
                drivingAccuracy = Integer.parseInt((String) wiAdapter
                        .getItem(rg_playball_record_open_type.getCurrentItem()));
                setCurrentPlayerScore(Integer.toString(index));
                break;

            default:
                break;
        }
    }

    @Override
    public void onScrollingStarted(MyWheelView wheel) {
        // Any wheel movement marks edits as pending, so leaving the hole or switching players
        // packages them.
        isWheel = true;

    }

    @Override
    public void onSetHoleInf(Hole hole) {
        par = "PAR " + hole.HolePar;
        holeStr = hole.HoleName;
        tv_fairway_par_content.setText(par);
        tv_fairway_course_name.setText(holeStr);


    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Opens the shot wheel for a point. A club index of −1 falls back to the first club and its
     * first number. The putt-count wheel appears only when visible_push is VISIBLE, and club index
     * 4 uses the xh label.
     */
    @Override
    public void onShowWheel(int index, int index_club, int index_clubnumber, int index4,
                            int visible_push, int record_index) {
        if (!trackWheelDialog.isShowing())
            trackWheelDialog.show();
        mw_par.setText(par);
        mw_hole.setText(holeStr);
        mw_record.setText(String.valueOf(record_index));
        if (index_club == -1) {
            index_club = 0;
            index_clubnumber = 0;
        }
        m_wheel_gan_xh.setViewAdapter(new StringWheelAdapter(this, ClubUtils.clubs.get(index_club).name));
        m_wheel_gan_type.setCurrentItem(index_club);
        m_wheel_gan_xh.setCurrentItem(index_clubnumber);
        m_label_py.setVisibility(visible_push);
        m_wheel_py.setVisibility(visible_push);
        if (visible_push == View.VISIBLE) {
            m_wheel_py.setCurrentItem(index);
        }
        m_wheel_fagan.setCurrentItem(index4);
        if (index_club == 4) {
            m_label_gan_xh.setText(R.string.lab_play_club_xh);
        } else {
            m_label_gan_xh.setText(R.string.lab_play_club_js);
        }

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Every touch release on the activity restarts the 30-second auto-switch pause.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                sendDelayedFor30();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTrackViewReduce(double imageWith, double imageHeight, double sx1, double sy1, double sx2,
                                  double sy2, double eastA, double northA, ArrayList s) {
        TrackViewUtils.reduceTrack(this, imageWith, imageHeight, sx1, sy1, sx2, sy2, eastA, northA, s);

    }

    /**
     * Runs once, on the first focus, when the fairway view has its real size: the ranging view is
     * sized to match and added with the GPS dot on top.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isOnFocus) {   // 地图绘制
            imageWith = imageview_main.getWidth();
            imageHeight = imageview_main.getHeight();
            rangingView.setLayoutParams(new ViewGroup.LayoutParams(imageWith, imageHeight));
            include_ReLayout.addView(rangingView);
            include_ReLayout.addView(dot);
            isOnFocus = false;
        }

    }

    /**
     * Saves the current score without uploading, locks the wheels, then reloads them from the
     * presenter's hole score.
     */
    public void resetWheel() {
        setWheelEnable(false);
        mPresenter.saveCurrentScoreUndoUpload();
        mHoleScore = mPresenter.getCurrentHoleScore();
        resetRecordDate();
    }

    /**
     * Tapping a track row edits that shot, so isEdit is set before the presenter opens the wheel.
     */
    public final class TrackRecordItemClickListener implements OnItemClickListener {

        public TrackRecordItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            setEdit(TeamMatchRecordA.this, true);
            mPresenter.doGetCurrentPointFromItem(index);
            ActionRegistry.getEventLogAction().getMessage(TeamMatchRecordA.this, null, "2011.9.6.5");
        }
    }

    /**
     * 记分卡界面选手切换的处理逻辑
     */
    public class PlayerSwitchListener implements PlayerRecordInfoView.PlayerActionListener {

        public PlayerSwitchListener(int playerIndex) {
            this.playerIndex = playerIndex;
        }

        public int playerIndex;

        @Override
        public boolean canSelect(String playerId) { // 切换选手，先保存本地数据。
            if (playerIndex != mCurrentPlayerIndex && !setWheelStop()) {
                if (isWheel(TeamMatchRecordA.this)) {
                    getDateAndPackage();
                    setWheel(TeamMatchRecordA.this, false);
                }
                mPresenter.saveScore(true);
                mCurrentPlayerIndex = playerIndex;
                for (int i = 0; i < 4; i++) {
                    playersRecordViews[i].deselect();

                }
                mPresenter.switchPlayer(playerIndex);
                mHoleScore = mPresenter.getCurrentHoleScore();
                resetRecordDataNow(TeamMatchRecordA.this);// 重置推杆wheel数据
                CommonUtils.logDebug("testF 切换后 分数：" + mHoleScore.Score);
                updatenfcScore();

                if (mPresenter.getTrackRecordList().size() > 0) {
                    setWheelEnable(false);
                } else {
                    setWheelEnable(true);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDelete(String playerId) {
            mCurrentPlayerIndex = playerIndex;
            setDel(TeamMatchRecordA.this, true);
            mPresenter.saveCache(true);
        }

    }

    /**
     * Gives the presenter the round-wide hole index, takes its track view and starts the first
     * hole image load. Touch events on the track view feed the gesture detector, except a release
     * after a drag, which commits the moved point's distance.
     */
    public void setUpMatch() {

        mGestureDetector = new GestureDetector(this, this);
        int holeIndex = currentBranchIndex != 0
                ? branchList.get(0).Hole.size() + currentHoleIndex
                : currentHoleIndex;

        mPresenter.setCurrentHoleIndex(holeIndex);
        mPresenter.setQuickHole(holeNameFront, holeNameBehind);
        mTrackView = mPresenter.getTrackView();
        mTrackView.setOnTouchEvent(new GolfTrackView2.TouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
                getRawPoint(TeamMatchRecordA.this)[0] = event.getX();
                getRawPoint(TeamMatchRecordA.this)[1] = event.getY();
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    if (isMoveRecord(TeamMatchRecordA.this)) {
                        setMoveRecord(TeamMatchRecordA.this, false);
                        mPresenter.doUpdateRecordDistance();
                        mTrackView.clearPendingPoints();
                    }
                } else {
                    mGestureDetector.onTouchEvent(event);
                }
            }
        });
        loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));

    }


    /**
     * A visible wheel_lock overlay covers the wheels while they are disabled.
     */
    public void setWheelEnable(boolean is) {
        if (is) {
            wheel_lock.setVisibility(View.GONE);
        } else {
            wheel_lock.setVisibility(View.VISIBLE);
        }
        wheel_playball_total.setEnabled(is);
        wheel_playball_push.setEnabled(is);
        wheel_playball_punish.setEnabled(is);
        rg_playball_record_open_type.setEnabled(is);

    }

    // 是否有轮盘正在滚动
    public boolean setWheelStop() {
        return wheel_playball_total.isScrolling || wheel_playball_push.isScrolling
                || wheel_playball_punish.isScrolling || rg_playball_record_open_type.isScrolling;

    }

    /**
     * 刷新当前杆数显示
     */
    public void setCurrentScore() {

        String scoreStr = mPresenter.getCurrentScore();
        if (scoreStr.equals("0")) {
            tv_fairway_score.setVisibility(View.GONE);
            m_revoke.setTextColor(Color.GRAY);
            setScoreView("");
        } else {
            m_revoke.setTextColor(Color.BLACK);
            tv_fairway_score.setVisibility(View.VISIBLE);
            tv_fairway_score.setText(scoreStr);
            tv_record_score.setText(scoreStr);
            setScoreView(scoreStr);
            if (mPresenter.currentPlayerId.equals(mPresenter.playerId) && fragment.recordMode) {
                setCurrentPlayerScore(scoreStr);
            }
        }

    }

    /**
     * Copies the record count, starts the insert position at 1 and builds the insert dialog on
     * first use. Keep inserts a shot at insertIndex through the presenter.
     */
    public void setInsertView() {

        drawer_layout.closeDrawer(Gravity.LEFT);
        insertIndex = 1;
        sizeT = this.size = this.mPresenter.trackRecordList.size();

        if (insertDialog == null) {

            final View insertLayout = getLayoutInflater().inflate(
                    R.layout.dialog_playball_trackadd, null);
            insertDialog = DialogFactory.createDialog(this, insertLayout, Gravity.CENTER, 0.8, 0.0);

            ImageView iv_plus = (ImageView) insertLayout.findViewById(R.id.iv_plus);
            pl_in_index = (TextView) insertLayout.findViewById(R.id.pl_in_index);
            pl_in_index.setText(Integer.toString(insertIndex));

            iv_plus.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    insertAddNow(TeamMatchRecordA.this);
                }
            });

            ((ImageView) insertLayout.findViewById(R.id.iv_minus))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            insertSubNow(TeamMatchRecordA.this);
                        }
                    });
            insertLayout.findViewById(R.id.pl_in_keep).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEdit(TeamMatchRecordA.this, false);
                    mPresenter.addOneScore(insertIndex);
                    insertDialog.dismiss();
                }
            });

            insertLayout.findViewById(R.id.pl_in_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertDialog.dismiss();
                }
            });
        }
        pl_in_index.setText(Integer.toString(insertIndex));
        insertDialog.show();
        ActionRegistry.getEventLogAction().getMessage(this, null, "2011.9.6.6");
    }

    /**
     * Switches to score-card mode: shows the record bar, removes the track view and line, and
     * reloads the wheels from the presenter.
     */
    public void setRecordData() {
        ll_record_bottom.setVisibility(View.VISIBLE);
        ll_track_bottom.setVisibility(View.GONE);
        include_ReLayout.removeView(mTrackView);
        rangingView.setRangingViewLine(false);
        mHoleScore = mPresenter.getCurrentHoleScore();
        resetRecordDate();
    }

    // 分享界面，成绩显示
    public void setResultKind(int score) {


        int parCount = Integer.parseInt(hole_par.getText().toString());
        int kind = 0;
        if (score == 1) { // 一杆进洞
            kind = -4;
        } else if (score == 0) {
            kind = -5;
        } else {
            kind = score - parCount;
        }

        share_result_kind.setVisibility(View.VISIBLE);
        switch (kind) {
            case -4:
                share_result_kind.setText("HOLE IN ONE");
                share_result_kind.setTextSize(10);
                break;
            case -3:
                share_result_kind.setText("ALBATROSS");
                share_result_kind.setTextSize(12);
                break;
            case -2:
                share_result_kind.setText("EAGLE");
                share_result_kind.setTextSize(12);
                break;
            case -1:
                share_result_kind.setText("BIRDIE");
                share_result_kind.setTextSize(12);
                break;
            case 0:
                share_result_kind.setText("PAR");
                share_result_kind.setTextSize(12);
                break;
            default:
                share_result_kind.setVisibility(View.INVISIBLE);
                share_result_kind.setTextSize(12);
                break;
        }
    }

    /**
     * An empty or "0" score hides the fairway score badge.
     */
    public void setScoreView(String score) {

        if (TextUtils.isEmpty(score) || "0".equals(score)) {
            tv_fairway_score.setVisibility(View.GONE);
        } else {
            tv_fairway_score.setVisibility(View.VISIBLE);
            tv_fairway_score.setText(score);
        }

    }

    /**
     * Shows or hides the map controls; the share overlay is removed from the parent for either
     * value, so it is never added twice.
     */
    public void setShareEnable(int visible_view) {
        iv_playball_left.setVisibility(visible_view);
        iv_gps_state_icon.setVisibility(visible_view);
        iv_green_fairway.setVisibility(visible_view);
        ll_track_bottom.setVisibility(visible_view);
        sand_hole_last.setVisibility(visible_view);
        sand_hole_next.setVisibility(visible_view);
        if (shareView != null) {
            m_parent.removeView(shareView);
        }

        lv_tee.setVisibility(visible_view);
        ll_playball_bg.setVisibility(visible_view);

    }

    public void setTrackData() {
        ll_record_bottom.setVisibility(View.GONE);
        ll_track_bottom.setVisibility(View.VISIBLE);
        goToTrack();

    }

    /**
     * With isAnim set, copies the row at size − 1 into the score overlay for its animation; the
     * flag is cleared either way.
     */
    public void setfuckAnimItemData(int size) {

        if (isAnim) {
            LinearLayout item = (LinearLayout) recordAdapter.getRowView(size - 1, record_listview);
            recordAnim.fillFrom(item);
        }
        isAnim = false;
    }

    /**
     * Builds the share overlay once and adds it over the map on each call, after setShareEnable
     * has removed any earlier copy. The par comes from text after "PAR ": "PAR 4" gives "4". The
     * presenter's share step runs 300 ms later, after the new view has had a chance to be laid
     * out.
     */
    public void share() {
        setShareEnable(View.GONE);

        if (shareView == null) {
            shareView = LayoutInflater.from(this).inflate(R.layout.share_shot_new2, null);

            share_view1 = (RelativeLayout) shareView.findViewById(R.id.share_view1);
            share_show_listview = (ListView) shareView.findViewById(R.id.share_show_listview);
            share_course = (TextView) shareView.findViewById(R.id.share_course);
            share_branch_name = (TextView) shareView.findViewById(R.id.share_branch_name);
            hole_num_content = (TextView) shareView.findViewById(R.id.hole_num_content);
            hole_par = (TextView) shareView.findViewById(R.id.hole_par);
            share_score_num = (TextView) shareView.findViewById(R.id.share_record);
            share_result_kind = (TextView) shareView.findViewById(R.id.share_result_kind);
            hole_num_head = (TextView) shareView.findViewById(R.id.hole_num_head);
            hole_par_head = (TextView) shareView.findViewById(R.id.hole_par_head);
            score_info = (LinearLayout) shareView.findViewById(R.id.score_info);
            share_show_listview.getBackground().setAlpha(150);
            share_course.getBackground().setAlpha(150);
            share_branch_name.getBackground().setAlpha(150);
            score_info.getBackground().setAlpha(150);
            hole_num_content.getBackground().setAlpha(150);
            hole_par.getBackground().setAlpha(150);
            hole_num_head.getBackground().setAlpha(150);
            hole_par_head.getBackground().setAlpha(150);

        }

        m_parent.addView(shareView);

        if (null == shareShowTrackAdapter) {
            shareShowTrackAdapter = new PlayBallTrackRecordShareAdapter(this,
                    mPresenter.getTrackFakeRecordList());
            share_show_listview.setAdapter(shareShowTrackAdapter);

        } else {

            shareShowTrackAdapter.resetList(careerTrackRecordList.getTraceRecords());

        }

        share_course.setText(mPresenter.courseName);
        if (currentBranchIndex == 0) {
            share_branch_name.setText(mPresenter.outBranchName);
        } else {
            share_branch_name.setText(mPresenter.inBranchName);
        }

        hole_num_content.setText(tv_fairway_course_name.getText().toString());
        hole_par.setText(tv_fairway_par_content.getText().toString().split("PAR ")[1]);

        int score = mPresenter.getCurrentScore2();
        share_score_num.setText(Integer.toString(score));
        setResultKind(score);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.share();
            }
        }, 300);


    }

    // 离开弹窗
    public void showAlertDialog() {
        if (alertdialog == null) {
            View layoutView = getLayoutInflater().inflate(R.layout.dialog_playball_record_alert,
                    null);
            alertdialog = DialogFactory.createDialog(this, layoutView, Gravity.CENTER, 0.8, 0.0);

            View hiddenButton = layoutView.findViewById(R.id.hidden_button);
            RelativeLayout btn_finish = (RelativeLayout) layoutView.findViewById(R.id.btn_finish);
            RelativeLayout btn_no = (RelativeLayout) layoutView.findViewById(R.id.btn_no);
            btn_finish.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    mPresenter.finishRecording(false);
                    if (fragment.recordMode) {
                        ActionRegistry.getEventLogAction().getMessage(TeamMatchRecordA.this, null, "2011.9.5.20");
                    } else {
                        ActionRegistry.getEventLogAction().getMessage(TeamMatchRecordA.this, null, "2011.9.6.20");
                    }
                    alertdialog.dismiss();
                }
            });

            btn_no.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    alertdialog.dismiss();
                    mPresenter.submitScores(true);
                    if (fragment.recordMode) {
                        ActionRegistry.getEventLogAction().getMessage(TeamMatchRecordA.this, null, "2011.9.5.19");
                    } else {
                        ActionRegistry.getEventLogAction().getMessage(TeamMatchRecordA.this, null, "2011.9.6.19");
                    }

                }
            });

            TextView tittleView = (TextView) layoutView.findViewById(R.id.tittle);
            TextView contentView = (TextView) layoutView.findViewById(R.id.content);

            TextView button1View = (TextView) layoutView.findViewById(R.id.button1);
            View lineView = layoutView.findViewById(R.id.line);
            hiddenButton.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            button1View.setText(R.string.lab_play_record_alert_yes);
            tittleView.setText(R.string.lab_play_record_alert_tittle);
            contentView.setText(R.string.lab_play_record_alert_message);

        }
        alertdialog.show();

    }

    /**
     * mBluetoothAdapter is set only after the service binds, so this must not run before then.
     * With Bluetooth on, the device list opens; otherwise the system enable prompt opens.
     */
    public void startConnectBLE() {
        if (!isBT) {
            ToastUtils.showToastResId(this, R.string.function_not_support);
            return;
        }

        if (mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(this, PlayBallMBluetoothListA.class);
            intent.putExtra("isConnect", isConnect);
            if (null != device)
                intent.putExtra("Device", device);
            startActivityForResult(intent, 1);

        } else {
            //提示用户打开蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_CODE_BLUETOOTH_ON);
        }

    }

    // 拖动轨迹点后更新距离
    public void updateRecord() {
        if (moveRecord) {
            moveRecord = false;
            mPresenter.doUpdateRecordDistance();
            mTrackView.clearPendingPoints();

        }
    }

    /**
     * Runs only when the selected player is the user: the presenter reloads NFC track data for
     * this hole, and both score displays refresh.
     */
    public void updatenfcScore() {
        if (mPresenter.currentPlayerId.equals(mPresenter.playerId)) {
            mPresenter.refreshNfcList(mHoleScore.TrackRecordList);
            setCurrentPlayerScore(mPresenter.getCurrentScore());
            setCurrentScore();
        }
    }

    /**
     * Refreshes the drawer list for the hole and animates its last row when a shot was just
     * confirmed.
     */
    @Override
    public void onListViewData(List<TraceRecord> hole, TeamMatchHoleScore hScore) {
        recordAdapter.updateRecords(hole, hScore);
        int len = hole.size();
        if (len > 0) {
            setfuckAnimItemData(len);
        }
    }

    /**
     * Maps the track onto the scaled fairway bitmap, so a hole image must have finished loading.
     * It then places the green marker, reloads mHoleScore and shows its score.
     */
    @Override
    public void onTrackViewReduce(Bitmap fair, double sx1, double sy1, double sx2, double sy2, double eastA, double northA,
                                  double eastB, double northB, ArrayList<ConnectPoint> allPoint) {

        mTrackView.setMapping(fairway.getWidth(), fairway.getHeight(), sx1, sy1, sx2, sy2, eastA, northA, eastB, northB,
                imageview_main.getMatrix());
        mTrackView.invalidate();

        PointF gpsPoint = mPresenter.getGreenCenterList();

        // The green centre is in the map's pixels; setGreenPosition takes GPS and maps it to the screen itself.
        CommonPoint pointGPS = GeoUtils2.inverseConvertCoordinate(imageWith, imageHeight, gpsPoint.x, gpsPoint.y, pointAScreenX, pointAScreenY, pointBScreenX, pointBScreenY);
        rangingView.setGreenPosition(pointGPS.x, pointGPS.y);

        mPresenter.getCurrentHole();

        mHoleScore = mPresenter.getCurrentHoleScore();
        setScoreView(mHoleScore.Score);
        mPresenter.setHoleIndex();

        if (isFirst) {
            updatenfcScore();

        }

    }

    /**
     * Shared, lazily built list of nine blank scores; both quick-hole grids receive the same
     * instance when the user is not playing.
     */
    public static final class BlankHoleScores {

        public static List<TeamMatchHoleScore> blankScores = new ArrayList<TeamMatchHoleScore>(9);

        public static List<TeamMatchHoleScore> getBlankScores() {
            if (blankScores.size() == 0) {
                for (int i = 0; i < 9; i++) {
                    TeamMatchHoleScore score = new TeamMatchHoleScore();
                    score.Score = "";
                    blankScores.add(score);
                }
            }
            return blankScores;
        }
    }

    /**
     * Handles Bluetooth events. A found device is shown and, if the match has no bound device, the
     * match id is written to bind it. onProgress command 2 retries the write up to 3 times.
     * onStatus2 stores the binding on success and clears the saved keys on unbinding.
     */
    public class BluetoothCallback extends BluetoothCallbackAdapter {
        @Override
        public void onDeviceFound(BluetoothInformation btDevice) {

            isConnect = true;
            mBluetoothLEService.setCharacteristicNotify(true);
            if (teamMatchNfc != null && mPresenter.isSelfInMatch && teamMatchNfc.Device == null) {// 没有绑定记录
                setNewDevice(TeamMatchRecordA.this, btDevice);
                fragment.showLoading(R.string.lab_play_bluetooth_open);
                // 去绑定记录
                writeMatchIdNow(TeamMatchRecordA.this);
            }

            if (btDevice != null && btDevice.aliasName != null) {
                TeamMatchRecordA.this.device = btDevice;
            }
            if (device != null) {
                fragment.deviceNameText.setText(device.aliasName);
            }

        }

        @Override
        public void onProgress(int command) {
            switch (command) {
                case 1:
                    LoadingDialog loadingDialog = fragment.loadingHelper;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        String loadMessage = fragment.loadingHelper.getMessage();
                        if (getResources().getString(R.string.lab_play_bluetooth_delete_binding).equals(loadMessage)) {
                            fragment.dismissLoadingDialog();
                            // Clears the saved binding both in preferences and in the cache before
                            // the presenter saves or uploads.
                            mSp.edit().putString("teamMatchNfcKey", "").commit();
                            mVooCache.remove("teamMatchNfcKey" + mPresenter.matchId);
                            mPresenter.saveOrUpload();
                        }
                    }
                    if (isConnect) {
                        addNfcNotifyReceiver(TeamMatchRecordA.this);
                    } else {
                        ToastUtils.showToastResId(TeamMatchRecordA.this, R.string.drop_connected);
                    }
                    break;
                case 2:
                    if (isConnect) {
                        addNfcNotifyReceiver(TeamMatchRecordA.this);
                        int tries = getCount(TeamMatchRecordA.this) + 1;
                        setCount(TeamMatchRecordA.this, tries);
                        // The count is incremented before the check, so a fourth failure ends the
                        // retries and closes the loading dialog.
                        if (tries > 3) {
                            fragment.dismissLoadingDialog();
                            return;
                        }
                        if (teamMatchNfc != null && teamMatchNfc.Device == null && mPresenter.isSelfInMatch) {
                            writeMatchIdNow(TeamMatchRecordA.this);
                        }
                    } else {
                        fragment.dismissLoadingDialog();
                        ToastUtils.showToastResId(TeamMatchRecordA.this, R.string.drop_connected);
                    }

                    break;
                case 3:
                    if (isConnect) {
                        addNfcNotifyReceiver(TeamMatchRecordA.this);
                        ToastUtils.showToastResId(TeamMatchRecordA.this, R.string.lab_play_bluetooth_connect_ok);

                    } else {
                        ToastUtils.showToastResId(TeamMatchRecordA.this, R.string.drop_connected);
                    }

                    break;
            }

        }

        @Override
        public void onStatus2(int status, String deviceId) {
            switch (status) {
                case 1:// 蓝牙绑定成功，保存绑定状态和nfcid
                    fragment.dismissLoadingDialog();
                    if (teamMatchNfc != null) {
                        // Stores the device remembered by writeNewOrder, onActivityResult or
                        // onDeviceFound as this match's binding.
                        teamMatchNfc.Device = getNewDevice(TeamMatchRecordA.this);
                        mSp.edit().putString("teamMatchNfcKey", mPresenter.matchId).commit();
                        mSp.edit().putString("nfcId", teamMatchNfc.NfcId).commit();
                        mVooCache.put("teamMatchNfcKey" + mPresenter.matchId, teamMatchNfc);
                    }
                    break;

                case 2:
                    if (teamMatchNfc != null && mPresenter.isSelfInMatch && teamMatchNfc.Device == null) {
                        fragment.showLoading(R.string.lab_play_bluetooth_delete_binding);
                    }
                    break;

                case 3:// 取消绑定
                    fragment.dismissLoadingDialog();
                    mSp.edit().putString("teamMatchNfcKey", "").commit();
                    mVooCache.remove("teamMatchNfcKey" + mPresenter.matchId);
                    mPresenter.saveOrUpload();
                    break;

                case 4:
                    fragment.showLoading(R.string.lab_play_bluetooth_delete_binding);
                    break;

                // With a device already bound, a fixed command is sent; otherwise the match id is
                // written, but only when the user plays and NFC data exists.
                case 6:
                    if (teamMatchNfc != null && teamMatchNfc.Device != null) {
                        mBluetoothLEService.sendCommand(1, "FF040000", 4);
                    } else {
                        if (!mPresenter.isSelfInMatch || teamMatchNfc == null) {
                            return;
                        }
                        writeMatchIdNow(TeamMatchRecordA.this);
                    }
                    break;
            }

        }


        @Override
        public void onConnected() {
            Logger.errorLong(getTag(TeamMatchRecordA.this), "onConnected:连接成功----");

        }

        @Override
        public void onDisconnected() {
            Logger.errorLong(getTag(TeamMatchRecordA.this), "onDisconnected:断开");
            isConnect = false;
            fragment.deviceNameText.setText(R.string.lab_play_bluetooth_connect);
            LoadingDialog loadingDialog = fragment.loadingHelper;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                String loadMessage = fragment.loadingHelper.getMessage();
                if (getResources().getString(R.string.lab_play_bluetooth_delete_binding).equals(loadMessage)) {
                    fragment.dismissLoadingDialog();
                    fragment.showConnectDialog();
                }
            }

        }

    }

    /**
     * Stores the bound service and hands the rest of the setup to `handler` on the main thread.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLEService = ((BluetoothLEService.LocalBinder) service).getService();
            if (!mBluetoothLEService.initialize()) {
                Logger.errorLong(getTag(TeamMatchRecordA.this), "Unable to initialize Bluetooth");
            }
            if (mBluetoothLEService != null) {
                getHandler(TeamMatchRecordA.this).sendEmptyMessage(WHAT_BIND_SUCCESS);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLEService = null;
        }
    };
    /**
     * Runs after the service binds: installs a fresh callback, takes the adapter and reads the
     * device state. A connected device gets the bind-to-match write; otherwise a known device is
     * reconnected only when the user is not playing in this match.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_BIND_SUCCESS) {
                BluetoothLEService.connectStatus = 2;
                setBleListener(TeamMatchRecordA.this, new BluetoothCallback());
                mBluetoothAdapter = mBluetoothLEService.getBluetoothAdapter();
                mBluetoothLEService.setBluetoothCallback(getBleListener(TeamMatchRecordA.this));
                initBluetoothDevice(TeamMatchRecordA.this);

                if (TeamMatchRecordA.this.isConnect) {
                    writeNewOrderNow(TeamMatchRecordA.this);
                } else {
                    if (null != device && !mPresenter.isSelfInMatch) {
                        mBluetoothLEService.deviceAddress = device.devAddress;
                        mBluetoothLEService.reconnect(true);
                    }
                }
            }
        }
    };

    // GPS开关状态监听
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (getLocationManager(TeamMatchRecordA.this).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Logger.errorLong("AAA", "GPS开启。。。");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isClickAutoLocation(TeamMatchRecordA.this)) {
                            setBallBlue(TeamMatchRecordA.this, true);
                            isOpenLocation = true;
                            changeGPSIconStateOn();
                            setBallBlueState(TeamMatchRecordA.this, true);
                            getRangingView(TeamMatchRecordA.this).enableGpsMode();

                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBallBlue(TeamMatchRecordA.this, false);
                        isOpenLocation = false;
                        getGpsStateIcon(TeamMatchRecordA.this).setBackgroundResource(R.drawable.gps_off);
                        getRangingView(TeamMatchRecordA.this).disableGpsMode();

                    }
                });
            }

        }
    };

    private ProgressBar m_loading; // 加载中
    public BluetoothLEService mBluetoothLEService;
    public BluetoothAdapter mBluetoothAdapter;
    private BluetoothInformation newDevice;
    private DisplayImageOptions options;
    private ImageView imageview_main;

    /**
     * 0.0 until the first fix; triggerQuickPositioning treats (0, 0) as no fix.
     */
    private double latitude = 0.0;// 纬度
    private double longitude = 0.0;// 经度

    private int[] SHADOWS_COLORS = new int[]{0x80313131, 0x60313131, 0x30313131};

    /**
     * Built during construction, while the four view fields are still null; initRecord fills in
     * the real views.
     */
    PlayerRecordInfoView[] playersRecordViews = {playerView1, playerView2, playerView3, playerView4};

    /**
     * Last touch point, shared by onDown, onScroll and the track view's touch listener for
     * hit-testing and dragging.
     */
    private float[] rawPoint = new float[2];

    private final String TAG = TeamMatchRecordA.class.getSimpleName();

    /**
     * Insert position for a new shot, 1-based; setInsertView resets it to 1, and
     * insertAdd/insertSub move it.
     */
    int insertIndex = 1;

}
