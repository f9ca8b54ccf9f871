/*
 * Drives the match list screen. It binds a PullToRefreshListView and its empty view, turns a pull
 * into a load request to the presenter, and shows what the presenter hands back. A
 * ResultTeamMWatchScoreBean fills or refills the list through MatchScoreAdapter, and a
 * ResultTeamWSInfo opens the detail screen. Tapping a row asks the presenter for that match's
 * details.
 */
package app.team.score;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.team.beans.ResultTeamMWatchScoreBean;
import com.caldelio.Smarthelper.team.beans.TeamMWatchScoreBean;
import com.caldelio.Smarthelper.team.watchscore.TeamMWatchDetailScoreA;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;

import app.util.ActionRegistry;

public class MatchScoreListView implements MatchScoreView,
		PullToRefreshBase.OnRefreshListener<ListView> ,AdapterView.OnItemClickListener {
	/**
	 * Code 0 serves both as the presenter code that forwards to the model and as the model's
	 * published-matches action.
	 */
	public final int loadAction = 0;
	public final int refreshAction = 1;
	public ResultCallback presenter;
	public PullToRefreshListView listView;
	public MatchScoreAdapter adapter;
	public TextView statusText;
	public Context context;
	public View emptyView;

	@Override
	public void showRefreshing() {
		listView.setRefreshing(true);
	}

	public MatchScoreListView() {
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void bindViews(Object[] viewModels) {
		// viewModels[0] must be the root view that holds the list, and viewModels[1] the empty
		// view that holds the team_status text.
		View rootView = (View) viewModels[0];
		this.emptyView = (View) viewModels[1];
		statusText = (TextView) emptyView.findViewById(R.id.team_status);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.start_match_listview);
		listView.setEmptyView(emptyView);				
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onDataLoaded(Context context, Object[] objects) {
		// Refreshing stops for every result, including a null or unrecognised one, which is
		// otherwise ignored.
		stopRefreshing();
		Object resultObj = objects[0];
		if (resultObj != null && resultObj instanceof ResultTeamMWatchScoreBean) {
			// The adapter is created only on the first match result, and the empty-view text is
			// set at the same moment; later results replace the list through setMatches.
			if (adapter == null) {
				ResultTeamMWatchScoreBean ratingBean = (ResultTeamMWatchScoreBean) resultObj;
				if (ratingBean != null) {
					adapter = new MatchScoreAdapter(context, ratingBean);
					listView.setAdapter(adapter);
					statusText.setText(this.context.getResources().getString(R.string.team_no_game));
				}
			} else {
				adapter.setMatches((ResultTeamMWatchScoreBean) resultObj);
			}
		}else if(resultObj!=null&&resultObj instanceof ResultTeamWSInfo){
			ResultTeamWSInfo info=(ResultTeamWSInfo) resultObj;
			// Opens the detail screen with the info stored under its class's simple name and
			// SCORETYPE set to 0.
			Intent intent=new Intent(context,TeamMWatchDetailScoreA.class);
			intent.putExtra(ResultTeamWSInfo.class.getSimpleName(), info);
			intent.putExtra("SCORETYPE", 0);
			context.startActivity(intent);
		}
	}

	public void stopRefreshing() {		
		CommonUtils.stopRefresh(listView);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		//start refresh			
			if (CommonUtils.isNetworkAvailable(context)) {
				// request the published matches
				presenter.onResult(loadAction, new Object[] { loadAction,null });
			} else {
				// no network
				stopRefreshing();
				ToastUtils.showToastResId(context, R.string.net_disconnet);
			}
	}
	@Override
	public void setPresenter(ResultCallback viewModelPresenterMvp) {
		this.presenter = viewModelPresenterMvp;
	}

	@Override
	public void onLoginStateChanged(boolean loggedIn) {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Positions are shifted down by one before the lookup, so a tap reported at pos 1 reads
		// match 0.
		int position=pos-1;
		TeamMWatchScoreBean match=adapter.getMatch(position);
		// Code 0 routes to the model, and the leading element 1 selects its match-info request for
		// this match.
		presenter.onResult(0,new Object[]{1,match});
		//click
		ActionRegistry.getEventLogOrStatDataAction().getMessage(context, null, "2011.7.1");
	}
}
