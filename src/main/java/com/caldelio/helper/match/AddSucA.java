/*
 * Shown once a match is set up. "Next" fetches the match and acts on its Status: 1 starts the
 * round, 0, 2 and 3 show their own toasts, and any other value or result type does nothing.
 * Starting the round fetches the course's hole list, caches it through BranchCacheHelper and opens
 * the card or the measuring recorder depending on HasMap. A hole-list error containing ERR.23
 * shows a reusable VIP upsell dialog.
 */
package com.caldelio.helper.match;

import com.caldelio.Smarthelper.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.ViperAction;
import com.caldelio.helper.play.card.RecordCardA;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.view.CustomDialog;

import app.util.ActionRegistry;
import app.api.MatchInfoRequest;
import app.callback2.LoadingOverListener;

import java.util.ArrayList;
import java.util.List;

public class AddSucA extends BaseA {

    /**
     * Created on the first showVipDialog call and reused afterwards.
     */
    public CustomDialog dialog;
	public String matchId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_addsuc);
		matchId = getIntent().getStringExtra("match_id");

		action(R.drawable.uk_title_icon_close, this);

        findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_user_iv:
			Intent intent = new Intent(this, HomeTabActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.next:

			// The match is looked up with the current player's Id and matchId; the listener
			// ignores anything that is not a ResultGroupMatch.
			MatchInfoRequest.getInstance().fetchMatchInfo(new LoadingOverListener() {
				@Override
				public void loadingOver(Object obj) {
					if (obj instanceof ResultGroupMatch) {
						ResultGroupMatch data = (ResultGroupMatch) obj;
						if (data.Status == 0) {
							ToastUtils.showToastText(AddSucA.this, getString(R.string.toast17));
						} else if (data.Status == 1) {
							loadHolesAndStart(data);
						} else if (data.Status == 2) {
							ToastUtils.showToastText(AddSucA.this, getString(R.string.toast14));
						} else if (data.Status == 3) {
							ToastUtils.showToastText(AddSucA.this, getString(R.string.toast19));
						}
					}
				}
			}, mPlayer.Id, matchId, "");
			break;
		}
	}

	/**
	 * Loads the hole list for the match's course, then starts the recorder that fits the course.
	 * On errors, only a message containing ERR.23 gets a response; other errors leave the screen
	 * as it is.
	 */
	public final void loadHolesAndStart(ResultGroupMatch match) {
		ViperAction.getInstance().getHoleList(new NetworkCallback<ResultBranchList>() {
			@Override
			public void onError(String msg) {
				if (msg.contains("ERR.23")) {
					showVipDialog();
				}
			}

			@Override
			public void onSuccess(ResultBranchList response) {
				// The cache is written only when at least one hole came back; the recorder is
				// started either way.
				if (response.Holes != null && response.Holes.size() >= 1) {
					ResultBranchList result = new ResultBranchList();
					result.Result = response.Result;
					result.Holes = response.Holes;
					List<Clubs> localClubsList = response.Clubs;
					// The clubs are copied into an ArrayList because writeLocalBranch takes that
					// type.
					ArrayList<Clubs> list = new ArrayList<>(localClubsList.size());
					list.addAll(localClubsList);
					BranchCacheHelper.newInstance().writeLocalBranch(result, list, response.courseId);
				}

				Intent intent;
				// HasMap 0 opens the plain score card with HasMap=false; any other value opens the
				// measuring recorder. Both receive the match under "match", and this screen
				// finishes.
				if (response.HasMap == 0) {
					intent = new Intent(AddSucA.this, RecordCardA.class);
					intent.putExtra("HasMap", false);
				} else {
					intent = new Intent(AddSucA.this, RecordMeasureA.class);
				}
				intent.putExtra("match", match);
				startActivity(intent);
				finish();
			}
		}, mPlayer.Id, match.CourseId);
	}

	/**
	 * Builds the dialog once; both buttons dismiss it and log their own event, and only confirm
	 * opens the VIP purchase screen.
	 */
	public final void showVipDialog() {
		if (dialog == null) {
			dialog = new CustomDialog(this).setMessage(getString(R.string.vip_limited))
					.setCancelButton(getString(R.string.friends_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ActionRegistry.getEventLogAction().getMessage(null, null, "2027.01.2");
				}
			}).setConfirmButton(getString(R.string.vip_button), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ActionRegistry.getEventLogAction().getMessage(null, null, "2027.01.1");
					startActivity(new Intent(AddSucA.this, PayVipActivity.class));
				}
			});
		}
		dialog.show();
	}
}
