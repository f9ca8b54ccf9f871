/*
 * Drawer fragment for an in-round screen whose menu rows save the score, leave or end the match,
 * share, and reach the Bluetooth device through the host activity. onAttach stores the host as
 * PlayballMFairwayMeasureA (mActivity), as PlayballContext (mPlayballContext), or as both, and
 * most handlers try mActivity first and then mPlayballContext. One confirm dialog serves the
 * delete, connect and switch prompts. The tag on continue_no_text records which prompt is showing,
 * and the confirm click acts on that tag. Ending with an upload sets isStopAndEnd; the
 * upload-complete listener registered in onActivityCreated clears it, dismisses the loading dialog
 * and finishes the page. initView must run before anything touches the row views or the dialog.
 */
package com.caldelio.Smarthelper.playball.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.TotalCacheList;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScorecardA;
import com.caldelio.Smarthelper.playball.group.PlayballContext;
import com.caldelio.Smarthelper.widgets.SwitchButton;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;

import app.scorecard3.ScoreCache;
import app.util.ActionRegistry;

public class PlayBallMDrawerF extends BaseFragment implements View.OnClickListener {
	private PlayballMFairwayMeasureA mActivity;
	private RelativeLayout rl_insert;
	private RelativeLayout rl_see_record;
	private RelativeLayout rl_stop;
	private RelativeLayout rl_end;

	private RelativeLayout rl_current_device;
	private RelativeLayout rl_teach;
	public TextView tv_playball_end;
	public TextView tv_current_device;
	public ImageView iv_drawer_share;
	public SwitchButton mSwitch;
	public RelativeLayout rl_share;
	private ListView mListView;
	private LinearLayout ll_bg;
	private TotalCacheList mTotalCacheList;


	private PlayballContext mPlayballContext;

	private static final String TAG = PlayBallMDrawerF.class.getSimpleName();

	public LoadingDialog dialogShow;

	/**
	 * Set by endMatch just before an upload starts, and also settable through setStopAndEnd. Only
	 * the upload-complete callback reads it and resets it, and only then does that callback finish
	 * the page.
	 */
	private boolean isStopAndEnd = false;

	/**
	 * Starts true and becomes false in setTrack. Saves store its inverse as Match.track, so once
	 * setTrack has run, a save writes track = true.
	 */
	public boolean isRecord = true;


	private void initListener() {
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.mListView);
		mSwitch = (SwitchButton) view.findViewById(R.id.mSwitch);


		rl_insert = (RelativeLayout) view.findViewById(R.id.rl_insert);
		rl_current_device= (RelativeLayout) view.findViewById(R.id.rl_current_device);
		rl_see_record= (RelativeLayout) view.findViewById(R.id.rl_see_record);
		rl_stop = (RelativeLayout) view.findViewById(R.id.rl_stop);
		rl_end = (RelativeLayout) view.findViewById(R.id.rl_end);
		rl_teach = (RelativeLayout) view.findViewById(R.id.rl_teach);
		rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
		iv_drawer_share= (ImageView) view.findViewById(R.id.iv_drawer_share);


		tv_playball_end= (TextView) view.findViewById(R.id.tv_playball_end);
		tv_current_device= (TextView) view.findViewById(R.id.tv_current_device);
		ll_bg= (LinearLayout) view.findViewById(R.id.ll_bg);

