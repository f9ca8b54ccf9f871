/*
 * Shows a team's members in a pull-to-refresh list, with the leader's name and round avatar in a
 * header above it. Loading is delegated to TeamMemberPresenterImpl, and results come back through
 * the ITeamMemberView callbacks: sorted member lists, the leader bean, load failures, the
 * visibility of the manage action and a request to show the removal notice dialog. The presenter
 * is created on the first onResume with the cached player's id. Every resume and every pull
 * reloads the members. The manage action opens a popup menu that leads to the change-leader or
 * remove-member screens.
 */
package com.caldelio.Smarthelper.team.team;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.helper.config.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.team.team.member.ITeamMemberPresenter;
import com.caldelio.Smarthelper.team.team.member.ITeamMemberView;
import com.caldelio.Smarthelper.team.team.member.TeamMChangeLeaderA;
import com.caldelio.Smarthelper.team.team.member.TeamMRemoveMemberA;
import com.caldelio.Smarthelper.team.team.member.TeamMemberListAdapter;
import com.caldelio.Smarthelper.team.team.member.TeamMemberPresenterImpl;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;
import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberComparator;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;
import com.caldelio.Smarthelper.R;

import java.util.Collections;
import java.util.List;

import app.util.ActionRegistry;

import app.transform.CircleCropTransform;

import com.bumptech.glide.Glide;

/**
 * 球队成员
 */
