/*
 * Searches teams by a typed keyword and opens a tapped team's page for joining. The search button
 * and a pull-down both trim the keyword, reject an empty one with a toast, and call searchTeam,
 * which posts the keyword through the search action. A non-empty result replaces the list field
 * and gets a fresh adapter. An empty or failed result leaves the previous results on screen. Item
 * taps read from that same list field, so they match the teams on screen.
 */
package com.caldelio.Smarthelper.team.team.join_team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.List;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

/**
 * 搜索球队
 */
public class TeamSearchTeamA extends BaseA {
    /**
     * 上一页标题
     */
    TextView back;
    /**
     * 当前页标题
     */
    TextView head_tv_search_teamA;
    /**
     * 搜索输入框
     */
    EditText key;
    /**
     * 搜索按钮
     */
    ImageView search;
    /**
     * 搜索到的球队集合
     */
    List<TeamListBean> list;
    /**
     * 球队列表ListView
     */
    PullToRefreshListView team_search_team_lv;

    /**
     * 初始化View
     */
    private void initView() {

        key = (EditText) findViewById(R.id.key);

        search = (ImageView) findViewById(R.id.search_ibtn);

        team_search_team_lv = (PullToRefreshListView) findViewById(R.id.team_search_team_lv);

        search.setOnClickListener(this);

        // 下拉时重新搜索
        team_search_team_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the start runs the search again, using whatever keyword is in
                // the field at that moment.
                if (team_search_team_lv.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    String keyword = key.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        searchTeam(keyword);
                    } else {
                        ToastUtils.showToastResId(TeamSearchTeamA.this, R.string.keyword_null);
                        // The indicator has to be stopped here, because no request is made that
                        // would stop it.
                        team_search_team_lv.onRefreshComplete();
                    }

                }
            }
        });

        team_search_team_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeamSearchTeamA.this,
                        TeamMTeamA.class);
                // The list view counts one row before the teams, so position 1 is the first search
                // result.
                intent.putExtra("teamid", list.get(position - 1).TeamId);
                intent.putExtra("isadd", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_ibtn:
                String keyword = key.getText().toString().trim();
                // The button path checks the keyword the same way as the pull-down path, but has
                // no refresh indicator to stop.
                if (!TextUtils.isEmpty(keyword)) {
                    searchTeam(keyword);
                } else {
                    ToastUtils.showToastResId(this, R.string.keyword_null);
                }
                break;
            // A click on the back view closes this screen.
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_team);
        title(R.string.title_nata64);
        initView();
    }

    /**
     * 按关键字搜索球队
     *
     * @param key 搜索关键字
     */
    public void searchTeam(String key) {
        // The keyword is the only parameter sent.
        ActionRegistry.getSearchTeamAction().getMessage(this,
                new LoadingOverListener() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void loadingOver(Object result) {

                        List<TeamListBean> found = (List<TeamListBean>) result;
                        // Null and an empty list are both reported as no matching team, and the
                        // teams already shown stay in place.
                        if (found != null && found.size() >= 1) {
                            list = found;
                            TeamListAdapter adapter = new TeamListAdapter(
                                    TeamSearchTeamA.this, list);
                            team_search_team_lv.setAdapter(adapter);
                            // onRefreshComplete runs on both branches, including button searches
                            // where no pull was in progress.
                            team_search_team_lv.onRefreshComplete();
                        } else {
                            ToastUtils.showToastResId(
                                    TeamSearchTeamA.this,
                                    R.string.teamname_no
                            );
                            team_search_team_lv.onRefreshComplete();
                        }
                    }
                }, key);
    }
}
