/*
 * Notice screen shown without a title bar; its one button posts TeamMTeamMoreDisEvent("DIS"),
 * which opens the settings screen's confirm dialog, and then closes.
 */
package com.caldelio.Smarthelper.team.team.more;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class TeamMTeamMoreDisDialog extends BaseActivity {
	
	private Button team_team_more_know_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.team_t_team_more_dialog_activity);
		// Touches outside the window do not close it, so the button is the intended way on.
		this.setFinishOnTouchOutside(false);
		team_team_more_know_btn = (Button) findViewById(R.id.team_team_more_know_btn);
		team_team_more_know_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new TeamMTeamMoreDisEvent("DIS"));
				finish();
			}
		});
	}
}
