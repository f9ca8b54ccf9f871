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
import adapter.HoleAdapter;
import app.ble.BluetoothCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.CareerTrackRecordList;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackViewDelegate;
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
import com.caldelio.helper.utils.CommonUtils;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.helper.view.RecordTabView;
import gps.GpsUploader;
import java.util.List;
import wheel.WheelScrollListener;
import widget.WheelItemAdapter;

@SuppressLint("InflateParams")
public class PlayballMFairwayMeasureA extends BaseActivity implements View.OnClickListener, ApiParamKeys,
        WheelScrollListener, GolfTrackViewDelegate, GestureDetector.OnGestureListener, DialogInterface.OnCancelListener,
        GpsManager.LocationCallback, PlayballContext {

    /**
     * Message codes for handler. WHAT_BIND_SUCCESS is posted from onServiceConnected once the
     * service instance is known.
     */
    private static final int WHAT_DELAYER_CONNECT = 2;
    private static final int WHAT_BIND_SUCCESS = 1;
    /**
     * 10000 ms is 10 seconds.
     */
    private static final long AUTO_SWITCH_COOLDOWN_MS = 10000L;
    private static final int REQUEST_CODE_BLUETOOTH_ON = 1313;

    public PlayBallMDrawerLayout drawer_layout;
    public PlayBallMDrawerF fragment;

    private TextView tv_fairway_score;
    private TextView tv_fairway_course_name;
    private TextView tv_fairway_par_content;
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

    int counts = 0;
    double mLongitude = 116.28822;

    Handler timeHandler = new Handler();
    // Uploads the current GPS position, then reschedules itself with the interval from pressureConfig[1] (seconds)
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A value of 0 on either axis counts as no fix yet. Both fields start at 0.0, so
            // nothing is uploaded until a location has been stored, but the reschedule below still
            // happens.
            if (0 != longitude && 0 != latitude) {
                GpsBean gpsBean = new GpsBean();
                gpsBean.PlayerId = mPlayer.Id;
                gpsBean.Longitude = "" + longitude;
                gpsBean.Latitude = "" + latitude;
                gpsBean.Free = "" + mFree;
                Logger.errorLong("voolog", "上传gps:" + longitude + "-" + latitude);
                GpsUploader.upload(gpsBean);
            }

            // pressureConfig[1] is read in seconds and multiplied by 1000 for postDelayed, so 30
            // becomes 30000 ms. pressureConfig must be set and hold at least two entries before
            // this runnable first runs. The same Runnable instance reposts itself, so stopping it
            // takes timeHandler.removeCallbacks(runnable).
            timeHandler.postDelayed(this, pressureConfig[1] * 1000);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handlerFor30 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.errorLong("AAA", "Handler --- 30秒无操作。。。");
            setAutoHole(PlayballMFairwayMeasureA.this, true);
        }

    };

    /**
     * Default image size of 1080 x 1920, readable through getImageWith and getImageHeight.
     */
    private int imageWith = 1080;
    private int imageHeight = 1920;

    public BluetoothLEService mBluetoothLEService;
    public BluetoothInformation device;
    private BluetoothCallback mBleListener;


    public BluetoothAdapter mBluetoothAdapter;
    private BluetoothInformation newDevice;

    private int measureIndex;

    /**
     * Handles the WHAT_* codes. Other classes can post to it through getHandler.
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
                    BluetoothLEService.state = 2;
                    // The listener is created and stored first, so the setBleListener call below
                    // hands the service this new listener.
                    setMBleListener(PlayballMFairwayMeasureA.this, new BleListenerImpl());
                    mBluetoothAdapter = mBluetoothLEService.getBluetoothAdapter();
                    mBluetoothLEService.setBleListener(mBleListener);
                    invokeInitDevice(PlayballMFairwayMeasureA.this);
                    CommonUtils.logDebug("WHAT_BIND_SUCCESS");
                    // When a connection already exists, the new order is written and the on state
                    // is shown. Otherwise a reconnect to the remembered device starts and the off
                    // state is shown.
                    if (isConnect) {
                        runWriteNewOrder(PlayballMFairwayMeasureA.this);
                        setSateOn();
                    } else {
                        bl = device;

                        // With no remembered device there is no address to reconnect to, so setup
                        // ends here.
                        if (bl == null)
                            return;
                        mBluetoothLEService.deviceAddress = bl.devAddress;
                        mBluetoothLEService.connect(true);
                        setSateOff();
                    }
                    break;
            }
        }
    };

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mBluetoothLEService = ((BluetoothLEService.LocalBinder) binder).getService();
            // A failed initialize() is only logged, and the bind message below is still posted.
            if (!mBluetoothLEService.initialize()) {
                Logger.errorLong(getTag(PlayballMFairwayMeasureA.this), "Unable to initialize Bluetooth");
            }
            CommonUtils.logDebug("onServiceConnected");
            if (mBluetoothLEService != null) {
                // Setup is passed to the handler so that it runs from the message queue after this
                // callback returns.
                handler.sendEmptyMessage(WHAT_BIND_SUCCESS);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared here so that null checks such as the one in addNFCNotifyReceive skip the
            // service once it is unbound.
            mBluetoothLEService = null;
        }
    };

    TextView hole_num_head, hole_num_content, hole_par_head, hole_par;
    private PlayballRangingView rangingView;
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
    private boolean isContinue;
    int size;
    int sizeT;
    private ImageView iv_again_read;

    float scale;

    private ImageView imageview_main;

    TextView pl_in_index;

    LinearLayout ll_switcher;
    RelativeLayout m_parent;
    private View popup;

    private ListView lv_tee;

    private int[] pressureConfig;
    private int mFree;
    private TextView tv_group_num, tv_group_dis;

    private f_fields_placeholder_unused_guard guard;

    private RadioGroup radioGroup_green;
    private Dialog gMapDialog;

    /**
     * Builds the green map dialog. Each radio button gets both this click handler and the
     * checked-change listener below.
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
                // The two backgrounds always change as a pair, so exactly one button shows its up
                // image.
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


    public static double getLatitude(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.latitude;
    }

    /**
     * Both start at 0.0, which the upload runnable treats as no position.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    public static double getLongitude(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.longitude;
    }

    private int[] tempDotScreenPos = new int[2];

    private int[] tempListScreenPos = new int[2];

    private boolean pageIsRecord = true;

    /**
     * getRawPoint returns this same array, so every caller reads and writes one shared pair of
     * values.
     */
    private float[] rawPoint = new float[2];
    private Runnable quickPositionRetryRunnable;

    /**
     * Clearing the reference means later calls do nothing, so this can be called any number of
     * times.
     */
    private void cancelQuickPositionRetry() {
        if (quickPositionRetryRunnable != null) {
            timeHandler.removeCallbacks(quickPositionRetryRunnable);
            quickPositionRetryRunnable = null;
        }
    }

    /**
     * Does nothing unless isBT is true and the service is currently bound.
     */
    private void addNFCNotifyReceive() {
        if (isBT) {
            if (mBluetoothLEService != null) {
                mBluetoothLEService.addNotifyReceive();
            }
        }
    }

    /**
     * Attaches the shared GpsManager and registers this activity as its location callback. The
     * switch listener keeps isOpenLocation and the GPS icon in step with the ranging view.
     */
    private void bindGPS() {
        getGPSstatus();
        GpsManager.getInstance().attach();
        GpsManager.getInstance().listener(this);
        rangingView.setGpsLocation(new PlayballRangingView.GpsLocationSwitchListener() {
            @Override
            public void swithGpsLocation(boolean isOpen) {
                // Only the open path sets isOpenLocation here; the closed path is left to
                // changeGPSIconStateOFF.
                if (isOpen) {
                    isOpenLocation = true;
                    iv_gps_state_icon.setBackgroundResource(2131231188);
                } else {
                    changeGPSIconStateOFF();
                }
            }
        });
    }

    /**
     * Starts at 0, so any elapsed-time check against AUTO_SWITCH_COOLDOWN_MS passes for the first
     * switch.
     */
    private long lastAutoSwitchTime = 0L;

    private RadioButton rb_playball_record_hit, rb_playball_record_left, rb_playball_record_right;
    private MyWheelView rg_playball_record_open_type, wheel_playball_push, wheel_playball_punish,
            wheel_playball_total;
    private Button btn_playball_record_ok, btn_playball_record_cancel;
    private Dialog recordDialog;
    private List<String> pushs, punishs, totals;
    private TextView tv_playball_out, tv_playball_in, tv_playball_record_par,
            tv_playball_record_branch;
    private boolean isRadio;
    ListView record_listview;

    private RecordTabView tab_v1;

    private LinearLayout ll_playball_bg;
    private LinearLayout ll_coure_fairway_pop;

    private AutoSwitchHole autoSwitchHole;
    private HoleGridAdapter behindAdapter;
    private String behindBranchId;
    private List<Branch> branchList;
    private List<String> branchName;
    Button btn_playball_record;
    private TextView btn_playball_record_open;
    CareerTrackRecordList careerTrackRecordList;
    private int count;
    private int da;
    GpsDotView dot;
    private List<TeeInfo> ex_itemList;
    private HoleGridAdapter frontAdapter;
    private String frontBranchId;
    private MyGridView gv_behind;
    private MyGridView gv_front;
    private HoleAdapter holeAdapter;
    private List<Hole> holeList;
    private List<HoleName> holeNameBehind;
    private List<HoleName> holeNameFront;
    private RelativeLayout include_ReLayout;
    private RelativeLayout include_image;
    public boolean isBT;
    private boolean isClickEnd;
    public boolean isConnect;
    private boolean isFirst;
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
    private boolean moveRecord;
    private ImageButton mw_cancel;
    private TextView mw_hole;
    private ImageButton mw_ok;
    private TextView mw_par;
    private TextView mw_record;
    float offsetX;
    float offsetY;
    private DisplayImageOptions options;
    String par;
    private int pyIndex;
    PlayBallTrackRecordAdapter recordAdapter;
    private HoleScore recordHoleScore;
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
    WheelItemAdapter wiAdapter;
    private boolean isOnFocus = true;
    public int currentBranchIndex = 0;
    private int currentBranchSelect = 0;
    private int currentHoleSelect = 0;
    public boolean isOpenLocation = true;
    /**
     * -1 marks that no branch or hole index has been stored yet.
     */
    private int branLocatin = -1;
    private int holeLocatin = -1;
    private boolean needsInitialQuickPositioning = true;
    private boolean isBallBlue = true;
    private boolean isClickAutoLocation = true;
    private boolean isAutoHole = true;
    private int[] SHADOWS_COLORS = {-2144259791, 1613836593, 808530225};
    int insertIndex = 1;
    private boolean isDistanceListCollapsed = false;

    private boolean isEdit;

    /**
     * These static accessors give other classes access to private state. Lists and arrays come
     * back as the live fields, so changes made through them act on this activity.
     */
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

    public static List getHoleNameBehind(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.holeNameBehind;
    }

    public static void invokeSetTrackClick(PlayballMFairwayMeasureA playballMFairwayMeasureA, View.OnClickListener listener) {
        playballMFairwayMeasureA.setTrackClick(listener);
    }

    public static List getHoleNameFront(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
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

    /**
     * Changing index 1 of the returned array changes the next GPS upload interval.
     */
    public static int[] getPressureConfig(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.pressureConfig;
    }

    public static Dialog getQuickDialog(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.quickDialog;
    }

    public static BluetoothCallback getMBleListener(PlayballMFairwayMeasureA playballMFairwayMeasureA) {
        return playballMFairwayMeasureA.mBleListener;
    }

    public boolean isClickShare = false;
    Button m_revoke;
}
