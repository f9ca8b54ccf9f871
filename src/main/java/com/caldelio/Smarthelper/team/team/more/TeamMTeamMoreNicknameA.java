/*
 * Nickname editing screen that TeamMTeamMoreA opens for a result, passing the old nickname, team
 * id and player id as extras. A TextWatcher strips every character that is not an ASCII digit,
 * ASCII letter or Chinese character. setEditextStr then cuts the text to a budget of 12 units.
 * Saving sends the trimmed name through the update-nickname action and, on SUC, returns it under
 * NICKNAME_NEW with result code 1. Leaving by the back key with changed text shows a discard
 * dialog.
 */
package com.caldelio.Smarthelper.team.team.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callback2.LoadingOverListener;

import app.util.ActionRegistry;

public class TeamMTeamMoreNicknameA extends BaseA {

	private EditText team_team_nickname_edit;
	private Dialog mAlertdialog;
	// remaining length budget: digits and letters cost 1, Chinese characters cost 2
	int mMaxLenth = 12;
	private String mNicknameOld;
	private String mTeamId;
	private String mPlayerId;
	private LoadingDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_t_team_more_nickname_activity);
		title(R.string.team_nickname);
		initViews();
		Intent intent = getIntent();
		// NICKNAME must be present, because its length positions the cursor below.
		mNicknameOld = intent.getStringExtra("NICKNAME");
		mTeamId = intent.getStringExtra("TEAMID");
		mPlayerId = intent.getStringExtra("PLAYID");
		team_team_nickname_edit.setText(mNicknameOld);
		team_team_nickname_edit.setSelection(mNicknameOld.length());
		actionWord(R.string.saved, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name is trimmed before both checks, so text of only spaces counts as empty.
				String nickname = team_team_nickname_edit.getText().toString().trim();
				if(nickname.isEmpty()){
					ToastUtils.showToastResId(TeamMTeamMoreNicknameA.this, R.string.team_nullNickname);
				}else if(nickname.equals(mNicknameOld)){
					finish();
				}else{
					// The loading dialog is dismissed in the response callback.
					loadDialog();
					setNewNickname(nickname);
				}
				
			}
		});
		team_team_nickname_edit.addTextChangedListener(new TextWatcher() {
			
			String tmp="";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the cursor at the end after every change, including the programmatic ones
				// below.
				team_team_nickname_edit.setSelection(s.length());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Snapshot taken before each change, which afterTextChanged compares against.
				tmp=s.toString();
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newStr=s.toString();
				// Each setText below re-enters this watcher, and this check ends the chain once a
				// pass leaves the text unchanged. Example: typing @ after a filters to a; the
				// nested pass sees a@ replaced by a, filters again, and the next pass finds no
				// change.
				if(newStr.equals(tmp)){
					return;
				}
				StringBuffer sb = new StringBuffer();
				 for (int i = 0; i < newStr.length(); i++) {
					 // Disallowed characters are dropped, each with its own hint toast.
					 if (setEditTextContent(newStr.charAt(i)) != null) {
						 sb.append(newStr.charAt(i));
						}
				  }
				 tmp=sb.toString();
				team_team_nickname_edit.setText(tmp);
				// Applies the length budget after the character filter; it sets the text again,
				// which re-enters this watcher.
				setEditextStr(team_team_nickname_edit);
                if(!"".equals(team_team_nickname_edit.getText().toString())){
                	// Non-empty text switches the field to its no-error background.
                	team_team_nickname_edit.setBackgroundResource(R.drawable.customer_edittext_input_noerror);
				}
			}
		});
		
		
	
	}

	
	@SuppressLint("InflateParams")
	private void initViews() {
		team_team_nickname_edit = (EditText) findViewById(R.id.team_team_nickname_edit);

		// Discard-changes dialog shown by the back key; both buttons close the screen, and the
		// confirm button also dismisses the dialog first.
		View view = getLayoutInflater().inflate(R.layout.salons_s_dialog_layout, null);
		mAlertdialog = DialogFactory.createDialog(this, view, Gravity.CENTER, 0.8,0);
		RelativeLayout team_sure_alert = (RelativeLayout) view.findViewById(R.id.team_sure_alert);
		RelativeLayout team_cancle_alert = (RelativeLayout) view.findViewById(R.id.team_cancle_alert);
		TextView team_alert_content = (TextView) view.findViewById(R.id.team_alert_content);
		TextView team_text01_no = (TextView) view.findViewById(R.id.team_text01_no);
		TextView team_text02_ok = (TextView) view.findViewById(R.id.team_text02_ok);

		team_alert_content.setText(R.string.team_quit_nickname);
		team_text01_no.setText(R.string.team_cancle_string);
		team_text02_ok.setText(R.string.team_sure_string);

		team_sure_alert.setOnClickListener(this);
		team_cancle_alert.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.team_sure_alert:
			mAlertdialog.dismiss();
			finish();
			break;
		case R.id.team_cancle_alert:
		// The back row closes at once; only the back key checks for unsaved changes.
		case R.id.treatment_cart_back_rl:
			finish();
			break;
		default:
			break;
		}

	}
	private void loadDialog() {
		// Created once and reused for later saves.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
		}
		mProgressDialog.show();
	}
	private void setNewNickname(final String nickname) {
		ActionRegistry.getUpdateNicknameAction().getMessage(TeamMTeamMoreNicknameA.this,
				new LoadingOverListener() {

					@Override
					public void loadingOver(Object obj) {
						// Dismissed for every response, so the screen stays usable after an error.
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
						}
						String str = (String) obj;
						if("SUC".equals(str)){
							Intent intent = new Intent(TeamMTeamMoreNicknameA.this, TeamMTeamMoreA.class);
							intent.putExtra("NICKNAME_NEW", nickname);
							// Result code 1 with NICKNAME_NEW is what
							// TeamMTeamMoreA.onActivityResult checks for.
							setResult(1, intent);
							finish();
						}else if("ERR.21".equals(str)){
							ToastUtils.showToastResId(TeamMTeamMoreNicknameA.this, R.string.team_deleteOrOut);
							
						}

					}
				}, mTeamId, mPlayerId, nickname);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String nickname =  team_team_nickname_edit.getText().toString().trim();
			// Trimmed text equal to the old name leaves at once, while any other text asks before
			// discarding; both paths consume the key.
			if(nickname.equals(mNicknameOld)){
				finish();
				return true;
			}
			mAlertdialog.show();
			return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}
	private void setEditextStr(EditText editText) {
		String string = editText.getText().toString().trim();
		StringBuffer sb = new StringBuffer();
		// Reset on each pass because isLastAdpter spends this budget as it accepts characters.
		mMaxLenth = 12;
		for (int i = 0; i < string.length(); i++) {
			if (isLastAdpter(string.charAt(i)) != null) {
				sb.append(string.charAt(i));
			} else {
				// A toast is shown for every character cut, not once per pass.
				ToastUtils.showToastResId(this, R.string.toast_nickname_too_long);
			}

		}
		editText.setText(sb.toString());
	}

	// returns the character if it still fits into the length budget, else null
	private String isLastAdpter(char a) {
		// The budget is checked before subtracting. A Chinese character needs two remaining units,
		// so eleven letters followed by a Chinese character keep only the letters.
		if (mMaxLenth > 0) {
			// Only single characters reach here, so the [0-9]* pattern acts as a one-digit test.
			String c = String.valueOf(a);
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(c);
			Pattern p1 = Pattern.compile("[a-zA-Z]");
			Matcher m1 = p1.matcher(c);
			Pattern p3 = Pattern.compile("[\u4e00-\u9fa5]");
			Matcher m3 = p3.matcher(c);
			if (m.matches()) {
				mMaxLenth -= 1;
				return c;
			} else if (m1.matches()) {
				mMaxLenth -= 1;
				return c;
			} else if (m3.matches() && mMaxLenth >= 2) {
				mMaxLenth -= 2;
				return c;
			} else {
				return null;
			}

		} else {
			return null;
		}

	}
	// returns the character if it is a digit, letter or Chinese character, else shows a hint and returns null
	private String setEditTextContent(char a) {
		String c = String.valueOf(a);
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(c);
		Pattern p1 = Pattern.compile("[a-zA-Z]");
		Matcher m1 = p1.matcher(c);
		Pattern p3 = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m3 = p3.matcher(c);
		if (m.matches()) {
			return c;
		} else if (m1.matches()) {
			return c;
		} else if (m3.matches()) {
			return c;
		} else {
			ToastUtils.showToastResId(this,R.string.textChar);
			return null;
		}
	}
}
