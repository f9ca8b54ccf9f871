package com.caldelio.Smarthelper.playball.Scorecard;

import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.config.BaseActivity;

import app.scorecard3.ScoreCache;

/**
 * Hosts the round's scorecard (PlayBallMScorecardF). The round is the one its starter stored
 * under the "Scorecard" key of ScoreCache; the extra "FromType" is the card's mode: 0 view,
 * 1 edit, 2 share.
 */
public class PlayBallMScorecardA extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playball_m_scorecard);
		int fromType = getIntent().getIntExtra("FromType", 0);
		MatchScore matchScore = ScoreCache.getInstance().getScorecard();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_scorecard, new PlayBallMScorecardF(matchScore, fromType))
				.commit();
	}
}
