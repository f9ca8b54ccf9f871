/*
 * Drives a home screen fragment that shows a player's career summary, a list of unfinished matches
 * and a horizontal news carousel. It fills these first from a cached main-page result and then
 * from a server request. Lifecycle order matters: onCreateView builds and wires the views and
 * empty adapters, onActivityCreated loads the cache, player and date format and requests a fresh
 * page, and onResume shows or hides the personal unfinished-round panel from shared preferences.
 * Pull-to-refresh, match taps, long presses and the rank button hand work to service callbacks
 * that receive this fragment. Course branch data is merged hole by hole with the cached copy
 * before it is stored.
 */
package com.caldelio.helper.home.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.CareerOperationAdapter;
import com.caldelio.Smarthelper.career.RoundMatchStore;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.bean.ResultNewBranchList;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.SmarthelperConfig;
import com.caldelio.Smarthelper.mine.ApiRequester;
import com.caldelio.Smarthelper.mine.MineMSelectCourseA;
import com.caldelio.Smarthelper.playball.NFC.manager.NfcManager;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import com.caldelio.Smarthelper.utils.Analytics;
import com.caldelio.Smarthelper.widgets.NoScrollListView;
import com.caldelio.common.util.AppUtil;
import com.caldelio.common.util.DataCache;
import com.caldelio.common.util.LoadingDialog;
import com.caldelio.common.util.ToastUtil;
import com.caldelio.helper.action.MainPageService;
import com.caldelio.helper.action.MatchService;
import com.caldelio.helper.adapter.CarouselAdapter;
import com.caldelio.helper.adapter.MatchAdapter;
import com.caldelio.helper.util.UiUtils;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.Activity.CareerStatA;
import com.caldelio.helper.home.Activity.MatchInfoA;
import com.caldelio.helper.home.Activity.NewHomeA;
import com.caldelio.helper.home.Activity.RecordCardA;
import com.caldelio.helper.home.Activity.TeamA;
import com.caldelio.helper.home.Activity.VooNewsA;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.view.LabelImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the click, long-click, item-click, item-long-click and refresh listener interfaces
 * itself, so every wired view and list in the layout routes to this one object and branches on
 * view id or position.
 */
public class NewHomeFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>, SmarthelperConfig {
    PullToRefreshScrollView pullRefreshView;
    RelativeLayout unfinishedLayout;
    LoadingDialog updateDialog;
    /**
     * Last main-page result, from the cache or the server; refreshViews reads it and saveMainPage
     * copies its career and carousel parts. It is null until one of those sets it, so refreshViews
     * must not run before then.
     */
    ResultLoadMainPage mainPage;

