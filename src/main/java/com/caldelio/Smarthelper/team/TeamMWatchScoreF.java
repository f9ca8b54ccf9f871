/*
 * Fragment that inflates a list view and a separate header view and hands both to a
 * MatchScorePresenter, along with tab index 0 and the player's Id. Handlers are registered in
 * onActivityCreated, which runs after onCreateView, so the presenter exists by then. refreshView
 * likewise needs onCreateView to have run.
 */
package com.caldelio.Smarthelper.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseFragment;

import app.team.score.ControllerHolder;
import app.team.score.MatchScoreListView;
import app.team.score.MatchScoreLoader;
import app.team.score.MatchScorePresenter;

public class TeamMWatchScoreF extends BaseFragment {
	public final int tabIndex = 0;
	public MatchScorePresenter pagerController;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pagerController.registerHandlers(
				new ControllerHolder(), new MatchScoreListView(), new MatchScoreLoader()
				);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View watchView = inflater.inflate(R.layout.fragment_team_m_watch_score_f_2, container,false);
		// Inflated with a null root, so it is not attached to the container.
		View headView = inflater.inflate(R.layout.fragment_team_m_watch_score_f,null);
        pagerController = new MatchScorePresenter(getActivity(), 
        		new Object[] {watchView, headView},
        		new Object[] {tabIndex, mPlayer.Id}
        );
		return watchView;
	}
	
	/**
	 * Reloads through the presenter's onStart.
	 */
	public void refreshView(){
		pagerController.onStart();
	}
}
