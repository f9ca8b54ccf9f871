/*
 * Activity that fetches the teams of the player passed as the "playerId" extra, shows them in a
 * pull-to-refresh list and returns the tapped team to its caller. loadTeams runs once in initView
 * and again on each pull. Each run shows a non-cancelable loading dialog and hands playerId to the
 * manage-teams action. Its callback swaps the loaded list into teamList and the adapter, then
 * closes the dialog. Choosing a row sets result 1009 with the team's name, logo, id and owning
 * course, then finishes.
 */
package com.caldelio.Smarthelper.team.createMatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.team.beans.TeamMyTeamBean;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.ArrayList;
import java.util.List;

import app.util.ActionRegistry;
import app.callback2.LoadingOverListener;
import team.ui.ManageTeamsRequest;
import team.ui.TeamListAdapter;

/**
 * 从我的球队列表中选择参加友球赛的球队
 */
public class TeamJoinMatchTeamA extends BaseA {
    public List<TeamMyTeamBean> teamList;
    public TeamListAdapter adapter;
    public PullToRefreshListView listView;
    public LoadingDialog progressDialog;
    public String playerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_join_match_team_a);
        title(R.string.text_choose_team);
        playerId = getIntent().getStringExtra("playerId");
        initView();
    }

    public final void initView() {
        TextView et_search = (TextView) findViewById(R.id.et_search);
        listView = (PullToRefreshListView) findViewById(R.id.list_view_2);
        // Empty until the first callback replaces it with the fetched list.
        teamList = new ArrayList<TeamMyTeamBean>();
        loadTeams();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {


            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams();
                // The flag is read right after loadTeams returns. Either branch ends the refresh
                // spinner 200 ms later, and only the set branch also notifies the adapter.
                if (ManageTeamsRequest.requestFinished) {
                    listView.postDelayed(new Runnable() {
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                    adapter.notifyDataSetChanged();
                } else {
                    listView.postDelayed(new Runnable() {
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position - 1 because the pull-to-refresh list counts its header row as position
                // 0, so the first team arrives as 1.
                String team = teamList.get(position - 1).TeamName;
                String teamLogo = teamList.get(position - 1).TeamLogo;
                String teamId = teamList.get(position - 1).TeamId;
                String courseId = teamList.get(position - 1).TeamOwnerCourseId;
                String courseName = teamList.get(position - 1).TeamOwnerCourseName;

                Intent intent = new Intent();
                intent.putExtra("teamName", team);
                intent.putExtra("TeamLogo", teamLogo);
                intent.putExtra("teamId", teamId);
                intent.putExtra("resultCourseId_matchTeam", courseId);
                intent.putExtra("resultCourseName_matchTeam", courseName);
                // Any reader of this result must use code 1009 and these exact extra keys,
                // including the _matchTeam suffixes.
                setResult(1009, intent);
                finish();

            }
        });
    }

    /**
     * 球队数据加载
     */
    public final void loadTeams() {
        // Offline, no dialog is shown and no request is made, only a toast; a pull still ends its
        // spinner from onRefresh.
        if(CommonUtils.isNetworkAvailable(TeamJoinMatchTeamA.this)){
            loadProgressDialog(R.string.text_loading);

            ActionRegistry.getManageTeamsAction().getMessage(this, new LoadingOverListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void loadingOver(Object result) {
                    // A null result changes nothing but ends the loading.
                    if (result != null) {
                        // Each non-null result replaces the whole list; the first one builds the
                        // adapter, and later ones hand it the new list.
                        teamList = (List<TeamMyTeamBean>) result;
                        if (adapter == null) {
                            adapter = new TeamListAdapter(TeamJoinMatchTeamA.this,
                                    teamList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setTeams(teamList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Reached after every callback; the dialog exists because loadProgressDialog
                    // ran before the request.
                    dismessDialog();
                }
            }, playerId);
        }
        else{
            ToastUtils.showToastResId(TeamJoinMatchTeamA.this, R.string.toast_no_network_connection);
        }
    }

    public final void dismessDialog() {
        this.progressDialog.dismiss();
    }

    /**
     * One LoadingDialog is created lazily and reused across loads; showCancelable(false) keeps the
     * user from dismissing it while loading.
     */
    public final void loadProgressDialog(int msg) {
        if (this.progressDialog == null) {
            this.progressDialog = new LoadingDialog(this);
        }
        this.progressDialog.setMessage(getResources().getString(msg));
        this.progressDialog.showCancelable(false);
    }

}
