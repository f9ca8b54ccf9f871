/*
 * Shows one team's home page: name, code, logo, up to six member avatars, the leader's pending
 * join requests, and entry points to the member list, group chat, matches and settings. Team data
 * comes from the launching intent, from a cached JSON string keyed by team and player, or from a
 * network fetch in getTeamInfoData. Each path fills mTeamInfo and mTeamMemberList and posts
 * WHAT_TEAM_INFO_SUC, and the handler then rebuilds the UI from those shared fields. EventBus
 * events from other team screens patch or refetch the data, and the activity also answers RongIM's
 * user-info lookups for chat.
 */
package com.caldelio.Smarthelper.team.team;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.team.team.join.TeamJoinBean;
import com.caldelio.Smarthelper.team.team.join.TeamMTeamJoinA;
import com.caldelio.Smarthelper.team.team.join_team.TeamSubmitJoinTeamA;
import com.caldelio.Smarthelper.team.team.match.TeamMTeamMatchTeamA;
import com.caldelio.Smarthelper.team.team.member.bean.RequestTeamMemberRmSubBean;
import com.caldelio.Smarthelper.team.team.more.TeamMTeamMoreA;
import com.caldelio.Smarthelper.team.team.more.TeamMoreQuitEvent;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.config.AppConfig;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.callback2.LoadingOverListener;
import app.transform.CircleCropTransform;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;
import app.util.ActionRegistry;
import app.util.ImageCacheManager;
import app.im.UserSession;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TeamMTeamA extends BaseA implements RongIM.UserInfoProvider {

    /**
     * All UI refreshes after a load go through this main-thread Handler. Loader callbacks only
     * assign fields and post a message code, and handleMessage reads the current field values when
     * the message runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The join-request row appears only when at least one request exists. Its text is
                // a prefix string, then the count, then a suffix string, so 3 requests give
                // "<prefix>3<suffix>". The small icon shows the first requester's avatar.
                case WHAT_JOIN_LIST_SUC:
                    if (mJoinList != null) {
                        if (mJoinList.size() > 0) {
                            team_team_joinlist_rl.setVisibility(View.VISIBLE);
                            team_team_joinnumber_tv
                                    .setText(getResources().getString(
                                            R.string.isjoin_text_titke_team)
                                            + mJoinList.size()
                                            + getResources().getString(
                                            R.string.team_join_team_text));
                            setCircleIcon(mJoinList.get(0).Icon,
                                    team_team_join_icon);
                        }else{
                            team_team_joinlist_rl.setVisibility(View.GONE);
                        }
                    }
                    break;
                // getTeamInfoData posts this when the fetched JSON equals the cached copy. The
                // page is not redrawn; only the team leader refetches the join-request list.
                case WHAT_JOIN:
                    if(mPlayer != null && mPlayer.Id.equals(mTeamInfo.TeamLeaderId)){
                        getJoinList();
                    }
                    break;
                case WHAT_TEAM_INFO_SUC:
                    if (mTeamInfo != null) {
                        mTeamMemberList = mTeamInfo.MemberList;

                        // Besides returning membership, isMember stores the player's team nickname
                        // in iNickName, which beginChat later sends to the chat service.
                        isMember = isMember();
                        // A tag of "add" means the join button was just tapped. Each branch below
                        // replaces it with "aa", so the success toast or the jump to the request
                        // form happens once per tap.
                        String tag = (String) team_team_addteam_btn.getTag();
                        if (isMember) {
                            mMember = true;
                            if (tag != null && "add".equals(tag)
                                    && !isDestroyed()) {
                                team_team_addteam_btn.setTag("aa");
                                ToastUtils.showToastResId(TeamMTeamA.this,
                                        R.string.team_join_team_sus_text);
                            }
                            team_team_addteam_btn.setVisibility(View.GONE);
                            action_btn.setVisibility(View.VISIBLE);
                        } else {
                            // mMember remembers that the player was a member at the previous
                            // refresh. Going from member to non-member shows the "removed from
                            // team" dialog once and clears the flag.
                            if (mMember) {
                                mMember = false;
                                initDialog();
                            }
                            team_team_addteam_btn.setVisibility(View.VISIBLE);
                            action_btn.setVisibility(View.GONE);
                            if(tag != null && "add".equals(tag)
                                    && !isDestroyed()){
                                team_team_addteam_btn.setTag("aa");
                                Intent intent = new Intent(TeamMTeamA.this,
                                        TeamSubmitJoinTeamA.class);
                                intent.putExtra("teamid", mTeamId);
                                startActivity(intent);
                                // Returning here skips the join list and homepage rendering,
                                // because the user is leaving for the join-request form.
                                return;
                            }
                        }
                        // Only the player whose Id equals TeamLeaderId loads pending join
                        // requests.
                        if(mPlayer != null && mPlayer.Id.equals(mTeamInfo.TeamLeaderId)){
                            getJoinList();
                        }
                        // When the member list is null or empty, the previous count and avatars
                        // stay on screen.
                        if (mTeamMemberList != null
                                && mTeamMemberList.size() > 0) {
                            team_team_member_number_tv.setText(""
                                    + mTeamMemberList.size());
                            setMemberIconView();
                        }
                        setHomepageData();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Message codes handled by handler. They only need to be distinct from one another.
     */
    protected static final int WHAT_JOIN_LIST_SUC = 0x01;
    protected static final int WHAT_TEAM_INFO_SUC = 0x03;
    protected static final int WHAT_JOIN = 0x05;

    private RelativeLayout team_team_member_rl, team_team_joinlist_rl,
            team_team_message_rl, team_team_match_rl;
    private TextView team_team_teamid_tv, team_team_teamname_tv,
            team_team_joinnumber_tv;
    private TextView team_team_member_number_tv, team_team_message_tv,
            team_team_member_tv, team_team_match_tv;
    private ImageView team_team_membericon1_iv, team_team_membericon2_iv,
            team_team_membericon3_iv, team_team_membericon4_iv,
            team_team_membericon5_iv, team_team_membericon6_iv;
    private ImageView team_team_join_icon, team_team_content,
            team_team_logo_imageview;
    private Button team_team_addteam_btn;
    private PullToRefreshScrollView mScrollView;
    // 球队成员list
    private List<MemberListMessageBean> mTeamMemberList;
    /**
     * Parsed team info. It stays null until one of the three sources loads it, and onClick blocks
     * every action except back while it is null.
     */
    private ResultTeamInfo mTeamInfo;
    private String mTeamId;
    private ArrayList<TeamJoinBean> mJoinList;
    private ImageCacheManager loader;
    private DisplayImageOptions options;
    private boolean isAdd; // 从添加球队进来 为true;
    private boolean isMember; // 判断是否有权限点击按钮
    /**
     * True once the player has been seen as a member, so a later refresh that finds them missing
     * can show the removal dialog.
     */
    private boolean mMember;
    /**
     * The "removed from team" dialog. Both its right button and the join button dismiss it,
     * through onClick.
     */
    private Dialog mAlertdialog;
    private LoadingDialog mDialog;
    /**
     * The six avatar slots in screen order. setMemberIconView assumes exactly six entries.
     */
    private List<ImageView> mImageView;
    private Dialog dialog;
    UserSession imUtil;
    /**
     * The current player's nickname within this team, set by isMember and used as the chat display
     * name.
     */
    private String iNickName;
    String mToken;

    /**
     * The order matters. Views must be bound and the image options built before getIntentData,
     * which can post a render message or start a fetch whose callback touches mScrollView and the
     * image loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_team);
        title(R.string.team_title_text);
        initView();
        initConfig();
        getIntentData();
        setListener();
        EventBus.getDefault().register(this);
        initIM();
    }

    /**
     * Logs out of IM and clears the provider so RongIM stops calling getUserInfo on this finished
     * activity. The unregister balances the EventBus register in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RongIM.getInstance().logout();
        RongIM.setUserInfoProvider(null,false);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The chat row is clickable only while the activity is resumed. onPause removes the listener
     * again, so taps while paused are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        team_team_message_rl.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        team_team_message_rl.setOnClickListener(null);
    }

    /**
     * Makes this activity the source of member names and avatars for chat, and hands it to the
     * session helper for its conversation listener.
     */
    private void initIM() {
        RongIM.setUserInfoProvider(this, false);
        imUtil = UserSession.getInstance();
        imUtil.registerConversationListener(this);
    }

    /**
     * Options for the universal image loader used by setImageViewIcon: the previous image is kept
     * while loading, results are cached in memory and on disk, and images are decoded subsampled
     * by an integer factor.
     */
    private void initConfig() {
        loader = ImageCacheManager.getInstance();
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    /**
     * Binds every view. The order of the six avatar views added to mImageView decides which slot
     * shows which member.
     */
    private void initView() {
        team_team_teamname_tv = (TextView) findViewById(R.id.team_team_teamname_tv);
        team_team_teamid_tv = (TextView) findViewById(R.id.team_team_teamid_tv);
        team_team_joinnumber_tv = (TextView) findViewById(R.id.team_team_joinnumber_tv);
        team_team_member_tv = (TextView) findViewById(R.id.team_team_member_tv);
        team_team_message_tv = (TextView) findViewById(R.id.team_team_message_tv);
        team_team_match_tv = (TextView) findViewById(R.id.team_team_match_tv);
        team_team_member_number_tv = (TextView) findViewById(R.id.team_team_member_number_tv);
        team_team_member_rl = (RelativeLayout) findViewById(R.id.team_team_member_rl);
        team_team_joinlist_rl = (RelativeLayout) findViewById(R.id.team_team_joinlist_rl);
        team_team_message_rl = (RelativeLayout) findViewById(R.id.team_team_message_rl);
        team_team_match_rl = (RelativeLayout) findViewById(R.id.team_team_match_rl);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.team_team_pulltoscrollview);

        team_team_membericon1_iv = (ImageView) findViewById(R.id.team_team_membericon1_iv);
        team_team_membericon2_iv = (ImageView) findViewById(R.id.team_team_membericon2_iv);
        team_team_membericon3_iv = (ImageView) findViewById(R.id.team_team_membericon3_iv);
        team_team_membericon4_iv = (ImageView) findViewById(R.id.team_team_membericon4_iv);
        team_team_membericon5_iv = (ImageView) findViewById(R.id.team_team_membericon5_iv);
        team_team_membericon6_iv = (ImageView) findViewById(R.id.team_team_membericon6_iv);
        team_team_logo_imageview = (ImageView) findViewById(R.id.team_team_logo_imageview);
        team_team_join_icon = (ImageView) findViewById(R.id.team_team_join_icon);
        team_team_content = (ImageView) findViewById(R.id.team_team_content);
        team_team_addteam_btn = (Button) findViewById(R.id.team_team_addteam_btn);
        mImageView = new ArrayList<ImageView>();
        mImageView.add(team_team_membericon1_iv);
        mImageView.add(team_team_membericon2_iv);
        mImageView.add(team_team_membericon3_iv);
        mImageView.add(team_team_membericon4_iv);
        mImageView.add(team_team_membericon5_iv);
        mImageView.add(team_team_membericon6_iv);

        team_team_message_tv.getPaint().setFakeBoldText(true);
        team_team_member_tv.getPaint().setFakeBoldText(true);
        team_team_match_tv.getPaint().setFakeBoldText(true);
    }

    /**
     * action_btn is the title-bar action button from BaseA. Here it is moved to the right edge,
     * centred vertically, and given padding before its icon and click handler are set.
     */
    private void setListener() {
        team_team_member_rl.setOnClickListener(this);
        team_team_message_rl.setOnClickListener(this);
        team_team_match_rl.setOnClickListener(this);
        team_team_content.setOnClickListener(this);
        team_team_addteam_btn.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) action_btn
                .getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        action_btn.setPadding(30, 10, 30, 10);
        action_btn.setLayoutParams(params);
        action_btn.setContentDescription(getString(R.string.team_page_settings));
        // Opens the settings screen, passing the full team info and whether the current player is
        // the leader. It relies on mPlayer and mTeamInfo being loaded.
        action(R.drawable.learn_more_bg, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records an event-log entry for this tap before navigating; the same pattern
                // repeats for the other buttons.
                ActionRegistry.getEventLogAction().getMessage(TeamMTeamA.this, null, "2011.5.4");
                Intent intent = new Intent(TeamMTeamA.this,
                        TeamMTeamMoreA.class);
                intent.putExtra("TEAMINFO", mTeamInfo);
                intent.putExtra("ISCAPTAIN",
                        mPlayer.Id.equals(mTeamInfo.TeamLeaderId));
                startActivity(intent);
            }
        });
        team_team_joinlist_rl.setOnClickListener(this);
        // Pull-to-refresh refetches team info. The fetch callback ends the refresh animation.
        mScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        getTeamInfoData();
                    }
                });
    }

    /**
     * The chat row's listener is removed first, so repeated taps cannot start a second connection;
     * every exit path restores it. The current player's id, team nickname and avatar URL are
     * pushed into the IM user cache before connecting.
     */
    private void beginChat() {
        team_team_message_rl.setOnClickListener(null);
        Uri uri = Uri.parse(AppConfig.getImageBaseUrl("https://oss.teamapp.example/") + "icon"+mPlayer.Icon);
        UserInfo userInfo = new UserInfo(mPlayer.Id, iNickName, uri);
        RongIM.getInstance().refreshUserInfoCache(userInfo);
        mToken = mPlayer.RongToken;
        // A chat needs a non-empty RongToken and a ChatroomKey. If either is missing, a toast is
        // shown and no connection is attempted.
        if(mToken == null || mToken.equals("") || mTeamInfo.ChatroomKey == null){
            team_team_message_rl.setOnClickListener(this);
            ToastUtils.showToastResId(this,R.string.team_message_sus_text);
            return;
        }
        imUtil.connectAndStartGroupChat(this, mToken, mTeamInfo.ChatroomKey, mTeamInfo.TeamName,new UserSession.ConnectListener() {
            @Override
            public void onSuc() {
                team_team_message_rl.setOnClickListener(TeamMTeamA.this);
            }

            @Override
            public void onFail() {
                team_team_message_rl.setOnClickListener(TeamMTeamA.this);
                // The toast is posted with runOnUiThread, so it shows on the UI thread whichever
                // thread calls onFail.
                TeamMTeamA.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastResId(TeamMTeamA.this,R.string.team_message_sus_text);
                    }
                });
            }
        });
    }

    /**
     * Clears all six slots, then fills them from the end of the list backwards. With 8 members,
     * slot 0 shows member 7 and slot 5 shows member 2, and members 0 and 1 are not shown. With 3
     * members, slots 3 to 5 stay empty. mTeamMemberList must be non-null.
     */
    public void setMemberIconView() {
        for (int i = 0; i < 6; i++) {
            mImageView.get(i).setImageDrawable(null);
        }
        int size = mTeamMemberList.size();
        for (int i = 0; i < size; i++) {
            if (i < 6) {
                setCircleIcon(mTeamMemberList.get(size - i - 1).Icon,
                        mImageView.get(i));
            }
        }
    }

    /**
     * With "isadd" true the team is always fetched from the network. Otherwise the serialized
     * MAIN_TEAM extra is used, then the cached JSON under "TEAM_MAIN"+teamId+playerId. If neither
     * exists, nothing shows until a pull-to-refresh.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        mTeamId = intent.getStringExtra("teamid");
        isAdd = intent.getBooleanExtra("isadd", false);
        if (isAdd) {
            getTeamInfoData();
        } else {
            mTeamInfo = (ResultTeamInfo) intent
                    .getSerializableExtra("MAIN_TEAM");
            if (mTeamInfo == null) {
                String team_info = mVooCache.getAsString("TEAM_MAIN" + mTeamId
                        + mPlayer.Id);
                if (team_info != null) {
                    mTeamInfo = new Gson().fromJson(team_info,
                            ResultTeamInfo.class);
                    mTeamMemberList = mTeamInfo.MemberList;
                    handler.sendEmptyMessage(WHAT_TEAM_INFO_SUC);
                }
            } else {
                handler.sendEmptyMessage(WHAT_TEAM_INFO_SUC);
            }
        }

    }

    /**
     * The settings screen reports that the player left the team. The activity finishes with result
     * code 65 so its caller can react.
     */
    @Subscribe
    public void onEventMainThread(TeamMoreQuitEvent event) {
        setResult(65, new Intent());
        finish();
    }

    /**
     * Event codes: 1 replaces the team info and reloads the logo only if it changed (name and code
     * are not redrawn); 2 removes the listed players locally; 3 stores the new leader id, then
     * refetches; 4 refetches. Any other code is ignored.
     */
    @Subscribe
    public void onEventMainThread(TeamUpdataEvent event) {
        switch (event.msg) {
            case 1:
                ResultTeamInfo info_teamupdata = event.mInfo;
                if(!info_teamupdata.TeamLogo.equals(mTeamInfo.TeamLogo)){
                    setImageViewIcon(info_teamupdata.TeamLogo,team_team_logo_imageview);
                }
                mTeamInfo = info_teamupdata;
                break;
            case 2:
                queryMemberChange(event.PlayerList);
                break;
            case 4:
                getTeamInfoData();
                return;
            case 3:
                mTeamInfo.TeamLeaderId = event.leaderId;
                getTeamInfoData();
                return;
            default:
                return;
        }
    }

    /**
     * The loader's result is cast to a list of join requests and posted for display. The handler
     * treats a null list as no change.
     */
    private void getJoinList() {
        ActionRegistry.getTeamJoinListAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                mJoinList = (ArrayList<TeamJoinBean>) obj;
                handler.sendEmptyMessage(WHAT_JOIN_LIST_SUC);
            }
        }, mTeamId,mPlayer.Id);
    }

    /**
     * The callback first dismisses the loading dialog, ends pull-to-refresh and reloads mPlayer
     * from cache. It then compares the raw response with the cached string for this team and
     * player.
     */
    private void getTeamInfoData() {
        ActionRegistry.getTeamInfoAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mScrollView.onRefreshComplete();
                mPlayer = (Player) mVooCache
                        .getAsObject(Player.class.getSimpleName());
                String result = (String) obj;
                String team_info = mVooCache.getAsString("TEAM_MAIN"
                        + mTeamId+mPlayer.Id);
                if (result != null) {
                    // The response matches the cache and the page is already rendered (the team-id
                    // text is non-empty), so it is not parsed again. A pending join attempt still
                    // needs the full membership check; otherwise only the join list is refreshed.
                    if (team_info != null && result.equals(team_info)
                            && !team_team_teamid_tv.getText().toString().trim().equals("")) {
                        String tag = (String) team_team_addteam_btn.getTag();
                        if(tag != null && "add".equals(tag)){
                            handler.sendEmptyMessage(WHAT_TEAM_INFO_SUC);
                        }else{
                            handler.sendEmptyMessage(WHAT_JOIN);
                        }
                    } else {
                        // "ERR.21" is the response for a player who is no longer in the team. A
                        // toast is shown and the activity closes instead of rendering.
                        if ("ERR.21".equals(result)) {
                            ToastUtils.showToastResId(TeamMTeamA.this,
                                    R.string.team_you_out_text);
                            finish();
                            return;
                        }
                        // The cache key combines team id and player id, so different accounts on
                        // the device keep separate copies. The raw JSON is stored before parsing.
                        VooCache.get(getApplicationContext()).put(
                                "TEAM_MAIN" + mTeamId + mPlayer.Id, result);
                        mTeamInfo = new Gson().fromJson(result,
                                ResultTeamInfo.class);
                        mTeamMemberList = mTeamInfo.MemberList;
                        handler.sendEmptyMessage(WHAT_TEAM_INFO_SUC);
                    }
                } else {
                    // A null result is treated as a failed fetch, and the cached copy is rendered
                    // if one exists.
                    if (team_info != null) {
                        mTeamInfo = new Gson().fromJson(team_info,
                                ResultTeamInfo.class);
                        mTeamMemberList = mTeamInfo.MemberList;
                        handler.sendEmptyMessage(WHAT_TEAM_INFO_SUC);
                    }
                }
            }
        }, mTeamId);
    }

    /**
     * A linear search of the member list by PlayerId. It returns false when the player or the list
     * is null, and on a match it records that member's nickname.
     */
    private boolean isMember() {
        if (mPlayer != null && mTeamMemberList != null) {
            for (MemberListMessageBean bean : mTeamMemberList) {
                if (mPlayer.Id.equals(bean.PlayerId)) {
                    iNickName = bean.Nickname;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes each listed player from the local member list, then redraws the count and avatars.
     * If the list ends up empty, the old count and avatars stay on screen.
     */
    private void queryMemberChange(List<RequestTeamMemberRmSubBean> list) {
        for (int i = 0; i < list.size(); i++) {
            String playerId = list.get(i).PlayerId;
            for (int j = 0; j < mTeamMemberList.size(); j++) {
                if (mTeamMemberList.get(j).PlayerId.equals(playerId)) {
                    mTeamMemberList.remove(j);
                }
            }
        }
        if (mTeamMemberList != null && mTeamMemberList.size() > 0) {
            team_team_member_number_tv.setText("" + mTeamMemberList.size());
            setMemberIconView();
        }
    }

    /**
     * Reloads mPlayer from cache. A player counts as logged in when the cached record has a
     * non-empty mobile number or a non-empty UnionId.
     */
    private boolean isUserLogin() {// 判断 用户是否登陆过
        mPlayer = (Player) VooCache.get(this).getAsObject(
                Player.class.getSimpleName());
        if (mPlayer != null
                && ((mPlayer.Mobile != null && !mPlayer.Mobile.equals("")) || !TextUtils.isEmpty(mPlayer.UnionId))) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The quick-click check drops rapid repeat taps. Until team info has loaded, every tap except
     * back only shows a network toast.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtils.isQuickClick()) {
            return;
        }
        if(mTeamInfo == null && v.getId() != R.id.home_back_iv){
            ToastUtils.showToastResId(TeamMTeamA.this,R.string.invalid_network_toast);
            return;
        }
        switch (v.getId()) {
            case R.id.home_back_iv:{
                ActionRegistry.getEventLogAction().getMessage(TeamMTeamA.this, null, "2011.5.5");
                finish();
            }
                break;
            // A logged-in player's tap sets the "add" tag, shows the loading dialog and refetches,
            // so the handler decides from fresh data whether to toast success or open the request
            // form. Otherwise the login screen opens with source key 203. The removal dialog is
            // dismissed either way.
            case R.id.team_team_addteam_btn:{// 申请
                if (isUserLogin()) {
                    team_team_addteam_btn.setTag("add");
                    loadDialog();
                    getTeamInfoData();
                } else {
                    Intent intent = new Intent(this, LoginMA.class);
                    intent.putExtra("fromActivityKey", 203);
                    startActivity(intent);
                }
                if (mAlertdialog != null) {
                    mAlertdialog.dismiss();
                }
            }
                break;
            // This is the removal dialog's only visible button, and it just closes the dialog.
            case R.id.team_team_right_btn: {
                if (mAlertdialog != null) {
                    mAlertdialog.dismiss();
                }
            }
            break;
            case R.id.team_team_content: {
                ActionRegistry.getEventLogAction().getMessage(TeamMTeamA.this, null, "2011.5.6");
                showDialogContent();
            }
            break;
            case R.id.team_team_member_rl: {
                ActionRegistry.getEventLogAction().getMessage(TeamMTeamA.this, null, "2011.5.1");
                if(!isMember()){
                    ToastUtils.showToastResId(TeamMTeamA.this,R.string.team_isnot_msg_text);
                    return;
                }
                Intent intent = new Intent(this, TeamTeamMemberA.class);
                intent.putExtra("teamid", mTeamId);
                intent.putExtra("teamname", mTeamInfo.TeamName);
                startActivity(intent);
            }
            break;
            // Does nothing until the join-request list has loaded at least once.
            case R.id.team_team_joinlist_rl: {
                if(mJoinList == null){
                    return;
                }
                Intent intent = new Intent(this, TeamMTeamJoinA.class);
                intent.putExtra("teamid", mTeamId);
                startActivity(intent);
            }
            break;
            // Chat is for members only. beginChat then handles the token checks and the
            // connection.
            case R.id.team_team_message_rl: {
                if (!CommonUtils.isQuickClick()) {
                    ActionRegistry.getEventLogAction().getMessage(TeamMTeamA.this, null, "2011.5.2");
                    if(!isMember()){
                        ToastUtils.showToastResId(TeamMTeamA.this,R.string.team_isnot_msg_text);
                        return;
                    }
                    beginChat();
                }
            }
            break;
            // Match screen, for members only. It receives the team id and whether the player is
            // the leader.
            case R.id.team_team_match_rl: {// 球队赛事
                ActionRegistry.getEventLogAction().getMessage(TeamMTeamA.this, null, "2011.5.3");
                if(!isMember()){
                    ToastUtils.showToastResId(TeamMTeamA.this,R.string.team_isnot_msg_text);
                    return;
                }
                Intent intent = new Intent(this,
                        TeamMTeamMatchTeamA.class);
                intent.putExtra("teamid", mTeamId);
                intent.putExtra("iscaptain",
                        mPlayer.Id.equals(mTeamInfo.TeamLeaderId));
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * isDestroyed needs API 17. The load is skipped for a destroyed activity, because Glide
     * refuses to start a load for one. The avatar is cropped to a circle, with a default
     * placeholder.
     */
    @TargetApi(17)
    private void setCircleIcon(String uri, ImageView imageView) {
        if(!isDestroyed()){
            Glide.with(this).load(AppConfig.getImageBaseUrl("https://oss.teamapp.example/") + "icon" + uri)
                    .placeholder(R.drawable.txgl_tx)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CircleCropTransform(getApplicationContext()))
                    .dontAnimate().into(imageView);
        }
    }

    /**
     * Loads a square image through the universal image loader. A loading placeholder is shown when
     * loading starts and is kept on failure.
     */
    public void setImageViewIcon(String uri, final ImageView imageView) {
        loader.displayImage(AppConfig.getImageBaseUrl("https://oss.teamapp.example/") + "icon"+uri, imageView,
                options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                                 View view) {
                        imageView.setImageResource(R.drawable.image_loading_facle_focus);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageView.setImageResource(R.drawable.image_loading_facle_focus);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View view) {

                    }

                });
    }

    /**
     * Builds a one-button notice: the title is the team name plus a suffix string, and the left
     * button and divider are hidden. The right button is routed to onClick, which dismisses the
     * dialog.
     */
    @SuppressLint("InflateParams")
    private void initDialog() {
        View view = getLayoutInflater().inflate(
                R.layout.layout_alertdialog_content, null);

        mAlertdialog = DialogFactory.createDialog(TeamMTeamA.this, view,
                Gravity.CENTER, 0.8, 0.0);
        RelativeLayout left = (RelativeLayout) view
                .findViewById(R.id.team_team_join_cancel_tv);
        RelativeLayout right = (RelativeLayout) view
                .findViewById(R.id.team_team_right_btn);
        TextView app_title = (TextView) view.findViewById(R.id.app_title);
        TextView app_message = (TextView) view.findViewById(R.id.app_message);
        View vline = view.findViewById(R.id.low_line);
        right.setOnClickListener(this);
        app_title.setText(mTeamInfo.TeamName
                + getResources().getString(R.string.team_is_out_team_text));
        left.setVisibility(View.GONE);
        app_message.setText(R.string.team_is_out_out_text);
        vline.setVisibility(View.GONE);
        mAlertdialog.show();
    }

    /**
     * Shows the team code after its label, the team name and the logo, all from mTeamInfo, which
     * must be non-null.
     */
    public void setHomepageData() {
        team_team_teamid_tv
                .setText(getResources().getString(R.string.team_hintid_title_textt)
                        + mTeamInfo.TeamCode);
        team_team_teamname_tv.setText(mTeamInfo.TeamName);
        setImageViewIcon(mTeamInfo.TeamLogo, team_team_logo_imageview);

    }

    private void loadDialog() {
        mDialog = new LoadingDialog(this);
        mDialog.show();
    }

    /**
     * Shows the team description in a scrollable text popup. An empty string shows a placeholder
     * message; any other value, null included, is set as is.
     */
    @SuppressLint("InflateParams")
    private void showDialogContent() {
        LinearLayout layout;
        TextView text;

        LayoutInflater inflater = LayoutInflater.from(this);
        layout = (LinearLayout) inflater.inflate(
                R.layout.team_content_textview_show, null);
        text = (TextView) layout.findViewById(R.id.team_team_content_tv);
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        if(!"".equals(mTeamInfo.TeamContent)){
            text.setText(mTeamInfo.TeamContent);
        }else{
            text.setText(R.string.team_text_isnot_text);
        }

        dialog = DialogFactory.createDialog(this, layout, Gravity.CENTER, 0.8,
                0.0);
        dialog.show();
    }

    /**
     * RongIM calls this to turn a chat user id into a name and avatar. Only current team members
     * are resolved; any other id returns null.
     */
    @Override
    public UserInfo getUserInfo(String id) {
        for (MemberListMessageBean bean : mTeamMemberList) {
            if (id.equals(bean.PlayerId)) {
                return new UserInfo(bean.PlayerId,bean.Nickname,
                        Uri.parse(AppConfig.getImageBaseUrl("https://oss.teamapp.example/") + "icon"+bean.Icon));
            }
        }
        return null;
    }

}
