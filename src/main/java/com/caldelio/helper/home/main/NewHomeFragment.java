/*
 * Home screen fragment of its host activity: it shows the player's header, a pull-to-refresh list
 * fed by a main-page request, and entry points to scoring, career stats, course selection, IM and
 * a toolbar add menu. Data flows from loadMainPage2 into mainPage, a per-player disk cache entry
 * and the list adapter, and pulling up asks for further info items after the last item's DocId.
 * Lifecycle order matters: onAttach stores the activity, onCreateView builds the toolbar and
 * views, and onActivityCreated loads the cache, player and preferences before the first request
 * and registers with EventBus. onResume refreshes the header and restores any unfinished round
 * from ScoreCache into currentRound, scoringType and hasMap, which the resume-scoring click and
 * the tracker restart then read. Bus events toggle the IM dot, reset the adapter's free status and
 * save the current round.
 */
package com.caldelio.helper.home.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.Smarthelper.mine.QrCardActivity;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.adapter.HomeAddMenuAdapter;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.bean.ResultLoadNextPage;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.courseInfo.SelectCourseActivity;
import com.caldelio.helper.home.NewHomeA;
import com.caldelio.helper.home.drawer.InviteFriendsA;
import com.caldelio.helper.home.drawer.NavigationDrawerFragment;
import com.caldelio.helper.home.main.career.CareerStatA;
import com.caldelio.helper.im.activity.ImNewFriendsActivity;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.match.MatchInfoA;
import com.caldelio.helper.match.ScoringTypeA;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.helper.module.news.NewsContentA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.play.card.RecordCardA;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.record.RecordIndexActivity;
import com.caldelio.helper.view.MenuPopupWindow;
import com.caldelio.helper.utils.TimeUtils;
import com.caldelio.helper.view.BadgeView;
import com.caldelio.helper.view.CustomDialog;
import com.caldelio.helper.view.PullToRefreshRecyclerView;

import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.adapter.MainPageAdapter;

import app.scorecard3.StatsAdapter;
import app.scorecard3.ScoreCache;

import app.util.ExitConfirmHelper;
import app.util.ActionRegistry;

import app.api.NextPageRequest;
import app.callback2.LoadingOverListener;
import app.geo.GeoTracker;
import app.team.score.MatchChangedEvent;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;

/**
 * Fragment that handles its own clicks through onClick, with one switch on view id covering the
 * header, toolbar and start-ad views, and also implements onLongClick for a tools dialog.
 */
public class NewHomeFragment extends Fragment implements ApiParamKeys, View.OnClickListener, View.OnLongClickListener {

    /**
     * Time of the last pull-down refresh; the pull label turns it into a relative "updated ...
     * ago" text, and it starts at construction time so the label has a value before any pull.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * Unfinished round restored by restoreRound; null until a cached MatchScore is found, and the
     * book_layout click and startRoundNfc read it without a null check.
     */
    private RoundMatch currentRound;
    /**
     * Scoring mode of the restored round; 0 resumes in RecordMeasureA, any other value in
     * PlayballMFairwayMeasureA with the value passed on as scoring_type.
     */
    private int scoringType;
    /**
     * Whether the restored round's course has a map; false sends the resume click down the card
     * path built from cached branches.
     */
    private boolean hasMap;
    private View rootView;
    public Player player;
    private TextView nameText;
    private TextView signText;
    private ImageView iconView;
    private ImageView gradeIcon;
    private NewHomeA homeActivity;
    private BadgeView badgeView;
    private NavigationDrawerFragment drawerFragment;
    private VooCache cache;
    public SharedPreferences preferences;
    private MainPageAdapter homeAdapter;
    private LoadingDialog loadingDialog;
    private PullToRefreshRecyclerView refreshView;
    private LinearLayout startAdLayout;
    /**
     * Last main page received from the server, with hidden matches already filtered out;
     * loadMoreInfo, showStartAd, cacheMatches and the start-ad click all read it.
     */
    private ResultLoadMainPage mainPage;
    private CustomDialog vipDialog;

    /**
     * Empty marker posted on the EventBus; receiving it hides the IM dot in the list adapter.
     */
    public static class ImDotEvent{

    }


    // 首次进入首页标识
    private ImageView firstEnterBadge;
    private ImageView personalBadge;

