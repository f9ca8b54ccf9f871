/*
 * Drives the match setup screen: the player picks a course, one or two hole branches, a tee
 * colour, a date and optional companions, then starts play. onCreate reads the launch intent,
 * which may carry an unfinished group match to resume, binds the views and requests the course's
 * branch list. The branch list response fills the grid and selects a resumed match's branches
 * again. Companion management gets a server match id on first use and keeps additionalPlayers in
 * step with server results, refreshed through EventBus. Starting play either registers the group
 * match with the server and opens a play screen chosen by the map and tracking flags, or hands
 * over to SingleMatchHelper when there is no match id or no companion.
 */
package com.caldelio.helper.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.playball.BranchAdapter;
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.bean.RequestBeginMatch;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.main.courseInfo.CourseInfoActivity;
import com.caldelio.helper.match.searchCourse.SelectCourseActivity;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.play.card.RecordCardA;
import com.caldelio.helper.play.card.TeeType;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.utils.VipStatus;
import com.caldelio.helper.view.CustomDialog;
import com.caldelio.helper.view.smrv.SwipeMenuRecyclerView;

import app.match.SingleMatchHelper;
import app.match.MatchView;

import app.adapter.PlayerAdapter;
import app.api.BeginMatchRequest;
import app.api.MatchIdRequest;
import app.api.MatchInfoRequest;
import app.api.PlayersListRequest;
import app.api.RemovePlayerTask;
import app.callback2.LoadingOverListener;
import app.transform.CircleCropTransform;
import com.bumptech.glide.Glide;
import app.calendar.MonthTitleFormatter;
import app.util.ActionRegistry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 比赛设置页面：选择球场、球洞、发球台和同行者
 */
public class MatchInfoA extends BaseA implements AdapterView.OnItemClickListener, MatchView {

    /**
     * Display pattern for dateText. Dates are converted to yyyyMMdd when sent to the server, and
     * converted back from yyyyMMdd when a resumed match supplies statTime.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Event-log code sent on every branch grid tap.
     */
    private static final String ITEM_CLICK_ACTION = "2012.1.2";
    /**
     * Name of the private SharedPreferences file that onCreate opens into prefs.
     */
    private static final String PERF_MODIFY_UNFINISHED = "modifyFileName";
    /**
     * Boolean flag in prefs. loadUnfinishedMatches sets it true when the server list has more than
     * one entry. The begin-match click sets it true when a resumed match's course was changed.
     */
    private static final String UNFINISHED_CHANGED_KEY = "unfinished_matches_changed";
    /**
     * Event-log code sent each time the add-companion row is tapped, before the course and branch
     * checks run.
     */
    private static final String NEW_MATCH_ACTION = "2012.10.01";

    /**
     * VIP banner and its divider, always shown or hidden together by updateVipVisibility.
     */
    public View vipBanner;
    public View vipDivider;
    /**
     * Read from the cached main page in onCreate, cleared when the hole list request fails with
     * ERR.23, and set true by VipUpdateEvent.
     */
    public boolean vipLoaded;

    /**
     * Built lazily by showVipDialog on first use and reused for every later show.
     */
    public CustomDialog vipDialog;
    /**
     * Taken from the HasMap field of the last hole list response, where 1 means true. It chooses
     * the play screen in beginMatch and is reported through MatchView.
     */
    public boolean hasMap;

    //选中的球洞
    public List<Branch> selectedBranches = new ArrayList<>();
    //同行者
    public List<Players> additionalPlayers = new ArrayList<>();

    /**
     * Handles the single-player path and receives every activity result. It is created last in
     * onCreate and released in onDestroy.
     */
    public SingleMatchHelper helper;
    /**
     * Server id of the group match, null until createNewMatch gets one or a resumed match supplies
     * it. The begin click calls beginMatch only when this is set and at least one companion
     * exists.
     */
    public String matchId;
    /**
     * Created anew for each hole list response that carries at least one branch.
     */
    public BranchAdapter branchAdapter;
    /**
     * Created on the first refreshPlayerList call that has companions; later calls only notify it.
     */
    public PlayerAdapter playerAdapter;
    /**
     * Built in onCreate from datePattern before initViews runs, because initViews needs it to
     * format today's date.
     */
    public SimpleDateFormat dateFormat;
    public String datePattern = DATE_PATTERN;

