/*
 * Sets up a round of play on a course and then hands off to the scoring screen. The player picks a
 * course and one or two branches, may add players to a server-side match, and may pair a BLE
 * device. Pressing start goes one of two ways. In the local path, prepareRound calls
 * startFairwayMeasure, which builds the scorecard with createRoundMatch, refreshes stale course
 * data if needed, and then either sends an id to the device or launches scoring. In the server
 * path, createMatchOnServer is called. A flag in prefs marks an unfinished local round and brings
 * up the continue dialog, and BluetoothEventListener callbacks carry the device steps forward
 * asynchronously.
 */
package com.caldelio.helper.home.Activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.lidroid.xutils.HttpUtils;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.RoundMatchStore;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.SmartHelperAplication;
import com.caldelio.Smarthelper.config.SmarthelperConfig;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.mine.MineMSelectCourseA;
import com.caldelio.Smarthelper.playball.BranchAdapter;
import com.caldelio.Smarthelper.playball.NFC.manager.NfcManager;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import com.caldelio.Smarthelper.playball.bluetooth.BleDataUtil;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothCallback;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothListener;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.Smarthelper.playball.bluetooth.TrackAnalyzer;
import com.caldelio.Smarthelper.playball.bluetooth.bean.OADResult;
import com.caldelio.Smarthelper.playball.bluetooth.ota.OtaFwUpgradeA;
import com.caldelio.Smarthelper.playball.track.UploadTrackScoreAction;
import com.caldelio.Smarthelper.utils.Analytics;
import com.caldelio.common.callback.CourseDataListener;
import com.caldelio.common.util.AppUtil;
import com.caldelio.common.util.DialogUtil;
import com.caldelio.common.util.LoadingDialog;
import com.caldelio.common.util.LogUtil;
import com.caldelio.common.util.ToastUtil;
import com.caldelio.common.widgets.CircleTransformation;
import com.caldelio.helper.action.CreateMatchAction;
import com.caldelio.helper.action.MatchInfoAction;
import com.caldelio.helper.action.MatchStateAction;
import com.caldelio.helper.action.RemovePlayerAction;
import com.caldelio.helper.action.StartMatchAction;
import com.caldelio.helper.adapter.PlayerAdapter;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.view.SwipeListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen that collects the course, branches, players and device for a match; it receives course
 * and refresh events through EventBus and device events through a BluetoothCallback subclass.
 */
