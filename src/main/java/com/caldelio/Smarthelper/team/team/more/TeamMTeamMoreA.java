/*
 * Team settings screen that offers nickname change, team editing, quitting and, for captains only,
 * dissolution, each routed through onClick. The team info arrives as a serializable extra. It is
 * posted back in a TeamUpdataEvent when the user leaves by the back row or the back key. One
 * shared confirm dialog is relabeled before each show, and its confirm button carries a tag, QUIT
 * or DIS, that decides which server call runs. Dissolution first opens a separate notice activity,
 * whose button posts TeamMTeamMoreDisEvent("DIS"); this screen is registered on EventBus from
 * onCreate to onDestroy and turns that event into the confirm dialog.
 */
package com.caldelio.Smarthelper.team.team.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.MemberListMessageBean;
import com.caldelio.Smarthelper.team.team.ResultTeamInfo;
import com.caldelio.Smarthelper.team.team.TeamUpdataEvent;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.List;

import app.callback2.LoadingOverListener;

import org.greenrobot.eventbus.Subscribe;

import app.util.ActionRegistry;
import org.greenrobot.eventbus.EventBus;

public class TeamMTeamMoreA extends BaseA {

	private RelativeLayout team_team_more_nickname_rl;
	private RelativeLayout team_team_more_editor_rl;
	private RelativeLayout team_team_more_quit_rl;
	private RelativeLayout team_team_more_dissolution_rl;
	private RelativeLayout team_sure_alert;
	private RelativeLayout team_cancle_alert;
	private Dialog mAlertdialog;
	private View view;
	private TextView team_alert_content;
	private TextView team_text01_no;
	private TextView team_text02_ok;
	private View view_line;
	private String mNickname = "";
	/**
	 * Team data shown here and handed back on leaving; an EDIT event replaces it.
	 */
	private ResultTeamInfo mTeamInfo;
	private String mTeamId;
	/**
	 * Once getNickname has run, this is the same list object as mTeamInfo.MemberList, so the
	 * entries onActivityResult edits are also seen through mTeamInfo.
	 */
	private List<MemberListMessageBean> mTeamMemberList;
	/**
	 * Read from the ISCAPTAIN extra, defaulting to false; it controls which rows appear and
	 * whether quitting is allowed.
	 */
	private boolean isCaptain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_t_team_more_activity);
		title(R.string.team_manager);
		// Views must be bound before setUpView uses them, and the intent must be read before
		// setUpView so isCaptain is set.
		initViews();
		getIntentData();
		setUpView();
		// Registration lets DIS and EDIT events reach onEventMainThread; onDestroy undoes it.
		EventBus.getDefault().register(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// The TEAMINFO extra is required, because TeamId is read from it right away.
		mTeamInfo = (ResultTeamInfo) intent.getSerializableExtra("TEAMINFO");
		mTeamId = mTeamInfo.TeamId;
		isCaptain = intent.getBooleanExtra("ISCAPTAIN", false);
	}

	private void setUpView() {
		// Only captains see the dissolution and editor rows; hidden rows still get listeners, but
		// GONE views receive no taps.
		if(isCaptain){
			team_team_more_dissolution_rl.setVisibility(View.VISIBLE);
			team_team_more_editor_rl.setVisibility(View.VISIBLE);
		}else{
			team_team_more_dissolution_rl.setVisibility(View.GONE);
			team_team_more_editor_rl.setVisibility(View.GONE);
		}
		
		
		team_team_more_nickname_rl.setOnClickListener(this);
		team_team_more_editor_rl.setOnClickListener(this);
		team_team_more_quit_rl.setOnClickListener(this);
		team_team_more_dissolution_rl.setOnClickListener(this);
	}

	private void initViews() {
		team_team_more_nickname_rl = (RelativeLayout) findViewById(R.id.team_team_more_nickname_rl);
		team_team_more_editor_rl = (RelativeLayout) findViewById(R.id.team_team_more_editor_rl);
		team_team_more_quit_rl = (RelativeLayout) findViewById(R.id.team_team_more_quit_rl);
		team_team_more_dissolution_rl = (RelativeLayout) findViewById(R.id.team_team_more_dissolution_rl);
		initDialog();

	}

	private void initDialog() {
		// Builds the shared confirm dialog and binds its two buttons to onClick; quitTeam calls
		// this again, replacing the dialog and every field bound here.
		view = getLayoutInflater().inflate(R.layout.salons_s_dialog_layout, null);
		mAlertdialog = DialogFactory.createDialog(this, view, Gravity.CENTER, 0.8,0);
		team_sure_alert = (RelativeLayout) view.findViewById(R.id.team_sure_alert);
		team_cancle_alert = (RelativeLayout) view.findViewById(R.id.team_cancle_alert);
		team_alert_content = (TextView) view.findViewById(R.id.team_alert_content);
		team_text01_no = (TextView) view.findViewById(R.id.team_text01_no);
		team_text02_ok = (TextView) view.findViewById(R.id.team_text02_ok);
		view_line = (View) view.findViewById(R.id.view_line);

		team_sure_alert.setOnClickListener(this);
		team_cancle_alert.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back row: hands the possibly updated team info to subscribers before closing.
		case R.id.treatment_cart_back_rl:
			TeamUpdataEvent teamUpdataEvent = new TeamUpdataEvent(1);
			teamUpdataEvent.mInfo = mTeamInfo;
			EventBus.getDefault().post(teamUpdataEvent);
			finish();
			break;
		case R.id.team_team_more_nickname_rl:
			ActionRegistry.getEventLogAction().getMessage(TeamMTeamMoreA.this, null, "2011.5.4.1");
			// This result is unused. Whenever mNickname is empty, getNickname also points
			// mTeamMemberList at the member list that onActivityResult edits.
			getNickname();
			Intent intent = new Intent(this, TeamMTeamMoreNicknameA.class);
			intent.putExtra("NICKNAME", getNickname());
			intent.putExtra("TEAMID", mTeamInfo.TeamId);
			intent.putExtra("PLAYID", mPlayer.Id);
			// Request code 1 matches the check in onActivityResult; the nickname screen answers
			// with result code 1 on success.
			startActivityForResult(intent, 1);
			break;
		case R.id.team_team_more_editor_rl:
			ActionRegistry.getEventLogAction().getMessage(TeamMTeamMoreA.this, null, "2011.5.4.2");
			Intent editerIntent = new Intent(TeamMTeamMoreA.this, TeamMTeamMoreEditerA.class);
			editerIntent.putExtra("TEAMINFO", mTeamInfo);
			// Started without a result; mTeamInfo is replaced only by an EDIT
			// TeamMTeamMoreDisEvent.
			startActivity(editerIntent);
			break;
		case R.id.team_team_more_quit_rl:
			ActionRegistry.getEventLogAction().getMessage(TeamMTeamMoreA.this, null, "2011.5.4.3");
			// Relabels the shared dialog for quitting and tags its confirm button QUIT before it
			// is shown.
			setQuitDialog();
			mAlertdialog.show();
			break;
		case R.id.team_team_more_dissolution_rl:
			ActionRegistry.getEventLogAction().getMessage(TeamMTeamMoreA.this, null, "2011.5.4.4");
			// The notice activity dissolves nothing itself; its button posts the DIS event that
			// opens the confirm dialog here.
			Intent dissoIntent = new Intent(this, TeamMTeamMoreDisDialog.class);
			startActivity(dissoIntent);
			break;
		case R.id.team_sure_alert:
			// Dismisses first, so the dialog closes whichever branch runs, including when the tag
			// is neither QUIT nor DIS.
			mAlertdialog.dismiss();
			// the tag tells which action the confirm dialog was opened for
			String flag = (String) v.getTag();
			if("QUIT".equals(flag)){
				quitTeam();
			}else if("DIS".equals(flag)){
				disTeam();
			}
			
			break;
		case R.id.team_cancle_alert:
			mAlertdialog.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Asks the server to dissolve the team using the team id and mPlayer.Id. SUC posts
	 * TeamMoreQuitEvent("DIS"), shows a toast and closes; ERR.21 only shows a toast; any other
	 * response changes nothing.
	 */
	private void disTeam() {
		ActionRegistry.getRemoveTeamAction().getMessage(this, new LoadingOverListener() {

			@Override
			public void loadingOver(Object obj) {
				String response = (String) obj;
				if("SUC".equals(response)){
					EventBus.getDefault().post(new TeamMoreQuitEvent("DIS"));
					ToastUtils.showToastResId(TeamMTeamMoreA.this, R.string.team_disResult);
					finish();
				}else if("ERR.21".equals(response)){
					ToastUtils.showToastResId(TeamMTeamMoreA.this, R.string.team_deleteOrOut);
					
				}
			}
		}, mTeamInfo.TeamId,mPlayer.Id);
	}

	/**
	 * Captains get an info-only dialog instead of a server call. Others send the quit request, and
	 * its SUC and ERR.21 handling mirrors disTeam, posting QUIT instead of DIS.
	 */
	private void quitTeam() {
		if(isCaptain){
			// the captain cannot quit: show an info-only dialog
			initDialog();
			team_alert_content.setText(R.string.team_cantot_quit);
			// With the confirm button and divider hidden, the relabeled cancel button is the only
			// button left, and it just dismisses.
			team_sure_alert.setVisibility(View.GONE);
			team_text01_no.setText(R.string.team_SAalertYes);
			view_line.setVisibility(View.GONE);
			mAlertdialog.show();
			
		}else{
			ActionRegistry.getQuitTeamAction().getMessage(this,
					new LoadingOverListener() {
						public void loadingOver(Object obj) {
							String response = (String) obj;
							if ("SUC".equals(response)) {
								EventBus.getDefault().post(
										new TeamMoreQuitEvent("QUIT"));
								ToastUtils.showToastResId(TeamMTeamMoreA.this,
										R.string.team_quitResult);
								finish();
							} else if ("ERR.21".equals(response)) {
								ToastUtils.showToastResId(TeamMTeamMoreA.this,
										R.string.team_deleteOrOut);

							}
						}
					}, mTeamInfo.TeamId, mPlayer.Id);
		}

	}

	/**
	 * Restores the confirm button and divider, which the captain notice in quitTeam hides on the
	 * shared dialog.
	 */
	private void setQuitDialog() {
		team_alert_content.setText(R.string.team_quit_content);
		team_text01_no.setText(R.string.team_cancle_string);
		team_text02_ok.setText(R.string.team_sure_to_quit);
		team_cancle_alert.setVisibility(View.VISIBLE);
		team_sure_alert.setVisibility(View.VISIBLE);
		view_line.setVisibility(View.VISIBLE);
		team_sure_alert.setTag("QUIT");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful nickname change (request 1, result 1) updates local state.
		if (requestCode == 1 && resultCode == 1) {
			// Cached, so later getNickname calls return the new name without reading the list.
			mNickname = data.getStringExtra("NICKNAME_NEW");
			// getNickname set mTeamMemberList when the nickname screen was first opened, so this
			// loop runs on the team's member list.
			for (int i = 0; i < mTeamMemberList.size(); i++) {
				if (mPlayer.Id.equals(mTeamMemberList.get(i).PlayerId)) {
					mTeamMemberList.get(i).Nickname = mNickname;
				}
			}
		}

	}


	@Subscribe
	public void onEventMainThread(TeamMTeamMoreDisEvent event) {
		// DIS comes from TeamMTeamMoreDisDialog: configures the shared dialog for dissolution and
		// tags its confirm button so onClick calls disTeam.
		if("DIS".equals(event.msg)){
			team_alert_content.setText(R.string.team_discontent);
			team_text01_no.setText(R.string.team_text01_no);
			team_text02_ok.setText(R.string.team_sure_to_dis);
			team_cancle_alert.setVisibility(View.VISIBLE);
			team_sure_alert.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
			team_sure_alert.setTag("DIS");
			mAlertdialog.show();
		}else if("EDIT".equals(event.msg)){
			// EDIT carries replacement team info, which both back paths then post.
			mTeamInfo = event.mInfo;
		}

	}

	private void getTeamInfoData() {
		ActionRegistry.getTeamInfoAction().getMessage(getApplicationContext(),
				new LoadingOverListener() {

					@Override
					public void loadingOver(Object obj) {
						String bean = (String) obj;

						if (bean != null) {
							Gson gson = new Gson();
							ResultTeamInfo result = gson.fromJson(bean,
									ResultTeamInfo.class);
							mTeamInfo = result;
						}

					}
				}, mTeamId);

	}

	/**
	 * Returns the cached new nickname if one is set. Otherwise it returns the current player's
	 * nickname from MemberList, or an empty string if the player is not listed, and points
	 * mTeamMemberList at that list.
	 */
	private String getNickname() {
		if (!"".equals(mNickname)) {
			return mNickname;
		}
		mTeamMemberList = mTeamInfo.MemberList;
		for (int i = 0; i < mTeamMemberList.size(); i++) {
			if (mPlayer.Id.equals(mTeamMemberList.get(i).PlayerId)) {
				return mTeamMemberList.get(i).Nickname;
			}
		}
		return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Posts the same update event as the back row; returning super's result keeps the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TeamUpdataEvent teamUpdataEvent = new TeamUpdataEvent(1);
			teamUpdataEvent.mInfo = mTeamInfo;
			EventBus.getDefault().post(teamUpdataEvent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
