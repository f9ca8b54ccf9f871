/*
 * Shows the detailed score view. The view and score info go to a WatchScoreController presenter,
 * which then gets its parameter, page and request handlers. The event id arrives with the score
 * info through the arguments, and it is logged when the fragment is destroyed.
 */
package com.caldelio.Smarthelper.team.watchscore;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;

import app.request.WatchScoreController;
import app.request.WatchScoreDetailPage;
import app.request.WatchScoreParamsImpl;
import app.request.WatchScoreRequestHandler;
import app.request.WatchScoreView;

import app.util.ActionRegistry;

@SuppressLint("ValidFragment")
public class TeamMWatchDetailScoreF  extends Fragment {

	private ResultTeamWSInfo scoreInfo;
	private String eventId;
    /**
     * Created in onCreateView and first used in onActivityCreated, which the framework calls after
     * onCreateView.
     */
    private WatchScoreView presenter;

	/**
	 * The framework recreates the fragment through this constructor. The score info and event id
	 * then come back from the arguments.
	 */
	public TeamMWatchDetailScoreF() {
	}

    @SuppressLint("ValidFragment")
	public TeamMWatchDetailScoreF(ResultTeamWSInfo info, String id) {

		Bundle args = new Bundle();
		args.putSerializable("info", info);
		args.putString("id", id);
		setArguments(args);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handlers are registered only once the activity exists and the presenter already
        // holds the inflated view.
        presenter.registerHandlers(new WatchScoreParamsImpl(), new WatchScoreDetailPage(), new WatchScoreRequestHandler());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in the arguments, so a fragment the framework recreates gets them back.
		scoreInfo = (ResultTeamWSInfo) getArguments().getSerializable("info");
		eventId = getArguments().getString("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_m_watch_detail_score,
				container, false);
        // The inflated root view and the score info are passed to the presenter as one-element
        // Object arrays.
        presenter = new WatchScoreController(getActivity(), new Object[]{view},new Object[]{scoreInfo});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		//发log
		ActionRegistry.getEventLogAction().getMessage(getActivity(), null, eventId);
	}
}