		//续练的弹出窗口
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_continue, null);
		// The confirm dialog is built once per view and reused. Each caller rewrites its texts,
		// its tag and the cancel button's visibility before calling show().
		alertdialog = DialogFactory.createDialog(getActivity(), dialogView,
				Gravity.CENTER, 0.8, 0);
		// Not cancelable, so the back key does not close it; the two buttons dismiss it.
		alertdialog.setCancelable(false);

		RelativeLayout tvdown= (RelativeLayout) dialogView.findViewById(R.id.rl_tv_down);
		continue_no_alert = (RelativeLayout) dialogView.findViewById(R.id.continue_no_alert);
		continue_cancle_alert = (RelativeLayout) dialogView.findViewById(R.id.continue_cancle_alert);
		continue_no_text = (TextView) dialogView.findViewById(R.id.continue_no_text);
		team_alert_content = (TextView) dialogView.findViewById(R.id.team_alert_content);
		continue_cancle_text = (TextView) dialogView.findViewById(R.id.continue_cancle_text);
		view_line = dialogView.findViewById(R.id.view_line_alert);
		view_line_two = dialogView.findViewById(R.id.view_line_two);
		// The first divider and the rl_tv_down row stay hidden in every prompt; callers only
		// toggle view_line_two.
		view_line.setVisibility(View.GONE);
		tvdown.setVisibility(View.GONE);

		continue_no_alert.setOnClickListener(this);
		continue_no_alert.setBackgroundResource(R.drawable.round_rect_alert_orange_bottom_selector);
		continue_cancle_alert.setOnClickListener(this);

		rl_insert.setOnClickListener(this);
		rl_current_device.setOnClickListener(this);
		rl_see_record.setOnClickListener(this);
		rl_stop.setOnClickListener(this);
		rl_end.setOnClickListener(this);
		rl_teach.setOnClickListener(this);
		rl_share.setOnClickListener(this);

		// Reacts only while the switch prompt is showing, and puts the switch back to checked.
		alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if ("switch".equals((String) continue_no_text.getTag())) {
					mSwitch.setChecked(true);
				}
			}
		});
	}

	private void showGuideSwitch() {
	}

	@Override
	public boolean onContextItemSelected(MenuItem itemId) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) itemId.getMenuInfo();
		// Saves the long-pressed list row so that the delete confirmation can later pass it to
		// delOnePointFromList.
		position = info.position;
		// Item 1 is the delete entry added in onCreateContextMenu. Item 2, cancel, only falls
		// through to super.
		if (itemId.getItemId() == 1) {
			continue_no_alert.setBackgroundResource(R.drawable.round_rect_alert_orange_bottom_selector);
			view_line_two.setVisibility(View.VISIBLE);

			if (mActivity != null) {
				mActivity.drawer_layout.closeDrawer(Gravity.LEFT);
			} else if (mPlayballContext instanceof PlayballMFairwayMeasureA) {
			}

			continue_cancle_alert.setVisibility(View.VISIBLE);
			continue_cancle_text.setText(R.string.global_cancel);
			continue_no_text.setText(R.string.global_delet);
			// The delete tag makes the confirm click remove the row saved in position.
			continue_no_text.setTag("delete");
			team_alert_content.setText(R.string.global_alert_delet);

			alertdialog.show();
		}
		return super.onContextItemSelected(itemId);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The ids 1 and 2 given here are the values onContextItemSelected compares against.
		menu.add(0, 1, 0, R.string.global_delet).setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(0, 2, 0, R.string.global_cancel).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playball_chat_drawer_frag,
				null);
		initView(view);
		// The switch starts out checked on every view creation.
		mSwitch.setChecked(true);

		registerForContextMenu(mListView);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the loading and confirm dialogs so they are not left showing after the fragment is destroyed.
		cancelDialog();
		if (alertdialog != null && alertdialog.isShowing()) {
			alertdialog.dismiss();
		}
	}

	public void cancelDialog() {
		if (dialogShow != null && dialogShow.isShowing()) {
			dialogShow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Drops the click whenever CommonUtils.isQuickClick returns true.
		if (CommonUtils.isQuickClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.rl_insert:
				if (mActivity != null) {
					mActivity.setInsertView();
				}else if (mPlayballContext != null) {
					mPlayballContext.setInsertView();
				}
				break;
			case R.id.rl_current_device:
				if (mActivity != null) {
					mActivity.startConnectBLE();
				}
				break;
			case R.id.rl_see_record:
				if(mActivity !=null){
					// Saves the current score without uploading before it opens the scorecard with
					// FromType 2.
					mActivity.mPresenter.saveCurrentScoreUndoUpload();

					Intent intent = new Intent(mActivity, PlayBallMScorecardA.class);
					intent.putExtra("FromType", 2);
					startActivity(intent);
				}
				break;
			case R.id.rl_stop:
				if (mActivity != null) {
					// Writes the same match fields as saveCurrentScore, saves without upload, then
					// closes the page with finishPage(false).
					mActivity.mMatchScore.Match.track = !isRecord;
					// 更新当前洞号
					mActivity.mMatchScore.Match.currentBranch = mActivity.currentBranchIndex;
					mActivity.mMatchScore.Match.currentHole = mActivity.currentHoleIndex;
					mActivity.mPresenter.saveCurrentScoreUndoUpload();
					mActivity.finishPage(false);

				} else if (mPlayballContext != null) {


					// The match fields are written only when the context returns a match.
					// setCurrentScore and finish run either way.
					MatchScore score = mPlayballContext.getMatchScore();
					if (score != null && score.Match != null) {
						score.Match.track = !isRecord;
						score.Match.currentBranch = mPlayballContext.getCurrentBranchIndex();
						score.Match.currentHole = mPlayballContext.getCurrentHoleIndex();
					}
					mPlayballContext.setCurrentScore();
					if (getActivity() != null) {
							getActivity().finish();
					}

				}

				break;
			case R.id.rl_end:
				Logger.debug(TAG, "[TRACE] onClick rl_end: mActivity=" + (mActivity != null)
						+ ", mPlayballContext=" + (mPlayballContext != null)
						+ ", tv_playball_end=" + tv_playball_end.getText().toString().trim());
				if (mActivity != null) {
					MatchScore score = mActivity.mMatchScore;
					// Applies to a tracked match bound to a device. If the device is connected and
					// the NFC id stored under modifyFileName is non-empty and equals the match's
					// NfcId, the ending dialog shows and a command goes to the BLE service; any
					// other id ends the match directly. With no connection, notConnectedDialog
					// shows instead, and its confirm button still ends the match.
					if (score != null && score.Match.device != null && score.track) {
						if (mActivity.isConnect) {
							SharedPreferences sp = mActivity.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
							String nfcId = sp.getString("nfcId", "");
							if (!TextUtils.isEmpty(nfcId) && nfcId.equals(mActivity.mMatchScore.Match.NfcId)) {
								showDialog(R.string.ending_count);
								if (mActivity.mBluetoothLEService != null) {
									mActivity.mBluetoothLEService.sendCommand(0x01, "FF040000", 4);
								}
							} else {
								Logger.debug(TAG, "[TRACE] rl_end → endMatch() V1-NFC路径");
								endMatch();
							}
						} else {
							notConnectedDialog();
						}
					} else {
						Logger.debug(TAG, "[TRACE] rl_end → endMatch() V1-普通路径");
						endMatch();
					}
				} else {
					Logger.debug(TAG, "[TRACE] rl_end → endMatch() V2路径(mActivity==null)");
					endMatch();
				}

				break;
			case R.id.rl_share:
				if (mActivity != null) {
					mActivity.drawer_layout.closeDrawer(Gravity.LEFT);
					// Share runs 300 ms after closeDrawer is called, through a Handler on the
					// current thread. isClickShare is set at once, without waiting.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getPlayballActivity(PlayBallMDrawerF.this).share();
						}
					}, 300);
					mActivity.isClickShare = true;
				}

				break;
			case R.id.continue_no_alert:
				// Acts on the tag the last prompt set: switch re-checks the switch, delete removes
				// the saved row, and connect ends the match. The dialog is closed for every tag.
				String tag = (String) continue_no_text.getTag();
				if ("switch".equals(tag)) {
					mSwitch.setChecked(true);
				} else if ("delete".equals(tag)) {
					if (mActivity != null) {
						mActivity.delOnePointFromList(position);
					}
				} else if ("connect".equals(tag)) {
					endMatch();
				}
				alertdialog.dismiss();
				break;
			case R.id.continue_cancle_alert:
				alertdialog.dismiss();
				break;

		}
	}

	/**
	 * Blanks BadRoundKey, but only when mActivity is set. It then resets FromBadBooleanKey and
	 * clears booleanKey only if BadRoundKey reads back empty. For example, with no mActivity and a
	 * stored key "r1", booleanKey keeps its value.
	 */
	public void clearRoundCache() {
		if (mActivity !=null){
			ScoreCache.getInstance().putPreference(mActivity, "BadRoundKey", "");
		}

		mSP.edit().putBoolean("FromBadBooleanKey", false).commit();
		badKey = ScoreCache.getInstance().getPreferenceString(mContext, "BadRoundKey", "");
		if (badKey.equals("")) {
			mSP.edit().putBoolean("booleanKey", false).commit();
		}
	}

	private Dialog alertdialog;

	private TextView team_alert_content;

	private TextView continue_no_text;

	private TextView continue_cancle_text;

	private RelativeLayout continue_no_alert, continue_cancle_alert;

	private View view_line,view_line_two;

	private String badKey;

	private int position;

	/**
	 * Fills the shared dialog with the not-connected message built around the match device's
	 * aliasName. The connect tag makes confirm call endMatch. Returns at once when there is no
	 * mActivity.
	 */
	public void notConnectedDialog() {
		if (mActivity == null) {
			return;
		}
		continue_cancle_alert.setVisibility(View.VISIBLE);
		continue_cancle_text.setText(R.string.continue_exit);
		continue_no_text.setText(R.string.connect_to);
		continue_no_text.setTag("connect");
		team_alert_content.setText(getResources().getString(R.string.connect_not) +
				mActivity.mMatchScore.Match.device.aliasName + getResources().getString(R.string.connect_not_next));
		continue_no_alert.setBackgroundResource(R.drawable.round_rect_alert_orange_bottom_selector);
		view_line_two.setVisibility(View.VISIBLE);

		alertdialog.show();
	}

	/**
	 * These static accessors let other code read the host activity, the isStopAndEnd flag and the
	 * confirm text view, and set that flag.
	 */
	public static PlayballMFairwayMeasureA getPlayballActivity(PlayBallMDrawerF fragment){
		return fragment.mActivity;
	}

	public static void setStopAndEnd(PlayBallMDrawerF fragment,boolean isStopAndEnd){
		fragment.isStopAndEnd=isStopAndEnd;
	}

	public static String getLogTag() {
		return TAG;
	}
	public static TextView getContinueNoText(PlayBallMDrawerF fragment){
		return fragment.continue_no_text;
	}

	public static boolean getStopAndEnd(PlayBallMDrawerF fragment){
		return fragment.isStopAndEnd;
	}
	/**
	 * The end row's current label picks the mode. When it equals the leave_here string the match
	 * is left without uploading; any other label saves and uploads.
	 */
	public void endMatch() {
		String trim = tv_playball_end.getText().toString().trim();
		boolean isEndAndLeave = getResources().getString(R.string.leave_here).equals(trim);
		Logger.debug(TAG, "[TRACE] endMatch: trim='" + trim + "', isEndAndLeave=" + isEndAndLeave
				+ ", mActivity=" + (mActivity != null) + ", mPlayballContext=" + (mPlayballContext != null));
		if (mActivity != null) {
			Logger.debug(TAG, "[TRACE] endMatch → V1路径");
			// Leaving resets FromBadBooleanKey, clears booleanKey when BadRoundKey is empty, and
			// finishes the page at once.
			if (isEndAndLeave) {
				mSP.edit().putBoolean("FromBadBooleanKey", false).commit();
				badKey = ScoreCache.getInstance().getPreferenceString(mContext, "BadRoundKey", "");
				if (badKey.equals("")) {
					mSP.edit().putBoolean("booleanKey", false).commit();
				}
				mActivity.finishPage(true);
			} else {
				// The flag is set before saveScore so that the completion callback, whenever it
				// fires, finds it set and closes the page.
				isStopAndEnd = true;
				showDialog(R.string.uploading_score);
				mActivity.mPresenter.saveScore(true);
			}
            MatchScore mms = mActivity.mMatchScore;
            // Scoring type 2 logs one event code. Every other type, and a null score, logs the
            // other code.
            if (mms !=null && mms.scoringType==2) {
                ActionRegistry.getEventLogAction().getMessage(null, null, "2012.003.2");
            } else {
                ActionRegistry.getEventLogAction().getMessage(null, null, "2012.002.2");
            }
		} else if (mPlayballContext != null) {
			// A PlayballContext host gets the inverse of isEndAndLeave: true means save and exit,
			// false means leave.
			boolean saveAndExit = !isEndAndLeave;
			Logger.debug(TAG, "[TRACE] endMatch → V2路径, saveAndExit=" + saveAndExit);
			mSP.edit().putBoolean("FromBadBooleanKey", false).commit();
			mPlayballContext.onEndMatchRequested(saveAndExit);
		} else if (getActivity() != null) {
			Logger.debug(TAG, "[TRACE] endMatch → Fallback路径, 直接finish()");
			getActivity().finish();
		} else {
			Logger.debug(TAG, "[TRACE] endMatch → 无任何可用路径! mActivity=null, mPlayballContext=null, getActivity()=null");
		}
	}


	/**
	 * Reuses the loading dialog made in onActivityCreated, or creates one on mContext if none
	 * exists, then replaces its message.
	 */
	public void showDialog(int id) {
		if (dialogShow ==null){
			dialogShow = new LoadingDialog(mContext);
		}
		dialogShow.setMessageResId(id);
		dialogShow.show();
	}

	/**
	 * Shows the share, background and insert rows and sets isRecord to false, so later saves store
	 * Match.track = true.
	 */
	public void setTrack() {
		rl_share.setVisibility(View.VISIBLE);
		ll_bg.setVisibility(View.VISIBLE);
		rl_insert.setVisibility(View.VISIBLE);
		isRecord = false;
	}

	/**
	 * Writes the track flag and the current branch and hole indexes into the match, then saves
	 * without uploading. On a PlayballContext host the fields are skipped when the score or its
	 * Match is null, but setCurrentScore still runs.
	 */
	public void saveCurrentScore() {
		if (mActivity != null) {
			// 更新Match的状态
			// 更新是否监测状态
			mActivity.mMatchScore.Match.track = !isRecord;
			// 更新当前洞号
			mActivity.mMatchScore.Match.currentBranch = mActivity.currentBranchIndex;
			mActivity.mMatchScore.Match.currentHole = mActivity.currentHoleIndex;
			mActivity.mPresenter.saveCurrentScoreUndoUpload();
		} else if (mPlayballContext != null) {
			MatchScore score = mPlayballContext.getMatchScore();
			if (score != null && score.Match != null) {
				score.Match.track = !isRecord;
				score.Match.currentBranch = mPlayballContext.getCurrentBranchIndex();
				score.Match.currentHole = mPlayballContext.getCurrentHoleIndex();
			}
			mPlayballContext.setCurrentScore();
		}
	}


	/**
	 * Disabling removes the click listener rather than hiding the row, so the share row stays
	 * visible but does nothing when tapped.
	 */
	public void setShareEnbale(boolean shareEnbale) {
		if (shareEnbale) {
			rl_share.setOnClickListener(this);
		} else {
			rl_share.setOnClickListener(null);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both checks run, so a host of both types fills both fields, and the branches that test
		// mActivity first then take precedence.
		if (activity instanceof PlayballContext) {
			mPlayballContext = (PlayballContext) activity;
		}
		if (activity instanceof PlayballMFairwayMeasureA) {
			mActivity = (PlayballMFairwayMeasureA) activity;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
		// The listener ignores completions unless isStopAndEnd is set, so only an upload started
		// by endMatch closes the page.
		if (mActivity != null) {
			dialogShow = new LoadingDialog(mActivity);
			dialogShow.setMessageResId(R.string.uploading_score);
			mActivity.mPresenter.setUploadCompleteListener(new IPlayBallMUploadCompleteListener() {
				@Override
				public void onUploadComplete() {
					Logger.errorLong(TAG, "onUploadComplete:---------");
					if (isStopAndEnd) {
						isStopAndEnd = false;
						dialogShow.dismiss();
						mActivity.finishPage(true);
					}
				}
			});
			// Shows the alias name only when a device exists and is connected; every other case
			// shows the connect prompt.
			if (mActivity.device != null) {
				if (mActivity.isConnect) {
					tv_current_device.setText(mActivity.device.aliasName);
				} else {
					tv_current_device.setText(R.string.connect_that);
				}
			} else {
				tv_current_device.setText(R.string.connect_that);
			}
		} else {
			tv_current_device.setText(R.string.connect_that);
		}
	}
}
