/*
 * Shows and edits a hole-by-hole score card (strokes, putts, penalties, par) for the players of
 * one match, with a presenter doing the scoring and storage. onCreate measures the screen, binds
 * the views, reads the saved recording-player ids for the match, hands them to the presenter and
 * calls its init. Presenter callbacks then fill the view: onCardView builds the front-nine and
 * back-nine tables, onRecordTabView adds the name and total columns and highlights the current
 * cell, and onRecordTabViewTitle attaches everything to card_layout. A tap on a cell moves the red
 * highlight, sends any pending wheel values through doScore and selects the new player and hole. A
 * finished wheel scroll keeps putts plus penalties below the total and passes the values on
 * through updateCell. The toolbar and title buttons open a fetched match card, course reselection
 * or sharing, and back() either posts the edited round on EventBus or returns the match to the
 * caller.
 */
package com.caldelio.helper.play.card;

import org.greenrobot.eventbus.EventBus;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.mine.mymatch.ScoreCardActivityPortrait;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupScores;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.bean.TableCellBean;
import com.caldelio.helper.config.FrameBaseA;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.play.ReSelectCourseActivity;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import com.caldelio.helper.play.card.abs.SimplePaintImpl;
import com.caldelio.helper.play.card.abs.TablePaintImpl;
import com.caldelio.helper.play.record.abs.HoleRecordContract;
import com.caldelio.helper.play.record.action.HoleRecordPresenter;
import com.caldelio.helper.play.record.action.HoleSingleRecordPresenter;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.view.LeftRightTextView;
import com.caldelio.helper.view.SimpleTableView;
import com.caldelio.helper.view.TableView;
import com.caldelio.helper.view.XTableVerticalLayout;

import app.adapter.BaseTableAdapter;
import app.adapter.TableAdapter;
import app.api.MatchInfoRequest;
import app.callback2.LoadingOverListener;
import app.score.MatchScoreHolder;
import app.track.view.MarkAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import round.RoundSaver;

import wheel.WheelScrollListener;

/**
 * Acts as the presenter's view and also receives table cell taps, wheel scroll events and toolbar
 * menu clicks, so one instance serves as the listener for all of them.
 */
public class RecordCardA extends FrameBaseA<HoleRecordContract.View<ResultGroupMatch>, HoleRecordPresenter> implements HoleRecordContract.View<ResultGroupMatch>, TableAdapter.OnTableCellClickListener, WheelScrollListener, Toolbar.OnMenuItemClickListener {
    /**
     * Boolean extra. When true, prepareView sets no title buttons and turns off the menu, and
     * back() posts the edited round on EventBus instead of returning a result.
     */
    public static final String INTENT_KEY_EDIT = "edit";

    /**
     * Serializable ResultGroupMatch extra. It is read again wherever it is needed (recording ids,
     * sharing, button setup), so replacing the intent in onNewIntent changes what those reads see.
     */
    public static final String INTENT_KEY_MATCH = "match";

    /**
     * Front-nine table, holding cells whose Serial is 9 or less. Created by the first onCardView
     * call after a reset of flag.
     */
    private XTableVerticalLayout tablelayout1;
    /**
     * Back-nine table, holding cells whose Serial is above 9. It only exists after a second
     * onCardView call.
     */
    private XTableVerticalLayout tablelayout2;
    /**
     * Cell from the separately inflated a_record_score view. onCardView sets it to "36" after the
     * first table is built and to "72" after the second.
     */
    SimpleTableView card_par;
    View card_bot;
    View card_space;
    HorizontalScrollView card_scroll_layout;

    /**
     * card_left_ll holds one name cell per player row and is addressed at child row + 2.
     * card_right_ll holds the per-player total cells and is appended last to card_layout.
     */
    private LinearLayout card_left_ll, card_right_ll;
    private LinearLayout card_view;
    private LinearLayout card_layout;

    private TableAdapter mTableAdapter1;
    private TableAdapter mTableAdapter2;

    /**
     * Build step for onCardView: 0 means the next call builds tablelayout1, 1 means table one
     * exists, and 2 means both exist. onRecordTabViewTitle adds table two only when this is 2,
     * then sets it back to 0.
     */
    private int flag;

    /**
     * The stroke wheel's index is strokes minus one, as onScrollingFinished adds 1 before
     * comparing. The putts and penalty wheels use the index as the count.
     */
    private MyWheelView wheel_total;
    private MyWheelView wheel_push;
    private MyWheelView wheel_punish;
    private MyWheelView wheel_py;

    /**
     * Row around wheel_py. onShowWheel hides it when py is -1.
     */
    private LinearLayout wheel_py_ll;

    /**
     * Taken from the "HasMap" extra, defaulting to true. It decides whether the back button text
     * is set and whether back() returns a result or destroys the single-record presenter.
     */
    private boolean hasMap;

    /**
     * Set after any wheel scroll finishes. The next cell switch in onItemClick then commits the
     * wheel values through doScore and clears it, so untouched wheels are never scored.
     */
    private boolean scroll;
    private boolean isEdit;

    /**
     * Copy of the highlighted cell's data taken before it was painted red. The next changeColor
     * puts it back on that cell to undo the highlight. onCardItemView replaces it with the freshly
     * scored data.
     */
    TableCellBean lastData;

    private TablePaintImpl mTablePaint;
    private SimplePaintImpl mSimplePaint;

    private Resources mResources;

    /**
     * Screen height in pixels, less 55dp, the status bar and the navigation bar. onUpdateView
     * scales it down into the card height.
     */
    private int realHeight;

    /**
     * Card height in pixels, computed in onUpdateView. Every cell height is height times a
     * BaseTableAdapter ratio divided by 10.
     */
    private int height;

    private int redColor, grayColor, tableColor;

    //点击位置
    private int mCellPostion;

    /**
     * mLastCellPostion is the adapter position of the previously highlighted cell, and 0 means
     * nothing was highlighted yet. mLastRow is that cell's player row.
     */
    private int mLastCellPostion, mLastRow;

    /**
     * Serial of the highlighted hole, counted from 1, with 0 before the first highlight. It tells
     * changeColor which table holds the previous cell.
     */
    private int mIndex = 0;

    /**
     * Set to the PlayerId of the tapped cell, or to MakePlayerId when onRecordTabView places the
     * first highlight.
     */
    private String playerId;

    /** 记分选手的ID集合，按比赛从SharedPreferences读取，没有保存时为null */
    private Set<String> recordingPlayerIds = null;

    /**
     * SharedPreferences file name. Each key is a MatchId and each value is a comma-separated list
     * of player ids.
     */
    private static final String PREF_RECORDING_PLAYERS = "record_measure_recording_players";

    private static final boolean DEBUG = false;

    /**
     * Read only in onCreateOptionsMenu. It is cleared in edit mode and by onError(-1).
     */
    private boolean isMenu = true;