public class TeamTeamMemberA extends BaseA implements ITeamMemberView, PullToRefreshBase.OnRefreshListener<ListView> {
    View headerView;
    PullToRefreshListView team_member_listview;
    LinearLayout team_m_topview;
    TextView t_member_name;
    ImageView t_member_photo_iv;
    ITeamMemberPresenter mITeamMemberPresenter;
    TeamMemberListAdapter mAdapter;
    Player mPlayer;
    /**
     * Removal notice dialog built in onLoadDialog; its close button is wired to onClick, which
     * dismisses it.
     */
    Dialog mAlertdialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_member_a);
        setUpView();
        VooCache rCache = VooCache.get(this);
        // The cached Player read here has to be present, because onResume reads its Id to build
        // the presenter after onCreate.
        mPlayer = (Player) rCache.getAsObject(Player.class.getSimpleName());
    }

    private void setUpView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.team_member_listview_header, null);// 顶部
        t_member_name = (TextView) headerView.findViewById(R.id.t_member_name);
        t_member_photo_iv = (ImageView) headerView.findViewById(R.id.t_member_photo_iv);
        team_member_listview = (PullToRefreshListView) findViewById(R.id.team_member_listview);
        TextView emptyView = (TextView) findViewById(R.id.emptyView);
        team_member_listview.setOnRefreshListener(this);
        team_member_listview.setEmptyView(emptyView);
        // The header is attached here, before onGetListData first sets an adapter on the list.
        team_member_listview.getRefreshableView().addHeaderView(headerView);
        title(R.string.team_member);
        // Registers this activity as the click listener of the manage action.
        actionWord(R.string.manage, this);
    }

    private void showMenu() {
        ActionRegistry.getEventLogAction().getMessage(this, null, "2011.5.1.1");
        ContextThemeWrapper ctw = new ContextThemeWrapper(TeamTeamMemberA.this, R.style.MyPopupMenu);
        // The menu is anchored to the title bar's action text and styled through the MyPopupMenu
        // theme wrapper.
        PopupMenu popup = new PopupMenu(ctw, action_tv);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(com.caldelio.Smarthelper.R.menu.enterprise_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Items are told apart by comparing their title with the changeTLeader string.
                // Every other item opens the remove-member screen, so a new menu entry would fall
                // into that branch.
                if (item.getTitle().toString().
                        equals(TeamTeamMemberA.this.getResources().
                                getString(com.caldelio.Smarthelper.R.string.changeTLeader))) {
                    ActionRegistry.getEventLogAction().getMessage(TeamTeamMemberA.this, null, "2011.5.1.2");
                    mITeamMemberPresenter.doStartActivity(TeamMChangeLeaderA.class);
                } else {
                    ActionRegistry.getEventLogAction().getMessage(TeamTeamMemberA.this, null, "2011.5.1.3");
                    mITeamMemberPresenter.doStartActivity(TeamMRemoveMemberA.class);
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_action_tv:
                showMenu();
                break;
            case R.id.titileBar_goback_iv:
                ActionRegistry.getEventLogAction().getMessage(TeamTeamMemberA.this, null, "2011.5.1.4");
                finish();
                break;
            case R.id.alertmessager_dialog_bt_cancel:
                if (mAlertdialog != null) {
                    mAlertdialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops Glide's in-memory image cache when the screen goes away.
        Glide.get(this).clearMemory();
    }


    @Override
    public void onMenuVisibility(int visibility, int position) {
        // The presenter decides, through this callback, whether the manage action is visible.
        action_tv.setVisibility(visibility);
    }

    @Override
    public void onLoadFailed(Object o) {
        // Ending the refresh animation after a failed load is delayed by 1000 ms.
        team_member_listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                team_member_listview.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onGetListData(List<TeamMemberBean> list) {
        team_member_listview.onRefreshComplete();
        // The refresh indicator is stopped first, then the update is dropped if the activity was
        // already destroyed.
        if (isDestroyed()) {
            return;
        }
        // Sorts the passed list in place with TeamMemberComparator before display.
        Collections.sort(list, new TeamMemberComparator());
        // The adapter is created once; later loads replace its contents through resetList.
        if (mAdapter == null) {
            mAdapter = new TeamMemberListAdapter(this, list);
            team_member_listview.setAdapter(mAdapter);
        } else {
            mAdapter.resetList(list);
        }
    }

    @Override
    public void onLoadDialog() {
        LayoutInflater fl = getLayoutInflater();
        View inflate = fl.inflate(R.layout.alertmessager_dialog, null);
        mAlertdialog = DialogFactory.createDialog(TeamTeamMemberA.this, inflate,
                Gravity.CENTER, 0.8, 0);
        RelativeLayout mRLContent = (RelativeLayout) inflate.findViewById(R.id.yoocognize_apply_dl_ll_content);
        RelativeLayout mRLClose = (RelativeLayout) inflate.findViewById(R.id.alertmessager_dialog_bt_cancel);
        TextView mTVTitle = (TextView) inflate.findViewById(R.id.alertmessager_dialog_title);
        TextView mTVContent = (TextView) inflate.findViewById(R.id.yoocognize_apply_dl_tv_content);
        View middleseparator = inflate.findViewById(R.id.yoocognize_apply_dl_view_middleseparator);
        mRLClose.setOnClickListener(this);
        // The title joins the team text from the presenter with the kickOff string. The content
        // area and middle separator are hidden, so only the title, the kickOffMemberTip text and
        // the close button remain.
        mTVTitle.setText(mITeamMemberPresenter.doGetTeam() + getResources().getString(R.string.kickOff));
        mRLContent.setVisibility(View.GONE);
        mTVContent.setText(R.string.kickOffMemberTip);
        middleseparator.setVisibility(View.GONE);
        mAlertdialog.show();
    }


    @Override
    public void onGetTeamLeader(TeamMemberBean bean) {
        t_member_name.setText(bean.Nickname);
        // Glide loads are started only for an activity that is not destroyed.
        if (isDestroyed()) {
            return;
        }
        // The avatar URL is the image base URL plus "icon" plus bean.Icon, cropped to a circle,
        // with the default head icon as placeholder.
        Glide.with(this).load(
                AppConfig.getImageBaseUrl("https://cdn.app.example/") + "icon" + bean.Icon).placeholder(com.caldelio.Smarthelper.R.drawable.default_head_icon_human).
                transform(new CircleCropTransform(this)).crossFade().into(t_member_photo_iv);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull reloads the members through the presenter, whose results arrive through this
        // view's callbacks.
        mITeamMemberPresenter.doGetTeamMeber();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is built on the first resume only. Reloading on every resume updates the
        // list after returning from the change-leader or remove-member screens.
        if (mITeamMemberPresenter == null) {
            mITeamMemberPresenter = new TeamMemberPresenterImpl(this, this, mPlayer.Id);
        }
        mITeamMemberPresenter.doGetTeamMeber();
    }
}
