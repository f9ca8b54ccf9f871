/*
 * Runs the in-round scoring screen. It creates a set of manager objects, binds views and loads
 * match data, then routes button taps, GPS fixes, hole switches and lifecycle events between those
 * managers. holeScoreRecords, dirtyHoles and undoHistory are created here and passed by reference
 * to the score, map, post-action and group-data managers, so all of them read and change the same
 * per-hole shot lists. onCreate must call initManagers before getIntentData and bindViews, because
 * both use the managers. For a group match, the data-dependent UI is built only when
 * GroupMatchDataManager reports back. Ending a round uploads pending holes, checks completeness,
 * locks the match and then ends it.
 */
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
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.playball.group.bean.GroupApiModels;
import java.util.TreeMap;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import app.api.ChangeMatchStatusRequest;
import app.api.MatchInfoRequest;
import app.callback2.LoadingOverListener;
import app.scorecard3.ScoreCache;
import app.team.score.MatchChangedEvent;
import app.util.ClubUtils;
import app.util.GeoUtils;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.play.ReSelectCourseActivity;
import java.util.Collections;
import org.greenrobot.eventbus.EventBus;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.common.utils.DialogFactory;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.utils.UnitUtils;
import app.util.GeoUtils2;
import java.io.InputStream;
import java.net.URL;
import android.content.Intent;
import android.os.Bundle;
import com.caldelio.Smarthelper.mine.mymatch.ScoreCardActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import java.io.Serializable;
import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import app.api.CheckMatchCompleteRequest;
import com.caldelio.helper.bean.ResultCheckMatchComplete;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import android.content.Context;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.playball.track.PlayBallTrackRecordPresenter;
import app.util.AppLogger;
import app.util.ExitConfirmHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.TraceRecordAdapter;
import com.caldelio.Smarthelper.playball.drawer.PlayBallTrackRecordAdapter;
import com.caldelio.Smarthelper.welcome.OperationGuideActivity;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.bean.UpdateBranchEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.graphics.Color;
import com.caldelio.common.utils.Logger;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.helper.play.card.WatchCardA;
import com.caldelio.helper.view.XPopupMenu;
import app.util.ActionRegistry;

