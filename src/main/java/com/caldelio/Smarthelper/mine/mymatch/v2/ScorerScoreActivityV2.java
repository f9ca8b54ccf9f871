/*
 * Runs a golf scorer screen: cached match, player and shot data are loaded synchronously, then
 * holes, players and, when needed, server scorecards are fetched asynchronously. A
 * MatchStateMachine decides which panel shows by calling back the MatchActions methods. The
 * per-hole shot map, undo list and dirty-hole set are created once and handed by reference to the
 * score, upload, map, panel and post-action managers, so every change made by one is seen by all.
 * Button taps go through ScorerScoreManagerV2 and are then refreshed by ScorerPostActionHandler.
 * Network, upload and GPS listeners feed back status icons, MD5 baselines and map updates.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.mine.mymatch.MyMatchListActivity;
import com.caldelio.Smarthelper.mine.mymatch.NetworkTestDialog;
import com.caldelio.Smarthelper.mine.mymatch.NetworkTestHelper;
import com.caldelio.Smarthelper.mine.mymatch.ScoreCardActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultMatchStatus;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.mine.mymatch.v2.data.ScorerDataLoaderV2;
import com.caldelio.Smarthelper.mine.mymatch.v2.gps.ScorerGpsCoordinator;
import com.caldelio.Smarthelper.mine.mymatch.v2.gps.ScorerGpsManagerV2;
import com.caldelio.Smarthelper.mine.mymatch.v2.map.FairwayMapManager;
import com.caldelio.Smarthelper.mine.mymatch.v2.net.ScorerNetworkMonitorV2;
import com.caldelio.Smarthelper.mine.mymatch.v2.score.ScorerScoreManagerV2;
import com.caldelio.Smarthelper.mine.mymatch.v2.ui.PlayerPanelManager;
import com.caldelio.Smarthelper.mine.mymatch.v2.ui.ScorerPostActionHandler;
import com.caldelio.Smarthelper.mine.mymatch.v2.upload.ScorerUploadManagerV2;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.caldelio.Smarthelper.widgets.GpsDotView;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;

import app.mymatch.MyMatchCache;
import app.util.GeoUtils;
import scorecard.ScoreCardRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记分员主界面 V2 Activity
 *
 * 核心流程：
 * 1. 用 MatchStateMachine 驱动比赛状态流程
 * 2. 数据加载分两阶段：先同步缓存数据，再异步接口加载
 * 3. 状态变化时走 FSM 事件，UI 显隐由 FSM Action 回调决定
 *
 * 实现的接口：
 * - MatchActions：FSM 状态变化时的业务动作
 * - ScorerNetworkMonitorV2.Listener：网络/心跳状态
 * - ScorerUploadManagerV2.DataProvider：上传数据提供者
 * - ScorerUploadManagerV2.Listener：上传状态回调
 * - GpsBridge：GPS 坐标转换 + 坐标系同步
 * - EventListener：GPS 事件回调
 */
