/*
 * Activity shown as a dialog: it has no title bar, ignores touches outside its window, and closes
 * only through its close view, which calls finish.
 */
package com.caldelio.Smarthelper.team.createTeam;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;

/**
 * 对话框效果
 * */
public class TeamCreateTeamDialog extends BaseActivity
{

	public TextView mClose;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires this before setContentView, otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_team_create_team_dialog);
		setFinishOnTouchOutside(false);  // 设置点击外部不让对话框消失

		mClose = (TextView) findViewById(R.id.close);
		mClose.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}