/**
 * Each manager reports back through one of the implemented interfaces, which makes this activity
 * the single hub that every manager calls. InflateParams is suppressed because the quick, insert
 * and player dialogs inflate their layouts with a null parent.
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
    private static final boolean DEBUG = false;
    
    /** 成功卡片显示时长（毫秒） */
    private static final long SUCCESS_CARD_SHOW_DURATION_MS = 300;
    
    /** 记录中球员筛选的偏好存储key */
    private static final String PREF_RECORDING_PLAYERS = "playball_recording_players";
    
    /**
     * Guide pages handed to OperationGuideActivity. getOperationGuideImages returns this array
     * only when groupMatchId is positive, and a null result from it also hides the operation-guide
     * item in the popup menu.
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
    /**
     * Holds branch and hole data, the fairway image and its geo-reference values. Hole lists, pars
     * and fairway ids throughout this class are read from its getBranchList, so its initData must
     * have run before those reads mean anything.
     */
    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    /**
     * Turns previous, next and hole-name requests into HoleCallback calls back to this activity.
     * setHoleNameData and setCurrentHole have to be fed again whenever the branch data is rebuilt,
     * as reinitAfterBranchChange and the branch event handler do.
     */
    protected PlayballHoleNavigatorV2 holeNavigator;
    /**
     * Wraps the track-record presenter. The single-match matchScore, the track view and the
     * hole-stepping actions used by the drawer all come from it.
     */
    protected PlayballRecordManagerV2 recordManager;
    private PlayballUIManagerV2 uiManager;
    /**
     * Owns GPS permission, location updates and automatic hole switching. It is paused in onPause,
     * resumed in onResume and released in onDestroy.
     */
    protected PlayballGpsCoordinatorV2 gpsCoordinator;
    /**
     * Receives onUserInteraction on almost every tap, dialog cancel and lifted finger, so it knows
     * the user is active on the screen; pauseAutoSwitch also cancels its pending resume.
     */
    protected PlayballAutoSwitchHandler autoSwitchHandler;
    private PlayballShareManagerV2 shareManager;

    private PlayballGestureHandlerV2 gestureHandler;
    
    // 数据层 Manager
    private PlayballPlayerManager playerManager;
    /**
     * Shows the player cards and keeps the active player index that scoring, undo and the score
     * card read; -1 means no player is selected.
     */
    private PlayballPlayerPanelManager playerPanelManager;
    private PlayballWheelViewHandler wheelViewHandler;
    protected PlayballPostActionHandler postActionHandler;
    /**
     * Queue of per-hole uploads. isEmpty decides whether leaving or ending the round has to wait,
     * and its queue-empty callback starts the match lock in doSaveAndEndMatch.
     */
    private PlayballUploadManager uploadManager;
    /**
     * Loads group match data, keeps branch ids, the maker id and cached scores, and reports
     * through the callback built in initManagers. It is null-checked at each use.
     */
    private GroupMatchDataManager groupMatchDataManager;
    /**
     * Started in onResume and stopped in onDestroy. When it reports onNetworkRecovered, the dirty
     * holes are queued for upload again and processed at once.
     */
    private ScorerNetworkMonitorV2 networkMonitor;

    // ==================== Auto Switch UI ====================
    protected PlayballAutoSwitchDialogHelper autoSwitchDialog;
    /**
     * Loads a green image on request from the map callback or the popup menu; its dialog is set up
     * in initDataDependentUI.
     */
    private PlayballGreenImageHandler greenImageHandler;

    // ==================== 成绩统计 UI ====================
    private RelativeLayout includeReLayout;
    protected TextView tvParValue;
    private TextView tvPuttsValue, tvScoreValue, tvPenaltyValue;
    /**
     * btnHit is also handed to the replacement post-action handler in onCreate, whose
     * updateHitButtonText changes its label for the selected player.
     */
    private Button btnHit, btnPutt, btnPenalty;

    // ==================== 发球区 ====================
    private LinearLayout llTeeButtonsRow, llFairwayButtons, llTeeCard;
    /**
     * Putt and penalty buttons of the tee card; they call the same handlers as the main putt and
     * penalty buttons.
     */
    private Button btnTeePenalty, btnTeePutt;
    /**
     * Tee-card totals, written by updateScoreCard as "Score:", "Putts:" and "Pen:" followed by the
     * player's current-hole numbers.
     */
    private TextView tvTeeScore, tvTeePutts, tvTeePenalty;

    // ==================== 球道记录 ====================
    private Button btnFairwayLeft, btnFairwayHit, btnFairwayRight;
    /**
     * Track-point and OB buttons of the tee card. updateFairwayButtonsVisibility relabels the
     * track-point button and shows the OB button only once a landing exists or GPS is away from
     * the tee.
     */
    private Button btnObPoint, btnTrackPoint;
    private Button btnOb;
    /**
     * Copied from the "isTrace" extra into matchScore.track. The group path defaults it to true
     * and the single-match path to false.
     */
    private boolean isTrackMode;
    private TextView tvFairwayCourseName, tvFairwayParContent, tvFairwayScore;
    /**
     * Hole name and par of the record card; onHoleInfoSet and onRecordHoleUpdated both write them.
     */
    private TextView tvRecordHole, tvRecordPar;
    private TextView tvGroupDis, tvGroupNum;
    /**
     * Previous and next hole buttons handed to the share manager together with other views.
     */
    private Button sandHoleLast, sandHoleNext;

    // ==================== 弹窗 ====================
    private RelativeLayout includeImage;
    /**
     * quickDialog is rebuilt by initQuickDialog, which runs for each course-data setup.
     * insertDialog is built once on first use in setInsertView and then reused.
     */
    private Dialog quickDialog, insertDialog;
    
    // ==================== 底部按钮 ====================
    private View ivUndo, ivPrevHole, ivNextHole;
    /**
     * Slider handle of the swipe-to-undo track. Its left margin is the drag offset and
     * resetSwipeHandle sets it back to 0.
     */
    private ImageView ivSwipeHandle;
    private View ivRanging;
    private View ivRecordingPlayers;
    private View ivRefresh;
    private View ivAgainRead;
    /**
     * Track of the swipe-to-undo control. Its width sets both the drag limit and the 70% release
     * threshold.
     */
    private RelativeLayout rlSwipeUndo;

    // ==================== 测距 ====================
    private PlayballRangingView rangingView;
    /**
     * Flipped by toggleRangingMode. While true, restoreRangingModeIfNeeded keeps the ranging line
     * turned off after each map load.
     */
    private boolean isRangingMode = false;
    /** 进入标尺模式前按钮区的原始 visibility */
    private int preRangingActionsVisibility = View.GONE;
    /**
     * True while the GPS dot overlaps the distance list and the list is hidden.
     * checkDotOverlapWithDistanceList flips it only on a change of state, and updateTeeData clears
     * it so a new hole starts with the list shown.
     */
    private boolean isDistanceListCollapsed = false;

    /**
     * Free value from the cached main-page result for this player, or 0 when there is no cache
     * entry.
     */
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
    /**
     * Revoke button whose text onScoreUpdated turns black when the hole has a score and grey when
     * it has none.
     */
    private Button mRevoke;

    // ==================== 状态变量 ====================
    protected int currentBranchIndex = 0;
    /**
     * Hole position inside the current branch, 0 to 8. Together with currentBranchIndex it forms
     * the full-course index branch * 9 + hole that keys holeScoreRecords, so branch 1, hole 2 is
     * index 11.
     */
    protected int currentHoleIndex = 0;
    /**
     * Placeholder size. onCreate replaces it with the display size, and initDataDependentUI and
     * onWindowFocusChanged replace it with the measured map view size.
     */
    private int imageWidth = 1080, imageHeight = 1920;
    /**
     * Edit mode for an existing round. Exiting then skips the end-match prompt and clears the edit
     * cache instead, and the operation guide is not scheduled.
     */
    protected boolean isEdit;
    /**
     * Index of the selected player within getAllPlayersIncludingSelf, or -1 when none.
     * activatePlayer and the panel callback set it, and exitRecordingMode clears it.
     */
    private int activePlayerIndex = -1;
    /** 待记录的GPS坐标 */
    private double pendingGpsLat = 0;
    /**
     * Holds a GPS fix that arrived while there was no ranging view. onWindowFocusChanged applies
     * it once and zeroes it, so (0, 0) also means "nothing pending".
     */
    private double pendingGpsLng = 0;
    private boolean moveRecord;
    /**
     * True until the first window-focus change, which attaches the ranging view and the GPS dot.
     * Clearing it keeps them from being added to their parents a second time.
     */
    private boolean isOnFocus = true;
    private boolean pageIsRecord = true;
    private boolean isClickShare = false;
    /**
     * Set by tryAutoFillTeeShot when called from a ranging action. The next showToast call
     * consumes the flag and shows nothing.
     */
    private boolean suppressNextRecordToast = false;

    // ==================== 成绩数据 ====================
    private ResultGroupMatch groupMatch;
    /**
     * Round data shared with the map manager and presenter. For a group match it starts as a shell
     * built from intent extras and is filled in onMatchDataLoaded.
     */
    private MatchScore matchScore;
    /**
     * Positive for a group match and taken from the "groupMatchId" extra. With 0, getMatchId falls
     * back to matchScore.Match.Id.
     */
    private int groupMatchId = 0;
    /**
     * Position shown in the insert-track dialog. setInsertView resets it to 1, and the minus
     * button never takes it below 1.
     */
    private int insertIndex = 1;
    /** 用户是否已确认结束比赛 */
    private boolean mEndConfirmedByUser = false;
    /**
     * X of the finger-down on the swipe-to-undo track; move and up events measure the drag from
     * it.
     */
    private float swipeStartX;

    // ==================== 核心数据结构 ====================
    // 成绩记录缓存（所有球员的所有记录）
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new HashMap<>();
    /**
     * Shared with the score, post-action and data managers. onUploadSuccess removes a hole index
     * from it once the server has that hole.
     */
    private Set<Integer> dirtyHoles = new HashSet<>();  // 修改过的洞（待上传）
    /**
     * Copy-on-write, so another manager can iterate the history while a new entry is added without
     * a concurrent-modification error.
     */
    private List<ShotRecord> undoHistory = new CopyOnWriteArrayList<>();  // 撤销历史
    /**
     * Filled by onMd5Updated and mirrored into GroupMatchDataManager, which keeps the per-hole
     * checksum with its cached data.
     */
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();  // 每洞成绩MD5缓存
    private HoleScoreAdapter frontAdapter, behindAdapter;  // 球洞 Adapter
    /**
     * Server branch ids kept as strings. A behindBranchId that is null, empty or "0" means no back
     * nine, both for initQuickDialog and setQuickIndex.
     */
    private String frontBranchId, behindBranchId;  // 球洞分区 ID
    private TeeAdapter teesAdapter;  // 发球台 Adapter
    /**
     * Score of the current hole, taken from the presenter when a map load starts, fails or is
     * cancelled; getCurrentHoleScore returns it.
     */
    private HoleScore holeScore;  // 当前洞信息
    /**
     * Backing list of teesAdapter. updateTeeData clears and refills it in place, so the adapter
     * keeps the same list object.
     */
    private ArrayList<TeeInfo> teeItemList;
    /**
     * Hole grids of the quick dialog; gvBehind is emptied and hidden by setQuickIndex when the
     * scorecard has no back nine.
     */
    private MyGridView gvFront, gvBehind;

    /** 成功提示覆盖层 */
    private RelativeLayout rlSuccessOverlay;
    private TextView tvUndoActionType;
    private TextView tvUndoPlayerName;
    /**
     * Kept as one instance so that showSuccessRecordDialog and onDestroy can cancel a pending hide
     * with removeCallbacks.
     */
    private final Runnable hideSuccessRunnable = () -> hideSuccessOverlay();

    // ==================== 布局与抽屉 ====================
    private RelativeLayout rootLayout;
    /**
     * Drawer fragment looked up in getIntentData. onFinishMatchAlert does nothing while it is
     * null, and several menu actions call its saveCurrentScore first.
     */
    private PlayBallMDrawerF fragment;
    private PlayBallMDrawerLayout drawerLayout;
    /**
     * Menu button. It anchors the popup menu, and the guide uses its screen centre;
     * launchOperationGuide and scheduleOperationGuideOnFirstEntry return early without it.
     */
    private ImageView ivPlayballLeft;
    private LinearLayout llScoreCard;
    private LinearLayout llPlayballBg;
    /**
     * Action row that updateFairwayButtonsVisibility always hides in favour of the tee card.
     */
    private LinearLayout llActionButtons;
    private TextView tvSuccessActionType;
    private ImageView ivSuccessHit, ivSuccessPutt, ivSuccessPenalty;
    /**
     * Guards scheduleOperationGuideOnFirstEntry so the guide check is posted at most once per
     * activity instance, although window focus changes many times.
     */
    private boolean mOpGuideScheduled;
    /** 记录按钮 */
    private View btnPlayballRecord;

    // ==================== UI控件 ====================
    protected TextView tvCurrentHole;
    /**
     * Draggable GPS dot added to rootLayout in onWindowFocusChanged. Its position changes re-run
     * the overlap check and the tee-card button layout.
     */
    private GpsDotView dot;
    private Drawable drawableNetworkSuccess, drawableNetworkEmpty;
    /**
     * Network icon, hidden by default and shown with the success drawable for two seconds after
     * each successful upload.
     */
    private ImageView ivNetworkStatus;
    private ImageView imageViewMain;
    private View viewLine;

    // ==================== 其他 UI ====================
    private ListView lvTee;
    private TextView tvPlayballOut, tvPlayballIn, plInIndex;
    private ImageView ivGpsStateIcon;

    /**
     * Static accessors and setters let anonymous listeners and helper classes reach private state.
     * Each one only returns or assigns the named field.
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

    /**
     * Static forwarders to private methods, used from anonymous listeners and helper code; none
     * adds logic of its own.
     */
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
        if (playerPanelManager == null) return;
        // The panel is updated first and taken out of recording mode, so the cards are shown for
        // the new selection with no player being scored.
        playerPanelManager.setVisiblePlayers(indices);
        playerPanelManager.exitRecordingUI();
        playerPanelManager.showPlayerCards();
        if (fairwayMapManager != null) {
            fairwayMapManager.setRecordingPlayerIndices(indices);
        }
        // With a data manager, the scores are reloaded for the new selection. The loading view
        // shown here is hidden again by refreshAfterRecordingFilter, which the reload callback
        // posts to the UI thread.
        if (groupMatchDataManager != null) {
            if (mLoading != null) {
                mLoading.setVisibility(View.VISIBLE);
            }
            groupMatchDataManager.reloadScoreData(() -> runRefreshOnUiThread());
        } else if (fairwayMapManager != null) {
            fairwayMapManager.refreshMap();
        }
    }

    /**
     * 按已保存的记录中球员ID恢复筛选
     */
    private void applySavedRecordingPlayersFilter() {
        // Saved ids are matched against positions in getAllPlayersIncludingSelf, so with players
        // A, B, C and saved ids {A, C} the filter becomes {0, 2}. Unlike
        // applyRecordingPlayersFilter, it neither reloads scores nor redraws the map. It changes
        // nothing when no saved id matches a current player.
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

    /**
     * True when the active panel player already has a landing on the current hole. The key is the
     * full-course index, so branch 1, hole 3 gives 12. Without a selected player it is false.
     */
    private boolean currentHasLanding() {
        int pi = playerPanelManager != null ? playerPanelManager.getActivePlayerIndex() : -1;
        if (pi < 0) return false;
        return postActionHandler != null
                && postActionHandler.hasLandingPoint(pi, currentBranchIndex * 9 + currentHoleIndex);
    }

    /**
     * Hides the distance list while the GPS dot overlaps it, and shows it again once they
     * separate. During a drag with the dot hidden, the ranging view's green marker stands in for
     * the dot. Both boxes are taken in screen coordinates, so views in different parents compare
     * correctly.
     */
    private void checkDotOverlapWithDistanceList() {
        if (dot == null) return;
        // With neither list view there is nothing to compare against.
        if (llPlayballBg == null && lvTee == null) return;

        // ── 1. 获取 GPS dot 的屏幕绝对坐标 ────────────────────────────
        int dotLeft, dotTop, dotRight, dotBottom;
        if (dot.getVisibility() == View.VISIBLE) {
            // Case 1: dot 可见，使用 View 的实际像素尺寸
            dot.getLocationOnScreen(tempDotScreenPos);
            dotLeft = tempDotScreenPos[0];
            dotTop = tempDotScreenPos[1];
            dotRight = dotLeft + dot.getWidth();
            dotBottom = dotTop + dot.getHeight();
        } else if (rangingView != null && rangingView.isMoving()) {
            // Case 2: dot 隐藏，rangingView 正在移动，
            // 通过 rangingView 的当前果岭点位置换算 dot 坐标判断重叠
            float[] dotPos = rangingView.getCurrentGreenPosition();
            if (dotPos == null) return;
            rangingView.getLocationOnScreen(tempDotScreenPos);
            int screenDotX = (int) (tempDotScreenPos[0] + dotPos[0]);
            int screenDotY = (int) (tempDotScreenPos[1] + dotPos[1]);
            dotLeft = screenDotX;
            dotTop = screenDotY;
            // The marker box uses DO_WITH_HEIGHT for both width and height, the same size
            // onWindowFocusChanged uses to centre the dot.
            dotRight = dotLeft + com.caldelio.Smarthelper.widgets.GpsDotView.DO_WITH_HEIGHT;
            dotBottom = dotTop + com.caldelio.Smarthelper.widgets.GpsDotView.DO_WITH_HEIGHT;
        } else {
            return; // dot 隐藏且 rangingView 未移动，不做判断
        }

        // ── 2. 获取列表的屏幕绝对坐标 ─────────────────────────────────
        int listLeft = Integer.MAX_VALUE;
        int listTop = Integer.MAX_VALUE;
        int listRight = Integer.MIN_VALUE;
        int listBottom = Integer.MIN_VALUE;

        if (llPlayballBg != null) {
            llPlayballBg.getLocationOnScreen(tempListScreenPos);
            listLeft = Math.min(listLeft, tempListScreenPos[0]);
            listTop = Math.min(listTop, tempListScreenPos[1]);
            listRight = Math.max(listRight, tempListScreenPos[0] + llPlayballBg.getWidth());
            listBottom = Math.max(listBottom, tempListScreenPos[1] + llPlayballBg.getHeight());
        }
        if (lvTee != null) {
            lvTee.getLocationOnScreen(tempListScreenPos);
            listLeft = Math.min(listLeft, tempListScreenPos[0]);
            listTop = Math.min(listTop, tempListScreenPos[1]);
            listRight = Math.max(listRight, tempListScreenPos[0] + lvTee.getWidth());
            listBottom = Math.max(listBottom, tempListScreenPos[1] + lvTee.getHeight());
        }

        if (listLeft == Integer.MAX_VALUE) return; // 没有列表

        // ── 3. 矩形重叠检测 ───────────────────────────────────────────
        boolean overlap = dotLeft < listRight && dotRight > listLeft
                && dotTop < listBottom && dotBottom > listTop;

        // ── 4. 根据重叠状态切换列表显隐 ────────────────────────────────
        if (overlap && !isDistanceListCollapsed) {
            // The test uses strict comparisons, so boxes that only touch, with dotRight equal to
            // listLeft, do not overlap. Visibility changes only on a transition, so the per-touch
            // calls from dispatchTouchEvent do not keep setting it. INVISIBLE keeps the list's
            // layout space, so its screen box stays valid for the next check.
            isDistanceListCollapsed = true;
            if (llPlayballBg != null) llPlayballBg.setVisibility(View.INVISIBLE);
            if (lvTee != null) lvTee.setVisibility(View.INVISIBLE);
        } else if (!overlap && isDistanceListCollapsed) {
            isDistanceListCollapsed = false;
            if (llPlayballBg != null) llPlayballBg.setVisibility(View.VISIBLE);
            if (lvTee != null) lvTee.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after initManagers, because it hands views to fairwayMapManager, recordManager and
     * shareManager and binds the player panel. The ranging view and GPS dot are only created here;
     * onWindowFocusChanged attaches them once sizes are known.
     */
    private void bindViews() {
        rangingView = new PlayballRangingView(this);
        dot = new com.caldelio.Smarthelper.widgets.GpsDotView(this);
        dot.setTouchTarget(rangingView);
        ivGpsStateIcon = findViewById(R.id.iv_gps_state_icon);
        imageViewMain = findViewById(R.id.playball_iv_main);
        includeReLayout = findViewById(R.id.include_re_layout);
        includeImage = findViewById(R.id.include_image);
        rootLayout = findViewById(R.id.playb_root);
        mLoading = findViewById(R.id.pb_loading_layout);
        ivAgainRead = findViewById(R.id.iv_again_read);
        drawerLayout = findViewById(R.id.drawer_layout);
        ivPlayballLeft = findViewById(R.id.iv_playball_left);
        ivBack = findViewById(R.id.activity_playball_iv_back);
        tvCurrentHole = findViewById(R.id.titlebar_tv_title);
        tvParValue = findViewById(R.id.tv_parvalue);
        ivPrevHole = findViewById(R.id.titlebar_iv_left);
        ivNextHole = findViewById(R.id.titlebar_iv_right);
        ivUndo = findViewById(R.id.activity_playball_iv_undo);
        ivRanging = findViewById(R.id.activity_playball_on_top_iv_ranging);
        ivRecordingPlayers = findViewById(R.id.activity_playball_onplay_iv_players);
        ivRefresh = findViewById(R.id.activity_playball_onplay_iv_refresh);
        // The refresh button pulls the match from the server again; see refreshFromCloud.
        if (ivRefresh != null) ivRefresh.setOnClickListener(v -> onRefreshClick(v));

        // ── 网络状态图标（默认不显示）────────────────
        ivNetworkStatus = findViewById(R.id.iv_network_status);
        // The network icon starts hidden with the empty drawable. showNetworkStatusSuccess shows
        // the success drawable briefly after an upload, and hideNetworkStatusAfterSuccess restores
        // this state.
        if (ivNetworkStatus != null) {
            drawableNetworkSuccess = getResources().getDrawable(R.drawable.btn_play_net_work_success);
            drawableNetworkEmpty = getResources().getDrawable(R.drawable.btn_play_net_work_empty);
            ivNetworkStatus.setImageDrawable(drawableNetworkEmpty);
            // 平常不显示
            ivNetworkStatus.setVisibility(View.GONE);
        }

        // 底部按钮区域
        btnHit = findViewById(R.id.activity_playball_btn_hit);
        btnPutt = findViewById(R.id.activity_playball_btn_putt);
        btnPenalty = findViewById(R.id.activity_playball_btn_penalty);
        btnOb = findViewById(R.id.activity_playball_btn_ob);

        // 已开球按钮
        btnFairwayLeft = findViewById(R.id.activity_playball_btn_left);
        btnFairwayHit = findViewById(R.id.activity_playball_btn_hit_fairway);
        btnFairwayRight = findViewById(R.id.activity_playball_btn_right);
        llFairwayButtons = findViewById(R.id.activity_playball_ll_fairway_buttons);
        llActionButtons = findViewById(R.id.activity_playball_ll_buttons);
        llScoreCard = findViewById(R.id.activity_playball_ll_score_card);

        // 开球阶段视图
        llTeeCard = findViewById(R.id.activity_playball_ll_score_card_tee);
        tvTeeScore = findViewById(R.id.activity_playball_score_gone_tv_score);
        tvTeePutts = findViewById(R.id.activity_playball_score_gone_tv_putts);
        tvTeePenalty = findViewById(R.id.activity_playball_score_gone_tv_penalty);
        btnTrackPoint = findViewById(R.id.activity_playball_btn_tracking_point);
        btnObPoint = findViewById(R.id.activity_playball_btn_tee_ob);
        llTeeButtonsRow = findViewById(R.id.activity_playball_score_gone_ll);
        btnTeePutt = findViewById(R.id.activity_playball_btn_tee_putt);
        btnTeePenalty = findViewById(R.id.activity_playball_btn_tee_penalty);

        // 成功覆盖层
        rlSuccessOverlay = findViewById(R.id.activity_vertical_rl_success);
        ivSuccessHit = findViewById(R.id.activity_vertical_play_iv_success);
        ivSuccessPutt = findViewById(R.id.activity_vertical_play_iv_success_putt);
        ivSuccessPenalty = findViewById(R.id.activity_vertical_play_iv_success_penalty);
        tvSuccessActionType = findViewById(R.id.activity_vertical_tv_success);
        tvScoreValue = findViewById(R.id.activity_vertical_play_tv_value);
        tvPuttsValue = findViewById(R.id.activity_vertical_play_tv_putts_value);
        tvPenaltyValue = findViewById(R.id.activity_vertical_play_tv_penalty_value);

        // 顶部记分卡（已开球阶段）
        tvFairwayCourseName = findViewById(R.id.activity_fairway_tv_content);
        tvFairwayParContent = findViewById(R.id.activity_fairway_tv_par_content);
        tvRecordHole = findViewById(R.id.activity_vertical_play_tv_hole_index);
        tvRecordPar = findViewById(R.id.activity_vertical_play_tv_par_value);
        tvFairwayScore = findViewById(R.id.activity_fairway_tv_score);

        // 其他
        mRevoke = findViewById(R.id.play_btn_revoke);

        sandHoleLast = findViewById(R.id.sand_next_last);
        sandHoleNext = findViewById(R.id.sand_next_next);

        // 锁定侧边抽屉（1 = LOCK_MODE_LOCKED_CLOSED），不响应滑动手势
        drawerLayout.setDrawerLockMode(1);
        // 绑定球员面板 UI
        if (playerPanelManager != null) {
            playerPanelManager.bindViews(findViewById(android.R.id.content));
        }

        // ── Undo / Swipe 视图绑定 ──
        rlUndoOverlay = findViewById(R.id.pb_rl_undo_overlay);
        tvUndoPlayerName = findViewById(R.id.activity_vertical_play_tv_side);
        tvUndoActionType = findViewById(R.id.activity_undo_tv);
        rlSwipeUndo = findViewById(R.id.activity_vertical_rl_swipe_undo);
        ivSwipeHandle = findViewById(R.id.activity_vertical_iv_swipe);
        View ivUndoDown = findViewById(R.id.activity_vertical_iv_undo);
        if (ivUndoDown != null)
            ivUndoDown.setOnClickListener(v -> onUndoCancelClick(v));
        if (rlUndoOverlay != null)
            rlUndoOverlay.setOnClickListener(v -> onUndoCancelClickAlt(v));

        // Undo 滑动手势初始化
        initSwipeUndo();
        if (ivBack != null) ivBack.setOnClickListener(v -> onExitClick(v));
        if (ivPrevHole != null) ivPrevHole.setOnClickListener(v -> onPrevHoleClick(v));
        if (ivNextHole != null) ivNextHole.setOnClickListener(v -> onNextHoleClick(v));
        if (ivUndo != null) ivUndo.setOnClickListener(v -> onUndoClick(v));

        if (btnHit != null) btnHit.setOnClickListener(v -> onHitClick(v));
        if (btnPutt != null) btnPutt.setOnClickListener(v -> onPuttClick(v));
        if (btnPenalty != null) btnPenalty.setOnClickListener(v -> onPenaltyClick(v));
        if (btnOb != null) btnOb.setOnClickListener(v -> onObClick(v));

        // Each fairway button records a tee shot with its own club code: the left button -1, the
        // hit-fairway button 1 and the right button -2. handleFairwayTeeButton passes the code to
        // addTeeShot unchanged.
        if (btnFairwayLeft != null) btnFairwayLeft.setOnClickListener(v -> onFairwayTeeLeftClick(v));
        if (btnFairwayHit != null) btnFairwayHit.setOnClickListener(v -> onFairwayTeeRightClick(v));
        if (btnFairwayRight != null) btnFairwayRight.setOnClickListener(v -> onFairwayTeeFarLeftClick(v));

        // The track-point button serves as both tee and landing button.
        // updateFairwayButtonsVisibility changes its label, and onHitOrTeeClick decides which shot
        // it records.
        if (btnTrackPoint != null) btnTrackPoint.setOnClickListener(v -> onHitOrTeeClick(v));
        if (btnObPoint != null) btnObPoint.setOnClickListener(v -> onObAutoFillClick(v));
        if (btnTeePutt != null) btnTeePutt.setOnClickListener(v -> onPuttClickAlt(v));
        if (btnTeePenalty != null) btnTeePenalty.setOnClickListener(v -> onPenaltyClickAlt(v));

        if (ivPlayballLeft != null) ivPlayballLeft.setOnClickListener(v -> onMenuClick(v));
        if (ivGpsStateIcon != null) ivGpsStateIcon.setOnClickListener(v -> onGpsModeClick(v));
        if (ivRecordingPlayers != null) ivRecordingPlayers.setOnClickListener(v -> onRecordingPlayersClick(v));
        if (ivRanging != null) ivRanging.setOnClickListener(v -> onRangingClick(v));

        // The head button starts the end-match checks through onFinishMatchAlert.
        android.view.View btnOpen = findViewById(R.id.playball_btn_head_open);
        if (btnOpen != null) btnOpen.setOnClickListener(v -> onFinishClick(v));

        // Retries loading the fairway image, for example after a failed load, and also counts as
        // user interaction.
        if (ivAgainRead != null) ivAgainRead.setOnClickListener(v -> onLoadFairwayImageClick(v));

        btnPlayballRecord = findViewById(R.id.activity_playball_btn_playball_fairway);

        // The side-list label opens the quick hole picker.
        View tvSideList = findViewById(R.id.activity_playball_vertical_tv_side_list);
        if (tvSideList != null)
            tvSideList.setOnClickListener(v -> onQuickIndexClick(v));

        View golferCard = findViewById(R.id.golfer_card);
        if (golferCard != null)
            golferCard.setOnClickListener(v -> onFragmentClick(v));

        // Must precede bindShareViews below, which receives lvTee and llPlayballBg that
        // initTeeView looks up.
        initTeeView();

        // ── 初始化地图 ──────────────────────────────────────────
        fairwayMapManager.setRangingView(rangingView);
        fairwayMapManager.bindViews(imageViewMain, includeImage, mLoading, ivAgainRead);

        // The record manager writes the current-hole score and revoke state into these two views.
        recordManager.bindViews(tvFairwayScore, mRevoke);
        recordManager.setRangingView(rangingView);
        recordManager.setImageViewMain(imageViewMain);

        if (rangingView != null) {
            // The ranging view reports GPS-switch events to a listener made by the GPS
            // coordinator.
            rangingView.setGpsLocation(gpsCoordinator.createGpsSwitchListener());
        }

        shareManager.bindShareViews(ivPlayballLeft, ivGpsStateIcon,
                findViewById(R.id.ll_target_end),
                sandHoleLast, sandHoleNext,
                lvTee,
                llPlayballBg,
                findViewById(R.id.activity_vertical_ll_bottom),
                ivBack);
    }

    /**
     * Builds hole rows from a serial-to-par map, and the TreeMap keeps them in ascending serial
     * order. branchIdx is the first serial of the nine: with 1 the names run A1 to A9, and with 10
     * serial 12 becomes "B" + (12 - 10 + 1) = B3.
     */
    private ArrayList<ResultGroupPlayers.HoleData> buildHoleData(TreeMap<Integer, Integer> parMap, int branchIdx) {
        ArrayList<ResultGroupPlayers.HoleData> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : parMap.entrySet()) {
            ResultGroupPlayers.HoleData h = new ResultGroupPlayers.HoleData();
            h.Serial = e.getKey();
            h.Par = e.getValue();
            h.Name = (branchIdx == 1 ? "A" : "B") + (e.getKey() - branchIdx + 1);
            list.add(h);
        }
        return list;
    }

    /**
     * Copies one API scorecard into the card format, with Serial replaced by the full-course
     * serial the caller worked out. Latitude and longitude are narrowed to float.
     */
    private ResultGroupScores.ScorecardItem buildScorecardItem(GroupApiModels.ApiScorecard sc, int playerServId) {
        ResultGroupScores.ScorecardItem item = new ResultGroupScores.ScorecardItem();
        item.PlayerId = sc.PlayerId;
        item.MatchId = sc.MatchId;
        item.CourseId = sc.CourseId;
        item.BranchId = sc.BranchId;
        item.FairwayId = sc.FairwayId;
        item.Serial = playerServId;
        item.TeeId = sc.TeeId;
        item.TeeType = sc.TeeType;
        item.Longitude = (float) sc.Longitude;
        item.Latitude = (float) sc.Latitude;
        item.Par = sc.Par;
        item.Score = sc.Score;
        item.Putting = sc.Putting;
        item.Penalty = sc.Penalty;
        item.DA = sc.DA;
        return item;
    }

    /**
     * 切换分支后重新初始化
     */
    public static void notifyBranchChanged(PlayballFairwayActivityV2 activity, ResultGroupMatch match) {
        // Called by refreshFromCloud when the server reports other branch ids; it rebuilds the
        // screen from the first hole of the new branches.
        activity.reinitAfterBranchChange(match);
    }

    /**
     * Runs the task inline when already on the main thread, so it takes effect before the caller
     * continues. From any other thread it is posted with runOnUiThread.
     */
    private void ensureMainThread(Runnable runnable) {
        if (Thread.currentThread() == getMainLooper().getThread()) {
            runnable.run();
        } else {
            runOnUiThread(runnable);
        }
    }

    /** Keeps only the digits of a par label; falls back to the label itself if it has none. */
    private String extractParNumber(String par) {
        // null gives an empty string; "PAR 4" gives "4", and "PAR" comes back unchanged.
        if (par == null) {
            return "";
        }
        String digits = par.replaceAll("[^0-9]", "");
        return !digits.isEmpty() ? digits : par;
    }

    /**
     * Maps a full-course hole number to a front-nine or back-nine label and renumbers the back
     * nine from 1, so hole 12 becomes back-nine hole 3.
     */
    private String formatHoleNameCN(int holeNumber) {
        return holeNumber <= 9 ? "前九第" + holeNumber + "洞" : "后九第" + (holeNumber - 9) + "洞";
    }

    /** Joins the hole serials into ranges, e.g. 1, 2, 3, 5 becomes "第1-3洞、第5洞". */
    private String formatMissingSerials(List<Integer> serials) {
        if (serials == null || serials.isEmpty()) {
            return "";
        }
        // Nulls and duplicates are dropped and the rest is sorted, so [5, 1, 2, 3, 2] is handled
        // as [1, 2, 3, 5].
        List<Integer> unique = new ArrayList<>();
        for (Integer serial : serials) {
            if (serial != null && !unique.contains(serial)) {
                unique.add(serial);
            }
        }
        if (unique.isEmpty()) {
            return "";
        }
        Collections.sort(unique);
        StringBuilder builder = new StringBuilder();
        int previous = unique.get(0);
        int rangeStart = previous;
        // The loop runs one step past the end with MAX_VALUE as the next value, which forces the
        // last open range to be written. Tracing [1, 2, 3, 5]: at 5 the run 1-3 is written and a
        // new run starts at 5; at the sentinel the single hole 5 is written.
        for (int i = 1; i <= unique.size(); i++) {
            int next = i < unique.size() ? unique.get(i) : Integer.MAX_VALUE;
            if (next != previous + 1) {
                if (builder.length() > 0) {
                    builder.append("、");
                }
                if (rangeStart == previous) {
                    builder.append("第").append(rangeStart).append("洞");
                } else {
                    builder.append("第").append(rangeStart).append("-").append(previous).append("洞");
                }
                rangeStart = next;
            }
            previous = next;
        }
        return builder.toString();
    }

    /**
     * Fetches the latest group match before opening course re-selection, so the chooser works on
     * current branch data. An empty match id stops with a toast and sends no request.
     */
    private void fetchGroupMatchForBranchSwitch() {
        String matchId = getMatchId();
        String userId = getPlayerId();
        if (matchId == null || matchId.isEmpty()) {
            showToast("比赛数据无效");
            return;
        }
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
        MatchInfoRequest.getInstance().fetchMatchInfo(new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                // Results are handled on the UI thread because they change views and start an
                // activity. The loading view is hidden on success and on failure.
                runOnUiThread(() -> {
                    if (mLoading != null) {
                        mLoading.setVisibility(View.GONE);
                    }
                    if (result instanceof ResultGroupMatch) {
                        groupMatch = (ResultGroupMatch) result;
                        ReSelectCourseActivity.start(PlayballFairwayActivityV2.this, groupMatch, null);
                    } else {
                        showToast("获取比赛数据失败");
                    }
                });
            }
        }, userId, matchId, "");
    }

    /**
     * Seeds the recording filter with every player only when nothing is saved yet for this match.
     * The first load therefore records everyone, and later loads keep the user's earlier choice.
     */
    private void initAllPlayersCache() {
        Set<String> savedIds = loadRecordingPlayerIds();
        if (savedIds != null) {
            return;
        }
        if (playerManager == null) return;
        List<Players> all = playerManager.getAllPlayersIncludingSelf();
        if (all != null && !all.isEmpty()) {
            Set<String> ids = new HashSet<>();
            for (Players p : all) {
                ids.add(p.Id);
            }
            saveRecordingPlayerIds(ids);
        }
    }

    /**
     * Builds everything that needs loaded course data, in dependency order. Branch data comes
     * first, then the GPS coordinator and hole navigator that read it, then the quick dialog,
     * wheel, record view and map image. A group match reaches this method from the data-manager
     * callback, and a single match from onCreate.
     */
    private void initDataDependentUI() {
        if (scoreManager != null) {
            // The score manager gets the full-course index so shots land in the right
            // holeScoreRecords entry.
            scoreManager.setCurrentHoleIndex(currentBranchIndex * 9 + currentHoleIndex);
        }
        fairwayMapManager.initData();
        gpsCoordinator.setBranchData(fairwayMapManager.getBranchList(), currentBranchIndex, currentHoleIndex);
        holeNavigator.setHoleNameData(fairwayMapManager.getHoleNameFront(), fairwayMapManager.getHoleNameBehind());
        holeNavigator.setCurrentHole(currentBranchIndex, currentHoleIndex);
        initQuickDialog();
        List<Clubs> clubs = ClubUtils.clubs;
        // The club wheel is set up only when the club list has entries.
        if (clubs != null && !clubs.isEmpty()) {
            wheelViewHandler.setUpWheelView();
        }
        recordManager.setUpMatch(currentBranchIndex, currentHoleIndex, fairwayMapManager.getHoleNameFront(),
                fairwayMapManager.getHoleNameBehind());
        // The measured map view size is preferred. Before layout it is still 0, so the display
        // size is used instead.
        if (imageViewMain != null && imageViewMain.getWidth() > 0 && imageViewMain.getHeight() > 0) {
            imageWidth = imageViewMain.getWidth();
            imageHeight = imageViewMain.getHeight();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            imageWidth = metrics.widthPixels;
            imageHeight = metrics.heightPixels;
        }
        fairwayMapManager.setImageSize(imageWidth, imageHeight);
        fairwayMapManager.setCurrentHole(currentBranchIndex, currentHoleIndex);
        fairwayMapManager.loadFairwayImage();
        holeNavigator.updateHoleName(currentBranchIndex, currentHoleIndex);
        greenImageHandler.initDialog();
        // The drawer listener needs a match score and is not installed without one.
        if (matchScore != null) {
            uiManager.setupDrawerListener(drawerLayout, fragment, recordManager, matchScore);
        }
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * A positive "groupMatchId" extra selects the group path. The default -1, or 0, selects the
     * single-match path.
     */
    private void getIntentData() {
        isEdit = getIntent().getBooleanExtra("isEditMode", false);
        int groupMatchId = getIntent().getIntExtra("groupMatchId", -1);
        if (groupMatchId > 0) {
            initGroupMatchIntentData(groupMatchId);
        } else {
            initSingleMatchIntentData();
        }
        fragment = (PlayBallMDrawerF) getSupportFragmentManager()
                .findFragmentById(R.id.drawerFragment);
    }

    /**
     * Splits the full-course index back into branch and position, so 12 gives branch 1, position
     * 3. Returns null when the map manager, branch or hole is missing.
     */
    private Hole getCurrentHoleData() {
        if (fairwayMapManager == null) {
            return null;
        }
        int holeIndex = getCurrentHoleIndex();
        int branchIndex = holeIndex / 9;
        int position = holeIndex % 9;
        List<Branch> branchList = fairwayMapManager.getBranchList();
        if (branchList != null && branchList.size() > branchIndex) {
            Branch branch = branchList.get(branchIndex);
            if (branch != null) {
                List<Hole> holes = branch.Hole;
                if (holes != null && holes.size() > position) {
                    return branch.Hole.get(position);
                }
            }
        }
        return null;
    }

    /**
     * Picks the cup position closest to the given point by haversine distance, reading each
     * position as latitude then longitude; negative distances are skipped. Returns null when the
     * hole or its cup list is missing, and the putt handler then keeps the raw GPS point.
     */
    private double[] findNearestGreenCenter(double lat, double lng) {
        Hole currentHole = getCurrentHoleData();
        if (currentHole == null) return null;

        List<double[]> cupPositions = GeoUtils.getCupPositions(currentHole);
        if (cupPositions == null || cupPositions.isEmpty()) return null;

        double minDist = Double.MAX_VALUE;
        double[] nearest = null;
        for (double[] pos : cupPositions) {
            double dist = GeoUtils.haversineDistance(lat, lng, pos[0], pos[1]);
            if (dist >= 0 && dist < minDist) {
                minDist = dist;
                nearest = pos;
            }
        }
        return nearest;
    }

    /**
     * The exit dialog's upload-and-leave choice. It saves the current hole, pushes the upload
     * queue and cache, and closes the page at once when nothing is pending. Otherwise a
     * non-cancelable dialog waits on the queue.
     */
    private void finishThenUploadCurrentHole() {
        // A personal match closes straight away without the save and upload steps.
        if (isPersonalMatch()) {
            finish();
            return;
        }
        setCurrentScore();
        if (postActionHandler != null) {
            postActionHandler.checkAndUploadCurrentHole();
        }
        if (uploadManager != null) {
            uploadManager.retryDirtyHoles();
            uploadManager.triggerImmediateProcess();
        }
        if (groupMatchDataManager != null) {
            groupMatchDataManager.saveAllToCache();
        }
        if (uploadManager == null || uploadManager.isEmpty()) {
            finish();
            return;
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在上传成绩...");
        dialog.setCancelable(false);
        dialog.show();
        Handler handler = new Handler(Looper.getMainLooper());
        // Waits for the upload queue to drain, at most 10 polls of 500 ms, then closes the page.
        handler.postDelayed(new Runnable() {
            // Counts runs of this poll. The first run is 500 ms after posting and it reposts every
            // 500 ms while uploads remain, so the tenth run, about 5 seconds in, closes the page
            // whether or not the queue has drained.
            int pollCount = 0;

            @Override
            public void run() {
                pollCount++;
                boolean pending = uploadManager != null && !uploadManager.isEmpty();
                if (pending && pollCount < 10) {
                    handler.postDelayed(this, 500L);
                } else {
                    handler.removeCallbacks(this);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The activity may already be finishing by another path, so finish is not
                    // called again.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        }, 500L);
    }

    /**
     * Records a tee shot with the given club code at the current GPS point, or at 0, 0 when the
     * ranging view has no fix. Only a successful result refreshes the UI. Nothing happens unless
     * the round is editable and a player is in recording mode.
     */
    private void handleFairwayTeeButton(int club) {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        if (scoreManager != null && scoreManager.isRecording()) {
            double[] location = rangingView != null ? rangingView.getCurrentGPSLocation() : null;
            double lat = location != null ? location[0] : 0.0;
            double lng = location != null ? location[1] : 0.0;
            PlayballScoreManager.ScoreResult result = scoreManager.addTeeShot(lat, lng, club);
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            }
        }
    }

    /**
     * Records a landing at the current GPS point for the player in recording mode. Without a fix
     * the user is asked to wait, and a failed result shows its message.
     */
    private void handleHitButton() {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        if (scoreManager != null && scoreManager.isRecording()) {
            if (rangingView == null) {
                return;
            }
            double[] location = rangingView.getCurrentGPSLocation();
            if (location == null) {
                showToast("请等待GPS定位");
                return;
            }
            PlayballScoreManager.ScoreResult result = scoreManager.addHit(location[0], location[1]);
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            } else {
                showToast(result.message);
            }
        }
    }

    /**
     * Same flow as handleHitButton, but records an OB at the current GPS point.
     */
    private void handleOBButton() {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        if (scoreManager != null && scoreManager.isRecording()) {
            if (rangingView == null) {
                return;
            }
            double[] location = rangingView.getCurrentGPSLocation();
            if (location == null) {
                showToast("请等待GPS定位");
                return;
            }
            PlayballScoreManager.ScoreResult result = scoreManager.addOB(location[0], location[1]);
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            } else {
                showToast(result.message);
            }
        }
    }

    /**
     * A penalty needs no location, so it is recorded even without a GPS fix.
     */
    private void handlePenaltyButton() {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        if (scoreManager != null && scoreManager.isRecording()) {
            PlayballScoreManager.ScoreResult result = scoreManager.addPenalty();
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            } else {
                showToast(result.message);
            }
        }
    }

    /**
     * Records a putt for the recording player. When the player has moved away from the tee without
     * a tee shot, one is auto-filled first, so the putt follows a tee shot in the record.
     */
    private void handlePuttButton() {
        if (!postActionHandler.checkEditable()) {
            return;
        }
        if (scoreManager != null && scoreManager.isRecording()) {
            if (rangingView == null) {
                return;
            }
            double[] location = rangingView.getCurrentGPSLocation();
            if (location == null) {
                showToast("请等待GPS定位");
                return;
            }
            // Auto-fill runs before the green test, so a tee shot it adds is already in
            // holeScoreRecords when isLastRegularShotInGreen reads it.
            tryAutoFillTeeShot(scoreManager.getActivePlayerIndex(), true);
            PlayballScoreManager.ScoreResult result;
            if (isLastRegularShotInGreen()) {
                result = scoreManager.addPutt(location[0], location[1]);
            } else {
                // Ball not on the green yet: record a landing at the nearest green centre before the putt.
                double[] green = findNearestGreenCenter(location[0], location[1]);
                // With no known cup position the added landing uses the raw GPS point.
                double lat = green != null ? green[0] : location[0];
                double lng = green != null ? green[1] : location[1];
                result = scoreManager.addAutoGreenLandingAndPutt(lat, lng);
            }
            if (result.success) {
                postActionHandler.refreshAfterScoring(result);
            } else {
                showToast(result.message);
            }
        }
    }

    /**
     * Checks only the nine holes of the current branch, so branch 1 scans entries 9 to 17. An
     * empty or "0" score counts as no score, and a shorter list ends the scan early.
     */
    private boolean hasAnyScore() {
        if (matchScore != null && matchScore.ScorecardList != null) {
            int start = currentBranchIndex * 9;
            int end = start + 9;
            for (int i = start; i < end && i < matchScore.ScorecardList.size(); i++) {
                HoleScore score = matchScore.ScorecardList.get(i);
                if (score != null) {
                    String value = score.Score;
                    if (value != null && !value.isEmpty() && !"0".equals(score.Score)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Hides the undo overlay and puts the slider back at its start, so the next confirmation
     * starts from zero.
     */
    private void hideUndoConfirm() {
        if (rlUndoOverlay != null) {
            rlUndoOverlay.setVisibility(View.GONE);
        }
        resetSwipeHandle();
    }

    /**
     * Sets the match to status "3" on the server. On success it flags the unfinished-match list as
     * changed, resets the cached score-list checksum to "-1", posts MatchChangedEvent, saves the
     * cache, closes the left drawer (gravity 3) and opens the share page. On failure it still
     * flags the list but only closes the page.
     */
    private void doEndMatch(String matchId, String userId, ProgressDialog dialog) {
        ChangeMatchStatusRequest.getInstance().getMessage(null, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                // The call counts as successful only when the result's text is "SUC"; null or
                // anything else takes the failure branch.
                if (result != null && "SUC".equals(result.toString())) {
                    SharedPreferences sp = getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
                    sp.edit().putBoolean("unfinished_matches_changed", true).apply();

                    ScoreCache.getInstance().putPreference(
                            PlayballFairwayActivityV2.this, "ScoreListMd5", "-1");
                    EventBus.getDefault().post(new MatchChangedEvent(-1, false, true));

                    if (groupMatchDataManager != null) {
                        groupMatchDataManager.saveAllToCache();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (drawerLayout != null && drawerLayout.isDrawerOpen(3)) {
                        drawerLayout.closeDrawer(3);
                    }
                    navigateToSharePage();
                } else {
                    SharedPreferences sp = getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
                    sp.edit().putBoolean("unfinished_matches_changed", true).apply();

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            }
        }, matchId, userId, "3");
    }

    /**
     * Sets status "2" first and, only on success, goes on to doEndMatch with the same progress
     * dialog, which that method dismisses. A failed call shows the end-failed dialog instead.
     * Without a match id the dialog closes and the page finishes.
     */
    private void doLockMatch(ProgressDialog dialog) {
        String matchIdStr = getMatchId();
        String playerIdStr = getPlayerId();
        if (matchIdStr == null || matchIdStr.isEmpty()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
            return;
        }
        ChangeMatchStatusRequest.getInstance().getMessage(null, new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                if (result != null && "SUC".equals(result.toString())) {
                    doEndMatch(matchIdStr, playerIdStr, dialog);
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    onFinishMatchAlertFail();
                }
            }
        }, matchIdStr, playerIdStr, "2");
    }
	
	/**
	 * Creates every manager in dependency order: the GPS coordinator before the auto-switch
	 * handler and hole navigator, and the map manager before the green image handler, navigator
	 * and record manager. The score manager comes before the post-action handler, which comes
	 * before the upload manager and network monitor it is given. Callbacks refer to managers
	 * created later, which holds as long as they first run after this method returns.
	 */
	private void initManagers() {
		// ==================== 基础管理器（无依赖） ====================
		this.gpsCoordinator = new PlayballGpsCoordinatorV2(this, this, this);
		this.autoSwitchHandler = new PlayballAutoSwitchHandler(gpsCoordinator, this);
		this.autoSwitchDialog = new PlayballAutoSwitchDialogHelper();
		
		this.fairwayMapManager = new PlayballFairwayMapManagerV2(this, this, null);
		this.greenImageHandler = new PlayballGreenImageHandler(this, fairwayMapManager);  // ✅ 绿图Handler
		
		this.holeNavigator = new PlayballHoleNavigatorV2(this, this, fairwayMapManager, gpsCoordinator);
		this.recordManager = new PlayballRecordManagerV2(this, this, fairwayMapManager);

		this.uiManager = new PlayballUIManagerV2(this, this);
		// ✅ 创建手势处理器并交给recordManager
		this.gestureHandler = new PlayballGestureHandlerV2(this);
		this.gestureHandler.setBridge(this);
		recordManager.setGestureHandler(gestureHandler);
		this.shareManager = new PlayballShareManagerV2(this);
		
		// 球员管理器
		this.playerManager = new PlayballPlayerManager(new PlayballPlayerManager.Callback() {
			@Override
			public String getCurrentUserId() {
				return getPlayerId();
			}
			
			@Override
			public String getCurrentUserName() {
				// No display name is supplied; an empty string is returned.
				return "";
			}
			
			@Override
			public void onPlayersChanged(List<Players> players) {
				// Keeps the panel in step with the player list. It sets the full list including
				// self, seeds the default filter, applies the saved filter and then redraws, in
				// that order, so the cards show the restored filter. The score manager's player
				// count is refreshed even without a panel.
				if (playerPanelManager != null && players != null) {
					// 🔧 传递包含自己的完整玩家列表
					playerPanelManager.setPlayers(playerManager.getAllPlayersIncludingSelf());
					initAllPlayersCache();
					applySavedRecordingPlayersFilter();
					// 🔧 立即刷新球员卡片视图
					playerPanelManager.showPlayerCards();
				}
				// 更新球员数量
				if (scoreManager != null) {
					scoreManager.setPlayerCount(playerManager.getTotalPlayerCount());
				}
			}
		});
		
		// 球员面板管理器
		this.playerPanelManager = new PlayballPlayerPanelManager(this, new PlayballPlayerPanelManager.Callback() {
			@Override
			public void onPlayerSelected(int playerIndex) {
				// 设置选中的球员索引
				activePlayerIndex = playerIndex;
				// 进入记分模式UI
				if (playerPanelManager != null) {
					playerPanelManager.enterRecordingUI(playerIndex);
				}
				// 同步数据到ScoreManager
				if (scoreManager != null) {
					scoreManager.enterRecordingMode(playerIndex);
				}
				// 更新击球按钮文字
				if (postActionHandler != null) {
					postActionHandler.updateHitButtonText();
				}
				// 同步测距视图的选中球员
				if (rangingView != null) {
					rangingView.setSelectedPlayerIndex(playerIndex);
				}
				// 更新记分卡
				updateScoreCard();
			}
			
			@Override
			public void onPlayerDeselected() {
				// 退出记分模式
				exitRecordingMode();
			}
			
			@Override
			public String getPlayerName(com.caldelio.helper.bean.Players player) {
				return playerManager != null ? playerManager.getPlayerName(player) : "";
			}
		});
		
		// ==================== 记分管理器（统一协调） ====================
		// 统一管理 holeScoreRecords、dirtyHoles、undoHistory
		this.scoreManager = new PlayballScoreManager(holeScoreRecords, dirtyHoles, undoHistory);
		
		// ==================== 地图高亮支持 ====================
		// 让地图管理器能够访问洞口记分缓存
		if (fairwayMapManager != null) {
			fairwayMapManager.setHoleScoreRecords(holeScoreRecords);
		}
		
		// POST动作处理器（依赖：scoreManager、fairwayMapManager、holeScoreRecords缓存）
		this.postActionHandler = new PlayballPostActionHandler(this, this, 
			scoreManager, fairwayMapManager, holeScoreRecords, dirtyHoles, null);
		
		// ==================== 初始化上传/监控管理器 ====================
		// 依赖 PostActionHandler，需在 PostActionHandler 创建后初始化
		this.uploadManager = new PlayballUploadManager(this, this);
		// The handler built above has a null button. onCreate replaces it with one holding btnHit
		// and gives that one the same upload manager and network monitor.
		this.postActionHandler.setUploadManager(uploadManager);
		this.networkMonitor = new ScorerNetworkMonitorV2(this, this);
		this.postActionHandler.setNetworkMonitor(networkMonitor);
		
		// 团体赛数据管理器
		this.groupMatchDataManager = new GroupMatchDataManager(this, playerManager, 
			scoreManager, holeScoreRecords, dirtyHoles, undoHistory,
			new GroupMatchDataManager.Callback() {
				@Override
				public String getCurrentUserId() {
					return getPlayerId();
				}
				
				@Override
				public void onMatchDataLoaded(GroupApiModels.MatchInfoResponse response) {
					// ✅ 确保 matchScore 和其 Match 对象非空
					if (matchScore != null) {
						// A null scorecard list is replaced with an empty one, so later readers
						// can iterate it without a null check.
						if (matchScore.ScorecardList == null) {
							matchScore.ScorecardList = new java.util.ArrayList<>();
						}
						
						if (matchScore.Match != null) {
							// Only positive ids and a non-empty course name overwrite the shell
							// values, so a partial response keeps what the intent supplied. Branch
							// ids are also copied into frontBranchId and behindBranchId for the
							// map.
							if (response.MatchId > 0) matchScore.Match.Id = String.valueOf(response.MatchId);
							if (response.CourseId > 0) matchScore.Match.CourseId = String.valueOf(response.CourseId);
							if (response.CourseName != null && !response.CourseName.isEmpty()) {
								matchScore.Match.courseName = response.CourseName;
							}
							if (response.OutBranchId > 0) {
								frontBranchId = String.valueOf(response.OutBranchId);
								matchScore.Match.OutId = frontBranchId;
							}
							if (response.InBranchId > 0) {
								behindBranchId = String.valueOf(response.InBranchId);
								matchScore.Match.InId = behindBranchId;
							}
						}
						matchScore.scoringType = 2;
					}
					// ✅ 将更新后的 MatchScore 同步给地图管理器
					fairwayMapManager.setMatchData(matchScore, frontBranchId, behindBranchId);
					
					// 同步到recordManager
					if (recordManager.getPresenter() != null) {
						recordManager.getPresenter().setGroupMatchScore(matchScore);
					}
					
					// 初始化记分数据
					recordManager.initPresenterParams();
					
					// 同步球员列表到面板（使用包含自己的完整列表）
					if (playerPanelManager != null) {
						playerPanelManager.setPlayers(playerManager.getAllPlayersIncludingSelf());
						initAllPlayersCache();
						applySavedRecordingPlayersFilter();
						// 🔧 立即刷新球员卡片视图
						playerPanelManager.showPlayerCards();
					}
					
					// 更新球员数量
					if (scoreManager != null) {
						scoreManager.setPlayerCount(playerManager.getTotalPlayerCount());
						// ✅ 同步当前洞口索引
						int currentIdx = scoreManager.getCurrentHoleIndex();
						currentBranchIndex = currentIdx / 9;
						currentHoleIndex = currentIdx % 9;
					}
					
					// 恢复PlayballUploadManager的MD5缓存
					if (uploadManager != null && groupMatchDataManager != null) {
						// Puts the checksums restored with the cached data back into the upload
						// manager; an empty map leaves its cache as it is.
						Map<Integer, String> restoredCache = groupMatchDataManager.getRestoredMd5Cache();
						if (!restoredCache.isEmpty()) {
							uploadManager.restoreMd5Cache(restoredCache);
						}
					}
					
					groupMatchDataManager.ensurePlayerTeeTypes();
					initDataDependentUI();
				}
				
				@Override
				public void onMatchDataFailed(String errorMsg) {
					// ✅ 确保 matchScore 非空
					if (matchScore != null && matchScore.ScorecardList == null) {
						matchScore.ScorecardList = new java.util.ArrayList<>();
					}
					if (recordManager.getPresenter() != null) {
						recordManager.getPresenter().setGroupMatchScore(matchScore);
						recordManager.initPresenterParams();
					}
					
					// ✅ 同步当前洞口索引
					if (scoreManager != null) {
						int currentIdx = scoreManager.getCurrentHoleIndex();
						currentBranchIndex = currentIdx / 9;
						currentHoleIndex = currentIdx % 9;
					}
					
					// 恢复PlayballUploadManager的MD5缓存
					if (uploadManager != null && groupMatchDataManager != null) {
						Map<Integer, String> restoredCache = groupMatchDataManager.getRestoredMd5Cache();
						if (!restoredCache.isEmpty()) {
							uploadManager.restoreMd5Cache(restoredCache);
						}
					}
					
					initDataDependentUI();
				}
			});
		
		// 初始化WheelView
		wheelViewHandler = new PlayballWheelViewHandler(this, recordManager);
	}
	
	/**
	 * 初始化比赛数据（从Intent获取参数并加载）
	 */
	private void initGroupMatchIntentData(int matchId) {
		// Prepares the group path. It creates only the presenter shell and gives matchScore a new
		// RoundMatch built from the intent extras, starting at the first hole. It then pushes that
		// to the presenter and map and starts the asynchronous load, whose result arrives through
		// the data-manager callback set in initManagers.
		groupMatchId = matchId;
		
		// Group rounds default to track mode when the extra is absent.
		isTrackMode = getIntent().getBooleanExtra("isTrace", true);
		String courseId = getIntent().getStringExtra("groupCourseId");
		String courseName = getIntent().getStringExtra("groupCourseName");
		frontBranchId = getIntent().getStringExtra("groupOutBranchId");
		String frontBranchName = getIntent().getStringExtra("groupOutBranchName");
		behindBranchId = getIntent().getStringExtra("groupInBranchId");
		String behindBranchName = getIntent().getStringExtra("groupInBranchName");
		
		// ✅ 初始化 Presenter 壳
		this.recordManager.createPresenterOnly();
		
		// ✅ 获取 Presenter 创建的 matchScore
		this.matchScore = recordManager.getMatchScore();
		if (this.matchScore == null) {
			this.matchScore = new MatchScore();
		}
		// A fresh RoundMatch always replaces whatever the presenter created, so old branch and
		// hole values cannot leak into this match.
		this.matchScore.Match = new RoundMatch();
		this.matchScore.Match.CourseId = courseId;
		this.matchScore.Match.OutId = frontBranchId;
		// A missing back branch is stored as an empty string rather than null.
		this.matchScore.Match.InId = behindBranchId != null ? behindBranchId : "";
		this.matchScore.Match.currentBranch = 0;
		this.matchScore.Match.currentHole = 0;
		this.matchScore.track = isTrackMode;
		
		this.currentBranchIndex = 0;
		this.currentHoleIndex = 0;
		
		// 将 matchScore 同步给 Presenter
		recordManager.getPresenter().setGroupMatchScore(matchScore);
		
		fairwayMapManager.setMatchData(matchScore, frontBranchId, behindBranchId);
		
		// 加载团体赛数据
		loadGroupMatchData(matchId);
	}
	
	/**
	 * Rebuilt on every call, including after a branch change, so the grids always use the current
	 * hole-name lists. The back grid is filled only when behindBranchId is a real id, not null,
	 * empty or "0".
	 */
	private void initQuickDialog() {
		// 加载快速选洞布局
		View layout = LayoutInflater.from(this).inflate(R.layout.layout_map_quick_v2, null);
		quickDialog = DialogFactory.createDialog(this, layout, Gravity.BOTTOM, 1.0, 0.0);
		
		if (quickDialog.getWindow() != null) {
			quickDialog.getWindow().setWindowAnimations(R.style.Animation_BottomToTopDiaLog);
		}
		
		// 弹窗取消时通知用户交互
		quickDialog.setOnCancelListener(dialog -> autoSwitchHandler.onUserInteraction());
		// 绑定控件
		gvFront = (MyGridView) layout.findViewById(R.id.gvMapFront);
		gvBehind = (MyGridView) layout.findViewById(R.id.gvMapBehind);
		viewLine = (View) layout.findViewById(R.id.viewMapLineMapQuickLV);
		tvPlayballOut = (TextView) layout.findViewById(R.id.tvPlayballOut);
		tvPlayballIn = (TextView) layout.findViewById(R.id.tvPlayballIn);
		
		// 初始化 Adapter 数据
		List<HoleRow> holeNameFront = fairwayMapManager.getHoleNameFront();
		List<HoleRow> holeNameBehind = fairwayMapManager.getHoleNameBehind();
		List<String> branchNames = fairwayMapManager.getBranchName();
		
		// A null hole-name list is replaced with an empty one, so the adapter always has a list.
		frontAdapter = new HoleScoreAdapter(holeNameFront != null ? holeNameFront : new ArrayList<>(), this);
		gvFront.setAdapter(frontAdapter);
		
		// 有后场时才显示后场
		if (behindBranchId == null || "".equals(behindBranchId) || "0".equals(behindBranchId)) {
			// 无后场，不处理
		} else {
			viewLine.setVisibility(View.VISIBLE);
			if (branchNames != null && branchNames.size() > 1) {
				tvPlayballIn.setText(branchNames.get(1));
			}
			behindAdapter = new HoleScoreAdapter(holeNameBehind != null ? holeNameBehind : new ArrayList<>(), this);
			gvBehind.setAdapter(behindAdapter);
		}
		
		if (branchNames != null && branchNames.size() > 0) {
			tvPlayballOut.setText(branchNames.get(0));
		}
		
		// GridView 点击跳转
		gvFront.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<HoleRow> holeNames = fairwayMapManager.getHoleNameFront();
				// Rows with empty text are placeholders and do nothing. Tapping the hole already
				// shown only closes the dialog.
				if (holeNames != null && position < holeNames.size() && !"".equals(holeNames.get(position).text)) {
					// 点击的是当前洞，直接关闭弹窗
					if (currentBranchIndex == 0 && position == currentHoleIndex) {
						quickDialog.dismiss();
						return;
					}
					
					// 用户已手动选洞，用户交互结束
					autoSwitchHandler.onUserInteraction();
					
					// Switches through the record manager and then through updateQuickDialog,
					// which uploads the hole being left, moves the indices and reloads the map.
					showQuickHole(position, 0);
					updateQuickDialog(0, position);
				}
			}
		});
		
		gvBehind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<HoleRow> holeNames = fairwayMapManager.getHoleNameBehind();
				if (holeNames != null && position < holeNames.size() && !"".equals(holeNames.get(position).text)) {
					// 点击的是当前洞，直接关闭弹窗
					if (currentBranchIndex == 1 && position == currentHoleIndex) {
						quickDialog.dismiss();
						return;
					}
					
					// 用户已手动选洞，用户交互结束
					autoSwitchHandler.onUserInteraction();
					
					showQuickHole(position, 9);
					updateQuickDialog(1, position);
				}
			}
		});
	}

    private void initSingleMatchIntentData() {
        // Single-match path: the presenter creates the match score, and the saved branch and hole
        // are restored from it.
        this.recordManager.createPresenter();
        this.matchScore = this.recordManager.getMatchScore();
        this.isTrackMode = getIntent().getBooleanExtra("isTrace", false);
        this.matchScore.track = this.isTrackMode;
        RoundMatch match = this.matchScore.Match;
        this.frontBranchId = match.OutId;
        this.behindBranchId = match.InId;
        int currentBranch = match.currentBranch;
        this.currentBranchIndex = currentBranch;
        int currentHole = match.currentHole;
        // Saved hole numbers of the back nine are mapped onto 0..8
        if (currentHole >= 9 && currentBranch == 0) {
            this.currentHoleIndex = currentHole - 9;
        } else if (currentHole >= 9 && currentBranch != 0) {
            this.currentHoleIndex = currentHole - 9;
        } else {
            this.currentHoleIndex = currentHole;
        }
        // Clamped to 0..8, so a bad saved value cannot point past a nine-hole branch. A saved hole
        // 12 becomes 3, and a negative one becomes 0.
        this.currentHoleIndex = Math.max(0, Math.min(this.currentHoleIndex, 8));
        new StringBuilder().append("initMatchIntentData: savedHole=").append(currentHole).append(", branch=")
                .append(this.currentBranchIndex).append(", normalizedHole=").append(this.currentHoleIndex);
        this.fairwayMapManager.setMatchData(this.matchScore, this.frontBranchId, this.behindBranchId);
    }

    /**
     * Touch handling is only installed when both the track and its handle exist.
     */
    private void initSwipeUndo() {
        if (this.rlSwipeUndo != null && this.ivSwipeHandle != null) {
            this.swipeStartX = 0.0f;
            // The listener handles down, move and up itself, so the handle follows the finger
            // while the gesture lasts.
            this.rlSwipeUndo.setOnTouchListener((view, motionEvent) -> onSwipeUndoTouch(view, motionEvent));
        }
    }

    /**
     * Action codes are the MotionEvent constants 0 down, 1 up and 2 move. On move, the handle's
     * left margin follows the finger but is capped so the handle stays inside the track: with a
     * 600 px track and a 100 px handle the margin stops at 500.
     */
    private boolean onSwipeUndoTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 0:
                this.swipeStartX = motionEvent.getX();
                break;
            case 1: {
                float w = motionEvent.getX() - this.swipeStartX;
                // A leftward drag, or a release before the 70% mark, snaps the handle back; with a
                // 600 px track the release must be past 420 px.
                if (w < 0.0f) {
                    resetSwipeHandle();
                } else if (w > this.rlSwipeUndo.getWidth() * 0.7) {
                    // Released past 70% of the track: the undo is confirmed
                    hideUndoConfirm();
                    performUndo();
                } else {
                    resetSwipeHandle();
                }
                break;
            }
            case 2: {
                float w = motionEvent.getX() - this.swipeStartX;
                if (w > 0.0f) {
                    float w2 = Math.min(w, (float) (this.rlSwipeUndo.getWidth() - this.ivSwipeHandle.getWidth()));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.ivSwipeHandle.getLayoutParams();
                    params.leftMargin = (int) w2;
                    this.ivSwipeHandle.setLayoutParams(params);
                }
                break;
            }
        }
        // Returning true consumes every event, so the track keeps receiving the move and up events
        // of the same gesture.
        return true;
    }

    /**
     * Tee list backed by teeItemList; updateTeeData refills it for each hole. The distance label
     * shows the unit name from UnitUtils.
     */
    private void initTeeView() {
        this.llPlayballBg = (LinearLayout) findViewById(R.id.ll_playball_bg);
        this.lvTee = (ListView) findViewById(R.id.lv_tee);
        this.tvGroupNum = (TextView) findViewById(R.id.tv_group_num);
        this.tvGroupDis = (TextView) findViewById(R.id.tv_group_dis);
        if (this.tvGroupDis != null) {
            this.tvGroupDis.setText(UnitUtils.getUnitName());
        }
        this.teeItemList = new ArrayList();
        this.teesAdapter = new TeeAdapter(this.teeItemList, this);
        if (this.lvTee != null) {
            this.lvTee.setAdapter(this.teesAdapter);
        }
    }

    private boolean isGpsBeyondTeeThreshold(int playerIndex) {
        // Only meaningful before the player's first landing. Any landing, or a missing player,
        // handler, map or ranging view, gives false.
        if (playerIndex < 0 || this.postActionHandler == null || this.fairwayMapManager == null || this.postActionHandler.hasLandingPoint(playerIndex, currentBranchIndex * 9 + currentHoleIndex) || this.rangingView == null) { return false; }
        double[] gpsLocation = this.rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) { return false; }
        
        // Distance is measured to the tee nearest the fix, not to the player's own tee.
        Hole holeBean = this.fairwayMapManager.getHole(currentBranchIndex, currentHoleIndex);
        TeeInfo nearestTee = this.resolveNearestTee(holeBean, gpsLocation[0], gpsLocation[1]);
        
        if (nearestTee != null && nearestTee.latitude != null && nearestTee.longitude != null) {
            try {
                // The distance uses unit argument 1 of GeoUtils2.distanceInUnit. A tee with
                // unparsable coordinates makes the check false.
                double distToTee = GeoUtils2.distanceInUnit(gpsLocation[0], gpsLocation[1], Double.parseDouble(nearestTee.latitude), Double.parseDouble(nearestTee.longitude), 1);
                // More than 50 away from the nearest tee
                return distToTee > 50.0;
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    /**
     * Falls back to the stored active index when there is no panel. With no player or no hole data
     * it answers true, which makes the putt handler record the putt without an extra landing.
     */
    private boolean isLastRegularShotInGreen() {
        int playerIndex;
        if (this.playerPanelManager != null) {
            playerIndex = this.playerPanelManager.getActivePlayerIndex();
        } else {
            playerIndex = this.activePlayerIndex;
        }
        if (playerIndex < 0) {
            return true;
        }
        Hole hole = getCurrentHoleData();
        if (hole == null) {
            return true;
        }
        int holeIndex = getCurrentHoleIndex();
        // The cup test reads this hole's shot list for the player; a hole with no list is passed
        // as null.
        return GeoUtils.isNearAnyCup(this.holeScoreRecords.get(holeIndex), playerIndex, hole);
    }

    /**
     * Looks across the whole scorecard list, not one branch; any non-empty score other than "0"
     * counts.
     */
    private boolean isScoreValid() {
        if (this.matchScore == null || this.matchScore.ScorecardList == null) {
            return false;
        }
        for (HoleScore hs : this.matchScore.ScorecardList) {
            if (!TextUtils.isEmpty(hs.Score) && !TextUtils.equals(hs.Score, "0")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static forwarders used from dialogs and listeners.
     */
    public static void callSwitchToClassicPersonalTrack(PlayballFairwayActivityV2 instance) {
        instance.switchToClassicPersonalTrack();
    }

    public static void callSwitchToHoleAndUpload(PlayballFairwayActivityV2 instance, List holeWordList) {
        instance.switchToHoleAndUpload(holeWordList);
    }

    public static void callUpdateFairwayButtonsVisibility(PlayballFairwayActivityV2 instance) {
        instance.updateFairwayButtonsVisibility();
    }

    /**
     * Comparators ordering scorecards by ascending Serial, used for the API and card lists below.
     */
    private static int compareApiScorecards(GroupApiModels.ApiScorecard o1, GroupApiModels.ApiScorecard o2) {
        return Integer.compare(o1.Serial, o2.Serial);
    }

    private static int compareApiScorecardsAlt(GroupApiModels.ApiScorecard o1, GroupApiModels.ApiScorecard o2) {
        return Integer.compare(o1.Serial, o2.Serial);
    }

    private static int compareScorecardItems(ResultGroupScores.ScorecardItem o1, ResultGroupScores.ScorecardItem o2) {
        return Integer.compare(o1.Serial, o2.Serial);
    }

    private static int compareScorecardItemsAlt(ResultGroupScores.ScorecardItem o1, ResultGroupScores.ScorecardItem o2) {
        return Integer.compare(o1.Serial, o2.Serial);
    }

    private void autoSwitchHoleAction(int holeIndex, int branchIndex, boolean zoomFlag) {
        doAutoSwitchHole(holeIndex, branchIndex, zoomFlag);
    }

    private void pauseAutoSwitchAction() {
        pauseAutoSwitch();
    }

    /**
     * The reload may complete after the page starts closing, so the callback checks isFinishing
     * before hiding the loading view and redrawing.
     */
    private void refreshAfterRecordingFilter() {
        if (isFinishing()) return;
        if (this.mLoading != null) this.mLoading.setVisibility(View.GONE);
        if (this.fairwayMapManager != null) this.fairwayMapManager.refreshMap();
        updateScoreCard();
    }

    private void runRefreshOnUiThread() {
        runOnUiThread(() -> refreshAfterRecordingFilter());
    }

    /**
     * Non-cancelable notice that can be closed only through its button.
     */
    private void showFairwayAssignedNotice() {
        if (isFinishing()) return;
        new AppDialog.Builder(this).setIcon(R.drawable.icon_toast_ok).setTitle("分场已设置").setMessage("分场已设置成功，请同组球员在界面上点击手动刷新按钮获取最新数据。").setPositiveText("我知道了").setCancelable(false).show();
    }

    /**
     * Locked GPS uses the circle background; otherwise the plain hole background is used.
     */
    private void updateGpsIconBackground(boolean isLocked) {
        this.ivGpsStateIcon.setBackgroundResource(isLocked ? R.drawable.shape_number_circle : R.drawable.shape_hole_bg);
    }

    /**
     * Saved selection for this match, kept under the match id as a comma list. Blanks are trimmed
     * away, so "12, 15,," gives {12, 15}. Null means nothing usable is saved, which callers treat
     * as all players.
     */
    private Set<String> loadRecordingPlayerIds() {
        SharedPreferences sp = getSharedPreferences("playball_recording_players", MODE_PRIVATE);
        String idsStr = sp.getString(getMatchId(), null);
        if (idsStr == null || idsStr.isEmpty()) return null;
        Set<String> ids = new HashSet<>();
        for (String id : idsStr.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids.isEmpty() ? null : ids;
    }

    public static void callUpdateQuickDialog(PlayballFairwayActivityV2 instance, int playerIndex, int newScore) {
        instance.updateQuickDialog(playerIndex, newScore);
    }

    private void finishFromBackConfirm() {
        doFinish();
    }

    private void hideSuccessOverlay() {
        if (this.rlSuccessOverlay != null) {
            this.rlSuccessOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the icon back into its hidden state with the empty drawable after the two-second
     * success display.
     */
    private void hideNetworkStatusAfterSuccess() {
        if (this.ivNetworkStatus != null) {
            this.ivNetworkStatus.setVisibility(View.GONE);
            if (this.drawableNetworkEmpty != null) {
                this.ivNetworkStatus.setImageDrawable(this.drawableNetworkEmpty);
            }
        }
    }

    /**
     * Marks the end as already confirmed, so runCloudPrecheck skips its own confirmation dialog
     * once the checks pass.
     */
    private void confirmEndByUser() {
        this.mEndConfirmedByUser = true;
        onEndMatchRequested(true);
    }

    /**
     * Sets the ranging view's dragging flag; setBallIsBlue calls this on the main thread.
     */
    private void setBallBlueState(boolean isBlue) {
        this.rangingView.dragging = isBlue;
    }

    /**
     * Runs 600 ms after the first focus change. It shows the guide only outside edit mode, when
     * guide images exist, and while the flag under getOperationGuideSpKey in the "login"
     * preferences is still false.
     */
    private void checkOperationGuideOnFirstEntry() {
        if (!isFinishing()) {
            if (!this.isEdit) {
                if (getOperationGuideImages() != null) {
                    SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
                    if (!sp.getBoolean(getOperationGuideSpKey(), false)) {
                        launchOperationGuide();
                    }
                }
            }
        }
    }

    private void showSharePanel() {
        ShareUtils.newInstance().show(this);
    }

    /**
     * Runs on the background thread started by shareMatchReplay, since it opens network streams.
     * The player's avatar is tried first and a default picture second, each scaled to 150 × 150.
     * Any failure is swallowed, and the share panel opens on the UI thread whether or not a logo
     * was found.
     */
    private void loadShareLogoAndShow() {
        Bitmap logoBitmap = null;
        
        // 尝试从 mPlayer.Icon 加载头像
        if (this.mPlayer != null && this.mPlayer.Icon != null && !this.mPlayer.Icon.isEmpty()) {
            try {
                String iconUrl = AppConfig.getImageBaseUrl("https://oss.media.example/") + "icon" + this.mPlayer.Icon;
                URL url = new URL(iconUrl);
                try (InputStream inputStream = url.openStream()) {
                    Bitmap tempBitmap = BitmapFactory.decodeStream(inputStream);
                    if (tempBitmap != null) {
                        logoBitmap = Bitmap.createScaledBitmap(tempBitmap, 150, 150, true);
                    }
                }
            } catch (Exception e) {
                // 头像加载失败，继续尝试默认图
            }
        }
        
        // 如果没有成功，加载默认图
        if (logoBitmap == null) {
            try {
                String path = AppConfig.getImageBaseUrl("https://oss.media.example/") + "match/icon/app.jpg";
                URL url = new URL(path);
                try (InputStream inputStream = url.openStream()) {
                    Bitmap tempBitmap = BitmapFactory.decodeStream(inputStream);
                    if (tempBitmap != null) {
                        logoBitmap = Bitmap.createScaledBitmap(tempBitmap, 150, 150, true);
                    }
                }
            } catch (Exception e) {
                // 默认图加载失败
            }
        }
        
        // 设置分享图标
        if (logoBitmap != null) {
            // The logo is set only when one was decoded; otherwise the share panel keeps its
            // previous logo setting.
            ShareUtils.newInstance().setShareLogoBitmap(logoBitmap);
        }
        
        runOnUiThread(() -> showSharePanel());
    }

    /**
     * Flips the tapped row and recounts every selection for the header, so three of five checked
     * shows 3/5.
     */
    private static void onRecordingPlayerItemClick(boolean[] checked, TextView tvSelectedCount, List<Players> players, AdapterView<?> parent, View view, int position, long id) {
        checked[position] = !checked[position];
        view.findViewById(R.id.iv_checkbox).setSelected(checked[position]);
        int count = 0;
        for (boolean b : checked) {
            if (b) {
                count++;
            }
        }
        tvSelectedCount.setText("已选 " + count + "/" + players.size());
    }

    /**
     * Indices and ids are collected in one pass, so the saved ids and the applied filter match. An
     * empty choice is refused with a toast; the dialog has already closed, and nothing is saved.
     */
    private void onRecordingPlayersConfirmed(boolean[] checked, List<Players> players, DialogInterface dialog, int which) {
        Set<String> selectedIds = new HashSet<>();
        Set<Integer> selectedIndexes = new HashSet<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                selectedIds.add(players.get(i).Id);
                selectedIndexes.add(i);
            }
        }
        if (selectedIds.isEmpty()) {
            showToast("至少选择一名球员");
            return;
        }
        saveRecordingPlayerIds(selectedIds);
        applyRecordingPlayersFilter(selectedIndexes);
    }

    private void onRefreshClick(View view) {
        refreshFromCloud();
    }

    /**
     * The click handlers report user interaction before the quick-click filter, so even a filtered
     * double tap counts as activity for the auto-switch handler.
     */
    private void onPenaltyClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handlePenaltyButton();
        }
    }

    private void onObClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleOBButton();
        }
    }

    private void onFairwayTeeLeftClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleFairwayTeeButton(-1);
        }
    }

    private void onFairwayTeeRightClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleFairwayTeeButton(1);
        }
    }

    private void onFairwayTeeFarLeftClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleFairwayTeeButton(-2);
        }
    }

    /**
     * With a landing already on this hole, the button records another landing. Otherwise it first
     * tries to auto-fill the tee shot from the player's tee when GPS is far from the tee, then
     * records the landing at the current point. When no auto-fill happens it records a tee shot at
     * the current point with club code 1.
     */
    private void onHitOrTeeClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            if (currentHasLanding()) {
                handleHitButton();
            } else {
                int idx = this.scoreManager != null ? this.scoreManager.getActivePlayerIndex() : -1;
                if (tryAutoFillTeeShot(idx, true)) {
                    handleHitButton();
                } else {
                    handleFairwayTeeButton(1);
                }
            }
        }
    }

    /**
     * The tee shot is auto-filled when possible, and the OB is recorded whether or not that
     * happened.
     */
    private void onObAutoFillClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            int idx = this.scoreManager != null ? this.scoreManager.getActivePlayerIndex() : -1;
            tryAutoFillTeeShot(idx, true);
            handleOBButton();
        }
    }

    private void onPuttClickAlt(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handlePuttButton();
        }
    }

    private void onPenaltyClickAlt(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handlePenaltyButton();
        }
    }

    private void onMenuClick(View view) {
        showPopupMenu();
    }

    private void onUndoCancelClick(View view) {
        hideUndoConfirm();
    }

    private void onUndoCancelClickAlt(View view) {
        hideUndoConfirm();
    }

    private void onGpsModeClick(View view) {
        onToggleGpsMode();
    }

    private void onRecordingPlayersClick(View view) {
        showRecordingPlayersDialog();
    }

    private void onRangingClick(View view) {
        toggleRangingMode();
    }

    private void onQuickIndexClick(View view) {
        setQuickIndex();
    }

    private void onLoadFairwayImageClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        this.fairwayMapManager.loadFairwayImage();
    }

    private void onFinishClick(View view) {
        onFinishMatchAlert();
    }

    /**
     * Passes the tap on the golfer card to the drawer fragment as if its rlMDrawer view had been
     * clicked.
     */
    private void onFragmentClick(View view) {
        if (this.fragment != null && this.fragment.getView() != null) {
            View rlMDrawer = this.fragment.getView().findViewById(R.id.rlMDrawer);
            this.fragment.onClick(rlMDrawer);
        }
    }

    private void onExitClick(View view) {
        handleExitWithConfirmation();
    }

    /**
     * After a manual step, automatic hole switching is turned back on.
     */
    private void onPrevHoleClick(View view) {
        this.holeNavigator.prevHole();
        this.autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    private void onNextHoleClick(View view) {
        this.holeNavigator.nextHole();
        this.autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    /**
     * A tap only opens the confirmation overlay; the undo itself runs when the slider is released
     * past its threshold.
     */
    private void onUndoClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            showUndoConfirm();
        }
    }

    private void onHitClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handleHitButton();
        }
    }

    private void onPuttClick(View view) {
        this.autoSwitchHandler.onUserInteraction();
        if (!CommonUtils.isQuickClick()) {
            handlePuttButton();
        }
    }

    /**
     * Adds to the per-player card map the holes the API did not return, built from locally cached
     * shots. A hole the API already has for a player is left as the API sent it, and missing pars
     * are filled from the course data.
     */
    private void mergeLocalScoreRecords(HashMap<Integer, ArrayList<ResultGroupScores.ScorecardItem>> scorecardMap,
            TreeMap<Integer, Integer> outParMap, TreeMap<Integer, Integer> inParMap, int outBranchId,
            int inBranchId, Map<Integer, Integer> frontParMap, ArrayList<ResultGroupPlayers.PlayerData> players) {
        if (holeScoreRecords == null || holeScoreRecords.isEmpty()) {
            return; // 没有缓存数据，跳过
        }

        // 获取总洞数
        int totalHoles = 18;
        // Defaults to 18 holes unless the score manager gives a total; cached holes outside 0 to
        // total - 1 are skipped.
        if (scoreManager != null) {
            totalHoles = scoreManager.getTotalHoles();
        }

        // 遍历所有有缓存成绩的洞
        for (Map.Entry<Integer, List<ShotRecord>> entry : holeScoreRecords.entrySet()) {
            int holeIndex = entry.getKey(); // 0-based
            List<ShotRecord> shots = entry.getValue();

            if (shots == null || shots.isEmpty() || holeIndex < 0 || holeIndex >= totalHoles) {
                continue; // 该洞没有实际记录的成绩，跳过
            }

            // 确定洞号和分场
            int holeNumber = holeIndex + 1; // 0-based → 1-based
            // The key is 0-based and holeNumber 1-based, so keys 0 to 8 go to the out branch and
            // the rest to the in branch.
            int branchId = (holeNumber <= 9) ? outBranchId : inBranchId;
            int par = getHolePar(holeIndex);

            // 补充缺失的Par
            if (holeNumber <= 9 && !outParMap.containsKey(holeNumber)) {
                // Only missing pars are added, so pars already taken from the API stay as they
                // are.
                outParMap.put(holeNumber, par);
            } else if (holeNumber > 9 && !inParMap.containsKey(holeNumber)) {
                inParMap.put(holeNumber, par);
            }

            // 按球员分组统计
            Map<Integer, List<ShotRecord>> playerShotMap = new HashMap<>();
            // Shots of one hole are grouped by player index so each player gets one card item.
            for (ShotRecord shot : shots) {
                int pIdx = shot.playerIndex;
                if (!playerShotMap.containsKey(pIdx)) {
                    playerShotMap.put(pIdx, new ArrayList<>());
                }
                playerShotMap.get(pIdx).add(shot);
            }

            // 为每个有成绩的球员构建 ScorecardItem
            for (Map.Entry<Integer, List<ShotRecord>> playerEntry : playerShotMap.entrySet()) {
                int playerIdx = playerEntry.getKey();
                // Shots whose player index is outside the player list are dropped.
                if (playerIdx < 0 || playerIdx >= players.size()) continue;

                // 如果API已返回该球员该洞的数据，以API为准，不覆盖
                ArrayList<ResultGroupScores.ScorecardItem> existingList = scorecardMap.get(playerIdx);
                boolean apiHasThisHole = false;
                if (existingList != null) {
                    for (ResultGroupScores.ScorecardItem si : existingList) {
                        if (si.Serial == holeNumber) {
                            apiHasThisHole = true;
                            break;
                        }
                    }
                }
                if (apiHasThisHole) {
                    continue; // API数据优先，跳过缓存覆盖
                }
                List<ShotRecord> playerShots = playerEntry.getValue();

                int totalScore = 0;
                int puttingCount = 0;
                int penaltyCount = 0;

                // 统计总杆数、推杆数、罚杆数
                int regularShotCount = 0;
                for (ShotRecord shot : playerShots) {
                    if (shot.shotType == ShotType.REGULAR) {
                        regularShotCount++;
                        penaltyCount += shot.penaltyCount;
                    } else if (shot.shotType == ShotType.PUTT) {
                        puttingCount++;
                    }
                }
                // The score counts every regular shot but one, plus putts and penalties. Three
                // regular shots, one carrying a penalty of 1, and two putts give max(0, 3 - 1) + 2
                // + 1 = 5.
                int firstPuttShots = Math.max(0, regularShotCount - 1);
                totalScore = firstPuttShots + puttingCount + penaltyCount;

                // 如果没有任何有效击球记录，跳过不显示
                if (totalScore == 0 && regularShotCount == 0 && puttingCount == 0
                        && penaltyCount == 0) {
                    // A player whose shots on this hole add up to nothing is not added.
                    continue;
                }

                // 构建 ScorecardItem
                ResultGroupScores.ScorecardItem item = new ResultGroupScores.ScorecardItem();
                // The card carries the player's server id, taken by position from the player list.
                item.PlayerId = players.get(playerIdx).PlayerId;
                item.BranchId = branchId;
                item.Serial = holeNumber;
                item.Par = par;
                item.Score = totalScore;
                item.Putting = puttingCount;
                item.Penalty = penaltyCount;

                // 加入该球员的列表
                ArrayList<ResultGroupScores.ScorecardItem> playerItems = scorecardMap.get(playerIdx);
                if (playerItems == null) {
                    playerItems = new ArrayList<>();
                    scorecardMap.put(playerIdx, playerItems);
                }
                playerItems.add(item);
            }
        }

        // 重新排序每个球员的 ScorecardItem
        for (ArrayList<ResultGroupScores.ScorecardItem> items : scorecardMap.values()) {
            // Items added here are appended after the API items, so each list is sorted by Serial
            // again.
            Collections.sort(items, (a, b) -> compareScorecardItems(a, b));
        }
    }

    /**
     * 跳转到成绩分享页面
     */
    private void navigateToSharePage() {
        // Fetches the match before opening the share page. The match is attached only when the
        // fetch returns a ResultGroupMatch, and the share page is opened and this one closed
        // either way.
        String gameId = getMatchId();
        String uid = getPlayerId();

        MatchInfoRequest.getInstance()
                .fetchMatchInfo(new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object obj) {
                        Intent intent = new Intent(PlayballFairwayActivityV2.this,
                                ShareAndFeedBackActivity.class);
                        intent.putExtra("share_score_type", 3);
                        if (obj instanceof ResultGroupMatch) {
                            intent.putExtra("match", (Serializable) obj);
                        }
                        PlayballFairwayActivityV2.this.startActivity(intent);
                        PlayballFairwayActivityV2.this.finish();
                    }
                }, uid, gameId, "");
    }

    // ==================== 成绩管理方法 ====================

    /**
     * 打开成绩卡页面
     */
    @Deprecated
    private void openScoreCardActivity(GroupApiModels.MatchInfoResponse response) {
        // Builds the compact score-card screen from an API response. Players are kept in response
        // order, their cards are split by out/in branch and mapped to full-course serials, pars
        // come from player 0 and then from the course, and hole rows are built from those pars.
        int outId = groupMatchDataManager.getOutBranchId();
        int inId = groupMatchDataManager.getInBranchId();

        // 1. 构建球员列表
        ArrayList<ResultGroupPlayers.PlayerData> players = new ArrayList<>();
        for (GroupApiModels.PlayerWithScorecard p : response.Players) {
            ResultGroupPlayers.PlayerData pd = new ResultGroupPlayers.PlayerData();
            pd.PlayerId = p.Id;
            pd.PlayerName = p.Name;
            pd.HeadPic = p.Icon;
            players.add(pd);
        }

        // 2. 构建 PlayerId → 索引 映射
        Map<Integer, Integer> playerIdToIndex = new HashMap<>();
        // Maps each player's server id to its position, which becomes the key of
        // scorecardsByPlayer.
        for (int i = 0; i < players.size(); i++) {
            playerIdToIndex.put(players.get(i).PlayerId, i);
        }

        // 3. 构建 scorecardsByPlayer 和 Par（兼容ScorecardItem格式）
        HashMap<Integer, ArrayList<ResultGroupScores.ScorecardItem>> scorecardsByPlayer = new HashMap<>();
        TreeMap<Integer, Integer> frontParMap = new TreeMap<>();
        TreeMap<Integer, Integer> behindParMap = new TreeMap<>();

        for (GroupApiModels.PlayerWithScorecard p : response.Players) {
            Integer playerIndex = playerIdToIndex.get(p.Id);
            if (playerIndex == null || p.ScorecardList == null) continue;

            if (playerIndex == 0) {
                for (int i = 0; i < p.ScorecardList.size(); i++) {
                    GroupApiModels.ApiScorecard sc = p.ScorecardList.get(i);
                }
            }

            // 按前场(OUT)/后场(IN)分组
            ArrayList<GroupApiModels.ApiScorecard> outGroup = new ArrayList<>();
            ArrayList<GroupApiModels.ApiScorecard> inGroup = new ArrayList<>();
            for (GroupApiModels.ApiScorecard sc : p.ScorecardList) {
                // Cards whose branch id matches neither branch are dropped here.
                if (sc.BranchId == outId)
                    outGroup.add(sc);
                else if (sc.BranchId == inId) inGroup.add(sc);
            }

            Collections.sort(outGroup, (a, b) -> compareApiScorecards(a, b));
            Collections.sort(inGroup, (a, b) -> compareApiScorecardsAlt(a, b));

            // 转换为 ScorecardItem + 收集Par
            ArrayList<ResultGroupScores.ScorecardItem> items = new ArrayList<>();
            for (GroupApiModels.ApiScorecard sc : outGroup) {
                int globalSerial = resolveGlobalSerial(sc, outId, inId);
                // Serials that resolveGlobalSerial cannot place in 1..18 are skipped.
                if (globalSerial < 1 || globalSerial > 18) continue;
                items.add(buildScorecardItem(sc, globalSerial));
                // Pars come from the first player's cards only, and only the first value for a
                // serial is kept.
                if (playerIndex == 0 && !frontParMap.containsKey(globalSerial)) {
                    frontParMap.put(globalSerial, sc.Par);
                }
            }
            for (GroupApiModels.ApiScorecard sc : inGroup) {
                int globalSerial = resolveGlobalSerial(sc, outId, inId);
                if (globalSerial < 1 || globalSerial > 18) continue;
                items.add(buildScorecardItem(sc, globalSerial));
                if (playerIndex == 0 && !behindParMap.containsKey(globalSerial)) {
                    behindParMap.put(globalSerial, sc.Par);
                }
            }

            // Out and in cards are merged into one list, which is re-sorted by full-course serial.
            Collections.sort(items, (a, b) -> compareScorecardItemsAlt(a, b));
            scorecardsByPlayer.put(playerIndex, items);
        }

        // 3.5 补充Par（确保完整性）
        if (fairwayMapManager != null && fairwayMapManager.getBranchList() != null) {
            // 前场（Branch 0）
            List<Branch> branchList = fairwayMapManager.getBranchList();
            // Holes with no par from the API get the course par, or 4 when the course value is not
            // a number. Front holes are numbered 1 to 9 and back holes from 10.
            if (branchList.size() > 0 && branchList.get(0).Hole != null) {
                List<Hole> holes = branchList.get(0).Hole;
                for (int i = 0; i < holes.size(); i++) {
                    int holeNum = i + 1;
                    if (!frontParMap.containsKey(holeNum)) {
                        try {
                            frontParMap.put(holeNum, Integer.parseInt(holes.get(i).HolePar));
                        } catch (NumberFormatException e) {
                            frontParMap.put(holeNum, 4);
                        }
                    }
                }
            }
            // 后场（Branch 1）
            if (branchList.size() > 1 && branchList.get(1).Hole != null) {
                List<Hole> holes = branchList.get(1).Hole;
                for (int i = 0; i < holes.size(); i++) {
                    int holeNum = i + 10;
                    if (!behindParMap.containsKey(holeNum)) {
                        try {
                            behindParMap.put(holeNum, Integer.parseInt(holes.get(i).HolePar));
                        } catch (NumberFormatException e) {
                            behindParMap.put(holeNum, 4);
                        }
                    }
                }
            }
        }

        // 4. 构建 OUT/IN HoleData
        ArrayList<ResultGroupPlayers.HoleData> outHoles = buildHoleData(frontParMap, 1);
        ArrayList<ResultGroupPlayers.HoleData> inHoles = buildHoleData(behindParMap, 10);

        // 5. 构建 matchInfo Bundle
        Bundle matchInfo = new Bundle();
        // Branch, course and match ids travel as a Bundle beside the serialised lists.
        matchInfo.putInt("OutId", outId);
        matchInfo.putInt("InId", inId);
        matchInfo.putInt("CourseId", groupMatchDataManager.getCourseId());
        matchInfo.putInt("MatchId", groupMatchDataManager.getMatchId());

        // 6. 启动 ScoreCardActivity（紧凑模式）
        Intent intent = new Intent(this, ScoreCardActivity.class);
        intent.putExtra("outHoles", outHoles);
        intent.putExtra("inHoles", inHoles);
        intent.putExtra("players", players);
        intent.putExtra("scorecardsMap", scorecardsByPlayer);
        intent.putExtra("matchInfo", matchInfo);
        intent.putExtra("compactMode", true); // 紧凑模式
        startActivity(intent);
    }

    /**
     * Null, empty or non-numeric input gives 0.
     */
    private static int parseIntSafe(String str) {
        if (str == null || str.isEmpty()) return 0;
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 撤销操作（撤销后刷新UI）
     */
    private void performUndo() {
        // Undo is delegated to the score manager. A null result is reported with the default
        // no-undo message, and only a successful one refreshes the UI.
        if (scoreManager == null) return;
        PlayballScoreManager.ScoreResult result = scoreManager.undo();
        if (result == null || !result.success) {
            showToast(result != null ? result.message : "没有可撤销的操作");
            return;
        }
        postActionHandler.refreshAfterUndo(result);
    }

    private void proceedToEndMatchWithUploadCheck() {
        doSaveAndEndMatch();
    }

    /**
     * 取消当前洞在快速跳转列表中的选中状态
     */
    private void rebuildQuickData() {
        // Clears the highlight that setQuickIndex put on the current hole. It has to run before
        // the indices change, or the old row would keep its highlight.
        List<HoleRow> front = fairwayMapManager.getHoleNameFront();
        List<HoleRow> behind = fairwayMapManager.getHoleNameBehind();
        if (front != null && currentHoleIndex < front.size() && currentBranchIndex == 0) {
            front.get(currentHoleIndex).highlighted = false;
        }
        if (behind != null && currentHoleIndex < behind.size() && currentBranchIndex == 1) {
            behind.get(currentHoleIndex).highlighted = false;
        }
    }

    /**
     * Pulls the match from the server. If either branch id changed, the screen is rebuilt for the
     * new branches. Otherwise scores are reloaded through the data manager or, without one, the
     * map and score card are redrawn.
     */
    private void refreshFromCloud() {
        // 调用云端接口刷新比赛成绩
        // 1. 校验是否可以刷新（有matchId）
        String matchId = getMatchId();
        String playerId = getPlayerId();

        if (matchId == null || matchId.isEmpty()) {
            showToast("比赛数据无效");
            return;
        }

        // 显示加载中
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }

        // 2. 调用云端接口获取成绩数据
        MatchInfoRequest.getInstance().fetchMatchInfo(
                new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object obj) {
                        // 切换到UI线程处理结果
                        runOnUiThread(() -> handleCloudMatch(obj));
                    }

                    private void handleCloudMatch(Object obj) {
                        // The request may complete after the page starts closing, so such results
                        // are ignored.
                        if (isFinishing()) return;

                        if (PlayballFairwayActivityV2.accessLoading(PlayballFairwayActivityV2.this) != null) {
                            PlayballFairwayActivityV2.accessLoading(PlayballFairwayActivityV2.this)
                                    .setVisibility(View.GONE);
                        }

                        if (!(obj instanceof ResultGroupMatch)) {
                            showToast("云端数据拉取失败");
                            return;
                        }

                        ResultGroupMatch newMatch = (ResultGroupMatch) obj;

                        // 3. 校验分场是否变更
                        boolean changed =
                                (newMatch.OutBranchId != null && !newMatch.OutBranchId.equals(
                                        PlayballFairwayActivityV2.getFrontBranchId(PlayballFairwayActivityV2.this)))
                                        || (newMatch.InBranchId != null && !newMatch.InBranchId.equals(
                                        PlayballFairwayActivityV2.getBehindBranchId(PlayballFairwayActivityV2.this)));

                        // A branch id missing from the response counts as unchanged; only a
                        // non-null id that differs triggers the rebuild.
                        if (changed) {
                            PlayballFairwayActivityV2.notifyBranchChanged(PlayballFairwayActivityV2.this, newMatch);
                            showToast("分场已变更，刷新成功");
                            return;
                        }

                        // 4. 更新数据
                        if (PlayballFairwayActivityV2.accessGroupMatchDataManager(PlayballFairwayActivityV2.this) != null) {
                            // The success toast is shown from refreshUi after the reload
                            // completes, not here.
                            PlayballFairwayActivityV2.accessGroupMatchDataManager(PlayballFairwayActivityV2.this)
                                    .reloadScoreData(() -> postRefreshUi());
                        } else {
                            if (fairwayMapManager != null) {
                                fairwayMapManager.refreshMap();
                            }
                            updateScoreCard();
                            showToast("刷新成功");
                        }
                    }

                    private void postRefreshUi() {
                        runOnUiThread(() -> refreshUi());
                    }

                    private void refreshUi() {
                        if (isFinishing()) return;
                        if (fairwayMapManager != null) {
                            fairwayMapManager.refreshMap();
                        }
                        updateScoreCard();
                        showToast("刷新成功");
                    }
                }, playerId, matchId, "");
    }

    /**
     * Takes the new branch ids, refreshes matchScore from the presenter, tells the map and data
     * manager, then rebuilds course-dependent state from the first hole in the same order as
     * initDataDependentUI. Image size, wheel, green dialog and drawer listener are not redone.
     */
    private void reinitAfterBranchChange(ResultGroupMatch newMatch) {
        this.frontBranchId = newMatch.OutBranchId;
        this.behindBranchId = newMatch.InBranchId;

        if (recordManager != null && recordManager.getPresenter() != null) {
            matchScore = recordManager.getPresenter().getMatchScore();
        }

        if (matchScore != null && matchScore.Match != null) {
            if (fairwayMapManager != null) {
                fairwayMapManager.setMatchData(matchScore, frontBranchId, behindBranchId);
            }
        }

        if (groupMatchDataManager != null) {
            // Branch ids that are not numbers are passed on as 0.
            int outId = parseIntSafe(frontBranchId);
            int inId = parseIntSafe(behindBranchId);
            groupMatchDataManager.setBranchIds(outId, newMatch.OutBranchName, inId,
                    newMatch.InBranchName);
        }

        // A branch change always restarts at the first hole of the front branch.
        currentBranchIndex = 0;
        currentHoleIndex = 0;

        if (fairwayMapManager != null) {
            fairwayMapManager.initData();
        }
        if (gpsCoordinator != null && fairwayMapManager != null) {
            gpsCoordinator.setBranchData(fairwayMapManager.getBranchList(), currentBranchIndex,
                    currentHoleIndex);
        }
        if (holeNavigator != null && fairwayMapManager != null) {
            holeNavigator.setHoleNameData(fairwayMapManager.getHoleNameFront(),
                    fairwayMapManager.getHoleNameBehind());
            holeNavigator.setCurrentHole(currentBranchIndex, currentHoleIndex);
        }

        initQuickDialog();

        if (scoreManager != null) {
            scoreManager.setCurrentHoleIndex(currentBranchIndex * 9 + currentHoleIndex);
        }

        if (recordManager != null && fairwayMapManager != null) {
            recordManager.setUpMatch(currentBranchIndex, currentHoleIndex,
                    fairwayMapManager.getHoleNameFront(), fairwayMapManager.getHoleNameBehind());
        }

        if (fairwayMapManager != null) {
            fairwayMapManager.setCurrentHole(currentBranchIndex, currentHoleIndex);
            fairwayMapManager.loadFairwayImage();
        }

        if (holeNavigator != null) {
            holeNavigator.updateHoleName(currentBranchIndex, currentHoleIndex);
        }
        updateScoreCard();
    }

    /**
     * Returns the slider to the start of the track.
     */
    private void resetSwipeHandle() {
        if (ivSwipeHandle == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
        params.leftMargin = 0;
        ivSwipeHandle.setLayoutParams(params);
    }

    /**
     * Converts a card's serial to a full-course serial 1..18, or -1 when it cannot be placed.
     * Front branch: 1 to 9 kept. Back branch: 10 to 18 kept and 1 to 9 shifted by 9, so serial 3
     * becomes 12. Any other branch: 1 to 18 kept as is.
     */
    private int resolveGlobalSerial(GroupApiModels.ApiScorecard scorecard, int frontBranchId,
            int backBranchId) {
        int serial = scorecard.Serial;
        int branchId = scorecard.BranchId;
        if (branchId == frontBranchId) {
            if (serial >= 1 && serial <= 9) {
                return serial;
            }
            return -1;
        }
        if (branchId == backBranchId) {
            if (serial >= 10 && serial <= 18) {
                return serial;
            }
            if (serial >= 1 && serial <= 9) {
                return serial + 9;
            }
            return -1;
        }
        if (serial >= 1 && serial <= 18) {
            return serial;
        }
        return -1;
    }

    /**
     * Finds the tee closest to the given point by distanceInUnit. Tees with missing or unparsable
     * coordinates are skipped, and null is returned when none qualifies.
     */
    private TeeInfo resolveNearestTee(Hole hole, double fromLat, double fromLon) {
        if (hole == null || hole.Tee == null || hole.Tee.isEmpty()) {
            return null;
        }
        TeeInfo nearestTee = null;
        double nearestDistance = Double.MAX_VALUE;
        for (TeeInfo tee : hole.Tee) {
            if (tee == null || tee.latitude == null || tee.longitude == null) {
                continue;
            }
            try {
                double teeLat = Double.parseDouble(tee.latitude);
                double teeLon = Double.parseDouble(tee.longitude);
                double distance = GeoUtils2.distanceInUnit(fromLat, fromLon, teeLat, teeLon, 1);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestTee = tee;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return nearestTee;
    }

    /**
     * Picks a player's tee on the current hole: the tee whose type equals the player's tee type,
     * else a tee of type "3", else the first tee. A tee type of 0 or below never matches, so such
     * players get the fallback.
     */
    private TeeInfo resolveTeeForPlayer(int playerIndex) {
        if (fairwayMapManager == null) {
            return null;
        }
        Hole hole = fairwayMapManager.getHole(currentBranchIndex, currentHoleIndex);
        if (hole == null || hole.Tee == null || hole.Tee.isEmpty()) {
            return null;
        }
        int teeType = 0;
        if (playerManager != null) {
            Players player = playerManager.getPlayerByIndex(playerIndex);
            if (player != null) {
                teeType = player.teeType;
            }
        }
        TeeInfo matchedTee = null;
        TeeInfo fallbackMiddle = null;
        for (TeeInfo tee : hole.Tee) {
            if (tee == null || tee.type == null) {
                continue;
            }
            // A match ends the scan at once; before that, the latest type-"3" tee seen is kept as
            // the fallback.
            if (teeType > 0 && tee.type.equals(String.valueOf(teeType))) {
                matchedTee = tee;
                break;
            }
            if ("3".equals(tee.type)) {
                fallbackMiddle = tee;
            }
        }
        if (matchedTee != null) {
            return matchedTee;
        }
        if (fallbackMiddle != null) {
            return fallbackMiddle;
        }
        return hole.Tee.get(0);
    }

    /**
     * Keeps the ranging line off after a map load while ranging mode is on.
     */
    private void restoreRangingModeIfNeeded() {
        if (isRangingMode && rangingView != null) {
            rangingView.setRangingViewLine(false);
        }
    }

    /**
     * Decides what happens when the user asks to end. A personal match lists only locally
     * unrecorded holes. Otherwise the server is asked whether every score arrived: missing holes
     * open the upload dialog, and a failed request falls back to the local list. When nothing is
     * missing, the match ends directly if the user already confirmed, and a confirmation is shown
     * otherwise.
     */
    private void runCloudPrecheck() {
        if (isPersonalMatch()) {
            List<Integer> missingHoles = postActionHandler != null ? postActionHandler.getUnrecordedHoleNumbers() : null;
            if (missingHoles != null && !missingHoles.isEmpty()) {
                showLocalMissingRecordsDialog(missingHoles);
            } else if (mEndConfirmedByUser) {
                // The flag is cleared before use, so a later end request asks again.
                mEndConfirmedByUser = false;
                proceedToEndMatchWithUploadCheck();
            } else {
                showEndMatchConfirmDialog();
            }
            return;
        }

        String mId = getMatchId();
        String pId = getPlayerId();
        if (mId == null || mId.isEmpty()) {
            // Without a match id there is nothing to check on the server, so the save-and-end path
            // runs at once.
            doSaveAndEndMatch();
            return;
        }

        final android.app.ProgressDialog precheckDialog = new android.app.ProgressDialog(this);
        precheckDialog.setMessage("正在检查比赛记录...");
        precheckDialog.setCancelable(false);
        precheckDialog.show();

        CheckMatchCompleteRequest.getInstance().checkComplete(new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                // Results that arrive while the page is finishing are ignored.
                if (isFinishing()) {
                    return;
                }
                if (precheckDialog.isShowing()) {
                    precheckDialog.dismiss();
                }
                if (!(o instanceof ResultCheckMatchComplete)) {
                    List<Integer> missingHoles = postActionHandler != null
                            ? postActionHandler.getUnrecordedHoleNumbers()
                            : null;
                    if (missingHoles != null && !missingHoles.isEmpty()) {
                        showLocalMissingRecordsDialog(missingHoles);
                    } else if (mEndConfirmedByUser) {
                        mEndConfirmedByUser = false;
                        proceedToEndMatchWithUploadCheck();
                    } else {
                        showEndMatchConfirmDialog();
                    }
                    return;
                }

                ResultCheckMatchComplete cloudResult = (ResultCheckMatchComplete) o;
                // The server's list is used only when it reports the match incomplete and names
                // missing items.
                if (!cloudResult.Complete && cloudResult.MissingList != null
                        && !cloudResult.MissingList.isEmpty()) {
                    showUnuploadedScoresDialog(cloudResult);
                } else if (mEndConfirmedByUser) {
                    mEndConfirmedByUser = false;
                    proceedToEndMatchWithUploadCheck();
                } else {
                    showEndMatchConfirmDialog();
                }
            }
        }, mId, pId);
    }

    /**
     * Stores the ids comma-joined under this match's id. The order follows the set's iteration,
     * and loadRecordingPlayerIds reads them back into a set.
     */
    private void saveRecordingPlayerIds(Set<String> playerIds) {
        StringBuilder joined = new StringBuilder();
        for (String playerId : playerIds) {
            if (joined.length() > 0) {
                joined.append(",");
            }
            joined.append(playerId);
        }
        getSharedPreferences("playball_recording_players", MODE_PRIVATE).edit()
                .putString(getMatchId(), joined.toString()).apply();
    }

    /**
     * Highlights the current hole, loads the first nine scores into the front grid and entries 9
     * to 17 into the back grid, then shows the dialog. The back grid is created here when the list
     * has more than nine entries and a back branch exists. It is removed when the list has nine or
     * fewer.
     */
    private void setQuickIndex() {
        autoSwitchHandler.onUserInteraction();
        onBeforeShowQuickDialog();
        List<HoleRow> holeNameFront = fairwayMapManager.getHoleNameFront();
        List<HoleRow> holeNameBehind = fairwayMapManager.getHoleNameBehind();
        List<String> branchName = fairwayMapManager.getBranchName();
        if (holeNameFront != null && currentHoleIndex < holeNameFront.size() && currentBranchIndex == 0) {
            holeNameFront.get(currentHoleIndex).highlighted = true;
        }
        if (holeNameBehind != null && currentHoleIndex < holeNameBehind.size() && currentBranchIndex == 1) {
            holeNameBehind.get(currentHoleIndex).highlighted = true;
        }
        if (frontAdapter != null && recordManager.getPresenter() != null) {
            List<HoleScore> scorecardList = recordManager.getPresenter().getScorecardList();
            if (scorecardList != null && scorecardList.size() >= 9) {
                // The adapter gets a subList view of the presenter's list, and the current hole's
                // entry is then replaced with the presenter's live hole score, or "0".
                frontAdapter.setScores(scorecardList.subList(0, 9));
                if (currentBranchIndex == 0) {
                    HoleScore currentScore = recordManager.getPresenter().getHoleScore();
                    frontAdapter.setScore(currentHoleIndex,
                            currentScore != null && currentScore.Score != null ? currentScore.Score : "0");
                }
                frontAdapter.setRows(holeNameFront);
                if (branchName != null && branchName.size() > 0) {
                    tvPlayballOut.setText(branchName.get(0));
                }
                frontAdapter.notifyDataSetChanged();
            }
            if (scorecardList != null && scorecardList.size() > 9) {
                // The back nine grid is only created when a second branch exists
                if (behindAdapter == null && behindBranchId != null && !"".equals(behindBranchId)
                        && !"0".equals(behindBranchId)) {
                    if (viewLine != null) {
                        viewLine.setVisibility(View.VISIBLE);
                    }
                    if (branchName != null && branchName.size() > 1) {
                        tvPlayballIn.setText(branchName.get(1));
                    }
                    behindAdapter = new HoleScoreAdapter(holeNameBehind != null ? holeNameBehind
                            : new ArrayList<>(), this);
                    gvBehind.setAdapter(behindAdapter);
                }
                if (behindAdapter != null) {
                    if (branchName != null && branchName.size() > 1) {
                        tvPlayballIn.setText(branchName.get(1));
                    }
                    // Capped at 18, so with 12 entries the back grid gets entries 9 to 11.
                    behindAdapter.setScores(scorecardList.subList(9, Math.min(18, scorecardList.size())));
                    if (currentBranchIndex == 1) {
                        HoleScore currentScore = recordManager.getPresenter().getHoleScore();
                        behindAdapter.setScore(currentHoleIndex,
                                currentScore != null && currentScore.Score != null ? currentScore.Score : "0");
                    }
                    behindAdapter.setRows(holeNameBehind);
                    behindAdapter.notifyDataSetChanged();
                }
            } else if (behindAdapter != null) {
                // A list of nine or fewer entries no longer has a back nine, so the grid and
                // divider are hidden and the adapter dropped.
                if (viewLine != null) {
                    viewLine.setVisibility(View.GONE);
                }
                gvBehind.setVisibility(View.GONE);
                gvBehind.setAdapter(null);
                behindAdapter = null;
            }
        }
        quickDialog.show();
    }

    /**
     * Saves the current score and opens the share page in share-only mode. In personal mode it
     * uses the local score card; otherwise it first fetches the group match and attaches it only
     * when the fetch returns a ResultGroupMatch.
     */
    private void shareScorecardImage() {
        if (fragment != null) {
            fragment.saveCurrentScore();
        }
        final Intent intent = new Intent(this, ShareAndFeedBackActivity.class);
        intent.putExtra("share_only_mode", true);
        if (isPersonalMode()) {
            MatchScore personalScore = getMatchScore();
            if (personalScore != null && personalScore.ScorecardList != null
                    && !personalScore.ScorecardList.isEmpty()) {
                intent.putExtra("share_score_type", 2);
                intent.putExtra("personal_match_score", personalScore);
                RoundMatch match = personalScore.Match;
                if (match != null) {
                    // Ids containing "年" are not passed on as the match id.
                    if (match.Id != null && !match.Id.isEmpty() && !match.Id.contains("年")) {
                        intent.putExtra("personal_match_id", match.Id);
                    }
                    if (match.courseName != null && !match.courseName.isEmpty()) {
                        intent.putExtra("personal_course_name", match.courseName);
                    }
                }
                startActivity(intent);
                return;
            }
            showToast("暂无记分卡数据");
            return;
        }

        String mId = getMatchId();
        String pId = getPlayerId();
        // The group path always opens the share page, with or without a match attached.
        MatchInfoRequest.getInstance().fetchMatchInfo(new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                intent.putExtra("share_score_type", 3);
                if (o instanceof ResultGroupMatch) {
                    intent.putExtra("match", (Serializable) o);
                }
                startActivity(intent);
            }
        }, pId, mId, "");
    }

    private void showEndMatchConfirmDialog() {
        new AppDialog.Builder(this)
                .setTitle(getString(R.string.playball_quick_done))
                .setMessage("要结束本场比赛记录吗？")
                .setConfirmText(getString(R.string.playball_quick_done))
                .setCancelText(getString(R.string.walley_back))
                .setCancelable(false)
                .setConfirmAction(new Runnable() {
                    @Override
                    public void run() {
                        // Confirming clears the drawer's round cache before the save-and-end path
                        // starts.
                        if (fragment != null) {
                            fragment.clearRoundCache();
                        }
                        proceedToEndMatchWithUploadCheck();
                    }
                })
                .show();
    }

    /**
     * Lists the unrecorded holes as ranges. The user can still end, which goes straight to saving
     * without another confirmation.
     */
    private void showLocalMissingRecordsDialog(List<Integer> missingHoles) {
        String missingText = formatMissingSerials(missingHoles);
        new AppDialog.Builder(this)
                .setTitle("以下洞还未记录成绩")
                .setMessage(missingText)
                .setConfirmText("仍要结束")
                .setConfirmAction(new Runnable() {
                    @Override
                    public void run() {
                        proceedToEndMatchWithUploadCheck();
                    }
                })
                .setCancelText("取消")
                .setCancelable(true)
                .show();
    }

    /**
     * Shows the success icon for 2000 ms, after which hideNetworkStatusAfterSuccess restores the
     * hidden state.
     */
    private void showNetworkStatusSuccess() {
        if (ivNetworkStatus != null && drawableNetworkSuccess != null) {
            ivNetworkStatus.setVisibility(View.VISIBLE);
            ivNetworkStatus.setImageDrawable(drawableNetworkSuccess);
            ivNetworkStatus.postDelayed(() -> hideNetworkStatusAfterSuccess(), 2000L);
        }
    }

    /**
     * A hole index of 9 is ignored. Other values go to the record manager, and automatic switching
     * is turned back on.
     */
    private void showQuickHole(int holeIndex, int branchIndex) {
        if (holeIndex == 9) {
            return;
        }
        recordManager.doQuickHole(holeIndex, branchIndex);
        resumeAutoSwitch();
    }

    /**
     * Builds a checklist of all players, pre-checked from the saved selection or all checked when
     * nothing is saved. checked is indexed like allPlayers and is shared by the adapter, the item
     * click handler and the confirm handler.
     */
    private void showRecordingPlayersDialog() {
        if (playerManager == null) {
            return;
        }
        final List<Players> allPlayers = playerManager.getAllPlayersIncludingSelf();
        if (allPlayers == null || allPlayers.isEmpty()) {
            showToast("无可用球员");
            return;
        }
        // Without a saved selection every player is recorded
        Set<String> selectedIds = loadRecordingPlayerIds();
        if (selectedIds == null) {
            selectedIds = new HashSet<>();
            for (Players player : allPlayers) {
                selectedIds.add(player.Id);
            }
        }
        int size = allPlayers.size();
        final boolean[] checked = new boolean[size];
        for (int i = 0; i < size; i++) {
            checked[i] = selectedIds.contains(allPlayers.get(i).Id);
        }
        View dialogView = getLayoutInflater().inflate(R.layout.item_playball_fairway_activity_v2_2, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.list_view_3);
        final TextView tvSelectedCount = (TextView) dialogView.findViewById(R.id.tv_selected_count);
        // Avatar colours are picked by row position modulo the array length of six.
        final int[] avatarColors = {-1754827, -14776091, -12345273, -291840, -7461718, -16732991};
        int selectedCount = 0;
        for (int i = 0; i < size; i++) {
            if (checked[i]) {
                selectedCount++;
            }
        }
        tvSelectedCount.setText("已选 " + selectedCount + "/" + allPlayers.size());
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return allPlayers.size();
            }

            @Override
            public Object getItem(int position) {
                return allPlayers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tvAvatar;
                TextView tvName;
                ImageView ivCheck;
                if (convertView != null) {
                    tvAvatar = (TextView) convertView.findViewById(R.id.tv_avatar);
                    tvName = (TextView) convertView.findViewById(R.id.name);
                    ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.item_playball_fairway_activity_v2_3, parent, false);
                    tvAvatar = (TextView) convertView.findViewById(R.id.tv_avatar);
                    tvName = (TextView) convertView.findViewById(R.id.name);
                    ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                    // mutate gives this row its own drawable, so the colour change does not reach
                    // other views sharing that background. The colour is set only when a row view
                    // is first inflated.
                    GradientDrawable avatarBackground = (GradientDrawable) tvAvatar.getBackground().mutate();
                    avatarBackground.setColor(avatarColors[position % avatarColors.length]);
                    tvAvatar.setBackground(avatarBackground);
                }
                String playerName = playerManager.getPlayerName(allPlayers.get(position));
                tvName.setText(playerName != null ? playerName : "");
                // The avatar shows the first character of the name, or "?" when there is no name.
                tvAvatar.setText(playerName != null && playerName.length() > 0 ? playerName.substring(0, 1) : "?");
                ivCheck.setSelected(checked[position]);
                return convertView;
            }
        });
        listView.setOnItemClickListener((parent, itemView, position, id) -> onRecordingPlayerItemClick(checked,
                tvSelectedCount, allPlayers, parent, itemView, position, id));
        // The positive button reads checked at the moment it is pressed, so taps made in the list
        // are what get saved.
        new AlertDialog.Builder(this).setView(dialogView)
                .setPositiveButton("确定",
                        (dialog, which) -> onRecordingPlayersConfirmed(checked, allPlayers, dialog, which))
                .setNegativeButton("取消", null).show();
    }

    /** 展示“记录成功”动画 */
    private void showSuccessRecordDialog(String action) {
        if (rlSuccessOverlay == null) return;
        // The order of the tests matters: an auto-fill message shows as a putt even if it also
        // mentions a tee shot. Tee and landing use the hit icon, putt uses the putt icon, and
        // penalty and OB use the penalty icon.
        String type = "";
        if (action.contains("自动补记")) type = "推杆";
        else if (action.contains("开球")) type = "开球";
        else if (action.contains("落点")) type = "记录落点";
        else if (action.contains("推杆")) type = "推杆";
        else if (action.contains("罚杆")) type = "罚杆";
        else if (action.contains("OB")) type = "OB";

        tvSuccessActionType.setText(type);
        ivSuccessHit.setVisibility(View.GONE);
        ivSuccessPutt.setVisibility(View.GONE);
        ivSuccessPenalty.setVisibility(View.GONE);
        if ("开球".equals(type) || "记录落点".equals(type)) {
            ivSuccessHit.setVisibility(View.VISIBLE);
        } else if ("推杆".equals(type)) {
            ivSuccessPutt.setVisibility(View.VISIBLE);
        } else if ("罚杆".equals(type) || "OB".equals(type)) {
            ivSuccessPenalty.setVisibility(View.VISIBLE);
        }
        // Any earlier pending hide is cancelled, so each new action gets the full 300 ms display.
        rlSuccessOverlay.removeCallbacks(hideSuccessRunnable);
        rlSuccessOverlay.setVisibility(View.VISIBLE);
        rlSuccessOverlay.postDelayed(hideSuccessRunnable, 300);
    }

    /** 简易的撤销确认对话框 */
    private void showUndoConfirm() {
        // Full-course index of the current hole; the local variable shadows the field of the same
        // name.
        int currentHoleIndex = this.currentBranchIndex * 9 + this.currentHoleIndex;
        List<ShotRecord> thisHoleRecords = holeScoreRecords != null ? holeScoreRecords.get(currentHoleIndex) : null;
        if (thisHoleRecords == null || thisHoleRecords.isEmpty()) {
            showToast("当前球洞没有可撤销的操作");
            return;
        }
        ShotRecord latestRecord = thisHoleRecords.get(thisHoleRecords.size() - 1);

        List<Players> players = playerManager != null ? playerManager.getAllPlayersIncludingSelf() : null;
        // With a player selected, only that player's records can be undone. A hole that has
        // records only from other players shows a toast instead.
        if (activePlayerIndex >= 0) {
            boolean hasActivePlayerRecord = false;
            for (ShotRecord rec : thisHoleRecords) {
                if (rec.playerIndex == activePlayerIndex) { hasActivePlayerRecord = true; break; }
            }
            if (!hasActivePlayerRecord) {
                String pName = (players != null && activePlayerIndex < players.size())
                        ? playerManager.getPlayerName(players.get(activePlayerIndex)) : "该球员";
                showToast(pName + "没有可撤销的操作");
                return;
            }
        }

        // Searches backwards for the newest record of the selected player. With no player
        // selected, the newest record of the hole is kept.
        for (int i = thisHoleRecords.size() - 1; i >= 0; i--) {
            ShotRecord r = thisHoleRecords.get(i);
            if (activePlayerIndex < 0 || r.playerIndex == activePlayerIndex) {
                latestRecord = r; break;
            }
        }
        String playerName;
        if (activePlayerIndex >= 0 && players != null && activePlayerIndex < players.size()) {
            playerName = playerManager.getPlayerName(players.get(activePlayerIndex));
        } else {
            playerName = (latestRecord.playerIndex >= 0 && players != null && latestRecord.playerIndex < players.size())
                    ? playerManager.getPlayerName(players.get(latestRecord.playerIndex)) : "球员";
        }
        String actionText;
        // 地形 5 为 OB
        if (latestRecord.shotType == ShotType.REGULAR && latestRecord.terrian == 5) actionText = "OB";
        else {
            // Other regular shots are landings. The overlay only describes the record; the undo
            // itself runs in performUndo.
            switch (latestRecord.shotType) {
                case REGULAR: actionText = "记录落点"; break;
                case PUTT:    actionText = "推杆"; break;
                case PENALTY: actionText = "罚杆"; break;
                default:      actionText = "未知操作"; break;
            }
        }
        if (tvUndoPlayerName != null) tvUndoPlayerName.setText(playerName);
        if (tvUndoActionType != null) tvUndoActionType.setText(actionText + " 记录");
        resetSwipeHandle();
        if (rlUndoOverlay != null) rlUndoOverlay.setVisibility(View.VISIBLE);
    }

    /** 成绩未上传完成提示：列出缺洞，点“切洞上传”跳转并触发上传 */
    private void showUnuploadedScoresDialog(ResultCheckMatchComplete result) {
        StringBuilder sb = new StringBuilder("以下球员成绩尚未全部上传到云端：\n");
        final List<Integer> missingHoles = new ArrayList<>();
        for (ResultCheckMatchComplete.MissingItem item : result.MissingList) {
            if (item == null || item.MissingSerials == null || item.MissingSerials.isEmpty()) continue;
            StringBuilder sbHoles = new StringBuilder();
            for (Integer serial : item.MissingSerials) {
                if (serial == null) continue;
                if (sbHoles.length() > 0) sbHoles.append("、");
                sbHoles.append(formatHoleNameCN(serial));
                if (!missingHoles.contains(serial)) missingHoles.add(serial);
            }
            if (sbHoles.length() == 0) continue;
            String name = item.PlayerName != null ? item.PlayerName : "";
            sb.append(name).append("： ").append(sbHoles).append("\n");
        }
        sb.append("请切换到对应洞上传后再结束比赛。");

        new AppDialog.Builder(this)
                .setTitle("成绩未上传完成")
                .setMessage(sb.toString())
                .setPositiveText("切洞上传")
                .setPositiveAction(() -> callSwitchToHoleAndUpload(this, missingHoles))
                .setNegativeText("取消")
                .setCancelable(true)
                .show();
    }

    /**
     * Stores the classic-track preference in every case. With scores already recorded, only a
     * message is shown. Otherwise the classic measuring screen is opened with the branch ids and
     * this page closes.
     */
    private void switchToClassicPersonalTrack() {
        boolean hasScores = hasRecordedScores();
        SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
        editor.putBoolean("personal_track_use_classic", true);
        editor.apply();
        if (hasScores) {
            showToast(getString(R.string.personal_trace_switched_no_photo));
            return;
        }
        Intent intent = new Intent(this, PlayballMFairwayMeasureA.class);
        if (matchScore != null && matchScore.Match != null) {
            intent.putExtra("front", matchScore.Match.OutId != null ? matchScore.Match.OutId : "");
            intent.putExtra("behind", matchScore.Match.InId != null ? matchScore.Match.InId : "");
        }
        intent.putExtra("isBT", false);
        intent.putExtra("isConnect", false);
        intent.putExtra("scoring_type", 2);
        if (isEdit) intent.putExtra("isEditMode", true);
        startActivity(intent);
        finish();
    }

    /**
     * Switches to the lowest missing hole and asks the post-action handler to upload every missing
     * hole. [14, 3] sorts to [3, 14], so the screen goes to branch 0, hole 2 and holes 2 and 13
     * (0-based) are requested. The list passed in is sorted in place.
     */
    private void switchToHoleAndUpload(List<Integer> missingHoles) {
        if (missingHoles == null || missingHoles.isEmpty()) return;
        Collections.sort(missingHoles);
        int firstHole1Based = missingHoles.get(0);
        int branch = firstHole1Based <= 9 ? 0 : 1;
        // Hole 14 maps to branch 1, position (14 - 1) % 9 = 4.
        int holeIdx = (firstHole1Based - 1) % 9;
        if (branch != currentBranchIndex || holeIdx != currentHoleIndex) {
            doAutoSwitchHole(branch, holeIdx, false);
        }
        List<Integer> holeIdx0 = new ArrayList<>();
        for (Integer h : missingHoles) holeIdx0.add(h - 1);
        int requested = postActionHandler != null ? postActionHandler.uploadHolesNow(holeIdx0) : 0;
        // A positive count is the number of holes sent for upload; a count of 0 shows the
        // incomplete-scores message.
        if (requested > 0) showToast("正在上传" + requested + "个洞的成绩");
        else showToast("部分洞成绩不完整，请补记后上传");
    }

    /** 切换测距/轨迹模式（图标切换 + 区域显隐） */
    private void toggleRangingMode() {
        isRangingMode = !isRangingMode;
        // Ranging uses INVISIBLE for controls whose space must stay reserved and GONE for the
        // bottom hint.
        int modeVisibility = isRangingMode ? View.INVISIBLE : View.VISIBLE;
        int modeGone = isRangingMode ? View.GONE : View.VISIBLE;

        if (rangingView != null) {
            rangingView.setRangingViewLine(!isRangingMode);
        }

        View llFairwayCard = findViewById(R.id.ll_fairway_buttons);
        if (isRangingMode) {
            if (llFairwayCard != null) {
                // The saved value is put back on exit, so a card that was hidden before ranging
                // stays hidden.
                preRangingActionsVisibility = llFairwayCard.getVisibility();
            }
            if (llFairwayCard != null) llFairwayCard.setVisibility(View.GONE);
        } else if (llFairwayCard != null) {
            llFairwayCard.setVisibility(preRangingActionsVisibility);
        }

        View llBottomHint = findViewById(R.id.ll_bottom_hint);
        if (llBottomHint != null) llBottomHint.setVisibility(modeGone);
        if (ivUndo != null) ivUndo.setVisibility(modeVisibility);
        if (ivPlayballLeft != null) ivPlayballLeft.setVisibility(modeVisibility);

        View playerPanel = findViewById(R.id.playball_playlist_layout);
        if (playerPanel != null) playerPanel.setVisibility(modeVisibility);

        View rlLeftTab = findViewById(R.id.rl_left_tab);
        View btn_left_rl = findViewById(R.id.btn_left_rl);
        // Read after the restore above, so on exit it reflects the card's restored state.
        boolean fairwayVisible = llFairwayCard != null && llFairwayCard.getVisibility() == View.VISIBLE;

        // 轨迹模式下落点卡片可见时隐藏左侧 tab
        int leftTabVisibility = (modeVisibility == View.VISIBLE && fairwayVisible) ? View.GONE : modeVisibility;
        if (rlLeftTab != null) {
            rlLeftTab.setVisibility(leftTabVisibility);
        }
        if (btn_left_rl != null) {
            btn_left_rl.setVisibility(leftTabVisibility);
        }

        if (ivRanging != null) {
            ivRanging.setBackgroundResource(isRangingMode
                    ? R.drawable.selector_playball_track
                    : R.drawable.selector_playball_ranging);
        }

        // Leaving ranging mode returns the record view to the track.
        if (!isRangingMode && recordManager != null) {
            recordManager.goToTrack();
        }
    }

    /**
     * 开球自动补记：GPS 距最近发球台超过 50 米且该球员当前洞尚无落点时，
     * 自动用该球员发球台坐标作为开球落点。
     *
     * @return true 表示自动补记成功
     */
    private boolean tryAutoFillTeeShot(int playerIndex, boolean isRanging) {
        // The distance is measured to the nearest tee, but the shot is recorded at the tee
        // resolved for the player. A fix 120 from the nearest tee records a tee shot with club
        // code 1 at the player's own tee, after which recording mode is entered again for that
        // player.
        if (playerIndex < 0) return false;
        if (scoreManager == null || !scoreManager.isRecording()) return false;
        // 已有落点则不再自动补
        if (postActionHandler == null || postActionHandler.hasLandingPoint(playerIndex,
                currentBranchIndex * 9 + currentHoleIndex)) return false;
        if (rangingView == null || fairwayMapManager == null) return false;

        double[] gps = rangingView.getCurrentGPSLocation();
        if (gps == null) return false;
        TeeInfo defaultTee = resolveNearestTee(fairwayMapManager.getHole(currentBranchIndex, currentHoleIndex),
                gps[0], gps[1]);
        if (defaultTee == null || defaultTee.latitude == null || defaultTee.longitude == null) return false;
        double shotDist;
        try {
            double teeLat = Double.parseDouble(defaultTee.latitude);
            double teeLng = Double.parseDouble(defaultTee.longitude);
            shotDist = GeoUtils2.distanceInUnit(gps[0], gps[1], teeLat, teeLng, 1);
        } catch (NumberFormatException ignored) {
            return false;
        }
        if (shotDist <= 50.0) return false;

        // 在起点 50米 以外：用该球员发球台坐标作为开球落点
        TeeInfo playerTee = resolveTeeForPlayer(playerIndex);
        if (playerTee == null || playerTee.latitude == null || playerTee.longitude == null) return false;
        try {
            double lat = Double.parseDouble(playerTee.latitude);
            double lng = Double.parseDouble(playerTee.longitude);
            PlayballScoreManager.ScoreResult r = scoreManager.addTeeShot(lat, lng, 1);
            if (r.success) {
                // 跳过下一次记录成功提示
                if (isRanging) {
                    // Only a ranging caller suppresses the next toast.
                    suppressNextRecordToast = true;
                }
                postActionHandler.refreshAfterScoring(r);
                // Recording mode, panel and ranging view are re-pointed at the player after the
                // refresh.
                scoreManager.enterRecordingMode(playerIndex);
                if (playerPanelManager != null) {
                    playerPanelManager.enterRecordingUI(playerIndex);
                }
                if (rangingView != null) {
                    rangingView.setSelectedPlayerIndex(playerIndex);
                }
            }
            return r.success;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    // ==================== 按钮状态 ====================

    /** 有选中球员时显示开球卡片：尚无落点且未离开发球台时只显示“开球点”，否则显示“记录落点”、OB 与开球按钮行 */
    private void updateFairwayButtonsVisibility() {
        int activeIndex = playerPanelManager != null ? playerPanelManager.getActivePlayerIndex() : -1;
        // Needs a selected player and both button rows; otherwise the current layout is left as it
        // is.
        if (activeIndex < 0 || llFairwayButtons == null || llActionButtons == null) return;
        boolean hasLanding = currentHasLanding();
        boolean beyondTee = !hasLanding && isGpsBeyondTeeThreshold(activeIndex);
        // The fairway row, action row and score card are always hidden here. Only the tee card
        // stays visible, and its contents depend on the landing and distance checks.
        llFairwayButtons.setVisibility(View.GONE);
        llActionButtons.setVisibility(View.GONE);
        if (llScoreCard != null) llScoreCard.setVisibility(View.GONE);
        if (llTeeCard != null) llTeeCard.setVisibility(View.VISIBLE);
        if (!hasLanding && !beyondTee) {
            if (btnTrackPoint != null) btnTrackPoint.setText("开球点");
            if (btnObPoint != null) btnObPoint.setVisibility(View.GONE);
            if (llTeeButtonsRow != null) llTeeButtonsRow.setVisibility(View.GONE);
        } else {
            if (btnTrackPoint != null) btnTrackPoint.setText("记录落点");
            if (btnObPoint != null) btnObPoint.setVisibility(View.VISIBLE);
            if (llTeeButtonsRow != null) llTeeButtonsRow.setVisibility(View.VISIBLE);
        }
    }

    /** 推杆按钮始终亮起 */
    private void updatePuttButtonState() {
        // Both putt buttons are kept fully opaque.
        if (btnPutt != null) btnPutt.setAlpha(1f);
        if (btnTeePutt != null) btnTeePutt.setAlpha(1f);
    }

    /**
     * Switches holes from the quick dialog. The highlight is cleared and the current hole uploaded
     * while the indices still name the hole being left. Then indices, score manager, navigator,
     * map image and GPS coordinator move to the new hole.
     */
    private void updateQuickDialog(int branchIndex, int holeIndex) {
        rebuildQuickData();
        if (postActionHandler != null) postActionHandler.checkAndUploadCurrentHole();
        this.currentBranchIndex = branchIndex;
        this.currentHoleIndex = holeIndex;
        if (scoreManager != null) scoreManager.setCurrentHoleIndex(branchIndex * 9 + holeIndex);
        quickDialog.dismiss();
        holeNavigator.setCurrentHole(branchIndex, holeIndex);
        fairwayMapManager.setCurrentHole(branchIndex, holeIndex);
        fairwayMapManager.loadFairwayImage();
        holeNavigator.updateHoleName(branchIndex, holeIndex);
        gpsCoordinator.onHoleSwitch(branchIndex, holeIndex);
        if (postActionHandler != null) postActionHandler.refreshAfterHoleSwitch();
    }

    /**
     * Guide pages exist only for group matches; a null result also hides the guide menu item.
     */
    public int[] getOperationGuideImages() { return groupMatchId > 0 ? GROUP_OP_GUIDE_IMAGES : null; }
    public String getOperationGuideSpKey() { return "op_guide_group_shown_v1"; }
    /**
     * Appends the match id to the replay leaderboard address as its match_id parameter.
     */
    public String getShareReplayUrl(String replayMatchId) {
        return "https://live.golfapp.example/replay/leaderboard?match_id=" + replayMatchId;
    }

    public int getLayoutResId() {
        return R.layout.item_playball_fairway_activity_v2;
    }

    /**
     * Shows the index, replaces the tee list in place and, since the new hole has a new layout,
     * shows the distance list again if it had been collapsed.
     */
    private void updateTeeData(int idx, Hole fwayDetail) {
        if (tvGroupNum != null) {
            tvGroupNum.setText(Integer.toString(idx));
        }

        if (teeItemList != null && teesAdapter != null && fwayDetail != null) {
            teeItemList.clear();
            teeItemList.addAll(fwayDetail.Tee);
            teesAdapter.notifyDataSetChanged();
        }

        if (isDistanceListCollapsed) {
            isDistanceListCollapsed = false;
            if (llPlayballBg != null) {
                llPlayballBg.setVisibility(View.VISIBLE);
            }
            if (lvTee != null) {
                lvTee.setVisibility(View.VISIBLE);
            }
        }
    }

    // ==================== Getters for sub-modules ====================
    public static String getBehindBranchId(PlayballFairwayActivityV2 v) { return v.behindBranchId; }
    public static GpsDotView getDot(PlayballFairwayActivityV2 v) { return v.dot; }
    public static PlayBallMDrawerLayout getDrawerLayout(PlayballFairwayActivityV2 v) { return v.drawerLayout; }
    public static PlayBallMDrawerF getFragment(PlayballFairwayActivityV2 v) { return v.fragment; }
    public static String getFrontBranchId(PlayballFairwayActivityV2 v) { return v.frontBranchId; }
    public static PlayballGreenImageHandler getGreenImageHandler(PlayballFairwayActivityV2 v) { return v.greenImageHandler; }
    public static ResultGroupMatch getGroupMatch(PlayballFairwayActivityV2 v) { return v.groupMatch; }
    public GroupMatchDataManager getGroupMatchDataManager() { return groupMatchDataManager; }
    public PlayballPostActionHandler getPostActionHandler() { return postActionHandler; }
    /**
     * Always false in this class, so the personal-mode branches here run only when this method
     * returns true.
     */
    public boolean isPersonalMode() { return false; }

    /**
     * Selects a player for scoring. The panel, score manager, hit-button label and ranging view
     * switch to idx, and then the score card redraws.
     */
    public void activatePlayer(int idx) {
        activePlayerIndex = idx;
        if (playerPanelManager != null) playerPanelManager.enterRecordingUI(idx);
        if (scoreManager != null) scoreManager.enterRecordingMode(idx);
        if (postActionHandler != null) postActionHandler.updateHitButtonText();
        if (rangingView != null) rangingView.setSelectedPlayerIndex(idx);
        // 刷新记分面板（切换球员后显示新球员数据）
        updateScoreCard();
    }

    /**
     * Moves the ranging view's GPS point. A fix that maps outside the fairway image sends the
     * point back to the tee. Without a ranging view the fix is stored in pendingGpsLat and
     * pendingGpsLng.
     */
    @Override public void convertGPSToCoordinate(double lat, double lon) {
        if (rangingView != null) {
            rangingView.setGpsPosition(lat, lon);
            int fairwayImgWidth = fairwayMapManager.getImageWidth();
            int fairwayImgHeight = fairwayMapManager.getImageHeight();
            if (fairwayImgWidth > 0 && fairwayImgHeight > 0) {
                CommonPoint point = GeoUtils2.convertCoordinate(fairwayImgWidth, fairwayImgHeight, lat, lon, fairwayMapManager.getAN(), fairwayMapManager.getAE(), fairwayMapManager.getBN(), fairwayMapManager.getBE());
                // GPS 点落在球道图范围外时复位到发球台
                if (point.x < 0 || point.x > fairwayImgWidth || point.y < 0 || point.y > fairwayImgHeight) {
                    rangingView.resetGpsToTee();
                }
            }
        } else {
            pendingGpsLat = lat;
            pendingGpsLng = lon;
        }
    }
    /**
     * Returns (0, 0) when there is no ranging view.
     */
    @Override public float[] getGpsXY() { return rangingView != null ? rangingView.getGpsXY() : new float[]{0f, 0f}; }

    /**
     * While no drag is in progress, gestures go to the detector. During a drag, each event re-runs
     * the overlap check and the tee-card layout. The event is always passed on to super.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (rangingView != null && !rangingView.isMoving() && gestureHandler != null && gestureHandler.getGestureDetector() != null)
            gestureHandler.getGestureDetector().onTouchEvent(ev);
        if (rangingView != null && rangingView.isMoving()) {
            checkDotOverlapWithDistanceList();
            updateFairwayButtonsVisibility();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Switches holes without the manual controls. It saves the current score when asked, uploads
     * the hole being left, updates the indices and score manager, then GPS, navigator and map.
     * onHoleSwitched and updateQuickDialog follow the same order.
     */
    public void doAutoSwitchHole(int targetBranch, int targetHole, boolean needSaveCurrent) {
        if (needSaveCurrent) recordManager.saveScoreBySwitchHole();
        if (postActionHandler != null) postActionHandler.checkAndUploadCurrentHole();
        currentBranchIndex = targetBranch; currentHoleIndex = targetHole;
        if (scoreManager != null) scoreManager.setCurrentHoleIndex(targetBranch * 9 + targetHole);
        gpsCoordinator.onHoleSwitch(targetBranch, targetHole);
        holeNavigator.setCurrentHole(targetBranch, targetHole);
        fairwayMapManager.setCurrentHole(targetBranch, targetHole);
        fairwayMapManager.loadFairwayImage();
        holeNavigator.updateHoleName(targetBranch, targetHole);
        if (postActionHandler != null) postActionHandler.refreshAfterHoleSwitch();
    }

    /**
     * Clears the selected player everywhere activatePlayer set it.
     */
    @Override public void exitRecordingMode() {
        activePlayerIndex = -1;
        if (playerPanelManager != null) playerPanelManager.exitRecordingUI();
        if (scoreManager != null) scoreManager.exitRecordingMode();
        if (rangingView != null) rangingView.setSelectedPlayerIndex(-1);
    }

    @Override
    public int getActivePlayerIndex() {
        return activePlayerIndex;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    @Override
    public void doFinish() {
        finish();
    }

    /**
     * Exit rules: a finished match closes at once, and edit mode clears its cache, marks the match
     * changed and closes. With every hole recorded the user is asked to end the match. Otherwise
     * the shared exit dialog offers to leave or to upload first.
     */
    public void handleExitWithConfirmation() {
        // 比赛已完成，点击退出直接退出，不弹对话框
        if (groupMatchDataManager != null && groupMatchDataManager.isMatchFinished()) {
            finish();
            return;
        }

        // 编辑模式：清除编辑缓存并通知比赛变更后退出
        if (isEdit) {
            ExitConfirmHelper.clearEditSessionCache(this, getMatchId());
            ScoreCache.getInstance().putPreference(this, "ScoreListMd5", "-1");
            EventBus.getDefault().post(new MatchChangedEvent(-1, true));
            finish();
            return;
        }

        // 统计没有成绩的洞
        int unrecordedCount = postActionHandler != null ? postActionHandler.getUnrecordedHoleCount() : 0;
        // getUnrecordedHoleCount counts as 0 when there is no handler, so that case also gets the
        // end-match dialog.
        if (unrecordedCount == 0) {
            // 所有洞都有成绩，弹出确认结束比赛
            new AppDialog.Builder(this)
                    .setTitle(getString(R.string.text_end_match))
                    .setMessage("\u8981\u7ed3\u675f\u672c\u573a\u6bd4\u8d5b\u8bb0\u5f55\u5417\uff1f")
                    .setConfirmText(getString(R.string.text_end_match))
                    .setCancelText(getString(R.string.text_cancel))
                    .setCancelable(false)
                    .setConfirmAction(this::confirmEndByUser)
                    .show();
            return;
        }

        // 有未记录的洞，弹出自定义退出对话框
        ExitConfirmHelper.showExitDialogWithCallbacks(
                this,
                getPlayerId(),
                getMatchId(),
                getMakePlayerId(),
                isPersonalMatch(),
                hasRecordedScores(),
                this::finish,
                this::finishThenUploadCurrentHole);
    }

    public boolean isPersonalMatch() {
        return false;
    }

    /**
     * True once any hole has an entry in the cache, even if that entry's list is empty.
     */
    public boolean hasRecordedScores() {
        return holeScoreRecords != null && !holeScoreRecords.isEmpty();
    }

    @Override
    public boolean isFragmentRecord() {
        return fragment != null && fragment.isRecord;
    }

    @Override
    public boolean isMatchEditable() {
        return true;
    }

    @Override
    public boolean isMoveRecord() {
        return moveRecord;
    }

    /**
     * 保存当前成绩，待上传队列清空后结束比赛
     */
    public void doSaveAndEndMatch() {
        setCurrentScore();

        if (postActionHandler != null) {
            postActionHandler.checkAndUploadCurrentHole();
        }

        if (uploadManager != null) {
            uploadManager.retryDirtyHoles();
            uploadManager.triggerImmediateProcess();
        }

        final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(this);
        progressDialog.setMessage("\u6b63\u5728\u4e0a\u4f20\u6210\u7ee9\u5e76\u7ed3\u675f\u6bd4\u8d5b...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final Runnable doLockMatch = () -> PlayballFairwayActivityV2.accessDoLockMatch(PlayballFairwayActivityV2.this, progressDialog);

        boolean hasPendingUploads = uploadManager != null && !uploadManager.isEmpty();
        if (hasPendingUploads) {
            uploadManager.setOnQueueEmptyCallback(doLockMatch);
        } else {
            doLockMatch.run();
        }
    }

    @Override
    public int getOutBranchId() {
        // A null or non-numeric branch id gives 0; getInBranchId below does the same.
        try { return Integer.parseInt(frontBranchId); } catch (Exception e) { return 0; }
    }

    @Override
    public int getInBranchId() {
        try { return Integer.parseInt(behindBranchId); } catch (Exception e) { return 0; }
    }

    /**
     * Serials are 1-based full-course numbers: index 0 is hole 1 and index 17 hole 18.
     */
    @Override
    public int getHoleSerial(int holeIndex) {
        return holeIndex + 1;
    }

    @Override
    public int getCurrentBranchIndex() {
        return currentBranchIndex;
    }

    /** 返回全场洞索引（0-17） */
    @Override
    public int getCurrentHoleIndex() {
        return currentBranchIndex * 9 + currentHoleIndex;
    }

    @Override
    public HoleScore getCurrentHoleScore() {
        return holeScore;
    }

    /**
     * Fairway id of a full-course index, so 10 reads branch 1, position 1. Returns 0 when the
     * branch, hole or id is missing or not a number.
     */
    @Override
    public int getFairwayId(int holeIndex) {
        if (fairwayMapManager == null) return 0;
        List<Branch> branchList = fairwayMapManager.getBranchList();
        if (branchList == null) return 0;

        // holeIndex 0-17，OutBranch(Branch[0]) 洞 1-9，InBranch(Branch[1]) 洞 1-9
        int groupIndex = holeIndex < 9 ? 0 : 1;
        int holeIdx = holeIndex < 9 ? holeIndex : holeIndex - 9;

        if (branchList.size() <= groupIndex || branchList.get(groupIndex).Hole == null) return 0;
        List<Hole> holes = branchList.get(groupIndex).Hole;
        if (holeIdx < holes.size()) {
            Hole hole = holes.get(holeIdx);
            if (hole != null && hole.HoleId != null) {
                try { return Integer.parseInt(hole.HoleId); } catch (NumberFormatException e) { return 0; }
            }
        }
        return 0;
    }

    /**
     * Par of a full-course index, read the same way as getFairwayId. Gives 4 whenever the value is
     * missing or not a number.
     */
    @Override
    public int getHolePar(int holeIndex) {
        if (fairwayMapManager == null) return 4;
        List<Branch> branchList = fairwayMapManager.getBranchList();
        if (branchList == null) return 4;

        int groupIndex = holeIndex < 9 ? 0 : 1;
        int holeIdx = holeIndex < 9 ? holeIndex : holeIndex - 9;

        if (branchList.size() <= groupIndex || branchList.get(groupIndex).Hole == null) return 4;
        List<Hole> holes = branchList.get(groupIndex).Hole;
        if (holeIdx < holes.size()) {
            Hole hole = holes.get(holeIdx);
            if (hole != null && hole.HolePar != null) {
                try { return Integer.parseInt(hole.HolePar); } catch (NumberFormatException e) { return 4; }
            }
        }
        return 4;
    }

    @Override
    public Map<Integer, Integer> getFairwayIdMap() {
        Map<Integer, Integer> map = new java.util.HashMap<>();
        if (fairwayMapManager == null) return map;
        List<Branch> branchList = fairwayMapManager.getBranchList();
        if (branchList == null) return map;
        // index counts every hole slot, including ones without a usable id, so keys stay aligned
        // with full-course positions: with nine front holes, the first back hole is key 9.
        int index = 0;
        for (Branch branch : branchList) {
            if (branch.Hole == null) continue;
            for (Hole hole : branch.Hole) {
                if (hole != null && hole.HoleId != null) {
                    try {
                        map.put(index, Integer.parseInt(hole.HoleId));
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
                index++;
            }
        }
        return map;
    }

    /**
     * Prefers the data manager's positive maker id and falls back to the group match's
     * MakePlayerId, which may be null.
     */
    public String getMakePlayerId() {
        if (groupMatchDataManager != null) {
            int id = groupMatchDataManager.getMakePlayerId();
            AppLogger.log("PlayballV2", "getMakePlayerId: DataManager makerId=" + id);
            if (id > 0) return String.valueOf(id);
        }
        String fallback = groupMatch != null ? groupMatch.MakePlayerId : null;
        AppLogger.log("PlayballV2", "getMakePlayerId: fallback=" + fallback);
        return fallback;
    }

    /**
     * A group match uses groupMatchId; otherwise the round's own id is used, or "" when there is
     * none.
     */
    @Override
    public String getMatchId() {
        if (groupMatchId > 0) {
            return String.valueOf(groupMatchId);
        }
        if (matchScore != null && matchScore.Match != null) {
            return matchScore.Match.Id;
        }
        return "";
    }

    @Override
    public MatchScore getMatchScore() {
        return matchScore;
    }

    @Override
    public String getPlayerId() {
        return mPlayer != null ? mPlayer.Id : "";
    }

    @Override
    public String getStatTime() {
        if (groupMatchDataManager != null) {
            return groupMatchDataManager.getStatTime();
        }
        return "";
    }

    @Override
    public String getCourseId() {
        if (matchScore != null && matchScore.Match != null) {
            return matchScore.Match.CourseId;
        }
        return "";
    }

    @Override
    public int getSelfUserId() {
        if (groupMatchDataManager != null) {
            return groupMatchDataManager.getSelfUserId();
        }
        return 0;
    }

    @Override
    public List<Players> getPlayers() {
        if (playerManager != null) {
            return playerManager.getAllPlayersIncludingSelf();
        }
        return null;
    }

    @Override
    public Map<Integer, List<ShotRecord>> getHoleScoreRecords() {
        return holeScoreRecords;
    }

    @Override
    public Set<Integer> getDirtyHoles() {
        return dirtyHoles;
    }

    @Override
    public List<ShotRecord> getUndoHistory() {
        return undoHistory;
    }

    @Override
    public PlayBallTrackRecordPresenter getPresenter() {
        return recordManager != null ? recordManager.getPresenter() : null;
    }

    @Override
    public com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2 getTrackView() {
        if (recordManager != null) {
            return recordManager.getTrackView();
        }
        return null;
    }

    @Override
    public String getPlayerIdsKey() {
        // Player ids joined with "_" in list order, such as "12_15_20"; "" when there are no
        // players.
        if (playerManager == null) return "";
        java.util.List<Players> allPlayers = playerManager.getAllPlayersIncludingSelf();
        if (allPlayers == null || allPlayers.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < allPlayers.size(); i++) {
            if (i > 0) sb.append("_");
            sb.append(allPlayers.get(i).Id);
        }
        return sb.toString();
    }

    // ========== 常量 ==========
    private static final String LOG_TAG = "PlayballV2";

    // ==================== PlayballContext 接口实现 ====================

    public void launchOperationGuide() {
        // Launches the guide with the menu button's screen centre as its anchor point.
        int[] images = getOperationGuideImages();
        if (images == null || images.length == 0 || ivPlayballLeft == null) {
            return;
        }
        int[] location = new int[2];
        ivPlayballLeft.getLocationOnScreen(location);
        int centerX = location[0] + ivPlayballLeft.getWidth() / 2;
        int centerY = location[1] + ivPlayballLeft.getHeight() / 2;
        OperationGuideActivity.launch(this, images, getOperationGuideSpKey(), centerX, centerY);
    }

    public void loadGroupMatchData(int currentPlayerIndex) {
        // The argument is passed to loadMatchData unchanged; without a data manager the call is
        // logged and dropped.
        if (groupMatchDataManager == null) {
            Log.e(LOG_TAG, "loadGroupMatchData: groupMatchDataManager 未初始化");
            return;
        }
        groupMatchDataManager.loadMatchData(currentPlayerIndex);
    }

    /**
     * Turning the background off re-enables GPS following on the ranging view, and turning it on
     * disables it; both run on the main thread.
     */
    @Override
    public void notifyRangingViewBgOff() {
        if (rangingView != null) {
            ensureMainThread(rangingView::enableGpsFollowing);
        }
    }

    @Override
    public void notifyRangingViewBgOn() {
        if (rangingView != null) {
            ensureMainThread(rangingView::disableGpsFollowing);
        }
    }

    @Override
    public void notifyRangingViewResetToTee() {
        if (rangingView != null) {
            ensureMainThread(rangingView::resetGpsToTee);
        }
    }

    /**
     * 由 Manager 调用，将轨迹 View 添加到 includeReLayout
     */
    @Override
    public void onAddTrackViewToParent(final com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2 trackView) {
        new StringBuilder().append("onAddTrackViewToParent CALLED! trackView=").append(trackView)
                .append(", includeReLayout=").append(includeReLayout)
                .append(", parent=").append(trackView != null ? (Object) trackView.getParent() : "null");
        new Throwable("CALLER TRACE");
        // Added at index 0 so it sits beneath the other children. A view that already has a parent
        // is skipped, since addView would throw.
        if (includeReLayout != null && trackView != null && trackView.getParent() == null) {
            includeReLayout.addView(trackView, 0);
        }
    }

    @Override
    public void onAutoSwitchHole(int newBranch, int newHole, boolean manualSwitch) {
        // 弹窗已显示时不重复创建
        if (autoSwitchDialog != null && autoSwitchDialog.isShowing()) {
            return;
        }

        int holeNum = newBranch * 9 + newHole + 1;
        String holeName = holeNum + "号洞";
        if (autoSwitchDialog != null) {
            autoSwitchDialog.show(
                    this,
                    holeName,
                    () -> {
                        onHoleSwitched(newBranch, newHole);
                        onGpsResetToBlue();
                    },
                    () -> autoSwitchHandler.onUserInteraction()
            );
        }
    }

    @Override
    public void onAutoSwitchReEnabled() {}

    public void onBeforeShowQuickDialog() {
    }

    @Override
    public void onBitmapLoadedFail() {
        if (recordManager.getPresenter() != null) {
            holeScore = recordManager.getPresenter().getHoleScore();
        }
    }

    @Override
    public void onBitmapLoadedSuccess() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: managers first, then intent data, which uses recordManager and
        // fairwayMapManager, then views. A single match builds the data-dependent UI at once; a
        // group match keeps the loading view until the data callback builds it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutResId());
        // Display size as a first guess; the measured view size replaces it later.
        imageWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        imageHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // The cache key combines the class name with the player id.
        ResultLoadMainPage resultLoadMainPage = (ResultLoadMainPage) mVooCache.getAsObject(ResultLoadMainPage.class.getSimpleName() + getPlayerId());
        mFree = resultLoadMainPage != null ? resultLoadMainPage.Free : 0;
        initManagers();
        getIntentData();
        bindViews();
        if (groupMatchId != 0 && mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }

        if (groupMatchId == 0) {
            initDataDependentUI();
        }

        // Replaces the post-action handler built in initManagers with one that has the hit button,
        // and attaches it to the same upload manager and network monitor.
        if (postActionHandler != null && btnHit != null) {
            postActionHandler = new PlayballPostActionHandler(
                    this, this, scoreManager, fairwayMapManager, holeScoreRecords, dirtyHoles, btnHit);
            postActionHandler.setUploadManager(uploadManager);
            postActionHandler.setNetworkMonitor(networkMonitor);
        }
        gpsCoordinator.checkPermission();

        // Registers for UpdateBranchEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // Cancels the pending overlay hide, releases the managers that hold resources, stops
        // uploads and network monitoring, unregisters from EventBus and clears the image loader's
        // memory cache.
        super.onDestroy();
        if (rlSuccessOverlay != null) {
            rlSuccessOverlay.removeCallbacks(hideSuccessRunnable);
        }

        Releasable[] releasables = {
                autoSwitchHandler, gpsCoordinator,
                recordManager, greenImageHandler, wheelViewHandler
        };
        for (Releasable r : releasables) {
            if (r != null) r.release();
        }

        if (autoSwitchDialog != null) {
            autoSwitchDialog.dismiss();
        }

        if (uploadManager != null) {
            uploadManager.release();
        }

        if (networkMonitor != null) {
            networkMonitor.stop();
        }

        EventBus.getDefault().unregister(this);
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onDrawerClosed() {
        autoSwitchHandler.onUserInteraction();
    }

    @Override
    public void onEndMatchRequested(boolean cloudCheck) {
        // Edit mode leaves as handleExitWithConfirmation does. Without a cloud check, the cache is
        // saved and the page closes; otherwise the end checks run.
        if (isEdit) {
            ExitConfirmHelper.clearEditSessionCache(this, getMatchId());
            ScoreCache.getInstance().putPreference(this, "ScoreListMd5", "-1");
            EventBus.getDefault().post(new MatchChangedEvent(-1, true));
            finish();
            return;
        }
        if (!cloudCheck) {
            GroupMatchDataManager g = this.groupMatchDataManager;
            if (g != null) g.saveAllToCache();
            finish();
            return;
        }
        runCloudPrecheck();
    }

    /**
     * Applies a branch change made elsewhere. A group event takes the new branch ids and names,
     * and a single-match event reloads matchScore from the presenter. Both then reset to the first
     * hole and rebuild course-dependent state, and an event with neither is ignored. A group match
     * also reloads its data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateBranchEvent event) {
        if (event == null) {
            return;
        }

        // 处理 groupMatch
        if (event.getGroupMatch() != null) {
            ResultGroupMatch newGroupMatch = event.getGroupMatch();
            this.groupMatch = newGroupMatch;

            // 更新比赛的前后九洞支线
            if (this.matchScore != null && this.matchScore.Match != null) {
                this.matchScore.Match.OutId = newGroupMatch.OutBranchId;
                this.matchScore.Match.InId = newGroupMatch.InBranchId;

                frontBranchId = newGroupMatch.OutBranchId;
                behindBranchId = newGroupMatch.InBranchId;

                // 重新设置地图数据
                fairwayMapManager.setMatchData(this.matchScore, frontBranchId, behindBranchId);
            }

            // 直接通过 groupMatchDataManager 更新球场信息
            if (groupMatchDataManager != null) {
                // Branch ids that are not numbers reach the data manager as 0.
                int frontId = parseIntSafe(newGroupMatch.OutBranchId);
                int behindId = parseIntSafe(newGroupMatch.InBranchId);
                groupMatchDataManager.setBranchIds(frontId, newGroupMatch.OutBranchName, behindId, newGroupMatch.InBranchName);
            }
        }
        // 处理 singleMatch（单人赛）
        else if (event.getSingleMatch() != null) {
            // 从 recordManager 获取 matchScore
            if (recordManager.getPresenter() != null) {
                this.matchScore = recordManager.getPresenter().getMatchScore();
            }

            if (this.matchScore != null && this.matchScore.Match != null) {
                RoundMatch match = this.matchScore.Match;
                frontBranchId = match.OutId;
                behindBranchId = match.InId;

                // 重新设置地图数据
                fairwayMapManager.setMatchData(this.matchScore, frontBranchId, behindBranchId);
            }

            // 直接通过 groupMatchDataManager 更新球场信息
            if (groupMatchDataManager != null) {
                int frontId = parseIntSafe(frontBranchId);
                int behindId = parseIntSafe(behindBranchId);
                String outName = matchScore != null && matchScore.Match != null ? matchScore.Match.OutName : "";
                String inName = matchScore != null && matchScore.Match != null ? matchScore.Match.InName : "";
                groupMatchDataManager.setBranchIds(frontId, outName, behindId, inName);
            }
        } else {
            return;
        }

        // 重置当前洞和支线
        currentBranchIndex = 0;
        // Like reinitAfterBranchChange, the rebuild starts from the first hole of the front
        // branch.
        currentHoleIndex = 0;

        // 重新初始化地图数据
        if (fairwayMapManager != null) {
            fairwayMapManager.initData();
        }

        // 重新设置 GPS 协调器的球场数据
        if (gpsCoordinator != null && fairwayMapManager != null) {
            gpsCoordinator.setBranchData(fairwayMapManager.getBranchList(), currentBranchIndex, currentHoleIndex);
        }

        // 重新设置洞导航器
        if (holeNavigator != null && fairwayMapManager != null) {
            holeNavigator.setHoleNameData(
                    fairwayMapManager.getHoleNameFront(),
                    fairwayMapManager.getHoleNameBehind());
            holeNavigator.setCurrentHole(currentBranchIndex, currentHoleIndex);
        }

        // 更新快速记录对话框数据
        initQuickDialog();

        // 更新 ScoreManager 的当前洞
        if (scoreManager != null) {
            scoreManager.setCurrentHoleIndex(currentBranchIndex * 9 + currentHoleIndex);
        }

        // 设置记录管理器的匹配赛数据
        if (recordManager != null && fairwayMapManager != null) {
            recordManager.setUpMatch(currentBranchIndex, currentHoleIndex,
                    fairwayMapManager.getHoleNameFront(),
                    fairwayMapManager.getHoleNameBehind());
        }

        // 设置地图当前洞并加载图片
        if (fairwayMapManager != null) {
            fairwayMapManager.setCurrentHole(currentBranchIndex, currentHoleIndex);
            fairwayMapManager.loadFairwayImage();
        }

        // 更新洞名称显示
        if (holeNavigator != null) {
            holeNavigator.updateHoleName(currentBranchIndex, currentHoleIndex);
        }

        // 加载分组比赛数据
        if (groupMatchId > 0) {
            // A group match reloads its data; the loaded result then rebuilds the UI again through
            // onMatchDataLoaded.
            runOnUiThread(() -> {
                loadGroupMatchData(0);
            });
        }
    }

    @Override
    public void onFinishMatch() {
        onFinishMatchAlert();
    }

    @Override
    public void onFinishMatchAlert() {
        // Starts the end checks with a fresh confirmation; nothing happens while the drawer
        // fragment is missing.
        if (fragment == null) {
            return;
        }
        mEndConfirmedByUser = false;
        runCloudPrecheck();
    }

    @Override
    public void onFinishMatchAlertFail() {
        // Tells the presenter the match did not finish, closes the drawer's dialog and shows a
        // notice.
        if (recordManager.getPresenter() != null) {
            recordManager.getPresenter().notFinish();
        }
        if (fragment != null) {
            fragment.cancelDialog();
        }
        new AppDialog.Builder(PlayballFairwayActivityV2.this)
                .setTitle(getString(R.string.dialog_messageTitle))
                .setMessage(getString(R.string.match_back_tip))
                .setConfirmText(getString(R.string.situation_ok))
                .setCancelable(true)
                .show();
    }

    @Override
    public void onGpsEnableNeeded() {
        gpsCoordinator.openGpsSettings();
    }

    @Override
    public void onGpsPermissionNeeded() {
    }

    // ==================== GPS 回调 ====================

    @Override
    public void onGpsResetToBlue() {
        // Only with GPS enabled do the icon, ball colour and ranging background switch to the
        // locked state.
        if (gpsCoordinator.isGpsEnabled()) {
            updateGpsIconUI(true);
            setBallIsBlue(true);
            notifyRangingViewBgOn();
        }
    }

    @Override
    public void onGreenImageRequested(int holeNum) {
        greenImageHandler.loadGreenImage(holeNum,
                getCourseId(), currentBranchIndex, currentHoleIndex);
    }


    @Override
    public void onHeartbeatTick(boolean success, String message) {

    }

    @Override
    public void onHoleBound(int branchIndex, int holeIndex) {

    }

    // ==================== 洞导航回调 ====================

    @Override
    public void onHoleChanged(int direction) {
        // A positive direction steps forward; zero or negative steps back.
        if (direction > 0) {
            holeNavigator.nextHole();
        } else {
            holeNavigator.prevHole();
        }
        // 手动切洞确认，恢复自动切换
        resumeAutoSwitch();
    }

    @Override
    public void onHoleInfoSet(Hole hole) {
        // Writes the hole name and par to every header; the title par shows the raw HolePar.
        if (hole == null) return;
        String parContent = "PAR " + hole.HolePar;
        String holeName = hole.HoleName;
        if (tvFairwayParContent != null) {
            tvFairwayParContent.setText(parContent);
        }
        if (tvFairwayCourseName != null) {
            tvFairwayCourseName.setText(holeName);
        }
        if (tvRecordHole != null) {
            tvRecordHole.setText(holeName);
        }
        if (tvRecordPar != null) {
            tvRecordPar.setText(parContent);
        }
        if (tvCurrentHole != null) {
            tvCurrentHole.setText(holeName);
        }
        if (tvParValue != null) {
            tvParValue.setText(String.valueOf(hole.HolePar));
        }
    }

    @Override
    public void onHoleNameUpdated(String holeName, String parValue) {
        // 更新洞名称显示
        if (tvFairwayCourseName != null) {
            tvFairwayCourseName.setText(holeName);
        }
        if (tvFairwayParContent != null) {
            tvFairwayParContent.setText(parValue);
        }
        if (tvCurrentHole != null) {
            tvCurrentHole.setText(holeName);
        }
        if (tvParValue != null) {
            // The par view gets only the digits of the label, e.g. "4" from "PAR 4".
            tvParValue.setText(extractParNumber(parValue));
        }
    }

    /**
     * 洞已切换完成（通知 Manager 刷新数据）
     */
    @Override
    public void onHoleSwitched(int branchIndex, int holeIndex) {
        // 切洞前先检查并补传当前洞
        if (postActionHandler != null) {
            postActionHandler.checkAndUploadCurrentHole();
        }

        this.currentBranchIndex = branchIndex;
        this.currentHoleIndex = holeIndex;

        if (scoreManager != null) {
            scoreManager.setCurrentHoleIndex(branchIndex * 9 + holeIndex);
        }

        gpsCoordinator.onHoleSwitch(branchIndex, holeIndex);
        holeNavigator.setCurrentHole(branchIndex, holeIndex);
        fairwayMapManager.setCurrentHole(branchIndex, holeIndex);
        fairwayMapManager.loadFairwayImage();
        holeNavigator.updateHoleName(branchIndex, holeIndex);

        if (postActionHandler != null) {
            postActionHandler.refreshAfterHoleSwitch();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first; otherwise the exit rules apply. Both cases consume the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            } else {
                handleExitWithConfirmation();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * PlayBallMDrawerF 的记分卡 ListView 更新
     */
    @Override
    public void onListViewUpdated(TraceRecordAdapter adapter) {
        if (fragment != null && fragment.getView() != null) {
            ListView listView = (ListView) fragment.getView().findViewById(R.id.playball_m_lv_act);
            if (listView != null && adapter != null) {
                listView.setAdapter(new PlayBallTrackRecordAdapter(adapter));
            }
        }
    }

    /**
     * Loading 显示/隐藏
     */
    @Override
    public void onLoadingVisibility(int visibility) {
        if (mLoading != null) {
            mLoading.setVisibility(visibility);
        }
    }

    /**
     * Failure, success and cancel of a map load all switch to the track view, re-apply the ranging
     * state and tick the drawer switch; only success also redraws the map.
     */
    @Override
    public void onMapLoadFailed() {
        if (recordManager.getPresenter() != null) {
            holeScore = recordManager.getPresenter().getHoleScore();
        }
        if (matchScore != null)
            matchScore.track = true;
        recordManager.goToTrack();
        restoreRangingModeIfNeeded();
        setFragmentSwitchChecked(true);
        pageIsRecord = true;
    }

    @Override
    public void onMapLoadRequested() {
        fairwayMapManager.loadFairwayImage();
    }

    @Override
    public void onMapLoadedComplete() {
        if (matchScore != null)
            matchScore.track = true;
        recordManager.goToTrack();
        restoreRangingModeIfNeeded();
        setFragmentSwitchChecked(true);
        pageIsRecord = true;
        if (fairwayMapManager != null) {
            fairwayMapManager.refreshMap();
        }
    }

    @Override
    public void onMapLoadingCancelled() {
        if (matchScore != null)
            matchScore.track = true;
        recordManager.goToTrack();
        restoreRangingModeIfNeeded();
        setFragmentSwitchChecked(true);
        pageIsRecord = true;
    }

    /**
     * Disables hole stepping, scoring and undo and hides the track view during a map load;
     * onMapLoadingEnableUI reverses each change.
     */
    @Override
    public void onMapLoadingDisableUI() {
        if (ivPrevHole != null) ivPrevHole.setEnabled(false);
        if (ivNextHole != null) ivNextHole.setEnabled(false);
        if (btnHit != null)     btnHit.setEnabled(false);
        if (btnPutt != null)    btnPutt.setEnabled(false);
        if (btnPenalty != null) btnPenalty.setEnabled(false);
        if (btnOb != null)      btnOb.setEnabled(false);
        if (ivUndo != null)     ivUndo.setEnabled(false);
        if (recordManager != null && recordManager.getTrackView() != null) {
            recordManager.getTrackView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMapLoadingEnableUI() {
        if (ivPrevHole != null) ivPrevHole.setEnabled(true);
        if (ivNextHole != null) ivNextHole.setEnabled(true);
        if (btnHit != null)     btnHit.setEnabled(true);
        if (btnPutt != null)    btnPutt.setEnabled(true);
        if (btnPenalty != null) btnPenalty.setEnabled(true);
        if (btnOb != null)      btnOb.setEnabled(true);
        if (ivUndo != null)     ivUndo.setEnabled(true);
        if (recordManager != null && recordManager.getTrackView() != null) {
            recordManager.getTrackView().setVisibility(View.VISIBLE);
        }
        updatePuttButtonState();
    }

    @Override
    public void onMapLoadingStarted() {
        if (recordManager.getPresenter() != null) {
            holeScore = recordManager.getPresenter().getHoleScore();
        }
    }

    @Override
    public void onMapParamsReady(float scale, float offsetX, float offsetY, double lineAEast,
            double lineANorth, double lineBEast, double lineBNorth, double cupEast, double cupNorth,
            double teeE, double teeN) {
        // Passes the map's scale, offsets and geo-reference lines to the presenter so it can place
        // track points on the image.
        recordManager.setPresenterParams(scale, offsetX, offsetY, lineAEast, lineANorth,
                lineBEast, lineBNorth, cupEast, cupNorth, teeE, teeN);
    }

    @Override
    public void onMd5Updated(int idx, String md5Value) {
        // Stored locally and forwarded to the data manager, which keeps it with the cached data.
        holeScoreMd5Cache.put(idx, md5Value);
        if (groupMatchDataManager != null) {
            groupMatchDataManager.updateMd5Cache(idx, md5Value);
        }
    }

    @Override
    public void onNavigateBack() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        handleExitWithConfirmation();
    }

    @Override
    public void onNetworkLost() {
    }

    @Override
    public void onNetworkRecovered() {
        // Re-queues the dirty holes and processes them now.
        if (uploadManager != null) {
            uploadManager.retryDirtyHoles();
            uploadManager.triggerImmediateProcess();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.gpsCoordinator.pause();
    }

    @Override
    public void onPresenterLastHole() {
        // Drawer-driven hole steps also count as user interaction and turn automatic switching
        // back on.
        recordManager.doLastHole();
        autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    @Override
    public void onPresenterNextHole() {
        recordManager.doNextHole();
        autoSwitchHandler.onUserInteraction();
        resumeAutoSwitch();
    }

    @Override
    public void onPresenterQuickHole(int side, int position) {
        recordManager.doQuickHole(side, position);
        resumeAutoSwitch();
    }

    @Override
    public void onQuickHoleData(HoleScoreAdapter front, HoleScoreAdapter behind, String outText,
            String inText) {
        // The presenter's grid adapters replace the ones this class built, so later score updates
        // go to its adapters.
        frontAdapter = front;
        behindAdapter = behind;
        if (tvPlayballOut != null && outText != null) {
            tvPlayballOut.setText(outText);
        }
        if (tvPlayballIn != null && inText != null) {
            tvPlayballIn.setText(inText);
        }
    }

    @Override
    public void onQuickSwitchRequested() {
        setQuickIndex();
    }

    @Override
    public void onRecordHoleUpdated(String holeText, String parText) {
        if (tvRecordHole != null)
            tvRecordHole.setText(holeText);
        if (tvRecordPar != null)
            tvRecordPar.setText(parText);
        if (tvCurrentHole != null)
            tvCurrentHole.setText(holeText);
        if (tvParValue != null)
            tvParValue.setText(extractParNumber(parText));
    }

    @Override
    public void onReloadMapRequested() {
        fairwayMapManager.loadFairwayImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isClickShare) {
            shareManager.setShareEnable(0);
        }
        isClickShare = false;
        this.gpsCoordinator.resume();
        if (networkMonitor != null)
            networkMonitor.start();
    }

    @Override
    public void onScoreUpdated(String score, boolean hasScore) {
        if (tvFairwayScore != null) {
            // The score view is shown only while the hole has a score.
            tvFairwayScore.setVisibility(hasScore ? View.VISIBLE : View.GONE);
            if (hasScore) {
                tvFairwayScore.setText(score);
            }
        }
        if (mRevoke != null) {
            mRevoke.setTextColor(hasScore ? Color.BLACK : Color.GRAY);
        }
    }

    /**
     * Saves the current score and the data cache whenever the page goes to the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        recordManager.saveCurrentScoreUndoUpload();
        if (groupMatchDataManager != null) {
            groupMatchDataManager.saveAllToCache();
        }
    }

    @Override
    public void onTeeDataUpdated(int idx, Hole hole) {
        updateTeeData(idx, hole);
    }

    @Override
    public void onToggleGpsMode() {
        // Without GPS the user is sent to settings. When location is off it is restored; when on,
        // it is switched off and the icon, ball and ranging background show the unlocked state.
        if (!gpsCoordinator.isGpsAvailable()) {
            Logger.debug("PlayballV2", "onToggleGpsMode: GPS not available, prompting settings");
            gpsCoordinator.promptGpsSettings();
            return;
        }
        if (!gpsCoordinator.isOpenLocation()) {
            gpsCoordinator.restoreAutoLocation();
        } else {
            gpsCoordinator.setOpenLocation(false);
            updateGpsIconUI(false);
            setBallIsBlue(false);
            notifyRangingViewBgOff();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lifted finger that reaches the activity counts as user interaction.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            autoSwitchHandler.onUserInteraction();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUploadFailed(int holeIndex, String message) {
    }

    @Override
    public void onUploadSuccess(int holeIndex) {
        // The hole is no longer dirty. The success icon is posted to the UI thread, and the score
        // data is cached.
        dirtyHoles.remove(holeIndex);
        runOnUiThread(() -> showNetworkStatusSuccess());
        if (postActionHandler != null) {
            postActionHandler.cacheScoreData();
        }
    }

    @Override
    public void onWheelShow(int kind, int row, int column, int current, int min, int max) {
        if (wheelViewHandler != null) {
            wheelViewHandler.showWheel(kind, row, column, current, min, max);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Its one-time part runs on the first focus change, when the map view has a size: the
        // ranging view is sized and added, listeners are wired, a pending GPS fix is applied and
        // the dot is added. The guide check is scheduled on every change but runs only once.
        super.onWindowFocusChanged(hasFocus);
        scheduleOperationGuideOnFirstEntry();
        if (this.isOnFocus) {
            if (this.imageViewMain != null) {
                this.imageWidth = this.imageViewMain.getWidth();
                this.imageHeight = this.imageViewMain.getHeight();
            }
            this.fairwayMapManager.setImageSize(this.imageWidth, this.imageHeight);
            if (this.rangingView != null && this.includeReLayout != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.imageWidth, this.imageHeight);
                this.rangingView.setLayoutParams(layoutParams);
                this.includeReLayout.addView(this.rangingView);
                this.rangingView.setGpsDotLocation(new PlayballRangingView.GpsPointListener() {
                    @Override
                    public void getGpsPoint(float x, float y) {
                        // (-1, -1) means no GPS point on the map
                        if (x == -1.0F && y == -1.0F) {
                            PlayballFairwayActivityV2.getDot(PlayballFairwayActivityV2.this).setVisibility(View.GONE);
                        } else {
                            // The dot is centred on the point by offsetting it by half its size.
                            PlayballFairwayActivityV2.getDot(PlayballFairwayActivityV2.this).setVisibility(View.VISIBLE);
                            PlayballFairwayActivityV2.getDot(PlayballFairwayActivityV2.this)
                                    .setX(x - GpsDotView.DO_WITH_HEIGHT / 2);
                            PlayballFairwayActivityV2.getDot(PlayballFairwayActivityV2.this)
                                    .setY(y - GpsDotView.DO_WITH_HEIGHT / 2);
                        }
                    }
                });
                this.rangingView.setEventIdListener(new PlayballRangingView.MoveListener() {
                    @Override
                    public void onMoveCenter() {
                    }

                    @Override
                    public void onMoveGps() {
                    }

                    @Override
                    public void onMoveGreen(double lat, double lng) {
                    }
                });
                // A fix stored before the ranging view existed is applied now and then cleared.
                if (this.pendingGpsLat != 0.0D || this.pendingGpsLng != 0.0D) {
                    this.rangingView.setGpsPosition(this.pendingGpsLat, this.pendingGpsLng);
                    this.pendingGpsLat = 0.0D;
                    this.pendingGpsLng = 0.0D;
                }

                this.dot.setOnPositionChangedListener(new GpsDotView.PositionChangedListener() {
                    @Override
                    public void onPositionChanged(float x, float y) {
                        // Each dot move re-runs the overlap check and the tee-card layout, as
                        // dispatchTouchEvent does during drags.
                        PlayballFairwayActivityV2.accessCheckDotOverlapWithDistanceList(PlayballFairwayActivityV2.this);
                        PlayballFairwayActivityV2.callUpdateFairwayButtonsVisibility(PlayballFairwayActivityV2.this);
                    }
                });
                this.rootLayout.addView(this.dot);
            }

            this.isOnFocus = false;
        }

    }

    public void pauseAutoSwitch() {
        // Stops automatic hole switching and cancels any pending resume.
        if (gpsCoordinator != null)
            gpsCoordinator.setAutoHoleEnabled(false);
        if (autoSwitchHandler != null)
            autoSwitchHandler.cancelPendingResume();
    }

    @Override
    public void refreshMapForActivePlayer() {
        if (fairwayMapManager != null) fairwayMapManager.loadFairwayImage();
    }

    public void resumeAutoSwitch() {
        if (gpsCoordinator != null)
            gpsCoordinator.setAutoHoleEnabled(true);
    }

    public void scheduleOperationGuideOnFirstEntry() {
        // Runs once per activity instance, is skipped in edit mode, and checks the guide 600 ms
        // later.
        if (mOpGuideScheduled || isEdit || isFinishing()) return;
        mOpGuideScheduled = true;
        if (ivPlayballLeft == null) return;
        ivPlayballLeft.postDelayed(this::checkOperationGuideOnFirstEntry, 600L);
    }

    public void setActionButtonsVisible(boolean visible) {
        View topBar = findViewById(R.id.playO_top_rl);
        if (topBar != null) {
            topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        View left = findViewById(R.id.pl_edit_left);
        View right = findViewById(R.id.pl_edit_right);
        // The edit side buttons take the opposite visibility of the top bar.
        int state = visible ? View.GONE : View.VISIBLE;
        if (left != null) {
            left.setVisibility(state);
        }
        if (right != null) {
            right.setVisibility(state);
        }
    }

    @Override
    public void setBallIsBlue(boolean isBlue) {
        if (rangingView != null) {
            ensureMainThread(() -> setBallBlueState(isBlue));
        }
    }

    @Override
    public void setCurrentScore() {
        recordManager.setCurrentScore();
    }

    @Override
    public void setEdit(boolean val) {
        isEdit = val;
    }

    @Override
    public void setFragmentSwitchChecked(boolean checked) {
        if (fragment != null && fragment.mSwitch != null) {
            fragment.mSwitch.setChecked(checked);
        }
    }

    @Override
    public void setInsertView() {
        // Closes the drawer, resets the position to 1 and shows the insert dialog, building it on
        // first use. The add button inserts one score at the chosen position through the
        // presenter.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(3);
        }
        insertIndex = 1;
        if (recordManager.getPresenter() != null && recordManager.getPresenter().mTrackRecordList != null) {
            recordManager.getPresenter().mTrackRecordList.size();
        }

        if (insertDialog == null) {
            View view = this.getLayoutInflater().inflate(R.layout.insert_track, (ViewGroup) null);
            this.insertDialog = DialogFactory.createDialog(this, view, 17, 0.8D, 0.0D);
            this.plInIndex = (TextView) view.findViewById(R.id.pl_in_index);
            plInIndex.setText(Integer.toString(insertIndex));
            view.findViewById(R.id.pl_addi_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayballFairwayActivityV2.accessSetInsertIndex(PlayballFairwayActivityV2.this, PlayballFairwayActivityV2.accessInsertIndex(PlayballFairwayActivityV2.this)
                            + 1);
                    PlayballFairwayActivityV2.accessPlInIndex(PlayballFairwayActivityV2.this).setText(Integer.toString
                            (PlayballFairwayActivityV2.accessInsertIndex(PlayballFairwayActivityV2.this)));
                }
            });
            view.findViewById(R.id.pl_delete_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minus button never takes the position below 1.
                    if (PlayballFairwayActivityV2.accessInsertIndex(PlayballFairwayActivityV2.this) > 1) {
                        PlayballFairwayActivityV2.accessSetInsertIndex(PlayballFairwayActivityV2.this, PlayballFairwayActivityV2.accessInsertIndex
                                (PlayballFairwayActivityV2.this) - 1);
                        PlayballFairwayActivityV2.accessPlInIndex(PlayballFairwayActivityV2.this).setText
                                (Integer.toString(PlayballFairwayActivityV2.accessInsertIndex(PlayballFairwayActivityV2.this)));
                    }

                }
            });
            view.findViewById(R.id.pl_addin_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recordManager.getPresenter() != null) {
                        recordManager.getPresenter().addOneScore(PlayballFairwayActivityV2.accessInsertIndex
                                (PlayballFairwayActivityV2.this));
                    }
                    PlayballFairwayActivityV2.accessInsertDialog(PlayballFairwayActivityV2.this).dismiss();
                }
            });
            view.findViewById(R.id.pl_addcancel_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayballFairwayActivityV2.accessInsertDialog(PlayballFairwayActivityV2.this).dismiss();
                }
            });
        }

        this.insertDialog.show();
    }

    @Override
    public void setMoveRecord(boolean moveRecord) {
        this.moveRecord = moveRecord;
        recordManager.setMoveRecord(moveRecord);
    }

    public void setSelfPlayer(Players player) {
        if (playerManager != null) {
            playerManager.setSelfPlayer(player);
        }
    }

    @Override
    public void setTrackData() {
        recordManager.goToTrack();
        restoreRangingModeIfNeeded();
    }

    public void shareMatchReplay() {
        // Builds the title from the player and course names, clears the previous share state, then
        // loads the logo and opens the panel on a background thread.
        String routeId = getMatchId();

        // No share is possible without a match id.
        if (routeId == null || routeId.isEmpty()) {
            Log.e("PlayballV2", "分享失败: matchId为空");
            return;
        }

        ActionRegistry.getEventLogAction().getMessage(this, null, "2032.01.1");
        String playbackUrl = getShareReplayUrl(routeId);

        String playerName = mPlayer != null ? mPlayer.Name : "";
        if (playerName == null) playerName = "";
        String courseName = matchScore != null && matchScore.Match != null ? matchScore.Match.courseName : "";
        if (courseName == null) courseName = "";
        String shareTitle = playerName + courseName + " 比赛";
        String shareContent = "点击查看我的比赛轨迹回放";

        ShareUtils.newInstance().destroy();
        ShareUtils.newInstance().setShareInf(shareTitle, shareContent, playbackUrl, null);

        // 在后台线程执行分享任务
        new Thread(this::loadShareLogoAndShow).start();
    }

    @Override
    public void showBackConfirmDialog(String message) {
        new com.caldelio.common.utils.AppDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setConfirmText("确定")
                .setCancelText("取消")
                .setCancelable(true)
                .setConfirmAction(this::finishFromBackConfirm)
                .show();
    }

    public void showPopupMenu() {
        if (isFinishing() || isDestroyed()) return;
        if (ivPlayballLeft == null) {
            return;
        }

        // 更新 fragment 中的 tv_playball_end 文本
        if (fragment != null && recordManager.getPresenter() != null) {
            List<TraceRecord> traceRecordList = recordManager.getPresenter().getTrackRecordList();
            boolean isAlert = recordManager.getPresenter().isAlert();
            HoleScore holeScore = recordManager.getHoleScore();
            if (isAlert || (traceRecordList != null && traceRecordList.size() > 0)) {
                // 有轨迹记录或正在弹窗
                fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
            } else if (holeScore != null && holeScore.Score != null && !"".equals(holeScore.Score) && !"0".equals(holeScore.Score)) {
                // 当前洞已有有效成绩
                fragment.tv_playball_end.setText(R.string.text_end_and_upload_scores);
            } else {
                fragment.tv_playball_end.setText(R.string.text_playball_leave);
            }
        }

        XPopupMenu xPopupMenu = XPopupMenu.newInstance().layout(ivPlayballLeft, R.menu.menu_playball_m_fairway_measure_a);
        xPopupMenu
                .getMenu()
                .getMenu()
                .findItem(R.id.action_share)
                .setVisible(true);

        // Recording players is hidden in personal mode, and the classic-switch item is shown only
        // there.
        MenuItem liveMenu = xPopupMenu.getMenu().getMenu().findItem(R.id.action_set_recording_players);
        if (liveMenu != null && isPersonalMode()) {
            liveMenu.setVisible(false);
        }
        // 根据操作指引资源动态控制菜单项显示
        MenuItem shareCardMenu = xPopupMenu.getMenu().getMenu().findItem(R.id.action_operation_guide);
        if (shareCardMenu != null) {
            shareCardMenu.setVisible(getOperationGuideImages() != null);
        }
        // 仅个人模式显示该菜单项
        MenuItem splitMenu = xPopupMenu.getMenu().getMenu().findItem(R.id.action_switch_to_classic);
        if (splitMenu != null) {
            splitMenu.setVisible(isPersonalMode());
        }

        xPopupMenu.click(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int mid = menuItem.getItemId();
                if (mid == R.id.action_set_recording_players) {
                    showRecordingPlayersDialog();
                } else if (mid == R.id.action_select) {
                    if (PlayballFairwayActivityV2.getFragment(PlayballFairwayActivityV2.this) != null) {
                        PlayballFairwayActivityV2.getFragment(PlayballFairwayActivityV2.this).saveCurrentScore();
                    }
                    // 如果是组队比赛，先获取最新数据
                    if (PlayballFairwayActivityV2.accessGroupMatchId(PlayballFairwayActivityV2.this) > 0) {
                        // A group match is fetched first so course re-selection sees the current
                        // branches; a single match passes its own score.
                        PlayballFairwayActivityV2.accessFetchGroupMatchForBranchSwitch(PlayballFairwayActivityV2.this);
                    } else {
                        ReSelectCourseActivity.start(PlayballFairwayActivityV2.this, null,
                                PlayballFairwayActivityV2.accessMatchScore(PlayballFairwayActivityV2.this));
                    }
                } else if (mid == R.id.action_see) {
                    if (PlayballFairwayActivityV2.getFragment(PlayballFairwayActivityV2.this) != null) {
                        PlayballFairwayActivityV2.getFragment(PlayballFairwayActivityV2.this).saveCurrentScore();
                    }
                    viewScoreCard();
                } else if (mid == R.id.action_share) {
                    shareMatchReplay();
                } else if (mid == R.id.action_share_scorecard) {
                    shareScorecardImage();
                } else if (mid == R.id.action_finish) {
                    onFinishMatchAlert();
                } else if (mid == R.id.action_green) {
                    autoSwitchHandler.onUserInteraction();
                    PlayballFairwayActivityV2.getGreenImageHandler(PlayballFairwayActivityV2.this).loadGreenImage(0,
                            getCourseId(),
                            currentBranchIndex,
                            currentHoleIndex);
                } else if (mid == R.id.action_feedback) {
                    if (recordManager.getPresenter() != null) {
                        recordManager.getPresenter().feedback();
                    }
                } else if (mid == R.id.action_operation_guide) {
                    launchOperationGuide();
                } else if (mid == R.id.action_switch_to_classic) {
                    PlayballFairwayActivityV2.callSwitchToClassicPersonalTrack(PlayballFairwayActivityV2.this);
                }
                return false;
            }
        }).show();
    }

    @Override
    public void showToast(String mesBase) {
        // Empty messages are dropped, and a pending suppression swallows one message. Success
        // messages about a recorded action, except undo messages, appear as the overlay;
        // everything else shows as a short Toast.
        if (mesBase == null || mesBase.isEmpty()) return;
        // 补记已直接弹成功框时，抑制本次提示避免重复
        if (suppressNextRecordToast) {
            suppressNextRecordToast = false;
            return;
        }
        boolean isSuccess = mesBase.contains("成功") || mesBase.contains("自动补记");

        // 成功提示：自定义弹框
        boolean isCancel = mesBase.contains("撤销");
        if (rlSuccessOverlay != null && isSuccess && !isCancel
                && (mesBase.contains("开球") || mesBase.contains("落点") || mesBase.contains("推杆")
                || mesBase.contains("罚杆") || mesBase.contains("OB"))) {
            showSuccessRecordDialog(mesBase);
            return;
        }

        // 默认toast实现
        Toast.makeText(this, mesBase, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateGpsIconUI(boolean isOpen) {
        if (ivGpsStateIcon != null) {
            ensureMainThread(() -> updateGpsIconBackground(isOpen));
        }
    }

    // ========== 洞导航回调实现 ==========
    @Override
    public void updateHoleDisplay() {
        holeNavigator.updateHoleName(currentBranchIndex, currentHoleIndex);
    }

    // ========== UI回调实现 ==========
    @Override
    public void updateScoreCard() {
        // 使用PlayballPlayerPanelManager获取当前球员索引
        int playerIndex = playerPanelManager != null ? playerPanelManager.getActivePlayerIndex() : -1;

        // Without a selected player or score manager the card is hidden. Otherwise it shows the
        // player's current-hole totals in both the fairway and tee cards and then updates the
        // buttons.
        if (playerIndex < 0 || scoreManager == null) {
            if (playerPanelManager != null) {
                playerPanelManager.setScoreCardVisible(false);
            }
            return;
        }

        // 显示记分卡
        if (playerPanelManager != null) {
            playerPanelManager.setScoreCardVisible(true);
            playerPanelManager.setPlayerNameHeaderColor(playerIndex);
        }

        // 更新记分卡数据
        int totalHoleIndex = currentBranchIndex * 9 + currentHoleIndex;
        // The summary is asked for with the full-course index of the hole shown.
        PlayballScoreManager.PlayerScoreSummary summary =
                scoreManager.getPlayerScoreSummary(playerIndex, totalHoleIndex);

        if (summary != null) {
            if (tvScoreValue != null) {
                tvScoreValue.setText(String.valueOf(summary.totalScore));
            }
            if (tvPuttsValue != null) {
                tvPuttsValue.setText(String.valueOf(summary.puttCount));
            }
            if (tvPenaltyValue != null) {
                tvPenaltyValue.setText(String.valueOf(summary.penaltyCount));
            }
            if (tvTeeScore != null) {
                tvTeeScore.setText("Score:" + summary.totalScore);
            }
            if (tvTeePutts != null) {
                tvTeePutts.setText("Putts:" + summary.puttCount);
            }
            if (tvTeePenalty != null) {
                tvTeePenalty.setText("Pen:" + summary.penaltyCount);
            }
        }

        // 触发按钮状态更新
        updateFairwayButtonsVisibility();
        // Button state follows the redrawn card, so landing-dependent labels match the new player.
        updatePuttButtonState();
    }

    public void viewScoreCard() {
        String matchId = getMatchId();
        String playerId = getPlayerId();

        // Fetches the match and opens the watch-card page; a result that is not a match shows a
        // toast instead.
        ProgressDialog proBar = new ProgressDialog(this);
        proBar.setMessage("加载记分卡...");
        proBar.setCancelable(false);
        proBar.show();

        MatchInfoRequest.getInstance().fetchMatchInfo(
                new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object o) {
                        runOnUiThread(() -> {
                            if (proBar.isShowing()) {
                                proBar.dismiss();
                            }
                            if (!(o instanceof ResultGroupMatch)) {
                                showToast("暂无记分卡数据");
                                return;
                            }

                            Intent intent = new Intent(PlayballFairwayActivityV2.this, WatchCardA.class);
                            intent.putExtra("match", (Serializable) o);
                            intent.putExtra("card", true);
                            startActivity(intent);
                        });
                    }
                },
                playerId,
                matchId,
                ""
        );
    }
}
