package com.caldelio.Smarthelper.playball;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.ble.BluetoothCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordAdapter;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordShareAdapter;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.bean.GpsBean;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.helper.view.RecordTabView;
import gps.GpsUploader;
import java.util.List;
import wheel.WheelScrollListener;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackRebuildView;
import com.caldelio.helper.match.BranchCacheHelper;
import java.util.ArrayList;
import app.util.ArcTransform;
import app.util.ActionRegistry;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoContainer;
import com.caldelio.helper.utils.UnitUtils;
import app.geo.GeoTracker;
import app.track.view.MarkAdapter;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.utils.ShareUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.io.InputStream;
import java.net.URL;
import pub.devrel.easypermissions.EasyPermissions;
import android.app.AlertDialog;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import com.nineoldandroids.view.ViewHelper;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ManageAction;
import ui.AlertDialogHelper;
import app.util.ClubUtils;
import wheel.ClubWheelAdapter;
import android.Manifest;
import android.view.MotionEvent;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import app.ble.HexUtils;
import pub.devrel.easypermissions.AfterPermissionGranted;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.bean.UpdateBranchEvent;
import com.caldelio.helper.play.ReSelectCourseActivity;
import com.caldelio.helper.view.XPopupMenu;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TrackViewUtils;
import app.ble.BluetoothCallbackAdapter;
import app.util.GeoUtils2;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.common.utils.LoadingDialog;