public class ScorerScoreActivityV2 extends BaseA implements
        MatchStateMachine.MatchActions,
        ScorerNetworkMonitorV2.Listener,
        ScorerUploadManagerV2.DataProvider,
        ScorerUploadManagerV2.Listener,
        ScorerGpsCoordinator.GpsBridge,
        ScorerGpsCoordinator.EventListener {

    private static final String TAG = "ScorerV2";

    // ==================== 数据 ====================
    private MyMatchItem currentMatch;
    /**
     * List order defines the player index stored in ShotRecord.playerIndex and used by every
     * panel; the list is replaced from cache, from the async group load or from
     * refreshGroupPlayers.
     */
    private List<ResultGroupPlayers.PlayerData> players;
    /**
     * Front-nine holes, addressed by currentHoleIndex 0 to 8; after normalizeHoleSerials their
     * Serial runs 1, 2, 3 and so on.
     */
    private List<ResultGroupPlayers.HoleData> outHoles;
    /**
     * Back-nine holes, addressed by currentHoleIndex 9 and up (index minus 9); after
     * normalizeHoleSerials their Serial starts at 10.
     */
    private List<ResultGroupPlayers.HoleData> inHoles;
    /**
     * Indexed by the same hole index as holeScoreRecords; its size bounds the green check in
     * isLastRegularShotInGreen and the hole range in convertAndCacheScoreCards.
     */
    private List<Hole> allHolesData = new ArrayList<>();
    /**
     * Zero-based hole position across both nines; values below 9 read outHoles and values of 9 or
     * more read inHoles.
     */
    private int currentHoleIndex = 0;
    /**
     * A value of -1 means no hole has been chosen yet; cached restore fills it only while it is
     * negative, and resolveHoleIndex receives it as the current choice.
     */
    private int targetHoleIndex = -1;
    /**
     * A value of -1 means no player is in recording mode; the panel's own index is preferred where
     * both exist.
     */
    private int activePlayerIndex = -1;

    // ==================== 模块 ====================
    private MatchStateMachine matchStateMachine;
    private ScorerDataLoaderV2 dataLoader;
    private ScorerGpsCoordinator gpsCoordinator;
    private ScorerNetworkMonitorV2 networkMonitor;
    private ScorerUploadManagerV2 uploadManager;
    /**
     * Built over the same holeScoreRecords, dirtyHoles and undoHistory instances this activity
     * holds, so its add and undo calls change the data the upload and panel code read.
     */
    private ScorerScoreManagerV2 scoreManager;
    private FairwayMapManager fairwayMapManager;
    private PlayerPanelManager playerPanel;
    private ScorerPostActionHandler postActionHandler;
    private ScoreCardRepository repository;

    // ==================== UI ====================
    private RelativeLayout rlMatchNotStarted;
    private TextView tvDialogTitle;
    private TextView tvMatchName;
    private TextView tvCourseName;
    private Button btnExitNotStarted;

    private RelativeLayout rlMatchInProgress;
    private ImageView ivBack;
    private ImageView ivNetworkStatus;
    /**
     * The warning icon shows on network loss, on a failed heartbeat and on a failed upload;
     * success shows for 2 seconds after an upload; empty is the idle state.
     */
    private Drawable drawableNetworkWarning;
    private Drawable drawableNetworkSuccess;
    private Drawable drawableNetworkEmpty;
    private RelativeLayout rlHoleNavigation;
    private ImageView ivPrevHole;
    private ImageView ivNextHole;
    private TextView tvCurrentHole;
    private TextView tvParValue;
    private ImageView ivScorecard;

    private ScorerRangingView rangingView;
    private GpsDotView gpsDotView;

    private ImageView ivUndo;
    private ImageView ivGpsRestore;

    private Button btnHit;
    private Button btnPutt;
    private Button btnPenalty;
    private Button btnOB;
    private Button btnFairwayLeft;
    private Button btnFairwayHit;
    private Button btnFairwayRight;
    private LinearLayout llFairwayButtons;
    private LinearLayout llActionButtons;

    private LinearLayout llTeeCard;
    private LinearLayout llTeeButtonsRow;
    private TextView tvTeeScore, tvTeePutts, tvTeePenalty;
    private Button btnTrackPoint, btnObPoint, btnTeePutt, btnTeePenalty;

    private TextView tvPlayerNameHeader;
    private LinearLayout llScoreCard;
    private TextView tvScoreValue;
    private TextView tvPuttsValue;
    private TextView tvPenaltyValue;

    private RelativeLayout rlSuccessOverlay;
    private ImageView ivSuccessHit;
    private ImageView ivSuccessPutt;
    private ImageView ivSuccessPenalty;
    private TextView tvSuccessActionType;
    /**
     * Kept in a field so removeCallbacks can cancel a pending hide before the overlay is shown
     * again.
     */
    private Runnable hideSuccessRunnable;

    private RelativeLayout rlUndoSuccessOverlay;
    private TextView tvUndoSuccessPlayerName;
    private TextView tvUndoSuccessActionType;
    private Runnable hideUndoSuccessRunnable;

    // ==================== 状态 ====================
    private boolean isMatchEditable = false;
    /**
     * Key is the hole index; each list holds the records of all players on that hole, told apart
     * by playerIndex. A concurrent map is used because convertAndCacheScoreCards writes to it
     * inside a network callback before anything is posted to the UI thread.
     */
    private Map<Integer, List<ShotRecord>> holeScoreRecords = new ConcurrentHashMap<>();
    /**
     * Records in the order they were added; copy-on-write so iteration during restore and undo
     * does not fail while other code appends.
     */
    private List<ShotRecord> undoHistory = new CopyOnWriteArrayList<>();
    /**
     * Last known MD5 per hole; a restored hole whose recomputed MD5 equals this entry is taken off
     * dirtyHoles, and the map is persisted after each successful upload.
     */
    private Map<Integer, String> holeScoreMd5Cache = new ConcurrentHashMap<>();
    /**
     * Holes whose records still need uploading; restore marks them, MD5 matches unmark them, and a
     * failed upload marks the hole again through the upload manager.
     */
    private Set<Integer> dirtyHoles = ConcurrentHashMap.newKeySet();

    private boolean isMatchStatusShown = false;
    private boolean isHoleDataLoaded = false;

    /**
     * All three log helpers test this constant, so with false they print nothing, though each
     * caller still builds its message string.
     */
    private static final boolean ENABLE_DEBUG_LOGS = false;
    /**
     * Success and undo overlays stay visible for 300 ms before their hide runnable runs.
     */
    private static final long SUCCESS_CARD_SHOW_DURATION_MS = 300;

    // ==================== 生命周期 ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the FSM and data loader exist before views, views exist before the
        // managers that take view references, and loadDataAndStartFSM runs last because it fires
        // FSM events whose actions touch all of them.
        logDebug("===== onCreate: 开始 [V2 FSM] =====");

        // Window features have to be requested before setContentView adds content; the try block
        // lets the screen still open if the window calls throw.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            logError("onCreate: 窗口设置失败", e);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_service, false);

        // MyMatchCache.load and save below use mContext, so it falls back to the activity when
        // BaseA left it null.
        if (mContext == null) mContext = this;

        // 1. 初始化 FSM
        matchStateMachine = new MatchStateMachine(this);
        // The listener only logs each transition as from, event and target state.
        matchStateMachine.setChangeListener((from, event, to) ->
                logDebug("FSM: " + from + " --[" + event + "]--> " + to));

        // 2. 初始化数据层
        repository = new ScoreCardRepository(this);
        dataLoader = new ScorerDataLoaderV2(this, repository);

        // 3. 初始化 UI
        initViews();

        // 4. 读取比赛数据
        currentMatch = MyMatchCache.getInstance().load(mContext);
        // Without a cached match the screen finishes before any manager is built, so onDestroy
        // finds them null and skips their release.
        if (currentMatch == null) {
            logError("onCreate: currentMatch 为 null");
            Toast.makeText(this, "比赛数据加载失败，请返回重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        logDebug("onCreate: MatchId=" + currentMatch.MatchId + ", StartHole=" + currentMatch.StartHole + ", Status=" + currentMatch.Status);

        // 5. 初始化各管理器
        networkMonitor = new ScorerNetworkMonitorV2(this, this);
        uploadManager = new ScorerUploadManagerV2(this, this);
        gpsCoordinator = new ScorerGpsCoordinator(this, this, this);
        // rangingView and gpsDotView come from initViews, which is why initViews runs before this
        // constructor; gpsCoordinator is handed in as well.
        fairwayMapManager = new FairwayMapManager(this, rangingView, gpsDotView, gpsCoordinator);
        // After the map changes, the score card is recomputed on the UI thread.
        fairwayMapManager.setCallback(() -> runOnUiThread(() -> updateScoreCard()));
        fairwayMapManager.setHoleScoreRecords(holeScoreRecords);

        // The three shared collections are passed by reference, not copied, so the activity must
        // clear them in place and never reassign them while the manager holds them.
        scoreManager = new ScorerScoreManagerV2(holeScoreRecords, dirtyHoles, undoHistory);
        // postActionCallback is a field initializer and already exists here; btnHit is passed so
        // the handler can change the hit button text.
        postActionHandler = new ScorerPostActionHandler(this, postActionCallback,
                scoreManager, fairwayMapManager, uploadManager,
                networkMonitor, holeScoreRecords, dirtyHoles, btnHit);

        // 6. 启动网络心跳
        networkMonitor.start();

        // 7. 驱动 FSM
        loadDataAndStartFSM();
    }

    /**
     * Stops the heartbeat and releases the upload, GPS and map managers, then drops all
     * references. The async load callback returns early once dataLoader is null, and most other
     * callbacks null-check the manager they use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkMonitor != null) {
            networkMonitor.stop();
            networkMonitor = null;
        }
        if (uploadManager != null) {
            uploadManager.release();
            uploadManager = null;
        }
        if (gpsCoordinator != null) {
            gpsCoordinator.release();
            gpsCoordinator = null;
        }
        if (fairwayMapManager != null) {
            fairwayMapManager.release();
            fairwayMapManager = null;
        }
        playerPanel = null;
        postActionHandler = null;
        scoreManager = null;
        matchStateMachine = null;
        dataLoader = null;
        repository = null;
        currentMatch = null;
        players = null;
        outHoles = null;
        inHoles = null;
        allHolesData = null;
        logDebug("onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns early when the player panel is not bound, since the reload below redraws its
        // container.
        if (playerPanel == null || playerPanel.getPlayersContainer() == null) {
            return;
        }

        // Compares the cached match with the one on screen. With the same MatchId only the hole
        // lists are fetched again and redrawn. With a different positive MatchId all per-match
        // state is reset and the full two-phase load runs again. A missing cache or a MatchId of
        // zero or less leaves everything as it is.
        MyMatchItem cachedMatch = MyMatchCache.getInstance().load(this);
        if (cachedMatch != null && cachedMatch.MatchId > 0
                && currentMatch != null && cachedMatch.MatchId == currentMatch.MatchId) {
            logDebug("onResume: 同比赛, 重新加载球洞数据");
            currentMatch = cachedMatch;
            // With no logged-in player the token sent is "0".
            String authToken = mPlayer != null ? mPlayer.Id : "0";
            dataLoader.loadAsyncDataParallel(cachedMatch, cachedMatch.OutId, cachedMatch.InId, authToken,
                    asyncData -> runOnUiThread(() -> {
                        if (asyncData.isHolesSuccess()) {
                            outHoles = asyncData.outHoles;
                            inHoles = asyncData.inHoles;
                            allHolesData = asyncData.allHoles;
                            // Serials are normalized before the display and map see the new lists,
                            // so both read the renumbered holes.
                            normalizeHoleSerials();
                            updateHoleDisplay();
                            if (fairwayMapManager != null) {
                                fairwayMapManager.setHoleData(outHoles, inHoles, allHolesData, currentMatch);
                                fairwayMapManager.loadCurrentHole();
                            }
                            logDebug("onResume: 同比赛球洞数据已刷新");
                        }
                    }));
        } else if (cachedMatch != null && cachedMatch.MatchId > 0) {
            logDebug("onResume: 检测到新比赛, old=" + (currentMatch != null ? currentMatch.MatchId : 0)
                    + ", new=" + cachedMatch.MatchId);
            currentMatch = cachedMatch;
            // The shared collections are cleared in place rather than replaced, which keeps the
            // references held by scoreManager, postActionHandler and the panel valid.
            players = null;
            outHoles = null;
            inHoles = null;
            holeScoreRecords.clear();
            dirtyHoles.clear();
            undoHistory.clear();
            currentHoleIndex = 0;
            targetHoleIndex = -1;
            activePlayerIndex = -1;
            if (playerPanel != null && playerPanel.getPlayersContainer() != null) {
                playerPanel.getPlayersContainer().removeAllViews();
            }
            loadDataAndStartFSM();
        }
        // GPS resumes only once hole bounds exist and the in-progress layout is visible; onPause
        // pauses it with no such check.
        if (gpsCoordinator != null && gpsCoordinator.isGpsBoundsSet() && rlMatchInProgress != null && rlMatchInProgress.getVisibility() == View.VISIBLE) {
            gpsCoordinator.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gpsCoordinator != null) gpsCoordinator.pause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because the async hole load later reads newStartHole through
        // getIntent().
        setIntent(intent);
        String newStartHole = intent.getStringExtra("newStartHole");
        if (newStartHole != null && !newStartHole.isEmpty()) {
            logDebug("onNewIntent: 新出发洞=" + newStartHole);
            try {
                int outSize = outHoles != null ? outHoles.size() : 0;
                int inSize = inHoles != null ? inHoles.size() : 0;
                // resolveHoleIndex takes the new start hole together with the current target; the
                // result becomes both the current and the target index.
                currentHoleIndex = dataLoader.resolveHoleIndex(currentMatch, outHoles, inHoles, targetHoleIndex, newStartHole);
                targetHoleIndex = currentHoleIndex;
                if (fairwayMapManager != null) {
                    // The map generation is advanced before the hole index changes, the same order
                    // handlePrevHole and handleNextHole use.
                    fairwayMapManager.nextGeneration();
                    fairwayMapManager.setCurrentHoleIndex(currentHoleIndex);
                    fairwayMapManager.setHoleData(outHoles, inHoles, allHolesData, currentMatch);
                }
                // Each manager keeps its own copy of the hole index, so all three are set before
                // the display and map are redrawn.
                if (playerPanel != null) playerPanel.setCurrentHoleIndex(currentHoleIndex);
                if (scoreManager != null) scoreManager.setCurrentHoleIndex(currentHoleIndex);
                if (postActionHandler != null) postActionHandler.setCurrentHoleIndex(currentHoleIndex);
                logDebug("onNewIntent: 跳转到洞 index=" + currentHoleIndex);
                updateHoleDisplay();
                if (fairwayMapManager != null) fairwayMapManager.loadCurrentHole();
            } catch (Exception e) {
                logError("onNewIntent: 处理出发洞失败", e);
            }
        }
    }

    private void addNetworkTestFloatingButton() {
        NetworkTestHelper.init(this);
        Button btnTest = new Button(this);
        btnTest.setText("🔧\n网络测试");
        btnTest.setTextSize(10);
        btnTest.setTextColor(0xFFFFFFFF);
        btnTest.setBackgroundColor(0xFFFF5722);
        btnTest.setPadding(12, 12, 12, 12);
        btnTest.setGravity(Gravity.CENTER);
        btnTest.setElevation(8);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(80, 80);
        btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnParams.setMargins(16, 0, 0, 0);
        if (rlMatchInProgress != null) rlMatchInProgress.addView(btnTest, btnParams);
        btnTest.setOnClickListener(v -> new NetworkTestDialog(this).show());
        logDebug("网络测试浮动按钮已添加（DEBUG模式）");
    }

    /**
     * The grant result is forwarded to the GPS coordinator; the request itself is made in
     * onGpsPermissionNeeded with ScorerGpsManagerV2.REQUEST_GPS_PERMISSION.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (gpsCoordinator != null) {
            gpsCoordinator.handlePermissionResult(requestCode, grantResults);
        }
    }

    private void checkGpsPermissionEarly() {
        if (gpsCoordinator != null) gpsCoordinator.checkPermissionEarly();
    }

    // ==================== FSM 驱动：数据加载 ====================

    private void loadDataAndStartFSM() {
        // Phase 1 restores players, MD5 baselines, shot records, undo history and target hole from
        // local cache and fires the FSM data events. Phase 2 fetches holes and players in parallel
        // and, when no records were restored, pulls scorecards from the server.
        logDebug("loadDataAndStartFSM: 开始");

        // Both flags are reset so a reload started from onResume begins in the not-loaded state.
        isMatchStatusShown = false;
        isHoleDataLoaded = false;

        // 阶段1：同步缓存数据
        ScorerDataLoaderV2.SyncLoadResult syncResult = dataLoader.loadSyncData(currentMatch);

        // A null cached list leaves the previous players in place.
        if (syncResult.cachedPlayers != null) {
            players = syncResult.cachedPlayers;
            logDebug("loadDataAndStartFSM: 缓存球员数=" + players.size());
        }
        if (syncResult.md5Cache != null) {
            // The cached MD5 map is copied into a new concurrent map, which the upload manager
            // receives further down.
            holeScoreMd5Cache = new ConcurrentHashMap<>(syncResult.md5Cache);
            logDebug("loadDataAndStartFSM: MD5缓存数=" + holeScoreMd5Cache.size());
        }

        if (syncResult.cachedScoreData != null && syncResult.cachedScoreData.data != null) {
            Map<String, ? extends Object> data = syncResult.cachedScoreData.data;

            // Cached data belongs to the player ID list it was saved with; if the list differs
            // from the current one, the whole cached map is dropped, including records, undo and
            // target hole. For example cached [11, 12] against current [11, 13] discards it. With
            // no players loaded the check is skipped and the cache is used.
            if (data.containsKey("playerIds") && players != null) {
                List<Integer> cachedPlayerIds = (List<Integer>) data.get("playerIds");
                List<Integer> currentPlayerIds = getPlayerIdsList();
                logDebug("loadDataAndStartFSM: 缓存球员ID=" + cachedPlayerIds + ", 当前球员ID=" + currentPlayerIds);
                if (cachedPlayerIds != null && !cachedPlayerIds.equals(currentPlayerIds)) {
                    logDebug("loadDataAndStartFSM: 球员ID列表不匹配，忽略旧缓存数据");
                    data = null;
                }
            }

            if (data != null && data.containsKey("holeScoreRecords")) {
                Map<Integer, List<ShotRecord>> cachedRecords = (Map<Integer, List<ShotRecord>>) data.get("holeScoreRecords");
                if (cachedRecords != null && !cachedRecords.isEmpty()) {
                    int totalValid = 0;
                    int totalFiltered = 0;
                    // REGULAR shots whose coordinates fail isValidGpsCoordinate are dropped; PUTT
                    // and other types are kept whatever their coordinates, since server-built
                    // putts carry 0,0. totalValid counts every record scanned, so 5 records with 2
                    // bad REGULAR shots log 3 valid and 2 filtered.
                    for (Map.Entry<Integer, List<ShotRecord>> entry : cachedRecords.entrySet()) {
                        int holeIndex = entry.getKey();
                        List<ShotRecord> validRecords = new ArrayList<>();
                        for (ShotRecord r : entry.getValue()) {
                            totalValid++;
                            if (!isValidGpsCoordinate(r.latitude, r.longitude)) {
                                if (r.shotType == ShotType.REGULAR) {
                                    totalFiltered++;
                                    logDebug("loadDataAndStartFSM: 过滤REGULAR异常坐标, 洞=" + holeIndex + ", GPS=(" + r.latitude + "," + r.longitude + ")");
                                    continue;
                                }
                            }
                            validRecords.add(r);
                        }
                        // A hole whose records were all filtered out gets no entry at all.
                        if (!validRecords.isEmpty()) {
                            holeScoreRecords.put(holeIndex, validRecords);
                        }
                    }
                    logDebug("loadDataAndStartFSM: 恢复" + holeScoreRecords.size() + "个洞, " + (totalValid - totalFiltered) + "条有效记录（过滤" + totalFiltered + "条）");
                    // Every restored hole is first marked dirty, then taken off again when its
                    // recomputed MD5 equals the cached one. For example, three restored holes with
                    // one matching MD5 leave two dirty holes for upload.
                    dirtyHoles.addAll(holeScoreRecords.keySet());
                    int skipped = 0;
                    for (int holeIndex : holeScoreRecords.keySet()) {
                        String cachedMd5 = holeScoreMd5Cache.get(holeIndex);
                        if (cachedMd5 != null) {
                            String currentMd5 = ScorerScoreManagerV2.calculateHoleMd5(holeIndex, holeScoreRecords);
                            if (currentMd5.equals(cachedMd5)) {
                                dirtyHoles.remove(holeIndex);
                                skipped++;
                            }
                        }
                    }
                    logDebug("loadDataAndStartFSM: 脏洞数=" + dirtyHoles.size() + ", MD5匹配已移除=" + skipped);
                    // The score data is re-cached only when something was filtered, so an
                    // unchanged restore writes nothing.
                    if (totalFiltered > 0 && postActionHandler != null) {
                        postActionHandler.cacheScoreData();
                    }
                }
            }

            // The same filter rule as for hole records: entries with valid coordinates are kept,
            // and so is any non-REGULAR entry.
            if (data != null && data.containsKey("undoHistory")) {
                List<ShotRecord> cachedUndo = (List<ShotRecord>) data.get("undoHistory");
                if (cachedUndo != null && !cachedUndo.isEmpty()) {
                    undoHistory.clear();
                    for (ShotRecord r : cachedUndo) {
                        if (isValidGpsCoordinate(r.latitude, r.longitude)) {
                            undoHistory.add(r);
                        } else if (r.shotType != ShotType.REGULAR) {
                            undoHistory.add(r);
                        }
                    }
                    logDebug("loadDataAndStartFSM: 恢复撤销历史" + undoHistory.size() + "条");
                }
            }

            // A target already set by onNewIntent or a hole switch wins over the cached value,
            // because restore happens only while targetHoleIndex is still negative.
            if (data != null && data.containsKey("targetHoleIndex")) {
                if (targetHoleIndex < 0) {
                    targetHoleIndex = (Integer) data.get("targetHoleIndex");
                    logDebug("loadDataAndStartFSM: 从缓存恢复targetHoleIndex=" + targetHoleIndex);
                } else {
                    logDebug("loadDataAndStartFSM: targetHoleIndex已由Intent/StartHole设置=" + targetHoleIndex + ", 跳过缓存恢复");
                }
            }
        }

        // The upload manager gets the baselines before any upload, so it can skip holes whose MD5
        // has not changed.
        if (uploadManager != null) uploadManager.restoreMd5Cache(holeScoreMd5Cache);

        // FSM: 同步加载完成
        matchStateMachine.fire(MatchEvent.DATA_LOAD_START);
        matchStateMachine.fire(MatchEvent.DATA_LOAD_COMPLETE);

        // 阶段2：异步加载最新数据
        String authToken = mPlayer != null ? mPlayer.Id : "0";
        int holeIdOut = currentMatch.OutId;
        int holeIdIn = currentMatch.InId;

        // The callback is posted to the UI thread; a null dataLoader means onDestroy has already
        // run, and the result is ignored.
        dataLoader.loadAsyncDataParallel(currentMatch, holeIdOut, holeIdIn, authToken,
                asyncData -> runOnUiThread(() -> {
                    if (dataLoader == null) return;
                    if (asyncData.isHolesSuccess()) {
                        this.outHoles = asyncData.outHoles;
                        this.inHoles = asyncData.inHoles;
                        this.allHolesData = asyncData.allHoles;
                        normalizeHoleSerials();
                        isHoleDataLoaded = true;
                        logDebug("loadAsync: 球洞数据已加载, out=" + outHoles.size() + ", in=" + inHoles.size());

                        String newStartHole = getIntent().getStringExtra("newStartHole");
                        // The start hole is resolved again now that hole lists exist, taking into
                        // account the cached or current target and any newStartHole extra.
                        targetHoleIndex = dataLoader.resolveHoleIndex(currentMatch, outHoles, inHoles, targetHoleIndex, newStartHole);
                        currentHoleIndex = targetHoleIndex;

                        if (scoreManager != null) {
                            // Total holes is the sum of both nines, for example 9 + 9 = 18, and
                            // bounds hole switching in the score manager.
                            int totalHoles = (outHoles != null ? outHoles.size() : 0) + (inHoles != null ? inHoles.size() : 0);
                            scoreManager.setTotalHoles(totalHoles);
                            scoreManager.setCurrentHoleIndex(currentHoleIndex);
                            logDebug("loadAsync: ScoreManager已同步, totalHoles=" + totalHoles + ", currentHoleIndex=" + currentHoleIndex);
                        }
                        if (fairwayMapManager != null) {
                            fairwayMapManager.setHoleData(outHoles, inHoles, allHolesData, currentMatch);
                            fairwayMapManager.setCurrentHoleIndex(currentHoleIndex);
                        }
                        if (playerPanel != null) playerPanel.setCurrentHoleIndex(currentHoleIndex);
                    }

                    if (asyncData.isPlayersSuccess()) {
                        // Only the first group is used, matching the group used for scorecard and
                        // MD5 persistence.
                        ResultGroupPlayers.GroupData groupData = asyncData.groupPlayers.GroupList.get(0);
                        if (groupData != null && groupData.Players != null && !groupData.Players.isEmpty()) {
                            this.players = groupData.Players;
                            logDebug("loadAsync: 球员数据已更新, size=" + players.size());
                        }
                    }

                    // With the match editable the player cards show; otherwise the dialog list is
                    // refreshed only while the not-started overlay is visible, and in any other
                    // case only the data is set.
                    if (playerPanel != null && players != null) {
                        playerPanel.setPlayers(players);
                        if (isMatchEditable) {
                            playerPanel.showPlayerCards();
                        } else if (rlMatchNotStarted != null && rlMatchNotStarted.getVisibility() == View.VISIBLE) {
                            playerPanel.showPlayerListInDialog();
                        }
                    }

                    logDebug("loadDataAndStartFSM: 异步加载完成");
                    updateHoleDisplay();
                    if (fairwayMapManager != null) fairwayMapManager.loadCurrentHole();
                    logDebug("loadDataAndStartFSM: 异步加载完成，已刷新球洞显示");

                    // 如果从本地缓存恢复了成绩数据，不需要从远端拉取；否则从接口拉取
                    loadScoreCardsFromServerIfNeeded();
                }));

        // The permission check runs right after the async load is started, without waiting for it.
        try {
            checkGpsPermissionEarly();
        } catch (Exception e) {
            logError("步骤8 失败", e);
        }

        logDebug("loadDataAndStartFSM: 全部完成");
    }

    // ==================== FSM 驱动：数据下载 ====================

    private void loadScoreCardsFromServerIfNeeded() {
        // The server is asked only when nothing was restored locally, the match has a group and at
        // least one player is known; the first group's id is sent with the player IDs.
        logDebug("loadScoreCardsFromServerIfNeeded: 开始");
        if (!holeScoreRecords.isEmpty()) {
            logDebug("loadScoreCardsFromServerIfNeeded: 本地已有缓存，洞数=" + holeScoreRecords.size() + "，跳过");
            return;
        }
        if (currentMatch == null || currentMatch.GroupList == null || currentMatch.GroupList.isEmpty()) {
            logDebug("loadScoreCardsFromServerIfNeeded: GroupList为空，跳过");
            return;
        }
        List<Integer> playerIds = getPlayerIdsList();
        if (playerIds.isEmpty()) {
            logDebug("loadScoreCardsFromServerIfNeeded: 球员列表为空，跳过");
            return;
        }
        int groupId = currentMatch.GroupList.get(0).GroupId;
        logDebug("loadScoreCardsFromServerIfNeeded: 从接口获取数据, groupId=" + groupId + ", 球员数=" + playerIds.size());
        repository.fetchScoreCards(groupId, playerIds, new ScoreCardRepository.ScoreCardCallback() {
            @Override
            public void onSuccess(ResultGroupScores scores) {
                if (scores != null && scores.GroupScores != null && !scores.GroupScores.isEmpty()) {
                    logDebug("loadScoreCardsFromServerIfNeeded: 获取到" + scores.GroupScores.size() + "个球员的成绩");
                    // Conversion runs on the callback thread, before the map and score card
                    // refresh is posted to the UI thread.
                    convertAndCacheScoreCards(scores);
                    runOnUiThread(() -> {
                        if (fairwayMapManager != null) {
                            fairwayMapManager.loadCurrentHole();
                            fairwayMapManager.refreshMap(true);
                        }
                        updateScoreCard();
                        logDebug("loadScoreCardsFromServerIfNeeded: 云端数据已加载并刷新显示");
                    });
                } else {
                    logDebug("loadScoreCardsFromServerIfNeeded: 接口返回空数据，服务器无成绩记录");
                }
            }
            @Override
            public void onError(String errorMsg) {
                logDebug("loadScoreCardsFromServerIfNeeded: 接口失败: " + errorMsg);
                // Only a token-expiry message leads to a dialog; other errors just leave the
                // screen without server scores.
                handleTokenExpired(errorMsg);
            }
        });
    }

    /**
     * Rebuilds local ShotRecords from server scorecards so restored holes can be drawn, edited and
     * undone like locally recorded ones, then sets MD5 baselines equal to the server state.
     */
    private void convertAndCacheScoreCards(ResultGroupScores scores) {
        if (scores == null || scores.GroupScores == null || scores.GroupScores.isEmpty()) return;
        // Maps server PlayerId to the position in players; scores for players outside the current
        // list are skipped.
        Map<Integer, Integer> playerIdToIndex = new HashMap<>();
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                playerIdToIndex.put(players.get(i).PlayerId, i);
            }
        }
        for (ResultGroupScores.PlayerScoreData playerScore : scores.GroupScores) {
            Integer playerIndex = playerIdToIndex.get(playerScore.PlayerId);
            if (playerIndex == null) {
                logDebug("convertAndCacheScoreCards: 球员ID=" + playerScore.PlayerId + "不在当前分组，跳过");
                continue;
            }
            if (playerScore.ScorecardList == null || playerScore.ScorecardList.isEmpty()) continue;
            for (ResultGroupScores.ScorecardItem item : playerScore.ScorecardList) {
                // Serial is 1-based, so Serial 1 becomes hole index 0 and Serial 10 becomes index
                // 9, matching the numbering normalizeHoleSerials gives the back nine. With no hole
                // data the range check falls back to 18 holes.
                int holeIndex = item.Serial - 1;
                int totalHoles = allHolesData != null ? allHolesData.size() : 18;
                if (holeIndex < 0 || holeIndex >= totalHoles) continue;
                List<ShotRecord> holeRecords = holeScoreRecords.get(holeIndex);
                if (holeRecords == null) {
                    holeRecords = new ArrayList<>();
                    holeScoreRecords.put(holeIndex, holeRecords);
                }
                // A player who already has a record on this hole is skipped, so repeated
                // conversion does not duplicate shots.
                boolean hasPlayer = false;
                for (ShotRecord r : holeRecords) {
                    if (r.playerIndex == playerIndex) { hasPlayer = true; break; }
                }
                if (hasPlayer) continue;

                // 推杆数：每根代表1杆
                int puttCount = item.Putting;
                // 罚杆数：优先用 Penalty 字段，若 TrackRecordList 非空则从其中提取
                int penaltyCount = item.Penalty;

                // With track data, each track point becomes one REGULAR shot at the server
                // coordinates and carries its own penalty; penaltyFromTrack sums those penalties.
                if (item.TrackRecordList != null && !item.TrackRecordList.isEmpty()) {
                    // 有轨迹数据：按 TrackRecordList 逐条创建 REGULAR 记录
                    int penaltyFromTrack = 0;
                    for (ResultGroupScores.TrackRecord tr : item.TrackRecordList) {
                        ShotRecord shot = new ShotRecord();
                        shot.playerIndex = playerIndex;
                        shot.holeIndex = holeIndex;
                        shot.latitude = tr.Latitude;
                        shot.longitude = tr.Longitude;
                        shot.shotType = ShotType.REGULAR;
                        shot.clubsId = tr.ClubsId;
                        shot.clubsType = tr.ClubsType;
                        shot.penaltyCount = tr.Penalty;
                        shot.terrian = tr.Terrian;
                        shot.fairwayHit = tr.FairwayHit;
                        shot.timestamp = System.currentTimeMillis();
                        holeRecords.add(shot);
                        undoHistory.add(shot);
                        penaltyFromTrack += tr.Penalty;
                    }
                    // 若 Penalty 字段有值但 TrackRecordList 中全是 0，优先用 Penalty 字段
                    if (penaltyFromTrack == 0 && penaltyCount > 0) {
                        // 找最后一条 REGULAR 记录标记罚杆
                        for (int i = holeRecords.size() - 1; i >= 0; i--) {
                            ShotRecord r = holeRecords.get(i);
                            if (r.playerIndex == playerIndex && r.shotType == ShotType.REGULAR) {
                                r.penaltyCount = penaltyCount;
                                break;
                            }
                        }
                    }
                    // 补推杆记录
                    for (int i = 0; i < puttCount; i++) {
                        ShotRecord shot = new ShotRecord();
                        shot.playerIndex = playerIndex;
                        shot.holeIndex = holeIndex;
                        shot.latitude = 0;
                        shot.longitude = 0;
                        shot.shotType = ShotType.PUTT;
                        shot.timestamp = System.currentTimeMillis();
                        holeRecords.add(shot);
                        undoHistory.add(shot);
                    }
                } else {
                    // 无轨迹数据：按 Score 创建 REGULAR 记录（兜底逻辑）
                    int regularShots = Math.max(1, item.Score - puttCount - penaltyCount + 1);
                    for (int i = 0; i < regularShots; i++) {
                        ShotRecord shot = new ShotRecord();
                        shot.playerIndex = playerIndex;
                        shot.holeIndex = holeIndex;
                        shot.latitude = 0;
                        shot.longitude = 0;
                        shot.shotType = ShotType.REGULAR;
                        if (i == regularShots - 1 && penaltyCount > 0) {
                            shot.penaltyCount = penaltyCount;
                        }
                        shot.timestamp = System.currentTimeMillis();
                        holeRecords.add(shot);
                        undoHistory.add(shot);
                    }
                    for (int i = 0; i < puttCount; i++) {
                        ShotRecord shot = new ShotRecord();
                        shot.playerIndex = playerIndex;
                        shot.holeIndex = holeIndex;
                        shot.latitude = 0;
                        shot.longitude = 0;
                        shot.shotType = ShotType.PUTT;
                        shot.timestamp = System.currentTimeMillis();
                        holeRecords.add(shot);
                        undoHistory.add(shot);
                    }
                }
            }
        }
        logDebug("convertAndCacheScoreCards: 转换完成，洞数=" + holeScoreRecords.size());
        // An MD5 is computed for every hole now in the map, giving a baseline equal to the server
        // state; empty MD5 results are not stored.
        for (int holeIndex : holeScoreRecords.keySet()) {
            String md5 = ScorerScoreManagerV2.calculateHoleMd5(holeIndex, holeScoreRecords);
            if (!md5.isEmpty()) holeScoreMd5Cache.put(holeIndex, md5);
        }
        logDebug("convertAndCacheScoreCards: MD5缓存已初始化" + holeScoreMd5Cache.size() + "个洞");
        // The new records are cached and the upload manager gets the updated baselines.
        if (postActionHandler != null) postActionHandler.cacheScoreData();
        if (uploadManager != null) uploadManager.restoreMd5Cache(holeScoreMd5Cache);
    }

    /**
     * Sorts each nine by Serial and renumbers it in place: out serials [3, 1, 2] become 1, 2, 3,
     * and in serials [18, 12, 15] become 10, 11, 12. The back nine starts at 10 whatever the size
     * of the front nine.
     */
    private void normalizeHoleSerials() {
        if (outHoles != null) {
            Collections.sort(outHoles, (h1, h2) -> Integer.compare(h1.Serial, h2.Serial));
            for (int i = 0; i < outHoles.size(); i++) outHoles.get(i).Serial = i + 1;
        }
        if (inHoles != null) {
            Collections.sort(inHoles, (h1, h2) -> Integer.compare(h1.Serial, h2.Serial));
            for (int i = 0; i < inHoles.size(); i++) inHoles.get(i).Serial = 10 + i;
        }
        logDebug("normalizeHoleSerials: Serial已归一化");
    }

    private void refreshGroupPlayers() {
        // The request needs the match's AuthToken; without one the players stay as they are.
        if (currentMatch == null || currentMatch.AuthToken == null) {
            logDebug("refreshGroupPlayers: AuthToken为空，跳过");
            return;
        }
        logDebug("refreshGroupPlayers: 开始拉取分组数据");
        // A round of zero or less is sent as 0.
        int matchRound = currentMatch.MatchRound <= 0 ? 0 : currentMatch.MatchRound;
        VooTourAction.getInstance().getGroupPlayers(
                new NetworkCallback<ResultGroupPlayers>() {
                    @Override
                    public void onSuccess(ResultGroupPlayers data) {
                        // An empty GroupList changes nothing, not even the match cache; otherwise
                        // the match is saved even when the first group has no player list.
                        if (data != null && data.GroupList != null && !data.GroupList.isEmpty()) {
                            runOnUiThread(() -> {
                                List<ResultGroupPlayers.PlayerData> newPlayers = data.GroupList.get(0).Players;
                                if (newPlayers != null) {
                                    players = newPlayers;
                                    logDebug("refreshGroupPlayers: 球员数据已更新, size=" + players.size());
                                    if (playerPanel != null) {
                                        playerPanel.setPlayers(players);
                                        if (isMatchEditable) playerPanel.showPlayerCards();
                                        else playerPanel.showPlayerListInDialog();
                                    }
                                }
                                MyMatchCache.getInstance().save(mContext, currentMatch);
                                logDebug("refreshGroupPlayers: 完成");
                            });
                        }
                    }
                    @Override
                    public void onError(String msg) {
                        logError("refreshGroupPlayers: 接口失败: " + msg);
                        handleTokenExpired(msg);
                    }
                    @Override
                    public void onFail(Object e) {
                        logError("refreshGroupPlayers: onFail");
                    }
                },
                currentMatch.MatchId,
                currentMatch.AuthToken,
                matchRound
        );
    }

    // ==================== FSM 驱动：网络中断恢复 ====================

    @Override
    public void onNetworkLost() {
        // Only the status icon changes on loss; the upload queue is left alone until
        // onNetworkRecovered.
        logDebug("网络断开");
        runOnUiThread(() -> {
            if (ivNetworkStatus != null && drawableNetworkWarning != null) {
                ivNetworkStatus.setImageDrawable(drawableNetworkWarning);
            }
        });
    }

    @Override
    public void onNetworkRecovered() {
        // On recovery, dirty holes are retried, the upload queue is processed at once, the monitor
        // is told work is queued and fairway images are fetched again. This runs on the caller's
        // thread.
        logDebug("网络恢复，触发脏洞重试 + 队列处理 + 球道图预缓存");
        if (uploadManager != null) {
            uploadManager.retryDirtyHoles();
            uploadManager.triggerImmediateProcess();
        }
        if (networkMonitor != null) networkMonitor.notifyTaskEnqueued();
        if (fairwayMapManager != null) fairwayMapManager.retryPrefetchFairwayImages();
    }

    /**
     * A successful tick sets the empty icon, which also replaces a warning or success icon; a
     * failed tick shows the warning.
     */
    @Override
    public void onHeartbeatTick(boolean isNetworkAvailable, String failReason) {
        runOnUiThread(() -> {
            if (ivNetworkStatus == null) return;
            if (isNetworkAvailable) {
                if (drawableNetworkEmpty != null) ivNetworkStatus.setImageDrawable(drawableNetworkEmpty);
            } else {
                if (drawableNetworkWarning != null) ivNetworkStatus.setImageDrawable(drawableNetworkWarning);
            }
        });
    }

    // ==================== GpsBridge 实现 ====================

    @Override
    public void onHoleBound(int holeIndex) {
        // Forwards to the map manager, which handles the newly bound hole.
        if (fairwayMapManager != null) fairwayMapManager.onHoleBound(holeIndex);
    }

    @Override
    public void convertGPSToCoordinate(double latitude, double longitude) {
        // Converts a GPS fix into ranging-view coordinates; ignored until rangingView exists.
        if (rangingView != null) rangingView.convertGPSToCoordinate(latitude, longitude);
    }

    // ==================== MatchActions 实现（FSM Actions） ====================

    @Override
    public void showNotStartedUI() {
        // Both layouts are made visible, so the not-started overlay sits above the in-progress
        // layout; buttons are disabled through isMatchEditable first.
        logDebug("FSM Action: showNotStartedUI");
        runOnUiThread(() -> {
            // 更新可编辑状态（设置按钮为disabled状态）
            isMatchEditable = false;
            updateEditableState();

            rlMatchInProgress.setVisibility(View.VISIBLE);
            rlMatchNotStarted.setVisibility(View.VISIBLE);
            // 设置比赛信息文本
            if (currentMatch != null) {
                if (tvDialogTitle != null) {
                    tvDialogTitle.setText("比赛未开始");
                }
                if (tvMatchName != null && currentMatch.MatchName != null) {
                    tvMatchName.setText(currentMatch.MatchName);
                }
                if (tvCourseName != null && currentMatch.CourseName != null && !currentMatch.CourseName.isEmpty()) {
                    tvCourseName.setText(currentMatch.CourseName);
                }
            }
            playerPanel.showPlayerListInDialog();
        });
    }

    @Override
    public void showFinishedUI() {
        // Same layout as the not-started state, differing only in the title text.
        logDebug("FSM Action: showFinishedUI");
        runOnUiThread(() -> {
            // 更新可编辑状态（设置按钮为disabled状态）
            isMatchEditable = false;
            updateEditableState();

            rlMatchInProgress.setVisibility(View.VISIBLE);
            rlMatchNotStarted.setVisibility(View.VISIBLE);
            // 设置比赛信息文本
            if (currentMatch != null) {
                if (tvDialogTitle != null) {
                    tvDialogTitle.setText("比赛已经结束");
                }
                if (tvMatchName != null && currentMatch.MatchName != null) {
                    tvMatchName.setText(currentMatch.MatchName);
                }
                if (tvCourseName != null && currentMatch.CourseName != null && !currentMatch.CourseName.isEmpty()) {
                    tvCourseName.setText(currentMatch.CourseName);
                }
            }
            playerPanel.showPlayerListInDialog();
        });
    }

    @Override
    public void showInProgressUI() {
        // The GPS dot is added to the layout only when it has no parent, because a View can have
        // just one parent and a second addView would throw. Holes, map and player cards are then
        // redrawn for the current index.
        logDebug("FSM Action: showInProgressUI");
        runOnUiThread(() -> {
            // 更新可编辑状态（设置按钮为enabled状态）
            isMatchEditable = true;
            updateEditableState();

            rlMatchNotStarted.setVisibility(View.GONE);
            rlMatchInProgress.setVisibility(View.VISIBLE);
            if (gpsDotView != null && gpsDotView.getParent() == null) {
                rlMatchInProgress.addView(gpsDotView);
            }
            // 刷新洞位面板
            updateHoleDisplay();
            // 刷新球道图管理器数据
            if (fairwayMapManager != null) {
                fairwayMapManager.setHoleData(outHoles, inHoles, allHolesData, currentMatch);
                fairwayMapManager.setCurrentHoleIndex(currentHoleIndex);
                fairwayMapManager.loadCurrentHole();
            }
            // 刷新球员面板
            playerPanel.showPlayerCards();
            logDebug("showInProgressUI: 已调用 updateHoleDisplay + fairwayMapManager.loadCurrentHole + playerPanel.showPlayerCards");
        });
    }

    @Override
    public void showErrorUI(String message) {
        // An FSM error falls back to the in-progress UI, so scoring stays editable.
        logError("FSM Error: " + message);
        runOnUiThread(() -> {
            // 出错时降级为进行中界面
            showInProgressUI();
        });
    }

    /**
     * A MatchId of zero or less reports the server as unreachable. When the server status differs
     * from the cached one, the match is updated, saved and its players refetched. Status 0, 1 and
     * 2 map to not started, in progress and finished, and any other value to not started. A null
     * result or a failure reports unreachable; an expired token fires no event.
     */
    @Override
    public void queryServerStatus(MatchStateMachine fsm) {
        if (currentMatch.MatchId <= 0) {
            logDebug("queryServerStatus: MatchId无效，降级");
            fsm.fire(MatchEvent.SERVER_UNREACHABLE);
            return;
        }
        logDebug("queryServerStatus: 调用IF.120008, 缓存Status=" + currentMatch.Status);
        VooTourAction.getInstance().getMatchStatus(
                new NetworkCallback<ResultMatchStatus>() {
                    @Override
                    public void onSuccess(ResultMatchStatus result) {
                        if (result != null) {
                            runOnUiThread(() -> {
                                logDebug("queryServerStatus: 接口返回Status=" + result.Status);
                                if (result.Status != currentMatch.Status) {
                                    logDebug("queryServerStatus: 状态变更 " + currentMatch.Status + " -> " + result.Status);
                                    currentMatch.Status = result.Status;
                                    currentMatch.MatchRound = result.MatchRound;
                                    if (result.MatchName != null) currentMatch.MatchName = result.MatchName;
                                    MyMatchCache.getInstance().save(mContext, currentMatch);
                                    refreshGroupPlayers();
                                }
                                switch (result.Status) {
                                    case 0: fsm.fire(MatchEvent.SERVER_STATUS_NOT_STARTED); break;
                                    case 1: fsm.fire(MatchEvent.SERVER_STATUS_IN_PROGRESS); break;
                                    case 2: fsm.fire(MatchEvent.SERVER_STATUS_FINISHED); break;
                                    default: fsm.fire(MatchEvent.SERVER_STATUS_NOT_STARTED); break;
                                }
                            });
                        } else {
                            runOnUiThread(() -> fsm.fire(MatchEvent.SERVER_UNREACHABLE));
                        }
                    }
                    @Override
                    public void onError(String msg) {
                        logError("queryServerStatus: 接口失败, msg=" + msg);
                        if (handleTokenExpired(msg)) return;
                        runOnUiThread(() -> fsm.fire(MatchEvent.SERVER_UNREACHABLE));
                    }
                    @Override
                    public void onFail(Object e) {
                        logError("queryServerStatus: onFail");
                        runOnUiThread(() -> fsm.fire(MatchEvent.SERVER_UNREACHABLE));
                    }
                },
                currentMatch.MatchId
        );
    }

    /**
     * A null match or empty RoundDate fires NO_TIME_INFO. parseDateTime returns 0 on a bad string,
     * which is before now, so an unparseable date gives MATCH_TIME_REACHED; the catch branch
     * handles exceptions thrown outside that parse.
     */
    @Override
    public void checkMatchTime(MatchStateMachine fsm) {
        if (currentMatch == null) {
            fsm.fire(MatchEvent.NO_TIME_INFO);
            return;
        }
        if (currentMatch.RoundDate == null || currentMatch.RoundDate.isEmpty()) {
            fsm.fire(MatchEvent.NO_TIME_INFO);
            return;
        }
        try {
            long matchStart = parseDateTime(currentMatch.RoundDate);
            long now = System.currentTimeMillis();
            logDebug("checkMatchTime: matchStart=" + matchStart + ", now=" + now);
            if (now < matchStart) {
                fsm.fire(MatchEvent.MATCH_TIME_NOT_REACHED);
            } else {
                fsm.fire(MatchEvent.MATCH_TIME_REACHED);
            }
        } catch (Exception e) {
            logError("checkMatchTime: 解析失败", e);
            fsm.fire(MatchEvent.SERVER_UNREACHABLE);
        }
    }

    // ==================== UploadDataProvider / UploadListener ====================

    @Override
    public MyMatchItem getCurrentMatch() { return currentMatch; }

    @Override
    public List<ResultGroupPlayers.PlayerData> getPlayers() { return players; }

    /**
     * Returns the live shared map rather than a copy, so the upload manager reads records as they
     * are being edited.
     */
    @Override
    public Map<Integer, List<ShotRecord>> getHoleScoreRecords() { return holeScoreRecords; }

    @Override
    public Set<Integer> getDirtyHoles() { return dirtyHoles; }

    @Override
    public Context getContext() { return this; }

    @Override
    public List<Hole> getAllHolesData() { return allHolesData; }

    /**
     * Shows the success icon, then persists the MD5 map keyed by match, group and round; group
     * falls back to 0 without groups, and round to 0 when not positive. The score data is cached
     * afterwards. Work other than the icon runs on the caller's thread.
     */
    @Override
    public void onUploadSuccess(int holeIndex) {
        logDebug("上传成功: hole=" + holeIndex);
        runOnUiThread(() -> showNetworkStatusSuccess());

        if (currentMatch != null && repository != null) {
            int round = currentMatch.MatchRound > 0 ? currentMatch.MatchRound : 0;
            int groupId = (currentMatch.GroupList != null && !currentMatch.GroupList.isEmpty())
                    ? currentMatch.GroupList.get(0).GroupId : 0;
            try {
                repository.saveHoleMd5Cache(currentMatch.MatchId, groupId, round, holeScoreMd5Cache);
                logDebug("MD5缓存已持久化");
            } catch (Exception e) {
                logError("MD5缓存持久化失败", e);
            }
        }

        if (postActionHandler != null) postActionHandler.cacheScoreData();
    }

    @Override
    public void onUploadFailed(int holeIndex, String errorMsg) {
        // The hole is marked dirty again, so onNetworkRecovered's retryDirtyHoles picks it up.
        logDebug("上传失败: hole=" + holeIndex + ", " + errorMsg);
        runOnUiThread(() -> {
            if (ivNetworkStatus != null && drawableNetworkWarning != null) {
                ivNetworkStatus.setImageDrawable(drawableNetworkWarning);
            }
        });
        if (uploadManager != null) uploadManager.markDirty(holeIndex);
    }

    @Override
    public void onMd5Updated(int holeIndex, String md5) {
        // The uploaded hole's MD5 joins the cache that onUploadSuccess persists.
        holeScoreMd5Cache.put(holeIndex, md5);
    }

    // ==================== GpsBridge / EventListener ====================

    @Override
    public void onGpsPermissionNeeded() {
        // The dialog is skipped while the activity is finishing or destroyed; the grant result
        // comes back through onRequestPermissionsResult.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;
            new AlertDialog.Builder(this)
                    .setTitle("需要位置权限")
                    .setMessage("记分员功能需要GPS定位，请授权位置权限。")
                    .setPositiveButton("现在授权", (dialog, which) ->
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ScorerGpsManagerV2.REQUEST_GPS_PERMISSION))
                    .setNegativeButton("稍后再说", (dialog, which) -> dialog.dismiss())
                    .setCancelable(true)
                    .show();
        });
    }

    @Override
    public void onGpsEnableNeeded() {
        // Informational only: it asks the user to switch GPS on and opens no settings screen.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;
            new AlertDialog.Builder(this)
                    .setTitle("GPS未开启")
                    .setMessage("请在系统设置中开启GPS定位功能。")
                    .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                    .setCancelable(true)
                    .show();
        });
    }

    @Override
    public void updateGpsModeUI(boolean isRealtimeMode) {
        // Entering realtime mode shows the GPS dot; leaving it does not hide the dot. The restore
        // button background reflects the mode.
        if (rangingView != null) rangingView.setGpsMode(isRealtimeMode);
        if (gpsDotView != null) {
            gpsDotView.setGpsMode(isRealtimeMode);
            if (isRealtimeMode) gpsDotView.setVisibility(View.VISIBLE);
        }
        if (ivGpsRestore != null) {
            ivGpsRestore.setBackgroundResource(isRealtimeMode ? R.drawable.restore_normal : R.drawable.restore_selected);
        }
    }

    // ==================== 业务逻辑 ====================

    private void exitRecordingMode() {
        // Resets the active player in the activity, map and post-action handler, then leaves
        // recording in the panel, ranging view and score manager. The map is redrawn with true,
        // the same value refreshMapForActivePlayer passes when no player is active.
        activePlayerIndex = -1;
        if (fairwayMapManager != null) fairwayMapManager.setActivePlayerIndex(-1);
        if (postActionHandler != null) postActionHandler.setActivePlayerIndex(-1);
        playerPanel.exitRecordingUI();
        if (rangingView != null) {
            rangingView.setCanDragShotDots(false);
            rangingView.setSelectedPlayerIndex(-1);
        }
        if (scoreManager != null) scoreManager.exitRecordingMode();
        if (fairwayMapManager != null) fairwayMapManager.refreshMap(true);
    }

    /**
     * Hit, penalty and OB are enabled and shown at full alpha only when editable, or dimmed to 0.5
     * otherwise. Putt is only re-tinted, and the fairway and tee buttons are not touched here;
     * their handlers check checkEditable instead.
     */
    private void updateEditableState() {
        runOnUiThread(() -> {
            if (btnHit != null) {
                btnHit.setEnabled(isMatchEditable);
                btnHit.setAlpha(isMatchEditable ? 1.0f : 0.5f);
            }
            if (btnPenalty != null) {
                btnPenalty.setEnabled(isMatchEditable);
                btnPenalty.setAlpha(isMatchEditable ? 1.0f : 0.5f);
            }
            if (btnOB != null) {
                btnOB.setEnabled(isMatchEditable);
                btnOB.setAlpha(isMatchEditable ? 1.0f : 0.5f);
            }
            updatePuttButtonState();
        });
    }

    /**
     * Without an active player or with the hole index outside allHolesData, the check passes.
     * Otherwise GeoUtils.isNearAnyCup judges the player's records on this hole against the hole's
     * data.
     */
    private boolean isLastRegularShotInGreen() {
        int idx = playerPanel != null ? playerPanel.getActivePlayerIndex() : activePlayerIndex;
        if (idx < 0) return true;
        if (currentHoleIndex < 0 || allHolesData == null || currentHoleIndex >= allHolesData.size()) {
            return true;
        }
        return GeoUtils.isNearAnyCup(holeScoreRecords.get(currentHoleIndex), idx, allHolesData.get(currentHoleIndex));
    }

    /**
     * The putt buttons stay clickable and only change alpha: 0.5 when not editable, 0.4 when the
     * last shot is not near a cup. handlePuttButton repeats the check and shows a dialog.
     */
    private void updatePuttButtonState() {
        if (!isMatchEditable) {
            if (btnPutt != null) btnPutt.setAlpha(0.5f);
            if (btnTeePutt != null) btnTeePutt.setAlpha(0.5f);
            return;
        }
        boolean shouldEnable = isLastRegularShotInGreen();
        float alpha = shouldEnable ? 1.0f : 0.4f;
        if (btnPutt != null) btnPutt.setAlpha(alpha);
        if (btnTeePutt != null) btnTeePutt.setAlpha(alpha);
        logDebug("updatePuttButtonState: shouldEnable=" + shouldEnable + ", alpha=" + alpha
                + ", holeIndex=" + currentHoleIndex);
    }

    /**
     * The undo prompt is hidden before anything else; a null result shows a default message.
     */
    private void performUndo() {
        playerPanel.hideUndoPrompt();
        if (scoreManager == null) return;
        ScorerScoreManagerV2.ScoreResult result = scoreManager.undo();
        if (result != null && result.success) {
            postActionHandler.refreshAfterUndo(result);
        } else {
            String msg = result != null ? result.message : "没有可撤销的操作";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label follows the first keyword found, checked in the order OB, penalty, putt, hit, so a
     * message holding both OB and penalty shows the OB label. Cancelling the pending hide first
     * restarts the 300 ms timer when undo is shown twice in a row.
     */
    private void showSuccessUndoDialog(String message) {
        if (rlUndoSuccessOverlay == null) return;
        String playerName = "球员";
        if (activePlayerIndex >= 0 && players != null && activePlayerIndex < players.size()) {
            playerName = getPlayerName(players.get(activePlayerIndex));
        }
        String actionType = "记录";
        if (message.contains("OB")) {
            actionType = "OB 记录";
        } else if (message.contains("罚杆")) {
            actionType = "罚杆 记录";
        } else if (message.contains("推杆")) {
            actionType = "推杆 记录";
        } else if (message.contains("击球")) {
            actionType = "记录落点";
        }
        tvUndoSuccessPlayerName.setText(playerName);
        tvUndoSuccessActionType.setText(actionType);
        rlUndoSuccessOverlay.removeCallbacks(hideUndoSuccessRunnable);
        rlUndoSuccessOverlay.setVisibility(View.VISIBLE);
        rlUndoSuccessOverlay.postDelayed(hideUndoSuccessRunnable, SUCCESS_CARD_SHOW_DURATION_MS);
    }

    /**
     * The keywords are checked in a fixed order: tee shot, landing point, putt, penalty, OB. Tee
     * shot and landing point share the hit icon, and penalty and OB share the penalty icon. A
     * message matching none still shows the overlay, with an empty label and no icon.
     */
    private void showSuccessRecordDialog(String message) {
        if (rlSuccessOverlay == null) return;
        String actionType = "";
        if (message != null && message.contains("开球")) actionType = "开球";
        else if (message != null && message.contains("落点")) actionType = "记录落点";
        else if (message != null && message.contains("推杆")) actionType = "推杆";
        else if (message != null && message.contains("罚杆")) actionType = "罚杆";
        else if (message != null && message.contains("OB")) actionType = "OB";
        tvSuccessActionType.setText(actionType);
        ivSuccessHit.setVisibility(View.GONE);
        ivSuccessPutt.setVisibility(View.GONE);
        ivSuccessPenalty.setVisibility(View.GONE);
        if ("开球".equals(actionType) || "记录落点".equals(actionType)) {
            ivSuccessHit.setVisibility(View.VISIBLE);
        } else if ("推杆".equals(actionType)) {
            ivSuccessPutt.setVisibility(View.VISIBLE);
        } else if ("罚杆".equals(actionType) || "OB".equals(actionType)) {
            ivSuccessPenalty.setVisibility(View.VISIBLE);
        }
        rlSuccessOverlay.removeCallbacks(hideSuccessRunnable);
        rlSuccessOverlay.setVisibility(View.VISIBLE);
        rlSuccessOverlay.postDelayed(hideSuccessRunnable, SUCCESS_CARD_SHOW_DURATION_MS);
    }

    /**
     * Messages containing the undo keyword go to the undo overlay, all others to the record
     * overlay; a null message goes to the record overlay with an empty label.
     */
    private void showResultToast(String message) {
        if (message != null && message.contains("撤销")) {
            showSuccessUndoDialog(message);
        } else {
            showSuccessRecordDialog(message);
        }
    }

    /**
     * With an active player, the fairway row, action row and big score card are hidden and the tee
     * card is shown. Before the first landing point the main button reads as the tee point and the
     * OB button and second row are hidden; afterwards it records landing points and both are
     * shown.
     */
    private void updateFairwayButtonsVisibility() {
        int idx = playerPanel != null ? playerPanel.getActivePlayerIndex() : activePlayerIndex;
        if (idx < 0 || llFairwayButtons == null || llActionButtons == null) return;
        boolean hasLanding = currentHasLanding();
        llFairwayButtons.setVisibility(View.GONE);
        llActionButtons.setVisibility(View.GONE);
        if (llScoreCard != null) llScoreCard.setVisibility(View.GONE);
        if (llTeeCard != null) llTeeCard.setVisibility(View.VISIBLE);

        if (!hasLanding) {
            if (btnTrackPoint != null) btnTrackPoint.setText("开球点");
            if (btnObPoint != null) btnObPoint.setVisibility(View.GONE);
            if (llTeeButtonsRow != null) llTeeButtonsRow.setVisibility(View.GONE);
        } else {
            if (btnTrackPoint != null) btnTrackPoint.setText("记录落点");
            if (btnObPoint != null) btnObPoint.setVisibility(View.VISIBLE);
            if (llTeeButtonsRow != null) llTeeButtonsRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the panel's active index when the panel exists; without a player there is no landing
     * point.
     */
    private boolean currentHasLanding() {
        int idx = playerPanel != null ? playerPanel.getActivePlayerIndex() : activePlayerIndex;
        if (idx < 0) return false;
        return postActionHandler != null && postActionHandler.hasLandingPoint(idx, currentHoleIndex);
    }

    /**
     * Maps the global index onto one nine: index 4 reads outHoles[4] and index 12 reads
     * inHoles[3]. An index past the list only logs, leaving the previous hole name and par on
     * screen.
     */
    private void updateHoleDisplay() {
        List<ResultGroupPlayers.HoleData> currentHoles = getCurrentHoleList();
        int index = currentHoleIndex >= 9 ? currentHoleIndex - 9 : currentHoleIndex;
        if (index < currentHoles.size()) {
            ResultGroupPlayers.HoleData hole = currentHoles.get(index);
            if (tvCurrentHole != null) tvCurrentHole.setText(hole.Name);
            if (tvParValue != null) tvParValue.setText(String.valueOf(hole.Par));
            logDebug("updateHoleDisplay: currentHoleIndex=" + currentHoleIndex + ", index=" + index + ", holeName=" + hole.Name);
        } else {
            logDebug("updateHoleDisplay: 索引越界, currentHoleIndex=" + currentHoleIndex + ", index=" + index + ", size=" + currentHoles.size());
        }
    }

    private ResultGroupPlayers.HoleData getCurrentHole() {
        List<ResultGroupPlayers.HoleData> currentHoles = getCurrentHoleList();
        int index = currentHoleIndex >= 9 ? currentHoleIndex - 9 : currentHoleIndex;
        if (index < currentHoles.size()) return currentHoles.get(index);
        return null;
    }

    /**
     * A new empty list stands in for a missing nine, so callers can check size without a null
     * test.
     */
    private List<ResultGroupPlayers.HoleData> getCurrentHoleList() {
        if (currentHoleIndex < 9) {
            return outHoles != null ? outHoles : new ArrayList<ResultGroupPlayers.HoleData>();
        } else {
            return inHoles != null ? inHoles : new ArrayList<ResultGroupPlayers.HoleData>();
        }
    }

    /**
     * Without an active player or score manager the card is hidden. Otherwise one summary for the
     * player and current hole fills both the big card and the compact tee card, and then the
     * button layout and putt state are updated.
     */
    private void updateScoreCard() {
        int idx = playerPanel != null ? playerPanel.getActivePlayerIndex() : activePlayerIndex;
        if (idx < 0 || scoreManager == null) {
            if (playerPanel != null) playerPanel.setScoreCardVisible(false);
            return;
        }
        if (playerPanel != null) {
            playerPanel.setScoreCardVisible(true);
            playerPanel.setPlayerNameHeaderColor(idx);
        }
        if (players != null && idx < players.size()) {
            if (tvPlayerNameHeader != null) tvPlayerNameHeader.setText(getPlayerName(players.get(idx)));
        }
        ScorerScoreManagerV2.PlayerScoreSummary summary = scoreManager.getPlayerScoreSummary(idx, currentHoleIndex);
        if (summary != null) {
            if (tvScoreValue != null) { tvScoreValue.setText(String.valueOf(summary.totalScore)); tvScoreValue.setTextColor(0xFF000000); }
            if (tvPuttsValue != null) { tvPuttsValue.setText(String.valueOf(summary.puttCount)); tvPuttsValue.setTextColor(0xFF000000); }
            if (tvPenaltyValue != null) { tvPenaltyValue.setText(String.valueOf(summary.penaltyCount)); tvPenaltyValue.setTextColor(0xFF000000); }
            if (tvTeeScore != null) tvTeeScore.setText("Score:" + summary.totalScore);
            if (tvTeePutts != null) tvTeePutts.setText("Putts:" + summary.puttCount);
            if (tvTeePenalty != null) tvTeePenalty.setText("Pen:" + summary.penaltyCount);
        }
        updateFairwayButtonsVisibility();
        updatePuttButtonState();
    }

    /**
     * Both nines are copied into new ArrayLists for the intent extras; a missing or empty nine is
     * left out.
     */
    private void viewScoreCard() {
        Intent intent = new Intent(this, ScoreCardActivity.class);
        if (outHoles != null && !outHoles.isEmpty()) intent.putExtra("outHoles", new ArrayList<>(outHoles));
        if (inHoles != null && !inHoles.isEmpty()) intent.putExtra("inHoles", new ArrayList<>(inHoles));
        logDebug("viewScoreCard: 打开记分卡, out=" + (outHoles != null ? outHoles.size() : 0) + ", in=" + (inHoles != null ? inHoles.size() : 0));
        startActivity(intent);
    }

    /**
     * Name order: PlayerName, then EnName, then a generic label with the PlayerId.
     */
    private String getPlayerName(ResultGroupPlayers.PlayerData player) {
        if (player == null) return "";
        if (player.PlayerName != null && !player.PlayerName.isEmpty()) return player.PlayerName;
        if (player.EnName != null && !player.EnName.isEmpty()) return player.EnName;
        return "球员" + player.PlayerId;
    }

    /**
     * Order follows players, and the list is empty when players is null; the cache check compares
     * these lists with equals, so order matters.
     */
    private List<Integer> getPlayerIdsList() {
        List<Integer> ids = new ArrayList<>();
        if (players != null) {
            for (ResultGroupPlayers.PlayerData p : players) ids.add(p.PlayerId);
        }
        return ids;
    }

    /**
     * The success icon switches back to the empty icon after 2000 ms, whatever other icon was set
     * during that time.
     */
    private void showNetworkStatusSuccess() {
        if (ivNetworkStatus != null && drawableNetworkSuccess != null) {
            ivNetworkStatus.setImageDrawable(drawableNetworkSuccess);
            logDebug("[NETWORK_STATUS] 上传成功图标已显示，2秒后自动隐藏");
            ivNetworkStatus.postDelayed(() -> {
                if (ivNetworkStatus != null && drawableNetworkEmpty != null) {
                    ivNetworkStatus.setImageDrawable(drawableNetworkEmpty);
                    logDebug("[NETWORK_STATUS] 成功图标已自动隐藏");
                }
            }, 2000);
        }
    }

    /**
     * Returns true as soon as the message holds the expiry marker, before the dialog is shown, so
     * callers such as queryServerStatus skip their fallback. The dialog cannot be cancelled, and
     * its button sends the user back to the match list.
     */
    private boolean handleTokenExpired(String errorMsg) {
        if (errorMsg != null && errorMsg.contains("ERR.22")) {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                new AlertDialog.Builder(this)
                        .setTitle("登录已过期")
                        .setMessage("您的登录已过期，请重新添加比赛。")
                        .setCancelable(false)
                        .setPositiveButton("确定", (dialog, which) -> {
                            // The dialog asks to add the match again, so the cached one goes.
                            MyMatchCache.getInstance().clear(this);
                            Intent intent = new Intent(this, MyMatchListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        })
                        .show();
            });
            return true;
        }
        return false;
    }

    /**
     * Accepts latitude 18 to 54 and longitude 73 to 135, zero or negative values rejected. For
     * example (0, 0), used for putts and fallback shots, fails, and (31.2, 121.5) passes.
     */
    private boolean isValidGpsCoordinate(double latitude, double longitude) {
        if (latitude <= 0 || longitude <= 0) return false;
        if (latitude < 18.0 || latitude > 54.0) return false;
        if (longitude < 73.0 || longitude > 135.0) return false;
        return true;
    }

    /**
     * Expects date and time split by a space, date by dashes and time by colons. Month is reduced
     * by 1 because Calendar months start at 0. Time is read in the default time zone, and
     * milliseconds keep the current instant's value since the field is not cleared. A missing part
     * or a non-number returns 0.
     */
    private long parseDateTime(String dateStr) {
        try {
            String[] parts = dateStr.split(" ");
            String[] dateParts = parts[0].split("-");
            String[] timeParts = parts[1].split(":");
            Calendar cal = Calendar.getInstance();
            cal.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]),
                    Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1]), Integer.parseInt(timeParts[2]));
            return cal.getTimeInMillis();
        } catch (Exception e) {
            logError("parseDateTime: 解析失败", e);
            return 0;
        }
    }

    /**
     * Debug output depends on ENABLE_DEBUG_LOGS.
     */
    private void logDebug(String msg) {
        if (ENABLE_DEBUG_LOGS) Log.d(TAG, msg);
    }

    private void logError(String msg) {
        if (ENABLE_DEBUG_LOGS) Log.e(TAG, msg);
    }

    private void logError(String msg, Throwable t) {
        if (ENABLE_DEBUG_LOGS) Log.e(TAG, msg, t);
    }

    // ==================== UI 管理 ====================

    private void initViews() {
        rlMatchNotStarted = findViewById(R.id.rl_match_not_started);
        tvDialogTitle = findViewById(R.id.tv_dialog_title);
        tvMatchName = findViewById(R.id.tv_match_name);
        tvCourseName = findViewById(R.id.tv_course_name);
        // The panel is built here because it binds to the content root and must share the same
        // records and undo list as the score manager.
        playerPanel = new PlayerPanelManager(this, playerPanelCallback);
        playerPanel.bindViews(findViewById(android.R.id.content));
        playerPanel.setHoleScoreRecords(holeScoreRecords);
        playerPanel.setUndoHistory(undoHistory);
        btnExitNotStarted = findViewById(R.id.btn_exit_not_started);
        // Returns to the match list with CLEAR_TOP and closes this screen.
        btnExitNotStarted.setOnClickListener(v -> {
            Intent intent = new Intent(ScorerScoreActivityV2.this, MyMatchListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        rlMatchInProgress = findViewById(R.id.rl_match_in_progress);
        ivBack = findViewById(R.id.iv_back);
        ivNetworkStatus = findViewById(R.id.iv_network_status);
        // The three status drawables load only when the status view exists; every setter
        // null-checks them.
        if (ivNetworkStatus != null) {
            drawableNetworkWarning = getResources().getDrawable(R.drawable.tips_jtyc);
            drawableNetworkSuccess = getResources().getDrawable(R.drawable.tips_cg);
            drawableNetworkEmpty = getResources().getDrawable(R.drawable.tips_bg);
            ivNetworkStatus.setImageDrawable(drawableNetworkEmpty);
            ivNetworkStatus.setVisibility(View.VISIBLE);
        }
        rlHoleNavigation = findViewById(R.id.rl_hole_navigation);
        ivPrevHole = findViewById(R.id.iv_prev_hole);
        ivNextHole = findViewById(R.id.iv_next_hole);
        tvCurrentHole = findViewById(R.id.tv_current_hole);
        tvParValue = findViewById(R.id.tv_par_value);
        ivScorecard = findViewById(R.id.iv_scorecard);
        rangingView = findViewById(R.id.ranging_view);
        ivUndo = findViewById(R.id.iv_undo);
        ivGpsRestore = findViewById(R.id.iv_gps_restore);

        btnHit = findViewById(R.id.btn_hit);
        btnPutt = findViewById(R.id.btn_putt);
        btnPenalty = findViewById(R.id.btn_penalty);
        btnOB = findViewById(R.id.btn_ob);
        btnFairwayLeft = findViewById(R.id.btn_fairway_left);
        btnFairwayHit = findViewById(R.id.btn_fairway_hit);
        btnFairwayRight = findViewById(R.id.btn_fairway_right);
        llFairwayButtons = findViewById(R.id.ll_fairway_buttons);
        llActionButtons = findViewById(R.id.ll_action_buttons);
        llTeeCard = findViewById(R.id.ll_tee_card);
        llTeeButtonsRow = findViewById(R.id.ll_tee_buttons_row);
        tvTeeScore = findViewById(R.id.tv_tee_score);
        tvTeePutts = findViewById(R.id.tv_tee_putts);
        tvTeePenalty = findViewById(R.id.tv_tee_penalty);
        btnTrackPoint = findViewById(R.id.btn_track_point);
        btnObPoint = findViewById(R.id.btn_ob_point);
        btnTeePutt = findViewById(R.id.btn_tee_putt);
        btnTeePenalty = findViewById(R.id.btn_tee_penalty);
        tvPlayerNameHeader = findViewById(R.id.tv_player_name_header);
        llScoreCard = findViewById(R.id.ll_score_card);
        tvScoreValue = findViewById(R.id.tv_score_value);
        tvPuttsValue = findViewById(R.id.tv_putts_value);
        tvPenaltyValue = findViewById(R.id.tv_penalty_value);

        // Clipping is turned off so child views such as player cards can draw outside their
        // parents' bounds, and the content layout is brought to the front.
        rlMatchInProgress.setClipChildren(false);
        View contentLayout = findViewById(R.id.content_layout);
        if (contentLayout instanceof ViewGroup) {
            ((ViewGroup) contentLayout).setClipChildren(false);
            contentLayout.bringToFront();
        }
        if (playerPanel.getPlayersContainer() != null) {
            playerPanel.getPlayersContainer().setClipChildren(false);
        }

        // All these views share the activity's onClick, which dispatches by view id.
        ivBack.setOnClickListener(this);
        ivScorecard.setOnClickListener(this);
        ivPrevHole.setOnClickListener(this);
        ivNextHole.setOnClickListener(this);
        ivGpsRestore.setOnClickListener(this);
        ivUndo.setOnClickListener(this);
        btnHit.setOnClickListener(this);
        btnPutt.setOnClickListener(this);
        btnPenalty.setOnClickListener(this);
        btnOB.setOnClickListener(this);
        btnFairwayLeft.setOnClickListener(this);
        btnFairwayHit.setOnClickListener(this);
        btnFairwayRight.setOnClickListener(this);
        btnTrackPoint.setOnClickListener(this);
        btnObPoint.setOnClickListener(this);
        btnTeePutt.setOnClickListener(this);
        btnTeePenalty.setOnClickListener(this);

        // The dot is created hidden and not attached; showInProgressUI adds it to the in-progress
        // layout.
        gpsDotView = new GpsDotView(this);
        gpsDotView.setVisibility(View.GONE);
        rangingView.setOnGpsLocationListener(new ScorerRangingView.OnGpsLocationListener() {
            @Override
            public void onGpsLocationChanged(float x, float y) {
                runOnUiThread(() -> {
                    if (gpsDotView != null) {
                        // (-1, -1) from the ranging view hides the dot; otherwise it is centred on
                        // the point, so with x = 200 and a size of 40 its left edge sits at 180.
                        if (x == -1 && y == -1) {
                            gpsDotView.setVisibility(View.GONE);
                        } else {
                            gpsDotView.setVisibility(View.VISIBLE);
                            float dotX = x - GpsDotView.DO_WITH_HEIGHT / 2;
                            float dotY = y - GpsDotView.DO_WITH_HEIGHT / 2;
                            gpsDotView.setX(dotX);
                            gpsDotView.setY(dotY);
                        }
                    }
                });
            }
        });
        rangingView.setOnMapTouchListener(new ScorerRangingView.OnMapTouchListener() {
            @Override
            public void onMapTouchStart() {
                // Touching the map in realtime mode switches to manual positioning, so the live
                // fix stops moving the marker.
                if (gpsCoordinator != null && gpsCoordinator.isRealtimeMode()) {
                    gpsCoordinator.toggleMode();
                }
            }
            @Override
            public void onMapTouchEnd(float x, float y) {
                logDebug("手动定位结束, 坐标=(" + x + ", " + y + ")");
            }
        });

        rlSuccessOverlay = findViewById(R.id.rl_success_overlay);
        ivSuccessHit = findViewById(R.id.iv_success_hit);
        ivSuccessPutt = findViewById(R.id.iv_success_putt);
        ivSuccessPenalty = findViewById(R.id.iv_success_penalty);
        tvSuccessActionType = findViewById(R.id.tv_success_action_type);
        // Both hide runnables are fixed instances so removeCallbacks can match and cancel them.
        hideSuccessRunnable = () -> rlSuccessOverlay.setVisibility(View.GONE);

        rlUndoSuccessOverlay = findViewById(R.id.rl_undo_success_overlay);
        tvUndoSuccessPlayerName = findViewById(R.id.tv_undo_success_player_name);
        tvUndoSuccessActionType = findViewById(R.id.tv_undo_success_action_type);
        hideUndoSuccessRunnable = () -> rlUndoSuccessOverlay.setVisibility(View.GONE);

        logDebug("initViews: 完成");
    }

    @Override
    public void onBackPressed() {
        // The post-action handler may consume back, for example to confirm leaving; otherwise the
        // default back runs.
        if (postActionHandler.handleBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The fairway buttons pass terrain codes -1, 1 and -2 to handleFairwayTeeButton. The
        // track-point button records a landing point once one exists, and otherwise records the
        // tee shot with code 1.
        int vId = v.getId();
        if (vId == R.id.iv_back) onBackPressed();
        else if (vId == R.id.iv_prev_hole) handlePrevHole();
        else if (vId == R.id.iv_next_hole) handleNextHole();
        else if (vId == R.id.iv_gps_restore) { if (gpsCoordinator != null) gpsCoordinator.toggleMode(); }
        else if (vId == R.id.iv_undo) playerPanel.showUndoPrompt();
        else if (vId == R.id.btn_hit) handleHitButton();
        else if (vId == R.id.btn_putt) handlePuttButton();
        else if (vId == R.id.btn_penalty) handlePenaltyButton();
        else if (vId == R.id.btn_ob) handleOBButton();
        else if (vId == R.id.btn_fairway_left) handleFairwayTeeButton(-1);
        else if (vId == R.id.btn_fairway_hit) handleFairwayTeeButton(1);
        else if (vId == R.id.btn_fairway_right) handleFairwayTeeButton(-2);
        else if (vId == R.id.btn_track_point) {
            if (currentHasLanding()) handleHitButton(); else handleFairwayTeeButton(1);
        }
        else if (vId == R.id.btn_ob_point) handleOBButton();
        else if (vId == R.id.btn_tee_putt) handlePuttButton();
        else if (vId == R.id.btn_tee_penalty) handlePenaltyButton();
        else if (vId == R.id.iv_scorecard) viewScoreCard();
    }

    /**
     * Unlike hit, putt and OB, a tee shot does not need a GPS fix: without one it is recorded at
     * 0,0.
     */
    private void handleFairwayTeeButton(int terrian) {
        if (!postActionHandler.checkEditable()) return;
        if (scoreManager == null || !scoreManager.isRecording()) return;
        double lat = 0, lng = 0;
        if (rangingView != null) {
            double[] gpsLocation = rangingView.getCurrentGPSLocation();
            if (gpsLocation != null) { lat = gpsLocation[0]; lng = gpsLocation[1]; }
        }
        ScorerScoreManagerV2.ScoreResult result = scoreManager.addTeeShot(lat, lng, terrian);
        if (result.success) postActionHandler.refreshAfterScoring(result);
    }

    /**
     * Needs an editable match, recording mode and a location from the ranging view; a missing
     * location only shows a toast.
     */
    private void handleHitButton() {
        if (!postActionHandler.checkEditable()) return;
        if (scoreManager == null || !scoreManager.isRecording()) return;
        if (rangingView == null) return;
        double[] gpsLocation = rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) {
            Toast.makeText(this, "请等待GPS定位或手动选择位置", Toast.LENGTH_SHORT).show();
            return;
        }
        ScorerScoreManagerV2.ScoreResult result = scoreManager.addHit(gpsLocation[0], gpsLocation[1]);
        if (result.success) postActionHandler.refreshAfterScoring(result);
    }

    /**
     * The green check comes before the location check, so a blocked putt shows the dialog even
     * without a fix.
     */
    private void handlePuttButton() {
        if (!postActionHandler.checkEditable()) return;
        if (scoreManager == null || !scoreManager.isRecording()) return;
        if (rangingView == null) return;
        if (!isLastRegularShotInGreen()) {
            showPuttBlockedDialog();
            return;
        }
        double[] gpsLocation = rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) {
            Toast.makeText(this, "请等待GPS定位或手动选择位置", Toast.LENGTH_SHORT).show();
            return;
        }
        ScorerScoreManagerV2.ScoreResult result = scoreManager.addPutt(gpsLocation[0], gpsLocation[1]);
        if (result.success) postActionHandler.refreshAfterScoring(result);
    }

    /**
     * A penalty needs no location, and it is the only handler here that shows the manager's
     * message when recording fails.
     */
    private void handlePenaltyButton() {
        if (!postActionHandler.checkEditable()) return;
        if (scoreManager == null || !scoreManager.isRecording()) return;
        ScorerScoreManagerV2.ScoreResult result = scoreManager.addPenalty();
        if (result.success) postActionHandler.refreshAfterScoring(result);
        else Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same preconditions as a hit, recorded through addOB at the current location.
     */
    private void handleOBButton() {
        if (!postActionHandler.checkEditable()) return;
        if (scoreManager == null || !scoreManager.isRecording()) return;
        if (rangingView == null) return;
        double[] gpsLocation = rangingView.getCurrentGPSLocation();
        if (gpsLocation == null) {
            Toast.makeText(this, "请等待GPS定位或手动选择位置", Toast.LENGTH_SHORT).show();
            return;
        }
        ScorerScoreManagerV2.ScoreResult result = scoreManager.addOB(gpsLocation[0], gpsLocation[1]);
        if (result.success) postActionHandler.refreshAfterScoring(result);
    }

    /**
     * The hole being left is checked and uploaded before switching; the score manager decides the
     * new index, which is copied to the current and target index, the handler and the panel before
     * the post-switch refresh.
     */
    private void handlePrevHole() {
        if (scoreManager == null) return;
        postActionHandler.checkAndUploadCurrentHole();
        int newIndex = scoreManager.switchToPrevHole();
        currentHoleIndex = newIndex;
        targetHoleIndex = newIndex;
        int gen = fairwayMapManager != null ? fairwayMapManager.nextGeneration() : 0;
        logDebug("切换到球洞: " + newIndex + ", gen=" + gen);
        if (postActionHandler != null) postActionHandler.setCurrentHoleIndex(newIndex);
        if (playerPanel != null) playerPanel.setCurrentHoleIndex(newIndex);
        postActionHandler.refreshAfterHoleSwitch();
    }

    /**
     * Mirrors handlePrevHole in the other direction: upload first, then switch, sync indices and
     * refresh.
     */
    private void handleNextHole() {
        if (scoreManager == null) return;
        postActionHandler.checkAndUploadCurrentHole();
        int newIndex = scoreManager.switchToNextHole();
        currentHoleIndex = newIndex;
        targetHoleIndex = newIndex;
        int gen = fairwayMapManager != null ? fairwayMapManager.nextGeneration() : 0;
        logDebug("切换到球洞: " + newIndex + ", gen=" + gen);
        if (postActionHandler != null) postActionHandler.setCurrentHoleIndex(newIndex);
        if (playerPanel != null) playerPanel.setCurrentHoleIndex(newIndex);
        postActionHandler.refreshAfterHoleSwitch();
    }

    private void showPuttBlockedDialog() {
        new AppDialog.Builder(this)
                .setTitle("提示")
                .setMessage("请先在果岭上记录落点，再记录推杆")
                .setConfirmText("知道了")
                .show();
    }

    // ==================== 回调接口实现 ====================

    private final PlayerPanelManager.PlayerPanelCallback playerPanelCallback = new PlayerPanelManager.PlayerPanelCallback() {
        // Panel callbacks read activity fields directly, so the panel sees the current editable
        // state and can ask the post-action handler whether a player has a landing point on a
        // hole.
        @Override
        public boolean isMatchEditable() { return isMatchEditable; }

        @Override
        public void onPlayerSelected(int playerIndex) {
            // Sets the active player, switches the panel and score card to recording, lets the
            // ranging view drag that player's shot dots, then updates the score manager, hit
            // button, map and handler. Without GPS bounds the map refresh waits 500 ms.
            activePlayerIndex = playerIndex;
            playerPanel.enterRecordingUI(playerIndex);
            updateScoreCard();
            if (rangingView != null) {
                rangingView.setCanDragShotDots(true);
                rangingView.setSelectedPlayerIndex(playerIndex);
            }
            if (scoreManager != null) scoreManager.enterRecordingMode(playerIndex);
            if (postActionHandler != null) postActionHandler.updateHitButtonText();
            if (fairwayMapManager != null) {
                fairwayMapManager.setActivePlayerIndex(playerIndex);
                if (gpsCoordinator != null && gpsCoordinator.isGpsBoundsSet()) {
                    fairwayMapManager.refreshMap(false);
                } else if (rangingView != null) {
                    rangingView.postDelayed(() -> fairwayMapManager.refreshMap(false), 500);
                }
            }
            if (postActionHandler != null) postActionHandler.setActivePlayerIndex(playerIndex);
            logDebug("onPlayerSelected: 激活球员" + playerIndex);
        }

        @Override
        public void onPlayerDeselected() {
            // Recording mode is left before the score card is recomputed, so the card sees no
            // active player and hides.
            exitRecordingMode();
            updateScoreCard();
        }

        @Override
        public void onUndoConfirmed() {
            performUndo();
        }

        @Override
        public String getPlayerName(ResultGroupPlayers.PlayerData player) {
            return ScorerScoreActivityV2.this.getPlayerName(player);
        }

        @Override
        public boolean hasLandingPoint(int playerIndex, int holeIndex) {
            return postActionHandler != null && postActionHandler.hasLandingPoint(playerIndex, holeIndex);
        }
    };

    /**
     * The handler pulls state through these getters on each call instead of holding copies, so it
     * sees new hole lists, indices and players after hole switches and reloads.
     */
    private final ScorerPostActionHandler.PostActionCallback postActionCallback = new ScorerPostActionHandler.PostActionCallback() {
        @Override
        public void showToast(String message) { showResultToast(message); }

        @Override
        public void updateHoleDisplay() { ScorerScoreActivityV2.this.updateHoleDisplay(); }

        @Override
        public void updateScoreCard() { ScorerScoreActivityV2.this.updateScoreCard(); }

        @Override
        public void exitRecordingMode() { ScorerScoreActivityV2.this.exitRecordingMode(); }

        @Override
        public void refreshMapForActivePlayer() {
            if (fairwayMapManager != null) {
                // Passes true when no player is active, the same value exitRecordingMode uses.
                fairwayMapManager.refreshMap(activePlayerIndex < 0);
            }
        }

        @Override
        public MyMatchItem getCurrentMatch() { return currentMatch; }

        @Override
        public List<Hole> getAllHolesData() { return allHolesData; }

        @Override
        public List<ResultGroupPlayers.PlayerData> getPlayers() { return players; }

        @Override
        public int getActivePlayerIndex() { return activePlayerIndex; }

        @Override
        public int getCurrentHoleIndex() { return currentHoleIndex; }

        @Override
        public int getTargetHoleIndex() { return targetHoleIndex; }

        @Override
        public boolean isMatchEditable() { return isMatchEditable; }

        @Override
        public List<ShotRecord> getUndoHistory() { return undoHistory; }

        @Override
        public void showBackConfirmDialog(String text) {
            // Confirming finishes the activity; cancelling only closes the dialog.
            new AlertDialog.Builder(ScorerScoreActivityV2.this)
                    .setTitle("提示")
                    .setMessage(text)
                    .setPositiveButton("确定", (dialog, which) -> finish())
                    .setNegativeButton("取消", null)
                    .show();
        }

        @Override
        public void doFinish() { finish(); }

        // 数据层
        @Override
        public List<ResultGroupPlayers.HoleData> getOutHoles() { return outHoles; }

        @Override
        public List<ResultGroupPlayers.HoleData> getInHoles() { return inHoles; }

        @Override
        public ScoreCardRepository getRepository() { return repository; }

        @Override
        public ScorerDataLoaderV2 getDataLoader() { return dataLoader; }

        @Override
        public List<Integer> getPlayerIds() { return getPlayerIdsList(); }
    };
}
