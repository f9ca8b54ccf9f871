/*
 * Untitled dialog-style activity showing the team-leader layout; touches outside do not close it,
 * and its close_button view finishes it.
 */
package com.caldelio.Smarthelper.team;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;

public class TeamIsLearderDialog extends BaseActivity {

	public TextView closeButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_team_is_learder_dialog);
		setFinishOnTouchOutside(false);
		closeButton = (TextView) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