    /**
     * The current user's tee, BLUE until a radio button changes it. Companions carry their own
     * teeType instead.
     */
    public TeeType teeType = TeeType.BLUE;

    public TextView courseNameText;
    public TextView dateText;
    public MaterialCalendarView calendarView;
    public ImageView avatarView;
    public View courseInfoButton;
    public GridView branchGrid;
    public ImageView branchArrow;

    /**
     * Tracking flag from the isTrack intent extra. Together with hasMap it selects the fairway
     * screen.
     */
    public boolean isTrack;

    /**
     * Unfinished group match passed in the match extra, null for a new setup. When set, it
     * supplies matchId, statTime, the course and the companions, and its branches are selected
     * again once the hole list loads.
     */
    public ResultGroupMatch groupMatch;
    public String statTime;
    /**
     * From the scoring_type extra, default 0. Companions are offered only for 0 or 2.
     */
    public int scoringType;

    /**
     * Current course. It starts from the player's stored course, is replaced by a resumed match's
     * course and by setCourse, and gains HtmlUrl and location names from the hole list response.
     */
    public NearCourse course;
    /**
     * Branches of the current course as returned by the server, null until the first successful
     * response that carries branches.
     */
    public List<Branch> holeBranches;
    public View addPlayerButton;
    public SwipeMenuRecyclerView playerList;
    public Dialog calendarDialog;
    public LinearLayout branchLayout;
    public SharedPreferences prefs;
    /**
     * Guards the write of UNFINISHED_CHANGED_KEY in loadUnfinishedMatches, so the write happens at
     * most once per screen instance. It starts false and is never read back from prefs.
     */
    public boolean unfinishedChanged;

    /**
     * 打开添加同行者页面
     */
    public final void startAddPlayer() {
        // Opens the add-companion page for the current match. num is one more than the companion
        // count, so two companions give 3. matchId must already be set; the add-player click
        // ensures this.
        Intent intent = new Intent(this, AddPlayerA.class);
        intent.putExtra("match_id", matchId);
        intent.putExtra("num", additionalPlayers.size() + 1);
        startActivity(intent);
    }

    @Override
    public List<Branch> getBranchList() {
        return selectedBranches;
    }

    @Override
    public int getTeeType() {
        // Reports the code of the user's own tee only, not the companions' tees.
        return teeType.getCode();
    }

    @Override
    public int getScoringType() {
        return scoringType;
    }

    @Override
    public View getTrackTipView() {
        return findViewById(R.id.parent);
    }

    @Override
    public NearCourse getNearCourse() {
        return course;
    }

