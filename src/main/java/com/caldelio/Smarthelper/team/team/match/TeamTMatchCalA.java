/*
 * Shows a fixed, read-only list of lines from the team_tm_cal string array under a clause title.
 * initView wires the back button, which logs an event through ActionRegistry before closing the
 * screen, and then binds the array to TeamTMatchCalAdapter.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;

import app.util.ActionRegistry;

public class TeamTMatchCalA extends BaseActivity {
	TextView t_title;
	ListView mListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.team_t_base_a);
        initView();
		
	}
      
	public void initView(){
		findViewById(R.id.t_back_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A null listener is passed, so no completion callback is expected, and the event
                // is logged before finish closes the screen.
                ActionRegistry.getEventLogAction().getMessage(TeamTMatchCalA.this, null, "2011.5.3.9");
                finish();
            }
        });
		t_title = (TextView)findViewById(R.id.t_title);
		t_title.setText(R.string.team_tm_cal_clause_title);
		
		// team_t_base_a must contain a ListView with the framework list id, or the setAdapter call
		// below gets a null view.
		mListView = (ListView)findViewById(android.R.id.list);
		
		String[] calAway = getResources().getStringArray(R.array.team_tm_cal);
		TeamTMatchCalAdapter mAdapter = new TeamTMatchCalAdapter(TeamTMatchCalA.this, R.layout.team_m_change_t_leader_item2, calAway);
		mListView.setAdapter(mAdapter);
	}
}