@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements View.OnClickListener, ApiParamKeys,
        WheelScrollListener, TrackRebuildView, GestureDetector.OnGestureListener, DialogInterface.OnCancelListener,
        GpsManager.LocationCallback, PlayballContext {

    /**
     * Message codes for handler: conn posts WHAT_BIND_SUCCESS once BluetoothLEService is bound,
     * which starts the listener and device setup.
     */
    private static final int WHAT_DELAYER_CONNECT = 2;
    private static final int WHAT_BIND_SUCCESS = 1;
    /**
     * Minimum gap between two automatic hole switches, measured against lastAutoSwitchTime;
     * triggerQuickPositioning and onLocation both hold switches back for 10 000 ms.
     */
    private static final long AUTO_SWITCH_COOLDOWN_MS = 10000L;
    /**
     * Request code for the system prompt that turns Bluetooth on; onActivityResult opens the
     * device list only when that prompt returns RESULT_OK.
     */
    private static final int REQUEST_CODE_BLUETOOTH_ON = 1313;

    public PlayBallMDrawerLayout drawer_layout;
    public PlayBallMDrawerF fragment;

    private TextView tv_fairway_score;
    private TextView tv_fairway_course_name;
    private TextView tv_fairway_par_content;
    /**
     * Hole index within the current branch, not across the round; with currentBranchIndex it picks
     * branchList.get(branch).Hole.get(hole). The presenter counts across the round, so branch 1
     * hole 2 after a 9-hole front branch is its index 11.
     */
    public int currentHoleIndex = 0;
    private LayoutInflater mInflater;


    private Dialog trackWheelDialog;

    public LinearLayout ll_track_bottom;

    public PlayBallTrackRecordPresenter mPresenter;

    Bitmap fairway;
    View drawerView;
    LinearLayout score_info;
    RelativeLayout share_view1;
    ListView share_show_listview;
    View shareView;
    TextView share_score_num, share_result_kind, share_course, share_branch_name;
    public HoleScore mHoleScore;
    public MatchScore mMatchScore;

    String holeStr;

    /**
     * State for test(): counts steps the walk and mLongitude is the longitude fed to onLocation on
     * the next call.
     */
    int counts = 0;
    double mLongitude = 116.28822;

    /**
     * Runs the repeating GPS upload and the quick-positioning retry; onDestroy clears every
     * callback on it, which is what ends the upload loop.
     */
    Handler timeHandler = new Handler();
    // Uploads the current GPS position, then reschedules itself with the interval from pressureConfig[1] (seconds)
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Both coordinates start at 0.0 and stay there until onLocation or a GPS icon tap sets
            // them, so a zero value means no fix yet and nothing is sent on this pass.
            if (0 != longitude && 0 != latitude) {
                GpsBean gpsBean = new GpsBean();
                gpsBean.PlayerId = mPlayer.Id;
                gpsBean.Longitude = "" + longitude;
                gpsBean.Latitude = "" + latitude;
                gpsBean.Free = "" + mFree;
                Logger.errorLong("voolog", "上传gps:" + longitude + "-" + latitude);
                GpsUploader.upload(gpsBean);
            }

            // The runnable reposts itself whether or not it uploaded, so it keeps running until
            // onDestroy removes it. The delay is pressureConfig[1] seconds, e.g. 30 gives 30 000
            // ms; onCreate starts it only when shouldUploadGps holds.
            timeHandler.postDelayed(this, pressureConfig[1] * 1000);
        }
    };

    /**
     * Idle timer: sendDelayedFor30 re-posts message 30 on each interaction, so this fires 30 s
     * after the last one and sets isAutoHole back to true, which lets onLocation switch holes
     * again.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerFor30 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.errorLong("AAA", "Handler --- 30秒无操作。。。");
            setAutoHole(PlayballMFairwayMeasureA.this, true);
        }

    };

    /**
     * Pixel size of the map area: the display size from onCreate at first, then imageview_main's
     * measured size on the first window focus. drawLine and handFairwayControl fit the hole's box
     * into this area, so both need the same values.
     */
    private int imageWith = 1080;
    private int imageHeight = 1920;

    /**
     * Set when conn receives the binder, nulled when the service disconnects; the BLE paths test
     * it for null before use.
     */
    public BluetoothLEService mBluetoothLEService;
    public BluetoothInformation device;
    private BluetoothCallback mBleListener;


    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Device to be recorded on the match once the match id write succeeds;
     * BleListenerImpl.onStatus2 status 1 copies it into mMatchScore.Match.device.
     */
    private BluetoothInformation newDevice;

    /**
     * Round-wide hole index handed back to the presenter when the record dialog is cancelled or
     * closed with back_btn, so mHoleScore returns to that hole's score.
     */
    private int measureIndex;

    /**
     * Finishes the BLE bind on the main thread. For WHAT_BIND_SUCCESS it installs BleListenerImpl
     * as the service callback, takes the adapter from the service and mirrors the service's
     * connected device (initDevice); a connected device gets the match written, otherwise the
     * service reconnects to the last known device.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BluetoothInformation bl;
            switch (msg.what) {
                case WHAT_DELAYER_CONNECT:
                    bl = device;
                    break;
                case WHAT_BIND_SUCCESS:
                    BluetoothLEService.connectStatus = 2;
                    setBleListener(PlayballMFairwayMeasureA.this, new BleListenerImpl());
                    mBluetoothAdapter = mBluetoothLEService.getBluetoothAdapter();
                    mBluetoothLEService.setBluetoothCallback(mBleListener);
                    // initDevice overwrites isConnect and device from the service, so the test
                    // below reflects the service's device rather than the intent extras.
                    invokeInitDevice(PlayballMFairwayMeasureA.this);
                    CommonUtils.logDebug("WHAT_BIND_SUCCESS");
                    if (isConnect) {
                        runWriteNewOrder(PlayballMFairwayMeasureA.this);
                        setSateOn();
                    } else {
                        bl = device;

                        // Neither the service nor the intent supplied a device, so there is no
                        // address to reconnect to.
                        if (bl == null)
                            return;
                        mBluetoothLEService.deviceAddress = bl.devAddress;
                        mBluetoothLEService.reconnect(true);
                        setSateOff();
                    }
                    break;
            }
        }
    };

    /**
     * Bound in initView only when isBT is set and the round is tracked; unbound in onDestroy.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mBluetoothLEService = ((BluetoothLEService.LocalBinder) binder).getService();
            // A failed initialize is only logged; the bind message below is still sent and the
            // handler goes on with setup.
            if (!mBluetoothLEService.initialize()) {
                Logger.errorLong(TAG, "Unable to initialize Bluetooth");
            }
            CommonUtils.logDebug("onServiceConnected");
            if (mBluetoothLEService != null) {
                handler.sendEmptyMessage(WHAT_BIND_SUCCESS);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLEService = null;
        }
    };

    TextView hole_num_head, hole_num_content, hole_par_head, hole_par;
    private PlayballRangingView rangingView;
    /**
     * GPS values for the map, filled by drawLine: tee (teeN/teeE), first cup position (GN/GE), the
     * hole's two reference points (AN/AE, BN/BE) and the two view corners worked out from them
     * (ANX/AEX, BNX/BEX). onTrackViewReduce uses the corner values to turn the green centre back
     * into GPS.
     */
    double teeN;// 北纬
    double teeE;
    double GN;
    double GE;
    double AN;
    double AE;
    double ANX;
    double AEX;
    double BN;
    double BE;
    double BNX;
    double BEX;

    Dialog insertDialog;  // 插入洞dialog
    /**
     * From the "Continue" intent extra; writeNewOrder writes the match to the connected device
     * only when it is set.
     */
    private boolean isContinue;
    /**
     * Track record count captured by setInsertView; insertAdd and insertSub keep insertIndex
     * within it.
     */
    int size;
    int sizeT;
    private ImageView iv_again_read;

    /**
     * Pixels per hole-image unit, set by drawLine to 80% of the tighter axis fit; the presenter
     * receives it with the offsets to place track points.
     */
    float scale;

    private ImageView imageview_main;

    TextView pl_in_index;

    LinearLayout ll_switcher;
    RelativeLayout m_parent;
    private View popup;

    private ListView lv_tee;

    /**
     * Loaded per course in onCreate. Index 0 equal to 1 shows the pressure button and allows GPS
     * upload; index 1 is the upload interval in seconds, and 0 there disables upload (see
     * shouldUploadGps).
     */
    private int[] pressureConfig;
    /**
     * Read from the cached main-page result in onCreate and sent as Free with every GPS upload.
     */
    private int mFree;
    private TextView tv_group_num, tv_group_dis;

    private RadioGroup radioGroup_green;
    private Dialog gMapDialog;

    /**
     * Builds the green image dialog once; loadingGreenImage fills and shows it. The radio buttons'
     * clicks (onClick) choose cup position 0 or 1, while the listener below only swaps their
     * up/down backgrounds to mark the checked one.
     */
    private void InitMap() {
        View view = LayoutInflater.from(PlayballMFairwayMeasureA.this).inflate(R.layout.rl_singlecoursefragment_map, null);
        iv_green_image = (ImageView) view.findViewById(R.id.iv_green_image);
        iv_close_greenImage = (ImageView) view.findViewById(R.id.iv_close_greenImage);
        radioGroup_green = (RadioGroup) view.findViewById(R.id.radioGroup_green);
        radioButtonG1 = (RadioButton) view.findViewById(R.id.radioButtonG1);
        radioButtonG2 = (RadioButton) view.findViewById(R.id.radioButtonG2);
        m_loading_green = (ProgressBar) view.findViewById(R.id.m_loading_green);
        gMapDialog = DialogFactory.createDialog(PlayballMFairwayMeasureA.this, view, Gravity.CENTER, 1.0, 0.0);
        iv_close_greenImage.setOnClickListener(this);
        radioButtonG1.setOnClickListener(this);
        radioButtonG2.setOnClickListener(this);
        // 选中监听事件
        radioGroup_green.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                if (id == radioButtonG1.getId()) {
                    radioButtonG1.setBackgroundResource(R.drawable.icon_radio_g1_up);
                    radioButtonG2.setBackgroundResource(R.drawable.icon_radio_g2_down);
                } else {
                    radioButtonG1.setBackgroundResource(R.drawable.icon_radio_g1_down);
                    radioButtonG2.setBackgroundResource(R.drawable.icon_radio_g2_up);
                }
            }
        });

    }

    private Dialog quickDialog;
    private RadioButton radioButtonG1, radioButtonG2;
    private ProgressBar m_loading_green;
    private ImageView iv_green_image, iv_close_greenImage;


    /**
     * Static get/set/invoke helpers like this one give the anonymous listeners and inner classes a
     * path to private members through an activity reference; each reads, writes or calls just the
     * one member behind its name.
     */
    public static double getLatitude(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.latitude;
    }

    /**
     * Last position from onLocation or from the last known GPS fix on a GPS icon tap. A 0.0 value
     * means no fix yet, and triggerQuickPositioning, the upload runnable and showPressureDialog
     * treat it that way.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    public static double getLongitude(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.longitude;
    }

    /**
     * Scratch buffers for getLocationOnScreen in checkDotOverlapWithDistanceList, reused because
     * that check runs on touch events and dot moves.
     */
    private int[] tempDotScreenPos = new int[2];

    private int[] tempListScreenPos = new int[2];

    /**
     * true while the record (track) page shows, false on the measure page; every finished, failed
     * or cancelled image load reapplies it through switchRecordOrMeasure.
     */
    private boolean pageIsRecord = true;

    /**
     * Latest touch point in view coordinates, written by onDown, onScroll and the track view's
     * touch listener; the track view hit-tests and moves points with it.
     */
    private float[] rawPoint = new float[2];
    /**
     * Retry posted by onResume 3 s after a quick positioning attempt that did not complete; kept
     * so it can be removed when positioning completes or a new retry replaces it.
     */
    private Runnable quickPositionRetryRunnable;

    /**
     * Removing the old retry before nulling it keeps at most one retry queued on timeHandler.
     */
    private void cancelQuickPositionRetry() {
        if (quickPositionRetryRunnable != null) {
            timeHandler.removeCallbacks(quickPositionRetryRunnable);
            quickPositionRetryRunnable = null;
        }
    }

    /**
     * Turns characteristic notifications back on after a device progress or timeout event; does
     * nothing without Bluetooth support or before the service is bound.
     */
    private void addNFCNotifyReceive() {
        if (isBT) {
            if (mBluetoothLEService != null) {
                mBluetoothLEService.setCharacteristicNotify(true);
            }
        }
    }

    /**
     * Starts location updates once permission is held. getGPSstatus opens the system location
     * settings when GPS is off, then GpsManager is attached with this activity as listener so
     * fixes reach onLocation. The ranging view's switch callback keeps isOpenLocation and the GPS
     * icon in step with its own follow state.
     */
    private void bindGPS() {
        getGPSstatus();
        GpsManager.getInstance().attach();
        GpsManager.getInstance().listener(this);
        rangingView.setGpsLocation(new PlayballRangingView.GpsLocationSwitch() {
            @Override
            public void swithGpsLocation(boolean isOpen) {
                if (isOpen) {
                    isOpenLocation = true;
                    iv_gps_state_icon.setBackgroundResource(R.drawable.gps_on);
                } else {
                    changeGPSIconStateOFF();
                }
            }
        });
    }

    /**
     * Time of the last automatic hole switch, shared by triggerQuickPositioning and onLocation so
     * both respect one 10 s gap. Starting at 0 means the first switch is not held back.
     */
    private long lastAutoSwitchTime = 0L;

    private RadioButton rb_playball_record_hit, rb_playball_record_left, rb_playball_record_right;
    private MyWheelView rg_playball_record_open_type, wheel_playball_push, wheel_playball_punish,
            wheel_playball_total;
    private Button btn_playball_record_ok, btn_playball_record_cancel;
    private Dialog recordDialog;
    /**
     * Wheel items built in initRecord: totals "1".."15", pushs "0".."10" and punishs "0".."3". A
     * wheel's current item index maps straight into its list, so total index 3 reads "4".
     */
    private List<String> pushs, punishs, totals;
    private TextView tv_playball_out, tv_playball_in, tv_playball_record_par,
            tv_playball_record_branch;
    /**
     * Set by resetRecord and resetRecordDate when the stored distance value differs from da.
     */
    private boolean isRadio;
    ListView record_listview;

    private RecordTabView tab_v1;

    private LinearLayout ll_playball_bg;
    private LinearLayout ll_coure_fairway_pop;

    /**
     * Created in onCreate before checkPerm starts GPS, so each onLocation call finds it set.
     */
    private HoleLocator autoSwitchHole;
    private HoleScoreAdapter behindAdapter;
    private String behindBranchId;
    /**
     * Cached course branches kept by getLocalHoleList: the round's front branch at index 0, then
     * its back branch when the round has one.
     */
    private List<Branch> branchList;
    private List<String> branchName;
    Button btn_playball_record;
    private TextView btn_playball_record_open;
    TraceRecordAdapter careerTrackRecordList;
    /**
     * Retries of the match id write after timeouts (onProgress type 2); once the count passes 3
     * the dialog is closed and later timeouts stop retrying.
     */
    private int count;
    /**
     * Value picked on the open-type wheel, parsed from wiAdapter's item in onScrollingFinished;
     * written into a score's DA, except on par 3 holes where DA is forced to "0".
     */
    private int da;
    GpsDotView dot;
    private List<TeeInfo> ex_itemList;
    private HoleScoreAdapter frontAdapter;
    private String frontBranchId;
    private MyGridView gv_behind;
    private MyGridView gv_front;
    private List<Hole> holeList;
    /**
     * Rows for the quick hole grids: hole names padded with blank rows to 10. Blank text marks a
     * padding cell whose clicks are ignored, and highlighted marks the hole currently open.
     */
    private List<HoleRow> holeNameBehind;
    private List<HoleRow> holeNameFront;
    private RelativeLayout include_ReLayout;
    private RelativeLayout include_image;
    public boolean isBT;
    /**
     * Set by finishPage so onStop does not save the score again while the page closes.
     */
    private boolean isClickEnd;
    public boolean isConnect;
    /**
     * false until skipType first runs; while false, onTrackViewReduce also refreshes the score
     * label.
     */
    private boolean isFirst;
    /**
     * Set when a score wheel starts moving or the record dialog confirms; cleared when the record
     * dialog closes or steps to another hole.
     */
    private boolean isWheel;
    private ImageView iv_device;
    private ImageView iv_gps_state_icon;
    private ImageView iv_palyball_player_icon;
    private ImageView iv_playball_back;
    private ImageView iv_playball_left;
    private TextView iv_playball_left2;
    private ImageView iv_pressure;
    private View ll_pressure;
    GestureDetector mGestureDetector;
    public SharedPreferences mSP;
    private TeeAdapter mTeesAdapter;
    GolfTrackView2 mTrackView;
    private TextView m_label_gan_xh;
    private TextView m_label_py;
    private ProgressBar m_loading;
    private MyWheelView m_wheel_fagan;
    private MyWheelView m_wheel_gan_type;
    private MyWheelView m_wheel_gan_xh;
    private MyWheelView m_wheel_py;
    /**
     * true while a touch that started on a track point is in progress (onDown hit test); onScroll
     * drags the point and touch-up saves its distance.
     */
    private boolean moveRecord;
    private ImageButton mw_cancel;
    private TextView mw_hole;
    private ImageButton mw_ok;
    private TextView mw_par;
    private TextView mw_record;
    /**
     * Pixel shift from drawLine that centres the scaled hole box in the view; passed to the
     * presenter with scale.
     */
    float offsetX;
    float offsetY;
    private DisplayImageOptions options;
    String par;
    private int pyIndex;
    PlayBallTrackRecordAdapter recordAdapter;
    private HoleScore recordHoleScore;
    /**
     * Round-wide index of the hole shown in the record dialog, taken from the stored match at
     * start and from the presenter after each next or previous step.
     */
    int recordIndex;
    private Button sand_hole_last;
    private Button sand_hole_next;
    PlayBallTrackRecordShareAdapter shareShowTrackAdapter;
    private boolean track;
    TextView tv_measure;
    TextView tv_record;
    private TextView tv_record_end;
    private TextView tv_record_hole;
    private TextView tv_record_next;
    private TextView tv_record_par;
    private TextView tv_record_pre;
    private View view_line;
    private LinearLayout wheel_py_ll;
    MarkAdapter wiAdapter;
    /**
     * true until the first window focus, which adds rangingView and dot once the image view has a
     * measured size.
     */
    private boolean isOnFocus = true;
    public int currentBranchIndex = 0;
    private int currentBranchSelect = 0;
    private int currentHoleSelect = 0;
    public boolean isOpenLocation = true;
    /**
     * Branch and hole chosen by the last automatic switch; -1 until one happens.
     */
    private int branLocatin = -1;
    private int holeLocatin = -1;
    /**
     * Set by onResume and cleared when triggerQuickPositioning gets past its guards; while set,
     * each onLocation fix tries quick positioning again.
     */
    private boolean needsInitialQuickPositioning = true;
    private boolean isBallBlue = true;
    private boolean isClickAutoLocation = true;
    private boolean isAutoHole = true;
    private int[] SHADOWS_COLORS = {-2144259791, 1613836593, 808530225};
    int insertIndex = 1;
    /**
     * Whether the distance panels are hidden for overlapping the dot, so visibility changes only
     * on a transition and updateTeeData can bring them back on a hole change.
     */
    private boolean isDistanceListCollapsed = false;

    /**
     * true when the club wheel edits a point picked from the list, false for a newly added point;
     * cancelling the wheel removes the point's tag only in the false case.
     */
    private boolean isEdit;

    public static int getCount(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.count;
    }

    public static void invokeSetSateOff(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        playballMFairwayMeasureA.setSateOff();
    }

    public static Handler getHandler(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.handler;
    }

    public static void invokeSetSateOn(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        playballMFairwayMeasureA.setSateOn();
    }

    public static List<HoleRow> getHoleNameBehind(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.holeNameBehind;
    }

    public static void invokeSetTrackClick(PlayballMFairwayMeasureA playballMFairwayMeasureA, View.OnClickListener listener) {
        playballMFairwayMeasureA.setTrackClick(listener);
    }

    public static List<HoleRow> getHoleNameFront(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.holeNameFront;
    }

    public static void invokeShareH5Link(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        playballMFairwayMeasureA.shareH5Link();
    }

    public static int getImageHeight(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.imageHeight;
    }

    public static void invokeShowQuickHole(PlayballMFairwayMeasureA playballMFairwayMeasureA, int branchIndex, int holeIndex) {
        playballMFairwayMeasureA.showQuickHole(branchIndex, holeIndex);
    }

    public static int getImageWith(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.imageWith;
    }

    public static void invokeSlideAnim(PlayballMFairwayMeasureA playballMFairwayMeasureA, View view, float value) {
        playballMFairwayMeasureA.slideAnim(view, value);
    }

    public static boolean isEdit(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.isEdit;
    }

    public static void invokeSwitchRecordOrMeasure(PlayballMFairwayMeasureA playballMFairwayMeasureA, boolean pageIsRecord) {
        playballMFairwayMeasureA.switchRecordOrMeasure(pageIsRecord);
    }

    public static ImageView getIvAgainRead(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.iv_again_read;
    }

    public static void invokeTriggerQuickPositioning(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        playballMFairwayMeasureA.triggerQuickPositioning();
    }

    public static ImageView getIvGpsStateIcon(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.iv_gps_state_icon;
    }

    public static void invokeUpdateQuickDialog(PlayballMFairwayMeasureA playballMFairwayMeasureA, int currentBranchIndex, int currentHoleIndex) {
        playballMFairwayMeasureA.updateQuickDialog(currentBranchIndex, currentHoleIndex);
    }

    public static void invokeUpdateTeeData(PlayballMFairwayMeasureA playballMFairwayMeasureA, int index, Hole hole) {
        playballMFairwayMeasureA.updateTeeData(index, hole);
    }

    public static void runWriteMatchId(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        playballMFairwayMeasureA.writeMatchId();
    }

    public static void runWriteNewOrder(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        playballMFairwayMeasureA.writeNewOrder();
    }

    public static RadioButton getRadioButtonG1(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.radioButtonG1;
    }

    public static RadioButton getRadioButtonG2(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.radioButtonG2;
    }

    public static PlayballRangingView getRangingView(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.rangingView;
    }

    public static boolean isPageIsRecord(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.pageIsRecord;
    }

    public static float[] getRawPoint(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.rawPoint;
    }

    public static MyWheelView getMWheelPy(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.m_wheel_py;
    }

    private final String TAG = PlayballMFairwayMeasureA.class.getSimpleName();

    public static MyWheelView getMWheelGanXh(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.m_wheel_gan_xh;
    }

    public static MyWheelView getMWheelGanType(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.m_wheel_gan_type;
    }

    public static TextView getMLabelGanXh(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.m_label_gan_xh;
    }

    public static ProgressBar getMLoading(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.m_loading;
    }

    public static ProgressBar getMLoadingGreen(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.m_loading_green;
    }

    public static int getMFree(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.mFree;
    }

    public static boolean isMoveRecord(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.moveRecord;
    }

    public static boolean isNeedsInitialQuickPositioning(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.needsInitialQuickPositioning;
    }

    public static BluetoothInformation getNewDevice(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.newDevice;
    }

    public static int[] getPressureConfig(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.pressureConfig;
    }

    public static Dialog getQuickDialog(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.quickDialog;
    }

    public static BluetoothCallback getMBleListener(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.mBleListener;
    }

    /**
     * When true on resume, onResume restores the controls hidden for sharing and then clears it.
     */
    public boolean isClickShare = false;
    Button m_revoke;

    /**
     * Hides the distance panels while the GPS dot, or the green marker being dragged, overlaps
     * their combined screen box, and shows them again once it no longer does.
     */
    private void checkDotOverlapWithDistanceList() {
        if (dot == null) return;
        // 如果视图都不存在，直接返回，避免不必要的计算
        if (ll_playball_bg == null && lv_tee == null) {
            return;
        }

        // 获取dot的实际绘制位置和尺寸
        int dotLeft, dotTop, dotRight, dotBottom;
        if (dot.getVisibility() == View.VISIBLE) {
            dot.getLocationOnScreen(tempDotScreenPos);
            dotLeft = tempDotScreenPos[0];
            dotTop = tempDotScreenPos[1];
            dotRight = dotLeft + dot.getWidth();
            dotBottom = dotTop + dot.getHeight();
        } else if (rangingView != null && rangingView.moveRecord) {
            float[] greenPos = rangingView.getCurrentGreenPosition();
            if (greenPos == null) return;
            rangingView.getLocationOnScreen(tempDotScreenPos);
            dotLeft = (int) (tempDotScreenPos[0] + greenPos[0]);
            dotTop = (int) (tempDotScreenPos[1] + greenPos[1]);
            dotRight = dotLeft + GpsDotView.DO_WITH_HEIGHT;
            dotBottom = dotTop + GpsDotView.DO_WITH_HEIGHT;
        } else {
            return;
        }

        // 获取ll_playball_bg和lv_tee的统一显示区域
        // 将两个View作为一个整体处理，只创建一个检查区域
        int listLeft = Integer.MAX_VALUE;
        // Starting from an inverted box lets the min/max calls below build the union of whichever
        // panels exist.
        int listTop = Integer.MAX_VALUE;
        int listRight = Integer.MIN_VALUE;
        int listBottom = Integer.MIN_VALUE;

        // 计算ll_playball_bg的边界
        if (ll_playball_bg != null) {
            ll_playball_bg.getLocationOnScreen(tempListScreenPos);
            listLeft = Math.min(listLeft, tempListScreenPos[0]);
            listTop = Math.min(listTop, tempListScreenPos[1]);
            listRight = Math.max(listRight, tempListScreenPos[0] + ll_playball_bg.getWidth());
            listBottom = Math.max(listBottom, tempListScreenPos[1] + ll_playball_bg.getHeight());
        }

        // 计算lv_tee的边界，合并到统一区域
        if (lv_tee != null) {
            lv_tee.getLocationOnScreen(tempListScreenPos);
            listLeft = Math.min(listLeft, tempListScreenPos[0]);
            listTop = Math.min(listTop, tempListScreenPos[1]);
            listRight = Math.max(listRight, tempListScreenPos[0] + lv_tee.getWidth());
            listBottom = Math.max(listBottom, tempListScreenPos[1] + lv_tee.getHeight());
        }

        if (listLeft == Integer.MAX_VALUE) {
            return;
        }

        // 检查dot是否与列表区域重叠
        boolean overlaps = !(dotLeft >= listRight || dotRight <= listLeft ||
                dotTop >= listBottom || dotBottom <= listTop);

        // 根据重叠状态处理列表
        if (overlaps && !isDistanceListCollapsed) {
            // dot与列表重叠且列表展开，需要收缩
            isDistanceListCollapsed = true;

            // 收缩 ll_playball_bg
            if (ll_playball_bg != null) {
                // Overlap means neither box lies wholly to one side of the other; shared edges do
                // not count, e.g. dotRight 140 against listLeft 140. INVISIBLE rather than GONE
                // keeps the panels' layout size, so the union box stays put and they can be shown
                // again once the dot leaves.
                ll_playball_bg.setVisibility(View.INVISIBLE);
            }

            // 收缩 lv_tee
            if (lv_tee != null) {
                lv_tee.setVisibility(View.INVISIBLE);
            }
        } else if (!overlaps && isDistanceListCollapsed) {
            // dot与列表不重叠且列表已收缩，需要展开
            isDistanceListCollapsed = false;

            // 展开 ll_playball_bg
            if (ll_playball_bg != null) {
                ll_playball_bg.setVisibility(View.VISIBLE);
            }

            // 展开 lv_tee
            if (lv_tee != null) {
                lv_tee.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Works out how the hole's box fits the view and hands that mapping to rangingView and the
     * presenter. Ay/By are read as bottom/top and Ax/Bx as left/right in image units. Example:
     * view 1080x1920, box 100..1000 wide and 200..1400 high gives scaleX 1.2 and scaleY 1.6, so
     * scale = 0.8 × 1.2 = 0.96.
     */
    private void drawLine(final int wDpi, final int hDpi, final Hole hole) {
        int bY = hole.Ay;
        int tY = hole.By;
        int lX = hole.Ax;
        int rX = hole.Bx;

        float scaleX = (float) wDpi / (rX - lX);
        float scaleY = (float) hDpi / (bY - tY);
        float scaleMax = Math.min(scaleX, scaleY);
        scale = (float) (scaleMax * 0.8);

        // Shifts so the box centre lands on the view centre: in the example, 0.5 × 1100 × 0.96 −
        // 540 = −12 px horizontally and 0.5 × 1600 × 0.96 − 960 = −192 px vertically.
        offsetX = 0.5f * (lX + rX) * scale - 0.5f * wDpi;
        offsetY = 0.5f * (bY + tY) * scale - 0.5f * hDpi;

        AE = hole.Ae;
        AN = hole.An;

        BE = hole.Be;
        BN = hole.Bn;

        // The view's bottom-left and top-right corners, turned back into image units by (pixel +
        // offset) / scale, go through ArcTransform.arcEndpoint with the hole's A and B
        // coordinates; x of each result is stored as a north value and y as an east value.
        PointF leftPoint = ArcTransform.arcEndpoint(hole.Width, hole.Height, offsetX / scale, (offsetY + hDpi) / scale, AN, AE, BN, BE);
        PointF rightPoint = ArcTransform.arcEndpoint(hole.Width, hole.Height, (offsetX + wDpi) / scale, offsetY / scale, AN, AE, BN, BE);

        ANX = leftPoint.x;
        AEX = leftPoint.y;
        BNX = rightPoint.x;
        BEX = rightPoint.y;

        List<Double> lat = new ArrayList<>();
        List<TeeInfo> teeInfoList = hole.Tee;
        // 优先使用类型为 3 的球座坐标，否则取第一个球座
        Double dbeast = null, dbnorth = null;
        // A tee of type "3" wins; if several have that type the last one is kept. The names are
        // crossed: dbeast holds the latitude and dbnorth the longitude, and teeE/teeN below cross
        // them back so teeN ends up the latitude.
        for (int i = 0; i < teeInfoList.size(); i++) {
            if (teeInfoList.get(i).type.equals("3")) {
                dbeast = Double.valueOf(teeInfoList.get(i).latitude);
                dbnorth = Double.valueOf(teeInfoList.get(i).longitude);
            }
        }
        // No tee of type "3": fall back to the first tee; an empty Tee list throws here.
        if (null == dbeast || null == dbnorth) {
            dbeast = Double.valueOf(teeInfoList.get(0).latitude);
            dbnorth = Double.valueOf(teeInfoList.get(0).longitude);
        }

        teeE = Double.valueOf(dbnorth);
        teeN = Double.valueOf(dbeast);

        // The first cup position places the green on the map, whichever cup the green image dialog
        // shows.
        GE = Double.valueOf(hole.Pos.get(0).longitude);
        GN = Double.valueOf(hole.Pos.get(0).latitude);

        rangingView.setMapParams(wDpi, hDpi, leftPoint.y, leftPoint.x, rightPoint.y, rightPoint.x, GE, GN, teeE, teeN);

        // Each distance reported by the ranging view refreshes the tee list header and rows for
        // this hole.
        rangingView.setGetdistanceclick(new PlayballRangingView.DistanceCallback() {
            @Override
            public void getdistanc(int di) {
                PlayballMFairwayMeasureA.invokeUpdateTeeData(PlayballMFairwayMeasureA.this, di, hole);
            }
        });

        // mPresenter is nulled in onDestroy, so a load that completes after that skips the update.
        if (mPresenter != null)
            mPresenter.setParams(scale, offsetX, offsetY, AE, AN, BE, BN, GE, GN, teeE, teeN);
    }

    public static Button getSandHoleNext(PlayballMFairwayMeasureA activity) {
        return activity.sand_hole_next;
    }

    public static Button getSandHoleLast(PlayballMFairwayMeasureA activity) {
        return activity.sand_hole_last;
    }

    public static Dialog getTrackWheelDialog(PlayballMFairwayMeasureA activity) {
        return activity.trackWheelDialog;
    }

    public static void setCount(PlayballMFairwayMeasureA activity, int count) {
        activity.count = count;
    }


    public static void setAutoHole(PlayballMFairwayMeasureA activity, boolean value) {
        activity.isAutoHole = value;
    }


    /**
     * Returns the round's branches from the course cache, front branch first, then back branch.
     * Returns null when the cache has no branches or its first branch's first hole lacks holes or
     * cup positions; onCreate treats null as unusable course data and finishes.
     */
    private List<Branch> getLocalHoleList() {

        List<Branch> list = BranchCacheHelper.newInstance().getLocalBranch(mMatchScore.Match.CourseId).Holes;
        List<Branch> localList = new ArrayList<>();
        if (list.size() > 0) {
            List<Hole> holes = list.get(0).Hole;
            if (holes == null || holes.size() <= 0) {
                return null;
            }
            List<CupPos> poss = holes.get(0).Pos;
            if (poss == null || poss.size() <= 0) {
                return null;
            }
            for (int i = 0; i < list.size(); i++) {
                Branch branch = list.get(i);
                Logger.errorLong(TAG, "getLocalHoleList_front:" + branch.BranchId);

                // break keeps only the first branch with the front id; the back branch is matched
                // in a second pass, so a found front branch comes first in the result.
                if (frontBranchId != null && frontBranchId.equals(branch.BranchId)) {
                    localList.add(branch);
                    break;
                }
            }
            for (int i = 0; i < list.size(); i++) {
                Branch branch = list.get(i);
                Logger.errorLong(TAG, "getLocalHoleList_behind:" + branch.BranchId);

                // An empty back id adds nothing, which leaves a one-branch list for a front-only
                // round.
                if (!TextUtils.isEmpty(behindBranchId) && behindBranchId.equals(branch.BranchId)) {
                    localList.add(branch);
                    break;
                }
            }
            return localList;
        }
        return null;
    }


    private Branch getCurrentBranch(int current) {
        return branchList.get(current);
    }

    /**
     * branchList index first, then the hole within that branch; out-of-range indices throw
     * IndexOutOfBoundsException.
     */
    private Hole getHole(int index, int currentHole) {
        Hole hole = new Hole();
        Branch branch = branchList.get(index);
        hole = branch.Hole.get(currentHole);
        return hole;
    }

    /**
     * Scales the downloaded fairway bitmap by the same 0.8 fit factor drawLine uses, so the
     * picture and the ranging overlay share one scale. The result is kept in fairway, whose size
     * onTrackViewReduce uses to map the track.
     */
    private void handFairwayControl(View layout, ImageView fw, Hole hole, Bitmap imageF) {
        int imageW = imageF.getWidth();
        int imageH = imageF.getHeight();
        int bY = hole.Ay;
        int tY = hole.By;
        int lX = hole.Ax;
        int rX = hole.Bx;
        // Same numbers as drawLine: a 900 × 1200 box in a 1080 × 1920 area scales the bitmap by
        // 0.96.
        float scaleX = (float) imageWith / (rX - lX);
        float scaleY = (float) imageHeight / (bY - tY);
        float scaleMax = Math.min(scaleX, scaleY);
        scaleMax = (float) (scaleMax * 0.8);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleMax, scaleMax);
        fairway = Bitmap.createBitmap(imageF, 0, 0, imageW, imageH, matrix, true);
        fw.setImageBitmap(fairway);
    }


    /**
     * Copies the record dialog's wheel values into recordHoleScore and marks it for upload; called
     * for btn_record_ok just before stepping to the next hole.
     */
    private void getRecordData() {
        Logger.errorLong(TAG, "getDateAndPackage:-----"
                + recordHoleScore.FairwayId + "--" + recordHoleScore.Score + "--" + recordHoleScore.Putting + "--"
                + recordHoleScore.Penalty + "--" + recordHoleScore.DA
        );
        int useBranch = 0;
        String total = totals.get(wheel_playball_total.getCurrentItem());
        String push = pushs.get(wheel_playball_push.getCurrentItem());
        String punish = punishs.get(wheel_playball_punish.getCurrentItem());
        // Gir is "1" when strokes to reach the green (total minus penalties minus putts) is at
        // most par − 2. Par 4, total 4, putts 2: 2 ≤ 2 gives "1"; total 5, putts 2: 3 gives "0".
        int gir = Integer.parseInt(total) - Integer.parseInt(punish) - Integer.parseInt(push);
        if (Integer.parseInt(recordHoleScore.Par) - 2 >= gir) {
            recordHoleScore.Gir = "1";
        } else {
            recordHoleScore.Gir = "0";
        }
        // Serial is the round-wide hole number built from currentBranchIndex and currentHoleIndex:
        // front holes count from 1 and back holes follow the front branch's hole count. Front of
        // 9, back index 2: 9 + 2 = 11, Serial "12".
        if (currentBranchIndex == 0) {
            useBranch = currentHoleIndex;
        } else {
            useBranch = branchList.get(0).Hole.size() + currentHoleIndex;
        }
        // isAlter stays false only when every value matches the stored one, a non-zero score
        // already existed and it did not come from a confirm; otherwise the score counts as
        // altered and isClickConfirm is cleared.
        if (total.equals(recordHoleScore.Score) && push.equals(recordHoleScore.Putting) && punish.equals(recordHoleScore.Penalty)
                && Integer.toString(da).equals(recordHoleScore.DA) && null != recordHoleScore.Score && !recordHoleScore.Score.equals("0") && !recordHoleScore.isClickConfirm) {
            recordHoleScore.isAlter = false;
        } else {
            recordHoleScore.isClickConfirm = false;
            recordHoleScore.isAlter = true;
        }
        recordHoleScore.Score = total;
        recordHoleScore.Putting = push;
        recordHoleScore.Penalty = punish;
        recordHoleScore.recordType = 1;
        recordHoleScore.uploadType = 2;
        // Par 3 stores DA as "0" whatever da holds; updateRecordI hides the open-type row on those
        // holes.
        if ("3".equals(recordHoleScore.Par)) {
            recordHoleScore.DA = Integer.toString(0);
        } else {
            recordHoleScore.DA = Integer.toString(da);
        }
        recordHoleScore.Serial = Integer.toString((useBranch) + 1);
        recordHoleScore.ClubsType = "";
        Logger.errorLong(TAG, "getDateAndPackage:"
                + recordHoleScore.FairwayId + "--" + recordHoleScore.Score + "--" + recordHoleScore.Putting + "--"
                + recordHoleScore.Penalty + "--" + recordHoleScore.DA + "---" + recordHoleScore.Serial + "===="
                + recordHoleScore.isAlter
        );
    }

    /**
     * Same packing as getRecordData, applied to mHoleScore, the score of the hole on the main
     * view.
     */
    private void getDateAndPackage() {
        Logger.errorLong(TAG, "getDateAndPackage:-----"
                + mHoleScore.FairwayId + "--" + mHoleScore.Score + "--" + mHoleScore.Putting + "--"
                + mHoleScore.Penalty + "--" + mHoleScore.DA
        );
        int useBranch = 0;
        String total = totals.get(wheel_playball_total.getCurrentItem());
        String push = pushs.get(wheel_playball_push.getCurrentItem());
        String punish = punishs.get(wheel_playball_punish.getCurrentItem());
        int gir = Integer.parseInt(total) - Integer.parseInt(punish) - Integer.parseInt(push);
        if (Integer.parseInt(mHoleScore.Par) - 2 >= gir) {
            mHoleScore.Gir = "1";
        } else {
            mHoleScore.Gir = "0";
        }
        if (currentBranchIndex == 0) {
            useBranch = currentHoleIndex;
        } else {
            useBranch = branchList.get(0).Hole.size() + currentHoleIndex;
        }
        if (total.equals(mHoleScore.Score) && push.equals(mHoleScore.Putting) && punish.equals(mHoleScore.Penalty)
                && Integer.toString(da).equals(mHoleScore.DA) && !mHoleScore.Score.equals("0") && null != mHoleScore.Score && !mHoleScore.isClickConfirm) {
            mHoleScore.isAlter = false;
        } else {
            mHoleScore.isClickConfirm = false;
            mHoleScore.isAlter = true;
        }
        mHoleScore.Score = total;
        mHoleScore.Putting = push;
        mHoleScore.Penalty = punish;
        mHoleScore.recordType = 1;
        mHoleScore.uploadType = 2;
        if ("3".equals(mHoleScore.Par)) {
            mHoleScore.DA = Integer.toString(0);
        } else {
            mHoleScore.DA = Integer.toString(da);
        }
        mHoleScore.Serial = Integer.toString((useBranch) + 1);

        mHoleScore.ClubsType = "";
        Logger.errorLong(TAG, "getDateAndPackage:"
                + mHoleScore.FairwayId + "--" + mHoleScore.Score + "--" + mHoleScore.Putting + "--"
                + mHoleScore.Penalty + "--" + mHoleScore.DA + "---" + mHoleScore.Serial + "===="
                + mHoleScore.isAlter
        );
    }

    /**
     * Creates the presenter first because the match score comes from it. An "isTrace" launch marks
     * the match as tracked, and any tracked match sets up the presenter's Bluetooth side. Branch
     * ids and the resume position come from the stored match; Bluetooth support, connection state,
     * device and the continue flag come from intent extras.
     */
    private void getIntentData() {
        mPresenter = new PlayBallTrackRecordPresenter(this);
        mPresenter.initParams(0);
        mMatchScore = mPresenter.getMatchScore();
        track = getIntent().getBooleanExtra("isTrace", false);
        if (track && !mMatchScore.track) {
            mMatchScore.track = track;
            mPresenter.initBlue();
        } else if (mMatchScore.track) {
            mPresenter.initBlue();
        }
        RoundMatch Match = mMatchScore.Match;
        frontBranchId = Match.OutId;
        behindBranchId = Match.InId;

        currentBranchIndex = Match.currentBranch;
        currentHoleIndex = Match.currentHole;

        fragment = (PlayBallMDrawerF) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_menu);
        Intent intent = getIntent();
        isBT = intent.getBooleanExtra("isBT", false);
        isConnect = intent.getBooleanExtra("isConnect", false);
        device = (BluetoothInformation) intent.getSerializableExtra("Device");
        mSP = getSharedPreferences("firstPlayBall", Activity.MODE_PRIVATE);
        isContinue = intent.getBooleanExtra("Continue", false);
    }

    /**
     * Serial for the insert position when stepping forward. A slot between two shots of ClubsType
     * "3" is skipped by recursing on the next index; otherwise the next shot's serial is used, and
     * past the last shot it is the last serial plus one. E.g. serials 1, 2, 3 with size 3 and
     * index 3: 3 > size − 1, so "4".
     */
    private String getType(int index) {
        CommonUtils.logDebug("test27 index =" + index);
        String indexS = "1";
        if (index <= size - 1) {
            TraceRecord old = mPresenter.mTrackRecordList.get(index - 1);
            TraceRecord nex = mPresenter.mTrackRecordList.get(index);
            if (nex.ClubsType.equals("3") && old.ClubsType.equals("3")) {
                CommonUtils.logDebug("test27 \u4e0a\u4e00\u6746\u548c\u8fd9\u6746\u662f\u63a8\u6746 \u4e0d\u80fd\u63d2\u5165 \u5224\u65ad\u4e0b\u4e00\u6746");
                // The pre-increment moves insertIndex past the blocked slot before recursing, and
                // the accepted branch increments it once more.
                indexS = getType(++insertIndex);
            } else {
                indexS = nex.Serial;
                insertIndex++;
                CommonUtils.logDebug("test27 \u63d2\u5165\u7b2c \u51e0\u6746=" + nex.Serial);
            }
        } else {
            indexS = mPresenter.mTrackRecordList.get(index - 1).Serial;
            indexS = Integer.toString(Integer.parseInt(indexS) + 1);
            insertIndex++;
        }
        return indexS;
    }

    /**
     * Backward twin of getType: takes the serial of the shot before insertIndex, stepping further
     * back past slots between two ClubsType "3" shots; an index below 2 gives "1".
     */
    private String getType2(int index) {
        CommonUtils.logDebug("test28 index =" + index);
        String indexS;
        if (index >= 2) {
            TraceRecord two = mPresenter.mTrackRecordList.get(index - 2);
            CommonUtils.logDebug("test28 \u4e0a\u4e00\u6746serial = " + two.Serial);
            TraceRecord old = mPresenter.mTrackRecordList.get(index - 1);
            CommonUtils.logDebug("test28 \u8fd9\u6746serial = " + old.Serial);
            if (old.ClubsType.equals("3") && two.ClubsType.equals("3")) {
                CommonUtils.logDebug("test28 \u4e0a\u4e00\u6746\u548c\u8fd9\u6746\u662f\u63a8\u6746 \u4e0d\u80fd\u63d2\u5165 \u5224\u65ad\u4e0b\u4e00\u6746");
                indexS = getType2(--insertIndex);
            } else {
                indexS = old.Serial;
                CommonUtils.logDebug("test28 \u63d2\u5165\u7b2c \u51e0\u6746=" + indexS);
            }
        } else {
            indexS = "1";
        }
        return indexS;
    }

    /**
     * Returns the presenter's current score when it differs from the given one. A null score makes
     * equals throw, and the catch then uses the presenter's value if it has one, else keeps the
     * null.
     */
    private String getScore(String score) {
        try {
            if (!score.equals(mPresenter.getCurrentScore())) {
                score = mPresenter.getCurrentScore();
            }
        } catch (Exception e) {
            if (mPresenter.getCurrentScore() != null) {
                score = mPresenter.getCurrentScore();
            }
        }
        return score;
    }

    /**
     * Checks GeoTracker and its container for null so callers get false rather than an exception.
     */
    private boolean hasValidPointsSafe() {
        GeoTracker tracker = GeoTracker.getInstance();
        if (tracker == null) {
            return false;
        }
        GeoContainer container = tracker.getContainer(this);
        return container != null && container.isHasValidPoints();
    }

    public static void setIsEdit(PlayballMFairwayMeasureA activity, boolean isEdit) {
        activity.isEdit = isEdit;
    }

    /**
     * Mirrors the service's connected device into isConnect, device and the drawer label; it reads
     * mBluetoothLEService directly, so it is called from the bind handler once the service exists.
     */
    private void initDevice() {
        BluetoothInformation connected = mBluetoothLEService.deviceInfo;
        if (connected != null) {
            isConnect = true;
            device = connected;
            fragment.tv_current_device.setText(connected.aliasName);
        } else {
            isConnect = false;
            device = null;
            fragment.tv_current_device.setText(R.string.text_no_device_connected);
        }
    }

    /**
     * Builds the main screen once from onCreate, after getIntentData. setBranchNameList must run
     * before setCurrentHoleList and setHoleNameList, which read branchList, and all three before
     * initQuickView, which reads branchName and the grid rows.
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

        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // rangingView and dot are created here but added to the layout in onWindowFocusChanged,
        // when imageview_main has a measured size to give the ranging view.
        rangingView = new PlayballRangingView(this);

        dot = new GpsDotView(this);

        // (−1, −1) means no position to draw; otherwise the dot is centred on the point by
        // subtracting half its fixed size.
        rangingView.setGpsDotLocation(new PlayballRangingView.GpsPointListener() {
            @Override
            public void getGpsPoint(float xPoint, float yPoint) {
                if (xPoint == -1 && yPoint == -1) {
                    dot.setVisibility(View.GONE);
                } else {
                    dot.setVisibility(View.VISIBLE);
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
                ActionRegistry.getEventLogAction().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.9");
            }

            @Override
            public void onMoveGps() {
                // Gps
                if (fragment.isRecord) {
                    ActionRegistry.getEventLogAction().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.10");
                }
            }
        });


        // Disk cache only, RGB_565 and in-sample scaling keep large fairway bitmaps small in
        // memory; a failed load shows the green placeholder.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.green_load_fail_bg)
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

        // The quick hole picker and the record dialog both slide up from the bottom; their views
        // are built now and filled each time they open.
        View quickView = LayoutInflater.from(this).inflate(R.layout.item_playball_m_fairway_measure_a_2, null);

        quickDialog = DialogFactory.createDialog(this, quickView, Gravity.BOTTOM, 1.0, 0.0);
        quickDialog.getWindow().setWindowAnimations(R.style.style_date_wheel_dialog);

        View recordView = LayoutInflater.from(this).inflate(R.layout.item_playball_m_fairway_measure_a, null);

        recordDialog = DialogFactory.createDialog(this, recordView, Gravity.BOTTOM, 1.0, 1.0);
        recordDialog.getWindow().setWindowAnimations(R.style.style_playball_m_fairway_measure_a);

        initRecord(recordView);
        initQuickView(quickView);

        // Both dialogs share this activity's onCancel, which tells them apart by reference.
        recordDialog.setOnCancelListener(this);
        quickDialog.setOnCancelListener(this);

        // Each touch release on the drawer layout restarts the 30 s idle timer and ends any track
        // point drag, saving its distance.
        drawer_layout.setOnTouchEventCallBackListener(new PlayBallMDrawerLayout.TouchUpListener() {
            @Override
            public void onTouchUp() {
                sendDelayedFor30();
                updateRecord();
            }
        });
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                invokeSlideAnim(PlayballMFairwayMeasureA.this, drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The end button offers upload when there are track points, a pending alert or
                // track records, or when this hole or the match has a non-zero score; otherwise it
                // offers leaving. Sharing needs at least one track record, else the share item is
                // greyed and disabled.
                boolean hasValidPoints = callHasValidPointsSafe(PlayballMFairwayMeasureA.this);
                List<TraceRecord> recordList = mPresenter.getTrackRecordList();
                boolean alert = mPresenter.isAlert();
                if (hasValidPoints || alert
                        || (recordList != null && recordList.size() > 0)) {
                    fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
                } else if (mHoleScore.Score == null || "".equals(mHoleScore.Score) || "0".equals(mHoleScore.Score)) {
                    if (mMatchScore != null && mMatchScore.Match != null && mMatchScore.Match.Score != null && !TextUtils.equals(mMatchScore.Match.Score, "")
                            && !TextUtils.equals(mMatchScore.Match.Score, "0")) {
                        fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
                    } else {
                        fragment.tv_playball_end.setText(R.string.text_playball_leave);
                    }
                } else {
                    fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
                }
                // 无轨迹记录分享按钮 置灰
                if (recordList != null && recordList.size() > 0) {
                    fragment.iv_drawer_share.setImageResource(R.drawable.playball_drawer_share_normal);
                    fragment.rl_share.setBackgroundResource(R.drawable.button_drawer_item_selector);
                    fragment.setShareEnbale(true);
                } else {
                    fragment.iv_drawer_share.setImageResource(R.drawable.playball_drawer_share_forbidden);
                    fragment.rl_share.setBackgroundResource(R.drawable.shapes_selector_pop_camera_on);
                    fragment.setShareEnbale(false);
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                sendDelayedFor30();
            }
        });

        // The BLE service is bound only for rounds that have Bluetooth and are tracked; the
        // handler finishes setup once the binder arrives.
        if (isBT) {
            if (mMatchScore.track) {
                Intent i = new Intent(this, BluetoothLEService.class);
                bindService(i, conn, Context.BIND_AUTO_CREATE);
            }
        }

        // scoringType 2 hides the device button; setTrackData also leaves it hidden for that type.
        if (mMatchScore.scoringType == 2) {
            iv_device.setVisibility(View.GONE);
        }

        initSwitchView();
    }

    /**
     * Wires the record and measure tabs; each tap goes through switchRecordOrMeasure, which also
     * remembers the page for later image loads.
     */
    private void initSwitchView() {
        ll_switcher = findViewById(R.id.ll_switcher);
        tv_record = findViewById(R.id.tv_record);
        tv_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                invokeSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, true);
            }
        });

        tv_measure = findViewById(R.id.tv_measure);
        tv_measure.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                invokeSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, false);
            }
        });
    }

    /**
     * ex_itemList backs the tee adapter; updateTeeData clears and refills the same list so the
     * adapter sees the change.
     */
    private void initTeeView() {

        ll_playball_bg = findViewById(R.id.ll_playball_bg);
        lv_tee = findViewById(R.id.lv_tee);
        tv_group_num = findViewById(R.id.tv_group_num);
        tv_group_dis = findViewById(R.id.tv_group_dis);
        tv_group_dis.setText(UnitUtils.getUnitName());

        ex_itemList = new ArrayList<>();

        mTeesAdapter = new TeeAdapter(ex_itemList, this);
        lv_tee.setAdapter(mTeesAdapter);
    }

    /**
     * Fills the quick hole dialog. The back grid gets an adapter only when the back branch id is
     * set and is neither empty nor "0", and its title reads branchName.get(1), which needs that
     * branch to have been found in the cache.
     */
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
                Logger.errorLong(TAG, "onItemSelect:----" + position);
                // Blank padding cells do nothing.
                if ("".equals(getHoleNameFront(PlayballMFairwayMeasureA.this).get(position).text)) {//第position个球洞PAR值
                    return;
                }
                if (fragment.isRecord) {
                    ActionRegistry.getEventLogAction().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.4.1");//PAR表页面球洞选择
                } else {
                    ActionRegistry.getEventLogAction().getMessage(PlayballMFairwayMeasureA.this, null, "2012.6.4.1");//测距页面球洞选择
                }

                // Tapping the hole already open just closes the dialog.
                if (currentBranchIndex == 0 && position == currentHoleIndex) {//当前球道是Out前 && 当前位置的球洞
                    getQuickDialog(PlayballMFairwayMeasureA.this).dismiss();
                    return;
                }
                // The presenter receives the tapped position and 0; updateQuickDialog then moves
                // the activity's own indices to front branch, that hole, and reloads it.
                invokeShowQuickHole(PlayballMFairwayMeasureA.this, position, 0);// Out前 +position渲染界面
                invokeUpdateQuickDialog(PlayballMFairwayMeasureA.this, 0, position);
                sendDelayedFor30();
            }
        });

        gv_behind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long mRowId) {
                if ("".equals(getHoleNameBehind(PlayballMFairwayMeasureA.this).get(position).text)) {
                    return;
                }
                if (fragment.isRecord) {
                    ActionRegistry.getEventLogAction().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.4.1");//PAR表页面球洞选择
                } else {
                    ActionRegistry.getEventLogAction().getMessage(PlayballMFairwayMeasureA.this, null, "2012.6.4.1");//测距页面球洞选择
                }
                if (currentBranchIndex == 1 && position == currentHoleIndex) {
                    getQuickDialog(PlayballMFairwayMeasureA.this).dismiss();
                    return;
                }
                // Arguments reach showQuickHole as (position, 9); showQuickHole skips the
                // presenter call when its first argument is 9, which is the tenth cell.
                invokeShowQuickHole(PlayballMFairwayMeasureA.this, position, 9);
                invokeUpdateQuickDialog(PlayballMFairwayMeasureA.this, 1,
                        position);
                sendDelayedFor30();
            }
        });
    }

    /**
     * Builds the record dialog: a header row added at the top (my, player and an end button),
     * player tabs of which the first shows this player, and the total, putt, penalty and open-type
     * wheels with this activity as scroll listener.
     */
    private void initRecord(View recordView) {
        View item = LayoutInflater.from(this).inflate(R.layout.item_playball_m_fairway_measure_a_3, null);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(50.0F)));
        // sub view
        TextView tvm = item.findViewById(R.id.tv_my);
        TextView tvp = item.findViewById(R.id.tv_player);
        TextView tvs = item.findViewById(R.id.tv_submit);
        tvs.setVisibility(View.VISIBLE);
        tvm.setOnClickListener(this);
        tvs.setOnClickListener(this);
        tvm.setText(R.string.text_my);
        tvs.setText(R.string.text_end_match);
        tvs.setTextColor(getResources().getColor(android.R.color.white));
        tvp.setText(R.string.text_player);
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
        tab_v2.clear();
        tab_v3.clear();
        tab_v4.clear();
        tab_v1.requestRefresh();
        tab_v1.setSelectedStyle();
        // The logo address is the configured image base plus "icon" and the player's icon path.
        tab_v1.setLogo(AppConfig.getImageBaseUrl("https://images.example/") + "icon" + mPlayer.Icon);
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
        // One pass of 15 builds all three lists: totals 1..15, putts for i < 11 (0..10), penalties
        // for i < 4 (0..3).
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

        // All four wheels report to this activity's onScrollingFinished, which keeps putts plus
        // penalties below the total and reads da.
        wheel_playball_total.addScrollingListener(this);

        wheel_playball_push.addScrollingListener(this);

        wheel_playball_punish.addScrollingListener(this);

        rg_playball_record_open_type.setViewAdapter(wiAdapter);

        rg_playball_record_open_type.addScrollingListener(this);
    }

    /**
     * Steps the insert position forward while insertIndex is within the record count and shows the
     * resulting serial; getType advances insertIndex itself.
     */
    private void insertAdd() {
        if (insertIndex <= size) {
            int sei;
            if (size > 0) {
                sei = Integer.parseInt(getType(insertIndex));
            } else {
                sei = insertIndex + 1;
                insertIndex++;
            }
            pl_in_index.setText(Integer.toString(sei));
        }
    }

    /**
     * Steps back while insertIndex > 1; the shown value is getType2's serial when insertIndex is
     * within size, otherwise 0.
     */
    private void insertSub() {
        if (insertIndex > 1) {
            insertIndex--;
            CommonUtils.logDebug("test28 insertIndex = " + insertIndex);
            int sei = 0;
            if (size >= insertIndex) {
                sei = Integer.parseInt(getType2(insertIndex));
            }
            CommonUtils.logDebug("test25 sei= " + sei);
            pl_in_index.setText(Integer.toString(sei));
        }
    }

    /**
     * true when any hole on the scorecard has a non-empty score other than "0"; an empty scorecard
     * gives false.
     */
    private boolean isScoreValid() {
        for (HoleScore item : mMatchScore.ScorecardList) {
            if (!TextUtils.isEmpty(item.Score) && !TextUtils.equals(item.Score, "0")) {
                return true;
            }
        }
        return false;
    }

    public static void setBleListener(PlayballMFairwayMeasureA activity, BluetoothCallback bleListener) {
        activity.mBleListener = bleListener;
    }

    public static void setMoveRecord(PlayballMFairwayMeasureA activity, boolean moveRecord) {
        activity.moveRecord = moveRecord;
    }

    public static void setNewDevice(PlayballMFairwayMeasureA activity, BluetoothInformation newDevice) {
        activity.newDevice = newDevice;
    }

    private void onLocationRationaleConfirm(DialogInterface dialog, int which) {
        EasyPermissions.requestPermissions(this, getString(R.string.text_measure_needs_location_permission), 1003, "android.permission.ACCESS_FINE_LOCATION");
    }

    private void showSharePanel() {
        ShareUtils.newInstance().show(this);
    }

    /**
     * Runs on the thread shareH5Link starts, since it opens network streams; the panel itself
     * opens on the UI thread. The player's icon is tried first, then the app logo, each scaled to
     * 150 × 150; if both fail the share goes ahead without a logo.
     */
    private void loadShareLogoAndShow() {
        Player player = mPlayer;
        Bitmap bitmap = null;
        if (player != null) {
            String icon = player.Icon;
            if (icon != null && !icon.isEmpty()) {
                try {
                    String iconUrl = AppConfig.getImageBaseUrl("https://oss.golfapp.example/") + "icon" + mPlayer.Icon;
                    InputStream in = new URL(iconUrl).openStream();
                    Bitmap source;
                    try {
                        source = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closing in finally releases the stream even when decoding throws.
                        in.close();
                    }
                    if (source != null) {
                        bitmap = Bitmap.createScaledBitmap(source, 150, 150, true);
                        new StringBuilder().append("\u7528\u6237\u5934\u50cf\u4e0b\u8f7d\u6210\u529f: ")
                                .append(bitmap.getWidth()).append("x").append(bitmap.getHeight());
                    }
                } catch (Exception e) {
                    new StringBuilder().append("\u4e0b\u8f7d\u7528\u6237\u5934\u50cf\u5931\u8d25: ")
                            .append(e.getMessage());
                }
            }
        }
        // fall back to the app logo when the user icon is unavailable
        if (bitmap == null) {
            try {
                InputStream in = new URL(AppConfig.getImageBaseUrl("https://oss.golfapp.example/") + "match/icon/app.jpg")
                        .openStream();
                Bitmap source;
                try {
                    source = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                if (source != null) {
                    bitmap = Bitmap.createScaledBitmap(source, 150, 150, true);
                    new StringBuilder().append("Logo\u7f29\u7565\u56fe\u4e0b\u8f7d\u6210\u529f: ")
                            .append(bitmap.getWidth()).append("x").append(bitmap.getHeight());
                }
            } catch (Exception e) {
                new StringBuilder().append("\u4e0b\u8f7dLogo\u5931\u8d25: ").append(e.getMessage());
            }
        }
        // With no bitmap, setShareLogoBitmap is skipped.
        if (bitmap != null) {
            ShareUtils.newInstance().setShareLogoBitmap(bitmap);
        }
        runOnUiThread(() -> showSharePanel());
    }

    /**
     * Loads the hole's fairway image and sequences what depends on it. While loading, hole buttons
     * and track clicks are detached and map layers hidden so input cannot act on a half-built
     * hole; on success the bitmap is scaled, drawLine redoes the mapping for the current indices
     * and score and page are restored; on failure the retry icon appears and the score state is
     * still refreshed.
     */
    private void loadImage(final RelativeLayout pl_image, final ImageView aaaaaImageView, final Hole hole) {
        ImageLoader.getInstance().loadImage(AppConfig.getOssUrl(mMatchScore.Match.CourseId) + hole.HoleJpg, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                CommonUtils.logDebug("testz start");
                // skipType reattaches these after both a finished and a failed load.
                getSandHoleLast(PlayballMFairwayMeasureA.this).setOnClickListener(null);
                getSandHoleNext(PlayballMFairwayMeasureA.this).setOnClickListener(null);

                mHoleScore = mPresenter.getHoleScore();
                aaaaaImageView.setVisibility(View.INVISIBLE);
                getRangingView(PlayballMFairwayMeasureA.this).setVisibility(View.INVISIBLE);
                mTrackView.setVisibility(View.INVISIBLE);
                getMLoading(PlayballMFairwayMeasureA.this).setVisibility(View.VISIBLE);
                getIvAgainRead(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                invokeSetTrackClick(PlayballMFairwayMeasureA.this, null);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                getMLoading(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                getIvAgainRead(PlayballMFairwayMeasureA.this).setVisibility(View.VISIBLE);
                // mPresenter is null after onDestroy; a late failure then leaves the UI alone.
                if (null != mPresenter) {
                    mHoleScore = mPresenter.getHoleScore();
                    resetRecordDate();
                    skipType();
                    invokeSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, isPageIsRecord(PlayballMFairwayMeasureA.this));
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                getMLoading(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                getIvAgainRead(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                getRangingView(PlayballMFairwayMeasureA.this).setVisibility(View.VISIBLE);
                aaaaaImageView.setVisibility(View.VISIBLE);
                mTrackView.setVisibility(View.VISIBLE);
                invokeSetTrackClick(PlayballMFairwayMeasureA.this, PlayballMFairwayMeasureA.this);
                // The scaled bitmap is kept in fairway, whose size onTrackViewReduce reads.
                callHandFairwayControl(PlayballMFairwayMeasureA.this, pl_image, aaaaaImageView, hole, loadedImage);
                callDrawLine(PlayballMFairwayMeasureA.this, getImageWith(PlayballMFairwayMeasureA.this),
                        getImageHeight(PlayballMFairwayMeasureA.this),
                        callGetHole(PlayballMFairwayMeasureA.this, currentBranchIndex, currentHoleIndex));
                // the hole now shown (a hole picked meanwhile is the presenter's current one)
                mHoleScore = mPresenter.getCurrentHoleScore(mPresenter.getCurrentHoleIndex());
                // resetRecordDate loads the wheels from the fresh mHoleScore, then skipType turns
                // on tracking and enters the track view.
                resetRecordDate();
                skipType();
                invokeSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, isPageIsRecord(PlayballMFairwayMeasureA.this));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                getMLoading(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                invokeSwitchRecordOrMeasure(PlayballMFairwayMeasureA.this, isPageIsRecord(PlayballMFairwayMeasureA.this));
            }
        });
    }

    /**
     * Shows the green for cup position i of the current hole in gMapDialog. The choice row appears
     * only for a hole with more than one cup position, and without network the dialog stays closed
     * and a toast is shown.
     */
    private void loadingGreenImage(int i) {
        String url = AppConfig.getOssUrl(mMatchScore.Match.CourseId) + getHole(currentBranchIndex, currentHoleIndex).Pos.get(i).view;
        if (getHole(currentBranchIndex, currentHoleIndex).Pos.size() > 1) {
            radioGroup_green.setVisibility(View.VISIBLE);
        } else {
            radioGroup_green.setVisibility(View.GONE);
        }
        if (CommonUtils.isNetworkAvailable(this)) {
            ImageLoader.getInstance().displayImage(url, iv_green_image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    getMLoadingGreen(PlayballMFairwayMeasureA.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    getMLoadingGreen(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    getMLoadingGreen(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    getMLoadingGreen(PlayballMFairwayMeasureA.this).setVisibility(View.GONE);
                }
            });
            gMapDialog.show();
        } else {
            ToastUtils.showToastResId(this, R.string.TipNoNetwork);

        }
    }

    public static void setPyIndex(PlayballMFairwayMeasureA activity, int pyIndex) {
        activity.pyIndex = pyIndex;
    }

    public static void callAddNFCNotifyReceive(PlayballMFairwayMeasureA activity) {
        activity.addNFCNotifyReceive();
    }

    public static void callCheckDotOverlapWithDistanceList(PlayballMFairwayMeasureA activity) {
        activity.checkDotOverlapWithDistanceList();
    }

    /**
     * Like getDateAndPackage, but a changed value also sets isClickConfirm, which the other two
     * packers read to treat the score as altered.
     */
    private void onClickConfirmGetDate() {
        isWheel = true;
        Logger.errorLong(TAG,
                "getDateAndPackage:-----" + mHoleScore.FairwayId + "--"
                        + mHoleScore.Score + "--" + mHoleScore.Putting
                        + "--" + mHoleScore.Penalty + "--" + mHoleScore.DA);

        String score =totals.get(wheel_playball_total.getCurrentItem());
        String push = pushs.get(wheel_playball_push.getCurrentItem());
        String punish= punishs.get(wheel_playball_punish.getCurrentItem());
        // Subtracting the negated putt count adds it: score 5 with 2 putts gives 7, which is
        // compared with par − 2.
        int shot = Integer.parseInt(score) - (-Integer.parseInt(push));
        if (Integer.parseInt(mHoleScore.Par)-2 >= shot) {
            mHoleScore.Gir="1";
        } else {
            mHoleScore.Gir="0";
        }
        // Round-wide index, e.g. back branch hole 3 after a 9-hole front gives 12 and Serial "13".
        int index = currentBranchIndex == 0 ? currentHoleIndex : branchList.get(0).Hole.size() + currentHoleIndex;
        if (score.equals(mHoleScore.Score) && push.equals(mHoleScore.Putting) && punish.equals(mHoleScore.Penalty) && Integer.toString(da).equals(mHoleScore.DA)) {
            mHoleScore.isAlter = false;
        } else {
            mHoleScore.isAlter = true;
            mHoleScore.isClickConfirm = true;

        }
        mHoleScore.Score = score;
        mHoleScore.Putting = push;
        mHoleScore.Penalty = punish;

        mHoleScore.recordType=1;
        if("3".equals(mHoleScore.Par)){
            mHoleScore.DA=Integer.toString(0);
        }else {
            mHoleScore.DA=Integer.toString(da);
        }
        mHoleScore.Serial=Integer.toString(index+1);
        mHoleScore.ClubsType="";
        mHoleScore.uploadType=2;
        Logger.errorLong(TAG,
                "getDateAndPackage:" + mHoleScore.FairwayId + "--"
                        + mHoleScore.Score + "--" + mHoleScore.Putting
                        + "--" + mHoleScore.Penalty + "--" + mHoleScore.DA +"---"+mHoleScore.Serial +"===="+mHoleScore.isAlter);
    }

    /**
     * Request code 0 falls to the default case in onActivityResult, which does nothing.
     */
    private void openGpsSettings() {
        ToastUtils.showToastResId(this, R.string.match_score_card_tip_open_gps);
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 0);
    }

    public static void callDrawLine(PlayballMFairwayMeasureA activity, int w, int h, Hole hole) {
        activity.drawLine(w, h, hole);
    }

    public static Hole callGetHole(PlayballMFairwayMeasureA activity, int holeIndex, int drawIndex) {
        return activity.getHole(holeIndex, drawIndex);
    }

    public static void callHandFairwayControl(PlayballMFairwayMeasureA activity, View pl_image, ImageView aaaaaImageView, Hole hole, Bitmap loadedImage) {
        activity.handFairwayControl(pl_image, aaaaaImageView, hole, loadedImage);
    }

    /**
     * Clears the highlight of the hole being left; callers then move the indices and highlight the
     * new hole.
     */
    private void rebuildQuickData() {
        if (currentBranchIndex == 0) {
            holeNameFront.get(currentHoleIndex).highlighted = false;
        } else {
            holeNameBehind.get(currentHoleIndex).highlighted = false;
        }
    }

    /**
     * Points the presenter at recordIndex and loads that hole's score into the record wheels. An
     * unscored hole starts at par strokes (total index par − 1), no putts or penalties and
     * open-type item 1 with da 1, e.g. par 4 gives total index 3, "4". A scored hole shows its
     * stored values.
     */
    private void resetRecord() {
        mPresenter.setCurrentHoleIndex(recordIndex);
        recordHoleScore = mPresenter.getCurrentHoleScore(recordIndex);
        mHoleScore =recordHoleScore;
        if (recordHoleScore.Score == null || "".equals(recordHoleScore.Score)||"0".equals(recordHoleScore.Score)) {
            wheel_playball_total.setCurrentItem(Integer.parseInt(mPresenter.holeList.get(recordIndex).HolePar) - 1);
            wheel_playball_push.setCurrentItem(0);
            wheel_playball_punish.setCurrentItem(0);
            if (da != 1) {
                isRadio = true;
            }
            rg_playball_record_open_type.setCurrentItem(1);
            da = 1;
            pyIndex = 1;
        } else {
            wheel_playball_total.setCurrentItem(Integer.parseInt(mHoleScore.Score) - 1);
            if (recordHoleScore.Putting == null) {
                recordHoleScore.Putting = "0";
            }
            wheel_playball_push.setCurrentItem(Integer.parseInt(recordHoleScore.Putting));
            wheel_playball_punish.setCurrentItem(Integer.parseInt(recordHoleScore.Penalty));
            // Only DA −1, 1 and −2 move the open-type wheel (items 0, 1, 2); any other value
            // leaves the wheel and da unchanged.
            int recordDa =Integer.parseInt(recordHoleScore.DA);
            switch (recordDa) {
                case -1:
                    if (da != -1) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(0);
                    break;
                case 1:
                    if (da != 1) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(1);
                    break;
                case -2:
                    if (da != -2) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(2);
                    break;
            }
        }
        onSelectedRecord(recordHoleScore);
    }

    /**
     * Loads mHoleScore into the record wheels the way resetRecord does; an unscored hole uses
     * holeList's par at currentHoleIndex, so holeList must already point at the current branch.
     */
    private void resetRecordDate() {

        if (mHoleScore.Score == null || "".equals(mHoleScore.Score)||"0".equals(mHoleScore.Score)) {
            wheel_playball_total.setCurrentItem(Integer.parseInt(holeList.get(currentHoleIndex).HolePar) - 1);
            wheel_playball_push.setCurrentItem(0);
            wheel_playball_punish.setCurrentItem(0);
            if (da != 1) {
                isRadio = true;
            }
            rg_playball_record_open_type.setCurrentItem(1);
            da = 1;
            pyIndex = 1;
        } else {
            wheel_playball_total.setCurrentItem(Integer.parseInt(mHoleScore.Score) - 1);
            if (mHoleScore.Putting == null) {
                mHoleScore.Putting = "0";
            }
            // a hole scored from its shots (the track) has no penalty or DA yet
            if (mHoleScore.Penalty == null) {
                mHoleScore.Penalty = "0";
            }
            if (mHoleScore.DA == null) {
                mHoleScore.DA = "0";
            }
            wheel_playball_push.setCurrentItem(Integer.parseInt(mHoleScore.Putting));
            wheel_playball_punish.setCurrentItem(Integer.parseInt(mHoleScore.Penalty));
            int scoreDa =Integer.parseInt(mHoleScore.DA);
            switch (scoreDa) {
                case -1:
                    if (da != -1) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(0);
                    break;
                case 1:
                    if (da != 1) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(1);
                    break;
                case -2:
                    if (da != -2) {
                        isRadio = true;
                    }
                    rg_playball_record_open_type.setCurrentItem(2);
                    break;
            }
        }
    }

    public static boolean callHasValidPointsSafe(PlayballMFairwayMeasureA activity) {
        return activity.hasValidPointsSafe();
    }

    /**
     * Restarts the one idle timer: removing message 30 first means only the latest interaction
     * counts.
     */
    private void sendDelayedFor30() {
        handlerFor30.removeMessages(30);
        Logger.errorLong("AAA", "\u79fb\u9664\u4e0a\u6b21\u53d1\u9001\u65f6\u7684Delayed\u503c...");
        handlerFor30.sendEmptyMessageDelayed(30, 30000L);
    }

    /**
     * Sets rangingView.dragging; each call site pairs it with disableGpsFollowing when GPS is on.
     */
    private void setBallisBlue(boolean boo) {
        rangingView.dragging = boo;
    }

    /**
     * Names in branchList order, taken from branches that match the round's front or back id;
     * index 0 is the front title, index 1 the back title. A null result from getLocalHoleList
     * makes the loop throw, which onCreate rules out before initView.
     */
    private void setBranchNameList() {
        branchList = getLocalHoleList();

        branchName = new ArrayList<>();
        for (int i = 0; i < branchList.size(); i++) {
            String branchId = branchList.get(i).BranchId;
            if ((frontBranchId != null && frontBranchId.equals(branchId))
                    || (behindBranchId != null
                    && !"".equals(behindBranchId) && behindBranchId
                    .equals(branchId))) {
                branchName.add(branchList.get(i).BranchName);
            }
        }
    }


    /**
     * holeList is the current branch's holes; updateHoleName repoints it on every hole change.
     */
    private void setCurrentHoleList() {
        holeList = branchList.get(currentBranchIndex).Hole;
    }

	/**
	 * Branch 0 fills the front rows and every later branch the back rows; each list is padded with
	 * blank rows up to 10. Nine front holes give nine names and one blank; more than ten leaves no
	 * padding.
	 */
	private void setHoleNameList(){
		holeNameFront = new ArrayList<>();
		holeNameBehind = new ArrayList<>();
		for(int i = 0 ; i< branchList.size(); i++){
			if(i==0){
				for(int j=0;j<branchList.get(0).Hole.size();j++){
					holeNameFront.add(new HoleRow(branchList.get(0).Hole.get(j).HoleName,false));
				}
				int blankRows=10 - holeNameFront.size();
				for(int k=0;k<blankRows;k++){
					holeNameFront.add(new HoleRow("",false));
				}

			}else{
				for(int m=0;m<branchList.get(i).Hole.size();m++){
					holeNameBehind.add(new HoleRow(branchList.get(i).Hole.get(m).HoleName,false));
				}
				int blankRows=10 - holeNameBehind.size();
				for(int l=0;l<blankRows;l++){
					holeNameBehind.add(new HoleRow("",false));
				}

			}
		}
	}
	/**
	 * Shows the pressure button only when asked to and the course enables it (pressureConfig[0] ==
	 * 1).
	 */
	private void setPressureVisible(boolean isVisible)
	{
		if (isVisible) {
			if (pressureConfig[0] == 1) {
				ll_pressure.setVisibility(View.VISIBLE);
			} else {
				ll_pressure.setVisibility(View.GONE);
			}
		} else {
			ll_pressure.setVisibility(View.GONE);
		}
	}
	/**
	 * Highlights the current hole, loads scores into the grids and opens the quick dialog. The
	 * front grid takes scorecard entries 0..8 and, when there are more than 9, the back grid takes
	 * 9..17, building its adapter on demand; otherwise an existing back grid is removed. subList
	 * needs at least 9 entries, and 18 for the back.
	 */
	private void setQuickIndex(){
		sendDelayedFor30();
		if(currentBranchIndex == 0){
			holeNameFront.get(currentHoleIndex).highlighted=true;
		}else{
			holeNameBehind.get(currentHoleIndex).highlighted=true;
		}
		frontAdapter.setScores(mPresenter.getScorecardList().subList(0,9));
		if(currentBranchIndex == 0) {
			// The open hole's cell shows mHoleScore's score rather than the scorecard entry.
			frontAdapter.setScore(currentHoleIndex, mHoleScore.Score);
		}
		frontAdapter.setRows(holeNameFront);
		tv_playball_out.setText(branchName.get(0));
		frontAdapter.notifyDataSetChanged();
		if(mPresenter.getScorecardList().size()> 9){
			if(behindAdapter==null && behindBranchId!=null && !"".equals(behindBranchId) && !"0".equals(behindBranchId)){
				view_line.setVisibility(View.VISIBLE);
				tv_playball_in.setText(branchName.get(1));
				behindAdapter = new HoleScoreAdapter(holeNameBehind,this);
				gv_behind.setAdapter(behindAdapter);
				gv_behind.setVisibility(View.VISIBLE);
			}
			tv_playball_in.setText(branchName.get(1));
			behindAdapter.setScores(mPresenter.getScorecardList().subList(9,18));
			if(currentBranchIndex == 1) {
				behindAdapter.setScore(currentHoleIndex, mHoleScore.Score);
			}
			behindAdapter.setRows(holeNameBehind);
			behindAdapter.notifyDataSetChanged();
		}else{
			if(behindAdapter!=null){
				view_line.setVisibility(View.GONE);
				gv_behind.setVisibility(View.GONE);
				gv_behind.setAdapter(null);
				behindAdapter=null;
			}
		}


		quickDialog.show();
	}

	private void setSateOff() {
		iv_device.setBackgroundResource(R.drawable.device_off);
	}

	private void setSateOn() {
		iv_device.setBackgroundResource(R.drawable.device_on);
	}

	/**
	 * null detaches the record and revoke buttons while an image loads; loadImage reattaches this
	 * activity when the load finishes.
	 */
	private void setTrackClick(View.OnClickListener listener) {
		btn_playball_record.setOnClickListener(listener);
		m_revoke.setOnClickListener(listener);
	}

	/**
	 * Finds the record and revoke buttons and the drawer's track list; list taps open the point
	 * for editing through PointListItemClickListener.
	 */
	private void setUpTrackView() {
		btn_playball_record = ((Button) findViewById(R.id.btn_playball_record));
		btn_playball_record.setOnClickListener(this);
		drawerView = this.findViewById(R.id.layout_gif);
		record_listview = this.drawerView.findViewById(R.id.listview_record);
		m_revoke = findViewById(R.id.btn_revoke);
		m_revoke.setOnClickListener(this);
		record_listview.setOnItemClickListener(new PointListItemClickListener());

	}
	/**
	 * Builds the club wheel dialog shown by onShowWheel. It reads mPresenter.getFagan() and
	 * wiAdapter, so it runs after getIntentData and initRecord.
	 */
	private void setUpWheelView(){

		mInflater = LayoutInflater.from(this);
		popup =	mInflater.inflate(R.layout.m_fairway_measure_dialog, null);

		RelativeLayout rl_cancel = (RelativeLayout)popup.findViewById(R.id.rl_fairway_measures_wheel_blank);
		rl_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing without confirming drops a newly placed point by removing its tag; an
				// edited point (isEdit) is kept.
				if(!isEdit(PlayballMFairwayMeasureA.this)){
					mPresenter.doRemoveTag();
				}
				getTrackWheelDialog(PlayballMFairwayMeasureA.this).dismiss();
			}
		});


		trackWheelDialog = DialogFactory.createDialog(this,
				popup, Gravity.BOTTOM,1.0,0.0);
		// Back or outside cancel follows the same rule as the blank area.
		trackWheelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(!isEdit(PlayballMFairwayMeasureA.this)){
					mPresenter.doRemoveTag();
				}
			}
		});
		trackWheelDialog.getWindow().setWindowAnimations(
				R.style.bottomInAndOut);

		mw_record = (TextView) popup.findViewById(R.id.tv_max_swing_speed);
		mw_hole = (TextView) popup.findViewById(R.id.tv_max_club_speed);
		mw_par = (TextView) popup.findViewById(R.id.tv_launch_angle);

		mw_ok = (ImageButton) popup.findViewById(R.id.mw_ok);
		mw_cancel = (ImageButton) popup.findViewById(R.id.mw_cancel);

		mw_ok.setOnClickListener(this);
		mw_cancel.setOnClickListener(this);

		m_wheel_gan_type = (MyWheelView) popup
				.findViewById(R.id.const_ganxh);
		m_wheel_gan_xh = (MyWheelView) popup.findViewById(R.id.wiper_wheel);
		m_wheel_py = (MyWheelView)popup.findViewById(R.id.wheel_py);
		m_label_py = (TextView)popup.findViewById(R.id.tv_avrg);
		m_label_gan_xh = (TextView) popup.findViewById(R.id.tv_lie_angle);

		m_wheel_fagan = (MyWheelView)popup.findViewById(R.id.club_wheel);//发杆
		m_wheel_gan_type.setIndicatorStyle(
				1, R.drawable.w_bg);
		m_wheel_gan_xh.setIndicatorStyle(
				1, R.drawable.w_bg);
		m_wheel_fagan.setIndicatorStyle(
				1, R.drawable.w_bg);
		m_wheel_py.setIndicatorStyle(
				1, R.drawable.w_bg);

		// The open-type wheel here shares wiAdapter with the record dialog; its stop position
		// becomes pyIndex for mw_ok.
		m_wheel_py.setViewAdapter(wiAdapter);
		m_wheel_py.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(MyWheelView wheel) {
			}

			@Override
			public void onScrollingFinished(MyWheelView wheel) {
				setPyIndex(PlayballMFairwayMeasureA.this, getMWheelPy(PlayballMFairwayMeasureA.this).getCurrentItem());
			}
		});
		//发杆
		StringWheelAdapter fadapter=new StringWheelAdapter(this,this.mPresenter.getFagan());
		m_wheel_fagan.setViewAdapter(fadapter);
		ClubWheelAdapter ghAdapter = new ClubWheelAdapter(this,
				ClubUtils.clubs);
		m_wheel_gan_type.setViewAdapter(ghAdapter);
		// The model wheel starts with the first club type's names, matching the type wheel's
		// default item 0.
		StringWheelAdapter sAdapter = new StringWheelAdapter(this,ClubUtils.clubs.get(0).name);
		m_wheel_gan_xh.setViewAdapter(sAdapter);
		m_wheel_gan_type.addScrollingListener(new WheelScrollListener() {

			@Override
			public void onScrollingStarted(MyWheelView wheel) {

			}

			@Override
			public void onScrollingFinished(MyWheelView wheel) {
				int index = getMWheelGanType(PlayballMFairwayMeasureA.this).getCurrentItem();
				Clubs c=ClubUtils.clubs.get(index);
				StringWheelAdapter sAdapter = new StringWheelAdapter(
						PlayballMFairwayMeasureA.this,c.name);
				getMWheelGanXh(PlayballMFairwayMeasureA.this).setViewAdapter(sAdapter);
				// Club type 3 uses the hole label and starts at model item 1; the others use the
				// config label and item 0.
				if(c.type==3){
					getMLabelGanXh(PlayballMFairwayMeasureA.this).setText(R.string.club_hole);
					getMWheelGanXh(PlayballMFairwayMeasureA.this).setCurrentItem(1);
				}else{
					getMLabelGanXh(PlayballMFairwayMeasureA.this).setText(R.string.club_config);
					getMWheelGanXh(PlayballMFairwayMeasureA.this).setCurrentItem(0);
				}

			}
		});
	}

	/**
	 * Shares a replay page for this round. Both match and player ids are required; the link
	 * carries them as query values, the title is player name plus course name, ShareUtils is reset
	 * before the new content is set, and the logo download and panel run on a new thread.
	 */
	private void shareH5Link() {
		if (mMatchScore == null || mMatchScore.Match == null) {
			Log.e(TAG, "分享失败: matchScore为空");
			return;
		}
		
		String matchId = mMatchScore.Match.Id;
		String playerId = mMatchScore.Match.PlayerId;
		
		Log.i(TAG, "分享比赛: matchId=" + matchId + ", playerId=" + playerId);
		
		// Both ids go into the link, so the share stops here with a log when either is missing.
		if (matchId == null || matchId.isEmpty() || playerId == null || playerId.isEmpty()) {
			Log.e(TAG, "分享失败: matchId或playerId为空");
			return;
		}
		
		// 构造H5回放链接
		String shareUrl = "https://live.replay.example/replay/scorecard"
				+ "?type=solo"
				+ "&match_id=" + matchId
				+ "&player_id=" + playerId;
		
		// 获取课程名称
		String courseName = mMatchScore.Match.courseName;
		if (courseName == null) {
			courseName = "";
		}
		
		// 获取球员名称
		String playerName = mPlayer != null && mPlayer.Name != null ? mPlayer.Name : "";
		
		// 构造标题：球员名 + 球场名 + 比赛
		String title = playerName + courseName + " 比赛";
		
		// The reset comes before the new title, text and link are set, and the logo is loaded
		// after both.
		Log.i(TAG, "分享URL: " + shareUrl + ", 标题: " + title);
		
		// 先重置ShareUtils
		ShareUtils.newInstance().destroy();
		
		// 使用分享工具
		ShareUtils.newInstance().setShareInf(
			title,
			"点击查看我的比赛轨迹回放",
			shareUrl,
			null
		);
		
		// 在新线程中执行分享
		new Thread(() -> loadShareLogoAndShow()).start();
	}

	private void showDrawerGuide() {
	}

	private void showGuide() {
	}

	/**
	 * Offers to upload the player's position for the current hole; with no fix yet (both 0) it
	 * shows a network error toast instead of calling the server.
	 */
	private void showPressureDialog()
	{
		new AlertDialog.Builder(this)
			.setMessage(R.string.upload_athmospheric_pressureMessage)
			.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (getLongitude(PlayballMFairwayMeasureA.this) == 0 && getLatitude(PlayballMFairwayMeasureA.this) == 0) {
						ToastUtils.showToastText(PlayballMFairwayMeasureA.this, getString(R.string.error_network2));
					} else {
						ManageAction handler = ManageAction.newInstance();
						handler.upWaiting(new NetworkCallback<String>() {

							@Override
							public void onSuccess(String rs) {
								ToastUtils.showToastText(PlayballMFairwayMeasureA.this, getString(R.string.upload_athmospheric_pressure_success));
							}

						}, mPlayer.Id,mPresenter.getCourseId(),mPresenter.getHoleScore().FairwayId,getLongitude(PlayballMFairwayMeasureA.this) + "",getLatitude(PlayballMFairwayMeasureA.this) + "");
					}
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.show();
	}

	/**
	 * A first argument of 9 returns without asking the presenter to switch.
	 */
	private void showQuickHole(int branchIndex, int holeIndex){
		if(branchIndex==9){
			return;
		}
		mPresenter.doQuickHole(branchIndex,holeIndex);
	}
	/**
	 * On OK the presenter's doRevokeRecord runs and the score label is refreshed; cancel does
	 * nothing.
	 */
	private void showRevokeAlert() {
		AlertDialogHelper.showConfirmDialog(this, R.string.alert_tips, R.string.alert_clean_prev, R.string.ok, new AlertDialogHelper.ConfirmListener() {
			@Override
			public void clickOk() {
				mPresenter.doRevokeRecord();
				setCurrentScore();
			}

			//do nothing
			@Override
			public void clickCancel() {}
		});
	}

	/**
	 * Pushes the content right by the drawer width times slideOffset (1 − (1 − s) equals s); a 600
	 * px drawer half open shifts it 300 px. Scales stay at 1, so the content moves without
	 * shrinking.
	 */
	private void slideAnim(View drawerView, float slideOffset) {
		View contentView = drawer_layout.getChildAt(0);
		ViewHelper.setScaleX(drawerView, 1.0f);
		ViewHelper.setScaleY(drawerView, 1.0f);
		ViewHelper.setTranslationX(contentView, drawerView.getMeasuredWidth() * (1 - (1 - slideOffset)));
		ViewHelper.setPivotX(contentView, 0);
		ViewHelper.setPivotY(contentView, contentView.getMeasuredHeight() / 2);
		contentView.invalidate();
		ViewHelper.setScaleX(contentView, 1.0f);
		ViewHelper.setScaleY(contentView, 1.0f);
	}

	/**
	 * Shows the record page (track bar, device button, track view, menu and back buttons) or the
	 * measure page, highlights the chosen tab and tells rangingView whether to draw its line. The
	 * choice is kept in pageIsRecord for later image loads.
	 */
	private void switchRecordOrMeasure(boolean pageIsRecord) {
		this.pageIsRecord = pageIsRecord;
		int visibility = pageIsRecord ? View.VISIBLE : View.GONE;
		ll_track_bottom.setVisibility(visibility);
		iv_device.setVisibility(visibility);
		mTrackView.setVisibility(visibility);
		rangingView.setRangingViewLine(pageIsRecord);
		int selectedColor = Color.parseColor("#0f2406");
		if (pageIsRecord) {
			iv_playball_left.setVisibility(View.VISIBLE);
			iv_playball_back.setVisibility(View.VISIBLE);
			tv_record.setTextColor(selectedColor);
			tv_record.setBackgroundResource(R.drawable.track_switch_selected_bg);
			tv_measure.setTextColor(Color.WHITE);
			tv_measure.setBackgroundResource(0);
		} else {
			iv_playball_left.setVisibility(View.INVISIBLE);
			iv_playball_back.setVisibility(View.INVISIBLE);
			tv_measure.setTextColor(selectedColor);
			tv_measure.setBackgroundResource(R.drawable.track_switch_selected_bg);
			tv_record.setTextColor(Color.WHITE);
			tv_record.setBackgroundResource(0);
		}
	}
	/**
	 * Feeds onLocation a moving fix: longitude grows by 0.00002 degrees per call at a fixed
	 * latitude and returns to its start after 50 calls.
	 */
	private void test() {
		Location mLocation = new Location("gps");
		mLocation.setLongitude(mLongitude);
		mLocation.setLatitude(39.9787865);
		onLocation(mLocation);
		counts++;
		mLongitude = mLongitude + 0.00002;
		if (counts == 50) {
			counts = 0;
			mLongitude = 116.28822;
		}
	}
	/** testing code end **/

	private void triggerQuickPositioning() {
		// Jumps to the hole nearest the current fix. It gives up while there is no course, no fix,
		// the drawer is open or the last automatic switch was under 10 s ago;
		// needsInitialQuickPositioning is cleared only past these guards, so an early call stays
		// pending for the next onLocation or the onResume retry.
		if (branchList == null || branchList.isEmpty()) {
			return;
		}
		if (latitude == 0 && longitude == 0) {
			return;
		}
		if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastAutoSwitchTime < 10000L) {
			return;
		}
		Location location = new Location("quick");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		HoleLocator.HoleMatch match = autoSwitchHole.findClosestHole(this, location, branchList, currentBranchIndex, currentHoleIndex);
		// switch only when the closest hole differs from the current one
		if (match != null && (currentHoleIndex != match.holeIndex || currentBranchIndex != match.branchIndex)) {
			// The new time starts the 10 s gap shared with onLocation's automatic switching.
			lastAutoSwitchTime = now;
			currentHoleIndex = match.holeIndex;
			currentBranchIndex = match.branchIndex;
			branLocatin = currentBranchIndex;
			holeLocatin = currentHoleIndex;
			// Tracked rounds save the outgoing hole through the presenter before the new image
			// load changes the current hole.
			if (mMatchScore.track) {
				mPresenter.saveScoreBySwitchHole();
			}
			loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
			updateHoleName(currentBranchIndex, currentHoleIndex);
		}
		// Reached with or without a switch: a match on the current hole still counts as
		// positioned.
		needsInitialQuickPositioning = false;
		cancelQuickPositionRetry();
	}

	/**
	 * Jumps to a random hole: branch 1 only when there is a back id, hole 0..8. It saves the
	 * score, loads the hole and closes the record dialog if open.
	 */
	private void testAutoSwitchHole() {
		int randomBranch = 0;
		if (behindBranchId != null && !"".equals(behindBranchId)) {
			randomBranch = (int) (Math.random() * 2);
		}
		int holeIndex = (int) (Math.random() * 9);
		currentBranchIndex = randomBranch;
		currentHoleIndex = holeIndex;
		mPresenter.saveScoreBySwitchHole();
		loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
		updateHoleName(currentBranchIndex, currentHoleIndex);
		if(recordDialog.isShowing()) {
			recordDialog.dismiss();
			isWheel = false;
		}
	}

	public static void invokeInsertAdd(PlayballMFairwayMeasureA instance) {
		instance.insertAdd();
	}

	public static void invokeInitDevice(PlayballMFairwayMeasureA instance) {
		instance.initDevice();
	}

	/**
	 * Tapping a track list row opens that point in the club wheel for editing; isEdit is set first
	 * so cancelling keeps the point.
	 */
	public final class PointListItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override  
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			setIsEdit(PlayballMFairwayMeasureA.this, true);
			mPresenter.doGetCurrentPointFromItem(position);
			ActionRegistry.getEventLogAction().getMessage(PlayballMFairwayMeasureA.this,null,"2012.6.1.8");
		}
	} //收起距离列表大块区域

    /**
     * Shows the name and par of the given hole on both the measure and the record view.
     */
    private void updateHoleName(int branchIndex, int holeIndex) {
        // Also repoints holeList at this branch, which resetRecordDate indexes by
        // currentHoleIndex.
        holeList = branchList.get(branchIndex).Hole;
        Hole currentHole = holeList.get(holeIndex);
        String holeName = currentHole.HoleName;
        tv_fairway_course_name.setText(holeName);
        tv_fairway_par_content.setText("PAR " + currentHole.HolePar);

        tv_record_hole.setText(holeName);
        tv_record_par.setText("PAR " + currentHole.HolePar);
    }

    /**
     * Moves the presenter first, then mirrors the step in the activity's indices: next hole in the
     * branch, first hole of the next branch at a branch end, and branch 0 hole 0 after the last
     * hole of the last branch. A 9 + 9 round at branch 1 hole 8 wraps to branch 0 hole 0.
     */
    private void updateNextHole() {
        mPresenter.doNextHole();

        sendDelayedFor30();

        rebuildQuickData();
        if (currentBranchIndex == branchList.size() - 1) {
            if (currentHoleIndex == branchList.get(currentBranchIndex).Hole
                    .size()
                    - 1) {
                currentBranchIndex = 0;
                currentHoleIndex = 0;
            } else if (currentHoleIndex < branchList.get(currentBranchIndex).Hole
                    .size()
                    - 1) {
                currentHoleIndex++;
            }
        } else if (currentBranchIndex <= branchList.size() - 1) {
            if (currentHoleIndex < branchList.get(currentBranchIndex).Hole
                    .size() - 1) {
                currentHoleIndex++;
            } else if (currentHoleIndex == branchList.get(currentBranchIndex).Hole
                    .size()
                    - 1) {
                currentBranchIndex++;
                currentHoleIndex = 0;
            }
        }

        loadImage(include_image, imageview_main,
                getHole(currentBranchIndex, currentHoleIndex));
        // With GPS on, the icon and ranging view are set as when location is switched on from the
        // GPS icon.
        if (getGPSstatus()) {
            iv_gps_state_icon.setBackgroundResource(R.drawable.gps_on);
            setBallisBlue(true);
            rangingView.disableGpsFollowing();
        }

        updateHoleName(currentBranchIndex, currentHoleIndex);
    }

    /**
     * Record dialog next: the presenter moves, recordIndex follows its index, and the labels and
     * wheels reload for that hole.
     */
    private void updateNextHole2() {
        mPresenter.doNextHole();
        recordIndex = mPresenter.getCurrentHoleIndex();
        updateRecordInf();
        switchRecordOrMeasure(pageIsRecord);
    }


    /**
     * Mirror of updateNextHole: one hole back, from hole 0 to the previous branch's last hole, and
     * from branch 0 hole 0 to the last hole of the last branch.
     */
    private void updatePreHole() {
        mPresenter.doLastHole();

        sendDelayedFor30();

        rebuildQuickData();
        if (currentBranchIndex == 0 && currentHoleIndex == 0) {
            currentBranchIndex = branchList.size() - 1;
            currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
        } else if (currentBranchIndex > 0 && currentHoleIndex == 0) {
            currentBranchIndex--;
            currentHoleIndex = branchList.get(currentBranchIndex).Hole.size() - 1;
        } else {
            currentHoleIndex--;
        }

        loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
        if (getGPSstatus()) {
            iv_gps_state_icon.setBackgroundResource(R.drawable.gps_on);
            setBallisBlue(true);
            rangingView.disableGpsFollowing();
        }

        updateHoleName(currentBranchIndex, currentHoleIndex);
    }

    /**
     * Record dialog previous, mirroring updateNextHole2.
     */
    private void updatePreHole2() {
        mPresenter.doLastHole();
        recordIndex = mPresenter.getCurrentHoleIndex();
        updateRecordInf();
        switchRecordOrMeasure(pageIsRecord);
    }

    /**
     * Switches to the hole picked in the quick grid: the old highlight is cleared, the indices
     * move, the new cell is highlighted, the dialog closes and the hole loads.
     */
    private void updateQuickDialog(int branchIndex, int holeIndex) {
        rebuildQuickData();
        currentBranchIndex = branchIndex;
        currentHoleIndex = holeIndex;
        if (branchIndex == 0) {
            holeNameFront.get(holeIndex).highlighted = true;
        } else {
            holeNameBehind.get(holeIndex).highlighted = true;
        }

        quickDialog.dismiss();
        updateHoleName(currentBranchIndex, currentHoleIndex);
        loadImage(include_image, imageview_main,
                getHole(currentBranchIndex, currentHoleIndex));
        if (getGPSstatus()) {
            iv_gps_state_icon.setBackgroundResource(R.drawable.gps_on);
            setBallisBlue(true);
            rangingView.disableGpsFollowing();
        }
    }

    /**
     * Shows the record dialog's hole name and par from the presenter's score for recordIndex and
     * stores that index on the match as recordHole; par 3 hides the open-type row.
     */
    private void updateRecordI() {
        mMatchScore.Match.recordHole = recordIndex;
        recordHoleScore = mPresenter.getCurrentHoleScore(recordIndex);
        tv_playball_record_branch.setText(recordHoleScore.holeName);
        tv_playball_record_par.setText(" PAR " + recordHoleScore.Par);
        if ("3".equals(recordHoleScore.Par)) {
            wheel_py_ll.setVisibility(View.GONE);
        } else {
            wheel_py_ll.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Labels first, then the wheels, so resetRecord works on the same recordIndex.
     */
    private void updateRecordInf() {
        updateRecordI();
        resetRecord();
    }
    /**
     * pro is the distance from the ranging view; the tee list is rebuilt from the hole's tees.
     */
    private void updateTeeData(int pro, Hole hole) {
        tv_group_num.setText(Integer.toString(pro));
        ex_itemList.clear();
        ex_itemList.addAll(hole.Tee);
        mTeesAdapter.notifyDataSetChanged();

        // A hole change brings back panels that were hidden for overlap.
        if(isDistanceListCollapsed){ //切换洞时距离列表展示出来
            isDistanceListCollapsed = false;
            if(ll_playball_bg != null){
                ll_playball_bg.setVisibility(View.VISIBLE);
            }
            if(lv_tee != null){
                lv_tee.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Sends the match's NfcId to the device through the service: the id is parsed as an int,
     * turned into padded hex by HexUtils and put after a fixed prefix. A non-numeric or null NfcId
     * throws NumberFormatException. Progress returns through BleListenerImpl.
     */
    private void writeMatchId() {
        if (mBluetoothLEService != null) {
            int value = Integer.parseInt(mMatchScore.Match.NfcId);
            String containerId = HexUtils.toPaddedHex(value);
            Log.e(TAG, "containerId====" + containerId);
            String data = "FF01" + containerId;
            mBluetoothLEService.sendIndexedCommand(1,2,data,5);
        }
    }
    /**
     * Writes the match to the device only for a continued round with a connected device and no
     * device yet recorded on the match.
     */
    private void writeNewOrder() {
        if(isConnect&&isContinue ){
            if(device!=null){
            if(mMatchScore!=null&&mMatchScore.Match.device==null){
                newDevice=device;
                    fragment.showDialog(R.string.text_writing_match_to_device);
                writeMatchId();
            }}
        }
    }

    /**
     * Adds a track point at the ranging view's GPS position; the point is new, so isEdit is
     * cleared.
     */
    public void addRecord() {
        mPresenter.doRecord(rangingView.getGpsXY(), -1);
        isEdit = false;
    }

    /**
     * Removes one track record and refreshes the score label.
     */
    public void delOnePointFromList(int index){
        mPresenter.delOneScore(index);
        setCurrentScore();
    }

    /**
     * Called at the end of onCreate and again after a grant of request 1003, so GPS starts as soon
     * as permission exists. Without it, a rationale dialog leads to the permission request.
     */
    @AfterPermissionGranted(1003)
    public void checkPerm(){
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            bindGPS();
        } else {
            new AlertDialog.Builder(PlayballMFairwayMeasureA.this)
                    .setTitle(R.string.title_location_permission_needed)
                    .setMessage(R.string.message_track_location_permission)
                    .setPositiveButton("确定", (dialog, which) -> onLocationRationaleConfirm(dialog, which))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        }
    }
    /**
     * Has side effects: when GPS is off it shows a toast and opens the system location settings,
     * so each caller may send the user there; when on it sets the GPS icon on.
     */
    public boolean getGPSstatus() {
        boolean openStatus = GpsManager.getInstance().isOpen();

        if (!openStatus) {
            openGpsSettings();
        }else {
            iv_gps_state_icon.setBackgroundResource(R.drawable.gps_on);
        }

        return openStatus;
    }
    public void changeGPSIconStateOFF(){
        isOpenLocation = false;
        iv_gps_state_icon.setBackgroundResource(R.drawable.gps_off);
    }
    public void changeGPSIconStateOn(){
        isOpenLocation = true;
        iv_gps_state_icon.setBackgroundResource(R.drawable.gps_on);
    }
    @Override
    public int getCurrentHoleIndex() {
        return currentHoleIndex;
    }
    @Override
    public int getCurrentBranchIndex() {
        return currentBranchIndex;
    }
    @Override
    public MatchScore getMatchScore() {
        return mMatchScore;
    }
    @Override
    public String getMatchId() {
        return (mMatchScore != null && mMatchScore.Match != null) ? mMatchScore.Match.Id : "";
    }

    @Override
    public String getCourseId() {
        return (mMatchScore != null && mMatchScore.Match != null) ? mMatchScore.Match.CourseId : "";
    }

    @Override
    public String getPlayerId() {
        return mPlayer != null ? mPlayer.Id : "";
    }

    @Override
    public Context getContext() {
        return this;
    }
    @Override
    public boolean isFragmentRecord(){
        if (fragment!=null&&fragment.isRecord) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Lists the names of the holes that have no score yet.
     */
    public String getRemainHole() {
        // Only null or empty scores count as missing, so "0" counts as entered. Holes "1" and "3"
        // unscored give "1  3  " followed by the no-score text; a full card gives "".
        StringBuilder builder = new StringBuilder();
        String remainHoles = "";
        for (HoleScore score : mMatchScore.ScorecardList) {
            if (score.Score == null || score.Score.equals("")) {
                remainHoles = remainHoles + score.holeName + "  ";
            }
        }
        if (!remainHoles.isEmpty()) {
            builder.append(remainHoles);
            builder.append(getString(R.string.text_no_score_recorded));
        }
        return builder.toString();
    }
    /**
     * Gestures go to the detector only when no green drag is under way; during a drag each event
     * rechecks the overlap so the distance panels hide or return as the marker moves. Every event
     * still reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!rangingView.moveRecord) {
            mGestureDetector.onTouchEvent(ev);
        }

        if(rangingView.moveRecord){
            checkDotOverlapWithDistanceList();
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Handles results from the device list (request 1) and the Bluetooth enable prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.error(TAG, "onActivityResult:============");
        switch (requestCode) {
            // The device list returns its connection state and chosen device; a match with no
            // device recorded gets its id written to that device.
            case 1:
                boolean isConnects = data.getBooleanExtra("isConnect", false);
                isConnect = isConnects;
                CommonUtils.logDebug(isConnect+"<<判断是否连接");
                if (isConnects) {
                    setSateOn();
                    BluetoothInformation dev = (BluetoothInformation) data.getSerializableExtra("connect");
                    device = dev;
                    if (dev!=null) {
                        if(mMatchScore!=null&&mMatchScore.Match.device==null){
                            newDevice=dev;
                            fragment.showDialog(R.string.text_writing_match_to_device);
                            writeMatchId();
                        }
                        fragment.tv_current_device.setText(device.aliasName);
                    }
                }else {
                    setSateOff();
                    fragment.tv_current_device.setText(R.string.text_no_device_connected);
                }
                break;
            case REQUEST_CODE_BLUETOOTH_ON:
                // BLE connection starts only after the user accepts.
                if (resultCode == RESULT_OK) {
                    startConnectBLE();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Closes the round. With upload, the match's cached GeoTracker container is dropped and the
     * tracker released, then ShareAndFeedBackActivity opens with the round's replay details. The
     * result intent carries isConnect and device back to the caller in both cases.
     */
    public void finishPage(boolean isUpload) {
        GeoTracker locator = GeoTracker.getInstance();
        if (isUpload) {
            if(locator != null && mMatchScore != null && mMatchScore.Match != null) {
                locator.removeCachedContainer(this, mMatchScore.Match.NfcId);
                locator.release();
            }
        }
        isClickEnd = true;
        Intent intent = new Intent();
        intent.putExtra("isConnect", isConnect);
        if (device != null) {
            intent.putExtra("connect", device);
        }
        this.setResult(1414, intent);
        if(isUpload){
            Intent shareIntent=new Intent(this,ShareAndFeedBackActivity.class);
            shareIntent.putExtra("FromType",0);
            shareIntent.putExtra("share_score_type",2);
            if(mMatchScore!=null&&mMatchScore.Match!=null){
                // An id that is empty or contains '年' gets no personal extras.
                if(mMatchScore.Match.Id!=null&&!mMatchScore.Match.Id.isEmpty()&&!mMatchScore.Match.Id.contains("年")){
                    String matchId=mMatchScore.Match.Id;
                    String playerId=mMatchScore.Match.PlayerId;
                    shareIntent.putExtra("personal_match_id",matchId);
                    if(playerId!=null&&!playerId.isEmpty()){
                       String url="https://live.golfapp.example/replay/scorecard?type=solo&match_id="+matchId+"&player_id="+playerId;
                       shareIntent.putExtra("personal_replay_url",url);
                    }
                    shareIntent.putExtra("personal_match_score",mMatchScore);
                    if(mMatchScore.Match.courseName!=null&&!mMatchScore.Match.courseName.isEmpty()){
                        shareIntent.putExtra("personal_course_name",mMatchScore.Match.courseName);
                    }
                }
            }
            startActivity(shareIntent);
        }
        finish();
    }

    /**
     * Enters the track view: ranging line on, track view attached under the other layers, and the
     * score label set from the presenter's current score.
     */
    public void goToTrack() {
        rangingView.setRangingViewLine(true);
        onAddTrackView(mTrackView);
        setScoreView(getScore(mHoleScore.Score));
    }
    @Override
    public void onBitmapSuccess() {
    }
    @Override
    public void onBitmapFail() {
    }

    /**
     * Adds the track view below the other children once; a view that already has a parent is left
     * where it is.
     */
    @Override
    public void onAddTrackView(GolfTrackView2 view) {
        if (view.getParent() == null)
            include_ReLayout.addView(view, 0);
    }

    /**
     * Cancelling the record dialog returns the presenter and mHoleScore to measureIndex; any
     * cancel restarts the idle timer.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == recordDialog) {
            isWheel = false;
            ActionRegistry.getEventLogAction().getMessage(this, null, "2012.5.5.2");
            mPresenter.setCurrentHoleIndex2(measureIndex);
            mHoleScore = mPresenter.getCurrentHoleScore(measureIndex);
        }
        sendDelayedFor30();
    }

	/**
	 * Single click handler for the screen, its dialogs and the green map. Most paths restart the
	 * 30 s idle timer, and event codes are logged through ActionRegistry's event log.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_action_tv:
		case R.id.tv_record_end:
			onFinishAlert();
			break;
		case R.id.btn_record_see:
			fragment.onClick(drawerView.findViewById(R.id.rl_see_record));
			break;

		case R.id.iv_device:
			fragment.onClick(drawerView.findViewById(R.id.rl_current_device));
			break;

		// Both hole arrows move the presenter and the activity's indices together; the logged code
		// depends on the drawer's record flag.
		case R.id.sand_hole_alast:

			updatePreHole();
			if (fragment.isRecord)
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012.5.6");
			else
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.5.3");
			break;

		case R.id.sand_hole_next:

			updateNextHole();
			if (fragment.isRecord)
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012.5.6");
			else
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.5.3");
			break;

		case R.id.ll_coure_fairway_pop:
			ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.4");
			setQuickIndex();
			break;

		case R.id.golfer_card:
			fragment.onClick(drawerView.findViewById(R.id.rl_end));
			break;

		// isQuickClick drops repeated taps so one press adds one point.
		case R.id.btn_playball_record:
			sendDelayedFor30();
			if (!CommonUtils.isQuickClick()) {
				addRecord();
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.5");
			}

			break;

		case R.id.iv_playball_back:
			fragment.onClick(drawerView.findViewById(R.id.rl_stop));
			break;
		case R.id.iv_playball_left: {
			boolean hasValidPoints = hasValidPointsSafe();
			List<TraceRecord> trackRecordList = mPresenter.getTrackRecordList();
			boolean alert = mPresenter.isAlert();
			// Same end-label rule as onDrawerOpened, set before the menu opens.
			if (!hasValidPoints && !alert && (trackRecordList == null || trackRecordList.size() <= 0)) {
				String score = mHoleScore.Score;
				if (score == null || ("").equals(score) || "0".equals(mHoleScore.Score)) {
					fragment.tv_playball_end.setText(R.string.text_playball_leave);
				} else {
					fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
				}
			} else {
				fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
			}

			XPopupMenu menu = XPopupMenu.newInstance().layout(iv_playball_left, R.menu.menu_playball_m_fairway_measure_a);
			menu.getMenu().getMenu().findItem(R.id.action_share).setVisible(true);
			MenuItem scoringItem = menu.getMenu().getMenu().findItem(R.id.action_set_recording_players);
			if (scoringItem != null) {
				// scoringType 2 hides the recording-players item; the guide item is hidden for
				// every round.
				if (mMatchScore != null && mMatchScore.scoringType == 2) {
					scoringItem.setVisible(false);
				}
			}
			MenuItem hiddenItem = menu.getMenu().getMenu().findItem(R.id.action_operation_guide);
			if (hiddenItem != null) {
				hiddenItem.setVisible(false);
			}
			menu.click(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.action_feedback:
						mPresenter.feedback();
						break;
					case R.id.action_finish:
						onFinishAlert();
						break;
					case R.id.action_green:
						sendDelayedFor30();
						loadingGreenImage(0);
						if (fragment.isRecord)
							ActionRegistry.getEventLogAction().getMessage(PlayballMFairwayMeasureA.this, null, "2012.5.2");
						else
							ActionRegistry.getEventLogAction().getMessage(PlayballMFairwayMeasureA.this, null, "2012.6.2");
						break;
					case R.id.action_see:
						fragment.onClick(drawerView.findViewById(R.id.rl_see_record));
						break;
					// The current score is saved before course reselection opens.
					case R.id.action_select:
						fragment.saveCurrentScore();
						ReSelectCourseActivity.start(PlayballMFairwayMeasureA.this, null, mMatchScore);
						break;
					case R.id.action_share:
						fragment.onClick(drawerView.findViewById(R.id.rl_share));
						break;
					default:
						break;
					}
					return false;
				}
			}).show();
			break;
		}
		// Commits the club wheel: the presenter scores the point with pyIndex and the three wheel
		// positions, as a new point or an edit of the picked one.
		case R.id.mw_ok:
			sendDelayedFor30();
			mPresenter.doScore(isEdit, pyIndex, m_wheel_gan_type.getCurrentItem(), m_wheel_gan_xh.getCurrentItem(),
					m_wheel_fagan.getCurrentItem());
			setCurrentScore();
			trackWheelDialog.dismiss();
			ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.5.1");
			break;
		// Cancel drops a new point, as the blank area does.
		case R.id.mw_cancel:
			sendDelayedFor30();
			if (!isEdit) {
				mPresenter.doRemoveTag();
			}
			trackWheelDialog.dismiss();
			ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.5.2");
			break;
		case R.id.iv_again_read:
			sendDelayedFor30();
			loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
			break;
		// Same debounce as adding a point; the presenter's doRevokeRecord runs without the confirm
		// dialog of showRevokeAlert.
		case R.id.btn_revoke:
			sendDelayedFor30();
			if (!CommonUtils.isQuickClick()) {
				mPresenter.doRevokeRecord();
				setCurrentScore();
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.6");
			}
			break;
		// Toggles between the ball following GPS and manual placement. Turning off only changes
		// flags and the ranging view; turning on re-attaches GpsManager and moves the ball at
		// once. If GPS is off in the system, settings open and the ball stays manual.
		case R.id.iv_gps_state_icon:
			if (isOpenLocation) {
				// 关闭手动定位
				isClickAutoLocation = false;
				isBallBlue = false;
				isOpenLocation = false;
				changeGPSIconStateOFF();

				//not use gps location
				rangingView.enableGpsFollowing();

				if (fragment.isRecord) {
					ActionRegistry.getEventLogAction().getMessage(this, null, "2012.5.8");
				} else {
					ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.8");
				}
			} else {
				isClickAutoLocation = true;
				if (getGPSstatus()) {
					// 开启手动定位
					isBallBlue = true;
					isOpenLocation = true;
					changeGPSIconStateOn();
					setBallisBlue(true);

					//use gps location
					rangingView.disableGpsFollowing();
					// Detaching before attaching and registering this listener restarts GpsManager
					// updates for the screen.
					GpsManager.getInstance().dettach();
					GpsManager.getInstance().attach();
					GpsManager.getInstance().listener(this);

					// Reading the last known location can throw, e.g. SecurityException without
					// permission; any failure just leaves gpsUpdated false and the fallback below
					// runs.
					boolean gpsUpdated = false;
					try {
						LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						if (lm != null) {
							Location lastLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (lastLoc != null) {
								latitude = lastLoc.getLatitude();
								longitude = lastLoc.getLongitude();
								rangingView.setGpsPosition(latitude, longitude);
								gpsUpdated = true;
							}
						}
					} catch (Exception e) {
					}

					// 没有最新定位时沿用上次坐标，从未定位过则回到发球台
					if (!gpsUpdated) {
						if (latitude != 0.0 || longitude != 0.0) {
							rangingView.setGpsPosition(latitude, longitude);
						} else {
							rangingView.resetGpsToTee();
						}
					}

					if (fragment.isRecord) {
						ActionRegistry.getEventLogAction().getMessage(this, null, "2012.5.7");
					} else {
						ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.7");
					}
				} else {
					openGpsSettings();
					changeGPSIconStateOFF();
					rangingView.enableGpsFollowing();
				}
			}
			break;
		case R.id.radioButtonG1:
			sendDelayedFor30();
			loadingGreenImage(0);
			break;
		case R.id.radioButtonG2:
			sendDelayedFor30();
			loadingGreenImage(1);
			break;
		// Saves the wheel values into the record dialog's hole and moves it to the next hole.
		case R.id.btn_record_ok:
			getRecordData();
			updateNextHole2();
			ActionRegistry.getEventLogAction().getMessage(this, null, "2012.5.5.1");
			break;
		// Stepping without confirming clears isWheel; the wheel values are not saved before the
		// next hole loads.
		case R.id.tv_record_next:
			if (!CommonUtils.isQuickClick()) {
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012.5.5.3");
				if (isWheel)
					isWheel = false;
				updateNextHole2();

			}
			break;
		case R.id.tv_record_pre:
			if (!CommonUtils.isQuickClick()) {
				ActionRegistry.getEventLogAction().getMessage(this, null, "2012.5.5.3");
				if (isWheel)
					isWheel = false;

				updatePreHole2();
			}
			break;
		// Same restore as cancelling the record dialog, plus an explicit dismiss.
		case R.id.back_btn:
			isWheel = false;
			recordDialog.dismiss();
			sendDelayedFor30();
			ActionRegistry.getEventLogAction().getMessage(this, null, "2012.5.5.2");
			mPresenter.setCurrentHoleIndex2(measureIndex);
			mHoleScore = mPresenter.getCurrentHoleScore(measureIndex);
			break;

		case R.id.iv_close_greenImage:
			sendDelayedFor30();
			gMapDialog.dismiss();
			break;

		case R.id.iv_pressure:
			showPressureDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: getIntentData supplies the presenter and match before the course check;
	 * initView needs branchList; updateRecordI needs the record views; setUpWheelView needs
	 * wiAdapter from initRecord; pressureConfig must load before setPressureVisible and the upload
	 * loop; checkPerm, which can start GPS, comes after autoSwitchHole exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_playball_m_fairway_measure_a);
		// The display size is a first value; onWindowFocusChanged replaces it with the image
		// view's measured size.
		imageWith = this.getWindowManager().getDefaultDisplay().getWidth();
		imageHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// Assumes the main page result is cached for this player; a missing entry throws
		// NullPointerException here.
		mFree = ((ResultLoadMainPage) mVooCache
				.getAsObject(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id)).Free;
		getIntentData();
		// Without cup positions on the cached course's first hole there is no hole to lay out.
		if (getLocalHoleList() == null) {
			ToastUtils.showToastResId(this, R.string.course_information_acquisition_failed);
			finish();
			return;
		}
		initView();
		initTeeView();
		updateHoleName(currentBranchIndex, currentHoleIndex);
		// The record dialog reopens on the hole stored in the match.
		recordIndex = mMatchScore.Match.recordHole;
		updateRecordI();
		InitMap();
		autoSwitchHole = new HoleLocator();
		setUpMatch();
		setUpWheelView();

		pressureConfig = BranchCacheHelper.newInstance().getPressureConfig(mPresenter.getCourseId());
		setPressureVisible(true);

		checkPerm();

		// The upload loop starts only when the course enables it with a non-zero interval.
		if (shouldUploadGps()) {
			timeHandler.postDelayed(runnable, pressureConfig[1] * 1000);
		}

		// Registers for UpdateBranchEvent; unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * Stops the idle timer, every timeHandler task (upload loop, quick retry), GPS and EventBus.
	 * The unbind sits in a try because bindService ran only for tracked rounds, and unbinding a
	 * connection that was never bound throws IllegalArgumentException. mPresenter is detached and
	 * nulled last, which the load listeners and onStop test for.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handlerFor30.removeMessages(30);
		timeHandler.removeCallbacksAndMessages(null);
		GpsManager.getInstance().dettach();
		EventBus.getDefault().unregister(this);

		ImageLoader.getInstance().clearMemoryCache();
		System.gc();

		try {
			if (isBT) {
				unbindService(conn);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mPresenter.detach();
		mPresenter = null;
	}

	/**
	 * Marks the touch as a point drag when it starts on a track point; returning false does not
	 * consume the event.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		rawPoint[0] = e.getX();
		rawPoint[1] = e.getY();
		moveRecord = false;// 移动修改轨迹标识
		if (mTrackView.hitTestPoint(rawPoint)) {

			ActionRegistry.getEventLogAction().getMessage(this, null, "2012.6.9");
			moveRecord = true;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Closes the menu held by XPopupMenu so it does not stay open after this window goes.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		XPopupMenu.newInstance().close();
	}

	/**
	 * 结束打球
	 */
	public void onFinishAlert() {
		// Confirms ending the round. On OK the round cache is cleared, the end label follows the
		// usual rule (with isScoreValid covering the whole card) and the drawer's end item is
		// clicked to run the end flow.
		new AlertDialog.Builder(this).setTitle(R.string.text_end_match).setMessage(R.string.title_end_match_confirm)
				.setCancelable(false)
				.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.text_measure_dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


						//发出清空状态缓存指令
						fragment.clearRoundCache();

						boolean hasValidPoints = callHasValidPointsSafe(PlayballMFairwayMeasureA.this);
						List<TraceRecord> trackRecordList = mPresenter.getTrackRecordList();
						boolean alert = mPresenter.isAlert();
						if (!hasValidPoints && !alert && (trackRecordList == null || trackRecordList.size() <= 0)) {
							String score = mHoleScore.Score;
							if (score == null || ("").equals(score) || "0".equals(mHoleScore.Score)) {
								if (mMatchScore != null && mMatchScore.Match != null && isScoreValid())
									fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
								else
									fragment.tv_playball_end.setText(R.string.text_playball_leave);
							} else {
								fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
							}
						} else {
							fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
						}

						fragment.onClick(drawerView.findViewById(R.id.rl_end));
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 结束失败提示
	 */
	@Override
	public void onFinishAlertFail() {
		// Upload failed: the presenter is told the round is not finished, the progress dialog
		// closes and the user learns the scores are kept on the phone.
		mPresenter.notFinish();
		fragment.cancelDialog();
		new AlertDialog.Builder(this).setTitle(R.string.title_score_upload_failed)
				.setMessage(R.string.message_scores_saved_on_phone).setCancelable(true)
				.setPositiveButton(R.string.text_measure_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onEndMatchRequested(boolean needsConfirm) {
	}

	@Override
	public void onError(int code) {
	}

	/**
	 * Rebuilds the screen for a changed match. The presenter gets the current position before
	 * mMatchScore is replaced, then branch ids, branch list, hole list, grid rows, labels and
	 * image are rebuilt for the new match. getOutChanged() of 3 resets to the front branch first.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UpdateBranchEvent event) {
		if (event != null && event.getSingleMatch() != null) {
			if (event.getOutChanged() == 3) {
				currentBranchIndex = 0;
			}
			mPresenter.setCurrentHoleIndex(currentBranchIndex, currentHoleIndex);
			mPresenter.updateLastIndex(currentBranchIndex, currentHoleIndex);
			mMatchScore = event.getSingleMatch();
			RoundMatch match = mMatchScore.Match;
			frontBranchId = match.OutId;
			behindBranchId = match.InId;
			setBranchNameList();
			setCurrentHoleList();
			setHoleNameList();
			updateHoleName(currentBranchIndex, currentHoleIndex);
			loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
		}
	}

	@Override
	public void onFail(int code) {
	}

	/**
	 * Back goes to the drawer's stop item; returning true consumes every key, back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fragment.onClick(drawerView.findViewById(R.id.rl_stop));
		}
		return true;
	}

	/**
	 * Wraps the presenter's track list adapter for the drawer list; onListViewData refreshes it
	 * later.
	 */
	@Override
	public void onListView(TraceRecordAdapter adapter) {

		careerTrackRecordList = adapter;
		recordAdapter = new PlayBallTrackRecordAdapter(adapter);
		record_listview.setAdapter(recordAdapter);

	}

	@Override
	public void onListViewData(List<TraceRecord> list, HoleScore hs) {
		recordAdapter.resetList2(list, hs);
	}

	@Override
	public void onHoleView(HoleScoreAdapter pagerAdapter1, HoleScoreAdapter pagerAdapter2, String hole1, String hole2) {
	}

	@Override
	public void onHoleScore(int rsid) {

	}

	@Override
	public void onLoadingView(int resId) {

	}

    @Override
    public void onLocation(Location location) {
        // Handles each fix from GpsManager: stores it, completes pending quick positioning, moves
        // the ball when location is on, and may switch to the next hole. findHoleNearby runs on
        // the current indices before the new fix is stored.
        HoleLocator.HoleMatch match = autoSwitchHole.findHoleNearby(
                this, location, branchList, currentBranchIndex, currentHoleIndex);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // One-shot flag, cleared by triggerQuickPositioning once it completes, so quick
        // positioning runs on the first usable fix and not again.
        if (needsInitialQuickPositioning) {
            triggerQuickPositioning();
        }
        // With location on, the ball follows the fix and the icon turns on, whether or not a
        // nearby hole matched.
        if (match == null && isOpenLocation) {
            rangingView.setGpsPosition(latitude, longitude);
            changeGPSIconStateOn();
        }
        if (match != null) {
            if (isOpenLocation) {
                rangingView.setGpsPosition(latitude, longitude);
                changeGPSIconStateOn();
            }
        }
        // 抽屉关闭时自动切换球洞，两次切换至少间隔10秒
        if (isAutoHole && !drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            long now = System.currentTimeMillis();
            // Switching needs isAutoHole, a closed drawer and 10 s since the last switch; a switch
            // at 100 000 ms blocks the next until 110 000 ms.
            if (now - lastAutoSwitchTime >= 10 * 1000) {
                HoleLocator.HoleMatch nextMatch = autoSwitchHole.findNextHole(
                        this, location, branchList, currentBranchIndex, currentHoleIndex);
                if (nextMatch != null) {
                    if (currentHoleIndex != nextMatch.holeIndex
                            || currentBranchIndex != nextMatch.branchIndex) {
                        lastAutoSwitchTime = now;
                        currentHoleIndex = nextMatch.holeIndex;
                        currentBranchIndex = nextMatch.branchIndex;
                        branLocatin = currentBranchIndex;
                        holeLocatin = currentHoleIndex;
                        // Same save-before-load order as triggerQuickPositioning.
                        if (mMatchScore.track) {
                            mPresenter.saveScoreBySwitchHole();
                        }
                        loadImage(include_image, imageview_main, getHole(currentBranchIndex, currentHoleIndex));
                        updateHoleName(currentBranchIndex, currentHoleIndex);
                    }
                }
            }
        }
    }

    /**
     * Keeps putts plus penalties below the total after a wheel stops. Moving putts or penalties
     * past the limit pulls that wheel back to total − other − 1; when that is negative, small
     * totals get fixed pairs. Total 4, penalties 0, putts 5: 5 ≥ 4, so putts become 3.
     */
    @Override
    public void onScrollingFinished(MyWheelView wheel) {
        int total = Integer.parseInt(totals.get(wheel_playball_total.getCurrentItem()));
        int push = Integer.parseInt(pushs.get(wheel_playball_push.getCurrentItem()));
        int punish = Integer.parseInt(punishs.get(wheel_playball_punish.getCurrentItem()));
        switch (wheel.getId()) {
            case R.id.wheel_playball_push:
                //只剩下杆的情况，默认是0
                if (punish + push >= total) {
                    if (total - punish - 1 >= 0) wheel.setCurrentItem(total - punish - 1);
                    else {
                        // total − punish − 1 < 0 means penalties alone reach the total; total 2
                        // with penalties 3 becomes putts 0, penalties 1.
                        switch (total) {
                            case 3:
                                if (punish == 3) {
                                    wheel_playball_push.setCurrentItem(0);
                                    wheel_playball_punish.setCurrentItem(2);
                                }
                                break;
                            case 2:
                                if (punish == 2 || punish == 3) {
                                    wheel_playball_push.setCurrentItem(0);
                                    wheel_playball_punish.setCurrentItem(1);
                                }
                                break;
                            case 1:
                                wheel_playball_push.setCurrentItem(0);
                                wheel_playball_punish.setCurrentItem(0);
                                break;
                        }
                    }
                }
                break;
            case R.id.wheel_playball_punish:
                //只剩下杆的情况，默认是0
                if (push + punish >= total) {
                    // Penalty wheel, same rule: total 4, putts 2, penalties 3 gives 5 ≥ 4, so
                    // penalties become 1.
                    if (total - push - 1 >= 0) wheel.setCurrentItem(total - push - 1);
                    else {
                        switch (total) {
                            case 3:
                                if (push > 1) {
                                    wheel_playball_push.setCurrentItem(2);
                                    wheel_playball_punish.setCurrentItem(0);
                                }
                                break;
                            case 2:
                                if (push > 0) {
                                    wheel_playball_push.setCurrentItem(1);
                                    wheel_playball_punish.setCurrentItem(0);
                                }
                                break;
                            case 1:
                                wheel_playball_push.setCurrentItem(0);
                                wheel_playball_punish.setCurrentItem(0);
                                break;
                        }
                    }
                }
                break;
            case R.id.rg_playball_record_open_type:
                // da becomes the open-type item's value as an int.
                da = Integer.parseInt((String) wiAdapter.getItem(rg_playball_record_open_type.getCurrentItem()));
                break;
            case R.id.wheel_playball_total:
                //只剩下推的情况,加一个默认是0
                if (push + punish >= total) {
                    // Lowering the total to or under putts + penalties resets both to 0; total 3
                    // with 2 putts and 1 penalty does this.
                    wheel_playball_push.setCurrentItem(0);
                    wheel_playball_punish.setCurrentItem(0);
                }
                break;
        }
    }//当前wheel停止滚动时调用。

    /**
     * Marks that a wheel is in use; onClick's record steps clear it.
     */
    @Override
    public void onScrollingStarted(MyWheelView wheel) {
        isWheel = true;
        Logger.errorLong(TAG, "onScrollingStarted:----------");
    }//当前wheel开始滚动时调用。

    /**
     * On each return: restore controls hidden for a share, set GPS following from the system
     * state, reinstall the BLE callback for tracked rounds, and force a fresh quick positioning.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isClickShare) {
            setShareEnable(View.VISIBLE);
        }
        isClickShare = false;
        // getGPSstatus opens settings when GPS is off, so coming back from there rechecks it here.
        if(getGPSstatus()){
            rangingView.disableGpsFollowing();
        }else {
            rangingView.enableGpsFollowing();
        }
        CommonUtils.logDebug("onResume isBT"+isBT);
        CommonUtils.logDebug("onResume mBleListener"+mBleListener);
        CommonUtils.logDebug("onResume mBluetoothLEService"+mBluetoothLEService);
        CommonUtils.logDebug("onResume mBluetoothLEService"+mBluetoothLEService);
        CommonUtils.logDebug("onResume mMatchScore.track"+mMatchScore.track);
        // Reinstalled only once the listener exists, that is after the bind handler has run.
        if(isBT && mBluetoothLEService!= null && mBleListener != null){
            //如果是记点，需要重新注册一下数据解析监听
            if(mMatchScore.track) {
            	CommonUtils.logDebug("onResume blueConnect");
				mBluetoothLEService.setBluetoothCallback(mBleListener);
            }
        }

        // quick positioning, retried once after 3 s while still needed
        needsInitialQuickPositioning = true;
        // The flag is set first so each resume rechecks the nearest hole; if the guards stop it,
        // the retry below runs once after 3 s.
        triggerQuickPositioning();
        if (needsInitialQuickPositioning) {
            cancelQuickPositionRetry();
            quickPositionRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    if (needsInitialQuickPositioning) {
                        triggerQuickPositioning();
                    }
                }
            };
            timeHandler.postDelayed(quickPositionRetryRunnable, 3000);
        }
    }

    /**
     * While a point drag is active, each scroll moves the point to the finger; the save happens on
     * touch-up.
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
     * Shows the player's tab with score, putts, penalties and DA (a missing DA reads as 0); an
     * unscored hole hides the tab info.
     */
    public void onSelectedRecord(HoleScore score) {
        if (score.Score != null && !score.Score.equals("") && !score.Score.equals("0")) {
            String distanceAdjust = score.DA != null ? score.DA : "0";
            tab_v1.bindData(score.Score, score.Putting, score.Penalty, Integer.parseInt(distanceAdjust));
            return;
        }
        tab_v1.hideInfo();
    }

    /**
     * Updates the main hole labels; the record labels change only while the record dialog is
     * closed, so an open dialog keeps its own hole.
     */
    @Override
    public void onSetHoleInf(Hole hole) {
        par = "PAR " + hole.HolePar;
        holeStr = hole.HoleName;
        tv_fairway_par_content.setText(par);
        tv_fairway_course_name.setText(holeStr);
        if (!recordDialog.isShowing()) {
            tv_record_hole.setText(holeStr);
            tv_record_par.setText(par);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Opens the club wheel for a point with its stored values. The model wheel is reloaded for the
     * club type before positions are set, the open-type wheel follows pyVisibility, and type index
     * 4 switches the model label to putts.
     */
    @Override
    public void onShowWheel(int pyIndex, int clubTypeIndex, int clubIndex, int faganIndex, int pyVisibility, int record) {
        if (!trackWheelDialog.isShowing()) {
            trackWheelDialog.show();
        }
        mw_par.setText(par);
        mw_hole.setText(holeStr);
        mw_record.setText(String.valueOf(record));
        // no club chosen yet: start at the first club
        if (clubTypeIndex == -1) {
            clubTypeIndex = 0;
            clubIndex = 0;
        }
        m_wheel_gan_xh.setViewAdapter(new StringWheelAdapter(this, ClubUtils.clubs.get(clubTypeIndex).name));
        m_wheel_gan_type.setCurrentItem(clubTypeIndex);
        m_wheel_gan_xh.setCurrentItem(clubIndex);
        m_label_py.setVisibility(pyVisibility);
        m_wheel_py.setVisibility(pyVisibility);
        if (pyVisibility == View.VISIBLE) {
            m_wheel_py.setCurrentItem(pyIndex);
        }
        m_wheel_fagan.setCurrentItem(faganIndex);
        if (clubTypeIndex == 4) {
            m_label_gan_xh.setText(R.string.text_putts);
        } else {
            m_label_gan_xh.setText(R.string.text_club_model);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onStatus(boolean blueConnect) {
    }

    /**
     * Saves the current score without upload when leaving the screen, unless finishPage is closing
     * it.
     */
    @Override
    public void onStop() {
    	Logger.errorLong(TAG, "onStop:-----------");
        if(mPresenter!=null && !isClickEnd){
            mPresenter.saveCurrentScoreUndoUpload();
        }
        super.onStop();
    }

    /**
     * Touches that reach the activity restart the idle timer on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            sendDelayedFor30();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTrackViewReduce(double qx, double qy, double px, double py, double mx, double my, double llx, double lly, ArrayList pointList) {
        TrackViewUtils.reduceTrack(PlayballMFairwayMeasureA.this, qx, qy, px, py, mx, my, llx, lly, pointList);

    }

    /**
     * On the first focus the image view has its real size: the map area takes it, and the ranging
     * view and dot are added over the image, dot last so it draws on top. Dot moves then recheck
     * the panel overlap.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isOnFocus) {    //只在第一次获得焦点时添加图层
            imageWith = imageview_main.getWidth();
            imageHeight = imageview_main.getHeight();
            rangingView.setLayoutParams(new ViewGroup.LayoutParams(imageWith, imageHeight));
            include_ReLayout.addView(rangingView);
            include_ReLayout.addView(dot);
            isOnFocus = false;
            dot.setOnPositionChangedListener(new GpsDotView.PositionChangedListener() {
                @Override
                public void onPositionChanged(float x, float y) {
                    checkDotOverlapWithDistanceList();
                }
            });
        }
    }

    /**
     * Shows the presenter's score; "0" hides the label and greys the revoke button.
     */
    @Override
    public void setCurrentScore() {
    	if(mPresenter.getCurrentScore().equals("0")){
    		tv_fairway_score.setVisibility(View.GONE);
    		m_revoke.setTextColor(Color.GRAY);
    	}else{
    		m_revoke.setTextColor(Color.BLACK);
    		tv_fairway_score.setVisibility(View.VISIBLE);
    		tv_fairway_score.setText(""+mPresenter.getCurrentScore());
    	}
    }

    @Override
    public void setFragmentSwitchChecked(boolean bool) {
    	if (fragment != null && fragment.mSwitch != null) {
    		fragment.mSwitch.setChecked(bool);
    	}
    }

    /**
     * Opens the insert dialog at position 1 with size taken from the presenter's track records.
     * The dialog and its listeners are built once and reused, so they read insertIndex and size at
     * click time; confirm adds a new point at insertIndex.
     */
    @Override
    public void setInsertView() {
        drawer_layout.closeDrawer(Gravity.LEFT);
        insertIndex = 1;
        sizeT = size = mPresenter.mTrackRecordList.size();
        if (insertDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.playball_insert_dialog, null);
            insertDialog = DialogFactory.createDialog(this, view, 17, 0.8, 0.0);
            ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);
            pl_in_index = (TextView) view.findViewById(R.id.pl_in_index);
            pl_in_index.setText(Integer.toString(insertIndex));
            iv_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    insertAdd();
                }

            });
            ImageView iv_sub = (ImageView) view.findViewById(R.id.iv_sub);
            iv_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertSub();
                }
            });
            view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setIsEdit(PlayballMFairwayMeasureA.this, false);
                    mPresenter.addOneScore(insertIndex);
                    insertDialog.dismiss();
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertDialog.dismiss();
                }
            });

        }
        pl_in_index.setText(Integer.toString(insertIndex));
        insertDialog.show();
    }

    /**
     * Leaves the track view for plain scoring: track bar, device button and track view removed,
     * ranging line off, wheels reloaded for mHoleScore.
     */
    public void setRecordData() {
        ll_track_bottom.setVisibility(View.GONE);
        iv_device.setVisibility(View.GONE);
        include_ReLayout.removeView(mTrackView);
        rangingView.setRangingViewLine(false);
        resetRecordDate();
        iv_playball_left.setVisibility(View.INVISIBLE);
    }

    /**
     * hole_kind is the hole's strokes. 1 becomes −4 (hole in one); 0 becomes −5, which falls to
     * default and hides the label; others become strokes minus par. Par 5 with 2 gives −3,
     * ALBATROSS; par 4 with 5 gives 1 and hides it.
     */
    public void setResultKind(int hole_kind) {

        // hole_par holds the bare par number, set by share() just before this call.
        int i = Integer.parseInt(hole_par.getText().toString());//Par

        if (hole_kind == 1) {
            hole_kind = -4;
        } else if (hole_kind == 0) {
            hole_kind = -5;
        } else {
            hole_kind = hole_kind - i;               //增加几杆
        }

        share_result_kind.setVisibility(View.VISIBLE);

        switch (hole_kind) {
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
     * Empty or "0" hides the score label and greys revoke; any other text is shown.
     */
    public void setScoreView(String score) {
        if (TextUtils.isEmpty(score)||"0".equals(score)) {
            tv_fairway_score.setVisibility(View.GONE);
            m_revoke.setTextColor(Color.GRAY);
        } else {
            tv_fairway_score.setVisibility(View.VISIBLE);
            tv_fairway_score.setText(score);
            m_revoke.setTextColor(Color.BLACK);
        }
    }

    /**
     * Hides or restores the in-round controls around the share snapshot; the share overlay is
     * removed either way.
     */
    public void setShareEnable(int i) {
        iv_playball_left.setVisibility(i);
        iv_gps_state_icon.setVisibility(i);
        iv_device.setVisibility(i);
        setPressureVisible(i == View.VISIBLE);
        ll_track_bottom.setVisibility(i);
        sand_hole_last.setVisibility(i);
        sand_hole_next.setVisibility(i);
        if (shareView != null) {
            m_parent.removeView(shareView);
        }
        lv_tee.setVisibility(i);
        ll_playball_bg.setVisibility(i);
        ll_switcher.setVisibility(i);
        iv_playball_back.setVisibility(i);
    }

    /**
     * Shows the track bar on the record page and the device button unless scoringType is 2, hides
     * the end text and enters the track view.
     */
    @Override
    public void setTrackData() {
        ll_track_bottom.setVisibility(pageIsRecord?View.VISIBLE:View.GONE);
        if (mMatchScore.scoringType != 2) {
            iv_device.setVisibility(View.VISIBLE);
        }
        tv_record_end.setVisibility(View.GONE);
        goToTrack();
    }

    /**
     * Converts the activity's pair into the presenter's round-wide index (front hole count + hole
     * for the back branch), hands it the grid rows and wires the track view's touches. Touch-up
     * ends a point drag and saves its distance; other events go to the gesture detector. Ends by
     * loading the current hole.
     */
    public void setUpMatch() {
        mGestureDetector = new GestureDetector(PlayballMFairwayMeasureA.this, this);
        int initialHoleIndex;
        if (currentBranchIndex == 0) {
            initialHoleIndex = currentHoleIndex;
        } else {
            initialHoleIndex = branchList.get(0).Hole.size() + currentHoleIndex;
        }
        mPresenter.setCurrentHoleIndex(initialHoleIndex);
        mPresenter.setQuickHole(holeNameFront, holeNameBehind);
        mTrackView = mPresenter.getTrackView();
        mTrackView.setOnTouchEvent(new GolfTrackView2.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
            	rawPoint[0]=event.getX();
            	rawPoint[1]=event.getY();
            	if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            		if (moveRecord) {
            			moveRecord = false;
            			mPresenter.doUpdateRecordDistance();
            			mTrackView.clearPendingPoints();
            		}
            	} else {
            		mGestureDetector.onTouchEvent(event);
            	}
            }
        });
        Hole hole = this.getHole(currentBranchIndex, currentHoleIndex);
        loadImage(include_image,imageview_main, hole);
    }

    /**
     * Builds the hole detail overlay once, attaches it, fills it from the presenter and the
     * current labels, and 300 ms later starts the link share.
     */
    public void share() {
        ActionRegistry.getEventLogAction().getMessage(this, null, "2012.10.19");
        setShareEnable(View.GONE);
        if (shareView == null) {
            shareView = LayoutInflater.from(this).inflate(R.layout.layout_show_hole_detail, null);
            share_view1 = (RelativeLayout) shareView.findViewById(R.id.share_view1);
            share_show_listview = (ListView) shareView.findViewById(R.id.share_show_listview);
            share_course = (TextView) shareView.findViewById(R.id.share_course);
            share_branch_name = (TextView) shareView.findViewById(R.id.share_branch_name);
            hole_num_content = (TextView) shareView.findViewById(R.id.hole_num_content);
            hole_par = (TextView) shareView.findViewById(R.id.hole_par);
            share_score_num = (TextView) shareView.findViewById(R.id.share_score_num);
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

        if (shareShowTrackAdapter == null) {
            shareShowTrackAdapter = new PlayBallTrackRecordShareAdapter(
                    this, mPresenter.getTrackFakeRecordList());
            share_show_listview.setAdapter(this.shareShowTrackAdapter);
        } else {
            shareShowTrackAdapter.resetList(mPresenter.getTrackFakeRecordList());
        }


        RoundMatch match = mMatchScore.Match;
        share_course.setText(match.courseName);
        if (currentBranchIndex == 0)
            share_branch_name.setText(match.OutName);
        else
            share_branch_name.setText(match.InName);
        hole_num_content.setText(tv_fairway_course_name.getText().toString());
        // Par comes back from the "PAR n" label; splitting on "PAR " gives ["", "n"], so index 1
        // is the number.
        hole_par.setText(tv_fairway_par_content.getText().toString().split("PAR ")[1]);
        int currentScore = mPresenter.getCurrentScore2();
        share_score_num.setText(Integer.toString(currentScore));
        setResultKind(currentScore);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                invokeShareH5Link(PlayballMFairwayMeasureA.this);
            }
        }, 300);

    }

    /**
     * Upload needs the course flag (index 0 equal to 1) and a non-zero interval in seconds (index
     * 1).
     */
    public boolean shouldUploadGps() {
        int[] pressureConfig = this.pressureConfig;
        return pressureConfig[0] == 1 && pressureConfig[1] != 0;
    }


    /**
     * Callbacks from BluetoothLEService, installed by the bind handler and reinstalled in onResume
     * for tracked rounds.
     */
    public class BleListenerImpl extends BluetoothCallbackAdapter {
        @Override
        public void onDeviceFound(BluetoothInformation new_device) {
            isConnect = true;
            mBluetoothLEService.scheduleBatteryPoll();
            if (mMatchScore != null && mMatchScore.Match.device == null) {
                setNewDevice(PlayballMFairwayMeasureA.this, new_device);

                fragment.showDialog(R.string.text_writing_match_to_device);
                runWriteMatchId(PlayballMFairwayMeasureA.this);
            }
            if (new_device != null && new_device.aliasName != null) {
                device = new_device;
            }
            if (device != null) {
                fragment.tv_current_device.setText(device.aliasName);
            }
            invokeSetSateOn(PlayballMFairwayMeasureA.this);
        }

        @Override
        public void onDisconnected() {
            Logger.errorLong(TAG, "onDisconnected:断开");
            isConnect = false;
            fragment.tv_current_device.setText(R.string.disconnect_mode);
            LoadingDialog dialogShow = fragment.dialogShow;
            // If the link drops while the activation dialog shows, it is replaced with the
            // not-connected dialog; other dialogs stay.
            if (dialogShow != null && dialogShow.isShowing()) {
                String showMessage = fragment.dialogShow.getMessage();
                if (PlayballMFairwayMeasureA.this.getResources()
                        .getString(R.string.text_activating_device)
                        .equals(showMessage)) {
                    fragment.cancelDialog();
                    fragment.notConnectedDialog();
                }
            }
            invokeSetSateOff(PlayballMFairwayMeasureA.this);
        }

        @Override
        public void onConnected() {
            Logger.errorLong(TAG, "onConnected:连接成功----");
        }

        /**
         * Device status codes: 1 closes the dialog and records the device on the match and NfcId
         * in preferences; 2 and 4 show the activation dialog (2 only before a device is recorded);
         * 3 closes it and ends the match; 6 sends a command to a recorded device or else writes
         * the match id; 0 refreshes the drawer's end label and share state.
         */
        @Override
        public void onStatus2(int status, String data) {
            CommonUtils.logDebug("onReceiveTrack");
            PlayballMFairwayMeasureA activity = PlayballMFairwayMeasureA.this;
            switch (status) {
                case 1:// 关闭对话框
                    fragment.cancelDialog();
                    /*SharedPreferences节点信息*/
                    activity.getSharedPreferences("modifyFileName", MODE_PRIVATE).edit().putString("nfcId", mMatchScore.Match.NfcId).commit();
                    if (mMatchScore != null) {
                        // 设置成为当前设备
                        mMatchScore.Match.device = getNewDevice(activity);
                    }
                    break;
                case 2:// 显示激活设备对话框
                    if (mMatchScore != null && mMatchScore.Match.device == null) {
                        fragment.showDialog(R.string.text_activating_device);
                    }
                    break;
                case 4:// 激活对话框
                    fragment.showDialog(R.string.text_activating_device);
                    break;
                case 3:// 取消转圈对话框
                    fragment.cancelDialog();
                    fragment.endMatch();
                    break;
                case 6:
                    if (mMatchScore != null && mMatchScore.Match.device != null) {
                        mBluetoothLEService.sendCommand(1, "FF040000", 4);
                    } else {
                        runWriteMatchId(activity);
                    }
                    break;
                // Same end-label and share rules as onDrawerOpened, with other strings and
                // drawables.
                case 0:
                    CommonUtils.logDebug("TRACK_SUC");
                    boolean isTrackList = callHasValidPointsSafe(activity);
                    List<TraceRecord> trackRecordList3 = mPresenter
                            .getTrackRecordList();
                    boolean alert = mPresenter.isAlert();
                    if (isTrackList || alert || (trackRecordList3 != null && trackRecordList3.size() > 0)) {
                        fragment.tv_playball_end.setText(R.string.str_send_end);
                    } else {
                        String score = mHoleScore.Score;
                        if (score == null || "".equals(score)
                                || "0".equals(mHoleScore.Score)) {
                            fragment.tv_playball_end.setText(R.string.end_back);
                        } else {
                            fragment.tv_playball_end.setText(R.string.str_send_end);
                        }
                    }
                    if (trackRecordList3 != null && trackRecordList3.size() > 0) {
                        fragment.iv_drawer_share.setImageResource(R.drawable.app_module_share_white);
                        fragment.rl_share.setBackgroundResource(R.drawable.nfc_shape_yellow);
                        fragment.setShareEnbale(true);
                    } else {
                        fragment.iv_drawer_share.setImageResource(R.drawable.app_module_share_dark);
                        fragment.rl_share.setBackgroundResource(R.drawable.nfc_shape_gray);
                        fragment.setShareEnbale(false);
                    }
                    break;
                default:
            }
        }

        /**
         * Progress or timeout types: 1 closes a showing activation dialog; 2 retries the match id
         * write; 3 reports no response. Connected paths also turn notifications back on;
         * unconnected ones show a toast.
         */
        @Override
        public void onProgress(int type) {
            CommonUtils.logDebug("onTimeout");
            PlayballMFairwayMeasureA activity = PlayballMFairwayMeasureA.this;
            switch (type) {
                case 3:
                    if (isConnect) {
                        callAddNFCNotifyReceive(activity);
                        ToastUtils.showToastResId(activity, R.string.toast_device_no_response);
                    } else {
                        ToastUtils.showToastResId(activity, R.string.toast_device_not_connected);
                    }
                    break;
                case 2:
                    if (isConnect) {
                        callAddNFCNotifyReceive(activity);
                        int num = getCount(PlayballMFairwayMeasureA.this) + 1;
                        setCount(PlayballMFairwayMeasureA.this, num);
                        // count goes 1, 2, 3 with a write each time; the fourth timeout closes the
                        // dialog without writing.
                        if (num > 3) {
                            fragment.cancelDialog();
                            return;
                        }
                        if (mMatchScore != null && mMatchScore.Match.device == null) {
                            runWriteMatchId(activity);
                        }
                    } else {
                        fragment.cancelDialog();
                        ToastUtils.showToastResId(activity, R.string.toast_device_not_connected);
                    }
                    break;
                case 1:
                    LoadingDialog dialogShow = fragment.dialogShow;
                    if (dialogShow != null && dialogShow.isShowing()) {
                        String showMessage = fragment.dialogShow.getMessage();
                        if (PlayballMFairwayMeasureA.this.getResources()
                                .getString(R.string.text_activating_device)
                                .equals(showMessage)) {
                            fragment.cancelDialog();
                        }
                    }
                    if (isConnect) {
                        callAddNFCNotifyReceive(activity);
                    } else {
                        ToastUtils.showToastResId(activity, R.string.toast_device_not_connected);
                    }
                    break;
                default:
            }
        }

    }


    /**
     * Lays the track over the fairway once the presenter has worked out the hole: the mapping uses
     * the scaled bitmap kept in fairway and the image view's matrix; then the score label and
     * presenter index are refreshed and the green is placed.
     */
    @Override
    public void onTrackViewReduce(Bitmap fairway, double aEastCoord,
                                  double aNorthCoord, double bEastCoord, double bNorthCoord,
                                  double mcenterX, double mcenterY, double startX, double startY,
                                  ArrayList<ConnectPoint> fairwayPoint) {
        mTrackView.setMapping(this.fairway.getWidth(),
                this.fairway.getHeight(), aEastCoord, aNorthCoord, bEastCoord,
                bNorthCoord, mcenterX, mcenterY, startX, startY,
                imageview_main.getMatrix());
        mTrackView.invalidate();
        mPresenter.getCurrentHole();
        mHoleScore = mPresenter.getHoleScore();
        setScoreView(getScore(mHoleScore.Score));
        mPresenter.setHoleIndex();
        if (!isFirst) {
            setCurrentScore();
        }

        PointF center = mPresenter.getGreenCenterList();
        // The green centre, in the map's pixels, is taken back to GPS with ANX, AEX, BNX and BEX as
        // the view's corners, since setGreenPosition takes GPS and maps it to the screen itself.
        CommonPoint cp = GeoUtils2.inverseConvertCoordinate(imageWith,imageHeight, center.x,center.y, ANX,AEX,BNX,BEX);
        rangingView.setGreenPosition(cp.x, cp.y);

    }

    /**
     * Runs after each finished or failed image load: reattaches the hole arrows, marks the match
     * as tracked and enters the track view. The first call also lights the device icon when
     * connected to a device already recorded on the match.
     */
    public void skipType() {
        sand_hole_last.setOnClickListener(this);
        sand_hole_next.setOnClickListener(this);
        mMatchScore.track = true;
        setTrackData();
        fragment.mSwitch.setChecked(true);

            if (!isFirst) {
                isFirst = true;
                if (isConnect) {
                    if(mMatchScore.Match.device != null){
                        setSateOn();
                    }
                }
            }

    }


    /**
     * 点击按钮开启蓝牙
     */
    public void startConnectBLE() {
        // Without Bluetooth support a toast is shown. mBluetoothAdapter comes from the bound
        // service (bind handler), so the device list opens after binding; with the adapter off,
        // the system enable prompt comes first and onActivityResult continues here.
        if (!isBT) {
            ToastUtils.showToastResId(this,
                    R.string.toast_bluetooth_not_supported);
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(PlayballMFairwayMeasureA.this,
                    PlayBallMBluetoothListA.class);
            intent.putExtra("isConnect", isConnect);
            if (device != null) {
                intent.putExtra("Device", device);
            }
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_CODE_BLUETOOTH_ON);
        }
    }

    /**
     * Touch-up on the drawer layout ends a point drag the same way the track view's touch listener
     * does.
     */
    public void updateRecord() {
        if (moveRecord) {
            moveRecord = false;
            mPresenter.doUpdateRecordDistance();
            mTrackView.clearPendingPoints();
        }
    }
}