    private View addMenuAnchor;
    /**
     * Add-menu popup, built on the first showAddMenu call and reused after that.
     */
    private MenuPopupWindow addMenuPopup;

    /**
     * Builds the loading dialog only once, bound to the host activity, so later calls just show
     * the same instance again.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(homeActivity);
            loadingDialog.setMessage(getResources().getString(R.string.loading));
        }
        loadingDialog.show();
    }

    /**
     * The request carries the highest message id stored for this player ("-1" when none is saved),
     * together with the app version code, version name and language flag. The success path updates
     * everything the page depends on, and onFinish stops the refresh spinner whatever the outcome.
     */
    public void loadMainPage2() {
        String msgId = preferences.getString("MsgMaxId" + player.Id, "-1");
        ViperAction.getInstance().loadMainPage(new NetworkCallback<ResultLoadMainPage>() {
            @Override
            public void onSuccess(ResultLoadMainPage result) {
                if (result != null) {
                    // 主页已隐藏比赛
                    if (result.Matches != null) result.Matches.removeIf(matches -> ExitConfirmHelper.isMatchHidden(getActivity(), matches.Id));
                    mainPage = result;
                    // The cache key is the class name plus the player id, so each player has a
                    // separate cached main page.
                    cache.put(ResultLoadMainPage.class.getSimpleName() + player.Id, mainPage);
                    // 更新数据
                    homeAdapter.setMainPage(mainPage);
                    updateMsgBadge(mainPage.MsgNum);
                    CommonUtils.setLogoByIndex(gradeIcon, mainPage.UserGrade);

                    homeActivity.drawerFragment.setOrderCount(mainPage.OrderNum);
                    // The start ad shows only when the server's StartDocId differs from the id
                    // stored for this player and an image is present; showStartAd then stores the
                    // new id, so each start document is shown once per player.
                    String StartDocId = preferences.getString("StartDocId" + player.Id, "-1");
                    if(!mainPage.StartDocId.equals(StartDocId) && mainPage.StartImg != null) {
                        showStartAd();
                    }
                }
            }

            @Override
            public void onFinish() {
                CommonUtils.stopRefresh(refreshView);
            }
        }, player.Id, "-1", msgId, "5", CommonUtils.getVersionCode(homeActivity), CommonUtils.getVersionName(homeActivity), AppConfig.getLanguageFlag());
    }

    /**
     * 加载更多
     */
    private void loadMoreInfo() {
        // With no info items there is no last DocId to page from, so the spinner is stopped and no
        // request is made.
        if (mainPage == null || mainPage.InfoList == null || mainPage.InfoList.isEmpty()) {
            CommonUtils.stopRefresh(refreshView);
            return;
        }
        // Uses the DocId of the last loaded info item as the paging cursor; the next page is
        // whatever the server returns after that id.
        String lastId = mainPage.InfoList.get(mainPage.InfoList.size() - 1).DocId;
        NextPageRequest.getInstance().getMessage(getActivity(), new LoadingOverListener() {
            @Override
            public void loadingOver(Object data) {
                // Any result that is not a ResultLoadNextPage is ignored, but the spinner is still
                // stopped below.
                if (data instanceof ResultLoadNextPage) {
                    ResultLoadNextPage nextPage = (ResultLoadNextPage) data;
                    // An empty page tells the user there is nothing more, and the list stays
                    // unchanged.
                    if (nextPage.InfoList.isEmpty()) {
                        ToastUtils.showToastText(getHomeActivity(), getString(R.string.no_more_info));
                    } else {
                        homeAdapter.appendInfos(nextPage.InfoList);
                    }
                }
                CommonUtils.stopRefresh(refreshView);
            }
        }, player.Id, lastId);
    }