    private TextView avgScoreView, fullMatchesView, leastScoreView, courseView, dateView;
    private NoScrollListView unfinishedListView;
    private RecyclerView newsRecyclerView;
    private List<ResultLoadMainPage.Carousel> carouselList;
    private CarouselAdapter carouselAdapter;
    /**
     * Filled in place by refreshViews and never reassigned after initViews; the positions passed
     * to the item click handlers index into this list.
     */
    List<ResultLoadMainPage.Matches> matchList;
    MatchAdapter matchAdapter;
    DataCache dataCache;
    Player player;
    private RoundMatch roundMatch;
    public SharedPreferences prefs;
    private SimpleDateFormat dateFormat;
    /**
     * Text of the last-updated label, restored from the cache in onActivityCreated and rebuilt on
     * each pull-to-refresh.
     */
    private String updateTime = "";
    /**
     * Cache key for the label text: onRefresh writes it and onActivityCreated reads it back.
     */
    private final String updateTimeKey = NewHomeA.class.getSimpleName() + "updatetime";
    NewHomeA homeActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be a NewHomeA, otherwise attaching throws
        // ClassCastException; later code reads its bluetoothBound field and passes it as a
        // context.
        homeActivity = (NewHomeA) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_home, container, false);

        // The inflated root itself is cast to the pull-to-refresh scroll view, so the layout's
        // root element must be of that type.
        pullRefreshView = (PullToRefreshScrollView) rootView;
        pullRefreshView.setOnRefreshListener(this);

        LabelImageView recordBtn = (LabelImageView) rootView.findViewById(R.id.home_record_btn);
        // The three labelled buttons get the same label text size, height and position arguments.
        recordBtn.setLabelTextSize(14);
        recordBtn.setLabelHeight(14);
        recordBtn.setLabelPosition(3, 0, 0, 0, 0);
        LabelImageView rankBtn = (LabelImageView) rootView.findViewById(R.id.home_rank_btn);
        rankBtn.setLabelPosition(3, 0, 0, 0, 0);
        rankBtn.setLabelHeight(14);
        rankBtn.setLabelTextSize(14);
        LabelImageView teamBtn = (LabelImageView) rootView.findViewById(R.id.home_team_btn);
        teamBtn.setLabelPosition(3, 0, 0, 0, 0);
        teamBtn.setLabelHeight(14);
        teamBtn.setLabelTextSize(14);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The label is a localized prefix followed by the current time as two-digit month and day,
        // then hour and minute; dateFormat is only set in onActivityCreated.
        updateTime = getActivity().getResources().getString(R.string.live_match_main_pre) + dateFormat.format(new Date());
        // The label is stored before the request is sent, so it records when the refresh began,
        // not when the reply arrived.
        dataCache.putString(updateTimeKey, updateTime);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
        loadMainPage();
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.rl_career).setOnClickListener(this);
        rootView.findViewById(R.id.home_begin_btn).setOnClickListener(this);
        rootView.findViewById(R.id.home_record_btn).setOnClickListener(this);
        rootView.findViewById(R.id.home_rank_btn).setOnClickListener(this);
        rootView.findViewById(R.id.home_team_btn).setOnClickListener(this);

        avgScoreView = (TextView) rootView.findViewById(R.id.tv_avg);
        fullMatchesView = (TextView) rootView.findViewById(R.id.tv_count);
        leastScoreView = (TextView) rootView.findViewById(R.id.tv_most);

        unfinishedLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_unfinished);
        courseView = (TextView) rootView.findViewById(R.id.tv_course);
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        // Private preferences file read in onActivityCreated and onResume for the unfinished-round
        // flag and the unfinished-match change flag.
        prefs = getActivity().getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);

        unfinishedLayout.setOnClickListener(this);
        unfinishedLayout.setOnLongClickListener(this);
        unfinishedListView = (NoScrollListView) rootView.findViewById(R.id.lv_unfinished);
        // Focus is turned off on the nested list, and on the recycler below, so neither takes
        // focus inside the scrolling parent.
        unfinishedListView.setFocusable(false);
        matchList = new ArrayList<>();
        matchAdapter = new MatchAdapter(matchList);
        unfinishedListView.setAdapter(matchAdapter);
        unfinishedListView.setOnItemClickListener(this);
        unfinishedListView.setOnItemLongClickListener(this);

        rootView.findViewById(R.id.rl_news).setOnClickListener(this);
        newsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_news);
        newsRecyclerView.setFocusable(false);
        // Adds a 4 dp gap to the left of each carousel item except the first; see
        // SpacingDecoration.
        newsRecyclerView.addItemDecoration(new SpacingDecoration(UiUtils.dp2px(4.0F)));
        newsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        carouselList = new ArrayList<>();
        carouselAdapter = new CarouselAdapter(getActivity(), carouselList);
        newsRecyclerView.setAdapter(carouselAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache and player must be loaded before anything that builds a cache key or request
        // from player.Id, including the cached-page lookup and loadMainPage below.
        dataCache = DataCache.getInstance(getActivity());
        player = (Player) dataCache.getObject(Player.class.getSimpleName());
        dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        updateTime = dataCache.getString(updateTimeKey);
        // Only a non-null, non-empty stored label replaces the default last-updated text.
        if (updateTime != null && !updateTime.equals("")) {
            pullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
        }
        ResultLoadMainPage tmpMainPage = (ResultLoadMainPage) dataCache.getObject(
                ResultLoadMainPage.class.getSimpleName() + player.Id);
        // A cached page is shown at once so the screen has content before the network reply; the
        // request below is sent either way.
        if (tmpMainPage != null) {//本地有缓存数据
            mainPage = tmpMainPage;
            refreshViews();
        }

        loadMainPage();
        // When the flag is set, the stored round is parsed first because startNfc reads its ids.
        if (prefs.getBoolean("FromBadBooleanKey", false)) {
            loadRoundMatch();
            startNfc();
        }
    }

    private void loadMainPage() {
        // The callback is given this fragment and the request carries the player Id, so the player
        // must already be loaded.
        MainPageService.getInstance().getMessage(getActivity(),
                new MainPageCallback(this), player.Id);
    }

    private void startNfc() {
        NfcManager controlManager = NfcManager.getInstance();
        // Releases the current NFC manager instance, if getInstance returns one, before starting
        // another with the round's NfcId, CourseId, OutId and InId; roundMatch must have been
        // loaded first.
        if (controlManager != null) {
            controlManager.release();
        }
        NfcManager.start(getActivity(),
                roundMatch.NfcId, roundMatch.CourseId, roundMatch.OutId, roundMatch.InId);
    }

    /**
     * Copies mainPage into the views and requires mainPage to be non-null. Career text and the
     * carousel are left as they are when their parts are null, while a null match list empties the
     * unfinished list.
     */
    final void refreshViews() {
        if (mainPage.Career != null) {
            avgScoreView.setText(mainPage.Career.AvgScore);
            fullMatchesView.setText(mainPage.Career.FullMatches);
            leastScoreView.setText(mainPage.Career.LeastScore);
        }
        if (mainPage.Matches != null) {
            matchList.clear();
            matchList.addAll(mainPage.Matches);
            matchAdapter.notifyDataSetChanged();
        } else {
            matchList.clear();
            matchAdapter.notifyDataSetChanged();
        }
        if (mainPage.Carousel != null) {
            carouselList.clear();
            carouselList.addAll(mainPage.Carousel);
            carouselAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The round is reloaded on every resume while the flag is set, so the course name and date
        // shown follow the stored round.
        if (prefs.getBoolean("FromBadBooleanKey", false)) {
            unfinishedLayout.setVisibility(View.VISIBLE);
            loadRoundMatch();
            courseView.setText(roundMatch.courseName);
            dateView.setText(UiUtils.formatDate(roundMatch.Date));
        } else {
            unfinishedLayout.setVisibility(View.GONE);
        }

        // The flag is cleared before reloading, so one change triggers one reload; commit writes
        // the preference synchronously.
        if (prefs.getBoolean("unfinished_matches_changed", false)) {
            prefs.edit().putBoolean("unfinished_matches_changed", false).commit();
            loadMainPage();
        }
    }

    private void loadRoundMatch() {
        RoundMatchStore roundMatchStore = RoundMatchStore.getInstance();
        // Reads the stored round text under the key RoundMatch, defaulting to an empty string, and
        // keeps only the parsed result's Match.
        String data = roundMatchStore.getString(getActivity(), "RoundMatch", "");
        roundMatch = roundMatchStore.parse(getActivity(), data).Match;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Most cases report an analytics event id before acting; the ids are passed as given.
        switch (v.getId()) {
            case R.id.rl_career:
                // 统计点击量
                Analytics.getEventReporter().getMessage(getActivity(), null, "2009");
                // 统计使用量
                Analytics.getEventReporter().getMessage(getActivity(), null, "2009.04");
                startActivity(new Intent(getActivity(), CareerStatA.class));
                break;
            case R.id.home_begin_btn:// 统计点击量
                Analytics.getEventReporter().getMessage(getActivity(), null, "2012");
                intent = new Intent(getActivity(), MineMSelectCourseA.class);
                intent.putExtra("homegocourse", 2);
                startActivity(intent);
                break;
            case R.id.rl_personal_unfinished:
                // Resumes the personal round with its OutId and InId, the host's Bluetooth binding
                // state and a false connection flag; roundMatch is loaded by onResume whenever
                // this panel is visible.
                intent = new Intent(getActivity(), PlayballMFairwayMeasureA.class);
                intent.putExtra("front", roundMatch.OutId);
                intent.putExtra("behind", roundMatch.InId);
                intent.putExtra("isBT", homeActivity.bluetoothBound);
                intent.putExtra("isConnect", false);
                startActivity(intent);
                break;
            case R.id.home_record_btn:// 统计点击量
                Analytics.getEventReporter().getMessage(getActivity(), null, "2015");
                startActivity(new Intent(getActivity(), RecordCardA.class));
                break;
            case R.id.home_rank_btn:// 统计点击量
                Analytics.getEventReporter().getMessage(getActivity(), null, "2018");
                // The loading dialog is shown before the request, which carries rankPermissions
                // plus the app version name and the player id as its parameters.
                showUpdateDialog();
                sendRequest(rankPermissions, AppUtil.getVersionName(homeActivity), player.Id);
                break;
            case R.id.home_team_btn:// 统计点击量
                Analytics.getEventReporter().getMessage(getActivity(), null, "2011");
                startActivity(new Intent(getActivity(), TeamA.class));
                break;
            case R.id.rl_news:// 统计点击量
                Analytics.getEventReporter().getMessage(getActivity(), null, "2003");
                startActivity(new Intent(getActivity(), VooNewsA.class));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Builds a cancelable dialog holding a list of the career operation strings; -1 and -2 are
        // MATCH_PARENT width and WRAP_CONTENT height. This variant acts on the personal unfinished
        // round, so its listener gets no position.
        ListView listView = new ListView(getActivity());
        String[] operationMatch = getResources().getStringArray(R.array.career_opreation);
        CareerOperationAdapter mAdapter = new CareerOperationAdapter(getActivity(), operationMatch);
        ViewGroup.LayoutParams parm = new ViewGroup.LayoutParams(-1, -2);
        listView.setLayoutParams(parm);
        // 设置适配器
        listView.setAdapter(mAdapter);
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(getActivity());
        // 返回按钮产生效果
        mbuilder.setCancelable(true);
        AlertDialog mdialog = mbuilder.create();
        listView.setOnItemClickListener(new OperationClickListener(this, mdialog));
        mdialog.setView(listView);
        mdialog.show();
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = new ListView(getActivity());
        String[] operationMatch = getResources().getStringArray(R.array.career_opreation);
        CareerOperationAdapter mAdapter = new CareerOperationAdapter(getActivity(), operationMatch);
        ViewGroup.LayoutParams parm = new ViewGroup.LayoutParams(-1, -2);
        listView.setLayoutParams(parm);
        listView.setAdapter(mAdapter);
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(getActivity());
        mbuilder.setCancelable(true);	// 返回按钮产生效果
        AlertDialog mdialog = mbuilder.create();
        // Same dialog as onLongClick, but the listener also receives the pressed position so the
        // chosen operation applies to that row of matchList.
        listView.setOnItemClickListener(new MatchOperationClickListener(this, mdialog, position));
        mdialog.setView(listView);
        mdialog.show();
        return true;
    }

    final void saveMainPage() {
        // Builds a fresh result from mainPage's career and carousel and the current matchList, so
        // any removals from matchList are what gets stored; the key ends with the player id,
        // keeping one cache entry per player.
        ResultLoadMainPage tmp = new ResultLoadMainPage();
        tmp.Career = mainPage.Career;
        tmp.Carousel = mainPage.Carousel;
        tmp.Matches = matchList;
        dataCache.putObject(ResultLoadMainPage.class.getSimpleName() + player.Id, tmp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Requests the tapped match's details by player id and the match's Id, with an empty last
        // argument; the callback receives the position to act on.
        MatchService.getInstance().getMessage(getActivity(),
                new MatchClickCallback(this, position),
                player.Id, matchList.get(position).Id, "");
    }

    private void loadCourseThenOpen(ResultGroupMatch match, int position) {
        // Cached branch data is looked up under the course id followed by the class name; only
        // when it is absent is it requested before the match opens.
        ResultNewBranchList branchList = (ResultNewBranchList) dataCache.getObject(
                matchList.get(position).CourseId + ResultNewBranchList.class.getSimpleName());
        if (branchList == null) {
            Analytics.getBranchListAction().getMessage(getActivity(),
                    new BranchLoadCallback(this, position, match),
                    player.Id, matchList.get(position).CourseId);
        } else {
            openMatch(match, position);
        }
    }

    final void openMatch(ResultGroupMatch match, int position) {
        Intent intent;
        // With no players nothing happens; one player opens the match info screen. With several,
        // status 0 opens info only for the creator and otherwise toasts that the match hasn't
        // started, status 3 toasts that it ended and drops it, and other statuses open the scoring
        // screen.
        if (match.Players != null && match.Players.size() > 0) {
            if (match.Players.size() > 1) {
                if (match.Status == 0) {// 未开始,等待创建者开始比赛
                    if (player.Id.equals(match.MakePlayerId)) {
                        intent = new Intent(getActivity(), MatchInfoA.class);
                        intent.putExtra("match", match);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(getActivity(), "未开始,等待创建者开始比赛");
                    }
                } else if (match.Status == 3) {// 已完成
                    ToastUtil.show(getActivity(), "已结束");
                    // position must still point at this match in matchList; removal shifts later
                    // rows down by one.
                    matchList.remove(position);
                    matchAdapter.notifyDataSetChanged();
                } else {
                    intent = new Intent(getActivity(), RecordMeasureA.class);
                    intent.putExtra("match", match);
                    startActivity(intent);
                }
            } else {
                intent = new Intent(getActivity(), MatchInfoA.class);
                intent.putExtra("match", match);
                startActivity(intent);
            }
        }
    }

    /**
     * Gives every item a fixed left offset except the one whose value from parent.f(view) is 0, so
     * gaps fall only between items; with three items, those at 1 and 2 get the offset.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.f(view);
            if (position != 0) {
                outRect.left = spacing;
            }
        }
    }

    /**
     * Stores new branch data and clubs for a course, first carrying values from the cached copy to
     * the new one by index at each level: branches, holes, then cup positions. Matching stops at
     * the shorter list at each level, so with 18 old holes and 9 new ones only the 9 new holes
     * receive old values; a null or empty list skips that level.
     */
    public void cacheCourseData(
            ResultBranchList branchList, ArrayList<Clubs> clubs, final String courseId) {
        ResultBranchList old = (ResultBranchList) dataCache.getObject(
                courseId + ResultBranchList.class.getSimpleName());
        if (old != null && branchList != null) {
            List<Branch> oldBranches = old.HoleList;
            List<Branch> newBranches = branchList.HoleList;
            if (oldBranches != null && newBranches != null
                    && oldBranches.size() > 0 && newBranches.size() > 0) {
                for (int i = 0; i < oldBranches.size() && i < newBranches.size(); i++) {
                    Branch oldBranch = oldBranches.get(i);
                    Branch newBranch = newBranches.get(i);
                    if (oldBranch != null && newBranch != null) {
                        List<Hole> oldHoles = oldBranch.Hole;
                        List<Hole> newHoles = newBranch.Hole;
                        if (oldHoles != null && newHoles != null
                                && oldHoles.size() > 0 && newHoles.size() > 0) {
                            for (int j = 0; j < oldHoles.size() && j < newHoles.size(); j++) {
                                // Each new hole gets the old hole's HoleJpg as oldHolePic, and
                                // each new cup position gets the old position's view as oldView.
                                newHoles.get(j).oldHolePic = oldHoles.get(j).HoleJpg;
                                List<CupPos> posNew = newHoles.get(j).Pos;
                                List<CupPos> posOld = oldHoles.get(j).Pos;
                                if (posNew != null && posOld != null && posNew.size() > 0 && posOld.size() > 0) {
                                    for (int k = 0; k < posOld.size() && k < posNew.size(); k++) {
                                        posNew.get(k).oldView = posOld.get(k).view;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Stamps the save day as year-month-day, then caches the data and clubs under keys made of
        // the course id followed by each class's simple name.
        branchList.modifyDay = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        dataCache.putObject(courseId + ResultBranchList.class.getSimpleName(), branchList);
        dataCache.putObject(courseId + Clubs.class.getSimpleName(), clubs);
    }

    private void showUpdateDialog() {
        // Created once on first use and reused for later requests.
        if (updateDialog == null) {
            updateDialog = new LoadingDialog(homeActivity);
            updateDialog.setMessage(getResources().getString(R.string.me_update_text));
        }
        updateDialog.show();
    }

    private void sendRequest(String[] requestPermission, String... params) {
        // Passes the permission list and the varargs parameters to a new ApiRequester together
        // with a callback that receives this fragment.
        new ApiRequester().request(homeActivity,
                new PermissionCallback(this), requestPermission, params);
    }
}