    /**
     * 读取球洞列表
     */
    public final void loadHoleList() {
        Logger.errorLong("voolog", "getHoleList");
        // This progress dialog is closed again in the callback's onFinish.
        showProgressDialog(R.string.dialog_progress_remind);
        // Selections are dropped before every request, so a reload after a course change or VIP
        // upgrade starts with nothing chosen. A resumed match's branches are added back in
        // onSuccess.
        selectedBranches.clear();
        ViperAction.getInstance().getHoleList(new NetworkCallback<ResultBranchList>() {
            @Override
            public void onError(String s) {
                // Only an error message containing ERR.23 is acted on: the VIP banner is shown
                // again and the upgrade dialog opens. Any other error leaves the screen as it is.
                if (s.contains("ERR.23")) {
                    vipLoaded = false;
                    updateVipVisibility();
                    showVipDialog();
                }
            }

            @Override
            public void onSuccess(ResultBranchList result) {
                // Copies the detail URL and location names onto the current course, so
                // updateCourseInfoVisibility can decide whether to show the info button.
                course.HtmlUrl = result.HtmlUrl;
                course.CountryName = result.CountryName;
                course.ProvinceName = result.ProvinceName;
                course.CityName = result.CityName;
                // Caches the course's Relation and Interval values by course id. The branch list
                // and clubs are cached separately below.
                BranchCacheHelper.newInstance().putPressureConfig(result.courseId, result.Relation, result.Interval);
                updateCourseInfoVisibility();
                hasMap = result.HasMap == 1;
                // The grid is filled only when at least one branch arrives. With none,
                // holeBranches keeps its earlier value and the grid is not touched.
                if (result.Holes != null && result.Holes.size() >= 1) {
                    branchGrid.setVisibility(View.VISIBLE);
                    // The cache copy carries only Result and Holes from the response, and the
                    // clubs are copied into their own list.
                    ResultBranchList cacheBranchList = new ResultBranchList();
                    cacheBranchList.Result = result.Result;
                    cacheBranchList.Holes = result.Holes;
                    ArrayList<Clubs> clubs = new ArrayList<>(result.Clubs.size());
                    clubs.addAll(result.Clubs);
                    BranchCacheHelper.newInstance().writeLocalBranch(cacheBranchList, clubs, result.courseId);
                    holeBranches = result.Holes;
                    // A single branch gets one column; two or more branches are laid out in two
                    // columns.
                    if (holeBranches.size() < 2) {
                        branchGrid.setNumColumns(1);
                    } else {
                        branchGrid.setNumColumns(2);
                    }
                    branchAdapter = new BranchAdapter(MatchInfoA.this, holeBranches);
                    branchGrid.setAdapter(branchAdapter);
                }
                // When resuming a group match, its out and in branches are selected again by id,
                // out branch first, then in branch.
                if (groupMatch != null && holeBranches != null) {
                    // Branches are matched in server order. If the in branch is listed first, the
                    // list becomes [in, out], and the swap below turns it into [out, in].
                    for (int i = 0; i < holeBranches.size(); i++) {
                        Branch branch = holeBranches.get(i);
                        if (branch.BranchId.equals(groupMatch.OutBranchId) ||
                                branch.BranchId.equals(groupMatch.InBranchId)) {
                            branch.isSelect = true;
                            selectedBranches.add(branch);
                            branchAdapter.notifyDataSetChanged();
                        }
                    }
                    if (selectedBranches.size() == 2 && selectedBranches.get(0).BranchId.equals(groupMatch.InBranchId)) {
                        Collections.swap(selectedBranches, 0, 1);
                    }
                    // type mirrors list position: 0 for the out branch and 1 for the in branch,
                    // the same rule onItemClick keeps.
                    for (int i = 0; i < selectedBranches.size(); i++) {
                        selectedBranches.get(i).type = i;
                    }
                    branchAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id, course.CourseId);
    }

    /**
     * 创建新比赛
     */
    public final void createNewMatch() {
        // Asks the server for a new match id for the chosen course and branches. The in-branch id
        // and name are sent as empty strings when only one branch is chosen. At least one branch
        // must be selected, which the add-player click checks first.
        MatchIdRequest.getInstance().getMessage(MatchInfoA.this, new LoadingOverListener() {

            @Override
            public void loadingOver(Object obj) {
                if (obj instanceof String) {
                    // A String result is taken as the new match id, and the add-companion page
                    // opens at once. Any other result leaves matchId null, so the next tap asks
                    // the server again.
                    matchId = obj.toString();
                    if (matchId != null) {
                        startAddPlayer();
                    }
                }
            }
        }, mPlayer.Id, course.CourseId, course.CourseName,
                selectedBranches.get(0).BranchId, selectedBranches.get(0).BranchName,
                selectedBranches.size() == 2 ? selectedBranches.get(1).BranchId : "",
                selectedBranches.size() == 2 ? selectedBranches.get(1).BranchName : "", "1");
    }

    /**
     * 读取未完成的比赛的信息
     */
    public final void loadUnfinishedMatches() {
        // Reloads the current match's player list from the server. It runs when a
        // MatchRefreshEvent arrives.
        PlayersListRequest.getInstance().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                if (obj instanceof List) {
                    List list = (List) obj;
                    // More than one entry means at least one companion besides the first entry.
                    // The flag is then set in memory and written with apply, at most once per
                    // screen.
                    if (!unfinishedChanged && list.size() > 1) {
                        unfinishedChanged = true;
                        prefs.edit().putBoolean(UNFINISHED_CHANGED_KEY, true).apply();
                    }
                    additionalPlayers.clear();
                    // The first entry is dropped before the rest become companions, in the same
                    // way getIntentData skips index 0 of a resumed match.
                    list.remove(0);
                    additionalPlayers.addAll(list);
                    refreshPlayerList();
                }
            }
        }, matchId, mPlayer.Id);
    }

