package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.drawer.PlayBallMDrawerF;
import com.caldelio.Smarthelper.playball.TeeAdapter;
import com.caldelio.Smarthelper.playball.group.data.GroupMatchDataManager;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchDialogHelper;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballGreenImageHandler;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerManager;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerPanelManager;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.record.PlayballWheelViewHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.score.PlayballScoreManager;
import com.caldelio.Smarthelper.playball.group.share.PlayballShareManagerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.voochat.weibo.post.MyGridView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.bean.ResultGroupMatch;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This suppresses the lint warning about inflating layouts with a null parent.
 */
@SuppressLint("InflateParams")
public class PlayballFairwayActivityV2 extends BaseActivity implements
        PlayballContext,
        PlayballGpsCoordinatorV2.GpsBridge,
        PlayballGpsCoordinatorV2.EventListener,
        PlayballFairwayMapManagerV2.MapCallback,
        PlayballHoleNavigatorV2.HoleCallback,
        PlayballRecordManagerV2.RecordCallback,
        PlayballUIManagerV2.UICallback,
        PlayballAutoSwitchHandler.AutoSwitchCallback,
        PlayballGestureHandlerV2.GestureBridge,
        PlayballPostActionHandler.PostActionCallback,
        PlayballUploadManager.DataProvider,
        PlayballUploadManager.Listener,
        ScorerNetworkMonitorV2.Listener {

    private static final String TAG = "PlayballV2";
    /**
     * Compile-time constant: javac drops any branch guarded by a false final boolean.
     */
    private static final boolean DEBUG = false;
    
    /** 成功卡片显示时长（毫秒） */
    private static final long SUCCESS_CARD_SHOW_DURATION_MS = 300;
    
    /** 记录中球员筛选的偏好存储key */
    private static final String PREF_RECORDING_PLAYERS = "playball_recording_players";
    
    /**
     * Eight guide images, held as drawable resource IDs.
     */
    private static final int[] GROUP_OP_GUIDE_IMAGES = {
        R.drawable.groupscoringguide1, R.drawable.groupscoringguide2,
        R.drawable.groupscoringguide3, R.drawable.groupscoringguide4,
        R.drawable.groupscoringguide5, R.drawable.groupscoringguide6,
        R.drawable.groupscoringguide7, R.drawable.groupscoringguide8
    };
    
    /** 发球自动填充的最小距离阈值（码） */
    private static final double TEE_AUTO_FILL_MIN_DISTANCE_YDS = 50.0;

    // ==================== 核心 Manager ====================
    protected PlayballScoreManager scoreManager;
    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    protected PlayballHoleNavigatorV2 holeNavigator;
    protected PlayballRecordManagerV2 recordManager;
    private PlayballUIManagerV2 uiManager;
    protected PlayballGpsCoordinatorV2 gpsCoordinator;
    protected PlayballAutoSwitchHandler autoSwitchHandler;
    private PlayballShareManagerV2 shareManager;

    private PlayballGestureHandlerV2 gestureHandler;
    
    // 数据层 Manager
    private PlayballPlayerManager playerManager;
    private PlayballPlayerPanelManager playerPanelManager;
    private PlayballWheelViewHandler wheelViewHandler;
    protected PlayballPostActionHandler postActionHandler;
    private PlayballUploadManager uploadManager;
    private GroupMatchDataManager groupMatchDataManager;
    private ScorerNetworkMonitorV2 networkMonitor;

    // ==================== Auto Switch UI ====================
    protected PlayballAutoSwitchDialogHelper autoSwitchDialog;
    private PlayballGreenImageHandler greenImageHandler;

    // ==================== 成绩统计 UI ====================
    private RelativeLayout includeReLayout;
    protected TextView tvParValue;
    private TextView tvPuttsValue, tvScoreValue, tvPenaltyValue;
    private Button btnHit, btnPutt, btnPenalty;

    // ==================== 发球区 ====================
    private LinearLayout llTeeButtonsRow, llFairwayButtons, llTeeCard;
    private Button btnTeePenalty, btnTeePutt;
    private TextView tvTeeScore, tvTeePutts, tvTeePenalty;

    // ==================== 球道记录 ====================
    private Button btnFairwayLeft, btnFairwayHit, btnFairwayRight;
    private Button btnObPoint, btnTrackPoint;
    private Button btnOb;
    private boolean isTrackMode;
    private TextView tvFairwayCourseName, tvFairwayParContent, tvFairwayScore;
    private TextView tvRecordHole, tvRecordPar;
    private TextView tvGroupDis, tvGroupNum;
    private Button sandHoleLast, sandHoleNext;

    // ==================== 弹窗 ====================
    private RelativeLayout includeImage;
    private Dialog quickDialog, insertDialog;
    
    // ==================== 底部按钮 ====================
    private View ivUndo, ivPrevHole, ivNextHole;
    private ImageView ivSwipeHandle;
    private View ivRanging;
    private View ivRecordingPlayers;
    private View ivRefresh;
    private View ivAgainRead;
    private RelativeLayout rlSwipeUndo;

    // ==================== 测距 ====================
    private PlayballRangingView rangingView;
    private boolean isRangingMode = false;
    /** 进入标尺模式前按钮区的原始 visibility */
    private int preRangingActionsVisibility = View.GONE;
    private boolean isDistanceListCollapsed = false;

    private int mFree;

    // ==================== 加载框 ====================
    private View mLoading;

    // ==================== 撤销提示层 ====================
    private RelativeLayout rlUndoOverlay;

    // ==================== GPS指示点重叠检测 ====================
    /** GPS指示点屏幕坐标缓存 */
    private int[] tempDotScreenPos = new int[2];
    /** 球员信息列表区域屏幕坐标缓存 */
    private int[] tempListScreenPos = new int[2];

    // ==================== 返回 & 撤销 ====================
    private View ivBack;
    private Button mRevoke;

    // ==================== 状态变量 ====================
    protected int currentBranchIndex = 0;
    protected int currentHoleIndex = 0;
    /**
     * Defaults used until real image dimensions are assigned.
     */
    private int imageWidth = 1080, imageHeight = 1920;
    protected boolean isEdit;
    /**
     * -1 until a player index is set.
     */
    private int activePlayerIndex = -1;
    /** 待记录的GPS坐标 */
    private double pendingGpsLat = 0;
    private double pendingGpsLng = 0;
    private boolean moveRecord;
    private boolean isOnFocus = true;
    private boolean pageIsRecord = true;
    private boolean isClickShare = false;
    private boolean suppressNextRecordToast = false;

    // ==================== 成绩数据 ====================
    private ResultGroupMatch groupMatch;
    private MatchScore matchScore;
    private int groupMatchId = 0;
    /**
     * Starts at 1, not 0.
     */
    private int insertIndex = 1;
    /** 用户是否已确认结束比赛 */
    private boolean mEndConfirmedByUser = false;
    private float swipeStartX;

    // ==================== 核心数据结构 ====================
    // 成绩记录缓存（所有球员的所有记录）
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new HashMap<>();
    /**
     * Holes whose records changed. The name marks them as waiting for upload.
     */
    private Set<Integer> dirtyHoles = new HashSet<>();  // 修改过的洞（待上传）
    /**
     * A copy-on-write list makes every add or remove copy the whole array. In return, iterating it
     * is never affected by concurrent changes.
     */
    private List<ShotRecord> undoHistory = new CopyOnWriteArrayList<>();  // 撤销历史
    /**
     * Keyed by hole. The name marks these as per-hole MD5 values of the score.
     */
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();  // 每洞成绩MD5缓存
    private HoleScoreAdapter frontAdapter, behindAdapter;  // 球洞 Adapter
    private String frontBranchId, behindBranchId;  // 球洞分区 ID
    private TeeAdapter teesAdapter;  // 发球台 Adapter
    private HoleScore holeScore;  // 当前洞信息
    private ArrayList<TeeInfo> teeItemList;
    private MyGridView gvFront, gvBehind;

    /** 成功提示覆盖层 */
    private RelativeLayout rlSuccessOverlay;
    private TextView tvUndoActionType;
    private TextView tvUndoPlayerName;
    /**
     * Built once, so the same reference can be passed to removeCallbacks to cancel a pending hide.
     */
    private final Runnable hideSuccessRunnable = () -> hideSuccessOverlay();

    // ==================== 布局与抽屉 ====================
    private RelativeLayout rootLayout;
    private PlayBallMDrawerF fragment;
    private PlayBallMDrawerLayout drawerLayout;
    private ImageView ivPlayballLeft;
    private LinearLayout llScoreCard;
    private LinearLayout llPlayballBg;
    private LinearLayout llActionButtons;
    private TextView tvSuccessActionType;
    private ImageView ivSuccessHit, ivSuccessPutt, ivSuccessPenalty;
    private boolean mOpGuideScheduled;
    /** 记录按钮 */
    private View btnPlayballRecord;

    // ==================== UI控件 ====================
    protected TextView tvCurrentHole;
    private GpsDotView dot;
    private Drawable drawableNetworkSuccess, drawableNetworkEmpty;
    private ImageView ivNetworkStatus;
    private ImageView imageViewMain;
    private View viewLine;

    // ==================== 其他 UI ====================
    private ListView lvTee;
    private TextView tvPlayballOut, tvPlayballIn, plInIndex;
    private ImageView ivGpsStateIcon;

    /**
     * The static access* methods let other classes read and write this activity's private state.
     * The setters assign the value directly, with no range check and no UI refresh.
     */
    public static GroupMatchDataManager accessGroupMatchDataManager(PlayballFairwayActivityV2 activity) {
        return activity.groupMatchDataManager;
    }

    public static int accessGroupMatchId(PlayballFairwayActivityV2 activity) {
        return activity.groupMatchId;
    }

    public static Dialog accessInsertDialog(PlayballFairwayActivityV2 activity) {
        return activity.insertDialog;
    }

    public static int accessInsertIndex(PlayballFairwayActivityV2 activity) {
        return activity.insertIndex;
    }

    public static boolean accessEndConfirmedByUser(PlayballFairwayActivityV2 activity) {
        return activity.mEndConfirmedByUser;
    }

    public static View accessLoading(PlayballFairwayActivityV2 activity) {
        return activity.mLoading;
    }

    public static MatchScore accessMatchScore(PlayballFairwayActivityV2 activity) {
        return activity.matchScore;
    }

    public static TextView accessPlInIndex(PlayballFairwayActivityV2 activity) {
        return activity.plInIndex;
    }

    public static PlayballPlayerManager accessPlayerManager(PlayballFairwayActivityV2 activity) {
        return activity.playerManager;
    }

    public static PlayballPlayerPanelManager accessPlayerPanelManager(PlayballFairwayActivityV2 activity) {
        return activity.playerPanelManager;
    }

    public static Dialog accessQuickDialog(PlayballFairwayActivityV2 activity) {
        return activity.quickDialog;
    }

    public static PlayballRangingView accessRangingView(PlayballFairwayActivityV2 activity) {
        return activity.rangingView;
    }

    public static PlayballUploadManager accessUploadManager(PlayballFairwayActivityV2 activity) {
        return activity.uploadManager;
    }

    /**
     * No bounds check is made here. The field starts at -1, so readers must handle a value outside
     * the player list.
     */
    public static void accessSetActivePlayerIndex(PlayballFairwayActivityV2 activity, int activePlayerIndex) {
        activity.activePlayerIndex = activePlayerIndex;
    }

    public static void accessSetBehindBranchId(PlayballFairwayActivityV2 activity, String behindBranchId) {
        activity.behindBranchId = behindBranchId;
    }

    public static void accessSetFrontBranchId(PlayballFairwayActivityV2 activity, String frontBranchId) {
        activity.frontBranchId = frontBranchId;
    }

    public static void accessSetGroupMatch(PlayballFairwayActivityV2 activity, ResultGroupMatch groupMatch) {
        activity.groupMatch = groupMatch;
    }

    public static void accessSetInsertIndex(PlayballFairwayActivityV2 activity, int insertIndex) {
        activity.insertIndex = insertIndex;
    }

    public static void accessSetEndConfirmedByUser(PlayballFairwayActivityV2 activity, boolean mEndConfirmedByUser) {
        activity.mEndConfirmedByUser = mEndConfirmedByUser;
    }

    public static void accessApplySavedRecordingPlayersFilter(PlayballFairwayActivityV2 activity) {
        activity.applySavedRecordingPlayersFilter();
    }

    public static void accessCheckDotOverlapWithDistanceList(PlayballFairwayActivityV2 activity) {
        activity.checkDotOverlapWithDistanceList();
    }

    public static void accessDoEndMatch(PlayballFairwayActivityV2 activity, String first, String second, ProgressDialog dialog) {
        activity.doEndMatch(first, second, dialog);
    }

    public static void accessDoLockMatch(PlayballFairwayActivityV2 activity, ProgressDialog dialog) {
        activity.doLockMatch(dialog);
    }

    public static void accessFetchGroupMatchForBranchSwitch(PlayballFairwayActivityV2 activity) {
        activity.fetchGroupMatchForBranchSwitch();
    }

    public static void accessInitAllPlayersCache(PlayballFairwayActivityV2 activity) {
        activity.initAllPlayersCache();
    }

    public static void accessInitDataDependentUI(PlayballFairwayActivityV2 activity) {
        activity.initDataDependentUI();
    }

    public static void accessNavigateToSharePage(PlayballFairwayActivityV2 activity) {
        activity.navigateToSharePage();
    }

    /**
     * 应用记录中球员筛选，并重新加载成绩数据（无数据管理器时仅刷新地图）
     */
    private void applyRecordingPlayersFilter(Set<Integer> indices) {
        // Nothing happens, not even the map update, while the panel manager is null. The same
        // index set goes to both the player panel and the map, so the cards and the markers show
        // the same players. The panel is taken out of recording UI before the cards are shown
        // again.
        if (playerPanelManager == null) return;
        playerPanelManager.setVisiblePlayers(indices);
        playerPanelManager.exitRecordingUI();
        playerPanelManager.showPlayerCards();
        if (fairwayMapManager != null) {
            fairwayMapManager.setRecordingPlayerIndices(indices);
        }
        // The loading view is shown before the reload starts, and the result arrives in
        // onRecordingPlayersReloaded. Without a data manager, only the map is redrawn with the new
        // filter.
        if (groupMatchDataManager != null) {
            if (mLoading != null) {
                mLoading.setVisibility(View.VISIBLE);
            }
            groupMatchDataManager.reloadScoreData(() -> onRecordingPlayersReloaded());
        } else if (fairwayMapManager != null) {
            fairwayMapManager.refreshMap();
        }
    }

    /**
     * 按已保存的记录中球员ID恢复筛选
     */
    private void applySavedRecordingPlayersFilter() {
        // Saved player IDs are turned back into positions in getAllPlayersIncludingSelf(), so the
        // result depends on that list's order. For example, players [A, B, C] with saved IDs {C,
        // A} give indices {0, 2}. Saved IDs that match no current player are dropped.
        if (playerManager == null || playerPanelManager == null) return;
        List<Players> allPlayers = playerManager.getAllPlayersIncludingSelf();
        if (allPlayers == null || allPlayers.isEmpty()) return;
        Set<String> savedIds = loadRecordingPlayerIds();
        if (savedIds == null || savedIds.isEmpty()) return;
        Set<Integer> indices = new HashSet<>();
        for (int i = 0; i < allPlayers.size(); i++) {
            if (savedIds.contains(allPlayers.get(i).Id)) {
                indices.add(i);
            }
        }
        // If no saved ID matches, the current filter is left as it is rather than cleared. Unlike
        // applyRecordingPlayersFilter, this neither reloads score data nor refreshes the map. It
        // only sets the indices on the panel and the map.
        if (!indices.isEmpty()) {
            playerPanelManager.setVisiblePlayers(indices);
            if (fairwayMapManager != null) {
                fairwayMapManager.setRecordingPlayerIndices(indices);
            }
        }
    }

    public static void accessProceedToEndMatchWithUploadCheck(PlayballFairwayActivityV2 activity) {
        activity.proceedToEndMatchWithUploadCheck();
    }

}
