package com.caldelio.Smarthelper.mine.mymatch;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.GpsManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import app.util.GeoUtils;

/**
 * Scorer screen that switches between a not-started and an in-progress layout. It keeps each
 * hole's shots in holeScoreRecords and receives location updates as a GpsManager.LocationCallback.
 */
public class ScorerScoreActivity extends BaseA implements GpsManager.LocationCallback {
    private static final String TAG = "ScorerScoreActivity";

    private List<Hole> allHolesData = new ArrayList<>();

    private int currentHoleIndex = 0;
    
    // 记录用户确认的目标洞号索引（StartHole），-1 表示未确认
    private int targetHoleIndex = -1;

    /**
     * -1 means no player is selected. isLastRegularShotInGreen treats that as a reason to show the
     * confirmation.
     */
    private int activePlayerIndex = -1;
    /**
     * Keyed by hole index, the same 0-based index as currentHoleIndex. Each list mixes records
     * from all players, told apart by playerIndex.
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();

    private MyMatchItem currentMatch;
    private List<ResultGroupPlayers.PlayerData> players;

    private GpsStateManager gpsStateManager;

    // 上传队列管理器
    private UploadQueueManager uploadQueueManager;

    // UI
    private RelativeLayout rlMatchNotStarted;
    private TextView tvDialogTitle;
    private TextView tvMatchName;
    private TextView tvCourseName;
    private LinearLayout llPlayersListNotStarted;
    private Button btnExitNotStarted;

    private RelativeLayout rlMatchInProgress;
    private ImageView ivBack;
    private ImageView ivNetworkStatus; // 网络状态指示器

    // 网络状态图标Drawable
    private Drawable drawableNetworkWarning;
    private Drawable drawableNetworkSuccess;
    private Drawable drawableNetworkEmpty;   // 初始状态图标


    private RelativeLayout rlHoleNavigation;
    private ImageView ivPrevHole;
    private ImageView ivNextHole;
    private TextView tvCurrentHole;
    private TextView tvParValue;
    private ImageView ivScorecard;
    private ScorerRangingView rangingView;

    private ImageView ivUndo;
    private ImageView ivDelete;
    private ImageView ivGpsRestore;

    private LinearLayout llPlayerSelector;
    private LinearLayout llPlayersContainer;
    private LinearLayout llActionButtonsWrapper;
    private LinearLayout llActionButtons;
    private android.widget.Button btnHit;
    private android.widget.Button btnPutt;
    private android.widget.Button btnPenalty;
    private android.widget.Button btnOB;
    private LinearLayout llScoreCardContainer;
    private LinearLayout llPlayerNameHeader;
    private TextView tvPlayerNameHeader;
    private LinearLayout llScoreCard;
    private TextView tvScoreValue;
    private TextView tvPuttsValue;
    private TextView tvPenaltyValue;
    private LinearLayout llTeeCard;
    private LinearLayout llTeeButtonsRow;
    private LinearLayout llScoreActionRow;
    private TextView tvTeeScore;
    private TextView tvTeePutts;
    private TextView tvTeePenalty;
    // 球道开球区按钮
    private android.widget.Button btnTrackPoint;
    // 球道OB按钮
    private android.widget.Button btnObPoint;
    private android.widget.Button btnTeePutt;
    private android.widget.Button btnTeePenalty;

    
    // 撤销确认界面
    private RelativeLayout rlUndoOverlay;
    private LinearLayout llUndoConfirm;
    private TextView tvUndoPlayerName;
    private TextView tvUndoActionType;
    private RelativeLayout rlSwipeUndo;
    private ImageView ivSwipeHandle;
    private ImageView ivUndoClose;
    
    // 右滑相关变量
    private float swipeStartX = 0;

    
    // 球洞视角 GPS 蓝点
    private GpsDotView gpsDotView;
    
    // 成功确认界面
    private RelativeLayout rlSuccessOverlay;
    private ImageView ivSuccessHit;
    private ImageView ivSuccessPutt;
    private ImageView ivSuccessPenalty;
    private TextView tvSuccessActionType;
    private Runnable hideSuccessRunnable;
    
    private RelativeLayout rlUndoSuccessOverlay;
    private TextView tvUndoSuccessPlayerName;
    private TextView tvUndoSuccessActionType;
    private Runnable hideUndoSuccessRunnable;

    // 记分卡数据（区分前9洞和后9洞）
    private List<ResultGroupPlayers.HoleData> outHoles; // 前9洞
    private List<ResultGroupPlayers.HoleData> inHoles;  // 后9洞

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
        // Listeners are attached before the network callback is registered and the heartbeat
        // starts, so they are in place before the first heartbeat or network event can reach them.
        uploadQueueManager = new UploadQueueManager(
                // 上传任务执行器
                this::runUploadTask,
                // 心跳发送器
                this::onHeartbeatCallback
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
        uploadQueueManager.setMd5UpdateListener((scgpId, md5) -> onMd5Updated(scgpId, md5));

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
        btnExitNotStarted.setOnClickListener(v -> onExitNotStartedClicked(v));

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
        hideSuccessRunnable = () -> onHideSuccess();
        
        // 撤销成功弹窗
        rlUndoSuccessOverlay = findViewById(R.id.rl_undo_success_overlay);
        tvUndoSuccessPlayerName = findViewById(R.id.tv_undo_success_player_name);
        tvUndoSuccessActionType = findViewById(R.id.tv_undo_success_action_type);
        hideUndoSuccessRunnable = () -> onHideUndoSuccess();
        
        // 关闭撤销按钮
        ivUndoClose.setOnClickListener(view -> onUndoCloseClicked(view));
        
        // 撤销弹框点击背景
        rlUndoOverlay.setOnClickListener(view -> onUndoOverlayClicked(view));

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
                    invokeStopGpsTimer(ScorerScoreActivity.this);
                    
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

}