    /**
     * Shows the companion list only when it is non-empty. It uses playerList and addPlayerButton,
     * which initViews binds only for scoringType 0 or 2. additionalPlayers is changed in place
     * throughout this class and never reassigned, so the adapter built once keeps being refreshed
     * by notifyDataSetChanged.
     */
    public void refreshPlayerList() {
        if (additionalPlayers == null || additionalPlayers.size() <= 0) {
            playerList.setVisibility(View.GONE);
        } else {

            playerList.setVisibility(View.VISIBLE);
            if (playerAdapter == null) {
                playerAdapter = new PlayerAdapter(this, additionalPlayers);
                playerList.setAdapter(playerAdapter);
                playerAdapter.setListener(new PlayerAdapter.OnPlayerDeleteListener() {
                    @Override
                    public void onDeletePlayer(int position) {
                        // Deletion goes through the server first; see deletePlayer.
                        deletePlayer(position);
                    }
                });
            } else {
                playerAdapter.notifyDataSetChanged();
            }
            // Three companions is the limit here, so the add row hides at three and shows again
            // once one is removed.
            if (additionalPlayers.size() == 3) {
                addPlayerButton.setVisibility(View.GONE);
            } else {
                addPlayerButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isTrace() {

        return isTrack;
    }

    @Override
    public boolean hasMap() {
        return hasMap;
    }

    /**
     * Loads the user's avatar cropped to a circle, with the default picture as placeholder and no
     * fade animation. Nothing is loaded when the player or the icon is missing.
     */
    public final void loadAvatar() {
        if (mPlayer != null && mPlayer.Icon != null) {
            final String url = AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + mPlayer.Icon;
            Glide.with(this)
                    .load(url)
                    .transform(new CircleCropTransform(this))
                    .placeholder(R.drawable.default_user) // 占位
                    .dontAnimate()
                    .into(avatarView);
        }
    }

    /**
     * Applies a course chosen in SelectCourseActivity; null is ignored. The old branch list is
     * emptied and the grid refreshed first, so stale branches vanish while the new list loads.
     * courseChanged is set so that starting a resumed match marks the unfinished match as changed.
     */
    public void setCourse(NearCourse course) {
        if (course != null) {
            if (holeBranches != null) {

                holeBranches.clear();
                branchAdapter.notifyDataSetChanged();
            }
            this.course = course;
            courseNameText.setText(course.CourseName);
            updateCourseInfoVisibility();
            courseChanged=true;

            loadHoleList();

        }
    }

    /**
     * Reads the launch extras and must run before initViews, which displays statTime, the course
     * and the companions set here. For a resumed match, the course is rebuilt from the match's
     * course name and id, and the companions come from the match's player list.
     */
    public final void getIntentData() {
        Intent intent = getIntent();
        isTrack= intent.getBooleanExtra("isTrack", false);
        scoringType = getIntent().getIntExtra("scoring_type", 0);
        groupMatch = (ResultGroupMatch) getIntent().getSerializableExtra("match");
        if (groupMatch != null) {
            matchId = groupMatch.MatchId;
            statTime = groupMatch.StatTime;
            course = new NearCourse(groupMatch.CourseName, "0", groupMatch.CourseId);
            //加载同行者
            List<ResultGroupPlayer> players = groupMatch.Players;
            if (players != null && players.size() > 0) {
                for (int i = 0; i < players.size(); i++) {
                    //不显示本人
                    if (i == 0) {
                        continue;
                    }
                    ResultGroupPlayer player = players.get(i);
                    Players queuePlayer = new Players(player.Id, player.Name, player.Icon);
                    additionalPlayers.add(queuePlayer);
                }
            }
        }
    }

    @Override
    public String getMatchId() {
        return matchId;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Removes a companion on the server. The local entry is removed only when the result is the
     * string SUC, so a failed call leaves the list unchanged. position is the tapped index,
     * captured when the request starts.
     */
    public void deletePlayer(final int position) {
        RemovePlayerTask.getInstance().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                if (obj instanceof String && "SUC".equals(obj.toString())) {
                    additionalPlayers.remove(position);
                    refreshPlayerList();
                }
            }
        }, matchId, mPlayer.Id, additionalPlayers.get(position).Id);
    }

    @Override
    public String getPlayDate() {
        // Converts the shown date from datePattern to yyyyMMdd for MatchView callers, the same
        // conversion beginMatch uses.
        return CommonUtils.convertDateFormat(dateText.getText().toString(), datePattern, "yyyyMMdd");
    }

    public final void showVipDialog() {
        if (vipDialog == null) {
            // Both buttons log their own event code and close the dialog. Only the confirm button
            // goes on to open PayVipActivity.
            vipDialog = new CustomDialog(getDialogContext()).setMessage(getString(R.string.no_vip_tip)).setCancelButton(getString(R.string.dont_need_vip), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2027.01.2");
                    vipDialog.dismiss();
                }
            }).setConfirmButton(getString(R.string.upgrade_easy), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2027.01.1");
                    vipDialog.dismiss();
                    startActivity(new Intent(getDialogContext(), PayVipActivity.class));
                }
            });
        }
        vipDialog.show();
    }

    /**
     * Fetches the branch list only when a course name is known and no list has loaded yet. With no
     * course, nothing loads until the user picks one, and the resulting setCourse call starts the
     * request.
     */
    public final void initData() {
        if (!TextUtils.isEmpty(course.CourseName) && holeBranches == null) {
            loadHoleList();
        }
    }

    /**
     * Binds every view and listener. It depends on course, statTime, scoringType and
     * additionalPlayers from getIntentData, and on dateFormat, so onCreate calls it after both are
     * ready.
     */
    public final void initViews() {
        title(R.string.main_fragment_base_match);
        courseNameText = (TextView) findViewById(R.id.tv_place_name);
        findViewById(R.id.layout_choose_course).setOnClickListener(this);
        // Without a course name, the field shows the select-a-course prompt instead.
        if (TextUtils.isEmpty(course.CourseName)) {
            courseNameText.setText(getString(R.string.current_select_place));
        } else {
            courseNameText.setText(course.CourseName);
        }
        courseInfoButton = findViewById(R.id.btn_course_desc);
        courseInfoButton.setOnClickListener(this);
        updateCourseInfoVisibility();

        dateText = (TextView) findViewById(R.id.tv_match_date);
        // A resumed match shows its statTime converted from yyyyMMdd; otherwise the field shows
        // today's date in datePattern.
        if (TextUtils.isEmpty(statTime)) {
            dateText.setText(dateFormat.format(new Date()));
        } else {
            dateText.setText(CommonUtils.convertDateFormat(statTime, "yyyyMMdd", datePattern));
        }

        dateText.setOnClickListener(this);

        // The calendar is inflated once into a reusable dialog. Its confirm and cancel buttons
        // route to onClick.
        View calendarContent = getLayoutInflater().inflate(R.layout.layout_calender, null);
        calendarView = (MaterialCalendarView) calendarContent.findViewById(R.id.calendar);
        // Month titles use a yyyy年MM月 pattern in the Chinese locale.
        SimpleDateFormat monthFormat=new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        calendarView.setTitleFormatter(new MonthTitleFormatter(monthFormat));
        calendarContent.findViewById(R.id.btn_calendar_confirm).setOnClickListener(this);
        calendarContent.findViewById(R.id.btn_calendar_cancel).setOnClickListener(this);
        calendarDialog = DialogFactory.createDialog(this, calendarContent, Gravity.CENTER, 0.0, 0.0);

        //挑球洞
        branchGrid = (GridView) findViewById(R.id.gridView_branch);
        branchGrid.setOnItemClickListener(this);
        branchArrow = (ImageView) findViewById(R.id.iv_arrow);
        branchLayout = (LinearLayout) findViewById(R.id.layout_branch);

        final TextView teeLabel = (TextView) findViewById(R.id.tv_tee_type);
        RadioGroup tees = (RadioGroup) findViewById(R.id.tee_layout);
        findViewById(R.id.tv_tee_select).setOnClickListener(this);
        // Any tee choice collapses the tee panel and resets its arrow. It then logs an event,
        // stores the TeeType, and updates the label's text and icon. The yellow button maps to
        // TeeType.GOLD.
        tees.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                branchLayout.setVisibility(View.GONE);
                branchArrow.setRotation(0);
                switch (checkedId) {
                    case R.id.tee_red:
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.004");
                        teeType = TeeType.RED;
                        teeLabel.setText(getString(R.string.red));
                        teeLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_tee_red), null, null, null);
                        break;
                    case R.id.tee_blue:
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.006");
                        teeType = TeeType.BLUE;
                        teeLabel.setText(getString(R.string.blue));
                        teeLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_tee_blue), null, null, null);
                        break;
                    case R.id.tee_white:
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.005");
                        teeType = TeeType.WHITE;
                        teeLabel.setText(getString(R.string.white));
                        teeLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_tee_white), null, null, null);
                        break;
                    case R.id.tee_yellow:
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.007");
                        teeType = TeeType.GOLD;
                        teeLabel.setText(getString(R.string.yellow));
                        teeLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_tee_yellow), null, null, null);
                        break;
                    case R.id.tee_black:
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2012.008");
                        teeType = TeeType.BLACK;
                        teeLabel.setText(getString(R.string.black));
                        teeLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_tee_black), null, null, null);
                        break;
                }
            }
        });

        avatarView = (ImageView) findViewById(R.id.iv_group_go);
        loadAvatar();
        TextView name = (TextView) findViewById(R.id.tv_group_player_name);
        if (mPlayer != null) {
            name.setText(mPlayer.Name);
        }

        // Companions are offered only for scoringType 0 or 2. For other values, playerList and
        // addPlayerButton stay unbound.
        if (scoringType == 0 || scoringType == 2) {
            findViewById(R.id.layout_add_playerq).setVisibility(View.VISIBLE);
            playerList = (SwipeMenuRecyclerView) findViewById(R.id.list_add_players);
            playerList.setLayoutManager(new LinearLayoutManager(this));
            playerList.setNestedScrollingEnabled(false);
            addPlayerButton = findViewById(R.id.layout_add_playerq);
            addPlayerButton.setOnClickListener(this);
            refreshPlayerList();
        } else {
            findViewById(R.id.layout_add_playerq).setVisibility(View.GONE);
        }



        // The VIP banner starts in whatever state vipLoaded was given in onCreate.
        vipBanner = findViewById(R.id.layout_vip);
        vipDivider = findViewById(R.id.divider_vip);
        vipBanner.setOnClickListener(this);
        updateVipVisibility();

        findViewById(R.id.btn_begin_match).setOnClickListener(this);
    }


    /**
     * Set only by setCourse, and read when starting a resumed group match.
     */
    public boolean courseChanged;
    /**
     * 开球
     */
    public final void beginMatch() {
        // Builds the start request from the current screen: the course, the out branch, the
        // optional in branch (empty strings when only one is chosen), and the shown date converted
        // to yyyyMMdd. matchId and at least one branch must be set, which the begin click checks.
        RequestBeginMatch beginMatch = new RequestBeginMatch();
        beginMatch.UserId = mPlayer.Id;
        beginMatch.MatchId = matchId;
        beginMatch.CourseId = course.CourseId;
        beginMatch.CourseName = course.CourseName;
        beginMatch.OutBranchId = selectedBranches.get(0).BranchId;
        beginMatch.OutBranchName = selectedBranches.get(0).BranchName;
        beginMatch.InBranchId = selectedBranches.size() == 2 ? selectedBranches.get(1).BranchId : "";
        beginMatch.InBranchName = selectedBranches.size() == 2 ? selectedBranches.get(1).BranchName : "";
        beginMatch.Date = CommonUtils.convertDateFormat(dateText.getText().toString(), datePattern, "yyyyMMdd");
        List<Players> beginPlayers = new ArrayList<>();
        // The user is listed first with their own tee code. Each companion follows with its own
        // tee, or with code 3 when its teeType is zero or below; a companion at 0, for example, is
        // sent as 3.
        beginPlayers.add(new Players(mPlayer.Id, teeType.getCode()));
        for (Players player : additionalPlayers) {
            int code = player.teeType <= 0 ? 3 : player.teeType;
            beginPlayers.add(new Players(player.Id, code));
        }
        beginMatch.PlayerTeeTypes = beginPlayers;
        ActionRegistry.getEventLogAction().getMessage(this, null, "2012.001.5");
        new BeginMatchRequest(this, beginMatch, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                // Only the SUC result continues. The match is then fetched again, so the play
                // screen receives the server's copy.
                if (obj != null && "SUC".equals(obj.toString())) {

                    MatchInfoRequest.getInstance().fetchMatchInfo(new LoadingOverListener() {
                        @Override
                        public void loadingOver(Object obj) {
                            if (obj instanceof ResultGroupMatch) {
                                ResultGroupMatch match = (ResultGroupMatch) obj;
                                Intent playIntent;
                                // Map plus tracking opens the fairway screen, which is fed ids and
                                // names instead of the match object, with the match id parsed to
                                // an int; the in branch is added only when two are chosen.
                                // Otherwise the match object goes to the measure screen when a map
                                // exists, or to the score card with HasMap false.
                                if (hasMap && isTrack) {
                                    playIntent = new Intent(MatchInfoA.this, PlayballFairwayActivityV2.class);
                                    playIntent.putExtra("groupMatchId", Integer.parseInt(match.MatchId));
                                    playIntent.putExtra("isTrace", true);
                                    playIntent.putExtra("groupCourseId", course.CourseId);
                                    playIntent.putExtra("groupCourseName", course.CourseName);
                                    playIntent.putExtra("groupOutBranchId", selectedBranches.get(0).BranchId);
                                    playIntent.putExtra("groupOutBranchName", selectedBranches.get(0).BranchName);
                                    if (selectedBranches.size() == 2) {
                                        playIntent.putExtra("groupInBranchId", selectedBranches.get(1).BranchId);
                                        playIntent.putExtra("groupInBranchName", selectedBranches.get(1).BranchName);
                                    }
                                } else {
                                    if (hasMap) {
                                        playIntent = new Intent(MatchInfoA.this, RecordMeasureA.class);
                                    } else {
                                        playIntent = new Intent(MatchInfoA.this, RecordCardA.class);
                                        playIntent.putExtra("HasMap", false);
                                    }
                                    playIntent.putExtra("match", match);
                                }
                                startActivity(playIntent);
                                // The setup screen closes as soon as the play screen starts.
                                finish();
                            }
                        }
                    }, mPlayer.Id, matchId, "");
                }

            }
        });

    }




    /**
     * Empty EventBus event; receiving it reloads the companion list from the server.
     */
    public static class MatchRefreshEvent {

    }

    /**
     * The banner and divider are shown while vipLoaded is false and hidden once it is true.
     */
    public final void updateVipVisibility() {
        if (!vipLoaded) {
            vipBanner.setVisibility(View.VISIBLE);
            vipDivider.setVisibility(View.VISIBLE);
        } else {
            vipBanner.setVisibility(View.GONE);
            vipDivider.setVisibility(View.GONE);
        }
    }

    public Activity getDialogContext() {
        return this;
    }


    public final void updateCourseInfoVisibility() {
        // The info button is hidden when AppConfig.isLongEnough accepts the course id or when the
        // course has no HtmlUrl; otherwise it is shown.
        if (AppConfig.isLongEnough(course.CourseId)
                || TextUtils.isEmpty(course.HtmlUrl)) {
            courseInfoButton.setVisibility(View.GONE);
        } else {
            courseInfoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 102 is the course picker started from onClick. Its result carries the
        // chosen course under the course extra.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            setCourse((NearCourse) data.getSerializableExtra("course"));
        }
        // Every result, including code 102, is also passed on to the helper.
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_choose_course:
                startActivityForResult(new Intent(MatchInfoA.this, SelectCourseActivity.class), 102);
                break;
            case R.id.tv_tee_select:
                // Toggles the tee panel. The arrow rotates to 90 degrees when the panel opens and
                // back to 0 when it closes, and the tee listener also resets it to 0.
                if (branchLayout.getVisibility() == View.GONE) {
                    branchLayout.setVisibility(View.VISIBLE);
                    branchArrow.setRotation(90);
                } else {
                    branchLayout.setVisibility(View.GONE);
                    branchArrow.setRotation(0);
                }
                break;
            case R.id.btn_course_desc:
                Intent intent = new Intent(this, CourseInfoActivity.class);
                intent.putExtra("url", course.HtmlUrl);
                startActivity(intent);
                break;
            case R.id.tv_match_date:
                try {
                    // The current text is parsed to preselect the calendar. A parse failure is
                    // only printed, and the dialog still opens.
                    calendarView.setCurrentDate(dateFormat.parse(dateText.getText().toString()));
                    calendarView.setSelectedDate(dateFormat.parse(dateText.getText().toString()));
                }catch (ParseException e){
                    e.printStackTrace();
                }
                calendarDialog.show();
                break;
            case R.id.btn_calendar_confirm:
                if (calendarView.getSelectedDate() != null) {
                    // Without a selected date, the text is left unchanged.
                    dateText.setText(dateFormat.format(calendarView.getSelectedDate().getDate()));
                }
                calendarDialog.dismiss();
                break;
            case R.id.btn_calendar_cancel:
                calendarDialog.dismiss();
                break;
            case R.id.layout_add_playerq:
                ActionRegistry.getEventLogAction().getMessage(this, null, NEW_MATCH_ACTION);
                // Adding companions needs a course and at least one branch. The first add creates
                // the server match; later adds reuse matchId.
                if (TextUtils.isEmpty(course.CourseName)) {
                    ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.current_select_place);
                    return;
                }
                if (selectedBranches.size() == 0) {
                    ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.main_fragment_choose_branch);
                    return;
                }
                if (matchId == null) {
                    createNewMatch();
                } else {
                    startAddPlayer();
                }
                break;
            case R.id.btn_begin_match:
                if (TextUtils.isEmpty(course.CourseName)) {
                    ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.current_select_place);
                    return;
                }
                if (selectedBranches.size() == 0) {
                    ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.main_fragment_choose_branch);
                    return;
                }
                // The group path needs both a match id and at least one companion. Having no id,
                // or having an id but no companions, sends play to the single-match helper.
                if(matchId!=null && additionalPlayers.size() > 0) {
                    beginMatch();
                    if(courseChanged && groupMatch!=null){
                        // For a resumed match whose course was changed, the flag is written with
                        // commit, which saves synchronously while the begin request is still in
                        // flight.
                        prefs.edit().putBoolean(UNFINISHED_CHANGED_KEY,true).commit();
                    }
                }else {
                   helper.startSingleMatch();
                }
                break;
            case R.id.layout_vip:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2028");
                startActivity(new Intent(this, PayVipActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. prefs and dateFormat are needed by later steps. course first comes
        // from the player's stored course and may be replaced by getIntentData. Views are bound
        // before initData's request touches them, and helper is created last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_match_init);
        prefs = getSharedPreferences(PERF_MODIFY_UNFINISHED, MODE_PRIVATE);
        dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        course = new NearCourse(mPlayer.CourseName, "0", mPlayer.CourseId);
        // VIP state is read from the cached main page entry, keyed by its class name plus the
        // player id.
        vipLoaded = VipStatus.isMainPageVip((ResultLoadMainPage) (MatchInfoA.this.mVooCache.getAsObject(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id)));
        // Registered before any load so that MatchRefreshEvent and VipUpdateEvent are received; it
        // is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        getIntentData();
        initViews();
        initData();
        helper = new SingleMatchHelper(this);

    }

    @Override
    public void onDestroy() {
        // The helper is released and EventBus unregistered before the base class teardown runs.
        helper.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Keeps at most two selections in tap order. Tapping a selected branch unselects it; with
        // two already chosen, tapping a third drops the older one. For example, [A, B] plus a tap
        // on C gives [B, C], and then B gets type 0 (out) and C type 1 (in).
        ActionRegistry.getEventLogAction().getMessage(this, null, ITEM_CLICK_ACTION);
        Branch branch = holeBranches.get(position);
        if (selectedBranches.size() > 1) {
            if (branch.isSelect) {
                branch.isSelect = false;
                selectedBranches.remove(branch);
            } else {
                branch.isSelect = true;
                // The dropped branch's flag is cleared by finding it in holeBranches.
                for (int i = 0; i < holeBranches.size(); i++) {
                    if (holeBranches.get(i).equals(selectedBranches.get(0))) {
                        holeBranches.get(i).isSelect = false;
                    }
                }
                selectedBranches.remove(0);
                selectedBranches.add(branch);
            }
        } else {
            if (branch.isSelect) {
                branch.isSelect = false;
                selectedBranches.remove(branch);
            } else {
                branch.isSelect = true;
                selectedBranches.add(branch);
            }
        }
        // Types are reassigned from list position. When nothing remains selected, no branch's type
        // is touched.
        if (selectedBranches.size() == 2) {
            for (Branch c : holeBranches) {
                if (c.equals(selectedBranches.get(0))) {
                    c.type = 0;
                } else if (c.equals(selectedBranches.get(1))) {
                    c.type = 1;
                }
            }
        } else if (selectedBranches.size() == 1) {
            for (Branch c : holeBranches) {
                if (c.equals(selectedBranches.get(0))) {
                    c.type = 0;
                }
            }
        }
        branchAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MatchRefreshEvent event) {
        // Handled on the main thread, and reloads the companions from the server.
        loadUnfinishedMatches();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayVipActivity.VipUpdateEvent event) {
        // After an upgrade the banner hides and the branch list is requested again, because an
        // ERR.23 failure leaves it unloaded.
        vipLoaded = true;
        updateVipVisibility();
        loadHoleList();
    }
}
