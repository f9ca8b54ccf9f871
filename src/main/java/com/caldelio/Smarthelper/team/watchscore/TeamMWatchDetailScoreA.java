/*
 * Hosts a single score fragment, chosen by the SCORETYPE intent extra. Type 1, or a missing extra,
 * locks the screen to landscape and shows the landscape score card built from the match and card
 * beans. Any other value locks it to portrait and shows the score-detail fragment, passing the
 * event id on for logging.
 */
package com.caldelio.Smarthelper.team.watchscore;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.watchscore.beans.LandScapeCardBean;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;

public class TeamMWatchDetailScoreA extends BaseActivity {

	/**
	 * Default event id. It is used when the intent carries no "EventId" extra.
	 */
	private String eventId = "2011.7.2";

	private final int typeScoreInfo  = 0;

	private final int typeLandscape =  1;

	private ResultTeamWSInfo teamScoreInfo;

	/**
	 * 横屏
	 */
	private LandScapeCardBean landScapeCard;
	private ResultTeamMatch teamMatch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.a_m_watch_score_detail);

		String id = getIntent().getStringExtra("EventId");
		// A null extra falls back to the same default, so eventId is never null here.
		eventId = id == null ? "2011.7.2" : id;

		// Without SCORETYPE the landscape card is shown. Any value other than 1 gets the detail
		// view in portrait.
		int type = getIntent().getIntExtra("SCORETYPE", typeLandscape);
		switch(type){
		case typeLandscape:
			// The orientation is requested before any fragment is added, and the intent extras
			// needed by the chosen fragment are read in the same branch.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			teamMatch = (ResultTeamMatch)getIntent().getSerializableExtra(ResultTeamMatch.class.getSimpleName());
			landScapeCard = (LandScapeCardBean)getIntent().getSerializableExtra(LandScapeCardBean.class.getSimpleName());
			break;
		case typeScoreInfo:
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			teamScoreInfo = (ResultTeamWSInfo) getIntent().getSerializableExtra(ResultTeamWSInfo.class.getSimpleName());
			break;
		}

		// The type passed on is the raw value, so showScoreFragment's test for 1 picks the same
		// fragment as the switch above.
		showScoreFragment(type);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 展示成绩卡
	 * @param type 1: 横屏成绩卡; 其他: 成绩详情
	 */
	private void showScoreFragment(int type){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment;

		if(type == typeLandscape){
			fragment = new TeamMWatchDSDLanscapeF(landScapeCard, teamMatch);
		}else{
			fragment = new TeamMWatchDetailScoreF(teamScoreInfo, eventId);
		}

		// Zero resource ids turn off enter and exit animations, so the fragment appears without a
		// transition.
		ft.setCustomAnimations(0, 0);
		ft.replace(R.id.m_watch_detail_fragment, fragment). commit();
	}
}
