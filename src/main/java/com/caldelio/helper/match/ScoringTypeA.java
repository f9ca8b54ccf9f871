/*
 * Lets the user choose how a round is scored before match set-up. Manual and intelligent recording
 * both open MatchInfoA with an isTrack flag and a scoring_type code, and this screen finishes. The
 * learn entry opens the teaching video list and stays open. onClick does not call super.onClick,
 * so taps are handled only by this switch.
 */
package com.caldelio.helper.match;

import com.caldelio.Smarthelper.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.match.video.VideoTeachingListActivity;

import app.util.ActionRegistry;

public class ScoringTypeA extends BaseA {
    /**
     * One intent is reused for both choices; each path sets both extras, so a value from an
     * earlier tap is always overwritten.
     */
    public Intent scoringIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoring_type, false);

        findViewById(R.id.go_to_learn).setOnClickListener(this);
        findViewById(R.id.manual_record).setOnClickListener(this);
        findViewById(R.id.intelligent_recording).setOnClickListener(this);
        // These layout parts are hidden on this screen.
        findViewById(R.id.sure_pay).setVisibility(View.GONE);
        findViewById(R.id.use_gao).setVisibility(View.GONE);
        findViewById(R.id.hole1).setVisibility(View.GONE);
        findViewById(R.id.hole2).setVisibility(View.GONE);
        findViewById(R.id.back_title_includ).setOnClickListener(this);

        scoringIntent = new Intent(this, MatchInfoA.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_title_includ:
                onBackPressed();
                break;
            case R.id.manual_record:
                ActionRegistry.getEventLogAction().getMessage(ScoringTypeA.this, null, "2012.001");
                // Manual recording sends isTrack=false with scoring_type 0.
                scoringIntent.putExtra("isTrack", false);
                scoringIntent.putExtra("scoring_type", 0);
                startActivity(scoringIntent);
                finish();
                break;
            case R.id.go_to_learn:
                startActivity(new Intent(this, VideoTeachingListActivity.class));
                break;
            case R.id.intelligent_recording:
                ActionRegistry.getEventLogAction().getMessage(ScoringTypeA.this, null, "2012.003");
                // Intelligent recording sends isTrack=true with scoring_type 2.
                scoringIntent.putExtra("isTrack", true);
                scoringIntent.putExtra("scoring_type", 2);
                startActivity(scoringIntent);
                finish();
                break;
            default:
                break;
        }
    }
}
