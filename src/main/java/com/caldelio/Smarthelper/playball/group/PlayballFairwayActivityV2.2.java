package com.caldelio.Smarthelper.playball.group;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.playball.group.bean.GroupApiModels;
import com.caldelio.Smarthelper.playball.group.gps.PlayballAutoSwitchHandler;
import com.caldelio.Smarthelper.playball.group.gps.PlayballGpsCoordinatorV2;
import com.caldelio.Smarthelper.playball.group.hole.PlayballHoleNavigatorV2;
import com.caldelio.Smarthelper.playball.group.map.PlayballFairwayMapManagerV2;
import com.caldelio.Smarthelper.playball.group.player.PlayballPlayerPanelManager;
import com.caldelio.Smarthelper.playball.group.record.PlayballRecordManagerV2;
import com.caldelio.Smarthelper.playball.group.score.PlayballPostActionHandler;
import com.caldelio.Smarthelper.playball.group.share.PlayballShareManagerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballGestureHandlerV2;
import com.caldelio.Smarthelper.playball.group.ui.PlayballUIManagerV2;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.Smarthelper.widgets.PlayBallMDrawerLayout;
import com.caldelio.helper.bean.ResultGroupMatch;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 开球场景 Activity V2（编排层）
 */
@SuppressLint("InflateParams")
public class PlayballFairwayActivityV2 extends BaseActivity implements PlayballContext, PlayballGpsCoordinatorV2.GpsBridge, PlayballGpsCoordinatorV2.EventListener, PlayballFairwayMapManagerV2.MapCallback, PlayballHoleNavigatorV2.HoleCallback, PlayballRecordManagerV2.RecordCallback, PlayballUIManagerV2.UICallback, PlayballAutoSwitchHandler.AutoSwitchCallback, PlayballGestureHandlerV2.GestureBridge, PlayballPostActionHandler.PostActionCallback, PlayballUploadManager.DataProvider, PlayballUploadManager.Listener, ScorerNetworkMonitorV2.Listener {

    /**
     * 地图管理器
     */
    protected PlayballFairwayMapManagerV2 fairwayMapManager;
    /**
     * 记分记录管理器
     */
    protected PlayballRecordManagerV2 recordManager;
    /**
     * GPS 协调器
     */
    protected PlayballGpsCoordinatorV2 gpsCoordinator;
    private PlayballShareManagerV2 shareManager;
    /**
     * 球员面板管理器
     */
    private PlayballPlayerPanelManager playerPanelManager;
    protected PlayballPostActionHandler postActionHandler;
    // ── 视图引用 ──────────────────────────────────────────────────────────────
    private ImageView imageViewMain;
    private RelativeLayout includeImage;
    private RelativeLayout includeReLayout;
    private RelativeLayout rootLayout;
    private View mLoading;
    private View ivAgainRead;
    private com.caldelio.Smarthelper.widgets.GpsDotView dot;
    private PlayBallMDrawerLayout drawerLayout;
    private ImageView ivPlayballLeft;
    private ImageView ivGpsStateIcon;
    private ImageView ivNetworkStatus;
    private Drawable drawableNetworkEmpty;
    private Drawable drawableNetworkSuccess;
    private View ivBack;
    private View ivPrevHole;
    private View ivNextHole;
    private View ivUndo;
    private View ivRanging;
    private View ivRecordingPlayers;
    private View ivRefresh;
    private View btnPlayballRecord;
    private Button btnHit;
    private Button btnPutt;
    private Button btnPenalty;
    private Button btnOb;
    private Button btnFairwayLeft;
    private Button btnFairwayHit;
    private Button btnFairwayRight;
    private Button btnTrackPoint;
    private Button btnObPoint;
    private Button btnTeePutt;
    private Button btnTeePenalty;
    private Button mRevoke;
    private Button sandHoleLast;
    private Button sandHoleNext;
    private LinearLayout llActionButtons;
    private LinearLayout llFairwayButtons;
    private LinearLayout llPlayballBg;
    private LinearLayout llScoreCard;
    private LinearLayout llTeeButtonsRow;
    private LinearLayout llTeeCard;
    private ListView lvTee;
    private RelativeLayout rlSuccessOverlay;
    private RelativeLayout rlSwipeUndo;
    private RelativeLayout rlUndoOverlay;
    private ImageView ivSuccessHit;
    private ImageView ivSuccessPenalty;
    private ImageView ivSuccessPutt;
    private ImageView ivSwipeHandle;
    protected TextView tvCurrentHole;
    protected TextView tvParValue;
    private TextView tvFairwayCourseName;
    private TextView tvFairwayParContent;
    private TextView tvFairwayScore;
    private TextView tvPenaltyValue;
    private TextView tvPuttsValue;
    private TextView tvRecordHole;
    private TextView tvRecordPar;
    private TextView tvScoreValue;
    private TextView tvSuccessActionType;
    private TextView tvTeePenalty;
    private TextView tvTeePutts;
    private TextView tvTeeScore;
    private TextView tvUndoActionType;
    private TextView tvUndoPlayerName;
    // 测距视图
    private PlayballRangingView rangingView;
    /**
     * Set only by the overlap check. If other code hides the lists while this is false, a later
     * no-overlap result will not show them again.
     */
    private boolean isDistanceListCollapsed;
    /**
     * Reused on every overlap check instead of allocating arrays each time. Must be allocated as
     * int[2] before the check runs.
     */
    private int[] tempDotScreenPos;
    private int[] tempListScreenPos;

