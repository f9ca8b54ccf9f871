/*
 * Runs the side drawer of a team match scoring screen. It wires the drawer rows and one shared
 * confirm dialog to a single click handler, which passes each action on to the hosting
 * TeamMatchRecordA and its presenter. The track switch moves the drawer between record mode and
 * track mode, and recordMode picks which event-log code each click sends. The confirm dialog is
 * reused for connect and delete prompts, and the tag on its confirm text decides what pressing
 * confirm does. onAttach must run before onActivityCreated, because the listeners and the upload
 * callback both read matchActivity.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.Smarthelper.playball.drawer.IPlayBallMUploadCompleteListener;
import com.caldelio.Smarthelper.widgets.SwitchButton;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;

import java.util.List;

import app.util.ActionRegistry;

public class TeamRecordDrawerF extends BaseFragment implements View.OnClickListener{

	/**
	 * Context menu item ids. Only MENU_DEL has a case in onContextItemSelected, so choosing
	 * MENU_CANCEL just closes the menu.
	 */
	private static final int MENU_DEL = Menu.FIRST;
	private static final int MENU_CANCEL = Menu.FIRST + 1;

	public ListView recordList;
	public RelativeLayout contentLayout, insertLayout, connectLayout;
	public RelativeLayout recordLayout, undoLayout, connectToggleLayout, optionLayout;
	public RelativeLayout cancelLayout;
	public TeamMatchRecordA matchActivity;
	public ImageView iconView;
	public View dialogDivider, dialogSeparator;
	public RelativeLayout dialogButtonLayout;
	public TextView exitText,dialogMessage, cancelText, dialogConfirmText, titleText,summaryText;
	public SwitchButton trackSwitch;
	public LinearLayout trackInfoLayout;
	/**
	 * The list position saved when a context item is chosen. It is read later, when the delete
	 * confirm is pressed, so it must stay unchanged between the two events.
	 */
	public int selectedPosition;
	public LoadingDialog loadingHelper;
	/**
	 * When true, the upload-complete callback dismisses the loading dialog and finishes the
	 * activity; when false, that callback does nothing.
	 */
	public boolean finishOnUpload = false;
	public Dialog actionDialog;
	public RelativeLayout shareLayout;
	/**
	 * True in record mode, false after setTrack. It only chooses which event code onClick logs,
	 * and it is set back to true when the switch is unchecked.
	 */
	public boolean recordMode = true;
	public Dialog traceModeDialog;
	public TextView traceModeText;
	/**
	 * Records which prompt the trace dialog is showing: 1 for the trace-only notice, 2 for the
	 * denial. With 2, the OK button also unchecks the switch.
	 */
	private int traceModeDialogMode;

	public TextView deviceNameText;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.team_drawer_fragment, null);
		initView(view);
		// The listener is attached later, in onActivityCreated, so unchecking here does not run
		// the record-mode branch.
		trackSwitch.setChecked(false);
		registerForContextMenu(recordList);// 注册上下文菜单到AdapterView
		return view;
	}

	public void dismissLoadingDialog() {
		if (loadingHelper != null && loadingHelper.isShowing()) {
			loadingHelper.dismiss();
		}
	}

	/**
	 * Sets up the shared dialog as a connect prompt. Tag "connect" makes confirm remove the cached
	 * NFC entry and call saveOrUpload. The message joins a prefix resource, the device alias and a
	 * suffix resource, so teamMatchNfc.Device must be non-null; onClick checks this before calling
	 * here.
	 */
	public void showConnectDialog()
	{
		cancelLayout.setVisibility(View.VISIBLE);
		cancelText.setText(R.string.common_btn_cancel);
		dialogConfirmText.setText(R.string.common_btn_connect);
		dialogConfirmText.setTag("connect");
		dialogButtonLayout.setBackgroundResource(R.drawable.common_dialog_bg_b);
		dialogSeparator.setVisibility(View.VISIBLE);
		dialogMessage.setText(getResources().getString(R.string.common_tip_connect) + matchActivity.teamMatchNfc.Device.aliasName + getResources().getString(R.string.common_tip_connect_add));
		actionDialog.show();
	}

	public void setExitRecordText()
	{
		exitText.setText("退出记分");
	}

	public void setExitAndSaveText()
	{
		exitText.setText("退出并保存");
	}

	/**
	 * Creates the loading dialog lazily using the fragment context. Only the message changes when
	 * an existing dialog is reused.
	 */
	public void showLoading(int resId)
	{
		if (loadingHelper == null)
			loadingHelper = new LoadingDialog(mContext);
		loadingHelper.setMessageResId(resId);
		loadingHelper.show();
	}

	public final void initListener()
	{
		trackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checked branch. If the user is not in the match, the denial dialog opens and
				// track data is not loaded; its OK unchecks the switch, which runs the else
				// branch. If more than one team match entry exists and the preference flag is
				// unset, the trace-only notice is shown once.
				if(isChecked){
					boolean isTrackOnly= matchActivity.mSP.getBoolean("TEAMSWITCHF", false);
					if(!matchActivity.mPresenter.isSelfInMatch)
					{
						showTraceSwitchDeniedDialog();
						return;
					}
					else if(!isTrackOnly && matchActivity.mPresenter.teamMatchList.size() > 1)
					{
						// commit() writes synchronously, so the flag is stored before the notice
						// appears and the notice does not repeat on later checks.
						matchActivity.mSP.edit().putBoolean("TEAMSWITCHF",true).commit();
						showTraceOnlyDialog();
					}
					matchActivity.setTrackData();
					setTrack();
					ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.5.3");
				}else{
					// Unchecked branch, which undoes setTrack. If track records exist, the wheel
					// is reset; otherwise it is only re-enabled.
					List<TraceRecord> list = matchActivity.mPresenter.getTrackRecordList();
					if(list != null && list.size() > 0)
					{
						matchActivity.resetWheel();
					}
					else
					{
						matchActivity.setWheelEnable(true);
					}
					shareLayout.setVisibility(View.INVISIBLE);
					insertLayout.setVisibility(View.INVISIBLE);
					matchActivity.setRecordData();
					trackInfoLayout.setVisibility(View.INVISIBLE);
					recordMode = true;
					ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.6.3");
				}
			}
		});
	}

	public final void initView(View view)
	{
		recordList = (ListView) view.findViewById(R.id.team_drawer_list_record);
		contentLayout = (RelativeLayout) view.findViewById(R.id.team_drawer_layout_track);
		trackSwitch = (SwitchButton) view.findViewById(R.id.team_drawer_switch_btn_track);
		insertLayout = (RelativeLayout) view.findViewById(R.id.self_drawer_layout_insert);
		connectLayout = (RelativeLayout) view.findViewById(R.id.self_drawer_layout_connect);
		recordLayout = (RelativeLayout) view.findViewById(R.id.self_drawer_layout_record);
		undoLayout = (RelativeLayout) view.findViewById(R.id.self_drawer_layout_undo);
		connectToggleLayout = (RelativeLayout) view.findViewById(R.id.self_drawer_ll_connect);
		optionLayout = (RelativeLayout) view.findViewById(R.id.self_drawer_layout_option);
		optionLayout.setVisibility(View.GONE);
		shareLayout = (RelativeLayout) view.findViewById(R.id.self_drawer_layout_share);
		iconView = (ImageView) view.findViewById(R.id.common_dialog_icon);
		exitText = (TextView) view.findViewById(R.id.team_drawer_text_exit);
		trackInfoLayout = (LinearLayout) view.findViewById(R.id.self_drawer_layout_trackinfo);
		summaryText = (TextView) view.findViewById(R.id.team_drawer_text_summary);
		titleText = (TextView) view.findViewById(R.id.team_drawer_text_title);

		// The dialog is built once here and reused by every prompt. Each path that shows it must
		// set the texts, the tag and the separator itself, because the previous prompt's settings
		// stay in place.
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.common_dialog, null);
		actionDialog = DialogFactory.createDialog(getActivity(), dialogView, Gravity.CENTER, 0.8, 0);
		RelativeLayout dialog_hint_layout = (RelativeLayout) dialogView.findViewById(R.id.common_dialog_hint_layout);
		dialogButtonLayout = (RelativeLayout) dialogView.findViewById(R.id.common_dialog_btn_layout);
		cancelLayout = (RelativeLayout) dialogView.findViewById(R.id.common_dialog_cancel_layout);
		dialogConfirmText = (TextView) dialogView.findViewById(R.id.common_dialog_ok_text);
		dialogMessage = (TextView) dialogView.findViewById(R.id.common_dialog_text);
		cancelText = (TextView) dialogView.findViewById(R.id.common_dialog_cancel_text);
		dialogDivider = dialogView.findViewById(R.id.common_dialog_vertical_divider);
		dialogSeparator = dialogView.findViewById(R.id.common_dialog_btn_separator);

		// The hint area and the vertical divider stay hidden for every prompt that uses this
		// dialog.
		dialog_hint_layout.setVisibility(View.GONE);
		dialogDivider.setVisibility(View.GONE);

		dialogButtonLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		insertLayout.setOnClickListener(this);
		connectLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		undoLayout.setOnClickListener(this);
		connectToggleLayout.setOnClickListener(this);
		optionLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		// Sets the starting label of the exit row. onClick compares the current label with a
		// string resource to choose the event code it logs.
		setExitRecordText();
		titleText.setText("全部成绩");

		deviceNameText = (TextView) view.findViewById(R.id.self_drawer_record_title);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initListener();
		// This replaces any helper that showLoading created earlier.
		loadingHelper = new LoadingDialog(matchActivity);
		loadingHelper.setMessageResId(R.string.trace_save_data);
		matchActivity.mPresenter.setUploadCompleteListener(new IPlayBallMUploadCompleteListener() {
			public void onUploadComplete() {
				// If the upload finishes while finishOnUpload is false, the callback has no effect
				// and the screen stays open.
				if (finishOnUpload)
				{
					loadingHelper.dismiss();
					matchActivity.finish();
				}
			}
		});

		// Shows the device alias only when a device exists and is connected. Both other cases show
		// the same not-connected text.
		if(matchActivity.device!=null)
		{
			if(matchActivity.isConnect)
			{
				deviceNameText.setText(matchActivity.device.aliasName);
			}
			else
			{
				deviceNameText.setText(R.string.self_drawer_record_not_connect);
			}
		}
		else
		{
			deviceNameText.setText(R.string.self_drawer_record_not_connect);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{// 第一个参数为组Id；第二个参数为菜单项Id；第三个参数代表顺序号
		menu.add(0, MENU_DEL, 0, "删除").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, MENU_CANCEL, 0, "取消").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The cast assumes the menu came from recordList, the only view registered for a context
		// menu. The position is saved before the switch so the later delete confirm can use it.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		selectedPosition = info.position;
		switch (item.getItemId())
		{
		case MENU_DEL:
			// Closes the drawer first, so the delete prompt appears over the match screen.
			matchActivity.drawer_layout.closeDrawer(Gravity.LEFT);
			dialogButtonLayout.setBackgroundResource(R.drawable.common_dialog_bg_b);
			dialogSeparator.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.VISIBLE);
			cancelText.setText("取消");
			dialogConfirmText.setText("删除");
			dialogConfirmText.setTag("delete");
			dialogMessage.setText("是否删除此记录点？");
			actionDialog.show();
			break;
		}
		// Both items return the superclass result; MENU_CANCEL needs no extra work.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a TeamMatchRecordA, otherwise this cast throws a ClassCastException.
		matchActivity = (TeamMatchRecordA) activity;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.self_drawer_layout_insert:
			matchActivity.setInsertView();
			break;
		case R.id.self_drawer_layout_connect:
			if(recordMode)
				ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.5.4");
			else
				ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.6.7");
			matchActivity.startConnectBLE();
			break;
		case R.id.self_drawer_layout_record:
			matchActivity.mPresenter.openWatchDetail();
			if(recordMode)
				ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.5.1");
			else
				ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.6.1");
			break;
		case R.id.self_drawer_layout_undo:
			if (recordMode)
				ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.5.17");
			else
				ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.6.17");
			matchActivity.mPresenter.doRevokeRecord();
			break;
		case R.id.self_drawer_ll_connect:
			// The event code depends on two things: whether the trimmed label equals the
			// self_drawer_record_exit resource, and recordMode.
			String exitText_str = exitText.getText().toString().trim();
			if(getResources().getString(R.string.self_drawer_record_exit).equals(exitText_str))
			{
				if (recordMode)
					ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.5.2");
				else
					ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.6.2");
			}
			else
			{
				if (recordMode)
					ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.5.18");
				else
					ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.6.18");
			}
			// With no NFC device bound, the cached entry for this match is removed and
			// saveOrUpload runs at once. With a device that is connected and whose stored nfcId
			// matches the match's NfcId, a loading dialog shows and a command goes over BLE. If
			// the stored id is empty or different, the no-device path is taken. If the device is
			// not connected, the connect prompt opens.
			if(matchActivity.teamMatchNfc == null || matchActivity.teamMatchNfc.Device == null)
			{
				mVooCache.remove("teamMatchNfcKey" + matchActivity.mPresenter.matchId);
				matchActivity.mPresenter.saveOrUpload();
			}
			else
			{
				if(matchActivity.isConnect)
				{
					String nfcId = matchActivity.mSp.getString("nfcId", "");
					if (TextUtils.isEmpty(nfcId) || !nfcId.equals(matchActivity.teamMatchNfc.NfcId))
					{
						mVooCache.remove("teamMatchNfcKey" + matchActivity.mPresenter.matchId);
						matchActivity.mPresenter.saveOrUpload();
					}
					else
					{
						showLoading(R.string.trace_tip_save);
						matchActivity.mBluetoothLEService.sendCommand(1, "FF040000", 4);
					}
				}
				else
				{
					showConnectDialog();
				}
			}
			break;
		case R.id.common_dialog_btn_layout:
			// The tag comes from whichever prompt last set up the dialog. A tag that matches none
			// of these cases just dismisses the dialog.
			String _tag = (String) dialogConfirmText.getTag();
			if("switch".equals(_tag))
			{
				trackSwitch.setChecked(true);
			}
			else if ("delete".equals(_tag))
			{
				// Uses the position saved in onContextItemSelected when the delete prompt was
				// opened.
				matchActivity.delOnePointFromList(selectedPosition);
			}
			else if("connect".equals(_tag))
			{
				mVooCache.remove("teamMatchNfcKey" + matchActivity.mPresenter.matchId);
				matchActivity.mPresenter.saveOrUpload();
			}
			actionDialog.dismiss();
			break;
		case R.id.common_dialog_cancel_layout:
			actionDialog.dismiss();
			break;
		case R.id.self_drawer_layout_share:
			// A fast repeated tap returns here, before the drawer closes or anything is logged.
			if(CommonUtils.isQuickClick())
				return;
			matchActivity.drawer_layout.closeDrawer(Gravity.LEFT);
			// The share action is posted 300 ms after the drawer starts closing. isClickShare is
			// set and the event logged right away, without waiting for share to run.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run()
				{
					matchActivity.share();
				}
			}, 300);
			matchActivity.isClickShare = true;
			ActionRegistry.getEventLogAction().getMessage(matchActivity, null, "2011.9.6.4");
			break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// loadingHelper is set in onActivityCreated, which does not run when the screen closes
		// during its own onCreate.
		if(loadingHelper != null && loadingHelper.isShowing())
		{
			loadingHelper.dismiss();
		}
	}

	/**
	 * Turns sharing on or off by swapping the row's click listener. The row's visibility is not
	 * changed.
	 */
	public void setShareEnbale(boolean isShare)
	{
		if(isShare)
		{
			shareLayout.setOnClickListener(this);
			return;
		}
		shareLayout.setOnClickListener(null);
	}

	/**
	 * Shows the share, insert and track info rows and clears recordMode. The unchecked branch of
	 * the switch listener reverses all four.
	 */
	public void setTrack()
	{
		shareLayout.setVisibility(View.VISIBLE);
		insertLayout.setVisibility(View.VISIBLE);
		trackInfoLayout.setVisibility(View.VISIBLE);
		recordMode = false;
	}

	public final void showTraceOnlyDialog()
	{
		showDialog(1);
		traceModeText.setText("轨迹模式下只能记录您自己的成绩");
	}

	public final void showTraceSwitchDeniedDialog()
	{
		showDialog(2);
		traceModeText.setText("无法切换轨迹模式\n(该模式只能记录您自己的成绩)");
	}

	/**
	 * Builds the non-cancelable dialog on the first call only. Callers set traceModeText after
	 * this call, because the field is empty until the dialog exists. The mode is stored on every
	 * call so OK acts on the latest prompt; if the dialog is already showing, only the mode and
	 * text change.
	 */
	public final void showDialog(final int mode)
	{
		traceModeDialogMode = mode;
		if(traceModeDialog == null)
		{
			View content = LayoutInflater.from(mContext).inflate(R.layout.team_trace_mode_dialog, null);
			traceModeDialog = DialogFactory.createDialog(mContext, content, Gravity.CENTER, 0.8, 0);
			traceModeDialog.setCancelable(false);
			TextView title = (TextView) content.findViewById(R.id.common_dialog_msg_title);
			title.setVisibility(View.GONE);
			TextView ok = (TextView) content.findViewById(R.id.common_dialog_msg_ok);
			ok.setText(R.string.common_btn_ok);
			content.findViewById(R.id.common_dialog_vertical_divider).setVisibility(View.GONE);
			traceModeText = (TextView) content.findViewById(R.id.common_dialog_msg);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Mode 2 unchecks the switch, which sends the drawer back to record mode
					// through the listener's else branch.
					if(traceModeDialogMode == 2)
					{
						trackSwitch.setChecked(false);
					}
					traceModeDialog.dismiss();
				}
			});
		}
		if(!traceModeDialog.isShowing())
		{
			traceModeDialog.show();
		}
	}
}
