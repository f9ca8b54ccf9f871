/*
 * Shows one team match's name, date, course and branches, then loads the ranking fragment that the
 * match's stat type selects. onCreate binds the views, reads the team id, match id and captain
 * flag from the intent, and then requests the match info. setUpView runs only once mInfo holds a
 * ResultTeamWSInfo, taken either from the request or from the cache keyed by team id plus match id
 * plus the class's simple name. The title action requests the info again and opens the detailed
 * score screen from the cached copy.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.watchscore.TeamMWatchDetailScoreA;
import com.caldelio.Smarthelper.team.watchscore.beans.BadResultTeamWSInfo;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import app.callback2.LoadingOverListener;

import app.request.TeamMatchInfoRequester;

import app.util.ActionRegistry;

/**
 * 排行榜Activity	团队赛
 */
public class TeamMTeamMatchInfoA extends BaseA {
	private TextView tv_team_team_match_name;
	private TextView tv_team_team_match_date;
	private TextView tv_team_team_course_name;
	private TextView tv_team_team_branch_name;
	private String mTeamId;
	private String mMatchId;
	public boolean isCaptain;
	public ResultTeamWSInfo mInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_main_match_team_match_info_b);
		initViews();
		Intent intent = getIntent();
		mTeamId = intent.getStringExtra("teamid");
		mMatchId = intent.getStringExtra("matchid");
		isCaptain = intent.getBooleanExtra("iscaptain", false);
		// 这里获取比赛数据
		getMatchInfo();
	}

	// 将日期转换为"年月日"格式，支持 yyyy-MM-dd 和 yyyyMMdd
	private String castDate(String dataStr) {
		// Two input shapes are handled: with dashes the three split parts are used as they are,
		// otherwise the eight-digit form is cut at 0-4, 4-6 and 6-8. Each part is followed by the
		// localized year, month or day word, so leading zeros in month and day are kept.
		StringBuffer df = new StringBuffer();
		if(dataStr.contains("-")){
			String[] date = dataStr.split("-");
			df.append(date[0]);
			df.append(this.getResources().getString(R.string.year));
			df.append(date[1]);
			df.append(this.getResources().getString(R.string.month));
			df.append(date[2]);
			df.append(this.getResources().getString(R.string.day));
		}else{
			df.append(dataStr.substring(0, 4));
			df.append(this.getResources().getString(R.string.year));
			df.append(dataStr.substring(4, 6));
			df.append(this.getResources().getString(R.string.month));
			df.append(dataStr.substring(6, 8));
			df.append(this.getResources().getString(R.string.day));
		}

		return df.toString();
	}

	// 获取比赛信息，失败时使用缓存
	private void getMatchInfo() {
		TeamMatchInfoRequester requester = new TeamMatchInfoRequester(true, this);
		requester.getMessage(TeamMTeamMatchInfoA.this, new LoadingOverListener() {

			@Override
			public void loadingOver(Object result) {
				// A ResultTeamWSInfo replaces mInfo, while BadResultTeamWSInfo and null return
				// here with nothing shown. Any other type falls through with mInfo left as it was.
				if(result instanceof ResultTeamWSInfo){
					
					mInfo = (ResultTeamWSInfo) result;
					
				}else if(result instanceof BadResultTeamWSInfo){
					return;
				}else if(result == null){
					return;
				}
				// For that other-type case with no earlier success, mInfo is still null, so the
				// cached JSON is tried, and setUpView runs only if an entry is found.
				if (mInfo != null) {
					setUpView();
				} else {
					String beanString = null;
					try {
						// Cache read errors are swallowed, so a missing or broken entry just
						// leaves the screen unfilled.
						beanString = mVooCache.getAsString(mTeamId + mMatchId + ResultTeamWSInfo.class.getSimpleName());
					} catch (Exception e) {
					}
					if (beanString != null) {
						mInfo = new Gson().fromJson(beanString, ResultTeamWSInfo.class);
						setUpView();
					}
				}
			}

		}, mTeamId, mMatchId);
	}

	/**
	 * 初始化Views
	 */
	
	private void initViews(){
		tv_team_team_match_name = (TextView) findViewById(R.id.tv_team_team_match_name);
		tv_team_team_match_date = (TextView) findViewById(R.id.tv_team_team_match_date);
		tv_team_team_course_name = (TextView) findViewById(R.id.tv_team_team_course_name);
		tv_team_team_branch_name = (TextView) findViewById(R.id.tv_team_team_branch_name);
		title(R.string.str_match_info);
		actionWord(R.string.team_main_match_team, this);
	}

	/*
	 * 设置视图
	 */
	public void setUpView() {// 设置视图

		tv_team_team_match_name.setText(mInfo.MatchName);
		tv_team_team_match_date.setText(getResources().getString(R.string.match_date) + castDate(mInfo.MatchDate));
		
		tv_team_team_course_name.setText(getResources().getString(R.string.player_course) + mInfo.CourseName);
		// An InBranchName of "0" shows only the out branch; otherwise both names are joined by a
		// tab.
		if ("0".equals(mInfo.InBranchName)) {

			tv_team_team_branch_name.setText(getResources().getString(R.string.player_branch) + mInfo.OutBranchName);

		} else {

			tv_team_team_branch_name.setText(getResources().getString(R.string.player_branch) + mInfo.OutBranchName + "	" + mInfo.InBranchName);
		}
		// Each call adds a new fragment into the rank container without removing earlier ones.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// StatType picks the ranking: 0 is select, 1 is total with TOTAL=main, and 2 is clear with
		// CLEAR=main. Any other number adds no fragment, because the commit happens only inside a
		// matching case.
		int statType = Integer.parseInt(mInfo.StatType);// 跳转到相应的排行榜界面
		switch (statType) {
		case 0:
			TeamMatchSelectRankingF mMainFragment = new TeamMatchSelectRankingF();
			transaction.add(R.id.fl_team_main_match_info_b_rank, mMainFragment, "MAIN");
			transaction.commit();
			break;

		case 1:
			TeamMatchTotalRankingF mMainFragment1 = new TeamMatchTotalRankingF();
			Bundle mBu1 = new Bundle();
			mBu1.putString("TOTAL", "main");
			mMainFragment1.setArguments(mBu1);
			transaction.add(R.id.fl_team_main_match_info_b_rank, mMainFragment1, "ROTAL");
			transaction.commit();
			break;

		case 2:
			TeamMatchClearRankingF mMainFragment2 = new TeamMatchClearRankingF();
			Bundle mBu2 = new Bundle();
			mBu2.putString("CLEAR", "main");
			mMainFragment2.setArguments(mBu2);
			transaction.add(R.id.fl_team_main_match_info_b_rank, mMainFragment2, "CLEAR");
			transaction.commit();
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_top_bar_back) {
			ActionRegistry.getEventLogAction().getMessage(TeamMTeamMatchInfoA.this, null, "2011.5.3.5");
			finish();
		} else if (v.getId() == R.id.title_action_tv) {// 点击查看成绩按钮
				// The score button needs the network; offline it toasts and stops before logging
				// or requesting.
				if (!CommonUtils.isNetworkAvailable(this)) {
					ToastUtils.showToastResId(this, R.string.network_unavailable_tip);
					return;
				}

				ActionRegistry.getEventLogAction().getMessage(TeamMTeamMatchInfoA.this, null, "2011.5.3.3");
				TeamMatchInfoRequester requester = new TeamMatchInfoRequester(true, TeamMTeamMatchInfoA.this);
				requester.getMessage(TeamMTeamMatchInfoA.this, new LoadingOverListener() {

					@Override
					public void loadingOver(Object result) {

						ResultTeamWSInfo info1 = null;
						try {

							// The callback result is ignored, and the score screen is built from
							// the cached copy under the same key that getMatchInfo falls back on.
							// If that entry is absent or cannot be parsed, nothing opens.
							info1 = new Gson().fromJson(VooCache.get(TeamMTeamMatchInfoA.this).getAsString(mTeamId + mMatchId + ResultTeamWSInfo.class.getSimpleName()), ResultTeamWSInfo.class);

						} catch (Exception e) {
						}
						if (info1 == null || TeamMTeamMatchInfoA.this == null) {
							return;
						}
						Intent intent = new Intent(TeamMTeamMatchInfoA.this, TeamMWatchDetailScoreA.class);
						// SCORETYPE 0 and an event code travel with the info, which is passed as
						// an extra under its class simple name.
						intent.putExtra("SCORETYPE", 0);
						intent.putExtra("EventId", "2011.5.3.4");
						intent.putExtra(ResultTeamWSInfo.class.getSimpleName(), info1);
						startActivity(intent);

					}

				}, mTeamId, mMatchId);

		}
	}

}
