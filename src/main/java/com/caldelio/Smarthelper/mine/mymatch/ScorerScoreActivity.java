package com.caldelio.Smarthelper.mine.mymatch;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.view.RoundedRectImageView;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;
import android.graphics.drawable.GradientDrawable;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;
import java.security.MessageDigest;
import app.util.GeoUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import java.util.Collections;
import com.caldelio.common.utils.AppDialog;
import java.util.Calendar;
import android.content.Context;
import android.net.Network;
import android.os.Build;
import app.mymatch.MyMatchCache;
import android.view.ViewTreeObserver;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultMatchStatus;
import android.location.Location;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.location.LocationManager;

// 记分员记分界面
/**
 * 记分员成绩录入界面
 * <p>
 * 功能：
 * - 显示当前洞的球员成绩（杆数/推杆/罚杆）
 * - 支持撤销和删除已记录的落点
 * - 支持洞之间切换
 * - 支持查看成绩卡（ScoreCardActivity）
 * - 支持GPS定位和测距（ScorerRangingView）
 * </p>
 */
@SuppressWarnings({"unused", "deprecation", "unchecked"})
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {

    
    private static final String TAG = "ScorerScoreActivity";
    
    
    private static final boolean ENABLE_DEBUG_LOGS = false;
    
    
    // GPS相关常量
    private static final int REQUEST_GPS_PERMISSION = 1001;
    private static final int REQUEST_STORAGE_PERMISSION = 1002;
    private static final long GPS_TIMER_INTERVAL = 1000; // 1秒后重置状态栏
    private static final long SUCCESS_CARD_SHOW_DURATION_MS = 300; // 成功卡片显示时长（毫秒）
    private static final long GPS_DOT_STALL_THRESHOLD = 2000; // 小点停留2秒后尝试重启GPS (毫秒)
    // ✅ 延迟GPS重置常量
    private static final long GPS_RESET_DELAY = 2000; // 延迟2秒重置GPS
    /**
     * Callbacks from an older generation are ignored, so a timer started on a previous hole cannot
     * reset the status bar of the current one.
     */
    private int gpsTimerGeneration = 0; // 状态栏定时器世代号，防止后台回调干扰当前球洞
    // ✅ 九洞跳转requestCode
    private static final int REQUEST_CODE_SELECT_START_HOLE = 1001; // 起始洞选择
    private static final int PENALTY_COLOR = Color.BLACK; // 罚杆颜色
    
    // UI控件 - 九洞模式相关
    private RelativeLayout rlHoleNavigation;      // 洞位导航栏
    private ImageView ivPrevHole;                 // 左翻页图标
    private ImageView ivNextHole;                 // 右翻页图标
    private TextView tvCurrentHole;               // 当前洞号显示
    private LinearLayout llPlayerSelector;        // 选手卡片容器（水平排列）
    private LinearLayout llPlayersContainer;      // 选手卡片容器
    private RelativeLayout rlSuccessOverlay;      // 成功浮层容器
    private ImageView ivSuccessHit;               // 成功浮层-击打图标
    private TextView tvSuccessActionType;         // 成功浮层-动作类型
    private ImageView ivSuccessPenalty;           // 成功浮层-罚杆图标
    private ImageView ivSuccessPutt;              // 成功浮层-推杆图标
    private Runnable hideSuccessRunnable;         // 隐藏成功浮层任务
    private RelativeLayout rlUndoOverlay;         // 撤销浮层容器（点击删除后显示）
    private LinearLayout llUndoConfirm;           // 撤销确认框
    private TextView tvUndoPlayerName;            // 撤销确认框-选手名称
    private TextView tvUndoActionType;            // 撤销确认框-动作类型
    private ImageView ivUndo;                      // 撤销确认框-撤销按钮
    private ImageView ivUndoClose;                 // 撤销浮层-关闭图标
    private RelativeLayout rlUndoSuccessOverlay;  // 撤销成功浮层容器
    private TextView tvUndoSuccessPlayerName;     // 撤销成功浮层-选手名称
    private TextView tvUndoSuccessActionType;     // 撤销成功浮层-动作类型
    private Runnable hideUndoSuccessRunnable;     // 隐藏撤销成功浮层任务
    private RelativeLayout rlSwipeUndo;           // 滑动撤销区域
    private ImageView ivSwipeHandle;              // 滑动撤销区域-手柄
    private LinearLayout llScoreActionRow;        // 记分操作行
    private TextView tvPuttsValue;                // 推杆数值显示
    private TextView tvPenaltyValue;              // 罚杆数值显示
    private TextView tvScoreValue;                // 得分(最终杆数)数值显示
    private TextView tvParValue;                  // Par值显示
    private ImageView ivScorecard;                // 记分卡按钮
    private LinearLayout llActionButtons;         // 动作按钮容器
    private LinearLayout llActionButtonsWrapper;  // 动作按钮外层容器
    
    // UI控件 - 发球台模式相关
    private LinearLayout llPlayerNameHeader;      // 当前选手姓名标题
    private TextView tvPlayerNameHeader;          // 选手姓名文本
    private LinearLayout llTeeCard;               // Tee Shot信息卡片
    private TextView tvTeeScore;                  // Tee Shot得分（S）
    private TextView tvTeePutts;                  // Tee Shot推杆数（P）
    private TextView tvTeePenalty;                // Tee Shot罚杆数（D）
    private ImageView ivNetworkStatus;            // 网络状态指示器
    private Drawable drawableNetworkEmpty;        // 网络状态图标-空
    private Drawable drawableNetworkSuccess;      // 网络状态图标-成功
    private Drawable drawableNetworkWarning;      // 网络状态图标-警告
    
    // UI控件 - 记分卡浮层相关
    private LinearLayout llScoreCardContainer;    // 记分卡容器
    private LinearLayout llScoreCard;             // 记分卡内容
    
    // UI控件 - 记分按钮
    private LinearLayout llTeeButtonsRow;         // Tee按钮行
    private Button btnTeePutt;                    // 发球台推杆按钮
    private Button btnTeePenalty;                 // 发球台罚杆按钮
    private Button btnPutt;                       // 推杆按钮
    private Button btnPenalty;                    // 罚杆按钮
    private Button btnHit;                        // 击球按钮
    
    
    // 当前比赛信息
    private MyMatchItem currentMatch;
    private List<ResultGroupPlayers.PlayerData> players;
    private int currentNetworkStatusState = 0;

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private UploadQueueManager uploadQueueManager; // 成绩上传队列管理器

    
    // 球洞数据
    private List<ResultGroupPlayers.HoleData> inHoles;   // In区球洞
    private List<ResultGroupPlayers.HoleData> outHoles;  // Out区球洞
    private List<Hole> allHolesData = new ArrayList<>(); // 全部球洞数据
    
    // 当前洞位置索引
    private int currentHoleIndex = 0;
    
    // 比赛状态布局容器
    private RelativeLayout rlMatchNotStarted;      // 比赛未开始
    private RelativeLayout rlMatchInProgress;      // 比赛进行中 / 发球台模式
    
    // 地图标记按钮
    private Button btnTrackPoint;                 // 轨迹点标记按钮
    private Button btnOB;                         // OB标记按钮
    private Button btnObPoint;                    // OB点标记按钮
    private Button btnNetworkTest;
    private TextView tvCourseName;                // 球场名称
    private TextView tvMatchName;                 // 赛事名称
    private TextView tvDialogTitle;               // 弹窗标题（比赛未开始提示）
    private Button btnExitNotStarted;             // 退出比赛按钮（比赛未开始区域）
    private ImageView ivBack;                     // 返回按钮（比赛进行中界面）
    // 未开始区域动态选手列表容器
    private LinearLayout llPlayersListNotStarted; // 未开始区域动态选手列表容器
    
    // GPS管理
    private GpsStateManager gpsStateManager;          // GPS状态管理器
    // 测距视图
    private ScorerRangingView rangingView;        // 测距视图

    private GpsDotView gpsDotView;               // GPS状态点
    private ImageView ivGpsRestore;              // GPS恢复按钮
    
    // 删除按钮
    private ImageView ivDelete;                  // 删除按钮（用于撤销挥杆记录）
    
    // GPS相关变量
    private double currentLatitude = 0.0;         // 当前GPS纬度
    private double currentLongitude = 0.0;        // 当前GPS经度
    private boolean isGpsEnabled = false;         // GPS是否已开启
    private long lastGpsDotUpdateTime = 0;        // 上次小点更新时间（用于GPS卡顿重启检测）
    private long lastGpsCallbackTime = 0;         // 上次GPS有效回调时间（看门狗使用）
    private int gpsWatchdogResetCount = 0;        // GPS看门狗重置次数
    /**
     * Integer.MAX_VALUE means the watchdog reset count never works as a real cap.
     */
    private static final int GPS_WATCHDOG_MAX_RESETS = Integer.MAX_VALUE; // 无上限重置
    private boolean isFairwayImageLoading = false; // 球道图是否正在加载
    private boolean isMatchStatusShown = false;    // ✅ 比赛状态是否已显示
    private boolean isGpsBoundsSet = false;        // 是否已设置GPS范围圈
    private boolean isHoleDataLoaded = false;      // 球洞数据是否已加载完成
    private boolean hasPrefetchedFairwayImages = false; // 是否已预加载球道图
    private boolean isGpsListeningStarted = false; // GPS监听是否已启动（用于防止重复启动）

    // GPS重置相关Handler和Runnable
    private Handler gpsResetHandler;              // GPS重置专用Handler
    private Runnable gpsResetRunnable;            // GPS延迟重置任务
    private Handler gpsTimerHandler;              // GPS状态栏定时器Handler
    private Runnable gpsTimerRunnable;            // GPS状态栏定时器任务
    private Handler gpsRecoveryHandler;           // GPS监听恢复检查Handler
    private Runnable gpsRecoveryRunnable;         // GPS监听恢复检查任务
    
    // 挥杆记录数据
    private int activePlayerIndex = -1;           // 当前激活的选手索引
    private int targetHoleIndex = -1;             // 当前目标洞位索引（用于洞位切换时强制刷新）
    private int holeGeneration = 0;               // 球洞世代号
    /**
     * Key is the hole index. The map is concurrent and each hole's list is a plain ArrayList;
     * background checks only read copies of those lists.
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();  // 当前各球洞的每个选手的挥杆记录（Key: 球洞索引, Value: 该洞所有选手的挥杆记录）
    private List<ShotRecord> undoHistory = new ArrayList<>();   // 撤销历史
    // Terrain and penalty count of a record before its first added penalty
    private final Map<ShotRecord, int[]> prePenaltyState = new IdentityHashMap<>();
    
    // ✅ 心跳机制
    private static final long HEARTBEAT_INTERVAL_ACTIVE = 10 * 1000L;  // 活跃模式：10秒
    private static final long HEARTBEAT_INTERVAL_IDLE = 30 * 1000L;    // 空闲模式：30秒
    /**
     * Starts in idle mode. The two adjust methods only switch between the 10 s and 30 s values.
     */
    private long currentHeartbeatInterval = HEARTBEAT_INTERVAL_IDLE;  // 当前心跳间隔（默认空闲）
    private Handler heartbeatHandler;                 // 心跳Handler
    private Runnable heartbeatRunnable;               // 心跳任务
    
    private boolean hasUnuploadedScores = false;  // 是否有未上传的记分
    private boolean isHeartbeatRunning = false;       // 心跳是否已启动（防重复启动）
    
    // ✅ 网络自愈：脏洞管理（只校验有改动的洞）
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>(); // 每洞MD5缓存
    /**
     * A concurrent set, because the background MD5 check and the UI thread can both touch it.
     */
    private Set<Integer> dirtyHoles = ConcurrentHashMap.newKeySet(); // 脏洞集合（有改动的洞索引）
    
    // 滑动区域触摸状态
    private float swipeStartX = 0;                // 滑动起始X坐标
    private boolean isRecording = false;          // 是否正在记录挥杆
    
    private boolean isMatchEditable = false;      // 比赛是否可编辑（false=查看模式，true=编辑模式）
    
    /**
     * 球员颜色预设（4种）
     */
    private static final int[] PLAYER_COLORS = {
        Color.parseColor("#BF4900"), // 深橙
        Color.parseColor("#0066FF"), // 蓝
        Color.parseColor("#FF9500"), // 橙
        Color.parseColor("#00A711")  // 绿
    };

    /**
     * These static accessors take the activity as an argument so other classes can read and write
     * its private fields and call its private methods.
     */
    public static long getLastGpsCallbackTime(ScorerScoreActivity holder) {
        return holder.lastGpsCallbackTime;
    }

    /**
     * Info messages go out at warning level.
     */
    public static void logInfo(String tag, String msg) {
        logWarning(tag, msg);
    }

    public static long getLastGpsDotUpdateTime(ScorerScoreActivity holder) {
        return holder.lastGpsDotUpdateTime;
    }

    public static LinearLayout getLlPlayerSelector(ScorerScoreActivity holder) {
        return holder.llPlayerSelector;
    }

    public static List getOutHoles(ScorerScoreActivity holder) {
        return holder.outHoles;
    }

    public static List getPlayers(ScorerScoreActivity holder) {
        return holder.players;
    }

    public static ScorerRangingView getRangingView(ScorerScoreActivity holder) {
        return holder.rangingView;
    }

    public static RelativeLayout getRlMatchInProgress(ScorerScoreActivity holder) {
        return holder.rlMatchInProgress;
    }

    public static int getTargetHoleIndex(ScorerScoreActivity holder) {
        return holder.targetHoleIndex;
    }

    public static UploadQueueManager getUploadQueueManager(ScorerScoreActivity holder) {
        return holder.uploadQueueManager;
    }

    public static void setCurrentHoleIndex(ScorerScoreActivity holder, int value) {
        holder.currentHoleIndex = value;
    }

    public static void setGpsWatchdogResetCount(ScorerScoreActivity holder, int value) {
        holder.gpsWatchdogResetCount = value;
    }

    public static void setHasUnuploadedScores(ScorerScoreActivity holder, boolean value) {
        holder.hasUnuploadedScores = value;
    }

    public static void setInHoles(ScorerScoreActivity holder, List value) {
        holder.inHoles = value;
    }

    public static void setFairwayImageLoading(ScorerScoreActivity holder, boolean value) {
        holder.isFairwayImageLoading = value;
    }

    public static void setGpsBoundsSet(ScorerScoreActivity holder, boolean value) {
        holder.isGpsBoundsSet = value;
    }

    public static void setHoleDataLoaded(ScorerScoreActivity holder, boolean value) {
        holder.isHoleDataLoaded = value;
    }

    public static void setMatchEditable(ScorerScoreActivity holder, boolean value) {
        holder.isMatchEditable = value;
    }

    public static void setLastGpsDotUpdateTime(ScorerScoreActivity holder, long value) {
        holder.lastGpsDotUpdateTime = value;
    }

    public static void setOutHoles(ScorerScoreActivity holder, List value) {
        holder.outHoles = value;
    }

    public static void setPlayers(ScorerScoreActivity holder, List value) {
        holder.players = value;
    }

    public static MyMatchItem getCurrentMatch(ScorerScoreActivity holder) {
        return holder.currentMatch;
    }

    public static int getCurrentHoleIndex(ScorerScoreActivity holder) {
        return holder.currentHoleIndex;
    }

    public static GpsDotView getGpsDotView(ScorerScoreActivity holder) {
        return holder.gpsDotView;
    }

    public static List getAllHolesData(ScorerScoreActivity holder) {
        return holder.allHolesData;
    }

    public static double getCurrentLatitude(ScorerScoreActivity holder) {
        return holder.currentLatitude;
    }

    public static double getCurrentLongitude(ScorerScoreActivity holder) {
        return holder.currentLongitude;
    }

    public static void triggerPrefetchAllFairwayImages(ScorerScoreActivity holder) {
        holder.prefetchAllFairwayImages();
    }

    public static void invokeLoadFairwayImageForCurrentHole(ScorerScoreActivity holder) {
        holder.loadFairwayImageForCurrentHole();
    }

    public static void invokeLoadHoleScoreData(ScorerScoreActivity holder, int holeIndex) {
        holder.loadHoleScoreData(holeIndex);
    }

    public static void invokeLoadCachedScoreData(ScorerScoreActivity holder) {
        holder.loadCachedScoreData();
    }

    public static void invokeLoadScoreCardsFromServerIfNeeded(ScorerScoreActivity holder) {
        holder.loadScoreCardsFromServerIfNeeded();
    }

    public static void applyActiveHeartbeat(ScorerScoreActivity holder) {
        holder.adjustHeartbeatToActive();
    }

    public static void applyIdleHeartbeat(ScorerScoreActivity holder) {
        holder.adjustHeartbeatToIdle();
    }

    public static void retryAllHolesCheck(ScorerScoreActivity holder) {
        holder.checkAllHolesAndRetry();
    }

    public static void recoverGpsListening(ScorerScoreActivity holder) {
        holder.checkAndRecoverGpsListening();
    }

    public static void runMatchStatusCheck(ScorerScoreActivity holder) {
        holder.checkMatchStatus();
    }

    public static void convertScoreCards(ScorerScoreActivity holder, ResultGroupScores groupScores) {
        holder.convertAndCacheScoreCards(groupScores);
    }

    public static void showPlayerSelectors(ScorerScoreActivity holder) {
        holder.displayPlayerSelectors();
    }

    /**
     * The helper is set up before the button exists, so a click always finds it ready.
     */
    private void addNetworkTestFloatingButton() {
        NetworkTestHelper.init(this);
        btnNetworkTest = new Button(this);
        btnNetworkTest.setText("🔧\n网络测试");
        btnNetworkTest.setTextSize(10);
        btnNetworkTest.setTextColor(Color.WHITE);
        btnNetworkTest.setBackgroundColor(0xFFFF5722); // 深橙色
        btnNetworkTest.setPadding(12, 12, 12, 12);
        btnNetworkTest.setGravity(Gravity.CENTER);
        btnNetworkTest.setElevation(8);

        // 80 x 80 and the 16 left margin are raw pixels. Only the bottom margin goes through
        // dpToPx.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(16, 0, 0, dpToPx(100));
        rlMatchInProgress.addView(btnNetworkTest, params);

        btnNetworkTest.setOnClickListener(v -> openNetworkTestDialog(v));
        logDebug(TAG, "网络测试浮动按钮已添加（左下角，DEBUG模式）");
    }

    /**
     * 添加单个选手视图
     * @param container 容器
     * @param displayStringName 显示姓名
     * @param imageUrl 头像URL
     * @param see 颜色索引（对应PLAYER_COLORS）
     * @param isRight 为true时卡片可点击
     */
    private void addPlayerView(ViewGroup container, String displayStringName, String imageUrl, int see, boolean isRight) {
        // 使用布局文件({@link R.layout.item_player_card})加载卡片
        View playerView = LayoutInflater.from(mContext).inflate(
            R.layout.item_player_card, container, false);

        // 头像（使用RoundedRectImageView实现圆角效果）
        RoundedRectImageView ivAvatar = playerView.findViewById(R.id.iv_player_icon);
        ivAvatar.setCornerRadius(dpToPx(18)); // 圆角半径18dp

        // 姓名
        TextView tvName = playerView.findViewById(R.id.tv_player_name);

        // ✅ Mark按钮（未使用）
        playerView.findViewById(R.id.btn_mark);

        // 设置姓名
        tvName.setText(displayStringName);
        // ✅ 选手名称完成布局后再处理
        tvName.post(() -> ellipsizeNameText(tvName, displayStringName));
        
        // 设置卡片背景颜色（按颜色索引）
        if (see < PLAYER_COLORS.length) {
            // Only four colours exist. From index 4 up, the card keeps the background from its
            // layout.
            playerView.setBackground(createPlayerCardBackground(PLAYER_COLORS[see], false));
        }

        // 加载头像
        if (imageUrl != null && !imageUrl.isEmpty()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.user_icon_newer)
                    .showImageForEmptyUri(R.drawable.user_icon_newer)
                    .showImageOnFail(R.drawable.user_icon_newer)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().displayImage(imageUrl, ivAvatar, options);
        } else {
            // A null or empty URL skips the loader and shows the default avatar directly.
            ivAvatar.setImageResource(R.drawable.user_icon_newer);
        }

        // ✅ 设置 tag 和 click
        if (isRight) {
            // The tag holds the colour index so the click handler can tell which card was tapped.
            // Cards with isRight false get no tag and no click listener.
            playerView.setTag(see);
            playerView.setOnClickListener(this::onPlayerViewClick);
        }

        // 设置布局参数（按权重均分宽度）
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                dpToPx(50), // 高度50dp
                1.0f // 权重1.0
        );
        // Margins are raw pixels, while the height above is in dp.
        params.setMargins(8, 0, 8, 0); // ✅ 两侧留8px边距
        playerView.setLayoutParams(params);
        
        // 添加到容器
        container.addView(playerView);
    }

    /**
     * Always files the record under currentHoleIndex, not the hole of any other index held at the
     * time.
     */
    private void addShotRecord(ShotRecord record) {
        int holeIndex = currentHoleIndex;

        if (!holeScoreRecords.containsKey(holeIndex)) {
            holeScoreRecords.put(holeIndex, new ArrayList<>());
        }

        // 统计该选手在该洞已有多少次普通击球记录
        int existingShotCount = 0;
        for (ShotRecord r : holeScoreRecords.get(holeIndex)) {
            if (r.playerIndex == record.playerIndex && r.shotType == ShotType.REGULAR) {
                existingShotCount++;
            }
        }
        // ✅ 开球点无球杆
        if (existingShotCount == 0) {
            record.clubsId = 0;
            record.clubsType = 0;
            logDebug(TAG, "addShotRecord: 开球点，无球杆信息 (ClubsId=0, ClubsType=0)");
        } else if (existingShotCount == 1) {
            record.clubsId = 1;
            record.clubsType = 1;
            logDebug(TAG, "addShotRecord: 设置第一杆球杆 - 1号木 (ClubsId=1, ClubsType=1)");
        } else {
            record.clubsId = 10;
            record.clubsType = 2;
            logDebug(TAG, "addShotRecord: 设置第" + existingShotCount + "杆球杆 - 3号铁杆 (ClubsId=10, ClubsType=2)");
        }

        // Added only after counting, so the count above never includes this record.
        holeScoreRecords.get(holeIndex).add(record);
        // undoHistory is one list across all holes, in the order records were added.
        undoHistory.add(record);
        // Marks the hole for the MD5 check that runs when the network comes back. A set, so many
        // records on one hole mark it once.
        dirtyHoles.add(holeIndex);
        updateMapDisplay(activePlayerIndex < 0);
    }

    /**
     * ✅ 切换到活跃心跳模式
     */
    private void adjustHeartbeatToActive() {
        // Only the interval field changes here, and the log line only appears on an actual change.
        // Nothing is rescheduled in this method.
        if (currentHeartbeatInterval != HEARTBEAT_INTERVAL_ACTIVE) {
            currentHeartbeatInterval = HEARTBEAT_INTERVAL_ACTIVE;
            logDebug(TAG, "[HEARTBEAT] 切换到活跃心跳模式，间隔=" + currentHeartbeatInterval + "ms");
        }
    }

    /**
     * ✅ 切换到空闲心跳模式
     */
    private void adjustHeartbeatToIdle() {
        if (currentHeartbeatInterval != HEARTBEAT_INTERVAL_IDLE) {
            currentHeartbeatInterval = HEARTBEAT_INTERVAL_IDLE;
            logDebug(TAG, "[HEARTBEAT] 切换到空闲心跳模式，间隔=" + currentHeartbeatInterval + "ms");
        }
    }

    /**
     * 显示比赛未开始状态
     */
    public static void showPlayersNotStarted(ScorerScoreActivity holder) {
        holder.displayPlayersNotStarted();
    }

    /**
     * 生成模拟球洞数据
     */
    public static List createMockHoles(ScorerScoreActivity holder, String holeArea) {
        return holder.generateMockHoles(holeArea);
    }

    /**
     * 使用VooCache本地缓存记分数据（支持Serializable）
     */
    private void cacheScoreData() {
        // The key holds both the match ID and the players key, so different player groups in the
        // same match keep separate caches.
        String cacheKey = "score_data_" + currentMatch.MatchId + "_" + generatePlayersCacheKey();
        
        // ✅ 构建需要缓存的数据（用Map包装）
        java.util.HashMap<String, Object> cacheData = new java.util.HashMap<>();
        cacheData.put("targetHoleIndex", targetHoleIndex);
        cacheData.put("currentHoleIndex", currentHoleIndex);
        // The casts hold because ConcurrentHashMap and ArrayList both implement Serializable. The
        // records inside must also be serializable for the cache write to succeed.
        cacheData.put("holeScoreRecords", (Serializable) holeScoreRecords);
        cacheData.put("undoHistory", (Serializable) undoHistory);
        // This is stored before the flag is set true below, so the cached copy holds the value
        // from before this call.
        cacheData.put("hasUnuploadedScores", hasUnuploadedScores);
        cacheData.put("playerIds", (Serializable) getPlayerIdsList());
        
        // 使用VooCache缓存Map
        VooCache.get(this).put(cacheKey, cacheData);
        
        // 标记存在未上传的记分
        hasUnuploadedScores = true;
    }

    // 两点间球面距离（单位：码）
    private double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        // This local R hides the resource class R for the rest of this method.
        final int R = 6371000; // 地球半径（米）
        double latDiff = Math.toRadians(lat2 - lat1);
        double lonDiff = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(lonDiff / 2) * Math.sin(lonDiff / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Haversine distance: metres on a sphere of radius 6371000 m, divided by 0.9144 to give
        // yards. Example: one degree of latitude is about 111195 m, which returns about 121604
        // yards.
        return R * c / 0.9144;
    }

    /**
     * ✅ 网络自愈：按洞位计算MD5摘要（只对该洞的成绩）
     * @param holeIndex 洞位索引
     * @return 该洞的MD5字符串
     */
    private String calculateHoleScoreMd5(int holeIndex) {
        return calculateHoleScoreMd5(holeIndex, holeScoreRecords);
    }

    /**
     * ✅ 取消尚未执行的延迟GPS重置
     */
    private void cancelGpsReset() {
        // Both must exist. Before the handler and task are created there is nothing to cancel, and
        // this does nothing.
        if (gpsResetHandler != null && gpsResetRunnable != null) {
            gpsResetHandler.removeCallbacks(gpsResetRunnable);
            logDebug(TAG, "cancelGpsReset: 已取消延迟GPS重置");
        }
    }

    /**
     * ✅ 网络恢复：检查脏洞MD5
     * 工作流程：
     * 1. 在UI线程获取脏洞集合和记录快照
     * 2. 在后台线程处理快照（避免阻塞UI）
     */
    private void checkAllHolesAndRetry() {
        // ✅ 确保在UI线程获取快照
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A call from a background thread is re-posted to the main thread and returns at once.
            // The snapshot and the check then run later.
            new Handler(Looper.getMainLooper()).post(this::checkAllHolesAndRetry);
            return;
        }
        
        String threadName = Thread.currentThread().getName();
        // With no dirty holes, no background thread is started.
        if (dirtyHoles.isEmpty()) {
            logDebug(TAG, "[NETWORK_RECOVERY] 没有脏洞，跳过MD5检查 (thread=" + threadName + ")");
            return;
        }
        
        // Copied so that holes marked dirty after this point are not part of this check.
        Set<Integer> dirtyHolesCopy = new HashSet<>(dirtyHoles);
        logDebug(TAG, "[NETWORK_RECOVERY] 开始检查脏洞MD5 (thread=" + threadName + ", 脏洞数=" + dirtyHolesCopy.size() + ")");

        // Each per-hole list is copied here on the UI thread, so the background check never
        // iterates a list the UI thread keeps adding to.
        Map<Integer, List<ShotRecord>> recordsSnapshot = new HashMap<>();
        for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
            recordsSnapshot.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }

        new Thread(() -> {
            checkHoleScoresAgainstCache(dirtyHolesCopy, recordsSnapshot);
        }, "CheckDirtyHoles-MD5").start();
    }

    /**
     * ✅ 兜底机制：界面处于实时GPS模式但监听未启动时，重新启动GPS监听
     */
    private void checkAndRecoverGpsListening() {
        // 只在比赛进行中且GPS监听未启动时执行恢复
        if (rlMatchInProgress != null && rlMatchInProgress.getVisibility() == View.VISIBLE) {
            // Recovery only happens when the in-progress layout is visible and the ranging view is
            // in GPS mode. In any other state, a stopped listener is left alone.
            boolean needsRecovery = rangingView != null && rangingView.isGpsMode() && !isGpsListeningStarted;

            if (needsRecovery) {
                logWarning(TAG, "checkAndRecoverGpsListening: 检测到GPS监听异常 - 界面为实时模式但监听未启动，尝试恢复");
                startGpsListening();
            }
        }
    }

    /**
     * Runs when the player switches holes. A hole is queued only when it has a complete score and
     * its MD5 differs from the cached one. holeIndex is both the cache key and the position in
     * allHolesData.
     */
    private void checkAndUploadHoleScore(int holeIndex) {
        // 【性能监测】记录方法开始时间
        long methodStartTime = SystemClock.elapsedRealtime();

        // 【逻辑检查】如果该洞没有任何成绩数据，跳过上传
        if (!hasAnyScore(holeIndex)) {
            logDebug(TAG, "checkAndUploadHoleScore: 球洞" + holeIndex + "没有成绩，跳过上传");
            return;
        }

        // 【逻辑检查】如果该洞成绩不完整（只有开球点），跳过上传
        if (!isHoleScoreComplete(holeIndex)) {
            logDebug(TAG, "checkAndUploadHoleScore: 球洞" + holeIndex + "成绩不完整（只有开球点），跳过上传");
            return;
        }

        // 【网络检查】检查网络状态（仅记录，不阻止操作）
        long networkCheckStartTime = SystemClock.elapsedRealtime();
        // This check only logs. A missing network never stops the hole from being queued; the
        // queue decides when to send.
        checkNetworkStatusBeforeUpload();
        long networkCheckDuration = SystemClock.elapsedRealtime() - networkCheckStartTime;
        logDebug(TAG, "[PERF] checkNetworkStatusBeforeUpload 耗时: " + networkCheckDuration + "ms");

        // 使用MD5哈希方式检查成绩是否发生变更
        long md5CalcStartTime = SystemClock.elapsedRealtime();
        String currentMd5 = calculateHoleScoreMd5(holeIndex);
        long md5CalcDuration = SystemClock.elapsedRealtime() - md5CalcStartTime;
        logDebug(TAG, "[PERF] calculateHoleScoreMd5 耗时: " + md5CalcDuration + "ms");

        // An empty string means the MD5 could not be computed. Skipping here keeps an empty hash
        // out of the comparison and out of the queue.
        if (currentMd5.isEmpty()) {
            logDebug(TAG, "checkAndUploadHoleScore: 球洞" + holeIndex + " MD5计算失败，跳过上传");
            return;
        }

        // A hole with no cached MD5 yields null here, so equals() is false and the hole is treated
        // as changed and queued.
        String existingMd5 = holeScoreMd5Cache.get(holeIndex);
        // MD5对比：不一致则标记为脏洞
        if (!currentMd5.equals(existingMd5)) {
            // 标记为脏洞
            dirtyHoles.add(holeIndex);
            logDebug(TAG, "[UPLOAD_QUEUE] 球洞" + holeIndex + " 已标记为脏洞（MD5不一致）");

            // 使用上传队列管理器
            String matchId = String.valueOf(currentMatch.MatchId);
            // Group and round come from the first group only. With no groups, groupId falls back
            // to 0 and round to 1.
            int groupId = (currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty())
                    ? currentMatch.GroupList.get(0).GroupId
                    : 0;
            int groupRound = (currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty())
                    ? currentMatch.GroupList.get(0).Round
                    : 1;

            // 获取 fairwayId
            int fairwayId = (holeIndex < allHolesData.size() && allHolesData.get(holeIndex).HoleId != null)
                    ? Integer.parseInt(allHolesData.get(holeIndex).HoleId)
                    : 0;

            // fairwayId is 0 when holeIndex is beyond allHolesData or the hole has no HoleId.
            logDebug(TAG, "[UPLOAD_QUEUE] [任务创建] 球洞" + holeIndex + " 成绩有变化，加入上传队列");
            logDebug(TAG, "[UPLOAD_QUEUE] [任务参数] matchId=" + matchId + ", groupId=" + groupId + ", round=" + groupRound + ", holeIndex=" + holeIndex + ", fairwayId=" + fairwayId);

            long enqueueStartTime = SystemClock.elapsedRealtime();
            // The new MD5 travels with the task. This method does not update holeScoreMd5Cache or
            // clear dirtyHoles, so an unchanged repeat call still sees the hole as changed until
            // the cache is written.
            uploadQueueManager.enqueue(matchId, groupId, groupRound, holeIndex, fairwayId, currentMd5);
            long enqueueDuration = SystemClock.elapsedRealtime() - enqueueStartTime;
            logDebug(TAG, "[PERF] uploadQueueManager.enqueue 耗时: " + enqueueDuration + "ms");

            // 【立即触发】切洞时立即进行心跳检查和队列处理
            logDebug(TAG, "[UPLOAD_QUEUE] [主动触发] 切洞时主动触发心跳检查和队列处理");
            long triggerStartTime = SystemClock.elapsedRealtime();
            // The queue is kicked right away so the hole uploads on the switch, not at the next
            // scheduled heartbeat.
            uploadQueueManager.triggerImmediateHeartbeatAndProcess();
            long triggerDuration = SystemClock.elapsedRealtime() - triggerStartTime;
            logDebug(TAG, "[PERF] triggerImmediateHeartbeatAndProcess 耗时: " + triggerDuration + "ms");
        } else {
            // 成绩无变化，不需要上传
            logDebug(TAG, "checkAndUploadHoleScore: 球洞" + holeIndex + " 成绩无变化，跳过上传");
        }

        // 【性能监测】记录方法总耗时
        long methodTotalDuration = SystemClock.elapsedRealtime() - methodStartTime;
        logDebug(TAG, "[PERF] checkAndUploadHoleScore 总耗时: " + methodTotalDuration + "ms");
    }

    /**
     * Returns false and shows a toast when the match is not editable. Callers should stop their
     * edit when it does.
     */
    private boolean checkEditable() {
        if (!isMatchEditable) {
            Toast.makeText(this, "比赛已结束，无法编辑", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns false at once while the dialog is still showing; it does not wait for the user's
     * choice. The dialog cannot be dismissed by back or an outside tap, only by its two buttons.
     */
    private boolean checkGpsPermission() {
        // 检查GPS权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                != PackageManager.PERMISSION_GRANTED) {
            
            // 显示提示弹框
            new AlertDialog.Builder(this)
                    .setTitle(R.string.gps_permission_denied_title)
                    .setMessage(R.string.gps_permission_denied_message)
                    .setPositiveButton("确定", (dialog, which) -> onGpsPermissionDialogConfirmed(dialog, which))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
            
            return false;
        }
        return true;
    }

    /**
     * 进入页面时提前检查GPS权限和定位开关
     */
    private void checkGpsPermissionEarly() {
        // Unlike checkGpsPermission, this only reminds the user and returns nothing. The GPS
        // switch is checked only once permission is granted.
        logDebug(TAG, "checkGpsPermissionEarly: 开始检查GPS权限");
        
        // 检查GPS权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            logDebug(TAG, "checkGpsPermissionEarly: GPS权限未授予，提前提醒用户");
            showGpsPermissionEarlyDialog();
        } else {
            logDebug(TAG, "checkGpsPermissionEarly: GPS权限已授予");
            // 检查GPS是否开启
            if (!gpsStateManager.isGpsEnabled()) {
                logDebug(TAG, "checkGpsPermissionEarly: GPS未开启，提醒用户开启");
                showGpsEnableDialog();
            }
        }
    }

    /**
     * Outcomes: no or empty RoundDate shows in progress; a start time still ahead shows not
     * started; otherwise the server decides the status.
     */
    private void checkMatchStatus() {
        if (currentMatch == null) {
            logWarning(TAG, "checkMatchStatus: currentMatch为空");
            return;
        }

        String roundDate = currentMatch.RoundDate;
        logDebug(TAG, "checkMatchStatus: RoundDate=" + roundDate + ", Status=" + currentMatch.Status);

        if (roundDate == null || roundDate.isEmpty()) {
            logDebug(TAG, "checkMatchStatus: 无RoundDate信息，默认显示进行中");
            showMatchInProgress();
            return;
        }

        try {
            // 解析比赛开始时间
            long startTime = parseDateTime(roundDate);
            long currentTime = System.currentTimeMillis();

            logDebug(TAG, "checkMatchStatus: matchStartTime=" + startTime + ", currentTime=" + currentTime);
            if (currentTime < startTime) {
                logDebug(TAG, "checkMatchStatus: 比赛未开始");
                showMatchNotStarted();
            } else {
                logDebug(TAG, "checkMatchStatus: 调用接口更新比赛状态");
                updateMatchStatusFromServer();
            }
        } catch (Exception e) {
            // An unparsable RoundDate falls back to in progress, the same as a missing one.
            logError(TAG, "解析比赛时间失败", e);
            showMatchInProgress();
        }
    }

    /**
     * 启动时检查网络状态
     * 网络可用时，1秒后检查所有洞的成绩MD5
     */
    private void checkNetworkAndRetryOnStartup() {
        // Nothing is scheduled when there is no network, so this startup MD5 pass is skipped
        // entirely.
        try {
            if (connectivityManager == null) {
                logWarning(TAG, "checkNetworkAndRetryOnStartup: ConnectivityManager未初始化");
                return;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isNetworkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();

            logDebug(TAG, "checkNetworkAndRetryOnStartup: 网络状态=" + (isNetworkAvailable ? "✅ 可用" : "❌ 不可用"));

            if (isNetworkAvailable) {
                // 网络可用，开始检查所有洞的成绩MD5
                logDebug(TAG, "checkNetworkAndRetryOnStartup: 网络可用，将在1秒后检查所有洞的MD5");
                // The one-second delay runs on the main thread. The posted task holds this
                // activity until it fires.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    logStartupNetworkCheck();
                }, 1000);
            } else {
                logWarning(TAG, "checkNetworkAndRetryOnStartup: 网络不可用，等待网络恢复");
            }
        } catch (Exception e) {
            logError(TAG, "checkNetworkAndRetryOnStartup: 检查网络状态失败", e);
        }
    }

    /**
     * 上传前检查网络状态（仅记录日志）
     */
    private void checkNetworkStatusBeforeUpload() {
        // Failures are only logged, so callers are never blocked by an exception here.
        try {
            if (connectivityManager == null) {
                logWarning(TAG, "[NETWORK_CHECK] ConnectivityManager未初始化");
                return;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isNetworkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();

            if (isNetworkAvailable) {
                logDebug(TAG, "[NETWORK_CHECK] ✅ 网络可用，允许上传");
            } else {
                logWarning(TAG, "[NETWORK_CHECK] ❌ 网络不可用，暂停上传");
            }
        } catch (Exception e) {
            logError(TAG, "[NETWORK_CHECK] 检查网络状态失败", e);
        }
    }

    /**
     * 检查存储权限
     * @return true: 已获取权限, false: 未获取权限
     */
    private boolean checkStoragePermission() {
        // Returns false after showing the explanation dialog; it does not request the permission
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 显示存储权限提示
            showStoragePermissionDialog();
            return false;
        }
        return true;
    }

    
    /**
     * Turns server scorecards into per-hole ShotRecord lists keyed by 0-based hole index. Track
     * points become regular shots, and putts are appended after them. It then stores each hole's
     * MD5 and writes the local cache.
     */
    private void convertAndCacheScoreCards(ResultGroupScores groupScores) {
        logDebug("ScorerScoreActivity", "===== convertAndCacheScoreCards: 开始 =====");

        // On empty input this returns before the MD5 cache or the local cache is touched.
        if (groupScores == null || groupScores.GroupScores == null || groupScores.GroupScores.isEmpty()) {
            logWarning("ScorerScoreActivity", "convertAndCacheScoreCards: 数据为空");
            return;
        }

        // 构建球员ID到索引的映射
        Map<Integer, Integer> playerIdToIndexMap = new HashMap<>();
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                // If players is null the map stays empty, and every score entry below is skipped.
                // With a repeated PlayerId, the later index wins.
                playerIdToIndexMap.put(players.get(i).PlayerId, i);
            }
        }

        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 球员映射=" + playerIdToIndexMap);

        // 遍历每个球员的成绩
        for (ResultGroupScores.PlayerScoreData playerScore : groupScores.GroupScores) {
            int playerId = playerScore.PlayerId;
            Integer playerIndex = playerIdToIndexMap.get(playerId);

            // Scores for players outside the current group are dropped, not stored under a new
            // index.
            if (playerIndex == null) {
                logWarning("ScorerScoreActivity", "convertAndCacheScoreCards: 球员ID=" + playerId + "不在当前分组中，跳过");
                continue;
            }

            logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 处理球员" + playerIndex + "(ID=" + playerId + ")");

            // 遍历该球员的每个洞成绩
            if (playerScore.ScorecardList == null || playerScore.ScorecardList.isEmpty()) {
                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 球员" + playerIndex + "无成绩记录");
                continue;
            }

            for (ResultGroupScores.ScorecardItem scorecardItem : playerScore.ScorecardList) {
                // For example, Serial 1 maps to holeIndex 0 and Serial 18 maps to 17. A Serial of
                // 0 gives -1 and is rejected below.
                int holeIndex = scorecardItem.Serial - 1;  // API从1开始，转为0-based

                // 边界检查
                int totalHoles = (allHolesData != null && !allHolesData.isEmpty()) ? allHolesData.size() : 18;
                // With allHolesData null or still empty the valid range is 0 to 17.
                if (holeIndex < 0 || holeIndex >= totalHoles) {
                    logWarning("ScorerScoreActivity", "convertAndCacheScoreCards: 球洞索引越界, Serial=" + scorecardItem.Serial + ", holeIndex=" + holeIndex + ", totalHoles=" + totalHoles + ", 跳过");
                    continue;
                }

                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 处理球洞 Serial=" + scorecardItem.Serial +
                        ", FairwayId=" + scorecardItem.FairwayId +
                        ", holeIndex=" + holeIndex);

                if (!holeScoreRecords.containsKey(holeIndex)) {
                    holeScoreRecords.put(holeIndex, new ArrayList<>());
                }

                List<ShotRecord> shotRecords = holeScoreRecords.get(holeIndex);

                // 检查是否已有该球员的记录（避免重复转换）
                boolean alreadyExists = false;
                // If this player already has any record on this hole, the whole scorecard item is
                // skipped. Running the conversion again over the same data adds nothing twice, but
                // it also never refreshes a hole that already holds records.
                for (ShotRecord record : shotRecords) {
                    if (record.playerIndex == playerIndex.intValue()) {
                        alreadyExists = true;
                        break;
                    }
                }

                if (alreadyExists) {
                    logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 球洞" + holeIndex + "球员" + playerIndex + "已有记录，跳过");
                    continue;
                }

                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 转换球洞" + holeIndex + "球员" + playerIndex + "的成绩");

                // 计算各类击球数
                int totalScore = scorecardItem.Score;
                int puttCount = scorecardItem.Putting;
                int penaltyCount = scorecardItem.Penalty;
                // Worked example: Score 5, Putting 2, Penalty 1 gives 5 - 2 - 1 + 1 = 3 regular
                // records. Only the branch without a TrackRecordList reads this count.
                int regularCount = totalScore - puttCount - penaltyCount + 1;

                // 确保至少有1个普通击打
                if (regularCount < 1) {
                    regularCount = 1;
                }

                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: totalScore=" + totalScore +
                        ", puttCount=" + puttCount + ", penaltyCount=" + penaltyCount +
                        ", regularCount=" + regularCount);

                // 检查是否有TrackRecord（包含GPS坐标）
                if (scorecardItem.TrackRecordList != null && !scorecardItem.TrackRecordList.isEmpty()) {
                    logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 使用TrackRecordList构建记录，共" + scorecardItem.TrackRecordList.size() + "条轨迹");

                    // TrackRecord中的罚杆总和
                    int totalPenaltyFromTrackRecords = 0;

                    for (int i = 0; i < scorecardItem.TrackRecordList.size(); i++) {
                        ResultGroupScores.TrackRecord track = scorecardItem.TrackRecordList.get(i);

                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: TrackRecord[" + i + "] - Latitude=" + track.Latitude +
                                ", Longitude=" + track.Longitude + ", Penalty=" + track.Penalty +
                                ", ClubsId=" + track.ClubsId + ", ClubsType=" + track.ClubsType +
                                ", Terrian=" + track.Terrian);

                        // 从TrackRecord构建ShotRecord（保存坐标和区域信息）
                        ShotRecord shotRecord = new ShotRecord();
                        shotRecord.playerIndex = playerIndex;
                        shotRecord.holeIndex = holeIndex;
                        shotRecord.latitude = track.Latitude;
                        shotRecord.longitude = track.Longitude;
                        shotRecord.shotType = ShotType.REGULAR;  // TrackRecord中的数据都是REGULAR
                        shotRecord.clubsId = track.ClubsId;      // 保存ClubId
                        shotRecord.clubsType = track.ClubsType;  // 保存ClubType
                        shotRecord.penaltyCount = track.Penalty; // 保存罚杆数
                        shotRecord.terrian = track.Terrian;      // 保存区域信息
                        // Records built in one pass can share the same millisecond timestamp, so
                        // list order, not timestamp, gives the shot order.
                        shotRecord.timestamp = System.currentTimeMillis();

                        shotRecords.add(shotRecord);
                        // Loaded records also go onto the global undo history, in the same order
                        // they are added to the hole list.
                        undoHistory.add(shotRecord);
                        totalPenaltyFromTrackRecords += track.Penalty;
                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 添加REGULAR记录" + i + ", GPS=(" + track.Latitude + ", " + track.Longitude + "), penaltyCount=" + track.Penalty);
                    }

                    // 只有当TrackRecord的罚杆总和为0但Scorecard.Penalty>0时，才将罚杆设置到最后一个记录
                    if (totalPenaltyFromTrackRecords == 0 && penaltyCount > 0) {
                        logWarning("ScorerScoreActivity", "convertAndCacheScoreCards: TrackRecord罚杆总和=0但ScorecardItem.Penalty=" + penaltyCount + "，将罚杆设置到最后一个落点");
                        if (!shotRecords.isEmpty()) {
                            // The TrackRecordList was not empty and putts are added only after
                            // this, so the list ends with this player's last track record. The
                            // penalty therefore lands on that player's last regular shot.
                            ShotRecord lastRecord = shotRecords.get(shotRecords.size() - 1);
                            if (lastRecord.shotType == ShotType.REGULAR) {
                                lastRecord.penaltyCount = penaltyCount;
                                logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 已将罚杆" + penaltyCount + "设置到最后一个REGULAR记录");
                            }
                        }
                    }

                    // 添加推杆记录（使用默认坐标）
                    for (int i = 0; i < puttCount; i++) {
                        ShotRecord shotRecord = new ShotRecord();
                        shotRecord.playerIndex = playerIndex;
                        shotRecord.holeIndex = holeIndex;
                        // Putt records carry no coordinates in either branch. 0,0 means no GPS
                        // here.
                        shotRecord.latitude = 0;
                        shotRecord.longitude = 0;
                        shotRecord.shotType = ShotType.PUTT;
                        shotRecord.timestamp = System.currentTimeMillis();

                        shotRecords.add(shotRecord);
                        undoHistory.add(shotRecord);
                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 添加PUTT记录" + i);
                    }
                } else {
                    // 没有TrackRecord，使用默认坐标（0,0）
                    logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 无TrackRecordList，使用默认顺序");

                    // 添加普通击打记录（使用默认坐标）
                    for (int i = 0; i < regularCount; i++) {
                        ShotRecord shotRecord = new ShotRecord();
                        shotRecord.playerIndex = playerIndex;
                        shotRecord.holeIndex = holeIndex;
                        shotRecord.latitude = 0;  // 使用0表示无GPS
                        shotRecord.longitude = 0;
                        shotRecord.shotType = ShotType.REGULAR;
                        shotRecord.clubsId = 0;  // 无ClubId信息
                        shotRecord.clubsType = 0;  // 无球杆类型信息

                        // 最后一个记录增加罚杆数
                        if (i == regularCount - 1 && penaltyCount > 0) {
                            // Only the last regular shot carries the scorecard penalty. For
                            // example, regularCount 3 and Penalty 2 gives penalties 0, 0, 2.
                            shotRecord.penaltyCount = penaltyCount;
                        }

                        shotRecord.timestamp = System.currentTimeMillis();

                        shotRecords.add(shotRecord);
                        undoHistory.add(shotRecord);
                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 添加REGULAR记录" + i + "(无GPS), penaltyCount=" + shotRecord.penaltyCount);
                    }

                    // 添加推杆记录（使用默认坐标）
                    for (int i = 0; i < puttCount; i++) {
                        ShotRecord shotRecord = new ShotRecord();
                        shotRecord.playerIndex = playerIndex;
                        shotRecord.holeIndex = holeIndex;
                        shotRecord.latitude = 0;
                        shotRecord.longitude = 0;
                        shotRecord.shotType = ShotType.PUTT;
                        shotRecord.timestamp = System.currentTimeMillis();

                        shotRecords.add(shotRecord);
                        undoHistory.add(shotRecord);
                        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 添加PUTT记录" + i + "(无GPS)");
                    }
                }
            }
        }

        int totalHoles = holeScoreRecords.size();
        int totalShots = 0;
        int totalPenalty = 0;
        for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
            int holeIndex = entry.getKey();
            List<ShotRecord> shotRecords = entry.getValue();
            totalShots += shotRecords.size();

            int holePenalty = 0;
            for (ShotRecord record : shotRecords) {
                // Penalties are summed only from REGULAR records, because putt records never set
                // penaltyCount here.
                if (record.shotType == ShotType.REGULAR) {
                    holePenalty += record.penaltyCount;
                }
            }
            totalPenalty += holePenalty;
            logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 球洞" + holeIndex + "记录数=" + shotRecords.size() +
                    ", 罚杆总数=" + holePenalty);
        }
        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 转换完成，共" + totalHoles + "个球洞，" + totalShots + "条击球记录，罚杆总数=" + totalPenalty);

        // 转换完成后计算并保存MD5（服务器数据无需上传）
        for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
            int holeIndex = entry.getKey();
            // Every hole currently in holeScoreRecords gets a fresh MD5, including holes filled
            // before this call. An empty result is not stored.
            String md5 = calculateHoleScoreMd5(holeIndex);
            if (!md5.isEmpty()) {
                holeScoreMd5Cache.put(holeIndex, md5);
            }
        }
        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 已缓存" + holeScoreMd5Cache.size() + "个洞的MD5（服务器数据无需上传）");

        // 缓存到本地
        cacheScoreData();
        logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 成绩数据已缓存到本地");

        // 再次验证缓存
        String playersInfo = generatePlayersCacheKey();
        // currentMatch must be non-null here. Unlike groupScores, it is not checked anywhere in
        // this method.
        String cacheKey = "score_data_" + currentMatch.MatchId + "_" + playersInfo;
        // This read-back only logs its result. A failed check changes no state and does not stop
        // the method.
        Object cachedData = VooCache.get(this).getAsObject(cacheKey);
        if (cachedData != null) {
            logDebug("ScorerScoreActivity", "convertAndCacheScoreCards: 缓存验证成功，缓存key=" + cacheKey);
        } else {
            logError("ScorerScoreActivity", "convertAndCacheScoreCards: 缓存验证失败！");
        }

        logDebug("ScorerScoreActivity", "===== convertAndCacheScoreCards: 结束 =====");
    }

    
    /**
     * Rounded 12dp card. An active card is filled with the player color, an inactive card is
     * outlined with it.
     */
    private GradientDrawable createPlayerCardBackground(int color, boolean isActive) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(dpToPx(12));

        if (isActive) {
            // 激活状态：纯色填充，无描边
            gradientDrawable.setColor(color);
            // Width 0 clears any stroke, so the filled active card has no border.
            gradientDrawable.setStroke(0, 0);
        } else {
            // 未激活状态：淡色背景，只在描边显示球员颜色
            gradientDrawable.setColor(Color.parseColor("#EFEEE8"));  // 淡色背景
            // The inactive card shows the player's color only as a 3dp border on the light
            // background.
            gradientDrawable.setStroke(dpToPx(3), color);  // 描边显示球员颜色
        }

        return gradientDrawable;
    }

    // 静态入口：检查并处理 Token 过期
    public static boolean isTokenExpiredFor(ScorerScoreActivity activity, String message) {
        return activity.handleTokenExpired(message);
    }

    private void displayPlayerSelectors() {
        logDebug("ScorerScoreActivity", "displayPlayerSelectors: 开始显示, players=" + (players != null ? players.size() : "null") + ", llPlayersContainer=" + (llPlayersContainer != null ? "非null" : "null"));

        if (players == null || llPlayersContainer == null) {
            logWarning("ScorerScoreActivity", "displayPlayerSelectors: 球员数据或容器为null，无法显示");
            return;
        }

        // Clearing first keeps repeated calls from stacking duplicate player views.
        llPlayersContainer.removeAllViews();

        for (int i = 0; i < players.size(); i++) {
            ResultGroupPlayers.PlayerData player = players.get(i);
            String name = getPlayerName(player);
            String headPic = player.HeadPic;

            logDebug("ScorerScoreActivity", "displayPlayerSelectors: 添加球员" + i + ", 名称=" + name);

            addPlayerView(llPlayersContainer, name, headPic, i, true);
        }

        logDebug("ScorerScoreActivity", "displayPlayerSelectors: 完成，共添加" + players.size() + "个球员");

        // Until a player is picked, the score card, name header and action buttons stay hidden.
        // The three views are not null-checked.
        if (activePlayerIndex < 0) {
            llScoreCardContainer.setVisibility(View.GONE);
            llPlayerNameHeader.setVisibility(View.GONE);
            llActionButtonsWrapper.setVisibility(View.GONE);
            logDebug("ScorerScoreActivity", "displayPlayerSelectors: 初始状态，成绩卡片和按钮已隐藏");
        }

        updateHoleDisplay();
    }
    
    private void displayPlayersInDialog() {
        if (llPlayersListNotStarted == null) {
            return;
        }
        
        // Clearing first lets this be called again without duplicating the list.
        llPlayersListNotStarted.removeAllViews();

        if (players == null || players.isEmpty()) {
            TextView noPlayerTv = new TextView(mContext);
            noPlayerTv.setText("暂无球员数据");
            noPlayerTv.setTextSize(14);
            noPlayerTv.setTextColor(Color.parseColor("#999999"));
            noPlayerTv.setGravity(Gravity.CENTER);
            // These paddings are raw pixels, unlike the card radius and stroke, which go through
            // dpToPx.
            noPlayerTv.setPadding(0, 16, 0, 16);
            llPlayersListNotStarted.addView(noPlayerTv);
            return;
        }

        // 拼接球员名称，用双空格分隔
        StringBuilder playerNames = new StringBuilder();
        for (int i = 0; i < players.size(); i++) {
            ResultGroupPlayers.PlayerData player = players.get(i);
            String name = getPlayerName(player);
            playerNames.append(name);
            // The separator goes only between names, so there is no trailing space.
            if (i < players.size() - 1) {
                playerNames.append("  "); // 使用双空格分隔
            }
        }
        
        TextView playersTv = new TextView(mContext);

        playersTv.setText(playerNames.toString());
        playersTv.setTextSize(15);
        playersTv.setTextColor(Color.parseColor("#333333"));
        playersTv.setPadding(0, 8, 0, 8);
        llPlayersListNotStarted.addView(playersTv);
    }
    
    private void displayPlayersNotStarted() {
        displayPlayersInDialog();
    }

    private int dpToPx(int dp) {
        // The result is truncated, not rounded. For example, 3dp at density 2.75 gives 8.25, which
        // becomes 8px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // 静态入口：根据开球洞初始化当前洞索引
    public static void callInitHoleIndexFromStartHole(ScorerScoreActivity activity) {
        activity.initHoleIndexFromStartHole();
    }

    /**
     * Sends a delete for one player on a hole, or for the whole group when playerIndex is
     * negative. Local state changes only after the server reports success.
     */
    private void executeDeleteHoleScores(int holeIndex, int playerIndex) {
        // 构造删除报文
        // DeleteScoreList 数组：每个元素代表一个球员的一个洞
        // 如果 playerIndex < 0，删除所有球员在该洞的成绩
        // 如果 playerIndex >= 0，只删除该球员在该洞的成绩

        if (currentMatch.GroupList == null || currentMatch.GroupList.isEmpty()) {
            logWarning("ScorerScoreActivity", "executeDeleteHoleScores: GroupList为空，无法构造删除报文");
            Toast.makeText(this, R.string.toast_score_delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // Group id and round always come from the first group, whichever group the players belong
        // to.
        MyMatchItem.GroupInfo currentGroup = currentMatch.GroupList.get(0);
        int groupId = currentGroup.GroupId;
        int round = currentGroup.Round;

        // 构建 DeleteScoreList
        StringBuilder deleteScoreListBuilder = new StringBuilder();
        deleteScoreListBuilder.append("{\"DeleteScoreList\":[");

        boolean first = true;
        // A negative playerIndex selects every player on the hole. Otherwise only the matching
        // index is sent.
        for (int i = 0; i < players.size(); i++) {
            // 如果指定了 playerIndex，只删除该球员；否则删除所有球员
            if (playerIndex >= 0 && i != playerIndex) {
                continue;
            }

            if (!first) {
                deleteScoreListBuilder.append(",");
            }

            ResultGroupPlayers.PlayerData player = players.get(i);
            int playerId = player.PlayerId;
            int serial = holeIndex + 1;  // API从1开始

            deleteScoreListBuilder.append("{");
            deleteScoreListBuilder.append("\"PlayerId\":").append(playerId);
            deleteScoreListBuilder.append(",\"GroupId\":").append(groupId);
            deleteScoreListBuilder.append(",\"Serial\":").append(serial);
            deleteScoreListBuilder.append(",\"Round\":").append(round);
            deleteScoreListBuilder.append("}");

            first = false;
        }

        deleteScoreListBuilder.append("]}");

        // Example: playerIndex 1 on holeIndex 3 gives
        // {"DeleteScoreList":[{"PlayerId":p,"GroupId":g,"Serial":4,"Round":r}]}. All values are
        // ints, so no escaping is needed.
        String deleteRequest = deleteScoreListBuilder.toString();

        // 删除列表为空（所有球员都被跳过）时不调用API
        if (first) {
            // first is still true when no player matched, for example when playerIndex is past the
            // end of players. Then no request is sent and the user sees nothing.
            return;
        }

        logDebug("ScorerScoreActivity", "executeDeleteHoleScores: 洞" + holeIndex + " 对象=" + (playerIndex >= 0 ? "球员" + playerIndex : "整组") + " JSON=" + deleteRequest);

        // 调用删除API
        VooTourAction.getInstance().deleteScores(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The callback may arrive off the main thread, so the UI update is posted to it.
                ScorerScoreActivity.this.runOnUiThread(() -> onDeleteScoresSuccess(holeIndex, playerIndex));
            }

            @Override
            public void onFail(Object code) {
                // A fail code goes through the same path as a network error. A null code becomes
                // the text "onFail".
                onError(code != null ? code.toString() : "onFail");
            }

            @Override
            public void onError(String msg) {
                logInfo("ScorerScoreActivity", "deleteScores onError: " + msg);
                ScorerScoreActivity.this.runOnUiThread(() -> onDeleteScoresError());
            }

            private void onDeleteScoresError() {
                // Once the activity is finishing, no toast is shown and no state is updated.
                if (ScorerScoreActivity.this.isFinishing()) {
                    return;
                }
                Toast.makeText(ScorerScoreActivity.this, R.string.toast_score_delete_failed, Toast.LENGTH_SHORT).show();
            }

            private void onDeleteScoresSuccess(int deletedHoleIndex, int deletedPlayerIndex) {
                if (ScorerScoreActivity.this.isFinishing()) {
                    return;
                }
                onHoleScoresDeleted(deletedHoleIndex, deletedPlayerIndex);
            }
        }, deleteRequest);
    }
    private List<ResultGroupPlayers.HoleData> getCurrentHoleList() {
        // When a half is null, a new empty list is returned each time, so anything added to it is
        // not kept.
        return currentHoleIndex < 9 ? (outHoles == null ? new ArrayList<>() : outHoles) 
                                       : (inHoles == null ? new ArrayList<>() : inHoles);
    }


    /**
     * 获取当前洞的最后一条正常击球记录
     */
    private ShotRecord findLastRegularRecord(int holeIndex, int playerIndex) {
        // Records are keyed by hole index (0-17), and each list holds the shots of all players in
        // the order they were added.
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty()) {
            return null;
        }

        // Scanning backwards returns the most recent regular shot. Putts are skipped.
        for (int i = records.size() - 1; i >= 0; i--) {
            ShotRecord record = records.get(i);
            if (record.playerIndex == playerIndex && record.shotType == ShotType.REGULAR) {
                return record;
            }
        }
        return null;
    }

    /**
     * 退出录入模式：清除当前球员，隐藏操作按钮，禁止拖动落点
     */
    private void exitRecordingMode() {
        isRecording = false;
        activePlayerIndex = -1;
        llActionButtonsWrapper.setVisibility(View.GONE);
        updatePlayerSelectorState();
        if (rangingView != null) {
            rangingView.setCanDragShotDots(false);
            rangingView.setSelectedPlayerIndex(-1);
        }
        updateMapDisplay(true);
    }

    /**
     * 生成9个模拟球洞（A区为1-9洞，其他区为10-18洞）
     */
    private List<ResultGroupPlayers.HoleData> generateMockHoles(String area) {
        List<ResultGroupPlayers.HoleData> holes = new ArrayList<>();
        // Par for each of the 9 generated holes, in order.
        int[] pars = {4, 4, 5, 4, 3, 4, 3, 5, 4};
        for (int i = 1; i <= 9; i++) {
            ResultGroupPlayers.HoleData hole = new ResultGroupPlayers.HoleData();
            // Area "A" gives serials 1-9 and Ids 197001-197009. Any other area gives serials 10-18
            // and Ids 197010-197018. Names are the area followed by 1-9, for example "B1".
            hole.Id = (area.equals("A") ? i : i + 9) + 197000;
            hole.Name = area + i;
            hole.Serial = area.equals("A") ? i : i + 9;
            hole.Par = pars[i - 1];
            holes.add(hole);
        }
        return holes;
    }

    /**
     * 判断是否存在待处理的上传记录
     * @return true表示有待上传数据，false表示队列为空
     */
    private boolean hasPendingUploads() {
        // Pending work is either a hole still marked dirty or an entry still waiting in the upload
        // queue.
        boolean hasDirty = !dirtyHoles.isEmpty();
        boolean hasQueued = uploadQueueManager != null && uploadQueueManager.getPendingCount() > 0;
        if (hasDirty || hasQueued) {
            logDebug("ScorerScoreActivity", "hasPendingUploads: dirtyHoles=" + dirtyHoles.size() + ", queuePending=" + (uploadQueueManager != null ? uploadQueueManager.getPendingCount() : 0));
        }
        return hasDirty || hasQueued;
    }

    /**
     * 计算未录入成绩的洞数
     *
     * "未录入"的定义：一个洞如果没有任何正常击球记录，算未录入成绩
     *
     * @return 未录入洞数
     */
    private int getUnrecordedHoleCount() {
        int totalHoles = 0;
        if (outHoles != null) totalHoles += outHoles.size();
        if (inHoles != null) totalHoles += inHoles.size();
        // If neither half has hole data, all 18 indices are checked. Otherwise only the loaded
        // count is checked: with 9 front holes and no back holes, only indices 0-8 are checked.
        if (totalHoles == 0) totalHoles = 18;
        
        int unrecordedCount = 0;
        for (int i = 0; i < totalHoles; i++) {
            List<ShotRecord> records = holeScoreRecords.get(i);
            boolean hasTeeShot = false;
            if (records != null) {
                for (ShotRecord record : records) {
                    // Any player's regular shot is enough to mark the hole as recorded. Putts
                    // alone do not count.
                    if (record.shotType == ShotType.REGULAR) {
                        hasTeeShot = true;
                        break;
                    }
                }
            }
            if (!hasTeeShot) {
                unrecordedCount += 1;
            }
        }
        return unrecordedCount;
    }

    /**
     * 隐藏网络状态警告（网络恢复正常）
     */
    private void hideNetworkStatusWarning() {
        // 重置状态为正常
        currentNetworkStatusState = 0;

        logDebug("ScorerScoreActivity", "[NETWORK_STATUS] 尝试隐藏网络状态图标");

        if (ivNetworkStatus != null) {
            // post() runs the hide step on the UI thread.
            ivNetworkStatus.post(() -> hideNetworkWarningIcon());
        }
    }
    private void hideUndoConfirm() {
        rlUndoOverlay.setVisibility(View.GONE);
    }


    /**
     * 生成当前分组球员ID列表的MD5缓存key
     */
    private String generatePlayersCacheKey() {
        // Every empty group shares this key, whatever the round.
        if (players == null || players.isEmpty()) {
            return "no_players";
        }

        // Player order matters: the same players in a different order give a different key. For
        // example, players 101 and 102 in round 2 give "101,102_round2".
        StringBuilder stringBuilder = new StringBuilder();
        for (ResultGroupPlayers.PlayerData player : players) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(player.PlayerId);
        }

        // 加入比赛轮次信息确保缓存唯一性
        int matchRound = 0;
        // A missing match or a MatchRound of 0 or less is written as round 0.
        if (currentMatch != null && currentMatch.MatchRound > 0) {
            matchRound = currentMatch.MatchRound;
        }
        stringBuilder.append("_round").append(matchRound);

        String originalKey = stringBuilder.toString();

        // 使用MD5哈希确保key长度合适
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            byte[] messageDigest = md.digest(originalKey.getBytes());

            // 将字节数组转换为十六进制字符串
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                hexString.append(String.format("%02x", aMessageDigest));
            }

            // MD5 gives 16 bytes, so the key is 32 lowercase hex characters.
            return hexString.toString();

        } catch (Exception e) {
            logError("ScorerScoreActivity", "generatePlayersCacheKey: MD5计算失败", e);
            // The fallback key is a decimal hashCode, which may be negative and is not the same
            // format as the hex key.
            return "" + originalKey.hashCode();
        }
    }

    /**
     * 获取当前活动的Hole对象
     */
    private ResultGroupPlayers.HoleData getCurrentHole() {
        List<ResultGroupPlayers.HoleData> currentHoleList = getCurrentHoleList();
        // Indices 9-17 are shifted into inHoles, so index 12 reads inHoles.get(3).
        int holeIndexInList = currentHoleIndex >= 9 ? currentHoleIndex - 9 : currentHoleIndex;
        // Returns null when the list is shorter than the index, for example while hole data has
        // not loaded.
        return holeIndexInList < currentHoleList.size() ? currentHoleList.get(holeIndexInList) : null;
    }

    /**
     * 获取当前分组ID
     */
    private int getGroupIdFromMatch() {
        if (currentMatch != null && currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty()) {
            // Only the first group in GroupList is used. 0 is returned when there is none.
            return currentMatch.GroupList.get(0).GroupId;
        }
        return 0;
    }

    /**
     * 获取当前分组的球员ID列表
     */
    private List<Integer> getPlayerIdsList() {
        List<Integer> playerIds = new ArrayList<>();
        if (players != null) {
            for (ResultGroupPlayers.PlayerData player : players) {
                playerIds.add(player.PlayerId);
            }
        }
        return playerIds;
    }

    /**
     * 获取球员显示名称（优先中文名，其次英文名）
     */
    private String getPlayerName(ResultGroupPlayers.PlayerData player) {
        // Falls back to EnName, then to a fixed label, when a name is null or empty.
        if (player.PlayerName != null && !player.PlayerName.isEmpty()) {
            return player.PlayerName;
        }
        if (player.EnName != null && !player.EnName.isEmpty()) {
            return player.EnName;
        }
        return "未知球员";
    }

    /**
     * 根据球员索引获取当前杆数（第一杆正常击球为0杆，推杆也算）
     */
    private int getScoreForPlayerIndex(int playerIndex) {
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null || records.isEmpty()) return 0;

        int regularShotCount = 0;
        int puttCount = 0;
        int penaltyCount = 0;

        for (ShotRecord record : records) {
            if (record.playerIndex == playerIndex) {
                if (record.shotType == ShotType.REGULAR) {
                    regularShotCount++;
                    // Penalties are only read from REGULAR records, because handleOB and
                    // handlePenalty only ever put them there.
                    penaltyCount += record.penaltyCount;
                } else if (record.shotType == ShotType.PUTT) {
                    puttCount++;
                }
            }
        }

        // 第一杆正常击球为0杆，后续每次击球+1
        if (regularShotCount > 0) {
            // The first regular shot counts as zero, and every later regular shot, putt and
            // penalty adds one. For example, 3 regular shots, 2 putts and 1 penalty give 2 + 2 + 1
            // = 5.
            return (regularShotCount - 1) + puttCount + penaltyCount;
        }
        return 0;
    }

    /**
     * 获取球员索引对应的罚杆数
     */
    private int getPenaltyCountForPlayerIndex(int playerIndex) {
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null || records.isEmpty()) return 0;

        int totalPenaltyCount = 0;
        for (ShotRecord record : records) {
            if (record.playerIndex == playerIndex && record.shotType == ShotType.REGULAR) {
                totalPenaltyCount += record.penaltyCount;
            }
        }
        return totalPenaltyCount;
    }

    /**
     * 获取球员索引对应的推杆数
     */
    private int getPuttCountForPlayerIndex(int playerIndex) {
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        if (records == null || records.isEmpty()) return 0;

        int puttCount = 0;
        for (ShotRecord record : records) {
            if (record.playerIndex == playerIndex && record.shotType == ShotType.PUTT) {
                puttCount++;
            }
        }
        return puttCount;
    }


    // ==================== 数据记录逻辑 ====================

    /**
     * 处理"击球"按钮
     */
    private void handleHit() {
        // 编辑权限检查
        if (!checkEditable()) {
            return;
        }

        // Input is ignored unless a player is selected and recording mode is on.
        if (activePlayerIndex < 0 || !isRecording) {
            return;
        }

        // 获取当前GPS位置
        double[] gpsLocation = rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) {
            Toast.makeText(this, "请等待GPS定位或手动选择位置", Toast.LENGTH_SHORT).show();
            return;
        }

        double latitude = gpsLocation[0];
        double longitude = gpsLocation[1];

        logDebug("ScorerScoreActivity", "handleHit: 记录击球位置, 纬度=" + latitude + ", 经度=" + longitude);
        logDebug("ScorerScoreActivity", "==================== [DEBUG_HIT] 记录击球落点 ====================");
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 球员索引=" + activePlayerIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 球洞索引=" + currentHoleIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] terrian=3 (球道)");
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 纬度=" + latitude);
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 经度=" + longitude);
        logDebug("ScorerScoreActivity", "[DEBUG_HIT] 成绩+1");
        logDebug("ScorerScoreActivity", "==================== [DEBUG_HIT] 结束 ====================");

        // 创建击球记录
        ShotRecord newRecord = new ShotRecord();
        newRecord.playerIndex = activePlayerIndex;
        newRecord.holeIndex = currentHoleIndex;
        newRecord.latitude = latitude;
        newRecord.longitude = longitude;
        newRecord.shotType = ShotType.REGULAR;
        newRecord.timestamp = System.currentTimeMillis();
        newRecord.terrian = 3;
        addShotRecord(newRecord);

        updatePlayerScore(activePlayerIndex, 1);

        // 判断是否为第一次击球
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        boolean isFirstShot = false;
        if (records != null) {
            int regularCount = 0;
            for (ShotRecord record : records) {
                if (record.playerIndex == activePlayerIndex && record.shotType == ShotType.REGULAR) {
                    regularCount++;
                }
            }
            isFirstShot = regularCount == 1;
        }

        showSuccessToast(isFirstShot ? "开球成功" : "记录落点成功");

        cacheScoreData();
        updateScoreCard();

        // This resets activePlayerIndex to -1, so any further button press is ignored until a
        // player is selected again.
        exitRecordingMode();
    }

    /**
     * 处理"OB"按钮
     * 规则：
     * - terrian = 5 (罚球点OB)
     * - penaltyCount = 1
     * - 当前洞成绩+1
     */
    private void handleOB() {
        // 编辑权限检查
        if (!checkEditable()) {
            return;
        }

        if (activePlayerIndex < 0 || !isRecording) {
            return;
        }

        // 获取当前GPS位置
        double[] gpsLocation = rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) {
            Toast.makeText(this, "请等待GPS定位或手动选择位置", Toast.LENGTH_SHORT).show();
            return;
        }

        double latitude = gpsLocation[0];
        double longitude = gpsLocation[1];

        logDebug("ScorerScoreActivity", "handleOB: 记录OB位置, 纬度=" + latitude + ", 经度=" + longitude);
        logDebug("ScorerScoreActivity", "==================== [DEBUG_OB] 记录OB罚杆 ====================");
        logDebug("ScorerScoreActivity", "[DEBUG_OB] 球员索引=" + activePlayerIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_OB] 球洞索引=" + currentHoleIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_OB] terrian=5 (罚球点OB)");
        logDebug("ScorerScoreActivity", "[DEBUG_OB] penaltyCount=1");
        logDebug("ScorerScoreActivity", "[DEBUG_OB] 成绩+1");
        logDebug("ScorerScoreActivity", "==================== [DEBUG_OB] 结束 ====================");

        // 创建OB击球记录
        ShotRecord newRecord = new ShotRecord();
        newRecord.playerIndex = activePlayerIndex;
        newRecord.holeIndex = currentHoleIndex;
        newRecord.latitude = latitude;
        newRecord.longitude = longitude;
        // An OB is stored as a REGULAR shot, so it counts both as a landing point and as a stroke.
        // After a tee shot, adding an OB gives a score of (2 - 1) + 1 penalty = 2.
        newRecord.shotType = ShotType.REGULAR;
        newRecord.timestamp = System.currentTimeMillis();
        newRecord.terrian = 5; // OB
        newRecord.penaltyCount = 1;

        addShotRecord(newRecord);

        updatePlayerScore(activePlayerIndex, 1);
        updatePlayerPenalty(activePlayerIndex, 1);

        logDebug("ScorerScoreActivity", "handleOB: OB记录成功, terrian=5, penaltyCount=1");

        showSuccessToast("记录OB成功");

        cacheScoreData();
        updateScoreCard();

        updateMapDisplay(true);
        exitRecordingMode();
    }


    /**
     * 处理"推杆"按钮
     */
    private void handlePutt() {
        if (activePlayerIndex < 0 || !isRecording) {
            return;
        }

        // 检查最后一杆是否在果岭上
        if (!isLastRegularShotInGreen()) {
            showPuttBlockedDialog();
            return;
        }

        // 获取GPS位置
        double[] gpsLocation = rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) {
            Toast.makeText(this, "请等待GPS定位或手动选择位置", Toast.LENGTH_SHORT).show();
            return;
        }

        double latitude = gpsLocation[0];
        double longitude = gpsLocation[1];

        logDebug("ScorerScoreActivity", "handlePutt: 记录推杆位置, 纬度=" + latitude + ", 经度=" + longitude);

        // 创建推杆记录
        ShotRecord newRecord = new ShotRecord();
        newRecord.playerIndex = activePlayerIndex;
        newRecord.holeIndex = currentHoleIndex;
        newRecord.latitude = latitude;
        newRecord.longitude = longitude;
        newRecord.shotType = ShotType.PUTT;
        newRecord.timestamp = System.currentTimeMillis();

        addShotRecord(newRecord);
        updatePlayerScore(activePlayerIndex, 1);
        updatePlayerPutting(activePlayerIndex, 1);

        showSuccessToast("推杆记录成功");
        cacheScoreData();
        updateScoreCard();

        exitRecordingMode();
    }


    /**
     * 处理"罚杆"按钮
     * 规则：
     * - 在最后一个落点之后添加罚杆（penaltyCount++）
     * - 不新增落点，只记录罚杆信息
     * - terrian = 7 (罚球点落水原位补球)
     */
    private void handlePenalty() {
        if (!checkEditable()) {
            return;
        }

        if (activePlayerIndex < 0 || !isRecording) {
            return;
        }

        // 查找当前洞最后一个正常击球记录
        ShotRecord lastRecord = findLastRegularRecord(currentHoleIndex, activePlayerIndex);
        if (lastRecord == null) {
            Toast.makeText(this, "请先记录击球落点", Toast.LENGTH_SHORT).show();
            return;
        }

        // 在最后一个落点上增加罚杆
        logDebug("ScorerScoreActivity", "handlePenalty: 在最后一个落点后添加罚杆, 原penaltyCount=" + lastRecord.penaltyCount);
        logDebug("ScorerScoreActivity", "==================== [DEBUG_PENALTY] 记录罚杆 ====================");
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 球员索引=" + activePlayerIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 球洞索引=" + currentHoleIndex);
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] terrian=7 (罚球点落水原位补球)");
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 原penaltyCount=" + lastRecord.penaltyCount);
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 新penaltyCount=" + (lastRecord.penaltyCount + 1));
        logDebug("ScorerScoreActivity", "[DEBUG_PENALTY] 成绩+1");
        logDebug("ScorerScoreActivity", "==================== [DEBUG_PENALTY] 结束 ====================");

        // The penalty is added to the existing record object, so no new landing point is created.
        // Its terrian is overwritten with 7 even if it was an OB record with 5; undo restores it.
        if (!prePenaltyState.containsKey(lastRecord)) {
            prePenaltyState.put(lastRecord, new int[]{lastRecord.terrian, lastRecord.penaltyCount});
        }
        lastRecord.penaltyCount += 1; // 罚杆+1
        lastRecord.terrian = 7; // terrian=7（罚球点落水）

        updatePlayerScore(activePlayerIndex, 1);
        updatePlayerPenalty(activePlayerIndex, 1);

        logDebug("ScorerScoreActivity", "handlePenalty: 罚杆添加成功, 新penaltyCount=" + lastRecord.penaltyCount);

        showSuccessToast("罚杆记录成功");
        cacheScoreData();
        updateScoreCard();
        exitRecordingMode();
    }

    /**
     * 检测Token失效（ERR.22错误）
     * 
     * 只记录警告日志，不阻断记分操作
     * 
     * @param errorMessage 错误信息
     * @return true表示检测到Token失效，false表示非Token失效
     */
    private boolean handleTokenExpired(String errorMessage) {
        // Returns true when the token error is found, but callers are not stopped from continuing
        // to score.
        if (errorMessage != null && errorMessage.contains("ERR.22")) {
            logWarning("ScorerScoreActivity", "handleTokenExpired: 检测到Token失效（ERR.22），但不阻断操作，允许继续记分");
            return true;
        }
        return false;
    }

    /**
     * 检查是否存在任意成绩（任意球员有任意记录）
     * @param holeIndex 球洞索引
     * @return 是否存在任意成绩
     */
    private boolean hasAnyScore(int holeIndex) {
        // Records of any type and any player count here, including putts alone.
        return holeScoreRecords.containsKey(holeIndex) && !holeScoreRecords.get(holeIndex).isEmpty();
    }

    /**
     * 检查当前球员是否有落点
     * @param playerIndex 球员索引
     * @param holeIndex 球洞索引
     * @return 是否有落点
     */
    private boolean hasLandingPointForCurrentPlayer(int playerIndex, int holeIndex) {
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty()) {
            return false;
        }

        for (ShotRecord record : records) {
            // Only a regular shot counts as a landing point. Putts do not.
            if (record.playerIndex == playerIndex && record.shotType == ShotType.REGULAR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the starting hole in a fixed priority: the newStartHole intent extra, then an already
     * set targetHoleIndex, then the match's StartHole, then hole 0. Each branch that succeeds sets
     * the indices and refreshes the display before returning.
     */
    private void initHoleIndexFromStartHole() {
        // 调试日志：进入方法
        logDebug(TAG, "initHoleIndexFromStartHole: targetHoleIndex=" + targetHoleIndex +
                ", StartHole=" + (currentMatch != null ? currentMatch.StartHole : "null"));

        // 关键变量状态（拼接后未输出）
        String entryState = "[initHole] 进入: targetHoleIndex=" + targetHoleIndex +
                ", currentHoleIndex=" + currentHoleIndex + ", StartHole=" + (currentMatch != null ? currentMatch.StartHole : "null") +
                ", Intent.newStartHole=" + getIntent().getStringExtra("newStartHole") +
                ", outHoles=" + (outHoles != null ? outHoles.size() : "null") +
                ", inHoles=" + (inHoles != null ? inHoles.size() : "null");

        // 获取场地总洞数
        int totalHoles = 0;
        // The hole count is the sum of both scorecard halves, e.g. 9 + 9 = 18. With no scorecard
        // data it falls back to 18, so parsing and the range check below still have a bound.
        if (outHoles != null) totalHoles += outHoles.size();
        if (inHoles != null) totalHoles += inHoles.size();
        if (totalHoles == 0) {
            totalHoles = 18; // 默认18洞
        }

        // 最高优先级：检查Intent中的newStartHole
        String newStartHole = getIntent().getStringExtra("newStartHole");
        if (newStartHole != null && !newStartHole.isEmpty()) {
            try {
                // Case is normalised before parsing, so lower- and upper-case values give the same
                // index.
                newStartHole = newStartHole.toUpperCase();
                int holeIndex = parseStartHoleToIndex(newStartHole, totalHoles);
                targetHoleIndex = holeIndex;
                currentHoleIndex = holeIndex;
                logDebug(TAG, "initHoleIndexFromStartHole: Intent出发洞=" + newStartHole +
                        ", index=" + currentHoleIndex);
                updateHoleDisplay();
                return;
            } catch (Exception e) {
                logError(TAG, "initHoleIndexFromStartHole: 解析newStartHole失败", e);
            }
        }

        // 次优先级：如果targetHoleIndex已经被设置，直接使用
        if (targetHoleIndex >= 0 && targetHoleIndex < totalHoles) {
            // Reached only when the intent gave no usable hole. A cached index outside 0 to
            // totalHoles-1 is ignored here.
            currentHoleIndex = targetHoleIndex;
            logDebug(TAG, "initHoleIndexFromStartHole: 缓存targetHoleIndex=" + currentHoleIndex);
            updateHoleDisplay();
            return;
        }

        // 再次优先级：使用当前场次的StartHole设置初始洞号
        if (currentMatch != null && currentMatch.StartHole != null && !currentMatch.StartHole.isEmpty()) {
            try {
                String startHole = currentMatch.StartHole.toUpperCase();
                int holeIndex = parseStartHoleToIndex(startHole, totalHoles);
                targetHoleIndex = holeIndex;
                currentHoleIndex = holeIndex;
                logDebug(TAG, "initHoleIndexFromStartHole: StartHole=" + startHole + ", index=" + currentHoleIndex);
                updateHoleDisplay();
                return;
            } catch (Exception e) {
                logError(TAG, "initHoleIndexFromStartHole: 解析StartHole失败", e);
            }
        }

        // 默认：从第一洞开始
        currentHoleIndex = 0;
        // Fallback when every source is missing or failed to parse.
        targetHoleIndex = 0;
        updateHoleDisplay();
    }

    /**
     * 初始化上传队列管理器
     */
    private void initUploadQueueManager() {
        // 重新初始化时先释放旧的队列管理器
        if (uploadQueueManager != null) {
            uploadQueueManager.release();
        }
        // Listeners are attached before the network callback is registered and the heartbeat
        // starts, so they are in place before the first heartbeat or network event can reach them.
        uploadQueueManager = new UploadQueueManager(
                // 上传任务执行器
                this::submitUploadTask,
                // 心跳发送器
                this::runHeartbeatForQueue
        );

        // 设置心跳间隔变更监听
        uploadQueueManager.setHeartbeatIntervalListener(new UploadQueueManager.HeartbeatIntervalListener() {
            @Override
            public void onSwitchToActive() {
                // 主动更新心跳定时器的间隔
                applyActiveHeartbeat(ScorerScoreActivity.this);
            }

            @Override
            public void onSwitchToIdle() {
                // 主动更新心跳定时器的间隔
                applyIdleHeartbeat(ScorerScoreActivity.this);
            }
        });

        // 设置MD5更新监听
        uploadQueueManager.setMd5UpdateListener((scgpId, md5) -> onHoleMd5Computed(scgpId, md5));

        // 注册网络状态回调
        registerNetworkCallback();

        // 启动心跳
        startHeartbeat();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 未开球界面
        rlMatchNotStarted = findViewById(R.id.rl_match_not_started);
        tvDialogTitle = findViewById(R.id.tv_dialog_title);
        tvMatchName = findViewById(R.id.tv_match_name);
        tvCourseName = findViewById(R.id.tv_course_name);
        llPlayersListNotStarted = findViewById(R.id.ll_players_list_not_started);
        btnExitNotStarted = findViewById(R.id.btn_exit_not_started);
        btnExitNotStarted.setOnClickListener(v -> onBackToMatchListClick(v));

        // 开球界面
        rlMatchInProgress = findViewById(R.id.rl_match_in_progress);
        ivBack = findViewById(R.id.iv_back);
        ivNetworkStatus = findViewById(R.id.iv_network_status); // 网络状态指示器
        // The drawables are loaded only when the indicator exists in the layout; code that uses
        // them must allow for null otherwise.
        if (ivNetworkStatus != null) {
            // 初始化网络状态图标Drawable
            drawableNetworkWarning = getResources().getDrawable(R.drawable.tag_warning);
            drawableNetworkSuccess = getResources().getDrawable(R.drawable.net_stuts_success);
            drawableNetworkEmpty = getResources().getDrawable(R.drawable.net_stuts_empty);
            // 初始状态：设为透明空图标
            ivNetworkStatus.setImageDrawable(drawableNetworkEmpty);
            ivNetworkStatus.setVisibility(View.VISIBLE); // 始终可见
        }

        rlHoleNavigation = findViewById(R.id.rl_hole_navigation);
        ivPrevHole = findViewById(R.id.iv_prev_hole);
        ivNextHole = findViewById(R.id.iv_next_hole);
        tvCurrentHole = findViewById(R.id.tv_current_hole);
        tvParValue = findViewById(R.id.tv_par_value);
        ivScorecard = findViewById(R.id.iv_scorecard);
        rangingView = findViewById(R.id.ranging_view);

        ivUndo = findViewById(R.id.iv_undo);
        ivDelete = findViewById(R.id.iv_delete);
        ivGpsRestore = findViewById(R.id.iv_restore);

        llPlayerSelector = findViewById(R.id.ll_player_selector);
        llPlayersContainer = findViewById(R.id.ll_players_container);
        llActionButtonsWrapper = findViewById(R.id.ll_action_buttons_wrapper);
        llActionButtons = findViewById(R.id.ll_action_buttons);
        btnHit = findViewById(R.id.btn_hit);
        btnPutt = findViewById(R.id.btn_putt);
        btnPenalty = findViewById(R.id.btn_penalty);
        btnOB = findViewById(R.id.btn_ob);
        llScoreCardContainer = findViewById(R.id.ll_score_card_container);
        llPlayerNameHeader = findViewById(R.id.ll_player_name_header);
        tvPlayerNameHeader = findViewById(R.id.tv_player_name_header);
        llScoreCard = findViewById(R.id.ll_score_card);
        tvScoreValue = findViewById(R.id.tv_score_value);
        tvPuttsValue = findViewById(R.id.tv_putts_value);
        tvPenaltyValue = findViewById(R.id.tv_penalty_value);
        llTeeCard = findViewById(R.id.ll_tee_card);
        llTeeButtonsRow = findViewById(R.id.ll_tee_buttons_row);
        llScoreActionRow = findViewById(R.id.ll_score_action_row);
        tvTeeScore = findViewById(R.id.tv_tee_score);
        tvTeePutts = findViewById(R.id.tv_tee_putts);
        tvTeePenalty = findViewById(R.id.tv_tee_penalty);
        // 球道开球区/OB按钮
        btnTrackPoint = findViewById(R.id.btn_track_point);
        btnObPoint = findViewById(R.id.btn_ob_point);
        btnTeePutt = findViewById(R.id.btn_tee_putt);
        btnTeePenalty = findViewById(R.id.btn_tee_penalty);

        // 默认隐藏记分入口行
        if (llScoreActionRow != null) {
            llScoreActionRow.setVisibility(View.GONE);
        }

        // 容器设置clipChildren为false，让子元素可以溢出显示
        rlMatchInProgress.setClipChildren(false);
        llPlayerSelector.setClipChildren(false);
        llPlayersContainer.setClipChildren(false);

        // 确保球员选择器在最上层
        llPlayerSelector.bringToFront();

        ivBack.setOnClickListener(this);
        ivScorecard.setOnClickListener(this);
        
        // 撤销确认界面
        rlUndoOverlay = findViewById(R.id.rl_undo_overlay);
        llUndoConfirm = findViewById(R.id.ll_undo_confirm);
        tvUndoPlayerName = findViewById(R.id.tv_undo_player_name);
        tvUndoActionType = findViewById(R.id.tv_undo_action_type);
        rlSwipeUndo = findViewById(R.id.rl_swipe_undo);
        ivSwipeHandle = findViewById(R.id.iv_swipe_handle);
        ivUndoClose = findViewById(R.id.iv_undo_close);
        
        // 成功确认界面
        rlSuccessOverlay = findViewById(R.id.rl_success_overlay);
        ivSuccessHit = findViewById(R.id.iv_success_hit);
        ivSuccessPutt = findViewById(R.id.iv_success_putt);
        ivSuccessPenalty = findViewById(R.id.iv_success_penalty);
        tvSuccessActionType = findViewById(R.id.tv_success_action_type);
        hideSuccessRunnable = () -> hideSuccessOverlay();
        
        // 撤销成功弹窗
        rlUndoSuccessOverlay = findViewById(R.id.rl_undo_success_overlay);
        tvUndoSuccessPlayerName = findViewById(R.id.tv_undo_success_player_name);
        tvUndoSuccessActionType = findViewById(R.id.tv_undo_success_action_type);
        hideUndoSuccessRunnable = () -> hideUndoSuccessOverlay();
        
        // 关闭撤销按钮
        ivUndoClose.setOnClickListener(view -> onUndoCancelTapped(view));
        
        // 撤销弹框点击背景
        rlUndoOverlay.setOnClickListener(view -> onUndoConfirmTapped(view));

        ivPrevHole.setOnClickListener(this);
        ivNextHole.setOnClickListener(this);
        ivGpsRestore.setOnClickListener(this);
        ivUndo.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        btnHit.setOnClickListener(this);
        btnPutt.setOnClickListener(this);
        btnPenalty.setOnClickListener(this);
        btnOB.setOnClickListener(this);
        btnTrackPoint.setOnClickListener(this);
        btnObPoint.setOnClickListener(this);
        btnTeePutt.setOnClickListener(this);
        btnTeePenalty.setOnClickListener(this);

        // 创建GPS蓝点
        gpsDotView = new GpsDotView(this);
        // Stays hidden until the ranging view reports a first position.
        gpsDotView.setVisibility(View.GONE); // 初始隐藏

        // 设置GPS位置变化监听
        rangingView.setOnGpsLocationListener(new ScorerRangingView.OnGpsLocationListener() {
            private void showGpsDot(float dotX, float dotY) {
                if (getGpsDotView(ScorerScoreActivity.this) != null) {
                    // (-1, -1) is the hide signal; any other pair is the dot's centre.
                    if (dotX == -1 && dotY == -1) {
                        // 坐标为(-1,-1)时隐藏蓝点
                        getGpsDotView(ScorerScoreActivity.this).setVisibility(View.GONE);
                    } else {
                        getGpsDotView(ScorerScoreActivity.this).setVisibility(View.VISIBLE);
                        // Subtracts half the dot size so that setting the view's top-left corner
                        // puts its centre on (dotX, dotY).
                        float centerOffset = GpsDotView.DO_WITH_HEIGHT / 2;
                        float x = dotX - centerOffset;
                        float y = dotY - centerOffset;
                        getGpsDotView(ScorerScoreActivity.this).setX(x);
                        getGpsDotView(ScorerScoreActivity.this).setY(y);
                    }
                }
            }

            @Override
            public void onGpsLocationChanged(float x, float y) {
                // 记录蓝点更新时间并复位看门狗计数
                setLastGpsDotUpdateTime(ScorerScoreActivity.this, SystemClock.elapsedRealtime());
                setGpsWatchdogResetCount(ScorerScoreActivity.this, 0);

                // The view change is posted to the UI thread because the listener does not fix
                // which thread calls it.
                runOnUiThread(() -> showGpsDot(x, y));
            }
        });

        // 设置触摸事件监听：用户拖动小蓝点时切换到手动定位模式
        rangingView.setOnMapTouchListener(new ScorerRangingView.OnMapTouchListener() {
            // Dragging switches to manual positioning: the realtime flag goes off, the refresh
            // timer stops, GPS mode goes off in both the dot and the ranging view, and the restore
            // button returns to its default icon.
            @Override
            public void onMapTouchStart() {
                // 用户在地图上开始拖动，切换到手动定位模式
                runOnUiThread(() -> {
                    // 1. 标记为非实时定位状态
                    getGpsStateManager(ScorerScoreActivity.this).setRealtimeLocation(false);
                    
                    // 2. 停止定时刷新
                    accessStopGpsTimer(ScorerScoreActivity.this);
                    
                    // 3. 关闭 GPS 蓝点的 GPS 模式
                    if (getGpsDotView(ScorerScoreActivity.this) != null) {
                        getGpsDotView(ScorerScoreActivity.this).setGpsMode(false);
                    }
                    
                    // 4. 禁用 RangingView 的 GPS 模式
                    if (getRangingView(ScorerScoreActivity.this) != null) {
                        getRangingView(ScorerScoreActivity.this).setGpsMode(false);
                    }
                    
                    // 5. 复位 GPS 还原按钮图标
                    getIvGpsRestore(ScorerScoreActivity.this).setBackgroundResource(R.drawable.btn_gps_restore);
                    
                    logDebugEntry(TAG, "onMapTouchStart: 用户手动拖动蓝点，切换到手动定位模式，已停止定时器");
                });
            }
            
            @Override
            public void onMapTouchEnd(float x, float y) {
                // 用户拖动结束，手动定位完成
                logDebugEntry(TAG, "onMapTouchEnd: 手动定位结束, 坐标=(" + x + ", " + y + ")");
            }
        });

        // 初始化GPS状态管理器
        gpsStateManager = new GpsStateManager(this);

        initSwipeUndo();
    }

    /**
     * 初始化撤销右滑事件
     */
    private void initSwipeUndo() {
        // Reset so a new swipe never starts from a stale position.
        swipeStartX = 0;
        rlSwipeUndo.setOnTouchListener((v, event) -> onSwipeUndoTouch(v, event));
    }

    /**
     * 判断该球洞是否已完成（每个球员都同时有记录和推杆记录）
     *
     * @param holeIndex 球洞索引
     * @return true 表示每个球员都有记录且有推杆记录
     */
    private boolean isHoleComplete(int holeIndex) {
        // 检查球员数据是否已加载
        if (players == null || players.isEmpty()) {
            return false;
        }
        
        // 1. 检查是否有记录
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty()) {
            return false;
        }

        // 2. 统计每个球员的推杆次数和总杆数
        Map<Integer, Integer> playerStrokeCount = new HashMap<>(); // 推杆次数
        Map<Integer, Integer> playerTotalStrokes = new HashMap<>(); // 总杆数

        for (ShotRecord record : records) {
            int pIndex = record.playerIndex;

            // 统计总杆数
            playerTotalStrokes.put(pIndex, playerTotalStrokes.getOrDefault(pIndex, 0) + record.score);

            // 统计推杆次数
            if (record.shotType == ShotType.PUTT) {
                playerStrokeCount.put(pIndex, playerStrokeCount.getOrDefault(pIndex, 0) + 1);
            }
        }

        // 3. 检查每个球员是否既有记录又有推杆记录
        for (int i = 0; i < players.size(); i++) {
            // 必须有总杆数记录
            if (!playerTotalStrokes.containsKey(i)) {
                return false;
            }
            // 必须有推杆记录
            if (!playerStrokeCount.containsKey(i)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * 检查当前球洞成绩是否完成
     * 只检查是否有队员的初击记录>=2，不要求每个队员都完成
     *
     * @return true表示成绩已完成
     */
    private boolean isHoleScoreComplete(int holeIndex) {
        List<ShotRecord> records = holeScoreRecords.get(holeIndex);
        if (records == null || records.isEmpty()) return false;

        // 统计每个队员的REGULAR击球次数（初击）
        Map<Integer, Integer> regularCountByPlayer = new HashMap<>();
        for (ShotRecord record : records) {
            if (record.shotType == ShotType.REGULAR) {
                int count = regularCountByPlayer.getOrDefault(record.playerIndex, 0);
                regularCountByPlayer.put(record.playerIndex, count + 1);
                // 如果有一个队员的初击>=2次，说明成绩已完成
                if (count + 1 >= 2) {
                    return true;
                }
            }
        }

        // 所有队员的初击都<2次，说明成绩未完成
        logDebug(TAG, "isHoleScoreComplete: 球洞" + holeIndex + " 所有球员的REGULAR记录数均<2, regularCountByPlayer=" + regularCountByPlayer);
        return false;
    }

    /**
     * 检查该击球是否为上果前的最后一击
     *
     * @return true表示是最后一击，需要弹出确认框
     */
    private boolean isLastRegularShotInGreen() {
        if (activePlayerIndex < 0) return true;
        if (currentHoleIndex < 0 || allHolesData == null || currentHoleIndex >= allHolesData.size()) {
            return true; // 无法判断，默认弹出确认框
        }
        
        // 获取当前球洞的击球记录
        List<ShotRecord> records = holeScoreRecords.get(currentHoleIndex);
        Hole currentHole = allHolesData.get(currentHoleIndex);
        
        // 判断是否靠近 cup
        return GeoUtils.isNearAnyCup(records, activePlayerIndex, currentHole);
    }

    /**
     * 检查指定球员在当前洞号是否已完成
     * @param records 该球员在当前洞号的记录
     * @return true表示该球员初击>=2次
     */
    private boolean isPlayerHoleComplete(List<ShotRecord> records) {
        if (records == null) return false;
        // 统计REGULAR击球次数（初击）
        int regularCount = 0;
        for (ShotRecord r : records) {
            if (r.shotType == ShotType.REGULAR) regularCount++;
            if (regularCount >= 2) return true; // 初击已到2次
        }
        return false;
    }

    /**
     * GPS坐标有效性校验（仅用于过滤明显异常值）
     * @param lat 纬度
     * @param lon 经度
     * @return true 表示坐标可能有效，false 表示可疑
     */
    private boolean isValidGpsCoordinate(double lat, double lon) {
        // 纬度范围校验:中国纬度范围大致为 18°N - 54°N
        if (lat <= 0 || lat < 18.0 || lat > 54.0) {
            return false;
        }
        // 经度范围校验:中国经度范围大致为 73°E - 135°E
        if (lon <= 0 || lon < 73.0 || lon > 135.0) {
            return false;
        }
        // 与已知球场坐标范围对比
        if (currentMatch != null && currentMatch.CourseId > 0) {
            boolean isNearCourse = false;
            // 上海周边
            if (Math.abs(lat - 31.0) < 2.0 && Math.abs(lon - 121.0) < 2.0) {
                isNearCourse = true;
            }
            // 北京周边
            if (Math.abs(lat - 40.0) < 2.0 && Math.abs(lon - 117.0) < 2.0) {
                isNearCourse = true;
            }
            
            if (!isNearCourse) {
                // 不在已知球场范围内,但坐标格式正确,仅记录警告
                logWarning(TAG, "isValidGpsCoordinate: 坐标不在已知球场范围内, GPS=(" + lat + ", " + lon + ")");
            }
        }
        return true;
    }

    private void openNetworkTestDialog(View v) {
        // 打开网络测试对话框
        NetworkTestDialog dialog = new NetworkTestDialog(this);
        dialog.show();
        logDebug("ScorerScoreActivity", "网络测试对话框已打开");
    }

    /**
     * 判断TextView是否换行或被省略（如果是，只显示第一个字）
     */
    private static void ellipsizeNameText(TextView tv, String fullName) {
        if (tv.getLineCount() > 1 || (tv.getLayout() != null && tv.getLayout().getEllipsisCount(0) > 0)) {
            // Only the first char is kept. A null or empty name is passed through unchanged.
            String shortName = fullName != null && fullName.length() > 0 ? fullName.substring(0, 1) : fullName;
            tv.setText(shortName);
        }
    }

    /**
     * 球员切换按钮点击事件
     */
    private void onPlayerViewClick(View v) {
        // The tag must be an Integer player index set on the view, or the cast throws.
        int index = (int) v.getTag();
        selectPlayer(index);
    }

    /**
     * 重新检查并上传指定洞的成绩
     */
    private void retryHoleUpload(int holeIndex) {
        checkAndUploadHoleScore(holeIndex);
    }

    /**
     * 检查所有洞成绩的MD5并重试异常的洞（批量检查）
     * 只尝试上传MD5与缓存不一致的洞
     */
    private void checkHoleScoresAgainstCache(Set holeIndexSet, Map cachedAllMd5) {
            int failureCount = 0;
            // Each element is cast to Integer on unboxing, so the set must hold only Integer hole
            // indexes or the loop throws ClassCastException.
            for (int holeIndex : (Set<Integer>) holeIndexSet) {

                String currentMd5 = calculateHoleScoreMd5(holeIndex, cachedAllMd5);
                // A hole with no MD5 is neither retried nor removed from dirtyHoles, so it stays
                // dirty.
                if (currentMd5.isEmpty()) {
                    continue; // 跳过没有MD5的洞
                }

                // A hole never cached gives null here, and equals(null) is false, so that hole
                // counts as inconsistent and is retried.
                String cachedMd5 = holeScoreMd5Cache.get(holeIndex);

                // 检查MD5是否一致
                if (!currentMd5.equals(cachedMd5)) {
                    logDebug("ScorerScoreActivity", "[NETWORK_RECOVERY] 球洞" + holeIndex + " MD5不一致，准备重试上传");
                    failureCount++;

                    // 只有MD5不一致的洞才尝试上传
                    final int finalHoleIndex = holeIndex;
                    // The upload is posted to the UI thread. If this already runs there,
                    // Activity.runOnUiThread calls it at once, before the loop moves on.
                    runOnUiThread(() -> retryHoleUpload(finalHoleIndex));
                } else {
                    // Only a hole whose MD5 matches the cache leaves the dirty set.
                    dirtyHoles.remove(holeIndex);  // 一致后标记为非脏数据
                }
            }

            if (failureCount > 0) {
                logDebug("ScorerScoreActivity", "[NETWORK_RECOVERY] ✅ 发现 " + failureCount + " 个脏洞需要重试上传");
            } else {
                logDebug("ScorerScoreActivity", "[NETWORK_RECOVERY] ✅ 所有脏洞的成绩都已上传成功");
            }
    }

    /**
     * GPS权限确认对话框 - 点击确定后申请 GPS 权限
     */
    private void onGpsPermissionConfirmed(DialogInterface dialog, int which) {
        // 申请 GPS 权限
        ActivityCompat.requestPermissions(ScorerScoreActivity.this,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, PERMISSION_REQUEST_LOCATION);
    }

    /**
     * 启动时网络检查：检查所有洞并重试
     */
    private void logStartupNetworkCheck() {
        logDebug("ScorerScoreActivity", "checkNetworkAndRetryOnStartup: 开始检查所有洞");
        checkAllHolesAndRetry();
    }

    /**
     * 隐藏网络状态警告图标
     */
    private void hideNetworkWarningIcon() {
        if (drawableNetworkEmpty != null) {
            ivNetworkStatus.setImageDrawable(drawableNetworkEmpty);
            logDebug("ScorerScoreActivity", "[NETWORK_STATUS] ✅ 网络状态图标已隐藏");
        }
    }

    /**
     * 处理滑动撤销触控事件
     */
    private boolean onSwipeUndoTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swipeStartX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - swipeStartX;
                if (dx > 0) {
                    // 向右滑动
                    float maxDx = rlSwipeUndo.getWidth() - ivSwipeHandle.getWidth();
                    dx = Math.min(dx, maxDx);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
                    lp.leftMargin = (int) dx;
                    ivSwipeHandle.setLayoutParams(lp);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dxUp = event.getX() - swipeStartX;
                // The empty-history check comes before the distance check. Any rightward release,
                // even a tap with dxUp 0, shows the toast.
                if (dxUp >= 0) {
                    // 滑动距离超过70%则执行撤销
                    if (undoHistory.isEmpty()) {
                        Toast.makeText(ScorerScoreActivity.this, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
                        // 滑回原位
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
                        lp.leftMargin = 0;
                        ivSwipeHandle.setLayoutParams(lp);
                    } else if (dxUp > rlSwipeUndo.getWidth() * 0.7) {
                        // The handle margin is not reset on this path.
                        performUndo();
                    } else {
                        // 滑回原位
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
                        lp.leftMargin = 0;
                        ivSwipeHandle.setLayoutParams(lp);
                    }
                } else {
                    // 向左滑动无效，滑回原位
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
                    lp.leftMargin = 0;
                    ivSwipeHandle.setLayoutParams(lp);
                }
                return true;
        }
        // Any other action, such as ACTION_CANCEL, is consumed and leaves the handle where it is.
        return true;
    }

    /**
     * 提交上传任务到队列
     */
    private void submitUploadTask(UploadQueueManager.UploadTask task, UploadQueueManager.UploadCallback callback) {
        submitHoleScore(task.holeIndex, callback);
    }

    /**
     * 执行心跳包任务
     */
    private void runHeartbeatForQueue(UploadQueueManager.HeartbeatCallback callback) {
        performHeartbeatForQueue(callback);
    }

    /**
     * 缓存球洞MD5并检查所有洞
     */
    private void cacheHoleMd5AndRetry(int holeIndex, String md5) {
        // The order matters. The new MD5 is cached before the check runs, so checkAllHolesAndRetry
        // sees this hole as consistent and does not upload it again.
        holeScoreMd5Cache.put(holeIndex, md5);
        saveHoleMd5Cache();
        checkAllHolesAndRetry();
    }

    /**
     * 上传队列回调：在主线程缓存球洞MD5
     */
    private void onHoleMd5Computed(int holeIndex, String md5) {
            // Cache writes are sent to the UI thread, so they run in order with the other UI-side
            // reads and retries.
            runOnUiThread(() -> cacheHoleMd5AndRetry(holeIndex, md5));
    }

    /**
     * 返回赛事列表按钮点击处理
     */
    private void onBackToMatchListClick(View v) {
        Intent intent = new Intent(this, MyMatchListActivity.class);
        // If the list activity is already in the back stack, the activities above it are cleared
        // and the list is reused, not stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // This screen is finished as well, so back from the list does not return here.
        finish();
    }

    private void hideSuccessOverlay() {
        rlSuccessOverlay.setVisibility(RelativeLayout.GONE);
    }

    /**
     * 隐藏撤销成功覆盖层
     */
    private void hideUndoSuccessOverlay() {
        rlUndoSuccessOverlay.setVisibility(RelativeLayout.GONE);
    }

    /**
     * 撤销确认层 - 点击后隐藏
     */
    private void onUndoConfirmTapped(View v) {
        hideUndoConfirm();
    }

    /**
     * 撤销确认层 - 点击后隐藏
     */
    private void onUndoCancelTapped(View v) {
        hideUndoConfirm();
    }

    /**
     * 显示GPS禁用提示
     */
    private void showGpsDisabledToast() {
        Toast.makeText(ScorerScoreActivity.this, "GPS已关闭，请开启定位服务", Toast.LENGTH_SHORT).show();
    }

    /**
     * 后台线程预下载所有球洞图片到缓存（无UI操作）
     */
    private void prefetchFairwayImagesInBackground(List fairwayPhotoList) {
        logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 后台线程开始预下载");

        // Images go to disk only, so prefetching many holes does not fill the memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)  // 不缓存到内存
                .cacheOnDisk(true)     // 只缓存到磁盘
                .build();

        int success = 0, failed = 0;
        // This blocks its thread. Each image can take up to 5 s + 1 s + 5 s = 11 s over two
        // attempts, so it must not run on the main thread.
        for (int i = 0; i < fairwayPhotoList.size(); i++) {
            boolean isSuccess = false;
            String imageUrl = (String) fairwayPhotoList.get(i);

            // 重试机制：最多尝试2次
            for (int retry = 1; retry <= 2; retry++) {
                try {
                    // 使用CountDownLatch等待异步加载结果
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The listener writes this from another thread. The countDown/await pair makes
                    // the write visible here.
                    final boolean[] loadSuccess = {false};
                    ImageLoader.getInstance().loadImage(imageUrl, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loadSuccess[0] = true;
                                latch.countDown();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                latch.countDown();
                            }
                        }
                    );

                    // 等待完成，超时5秒
                    boolean completed = latch.await(5, TimeUnit.SECONDS);
                    // A timeout counts as a failure even if the load finishes later.
                    if (completed && loadSuccess[0]) {
                        success++;
                        isSuccess = true;
                        if (retry > 1) {
                            logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 重试成功: " + imageUrl);
                        } else {
                            logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 预下载成功: " + imageUrl);
                        }
                        break;  // 成功则退出循环
                    } else {
                        if (!completed) {
                            logWarning("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 第" + retry + "次尝试超时");
                        } else {
                            logWarning("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 第" + retry + "次尝试失败");
                        }
                    }
                } catch (Exception e) {
                    logError("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 第" + retry + "次尝试异常", e);
                }

                // 如果不是最后一次尝试，等待1秒后重试
                if (retry < 2) {
                    logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 等待1秒后重试...");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // 中断异常时，恢复中断状态并退出
                        Thread.currentThread().interrupt();
                        // This break leaves only the retry loop. The outer loop goes on to the
                        // next image with the interrupt flag set.
                        break;
                    }
                }
            }

            if (!isSuccess) {
                failed++;
                // "Retried 2 times" means two attempts in total.
                logWarning("ScorerScoreActivity", "prefetchAllFairwayImages: [" + (i + 1) + "/" + fairwayPhotoList.size() + "] 预下载失败（已重试2次）: " + imageUrl);
            }
        }
        logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 预下载完成，成功=" + success + ", 失败=" + failed);
        if (failed > 0) {
            // 有图片失败时清除标志，网络恢复后可再次预下载
            runOnUiThread(() -> hasPrefetchedFairwayImages = false);
        }
    }

    /**
     * 返回确认对话框 - 确定后关闭页面
     */
    private void onBackConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * 删除确认 - 执行删除球洞成绩
     */
    private void onDeleteConfirmed(int first, int second) {
        executeDeleteHoleScores(first, second);
    }

    /**
     * GPS开启对话框 - 跳转到定位设置
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        // Opened without a request code, so returning from settings does not reach
        // onActivityResult.
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /**
     * GPS开启对话框 - 取消
     */
    private static void dismissGpsEnableDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * GPS权限对话框 - 点击确定后申请 GPS 权限
     */
    private void onGpsPermissionDialogConfirmed(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(ScorerScoreActivity.this,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, PERMISSION_REQUEST_LOCATION);
    }

    /**
     * GPS权限对话框 - 拒绝授权
     */
    private void onGpsPermissionDialogDenied(DialogInterface dialog, int which) {
        dialog.dismiss();
        Toast.makeText(ScorerScoreActivity.this, "未授予位置权限，GPS功能将不可用", Toast.LENGTH_LONG).show();
    }

    /**
     * 提前GPS权限对话框 - 点击确定后申请 GPS 权限
     */
    private void onGpsPermissionEarlyDialogConfirmed(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(ScorerScoreActivity.this,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, PERMISSION_REQUEST_LOCATION);
    }

    /**
     * 提前GPS权限对话框 - 稍后授权
     */
    private static void onGpsPermissionEarlyDialogDeferred(DialogInterface dialog, int which) {
        dialog.dismiss();
        logDebug("ScorerScoreActivity", "showGpsPermissionEarlyDialog: 用户选择稍后授权");
    }

    /**
     * 成功图标显示2秒后自动隐藏
     */
    private void autoHideNetworkSuccessIcon() {
        if (ivNetworkStatus != null && drawableNetworkEmpty != null) {
            ivNetworkStatus.setImageDrawable(drawableNetworkEmpty);
            // State 0 goes with the empty icon.
            currentNetworkStatusState = 0;
            logDebug("ScorerScoreActivity", "[NETWORK_STATUS] 成功图标已自动隐藏");
        }
    }

    /**
     * 显示网络状态成功图标
     */
    private void showNetworkSuccessIcon() {
        if (drawableNetworkSuccess != null) {
            ivNetworkStatus.setImageDrawable(drawableNetworkSuccess);
            logDebug("ScorerScoreActivity", "[NETWORK_STATUS] ✅ 网络状态成功图标已显示");
            // After 2000 ms, whatever icon is showing is replaced by the empty one and the state
            // goes back to 0.
            ivNetworkStatus.postDelayed(() -> autoHideNetworkSuccessIcon(), 2000L);
        }
    }

    /**
     * 显示网络状态警告图标
     */
    private void showNetworkWarningIcon() {
        if (drawableNetworkWarning != null) {
            ivNetworkStatus.setImageDrawable(drawableNetworkWarning);
            logDebug("ScorerScoreActivity", "[NETWORK_STATUS] ✅ 网络状态警告图标已显示");
        }
    }

    /**
     * 存储权限对话框 - 跳转到应用详情设置
     */
    private void openAppDetailsSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package" scheme with this app's package name opens this app's own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        // The screen is closed, so it starts fresh after the user comes back from settings.
        finish();
    }

    /**
     * 存储权限对话框 - 拒绝授权
     */
    private void onStoragePermissionDenied(DialogInterface dialog, int which) {
        Toast.makeText(ScorerScoreActivity.this, "未授权存储权限，无法使用记分功能", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * 根据比赛是否可编辑更新按钮状态
     */
    private void applyEditableState() {
        // Each view is null-checked, so this may run before the views are bound.
        if (btnHit != null) {
            btnHit.setEnabled(isMatchEditable);
            // Disabled controls are drawn at half opacity.
            btnHit.setAlpha(isMatchEditable ? 1.0F : 0.5F);
        }
        if (btnPenalty != null) {
            btnPenalty.setEnabled(isMatchEditable);
            btnPenalty.setAlpha(isMatchEditable ? 1.0F : 0.5F);
        }
        if (ivUndo != null) {
            ivUndo.setEnabled(isMatchEditable);
            ivUndo.setAlpha(isMatchEditable ? 1.0F : 0.5F);
        }
        updatePuttButtonState();
        logDebug("ScorerScoreActivity", "updateEditableState: isMatchEditable=" + isMatchEditable);
    }

    /**
     * 从缓存的赛事数据中加载第一组的球员
     */
    private void loadCachedPlayerData() {
        logDebug("ScorerScoreActivity", "loadCachedPlayerData: 开始加载缓存球员数据");
        // currentMatch must be non-null here. Only GroupList may be null or empty.
        List<MyMatchItem.GroupInfo> groupList = currentMatch.GroupList;
        if (groupList != null && !groupList.isEmpty()) {
            // Only the first group is loaded. Any other groups are ignored.
            MyMatchItem.GroupInfo group = currentMatch.GroupList.get(0);
            List<MyMatchItem.PlayerInfo> cachedPlayers = group.Players;
            if (cachedPlayers != null && !cachedPlayers.isEmpty()) {
                logDebug("ScorerScoreActivity", "loadCachedPlayerData: 缓存球员数=" + group.Players.size());
                List<ResultGroupPlayers.PlayerData> playerDataList = new ArrayList<>();
                // Only the listed fields are copied. Any other PlayerData fields keep their
                // defaults.
                for (MyMatchItem.PlayerInfo playerInfo : group.Players) {
                    ResultGroupPlayers.PlayerData data = new ResultGroupPlayers.PlayerData();
                    data.PlayerId = playerInfo.PlayerId;
                    data.PlayerName = playerInfo.PlayerName;
                    data.PlayerCard = playerInfo.PlayerCard;
                    data.EnName = playerInfo.EnName;
                    data.Nation = playerInfo.Nation;
                    data.NationIcon = playerInfo.NationIcon;
                    data.HeadPic = playerInfo.HeadPic;
                    data.Pair = playerInfo.Pair;
                    playerDataList.add(data);
                }
                // On either warning path below, players keeps its previous value.
                players = playerDataList;
                logDebug("ScorerScoreActivity", "loadCachedPlayerData: 球员数据已加载，准备显示");
            } else {
                logWarning("ScorerScoreActivity", "loadCachedPlayerData: 缓存中Players为空");
            }
        } else {
            logWarning("ScorerScoreActivity", "loadCachedPlayerData: 缓存中无分组数据");
        }
    }
    /**
     * Restores cached scoring state for this match and this set of players. Any ClassCastException
     * from the unchecked casts reaches the try-catch in loadData. currentHoleIndex is never
     * changed here.
     */
    private void loadCachedScoreData() {
        String playersKey = generatePlayersCacheKey();
        // The key includes the match id and a players key, so each player group of a match has its
        // own entry.
        String cacheKey = "score_data_" + currentMatch.MatchId + "_" + playersKey;
        Object cached = com.caldelio.common.utils.VooCache.get(this).getAsObject(cacheKey);
        
        if (cached != null && cached instanceof HashMap) {
            HashMap cacheMap = (HashMap) cached;
            
            logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存数据包含以下keys: " + cacheMap.keySet());
            
            // 读取缓存数据分析
            if (cacheMap.containsKey("currentHoleIndex")) {
                // Read only for logging. The hole shown is chosen later from targetHoleIndex.
                int cachedHoleIndex = (int) cacheMap.get("currentHoleIndex");
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存的球洞索引=" + cachedHoleIndex);
            }
            // 验证缓存中的球员ID是否与当前球员一致
            if (cacheMap.containsKey("playerIds")) {
                List<Integer> cachedPlayerIds = (List<Integer>) cacheMap.get("playerIds");
                List<Integer> currentPlayerIds = getPlayerIdsList();
                
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存球员ID=" + cachedPlayerIds + ", 当前球员ID=" + currentPlayerIds);
                
                // On a player mismatch nothing is restored, including undo history, flags and
                // targetHoleIndex. The display refreshes with the unchanged currentHoleIndex. A
                // cache without playerIds skips this check and is restored.
                if (!cachedPlayerIds.equals(currentPlayerIds)) {
                    logWarning("ScorerScoreActivity", "loadCachedScoreData: 球员ID列表不匹配，忽略旧缓存数据");
                    logDebug("ScorerScoreActivity", "loadCachedScoreData: 使用StartHole计算的球洞索引=" + currentHoleIndex);
                    updateHoleDisplay();
                    return;
                }
            } else {
                logWarning("ScorerScoreActivity", "loadCachedScoreData: 缓存缺少playerIds字段");
            }
            
            // 恢复holeScoreRecords（按球洞索引分别恢复）
            // 无有效GPS的REGULAR记录同样保留，地图显示时跳过其落点
            if (cacheMap.containsKey("holeScoreRecords")) {
                Map<Integer, List<ShotRecord>> cachedHoleRecords = (Map<Integer, List<ShotRecord>>) cacheMap.get("holeScoreRecords");
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存包含" + cachedHoleRecords.size() + "个球洞的击球记录");
                
                // 已有数据则保留，否则新建
                if (holeScoreRecords != null && !holeScoreRecords.isEmpty()) {
                    logDebug("ScorerScoreActivity", "loadCachedScoreData: holeScoreRecords已有" + holeScoreRecords.size() + "个洞，保留现有数据");
                } else {
                    // A non-empty map is kept and cached holes are merged into it. A cached hole
                    // replaces the existing list for the same index.
                    holeScoreRecords = new java.util.concurrent.ConcurrentHashMap<>();
                }
                
                // 遍历缓存中的每个球洞的记录
                int totalRecords = 0;
                int invalidRecords = 0;
                for (Map.Entry<Integer, List<ShotRecord>> entry : cachedHoleRecords.entrySet()) {
                    int holeIndex = entry.getKey();
                    List<ShotRecord> records = entry.getValue();
                    
                    List<ShotRecord> validRecords = new ArrayList<>();
                    totalRecords += records.size();
                    
                    logDebug("ScorerScoreActivity", "loadCachedScoreData: 球洞" + holeIndex + "有" + records.size() + "条记录");
                    
                    // Every record is kept. Records without valid GPS still count as strokes; the
                    // map simply skips their dots.
                    for (ShotRecord record : records) {
                        // 有效GPS坐标的记录直接保留
                        if (isValidGpsCoordinate(record.latitude, record.longitude)) {
                            validRecords.add(record);
                        } else if (record.shotType != ShotType.REGULAR) {
                            // 非REGULAR记录允许没有GPS坐标
                            validRecords.add(record);
                            // Every non-PUTT type is logged as PENALTY.
                            logDebug("ScorerScoreActivity", "loadCachedScoreData: 保留" + (record.shotType == ShotType.PUTT ? "PUTT" : "PENALTY") + "记录（无GPS）");
                        } else {
                            // REGULAR记录无有效GPS时同样保留，保证成绩不丢失
                            validRecords.add(record);
                            logWarning("ScorerScoreActivity", "loadCachedScoreData: 保留无有效GPS的REGULAR记录, 球洞=" + holeIndex + ", 球员=" + record.playerIndex
                                      + ", GPS=(" + record.latitude + ", " + record.longitude + ")");
                        }
                    }
                    // A hole whose records were all dropped is not stored. An existing entry for
                    // that index stays as it was.
                    if (!validRecords.isEmpty()) {
                        holeScoreRecords.put(holeIndex, validRecords);
                        logDebug("ScorerScoreActivity", "loadCachedScoreData: 球洞" + holeIndex + "恢复" + validRecords.size() + "条有效记录");
                    }
                }
                
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 共恢复" + holeScoreRecords.size() + "个球洞，" + (totalRecords - invalidRecords) + "条有效记录（过滤" + invalidRecords + "条）");
                
                // 统计恢复的罚杆数量
                int totalPenaltyCount = 0;
                // Only used for logging. It sums penaltyCount on REGULAR records only.
                for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
                    int holeIndex = entry.getKey();
                    int holePenaltyCount = 0;
                    for (ShotRecord record : entry.getValue()) {
                        if (record.shotType == ShotType.REGULAR) {
                            holePenaltyCount += record.penaltyCount;
                        }
                    }
                    totalPenaltyCount += holePenaltyCount;
                    logDebug("ScorerScoreActivity", "loadCachedScoreData: 球洞" + holeIndex + "恢复记录数=" + entry.getValue().size() + ", 罚杆数=" + holePenaltyCount);
                }
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 恢复罚杆总数=" + totalPenaltyCount);
                
                // 标记未上传的洞为脏洞
                ShotRecordHelper.removeUnchangedHoles(dirtyHoles, holeScoreRecords, holeScoreMd5Cache);

                logDebug("ScorerScoreActivity", "loadCachedScoreData: 标记" + dirtyHoles.size() + "个未上传的洞为脏洞（已上传的跳过）");
                
                // The cleaned data is written back only when something was dropped, so an
                // unchanged cache is not rewritten.
                if (invalidRecords > 0) {
                    logWarning("ScorerScoreActivity", "loadCachedScoreData: 共过滤 " + invalidRecords + " 条异常坐标记录");
                    // 保存清理后的数据到缓存
                    cacheScoreData();
                }
            } else {
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 缓存中没有holeScoreRecords数据");
            }
            
            // 恢复undoHistory（需要过滤异常坐标）
            if (cacheMap.containsKey("undoHistory")) {
                List<ShotRecord> cachedUndo = (List<ShotRecord>) cacheMap.get("undoHistory");
                // The undo list is replaced, not merged, and uses the same GPS filter. Dropped
                // entries are neither counted nor written back.
                undoHistory = new ArrayList<>();
                for (ShotRecord record : cachedUndo) {
                    if (isValidGpsCoordinate(record.latitude, record.longitude)) {
                        undoHistory.add(record);
                    } else if (record.shotType != ShotType.REGULAR) {
                        undoHistory.add(record);
                    }
                }
            }
            
            // 恢复其他标志位
            if (cacheMap.containsKey("hasUnuploadedScores")) {
                hasUnuploadedScores = (boolean) cacheMap.get("hasUnuploadedScores");
            }
            
            // 恢复targetHoleIndex - 仅在目标球洞未设置时从缓存恢复
            if (targetHoleIndex < 0 && cacheMap.containsKey("targetHoleIndex")) {
                // Intent or StartHole takes precedence. The cached value applies only while
                // targetHoleIndex is still negative.
                targetHoleIndex = (int) cacheMap.get("targetHoleIndex");
                logDebug("ScorerScoreActivity", "loadCachedScoreData: 从缓存恢复targetHoleIndex=" + targetHoleIndex);
            } else if (targetHoleIndex >= 0) {
                logDebug("ScorerScoreActivity", "loadCachedScoreData: targetHoleIndex已由Intent/StartHole设置=" + targetHoleIndex + ", 跳过缓存恢复");
            }
            
        } else {
            logDebug("ScorerScoreActivity", "loadCachedScoreData: 无缓存数据，targetHoleIndex保持=-1");
        }
        
        // currentHoleIndex的最终选择由initHoleIndexFromStartHole()处理
        logDebug("ScorerScoreActivity", "loadCachedScoreData: 已完成，等待initHoleIndexFromStartHole处理");
    }

    /**
     * Runs the startup steps in a fixed order, each in its own try-catch so one failure does not
     * stop the rest. The MD5 cache loads before score data because removeUnchangedHoles reads it.
     * Score data loads before initHoleIndexFromStartHole, which uses the targetHoleIndex restored
     * here. The startup retry runs after cached records are restored.
     */
    private void loadData() {
        logDebug("ScorerScoreActivity", "===== [DEBUG] loadData: 开始 =====");
        
        // 检查currentMatch是否有效
        if (currentMatch == null) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: currentMatch 为 null");
            return;
        }
        logDebug("ScorerScoreActivity", "[DEBUG] loadData: MatchId=" + currentMatch.MatchId);
        logDebug("ScorerScoreActivity", "[DEBUG] loadData: StartHole=" + currentMatch.StartHole);
        logDebug("ScorerScoreActivity", "[DEBUG] loadData: targetHoleIndex=" + targetHoleIndex);
        
        // 重置并发控制标志位
        isFairwayImageLoading = false;
        isMatchStatusShown = false;
        isGpsBoundsSet = false;
        isHoleDataLoaded = false;
        hasPrefetchedFairwayImages = false; // 重置预加载标志
        logDebug("ScorerScoreActivity", "[DEBUG] loadData: 已重置所有标志");
        
        // 加载缓存和初始化步骤 - 每个步骤独立try-catch，确保后面的步骤总能执行到
        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤1 - loadCachedPlayerData");
            loadCachedPlayerData();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤1 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤1 失败", e);
        }
        
        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤2 - loadHoleMd5Cache");
            loadHoleMd5Cache();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤2 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤2 失败", e);
        }

        //初始化上传队列管理器
        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤2.6 - initUploadQueueManager");
            initUploadQueueManager();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤2.6 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤2.6 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤3 - loadCachedScoreData");
            loadCachedScoreData();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤3 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤3 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤3.5 - checkNetworkAndRetryOnStartup");
            checkNetworkAndRetryOnStartup();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤3.5 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤3.5 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤4 - initHoleIndexFromStartHole");
            initHoleIndexFromStartHole();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤4 完成, currentHoleIndex=" + currentHoleIndex);
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤4 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤5 - checkMatchStatus");
            checkMatchStatus();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤5 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤5 失败", e);
        }

        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤6 - loadHoleData");
            loadHoleData();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤6 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤6 失败", e);
        }
        
        // 早期GPS权限检查
        try {
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤8 - checkGpsPermissionEarly");
            checkGpsPermissionEarly();
            logDebug("ScorerScoreActivity", "[DEBUG] loadData: 步骤8 完成");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] loadData: 步骤8 失败", e);
        }
        
        logDebug("ScorerScoreActivity", "===== [DEBUG] loadData: 全部完成 =====");
    }
    /**
     * The index counts the out holes, then the in holes. With 9 out and 9 in, index 10 is the
     * second in hole. The loading flag is set only on the image path and cleared in its callback.
     */
    private void loadFairwayImageForCurrentHole() {
        logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 开始加载, currentHoleIndex=" + currentHoleIndex);
        
        // 防止重复加载
        if (isFairwayImageLoading) {
            logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 球道地图正在加载中，跳过重复调用");
            return;
        }
        
        if (rangingView == null) {
            logWarning("ScorerScoreActivity", "loadFairwayImageForCurrentHole: rangingView为空");
            return;
        }
        
        // 获取所有球洞（outHoles + inHoles）
        List<ResultGroupPlayers.HoleData> allHoles = new ArrayList<>();
        if (outHoles != null) {
            allHoles.addAll(outHoles);
        }
        if (inHoles != null) {
            allHoles.addAll(inHoles);
        }
        
        logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: allHoles.size=" + allHoles.size() + 
                   ", outHoles=" + (outHoles != null ? outHoles.size() : 0) +
                   ", inHoles=" + (inHoles != null ? inHoles.size() : 0));
        
        // With no hole lists every index is out of range. The method returns without loading GPS
        // bounds, shots or scores.
        if (currentHoleIndex < 0 || currentHoleIndex >= allHoles.size()) {
            logWarning("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 球洞索引越界, currentHoleIndex=" + currentHoleIndex + ", allHoles.size=" + allHoles.size());
            return;
        }
        
        ResultGroupPlayers.HoleData currentHole = allHoles.get(currentHoleIndex);
        logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 当前球洞索引=" + currentHoleIndex + ", HoleJpg=" + (currentHole != null ? currentHole.HoleJpg : "null"));
        
        if (currentHole != null && currentHole.HoleJpg != null && !currentHole.HoleJpg.isEmpty()) {
            // 根据CourseId拼接完整球道地图URL
            String CourseId = AppConfig.getOssUrl(String.valueOf(currentMatch.CourseId));
            // The hole image path is appended directly to the URL from AppConfig.getOssUrl for the
            // course id. No separator is added.
            String fullFairwayImageUrl = CourseId + currentHole.HoleJpg;
            logDebug("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 开始加载球道地图, URL=" + fullFairwayImageUrl);
            
            // 设置加载标志
            isFairwayImageLoading = true;
            
            // 记录当前代号，用于防止快速切换时的过时回调
            final int loadGeneration = holeGeneration;
            
            // 使用现有的ScorerRangingView方法加载球道地图，并在加载完成后执行回调
            rangingView.loadFairwayImageWithCallback(fullFairwayImageUrl, new Runnable() {
                // Runs after the image finishes loading. If holeGeneration changed since the load
                // started, the result belongs to another hole and is ignored.
                @Override
                public void run() {
                    // 检查代号是否匹配，防止快速切换球洞时的过时回调
                    if (loadGeneration != ScorerScoreActivity.getHoleGeneration(ScorerScoreActivity.this)) {
                        ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 过时的图片回调，丢弃。loadGen=" + loadGeneration + ", currentGen=" + ScorerScoreActivity.getHoleGeneration(ScorerScoreActivity.this));
                        // 重置加载状态，防止阻塞
                        ScorerScoreActivity.setFairwayImageLoading(ScorerScoreActivity.this, false);
                        // The flag is cleared in the stale case too. Otherwise the load for the
                        // current hole would be skipped as a duplicate.
                        return;
                    }
                    
                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 球道地图加载完成，开始初始化坐标系");
                    
                    // 重置加载标志
                    ScorerScoreActivity.setFairwayImageLoading(ScorerScoreActivity.this, false);

                    // 图片加载完成后，预加载所有球道地图
                    ScorerScoreActivity.triggerPrefetchAllFairwayImages(ScorerScoreActivity.this);
                    
                    // 图片加载完成后，使用当前最新的holeIndex设置GPS边界和加载击球
                    int actualHoleIndex = ScorerScoreActivity.getCurrentHoleIndex(ScorerScoreActivity.this);
                    // The index is read when the callback runs, not when the load started.
                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 使用当前holeIndex=" + actualHoleIndex);
                    // GPS bounds are set only after the image loads, because the coordinate system
                    // depends on the loaded image.
                    ScorerScoreActivity.callSetupGpsBoundsAndLoadShots(ScorerScoreActivity.this, actualHoleIndex);
                    
                    // 加载该球洞的分数数据
                    ScorerScoreActivity.invokeLoadHoleScoreData(ScorerScoreActivity.this, actualHoleIndex);
                }
            });
        } else {
            // Without an image no loading flag is set. Bounds, shots and scores load right away
            // for currentHoleIndex.
            logWarning("ScorerScoreActivity", "loadFairwayImageForCurrentHole: 当前球洞没有球道地图数据");
            // 即使没有图片，也设置GPS边界和加载击球
            setupGpsBoundsAndLoadShots(currentHoleIndex);
            // 加载该球洞的分数数据
            loadHoleScoreData(currentHoleIndex);
        }
    }
    // ----------------------------------------------------------
    //  数据加载：分组球员和球洞数据
    // ----------------------------------------------------------
    /**
     * 加载分组球员数据
     */
    private void loadGroupPlayers() {
        // Without a token, no request is made. The status check still runs so the screen is not
        // left without a state.
        if (currentMatch.AuthToken == null) {
            logWarning("ScorerScoreActivity", "loadGroupPlayers: AuthToken为空");
            checkMatchStatus();
            return;
        }
        // 使用比赛实际轮次，没有则使用默认值0
        int round = currentMatch.MatchRound > 0 ? currentMatch.MatchRound : 0;
        logDebug("ScorerScoreActivity", "loadGroupPlayers: 开始调用接口, MatchId=" + currentMatch.MatchId + ", Round=" + round);
        VooTourAction.getInstance().getGroupPlayers(new NetworkCallback<ResultGroupPlayers>() {
            @Override
            public void onSuccess(final ResultGroupPlayers result) {
                logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 接口调用成功, result=" + (result != null ? "非空" : "空") + ", GroupList=" + (result != null && result.GroupList != null ? "size=" + result.GroupList.size() : "null"));
                if (result != null && result.GroupList != null && !result.GroupList.isEmpty()) {
                    logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 接口返回GroupCount=" + result.GroupList.size());
                    runOnUiThread(() -> {
                        // Only the first group is shown. Any further groups in the response are
                        // ignored.
                        if (getCurrentMatch(ScorerScoreActivity.this) == null) return; // 页面已销毁
                        ResultGroupPlayers.GroupData firstGroup = result.GroupList.get(0);
                        logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 第一个分组=" + (firstGroup != null ? "非空" : "空") + ", Players=" + (firstGroup != null && firstGroup.Players != null ? "size=" + firstGroup.Players.size() : "null"));
                        if (firstGroup != null && firstGroup.Players != null && !firstGroup.Players.isEmpty()) {
                            setPlayers(ScorerScoreActivity.this, firstGroup.Players);
                            logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 球员数据已返回，players.size=" + getPlayers(ScorerScoreActivity.this).size() + "，执行 displayPlayerSelectors()");
                            showPlayersNotStarted(ScorerScoreActivity.this);
                            showPlayerSelectors(ScorerScoreActivity.this);
                            // 如果比赛已进行中，强制重新测量球员选择器布局，确保高度正确
                            if (getLlPlayerSelector(ScorerScoreActivity.this) != null && getRlMatchInProgress(ScorerScoreActivity.this) != null && getRlMatchInProgress(ScorerScoreActivity.this).getVisibility() == View.VISIBLE) {
                                logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 比赛进行中，强制重新测量球员选择器布局");
                                getLlPlayerSelector(ScorerScoreActivity.this).requestLayout();
                            }
                        } else {
                            logInfo("ScorerScoreActivity", "loadGroupPlayers: firstGroup或Players为空，无法显示球员");
                        }
                        // 更新比赛状态（因为球员数据已返回，可能影响显示逻辑）
                        logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 球员数据已更新，重新检查比赛状态");
                        // This runs after setPlayers on purpose. The status check and the
                        // cached-score reload below read the player list, so it must be filled
                        // first.
                        runMatchStatusCheck(ScorerScoreActivity.this);
                        // 重新加载本地缓存的成绩数据（因为球员数据已返回，可以正确显示了）
                        logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 重新加载本地缓存成绩数据");
                        invokeLoadCachedScoreData(ScorerScoreActivity.this);
                        invokeLoadScoreCardsFromServerIfNeeded(ScorerScoreActivity.this);
                    });
                    return;
                }
                // result 或 GroupList 为空，使用本地缓存数据
                logInfo("ScorerScoreActivity", "loadGroupPlayers: 接口返回GroupList为空，使用本地缓存数据");
                // Fallback when the response is null or has no groups. It reads the locally held
                // match, which must be non-null here.
                runOnUiThread(() -> {
                    MyMatchItem match = getCurrentMatch(ScorerScoreActivity.this);
                    if (match == null) return; // 页面已销毁
                    if (match.GroupList != null && !match.GroupList.isEmpty()) {
                        logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 使用本地缓存的分组数据, GroupCount=" + getCurrentMatch(ScorerScoreActivity.this).GroupList.size());
                        MyMatchItem.GroupInfo cachedGroup = getCurrentMatch(ScorerScoreActivity.this).GroupList.get(0);
                        if (cachedGroup.Players != null && !cachedGroup.Players.isEmpty()) {
                            logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 本地缓存的球员数=" + cachedGroup.Players.size());
                            // 转换为PlayerData格式以兼容displayPlayerSelectors
                            List<ResultGroupPlayers.PlayerData> cachedPlayers = new ArrayList<>();
                            // Only these identity fields are copied. Every other PlayerData field
                            // keeps its default, so code that reads them gets null or zero for
                            // cached players.
                            for (MyMatchItem.PlayerInfo player : cachedGroup.Players) {
                                ResultGroupPlayers.PlayerData playerData = new ResultGroupPlayers.PlayerData();
                                playerData.PlayerId = player.PlayerId;
                                playerData.PlayerName = player.PlayerName;
                                playerData.PlayerCard = player.PlayerCard;
                                playerData.EnName = player.EnName;
                                playerData.Nation = player.Nation;
                                playerData.NationIcon = player.NationIcon;
                                playerData.HeadPic = player.HeadPic;
                                playerData.Pair = player.Pair;
                                // 其他字段保持默认值或null
                                cachedPlayers.add(playerData);
                            }
                            setPlayers(ScorerScoreActivity.this, cachedPlayers);
                            logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 使用缓存数据，执行 displayPlayerSelectors()");
                            showPlayersNotStarted(ScorerScoreActivity.this);
                            showPlayerSelectors(ScorerScoreActivity.this);
                            // 如果比赛已进行中，强制重新测量球员选择器布局，确保高度正确
                            if (getLlPlayerSelector(ScorerScoreActivity.this) != null && getRlMatchInProgress(ScorerScoreActivity.this) != null && getRlMatchInProgress(ScorerScoreActivity.this).getVisibility() == View.VISIBLE) {
                                logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 使用缓存数据，比赛进行中，强制重新测量球员选择器布局");
                                getLlPlayerSelector(ScorerScoreActivity.this).requestLayout();
                            }
                        } else {
                            logInfo("ScorerScoreActivity", "loadGroupPlayers: 本地缓存的Players为空");
                        }
                    } else {
                        logInfo("ScorerScoreActivity", "loadGroupPlayers: 本地缓存也无分组数据");
                    }
                    // 更新比赛状态
                    runMatchStatusCheck(ScorerScoreActivity.this);
                    // 重新加载本地缓存的成绩数据
                    logDebugEntry("ScorerScoreActivity", "loadGroupPlayers: 使用缓存球员数据，重新加载本地缓存成绩数据");
                    invokeLoadCachedScoreData(ScorerScoreActivity.this);
                    invokeLoadScoreCardsFromServerIfNeeded(ScorerScoreActivity.this);
                });
            }

            @Override
            public void onError(String msg) {
                logErrorEntry("ScorerScoreActivity", "loadGroupPlayers: 接口调用失败, msg=" + msg);
                // When the message is recognized as an expired token, the status check is skipped.
                // That case is handled by isTokenExpiredFor.
                if (isTokenExpiredFor(ScorerScoreActivity.this, msg)) return;
                runOnUiThread(() -> runMatchStatusCheck(ScorerScoreActivity.this));
            }
        }, currentMatch.MatchId, currentMatch.AuthToken, round);
    }

    /**
     * 加载球洞数据（坐标、图标等），从 API 获取
     */
    private void loadHoleData() {
        loadHolesFromAPI();
    }

    /**
     * 加载球洞MD5缓存（从VooCache获取）
     * 用于验证成绩是否变化
     */
    private void loadHoleMd5Cache() {
        // 使用比赛实际轮次，没有则使用默认值0
        int round = currentMatch.MatchRound > 0 ? currentMatch.MatchRound : 0;
        int groupId = getGroupIdFromMatch();
        // The key separates match, group and round. For example, MatchId 12, group 3 and round 2
        // give "hole_md5_cache_12_group3_round2". Any MatchRound of zero or below maps to round 0.
        String key = "hole_md5_cache_" + currentMatch.MatchId + "_group" + groupId + "_round" + round;
        
        VooCache cache = VooCache.get(this);
        Object cachedData = cache.getAsObject(key);
        // A missing entry (null) or any non-Map value yields an empty map. Entry types inside a
        // Map are not checked by the cast.
        if (cachedData instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<Integer, String> cachedMap = (Map<Integer, String>) cachedData;
            // The cached map is copied into a new ConcurrentHashMap and replaces the field.
            // Earlier references to the old map no longer see updates.
            holeScoreMd5Cache = new ConcurrentHashMap<>(cachedMap);
        } else {
            holeScoreMd5Cache = new ConcurrentHashMap<>();
        }
    }

    /**
     * 加载指定球洞的成绩数据
     * 如果找到缓存数据，使用缓存数据显示；如果没有缓存数据，执行清除原有落点
     */
    private void loadHoleScoreData(int holeIndex) {
        logDebug("ScorerScoreActivity", "loadHoleScoreData: 加载球洞" + holeIndex + "的成绩数据");
        logDebug("ScorerScoreActivity", "loadHoleScoreData: holeScoreRecords是否为空=" + holeScoreRecords.isEmpty() + ", 球洞" + holeIndex + "的记录数=" + (holeScoreRecords.containsKey(holeIndex) ? holeScoreRecords.get(holeIndex).size() : 0));
        
        // 从缓存中获取该球洞的成绩记录
        List<ShotRecord> cachedRecords = holeScoreRecords.get(holeIndex);
        
        if (cachedRecords != null && !cachedRecords.isEmpty()) {
            // 找到缓存数据，使用缓存数据显示
            logDebug("ScorerScoreActivity", "loadHoleScoreData: 找到" + cachedRecords.size() + "条缓存记录，绘制落点");
            updateMapDisplay(true);
        } else {
            // 没有缓存数据，执行清除原有落点
            logDebug("ScorerScoreActivity", "loadHoleScoreData: 球洞" + holeIndex + "没有缓存记录，清除旧落点");
            updateMapDisplay(true);  // 清除地图上的标记
            
            // 如果其他球洞有数据但当前球洞为空，可能是数据正在加载中，延迟重试一次
            if (!holeScoreRecords.isEmpty() && cachedRecords == null) {
                // The retry happens only when this hole's key is absent, not when it maps to an
                // empty list, and only if some other hole already has records. It retries once,
                // 500 ms later, on the main looper.
                logWarning("ScorerScoreActivity", "loadHoleScoreData: 检测到其他球洞有数据但当前球洞为空，500ms后重试");
                // 使用Handler延迟重试
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logDebugEntry("ScorerScoreActivity", "loadHoleScoreData: 重试加载球洞" + holeIndex + "的成绩数据");
                        // The map is read again at run time because holeScoreRecords may have been
                        // filled or replaced during the delay.
                        List retryRecords = (List) getHoleScoreRecords(ScorerScoreActivity.this).get(holeIndex);
                        if (retryRecords != null && !retryRecords.isEmpty()) {
                            logDebugEntry("ScorerScoreActivity", "loadHoleScoreData: 重试成功，找到" + retryRecords.size() + "条记录");
                            invokeUpdateMapDisplay(ScorerScoreActivity.this, true);
                        } else {
                            logDebugEntry("ScorerScoreActivity", "loadHoleScoreData: 重试后仍无数据");
                        }
                    }
                }, 500);
            }
        }
        
        // 更新记分卡（如果已选中球员）
        if (activePlayerIndex >= 0) {
            // activePlayerIndex is -1 until a player is chosen. In that case no scorecard is
            // refreshed.
            updateScoreCard();
        }
    }

    /**
     * 加载球洞数据（调用getNewHoleList接口）
     */
    private void loadHolesFromAPI() {
        // 防止重复调用：如果已加载过球洞数据，直接返回
        if (isHoleDataLoaded) {
            // The flag is set only once a result or fallback is applied. Calls made while a
            // request is still pending pass this check and issue another request.
            logDebug("ScorerScoreActivity", "loadHolesFromAPI: 球洞数据已加载，跳过重复调用");
            return;
        }

        // A CourseId of 0 or less skips the network entirely and fills both halves with mock
        // holes.
        if (currentMatch.CourseId <= 0) {
            logWarning("ScorerScoreActivity", "loadHolesFromAPI: CourseId无效，使用模拟数据");
            // 使用模拟数据
            outHoles = generateMockHoles("A");  // A半
            inHoles = generateMockHoles("B");   // B半
            isHoleDataLoaded = true;

            // 确保currentHoleIndex不越界
            int totalHoles = outHoles.size() + inHoles.size();
            // This keeps an index left from earlier state inside the new hole count. For example,
            // 20 with 18 holes becomes 17.
            if (currentHoleIndex >= totalHoles) {
                logWarning("ScorerScoreActivity", "loadHolesFromAPI: currentHoleIndex=" + currentHoleIndex + " 越界，修正为=" + (totalHoles - 1));
                currentHoleIndex = totalHoles - 1;
            }

            // 加载当前球洞的球道图片
            loadFairwayImageForCurrentHole();
            return;
        }

        // 获取用户ID，未登录时使用 "0"
        String userId = (mPlayer != null) ? mPlayer.Id : "0";

        logDebug("ScorerScoreActivity", "loadHolesFromAPI: 调用getNewHoleList, userId=" + userId + ", courseId=" + currentMatch.CourseId);

        // 调用getNewHoleList接口
        VooTourAction.getInstance().getNewHoleList(new NetworkCallback<ResultBranchList>() {
            @Override
            public void onSuccess(ResultBranchList result) {
                ScorerScoreActivity activity = ScorerScoreActivity.this;
                if (ScorerScoreActivity.getCurrentMatch(activity) == null) return; // 页面已销毁
                // A null result, a null Holes list or an empty Holes list all fall back to mock
                // data, the same as onFail/onError.
                if (result != null && result.Holes != null && !result.Holes.isEmpty()) {
                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: 获取球洞数据成功, Branch数量=" + result.Holes.size());

                    // 初始化列表
                    ScorerScoreActivity.setOutHoles(activity, new ArrayList<>());
                    ScorerScoreActivity.setInHoles(activity, new ArrayList<>());

                    // 清空原始球洞数据列表
                    ScorerScoreActivity.getAllHolesData(activity).clear();
                    // 原始球洞数据先按半场收集，排序后再写入allHolesData
                    List<Hole> outRawHoles = new ArrayList<>();
                    List<Hole> inRawHoles = new ArrayList<>();

                    // InId > 0 时，InId 对应的分场作为后半场；
                    // 否则与 InId 相同的分场也归入前半场
                    int currentOutId = ScorerScoreActivity.getCurrentMatch(activity).OutId;
                    // hasOut is true only when InId > 0. When InId is 0 or less, targetInBranchId
                    // becomes its string form (for example "0"), so a branch with that id is
                    // merged into the front half, and no branch ever goes to inHoles.
                    boolean hasOut = ScorerScoreActivity.getCurrentMatch(activity).InId > 0; // 如果有InId，说明有后半场
                    String targetOutBranchId = String.valueOf(ScorerScoreActivity.getCurrentMatch(activity).OutId);
                    String targetInBranchId = String.valueOf(ScorerScoreActivity.getCurrentMatch(activity).InId);

                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: 分场设置 - OutId=" + targetOutBranchId + ", InId=" + targetInBranchId);

                    // 按分场ID把球洞分入前后半场
                    for (Branch branch : result.Holes) {
                        // 当前branch属于前半场（OutId匹配，或没有后半场时InId匹配）
                        if (branch.BranchId.equals(targetOutBranchId)
                                || (!hasOut && branch.BranchId.equals(targetInBranchId))) {
                            if (branch.Hole != null) {
                                for (Hole hole : branch.Hole) {
                                    // 转换为HoleData格式
                                    ResultGroupPlayers.HoleData holeData = new ResultGroupPlayers.HoleData();
                                    // Integer.parseInt throws NumberFormatException on a null or
                                    // non-numeric HoleId, HoleSerial or HolePar. That leaves
                                    // outHoles and inHoles partly filled, allHolesData empty and the
                                    // loaded flag unset, so a later call runs the request again.
                                    holeData.Id = Integer.parseInt(hole.HoleId);
                                    holeData.Name = hole.HoleName;
                                    holeData.Serial = Integer.parseInt(hole.HoleSerial);
                                    holeData.Par = Integer.parseInt(hole.HolePar);
                                    holeData.HoleJpg = hole.HoleJpg;  // 设置球洞图片URL
                                    // 同时记录原始球洞数据（排序后写入allHolesData）
                                    outRawHoles.add(hole);
                                    ScorerScoreActivity.getOutHoles(activity).add(holeData);
                                }
                            }
                        }
                        // 如果InId有值，并且当前branch是后半场（通过InId判断）
                        else if (hasOut && branch.BranchId.equals(targetInBranchId)) {
                            if (branch.Hole != null) {
                                for (Hole hole : branch.Hole) {
                                    // 转换为HoleData格式
                                    ResultGroupPlayers.HoleData holeData = new ResultGroupPlayers.HoleData();
                                    holeData.Id = Integer.parseInt(hole.HoleId);
                                    holeData.Name = hole.HoleName;
                                    holeData.Serial = Integer.parseInt(hole.HoleSerial);
                                    holeData.Par = Integer.parseInt(hole.HolePar);
                                    holeData.HoleJpg = hole.HoleJpg;  // 设置球洞图片URL
                                    // 同时记录原始球洞数据（排序后写入allHolesData）
                                    inRawHoles.add(hole);
                                    ScorerScoreActivity.getInHoles(activity).add(holeData);
                                }
                            }
                        }
                    }

                    // 标记球洞数据已加载
                    ScorerScoreActivity.setHoleDataLoaded(activity, true);

                    // 按 Serial 排序，确保球洞按正确顺序显示
                    Collections.sort(ScorerScoreActivity.getOutHoles(activity),
                            (ResultGroupPlayers.HoleData h1, ResultGroupPlayers.HoleData h2) -> Integer.compare(h1.Serial, h2.Serial));
                    // Sorting has to happen before the renumbering below. Otherwise the new
                    // serials 1..n and 10.. would follow the order the API returned.
                    Collections.sort(ScorerScoreActivity.getInHoles(activity),
                            (ResultGroupPlayers.HoleData h1, ResultGroupPlayers.HoleData h2) -> Integer.compare(h1.Serial, h2.Serial));
                    // allHolesData follows the same order: sorted Out holes, then sorted In holes
                    Collections.sort(outRawHoles,
                            (Hole h1, Hole h2) -> Integer.compare(Integer.parseInt(h1.HoleSerial), Integer.parseInt(h2.HoleSerial)));
                    Collections.sort(inRawHoles,
                            (Hole h1, Hole h2) -> Integer.compare(Integer.parseInt(h1.HoleSerial), Integer.parseInt(h2.HoleSerial)));
                    ScorerScoreActivity.getAllHolesData(activity).addAll(outRawHoles);
                    ScorerScoreActivity.getAllHolesData(activity).addAll(inRawHoles);

                    // 将 Serial 归一化：Out 从1开始，In 从10开始
                    for (int i = 0; i < ScorerScoreActivity.getOutHoles(activity).size(); i++) {
                        ((ResultGroupPlayers.HoleData) ScorerScoreActivity.getOutHoles(activity).get(i)).Serial = i + 1;
                    }
                    // Serials are reassigned after sorting, so they follow server order rather
                    // than the raw values. In always starts at 10 whatever the Out count is. With
                    // 9 + 9 holes this gives 1–9 and 10–18; with 6 Out holes, 7–9 are unused.
                    for (int i = 0; i < ScorerScoreActivity.getInHoles(activity).size(); i++) {
                        ((ResultGroupPlayers.HoleData) ScorerScoreActivity.getInHoles(activity).get(i)).Serial = i + 10;
                    }

                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: Serial已归一化, OutSerial=1-" + ScorerScoreActivity.getOutHoles(activity).size() +
                        ", InSerial=" + (ScorerScoreActivity.getOutHoles(activity).size() + 1) + "-"
                        + (ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size()));

                    // 确保currentHoleIndex不越界
                    int totalHoles = ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size();
                    // If no branch matched either id, totalHoles is 0 and the index is set to -1.
                    // Callers must handle that value.
                    if (ScorerScoreActivity.getCurrentHoleIndex(activity) >= totalHoles) {
                        ScorerScoreActivity.logInfo("ScorerScoreActivity", "loadHolesFromAPI: currentHoleIndex=" + ScorerScoreActivity.getCurrentHoleIndex(activity) + " 越界，修正为=" + (totalHoles - 1));
                        ScorerScoreActivity.setCurrentHoleIndex(activity, totalHoles - 1);
                    }

                    // 此时前后半场的球洞数已确定
                    ScorerScoreActivity.callInitHoleIndexFromStartHole(activity);
                    new StringBuilder().append("[loadHoles] 回调: targetHoleIndex=")
                            .append(ScorerScoreActivity.getTargetHoleIndex(activity)).append(", currentHoleIndex=")
                            .append(ScorerScoreActivity.getCurrentHoleIndex(activity)).append(", totalHoles=")
                            .append(totalHoles);

                    // 如果targetHoleIndex有有效值，使用它来同步currentHoleIndex
                    if (ScorerScoreActivity.getTargetHoleIndex(activity) >= 0
                            && ScorerScoreActivity.getTargetHoleIndex(activity) < totalHoles
                            && ScorerScoreActivity.getTargetHoleIndex(activity) != ScorerScoreActivity.getCurrentHoleIndex(activity)) {
                        ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: 同步到目标球洞 targetHoleIndex=" + ScorerScoreActivity.getTargetHoleIndex(activity) + " (原currentHoleIndex=" + ScorerScoreActivity.getCurrentHoleIndex(activity) + ")");
                        ScorerScoreActivity.setCurrentHoleIndex(activity, ScorerScoreActivity.getTargetHoleIndex(activity));
                    }

                    ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: OutHoles=" + ScorerScoreActivity.getOutHoles(activity).size() +
                        ", InHoles=" + ScorerScoreActivity.getInHoles(activity).size() + ", currentHoleIndex=" + ScorerScoreActivity.getCurrentHoleIndex(activity));

                    // 打印第一个球洞的HoleJpg（用于调试）
                    if (!ScorerScoreActivity.getOutHoles(activity).isEmpty()
                            && ((ResultGroupPlayers.HoleData) ScorerScoreActivity.getOutHoles(activity).get(0)).HoleJpg != null) {
                        ScorerScoreActivity.logDebugEntry("ScorerScoreActivity", "loadHolesFromAPI: 第一个球洞的HoleJpg="
                                + ((ResultGroupPlayers.HoleData) ScorerScoreActivity.getOutHoles(activity).get(0)).HoleJpg);
                    }

                    // The display update comes after the index is clamped and synced, so it reads
                    // a final currentHoleIndex.
                    ScorerScoreActivity.accessUpdateHoleDisplay(activity);

                    // 加载当前球洞的球道图片
                    ScorerScoreActivity.invokeLoadFairwayImageForCurrentHole(activity);
                } else {
                    ScorerScoreActivity.logInfo("ScorerScoreActivity", "loadHolesFromAPI: 接口返回数据为空");
                    // 使用模拟数据
                    ScorerScoreActivity.setOutHoles(activity, ScorerScoreActivity.createMockHoles(activity, "A"));
                    ScorerScoreActivity.setInHoles(activity, ScorerScoreActivity.createMockHoles(activity, "B"));
                    ScorerScoreActivity.setHoleDataLoaded(activity, true);

                    // 确保currentHoleIndex不越界
                    int totalHoles = ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size();
                    if (ScorerScoreActivity.getCurrentHoleIndex(activity) >= totalHoles) {
                        ScorerScoreActivity.setCurrentHoleIndex(activity, totalHoles - 1);
                    }

                    ScorerScoreActivity.invokeLoadFairwayImageForCurrentHole(activity);
                }
            }

            @Override
            public void onFail(Object message) {
                ScorerScoreActivity activity = ScorerScoreActivity.this;
                if (ScorerScoreActivity.getCurrentMatch(activity) == null) return; // 页面已销毁
                ScorerScoreActivity.logInfo("ScorerScoreActivity", "loadHolesFromAPI: 接口调用失败，使用模拟数据");
                // 使用模拟数据
                ScorerScoreActivity.setOutHoles(activity, ScorerScoreActivity.createMockHoles(activity, "A"));
                ScorerScoreActivity.setInHoles(activity, ScorerScoreActivity.createMockHoles(activity, "B"));
                ScorerScoreActivity.setHoleDataLoaded(activity, true);

                // 确保currentHoleIndex不越界
                int totalHoles = ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size();
                if (ScorerScoreActivity.getCurrentHoleIndex(activity) >= totalHoles) {
                    ScorerScoreActivity.setCurrentHoleIndex(activity, totalHoles - 1);
                }

                ScorerScoreActivity.invokeLoadFairwayImageForCurrentHole(activity);
            }

            @Override
            public void onError(String message) {
                ScorerScoreActivity activity = ScorerScoreActivity.this;
                if (ScorerScoreActivity.getCurrentMatch(activity) == null) return; // 页面已销毁
                ScorerScoreActivity.logInfo("ScorerScoreActivity", "loadHolesFromAPI: 接口调用失败，使用模拟数据");
                // 使用模拟数据
                ScorerScoreActivity.setOutHoles(activity, ScorerScoreActivity.createMockHoles(activity, "A"));
                ScorerScoreActivity.setInHoles(activity, ScorerScoreActivity.createMockHoles(activity, "B"));
                ScorerScoreActivity.setHoleDataLoaded(activity, true);

                // 确保currentHoleIndex不越界
                int totalHoles = ScorerScoreActivity.getOutHoles(activity).size() + ScorerScoreActivity.getInHoles(activity).size();
                if (ScorerScoreActivity.getCurrentHoleIndex(activity) >= totalHoles) {
                    ScorerScoreActivity.setCurrentHoleIndex(activity, totalHoles - 1);
                }

                ScorerScoreActivity.invokeLoadFairwayImageForCurrentHole(activity);
            }
        }, userId, String.valueOf(currentMatch.CourseId));
    }


    private void loadScoreCardsFromServerIfNeeded() {
        logDebug(TAG, "===== loadScoreCardsFromServerIfNeeded: 开始 =====");
        
        // 1. 检查本地缓存是否存在
        String playersKey = generatePlayersCacheKey();
        String cacheKey = "score_data_" + currentMatch.MatchId + "_" + playersKey;
        Object scoreData = VooCache.get(this).getAsObject(cacheKey);
        
        if (scoreData != null && scoreData instanceof HashMap) {
            HashMap<String, Object> cachedData = (HashMap<String, Object>) scoreData;
            if (cachedData.containsKey("holeScoreRecords")) {
                Map<Integer, List<ShotRecord>> cachedScores = (Map<Integer, List<ShotRecord>>) cachedData.get("holeScoreRecords");
                
                // ✅ 计算有效球洞索引范围
                int totalHoles = (outHoles != null ? outHoles.size() : 0) + (inHoles != null ? inHoles.size() : 0);
                // If neither hole list is loaded, the range check assumes 18 holes (indices 0-17).
                if (totalHoles == 0) totalHoles = 18; // 默认18洞
                
                // ✅ 验证缓存中的球洞索引是否有效
                boolean cacheValid = true;
                // A single out-of-range key marks the whole cache stale. For example, with 9 OUT
                // and 9 IN holes, valid keys are 0-17, so a key of 18 rejects the entry.
                for (Integer holeIndex : cachedScores.keySet()) {
                    if (holeIndex < 0 || holeIndex >= totalHoles) {
                        logWarning(TAG, "loadScoreCardsFromServerIfNeeded: 检测到无效的球洞索引=" + holeIndex + " (totalHoles=" + totalHoles + ")，缓存数据已过期");
                        cacheValid = false;
                        break;
                    }
                }
                
                // ✅ 如果缓存无效，清除缓存
                if (!cacheValid) {
                    logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 清除旧格式缓存");
                    // The entry is removed here, but the method keeps going. cacheValid stays
                    // false, which rules out the early return below and always leads to a fresh
                    // request.
                    VooCache.get(this).remove(cacheKey);
                }
                
                // 2. 验证缓存是否包含当前的球员信息
                if (cachedData.containsKey("playerIds")) {
                    List<Integer> cachedPlayerIds = (List<Integer>) cachedData.get("playerIds");
                    List<Integer> currentPlayerIds = getPlayerIdsList();
                    
                    // ✅ 如果缓存有效且球员ID匹配，才使用缓存
                    if (cacheValid && cachedPlayerIds.equals(currentPlayerIds) && !cachedScores.isEmpty()) {
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 本地缓存有效，不需要从接口获取");
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 缓存球洞数=" + cachedScores.size());
                        logDebug(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（有有效缓存） =====");
                        return; // 缓存有效，不需要重新获取
                    } else {
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 缓存球员ID不匹配或缓存为空，需要重新获取");
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 缓存球员ID=" + cachedPlayerIds);
                        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 当前球员ID=" + currentPlayerIds);
                    }
                } else {
                    logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 缓存缺少playerIds字段，需要重新获取");
                }
            }
        } else {
            logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 本地无缓存或缓存格式错误");
        }
        
        // 3. 缓存不存在或不匹配，从接口获取
        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 从接口获取数据");
        
        // 获取GroupId和Round（从GroupList）
        if (currentMatch.GroupList == null || currentMatch.GroupList.isEmpty()) {
            logWarning(TAG, "loadScoreCardsFromServerIfNeeded: GroupList为空，无法获取记分卡");
            logDebug(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（GroupList为空） =====");
            return;
        }
        
        // Only the first group's GroupId and Round are used. Any other groups in GroupList are
        // ignored.
        MyMatchItem.GroupInfo groupInfo = currentMatch.GroupList.get(0);
        int groupId = groupInfo.GroupId;
        int round = groupInfo.Round;
        
        // 获取球员ID列表（使用最新的players列表，而不是GroupList中的旧数据）
        List<Integer> playerIds = new ArrayList<>();
        // The current players list takes priority, and GroupList players are used only when it is
        // null or empty. Its order sets the order of IDs sent to the server.
        if (players != null && !players.isEmpty()) {
            for (ResultGroupPlayers.PlayerData player : players) {
                playerIds.add(player.PlayerId);
            }
            logDebug(TAG, "loadScoreCardsFromServerIfNeeded: 使用最新的players列表，球员数=" + playerIds.size());
        } else {
            // 如果players列表为空，退回到GroupList中的数据
            logWarning(TAG, "loadScoreCardsFromServerIfNeeded: players列表为空，尝试从GroupList获取");
            if (groupInfo.Players != null) {
                for (MyMatchItem.PlayerInfo player : groupInfo.Players) {
                    playerIds.add(player.PlayerId);
                }
            }
        }
        
        logDebug(TAG, "loadScoreCardsFromServerIfNeeded: GroupId=" + groupId + ", Round=" + round + ", 最终球员数=" + playerIds.size());
        
        // With no player IDs, no request is made and the existing local data stays as it is.
        if (playerIds.isEmpty()) {
            logWarning(TAG, "loadScoreCardsFromServerIfNeeded: 球员列表为空，无法获取记分卡");
            logDebug(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（球员列表为空） =====");
            return;
        }
        
        // 调用接口获取记分卡
        VooTourAction.getInstance().getScoreCards(new NetworkCallback<ResultGroupScores>() {
            @Override
            public void onSuccess(ResultGroupScores data) {
                logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 接口调用成功");
                if (getCurrentMatch(ScorerScoreActivity.this) == null) return; // 页面已销毁
                
                if (data == null) {
                    logInfo(TAG, "loadScoreCardsFromServerIfNeeded: 返回结果为null，不缓存");
                    logDebugEntry(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（结果为null） =====");
                    return;
                }
                
                // ✅ 判断接口是否返回了成绩数据
                if (data.GroupScores != null && !data.GroupScores.isEmpty()) {
                    // 服务器有成绩数据
                    logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 获取到" + data.GroupScores.size() + "个球员的成绩");
                    
                    // The conversion runs before the reload is queued, so the reload on the main
                    // thread sees the converted data.
                    convertScoreCards(ScorerScoreActivity.this, data);
                    
                    // 🔴 强制刷新缓存数据（切换到主线程执行）
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getCurrentMatch(ScorerScoreActivity.this) == null) return; // 页面已销毁
                            logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 重新加载缓存成绩数据");
                            invokeLoadCachedScoreData(ScorerScoreActivity.this);
                            
                            // ❗ 如果GPS边界已初始化，立即显示当前球洞的落点
                            if (getRangingView(ScorerScoreActivity.this) != null
                                    && getRangingView(ScorerScoreActivity.this).isGpsBoundsInitialized()) {
                                logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 刷新当前球洞" + getCurrentHoleIndex(ScorerScoreActivity.this) + "的落点显示");
                                invokeUpdateMapDisplay(ScorerScoreActivity.this, true);
                            } else {
                                logInfo(TAG, "loadScoreCardsFromServerIfNeeded: GPS边界未初始化，等待球道地图加载后显示落点");
                            }
                        }
                    });
                } else {
                    // ❗ 服务器返回空数据，说明服务器上没有该球员的任何成绩
                    // ✅ 不清空现有数据
                    logDebugEntry(TAG, "loadScoreCardsFromServerIfNeeded: 接口返回空数据，服务器无成绩记录");
                }
                logDebugEntry(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（成功） =====");
            }
            
            @Override
            public void onError(String msg) {
                logErrorEntry(TAG, "loadScoreCardsFromServerIfNeeded: 接口调用失败, msg=" + msg);
                
                // 检查是否是 token 过期
                isTokenExpiredFor(ScorerScoreActivity.this, msg);
                logDebugEntry(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（失败） =====");
            }
            
            @Override
            public void onFail(Object data) {
                logErrorEntry(TAG, "loadScoreCardsFromServerIfNeeded: 接口调用失败, fail=" + data);
                logDebugEntry(TAG, "===== loadScoreCardsFromServerIfNeeded: 结束（失败） =====");
            }
        }, groupId, playerIds);
    }
    private static void logDebug(String message) {
    }
    private static void logError(String message) {
    }
    private static void logWarning(String message) {
    }
    /**
     * These static accessors let helper classes that hold the activity reach its private handlers,
     * state manager and methods.
     */
    public static Handler getGpsRecoveryHandler(ScorerScoreActivity activity) {
        return activity.gpsRecoveryHandler;
    }
    public static void callRefreshGroupPlayers(ScorerScoreActivity activity) {
        activity.refreshGroupPlayers();
    }
    public static GpsStateManager getGpsStateManager(ScorerScoreActivity activity) {
        return activity.gpsStateManager;
    }
    public static void callSetupGpsBoundsAndLoadShots(ScorerScoreActivity activity, int holeIndex) {
        activity.setupGpsBoundsAndLoadShots(holeIndex);
    }
    public static int getGpsTimerGeneration(ScorerScoreActivity activity) {
        return activity.gpsTimerGeneration;
    }
    public static void callShowMatchFinished(ScorerScoreActivity activity) {
        activity.showMatchFinished();
    }
    public static Handler getGpsTimerHandler(ScorerScoreActivity activity) {
        return activity.gpsTimerHandler;
    }
    public static void callShowMatchInProgress(ScorerScoreActivity activity) {
        activity.showMatchInProgress();
    }

    /** 成绩删除完成后的收尾处理（清除本地数据、UI刷新、提示）。
     *  playerIndex 小于 0 时删除整组成绩。 */
    private void onHoleScoresDeleted(int holeIndex, int championPlayerIndex) {
        // 清除本地成绩数据
        if (championPlayerIndex >= 0) {
            List<ShotRecord> holeRecords = holeScoreRecords.get(holeIndex);
            if (holeRecords != null) {
                // An explicit iterator is used so records can be removed while the list is being
                // walked.
                java.util.Iterator<ShotRecord> it = holeRecords.iterator();
                while (it.hasNext()) {
                    if (it.next().playerIndex == championPlayerIndex) it.remove();
                }
                // An empty list is dropped, so an absent key means the hole has no records at all.
                if (holeRecords.isEmpty()) {
                    holeScoreRecords.remove(holeIndex);
                }
            }
            // Matching entries are also pruned from the undo history, so an undo cannot bring back
            // a deleted shot.
            java.util.Iterator<ShotRecord> undoIt = undoHistory.iterator();
            while (undoIt.hasNext()) {
                ShotRecord record = undoIt.next();
                if (record.holeIndex == holeIndex && record.playerIndex == championPlayerIndex) undoIt.remove();
            }
        } else {
            // Dirty marks and queued uploads are cleared only when the whole group's scores are
            // deleted. A single-player delete leaves them in place.
            holeScoreRecords.remove(holeIndex);
            java.util.Iterator<ShotRecord> undoIt = undoHistory.iterator();
            while (undoIt.hasNext()) {
                if (undoIt.next().holeIndex == holeIndex) undoIt.remove();
            }
            // 同时清除 dirty 标记并取消该洞的上传任务
            dirtyHoles.remove(holeIndex);
            if (uploadQueueManager != null) {
                uploadQueueManager.cancelTasksForHole(String.valueOf(currentMatch.MatchId), holeIndex);
            }
        }
        // The hole's MD5 entry is dropped in both branches and then persisted before the scores
        // are cached.
        holeScoreMd5Cache.remove(holeIndex);
        saveHoleMd5Cache();
        cacheScoreData();
        // 刷新显示
        if (activePlayerIndex >= 0) selectPlayer(activePlayerIndex);
        else updateMapDisplay(true);
        updatePuttButtonState();
        // The message shows a 1-based hole number, so index 0 is displayed as hole 1.
        int hole = holeIndex + 1;
        // An index outside the players list falls back to the whole-hole message.
        String msg = (championPlayerIndex >= 0 && championPlayerIndex < players.size())
                ? getString(R.string.rs_delete_done_player, getPlayerName(players.get(championPlayerIndex)), hole)
                : getString(R.string.rs_delete_done_hole, hole, players.size());
        new AppDialog.Builder(this)
                .setTitle(getString(R.string.rs_delete_success_title))
                .setMessage(msg)
                .setConfirmText("确定")
                .setCancelable(false)
                .show();
        logDebug(TAG, "onHoleScoresDeleted: 洞" + holeIndex + " 删除收口完成（对象=" + (championPlayerIndex >= 0 ? "单人" : "整组") + "）");
    }

    /**
     * Any parse failure returns 0, including a null input, a missing time part or a non-numeric
     * field. Calendar uses the default time zone.
     */
    private long parseDateTime(String dateTimeStr) {
        try {
            // 格式：yyyy-MM-dd HH:mm:ss
            String[] parts = dateTimeStr.split(" ");
            String[] dateParts = parts[0].split("-");
            String[] timeParts = parts[1].split(":");
            
            Calendar cal = Calendar.getInstance();
            cal.set(Integer.parseInt(dateParts[0]),  // year
                   Integer.parseInt(dateParts[1]) - 1,  // month (0-based)
                   Integer.parseInt(dateParts[2]),  // day
                   Integer.parseInt(timeParts[0]),  // hour
                   Integer.parseInt(timeParts[1]),  // minute
                   Integer.parseInt(timeParts[2])); // second
            return cal.getTimeInMillis();
        } catch (Exception e) {
            logError(TAG, "parseDateTime: 解析失败", e);
            return 0;
        }
    }
    
    /**
     * Resolves a start-hole label to a 0-based index. Unrecognised or out-of-range labels give 0.
     */
    private int parseStartHoleToIndex(String startHole, int totalHoles) {
        // ✅ 动态计算 OUT 球洞数量
        int outHoleCount = (outHoles != null) ? outHoles.size() : 9; // 容错默认值
        
        // ✅ 获取 OutName 和 InName 的首字母（支持自定义前缀如 "C1", "路亚09"）
        String outPrefix = "A"; // 容错默认值
        String inPrefix = "B";  // 容错默认值
        
        if (currentMatch != null) {
            if (currentMatch.OutName != null && !currentMatch.OutName.isEmpty()) {
                // Only the first character of OutName and InName is matched. For example, an
                // OutName of "C1" gives the prefix "C".
                outPrefix = currentMatch.OutName.substring(0, 1);
            }
            if (currentMatch.InName != null && !currentMatch.InName.isEmpty()) {
                inPrefix = currentMatch.InName.substring(0, 1);
            }
        }
        
        int holeIndex;
        
        // ✅ 每个 startHole 只匹配一个分支
        if (startHole.startsWith(outPrefix)) {
            // OUT段: "A1"-"A9", "C1"-"C9" 等,  startHole="A3" → index=2
            int holeNum = Integer.parseInt(startHole.substring(outPrefix.length()));
            holeIndex = holeNum - 1;
        } else if (startHole.startsWith(inPrefix)) {
            // IN段: "B1"-"B9", "D1"-"D9" 等,  startHole="D5" → index=outHoleCount+4
            int holeNum = Integer.parseInt(startHole.substring(inPrefix.length()));
            // For example, with 9 OUT holes, "D5" gives 9 + 5 - 1 = 13.
            holeIndex = outHoleCount + holeNum - 1;
        } else if (startHole.matches("^\\d+.*")) {
            // 直接是数字: "10"-"18" → index=9-17
            int holeNum = Integer.parseInt(startHole.replaceAll("\\D+", ""));
            holeIndex = holeNum - 1;
        } else {
            logWarning(TAG, "parseStartHoleToIndex: 无法识别startHole=" + startHole + 
                ", outPrefix=" + outPrefix + ", inPrefix=" + inPrefix);
            holeIndex = 0;
        }
        
        if (holeIndex >= totalHoles || holeIndex < 0) {
            logWarning(TAG, "parseStartHoleToIndex: 索引=" + holeIndex + " 越界(totalHoles=" + totalHoles + "), 修正为0");
            holeIndex = 0;
        }
        
        return holeIndex;
    }
    
    /**
     * 执行心跳请求
     * 
     * 目的：向服务器确认连接状态
     */
    private void performHeartbeat() {
    	logDebug(TAG, "[HEARTBEAT] 发送心跳请求...");

        // ✅ 网络测试：检查是否启用测试模式
        if (NetworkTestHelper.isTestModeEnabled()) {
            if (NetworkTestHelper.shouldSimulateHeartbeatFailure()) {
                logWarning(TAG, "[HEARTBEAT] [网络测试] 模拟心跳失败");
                // 测试模式：心跳失败不影响正常使用，只记录日志
                return;
            }
        }

        // Both outcomes are only logged. A failed heartbeat changes no state and is not retried
        // here.
        VooTourAction.getInstance().heartbeat(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                logDebugEntry(TAG, "[HEARTBEAT] ✅ 心跳成功，服务器连接正常");
            }

            @Override
            public void onError(String msg) {
                logErrorEntry(TAG, "[HEARTBEAT] ❌ 心跳失败: " + msg);
            }
        });
    }

    // 心跳与队列对接（供UploadQueueManager回调）
    private void performHeartbeatForQueue(UploadQueueManager.HeartbeatCallback heartbeatCallback) {
        logDebug("ScorerScoreActivity", "[HEARTBEAT_QUEUE] 发送心跳请求...");

        // 网络测试模式下模拟心跳失败
        if (NetworkTestHelper.isTestModeEnabled()) {
            if (NetworkTestHelper.shouldSimulateHeartbeatFailure()) {
                logWarning("ScorerScoreActivity", "[HEARTBEAT_QUEUE] [网络测试] 模拟心跳失败");
                // The callback may be null. The request is then still sent and its outcome is only
                // logged.
                if (heartbeatCallback != null) {
                    heartbeatCallback.onHeartbeatFailed("网络测试：模拟心跳失败");
                }
                return;  // 不发送真实请求
            }
        }

        VooTourAction.getInstance().heartbeat(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                logDebugEntry("ScorerScoreActivity", "[HEARTBEAT_QUEUE] ✅ 心跳成功");
                if (heartbeatCallback != null) {
                    heartbeatCallback.onHeartbeatSuccess();
                }
            }

            @Override
            public void onError(String msg) {
                logErrorEntry("ScorerScoreActivity", "[HEARTBEAT_QUEUE] ❌ 心跳失败(onError): " + msg);
                if (heartbeatCallback != null) {
                    heartbeatCallback.onHeartbeatFailed(msg);
                }
            }

            @Override
            public void onFail(Object error) {
                // A null error from onFail is replaced by fixed text before it reaches the
                // callback.
                String errorMsg = error != null ? error.toString() : "网络请求失败";
                logErrorEntry("ScorerScoreActivity", "[HEARTBEAT_QUEUE] ❌ 心跳失败(onFail-网络错误): " + errorMsg);
                if (heartbeatCallback != null) {
                    heartbeatCallback.onHeartbeatFailed(errorMsg);
                }
            }
        });
    }

    /**
     * 执行撤销操作
     * 
     * 逻辑：
     * 1. 如果选择了球员 → 删除该球员的最后一次记录
     * 2. 如果未选择球员 → 删除本洞的最后一条记录
     */
    private void performUndo() {
        if (!checkEditable()) {
            return;
        }

        // This local copy shadows the field, so the whole undo works on the hole that was current
        // on entry.
        int currentHoleIndex = this.currentHoleIndex;
        List<ShotRecord> holeRecords = holeScoreRecords.get(currentHoleIndex);

        if (holeRecords == null || holeRecords.isEmpty()) {
            Toast.makeText(this, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
            return;
        }

        ShotRecord lastRecord = null;
        int lastRecordIndex = -1;

        // ========== 根据是否有选中球员区分逻辑 ==========
        if (activePlayerIndex < 0) {
            // 未选择球员时：删除本洞的最后一条记录
            if (undoHistory.isEmpty() || holeRecords.isEmpty()) {
                Toast.makeText(this, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
                return;
            }

            // 获取holeRecords中的最后一条记录（应该是整个洞的最后一条）
            lastRecord = holeRecords.get(holeRecords.size() - 1);
            // With no player selected, the undo target is the last record in list order, whichever
            // player it belongs to.
            lastRecordIndex = holeRecords.size() - 1;

            // 特殊处理：最后一条记录是OB（REGULAR且terrian为5）时，删除该记录并扣减成绩与罚杆
            if (lastRecord.shotType == ShotType.REGULAR && lastRecord.terrian == 5) {
                // 同步从undoHistory中删除对应的记录
                for (int i = undoHistory.size() - 1; i >= 0; i--) {
                    ShotRecord historyRecord = undoHistory.get(i);
                    // Matches on hole, player, type and timestamp instead of object identity,
                    // scanning from the end so only the newest matching entry is dropped. If
                    // nothing matches, undoHistory stays as it is while the hole record is still
                    // removed below.
                    if (historyRecord.holeIndex == lastRecord.holeIndex &&
                            historyRecord.playerIndex == lastRecord.playerIndex &&
                            historyRecord.shotType == lastRecord.shotType &&
                            historyRecord.timestamp == lastRecord.timestamp) {
                        undoHistory.remove(i);
                        break;
                    }
                }

                holeRecords.remove(lastRecordIndex);

                // A regular record with terrian 5 counts as both a stroke and a penalty, so both
                // totals drop by 1 and penaltyCount is not consulted.
                updatePlayerScore(lastRecord.playerIndex, -1);
                updatePlayerPenalty(lastRecord.playerIndex, -1);

                logDebug("ScorerScoreActivity", "performUndo: 撤销OB，球员" + lastRecord.playerIndex +
                        ", 成绩-1, 罚杆-1");
            }
            // 普通击球的撤销（或非OB的罚杆）
            else {
                // 普通击球且penaltyCount > 0时，仅扣减罚杆而不删除记录
                if (lastRecord.shotType == ShotType.REGULAR && lastRecord.penaltyCount > 0) {
                    // 罚杆记录：仅减少罚杆计数
                    lastRecord.penaltyCount -= 1;
                    int[] saved = prePenaltyState.get(lastRecord);
                    if (saved != null && lastRecord.penaltyCount <= saved[1]) {
                        lastRecord.terrian = saved[0];
                        prePenaltyState.remove(lastRecord);
                    }
                    // A regular record with penaltyCount above 0 is kept, and each undo removes
                    // one penalty. For example, penaltyCount 2 needs two undos to reach 0, and a
                    // third undo then deletes the record and takes one off the score. This branch
                    // leaves undoHistory unchanged.
                    updatePlayerPenalty(lastRecord.playerIndex, -1);
                    logDebug("ScorerScoreActivity", "performUndo: 撤销罚杆，球员" + lastRecord.playerIndex +
                            ", 新penaltyCount=" + lastRecord.penaltyCount);
                } else {
                    // 其他情况：删除整条记录
                    // 同步从undoHistory中删除对应的记录
                    for (int i = undoHistory.size() - 1; i >= 0; i--) {
                        ShotRecord historyRecord = undoHistory.get(i);
                        if (historyRecord.holeIndex == lastRecord.holeIndex &&
                                historyRecord.playerIndex == lastRecord.playerIndex &&
                                historyRecord.shotType == lastRecord.shotType &&
                                historyRecord.timestamp == lastRecord.timestamp) {
                            undoHistory.remove(i);
                            break;
                        }
                    }

                    holeRecords.remove(lastRecordIndex);

                    // 更新UI显示
                    if (lastRecord.shotType == ShotType.REGULAR) {
                        // Only REGULAR and PUTT records change a total. A record of any other type
                        // is removed with no score, putting or penalty change.
                        updatePlayerScore(lastRecord.playerIndex, -1);
                    } else if (lastRecord.shotType == ShotType.PUTT) {
                        updatePlayerPutting(lastRecord.playerIndex, -1);
                    }
                    logDebug("ScorerScoreActivity", "performUndo: 撤销最后一条记录，球员" +
                            lastRecord.playerIndex + ", 类型=" + lastRecord.shotType);
                }
            }
        } else {
            // 已选择球员时：删除该球员的最后一次记录
            for (int i = holeRecords.size() - 1; i >= 0; i--) {
                // With a player selected, the scan runs from the end to find that player's newest
                // record on this hole. Later records of other players stay in place.
                if (holeRecords.get(i).playerIndex == activePlayerIndex) {
                    lastRecordIndex = i;
                    lastRecord = holeRecords.get(i);
                    break;
                }
            }

            if (lastRecordIndex == -1) {
                Toast.makeText(this, "该球员没有可撤销的操作", Toast.LENGTH_SHORT).show();
                return;
            }

            // 特殊处理：最后一条记录是OB（REGULAR且terrian为5）时，删除该记录并扣减成绩与罚杆
            if (lastRecord.shotType == ShotType.REGULAR && lastRecord.terrian == 5) {
                // 同步从undoHistory中删除对应的记录
                undoHistory.remove(lastRecord);

                holeRecords.remove(lastRecordIndex);

                updatePlayerScore(activePlayerIndex, -1);
                updatePlayerPenalty(activePlayerIndex, -1);

                logDebug("ScorerScoreActivity", "performUndo: 撤销OB，球员" + activePlayerIndex +
                        ", 成绩-1, 罚杆-1");
            }
            // 普通击球且penaltyCount > 0时，仅扣减罚杆而不删除记录
            else if (lastRecord.shotType == ShotType.REGULAR && lastRecord.penaltyCount > 0) {
                // Same rule as the unselected branch: only one penalty is taken off, and the
                // record and undoHistory are kept.
                lastRecord.penaltyCount -= 1;
                int[] saved = prePenaltyState.get(lastRecord);
                if (saved != null && lastRecord.penaltyCount <= saved[1]) {
                    lastRecord.terrian = saved[0];
                    prePenaltyState.remove(lastRecord);
                }
                updatePlayerPenalty(activePlayerIndex, -1);
                logDebug("ScorerScoreActivity", "performUndo: 撤销罚杆，球员" + activePlayerIndex +
                        ", 新penaltyCount=" + lastRecord.penaltyCount);
            }
            // 普通单条记录的删除
            else {
                // 同步从undoHistory中删除对应的记录
                undoHistory.remove(lastRecord);

                holeRecords.remove(lastRecordIndex);

                // 更新UI显示
                if (lastRecord.shotType == ShotType.REGULAR) {
                    updatePlayerScore(activePlayerIndex, -1);
                } else if (lastRecord.shotType == ShotType.PUTT) {
                    updatePlayerPutting(activePlayerIndex, -1);
                }
                logDebug("ScorerScoreActivity", "performUndo: 撤销" + (lastRecord.shotType == ShotType.PUTT ? "推杆" : "击球") +
                        "，球员" + activePlayerIndex);
            }
        }

        // 更新地图显示
        updateMapDisplay(activePlayerIndex < 0);

        // 缓存成绩数据
        cacheScoreData();

        // ========== 重置当前选中球员的状态 ==========
        final int playerIndexForReset = activePlayerIndex;

        // 如果有选中的球员，需要完整重置其状态并更新UI
        if (playerIndexForReset >= 0) {
            logDebug("ScorerScoreActivity", "performUndo: 撤销操作完成，重置球员激活状态");
            // 重新选择该球员，以刷新UI和按钮状态
            this.selectPlayer(playerIndexForReset);
        }

        // 重置滑块位置
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
        // The swipe handle always returns to the left edge after an undo, whichever branch ran.
        params.leftMargin = 0;
        ivSwipeHandle.setLayoutParams(params);

        // 隐藏撤销确认面板并显示成功对话框
        hideUndoConfirm();
        // For a penalty-only undo this passes the kept record with its already lowered
        // penaltyCount.
        showSuccessUndoDialog(lastRecord);

        // ========== 撤销历史清空时再次复位滑块 ==========
        if (undoHistory.isEmpty()) {
            logDebug("ScorerScoreActivity", "performUndo: 撤销历史已空，确保滑块复位");
            params.leftMargin = 0;
            ivSwipeHandle.setLayoutParams(params);
        }

        // 更新推杆按钮的显示状态
        updatePuttButtonState();
    }

    /**
     * 预下载所有球道图片，只执行一次
     */
    private void prefetchAllFairwayImages() {
        // 检查是否已执行过（只执行一次）
        if (hasPrefetchedFairwayImages) {
            logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 已执行过，跳过");
            return;
        }

        // The flag is set before any URL is collected and before the thread starts. Every later
        // call therefore returns early, even when no URL was found, until the background download
        // clears it after a failed image.
        hasPrefetchedFairwayImages = true;
        logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 开始预下载球道图片");

        List<String> fairwayImageUrls = new ArrayList<>();

        // 收集前9洞的球道图片
        if (outHoles != null) {
            for (ResultGroupPlayers.HoleData hole : outHoles) {
                if (hole.HoleJpg != null && !hole.HoleJpg.isEmpty()) {
                    // Holes with a null or empty HoleJpg are skipped. currentMatch must be
                    // non-null once any hole has an image.
                    String fullUrl = AppConfig.getOssUrl(
                            String.valueOf(currentMatch.CourseId)
                    ) + hole.HoleJpg;
                    fairwayImageUrls.add(fullUrl);
                }
            }
        }

        // 收集后9洞的球道图片
        if (inHoles != null) {
            for (ResultGroupPlayers.HoleData hole : inHoles) {
                if (hole.HoleJpg != null && !hole.HoleJpg.isEmpty()) {
                    String fullUrl = AppConfig.getOssUrl(
                            String.valueOf(currentMatch.CourseId)
                    ) + hole.HoleJpg;
                    fairwayImageUrls.add(fullUrl);
                }
            }
        }

        if (fairwayImageUrls.isEmpty()) {
            logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 没有球道图片需要预下载");
            return;
        }

        logDebug("ScorerScoreActivity", "prefetchAllFairwayImages: 共" + fairwayImageUrls.size() + "张球道图片需要预下载");

        // 在后台线程下载
        new Thread(() -> prefetchFairwayImagesInBackground(fairwayImageUrls), "FairwayImagePrefetch").start();
    }

    /**
     * 为静态方法提供访问私有字段的getter
     */
    public static Runnable getGpsTimerRunnable(ScorerScoreActivity activity) {
        return activity.gpsTimerRunnable;
    }

    /**
     * 显示比赛未开始对话框的静态方法
     */
    public static void triggerMatchNotStarted(ScorerScoreActivity activity) {
        activity.showMatchNotStarted();
    }

    /**
     * 获取GPS看门狗重置计数
     */
    public static int getGpsWatchdogResetCount(ScorerScoreActivity activity) {
        return activity.gpsWatchdogResetCount;
    }

    /**
     * 显示网络连接成功反馈
     */
    public static void triggerNetworkStatusSuccess(ScorerScoreActivity activity) {
        activity.showNetworkStatusSuccess();
    }

    /**
     * 刷新分组球员信息，获取最新的分组数据更新缓存
     */
    private void refreshGroupPlayers() {
        // currentMatch must be non-null here. A null AuthToken stops before any request is sent.
        if (currentMatch.AuthToken == null) {
            logWarning("ScorerScoreActivity", "refreshGroupPlayers: AuthToken为空，无法拉取分组数据");
            return;
        }

        logDebug("ScorerScoreActivity", "refreshGroupPlayers: 开始拉取分组数据");

        // 获取当前轮次
        int currentRound = currentMatch.MatchRound;
        // A non-positive round is sent as 0, so -1 becomes 0.
        if (currentRound <= 0) {
            currentRound = 0;
        }

        VooTourAction.getInstance().getGroupPlayers(new NetworkCallback<ResultGroupPlayers>() {
            @Override
            public void onSuccess(ResultGroupPlayers data) {
                // A null or empty GroupList changes neither the UI nor the cache.
                if (data != null && data.GroupList != null && !data.GroupList.isEmpty()) {
                    logDebugEntry("ScorerScoreActivity", "refreshGroupPlayers: 接口返回GroupCount=" + data.GroupList.size());

                    // 立即更新UI显示
                    runOnUiThread(() -> {
                        // Only the first group feeds the visible player list, while every group is
                        // written to the cache below.
                        if (ScorerScoreActivity.getCurrentMatch(ScorerScoreActivity.this) == null) return; // 页面已销毁
                        ResultGroupPlayers.GroupData firstGroup = data.GroupList.get(0);
                        logDebugEntry("ScorerScoreActivity", "refreshGroupPlayers: 第一个分组的球员数=" +
                                (firstGroup.Players != null ? firstGroup.Players.size() : 0));

                        // 如果有球员数据，立即更新UI
                        if (firstGroup.Players != null) {
                            // 更新球员列表
                            ScorerScoreActivity.setPlayers(ScorerScoreActivity.this, firstGroup.Players);

                            // 更新球员卡片显示
                            ScorerScoreActivity.showPlayersNotStarted(ScorerScoreActivity.this);

                            // 更新球员选择器
                            ScorerScoreActivity.showPlayerSelectors(ScorerScoreActivity.this);
                        }

                        // 转换为缓存格式并保存
                        List<MyMatchItem.GroupInfo> groups = new ArrayList<>();
                        for (ResultGroupPlayers.GroupData gd : data.GroupList) {
                            MyMatchItem.GroupInfo gi = new MyMatchItem.GroupInfo();
                            gi.GroupId = gd.GroupId;
                            gi.GroupName = gd.GroupName;
                            gi.Round = gd.Round;
                            gi.BeginTime = gd.BeginTime;

                            // 转换球员列表
                            if (gd.Players != null) {
                                // This local list shadows the players field and only goes into the
                                // cached GroupInfo.
                                List<MyMatchItem.PlayerInfo> players = new ArrayList<>();
                                for (ResultGroupPlayers.PlayerData pd : gd.Players) {
                                    MyMatchItem.PlayerInfo pi = new MyMatchItem.PlayerInfo();
                                    pi.PlayerId = pd.PlayerId;
                                    pi.PlayerName = pd.PlayerName;
                                    pi.PlayerCard = pd.PlayerCard;
                                    pi.EnName = pd.EnName;
                                    pi.Nation = pd.Nation;
                                    pi.NationIcon = pd.NationIcon;
                                    pi.HeadPic = pd.HeadPic;
                                    pi.Pair = pd.Pair;
                                    players.add(pi);
                                }
                                gi.Players = players;
                                logDebugEntry("ScorerScoreActivity", "refreshGroupPlayers: 缓存分组=" + gd.GroupName +
                                        ", 球员数=" + players.size());
                            }

                            groups.add(gi);
                        }

                        // 保存到currentMatch并持久化缓存
                        ScorerScoreActivity.getCurrentMatch(ScorerScoreActivity.this).GroupList = groups;
                        MyMatchCache.getInstance().save(mContext, ScorerScoreActivity.getCurrentMatch(ScorerScoreActivity.this));

                        logDebugEntry("ScorerScoreActivity", "refreshGroupPlayers: 分组数据已更新并缓存, GroupCount=" +
                                groups.size() + ", 总球员数=" +
                                (ScorerScoreActivity.getPlayers(ScorerScoreActivity.this) != null ?
                                        ScorerScoreActivity.getPlayers(ScorerScoreActivity.this).size() : 0));
                    });
                }
            }

            @Override
            public void onError(String msg) {
                // An error message is also checked for an expired token, and the cached groups
                // stay as they were.
                logErrorEntry("ScorerScoreActivity", "refreshGroupPlayers: 接口调用失败, msg=" + msg);
                // Token失效检查
                ScorerScoreActivity.isTokenExpiredFor(ScorerScoreActivity.this, msg);
            }

        }, currentMatch.MatchId, currentMatch.AuthToken, currentRound);
    }

    /**
     * 注册网络状态监听
     * 网络可用时，延迟1秒后检查所有洞
     */
    private void registerNetworkCallback() {
        // 重新注册前先取消旧的网络监听
        unregisterNetworkCallback();
        try {
            // Registration is wrapped so that any failure is only logged and the screen carries on
            // without network callbacks.
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                logWarning("ScorerScoreActivity", "registerNetworkCallback: ConnectivityManager不可用");
                return;
            }

            // 获取Android版本
            int androidVersion = Build.VERSION.SDK_INT;
            logDebug("ScorerScoreActivity", "registerNetworkCallback: Android版本=" + androidVersion);

            // 定义网络回调
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    logDebugEntry("ScorerScoreActivity", "[NETWORK] 网络已连接");

                    // 给网络1秒稳定时间，然后检查所有洞的MD5
                    logDebugEntry("ScorerScoreActivity", "[NETWORK] 将在1秒后检查所有洞的MD5");
                    // onAvailable runs on a ConnectivityManager thread, so the check is posted to
                    // the main looper 1000 ms later. Each onAvailable schedules its own run, and
                    // nothing here cancels a pending one.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> onNetworkRestored(),
                            1000);  // 延迟1秒执行
                }

                @Override
                public void onLost(Network network) {
                    logInfo("ScorerScoreActivity", "[NETWORK] 网络已断开");
                }

                /**
                 * 网络恢复时的处理逻辑
                 */
                private void onNetworkRestored() {
                    logDebugEntry("ScorerScoreActivity", "[NETWORK] 延迟结束，开始检查所有洞");

                    // 1. 检查所有洞
                    ScorerScoreActivity.retryAllHolesCheck(ScorerScoreActivity.this);

                    // 2. 主动触发一次心跳检查和队列处理
                    if (ScorerScoreActivity.getUploadQueueManager(ScorerScoreActivity.this) != null) {
                        logDebugEntry("ScorerScoreActivity", "[NETWORK] 主动触发上传队列处理");
                        // The upload queue manager may be absent, in which case only the hole
                        // check and the image retry run.
                        ScorerScoreActivity.getUploadQueueManager(ScorerScoreActivity.this).triggerImmediateHeartbeatAndProcess();
                    }

                    // 3. 网络恢复时重试球道图片预缓存
                    logDebugEntry("ScorerScoreActivity", "[NETWORK] 网络恢复，重试球道图预缓存");
                    ScorerScoreActivity.triggerPrefetchAllFairwayImages(ScorerScoreActivity.this);
                }
            };

            // 注册网络监听（根据Android版本选择不同方式）
            if (androidVersion >= 24) {  // Android 7.0+ (API 24+) - 使用新API
                // registerDefaultNetworkCallback exists from API 24 onward.
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
                logDebug("ScorerScoreActivity", "registerNetworkCallback: ✅ 网络监听已注册（API 24+）");
            } else {  // Android < 7.0 - 使用兼容方式
                logWarning("ScorerScoreActivity", "registerNetworkCallback: ⚠️ Android版本低于7.0，使用备用方案");
                // Below API 24 nothing is registered, so a restored network triggers no hole
                // check, queue run or image retry.
                registerNetworkCallbackLegacy();
            }

        } catch (Exception e) {
            logError("ScorerScoreActivity", "registerNetworkCallback: ❌ 注册网络监听失败", e);
        }
    }

    /**
     * 兼容性方案：用于Android 6.x及以下版本，仅记录警告日志
     */
    private void registerNetworkCallbackLegacy() {
        // Android 6.x及以下版本暂不支持自动网络恢复检测
        logWarning("ScorerScoreActivity", "registerNetworkCallbackLegacy: 当前版本不支持自动网络恢复检测");
    }

    @Deprecated
    private void restoreGpsLocation() {
        toggleGpsLocation();
    }

    public static Handler getHeartbeatHandler(ScorerScoreActivity activity) {
        return activity.heartbeatHandler;
    }

    public static void triggerNetworkStatusWarning(ScorerScoreActivity activity) {
        activity.showNetworkStatusWarning();
    }

    /**
     * Only one reset is ever pending: an earlier runnable is cancelled before the new one is
     * posted 2000 ms later on the main looper.
     */
    private void scheduleGpsResetAfterStabilize() {
        if (gpsResetHandler != null && gpsResetRunnable != null) {
            gpsResetHandler.removeCallbacks(gpsResetRunnable);
        }

        if (gpsResetHandler == null) {
            gpsResetHandler = new Handler(Looper.getMainLooper());
        }

        gpsResetRunnable = new Runnable() {
            @Override
            public void run() {
                logDebugEntry("ScorerScoreActivity", "===== scheduleGpsResetAfterStabilize: 2秒稳定期已过，重置GPS =====");
                logDebugEntry("ScorerScoreActivity", "GPS重置: currentHoleIndex=" + getCurrentHoleIndex(ScorerScoreActivity.this) + ", isOpenLocation=" +
                        (getGpsStateManager(ScorerScoreActivity.this) != null ? getGpsStateManager(ScorerScoreActivity.this).isOpenLocation() : "N/A"));

                // The reset runs only in realtime-location mode. Otherwise the pending run just
                // logs and does nothing.
                if (getGpsStateManager(ScorerScoreActivity.this) != null && getGpsStateManager(ScorerScoreActivity.this).isOpenLocation()) {
                    // Listening is stopped before it is started again so the reset never leaves
                    // two registrations running.
                    if (accessIsGpsListeningStarted(ScorerScoreActivity.this)) {
                        triggerStopGpsListening(ScorerScoreActivity.this);
                    }

                    triggerStartGpsListening(ScorerScoreActivity.this);

                    // A zero latitude or zero longitude counts as no cached fix. In that case the
                    // dot waits for the next onLocation instead of jumping to the stale point.
                    if (getCurrentLatitude(ScorerScoreActivity.this) != 0.0 && getCurrentLongitude(ScorerScoreActivity.this) != 0.0
                            && getRangingView(ScorerScoreActivity.this) != null) {
                        logDebugEntry("ScorerScoreActivity", "GPS重置: 立即用缓存坐标刷新蓝点, lat=" + getCurrentLatitude(ScorerScoreActivity.this)
                                + ", lng=" + getCurrentLongitude(ScorerScoreActivity.this));
                        getRangingView(ScorerScoreActivity.this).convertGPSToCoordinate(getCurrentLatitude(ScorerScoreActivity.this),
                                getCurrentLongitude(ScorerScoreActivity.this));
                    }

                    logDebugEntry("ScorerScoreActivity", "===== scheduleGpsResetAfterStabilize: GPS重置完成 =====");
                } else {
                    logDebugEntry("ScorerScoreActivity", "GPS重置: 当前非实时定位模式，跳过");
                }
            }
        };

        gpsResetHandler.postDelayed(gpsResetRunnable, 2000);
        logDebug("ScorerScoreActivity", "scheduleGpsResetAfterStabilize: 已安排2000ms后重置GPS");
    }

    private void saveHoleMd5Cache() {
        // Rounds of zero or below all share the "_round0" key. For example, match M1, group 2,
        // round -1 gives "hole_md5_cache_M1_group2_round0".
        int matchRound = currentMatch.MatchRound;
        if (matchRound <= 0) {
            matchRound = 0;
        }

        int groupId = getGroupIdFromMatch();
        String cacheKey = "hole_md5_cache_" + currentMatch.MatchId + "_group" + groupId + "_round" + matchRound;
        // The cache is given the HashMap returned by copyMap, not the ConcurrentHashMap field
        // itself.
        HashMap<Integer, String> snapshot = ShotRecordHelper.copyMap(holeScoreMd5Cache);
        VooCache.get(this).put(cacheKey, snapshot);
    }

    private void selectPlayer(int playerIndex) {
        long startTime = SystemClock.elapsedRealtime();
        logDebug("ScorerScoreActivity", "===== selectPlayer: 开始, playerIndex=" + playerIndex + ", activePlayerIndex=" + activePlayerIndex + " =====");

        // Selecting the already active player acts as a toggle. It deselects, hides the card and
        // action buttons, and shows every player's shots.
        if (activePlayerIndex == playerIndex) {
            activePlayerIndex = -1;

            long t1 = SystemClock.elapsedRealtime();
            llActionButtonsWrapper.setVisibility(View.GONE);
            logDebug("ScorerScoreActivity", "[PERF] llActionButtonsWrapper.setVisibility(GONE) 耗时: " + (SystemClock.elapsedRealtime() - t1) + "ms");

            long t2 = SystemClock.elapsedRealtime();
            llScoreCardContainer.setVisibility(View.GONE);
            llPlayerNameHeader.setVisibility(View.GONE);
            logDebug("ScorerScoreActivity", "[PERF] 隐藏成绩卡片 耗时: " + (SystemClock.elapsedRealtime() - t2) + "ms");

            // Elevation is reset only on API 21+, where setTranslationZ exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                llActionButtonsWrapper.setTranslationZ(0);
                llPlayerSelector.setTranslationZ(0);
            }

            long t3 = SystemClock.elapsedRealtime();
            updatePlayerSelectorState();
            logDebug("ScorerScoreActivity", "[PERF] updatePlayerSelectorState 耗时: " + (SystemClock.elapsedRealtime() - t3) + "ms");

            long t4 = SystemClock.elapsedRealtime();
            updateMapDisplay(true);
            logDebug("ScorerScoreActivity", "[PERF] updateMapDisplay(true) 耗时: " + (SystemClock.elapsedRealtime() - t4) + "ms");
            // With no player selected, shot dots cannot be dragged. Index -1 is passed to the view
            // to match activePlayerIndex.
            if (rangingView != null) {
                rangingView.setCanDragShotDots(false);
                rangingView.setSelectedPlayerIndex(-1);
            }
            logDebug("ScorerScoreActivity", "selectPlayer: 取消激活球员，显示所有球员落点");

            long elapsed = SystemClock.elapsedRealtime() - startTime;
            logDebug("ScorerScoreActivity", "===== selectPlayer(取消激活): 结束, 总耗时=" + elapsed + "ms =====");
            // Anything over 100 ms on this path is logged as a warning.
            if (elapsed > 100) {
                logWarning("ScorerScoreActivity", "[PERF] ⚠️ selectPlayer(取消激活)耗时过长: " + elapsed + "ms");
            }
            return;
        }

        // The index is stored before the card, button and selector updates below run.
        activePlayerIndex = playerIndex;

        long t1 = SystemClock.elapsedRealtime();
        updateScoreCard();
        logDebug("ScorerScoreActivity", "[PERF] updateScoreCard 耗时: " + (SystemClock.elapsedRealtime() - t1) + "ms");

        long t2 = SystemClock.elapsedRealtime();
        updateHitButtonText();
        logDebug("ScorerScoreActivity", "[PERF] updateHitButtonText 耗时: " + (SystemClock.elapsedRealtime() - t2) + "ms");

        long t3 = SystemClock.elapsedRealtime();
        updatePlayerSelectorState();
        logDebug("ScorerScoreActivity", "[PERF] updatePlayerSelectorState 耗时: " + (SystemClock.elapsedRealtime() - t3) + "ms");

        llActionButtonsWrapper.setVisibility(View.VISIBLE);

        long t4 = SystemClock.elapsedRealtime();
        updateActionBarBorder(playerIndex);
        logDebug("ScorerScoreActivity", "[PERF] updateActionBarBorder 耗时: " + (SystemClock.elapsedRealtime() - t4) + "ms");

        // Dragging is enabled only while a player is selected.
        if (rangingView != null) {
            rangingView.setCanDragShotDots(true);
            rangingView.setSelectedPlayerIndex(playerIndex);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llActionButtonsWrapper.setTranslationZ(0);
        }

        long t6 = SystemClock.elapsedRealtime();
        // Before the hole's bounds are applied, the map update is deferred by one view post. If
        // the bounds are still missing then, that update is dropped with no further retry.
        if (rangingView.isGpsBoundsInitialized()) {
            logDebug("ScorerScoreActivity", "selectPlayer: GPS边界已设置，立即更新地图显示");
            updateMapDisplay(false);
        } else {
            logWarning("ScorerScoreActivity", "selectPlayer: GPS边界未设置，延迟更新地图显示");
            rangingView.post(new Runnable() {
                @Override
                public void run() {
                    if (getRangingView(ScorerScoreActivity.this).isGpsBoundsInitialized()) {
                        logDebugEntry("ScorerScoreActivity", "selectPlayer: GPS边界已设置，延迟更新地图显示");
                        invokeUpdateMapDisplay(ScorerScoreActivity.this, false);
                    } else {
                        logInfo("ScorerScoreActivity", "selectPlayer: GPS边界仍未设置，跳过本次更新");
                    }
                }
            });
        }
        // When the update was deferred, this time covers only the post call, not the map update.
        logDebug("ScorerScoreActivity", "[PERF] updateMapDisplay(false) 耗时: " + (SystemClock.elapsedRealtime() - t6) + "ms");

        // isRecording is set only on activation. The deselect path leaves it unchanged.
        isRecording = true;

        long elapsed = SystemClock.elapsedRealtime() - startTime;
        logDebug("ScorerScoreActivity", "===== selectPlayer(激活球员): 结束, 总耗时=" + elapsed + "ms =====");
        if (elapsed > 100) {
            logWarning("ScorerScoreActivity", "[PERF] ⚠️ selectPlayer(激活球员)耗时过长: " + elapsed + "ms");
        }
    }

    private void setupGpsBoundsAndLoadShots(final int holeIndex) {
        logDebug("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots: 开始, holeIndex=" + holeIndex + " =====");
        logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: allHolesData.size=" + allHolesData.size());
        // Any index at or past the end of the hole list ends the setup with only a warning.
        if (holeIndex >= allHolesData.size()) {
            logWarning("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: 球洞索引越界");
            return;
        }

        // The previous hole's listener is stopped first so that restarting below does not stack
        // listeners.
        if (isGpsListeningStarted) {
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: 先停止旧的GPS监听，再重新启动");
            stopGpsListening();
        }

        // Every hole switch forces realtime location on, whatever the mode was before.
        if (gpsStateManager != null) {
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: 切洞前isOpenLocation=" + gpsStateManager.isOpenLocation());
            gpsStateManager.setRealtimeLocation(true);
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: 已设置isOpenLocation=true");
        }

        final Hole holeWithGps = allHolesData.get(holeIndex);
        logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: holeWithGps=" + (holeWithGps != null ? "非空" : "空"));
        // All four bound coordinates are required. If any is null, nothing is drawn or loaded for
        // the hole. By then the old listener is already stopped and realtime mode is set.
        if (holeWithGps != null && holeWithGps.Ae != null && holeWithGps.An != null &&
                holeWithGps.Be != null && holeWithGps.Bn != null) {
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: Ae=" + holeWithGps.Ae + ", An=" + holeWithGps.An + ", Be=" + holeWithGps.Be + ", Bn=" + holeWithGps.Bn);

            // Layout is [longitude, latitude]. It stays 0,0 when the hole has no Pos entry. Only
            // the first Pos entry is used.
            final double[] cupLngLat = new double[2];
            if (holeWithGps.Pos != null && !holeWithGps.Pos.isEmpty()) {
                cupLngLat[0] = Double.valueOf(holeWithGps.Pos.get(0).longitude);
                cupLngLat[1] = Double.valueOf(holeWithGps.Pos.get(0).latitude);
            }

            // Prefer the tee of type "3", otherwise fall back to the first tee
            final double[] teeLngLat = new double[2];
            boolean foundTee3 = false;
            if (holeWithGps.Tee != null && !holeWithGps.Tee.isEmpty()) {
                for (TeeInfo tee : holeWithGps.Tee) {
                    if ("3".equals(tee.type)) {
                        teeLngLat[0] = Double.valueOf(tee.longitude);
                        teeLngLat[1] = Double.valueOf(tee.latitude);
                        foundTee3 = true;
                        break;
                    }
                }
                if (!foundTee3 && !holeWithGps.Tee.isEmpty()) {
                    teeLngLat[0] = Double.valueOf(holeWithGps.Tee.get(0).longitude);
                    teeLngLat[1] = Double.valueOf(holeWithGps.Tee.get(0).latitude);
                }
            }

            final int width = rangingView.getWidth();
            final int height = rangingView.getHeight();
            logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: View尺寸=" + width + "x" + height);

            // Before the first layout the view reports 0x0, so the map setup waits for
            // onGlobalLayout.
            if (width > 0 && height > 0) {
                logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: View已有尺寸，直接更新地图参数");
                rangingView.updateAndSetParams(
                        width, height,
                        holeWithGps.An, holeWithGps.Ae,
                        holeWithGps.Bn, holeWithGps.Be,
                        cupLngLat[0], cupLngLat[1],
                        teeLngLat[0], teeLngLat[1],
                        holeWithGps.Width, holeWithGps.Height,
                        holeWithGps.Ax, holeWithGps.Ay,
                        holeWithGps.Bx, holeWithGps.By
                );
                // The course center is the midpoint of the two bound corners. For example,
                // An=31.20 and Bn=31.22 give 31.21.
                double courseCenterN = (holeWithGps.An + holeWithGps.Bn) / 2.0;
                double courseCenterE = (holeWithGps.Ae + holeWithGps.Be) / 2.0;
                rangingView.setCourseCenter(courseCenterN, courseCenterE);
                isGpsBoundsSet = true;
                // The blue dot starts at the tee until onLocation supplies a live fix; a fix already
                // taken (the map loaded after it) is kept.
                rangingView.initGpsDotToTeePosition(cupLngLat[0], cupLngLat[1]);
                if (currentLatitude != 0 && currentLongitude != 0) {
                    rangingView.convertGPSToCoordinate(currentLatitude, currentLongitude);
                }

                // Bounds and center are applied before listening starts and before shots load, so
                // both see this hole's map parameters.
                startGpsListening();
                logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: GPS监听已启动，等待onLocation回调提供实时坐标");

                loadHoleScoreData(holeIndex);
                logDebug("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots: 结束（直接更新） =====");
            } else {
                logDebug("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: View无尺寸，等待onGlobalLayout");
                rangingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        logDebugEntry("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots.onGlobalLayout: 触发 =====");
                        // The listener removes itself on the first callback, so the setup runs at
                        // most once per call.
                        getRangingView(ScorerScoreActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        final int viewWidth = getRangingView(ScorerScoreActivity.this).getWidth();
                        final int viewHeight = getRangingView(ScorerScoreActivity.this).getHeight();
                        logDebugEntry("ScorerScoreActivity", "setupGpsBoundsAndLoadShots.onGlobalLayout: View尺寸=" + viewWidth + "x" + viewHeight);

                        // If the view still has no size at this layout pass, nothing is set, no
                        // listening starts and no shots load. The listener is not re-added.
                        if (viewWidth > 0 && viewHeight > 0) {
                            getRangingView(ScorerScoreActivity.this).updateAndSetParams(
                                    viewWidth, viewHeight,
                                    holeWithGps.An, holeWithGps.Ae,
                                    holeWithGps.Bn, holeWithGps.Be,
                                    cupLngLat[0], cupLngLat[1],
                                    teeLngLat[0], teeLngLat[1],
                                    holeWithGps.Width, holeWithGps.Height,
                                    holeWithGps.Ax, holeWithGps.Ay,
                                    holeWithGps.Bx, holeWithGps.By
                            );
                            double courseCenterN = (holeWithGps.An + holeWithGps.Bn) / 2.0;
                            double courseCenterE = (holeWithGps.Ae + holeWithGps.Be) / 2.0;
                            getRangingView(ScorerScoreActivity.this).setCourseCenter(courseCenterN, courseCenterE);
                            setGpsBoundsSet(ScorerScoreActivity.this, true);
                            // Requests a redraw with the new parameters. Only this deferred path
                            // asks for one here.
                            getRangingView(ScorerScoreActivity.this).postInvalidate();
                            getRangingView(ScorerScoreActivity.this).initGpsDotToTeePosition(cupLngLat[0], cupLngLat[1]);
                            if (getCurrentLatitude(ScorerScoreActivity.this) != 0 && getCurrentLongitude(ScorerScoreActivity.this) != 0) {
                                getRangingView(ScorerScoreActivity.this).convertGPSToCoordinate(getCurrentLatitude(ScorerScoreActivity.this), getCurrentLongitude(ScorerScoreActivity.this));
                            }

                            triggerStartGpsListening(ScorerScoreActivity.this);
                            logDebugEntry("ScorerScoreActivity", "setupGpsBoundsAndLoadShots.onGlobalLayout: GPS监听已启动，等待onLocation回调提供实时坐标");

                            invokeLoadHoleScoreData(ScorerScoreActivity.this, holeIndex);
                        }
                        logDebugEntry("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots.onGlobalLayout: 结束 =====");
                    }
                });
                logDebug("ScorerScoreActivity", "===== setupGpsBoundsAndLoadShots: 结束（等待onGlobalLayout） =====");
            }
        } else {
            logWarning("ScorerScoreActivity", "setupGpsBoundsAndLoadShots: GPS边界数据不完整");
        }
    }

    /**
     * 显示返回确认弹窗
     */
    private void showBackConfirm(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> onBackConfirmed(dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteConfirm() {
        // 检查比赛状态，可编辑时才允许删除
        if (!checkEditable()) {
            return;
        }

        // Guards the players.get() and MatchId reads below.
        if (players == null || players.isEmpty() || currentMatch == null) {
            Toast.makeText(this, "数据加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查当前球洞是否正在上传，如果正在上传则禁止删除
        String matchId = String.valueOf(currentMatch.MatchId);
        // Deletion is refused while this hole is uploading. If there is no queue manager, this
        // check is skipped.
        if (uploadQueueManager != null && uploadQueueManager.isHoleUploading(matchId, currentHoleIndex)) {
            Toast.makeText(this, R.string.toast_hole_score_uploading_delete_later, Toast.LENGTH_SHORT).show();
            return;
        }

        // Hole and player are captured here, so the confirm callback deletes exactly what the
        // dialog named, even if the user switches hole or player while it is open.
        int holeIndexToDelete = currentHoleIndex;
        // Users see 1-based hole numbers: index 0 is shown as hole 1.
        int holeNumber = currentHoleIndex + 1;
        int playerIndexToDelete = activePlayerIndex;

        // 根据是否选中球员显示不同的提示文案
        String message;
        // An index of -1 (nobody selected) or any out-of-range value falls through to the message
        // for the whole hole across all players.
        if (playerIndexToDelete >= 0 && playerIndexToDelete < players.size()) {
            // 已选中球员
            ResultGroupPlayers.PlayerData player = players.get(playerIndexToDelete);
            String playerName = getPlayerName(player);
            message = getString(R.string.text_delete_player_hole_score_confirm, playerName, holeNumber);
        } else {
            // 未选中球员
            int totalPlayers = players.size();
            message = getString(R.string.text_delete_hole_scores_confirm, holeNumber, totalPlayers);
        }

        new AppDialog.Builder(this)
                .setTitle(getString(R.string.title_delete_scores))
                .setMessage(message)
                .setPositiveText(getString(R.string.text_score_delete))
                .setNegativeText(getString(R.string.app_button_cancel_text))
                .setOnPositiveClickListener(() -> onDeleteConfirmed(holeIndexToDelete, playerIndexToDelete))
                .show();
    }

    /**
     * 显示GPS启用对话框
     */
    private void showGpsEnableDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("需要开启GPS定位功能，请在系统设置中开启位置权限")
                .setPositiveButton("去设置", this::openLocationSettings)
                .setNegativeButton("取消", ScorerScoreActivity::dismissGpsEnableDialog)
                .setCancelable(false)
                .show();
    }

    /**
     * 显示GPS权限不足对话框
     */
    private void showGpsPermissionDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("需要位置权限")
                .setMessage("记分员功能需要使用GPS定位来获取您的当前位置，请在权限设置中允许位置访问。")
                .setPositiveButton("去设置", this::onGpsPermissionConfirmed)
                .setNegativeButton("取消", this::onGpsPermissionDialogDenied)
                .setCancelable(false)
                .show();
    }

    /**
     * 显示提前申请GPS权限对话框
     */
    private void showGpsPermissionEarlyDialog() {
        // Unlike the other permission dialogs, this one can be dismissed with back, because
        // granting now is optional.
        new AlertDialog.Builder(this).setTitle("需要位置权限")
                .setMessage("记分员功能需要使用GPS定位来获取您的当前位置。\n\n您可以稍后在记分时授权，或现在立即授权。")
                .setPositiveButton("现在授权", ScorerScoreActivity.this::onGpsPermissionEarlyDialogConfirmed)
                .setNegativeButton("稍后再说", ScorerScoreActivity::onGpsPermissionEarlyDialogDeferred)
                .setCancelable(true)
                .show();
    }

    private void showHoleSwitchConfirm() {
    }

    /**
     * 设置比赛为未开始状态
     */
    private void showMatchNotStarted() {
        // The flag is set before updateEditableState() so the UI refresh reads the new value.
        isMatchEditable = false; // 标记为不可编辑
        updateEditableState(); // 更新UI状态

        // The parent overlay is visible in every state. Only rlMatchNotStarted changes between
        // states.
        rlMatchInProgress.setVisibility(View.VISIBLE); // 父覆盖层常驻
        rlMatchNotStarted.setVisibility(View.VISIBLE); // 显示未开始覆盖层

        // 刷新比赛信息显示（球场名、比赛名称）
        if (currentMatch != null) {
            if (tvDialogTitle != null) {
                tvDialogTitle.setText("比赛未开始"); // 修改弹窗标题
            }
            if (tvMatchName != null && currentMatch.MatchName != null) {
                tvMatchName.setText(currentMatch.MatchName); // 更新比赛名称
            }
            // 更新球场名称
            if (tvCourseName != null && currentMatch.CourseName != null && !currentMatch.CourseName.isEmpty()) {
                tvCourseName.setText(currentMatch.CourseName);
            }
        }
        
        // 显示球员名称列表
        displayPlayersInDialog();
    }

    /**
     * 设置比赛为进行中状态
     */
    private void showMatchInProgress() {
        logDebug("ScorerScoreActivity", "===== showMatchInProgress: 开始显示比赛进行中 =====");
        logDebug("ScorerScoreActivity", "showMatchInProgress: rlMatchInProgress可见性=" + rlMatchInProgress.getVisibility());
        logDebug("ScorerScoreActivity", "showMatchInProgress: gpsDotView=" + (gpsDotView != null ? "非空" : "空"));
        
        isMatchEditable = true; // 标记为可编辑
        updateEditableState(); // 更新UI状态

        rlMatchNotStarted.setVisibility(View.GONE); // 隐藏未开始覆盖层
        rlMatchInProgress.setVisibility(View.VISIBLE); // 父覆盖层常驻

        // 将GpsDotView添加到布局中
        if (gpsDotView != null && gpsDotView.getParent() == null) {
            // GpsDotView尚未添加到布局中，添加它
            rlMatchInProgress.addView(gpsDotView);
            logDebug("ScorerScoreActivity", "showMatchInProgress: 已将GpsDotView添加到布局中, gpsDotView尺寸=" + gpsDotView.getWidth() + "x" + gpsDotView.getHeight() + ", 可见性=" + gpsDotView.getVisibility());
        } else if (gpsDotView != null) {
            logDebug("ScorerScoreActivity", "showMatchInProgress: GpsDotView已在布局中, parent=" + gpsDotView.getParent().getClass().getSimpleName());
        } else {
            logError("ScorerScoreActivity", "showMatchInProgress: GpsDotView为空，无法添加！");
        }
        
        // 更新球洞显示
        updateHoleDisplay();

        // 显示球员信息
        if (players != null && !players.isEmpty()) {
            logDebug("ScorerScoreActivity", "showMatchInProgress: 球员数据已就绪（缓存），直接显示球员选择器, players.size=" + players.size());
            displayPlayerSelectors();
            
            logDebug("ScorerScoreActivity", "showMatchInProgress: 等待球道地图加载完成后绘制落点");
        } else {
            logWarning("ScorerScoreActivity", "showMatchInProgress: 球员数据尚未加载，等待后续异步加载");
        }
        
        // 启动GPS恢复检查
        logDebug("ScorerScoreActivity", "showMatchInProgress: 等待球道地图加载完成后再启动GPS监听");
        startGpsRecoveryCheck();
        logDebug("ScorerScoreActivity", "===== showMatchInProgress: 结束 =====");
    }

    /**
     * 设置比赛为已结束状态
     */
    private void showMatchFinished() {
        isMatchEditable = false; // 标记为不可编辑
        updateEditableState(); // 更新UI状态

        rlMatchInProgress.setVisibility(View.VISIBLE); // 父覆盖层常驻
        // A finished match reuses the not-started overlay. Only the title text differs.
        rlMatchNotStarted.setVisibility(View.VISIBLE); // 显示未开始覆盖层

        // 刷新比赛信息显示（球场名、比赛名称）
        if (currentMatch != null) {
            if (tvDialogTitle != null) {
                tvDialogTitle.setText("比赛已经结束"); // 修改弹窗标题
            }
            if (tvMatchName != null && currentMatch.MatchName != null) {
                tvMatchName.setText(currentMatch.MatchName); // 更新比赛名称
            }
            // 更新球场名称
            if (tvCourseName != null && currentMatch.CourseName != null && !currentMatch.CourseName.isEmpty()) {
                tvCourseName.setText(currentMatch.CourseName);
            }
        }
        
        // 显示球员名称列表
        displayPlayersInDialog();
    }

    /**
     * 显示存储权限对话框
     */
    private void showStoragePermissionDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("需要存储权限")
                .setMessage("记分员功能需要存储权限来读取比赛数据和缓存，请在设置中允许访问设备存储")
                .setPositiveButton("去设置", (dialog, which) -> openAppDetailsSettings(dialog, which))
                .setNegativeButton("取消", (dialog, which) -> onStoragePermissionDenied(dialog, which))
                .setCancelable(false)
                .show();
    }

    /**
     * 显示成功记录对话框。
     * @param shot 已记录的挥杆
     * @param text 提示文本
     */
    private void showSuccessRecordDialog(ShotRecord shot, String text) {
        // 确定动作类型
        String actionType = "开球";
        // Keywords are tested in this order, so a message containing both "开球" and "推杆" is
        // labelled 开球. "OB" matches only when none of the earlier words appear. The shot type is
        // used only when no keyword matches, and an unlisted type gives an empty label.
        if (text.contains("开球")) {
            actionType = "开球";
        } else if (text.contains("击球")) {
            actionType = "记录落点";
        } else if (text.contains("推杆")) {
            actionType = "推杆";
        } else if (text.contains("罚杆")) {
            actionType = "罚杆";
        } else if (text.contains("OB")) {
            actionType = "OB";
        } else {
            // 根据ShotType判断
            switch (shot.shotType) {
                case REGULAR:
                    actionType = "记录落点";
                    break;
                case PUTT:
                    actionType = "推杆";
                    break;
                case PENALTY:
                    actionType = "罚杆";
                    break;
                default:
                    actionType = "";
                    break;
            }
        }
        
        // 设置操作类型文本
        tvSuccessActionType.setText(actionType);
        
        // 决定显示哪个图标（OB显示罚杆图标，其余根据 ShotType）
        ivSuccessHit.setVisibility(View.GONE);
        ivSuccessPutt.setVisibility(View.GONE);
        ivSuccessPenalty.setVisibility(View.GONE);
        
        // OB always shows the penalty icon, even though showSuccessToast records OB as REGULAR.
        if ("OB".equals(actionType)) {
            ivSuccessPenalty.setVisibility(View.VISIBLE);
        } else {
            // There is no default branch: an unlisted shot type leaves all three icons hidden.
            switch (shot.shotType) {
                case REGULAR:
                    ivSuccessHit.setVisibility(View.VISIBLE);
                    break;
                case PUTT:
                    ivSuccessPutt.setVisibility(View.VISIBLE);
                    break;
                case PENALTY:
                    ivSuccessPenalty.setVisibility(View.VISIBLE);
                    break;
            }
        }
        
        // 移除之前的延迟任务
        rlSuccessOverlay.removeCallbacks(hideSuccessRunnable);
        
        // 显示成功覆盖层
        rlSuccessOverlay.setVisibility(View.VISIBLE);
        
        // 延迟0.3秒后隐藏
        rlSuccessOverlay.postDelayed(hideSuccessRunnable, 300);
    }

    /**
     * 显示成功提示对话框（使用文本推断类型）。
     */
    private void showSuccessToast(String message) {
        // 根据文本推断ShotType
        ShotType shotType = ShotType.REGULAR;
        if (message.contains("开球")) {
            shotType = ShotType.REGULAR;
        } else if (message.contains("击球")) {
            shotType = ShotType.REGULAR;
        } else if (message.contains("推杆")) {
            shotType = ShotType.PUTT;
        } else if (message.contains("罚杆")) {
            shotType = ShotType.PENALTY;
        } else if (message.contains("OB")) {
            // OB counts as REGULAR here. The penalty icon still appears because
            // showSuccessRecordDialog finds "OB" in the text again.
            shotType = ShotType.REGULAR; // OB归类为REGULAR
        }
        
        // 创建临时ShotRecord用于显示
        ShotRecord tempShot = new ShotRecord();
        // This record carries only the fields the overlay reads. playerIndex may be -1.
        tempShot.playerIndex = activePlayerIndex;
        tempShot.shotType = shotType;
        
        showSuccessRecordDialog(tempShot, message);
    }

    /**
     * 显示成功撤销对话框
     */
    private void showSuccessUndoDialog(ShotRecord removedShot) {
        // 获取球员名称
        String playerName = "用户名";
        // An out-of-range index, including -1, keeps the placeholder name. players must be
        // non-null here.
        if (removedShot.playerIndex >= 0 && removedShot.playerIndex < players.size()) {
            ResultGroupPlayers.PlayerData player = players.get(removedShot.playerIndex);
            playerName = getPlayerName(player);
        }
        
        // 确定撤销的动作类型
        String actionType = "";
        switch (removedShot.shotType) {
            case REGULAR:
                actionType = "记录落点"; // 正常击球
                break;
            case PUTT:
                actionType = "推杆";
                break;
            case PENALTY:
                actionType = "罚杆";
                break;
        }
        
        // 设置球员名称和操作类型文本
        tvUndoSuccessPlayerName.setText(playerName);
        // For an unlisted shot type this shows only " 记录".
        tvUndoSuccessActionType.setText(actionType + " 记录");
        
        // 移除之前的延迟任务
        rlUndoSuccessOverlay.removeCallbacks(hideUndoSuccessRunnable);
        
        // 显示成功撤销覆盖层
        rlUndoSuccessOverlay.setVisibility(View.VISIBLE);
        
        // 延迟0.3秒后隐藏
        rlUndoSuccessOverlay.postDelayed(hideUndoSuccessRunnable, 300);
    }

    /**
     * 显示推杆阻止对话框（记录落点后才能推杆的提示）。
     */
    private void showPuttBlockedDialog() {
        // Shown when a putt is attempted before a landing point has been recorded on the green.
        new AppDialog.Builder(this)
            .setTitle("提示")
            .setMessage("请先在果岭上记录落点，再记录推杆")
            .setPositiveText("知道了")
            .show();
    }

    // ===== 网络状态显示 =====

    /**
     * 显示网络状态成功图标（绿色对勾）
     */
    private void showNetworkStatusSuccess() {
        // Repeated calls in the same state are ignored, so the icon is not re-posted on every
        // network callback. The state is recorded before the view null check.
        if (currentNetworkStatusState == 2) {
            return;
        }
        currentNetworkStatusState = 2;
        logDebug("ScorerScoreActivity", "[NETWORK_STATUS] 尝试显示网络状态成功图标（绿色对勾）");
        if (ivNetworkStatus != null) {
            // post() queues the icon change on the view's UI thread, so callers may run on any
            // thread.
            ivNetworkStatus.post(() -> showNetworkSuccessIcon());
        }
    }

    /**
     * 显示网络状态警告图标（橙色惊叹号）
     */
    private void showNetworkStatusWarning() {
        if (currentNetworkStatusState == 1) {
            return;
        }
        currentNetworkStatusState = 1;
        logDebug("ScorerScoreActivity", "[NETWORK_STATUS] 尝试显示网络状态警告图标（橙色惊叹号）");
        if (ivNetworkStatus != null) {
            ivNetworkStatus.post(() -> showNetworkWarningIcon());
        }
    }
    /**
     * A no-reset verdict needs the dot older than this timeout and the last callback newer than
     * the threshold below. Both are 2000 ms.
     */
    private static final long GPS_BLUE_DOT_TIMEOUT_MS = 2000;       // 蓝点多久不更新判定为可疑（毫秒）
    private static final long GPS_CALLBACK_STALE_THRESHOLD_MS = 2000; // GPS回调多久前算"最近有回调"（毫秒）

    private void showUndoConfirm() {
        if (undoHistory.isEmpty()) {
            Toast.makeText(this, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
            hideUndoConfirm();
            return;
        }

        // 同hole约束：只能撤销当前球洞的操作，如果当前球洞没有操作，提示并隐藏确认框
        int currentHole = currentHoleIndex;
        // Null for a hole that has no records yet.
        List<ShotRecord> currentHoleRecords = holeScoreRecords.get(currentHole);
        if (currentHoleRecords == null || currentHoleRecords.isEmpty()) {
            Toast.makeText(this, "当前球洞没有可撤销的操作", Toast.LENGTH_SHORT).show();
            hideUndoConfirm();
            return;
        }

        // 从undoHistory中找出最后一个属于当前球洞的ShotRecord
        ShotRecord lastRecord = null;
        // undoHistory spans all holes. Scanning from the end picks the newest record of the
        // current hole.
        for (int i = undoHistory.size() - 1; i >= 0; i--) {
            ShotRecord record = undoHistory.get(i);
            if (record.holeIndex == currentHole) {
                lastRecord = record;
                break;
            }
        }

        if (lastRecord == null) {
            Toast.makeText(this, "当前球洞没有可撤销的操作", Toast.LENGTH_SHORT).show();
            logWarning(TAG, "showUndoConfirm: 当前球洞" + currentHole + "在undoHistory中没有记录");
            hideUndoConfirm();
            return;
        }


        // 同hole约束：被点击的球员也必须在当前球洞有记录
        if (activePlayerIndex >= 0) {
            // The tapped player only needs some record on this hole, not the newest one.
            boolean inCurrentHole = false;
            for (ShotRecord rec : currentHoleRecords) {
                if (rec.playerIndex == activePlayerIndex) {
                    inCurrentHole = true;
                    break;
                }
            }
            if (!inCurrentHole) {
                String pName = (activePlayerIndex >= 0 && activePlayerIndex < players.size())
                        ? getPlayerName(players.get(activePlayerIndex)) : "该球员";
                Toast.makeText(this, pName + "没有可撤销的操作", Toast.LENGTH_SHORT).show();
                logWarning(TAG, "showUndoConfirm: 球员" + activePlayerIndex + "在当前球洞没有记录");
                hideUndoConfirm();
                return;
            }
        }

        // 确定显示的球员名称：优先用户点击的球员，否则用record的球员
        String playerName;
        // Falls back to the record's player, then to a fixed placeholder when neither index lies
        // within players.
        if (activePlayerIndex >= 0 && activePlayerIndex < players.size()) {
            playerName = getPlayerName(players.get(activePlayerIndex));
        } else if (lastRecord.playerIndex >= 0 && lastRecord.playerIndex < players.size()) {
            playerName = getPlayerName(players.get(lastRecord.playerIndex));
        } else {
            playerName = "用户名";
        }

        // 获取操作类型
        String actionType;
        // The action type always comes from lastRecord, the hole's newest record, whichever player
        // is tapped.
        switch (lastRecord.shotType) {
            case REGULAR:
                actionType = "记录落点";
                break;
            case PUTT:
                actionType = "推杆";
                break;
            case PENALTY:
                actionType = "罚杆";
                break;
            default:
                logWarning(TAG, "showUndoConfirm: 未知的击球类型=" + lastRecord.shotType);
                actionType = "未知操作";
                break;
        }

        // 动态填充并显示弹窗
        tvUndoPlayerName.setText(playerName);
        tvUndoActionType.setText(actionType + " 记录");
        rlUndoOverlay.setVisibility(View.VISIBLE);

    }


    // ==================== GPS定位监听 ====================

    /**
     * 启动GPS监听
     */
    private void startGpsListening() {
        logDebug(TAG, "===== [DEBUG_GPS_RESTORE] startGpsListening: 开始 =====");
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: isGpsListeningStarted=" + isGpsListeningStarted);

        if (isGpsListeningStarted) {
            logWarning(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ⚠️ GPS监听已启动，跳过重复启动！");
            return;
        }

        int gpsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: GPS权限检查结果=" + (gpsPermission == PackageManager.PERMISSION_GRANTED ? "已授权" : "未授权"));
        if (gpsPermission != PackageManager.PERMISSION_GRANTED) {
            logWarning(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ⚠️ GPS权限未授予，提示用户申请");
            showGpsPermissionDialog();
            return;
        }

        boolean gpsEnabled = gpsStateManager.isGpsEnabled();
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: GPS是否开启=" + gpsEnabled);
        if (!gpsEnabled) {
            logWarning(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ⚠️ GPS未开启");
            showGpsEnableDialog();
            return;
        }

        // Set only after both checks pass, so a call that returned for missing permission or
        // disabled GPS can be retried. Set before attach, so a repeat call is skipped.
        isGpsListeningStarted = true;
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ✅ 已标记isGpsListeningStarted=true");

        // 更新UI状态 + rangingView GPS模式
        boolean gpsMode = gpsStateManager.isOpenLocation();
        logDebug(TAG, "startGpsListening: 当前isOpenLocation=" + gpsMode);
        // In manual mode the listener and timer still start; only the realtime UI setup is
        // skipped. The timer does nothing while isOpenLocation is false.
        if (gpsMode) {
            if (rangingView != null) {
                rangingView.setGpsMode(true);
                logDebug(TAG, "startGpsListening: 已设置rangingView为实时模式");
            } else {
                logError(TAG, "startGpsListening: rangingView为空！");
            }
            // 同时设置gpsDotView为实时模式
            if (gpsDotView != null) {
                gpsDotView.setGpsMode(true);
                logDebug(TAG, "startGpsListening: 已设置gpsDotView为实时模式, 当前可见性=" + gpsDotView.getVisibility());
            } else {
                logError(TAG, "startGpsListening: gpsDotView为空！");
            }
            // GPS按钮背景设置为开启状态（gps_scorer_on）
            ivGpsRestore.setBackgroundResource(R.drawable.gps_scorer_on);
            logDebug(TAG, "startGpsListening: 已设置GPS按钮背景为gps_scorer_on");
        } else {
            // 手动模式：跳过UI实时模式设置
            logDebug(TAG, "startGpsListening: 手动模式，跳过UI实时模式设置");
        }

        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: 准备调用 GpsManager.getInstance().attach()");
        GpsManager.getInstance().attach();
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ✅ GpsManager.attach()已调用");
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: 准备调用 GpsManager.getInstance().listener(this)");
        GpsManager.getInstance().listener(this);
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ✅ GpsManager.listener()已调用");
        logDebug(TAG, "[DEBUG_GPS_RESTORE] startGpsListening: ✅✅✅ GPS监听已启动（实时定位模式）✅✅✅");

        startGpsTimer();

        logDebug(TAG, "===== startGpsListening: 结束 =====");
    }

    /**
     * 启动GPS监听恢复检查
     * 每5秒执行一次GPS监听恢复检查
     */
    private void startGpsRecoveryCheck() {
        // Stops any earlier chain so only one 5-second loop exists. The first check runs 5 s after
        // start, not at once.
        if (gpsRecoveryHandler != null) {
            stopGpsRecoveryCheck();
        }

        gpsRecoveryHandler = new Handler(Looper.getMainLooper());
        gpsRecoveryRunnable = new Runnable() {
            @Override
            public void run() {
                recoverGpsListening(ScorerScoreActivity.this);
                // Reposts only while the handler is set. stopGpsRecoveryCheck nulls it, which ends
                // the chain even from inside a running tick.
                if (gpsRecoveryHandler != null) {
                    gpsRecoveryHandler.postDelayed(this, 5000);
                }
            }
        };
        gpsRecoveryHandler.postDelayed(gpsRecoveryRunnable, 5000);
        logDebug(TAG, "startGpsRecoveryCheck: 已启动GPS监听恢复检查，间隔5秒");
    }

    /**
     * 启动GPS定位定时器（每秒执行一次）
     */
    private void startGpsTimer() {
        stopGpsTimer();

        // Bumped after stopGpsTimer, so a runnable from an earlier start sees an old generation
        // and does not repost.
        final int generation = ++gpsTimerGeneration;
        gpsTimerHandler = new Handler(Looper.getMainLooper());
        gpsTimerRunnable = new Runnable() {
            @Override
            public void run() {
                if (gpsStateManager.isOpenLocation() && rangingView != null) {
                    // The watchdog acts only after a first dot update (timestamp > 0). Example: a
                    // dot 2500 ms old with a callback 800 ms ago counts as poor accuracy. If the
                    // last callback was 2500 ms ago, or there was never one, GPS is reset.
                    long now = SystemClock.elapsedRealtime();

                    // 看门狗：蓝点长时间未更新时判断GPS是否卡死
                    if (lastGpsDotUpdateTime > 0 && (now - lastGpsDotUpdateTime) > GPS_BLUE_DOT_TIMEOUT_MS) {
                        // 判断GPS回调是否仍在正常触发
                        boolean callbackRecentlyActive = lastGpsCallbackTime > 0
                                && (now - lastGpsCallbackTime) < GPS_CALLBACK_STALE_THRESHOLD_MS;
                        if (callbackRecentlyActive) {
                            // 情况1：蓝点久不更新，但GPS回调仍在触发 → 判定为精度差
                            // 不重置GPS
                            logDebugEntry(TAG, "[GPS看门狗] 蓝点" + (now - lastGpsDotUpdateTime) + "ms无更新，但GPS回调正常（" + (now - lastGpsCallbackTime) + "ms前有回调），判定为精度差，不重置");
                        } else {
                            // 情况2：蓝点久不更新，GPS回调也没触发 → 判定为"真卡死"，重置GPS监听
                            gpsWatchdogResetCount++;
                            logInfo(TAG, "[GPS看门狗] 蓝点" + (now - lastGpsDotUpdateTime) + "ms无更新，GPS回调也" + (now - lastGpsCallbackTime) + "ms无触发，判定为真卡死，自动重置GPS（第" + gpsWatchdogResetCount + "次）");
                            // Moves the dot timestamp forward so the next 1-second ticks do not
                            // reset again. With the 2000 ms timeout, the earliest repeat reset
                            // comes more than 2 s later.
                            lastGpsDotUpdateTime = now;  // 预防性更新，防连续触发
                            if (isGpsListeningStarted) {
                                stopGpsListening();
                            }
                            startGpsListening();

                            // 重置GPS后从经纬度重新计算蓝点位置（而非只依赖回调）
                            if (currentLatitude != 0 && currentLongitude != 0) {
                                // A zero latitude or longitude is taken as no fix yet and skipped.
                                rangingView.convertGPSToCoordinate(currentLatitude, currentLongitude);
                            }
                        }
                    } else if (currentLatitude != 0 && currentLongitude != 0) {
                        // 兜底：定时器直接刷新蓝点（即使回调不触发也能保持显示）
                        logDebugEntry(TAG, "gpsTimer: 定时器兜底刷新蓝点, lat=" + currentLatitude + ", lng=" + currentLongitude);
                        // Runs on every tick in location mode, so the dot is redrawn from the last
                        // stored fix even when callbacks stop.
                        rangingView.convertGPSToCoordinate(currentLatitude, currentLongitude);
                    }
                }
                // 如果定时器已被停止或generation已更新，不再继续
                if (gpsTimerHandler != null && gpsTimerRunnable != null && generation == gpsTimerGeneration) {
                    // Repost only while this runnable's generation is still current. When the
                    // watchdog's restart starts a new timer, the generation moves on and this old
                    // chain ends after its tick, so two 1-second loops never run side by side.
                    gpsTimerHandler.postDelayed(this, 1000);
                }
            }
        };
        if (gpsTimerHandler != null) {
            gpsTimerHandler.postDelayed(gpsTimerRunnable, 1000);
            logDebug(TAG, "startGpsTimer: GPS 定时器已启动, generation=" + generation);
        }
    }


    // ==================== 心跳检测 ====================

    /**
     * 启动心跳检测
     * 按currentHeartbeatInterval间隔定期执行心跳
     */
    private void startHeartbeat() {
        // 防止重复启动
        if (isHeartbeatRunning) {
            logWarning(TAG, "[HEARTBEAT] 心跳检测已在运行中，无需重复启动");
            return;
        }

        logDebug(TAG, "[HEARTBEAT] 启动心跳检测，初始间隔=" + currentHeartbeatInterval + "ms");
        isHeartbeatRunning = true;
        heartbeatHandler = new Handler(Looper.getMainLooper());

        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                // 检查心跳是否应该继续运行
                if (!isHeartbeatRunning) {
                    return;
                }
                
                performHeartbeat();

                heartbeatHandler.postDelayed(this, currentHeartbeatInterval);
            }
        };

        // The first heartbeat fires at once. Later ones read currentHeartbeatInterval at each
        // reschedule, so a change takes effect from the next tick.
        heartbeatHandler.post(heartbeatRunnable);
    }

    /**
     * 停止GPS定位
     */
    private void stopGpsListening() {
        GpsManager.getInstance().dettach();
        // Clearing the flag lets the next startGpsListening run its checks again.
        isGpsListeningStarted = false;
        stopGpsTimer();
    }

    /**
     * 停止GPS监听恢复检查
     */
    private void stopGpsRecoveryCheck() {
        if (gpsRecoveryHandler != null && gpsRecoveryRunnable != null) {
            gpsRecoveryHandler.removeCallbacks(gpsRecoveryRunnable);
            gpsRecoveryHandler = null;
            gpsRecoveryRunnable = null;
            logDebug(TAG, "stopGpsRecoveryCheck: 已停止GPS监听恢复检查");
        }
    }

    /**
     * 停止GPS定位定时器
     */
    private void stopGpsTimer() {
        if (gpsTimerHandler != null && gpsTimerRunnable != null) {
            gpsTimerHandler.removeCallbacks(gpsTimerRunnable);
            // Nulling both makes a tick in progress skip its repost. A second call does nothing.
            gpsTimerHandler = null;
            gpsTimerRunnable = null;
            logDebug(TAG, "stopGpsTimer: GPS 定时器已停止");
        }
    }


    /**
     * 停止心跳检测
     */
    private void stopHeartbeat() {
        logDebug(TAG, "[HEARTBEAT] 停止心跳检测");
        // Cleared before removeCallbacks so a run already dispatched returns without rescheduling.
        // The handler is kept, and startHeartbeat creates a new one.
        isHeartbeatRunning = false;  // 设置标志位，防止定时任务继续执行
        if (heartbeatHandler != null && heartbeatRunnable != null) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
        }
    }

    /** 上传成绩到云端 */
    private void submitHoleScore(final int holeIndex, final UploadQueueManager.UploadCallback callback) {
        logDebug(TAG, "submitHoleScore: 开始提交球洞" + holeIndex + "的成绩");
        List<ShotRecord> recordsToSubmit = holeScoreRecords.get(holeIndex);
        // Having nothing to send is reported to the callback as a success.
        if (recordsToSubmit == null || recordsToSubmit.isEmpty()) {
            logDebug(TAG, "submitHoleScore: 球洞" + holeIndex + "没有击球记录，跳过提交");
            hasUnuploadedScores = false;
            if (callback != null) {
                callback.onUploadSuccess(holeIndex);
            }
            return;
        }
        
        // The copy keeps the grouping and the log loop below independent of later changes to the
        // list stored in holeScoreRecords.
        final List<ShotRecord> finalRecords = new ArrayList<>(recordsToSubmit);
        
        if (holeIndex >= allHolesData.size()) {
            logError(TAG, "submitHoleScore: 球洞索引越界, holeIndex=" + holeIndex + ", allHolesData.size=" + allHolesData.size());
            hasUnuploadedScores = false;
            if (callback != null) {
                callback.onUploadFailed(holeIndex, "球洞索引越界");
            }
            return;
        }
        Hole hole = allHolesData.get(holeIndex);
        int par = 4;
        // Integer.parseInt throws NumberFormatException on non-numeric text. Only null falls back
        // to par 4 and fairway 0.
        if (hole.HolePar != null) {
            par = Integer.parseInt(hole.HolePar);
        }
        int fairwayId = 0;
        if (hole.HoleId != null) {
            fairwayId = Integer.parseInt(hole.HoleId);
        }
        
        int branchId = 0;
        // Indices 0-8 use the match's OutId and 9 and up use InId. A zero id falls back to 101 or
        // 102.
        if (holeIndex < 9) {
            branchId = currentMatch.OutId != 0 ? currentMatch.OutId : 101;
        } else {
            branchId = currentMatch.InId != 0 ? currentMatch.InId : 102;
        }
        // The serial is 1-based, so index 9 is sent as 10.
        int serial = holeIndex + 1;
        
        int groupId = 0;
        int round = 1;
        // Only the first group's id and round are used. Without groups, 0 and round 1 are sent.
        if (currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty()) {
            MyMatchItem.GroupInfo groupInfo = currentMatch.GroupList.get(0);
            groupId = groupInfo.GroupId;
            round = groupInfo.Round;
        }
        
        // Records are grouped per player in a HashMap, so the scorecard order is not guaranteed to
        // follow player index.
        Map<Integer, List<ShotRecord>> playerRecords = new HashMap<>();
        for (ShotRecord record : finalRecords) {
            int playerIndex = record.playerIndex;
            if (!playerRecords.containsKey(playerIndex)) {
                playerRecords.put(playerIndex, new ArrayList<>());
            }
            playerRecords.get(playerIndex).add(record);
        }
        
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{\"GroupScores\":[{\"ScorecardList\":[");
        
        boolean isFirst = true;
        int skippedPlayerCount = 0;
        for (Map.Entry<Integer, List<ShotRecord>> entry : playerRecords.entrySet()) {
            int playerIndex = entry.getKey();
            List<ShotRecord> records = entry.getValue();
            
            // Records whose playerIndex has no matching player are dropped here without being
            // counted as skipped.
            if (playerIndex >= players.size()) continue;
            
            boolean isComplete = isPlayerHoleComplete(records);
            // Players judged incomplete are left out of the body, while the other players on the
            // same hole are still uploaded.
            if (!isComplete) {
                skippedPlayerCount++;
                logDebug(TAG, "submitHoleScore: 球员" + playerIndex + " 未完成该洞（REGULAR<2），跳过上传");
                continue;
            }
            
            ResultGroupPlayers.PlayerData player = players.get(playerIndex);
            int playerId = player.PlayerId;
            
            int score = 0, putting = 0, penalty = 0, da = 0;
            
            int regularShotCount = 0;
            for (ShotRecord record : records) {
                if (record.shotType == ShotType.REGULAR) {
                    regularShotCount++;
                    // Penalties are summed over every REGULAR record, including the tee record
                    // that is skipped as a stroke. For example, tee, REGULAR, REGULAR with penalty
                    // 1, PUTT, PUTT gives 2 strokes + 2 putts + 1 penalty = score 5.
                    penalty += record.penaltyCount;
                    // The first REGULAR record is the tee position and does not count as a stroke
                    if (regularShotCount == 1) {
                        // DA becomes 1 once any REGULAR record exists, and the tee record itself
                        // does not add to the score.
                        da = 1;
                        continue;
                    }
                    score++;
                } else if (record.shotType == ShotType.PUTT) {
                    putting++;
                    score++;
                }
            }
            
            score += penalty;
            // The post-decrement logs the raw REGULAR count first, then the count without the tee
            // record in the formula. The variable is not read again after this line.
            logDebug(TAG, "submitHoleScore: 球员" + playerIndex + "成绩计算 - REGULAR=" + regularShotCount-- + "(含开球点), PUTT=" + putting + ", PENALTY=" + penalty + ", totalScore=" + score + "(计算公式: " + regularShotCount + " + " + putting + " + " + penalty + ")");
            
            double longitude = 0;
            double latitude = 0;
            // The last record with both coordinates above zero gives the scorecard position. If no
            // record qualifies, 0,0 is sent.
            for (int i = records.size() - 1; i >= 0; i--) {
                ShotRecord record = records.get(i);
                if (record.latitude > 0 && record.longitude > 0) {
                    longitude = record.longitude;
                    latitude = record.latitude;
                    break;
                }
            }
            
            if (!isFirst) {
                jsonBuilder.append(",");
            }
            
            jsonBuilder.append("{");
            jsonBuilder.append("\"PlayerId\":").append(playerId).append(",");
            jsonBuilder.append("\"MatchId\":").append(currentMatch.MatchId).append(",");
            jsonBuilder.append("\"GroupId\":").append(groupId).append(",");
            jsonBuilder.append("\"Round\":").append(round).append(",");
            jsonBuilder.append("\"CourseId\":").append(currentMatch.CourseId).append(",");
            jsonBuilder.append("\"BranchId\":").append(branchId).append(",");
            jsonBuilder.append("\"FairwayId\":").append(fairwayId).append(",");
            jsonBuilder.append("\"Serial\":").append(serial).append(",");
            jsonBuilder.append("\"TeeType\":1,");
            jsonBuilder.append("\"Longitude\":").append(longitude).append(",");
            jsonBuilder.append("\"Latitude\":").append(latitude).append(",");
            jsonBuilder.append("\"Par\":").append(par).append(",");
            jsonBuilder.append("\"Score\":").append(score).append(",");
            jsonBuilder.append("\"Putting\":").append(putting).append(",");
            jsonBuilder.append("\"Penalty\":").append(penalty).append(",");
            jsonBuilder.append("\"DA\":").append(da).append(",");
            jsonBuilder.append("\"GIR\":0,");
            jsonBuilder.append("\"Status\":1,");
            
            // The track list holds only REGULAR records. Putts appear only in the Putting total.
            jsonBuilder.append("\"TrackRecordList\":[");
            int hitNumber = 0;
            boolean isFirstRecord = true;
            double lastLatitude = 0;
            double lastLongitude = 0;
            
            for (ShotRecord record : records) {
                if (record.shotType == ShotType.REGULAR) {
                    hitNumber++;
                    if (!isFirstRecord) {
                        jsonBuilder.append(",");
                    }
                    
                    double currentLatitude = record.latitude;
                    double currentLongitude = record.longitude;
                    
                    double distance = 0;
                    // Distance runs from the previous REGULAR record. It is 0 for the tee shot,
                    // and also 0 when the previous or this record has a zero coordinate (no fix),
                    // because the previous position is updated even when the current one is zero.
                    if (hitNumber > 1 && lastLatitude != 0 && lastLongitude != 0
                            && currentLatitude != 0 && currentLongitude != 0) {
                        distance = calculateDistance(lastLatitude, lastLongitude, currentLatitude, currentLongitude);
                    }
                    
                    lastLatitude = currentLatitude;
                    lastLongitude = currentLongitude;
                    
                    jsonBuilder.append("{");
                    jsonBuilder.append("\"Serial\":").append(hitNumber).append(",");
                    // The tee record is sent with FairwayHit 0, and every later shot with 1.
                    jsonBuilder.append("\"FairwayHit\":").append(hitNumber == 1 ? 0 : 1).append(",");
                    jsonBuilder.append("\"ClubsId\":").append(record.clubsId).append(",");
                    jsonBuilder.append("\"ClubsType\":").append(record.clubsType).append(",");
                    
                    // The tee record always sends terrain 0, whatever was recorded.
                    int terrianValue = (hitNumber == 1) ? 0 : record.terrian;
                    jsonBuilder.append("\"Terrian\":").append(terrianValue).append(",");
                    logDebug(TAG, "[DEBUG_UPLOAD_SCORE] Serial=" + hitNumber + ", terrian=" + terrianValue + ", record.terrian=" + record.terrian);
                    jsonBuilder.append("\"Longitude\":").append(record.longitude).append(",");
                    jsonBuilder.append("\"Latitude\":").append(record.latitude).append(",");
                    // Distance is formatted to one decimal, so 152.46 becomes 152.5.
                    jsonBuilder.append("\"Distance\":").append(String.format(Locale.US, "%.1f", distance)).append(",");
                    jsonBuilder.append("\"Penalty\":").append(record.penaltyCount);
                    jsonBuilder.append("}");
                    
                    isFirstRecord = false;
                }
            }
            
            jsonBuilder.append("]");
            jsonBuilder.append("}");
            
            isFirst = false;
        }
        
        jsonBuilder.append("]}]}");
        
        String scoreJson = jsonBuilder.toString();
        logDebug(TAG, "==================== [DEBUG_UPLOAD_SCORE] 开始上传成绩到云端 ====================");
        logDebug(TAG, "[DEBUG_UPLOAD_SCORE] 球洞索引=" + currentHoleIndex + ", 球洞名称=" + (currentHoleIndex < 9 ? "A" : "B") + (currentHoleIndex % 9 + 1));
        logDebug(TAG, "[DEBUG_UPLOAD_SCORE] 提交JSON=" + scoreJson);
        logDebug(TAG, "[DEBUG_UPLOAD_SCORE] JSON长度=" + scoreJson.length());
        
        // This loop only writes logs and does not change the request body.
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                ResultGroupPlayers.PlayerData player = players.get(i);
                int playerScore = getScoreForPlayerIndex(i);
                int playerPutting = getPuttCountForPlayerIndex(i);
                int playerPenalty = getPenaltyCountForPlayerIndex(i);
                int playerOutCount = 0;
                int playerHitCount = 0;
                for (ShotRecord record : finalRecords) {
                    if (record.playerIndex == i) {
                        if (record.terrian == 5) {
                            playerOutCount++;
                        }
                        if (record.shotType == ShotType.REGULAR) {
                            playerHitCount++;
                        }
                        logDebug(TAG, "[DEBUG_UPLOAD_SCORE] 球员" + i + " 记录: terrian=" + record.terrian + ", penalty=" + record.penaltyCount + ", 类型=" + record.shotType);
                    }
                }
                logDebug(TAG, "[DEBUG_UPLOAD_SCORE] 球员" + i + "(" + player.PlayerName + "): 总成绩=" + playerScore + ", 推杆=" + playerPutting + ", 罚杆=" + playerPenalty + ", OB次数=" + playerOutCount + ", 击球次数=" + playerHitCount);
            }
        }
        if (skippedPlayerCount > 0) {
            logDebug(TAG, "submitHoleScore: 球洞" + holeIndex + " 跳过" + skippedPlayerCount + "个未完成球员，上传其余已完成球员");
        }
        logDebug(TAG, "==================== [DEBUG_UPLOAD_SCORE] 结束上传成绩 ====================");
        
        // In network test mode the request is not sent and a failure is reported.
        // hasUnuploadedScores is not changed on this path.
        if (!NetworkTestHelper.simulateNetworkRequest()) {
            logWarning(TAG, "[NETWORK_TEST] [拦截请求] 网络测试模式：拦截上传请求，模拟失败");
            showNetworkStatusWarning();
            if (callback != null) {
                callback.onUploadFailed(holeIndex, "网络测试：模拟失败");
            }
            return;
        }
        
        VooTourAction.getInstance().saveScoreCards(new NetworkCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                ScorerScoreActivity.logDebugEntry(TAG, "[UPLOAD_RESULT] [上传成功] 成绩提交成功");
                ScorerScoreActivity.setHasUnuploadedScores(ScorerScoreActivity.this, false);
                if (ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this) != null) {
                    ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this).post(() -> {
                        ScorerScoreActivity.triggerNetworkStatusSuccess(ScorerScoreActivity.this);
                    });
                }
                // The caller's callback always runs on the UI thread, while the status icon is
                // updated through its own post.
                runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onUploadSuccess(holeIndex);
                    }
                });
            }
            
            @Override
            public void onError(String msg) {
                ScorerScoreActivity.logErrorEntry(TAG, "[UPLOAD_RESULT] [上传失败-onError] 成绩提交失败, msg=" + msg);
                // For a token-expired error the flag stays as it was and the callback is never
                // invoked.
                if (ScorerScoreActivity.isTokenExpiredFor(ScorerScoreActivity.this, msg)) {
                    return;
                }
                ScorerScoreActivity.setHasUnuploadedScores(ScorerScoreActivity.this, true);
                if (ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this) != null) {
                    ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this).post(() -> {
                        ScorerScoreActivity.triggerNetworkStatusWarning(ScorerScoreActivity.this);
                    });
                }
                runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onUploadFailed(holeIndex, msg);
                    }
                });
            }
            
            @Override
            public void onFail(Object failMsg) {
                String errorMsg = failMsg != null ? failMsg.toString() : "网络请求失败";
                ScorerScoreActivity.logErrorEntry(TAG, "[UPLOAD_RESULT] [上传失败-onFail-网络错误] 成绩提交失败, msg=" + errorMsg);
                ScorerScoreActivity.setHasUnuploadedScores(ScorerScoreActivity.this, true);
                if (ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this) != null) {
                    ScorerScoreActivity.getIvNetworkStatus(ScorerScoreActivity.this).post(() -> {
                        ScorerScoreActivity.triggerNetworkStatusWarning(ScorerScoreActivity.this);
                    });
                }
                runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onUploadFailed(holeIndex, errorMsg);
                    }
                });
            }
        }, scoreJson);
    }

    /**
     * 供外部调用启动GPS监听
     */
    public static void triggerStartGpsListening(ScorerScoreActivity activity) {
        // Static wrapper so outside code can drive the instance's private GPS start.
        activity.startGpsListening();
    }

    /**
     * 供外部调用停止GPS监听
     */
    public static void triggerStopGpsListening(ScorerScoreActivity activity) {
        // Static wrapper so outside code can drive the instance's private GPS stop.
        activity.stopGpsListening();
    }

    /**
     * 获取holeGeneration
     */
    public static int getHoleGeneration(ScorerScoreActivity activity) {
        return activity.holeGeneration;
    }

    /**
     * 获取holeScoreRecords缓存，供外部访问
     */
    public static Map getHoleScoreRecords(ScorerScoreActivity activity) {
        // Returns the live cache itself, not a copy. Keys are hole indexes, and the map is
        // concurrent so it can be touched from other threads.
        return activity.holeScoreRecords;
    }

    /**
     * 点击GPS恢复按钮，在实时定位与手动定位之间切换
     */
    private void toggleGpsLocation() {
        logDebug(TAG, "toggleGpsLocation: 开始切换GPS定位");
        logDebug(TAG, "toggleGpsLocation: gpsDotView=" + (gpsDotView != null ? "非空" : "空") +
                ", 当前可见性=" + (gpsDotView != null ? gpsDotView.getVisibility() : "N/A") +
                ", gpsDotView.getParent=" + (gpsDotView != null && gpsDotView.getParent() != null ? gpsDotView.getParent().getClass().getSimpleName() : "null"));

        // Both checks return before toggleLocation, so the mode never flips while permission is
        // missing or GPS is off.
        if (!checkGpsPermission()) {
            logDebug(TAG, "toggleGpsLocation: GPS权限未授权");
            return;
        }
        if (!gpsStateManager.isGpsEnabled()) {
            logDebug(TAG, "toggleGpsLocation: GPS未开启，弹出启用对话框");
            showGpsEnableDialog();
            return;
        }

        boolean isGpsMode = gpsStateManager.toggleLocation();
        logDebug(TAG, "toggleGpsLocation: 切换结果=" + (isGpsMode ? "实时定位" : "手动定位"));

        if (isGpsMode) {
            // 切换到GPS实时定位模式
            if (rangingView != null) {
                rangingView.setGpsMode(true);
            }
            if (gpsDotView != null) {
                gpsDotView.setGpsMode(true);
                gpsDotView.setVisibility(View.VISIBLE);
                logDebug(TAG, "toggleGpsLocation: gpsDotView设置为可见");
            }

            ivGpsRestore.setBackgroundResource(R.drawable.gps_scorer_on);
            startGpsTimer();

            // 恢复实时定位时重新注册GPS监听
            logDebug(TAG, "==================== [DEBUG_GPS_RESTORE] 恢复实时定位 ====================");
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 切换前 isGpsListeningStarted=" + isGpsListeningStarted);
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 当前GPS位置 lat=" + currentLatitude + ", lng=" + currentLongitude);

            // 重置标志位
            isGpsListeningStarted = false;
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 已重置 isGpsListeningStarted=false");

            // 重新注册监听
            startGpsListening();
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 已调用 startGpsListening()");
            logDebug(TAG, "[DEBUG_GPS_RESTORE] 切换后 isGpsListeningStarted=" + isGpsListeningStarted);
            logDebug(TAG, "==================== [DEBUG_GPS_RESTORE] 结束 ====================");

            // 如果有GPS坐标，触发蓝点定位
            if (currentLatitude != 0 && currentLongitude != 0) {
                logDebug(TAG, "toggleGpsLocation: 切换到实时定位，重新触发蓝点定位, lat=" + currentLatitude + ", lng=" + currentLongitude);
                rangingView.convertGPSToCoordinate(currentLatitude, currentLongitude);
            } else {
                logDebug(TAG, "toggleGpsLocation: 当前GPS位置为0，等待GPS回调");
            }
            Toast.makeText(this, "已切换到实时定位", Toast.LENGTH_SHORT).show();
        } else {
            // 切换到手动定位模式
            if (rangingView != null) {
                rangingView.setGpsMode(false);
            }
            if (gpsDotView != null) {
                gpsDotView.setGpsMode(false);
                // 如果有有效的经纬度，设置可见性
                if (currentLatitude != 0 && currentLongitude != 0) {
                    gpsDotView.setVisibility(View.VISIBLE);
                }
            }

            // 切换图标
            ivGpsRestore.setBackgroundResource(R.drawable.gps_scorer_off);
            stopGpsTimer();

            // 切换到手动定位时：停止GPS监听并重置标志位
            isGpsListeningStarted = false;
            // Switching to manual mode detaches the shared GpsManager listener and clears the
            // flag, so a later return to live mode can register again.
            GpsManager.getInstance().dettach();
            logDebug(TAG, "toggleGpsLocation: 切换到手动定位，已停止GPS监听，重置isGpsListeningStarted=false");
            Toast.makeText(this, "已切换到手动定位，点击地图设置位置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 切换到下一洞（最后一洞循环到第一洞）
     */
    private void switchToNextHole() {
        long switchStart = SystemClock.elapsedRealtime();
        logDebug(TAG, "===== switchToNextHole: 开始, 当前洞=" + currentHoleIndex + " =====");
        int totalHoles = (outHoles != null ? outHoles.size() : 0) +
                (inHoles != null ? inHoles.size() : 0);
        logDebug(TAG, "switchToNextHole: 总洞数=" + totalHoles + ", outHoles=" + (outHoles != null ? outHoles.size() : 0) + ", inHoles=" + (inHoles != null ? inHoles.size() : 0));

        // 先检查并上传当前洞的成绩数据
        long uploadStart = SystemClock.elapsedRealtime();
        // The upload runs before the index changes, so it covers the hole being left, not the one
        // being entered.
        checkAndUploadHoleScore(currentHoleIndex);
        logDebug(TAG, "[PERF] checkAndUploadHoleScore 耗时: " + (SystemClock.elapsedRealtime() - uploadStart) + "ms");

        // 切换到下一洞（最后一洞循环到第一洞）
        if (currentHoleIndex < totalHoles - 1) {
            currentHoleIndex++;
            logDebug(TAG, "switchToNextHole: 切换到洞=" + currentHoleIndex);
        } else {
            currentHoleIndex = 0;
            logDebug(TAG, "switchToNextHole: 从最后一洞循环切换到第一洞");
        }
        // 更新目标球洞指针
        targetHoleIndex = currentHoleIndex;

        // 缓存成绩数据
        long cacheStart = SystemClock.elapsedRealtime();
        cacheScoreData();
        logDebug(TAG, "[PERF] cacheScoreData 耗时: " + (SystemClock.elapsedRealtime() - cacheStart) + "ms");

        logDebug(TAG, "switchToNextHole: 已更新目标球洞指针=" + targetHoleIndex);

        // 切换球洞时重置加载状态
        isFairwayImageLoading = false;

        // 递增holeGeneration，标记洞号已切换
        holeGeneration++;
        logDebug(TAG, "switchToNextHole: 已重置isFairwayImageLoading=false, holeGeneration=" + holeGeneration);

        // 更新UI
        long uiStart = SystemClock.elapsedRealtime();
        updateHoleDisplay();
        logDebug(TAG, "[PERF] updateHoleDisplay 耗时: " + (SystemClock.elapsedRealtime() - uiStart) + "ms");
        logDebug(TAG, "switchToNextHole: 已调用updateHoleDisplay");

        long btnStart = SystemClock.elapsedRealtime();
        updateHitButtonText();
        logDebug(TAG, "[PERF] updateHitButtonText 耗时: " + (SystemClock.elapsedRealtime() - btnStart) + "ms");

        // 球道图加载在最后
        long fairwayStart = SystemClock.elapsedRealtime();
        loadFairwayImageForCurrentHole();
        long fairwayEnd = SystemClock.elapsedRealtime();
        logDebug(TAG, "[PERF] loadFairwayImageForCurrentHole 耗时: " + (fairwayEnd - fairwayStart) + "ms");

        scheduleGpsResetAfterStabilize();

        // 更新推杆按钮状态
        updatePuttButtonState();

        // Timing stops after the fairway image load, so the GPS reset scheduling and the putt
        // button update are not counted. The warning fires above 100 ms.
        long totalCost = fairwayEnd - switchStart;
        logDebug(TAG, "===== switchToNextHole: 结束, 总耗时=" + totalCost + "ms =====");

        if (totalCost > 100) {
            logWarning(TAG, "[PERF] ⚠️ 切洞耗时过长: " + totalCost + "ms");
        }
    }

    /**
     * 切换到上一洞（第一洞循环到最后一洞）
     */
    private void switchToPrevHole() {
        long switchStart = SystemClock.elapsedRealtime();
        logDebug(TAG, "===== switchToPrevHole: 开始, 当前洞=" + currentHoleIndex + " =====");
        int totalHoles = (outHoles != null ? outHoles.size() : 0) +
                (inHoles != null ? inHoles.size() : 0);

        // 先检查并上传当前洞的成绩数据
        long uploadStart = SystemClock.elapsedRealtime();
        // The upload runs before the index changes, so it covers the hole being left.
        checkAndUploadHoleScore(currentHoleIndex);
        logDebug(TAG, "[PERF] checkAndUploadHoleScore 耗时: " + (SystemClock.elapsedRealtime() - uploadStart) + "ms");

        // 切换到上一洞（第一洞循环到最后一洞）
        if (currentHoleIndex > 0) {
            currentHoleIndex--;
            logDebug(TAG, "switchToPrevHole: 切换到洞=" + currentHoleIndex);
        } else {
            currentHoleIndex = totalHoles - 1;
            logDebug(TAG, "switchToPrevHole: 从第一洞循环切换到最后一洞=" + currentHoleIndex);
        }
        // 更新目标球洞指针
        targetHoleIndex = currentHoleIndex;

        // 缓存成绩数据
        long cacheStart = SystemClock.elapsedRealtime();
        cacheScoreData();
        logDebug(TAG, "[PERF] cacheScoreData 耗时: " + (SystemClock.elapsedRealtime() - cacheStart) + "ms");

        logDebug(TAG, "switchToPrevHole: 已更新目标球洞指针=" + targetHoleIndex);

        // 切换球洞时重置加载状态
        isFairwayImageLoading = false;

        // 递增holeGeneration，标记洞号已切换
        holeGeneration++;
        logDebug(TAG, "switchToPrevHole: 已重置isFairwayImageLoading=false, holeGeneration=" + holeGeneration);

        // 更新UI
        long uiStart = SystemClock.elapsedRealtime();
        updateHoleDisplay();
        logDebug(TAG, "[PERF] updateHoleDisplay 耗时: " + (SystemClock.elapsedRealtime() - uiStart) + "ms");
        logDebug(TAG, "switchToPrevHole: 已调用updateHoleDisplay");

        long btnStart = SystemClock.elapsedRealtime();
        updateHitButtonText();
        logDebug(TAG, "[PERF] updateHitButtonText 耗时: " + (SystemClock.elapsedRealtime() - btnStart) + "ms");

        // 球道图加载在最后
        long fairwayStart = SystemClock.elapsedRealtime();
        loadFairwayImageForCurrentHole();
        long fairwayEnd = SystemClock.elapsedRealtime();
        logDebug(TAG, "[PERF] loadFairwayImageForCurrentHole 耗时: " + (fairwayEnd - fairwayStart) + "ms");

        scheduleGpsResetAfterStabilize();

        // 更新推杆按钮状态
        updatePuttButtonState();

        long totalCost = fairwayEnd - switchStart;
        logDebug(TAG, "===== switchToPrevHole: 结束, 总耗时=" + totalCost + "ms =====");

        if (totalCost > 100) {
            logWarning(TAG, "[PERF] ⚠️ 切洞耗时过长: " + totalCost + "ms");
        }
    }

    /**
     * 取消网络监听器
     */
    private void unregisterNetworkCallback() {
        try {
            if (connectivityManager != null && networkCallback != null) {
                // Only unregistered on API 24 (N) and above. Any exception is logged and
                // swallowed, so a callback that was never registered does not crash teardown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    logDebug(TAG, "unregisterNetworkCallback: 网络监听已取消");
                }
            }
        } catch (Exception e) {
            logError(TAG, "unregisterNetworkCallback: 取消网络监听失败", e);
        }
    }

    /**
     * 按球员颜色更新操作按钮区的圆角背景
     */
    private void updateActionBarBorder(int playerIndex) {
        // Only indexes 0 to 3 have a color. Out of range values, including the unselected -1,
        // leave the background unchanged.
        if (playerIndex >= 0 && playerIndex < PLAYER_COLORS.length) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(dpToPx(12));
            drawable.setColor(PLAYER_COLORS[playerIndex]);
            llActionButtons.setBackground(drawable);
        }
    }

    /**
     * 在主线程刷新编辑状态
     */
    private void updateEditableState() {
        // runOnUiThread runs the work at once when already on the main thread, and posts it
        // otherwise.
        runOnUiThread(() -> applyEditableState());
    }

    /**
     * 更新击球按钮文字
     * 无落点时为"开球"，有落点后变为"记录落点"
     */
    private void updateHitButtonText() {
        // Without a selected player (-1) or a button, nothing changes, and the tee card visibility
        // is not refreshed either.
        if (activePlayerIndex < 0 || btnHit == null) {
            return;
        }
        boolean hasLandingPoint = hasLandingPointForCurrentPlayer(activePlayerIndex, currentHoleIndex);
        if (hasLandingPoint) {
            btnHit.setText("记录落点");
        } else {
            btnHit.setText("开球");
        }
        logDebug(TAG, "updateHitButtonText: hasLandingPoint=" + hasLandingPoint + ", text=" + btnHit.getText());

        // 更新T区球员卡片的显示状态
        updateTeeCardVisibility();
    }

    /**
     * 更新当前球洞信息显示
     */
    private void updateHoleDisplay() {
        // 前半场洞数按outHoles实际大小计算
        int outCount = (outHoles != null) ? outHoles.size() : 0;
        List<ResultGroupPlayers.HoleData> holes = currentHoleIndex < outCount ? outHoles
                : (inHoles == null ? new ArrayList<ResultGroupPlayers.HoleData>() : inHoles);

        // currentHoleIndex为总索引，超出前半场洞数时换算为后半场列表中的索引
        int holesIndex = currentHoleIndex;
        // Indexes past the front list are shifted down by its size. For example, with 9 front
        // holes 12 becomes 3 and 17 becomes 8.
        if (holesIndex >= outCount) {
            holesIndex = holesIndex - outCount;  // 12→3, 17→8
        }

        // When the index is out of range, the hole name and par keep their old text and only a
        // warning is logged.
        if (holesIndex < holes.size()) {
            ResultGroupPlayers.HoleData hole = holes.get(holesIndex);
            tvCurrentHole.setText(hole.Name);
            tvParValue.setText(String.valueOf(hole.Par));
            logDebug(TAG, "updateHoleDisplay: currentHoleIndex=" + currentHoleIndex + ", index=" + holesIndex + ", holeName=" + hole.Name);
        } else {
            logWarning(TAG, "updateHoleDisplay: 索引越界, currentHoleIndex=" + currentHoleIndex + ", index=" + holesIndex + ", size=" + holes.size());
        }
    }


    /**
     * 更新地图参数（当切换球洞时调用）
     * 注意：由于地图加载是异步的，需要在View大小确定后才设置参数
     */
    private void updateHoleMapParams(int holeIndex) {
        // Only the upper bound is checked, so callers must pass a non-negative index.
        if (holeIndex >= allHolesData.size()) {
            logWarning("ScorerScoreActivity", "updateHoleMapParams: 球洞索引越界");
            return;
        }

        Hole hole = allHolesData.get(holeIndex);
        // All four bounds are required. They are passed on and unboxed for the centre, so a null
        // would throw.
        if (hole == null || hole.Ae == null || hole.An == null ||
                hole.Be == null || hole.Bn == null) {
            logWarning("ScorerScoreActivity", "updateHoleMapParams: GPS边界数据不完整");
            return;
        }

        logDebug("ScorerScoreActivity", "updateHoleMapParams: 更新球洞" + holeIndex + "的地图参数");

        // 提取第一个洞杯位置坐标
        double[] centerLatLng = new double[2];
        // The array holds longitude first and latitude second. The arguments below swap them back.
        // With no pin, both stay 0.
        if (hole.Pos != null && !hole.Pos.isEmpty()) {
            centerLatLng[0] = Double.valueOf(hole.Pos.get(0).longitude);   // 经度
            centerLatLng[1] = Double.valueOf(hole.Pos.get(0).latitude);    // 纬度
        }

        // 提取发球台坐标
        double[] redLatLng = new double[2];
        if (hole.Tee != null && !hole.Tee.isEmpty()) {
            // 优先选择type为"3"的发球台
            boolean foundRedTee = false;
            for (TeeInfo teeInfo : hole.Tee) {
                // A tee with type "3" is preferred. Otherwise the first tee is used, and with no
                // tees both values stay 0.
                if ("3".equals(teeInfo.type)) {
                    redLatLng[0] = Double.valueOf(teeInfo.longitude);   // 经度
                    redLatLng[1] = Double.valueOf(teeInfo.latitude);    // 纬度
                    foundRedTee = true;
                    break;
                }
            }
            if (!foundRedTee && !hole.Tee.isEmpty()) {
                // 如果没有找到，使用第一个Tee作为备选
                TeeInfo firstTee = hole.Tee.get(0);
                redLatLng[0] = Double.valueOf(firstTee.longitude);   // 经度
                redLatLng[1] = Double.valueOf(firstTee.latitude);    // 纬度
            }
        }

        // 检查View是否已经有效，如果未确定，等待OnGlobalLayoutListener
        int w = rangingView.getWidth();
        int h = rangingView.getHeight();

        // Before first layout the size is 0, and the mapping needs real pixels. Setup is therefore
        // deferred until the next layout pass.
        if (w <= 0 || h <= 0) {
            // View尚未完成布局，等待布局完成后再设置参数
            logWarning("ScorerScoreActivity", "updateHoleMapParams: View尺寸无效，等待onGlobalLayout");
            rangingView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                // The listener removes itself first, so it runs once for this call. It uses the
                // hole and coordinates captured when the call was made.
                @Override
                public void onGlobalLayout() {
                    // 移除监听器，避免重复调用
                    getRangingView(ScorerScoreActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // View布局完成，再次获取尺寸并设置参数
                    int finalW = getRangingView(ScorerScoreActivity.this).getWidth();
                    int finalH = getRangingView(ScorerScoreActivity.this).getHeight();

                    // If the size is still zero after layout, nothing is applied and no retry is
                    // scheduled. isGpsBoundsSet keeps its previous value.
                    if (finalW > 0 && finalH > 0) {
                        getRangingView(ScorerScoreActivity.this).updateAndSetParams(
                                finalW, finalH,
                                hole.An, hole.Ae,
                                hole.Bn, hole.Be,
                                centerLatLng[1], centerLatLng[0],  // 纬度, 经度
                                redLatLng[1], redLatLng[0],        // 发球台纬度, 经度
                                hole.Width, hole.Height,
                                hole.Ax, hole.Ay,
                                hole.Bx, hole.By
                        );

                        // 计算场地中心点
                        double courseCenterLat = (Double.valueOf(hole.An.doubleValue()) + Double.valueOf(hole.Bn.doubleValue())) / 2.0;
                        double courseCenterLng = (Double.valueOf(hole.Ae.doubleValue()) + Double.valueOf(hole.Be.doubleValue())) / 2.0;
                        getRangingView(ScorerScoreActivity.this).setCourseCenter(courseCenterLat, courseCenterLng);

                        // 标记GPS边界已设置
                        setGpsBoundsSet(ScorerScoreActivity.this, true);

                        // 初始化蓝点位置（纬度, 经度）
                        getRangingView(ScorerScoreActivity.this).initGpsDotToTeePosition(centerLatLng[1], centerLatLng[0]);

                        // 如果已有缓存的GPS坐标，立即触发一次蓝点位置更新
                        if (getCurrentLatitude(ScorerScoreActivity.this) != 0 && getCurrentLongitude(ScorerScoreActivity.this) != 0) {
                            getRangingView(ScorerScoreActivity.this).convertGPSToCoordinate(getCurrentLatitude(ScorerScoreActivity.this), getCurrentLongitude(ScorerScoreActivity.this));
                        }
                    }
                }
            });
            return;
        }

        rangingView.updateAndSetParams(
                w, h,
                hole.An, hole.Ae,
                hole.Bn, hole.Be,
                centerLatLng[1], centerLatLng[0],  // 纬度, 经度
                redLatLng[1], redLatLng[0],        // 发球台纬度, 经度
                hole.Width, hole.Height,
                hole.Ax, hole.Ay,
                hole.Bx, hole.By
        );

        // 计算场地中心点
        double courseCenterLat = (Double.valueOf(hole.An.doubleValue()) + Double.valueOf(hole.Bn.doubleValue())) / 2.0;
        double courseCenterLng = (Double.valueOf(hole.Ae.doubleValue()) + Double.valueOf(hole.Be.doubleValue())) / 2.0;
        rangingView.setCourseCenter(courseCenterLat, courseCenterLng);

        // 标记GPS边界已设置
        isGpsBoundsSet = true;

        // 初始化蓝点位置（纬度, 经度）
        rangingView.initGpsDotToTeePosition(centerLatLng[1], centerLatLng[0]);

        // 如果已有缓存的GPS坐标，立即触发一次蓝点位置更新
        if (currentLatitude != 0 && currentLongitude != 0) {
            logDebug("ScorerScoreActivity", "updateHoleMapParams: 重新触发蓝点位置更新");
            rangingView.convertGPSToCoordinate(currentLatitude, currentLongitude);
        }

        logDebug("ScorerScoreActivity", "updateHoleMapParams: 地图参数更新完成");
    }

    /**
     * 更新地图上的落点显示
     *
     * @param showAllPlayers true=显示所有球员落点，false=只显示当前球员（未选中球员时显示全部）
     */
    private void updateMapDisplay(boolean showAllPlayers) {
        logDebug("ScorerScoreActivity", "===== updateMapDisplay: 开始, showAllPlayers=" + showAllPlayers + ", currentHoleIndex=" + currentHoleIndex + " =====");
        if (rangingView == null) {
            logWarning("ScorerScoreActivity", "updateMapDisplay: rangingView为空");
            return;
        }

        // 清除旧点位
        rangingView.clearShotDots();
        logDebug("ScorerScoreActivity", "updateMapDisplay: 已清除旧点位");

        // 获取当前球洞的击球记录
        List<ShotRecord> holeRecords = holeScoreRecords.get(currentHoleIndex);
        if (holeRecords == null || holeRecords.isEmpty()) {
            logDebug("ScorerScoreActivity", "updateMapDisplay: 当前球洞" + currentHoleIndex + "没有击球记录");
            return;
        }

        logDebug("ScorerScoreActivity", "updateMapDisplay: 当前球洞" + currentHoleIndex + "有" + holeRecords.size() + "条击球记录");

        // 过滤要显示的记录
        List<ShotRecord> recordsToShow = holeRecords;
        // Filtering happens only when a player is active. With -1, every player's dots are shown
        // even if showAllPlayers is false.
        if (!showAllPlayers && activePlayerIndex >= 0) {
            // 只显示当前球员落点
            recordsToShow = new ArrayList<>();
            for (ShotRecord shot : holeRecords) {
                if (shot.playerIndex == activePlayerIndex) {
                    recordsToShow.add(shot);
                }
            }
            logDebug("ScorerScoreActivity", "updateMapDisplay: 过滤后，球员" + activePlayerIndex + "有" + recordsToShow.size() + "条记录");
        }

        if (recordsToShow.isEmpty()) {
            logDebug("ScorerScoreActivity", "updateMapDisplay: 没有需要显示的记录");
            return;
        }

        // ========== 按球员分组处理 ==========
        // 1. 按球员分组
        java.util.Map<Integer, List<ShotRecord>> playerShotsMap = new java.util.HashMap<>();
        for (ShotRecord shot : recordsToShow) {
            int playerIndex = shot.playerIndex;
            if (!playerShotsMap.containsKey(playerIndex)) {
                playerShotsMap.put(playerIndex, new ArrayList<>());
            }
            playerShotsMap.get(playerIndex).add(shot);
        }

        // 2. 遍历每个球员，按记录顺序处理
        for (java.util.Map.Entry<Integer, List<ShotRecord>> entry : playerShotsMap.entrySet()) {
            int playerIndex = entry.getKey();
            List<ShotRecord> playerShots = entry.getValue();

            // 获取球员颜色
            int playerColor = PLAYER_COLORS[playerIndex % PLAYER_COLORS.length];

            // 分离：常规击球记录 vs 推杆记录
            List<ShotRecord> playerStandardShots = new ArrayList<>();
            int playerPuttCount = 0;
            int totalPenaltyCount = 0;

            // Records that are neither PUTT nor REGULAR are ignored. totalPenaltyCount is only
            // logged.
            for (ShotRecord shot : playerShots) {
                if (shot.shotType == ShotType.PUTT) {
                    playerPuttCount++;
                } else if (shot.shotType == ShotType.REGULAR) {
                    playerStandardShots.add(shot);
                    totalPenaltyCount += shot.penaltyCount;
                }
            }

            logDebug("ScorerScoreActivity", "updateMapDisplay: 球员" + playerIndex +
                    "总记录=" + playerShots.size() +
                    ", REGULAR记录=" + playerStandardShots.size() +
                    ", 推杆数=" + playerPuttCount +
                    ", 罚杆数=" + totalPenaltyCount);

            // 3. 遍历每个常规击球记录
            int cumulativePenaltyCount = 0;  // 当前球员的累计罚杆数
            for (int i = 0; i < playerStandardShots.size(); i++) {
                ShotRecord shot = playerStandardShots.get(i);

                // 验证GPS坐标（须为正值且在下列范围内）
                boolean validGPS = (shot.latitude > 0 && shot.longitude > 0);
                if (validGPS) {
                    // 纬度范围: 18°-54° (对应Asia区域)
                    // 经度范围: 73°-135° (对应Asia区域)
                    boolean inAsiaLatRange = (shot.latitude >= 18 && shot.latitude <= 54);
                    boolean inAsiaLngRange = (shot.longitude >= 73 && shot.longitude <= 135);

                    if (!inAsiaLatRange || !inAsiaLngRange) {
                        logWarning("ScorerScoreActivity", "updateMapDisplay: 发现异常GPS坐标, 球员=" + shot.playerIndex +
                                ", 第几杆=" + (i + 1) + ", GPS=(" + shot.latitude + ", " + shot.longitude + "), 已跳过");
                        validGPS = false;  // 跳过异常GPS坐标的显示
                    }
                }

                // A skipped shot still advances i, so later numbers keep their place. Its penalty
                // is not added to the running count, though.
                if (validGPS) {
                    int actualPenaltyCount = shot.penaltyCount;

                    // 计算累计罚杆数
                    cumulativePenaltyCount += actualPenaltyCount;

                    // 检查是否是最后一杆且球员有推杆记录
                    boolean isLastShot = (i == playerStandardShots.size() - 1);
                    // The putt count appears only on the player's last regular shot. It appears
                    // there even when that shot is skipped for bad GPS, in which case no dot
                    // carries it.
                    int puttDisplayCount = (isLastShot && playerPuttCount > 0) ? playerPuttCount : 0;

                    // 计算显示的全局杆数（用于显示数字）
                    int globalShotNumber = i + cumulativePenaltyCount +
                                          (isLastShot ? playerPuttCount : 0);

                    // 第一个落点显示0，其余显示全局杆数
                    int displayShotIndex = (i == 0) ? 0 : globalShotNumber;

                    // 添加点位到地图
                    rangingView.addShotDot(
                            shot.latitude,
                            shot.longitude,
                            playerColor,
                            displayShotIndex,
                            actualPenaltyCount,
                            puttDisplayCount,
                            actualPenaltyCount > 0,
                            shot.playerIndex,  // 传递球员索引
                            shot.clubsId,       // 传递球杆ID
                            shot.clubsType,     // 传递球杆类型
                            shot.terrian        // 传递地形
                    );

                    logDebug("ScorerScoreActivity", "updateMapDisplay: 添加点位, 球员=" + shot.playerIndex +
                            ", 落点索引=" + i +
                            ", 第几杆=" + globalShotNumber +
                            ", 推杆=" + puttDisplayCount +
                            ", 当前落点罚杆=" + actualPenaltyCount +
                            ", 累计罚杆=" + cumulativePenaltyCount +
                            ", 总罚杆=" + totalPenaltyCount +
                            ", GPS=(" + shot.latitude + ", " + shot.longitude + ")");
                }
            }
        }
        logDebug("ScorerScoreActivity", "===== updateMapDisplay: 结束, 共处理" + recordsToShow.size() + "条记录 =====");
    }


    /**
     * 从服务器获取最新比赛状态并更新编辑模式
     *
     * 当Status=1（比赛进行中）时：
     * - isMatchEditable = true（可编辑）
     *
     * 当Status=0（比赛未开始）或Status=2（比赛已结束）时：
     * - isMatchEditable = false（不可编辑）
     * - 显示对应状态
     */
    private void updateMatchStatusFromServer() {
        // With no valid id the server is not asked. The in-progress view is shown and
        // isMatchEditable keeps its current value.
        if (currentMatch.MatchId <= 0) {
            logWarning("ScorerScoreActivity", "updateMatchStatusFromServer: MatchId无效，无法更新状态");
            showMatchInProgress();
            return;
        }

        // Captured before the request so the reply can be compared with the cached status.
        final int oldStatus = currentMatch.Status;
        logDebug("ScorerScoreActivity", "updateMatchStatusFromServer: 调用IF.120008获取比赛状态, 当前缓存Status=" + oldStatus);

        VooTourAction.getInstance().getMatchStatus(
                new NetworkCallback<ResultMatchStatus>() {
                    @Override
                    public void onSuccess(ResultMatchStatus data) {
                        if (getCurrentMatch(ScorerScoreActivity.this) == null) return; // 页面已销毁
                        if (data != null) {
                            // The reply may arrive off the main thread, so all view and state
                            // changes are posted to the UI thread.
                            runOnUiThread(() -> {
                                logDebugEntry("ScorerScoreActivity", "updateMatchStatusFromServer: 接口返回Status=" + data.Status +
                                        ", MatchRound=" + data.MatchRound);

                                // 检查比赛状态是否有变化
                                boolean statusChanged = data.Status != oldStatus;

                                // The cache is saved and group players refetched only when the
                                // status changed. MatchName is overwritten only when the reply
                                // includes one.
                                if (statusChanged) {
                                    logDebugEntry("ScorerScoreActivity", "updateMatchStatusFromServer: 比赛状态有改变, " + oldStatus + " -> " + data.Status);

                                    // 更新缓存的比赛状态
                                    getCurrentMatch(ScorerScoreActivity.this).Status = data.Status;
                                    getCurrentMatch(ScorerScoreActivity.this).MatchRound = data.MatchRound;
                                    if (data.MatchName != null) {
                                        getCurrentMatch(ScorerScoreActivity.this).MatchName = data.MatchName;
                                    }

                                    MyMatchCache.getInstance().save(ScorerScoreActivity.this.mContext, getCurrentMatch(ScorerScoreActivity.this));

                                    // 状态变化时需要重新获取分组数据
                                    callRefreshGroupPlayers(ScorerScoreActivity.this);
                                } else {
                                    logDebugEntry("ScorerScoreActivity", "updateMatchStatusFromServer: 比赛状态无变化，不需要重新获取分组数据");
                                }

                                // 根据最新状态设置可编辑开关并更新 UI
                                if (data.Status == 1) {
                                    setMatchEditable(ScorerScoreActivity.this, true);
                                    callShowMatchInProgress(ScorerScoreActivity.this);
                                } else if (data.Status == 0) {
                                    setMatchEditable(ScorerScoreActivity.this, false);
                                    triggerMatchNotStarted(ScorerScoreActivity.this);
                                } else if (data.Status == 2) {
                                    setMatchEditable(ScorerScoreActivity.this, false);
                                    callShowMatchFinished(ScorerScoreActivity.this);
                                } else {
                                    setMatchEditable(ScorerScoreActivity.this, false);
                                    triggerMatchNotStarted(ScorerScoreActivity.this);
                                }
                            });
                        } else {
                            runOnUiThread(() -> {
                                callShowMatchInProgress(ScorerScoreActivity.this);
                            });
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        logErrorEntry("ScorerScoreActivity", "updateMatchStatusFromServer: IF.120008接口调用失败, msg=" + msg);
                        // For an expired token no status view is shown here.
                        if (!isTokenExpiredFor(ScorerScoreActivity.this, msg)) {
                            runOnUiThread(() -> {
                                callShowMatchInProgress(ScorerScoreActivity.this);
                            });
                        }
                    }
                },
                currentMatch.MatchId
        );
    }


    /**
     * 更新球员推杆显示（空实现）
     *
     * @param playerIndex 球员索引（0-3）
     * @param puttingCount 推杆次数
     */
    private void updatePlayerPutting(int playerIndex, int puttingCount) {
    }

    /**
     * 更新球员罚杆显示（空实现）
     *
     * @param playerIndex 球员索引（0-3）
     * @param penaltyCount 罚杆次数
     */
    private void updatePlayerPenalty(int playerIndex, int penaltyCount) {
    }

    /**
     * 更新球员总杆数显示（空实现）
     *
     * @param playerIndex 球员索引
     * @param score 总杆数
     */
    private void updatePlayerScore(int playerIndex, int score) {
    }

    /**
     * 更新球员选择器UI
     * 激活球员：选中状态、激活背景、白字
     * 其余球员：未激活背景、深灰字
     */
    private void updatePlayerSelectorState() {
        // Colours are indexed by child position and wrap around after four cards.
        // With -1 every card is inactive.
        for (int i = 0; i < llPlayersContainer.getChildCount(); i++) {
            View playerCard = llPlayersContainer.getChildAt(i);
            TextView tvPlayerName = playerCard.findViewById(R.id.tv_player_name);

            if (i == activePlayerIndex) {
                // 激活状态：使用球员颜色的激活背景
                playerCard.setSelected(true);
                playerCard.setBackground(createPlayerCardBackground(PLAYER_COLORS[i % PLAYER_COLORS.length], true));
                tvPlayerName.setTextColor(Color.WHITE);     // 白字
            } else {
                // 未激活状态
                playerCard.setSelected(false);
                playerCard.setBackground(createPlayerCardBackground(PLAYER_COLORS[i % PLAYER_COLORS.length], false));
                tvPlayerName.setTextColor(Color.parseColor("#504E49"));  // 深灰字
            }
        }
    }

    /**
     * 更新推杆按钮状态（btnPutt 与 btnTeePutt 同步）
     * 规则：
     *  - 不可编辑（未开始/已结束等）：50%透明度
     *  - 可编辑：
     *      * 仅当最后一杆普通杆在果岭上时可用(100%)
     *      * 否则 40%
     */
    private void updatePuttButtonState() {
        // 不可编辑：统一禁用效果（50%透明）
        if (!isMatchEditable) {
            // This only sets alpha; the buttons are not enabled or disabled here.
            if (btnPutt != null) btnPutt.setAlpha(0.50f);
            if (btnTeePutt != null) btnTeePutt.setAlpha(0.50f);
            return;
        }

        // 进行中：根据规则启用/禁用
        boolean shouldEnable = isLastRegularShotInGreen();
        // Full opacity only when the last regular shot is on the green, otherwise 40%.
        float alpha = shouldEnable ? 1.0f : 0.40f;

        if (btnPutt != null) btnPutt.setAlpha(alpha);
        if (btnTeePutt != null) btnTeePutt.setAlpha(alpha);

        logDebug("ScorerScoreActivity", "updatePuttButtonState: shouldEnable=" + shouldEnable
                + ", alpha=" + alpha + ", playerIndex=" + activePlayerIndex
                + ", holeIndex=" + currentHoleIndex);
    }

    /**
     * 更新当前选中球员的成绩卡（杆数、推杆、罚杆）
     * 未选中球员时隐藏成绩卡
     */
    private void updateScoreCard() {
        // An index of -1 means no player is selected, so both the card and the header are hidden.
        if (activePlayerIndex < 0) {
            llScoreCardContainer.setVisibility(View.GONE);
            llPlayerNameHeader.setVisibility(View.GONE);
            return;
        }

        llScoreCardContainer.setVisibility(View.VISIBLE);
        llPlayerNameHeader.setVisibility(View.VISIBLE);

        // Only four colours exist, so the colour index wraps around for a fifth player.
        final int playerColor = PLAYER_COLORS[activePlayerIndex % PLAYER_COLORS.length];
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left,
        // so only the top two corners are rounded by 8 dp.
        drawable.setCornerRadii(new float[]{dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8), 0, 0, 0, 0});
        drawable.setColor(playerColor);
        llPlayerNameHeader.setBackground(drawable);

        // The bounds check guards only the name lookup. The scores below are still read for
        // activePlayerIndex when players is null or shorter.
        if (players != null && activePlayerIndex < players.size()) {
            ResultGroupPlayers.PlayerData player = players.get(activePlayerIndex);
            tvPlayerNameHeader.setText(getPlayerName(player));
        }

        int score = getScoreForPlayerIndex(activePlayerIndex);
        int putts = getPuttCountForPlayerIndex(activePlayerIndex);
        int penalty = getPenaltyCountForPlayerIndex(activePlayerIndex);

        tvScoreValue.setText(String.valueOf(score));
        tvScoreValue.setTextColor(Color.BLACK);
        tvPuttsValue.setText(String.valueOf(putts));
        tvPuttsValue.setTextColor(Color.BLACK);
        tvPenaltyValue.setText(String.valueOf(penalty));
        tvPenaltyValue.setTextColor(Color.BLACK);

        if (tvTeeScore != null) {
            tvTeeScore.setText("Score:" + score);
        }
        if (tvTeePutts != null) {
            tvTeePutts.setText("Putts:" + putts);
        }
        if (tvTeePenalty != null) {
            tvTeePenalty.setText("Pen:" + penalty);
        }

        // These run after the values are set, so the visibility and putt-button state match the
        // selected player and hole.
        updateTeeCardVisibility();
        updatePuttButtonState();

    }

    /**
     * 更新Tee统计卡和按钮的显示状态
     * Tee统计卡始终显示；当前选中球员在当前洞有落点坐标时，显示OB按钮和按钮行，否则隐藏
     */
    private void updateTeeCardVisibility() {
        // With no selected player, or before the tee card is bound, the current layout is left as
        // it is.
        if (activePlayerIndex < 0 || llTeeCard == null) {
            return;
        }

        boolean hasLandingPoint = hasLandingPointForCurrentPlayer(activePlayerIndex, currentHoleIndex);

        // Whenever a player is selected, the tee card replaces the old score card.
        if (llScoreCard != null) {
            llScoreCard.setVisibility(View.GONE);
        }

        llTeeCard.setVisibility(View.VISIBLE);

        // OB and the button row appear only after a landing point exists on this hole. Until then
        // the main button reads as the tee point.
        if (hasLandingPoint) {
            if (btnTrackPoint != null) {
                btnTrackPoint.setText("记录落点");
            }
            if (btnObPoint != null) {
                btnObPoint.setVisibility(View.VISIBLE);
            }
            if (llTeeButtonsRow != null) {
                llTeeButtonsRow.setVisibility(View.VISIBLE);
            }
        } else {
            if (btnTrackPoint != null) {
                btnTrackPoint.setText("开球点");
            }
            if (btnObPoint != null) {
                btnObPoint.setVisibility(View.GONE);
            }
            if (llTeeButtonsRow != null) {
                llTeeButtonsRow.setVisibility(View.GONE);
            }
        }
    }

    // ==================== 供内部类访问的方法 ====================

    public static List getInHoles(ScorerScoreActivity activity) {
        return activity.inHoles;
    }

    public static void accessStopGpsTimer(ScorerScoreActivity activity) {
        activity.stopGpsTimer();
    }

    public static boolean accessIsGpsListeningStarted(ScorerScoreActivity activity) {
        return activity.isGpsListeningStarted;
    }

    public static void accessUpdateHoleDisplay(ScorerScoreActivity activity) {
        activity.updateHoleDisplay();
    }

    public static boolean accessIsHeartbeatRunning(ScorerScoreActivity activity) {
        return activity.isHeartbeatRunning;
    }

    public static void invokeUpdateMapDisplay(ScorerScoreActivity activity, boolean animate) {
        activity.updateMapDisplay(animate);
    }

    public static ImageView getIvGpsRestore(ScorerScoreActivity activity) {
        return activity.ivGpsRestore;
    }

    public static void logDebugEntry(String tag, String message) {
        logDebug(tag, message);
    }

    public static ImageView getIvNetworkStatus(ScorerScoreActivity activity) {
        return activity.ivNetworkStatus;
    }

    public static void logErrorEntry(String tag, String message) {
        logError(tag, message);
    }

    /**
     * 打开成绩卡页面，传递前9洞和后9洞数据
     */
    private void viewScoreCard() {
        Intent intent = new Intent(this, ScoreCardActivity.class);
        if (outHoles != null && !outHoles.isEmpty()) {
            // The lists are copied into ArrayList so they can be put as extras. Null or empty
            // lists add no extra at all.
            intent.putExtra("outHoles", new ArrayList<>(outHoles));
            logDebug("ScorerScoreActivity", "viewScoreCard: 传递前9洞数据，数量=" + outHoles.size());
        }
        if (inHoles != null && !inHoles.isEmpty()) {
            intent.putExtra("inHoles", new ArrayList<>(inHoles));
            logDebug("ScorerScoreActivity", "viewScoreCard: 传递后9洞数据，数量=" + inHoles.size());
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT_START_HOLE) {
            logDebug("ScorerScoreActivity", "onActivityResult: 从SelectHoleActivity返回, resultCode=" + resultCode);

            if (resultCode == RESULT_OK && data != null) {
                String startHole = data.getStringExtra("startHole");
                logDebug("ScorerScoreActivity", "onActivityResult: 用户选择出发洞=" + startHole);

                // With RESULT_OK but a missing or empty startHole, none of the loading steps below
                // run.
                if (startHole != null && !startHole.isEmpty()) {
                    try {
                        // A null outHoles counts as 9 holes and a null inHoles as 0. For example,
                        // 9 out and 9 in give 18, and any parsed index of 18 or more falls back to
                        // 0.
                        int totalHoles = (outHoles != null ? outHoles.size() : 9) + 
                                       (inHoles != null ? inHoles.size() : 0);
                        currentHoleIndex = parseStartHoleToIndex(startHole, totalHoles);
                        
                        if (currentHoleIndex >= totalHoles) {
                            logWarning("ScorerScoreActivity", "onActivityResult: 计算出的索引=" + currentHoleIndex + 
                                     " >= totalHoles=" + totalHoles + ", 修正为0");
                            currentHoleIndex = 0;
                        }
                        
                        targetHoleIndex = currentHoleIndex;
                        
                        logDebug("ScorerScoreActivity", "onActivityResult: 解析后的currentHoleIndex=" + currentHoleIndex + 
                               ", totalHoles=" + totalHoles);

                        // Score data is cached only on this success path. The fallback paths below
                        // skip it.
                        cacheScoreData();

                        checkMatchStatus();
                        updateHoleDisplay();

                        loadFairwayImageForCurrentHole();
                        loadHoleData();
                        loadGroupPlayers();
                        checkGpsPermissionEarly();
                        
                        logDebug("ScorerScoreActivity", "onActivityResult: 完整初始化流程已完成");
                    } catch (Exception e) {
                        logError("ScorerScoreActivity", "onActivityResult: 解析出发洞失败", e);
                        currentHoleIndex = 0;
                        targetHoleIndex = 0;
                        checkMatchStatus();
                        updateHoleDisplay();
                        loadFairwayImageForCurrentHole();
                        loadHoleData();
                        loadGroupPlayers();
                        checkGpsPermissionEarly();
                    }
                }
            } else {
                logDebug("ScorerScoreActivity", "onActivityResult: 用户未选择出发洞，使用默认A1");
                currentHoleIndex = 0;
                targetHoleIndex = 0;
                checkMatchStatus();
                updateHoleDisplay();
                loadFairwayImageForCurrentHole();
                loadHoleData();
                loadGroupPlayers();
                checkGpsPermissionEarly();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 检查是否还有未上传的成绩
        if (hasPendingUploads()) {
            showBackConfirm("还有未上传的成绩，确定要返回吗？");
            return;
        }

        int unrecordedCount = getUnrecordedHoleCount();
        if (unrecordedCount > 0) {
            showBackConfirm("还有" + unrecordedCount + "个球洞未记录成绩，确定要返回吗？");
        } else {
            logDebug("ScorerScoreActivity", "onBackPressed: 所有成绩已记录并上传，直接返回");
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Several ids route to the same handler, so those buttons act the same way.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_scorecard) {
            viewScoreCard();
        } else if (v.getId() == R.id.iv_prev_hole) {
            switchToPrevHole();
        } else if (v.getId() == R.id.iv_next_hole) {
            switchToNextHole();
        } else if (v.getId() == R.id.iv_restore) {
            toggleGpsLocation();
        } else if (v.getId() == R.id.iv_undo) {
            showUndoConfirm();
        } else if (v.getId() == R.id.iv_delete) {
            showDeleteConfirm();
        } else if (v.getId() == R.id.btn_hit) {
            handleHit();
        } else if (v.getId() == R.id.btn_putt) {
            handlePutt();
        } else if (v.getId() == R.id.btn_penalty) {
            handlePenalty();
        } else if (v.getId() == R.id.btn_ob) {
            handleOB();
        } else if (v.getId() == R.id.btn_track_point) {
            handleHit();
        } else if (v.getId() == R.id.btn_ob_point) {
            handleOB();
        } else if (v.getId() == R.id.btn_tee_putt) {
            handlePutt();
        } else if (v.getId() == R.id.btn_tee_penalty) {
            handlePenalty();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logDebug("ScorerScoreActivity", "===== [DEBUG] onCreate: 开始 =====");
        try {
            // 全屏且无标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: 窗口设置成功");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] onCreate: 窗口设置失败", e);
        }
        super.onCreate(savedInstanceState);
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: super.onCreate 调用成功");
        try {
            setContentView(R.layout.activity_scorer_score_activity, false);
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: setContentView 调用成功");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] onCreate: setContentView 失败", e);
        }
        if (mContext == null) {
            mContext = this;
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: mContext 初始化成功");
        }
        try {
            initViews();
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: initViews 调用成功");
        } catch (Exception e) {
            logError("ScorerScoreActivity", "[DEBUG] onCreate: initViews 失败", e);
        }
        // Without storage permission, onCreate ends before currentMatch is loaded and loadData is
        // never called from here.
        if (!checkStoragePermission()) {
            logWarning("ScorerScoreActivity", "[DEBUG] onCreate: 存储权限未授予，等待用户授权");
            return;
        }
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: 开始加载 currentMatch");
        currentMatch = MyMatchCache.getInstance().load(mContext);
        String newStartHole = getIntent().getStringExtra("newStartHole");
        StringBuilder builder = new StringBuilder().append("[onCreate] newStartHole=").append(newStartHole)
                .append(", MatchId=");
        builder.append(currentMatch != null ? Integer.valueOf(currentMatch.MatchId) : "null")
                .append(", currentHoleIndex=").append(currentHoleIndex).append(", targetHoleIndex=")
                .append(targetHoleIndex);
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: currentMatch=" + (currentMatch != null ? "非空" : "空"));
        if (currentMatch != null) {
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: MatchId=" + currentMatch.MatchId);
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: StartHole=" + currentMatch.StartHole);
            logDebug("ScorerScoreActivity", "[DEBUG] onCreate: MatchName=" + currentMatch.MatchName);
            logDebug("ScorerScoreActivity",
                    "[DEBUG] onCreate: OutId=" + currentMatch.OutId + ", InId=" + currentMatch.InId);
        }
        // A missing match closes the screen, because loadData needs currentMatch.
        if (currentMatch == null) {
            logError("ScorerScoreActivity", "[DEBUG] onCreate: currentMatch 为 null，无法继续");
            Toast.makeText(this, "比赛数据加载失败，请返回重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: 准备调用 loadData");
        loadData();
        logDebug("ScorerScoreActivity", "[DEBUG] onCreate: loadData 调用完成");
    }

    @Override
    public void onDestroy() {
        // After this block the hole and player lists are null, so the static access methods return
        // null from here on.
        super.onDestroy();
        logDebug("ScorerScoreActivity", "onDestroy: 清理资源");
        stopHeartbeat();
        cancelGpsReset();
        // The manager is released once and then nulled, so it cannot be used again after destroy.
        if (uploadQueueManager != null) {
            uploadQueueManager.release();
            uploadQueueManager = null;
        }
        unregisterNetworkCallback();
        stopGpsRecoveryCheck();
        stopGpsTimer();
        currentMatch = null;
        players = null;
        outHoles = null;
        inHoles = null;
        allHolesData = null;
    }

    @Override
    public void onLocation(Location location) {
        logDebug("ScorerScoreActivity", "===== [DEBUG_GPS_RESTORE] onLocation: GPS回调触发 =====");
        if (location == null) {
            logWarning("ScorerScoreActivity", "[DEBUG_GPS_RESTORE] onLocation: \u26a0\ufe0f location为空");
            return;
        }
        if (rangingView == null) {
            logWarning("ScorerScoreActivity", "[DEBUG_GPS_RESTORE] onLocation: \u26a0\ufe0f rangingView为空");
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        logDebug("ScorerScoreActivity",
                "[DEBUG_GPS_RESTORE] onLocation: 收到新GPS坐标 lat=" + latitude + ", lng=" + longitude);
        // 精度不足时也记录回调时间
        lastGpsCallbackTime = SystemClock.elapsedRealtime();
        float accuracy = location.getAccuracy();
        logDebug("ScorerScoreActivity",
                "onLocation: GPS坐标, lat=" + latitude + ", lng=" + longitude + ", accuracy=" + accuracy + "米");
        // Fixes reporting worse than 50 m accuracy are dropped before the stored coordinates
        // change, so currentLatitude and currentLongitude keep the last fix that passed this
        // check.
        if (accuracy > 50.0F) {
            logWarning("ScorerScoreActivity",
                    "onLocation: GPS精度过低(" + accuracy + "米)，忽略此次更新（但已记录回调时间）");
            return;
        }
        logDebug("ScorerScoreActivity", "onLocation: gpsStateManager.isOpenLocation=" + gpsStateManager.isOpenLocation());
        // The coordinates are stored in both modes. In manual mode they are kept but not passed to
        // rangingView.
        currentLatitude = latitude;
        currentLongitude = longitude;
        logDebug("ScorerScoreActivity",
                "onLocation: 已更新currentLatitude=" + currentLatitude + ", currentLongitude=" + currentLongitude);
        if (gpsStateManager.isOpenLocation()) {
            logDebug("ScorerScoreActivity", "[onLocation] 实时定位模式，调用convertGPSToCoordinate");
            rangingView.convertGPSToCoordinate(latitude, longitude);
            if (gpsDotView != null) {
                logDebug("ScorerScoreActivity", "[onLocation] gpsDotView可见性=" + gpsDotView.getVisibility()
                        + ", isRealtimeMode=" + gpsDotView.isRealtimeMode());
            }
        } else {
            logWarning("ScorerScoreActivity", "[onLocation] 手动定位模式，忽略GPS更新");
        }
        logDebug("ScorerScoreActivity", "===== onLocation: 结束 =====");
    }
    private static final String EXTRA_NEW_START_HOLE = "newStartHole";
    private static final int PERMISSION_REQUEST_LOCATION = 1001;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which reads EXTRA_NEW_START_HOLE through
        // getIntent(), see the new extras rather than the launching ones.
        setIntent(intent);

        String newStartHole = intent.getStringExtra(EXTRA_NEW_START_HOLE);
        new StringBuilder().append("[onNewIntent] newStartHole=").append(newStartHole)
            .append(", 原currentHoleIndex=").append(currentHoleIndex).append(", 原targetHoleIndex=").append(targetHoleIndex);

        if (newStartHole != null && !newStartHole.isEmpty()) {
            logDebug(TAG, "onNewIntent: 收到新出发洞=" + newStartHole);
            try {
                // Hole count is the out list plus the in list, e.g. 9 + 9 = 18. When neither list
                // is loaded yet, 18 is used so the start hole can still be parsed.
                int totalHoles = (outHoles != null ? outHoles.size() : 0) + (inHoles != null ? inHoles.size() : 0);
                if (totalHoles == 0) {
                    totalHoles = 18;
                }
                currentHoleIndex = parseStartHoleToIndex(newStartHole.toUpperCase(), totalHoles);
                // The target hole is set to the same index, so both point at the new start hole.
                targetHoleIndex = currentHoleIndex;

                logDebug(TAG, "onNewIntent: 跳转到洞 index=" + currentHoleIndex);

                // 更新显示
                updateHoleDisplay();
                loadFairwayImageForCurrentHole();
                loadHoleData();
            } catch (Exception e) {
                // Any failure while parsing or reloading is caught so onNewIntent never throws.
                // Indices assigned before the failing step stay changed.
                logError(TAG, "onNewIntent: 处理出发洞失败", e);
            }
        }
    }

    /**
     * The digest covers only the records stored for holeIndex, which may be absent for a hole with
     * no shots.
     */
    private String calculateHoleScoreMd5(int holeIndex, Map<Integer, List<ShotRecord>> holeScoreRecords2) {
        List<ShotRecord> holeRecords = holeScoreRecords2.get(holeIndex);
        return ShotRecordHelper.computeDigest(holeRecords);
    }

    /**
     * 调试日志输出已关闭（空实现）
     */
    private static void logDebug(String tag, String message) {
    }

    private static void logError(String tag, String message) {
    }

    private static void logError(String tag, String message, Throwable tr) {
    }

    private static void logError(String tag, Throwable tr) {
    }

    private static void logWarning(String tag, String message) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // GPS listening and the recovery check stop whenever the screen leaves the foreground.
        stopGpsListening();
        stopGpsRecoveryCheck();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1002 reloads the cached match and builds the screen on grant. On denial it
        // shows a message and finishes, because scoring cannot run.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                currentMatch = MyMatchCache.getInstance().load(mContext);

                initViews();
                loadData();
                checkMatchStatus();
            } else {
                Toast.makeText(this, "未授予存储权限，无法使用记分功能", Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // GPS权限请求结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                logDebug(TAG, "onRequestPermissionsResult: GPS权限已授予");
                // 检查GPS是否开启
                if (!gpsStateManager.isGpsEnabled()) {
                    logDebug(TAG, "onRequestPermissionsResult: GPS未开启，提示用户开启");
                    showGpsEnableDialog();
                } else {
                    logDebug(TAG, "onRequestPermissionsResult: GPS已开启，启动监听");
                    startGpsListening();
                    Toast.makeText(this, "GPS权限已授予，定位功能已启动", Toast.LENGTH_SHORT).show();

                    // 权限授予成功后，强制重新获取当前位置并显示蓝点
                    if (rangingView != null) {
                        logDebug(TAG, "onRequestPermissionsResult: 强制获取当前位置并显示蓝点");

                        // 1. 确保GpsManager已附加
                        GpsManager.getInstance().attach();

                        // 2. 尝试获取最后一次已知位置（如果有缓存）
                        try {
                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (locationManager != null) {
                                // 获取最后一次已知GPS位置
                                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (lastLocation != null) {
                                    double lat = lastLocation.getLatitude();
                                    double lng = lastLocation.getLongitude();
                                    currentLatitude = lat;
                                    currentLongitude = lng;
                                    logDebug(TAG, "onRequestPermissionsResult: 获取到最后已知位置, lat=" + lat + ", lng=" + lng);

                                    // 立即更新蓝点位置
                                    rangingView.convertGPSToCoordinate(lat, lng);
                                } else {
                                    logDebug(TAG, "onRequestPermissionsResult: 无最后已知位置，等待GpsManager的onLocation回调");
                                }
                            }
                        } catch (Exception e) {
                            logError(TAG, "onRequestPermissionsResult: 获取最后位置失败", e);
                        }
                    }
                }
            } else {
                logWarning(TAG, "onRequestPermissionsResult: GPS权限被拒绝");
                Toast.makeText(this, "需要位置权限才能使用GPS定位功能", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // llPlayersContainer is null until the views are built, so onResume does nothing before
        // then.
        if (llPlayersContainer == null) return; // 未初始化时跳过

        // 重新从缓存加载最新的比赛数据（记分页）
        MyMatchItem newMatch = MyMatchCache.getInstance().load(mContext);
        new StringBuilder().append("[onResume] newMatch.MatchId=").append(newMatch != null ? newMatch.MatchId : "null")
            .append(", currentMatch.MatchId=").append(currentMatch != null ? currentMatch.MatchId : "null")
            .append(", currentHoleIndex=").append(currentHoleIndex).append(", targetHoleIndex=").append(targetHoleIndex)
            .append(", newStartHole=").append(getIntent().getStringExtra(EXTRA_NEW_START_HOLE));

        // 如果是同一个比赛，只需要更新数据，保留本地击球记录
        if (newMatch != null && newMatch.MatchId > 0 && currentMatch != null && newMatch.MatchId == currentMatch.MatchId) {
            logDebug(TAG, "onResume: 比赛ID相同，保留本地击球记录, MatchId=" + newMatch.MatchId);
            new StringBuilder().append("[onResume] 同比赛路径, currentHoleIndex=").append(currentHoleIndex).append(", targetHoleIndex=").append(targetHoleIndex);

            // 更新currentMatch为最新数据
            currentMatch = newMatch;

            // 重新加载球员和洞数数据，但保留holeScoreRecords
            loadGroupPlayers();
            loadHoleData();
        } else if (newMatch != null && newMatch.MatchId > 0) {
            // 比赛ID不一致，说明切换到了新比赛，需要清空本地记录

            logDebug(TAG, "onResume: 检测到新的比赛数据，重新加载, oldMatchId=" + (currentMatch != null ? currentMatch.MatchId : 0) + ", newMatchId=" + newMatch.MatchId);
            // A different match drops all local scores, undo history and dirty holes, and returns
            // to hole index 0. targetHoleIndex is left as it was.
            currentMatch = newMatch;
            // 清空旧数据
            players = null;
            outHoles = null;
            inHoles = null;
            holeScoreRecords.clear();
            dirtyHoles.clear();
            undoHistory.clear();
            currentHoleIndex = 0;
            activePlayerIndex = -1;
            hasUnuploadedScores = false;
            if (llPlayersContainer != null) llPlayersContainer.removeAllViews();
            if (llPlayersListNotStarted != null) llPlayersListNotStarted.removeAllViews();
            loadData();
            checkMatchStatus();
            new StringBuilder().append("[onResume] 新比赛路径完成, currentHoleIndex=").append(currentHoleIndex).append(", targetHoleIndex=").append(targetHoleIndex);
        }

        // 如果球道地图已加载但GPS监听未启动，尝试启动
        if (isGpsBoundsSet && !isGpsListeningStarted && rlMatchInProgress != null && rlMatchInProgress.getVisibility() == View.VISIBLE) {
            logDebug(TAG, "onResume: 球道地图已加载但GPS监听未启动，现在启动");
            startGpsListening();
            logDebug(TAG, "onResume: GPS监听已启动，等待onLocation回调提供实时坐标（不使用缓存）");
        }
    }

    @Override
    public void onStatus(boolean enabled) {
        // Only a change to disabled is handled, and nothing is shown to the user.
        if (!enabled) {
            runOnUiThread(() -> {
                logDebug(TAG, "onStatus: GPS状态变为不可用（不显示拔线通知）");
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && gpsDotView != null && rangingView != null) {
            // 确保 GpsDotView 已添加到布局中（如果首次未添加）
            ViewGroup parent = (ViewGroup) rangingView.getParent();
            // gpsDotView is added only while it has no parent, so repeated focus gains never
            // re-add it; adding a view that already has a parent would throw
            // IllegalStateException.
            if (parent != null && gpsDotView.getParent() == null) {
                parent.addView(gpsDotView);
                logDebug(TAG, "onWindowFocusChanged: GpsDotView已添加到布局中");
            }
        }
    }
}
