/*
 * Fragment that shows a match scorecard by inflating a score table layout and passing it to a
 * ScoreFragment object, registered with the three helper objects created in onCreate. Each
 * lifecycle callback runs its setup once, guarded by a flag. View creation builds the
 * ScoreFragment, onActivityCreated calculates scores and subscribes to EventBus, onStart loads
 * data and onResume refreshes it. MatchScoreHolder events posted to EventBus are shown through the
 * control handler on the main thread.
 */
package com.caldelio.Smarthelper.playball.Scorecard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchScore;

import app.score.MatchScoreHolder;
import app.score.ScoreView;
import app.score.ScoreDialogView;
import app.score.ScoreInteractor;
import app.score.ScorePresenter;
import app.score.EmptyScoreDialogView;
import app.score.ScoreFragment;
import app.score.ScorePresenterImpl;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayBallMScorecardF extends Fragment {

	public int startIndex;

	public MatchScore matchScore;

	public ScoreDialogView cardAdapter;

	public ScorePresenter cardData;

	public ScoreInteractor presenter;

	public ScoreView controlHandler;

	public View rootView;

	/**
	 * Each flag lets its callback's setup run only the first time, so a rebuilt view reuses
	 * rootView and presenter instead of inflating again.
	 */
	public boolean firstActivityCreated = true, firstViewCreated = true, firstStart = true, firstResume = true;

	public PlayBallMScorecardF() {
	}

	/**
	 * The match and start index live only in fields; the empty constructor leaves matchScore null
	 * and startIndex 0.
	 */
	@SuppressLint("ValidFragment")
	public PlayBallMScorecardF(MatchScore scroe, int startIndex) {
		super();
		this.startIndex = startIndex;
		this.matchScore = scroe;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (firstActivityCreated) {
			firstActivityCreated = false;
			presenter.calculateScores();
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These three are created before onCreateView, which registers them with presenter.
		cardData = new ScorePresenterImpl();
		cardAdapter = new EmptyScoreDialogView();
		controlHandler = new PlayBallMScoreCardControlHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (firstViewCreated) {
			firstViewCreated = false;
			rootView = inflater.inflate(R.layout.view_score_table, container, false);
			// Built only here, so presenter stays null until the first onCreateView runs.
			presenter = new ScoreFragment(getActivity(), rootView, matchScore, startIndex);
			presenter.registerHandlers(cardAdapter, controlHandler, cardData);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Unregisters on every destroy; registration happened in the first onActivityCreated.
		super.onDestroy();
		controlHandler.dismissLoading();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MatchScoreHolder holder) {
		controlHandler.showMatch(holder.getMatchScore());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			presenter.refreshData();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (firstStart) {
			firstStart = false;
			// Runs once, before the one-time refreshData in onResume, since onStart precedes
			// onResume.
			presenter.loadData();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