public class MatchInfoA extends BaseA implements AdapterView.OnItemClickListener,
		SmarthelperConfig {

	/** 已选场次信息 */
	List<Branch> selectedBranches = new ArrayList<Branch>();

	/** 选中的场次id列表 */
	List<String> selectedBranchIds = new ArrayList<String>();
	/** 选中的场次名列表 */
	List<String> selectedBranchNames = new ArrayList<String>();
	/** 前场id */
	String frontBranchId = "";
	/**
	 * 后场id
	 */
	String behindBranchId = "";
	/** 前场名 */
	String frontBranchName = "";
	/**
	 * 后场名
	 */
	String behindBranchName = "";
	/**
	 * 地图类型
	 */
	public int mapType = -1;

	/** 比赛类型 */
	public int matchType = -1;
	/** 构造记分卡时使用的球洞列表 */
	List<Hole> holes = new ArrayList<Hole>();
	/** 选择的球场 */
	NearCourse selectedCourse;
	/** 场次 */
	List<Branch> branches;
	/** 选手信息 */
	List<Players> players;
	/** 选择场次 */
	GridView branchGrid;
	/** 分场适配器 */
	BranchAdapter branchAdapter;
	/** 球场名 */
	TextView courseNameText;

	/** 球员列表视图 */
	private SwipeListView playerListView;

	/** 球员列表适配器 */
	private PlayerAdapter playerAdapter;

	/** 添加球员视图 */
	private View addPlayerView;

	/** 启动比赛 */
	private View startMatchButton;

	/** 个人记录方式布局 */
	private LinearLayout recordMethodLayout;

	/** 开启 */
	private RadioButton switchOnButton;

	/** 关闭 */
	private RadioButton switchOffButton;

	/** 比赛id */
	String matchId, roundMatchId, badRoundId;
	/**
	 * Null until the service connection delivers the bound service; several callers check it
	 * before use.
	 */
	public BluetoothLEService bleService;

	/** 是否开启轨迹、设备是否连接、是否正在扫描 */
	boolean traceEnabled, deviceConnected, isScanning;

	/** 是否支持蓝牙 */
	private boolean supportsBle;

	/**
	 * Taken from BluetoothManager in initBluetoothAdapter; it is null when the device has no
	 * Bluetooth adapter, and supportsBle is then cleared.
	 */
	BluetoothAdapter bluetoothAdapter;

	boolean hasPendingUpload;
	/** 团队比赛 */
	ResultGroupMatch groupMatch;
	/** 蓝牙监听 */
	BluetoothListener bleListener;
	/** 蓝牙设备 */
	BluetoothInformation connectedDevice;

	/** 当前轮比赛 */
	RoundMatch currentRound;
	/** 当前设备状态 */
	private TextView deviceStatusText;

	/** 蓝牙连接 */
	RelativeLayout connectDeviceLayout;
	/** 升级提示 */
	private TextView upgradeMessageText;
	/** 新版本 */
	private TextView newVersionText;
	/** 检测提示 */
	private TextView detectedText;
	/** 取消 */
	private RelativeLayout cancelLayout;
	/** 确定 */
	private RelativeLayout okLayout;
	/** 取消不再提示 */
	private CheckBox noRemindCheckBox;
	/** 分割线 */
	private View upgradeDivider;
	private TextView okText;
	/** 取消文本 */
	private TextView cancelText;
	/** 升级失败图标 */
	private ImageView upgradeErrorIcon;
	/**
	 * Built once by initUpgradeDialog and then reworded by showUpgradeAvailable,
	 * showGoToMinePrompt and showUpgradeError; the string tags on okLayout and cancelLayout tell
	 * onClick which mode the dialog is in.
	 */
	private Dialog upgradeDialog;

	/** 用户头像 */
	private ImageView playerPhoto;

	/** 重试次数 */
	private int reconnectCount;

	LoadingDialog progressDialog;
	/**
	 * Single wait dialog shared by every long step, each of which sets its own message;
	 * hideLoadingDialog and dismissWaitDialog both close it.
	 */
	private LoadingDialog waitDialog;
	/**
	 * 继续游戏dialog
	 */
	private Dialog continueDialog;

	/**
	 * Built in startFairwayMeasure and launched by launchFairwayMeasure; onReceiveTrack only
	 * launches it when it has been built.
	 */
	private Intent fairwayIntent;
	/** 等待提示 */
	TextView waitHintText;

	/** 本地配置 */
	public SharedPreferences prefs;

	/** 是否更改过球场 */
	private boolean courseChanged;
	/** 刷新倒计时秒数 */
	int countdownSeconds;
	/** 刷新倒计时 */
	Handler modifyTimeHandler = new Handler();

	/**
	 * 场地选择事件
	 * 
	 * @param nearCourse
	 *            球场信息
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final NearCourse nearCourse) {
		// A new course invalidates the branch choice, so loadCourseBranches also clears
		// selectedBranches before fetching the branch list.
		if (nearCourse != null) {
			this.selectedCourse = nearCourse;
			courseNameText.setText(this.selectedCourse.CourseName);
			loadCourseBranches();
			courseChanged=true;
		}
	}

	/**
	 * 比赛刷新事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MatchRefreshEvent refreshMatchEvent) {
		// 刷新计时器开启
		countdownSeconds=40;
		// Clearing pending callbacks first keeps repeated refresh events from running several
		// countdowns at once.
		modifyTimeHandler.removeCallbacksAndMessages(null);
		modifyTimeHandler.post(countdownRunnable);
		waitHintText.setVisibility(View.VISIBLE);
	}

	/** 比赛刷新事件 */
	public static class MatchRefreshEvent {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_info);
		title(R.string.match_info);
		// Players from a team match are appended below, so the list must exist before the intent
		// extras are read.
		if (players == null) {
			players = new ArrayList<>();
		}
		// 获取参与比赛的球场
		selectedCourse = (NearCourse) getIntent().getSerializableExtra(
				"selectedCourse");
		// 获取团队比赛的参赛信息
		if (selectedCourse == null) {
			// With no course in the intent, the screen is opened for an existing team match, and
			// the course is rebuilt from the match's name and id.
			groupMatch = (ResultGroupMatch) getIntent().getSerializableExtra(
					"match");
			if (groupMatch != null) {
				matchId = groupMatch.MatchId;
				selectedCourse = new NearCourse(groupMatch.CourseName, "0",
						groupMatch.CourseId);
				List<ResultGroupPlayer> groupPlayers = groupMatch.Players;
				if (groupPlayers != null && groupPlayers.size() > 0) {
					// The first entry of the match's player list is skipped; only entries from
					// index 1 on are shown as added players.
					for (int i = 0; i < groupPlayers.size(); i++) {
						if (i != 0) {
							ResultGroupPlayer groupPlayer = groupPlayers.get(i);
							Players p = new Players(groupPlayer.Id,
									groupPlayer.Name, groupPlayer.Icon);
							players.add(p);
						}
					}
				}
			}
		}
		// initViews reads selectedCourse.CourseName, so one of the two intent paths above must
		// have set selectedCourse.
		initViews();
		checkBleSupport();
		EventBus.getDefault().register(this);

		initCourseCallback();

		// This preferences file stores FromBadBooleanKey (unfinished local round), nfcId and other
		// round flags read across this screen.
		prefs = MatchInfoA.this.getSharedPreferences(
				"modifyFileName", Context.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unbindService is attempted only when BLE support was detected, and the try block catches
		// the exception thrown when the service was never bound.
		try {
			if (supportsBle) {
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		EventBus.getDefault().unregister(this);
		// 移除倒计时计时器
		modifyTimeHandler.removeCallbacksAndMessages(null);

		// Drops pending download and upload messages so the handler does not act on a destroyed
		// screen.
		uiHandler.removeCallbacksAndMessages(null);

	}

	final void fetchMatchData() {
		MatchInfoAction.getInstance().getMessage(this, new MatchInfoCallback(this),
				matchId, mPlayer.Id);
	}

	/**
	 * 刷新比赛球员
	 */
	public void refreshPlayerList() {
		// With players present, the player list replaces the record-method options; when it is
		// empty, the options are shown again.
		if (players != null && players.size() > 0) {
			playerListView.setVisibility(View.VISIBLE);
			recordMethodLayout.setVisibility(View.GONE);
			// The adapter is created once over the same players list, so later changes only need
			// notifyDataSetChanged.
			if (playerAdapter == null) {
				playerAdapter = new PlayerAdapter(
						this, players);
				playerListView.setAdapter(playerAdapter);
				playerAdapter
						.setOnDeleteListener(new PlayerDeleteListener(this));
			} else {
				playerAdapter.notifyDataSetChanged();
			}
			// Three added players is the limit, so the add row is hidden exactly at 3.
			if (players.size() == 3) {
				addPlayerView.setVisibility(View.GONE);
			} else {
				addPlayerView.setVisibility(View.VISIBLE);
			}
		} else {
			playerListView.setVisibility(View.GONE);
			recordMethodLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		action(R.drawable.ic_bar_home, new HomeClickListener(this));

		courseNameText = (TextView) findViewById(R.id.current_course_name);
		findViewById(R.id.rl_choose_course).setOnClickListener(this);
		courseNameText.setText(selectedCourse.CourseName);
		branchGrid = (GridView) findViewById(R.id.gv_course_branch);
		branchGrid.setOnItemClickListener(this);
		// Branches are fetched only when the course has an id and none are loaded yet.
		if (!TextUtils.isEmpty(selectedCourse.CourseId) && branches == null) {
			loadCourseBranches();
		}
		playerPhoto = (ImageView) findViewById(R.id.iv_photo);
		loadPlayerPhoto();
		TextView playerName = (TextView) findViewById(R.id.tv_player_name);
		if (mPlayer != null) {
			playerName.setText(mPlayer.Name);
		}
		waitHintText=(TextView) findViewById(R.id.tv_wait);
		waitHintText.setVisibility(View.GONE);
		playerListView = (SwipeListView) findViewById(R.id.lv_player);
		addPlayerView = findViewById(R.id.ll_add_player);
		addPlayerView.setOnClickListener(this);
		recordMethodLayout = (LinearLayout) findViewById(R.id.rl_record_method);
		RadioGroup recordRadioGroup = (RadioGroup) findViewById(R.id.rg_record_method);
		recordRadioGroup
				.setOnCheckedChangeListener(new RecordMethodCheckedListener(this));
		switchOnButton = (RadioButton) findViewById(R.id.switch_on);
		switchOffButton = (RadioButton) findViewById(R.id.switch_off);
		// 当前设备
		initDeviceViews();
		// The last paired device is read from the cache so its alias can be shown and passed to
		// later screens.
		connectedDevice = (BluetoothInformation) mVooCache
				.getAsObject("device_bluetooth");

		startMatchButton = findViewById(R.id.btn_start_match);
		startMatchButton.setOnClickListener(this);

		refreshPlayerList();
		waitDialog = new LoadingDialog(this);

		waitDialog.setMessage(R.string.team_m_pdialog_message2);

		// 继续游戏
		View contentView = getLayoutInflater().inflate(
				R.layout.continue_game_dialog, null);
		// The continue dialog's three buttons are handled in onClick: continue locally, abandon
		// the stored round, or just close.
		continueDialog = DialogUtil.create(this, contentView,
				Gravity.CENTER, 0.8,
				0.0);
		RelativeLayout continueOk = (RelativeLayout) contentView
				.findViewById(R.id.continue_ok_alert);
		RelativeLayout continueContinue = (RelativeLayout) contentView
				.findViewById(R.id.continue_no_alert);
		RelativeLayout continueCancle = (RelativeLayout) contentView
				.findViewById(R.id.continue_cancle_alert);
		continueOk.setOnClickListener(this);
		continueContinue.setOnClickListener(this);
		continueCancle.setOnClickListener(this);

	}

	/**
	 * 加载用户头像
	 */
	private void loadPlayerPhoto() {

		// Runs only when the player and their Icon are present; the icon path is appended to a
		// fixed base address, and a CircleTransformation and the ic_user_photo drawable are passed
		// into the chain that ends at playerPhoto.
		if (mPlayer != null && mPlayer.Icon != null) {
			g_2.a(this)
					.a("http://resource.images.example/icon" + mPlayer.Icon)
					.a(new com.bumptech.glide.load.f[] {
						new CircleTransformation(
								this) })
					.a(R.drawable.ic_user_photo)
					.c().a(playerPhoto);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Analytics.event().getMessage(this, null, "2012.1.2");

		Branch item = branches.get(position);
		// Selection keeps at most two branches: tapping A, then B, then C unselects A and leaves
		// [B, C].
		if (selectedBranches.size() > 1) {
			if (item.isSelect) {
				item.isSelect = false;
				selectedBranches.remove(item);
			} else {
				item.isSelect = true;
				for (int i = 0; i < branches.size(); i++) {
					// Clears the on-screen flag of the oldest selection before it is removed from
					// the list, so the grid and the list stay in step.
					if (branches.get(i).equals(selectedBranches.get(0))) {
						branches.get(i).isSelect = false;
					}
				}
				selectedBranches.remove(0);
				selectedBranches.add(item);
			}

		} else {
			// With fewer than two selected, a tap toggles the branch: a selected branch is
			// removed, otherwise it is appended.
			if (item.isSelect) {
				item.isSelect = false;
				selectedBranches.remove(item);
			} else {
				item.isSelect = true;
				selectedBranches.add(branches.get(position));
			}
		}
		branchAdapter.notifyDataSetChanged();
	}

	/**
	 * 比赛刷新倒计时
	 */
	Runnable countdownRunnable = new CountdownRunnable(this);

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_choose_course: {
			Intent intent = new Intent(this, MineMSelectCourseA.class);
			intent.putExtra(MatchInfoA.class.getSimpleName(),
					MatchInfoA.class.getSimpleName());
			startActivity(intent);
		}
			break;
		case R.id.ll_add_player:
			Analytics.event().getMessage(this, null, "2012.10.01");
			// A branch must be chosen before players can be added, because creating the match
			// sends the branch ids.
			if (selectedBranches.size() == 0) {
				ToastUtil.show(
						SmartHelperAplication.getAppContext(),
						"请选择分场");
				return;
			}
			// The first add creates the server match; CreateMatchCallback takes over from there,
			// and once matchId is set later taps go straight to AddPlayerA.
			if (matchId == null) {
				// 创建比赛
				CreateMatchAction.getInstance()
						.getMessage(
								this,
								new CreateMatchCallback(this),
								mPlayer.Id,
								selectedCourse.CourseId,
								selectedCourse.CourseName,
								selectedBranches.get(0).BranchId,
								selectedBranches.get(0).BranchName,
								selectedBranches.size() == 2 ? selectedBranches
										.get(1).BranchId : "",
								selectedBranches.size() == 2 ? selectedBranches
										.get(1).BranchName : "");
			} else {
				openAddPlayer();

			}
			break;
		case R.id.switch_on:
			// 开启
			if (deviceConnected) {
				if (connectedDevice != null
						&& connectedDevice.aliasName != null) {
					deviceStatusText.setText(connectedDevice.aliasName);
					deviceStatusText.setTextColor(getResources().getColor(
							R.color.device_status_connect_color));
				} else {
					deviceStatusText.setTextColor(getResources().getColor(
							R.color.device_status_connect_color));
					deviceStatusText.setText(connectedDevice.aliasName);
				}
			} else {
				deviceStatusText.setText(R.string.not_connected);
				deviceStatusText.setTextColor(getResources().getColor(
						R.color.home_gray_text));
			}
			break;
		case R.id.rl_current_connect_device:
			openBluetoothList();
			break;
		case R.id.btn_start_match: {
			if (selectedBranches.size() == 0) {
				ToastUtil.show(
						SmartHelperAplication.getAppContext(),
						"请选择分场");
				return;
			}
			// Without a server match or added players the round is local; if FromBadBooleanKey is
			// still set from an earlier createRoundMatch, the user is asked what to do with that
			// round first.
			if (matchId == null || players.size() <= 0) {
				boolean replay = prefs.getBoolean("FromBadBooleanKey", false);
				if (replay) {
					continueDialog.show();
				} else {
					if (null != matchId) {
						loadMatchStatus();
					}
					// A false tag tells onReceiveTrack case 6 to send the new round id instead of
					// uploading an old round.
					startMatchButton.setTag(false);
					// Club types are cached per player under id + "CLUB_TYPE_STORAGE"; they are
					// fetched only when that cache is empty.
					Map<String, String> clubTypeMap = (Map<String, String>) mVooCache
							.getAsObject(mPlayer.Id
									+ "CLUB_TYPE_STORAGE");
					if (clubTypeMap == null) {
						if (mPlayer != null) {
							loadClubTypes();
						}
					}
					prepareRound();
				}
			} else {
				// Team match with players: the server starts the match, and StartMatchCallback
				// handles the reply.
				createMatchOnServer();

				if (courseChanged&&groupMatch!=null) {
					prefs.edit().putBoolean(
							"unfinished_matches_changed", true)
							.commit();
				}
			}
		}
			break;
		case R.id.continue_ok_alert:
			// 本地继续
			startMatchButton.setTag(true);
			continueLocalRound();
			if (null != matchId) {
				loadMatchStatus();
			}
			break;
		// This option abandons the stored local round on the server through resumeUnfinishedMatch.
		case R.id.continue_no_alert:
			// 取消比赛
			waitDialog
					.setMessage(R.string.pushmsg_center_load_more_ongoing_text);
			waitDialog.show();
			startMatchButton.setTag(false);
			resumeUnfinishedMatch();
			if (null != matchId) {
				loadMatchStatus();
			}
			break;
		case R.id.continue_cancle_alert:
			// 取消重做
			dismissContinueDialog();
			break;
		case R.id.rl_playball_dialog_ok:
			upgradeDialog.dismiss();
			// The tag on okLayout tells which dialog variant was showing: "no_upgrade" from
			// showUpgradeAvailable leads on to the go-to-mine prompt.
			String okText = (String) okLayout.getTag();
			if ("no_upgrade".equals(okText)) {
				showGoToMinePrompt();
			} else if ("error_cancel"
					.equals(okText)) {

			}
			break;
		case R.id.rl_playball_dialog_cancel:
			upgradeDialog.dismiss();
			// In the available and error variants the upgrade and retry actions sit on
			// cancelLayout, so this branch starts the firmware download.
			String cancleText = (String) cancelLayout.getTag();
			if ("upgrade".equals(cancleText)
					|| "retry"
							.equals(cancleText)) {
				if (firmwareInfo != null) {
					waitDialog
							.setMessage(R.string.download_package);
					waitDialog.show();
					// The firmware file name is the version's Updatetime plus ".bin", the same
					// name openOtaUpgrade passes to the upgrade screen.
					downloadFirmware(
							firmwareInfo.Version.DownloadUrl,
							firmwareInfo.Version.Updatetime
									+ ".bin");
				}

			} else if ("path"
					.equals(cancleText)) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询比赛状态
	 */
	private void loadMatchStatus() {
		// Asks the server for this match's state; MatchStateCallback handles the reply.
		MatchStateAction.getInstance().getMessage(
				MatchInfoA.this, new MatchStateCallback(this), matchId,
				mPlayer.Id);
	}

	/**
	 * 创建比赛（服务器创建）
	 */
	private void createMatchOnServer() {
		Analytics.event().getMessage(this, null, "2012.10.04");
		// Sends the current branch choice to the server along with the match id, so the course or
		// branches may differ from those used when the match was created.
		StartMatchAction.getInstance()
				.getMessage(
						MatchInfoA.this,
						new StartMatchCallback(this), mPlayer.Id, matchId,
						selectedCourse.CourseId,
						selectedCourse.CourseName,
						selectedBranches.get(0).BranchId,
						selectedBranches.get(0).BranchName,
						selectedBranches.size() == 2 ? selectedBranches.get(1).BranchId
								: "",
						selectedBranches.size() == 2 ? selectedBranches.get(1).BranchName
								: "");
	}

	/**
	 * 删除球员
	 */
	public void removePlayer(final int position) {
		// position indexes players; the player id is read before the request, and
		// RemovePlayerCallback gets the same position.
		RemovePlayerAction.getInstance()
				.getMessage(this, new RemovePlayerCallback(this, position), matchId,
						mPlayer.Id, players.get(position).Id);
	}

	/**
	 * 跳转到添加球员界面
	 */
	final void openAddPlayer() {
		Intent intent = new Intent(this, AddPlayerA.class);
		intent.putExtra("match_id", matchId);
		startActivity(intent);
	}

	/**
	 * 加载分场列表
	 */
	private void loadCourseBranches() {
		// Clears only the selection; branches and the grid are replaced when BranchListCallback
		// returns.
		selectedBranches.clear();

		Analytics.courseBranches().getMessage(this,
				new BranchListCallback(this), mPlayer.Id,
				selectedCourse.CourseId);
	}

	/**
	 * 缓存涉及球场逻辑的数据,避免球道地图和球洞数据在切换时不停更换
	 * 
	 * @param targetCourseId
	 *            球场ID
	 */
	public void cacheCourseData(ResultBranchList resultBranchList,
			ArrayList<Clubs> clubs, String targetCourseId) {
		// Cache key is courseId + "ResultBranchList"; the Clubs list is stored under courseId +
		// "Clubs", and isCourseDataStale reads both keys.
		ResultBranchList localResult = (ResultBranchList) mVooCache
				.getAsObject(targetCourseId
						+ ResultBranchList.class.getSimpleName());
		if (localResult != null && resultBranchList != null) {
			List<Branch> localBranchs = localResult.HoleList;
			List<Branch> currentBranchs = resultBranchList.HoleList;
			if (localBranchs != null && currentBranchs != null
					&& localBranchs.size() > 0 && currentBranchs.size() > 0) {
				// Branches, holes and cup positions are paired by index and stop at the shorter
				// list, so a changed count carries over only the common prefix.
				for (int i = 0; i < localBranchs.size() && i < currentBranchs.size(); i++) {
					Branch localBranch = localBranchs.get(i);
					Branch currentBranch = currentBranchs.get(i);
					if (localBranch != null && currentBranch != null) {
						List<Hole> localHoles = localBranch.Hole;
						List<Hole> currentHoles = currentBranch.Hole;
						// 保持旧的已解析的球洞图，避免每次都要重新解析
						if (localHoles != null && currentHoles != null
								&& localHoles.size() > 0
								&& currentHoles.size() > 0) {
							for (int j = 0; j < localHoles.size() && j < currentHoles.size(); j++) {
								// Each fresh hole receives the cached hole's HoleJpg as
								// oldHolePic, so an already handled hole picture can be reused.
								currentHoles.get(j).oldHolePic = localHoles
										.get(j).HoleJpg;
								// localCupPos holds the fresh hole's positions and currentCupPos
								// the cached hole's; each fresh position's oldView takes the
								// cached position's view.
								List<CupPos> localCupPos = currentHoles.get(j).Pos;
								List<CupPos> currentCupPos = localHoles.get(j).Pos;
								// 保持旧的已解析的flag图，避免每次都要重新解析
								if (localCupPos != null && currentCupPos != null
										&& localCupPos.size() > 0
										&& currentCupPos.size() > 0) {
									for (int k = 0; k < currentCupPos.size() && k < localCupPos.size(); k++)
										localCupPos.get(k).oldView = currentCupPos
												.get(k).view;
								}
							}
						}
					}
				}
			}
		}
		// 缓存球场地图数据
		resultBranchList.modifyDay = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
				.format(new Date());
		mVooCache.put(targetCourseId
				+ ResultBranchList.class.getSimpleName(),
				resultBranchList);
		mVooCache.put(targetCourseId + Clubs.class.getSimpleName(), clubs);
	}

	private void resumeUnfinishedMatch() {
		// Deletes the cached fail-record file before the round is abandoned.
		File file = mVooCache.file("16843240failrecord");
		if (null != file) {
			file.delete();
		}
		// Clearing FromBadBooleanKey stops the start button from offering the continue dialog
		// again.
		prefs.edit().putBoolean("FromBadBooleanKey", false).commit();
		RoundMatchStore roundMatchStore = RoundMatchStore
				.getInstance();
		String roundId = roundMatchStore.getString(this, "RoundMatch",
				"");
		MatchScore score = roundMatchStore.getMatchScore(this,
				roundId);
		// score comes from the store without a null check, so a stored round must exist under the
		// "RoundMatch" id.
		roundMatchId = score.Match.Id;

		// Reports the stored round as abandoned on the server; AbandonRoundCallback receives the
		// store and round id.
		Analytics.abandonRound().send(this, false,
				new AbandonRoundCallback(this, roundMatchStore, roundId),
				mPlayer.Id, roundMatchId);
		dismissContinueDialog();
	}
	/**
	 * 继续比赛
	 */
	private void continueLocalRound() {
		//记分产生的废文件
		File file = mVooCache.file("16843240failrecord");
		if (null != file) {
			file.delete();
		}
		// Clears the redo key, then reads it back; an empty value sets booleanKey to false.
		RoundMatchStore.getInstance().putString(this, "BadRoundKey", "");
		waitDialog.setMessage(R.string.team_m_pdialog_message2);
		waitDialog.show();
		// 获取重做ID
		badRoundId = RoundMatchStore.getInstance().getString(this, "BadRoundKey", "");
		if (badRoundId.equals("")) {
			prefs.edit().putBoolean("booleanKey", false).commit();
		}
		RoundMatchStore roundMatchStore = RoundMatchStore
				.getInstance();
		String roundId = roundMatchStore.getString(this, "RoundMatch",
				"");
		MatchScore score = roundMatchStore.getMatchScore(this,
				roundId);

		// 支持蓝牙且设备已连接时，先接收设备数据
		if (supportsBle && score != null
				&& score.Match.device != null
				&& deviceConnected) {

			SharedPreferences preferences = getSharedPreferences("modifyFileName",
					Context.MODE_PRIVATE);

			String nfcId = preferences.getString(
					"nfcId", "");

			if (!TextUtils.isEmpty(nfcId) && nfcId.equals(score.Match.NfcId)) {
				showWaitDialog(R.string.receiving_equipment_data);
				reconnectCount = 0;
				// The reply arrives in onReceiveTrack, which continues the upload; onError case 1
				// counts failures against reconnectCount.
				bleService.sendCommand(1, "FF040000", 4);
				return;
			}
		}

		prefs.edit().putBoolean("FromBadBooleanKey", false).commit();
		uploadScore(roundMatchStore, roundId, score);
	}

	/**
	 * 上传数据
	 * 
	 * @param roundMatchStore
	 *            成绩存储
	 * @param roundId
	 *            id
	 * @param score
	 *            成绩
	 */
	private void uploadScore(RoundMatchStore roundMatchStore, String roundId,
			MatchScore score) {
		try {
			// With BLE support the score first goes through TrackAnalyzer, and its result replaces
			// score for the rest of the method.
			if (supportsBle) {
				TrackAnalyzer analyzer = new TrackAnalyzer(
						this, mPlayer.Id, score);
				analyzer.analyze(score);
				score = analyzer.getResult();
			}
			List<HoleScore> holeScoreList = score.ScorecardList;
			List<HoleScore> ScorecardList = new ArrayList<HoleScore>();
			int holeCount = 0;
			// Only entries with uploadType 2 are collected for upload; if there are none, records
			// are refreshed and nothing is sent.
			for (int i = 0; i < score.ScorecardList.size(); i++) {
				HoleScore holeScore = score.ScorecardList.get(i);
				if (holeScore.uploadType == 2) {
					ScorecardList.add(holeScore);
				}
			}
			if (ScorecardList.size() > 0) {
				int MItree = 0;// MI的数量
				int MiUseHole = 0;// mi的球洞数
				int GirHole = 0;
				int TotalGirUseHole = 0;
				int Score = 0;
				// Totals cover every hole with recordType other than 0, not only those to be
				// uploaded; non-numeric Score, DA or Gir text throws and ends in the catch below.
				for (HoleScore holeScore : holeScoreList) {
					if (holeScore.recordType != 0) {
						int daScore = holeScore.Score == null ? 0
								: Integer.parseInt(holeScore.Score);
						Score += daScore;
						int DA = holeScore.DA == null ? 0 : Integer
								.parseInt(holeScore.DA);
						// The rate is taken over non-par-3 holes only: DA equal to 1 on 7 of 10
						// such holes gives round(0.7 * 100) = 70.
						if (!holeScore.Par.equals("3")) {
							if (DA == 1) {
								MItree = MItree + DA;
							}
							MiUseHole++;
						}
						int Gir = holeScore.Gir == null ? 0 : Integer
								.parseInt(holeScore.Gir);
						// Gir rate is over all counted holes: 12 greens in 16 holes gives
						// round(0.75 * 100) = 75.
						TotalGirUseHole++;
						if (Gir == 1) {
							GirHole = GirHole + Gir;
						}
						holeCount++;
					}
				}
				int nMI = 0;
				int nGir = 0;
				if (MiUseHole != 0)
					nMI = Math.round(((float) MItree / MiUseHole) * 100);
				if (TotalGirUseHole != 0)
					nGir = Math
							.round((float) GirHole / TotalGirUseHole * 100);
				score.Match.Score = String.valueOf(Score);
				score.Match.DA = String.valueOf(nMI);
				score.Match.Gir = String.valueOf(nGir);
				score.Match.Holes = String.valueOf(holeCount);
				// An Id that contains the character 年 is replaced by an empty string before saving
				// and upload.
				if (score.Match.Id.contains("年")) {
					score.Match.Id = "";
				}
				// The hash covers only the pending entries, and it is saved with the score before
				// ScorecardList is narrowed to those entries for the upload call.
				String ret = roundMatchStore
						.md5(ScorecardList);
				score.Match.MD5 = ret;
				RoundMatchStore.getInstance().saveMatchScore(this, roundId, score);
				HomeA.refreshRecords();
				score.ScorecardList = ScorecardList;
				// 上传轨迹成绩
				UploadTrackScoreAction.getInstance().getMessage(
						roundId, false, score, this,
						new UploadScoreCallback(this));
			} else {
				HomeA.refreshRecords();
				dismissWaitDialog();
				// Posts message 11 to uiHandler after 50 ms; MatchInfoHandler decides what it
				// does.
				uiHandler.sendEmptyMessageDelayed(11, 50L);
			}
		} catch (Exception e) {
			dismissWaitDialog();
			prepareRound();
		}
		dismissContinueDialog();
	}

	/**
	 * Same effect as hideLoadingDialog except for the null check; waitDialog is created in
	 * initViews before either can run.
	 */
	final void dismissWaitDialog() {
		if (waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	private void loadClubTypes() {
		// ClubTypesCallback handles the reply; the start button only calls this when the
		// per-player club cache is empty.
		Analytics.clubTypes().getMessage(
				this, new ClubTypesCallback(this), mPlayer.Id);
	}

	/**
	 * 关闭继续比赛对话框
	 */
	public void dismissContinueDialog() {
		if (continueDialog != null && continueDialog.isShowing()) {

			continueDialog.dismiss();
		}
	}

	/**
	 * 准备开始比赛
	 */
	final void prepareRound() {
		try {
			selectedBranchIds.clear();
			selectedBranchNames.clear();
			// Ids and names are gathered in grid order from the isSelect flags, not in tap order,
			// so the earlier branch in the grid becomes the front branch.
			for (int i = 0; i < branches.size(); i++) {
				if (branches.get(i).isSelect) {
					selectedBranchIds.add(branches.get(i).BranchId);
					selectedBranchNames.add(branches.get(i).BranchName);
				}
			}
			// Only one or two selected branches start a round; any other count does nothing here.
			if (selectedBranches.size() == 1) {
				frontBranchId = selectedBranchIds.get(0);
				behindBranchId = "";
				frontBranchName = selectedBranchNames.get(0);
				behindBranchName = "";

				mapType = 2000;

				startFairwayMeasure();

			} else if (selectedBranches.size() == 2) {
				frontBranchId = selectedBranchIds.get(0);
				behindBranchId = selectedBranchIds.get(1);
				frontBranchName = selectedBranchNames.get(0);
				behindBranchName = selectedBranchNames.get(1);
				mapType = 2000;

				startFairwayMeasure();
			}
		} catch (Exception e) {
			hideLoadingDialog();
			e.printStackTrace();
		}

	}

	/** 跳到记分页面 */
	private void startFairwayMeasure() {
		// Fixed at 2 for every round started from this screen.
		matchType = 2;
		fairwayIntent = new Intent(this,
				PlayballMFairwayMeasureA.class);
		Bundle bundle = new Bundle();
		// 地图类型
		bundle.putInt("mapType", mapType);

		fairwayIntent.putExtra("front", frontBranchId);
		fairwayIntent.putExtra("behind", behindBranchId);
		// 是否支持蓝牙
		fairwayIntent.putExtra("isBT", supportsBle);
		// 是否连接设备
		fairwayIntent.putExtra("isConnect", deviceConnected);
		if (connectedDevice != null) {
			fairwayIntent.putExtra("Device", connectedDevice);
		}
		// The Bundle holds only mapType; the other extras are put on the intent directly.
		fairwayIntent.putExtras(bundle);
		// 是否开启轨迹
		fairwayIntent.putExtra("isTrace", traceEnabled);
		ResultBranchList result = (ResultBranchList) mVooCache
				.getAsObject(selectedCourse.CourseId
						+ ResultBranchList.class.getSimpleName());
		// One branch makes a 9-hole scorecard and two branches an 18-hole one; this runs before
		// the cache check, so the local round exists even when course data must be fetched.
		if (selectedBranchIds.size() == 1) {
			createRoundMatch("1", 9, frontBranchId,
					behindBranchId, branches, frontBranchName,
					behindBranchName);
		} else if (selectedBranchIds.size() == 2) {
			createRoundMatch("1", 18, frontBranchId,
					behindBranchId, branches, frontBranchName,
					behindBranchName);
		}
		// 球场数据过期或没缓存时，获取最新的球场数据，以便解析球洞和flag
		if (isCourseDataStale(selectedCourse.CourseId) || result == null) {
			hideLoadingDialog();
			if (AppUtil.isNetworkAvailable(this)) {
				loadCourseInfo(mPlayer.Id, selectedCourse.CourseId,
						true);

			} else {
				ToastUtil.showLong(SmartHelperAplication.getAppContext(), getResources()
						.getString(R.string.check_network));
			}
		} else {
			checkDeviceBeforeStart();
		}
	}

	/**
	 * 在开始记分前检查设备状态，决定向设备传输数据或直接启动
	 */
	public void checkDeviceBeforeStart() {
		// Only a supported and connected device gets the round id first; in the other two cases
		// scoring starts at once.
		if (!supportsBle) {// 手机不支持蓝牙
			hideLoadingDialog();
			launchFairwayMeasure();
		} else if (deviceConnected) {// 手机支持蓝牙并且已连接设备
			showWaitDialog(R.string.creating_game);
			sendNfcRoundId();
		} else {// 手机支持蓝牙但未连接设备
			hideLoadingDialog();
			launchFairwayMeasure();
		}
	}

	/**
	 * 发送给设备nfcid
	 */
	private void sendNfcRoundId() {
		// NfcId is a decimal string made in createRoundMatch, parsed as an int and hex-encoded
		// after the "FF01" prefix; the device's answer comes back through onReceiveTrack or
		// onError case 2.
		String keyID = "FF01"
				+ BleDataUtil.toHex(Integer.parseInt(currentRound.NfcId));
		bleService.sendCommand(1, 2, keyID, 5);
	}

	/**
	 * 创建本地比赛记录
	 */
	private void createRoundMatch(String flag, int holeCount,
			String FirstFrontBranchId,
			String FirstBehindBranchId, List<Branch> localBranchs,
			String FrontBranchName, String BehindBranchName) {
		List<HoleScore> scoreList = new ArrayList<HoleScore>();
		// Marks a local round as unfinished; it stays set until an upload, abandon or device error
		// clears it, and the start button checks it.
		prefs.edit().putBoolean("FromBadBooleanKey", true).commit();
		MatchScore score = new MatchScore();
		currentRound = new RoundMatch();
		currentRound.Flag = flag;
		currentRound.PlayerId = mPlayer.Id;

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");

		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");

		// Math.random() * 15 lies in [0, 15), so rand is an integer from 1 to 15.
		int rand = (int) (1 + Math.random() * (15 - 1 + 1));
		LogUtil.d("MatchInfoA", "createRoundMatch:======" + rand);
		// The HHmmss time is parsed as an int, which drops leading zeros: rand 7 at 09:30:15 gives
		// "7" + "93015" = "793015", and the largest value "15235959" still fits an int for
		// sendNfcRoundId.
		currentRound.NfcId = rand + String.valueOf(Integer.parseInt(sdf
				.format(new Date())));
		LogUtil.d("MatchInfoA", "createRoundMatch:------" + currentRound.NfcId);

		String nowTime = sdf1.format(new Date(System.currentTimeMillis()));
		currentRound.Date = nowTime;

		// Date is yyyyMMdd, so characters 0–3 are the year, 4–5 the month and 6–7 the day.
		currentRound.month = nowTime.substring(4, 6);
		currentRound.day = nowTime.substring(6);
		currentRound.year = nowTime.substring(0, 4);
		currentRound.CourseId = selectedCourse.CourseId;
		currentRound.courseName = selectedCourse.CourseName;
		currentRound.THole = String.valueOf(holeCount);
		prefs.edit().putString("courseName_continue", selectedCourse.CourseName).commit();

		// specialKey, a unique device id plus the current milliseconds, is both the round Id and
		// the store key saved below.
		currentRound.specialKey = AppUtil.getUniqueId()+ System.currentTimeMillis();
		currentRound.Id = currentRound.specialKey;
		currentRound.fromType = 1;
		// A 9-hole round fills only the Out fields; an 18-hole round also gets the In branch id
		// and name.
		if (holeCount <= 9) {// 9洞
			currentRound.OutId = FirstFrontBranchId;
			currentRound.OutName = FrontBranchName;
		} else {// 18洞
			currentRound.InId = FirstBehindBranchId;
			currentRound.OutId = FirstFrontBranchId;
			currentRound.OutName = FrontBranchName;
			currentRound.InName = BehindBranchName;
		}

		for (int i = 0; i < holeCount; i++) {
			HoleScore aDetailScore = new HoleScore();

			// holes is filled front branch first, then behind branch, so with 9 holes per branch
			// indices 0–8 fall in the front branch and 9–17 in the behind branch.
			for (int m = 0; m < localBranchs.size(); m++) {
				if (localBranchs.get(m).BranchId
						.equals(frontBranchId)) {
					holes.addAll(localBranchs.get(m).Hole);
				}
			}
			for (int m = 0; m < localBranchs.size(); m++) {
				if (localBranchs.get(m).BranchId
						.equals(behindBranchId)) {
					holes.addAll(localBranchs.get(m).Hole);
				}
			}
			// Serial numbers run from 1 to holeCount; the first nine entries carry the front
			// branch id and later ones the behind branch id.
			if (i < 9) {
				aDetailScore.BranchId = FirstFrontBranchId;// 前场ID
				aDetailScore.holeName = holes.get(i).HoleName;
				aDetailScore.FairwayId = holes.get(i).HoleId;
				aDetailScore.Serial = Integer.toString(i + 1);
				aDetailScore.Par = holes.get(i).HolePar;
			} else {
				aDetailScore.BranchId = FirstBehindBranchId;// 后场id
				aDetailScore.holeName = holes.get(i).HoleName;
				aDetailScore.FairwayId = holes.get(i).HoleId;
				aDetailScore.Serial = Integer.toString(i + 1);
				aDetailScore.Par = holes.get(i).HolePar;
			}
			aDetailScore.isInHole = false;
			scoreList.add(aDetailScore);
		}
		score.ScorecardList = scoreList;
		score.Match = currentRound;
		currentRound.device = null;
		// The device is stored with the round only when it is connected now; continueLocalRound
		// later checks this field.
		if (supportsBle && deviceConnected) {
			currentRound.device = connectedDevice;
		}

		score.ScorecardList = scoreList;
		score.Match = currentRound;
		// holes is shared with the whole screen, so it is cleared for the next call.
		holes.clear();

		// Both keys point at the new round: RoundMatch is where continue, upload and error
		// handling look up the current round.
		RoundMatchStore.getInstance().putString(this, "BadRoundKey",
				currentRound.specialKey);
		RoundMatchStore.getInstance().putString(this, "RoundMatch",
				currentRound.specialKey);
		RoundMatchStore.getInstance().saveMatchScore(this, currentRound.specialKey,
				score);
	}

	public boolean isCourseDataStale(String courseId) {
		List<Clubs> clubs = getCachedClubs(courseId);
		// Missing clubs, an empty list, or an empty id list in the first entry all count as stale;
		// the catch covers the null and empty cases.
		try {
			if (clubs.get(0).id.size() == 0) {
				return true;
			}
		} catch (Exception e) {
			return true;
		}
		ResultBranchList cachedList = getCachedBranchList(courseId);
		boolean isStale = true;
		// With no cached branch list it stays stale; otherwise it is fresh only if cacheCourseData
		// stamped it today in yyyy-MM-dd form.
		if (cachedList != null) {
			String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			isStale = !nowDate.equals(cachedList.modifyDay);
		}
		return isStale;
	}

	/**
	 * 获取缓存的球场地图列表
	 */
	public ResultBranchList getCachedBranchList(String targetCourseId) {
		return (ResultBranchList) mVooCache
				.getAsObject(targetCourseId
						+ ResultBranchList.class.getSimpleName());
	}

	/**
	 * 获取缓存的球棒列表
	 */

	@SuppressWarnings("unchecked")
	public List<Clubs> getCachedClubs(String targetCourseId) {
		return (List<Clubs>) mVooCache.getAsObject(targetCourseId
				+ Clubs.class.getSimpleName());
	}

	private void initCourseCallback() {
		// Created once and reused by each loadCourseInfo call.
		if (courseDataCallback == null)
			courseDataCallback = new CourseDataCallback(this);
	}

	private CourseDataListener courseDataCallback;

	/**
	 * 请求球场数据
	 * 
	 * @param playerId
	 *            选手ID
	 * @param courseId
	 *            球场ID
	 * @param showDialog
	 *            是否弹出等待对话框
	 */
	public void loadCourseInfo(String playerId, String courseId,
			boolean showDialog) {
		if (showDialog) {
			waitDialog.setMessage(getResources().getString(
					R.string.dmeasure_loading_text));
			waitDialog.show();
		}
		// The player and course ids go into one array argument, unlike the call in
		// loadCourseBranches, and courseDataCallback handles the reply.
		String[] playerAndId = { playerId, courseId };
		Analytics.courseBranches().getMessage(this,
				courseDataCallback, playerAndId);
	}

	private void checkBleSupport() {
		// Use this check to determine whether BLE is supported on the device.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			supportsBle = false;
		} else {
			// supportsBle can still be set back to false inside initBluetoothAdapter when no
			// adapter is found.
			supportsBle = true;
			initBluetoothAdapter();
		}
	}

	@TargetApi(18)
	private boolean initBluetoothAdapter() {
		boolean bindFailed = false;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(
				Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (bluetoothAdapter == null) {
			supportsBle = false;
			bindFailed = true;
		} else {
			Intent gattServiceIntent = new Intent(this,
					BluetoothLEService.class);
			// BIND_AUTO_CREATE creates the service if it is not running; the bound service reaches
			// this screen through serviceConnection.
			bindService(gattServiceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Returns true when no adapter was found.
		return bindFailed;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("MatchInfoA", "onActivityResult:============");
		switch (requestCode) {
		// 200 is the device list started by openBluetoothList and 14 the scoring screen; in both
		// cases the service callback is pointed back at this screen's listener.
		case 200:
		case 14:
			if (supportsBle && bleService != null && bleListener != null) {
				bleService.setBluetoothCallback(bleListener);
			}
			if (data != null) {
				deviceConnected = data.getBooleanExtra(
						"isConnect", false);
				if (deviceConnected) {
					BluetoothInformation deviceInfo = (BluetoothInformation) data
							.getSerializableExtra("connect");
					if (deviceInfo != null && deviceInfo.aliasName != null) {
						connectedDevice = deviceInfo;
						deviceStatusText.setText(deviceInfo.aliasName);
						deviceStatusText.setTextColor(getResources().getColor(
								R.color.device_status_connect_color));
						// Device details are read only after a return from the device list.
						if (requestCode == 200
								&& bleService != null) {
							bleService.readDeviceInfo();
						}

					} else {
						deviceStatusText.setTextColor(getResources().getColor(
								R.color.device_status_connect_color));
						deviceStatusText.setText(connectedDevice.aliasName);
					}
				} else {
					deviceStatusText.setText(R.string.not_connected);
					deviceStatusText.setTextColor(getResources().getColor(
							R.color.dmeasure_low_gray_text));
				}
			}
			break;
		// 1413 is the system request to turn Bluetooth on; on success the device list opens.
		case 1413:
			switch (resultCode) {
			case RESULT_OK:
				// 用户打开蓝牙
				LogUtil.d("MatchInfoA",
						"onActivityResult: 蓝牙打开");
				openBluetoothList();
				break;
			default:
				break;
			}
			break;
		// 15 is the firmware upgrade screen, which reports with resultCode 1515 and a type extra:
		// 1 success, 2 failure.
		case 15:
			if (resultCode == 1515) {
				int type = data.getIntExtra("type",
						0);
				if (type == 1) {// 升级成功
					handleBleReconnect();
					if (bleService != null && firmwareInfo != null) {
						// After a successful upgrade the service's version and channel codes are
						// set from the firmware that was installed.
						bleService.versionCode = firmwareInfo.Version.VersionCode;
						bleService.channelCode = firmwareInfo.Version.ChannelCode;
					}

				} else if (type == 2) {// 升级失败
					showUpgradeError();
				}
			}
			break;
		}
	}

	/**
	 * 打开蓝牙界面
	 */
	private void openBluetoothList() {
		if (!supportsBle) {
			ToastUtil.show(
					SmartHelperAplication.getAppContext(),
					R.string.system_version_low);
		} else {
			if (bluetoothAdapter.isEnabled()) {
				// Calls scanLeDevice(false) before the device list opens.
				bleService.scanLeDevice(false);
				Intent intent = new Intent(this, PlayBallMBluetoothListA.class);
				intent.putExtra("isConnect", deviceConnected);
				if (connectedDevice != null) {
					intent.putExtra("Device", connectedDevice);
				}
				startActivityForResult(intent, 200);

			} else {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);

				startActivityForResult(enableBtIntent,
						1413);
			}
		}
	}

	/**
	 * 升级对话框
	 */
	private void initUpgradeDialog() {
		View alertDialogView = getLayoutInflater().inflate(
				R.layout.playball_ble_alertdialog, null);
		detectedText = (TextView) alertDialogView
				.findViewById(R.id.tv_dialog);
		okText = (TextView) alertDialogView
				.findViewById(R.id.team_ok);
		cancelText = (TextView) alertDialogView
				.findViewById(R.id.tv_dialog_cancel);
		newVersionText = (TextView) alertDialogView
				.findViewById(R.id.tv_dialog_ble);
		upgradeMessageText = (TextView) alertDialogView
				.findViewById(R.id.tv_dialog_upgrade_message);
		cancelLayout = (RelativeLayout) alertDialogView
				.findViewById(R.id.rl_playball_dialog_cancel);
		okLayout = (RelativeLayout) alertDialogView
				.findViewById(R.id.rl_playball_dialog_ok);
		upgradeErrorIcon = (ImageView) alertDialogView
				.findViewById(R.id.iv_playball_upgrade_error);

		upgradeDivider = alertDialogView.findViewById(R.id.view_line);
		noRemindCheckBox = (CheckBox) alertDialogView
				.findViewById(R.id.checkBox);

		upgradeDialog = DialogUtil.create(this,
				alertDialogView, Gravity.CENTER, 0.8, 0.0);
		upgradeDialog.setCancelable(false);
		okLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
	}

	private void launchFairwayMeasure() {
		startMatchButton.setTag(false);
		Analytics.event().getMessage(this, null, "2012.07");
		Intent data = fairwayIntent;
		NfcManager useSense = NfcManager.getInstance();
		if (useSense != null) {
			// 重新初始化
			useSense.reset();
		}
		NfcManager.start(SmartHelperAplication.getAppContext(),
				currentRound.NfcId, currentRound.CourseId,
				currentRound.OutId, currentRound.InId);
		startActivityForResult(data,
				14);
		finish();
	}

	/**
	 * 开始或停止扫描蓝牙设备
	 */
	@TargetApi(18)
	private void setScanning(final boolean scanning) {
		// A new callback object is made on each call; the stop runnable is posted 5000 ms later
		// with the same instance.
		BleScanCallback bleScanCallback = new BleScanCallback();
		if (scanning) {
			Handler handler = new Handler();

			handler.postDelayed(new StopScanRunnable(this, bleScanCallback), 5000L);
			isScanning = true;
			bluetoothAdapter.startLeScan(bleScanCallback);

		} else {
			isScanning = false;
			bluetoothAdapter.stopLeScan(bleScanCallback);
		}
	}

	@TargetApi(18)
	class BleScanCallback implements BluetoothAdapter.LeScanCallback {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Scan results arrive off the UI thread, so handling moves to the UI thread through
			// ScanResultRunnable.
			runOnUiThread(new ScanResultRunnable(this, device));

		}
	}

	// 升级
	public void openOtaUpgrade() {
		Intent i = new Intent(this, OtaFwUpgradeA.class);
		i.putExtra("isConnect", deviceConnected);
		// Without firmware details nothing is started, since the file name comes from the
		// firmware's Updatetime.
		if (firmwareInfo != null) {
			i.putExtra("fileName", firmwareInfo.Version.Updatetime
					+ ".bin");
			startActivityForResult(i, 15);
		}

	}

	OADResult firmwareInfo;

	/**
	 * 下载升级固件
	 */
	private void downloadFirmware(String url, String fileName) {

		HttpUtils http = new HttpUtils();

		// The file goes in the app's external files directory; an existing file skips the download
		// and posts MSG_DOWNLOADED straight away.
		File f = new File(getExternalFilesDir(""), fileName);
		if (f.exists()) {
			uiHandler.sendEmptyMessage(MSG_DOWNLOADED);
			return;
		}
		// The true argument asks xUtils to resume a partly downloaded file;
		// FirmwareDownloadCallback gets the result.
		http.download(url, f.getAbsolutePath(), true,
				new FirmwareDownloadCallback(this));
	}

	/**
	 * 查询固件版本
	 */
	private void fetchFirmwareVersion() {
		// A query is sent only when both the version code and the channel code are non-empty, so
		// whichever of the two callbacks arrives second sends it.
		if (!"".equals(bleService.versionCode)) {
			if (!"".equals(bleService.channelCode)) {
				Analytics.firmwareVersion().getMessage(
						this,
						new FirmwareVersionCallback(this), "5",
						bleService.versionCode,
						bleService.channelCode,
						AppUtil.getVersionName(this));
			}
		}
	}

	final void showUpgradeAvailable() {
		upgradeErrorIcon.setVisibility(View.GONE);
		detectedText.setVisibility(View.VISIBLE);
		if (connectedDevice != null) {
			detectedText.setText(getResources().getString(
					R.string.detected)
					+ connectedDevice.aliasName
					+ getResources().getString(
							R.string.private_satellite));
		} else {
			detectedText.setText(getResources().getString(
					R.string.detected)
					+ getResources().getString(
							R.string.private_satellite));
		}
		newVersionText.setText(R.string.new_version);

		upgradeMessageText.setText(R.string.whether_upgrade);

		// In this variant okLayout declines ("no_upgrade") and cancelLayout upgrades ("upgrade");
		// onClick goes by these tags, not by which button is which.
		okLayout.setTag("no_upgrade");
		okText.setText(R.string.no_upgrade);
		cancelText.setText(R.string.immediately_upgrade);
		cancelLayout.setTag("upgrade");

		upgradeDivider.setVisibility(View.VISIBLE);
		cancelLayout.setVisibility(View.VISIBLE);
		okLayout.setBackgroundResource(R.drawable.button_left_bottom_selector);
		upgradeDialog.show();

	}

	private void showGoToMinePrompt() {
		upgradeErrorIcon.setVisibility(View.GONE);
		detectedText.setVisibility(View.VISIBLE);
		detectedText.setText(R.string.please_go_to);
		newVersionText.setText(R.string.go_to_mine);
		upgradeMessageText.setText(R.string.in_the_upgrade);
		// In this variant only okLayout is visible, and its "path" tag leads to no further action
		// in onClick.
		okLayout.setTag("path");
		okText.setText(R.string.the_good);
		upgradeDivider.setVisibility(View.GONE);
		okLayout.setBackgroundResource(R.drawable.button_left_right_bottom_selector);
		cancelLayout.setVisibility(View.GONE);
		upgradeDialog.show();
	}

	/**
	 * Device events from the service land here and move the round forward; the handlers touch
	 * views and prefs directly.
	 */
	class BluetoothEventListener extends BluetoothCallback {
		@Override
		public void onVersionCode(String softVersion) {
			// Re-queries only when the reported version differs from the stored one.
			if(!bleService.versionCode
					.equals(softVersion)){
			bleService.versionCode = softVersion;
			fetchFirmwareVersion();
			}
		}

		@Override
		public void onChannelCode(String hardVersion) {
			bleService.channelCode = hardVersion;
			fetchFirmwareVersion();
		}

		@Override
		public void onConnected() {
			LogUtil.d("MatchInfoA",
					"onConnected:连接成功----");

		}

		@Override
		public void onDeviceConnected(BluetoothInformation info) {
			setScanning(false);// 停止扫描
			deviceConnected = true;
			bleService.disconnect();
			bleService.readDeviceInfo();
			deviceStatusText.setTextColor(getResources().getColor(
					R.color.device_status_connect_color));
			deviceStatusText.setText(info.aliasName);
			connectedDevice = info;
		}

		@Override
		public void onDisconnected() {
			LogUtil.d("MatchInfoA",
					"onDisconnected:断开");
			deviceConnected = false;
			deviceStatusText.setText(R.string.not_connected);
			deviceStatusText.setTextColor(getResources().getColor(
					R.color.dmeasure_low_gray_text));
		}

		/**
		 * 设备通信失败
		 * 
		 * @param error
		 *            错误类型
		 */
		@Override
		public void onError(int error) {
			switch (error) {
			case 1:
				if (deviceConnected) {
					disconnectBle();
					// The post-increment compares the old value: after the reset to 0 in
					// continueLocalRound, errors with counts 0 to 3 only disconnect, and the fifth
					// error (count 4) gives up and uploads the phone's stored round.
					if (reconnectCount++ > 3) {
						hideLoadingDialog();
						prefs.edit()
								.putBoolean("FromBadBooleanKey",
										false).commit();
						RoundMatchStore roundMatchStore = RoundMatchStore
								.getInstance();
						String roundId = roundMatchStore.getString(
								MatchInfoA.this, "RoundMatch",
								"");
						MatchScore score = roundMatchStore
								.getMatchScore(MatchInfoA.this, roundId);
						uploadScore(roundMatchStore, roundId, score);
					}

				} else {
					hideLoadingDialog();
					ToastUtil.show(SmartHelperAplication.getAppContext(),  R.string.please_check_connection);

				}
				break;
			case 2:// 发送比赛id超时
				hideLoadingDialog();

				// A failed id send discards the round just created: the unfinished flag is cleared
				// and the stored score deleted, so the next start does not offer to continue it.
				prefs.edit().putBoolean("FromBadBooleanKey", false).commit();
				badRoundId = RoundMatchStore.getInstance().getString(MatchInfoA.this
						, "BadRoundKey", "");
				if (badRoundId.equals("")) {
					prefs.edit().putBoolean("booleanKey", false).commit();
				}
				RoundMatchStore roundMatchStore = RoundMatchStore.getInstance();
				String roundId = roundMatchStore.getString(
						MatchInfoA.this, "RoundMatch", "");
				roundMatchStore
						.deleteMatchScore(MatchInfoA.this, roundId);
				if (deviceConnected) {
					ToastUtil.show(SmartHelperAplication.getAppContext(), R.string.send_new_timeout);
					disconnectBle();
				} else {
					ToastUtil.show(SmartHelperAplication.getAppContext(),  R.string.please_check_connection);
				}
				break;
			case 3:// 发送关闭超时
				if (deviceConnected) {
					ToastUtil.show(SmartHelperAplication.getAppContext(), R.string.send_close_timeout);
					disconnectBle();
				} else {
					ToastUtil.show(SmartHelperAplication.getAppContext(),  R.string.please_check_connection);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * 接收设备数据
		 * 
		 * @param type
		 *            数据类型
		 * @param nfcData
		 *            数据
		 */
		@Override
		public void onReceiveTrack(int type, String nfcData) {
			switch (type) {
			// Type 1 means the device accepted the round id; the id is saved as nfcId so
			// continueLocalRound can later match a device round, and then scoring launches.
			case 1:
				LogUtil.d("MatchInfoA",
						"onReceiveTrack: ==成功");
				hideLoadingDialog();
				prefs.edit()
						.putString("nfcId",
								currentRound.NfcId).commit();
				if (fairwayIntent != null) {
					launchFairwayMeasure();
				}
				break;
			// Type 3 goes straight to the upload of the stored round.
			case 3:
				RoundMatchStore roundMatchStore = RoundMatchStore
						.getInstance();
				String roundId = roundMatchStore.getString(MatchInfoA.this,
						"RoundMatch", "");
				MatchScore score = roundMatchStore.getMatchScore(
						MatchInfoA.this, roundId);
				uploadScore(roundMatchStore, roundId, score);
				break;
			case 6:
				ToastUtil.show(SmartHelperAplication.getAppContext(), R.string.data_transferred);
				try {
					// 如果为继续上传成绩
					if ((Boolean) startMatchButton.getTag()) {
						startMatchButton.setTag(false);
						prefs.edit().putBoolean("FromBadBooleanKey", false)
								.commit();
						RoundMatchStore roundMatchStore2 = RoundMatchStore
								.getInstance();
						String roundId2 = roundMatchStore2.getString(
								MatchInfoA.this, "RoundMatch", "");
						MatchScore score2 = roundMatchStore2.getMatchScore(
								MatchInfoA.this, roundId2);
						uploadScore(roundMatchStore2, roundId2, score2);
					} else {
						// 发送Id
						sendNfcRoundId();
					}
				} catch (Exception e) {
					LogUtil.d("MatchInfoA", "onReceiveTrack: " + e.getMessage());
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	}

	private void showUpgradeError() {
		upgradeErrorIcon.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the layout space of the detected line while the error icon is shown.
		detectedText.setVisibility(View.INVISIBLE);

		newVersionText
				.setText(R.string.data_transmission_interruption);
		upgradeMessageText
				.setText(R.string.device_connect_retry);

		// okLayout now cancels and cancelLayout retries; onClick's "retry" branch downloads the
		// firmware again.
		okLayout.setTag("error_cancel");
		okText.setText(R.string.sand_revork_cancel);
		cancelLayout.setTag("retry");
		cancelText.setText(R.string.click_retry);

		upgradeDivider.setVisibility(View.VISIBLE);
		cancelLayout.setVisibility(View.VISIBLE);
		upgradeDialog.show();

	}

	/**
	 * 显示蓝牙等待对话框
	 */
	private void showWaitDialog(int resId) {
		// Creates the dialog if needed, since device callbacks can call this before initViews has
		// run.
		if (waitDialog == null) {
			waitDialog = new LoadingDialog(this);
		}
		waitDialog.setMessage(resId);
		waitDialog.show();
	}

	final void hideLoadingDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	/**
	 * 关闭蓝牙连接
	 */
	private void disconnectBle() {
		if (supportsBle && bleService != null) {
			bleService.disconnect();
		}
	}

	/**
	 * Bound in initBluetoothAdapter and unbound in onDestroy; BleServiceConnection supplies
	 * bleService.
	 */
	ServiceConnection serviceConnection = new BleServiceConnection(this);

	/**
	 * 设备视图
	 */
	private void initDeviceViews() {
		deviceStatusText = (TextView) findViewById(R.id.tv_current_device);
		connectDeviceLayout = (RelativeLayout) findViewById(R.id.rl_current_connect_device);
		connectDeviceLayout.setOnClickListener(this);
		// The upgrade dialog is built here, so any show of it depends on initViews having run.
		initUpgradeDialog();
	}

	/**
	 *重新连接蓝牙设备
	 */
	final void handleBleReconnect() {
		// Re-attaches the listener and calls disconnect, then shows the service's device info:
		// connected when it exists, otherwise not connected.
		if (supportsBle && bleService != null && bleListener != null) {
			bleService.setBluetoothCallback(bleListener);
			bleService.disconnect();

			if (bleService.deviceInfo != null) {
				// Falls back to the earlier alias when the service's device has none.
				if (bleService.deviceInfo.aliasName
						!= null) {
					deviceStatusText.setText(bleService
							.deviceInfo.aliasName);
					connectedDevice = bleService.deviceInfo;
				} else if (connectedDevice != null) {
					deviceStatusText.setText(connectedDevice.aliasName);
				}
				deviceStatusText
						.setTextColor(getResources().getColor(
								R.color.device_status_connect_color));
				deviceConnected = true;
			} else {
				deviceConnected = false;
				deviceStatusText.setText(R.string.not_connected);
				deviceStatusText
						.setTextColor(getResources().getColor(
								R.color.dmeasure_low_gray_text));
			}
		}
	}

	/**
	 * Handles delayed UI messages from this screen, such as MSG_DOWNLOADED from downloadFirmware
	 * and message 11 from uploadScore; onDestroy clears its queue.
	 */
	Handler uiHandler = new MatchInfoHandler(this);

	private static final int MSG_DOWNLOADED = 2;

}
