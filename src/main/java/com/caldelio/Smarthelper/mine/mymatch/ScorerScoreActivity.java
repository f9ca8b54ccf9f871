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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// 记分员记分界面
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
     * Key is the hole index. The map is concurrent, but each hole's list is a plain ArrayList
     * shared with background checks.
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();  // 当前各球洞的每个选手的挥杆记录（Key: 球洞索引, Value: 该洞所有选手的挥杆记录）
    private List<ShotRecord> undoHistory = new ArrayList<>();   // 撤销历史
    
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

        btnNetworkTest.setOnClickListener(v -> onNetworkTestButtonClick(v));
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
        RoundedRectImageView ivAvatar = playerView.findViewById(R.id.iv_avatar);
        ivAvatar.setCornerRadius(dpToPx(18)); // 圆角半径18dp

        // 姓名
        TextView tvName = playerView.findViewById(R.id.tv_name);

        // ✅ Mark按钮（未使用）
        playerView.findViewById(R.id.btn_mark);

        // 设置姓名
        tvName.setText(displayStringName);
        // ✅ 选手名称完成布局后再处理
        tvName.post(() -> onPlayerNameLaidOut(tvName, displayStringName));
        
        // 设置卡片背景颜色（按颜色索引）
        if (see < PLAYER_COLORS.length) {
            // Only four colours exist. From index 4 up, the card keeps the background from its
            // layout.
            playerView.setBackground(createPlayerCardBackground(PLAYER_COLORS[see], false));
        }

        // 加载头像
        if (imageUrl != null && !imageUrl.isEmpty()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .D(R.drawable.user_icon_newer)
                    .B(R.drawable.user_icon_newer)
                    .C(R.drawable.user_icon_newer)
                    .v(true)
                    .w(true)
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
            playerView.setOnClickListener(this::onPlayerCardClick);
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

        // This copies the map only. The per-hole lists are the same objects the UI thread keeps
        // adding to.
        Map<Integer, List<ShotRecord>> recordsSnapshot = new HashMap<>(holeScoreRecords);

        new Thread(() -> {
            checkDirtyHolesMd5(dirtyHolesCopy, recordsSnapshot);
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
}