    /**
     * 加载会员头像
     */
    private void loadPlayerIcon() {
        // Nothing is loaded when the player or the icon path is null, so the view keeps whatever
        // it showed before.
        if (player != null && player.Icon != null) {
            // The icon path is appended to the image host's base. The placeholder shows while loading and
            // when there is no icon.
            Glide.with(this).load(AppConfig.getImageBaseUrl("https://oss.sportsapp.example/") + "icon" + player.Icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    placeholder(R.drawable.head_default).into(iconView);
        }
    }

    /**
     * 设置会员名和签名
     */
    private void refreshPlayerInfo() {
        // Re-reads the player from the cache on each call, so header edits made on other screens
        // appear when this fragment resumes.
        player = (Player) cache.getAsObject(Player.class.getSimpleName());
        if (player != null) {
            nameText.setText(player.Name);
            if (TextUtils.isEmpty(player.Sign)) {
                signText.setText(R.string.slogan);
            } else {
                // Signatures longer than 15 characters are cut to their first 13 plus an ellipsis;
                // for example a 20-character signature shows 13 characters and "...", while one of
                // exactly 15 shows in full.
                if (player.Sign.length() > 15) {
                    signText.setText(player.Sign.subSequence(0, 13) + "...");
                } else {
                    signText.setText(player.Sign);
                }
            }
        }
        loadPlayerIcon();
    }


    /**
     * Opens the system details page for this app's own package; NEW_TASK is set because the intent
     * is built for the activity's context.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_action_view: {
                // The numeric strings passed to the event-log action identify the tapped element;
                // each branch sends its own code before it acts.
                ActionRegistry.getEventLogAction().getMessage(null, null, "2024");
                showAddMenu();
            }
            break;
            case R.id.i_btn_left: // 头布局的开始记分按钮
                ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2012");
                Intent intent = new Intent(getActivity(), ScoringTypeA.class);
                startActivity(intent);
                break;
            case R.id.entry_layout: // 头布局的生涯统计
                ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2009");
                ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2009.04");
                startActivity(new Intent(getActivity(), CareerStatA.class));
                // 隐藏新功能新入红点提示
                homeAdapter.dismissCardHint();
                break;
            // Resumes the unfinished round restored in restoreRound; it relies on currentRound
            // having been set there.
            case R.id.book_layout: { // 头布局的未完成比赛
                // 继续上次未完成的记分
                // 是否有路书
                if (hasMap) {
                    if (scoringType == 0) {
                        Intent continueIntent = new Intent(getActivity(), RecordMeasureA.class);
                        continueIntent.putExtra("front", currentRound.OutId);
                        continueIntent.putExtra("behind", currentRound.InId);
                        continueIntent.putExtra("isBT", homeActivity.bluetoothSupported);
                        continueIntent.putExtra("isConnect", false);
                        startActivity(continueIntent);
                    } else {
                        Intent continueIntent = new Intent(getActivity(), PlayballMFairwayMeasureA.class);
                        continueIntent.putExtra("front", currentRound.OutId);
                        continueIntent.putExtra("behind", currentRound.InId);
                        continueIntent.putExtra("isBT", homeActivity.bluetoothSupported);
                        continueIntent.putExtra("isConnect", false);
                        continueIntent.putExtra("scoring_type", scoringType);
                        startActivity(continueIntent);
                    }
                } else {
                    Intent continueIntent = new Intent(getActivity(), RecordCardA.class);
                    // Without a map, the branch and hole lists are rebuilt from the locally cached
                    // course; when no holes are cached, no screen is started.
                    ResultBranchList cachedCourse = BranchCacheHelper.newInstance().getLocalBranch(currentRound.CourseId);
                    List<Branch> holes = cachedCourse == null ? null : cachedCourse.Holes;
                    if (holes != null && holes.size() > 0) {
                        // 得到球道
                        ArrayList<Branch> branch = new ArrayList<Branch>();
                        // 出发和回场球道的球洞
                        ArrayList<Object> massedBranch = new ArrayList<Object>();
                        int size = holes.size();
                        for (int index = 0; index < size; index++) {
                            Branch branches = holes.get(index);
                            // First finds the outgoing branch (OutId) and adds all of its holes,
                            // so the combined hole list starts with the front nine.
                            if (branches.BranchId.equals(currentRound.OutId)) {
                                // 将出洞的洞加入集合中
                                massedBranch.addAll(branches.Hole);
                                branch.add(branches);
                                // Removing the outgoing branch from the list means the second
                                // search can't match it again, even if InId equals OutId.
                                holes.remove(branches);
                                break;
                            }
                        }
                        size = holes.size();
                        for (int index = 0; index < size; index++) {
                            Branch branches = holes.get(index);
                            // Then appends the incoming branch (InId), if there is one, so the
                            // holes run out-then-in in the list sent to RecordCardA.
                            if (branches.BranchId.equals(currentRound.InId)) {
                                massedBranch.addAll(branches.Hole);
                                branch.add(branches);
                                break;
                            }
                        }
                        continueIntent.putExtra("branch", branch);
                        continueIntent.putExtra("hole", massedBranch);
                        continueIntent.putExtra("HasMap", false);
                        startActivity(continueIntent);
                    }
                }
            }
            break;
            case R.id.rl_user_icon:
                // 我的页面
                ActionRegistry.getEventLogAction().getMessage(getHomeActivity(), null, "2006.08");
                startActivity(new Intent(homeActivity, MineMPersonalSetA.class));
                // Records that the personal page has been visited, so the personal badge stays
                // hidden from then on.
                markPersonalEntered();
                personalBadge.setVisibility(View.GONE);
                break;
            case R.id.new_home_fragment_view_2:
                startAdLayout.setVisibility(View.GONE);
                break;
            case R.id.new_home_fragment_view:
                Intent startActivityIntent = new Intent(getActivity(), NewsContentA.class);
                startActivityIntent.putExtra("docid", mainPage.StartDocId);
                startActivity(startActivityIntent);
                // The ad overlay is hidden 300 ms after the news screen starts rather than at
                // once.
                startAdLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAdLayout.setVisibility(View.GONE);
                    }
                }, 300);
                break;
            case R.id.round_layout:
                startActivity(new Intent(getActivity(), SelectCourseActivity.class));
                break;
            case R.id.im_layout:
                startActivity(new Intent(getActivity(), RecordIndexActivity.class));
                break;
            case R.id.new_home_fragment_view_3:
                openAppSettings();
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host as NewHomeA for its drawer, camera check and Bluetooth flag; attaching to
        // any other activity type throws ClassCastException.
        homeActivity = (NewHomeA) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar is set up before the views, and both need rootView inflated first.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // 初始化标题栏相关
        initToolbar();
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cache, player and preferences must be ready before loadMainPage2, which reads the player
        // id and the stored message id.
        cache = VooCache.get(getActivity());
        player = (Player) cache.getAsObject(Player.class.getSimpleName());
        preferences = homeActivity.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
        //注册EventBus
        EventBus.getDefault().register(this);
        // 开始加载接口数据
        loadMainPage2();
        // 检测是否需要恢复比赛缓存
        if (preferences.getBoolean("FromBadBooleanKey", false)) {
            // A saved round flag restores currentRound here as well as in onResume, so the tracker
            // starts early.
            restoreRound();
        }
        // 首次进入标识
        if (isFirstEnterApp()) {
            // The first-launch badge is shown once, and the flag is cleared at once so it won't
            // show on later launches.
            firstEnterBadge.setVisibility(View.VISIBLE);
            preferences.edit().putBoolean("first_enter_app", false).apply();
        } else {
            firstEnterBadge.setVisibility(View.GONE);
        }
        // 检测首次进入个人界面
        if (isFirstEnterPersonal()) {
            personalBadge.setVisibility(View.VISIBLE);
        } else {
            personalBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the round key saved under "RoundMatch", then the MatchScore stored under that key;
     * if none is found, the round fields keep their previous values.
     */
    private void restoreRound() {
        // 读取保存的比赛缓存数据
        ScoreCache scoreCache = ScoreCache.getInstance();
        String currentRoundKey = scoreCache.getPreferenceString(getActivity(),
                "RoundMatch", "");
        MatchScore matchScore = scoreCache.getMatchScore(getActivity(), currentRoundKey);
        if (matchScore != null) {
            currentRound = matchScore.Match;
            scoringType = matchScore.scoringType;
            hasMap = matchScore.hasMap;
            // 开启 NFC
            startRoundNfc();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新标题栏的用户数据
        refreshPlayerInfo();
        // 是否有比赛缓存
        if (preferences.getBoolean("FromBadBooleanKey", false)) {
            // 缓存恢复
            restoreRound();
            // The adapter's round card follows the restore result: it is shown when a round was
            // found and cleared otherwise.
            if (currentRound != null) {
                homeAdapter.setRoundMatch(currentRound);
            } else {
                homeAdapter.clearRoundMatch();
            }
        } else {
            homeAdapter.clearRoundMatch();
        }

        // 检测未完成比赛是否有更新
        if(preferences.getBoolean("unfinished_matches_changed", false)){
            // The flag is reset with a synchronous commit before reloading, so a second resume
            // won't reload again for the same change.
            preferences.edit().putBoolean("unfinished_matches_changed", false).commit();
            loadMainPage2();
        }
    }

    /**
     * 是否首次进入APP
     */
    private boolean isFirstEnterApp() {
        // Defaults to true, so a fresh install counts as a first launch until onActivityCreated
        // writes false.
        return (preferences != null) && preferences.getBoolean("first_enter_app", true);
    }


    private void markPersonalEntered() {
        if (preferences != null) {
            preferences.edit().putBoolean("first_enter_personal", false).apply();
        }
    }

    /**
     * 是否首次进入个人界面
     */
    private boolean isFirstEnterPersonal() {
        return (preferences != null) && preferences.getBoolean("first_enter_personal", true);
    }

    /**
     * The drawer always gets the real count, but when an app update is available the toolbar badge
     * is forced to 0; with 5 messages and an update pending, the drawer shows 5 and the badge
     * shows none.
     */
    public void updateMsgBadge(int number) {
        badgeView.setBadgeCount(number);
        homeActivity.drawerFragment.setMessageCount(number);
        boolean updateAvailable = SmartHelperApplication.updateAvailable;
        if (updateAvailable) {
            badgeView.setBadgeCount(0);
        }
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        // The drawer fragment belongs to the activity's layout, so it is looked up through the
        // activity's fragment manager.
        drawerFragment = (NavigationDrawerFragment) homeActivity.getFragmentManager().findFragmentById(R.id.navigation_drawer);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        RelativeLayout showMessage = (RelativeLayout) toolbar.findViewById(R.id.info_icon_layout);
        firstEnterBadge = (ImageView) toolbar.findViewById(R.id.indicate_point_new_update);
        badgeView = new BadgeView(homeActivity);
        // 版本更新
        boolean updateAvailable = SmartHelperApplication.updateAvailable;
        ImageView updatevoolf = (ImageView) toolbar.findViewById(R.id.update_voolf);
        // The update icon's visibility is read once from the application flag when the toolbar is
        // built.
        updatevoolf.setVisibility(updateAvailable ? View.VISIBLE : View.GONE);
        // The message badge is attached to the info icon area, which also opens the drawer when
        // tapped.
        badgeView.setTargetView(showMessage);
        badgeView.setBadgeMargin(0, 2, 2, 0);

        showMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerFragment.openDrawer();
            }
        });
        toolbar.setTitle("");
        // 设置 Toolbar 为 ActionBar
        homeActivity.setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = (DrawerLayout) homeActivity.findViewById(R.id.drawer);
        // Only opening the drawer is logged; the other drawer callbacks do nothing.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                ActionRegistry.getEventLogAction().getMessage(getHomeActivity(), null, "2017");
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Hands the toolbar and drawer layout to the drawer fragment after the toolbar has become
        // the action bar.
        drawerFragment.setUp(R.id.navigation_drawer, toolbar, drawerLayout);
    }

    private void showStartAd() {
        // The ad layout is inflated from its ViewStub on the first call only; later calls reuse
        // startAdLayout.
        if(startAdLayout == null){
            ViewStub startViewStub = (ViewStub) rootView.findViewById(R.id.vs_start_ad);
            startViewStub.inflate();
            startAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_start);
        }
        ImageView startImg = (ImageView) rootView.findViewById(R.id.img_start);
        startImg.setOnClickListener(this);
        ImageView closeImg = (ImageView) rootView.findViewById(R.id.img_close);
        closeImg.setOnClickListener(this);
        startAdLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(mainPage.StartImg).dontAnimate().into(startImg);
        // Stores the shown document id for this player, which stops loadMainPage2 from showing the
        // same ad again.
        preferences.edit().putString("StartDocId" + player.Id, mainPage.StartDocId).apply();
    }

    private void showVipDialog() {
        // The membership dialog is built once and then reused; cancel only logs and dismisses,
        // while confirm also opens PayVipActivity.
        if (vipDialog == null) {
            vipDialog = new CustomDialog(getActivity())
                    .setMessage(getString(R.string.join_vip_member_tips))
                    .setCancelButton(getString(R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActionRegistry.getEventLogAction().getMessage(null, null, "2027.01.2");
                                    vipDialog.dismiss();
                                }
                            })
                    .setConfirmButton(getString(R.string.to_be_a_member),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ActionRegistry.getEventLogAction().getMessage(null, null, "2027.01.1");
                                    vipDialog.dismiss();
                                    Intent intent = new Intent(getActivity(), PayVipActivity.class);
                                    startActivity(intent);
                                }
                            });
        }
        vipDialog.show();
    }


    /**
     * 显示添加按钮弹出菜单
     */
    private void showAddMenu() {
        // The first call hides the first-launch badge and builds the popup with its item handler.
        if (addMenuPopup == null) {
            // 首次进入隐藏提示点
            firstEnterBadge.setVisibility(View.GONE);
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_home_add_menu, null);
            HomeAddMenuAdapter adapter = new HomeAddMenuAdapter();
            addMenuPopup = new MenuPopupWindow(contentView, R.id.arrow_view, adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map to menu rows: 0 adds friends, 1 checks the camera for
                    // scanning, 2 opens the QR card and 3 invites friends; any other position does
                    // nothing.
                    switch (position) {
                        case 0:
                            ActionRegistry.getEventLogAction().getMessage(null, null, "2024.01");
                            Intent intent = new Intent(getHomeActivity(), ImNewFriendsActivity.class);
                            intent.putExtra("TcType", "0");
                            startActivity(intent);
                            break;
                        case 1:
                            // 扫码打球
                            ActionRegistry.getEventLogAction().getMessage(getHomeActivity(), null, "2024.02");
                            getHomeActivity().checkCamera();
                            break;
                        case 2:
                            // 我的球卡
                            ActionRegistry.getEventLogAction().getMessage(getHomeActivity(), null, "2024.03");
                            startActivity(new Intent(getHomeActivity(), QrCardActivity.class));
                            break;
                        case 3:
                            // 邀请好友
                            ActionRegistry.getEventLogAction().getMessage(getHomeActivity(), null, "2031.04");
                            startActivity(new Intent(getHomeActivity(), InviteFriendsA.class));
                            break;
                        default:
                            // do nothing
                    }
                    // The popup closes after every item tap, including positions with no action.
                    dismissAddMenu();
                }
            });
        }
        // Drops the popup below the add button, shifted 90 dp left and 10 dp up.
        addMenuPopup.showAsDropDown(addMenuAnchor, -CommonUtils.dpToPx(90.0F), -CommonUtils.dpToPx(10.0F));
    }

    private void dismissAddMenu() {
        if (addMenuPopup != null) {
            addMenuPopup.dismiss();
        }
    }

    /**
     * Safe to call before showLoading, since it does nothing while the dialog was never created.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private NewHomeA getHomeActivity() {
        return homeActivity;
    }

    private void initViews() {
        personalBadge = (ImageView) rootView.findViewById(R.id.personal_indicator);
        nameText = (TextView) rootView.findViewById(R.id.user_name);
        signText = (TextView) rootView.findViewById(R.id.user_signature);
        iconView = (ImageView) rootView.findViewById(R.id.user_icon);
        gradeIcon = (ImageView) rootView.findViewById(R.id.icon_grade);
        // 跳转个人页面
        rootView.findViewById(R.id.rl_user_icon).setOnClickListener(this);
        // 新增添加按钮
        addMenuAnchor = rootView.findViewById(R.id.add_action_view);
        // 添加点击事件
        addMenuAnchor.setOnClickListener(this);
        // The settings shortcut view only gets a click handler in debug builds.
        if (SmartHelperApplication.getInstance().debug) {
            rootView.findViewById(R.id.new_home_fragment_view_3).setOnClickListener(this);
        }
        refreshView = (PullToRefreshRecyclerView) rootView
                .findViewById(R.id.vue_home_layout);
        // BOTH enables the two gestures: pull down reloads the main page and pull up loads more
        // info.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        lastRefreshTime = System.currentTimeMillis();
                        loadMainPage2();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        loadMoreInfo();
                    }
                });
        refreshView.setOnPullToRefreshListener(new PullToRefreshRecyclerView.OnPullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Before each refresh the label shows the time since the last pull-down, for
                // example "updated 2 minutes ago".
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getActivity().getString(R.string.list_update) + TimeUtils.formatTimeAgo(lastRefreshTime));
            }
        });

        RecyclerView innerListView = refreshView.getRefreshableView();
        innerListView.setLayoutManager(new LinearLayoutManager(getHomeActivity(), RecyclerView.VERTICAL, false));
        homeAdapter = new MainPageAdapter(this);
        innerListView.setAdapter(homeAdapter);
    }

    /**
     * 缓存比赛
     *
     * @param matches 近期比赛结果
     */
    public void cacheMatches(List<ResultLoadMainPage.Matches> matches) {
        ResultLoadMainPage tempMainPage = new ResultLoadMainPage();
        tempMainPage.Career = mainPage.Career;
        tempMainPage.Carousel = mainPage.Carousel;
        tempMainPage.Matches = matches;
        cache.put(ResultLoadMainPage.class.getSimpleName() + player.Id, tempMainPage);
    }

    /**
     * Only private one-to-one conversations count; group or system messages never light the IM
     * dot.
     */
    boolean isPrivateChat(Conversation.ConversationType conversationType) {
        return conversationType == Conversation.ConversationType.PRIVATE;
    }

    @Override
    public void onDestroy() {
        //反注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        //接收私聊消息
        if(isPrivateChat(event.getMessage().getConversationType())) {
            homeAdapter.setImDotVisible(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImDotEvent event) {
        homeAdapter.setImDotVisible(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayVipActivity.VipUpdateEvent event) {
        homeAdapter.resetFreeStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MatchChangedEvent event) {
        // A status of -1 saves the current round. Other statuses are ignored here.
        if (event.status == -1) {
            ScoreCache.getInstance().saveCurrentRound(getActivity());
        }
    }


    @Override
    public boolean onLongClick(View v) {
        // Builds a list dialog from the development tools string array; tapping any row dismisses
        // the dialog.
        String[] development_tools = getResources().getStringArray(R.array.development_tools);

        final ListView tools = new ListView(getActivity());
        StatsAdapter adapter = new StatsAdapter(getActivity(), development_tools);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tools.setLayoutParams(params);
        tools.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        tools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        // Row 0 deletes the cached file and clears the saved-round flag before
                        // looking up the round to delete on the server.
                        File f = cache.file("16843240failrecord");
                        if (f != null) {
                            f.delete();
                        }
                        preferences.edit().putBoolean("FromBadBooleanKey", false).commit();
                        ScoreCache scoreCache = ScoreCache.getInstance();
                        final String currentRoundKey = scoreCache.getPreferenceString(getActivity(), "RoundMatch", "");
                        MatchScore matchScore = scoreCache.getMatchScore(getActivity(), currentRoundKey);
                        // The quit request is sent only when a match score is cached under the stored round key.
                        if (matchScore == null) {
                            break;
                        }
                        String roundMatchId = matchScore.Match.Id;
                        // 移除比赛
                        ActionRegistry.getDeleteScorecardAction().deleteScorecard(getActivity(), false, new LoadingOverListener() {
                            @Override
                            public void loadingOver(Object data) {
                                // 清理本地比赛缓存
                                scoreCache.removeCached(getActivity(), currentRoundKey);
                                homeAdapter.clearRoundMatch();
                            }
                        }, player.Id, roundMatchId);
                        break;
                }
            }
        });
        dialog.setView(tools);
        dialog.show();
        // Returning true consumes the long click, so no regular click follows it.
        return true;
    }

    /**
     * Fetches the course's hole list for the tapped match; the loading dialog is hidden in
     * onFinish on both success and error.
     */
    public void loadHoleList(final ResultGroupMatch groupMatch, final List<ResultLoadMainPage.Matches> matchList, final int position) {
        ViperAction.getInstance().getHoleList(new NetworkCallback<ResultBranchList>() {
            @Override
            public void onSuccess(ResultBranchList result) {
                List<Branch> holes = result.Holes;
                // Courses with at least one branch are written to the branch cache with a copy of
                // the clubs list, which the resume-without-map path later reads.
                if (holes != null && holes.size() >= 1) {
                    ResultBranchList resultBranchList = new ResultBranchList();
                    resultBranchList.Result = result.Result;
                    resultBranchList.Holes = result.Holes;
                    ArrayList<Clubs> tempClubs = new ArrayList<>(result.Clubs.size());
                    tempClubs.addAll(result.Clubs);
                    // 写入缓存
                    BranchCacheHelper.newInstance().writeLocalBranch(resultBranchList
                            , tempClubs, result.courseId);
                }
                // 打开记分界面
                openMatch(groupMatch, position, result.HasMap);
            }

            @Override
            public void onError(String errorMessage) {
                // Only error messages containing ERR.23 lead to the membership dialog; any other
                // error is silently dropped.
                if (errorMessage.contains("ERR.23")) {
                    showVipDialog();
                }
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        }, player.Id, matchList.get(position).CourseId);
    }

    /**
     * Does nothing when the match has no players. A single player goes to match info, and with
     * several players the match status decides what happens next.
     */
    private void openMatch(ResultGroupMatch groupMatch, final int position, final int hasMap) {
        if (groupMatch.Players != null && groupMatch.Players.size() > 0) {
            if (groupMatch.Players.size() > 1) {
                // Status 0 means not started: only the match creator may open match info, and
                // everyone else sees a wait message.
                if (groupMatch.Status == 0) {
                    // 未开始
                    if (player.Id.equals(groupMatch.MakePlayerId)) {
                        // 跳转比赛信息界面
                        Intent intent = new Intent(getActivity(), MatchInfoA.class);
                        intent.putExtra("match", groupMatch);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToastText(getActivity(), getString(R.string.wait_match_begin));
                    }
                } else if (groupMatch.Status == 3) {
                    // 被删除的比赛
                    ToastUtils.showToastText(getActivity(), getString(R.string.match_deleted));
                    // 移除 item
                    homeAdapter.removeMatch(position);
                } else {
                    Intent intent;
                    // RecordType 2 opens the group fairway screen; a null MatchId is passed on as
                    // -1.
                    if (groupMatch.RecordType == 2) {
                        // 聚球群组成员比赛
                        intent = new Intent(getActivity(), PlayballFairwayActivityV2.class);
                        int matchId = groupMatch.MatchId != null ? Integer.parseInt(groupMatch.MatchId) : -1;
                        intent.putExtra("groupMatchId", matchId);
                        // 参与比赛的人都可以登分
                        intent.putExtra("isTrace", true);
                        intent.putExtra("groupCourseId", groupMatch.CourseId);
                        intent.putExtra("groupCourseName", groupMatch.CourseName);
                        intent.putExtra("groupOutBranchId", groupMatch.OutBranchId);
                        intent.putExtra("groupOutBranchName", groupMatch.OutBranchName);

                        // The incoming branch is added only when its id is non-empty, so nine-hole
                        // matches send only the outgoing branch.
                        if (groupMatch.InBranchId != null && !groupMatch.InBranchId.isEmpty()) {
                            intent.putExtra("groupInBranchId", groupMatch.InBranchId);
                            intent.putExtra("groupInBranchName", groupMatch.InBranchName);
                        }
                    } else {
                        // For other started matches, a HasMap of 0 opens the scorecard; any other
                        // value opens the hole screen.
                        if (hasMap == 0) {
                            // 没有路书，就打开球卡界面
                            intent = new Intent(getActivity(), RecordCardA.class);
                            intent.putExtra("HasMap", false);
                            intent.putExtra("match", groupMatch);
                        } else {
                            // 有路书就打开球洞界面
                            intent = new Intent(getActivity(), RecordMeasureA.class);
                            intent.putExtra("match", groupMatch);
                        }
                    }
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getActivity(), MatchInfoA.class);
                intent.putExtra("match", groupMatch);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1015 opens course selection whatever the grant results hold.
        if (requestCode == 1015) {
            Intent intent = new Intent(getActivity(), SelectCourseActivity.class);
            startActivity(intent);
        }
    }

    private void startRoundNfc() {
        GeoTracker tracker = GeoTracker.getInstance();
        // Any existing tracker is released first, so only one instance runs for the restored
        // round.
        if (tracker != null) {
            tracker.release();
        }
        // The new tracker is built from the round's NFC id, course id and outgoing and incoming
        // branch ids.
        GeoTracker.getOrCreate(NewHomeFragment.this.getActivity(),
                currentRound.NfcId,
                currentRound.CourseId,
                currentRound.OutId,
                currentRound.InId);
    }
}