    /**
     * 从球洞映射构建HoleData列表（按Serial顺序排列）
     *
     * @param holeMap 球洞Serial→Par的映射
     * @param startSerial 起始Serial（前9洞=1，后9洞=10）
     * @return 球洞列表
     */
    private ArrayList<ResultGroupPlayers.HoleData> buildHoleData(TreeMap<Integer, Integer> holeMap, int startSerial) {
        // Walks the TreeMap in ascending key order, so the list comes out sorted by Serial. A
        // Serial cannot repeat because it is the map key.
        ArrayList<ResultGroupPlayers.HoleData> holes = new ArrayList<>();

        for (Map.Entry<Integer, Integer> entry : holeMap.entrySet()) {
            ResultGroupPlayers.HoleData hole = new ResultGroupPlayers.HoleData();
            hole.Serial = entry.getKey();
            hole.Par = entry.getValue();
            // 生成球洞名称：A1-A9（前9洞），B1-B9（后9洞）
            int holeNumber = entry.getKey() - startSerial + 1;
            // Only a startSerial of 1 gives "A"; any other start gives "B". For example, key 12
            // with startSerial 10 gives 12 - 10 + 1 = 3, so the name is "B3".
            String prefix = (startSerial == 1) ? "A" : "B";
            hole.Name = prefix + holeNumber;
            holes.add(hole);
        }

        return holes;
    }

    /**
     * 加载记分选手ID集合：从SharedPreferences按比赛ID读取逗号分隔的ID
     */
    private void loadRecordingPlayerIds() {
        // Reset first, so a new intent whose match has nothing saved does not keep the previous
        // match's set.
        recordingPlayerIds = null;
        ResultGroupMatch match = (ResultGroupMatch) getIntent().getSerializableExtra(INTENT_KEY_MATCH);
        if (match == null || match.MatchId == null) {
            CommonUtils.logDebug("RecordCardA.loadRecordingPlayerIds: match或MatchId为空");
            return;
        }
        SharedPreferences prefs = getSharedPreferences(PREF_RECORDING_PLAYERS, MODE_PRIVATE);
        String matchId = match.MatchId;
        String saved = prefs.getString(matchId, null);
        CommonUtils.logDebug("RecordCardA.loadRecordingPlayerIds: matchId=" + matchId + ", saved=" + saved);
        if (saved != null && !saved.isEmpty()) {
            recordingPlayerIds = new HashSet<>();
            // Blank pieces are dropped. For example, a saved value of "12, 7,,9" becomes {"12",
            // "7", "9"}.
            for (String id : saved.split(",")) {
                id = id.trim();
                if (!id.isEmpty()) {
                    recordingPlayerIds.add(id);
                }
            }
            // A value with only commas or spaces is stored as null, so the presenter sees null
            // rather than an empty set.
            if (recordingPlayerIds.isEmpty()) {
                recordingPlayerIds = null;
            }
            CommonUtils.logDebug("RecordCardA.loadRecordingPlayerIds: 最终ids=" + (recordingPlayerIds != null ? recordingPlayerIds.toString() : "null"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole display, including the system bars, which is why both
        // bar heights are subtracted below.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int statusHeight = CommonUtils.getStatusBarHeight(this);
        int navHeight = CommonUtils.getNavigationBarHeight(this);
        CommonUtils.logDebug("nav是否显示 = " + CommonUtils.isNavigationBarShown(this));
        CommonUtils.logDebug(" height=" + metrics.heightPixels + ">>statusH=" + statusHeight + " navH=" + navHeight);
        // Example: heightPixels 2000, with dpToPx(55) returning 150, a status bar of 70 and a
        // navigation bar of 130, gives realHeight 2000 - 150 - 70 - 130 = 1650.
        realHeight = metrics.heightPixels - CommonUtils.dpToPx(55) - statusHeight - navHeight;
        setContentView(R.layout.activity_record_card_a);
        // Binds the wheels, containers and toolbar listener before the presenter is initialised
        // below, so view callbacks made from init find these fields set.
        prepareView();
        mTablePaint = new TablePaintImpl();
        mSimplePaint = new SimplePaintImpl();
        mResources = getResources();
        redColor = mResources.getColor(R.color.color_record_card_red);
        grayColor = mResources.getColor(R.color.color_record_card_gray);
        tableColor = mResources.getColor(R.color.color_record_card_table);
        // The ids are passed to the presenter before init so that init already works with this
        // match's recording players.
        loadRecordingPlayerIds();
        mPresenter.setRecordingPlayerIds(recordingPlayerIds);
        CommonUtils.logDebug("RecordCardA.onCreate: recordingPlayerIds=" + (recordingPlayerIds != null ? recordingPlayerIds.toString() : "null"));
        // This extra is read only for the debug log; the ids above were loaded from the same
        // extra.
        Serializable extra = getIntent().getSerializableExtra(INTENT_KEY_MATCH);
        if (extra instanceof ResultGroupMatch) {
            ResultGroupMatch match = (ResultGroupMatch) extra;
            CommonUtils.logDebug("RecordCardA.onCreate: Intent match MatchId=" + match.MatchId
                    + ", Players=" + (match.Players != null ? match.Players.size() : "null")
                    + ", isEdit=" + getIntent().getBooleanExtra(INTENT_KEY_EDIT, false));
        } else {
            CommonUtils.logDebug("RecordCardA.onCreate: Intent match extra=" + (extra != null ? extra.getClass().getName() : "null"));
        }
        mPresenter.init();
        // setDiff reads mPresenter.single, so it runs after init.
        setDiff();
    }

    private void onUpdateView() {

        // The ratios are static fields of BaseTableAdapter and the block below overwrites them, so
        // they are reset before each new sizing.
        BaseTableAdapter.resetRatios();

        // The card and the blank space share a total weight of 9. With four or more players the
        // card keeps all of it.
        float cardWeight = 9;

        //如果选手少于4个，则把空白处留空
        if (mPresenter.fakeSize < 4) {
            // The space weight is based on ratioWide before the rescale below. Example: fakeSize 2
            // and ratioWide 2 give (4 - 2) * 2 / 10 * 9 = 3.6, so cardWeight becomes 5.4.
            float spaceWeight = (4 - mPresenter.fakeSize) * BaseTableAdapter.ratioWide / 10 * 9;
            LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams) card_space.getLayoutParams();
            spaceParams.weight = spaceWeight;
            card_space.setLayoutParams(spaceParams);

            cardWeight = 9 - spaceWeight;
            LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) card_view.getLayoutParams();
            cardParams.weight = cardWeight;
            card_view.setLayoutParams(cardParams);

            CommonUtils.logDebug("空白区域：" + spaceWeight + " cardWeight=" + cardWeight);

            // Rescales the three ratios from one factor: 10 divided by the old weighted row sum.
            // Example: fakeSize 2 with old wide 2, standard 1 and compact 1.2 gives 10 / 6.2 ≈
            // 1.613. The new ratios are then standard 1.613, compact 1.935 and wide 3.145.
            float wight10 = 10f / (BaseTableAdapter.ratioWide * mPresenter.fakeSize + BaseTableAdapter.ratioStandard + BaseTableAdapter.ratioCompact);

            BaseTableAdapter.ratioStandard = wight10;
            BaseTableAdapter.ratioCompact = wight10 * 1.2f;
            BaseTableAdapter.ratioWide = wight10 * 1.95f;

            CommonUtils.logDebug("par weight=" + BaseTableAdapter.ratioStandard);
            CommonUtils.logDebug("HOLE_WEIGHT weight=" + BaseTableAdapter.ratioCompact);
            CommonUtils.logDebug("CELL_WEIGHT weight=" + BaseTableAdapter.ratioWide);
        }

        CommonUtils.logDebug("记分卡实际高度: " + realHeight * 6.5f / 10 * cardWeight / 10);
        // Example: realHeight 1650 with cardWeight 9 gives 1650 * 6.5 / 10 * 9 / 10 = 965.25,
        // which truncates to 965 px.
        height = (int) (realHeight * 6.5f / 10 * cardWeight / 10);

        // Inflated without a parent. Only card_right_ll and card_par are taken from it, and
        // onRecordTabViewTitle later attaches card_right_ll to card_layout.
        View view = LayoutInflater.from(this).inflate(R.layout.a_record_score, null, false);

        card_right_ll = (LinearLayout) view.findViewById(R.id.card_right_ll);
        card_right_ll.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dpToPx(80), LinearLayout.LayoutParams.WRAP_CONTENT));

