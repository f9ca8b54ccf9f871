/*
 * Scoring screen for card-style scoring, where one scorer enters the strokes, putts and penalties
 * of each player in a group, hole by hole. onCreate reads the match from MyMatchCache. It then
 * loads the group's players and holes from the server, falling back to the cached match and a
 * default 18-hole layout, and builds a grid of hole, par and player rows. Three wheels edit the
 * selected cell, and recordWheelInput copies their values into the in-memory scores map. Save adds
 * the hole to dirtyHoles, which pumpUploadQueue sends one hole at a time, lowest index first. The
 * scores and the dirty set are mirrored to VooCache under a per-match, per-group, per-round key,
 * so unsent holes survive a restart and are retried by a 30-second timer and a network-available
 * callback.
 */
package com.caldelio.Smarthelper.mine.mymatch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mymatch.MyMatchCache;
import app.util.AppLogger;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.VooTourAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import wheel.WheelScrollListener;

/**
 * Registered as the scroll listener on all three wheels, so that every finished scroll marks the
 * wheels as touched and keeps putts plus penalties within the score.
 */
public class ScorerCardScoreActivity extends BaseA implements
    WheelScrollListener {

    /**
     * Null means nothing can be shown; onCreate finishes the activity in that case.
     */
    public MyMatchItem match;// 当前比赛（从缓存读取）
    public List<MyMatchItem.PlayerInfo> players = new ArrayList<>();// 分组球员列表
    public List<ResultGroupPlayers.HoleData> holes =
        new ArrayList<>();// 洞列表
    /**
     * groupId and round come from the first group that is loaded; both feed the cache keys, the
     * upload JSON and the delete JSON.
     */
    public int groupId = 0;
    public int round = 1;

    public LinearLayout headerLayout;
    public LinearLayout bodyLayout;
    public HorizontalScrollView scrollView;
    public MyWheelView holeWheel;
    public MyWheelView puttingWheel;
    public MyWheelView penaltyWheel;
    public Button saveButton;
    public Button deleteButton;
    public View tipView;
    public Runnable hideTipTask;
    /**
     * Indexed [row][hole index]: row 0 holds hole names, row 1 pars, and row 2+p player p.
     */
    public TextView[][] scoreCells;

    /**
     * Outer key is the zero-based hole index (not the serial); inner key is PlayerId.
     */
    public final Map<Integer, Map<Integer, CardScoreEntry>> scores =
        new HashMap<>();

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * currentHole indexes holes and playerIndex indexes players; together they select the cell
     * that the wheels edit.
     */
    public int currentHole = 0;
    public int playerIndex = 0;
    /**
     * Set when a wheel finishes scrolling and cleared by syncWheelsToEntry, so a cell that was
     * only viewed is never recorded with the par default.
     */
    public boolean wheelsTouched = false;

    // 上传队列 + dirty标记
    public final TreeSet<Integer> dirtyHoles = new TreeSet<>();
    /**
     * -1 means idle; any other value is the hole whose request is in flight, which keeps at most
     * one upload running.
     */
    public int uploadingHole = -1;
    /**
     * The exact payload of the in-flight request, compared on success to detect edits made while
     * it was pending.
     */
    private String uploadingJson;
    /**
     * Stays false until loadCachedScores has run, so saveLocalCache cannot overwrite the stored
     * cache with a still-empty map.
     */
    private boolean scoresLoaded = false;
    /**
     * Set by the Save button and consumed by the next pump, which decides whether a failure of
     * that request shows a toast.
     */
    public boolean pendingUpload = false;
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Re-posts itself every 30 seconds for as long as the handler keeps it; it pumps only when
     * holes are dirty and no upload is running. onDestroy removes it.
     */
    public final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (!dirtyHoles.isEmpty() && uploadingHole < 0) {
                AppLogger.info("ScorerCardScore",
                    "retryRunnable: 定时重试脏洞 " + dirtyHoles);
                pumpUploadQueue();
            }
            handler.postDelayed(this, 30000);
        }
    };

    /**
     * ScoringType为0时进入计分卡记分页面，否则进入ScorerScoreActivity
     */
    public static Class<?> getScoreActivityClass(MyMatchItem match) {
        // A null match or a null ScoringType also selects ScorerScoreActivity; only an explicit 0
        // selects this card screen.
        boolean isCardScoring = match != null && match.ScoringType != null
            && match.ScoringType == 0;
        return isCardScoring ? ScorerCardScoreActivity.class
            : ScorerScoreActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorer_card_score);
        title(R.string.score_card_title);
        actionWord(R.string.detail, this);
        Drawable dt = getResources().getDrawable(R.drawable.icon_flag);
        // The flag icon is 20dp square; at density 3 that is 60px.
        int iconSize = (int) (20 * getResources().getDisplayMetrics().density);
        dt.setBounds(0, 0, iconSize, iconSize);
        action_tv.setCompoundDrawables(dt, null, null, null);
        int dp4 = (int)( 4 * getResources().getDisplayMetrics( ).density );
        action_tv.setCompoundDrawablePadding(dp4);
        // Without a cached match no key, group or upload can be built, so the screen closes at
        // once.
        match = MyMatchCache.getInstance().load(mContext);
        if (match == null) {
            AppLogger.warn("ScorerCardScore",
                "onCreate: currentMatch为空，无法进入记分卡记分");
            Toast.makeText( this, "比赛数据加载失败，请返回重试",
                            Toast.LENGTH_SHORT ).show( );
            finish();
            return;
        }
        // Views must exist before loading starts, because the load chain ends in buildScoreTable;
        // the first timed retry runs 30 seconds after creation.
        initViews();
        registerNetworkCallback();
        handler.postDelayed(retryTask, 30_000);
        loadGroupPlayers();
    }

    public final void initViews() {
        headerLayout = findViewById(R.id.headerLayout);
        bodyLayout = findViewById(R.id.bodyLayout);
        scrollView = findViewById(R.id.scrollView);
        holeWheel = findViewById(R.id.wv_hole);
        puttingWheel = findViewById(R.id.wv_putting);
        penaltyWheel = findViewById(R.id.wv_penalty);
        saveButton = findViewById(R.id.btnSave);
        deleteButton = findViewById(R.id.btnDelete);
        tipView = findViewById(R.id.tv_tip);

        // The hole wheel shows scores 1 to 15, so a wheel index is the score minus one; the
        // putting wheel shows 0 to 14 and the penalty wheel 0 to 13.
        List<String> holeItems = new ArrayList<>();
        List<String> puttingItems = new ArrayList<>();
        List<String> penaltyItems = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            holeItems.add(Integer.toString(i + 1));
            if (i < 15) {
                puttingItems.add(Integer.toString(i));
            }
            if (i < 14) {
                penaltyItems.add(Integer.toString(i));
            }
        }

        holeWheel.setVisibleItems(3);
        puttingWheel.setVisibleItems(3);
        penaltyWheel.setVisibleItems(3);
        holeWheel.setViewAdapter(new StringWheelAdapter(this, holeItems));
        puttingWheel.setViewAdapter(new StringWheelAdapter(this, puttingItems));
        penaltyWheel.setViewAdapter(new StringWheelAdapter(this, penaltyItems));
        holeWheel.addScrollingListener(this);
        puttingWheel.addScrollingListener(this);
        penaltyWheel.addScrollingListener(this);

        // Both buttons are dispatched through this activity's onClick by view id.
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        tipView.setOnClickListener(v -> hideTip());

        // Kept in a field so that showTip and onDestroy can cancel the same pending hide.
        hideTipTask = () -> {
            hideTip();
        };
    }

    public final void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    public final void loadGroupPlayers() {
        // Without a token the group request is skipped, and players and holes come from the cached
        // match and the hole-list request.
        if (match.AuthToken == null) {
            AppLogger.warn("ScorerCardScore",
                "loadGroupPlayers: AuthToken为空，使用本地缓存分组数据");
            loadPlayersFromMatch();
            loadHoleList();
            return;
        }
        int matchRounds = match.MatchRound;
        // Negative round counts are sent as 0.
        if (matchRounds <= 0) {
            matchRounds = 0;
        }
        VooTourAction.getInstance( ).getGroupPlayers( new NetworkCallback<ResultGroupPlayers>( ) {
            @Override
            public void onSuccess(ResultGroupPlayers result) {
                // Results that arrive after the screen is closing are dropped before they touch
                // any view.
                if (isFinishing()) {
                    return;
                }
                // Applying the result rebuilds lists and views, so it runs on the UI thread; an
                // exception there is only logged and leaves the table unbuilt.
                runOnUiThread( ( ) -> {
                    try {
                        applyGroupPlayers( result );
                    } catch (Exception e) {
                        AppLogger.error( "ScorerCardScore", "applyGroupPlayers异常", e );
                    }
                } );
            }
            @Override
            public void onError(String msg) {
                AppLogger.warn( "ScorerCardScore",
                             "loadGroupPlayers onError: " + msg
                             + "，降级使用本地缓存数据" );
                if (isFinishing()) {
                    return;
                }
                // On error, the cached group is used, and holes are still requested from the
                // branch API.
                runOnUiThread( ( ) -> {
                    loadPlayersFromMatch( );
                    loadHoleList( );
                } );
            }
        }, match.MatchId, match.AuthToken, matchRounds );
    }

    /**
     * Only the first group of the cached match is used; with no groups, players stays empty and
     * groupId and round keep their earlier values.
     */
    public final void loadPlayersFromMatch() {
        players.clear();
        List<MyMatchItem.GroupInfo> groups = match.GroupList;
        if (groups != null && !groups.isEmpty()) {
            MyMatchItem.GroupInfo first = match.GroupList.get(0);
            groupId = first.GroupId;
            // A round of 0 or less is stored as round 1.
            round = first.Round > 0 ? first.Round : 1;
            if (first.Players != null) {
                players.addAll(first.Players);
            }
        }
    }

    /**
     * Holes are replaced only for a non-null result, as out holes followed by in holes; when the
     * result has no group, players come from the cached match instead.
     */
    public final void applyGroupPlayers(ResultGroupPlayers result) {
        if (result != null) {
            holes.clear();
            if (result.OutHoles != null) {
                holes.addAll(result.OutHoles);
            }
            if (result.InHoles != null) {
                holes.addAll(result.InHoles);
            }
        }

        if (result != null
            && result.GroupList != null
            && !result.GroupList.isEmpty()) {
            ResultGroupPlayers.GroupData first = result.GroupList.get(0);
            groupId = first.GroupId;
            round = first.Round > 0 ? first.Round : 1;
            players.clear();
            if (first.Players != null) {
                for (ResultGroupPlayers.PlayerData pd : first.Players) {
                    // Only the id and the two names are copied from the server player data into
                    // PlayerInfo.
                    MyMatchItem.PlayerInfo player =
                        new MyMatchItem.PlayerInfo();
                    player.PlayerId = pd.PlayerId;
                    player.PlayerName = pd.PlayerName;
                    player.EnName = pd.EnName;
                    players.add(player);
                }
            }
        } else {
            loadPlayersFromMatch();
        }

        AppLogger.info("ScorerCardScore",
                    "applyGroupPlayers: 洞数=" + holes.size()
                        + ", 球员数=" + players.size()
                        + ", groupId=" + groupId
                        + ", round=" + round);
        // If the result carried holes, loadHoleList goes straight to onHoleListReady without
        // another request.
        loadHoleList();
    }

    public final void loadHoleList() {
        // 已有洞数据时直接使用，不再请求
        if (!holes.isEmpty()) {
            onHoleListReady();
            return;
        }
        Player user = mPlayer;
        // The hole-list request sends "0" as the player id when no user is signed in.
        String playerId = user == null ? "0" : user.Id;
        VooTourAction.getInstance( ).getNewHoleList( new NetworkCallback<ResultBranchList>( ) {
            @Override
            public void onSuccess(ResultBranchList body) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread( ( ) -> {
                    extractHolesFromBranches( body );
                    onHoleListReady( );
                } );
            }
            @Override
            public void onError(String msg) {
                AppLogger.warn( "ScorerCardScore",
                             "loadHolesFromBranchApi onError: " + msg );
                if (isFinishing()) {
                    return;
                }
                // On error, holes stay empty, and onHoleListReady fills in the default 18-hole
                // layout.
                runOnUiThread( ScorerCardScoreActivity.this::onHoleListReady );
            }
        }, playerId, String.valueOf( match.CourseId ) );
    }

    /**
     * Builds holes from the course's branch list, keeping only the branches whose id matches the
     * match's positive OutId or InId.
     */
    public final void extractHolesFromBranches(ResultBranchList body) {
        holes.clear();
        if (body == null || body.Holes == null) {
            return;
        }

        List<ResultGroupPlayers.HoleData> outList = new ArrayList<>();
        List<ResultGroupPlayers.HoleData> inList = new ArrayList<>();
        int outBranchId = match.OutId;
        int inBranchId = match.InId;
        boolean hasOut = outBranchId > 0;
        boolean hasIn = inBranchId > 0;
        String outIdStr = String.valueOf( outBranchId );
        String inIdStr = String.valueOf( inBranchId );

        for (Branch branch : body.Holes) {
            if (branch.BranchId == null) {
                continue;
            }
            // If OutId and InId are equal, a matching branch counts as out, because isOut is
            // tested first when the hole is sorted into a list.
            boolean isOut = branch.BranchId.equals( outIdStr ) && hasOut;
            boolean isIn = branch.BranchId.equals( inIdStr ) && hasIn;
            if (!isOut && !isIn) {
                continue;
            }
            if (branch.Hole == null) {
                continue;
            }

            for (Hole hole : branch.Hole) {
                try {
                    ResultGroupPlayers.HoleData data =
                        new ResultGroupPlayers.HoleData();
                    // A hole whose id, serial or par is not a number is skipped whole and logged;
                    // the other holes of the branch are kept.
                    data.Id = Integer.parseInt( hole.HoleId );
                    data.Name = hole.HoleName;
                    data.Serial = Integer.parseInt( hole.HoleSerial );
                    data.Par = Integer.parseInt( hole.HolePar );
                    data.HoleJpg = hole.HoleJpg;
                    if (isOut) {
                        outList.add( data );
                    } else {
                        inList.add( data );
                    }
                } catch (NumberFormatException e) {
                    AppLogger.warn( "ScorerCardScore",
                                 "extractHolesFromBranches跳过坏数据: " + e.getMessage( ) );
                }
            }
        }

        // Each half is sorted by serial and then renumbered: out holes with serials 10 to 18
        // become 1 to 9, and the in holes follow as 10 onward.
        Collections.sort( outList,
                          (a, b) -> Integer.compare( a.Serial, b.Serial ) );
        Collections.sort( inList,
                          (a, b) -> Integer.compare( a.Serial, b.Serial ) );

        for (int i = 0; i < outList.size( ); i++) {
            outList.get( i ).Serial = i + 1;
        }
        for (int i = 0; i < inList.size( ); i++) {
            inList.get( i ).Serial = outList.size( ) + i + 1;
        }

        holes.addAll( outList );
        holes.addAll( inList );
        AppLogger.info( "ScorerCardScore",
                     "extractHolesFromBranches: Out=" + outList.size( )
                         + ", In=" + inList.size( ) );
    }

    /**
     * Ensures there are holes before the cached scores and the table depend on them: the fallback
     * has 18 holes with Id 0, Par 4 and names A1 to A9 and B1 to B9.
     */
    public final void onHoleListReady() {
        if (holes.isEmpty()) {
            AppLogger.warn("ScorerCardScore",
                "onHoleListReady: 球洞数据为空，使用默认18洞（Par=4）");
            for (int i = 0; i < 18; i++) {
                ResultGroupPlayers.HoleData hole =
                    new ResultGroupPlayers.HoleData();
                hole.Id = 0;
                hole.Name = getDefaultHoleName(i);
                hole.Serial = i + 1;
                hole.Par = 4;
                holes.add(hole);
            }
        }
        // Cached scores are restored after holes are known, because the draft filter in
        // restoreFromCacheMap compares against each hole's par.
        loadCachedScores();
        buildScoreTable();
        // 恢复的dirty洞重新进入上传队列
        if (!dirtyHoles.isEmpty()) {
            AppLogger.info("ScorerCardScore",
                "onHoleListReady: 恢复脏洞待上传 " + dirtyHoles);
            // Holes that were saved but not sent before the last exit are resent as soon as the
            // table exists.
            pumpUploadQueue();
        }
    }

    /**
     * Always builds at least one player row; when players is empty that row has no click handler
     * and stays blank.
     */
    public final void buildScoreTable() {
        int holeCount = holes.isEmpty() ? 18 : holes.size();
        int playerCount = Math.max(players.size(), 1);
        scoreCells = new TextView[2 + playerCount][holeCount];

        headerLayout.removeAllViews();
        bodyLayout.removeAllViews();
        headerLayout.setBackgroundColor(0xFF8F8C86);
        bodyLayout.setBackgroundColor(0xFF8F8C86);

        // The header column labels the body rows: child 0 the hole row, child 1 the par row, and
        // child 2+p player p, which refreshHeaderColors relies on.
        headerLayout.addView(createCellView(getString(R.string.hole), 90, 44, 0xFF716D66, 0xFFFFFFFF, 15, false));
        headerLayout.addView(createCellView(getString(R.string.par), 90, 44, 0xFF716D66, 0xFFFFFFFF, 15, false));
        for (int p = 0; p < playerCount; p++) {
            String name = p < players.size() ? getPlayerDisplayName( players.get( p ) ) : "";
            TextView tv = createCellView( name, 90, 56, 0xFF716D66, 0xFFFFFFFF, 15, true );
            headerLayout.addView( tv );
        }

        for (int r = 0; r < 2 + playerCount; r++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setBackgroundColor(0xFF8F8C86);
            // The label rows are 44dp high and the player rows 56dp, matching the header cells so
            // that each label lines up with its row.
            int rowHeight = r < 2 ? 44 : 56;
            for (int h = 0; h < holeCount; h++) {
                TextView cell;
                if (r == 0) {
                    cell = createCellView(getHoleName(h), 56, rowHeight, 0xFF716D66, 0xFFFFFFFF, 15, false);
                } else if (r == 1) {
                    cell = createCellView(
                        String.valueOf( getHolePar( h ) ),
                        56, rowHeight,
                        0xFF716D66, 0xFFFFFFFF, 15, false );
                } else {
                    int pi = r - 2;
                    cell = createCellView( "", 56, rowHeight,
                                           0xFFFFFFFF, 0xFF333333, 16, false );
                    if (pi < players.size()) {
                        // Copies of the loop variables are captured so each cell's click passes
                        // its own hole and player.
                        final int fh = h;
                        final int fpi = pi;
                        cell.setOnClickListener(v -> onCellClick(fh, fpi, v));
                    }
                }
                scoreCells[r][h] = cell;
                row.addView(cell);
            }
            bodyLayout.addView(row);
        }

        refreshScoreCells();
        // The start hole is applied only after the cells exist, because it refreshes and scrolls
        // them.
        applyStartHoleIfPresent();
    }

    /**
     * Sizes are in dp, and each cell gets a divider-width margin on every side, so the grey parent
     * background shows through as grid lines.
     */
    public final TextView createCellView(String text, int widthDp, int heightDp,
            int bgColor, int textColor, int textSize, boolean leftAlign) {
        TextView view = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            dpToPx(widthDp),
            dpToPx(heightDp)
        );
        int margin = getDividerWidth();
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setText(text);
        view.setBackgroundColor(bgColor);
        view.setTextColor(textColor);
        view.setTextSize(textSize);
        view.setGravity(leftAlign
            ? Gravity.START | Gravity.CENTER_VERTICAL
            : Gravity.CENTER);
        // Left-aligned cells (player names) are single-line and end in an ellipsis when the name
        // is too long.
        view.setSingleLine(leftAlign);
        view.setEllipsize(leftAlign
            ? android.text.TextUtils.TruncateAt.END
            : null);
        if (leftAlign) {
            view.setPadding(dpToPx(8), 0, dpToPx(4), 0);
        }
        return view;
    }

    private void onCellClick(int holeIndex, int playerIndex, View view) {
        selectCell(holeIndex, playerIndex);
    }

    public final void selectCell(int holeIndex, int playerIndex) {
        // The wheel values are stored into the previously selected cell before the selection
        // moves; without the warning check, an inconsistent triple is stored too. Nothing is
        // queued for upload here.
        recordWheelInput(false);
        this.currentHole = holeIndex;
        this.playerIndex = playerIndex;
        refreshScoreCells();
        syncWheelsToEntry();
        scrollToHole(holeIndex);
    }

    public final void syncWheelsToEntry() {
        if (players.isEmpty()) {
            return;
        }
        // playerIndex must be below players.size(); every caller keeps it within range or resets
        // it to 0.
        int pid = players.get(playerIndex).PlayerId;
        CardScoreEntry entry = getScoreEntry( currentHole, pid );
        int defaultScore = getHolePar( currentHole );
        // An empty cell or a score of 0 starts the hole wheel at the par: for par 5 with no entry,
        // the index is 4, showing "5".
        int score = entry != null && entry.score > 0 ? entry.score : defaultScore;
        int putting = entry != null ? entry.putting : 0;
        int penalty = entry != null ? entry.penalty : 0;
        // Values are clamped to each wheel's range: score 1 to 15, putts 0 to 14, penalties 0 to
        // 13.
        holeWheel.setCurrentItem(clamp(score - 1, 0, 14));
        puttingWheel.setCurrentItem(clamp(putting, 0, 14));
        penaltyWheel.setCurrentItem(clamp(penalty, 0, 13));
        wheelsTouched = false;
    }

    @Override
    public void onScrollingStarted(MyWheelView wheel) {
    }

    @Override
    public void onScrollingFinished(MyWheelView wheel) {
        // From now on, recordWheelInput will store the wheels into the selected cell.
        wheelsTouched = true;
        int score = holeWheel.getCurrentItem() + 1;
        int putting = puttingWheel.getCurrentItem();
        int penalty = penaltyWheel.getCurrentItem();
        // Brings the putts plus penalties back within the score by moving the wheels the user did
        // not just set, or the moved wheel back.
        if (putting + penalty > score) {
            // After a score change, putts are capped at the score and penalties take the rest:
            // score 3, putts 2 and penalties 2 become 2 and 1.
            if (wheel.getId() == R.id.wv_hole) {
                puttingWheel.setCurrentItem(Math.min(putting, score));
                penaltyWheel.setCurrentItem(
                    Math.max(score - Math.min(putting, score), 0));
            } else if (wheel.getId() == R.id.wv_putting) {
                // A putting change that overflows is pulled back: score 4 with penalties 2 sets
                // putts to 2.
                puttingWheel.setCurrentItem(Math.max(score - penalty, 0));
            } else {
                // The penalty wheel, or any other wheel id, is pulled back to the score minus the
                // putts.
                penaltyWheel.setCurrentItem(Math.max(score - putting, 0));
            }
        }
    }

    /**
     * 把滚轮当前值记录到当前洞当前球员的成绩（scores）中。
     * 值有变化时标记为未上传；滚轮未动过时不记录。
     * 推杆+罚杆超过杆数且需要提示时返回false。
     */
    public final boolean recordWheelInput(boolean showWarning) {
        // Returns false while no players are loaded, which stops Save.
        if (players.isEmpty() || playerIndex >= players.size()) {
            return false;
        }
        // Untouched wheels count as success but leave scores unchanged.
        if (!wheelsTouched) {
            return true;
        }

        int score = holeWheel.getCurrentItem() + 1;
        int putting = puttingWheel.getCurrentItem();
        int penalty = penaltyWheel.getCurrentItem();

        if (showWarning && putting + penalty > score) {
            Toast.makeText(this, R.string.score_wheel_putt_penalty_warning,
                Toast.LENGTH_SHORT).show();
            return false;
        }

        int pid = players.get(playerIndex).PlayerId;
        Map<Integer, CardScoreEntry> holeMap =
            scores.get( currentHole );
        if (holeMap == null) {
            holeMap = new HashMap<>();
            scores.put(currentHole, holeMap);
        }
        // A new entry replaces the old one; it stays marked uploaded only if it matches an entry
        // that was already uploaded, so any edit turns the cell back into unsent data.
        CardScoreEntry old = holeMap.get( pid );
        boolean changed =
            old == null
                || old.score != score
                || old.putting != putting
                || old.penalty != penalty;
        // 更新内存数据（有变化则标记为待上传）
        holeMap.put(
            pid,
            new CardScoreEntry(
                score,
                putting,
                penalty,
                old != null && old.uploaded && !changed ) );
        return true;
    }

    /**
     * 上传队列泵：
     * 1. 如果 uploadingHole >= 0 → 正在上传，直接return
     * 2. 如果 dirtyHoles 为空 → 没有需要上传的，直接return
     * 3. 取出最小的 dirty 洞号
     * 4. 构建该洞的JSON（从scores取本组球员数据）
     * 5. 发起上传
     */
    public final void pumpUploadQueue() {
        // Only one hole is ever in flight, and callers may invoke this at any time.
        if (uploadingHole >= 0 || dirtyHoles.isEmpty()) {
            return;
        }
        // TreeSet.first() gives the lowest dirty index, so holes are sent in course order.
        int holeIdx = dirtyHoles.first();
        String jsonData = buildHoleScoreJson(holeIdx);
        if (jsonData == null) {
            // 该洞无有效成绩，清理dirty并刷新
            dirtyHoles.remove(holeIdx);
            saveDirtyHoles( );
            refreshScoreCells( );
            return;
        }
        // Marked busy before the request, so pumps started by the timer, the network callback or
        // Save return early until this request ends.
        uploadingHole = holeIdx;
        uploadingJson = jsonData;
        // Captured per request, so only a failure of a save the user asked for shows a toast.
        boolean hadPending = pendingUpload;
        pendingUpload = false;
        AppLogger.info("ScorerCardScore",
            "pumpUploadQueue: 上传球洞" + holeIdx
                + " JSON=" + jsonData);
        VooTourAction.getInstance( ).saveScoreCards( new NetworkCallback<Void>( ) {
            @Override
            public void onSuccess(Void body) {
                AppLogger.info("ScorerCardScore",
                    "pumpUploadQueue: 球洞" + holeIdx
                        + " 云端已确认");
                // Results are handled on the UI thread because they update views and the shared
                // queue state.
                runOnUiThread(() -> onUploadSuccess(holeIdx));
            }
            @Override
            public void onError(String msg) {
                AppLogger.warn( "ScorerCardScore",
                             "pumpUploadQueue: 球洞" + holeIdx
                                 + " 上传失败 " + msg );
                runOnUiThread(() -> onUploadFailed(hadPending));
            }
            @Override
            public void onFail(Object t) {
                // A failure is handled like an error, keeping one retry path.
                onError( t != null ? t.toString( ) : "onFail" );
            }
        }, jsonData );
    }

    private void onUploadSuccess(int holeIdx) {
        // uploadingHole is reset before the finishing check, so the queue is idle again even if
        // the screen is closing.
        String sentJson = uploadingJson;
        uploadingHole = -1;
        if (isFinishing()) {
            return;
        }
        // If the hole changed while the request was in flight, it stays queued and is sent again.
        if (sentJson == null || !sentJson.equals(buildHoleScoreJson(holeIdx))) {
            pumpUploadQueue();
            return;
        }
        // This marks every entry on the hole as uploaded; they match what was sent.
        markHoleUploaded(holeIdx);
        // The hole leaves the queue only after the server confirms the exact data that now sits in
        // scores.
        dirtyHoles.remove(holeIdx);
        saveLocalCache();
        saveDirtyHoles();
        refreshScoreCells();
        showTip();
        // 继续泵送下一个dirty洞
        pumpUploadQueue();
    }

    private void onUploadFailed(boolean hadPending) {
        // The hole stays first in dirtyHoles, so the next pump sends it again before any later
        // hole.
        uploadingHole = -1;
        // 只有用户主动保存时才提示，自动重试不弹Toast
        if (hadPending && !isFinishing()) {
            Toast.makeText(this, "网络异常，成绩已保存本地，将自动重试",
                           Toast.LENGTH_SHORT).show();
        }
        // 网络回调/定时器会自动重试
    }

    /**
     * 标记某洞的所有球员为已上传成功
     */
    public final void markHoleUploaded(int holeIdx) {
        Map<Integer, CardScoreEntry> holeMap =
            scores.get(holeIdx);
        if (holeMap == null) {
            return;
        }
        for (CardScoreEntry entry : holeMap.values()) {
            entry.uploaded = true;
        }
    }

    /**
     * Repaints every cell from scores, dirtyHoles and the selection. Recorded scores that were
     * never saved to the queue stay blank.
     */
    public final void refreshScoreCells() {
        if (scoreCells == null) {
            return;
        }
        // Row 0 exists in every built table, so its length gives the hole count.
        int holeCount = scoreCells[0].length;
        for (int h = 0; h < holeCount; h++) {
            boolean selectedHole = h == currentHole;
            for (int r = 0; r < 2; r++) {
                TextView cell = scoreCells[r][h];
                if (cell != null) {
                    cell.setBackgroundColor(
                        selectedHole ? 0xFFEB5A49 : 0xFF716D66 );
                    cell.setTextColor(0xFFFFFFFF);
                }
            }
            for (int r = 2; r < scoreCells.length; r++) {
                TextView cell = scoreCells[r][h];
                if (cell == null) {
                    continue;
                }
                int pi = r - 2;
                if (pi >= players.size()) {
                    cell.setText("");
                    cell.setBackgroundColor(0xFFFFFFFF);
                    cell.setTextColor(0xFF333333);
                    continue;
                }
                int pid = players.get(pi).PlayerId;
                CardScoreEntry entry = getScoreEntry(h, pid);
                // A cell shows its score when the score was uploaded, or when it is positive and
                // its hole is queued; a queued unsent score is shown at half opacity.
                boolean hasServerScore = entry != null && entry.uploaded && entry.score > 0;
                boolean isDirty = !hasServerScore
                    && entry != null && entry.score > 0
                    && dirtyHoles.contains(h);
                boolean selectedPlayer = selectedHole
                    && pi == playerIndex;

                float cellAlpha = 1f;
                // The selected cell is always orange with white text, whatever the score.
                if (selectedPlayer) {
                    cellAlpha = 1f;
                    cell.setBackgroundColor(0xFFD4560A);
                    cell.setTextColor(0xFFFFFFFF);
                    if (isDirty) {
                        cellAlpha = 0.5f;
                    }
                } else if (hasServerScore || isDirty) {
                    // scoreColor returns 0 at par, and those cells stay white; the yellow and
                    // light blue over-par and under-par colours take dark text.
                    int bg = scoreColor(entry.score,
                        getHolePar( h ));
                    if (bg != 0) {
                        cell.setBackgroundColor(bg);
                        cell.setTextColor(
                            bg == 0xFFFAF446
                                || bg == 0xFFB9DDED
                                ? 0xFF333333
                                : 0xFFFFFFFF);
                    } else {
                        cell.setBackgroundColor(0xFFFFFFFF);
                        cell.setTextColor(0xFF333333);
                    }
                    if (isDirty) {
                        cellAlpha = 0.5f;
                    }
                } else {
                    cell.setBackgroundColor(0xFFFFFFFF);
                    cell.setTextColor(0xFF333333);
                }
                cell.setAlpha(cellAlpha);

                cell.setText(hasServerScore || isDirty
                    ? String.valueOf(entry.score)
                    : "");
            }
        }
        refreshHeaderColors();
    }

    public final void refreshHeaderColors() {
        if (headerLayout == null) {
            return;
        }
        // Header child i for i of 2 or more is player i-2, and it is highlighted when it is the
        // selected player.
        for (int i = 0; i < headerLayout.getChildCount(); i++) {
            View child = headerLayout.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                if (i < 2) {
                    continue;
                }
                boolean sel = (i - 2) == playerIndex;
                tv.setBackgroundColor(sel ? 0xFFF93C34 : 0xFF716D66);
            }
        }
    }

    /**
     * Centers the hole's column in the scroll view: at density 2 each cell takes 112px plus two
     * 1px margins, which is 114px; hole index 5 in a 600px view gives 570 - 300 + 57 = 327.
     */
    public final void scrollToHole(int holeIndex) {
        if (scrollView == null || bodyLayout.getChildCount() == 0) {
            return;
        }
        int cellWidth = dpToPx(56) + getDividerWidth() * 2;
        int targetX =
            holeIndex * cellWidth
                - scrollView.getWidth() / 2
                + cellWidth / 2;
        scrollView.smoothScrollTo(Math.max(targetX, 0), 0);
    }

    public final void showDeleteConfirm() {
        if (players.isEmpty() || playerIndex >= players.size()) {
            Toast.makeText(this, "数据加载中，请稍后再试",
                           Toast.LENGTH_SHORT).show();
            return;
        }
        // A hole whose upload is in flight cannot be deleted from, because the returning success
        // would mark and keep the deleted data.
        if (uploadingHole == currentHole) {
            Toast.makeText(this, R.string.score_uploading_cannot_delete,
                           Toast.LENGTH_SHORT).show();
            return;
        }

        // The hole and player are captured now, so changing the selection while the dialog is open
        // does not change the target.
        final int holeIndex = currentHole;
        final int playerIdx = playerIndex;
        new AppDialog.Builder(this)
            .setTitle( getString( R.string.score_delete_title ) )
            .setMessage(getString(R.string.score_delete_confirm_message,
                                  getPlayerDisplayName(
                                      players.get(playerIdx)),
                                     holeIndex + 1))
            .setConfirmText(getString(R.string.score_delete_confirm))
            .setCancelText(getString(R.string.cancel))
            .setConfirmAction(
                () -> confirmDeleteHole(holeIndex, playerIdx))
            .show();
    }

    /**
     * 确认删除本洞该球员的成绩
     */
    private void confirmDeleteHole(int holeIndex, int playerIdx) {
        // 直接执行删除，不入上传队列
        executeDeleteHoleScore(holeIndex, playerIdx);
    }

    /**
     * 执行删除：发送删除请求，成功后清理本地成绩
     */
    public final void executeDeleteHoleScore(int holeIndex, int playerIdx) {
        // Guards against the player list shrinking between confirmation and execution.
        if (playerIdx >= players.size()) {
            return;
        }
        int pid = players.get(playerIdx).PlayerId;
        // The request names the player, group, round and the one-based serial (hole index + 1),
        // the same numbering the uploads use.
        String deleteJson = "{\"DeleteScoreList\":[{"
            + "\"PlayerId\":" + pid + ","
            + "\"GroupId\":" + groupId + ","
            + "\"Serial\":" + (holeIndex + 1) + ","
            + "\"Round\":" + round
            + "}]}";

        AppLogger.info("ScorerCardScore",
            "executeDeleteHoleScore: 删除"
                + " 洞" + holeIndex
                + " 球员" + pid
                + " JSON=" + deleteJson);

        // The local entry is left in place until the server confirms the delete; a failure only
        // shows a toast.
        VooTourAction.getInstance( ).deleteScores( new NetworkCallback<Void>( ) {
            @Override
            public void onSuccess(Void body) {
                runOnUiThread(() -> onDeleteSuccess(holeIndex, pid, playerIdx));
            }
            @Override
            public void onError(String msg) {
                AppLogger.warn( "ScorerCardScore",
                             "deleteScores onError: " + msg );
                runOnUiThread( ScorerCardScoreActivity.this::showDeleteFailed );
            }
            @Override
            public void onFail(Object t) {
                onError( t != null ? t.toString( ) : "onFail" );
            }
        }, deleteJson );
    }

    /**
     * 删除成功回调：
     * 1. 移除本洞该球员的scores条目（或整洞）
     * 2. 弹窗提示删除结果
     * 3. 继续泵送上传队列
     */
    private void onDeleteSuccess(int holeIndex, int pid, int playerIdx) {
        if (isFinishing()) {
            return;
        }

        // 移除本洞该球员成绩（或整洞）
        removeScoreEntry(holeIndex, pid, playerIdx);

        showDeletedHoleDialog(holeIndex, pid);

        // 泵送上传队列（后续洞可能已在等待）
        pumpUploadQueue();
    }

    private void showDeleteFailed() {
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, R.string.score_delete_failed,
                       Toast.LENGTH_SHORT).show();
    }

    /**
     * 移除本洞该球员的成绩条目，保存缓存并刷新UI
     */
    public final void removeScoreEntry(int holeIndex, int pid,
                                   int playerIdx) {
        // The hole's inner map is dropped when it becomes empty, so buildHoleScoreJson then
        // returns null and a pump removes the hole from the queue.
        Map<Integer, CardScoreEntry> holeMap =
            scores.get(holeIndex);
        if (holeMap != null) {
            holeMap.remove(pid);
            if (holeMap.isEmpty()) {
                scores.remove(holeIndex);
            }
        }

        saveLocalCache();
        refreshScoreCells();

        // 当前洞被删除 → 滚轮同步到默认值
        if (holeIndex == currentHole
            && playerIdx == playerIndex) {
            syncWheelsToEntry();
        }
    }

    /**
     * 显示删除成功弹窗
     */
    public final void showDeletedHoleDialog(int holeIndex, int pid) {
        String playerName = "";
        // The name is looked up by PlayerId; if that player is no longer listed, the message uses
        // an empty name.
        for (MyMatchItem.PlayerInfo p : players) {
            if (p.PlayerId == pid) {
                playerName = getPlayerDisplayName(p);
                break;
            }
        }
        new AppDialog.Builder(this)
            .setTitle(getString(R.string.score_delete_title))
            .setMessage(getString(R.string.score_deleted_hole_message,
                                  playerName, holeIndex + 1))
            .setConfirmText("确定")
            .setCancelable(false)
            .show();
    }

    // ========== 辅助方法 ==========

    public final CardScoreEntry getScoreEntry(int holeIndex, int pid) {
        Map<Integer, CardScoreEntry> holeMap =
            scores.get(holeIndex);
        return holeMap != null ? holeMap.get(pid) : null;
    }

    /**
     * Builds the save payload for one hole, or returns null when no listed player has a positive
     * score on it.
     */
    public final String buildHoleScoreJson(int holeIndex) {
        Map<Integer, CardScoreEntry> holeMap =
            scores.get(holeIndex);
        if (holeMap == null || holeMap.isEmpty()) {
            return null;
        }

        // 洞的Par与球道Id
        int par = getHolePar(holeIndex);
        int fairwayId = getHoleId(holeIndex);
        // Indices below 9 use the out branch id and later ones the in branch id, each with a fixed
        // fallback when the match id is 0.
        int branchId = holeIndex < 9
            ? (match.OutId != 0 ? match.OutId : 101)
            : (match.InId != 0 ? match.InId : 102);
        int serial = holeIndex + 1;
        boolean first = true;

        StringBuilder json = new StringBuilder();
        json.append("{\"GroupScores\":[{")
            .append("\"ScorecardList\":[");

        // Walks players in group order rather than the map, so entries for players who are not
        // listed, or with a score of 0, are left out.
        for (MyMatchItem.PlayerInfo player : players) {
            CardScoreEntry entry =
                holeMap.get(player.PlayerId);
            if (entry == null || entry.score <= 0) {
                continue;
            }

            if (!first) {
                json.append(",");
            }
            first = false;

            json.append("{")
                .append("\"PlayerId\":").append(player.PlayerId).append(",")
                .append("\"MatchId\":").append(match.MatchId).append(",")
                .append("\"GroupId\":").append(groupId).append(",")
                .append("\"Round\":").append(round).append(",")
                .append("\"CourseId\":").append(match.CourseId).append(",")
                .append("\"BranchId\":").append(branchId).append(",")
                .append("\"FairwayId\":").append(fairwayId).append(",")
                .append("\"Serial\":").append(serial).append(",")
                .append("\"TeeType\":").append("1").append(",")
                .append("\"Longitude\":0,")
                .append("\"Latitude\":0,")
                .append("\"Par\":").append(par).append(",")
                .append("\"Score\":").append(entry.score).append(",")
                .append("\"Putting\":").append(entry.putting).append(",")
                .append("\"Penalty\":").append(entry.penalty).append(",")
                .append("\"DA\":").append(0).append(",")
                .append("\"GIR\":").append(0).append(",")
                .append("\"Status\":").append(1).append(",")
                .append("\"TrackRecordList\":[]")
                .append("}");
        }

        json.append("]}]}");
        // With two players of which only one has a score, the list holds one object; if none has a
        // score, first stays true and the result is null.
        return first ? null : json.toString();
    }

    public final String getPlayerDisplayName(MyMatchItem.PlayerInfo player) {
        if (player.PlayerName != null
            && !player.PlayerName.isEmpty()) {
            return player.PlayerName;
        }
        if (player.EnName != null && !player.EnName.isEmpty()) {
            return player.EnName;
        }
        // Falls back to the player name, then the English name, then "Player" plus the id.
        return "Player" + player.PlayerId;
    }

    public final int getHoleId(int holeIndex) {
        // An index outside holes gives 0.
        if (holeIndex < holes.size() && holes.get(holeIndex) != null) {
            return holes.get(holeIndex).Id;
        }
        return 0;
    }

    public final int getHolePar(int holeIndex) {
        if (holeIndex < holes.size() && holes.get(holeIndex) != null) {
            return holes.get(holeIndex).Par;
        }
        // An index outside holes gives par 4, which matches the default layout.
        return 4;
    }

    public final String getHoleName(int holeIndex) {
        if (holeIndex < holes.size()
            && holes.get(holeIndex) != null
            && holes.get(holeIndex).Name != null
            && !holes.get(holeIndex).Name.isEmpty()) {
            return holes.get(holeIndex).Name;
        }
        return getDefaultHoleName(holeIndex);
    }

    public final String getDefaultHoleName(int holeIndex) {
        String branchPrefix = holeIndex < 9 ? "A" : "B";
        // Names the first nine indices A1 to A9 and later ones B from the remainder: index 0 gives
        // A1 and 12 gives B4.
        return branchPrefix + (holeIndex % 9 + 1);
    }

    /**
     * Maps score minus par to a cell colour; for par 4, a 5 is yellow, 6 or more red, 3 light
     * blue, 2 or less dark blue, and 4 gives 0, meaning no colour.
     */
    public static int scoreColor(int score, int par) {
        int diff = score - par;
        if (diff == 1) {
            return 0xFFFAF446;
        }
        if (diff > 1) {
            return 0xFFEB5A49;
        }
        if (diff == -1) {
            return 0xFFB9DDED;
        }
        if (diff < -1) {
            return 0xFF0174AA;
        }
        return 0;
    }

    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 56dp at density 2.625 gives 147px.
        return (int) (dp * density + 0.5f);
    }

    public final int getDividerWidth() {
        float density = getResources().getDisplayMetrics().density;
        // Half a dp, but at least 1px: density 3 gives 2px.
        return Math.max(1, (int) (density * 0.5f + 0.5f));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 取名称的首字符，名称为空时返回默认值
     */
    public static String firstLetter(String name, String fallback) {
        // Returns only the first character, which parseHoleIndex uses as a branch prefix.
        return name != null && !name.isEmpty() ? name.substring(0, 1) : fallback;
    }

    public final void applyStartHoleIfPresent() {
        String newStartHole = null;
        if (getIntent() != null) {
            // A start hole passed in the intent takes priority over the match's StartHole.
            newStartHole = getIntent( ).getStringExtra( "newStartHole" );
        }
        if (newStartHole == null || newStartHole.isEmpty()) {
            newStartHole = match.StartHole;
        }
        if (newStartHole == null || newStartHole.isEmpty()
            || holes.isEmpty()) {
            return;
        }

        try {
            // A start hole that cannot be parsed is logged and leaves the selection as it was.
            int targetHole = parseHoleIndex(newStartHole.toUpperCase());
            currentHole = targetHole;
            // The start hole selects the first player.
            playerIndex = 0;
            refreshScoreCells();
            syncWheelsToEntry();
            scrollToHole(currentHole);
        } catch (Exception e) {
            AppLogger.warn("ScorerCardScore",
                "applyStartHoleIfPresent解析失败: "
                    + newStartHole + " " + e.getMessage());
        }
    }

    public final int parseHoleIndex(String startHole) {
        // In-branch holes begin after at most nine out holes, or fewer if fewer holes are loaded.
        int outCount = Math.min(9, Math.max(holes.size(), 1));
        String firstOutBranch =
            firstLetter(match.OutName, "A")
                .toUpperCase();
        String firstInBranch =
            firstLetter(match.InName, "B")
                .toUpperCase();

        int target;
        // The out prefix is tested first, so if both branch names share a first letter the out
        // branch wins.
        if (startHole.startsWith(firstOutBranch)) {
            target = Integer.parseInt(
                startHole.substring(firstOutBranch.length())
                    .replaceAll("\\D+", "")) - 1;
        } else if (startHole.startsWith(firstInBranch)) {
            // With 18 holes and an in branch starting with B, "B3" gives 9 + 3 - 1 = 11; a prefix
            // with no digits after it throws and is caught by the caller.
            target = outCount + Integer.parseInt(
                startHole.substring(firstInBranch.length())
                    .replaceAll("\\D+", "")) - 1;
        } else if (startHole.matches("^\\d+.*")) {
            // A purely numeric start such as "12" gives index 11; any other text gives 0, and the
            // result is clamped to the loaded holes.
            target = Integer.parseInt(
                startHole.replaceAll("\\D+", "")) - 1;
        } else {
            target = 0;
        }
        return clamp(target, 0, Math.max(holes.size() - 1, 0));
    }

    public final void loadCachedScores() {
        // 1. 恢复dirtyHoles
        restoreDirtyHoles();
        // 2. 恢复scores（4元素int[]）
        try {
            // The cache holds hole-index strings mapped to PlayerId strings and int arrays of
            // score, putts, penalties and an uploaded flag (1 or 0).
            Object obj =
                VooCache.get(this).getAsObject(getLocalCacheKey());
            if (obj instanceof HashMap) {
                HashMap<String, HashMap<String, int[]>> cacheMap =
                    (HashMap<String, HashMap<String, int[]>>) obj;
                restoreFromCacheMap(cacheMap);
                AppLogger.info("ScorerCardScore",
                    "loadCachedScores: 恢复" + scores.size()
                        + "个洞的本地成绩");
            }
        } catch (Exception e) {
            AppLogger.error("ScorerCardScore", "loadCachedScores异常", e);
        }
        // Set even if reading failed, so later saves replace whatever could not be read.
        scoresLoaded = true;
    }

    public final void restoreDirtyHoles() {
        dirtyHoles.clear();
        try {
            String saved =
                VooCache.get(this).getAsString(getDirtyKey());
            if (saved != null && !saved.isEmpty()) {
                // The stored value is a comma-separated list of hole indices; parts that are not
                // numbers are skipped.
                for (String part : saved.split(",")) {
                    try {
                        dirtyHoles.add(Integer.parseInt(part.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error("ScorerCardScore", "restoreDirtyHoles异常", e);
        }
    }

    public final void restoreFromCacheMap(
        HashMap<String, HashMap<String, int[]>> cacheMap) {
        scores.clear();
        for (Map.Entry<String, HashMap<String, int[]>> holeEntry
            : cacheMap.entrySet()) {
            try {
                // A hole key that is not a number, or a bad player key, skips the whole hole and
                // logs it.
                int hIdx = Integer.parseInt(holeEntry.getKey());
                Map<Integer, CardScoreEntry> holeMap =
                    new HashMap<>();
                for (Map.Entry<String, int[]> playerEntry
                    : holeEntry.getValue().entrySet()) {
                    int[] v = playerEntry.getValue();
                    if (v == null || v.length < 4) {
                        continue;
                    }
                    // 未上传、推杆和罚杆为0且成绩等于Par的条目视为幽灵草稿，丢弃
                    boolean isDraft = v[3] != 1
                        && v[1] == 0 && v[2] == 0
                        && v[0] == getHolePar(hIdx);
                    if (isDraft) {
                        AppLogger.warn("ScorerCardScore",
                            "restoreFromCacheMap丢弃幽灵Par草稿: 洞"
                                + hIdx + " 球员"
                                + playerEntry.getKey());
                        continue;
                    }
                    holeMap.put(
                        Integer.parseInt(
                            playerEntry.getKey()),
                        new CardScoreEntry(
                            v[0], v[1], v[2],
                            v[3] == 1));
                }
                scores.put(hIdx, holeMap);
            } catch (Exception e) {
                AppLogger.warn( "ScorerCardScore",
                             "restoreFromCacheMap跳过坏数据: " + e.getMessage( ) );
            }
        }
    }

    public final void saveLocalCache() {
        // Writes nothing until the cache has been read, so an early pause or back press cannot
        // erase stored scores.
        if (!scoresLoaded) {
            return;
        }
        try {
            HashMap<String, HashMap<String, int[]>> cacheMap =
                new HashMap<>();
            for (Map.Entry<Integer, Map<Integer, CardScoreEntry>>
                holeEntry : scores.entrySet()) {
                HashMap<String, int[]> playerMap =
                    new HashMap<>();
                for (Map.Entry<Integer, CardScoreEntry>
                    playerEntry :
                    holeEntry.getValue().entrySet()) {
                    CardScoreEntry e =
                        playerEntry.getValue();
                    playerMap.put(
                        String.valueOf(
                            playerEntry.getKey()),
                        new int[]{e.score, e.putting,
                                  e.penalty,
                                  e.uploaded ? 1 : 0});
                }
                // Uses the same string-keyed layout that loadCachedScores reads.
                cacheMap.put(String.valueOf(
                    holeEntry.getKey()),
                    playerMap);
            }
            VooCache.get(this)
                .put(getLocalCacheKey(), cacheMap);
        } catch (Exception e) {
            AppLogger.error( "ScorerCardScore", "saveLocalCache异常", e );
        }
    }

    public final void saveDirtyHoles() {
        StringBuilder sb = new StringBuilder();
        // Written in ascending order, such as "2,5"; an empty set writes an empty string, which
        // restoreDirtyHoles reads as no holes.
        for (int holeIdx : dirtyHoles) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(holeIdx);
        }
        VooCache.get(this)
            .put(getDirtyKey(), sb.toString());
    }

    public final String getLocalCacheKey() {
        // Separate per match, group and round: MatchId 7, group 3, round 1 gives
        // "scorer_card_score_7_group3_round1".
        return "scorer_card_score_"
            + match.MatchId + "_group"
            + groupId + "_round" + round;
    }

    public final String getDirtyKey() {
        return getLocalCacheKey() + "_dirty";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scores are saved whenever the screen leaves the foreground, including cells recorded but
        // never queued.
        saveLocalCache();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so that applyStartHoleIfPresent reads its extra;
        // before the holes load, buildScoreTable applies the start hole instead.
        setIntent(intent);
        if (holes != null && !holes.isEmpty()) {
            applyStartHoleIfPresent();
        }
    }

    @Override
    public void onBackPressed() {
        saveLocalCache();
        // Back returns to the match list, clearing the activities above it, instead of plain back
        // navigation.
        Intent intent = new Intent(this, MyMatchListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 注册网络恢复回调
     */
    public final void registerNetworkCallback() {
        try {
            connectivityManager =
                (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                AppLogger.warn("ScorerCardScore",
                    "registerNetworkCallback: "
                        + "ConnectivityManager不可用");
                return;
            }
            networkCallback =
                new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    AppLogger.info("ScorerCardScore",
                        "[NETWORK] 网络恢复，"
                            + "1秒后重试脏洞");
                    // The callback is posted to the main-looper handler, so the pump runs on the
                    // UI thread about one second after a network becomes available.
                    handler.postDelayed(() -> pumpUploadQueue( ), 1_000 );
                }
            };
            connectivityManager.registerDefaultNetworkCallback(
                networkCallback);
            AppLogger.info("ScorerCardScore",
                "registerNetworkCallback: "
                    + "网络监听已注册");
        } catch (Exception e) {
            AppLogger.warn("ScorerCardScore",
                "registerNetworkCallback失败: "
                    + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering can throw, for example when registration failed earlier, so the error
            // is ignored.
            if (connectivityManager != null
                && networkCallback != null) {
                connectivityManager
                    .unregisterNetworkCallback(
                        networkCallback);
            }
        } catch (Exception ignored) {
        }
        handler.removeCallbacks(retryTask);
        // This also drops network-triggered pumps that are still pending; upload and delete
        // callbacks that arrive later check isFinishing.
        handler.removeCallbacksAndMessages(null);
        if (tipView != null) {
            tipView.removeCallbacks(hideTipTask);
        }
    }

    public final void showTip() {
        if (tipView == null) {
            return;
        }
        tipView.removeCallbacks(hideTipTask);
        tipView.setVisibility(View.VISIBLE);
        // The saved tip shows for 300ms; a second save restarts the timer.
        tipView.postDelayed(hideTipTask, 300);
    }

    @Override
    public void onClick(View v) {
        // Runs the base click handling first; the title action opens the full score card.
        super.onClick(v);
        if (v.getId() == R.id.title_action_tv) {
            viewScoreCard();
        } else if (v.getId() == R.id.btnSave) {
            submitCurrentHole();
        } else if (v.getId() == R.id.btnDelete) {
            showDeleteConfirm();
        }
    }

    /**
     * 保存按钮点击 → recordWheelInput + pumpUploadQueue
     * 不换洞！选中状态不改变
     */
    public final void submitCurrentHole() {
        // Save is refused until both players and holes are loaded.
        if (players.isEmpty() || holes.isEmpty()) {
            Toast.makeText(this, "数据加载中，请稍后再试",
                           Toast.LENGTH_SHORT).show();
            return;
        }
        // Save enforces the putts-plus-penalties rule that cell switching does not.
        if (!recordWheelInput(true)) {
            return;
        }
        // 检查是否有有效数据可上传（至少一个球员有成绩）
        String json = buildHoleScoreJson(currentHole);
        // Null means no player on this hole has a positive score yet, for example when the wheels
        // of a fresh cell were never moved.
        if (json == null) {
            Toast.makeText(this, "请先填写本洞成绩",
                           Toast.LENGTH_SHORT).show();
            return;
        }
        // 加入dirty队列
        dirtyHoles.add(currentHole);
        // 立即存本地
        saveLocalCache();
        saveDirtyHoles();
        // 立即更新格子（带颜色，显示待上传状态）
        refreshScoreCells();
        // 触发上传
        pendingUpload = true;
        pumpUploadQueue();
    }

    /**
     * 打开计分卡页面，按前9洞/后9洞分组传递球洞数据
     */
    public final void viewScoreCard() {
        Intent intent = new Intent(this, ScoreCardActivity.class);
        intent.putExtra("hideGir", true);
        // 构建Out/In分组
        List<ResultGroupPlayers.HoleData> outList = new ArrayList<>();
        List<ResultGroupPlayers.HoleData> inList = new ArrayList<>();
        // The first nine indices go out as out holes and the rest as in holes, whatever branches
        // they came from.
        for (int i = 0; i < holes.size(); i++) {
            if (i < 9) {
                outList.add(holes.get(i));
            } else {
                inList.add(holes.get(i));
            }
        }
        if (!outList.isEmpty()) {
            intent.putExtra("outHoles", new ArrayList<>(outList));
        }
        if (!inList.isEmpty()) {
            intent.putExtra("inHoles", new ArrayList<>(inList));
        }
        startActivity(intent);
    }

    /**
     * One player's result on one hole; a score of 0 or less counts as empty in the table and is
     * left out of uploads, and uploaded records server confirmation.
     */
    public static class CardScoreEntry implements Serializable {
        int score;
        int putting;
        int penalty;
        boolean uploaded;

        public CardScoreEntry(int score, int putting,
                       int penalty, boolean uploaded) {
            this.score = score;
            this.putting = putting;
            this.penalty = penalty;
            this.uploaded = uploaded;
        }
    }
}
