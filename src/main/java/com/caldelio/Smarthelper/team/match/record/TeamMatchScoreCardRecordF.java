/*
 * Shows the team match scorecard by inflating a layout and handing the view and the TeamMatch to a
 * ScorePresenter, which drives the screen. The hosting activity sends back presses to handleBack.
 */
package com.caldelio.Smarthelper.team.match.record;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.HandlerRegistrar;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatch;

import app.scorecard2.ScorePresenter;

@SuppressLint("ValidFragment")
public class TeamMatchScoreCardRecordF extends Fragment {

    public TeamMatch teamMatch; // 球队比赛数据

    /**
     * This constructor leaves teamMatch null, so the presenter then gets a null match.
     */
    public TeamMatchScoreCardRecordF() {
	}

    public TeamMatchScoreCardRecordF(TeamMatch teammatch) {
		this.teamMatch = teammatch;
	}

	public HandlerRegistrar helper;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle save) {
		View view = inflater.inflate(R.layout.team_scorecard_record_main, container, false);
		// The presenter gets the root view and the match wrapped in object arrays. It is stored as
		// HandlerRegistrar and cast back in handleBack.
		helper = new ScorePresenter(getActivity(), new Object[] { view }, new Object[] { teamMatch });
		return view;
	}

	/**
	 * Must run only after onCreateView has set helper to a ScorePresenter, whose onRefresh handles
	 * the back press.
	 */
	public void handleBack() {
		ScorePresenter presenter = (ScorePresenter) helper;
		presenter.onRefresh();
	}

}
