/*
 * Shows the teams a player can join in a pull-to-refresh list and opens a team's page when one is
 * tapped. onCreate loads the cached Player, then requests teams with mode "0" and an empty team
 * id. Pulling down sends mode "0" with the first team's id and replaces the list. Pulling up sends
 * mode "1" with the last team's id and appends. A null result falls back to the response cached
 * under "JOIN_TEAM_LIST" plus the player id, and both load paths share the list and adapter
 * fields.
 */
package com.caldelio.Smarthelper.team.team.join_team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.List;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

/**
 * 加入他人球队
 */
public class TeamJoinTeamA extends BaseA {
    /**
     * 球队list集合
     */
    List<TeamListBean> list;
    /**
     * 球队列表适配器
     */
    TeamListAdapter adapter;
    /**
     * 上一页标题
     */
    TextView back;
    /**
     * 当前页标题
     */
    TextView head_tv_join_teamA;
    /**
     * 搜索
     */
    RelativeLayout search;
    /**
     * 球队列表listView
     */
    PullToRefreshListView team_join_team_lv;

    /**
     * 初始化view
     */
    private void initView() {

        head_tv_join_teamA = (TextView) findViewById(R.id.head_tv_join_teamA);

        search = (RelativeLayout) findViewById(R.id.search);

        team_join_team_lv = (PullToRefreshListView) findViewById(R.id.team_join_team_lv);

        search.setOnClickListener(this);

        TextView emptyView = (TextView) findViewById(R.id.activity_join_team_tips);

        team_join_team_lv.setEmptyView(emptyView);

        // 下拉刷新数据，上拉加载更多
        team_join_team_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull direction sends a team id taken from the loaded list, so with no teams
                // it only stops the refresh indicator.
                if (team_join_team_lv.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    if (list != null && list.size() >= 1) {
                        refreshTeamList(TeamJoinTeamA.this, "0", list.get(0).TeamId);
                    } else {
                        team_join_team_lv.onRefreshComplete();
                    }
                } else {
                    if (list != null && list.size() >= 1) {
                        loadMoreTeams(TeamJoinTeamA.this, "1", list.get(list.size() - 1).TeamId);
                    } else {
                        team_join_team_lv.onRefreshComplete();
                    }
                }
            }
        });
        team_join_team_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Logs the tap through the event log action before opening the team page.
                ActionRegistry.getEventLogAction().getMessage(TeamJoinTeamA.this, null, "2011.05");

                Intent intent = new Intent(TeamJoinTeamA.this,
                        TeamMTeamA.class);
                // The list view counts one row before the teams (the pull-to-refresh header), so
                // position 1 maps to list index 0.
                intent.putExtra("teamid", list.get(position - 1).TeamId);
                intent.putExtra("isadd", true);
                startActivity(intent);
            }
        });
    }


    /**
     * 获取数据，失败时使用缓存
     */
    private void getTeamListData(String mode, String teamid) {
        ActionRegistry.getTeamListAction().getMessage(this, new LoadingOverListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void loadingOver(Object result) {

                // A non-null result replaces the whole list with a new adapter, so a pull-down
                // refresh drops teams added by earlier load-more calls.
                list = (List<TeamListBean>) result;
                if (list != null) {
                    adapter = new TeamListAdapter(TeamJoinTeamA.this, list);
                    team_join_team_lv.setAdapter(adapter);
                    team_join_team_lv.onRefreshComplete();
                } else {


                    // Same key that TeamJoinTeamAction writes, since mPlayer.Id is sent as the
                    // first parameter; with no cached entry nothing on screen changes.
                    String result1 = mVooCache.getAsString("JOIN_TEAM_LIST" + mPlayer.Id);
                    if (result1 != null) {
                        ResultTeamList list_result = new Gson().fromJson(result1, ResultTeamList.class);
                        list = list_result.TeamList;
                        adapter = new TeamListAdapter(TeamJoinTeamA.this, list);
                        team_join_team_lv.setAdapter(adapter);
                        // The cached list is shown at once, and the refresh indicator is stopped
                        // one second later through a Handler.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                team_join_team_lv.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }

            }
        }, mPlayer.Id, mode, teamid);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the search view leads to the search screen; every click is passed to the base class
        // first.
        if (v.getId() == R.id.search) {
            Intent intent = new Intent(this, TeamSearchTeamA.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_team);
        title(R.string.title_nata61);

        initView();
        // Read after initView but before the first request, which sends mPlayer.Id; every later
        // request reads it again.
        mPlayer = (Player) mVooCache.getAsObject(Player.class.getSimpleName());


        // Initial load: mode "0" with an empty team id.
        getTeamListData("0", "");

    }

    /**
     * 下拉刷新
     */
    public static void refreshTeamList(TeamJoinTeamA context, String mode, String teamid) {
        // Delegates to getTeamListData, so a pull-down refresh replaces the list.
        context.getTeamListData(mode, teamid);
    }

    /**
     * 上拉加载更多
     */
    public static void loadMoreTeams(TeamJoinTeamA context, String mode, String teamid) {
        // Delegates to loadMoreData, which appends instead of replacing.
        context.loadMoreData(mode, teamid);
    }

    /**
     * Appends the next batch to the existing list and adapter; it is only reached from the pull-up
     * branch when list is non-empty, and by then getTeamListData has created both.
     */
    private void loadMoreData(String mode, String teamid) {
        ActionRegistry.getTeamListAction().getMessage(this, new LoadingOverListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void loadingOver(Object result) {

                List<TeamListBean> teamPage = (List<TeamListBean>) result;
                // A null or empty batch, including a failed request, shows the no-more-data toast
                // and keeps the current list.
                if (teamPage != null && teamPage.size() >= 1) {
                    list.addAll(teamPage);
                    adapter.notifyDataSetChanged();
                    team_join_team_lv.onRefreshComplete();
                } else {

                    ToastUtils.showToastResId(TeamJoinTeamA.this, R.string.no_more_data);
                    team_join_team_lv.onRefreshComplete();
                }
            }
        }, mPlayer.Id, mode, teamid);
    }

}