        card_par = (SimpleTableView) view.findViewById(R.id.card_par);

        View ball = view.findViewById(R.id.card_ball);

        // Header heights follow height * ratio / 10. For example, height 965 with compact ratio
        // 1.2 gives 115.8, truncated to 115 px.
        ball.getLayoutParams().height = (int) (height * BaseTableAdapter.ratioCompact / 10);

        card_par.getLayoutParams().height = (int) (height * BaseTableAdapter.ratioStandard / 10);

        CommonUtils.logDebug("球洞高度 " + height * BaseTableAdapter.ratioCompact / 10);
        CommonUtils.logDebug("PAR高度 " + height * BaseTableAdapter.ratioStandard / 10);

        // These two par cells come from the activity layout, not from the inflated view, and get
        // the compact and standard heights.
        SimpleTableView par1 = (SimpleTableView) findViewById(R.id.list_par1);
        SimpleTableView par2 = (SimpleTableView) findViewById(R.id.list_par2);

        par1.getLayoutParams().height = (int) (height * BaseTableAdapter.ratioCompact / 10);

        par2.getLayoutParams().height = (int) (height * BaseTableAdapter.ratioStandard / 10);
    }

    /**
     * Static accessor, used by the delayed scroll in onRecordTabViewTitle to read the card's top.
     */
    public static LinearLayout getCardLayout(RecordCardA activity) {
        return activity.card_layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The recording player's group card gets the menu (setDiff stops it in single mode); toolbar item clicks
        // arrive through onMenuItemClick.
        if (isMenu && !mPresenter.single) {
            getMenuInflater().inflate(R.menu.record_card_menu, menu);
        }
        return true;
    }

    // 计分菜单响应
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.recor_record_card:
                viewScoreCard();
                break;
            case R.id.recor_reselect_lickung:
                // Clears the presenter's isUpdateBranch flag before the reselection screen opens.
                // The screen is given the current match and a null third argument.
                mPresenter.isUpdateBranch = false;
                ReSelectCourseActivity.start(this, mPresenter.getMatch(), null);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. title_user_iv is the icon shown by action()
        // in prepareView, and title_action_tv is the text button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_user_iv:
                shareScorecard();
                break;
            case R.id.title_action_tv:
                viewScoreCard();
                break;
        }
    }


    /**
     * 分享记分卡
     *
     * 使用ShareAndFeedBackActivity的纯分享模式
     */
    private void shareScorecard() {
        Intent shareIntent = new Intent(this, ShareAndFeedBackActivity.class);
        shareIntent.putExtra("share_only_mode", true);

        ResultGroupMatch match = (ResultGroupMatch) getIntent().getSerializableExtra(INTENT_KEY_MATCH);
        // Match mode needs a non-local match with more than one player; anything else, including a
        // missing extra, shares the single-player round. For example, a local match with three
        // players takes the personal branch.
        boolean isMatchMode = (match != null && !match.isLocal && match.Players != null && match.Players.size() > 1);

        if (!isMatchMode) {
            // Personal sharing reads the round from the HoleSingleRecordPresenter instance rather
            // than from this activity's presenter. A round with no score list ends with a toast
            // and no share.
            MatchScore mMatch = HoleSingleRecordPresenter.newInstance().getMatch();
            if (mMatch == null) {
                ToastUtils.showToastResId(this, R.string.score_share_no_card);
                return;
            }
            List<HoleScore> scoreCardList = mMatch.ScorecardList;
            if (scoreCardList == null || scoreCardList.isEmpty()) {
                ToastUtils.showToastResId(this, R.string.score_share_no_card);
                return;
            }
            // Share type 2 marks the personal round. The match branch below uses type 3 and passes
            // the whole match.
            shareIntent.putExtra("share_score_type", 2);

            // 传递比赛信息
            shareIntent.putExtra("personal_match_score", mMatch);
            // The match id is passed only when it is non-empty and does not contain the character
            // 年. Otherwise only the score object and, if present, the course name are sent.
            if (mMatch.Match != null && mMatch.Match.Id != null &&
                    !mMatch.Match.Id.isEmpty() && !mMatch.Match.Id.contains("年")) {
                shareIntent.putExtra("personal_match_id", mMatch.Match.Id);
            }
            if (mMatch.Match != null && mMatch.Match.courseName != null &&
                    !mMatch.Match.courseName.isEmpty()) {
                shareIntent.putExtra("personal_course_name", mMatch.Match.courseName);
            }
        } else {
            shareIntent.putExtra("share_score_type", 3);
            shareIntent.putExtra(INTENT_KEY_MATCH, match);
        }

        startActivity(shareIntent);
    }



    /**
     * 查看记分卡（比赛模式）
     *
     * 根据 matchId 和 currentPlayerId 获取记分卡数据并展示
     */
    private void viewScoreCard() {
        // Uses the presenter's match and player id, not the intent extra. Both must be present
        // before the request is sent.
        ResultGroupMatch match = mPresenter.getMatch();
        String currentPlayerId = mPresenter.getMyId();

        if (match == null || match.MatchId == null) {
            ToastUtils.showToastText(this, "比赛数据未加载");
            return;
        }

        if (currentPlayerId == null || currentPlayerId.isEmpty()) {
            ToastUtils.showToastText(this, "用户ID未加载");
            return;
        }

        // 显示加载对话框
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载记分卡...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // 参数: {currentPlayerId, matchId, ""}
        String[] params = {currentPlayerId, match.MatchId, ""};

        // The callback's thread is not assumed, so UI work is posted with runOnUiThread. Any
        // result that is not a ResultGroupMatch, null included, only shows the failure toast.
        MatchInfoRequest.getInstance().fetchMatchInfo(new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                runOnUiThread(() -> {
                    // 关闭加载对话框
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (result instanceof ResultGroupMatch) {
                        ResultGroupMatch resultMatch = (ResultGroupMatch) result;

                        // 打开 WatchCardA
                        Intent intent = new Intent(RecordCardA.this, WatchCardA.class);
                        intent.putExtra("match", resultMatch);
                        intent.putExtra("card", true); // 标记为记分卡模式
                        startActivity(intent);
                    } else {
                        ToastUtils.showToastText(RecordCardA.this, "加载记分卡失败");
                    }
                });
            }
        }, params);
    }

    /**
     * 打开竖屏记分卡Activity
     *
     * @param match 比赛数据
     */
    @Deprecated
    private void openScoreCardActivity(ResultGroupMatch match) {
        // Builds the extras for ScoreCardActivityPortrait from the match. It returns early when
        // there are no players.
        if (match == null || match.Players == null || match.Players.isEmpty()) {
            ToastUtils.showToastText(this, "暂无记分卡数据");
            return;
        }

        // 1. 解析 OutId 和 InId (Branch IDs)
        int outId = 0;
        int inId = 0;
        // Branch ids that are missing or not numeric stay 0. Every later branch check requires an
        // id above 0, so at 0 the check is skipped.
        try {
            if (match.OutBranchId != null && !match.OutBranchId.isEmpty()) {
                outId = Integer.parseInt(match.OutBranchId);
            }
            if (match.InBranchId != null && !match.InBranchId.isEmpty()) {
                inId = Integer.parseInt(match.InBranchId);
            }
        } catch (NumberFormatException e) {
            // 使用默认值 0
        }

        // 2. 构建 players 列表
        ArrayList<ResultGroupPlayers.PlayerData> players = new ArrayList<>();
        for (ResultGroupPlayer player : match.Players) {
            ResultGroupPlayers.PlayerData playerData = new ResultGroupPlayers.PlayerData();
            try {
                // A player id that is missing or not numeric becomes 0 instead of stopping the
                // loop.
                if (player.Id != null && !player.Id.isEmpty()) {
                    playerData.PlayerId = Integer.parseInt(player.Id);
                } else {
                    playerData.PlayerId = 0;
                }
            } catch (NumberFormatException e) {
                playerData.PlayerId = 0;
            }
            playerData.PlayerName = player.Name;
            playerData.HeadPic = player.Icon;
            players.add(playerData);
        }

        // 3. 构建 scorecardsMap
        // Key: 选手索引 (0, 1, 2, ...), Value: 该选手的记分卡列表
        HashMap<Integer, ArrayList<ResultGroupScores.ScorecardItem>> scorecardsMap = new HashMap<>();

        // Keys are positions in match.Players. A player with a null ScorecardList gets no entry,
        // so keys can have gaps.
        for (int i = 0; i < match.Players.size(); i++) {
            ResultGroupPlayer player = match.Players.get(i);
            if (player.ScorecardList == null) {
                continue;
            }

            // 预览前5洞的原始数据（用于调试）
            if (i == 0) {
                int previewCount = Math.min(player.ScorecardList.size(), 5);
                for (int j = 0; j < previewCount; j++) {
                    ResultGroupScore original = player.ScorecardList.get(j);
                }
            }

            ArrayList<ResultGroupScores.ScorecardItem> items = new ArrayList<>();
            for (ResultGroupScore score : player.ScorecardList) {
                ResultGroupScores.ScorecardItem item = new ResultGroupScores.ScorecardItem();

                // 基本信息
                int branchId = 0;
                try {
                    item.PlayerId = score.PlayerId != null && !score.PlayerId.isEmpty() ? Integer.parseInt(score.PlayerId) : 0;
                    item.MatchId = score.MatchId != null && !score.MatchId.isEmpty() ? Integer.parseInt(score.MatchId) : 0;
                    item.CourseId = score.CourseId != null && !score.CourseId.isEmpty() ? Integer.parseInt(score.CourseId) : 0;
                    branchId = score.BranchId != null && !score.BranchId.isEmpty() ? Integer.parseInt(score.BranchId) : 0;
                    item.BranchId = branchId;
                    item.FairwayId = score.FairwayId != null && !score.FairwayId.isEmpty() ? Integer.parseInt(score.FairwayId) : 0;
                } catch (NumberFormatException e) {
                    // ID 使用默认值 0
                }

                // 如果 BranchId 等于 inId 且 Serial <= 9，说明这是后9洞但存储的 Serial 是 1-9，需要转换为 10-18
                int serial = score.Serial;
                // Example: with inId 22, a record with BranchId "22" and Serial 3 is stored as
                // Serial 12.
                if (inId > 0 && branchId == inId && serial <= 9) {
                    serial = serial + 9;
                }
                item.Serial = serial;

                // TeeType is parsed outside any try block, so a non-numeric value throws
                // NumberFormatException out of this method.
                item.TeeType = score.TeeType != null ? Integer.parseInt(score.TeeType) : 0;
                item.Longitude = score.Longitude != null ? score.Longitude.floatValue() : 0f;
                item.Latitude = score.Latitude != null ? score.Latitude.floatValue() : 0f;

                // PAR信息
                item.Par = score.Par;

                // 成绩数据
                item.Score = score.Score;
                item.Putting = score.Putting;
                item.Penalty = score.Penalty;

                // 杆差信息
                item.DA = score.DA;

                items.add(item);
            }

            // 按 Serial 数字从小到大排序
            Collections.sort(items, (first, second) -> Integer.compare(first.Serial, second.Serial));

            scorecardsMap.put(i, items);
        }

        // 4. 提取前九洞和后九洞的球洞信息（Par值）
        // 依次从选手记分记录、match.holeList、BranchCacheHelper中获取，已有的值不覆盖
        TreeMap<Integer, Integer> outHolesMap = new TreeMap<>();
        TreeMap<Integer, Integer> inHolesMap = new TreeMap<>();

        // 策略1：从选手记分记录中提取Par
        for (ResultGroupPlayer player : match.Players) {
            if (player.ScorecardList == null) continue;
            for (ResultGroupScore score : player.ScorecardList) {
                int branchId = 0;
                try {
                    branchId = score.BranchId != null && !score.BranchId.isEmpty() ?
                               Integer.parseInt(score.BranchId) : 0;
                } catch (NumberFormatException e) {
                    continue;
                }

                // 计算正确的Serial（处理BranchId等于inId的情况）
                int correctSerial = score.Serial;
                if (inId > 0 && branchId == inId && correctSerial <= 9) {
                    correctSerial = correctSerial + 9;
                }

                // 根据BranchId分配到前九洞或后九洞
                if (branchId == outId && outId > 0) {
                    // 明确的OUT分支
                    if (!outHolesMap.containsKey(correctSerial)) {
                        outHolesMap.put(correctSerial, score.Par);
                    }
                } else if (branchId == inId && inId > 0) {
                    // 明确的IN分支
                    if (!inHolesMap.containsKey(correctSerial)) {
                        inHolesMap.put(correctSerial, score.Par);
                    }
                } else {
                    // BranchId无法判断时，根据Serial范围判断
                    if (correctSerial <= 9) {
                        if (!outHolesMap.containsKey(correctSerial)) {
                            outHolesMap.put(correctSerial, score.Par);
                        }
                    } else {
                        if (!inHolesMap.containsKey(correctSerial)) {
                            inHolesMap.put(correctSerial, score.Par);
                        }
                    }
                }
            }

            // 已从该选手获取到Par信息，停止搜索
            if (!outHolesMap.isEmpty() || !inHolesMap.isEmpty()) {
                break;
            }
        }

        // 策略2：从 match.holeList 补充球洞信息
        if (match.holeList != null) {
            for (Hole hole : match.holeList) {
                try {
                    int holeSerial = Integer.parseInt(hole.HoleSerial);
                    int holePar = Integer.parseInt(hole.HolePar);

                    if (holeSerial <= 9) {
                        if (!outHolesMap.containsKey(holeSerial)) {
                            outHolesMap.put(holeSerial, holePar);
                        }
                    } else {
                        if (!inHolesMap.containsKey(holeSerial)) {
                            inHolesMap.put(holeSerial, holePar);
                        }
                    }
                } catch (NumberFormatException e) {
                    // 忽略解析失败
                }
            }
        }

        // 策略3：用BranchCacheHelper补充仍缺失的球洞
        try {
            // The first returned branch is treated as the front nine and the second as the back
            // nine. Serials come from list position (i + 1 and i + 10), and a par that is not
            // numeric falls back to 4.
            List<Branch> branches = BranchCacheHelper.newInstance().getSelectBranchList(
                    match.CourseId, match.OutBranchId, match.InBranchId);

            if (branches != null) {
                // 处理Out分支
                if (branches.size() > 0 && branches.get(0).Hole != null) {
                    List<Hole> outHoles = branches.get(0).Hole;
                    for (int i = 0; i < outHoles.size(); i++) {
                        int holeSerial = i + 1;
                        if (!outHolesMap.containsKey(holeSerial)) {
                            try {
                                int holePar = Integer.parseInt(outHoles.get(i).HolePar);
                                outHolesMap.put(holeSerial, holePar);
                            } catch (NumberFormatException e) {
                                outHolesMap.put(holeSerial, 4); // 最后的默认值
                            }
                        }
                    }
                }

                // 处理In分支
                if (branches.size() > 1 && branches.get(1).Hole != null) {
                    List<Hole> inHoles = branches.get(1).Hole;
                    for (int i = 0; i < inHoles.size(); i++) {
                        int holeSerial = i + 10;
                        if (!inHolesMap.containsKey(holeSerial)) {
                            try {
                                int holePar = Integer.parseInt(inHoles.get(i).HolePar);
                                inHolesMap.put(holeSerial, holePar);
                            } catch (NumberFormatException e) {
                                inHolesMap.put(holeSerial, 4); // 最后的默认值
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // BranchCacheHelper 获取失败时忽略
        }

        // 5. 按 Serial 顺序构建前九洞和后九洞列表
        ArrayList<ResultGroupPlayers.HoleData> outHoles = buildHoleData(outHolesMap, 1);  // 前九洞
        ArrayList<ResultGroupPlayers.HoleData> inHoles = buildHoleData(inHolesMap, 10);   // 后九洞

        // 6. 构建 matchInfo Bundle
        Bundle matchInfo = new Bundle();
        matchInfo.putInt("OutId", outId);
        matchInfo.putInt("InId", inId);
        try {
            matchInfo.putInt("CourseId", match.CourseId != null && !match.CourseId.isEmpty() ?
                            Integer.parseInt(match.CourseId) : 0);
            matchInfo.putInt("MatchId", match.MatchId != null && !match.MatchId.isEmpty() ?
                            Integer.parseInt(match.MatchId) : 0);
        } catch (NumberFormatException e) {
            // 使用默认值 0
        }

        // 7. 启动 ScoreCardActivityPortrait
        Intent intent = new Intent(this, ScoreCardActivityPortrait.class);
        intent.putExtra("outHoles", outHoles);
        intent.putExtra("inHoles", inHoles);
        intent.putExtra("players", players);
        intent.putExtra("scorecardsMap", scorecardsMap);
        intent.putExtra("matchInfo", matchInfo);

        startActivity(intent);
    }

    @Override
    public HoleRecordPresenter createPresenter() {
        return new HoleRecordPresenter(this);
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void onWheelView(MarkAdapter markAdapter, StringWheelAdapter... adapter) {
        // The adapters must arrive in the order total, putts, penalties; fewer than three would
        // throw ArrayIndexOutOfBoundsException.
        wheel_total.setViewAdapter(adapter[0]);

        wheel_push.setViewAdapter(adapter[1]);

        wheel_punish.setViewAdapter(adapter[2]);

        wheel_py.setViewAdapter(markAdapter);
    }


    @Override
    public void onShowWheel(int total, int push, int punish, int py) {
        wheel_total.setCurrentItem(total);

        wheel_push.setCurrentItem(push);

        wheel_punish.setCurrentItem(punish);

        // A py of -1 hides the whole row and leaves wheel_py where it was.
        if (py == -1) {
            wheel_py_ll.setVisibility(View.GONE);

        } else {
            wheel_py_ll.setVisibility(View.VISIBLE);

            wheel_py.setCurrentItem(py);
        }
    }


    @Override
    public void onItemClick(TableCellBean data, int position) {
        CommonUtils.logDebug("当前球洞：" + data.Serial + "<< " + data.PlayerId);

        // Cells without a PlayerId, such as header or par cells, and cells with Serial 0 are
        // ignored.
        if (data.PlayerId == null) return;

        mCellPostion = position;

        if (data.Serial != 0) {

            // Tapping the cell that is already highlighted (same hole, same row) does nothing.
            if (mIndex != data.Serial || mLastRow != data.row) {
                //转换
                int index = mCellPostion - (data.row + 1) * 10;

                int index_8 = index - 10;

                int lastIndex = 0, lastIndex_8 = 0;

                // 等于0说明是第一次点击
                if (mLastCellPostion != 0) {

                    //上一次转换的位置
                    lastIndex = mLastCellPostion - (mLastRow + 1) * 10;

                    lastIndex_8 = lastIndex - 10;
                }

                CommonUtils.logDebug("当前位置：" + mCellPostion + " row=" + data.row + " data.Serial=" + data.Serial);
                CommonUtils.logDebug("上次点击位置：" + mLastCellPostion + " mLastRow=" + mLastRow + " mIndex=" + mIndex);

                // The hole's serial decides the table: 9 or less uses the front-nine table.
                if (data.Serial <= 9) {
                    changeColor(data, index, index_8, lastIndex, lastIndex_8, tablelayout1);
                } else {
                    changeColor(data, index, index_8, lastIndex, lastIndex_8, tablelayout2);
                }

                // doScore is called before doSelectedPlayer and current below, while the presenter
                // still holds the earlier selection.
                if (scroll) {
                    int total = wheel_total.getCurrentItem();
                    int push = wheel_push.getCurrentItem();
                    int punish = wheel_punish.getCurrentItem();
                    int py = wheel_py.getCurrentItem();
                    mPresenter.doScore(total, push, punish, py);
                    scroll = false;
                }

                // 切换了记分球员
                if (mLastRow != data.row) {

                    mPresenter.doSelectedPlayer(data.row);

                    if (!mPresenter.single) {
                        // Name cells sit at child row + 2. The new row turns white on red and the
                        // previous row goes back to black on the table colour.
                        SimpleTableView now = (SimpleTableView) card_left_ll.getChildAt(data.row + 2);
                        SimpleTableView last = (SimpleTableView) card_left_ll.getChildAt(mLastRow + 2);
                        now.setTextColor(Color.WHITE);
                        now.setBackground(redColor);

                        last.setTextColor(Color.BLACK);
                        last.setBackground(tableColor);
                    }
                }

                // The presenter takes a hole index counted from 0, so Serial 1 becomes 0.
                mPresenter.current(data.Serial - 1);

                // These values describe the new highlight, so the next changeColor knows which
                // cell and headers to restore.
                mLastRow = data.row;

                mLastCellPostion = mCellPostion;

                mIndex = data.Serial;

                playerId = data.PlayerId;
            }
        }
    }

    /**
     * The caller must have set mCellPostion to the new cell and must not yet have updated
     * mLastCellPostion, mIndex and lastData. The method repaints both cells and then stores the
     * new undo copy.
     */
    private void changeColor(TableCellBean data, int index, int index_8, int lastIndex, int lastIndex_8, XTableVerticalLayout tableLayout) {
        // onRecordTabView passes null data, so the cell's current data is read from the view at
        // mCellPostion.
        if (data == null) {
            if (tableLayout.getChildAt(mCellPostion) instanceof TableView) {
                data = ((TableView) tableLayout.getChildAt(mCellPostion)).getData();
            }
        }
        if (data == null) return;
        // The clone is taken before any colour is changed, so it records how the cell looked
        // unselected.
        TableCellBean last = data.clone();

        data.leftColor = Color.WHITE;
        data.rightColor = Color.WHITE;
        data.topTextColor = Color.WHITE;
        data.topBgColor = 0xFFEB5A49;
        data.check = 1;

        ((TableView) tableLayout.getChildAt(mCellPostion)).setAdapter(data);

        ((TableView) tableLayout.getChildAt(mCellPostion)).setBackground(redColor,false);

        ((SimpleTableView) tableLayout.getChildAt(index)).setBackground(redColor);
        ((SimpleTableView) tableLayout.getChildAt(index_8)).setBackground(redColor);

        // 等于0说明是第一次点击
        if (mLastCellPostion != 0) {
            // 恢复上次点击的单元格
            if (mIndex <= 9) {
                TableView cell = ((TableView) tablelayout1.getChildAt(mLastCellPostion));
                CommonUtils.logDebug("lastData>>>>>>>>> " + lastData.leftColor);

                mPresenter.updateOutCell(mLastCellPostion,lastData);
                cell.setAdapter(lastData);
                cell.setBackground(tableColor, false);
            } else {

                TableView cell = ((TableView) tablelayout2.getChildAt(mLastCellPostion));
                mPresenter.updateInCell(mLastCellPostion,lastData);
                cell.setAdapter(lastData);
                cell.setBackground(tableColor, false);
            }

            // 球洞变了，则把上次球洞的标题颜色去除
            if (mIndex != data.Serial) {

                CommonUtils.logDebug("位置 " + (mIndex == data.Serial));

                if (mIndex <= 9) {
                    ((SimpleTableView) tablelayout1.getChildAt(lastIndex)).setBackground(grayColor);
                    ((SimpleTableView) tablelayout1.getChildAt(lastIndex_8)).setBackground(grayColor);
                } else {
                    ((SimpleTableView) tablelayout2.getChildAt(lastIndex)).setBackground(grayColor);
                    ((SimpleTableView) tablelayout2.getChildAt(lastIndex_8)).setBackground(grayColor);
                }
            }
        }
        lastData = last;
    }

    @Override
    public void onHoleScore(int strokes) {

    }

    @Override
    public void onHoleView(HoleScoreAdapter stroke, HoleScoreAdapter puttInAdapter, String par, String hole) {
    }

    @Override
    public boolean isChecked(int position) {
        return false;
    }

    @Override
    public void onSelectedRecord(ResultGroupScore score, int holePar) {

    }

    @Override
    public void onSetHoleInf(Hole holeInf) {

    }

    @Override
    public void onScrollingStarted(MyWheelView wheel) {

    }

    @Override
    public void onScrollingFinished(MyWheelView wheel) {
        // The stroke wheel index is shifted by one to get the stroke count. The rule kept below is
        // putts + penalties + 1 < strokes.
        int total = wheel_total.getCurrentItem() + 1;

        int push = wheel_push.getCurrentItem();

        int punish = wheel_punish.getCurrentItem();

        int id = wheel.getId();

        switch (id) {
            case R.id.RecordWheelPivot:
                // 推杆数与罚杆数之和不能达到总杆数
                if (push + punish + 1 >= total) {
                    //回滚到可选的最大下标
                    punish = total - push - 2;
                    if (punish < 0) {
                        punish = 0;
                    }
                    wheel_punish.setCurrentItem(punish);
                }
                break;
            case R.id.RecordWheelPuts:
                int newPush;
                // Example: 4 strokes, 2 putts, 2 penalties gives 5 ≥ 4, and newPush = 1 ≥ 0, so
                // the putts stay at 2. Penalties reset to 0, giving 3 < 4. A negative newPush
                // moves the putts wheel to total - 1.
                if (push + punish + 1 >= total) {
                    newPush = total - push - 1;
                    if (newPush >= 0) {
                        //改变推杆数
                        wheel.setCurrentItem(push);
                    } else {
                        //改变推杆数
                        wheel.setCurrentItem(total - 1);
                    }

                    //改变惩罚数
                    wheel_punish.setCurrentItem(0);
                }
                break;
            case R.id.RecordWheelTotal:
                // Changing the stroke wheel into conflict resets both putts and penalties to 0.
                if (push + punish + 1 >= total) {
                    //改变推杆数
                    wheel_push.setCurrentItem(0);

                    //改变惩罚数
                    wheel_punish.setCurrentItem(0);
                }
                break;
        }

        // Marks the wheel values as pending, so the next cell switch commits them.
        scroll = true;

        // Sends the raw wheel indexes, with strokes still counted from 0, and the highlighted
        // position to the presenter.
        mPresenter.updateCell(wheel_total.getCurrentItem(), wheel_push.getCurrentItem(), wheel_punish.getCurrentItem(), wheel_py.getCurrentItem(), mCellPostion);
    }

    /**
     * 准备页面
     */
    public void prepareView() {

        // Without the extra this is true.
        hasMap = getIntent().getBooleanExtra("HasMap", true);

        // The assignment inside the condition sets isEdit. Edit mode skips the buttons and only
        // turns off the menu.
        if (!(isEdit = getIntent().getBooleanExtra(INTENT_KEY_EDIT, false))) {

            if (hasMap) {

                backWord(R.string.res_forget_pwd);
            }

            ResultGroupMatch tempMatch = (ResultGroupMatch) getIntent().getSerializableExtra(INTENT_KEY_MATCH);
            // Single recording means no match, a local match, or exactly one player. Only when it
            // is not single does the text button with the contact icon appear.
            boolean isSingleRecord = (tempMatch == null || tempMatch.isLocal || (tempMatch.Players != null && tempMatch.Players.size() == 1));

            // 非单人记分时显示带图标的文字按钮
            if (!isSingleRecord) {
                actionWord(R.string.pick_record_title_2, this);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_perm_contact_calendar);
                // The 20dp icon size is truncated to pixels; for example, density 3 gives 60 px.
                int iconSize = (int) (20 * getResources().getDisplayMetrics().density);
                drawable.setBounds(0, 0, iconSize, iconSize);
                action_tv.setCompoundDrawables(drawable, null, null, null);
                action_tv.setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
            }
            // 显示bag图标（分享按钮）
            action(R.drawable.selector_bag, this);
            // 调整文字按钮，给bag图标留出位置
            if (action_tv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                // Moves the text button to the left of the action icon (title_user_iv), which action() has just
                // shown. Adding 0.5f rounds dp to the nearest pixel, e.g. 6dp at density 2.75
                // gives 17 px.
                RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) action_tv.getLayoutParams();

                // 清除原有的右边约束，重新添加到title_user_iv的左边
                textParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textParams.addRule(RelativeLayout.LEFT_OF, R.id.title_user_iv);

                // 添加6dp的右边距，拉大与bag图标的距离
                float density = getResources().getDisplayMetrics().density;
                int marginRight = (int) (6 * density + 0.5f); // 6dp转换为px
                textParams.rightMargin = marginRight;

                // 调整title_user_iv的右边距为10dp
                if (action_btn.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) action_btn.getLayoutParams();
                    // The share icon's right margin becomes 10dp, rounded like the 6dp margin
                    // above.
                    ivParams.rightMargin = (int) (10 * density + 0.5f); // 10dp转换为px
                }

                action_tv.setLayoutParams(textParams);
            }

        } else {
            isMenu = false;
        }

        title(R.string.game_record_title);

        // 设置toolbar菜单点击监听
        toolbar.setOnMenuItemClickListener(this);

        card_view = findViewById(R.id.card_view);
        card_left_ll = findViewById(R.id.card_left_ll);
        card_layout = findViewById(R.id.card_layout);


        card_space = findViewById(R.id.card_space);

        card_bot = findViewById(R.id.card_bot);

        card_scroll_layout = findViewById(R.id.card_scroll_layout);


        wheel_total = (MyWheelView) findViewById(R.id.RecordWheelTotal);
        wheel_push = (MyWheelView) findViewById(R.id.RecordWheelPuts);
        wheel_punish = (MyWheelView) findViewById(R.id.RecordWheelPivot);
        wheel_py = (MyWheelView) findViewById(R.id.RecordWheelPower);
        wheel_py_ll = (LinearLayout) findViewById(R.id.record_py_ll);

        // Only the three numeric wheels show three rows; wheel_py keeps its own setting. All four
        // wheels still report scrolling to this activity.
        wheel_total.setVisibleItems(3);
        wheel_push.setVisibleItems(3);
        wheel_punish.setVisibleItems(3);


        wheel_total.addScrollingListener(this);
        wheel_push.addScrollingListener(this);
        wheel_punish.addScrollingListener(this);
        wheel_py.addScrollingListener(this);
    }


    private void setDiff() {
        if (mPresenter.single) {
            // In single mode the text button ends the match, and the toolbar listener is removed
            // so menu clicks are no longer handled here.
            actionWord(R.string.score_part_5, v -> mPresenter.endMatch());
            toolbar.setOnMenuItemClickListener(null);
        }
    }

    @Override
    public void onTabSelectView(int position) {
    }

    @Override
    public void onError(int type) {
        // Type -1 brings back the text button for the match card and stops the menu from being
        // inflated.
        if (type == -1) {
            actionWord(R.string.pick_record_title_2, this);
            isMenu = false;
        }
    }

    @Override
    public void onFail(int type) {

    }

    @Override
    public void onCloseQuick() {
    }

    @Override
    public void onCardView(List<TableCellBean> list) {

        // The first call sizes the layout through onUpdateView before building table one, because
        // the table needs height. The next call builds table two with the same height.
        if (flag == 0) {

            onUpdateView();

            tablelayout1 = createTableLayout();
            mTableAdapter1 = new TableAdapter(this, list, 10, 10, height, mSimplePaint, mTablePaint);
            mTableAdapter1.setOnItemClickListener(this);
            tablelayout1.setAdapter(mTableAdapter1);

            flag = 1;
            card_par.data("36");
        } else {
            tablelayout2 = createTableLayout();
            mTableAdapter2 = new TableAdapter(this, list, 10, 10, height, mSimplePaint, mTablePaint);
            mTableAdapter2.setOnItemClickListener(this);
            tablelayout2.setAdapter(mTableAdapter2);

            flag = 2;
            card_par.data("72");
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonUtils.logDebug("RecordCardA.onNewIntent: 被调用");
        // setIntent must come first, so loadRecordingPlayerIds reads the new intent's match before
        // the presenter filters again.
        setIntent(intent);
        loadRecordingPlayerIds();
        mPresenter.setRecordingPlayerIds(recordingPlayerIds);
        CommonUtils.logDebug("RecordCardA.onNewIntent: recordingPlayerIds=" + (recordingPlayerIds != null ? recordingPlayerIds.toString() : "null"));
        mPresenter.refreshFilter();
    }

    @Override
    public void onRecordTabViewTitle(ResultGroupMatch tempMatch) {
        // Rebuilds card_layout in the order front table, back table if built, then the totals
        // column. The flag reset lets a later onCardView start again from table one.
        card_layout.removeAllViews();

        card_layout.addView(tablelayout1, 0);

        if (tablelayout2 != null && flag == 2) {
            card_layout.addView(tablelayout2, 1);
        }
        flag = 0;

        card_layout.addView(card_right_ll, card_layout.getChildCount());

        CommonUtils.logDebug("滑动：" + tempMatch.scrollX + card_layout.getWidth() + "---" + card_scroll_layout.getWidth());

        // A scrollX of 0 skips scrolling. Otherwise the smooth scroll is posted 100 ms later so it
        // runs after the newly added children are laid out.
        if (tempMatch.scrollX != 0) {

            card_scroll_layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    card_scroll_layout.smoothScrollTo(tempMatch.scrollX, getCardLayout(RecordCardA.this).getTop());
                }
            }, 100);
        }
    }

    @Override
    public void onRecordTabView(ResultGroupMatch tempMatch, int currentItem) {
        //填充左侧选手列表和右侧合计列表

        if (mTableAdapter1 != null) {
            // Position 29 is column 9 of player row 0, and each later player is 10 positions
            // further. For example, the third player reads position 49 in each table.
            int tableSerial = 29;

            for (int i = 0; i < mPresenter.fakeSize; i++) {
                try {
                    ResultGroupPlayer player = tempMatch.Players.get(i);

                    SimpleTableView left = createTableView(player.Name, tableColor, Color.BLACK, 16);
                    card_left_ll.addView(left);

                    int total = 0, putting = 0, penalty = 0;
                    // The front-nine and back-nine values are added together; an empty value adds
                    // nothing. A total of 0 is shown as an empty cell.
                    TableCellBean cellData = (TableCellBean) mTableAdapter1.getItem(tableSerial);
                    if (!TextUtils.isEmpty(cellData.value)) {
                        total += Integer.parseInt(cellData.value);
                        putting += cellData.Putting;
                        penalty += cellData.Penalty;
                    }

                    if (mTableAdapter2 != null) {
                        cellData = (TableCellBean) mTableAdapter2.getItem(tableSerial);
                        if (!TextUtils.isEmpty(cellData.value)) {
                            total += Integer.parseInt(cellData.value);
                            putting += cellData.Putting;
                            penalty += cellData.Penalty;
                        }
                    }

                    TableView right = createLeftRightTextView(total == 0 ? "" : String.valueOf(total), 0xFF716D65, Color.WHITE, 18);
                    TableCellBean data = new TableCellBean();
                    data.id = player.Id;
                    data.Putting = putting;
                    data.Penalty = penalty;
                    data.type = 4;
                    right.setAdapter(data);
                    ((LeftRightTextView)right).setLeftRightTextSize(15);
                    card_right_ll.addView(right);

                    tableSerial += 10;
                } catch (Exception e) {

                    SimpleTableView left = createTableView("", tableColor, Color.BLACK, 16);
                    card_left_ll.addView(left);

                    SimpleTableView right = createTableView("", 0xFF716D65, Color.WHITE, 18);
                    card_right_ll.addView(right);
                }
            }
        }

        int index = tempMatch.index;

        int temIndex = 10, temIndex_8 = 0;

        // index counts holes from 0. Example: index 12 gives column 12 % 9 = 3 and header 13, and
        // with recordIndex 1 the position is 13 + 20 = 33. An index equal to holeSize keeps column
        // 0.
        if (index != mPresenter.holeSize) {

            if (index >= 9) {
                temIndex_8 = index % 9;
            } else {
                temIndex_8 = index;
            }
            temIndex = temIndex_8 + 10;
        }

        int position = temIndex + (tempMatch.recordIndex + 1) * 10;

        CommonUtils.logDebug("选择的人：" + position);

        mCellPostion = position;

        // 判断是第一页还是第二页
        if (index < 9) {

            changeColor(null, temIndex, temIndex_8, 0, 0, tablelayout1);
        } else {
            changeColor(null, temIndex, temIndex_8, 0, 0, tablelayout2);
        }

        // The recording player's name starts highlighted, and mLastRow then tracks recordIndex so
        // onItemClick can move the highlight.
        if (!mPresenter.single) {
            SimpleTableView now = (SimpleTableView) card_left_ll.getChildAt(tempMatch.recordIndex + 2);
            now.setTextColor(Color.WHITE);
            now.setBackground(redColor);
        }

        // mIndex becomes the serial counted from 1, matching what onItemClick stores.
        mLastRow = tempMatch.recordIndex;

        mLastCellPostion = mCellPostion;

        mIndex = index + 1;

        playerId = tempMatch.MakePlayerId;
    }

    @Override
    public void onFinishAlertFail() {
        // The dialog is shown only while the activity is alive, because a dialog on a finishing or
        // destroyed activity window fails to attach.
        if (!isFinishing() && !isDestroyed()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_score_upload_failed)
                    .setMessage(R.string.score_send_all)
                    .setCancelable(true)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onFinishAlert(String result) {
        if (!isFinishing() && !isDestroyed()) {
            // The dialog cannot be dismissed without a choice: cancel calls mPresenter.cancel and
            // confirm calls mPresenter.over.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.score_part_5)
                    .setMessage(result)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.cancel();
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mPresenter.over();
                }
            }).show();
        }
    }

    // 返回
    public void back() {
        CommonUtils.logDebug("RecordCardA.back: isEdit=" + isEdit);
        // In edit mode, whether the current hole was uploaded as changed becomes the round's
        // modified flag. The round is converted by RoundSaver and posted as a MatchScoreHolder.
        if (isEdit) {
            boolean isChangeClick = mPresenter.uploadCurrentHoleIfAltered();
            MatchScore tempMatchScore = new RoundSaver(this).toMatchScore(mPresenter.getMatch());
            tempMatchScore.modified = isChangeClick;
            MatchScoreHolder holder = new MatchScoreHolder(tempMatchScore);
            EventBus.getDefault().post(holder);

        } else {
            CommonUtils.logDebug("滑动距离：" + card_scroll_layout.getScrollX());
            // Otherwise the card's horizontal scroll is cached. With hasMap the caller gets
            // RESULT_OK plus the remaining holes and the match; without it the single-record
            // presenter is destroyed. finish() runs in every case.
            mPresenter.cache(card_scroll_layout.getScrollX());
            if (hasMap) {
                Intent intent = getIntent();
                intent.putExtra("result", mPresenter.getRemainHole());
                intent.putExtra("match", mPresenter.getMatch());

                setResult(RESULT_OK, intent);
            } else {
                HoleSingleRecordPresenter.newInstance().destory();
            }
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }


    private void changeValue(XTableVerticalLayout tableLayout, int index) {
    }

    @Override
    public void onCardItemView(TableCellBean data, int index) {
        // Stores the new data as the undo copy, so moving the highlight later writes this updated
        // cell back instead of the older clone.
        lastData = data;
        CommonUtils.logDebug("滚动时的成绩 " + data.leftColor + "<<" + data.Serial);

        if (data.Serial <= 9) {
            ((TableView) tablelayout1.getChildAt(mCellPostion)).setAdapter(data, true);
            changeValue(tablelayout1, index);
        } else {
            ((TableView) tablelayout2.getChildAt(mCellPostion)).setAdapter(data, true);
            changeValue(tablelayout2, index);
        }
    }

    /**
     * Builds a side-column cell with the same wide-row height, height * ratioWide / 10, so it
     * lines up with a player row.
     */
    private SimpleTableView createTableView(String value, int bgColor, int textColor, int textSize) {
        SimpleTableView tableView = new SimpleTableView(this);

        tableView.setUpPaint(mSimplePaint);

        CommonUtils.logDebug("单元格" + height * BaseTableAdapter.ratioWide / 10);

        tableView.setHeight((int) (height * BaseTableAdapter.ratioWide / 10));

        tableView.setTextSize(textSize);

        tableView.setBackground(bgColor);

        tableView.setTextColor(textColor);

        tableView.data(value);

        return tableView;
    }

    /**
     * Same as createTableView but builds a LeftRightTextView, which the caller sets to a smaller
     * side-text size.
     */
    private SimpleTableView createLeftRightTextView(String value, int bgColor, int textColor, int textSize) {
        LeftRightTextView tableView = new LeftRightTextView(this);

        tableView.setUpPaint(mSimplePaint);

        tableView.setHeight((int) (height * BaseTableAdapter.ratioWide / 10));

        tableView.setTextSize(textSize);

        tableView.setBackground(bgColor);

        tableView.setTextColor(textColor);

        tableView.data(value);

        return tableView;
    }

    /**
     * 创建layout布局
     *
     * @return XTableVerticalLayout
     */
    private XTableVerticalLayout createTableLayout() {
        // Uses LinearLayout wrap-content params because these tables are added to card_layout.
        XTableVerticalLayout tablelayout = new XTableVerticalLayout(this);
        tablelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tablelayout;
    }

}