    /**
     * True only when there is an active player and the post-action handler has a landing point for
     * that player on the current hole.
     */
    private boolean currentHasLanding() {
        int pi = playerPanelManager != null ? playerPanelManager.getActivePlayerIndex() : -1;
        if (pi < 0) return false;
        // The hole key assumes nine holes per branch, so branch 1, hole 3 (0-based) gives 1 * 9 +
        // 3 = 12. With no panel manager or no active player (index below 0), there is no landing
        // point.
        return postActionHandler != null
                && postActionHandler.hasLandingPoint(pi, currentBranchIndex * 9 + currentHoleIndex);
    }

    /**
     * 当前球洞索引（0-based）
     */
    protected int currentHoleIndex;
    /**
     * 当前分支索引
     */
    protected int currentBranchIndex;

    /**
     * Hides both distance lists while the GPS dot overlaps the box that covers them both, and
     * shows them again once it no longer does. Visibility only changes when the overlap state
     * changes. Both temp arrays must hold at least two ints before this runs, because
     * getLocationOnScreen writes x and y into them.
     */
    private void checkDotOverlapWithDistanceList() {
        if (dot == null) return;
        if (llPlayballBg == null && lvTee == null) return;

        // ── 1. 获取 GPS dot 的屏幕绝对坐标 ────────────────────────────
        int dotLeft, dotTop, dotRight, dotBottom;
        // A visible dot uses its own measured pixel size.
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
            // Screen position is the ranging view's screen origin plus the green point inside it.
            // For a view at (0, 200) and a point at (150.6, 300.2), this gives (150, 500),
            // truncated toward zero.
            int screenDotX = (int) (tempDotScreenPos[0] + dotPos[0]);
            int screenDotY = (int) (tempDotScreenPos[1] + dotPos[1]);
            dotLeft = screenDotX;
            dotTop = screenDotY;
            // The same constant is used for width and height, so the hidden dot is treated as a
            // square.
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

        // Still at the sentinel means no list contributed any bounds.
        if (listLeft == Integer.MAX_VALUE) return; // 没有列表

        // ── 3. 矩形重叠检测 ───────────────────────────────────────────
        boolean overlap = dotLeft < listRight && dotRight > listLeft
                && dotTop < listBottom && dotBottom > listTop;

        // ── 4. 根据重叠状态切换列表显隐 ────────────────────────────────
        if (overlap && !isDistanceListCollapsed) {
            // Edges are compared with strict inequalities, so a dot box that only touches the list
            // box does not count as overlapping. INVISIBLE keeps the lists' size and position, so
            // the next check still measures real bounds. With GONE their size would drop to zero,
            // the overlap would vanish and the lists would flip back on the next check.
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
     * rangingView and dot are created here rather than found in the layout. They must exist before
     * the map and record managers receive rangingView below. fairwayMapManager, recordManager,
     * gpsCoordinator, shareManager and drawerLayout are used without null checks, so they must be
     * set before this runs.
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
        // The refresh button is optional in the layout, so its listener is attached only when the
        // view exists.
        if (ivRefresh != null) ivRefresh.setOnClickListener(v -> onRefreshClick(v));

        // ── 网络状态图标（默认不显示）────────────────
        ivNetworkStatus = findViewById(R.id.iv_network_status);
        if (ivNetworkStatus != null) {
            // Both drawables are loaded once, so the status icon can swap between them later. They
            // stay null when the layout has no status icon.
            drawableNetworkSuccess = getResources().getDrawable(R.drawable.btn_play_net_work_success);
            drawableNetworkEmpty = getResources().getDrawable(R.drawable.btn_play_net_work_empty);
            // Starts in the empty state and hidden until a network status is reported.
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
            // The panel finds its views inside the content root, so this needs the content view
            // already set.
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
            ivUndoDown.setOnClickListener(v -> onUndoDownClick(v));
        if (rlUndoOverlay != null)
            rlUndoOverlay.setOnClickListener(v -> onOverlayTap(v));

        // Undo 滑动手势初始化
        initSwipeUndo();
        if (ivBack != null) ivBack.setOnClickListener(v -> onBackClick(v));
        if (ivPrevHole != null) ivPrevHole.setOnClickListener(v -> onPrevHoleClick(v));
        if (ivNextHole != null) ivNextHole.setOnClickListener(v -> onNextHoleClick(v));
        if (ivUndo != null) ivUndo.setOnClickListener(v -> onRevokeGolferPoint(v));

        if (btnHit != null) btnHit.setOnClickListener(v -> onHitClick(v));
        if (btnPutt != null) btnPutt.setOnClickListener(v -> onPuttClick(v));
        if (btnPenalty != null) btnPenalty.setOnClickListener(v -> onPenaltyClick(v));
        if (btnOb != null) btnOb.setOnClickListener(v -> onObClick(v));

        if (btnFairwayLeft != null) btnFairwayLeft.setOnClickListener(v -> onFairwayLeftClick(v));
        if (btnFairwayHit != null) btnFairwayHit.setOnClickListener(v -> onFairwayHitClick(v));
        if (btnFairwayRight != null) btnFairwayRight.setOnClickListener(v -> onFairwayRightClick(v));

        if (btnTrackPoint != null) btnTrackPoint.setOnClickListener(v -> onTrackingClick(v));
        if (btnObPoint != null) btnObPoint.setOnClickListener(v -> onTeeObClick(v));
        if (btnTeePutt != null) btnTeePutt.setOnClickListener(v -> onTrackingPuttClick(v));
        if (btnTeePenalty != null) btnTeePenalty.setOnClickListener(v -> onTrackingPenaltyClick(v));

        if (ivPlayballLeft != null) ivPlayballLeft.setOnClickListener(v -> onPlayballLeftClick(v));
        if (ivGpsStateIcon != null) ivGpsStateIcon.setOnClickListener(v -> onGpsCalibrateClick(v));
        if (ivRecordingPlayers != null) ivRecordingPlayers.setOnClickListener(v -> onRecordingPlayersClick(v));
        if (ivRanging != null) ivRanging.setOnClickListener(v -> onRangingToggle(v));

        android.view.View btnOpen = findViewById(R.id.playball_btn_head_open);
        if (btnOpen != null) btnOpen.setOnClickListener(v -> onHeadOpenClick(v));

        if (ivAgainRead != null) ivAgainRead.setOnClickListener(v -> onReloadPlayScore(v));

        btnPlayballRecord = findViewById(R.id.activity_playball_btn_playball_fairway);

        View tvSideList = findViewById(R.id.activity_playball_vertical_tv_side_list);
        if (tvSideList != null)
            tvSideList.setOnClickListener(v -> onSideListClick(v));

        View golferCard = findViewById(2131297202);
        if (golferCard != null)
            golferCard.setOnClickListener(v -> onGolferCardClick(v));

        initTeeView();

        // ── 初始化地图 ──────────────────────────────────────────
        fairwayMapManager.setRangingView(rangingView);
        fairwayMapManager.bindViews(imageViewMain, includeImage, mLoading, ivAgainRead);

        recordManager.bindViews(tvFairwayScore, mRevoke);
        recordManager.setRangingView(rangingView);
        recordManager.setImageViewMain(imageViewMain);

        // The GPS switch listener comes from gpsCoordinator, so the coordinator must exist before
        // this method is called.
        if (rangingView != null) {
            rangingView.setGpsLocation(gpsCoordinator.createGpsSwitchListener());
        }

        // The view references are read at this moment. Assigning lvTee or llPlayballBg again later
        // will not reach shareManager.
        shareManager.bindShareViews(ivPlayballLeft, ivGpsStateIcon,
                findViewById(R.id.ll_target_end),
                sandHoleLast, sandHoleNext,
                lvTee,
                llPlayballBg,
                findViewById(R.id.activity_vertical_ll_bottom),
                ivBack);
    }

    /**
     * Builds one HoleData per par entry in ascending hole-number order, because TreeMap iterates
     * by key. An empty map gives an empty list. The prefix is "A" only when branchIdx is 1; any
     * other branch gets "B". For branchIdx 1 and key 1, the name is "A1". For branchIdx 10 and key
     * 12, it is "B3".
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
     * Serial is taken from playerServId, not from the scorecard. Coordinates are narrowed to
     * float, which keeps about seven significant digits. For example, 121.473702 keeps roughly
     * four decimal places.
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
        // Static entry point that forwards to the given activity, which must not be null.
        activity.reinitAfterBranchChange(match);
    }

}
