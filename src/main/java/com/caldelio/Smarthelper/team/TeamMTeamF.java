/*
 * Drives a screen that lists the player's teams and matches, shows an advert banner, and keeps a
 * Bluetooth LE device connected so its firmware can be upgraded. Team and match lists are first
 * filled from the per-player cache in onCreateView, then replaced by network responses from
 * loadMyTeams and loadMyMatches, and showTeamList and showMatchList pass either the first two rows
 * or all rows to the adapters. Bluetooth starts in onActivityCreated: checkBluetoothLe binds
 * BluetoothLEService, the connection callback installs BluetoothConnectionListener and posts
 * message 1 to reconnect the cached device. Version and channel codes from the device feed
 * checkOtaVersion, whose upgrade dialog downloads a firmware file and then posts message 2 to open
 * the upgrade screen. Child screens report back through onActivityResult using paired request and
 * result codes.
 */
package com.caldelio.Smarthelper.team;

import android.annotation.TargetApi;
import com.caldelio.Smarthelper.R;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.caldelio.Smarthelper.config.BaseTeamFragment;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.Smarthelper.playball.bluetooth.bean.OADResult;
import com.caldelio.Smarthelper.playball.bluetooth.bean.OadVersionBean;
import com.caldelio.Smarthelper.playball.bluetooth.ota.OtaFwUpgradeA;
import com.caldelio.Smarthelper.team.beans.ResultMyMatchList;
import com.caldelio.Smarthelper.team.beans.ResultMyTeamList;
import com.caldelio.Smarthelper.team.beans.TeamMyMatchBean;
import com.caldelio.Smarthelper.team.beans.TeamMyTeamBean;
import com.caldelio.Smarthelper.team.createMatch.TeamCreateMatchA;
import com.caldelio.Smarthelper.team.createTeam.TeamCreateTeamA;
import com.caldelio.Smarthelper.team.recordPlayer.TeamScoreCardRecordPlayerA;
import com.caldelio.Smarthelper.team.team.MemberListMessageBean;
import com.caldelio.Smarthelper.team.team.ResultTeamInfo;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.Smarthelper.team.team.join_team.TeamJoinTeamA;
import com.caldelio.Smarthelper.welcome.beans.PlayBallAdvertBean;
import com.caldelio.Smarthelper.widgets.NoScrollListView;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.home.main.TeamA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ble.BluetoothCallback;
import app.ble.BluetoothCallbackAdapter;
import app.ble.DeviceItem;
import com.bumptech.glide.Glide;

import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import app.team.score.MatchChangedEvent;
import app.team.score.TeamListAdapter;
import app.team.score.TeamMatchAdapter;
import app.team.score.TeamMatchInfoRequest;

import app.util.ActionRegistry;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment that is also the click listener for the menus, create and join rows, the Bluetooth row,
 * the advert image and both upgrade-dialog buttons; onClick dispatches on view id.
 */
public class TeamMTeamF extends BaseTeamFragment implements View.OnClickListener {

    // local mode
    public final int noneValue = -1;
    /**
     * The collapsed and expanded values double as list modes: 0 shows at most the first two rows,
     * 1 shows every row.
     */
    public final int collapsedMode = 0;
    public final int expandedMode = 1;
    /**
     * defaultCollapsed is the starting value of toggleState, so the first menu click expands.
     */
    public final int defaultCollapsed = 0;
    public final int defaultExpanded = 1;
    /**
     * Log tag passed to Logger by the Bluetooth and result-handling code.
     */
    public final String tag = TeamMTeamF.class.getSimpleName();

    // ui
    public TextView deviceNameView;
    /**
     * These dialog views are bound in initUpgradeDialog, not from the fragment layout, and are
     * rewritten by each of the three show*Dialog methods.
     */
    public TextView titleView;
    public TextView confirmButton;
    public TextView actionView;
    public TextView messageView;
    public TextView detailView;
    public ImageView errorIcon;

    /**
     * Arrow images are set to the top arrow when collapsed and to the down arrow when expanded.
     */
    public ImageView teamArrowView;
    public ImageView matchArrowView;
    public ImageView adImage;

    /**
     * A single dialog instance is reused for the upgrade prompt, the later-upgrade notice and the
     * failure notice; only its texts, tags and visibilities change.
     */
    public Dialog upgradeDialog;
    public RelativeLayout bluetoothLayout;
    public RelativeLayout createMatchLayout;
    public LinearLayout matchHeaderLayout;
    public LinearLayout joinTeamLayout;
    public LinearLayout matchMenuLayout;
    public LinearLayout teamHeaderLayout;
    public LinearLayout teamMenuLayout;
    /**
     * NoScrollListView rows sit inside the pull-to-refresh scroll view, so the whole page scrolls
     * as one unit.
     */
    public NoScrollListView teamListView;
    public NoScrollListView matchListView;
    public PullToRefreshScrollView refreshView;
    public View errorDivider;
    public CheckBox agreeCheckBox;
    public RelativeLayout cancelLayout;
    public RelativeLayout confirmLayout;
    /**
     * Empty-state views are inflated once and added to or removed from the list's parent as the
     * data changes.
     */
    public View matchEmptyView;
    public View teamEmptyView;

    public LinearLayout createTeamLayout;
    public Activity activity;
    public LoadingDialog loadingDialog;

    // list and data
    public List<TeamMyTeamBean> myTeams;
    /**
     * Replaced whole by each network response, and edited in place by the remove helpers and by
     * onActivityResult.
     */
    public List<TeamMyMatchBean> myMatches;
    /**
     * Set by showAdvert; read by the advert click to find the link to open.
     */
    public PlayBallAdvertBean advertBean;
    public TeamListAdapter teamAdapter;
    public TeamMatchAdapter matchAdapter;

    // state / toggle
    public boolean connected;
    /**
     * teamClicked and clickedTeamPosition record the team row that opened the team page, so a
     * 64/65 result can remove that same team.
     */
    public boolean teamClicked = false;
    /**
     * True only while scanForDevices has a scan running and its timed stop has not yet fired.
     */
    public boolean scanning;
    /**
     * Starts true and is cleared on the first registration, so onActivityCreated registers with
     * EventBus at most once per instance.
     */
    public boolean registered = true;

    /**
     * These match fields are filled by selectMatch and sent as extras when the score card screen
     * opens.
     */
    public String outBranchId;
    public String inBranchId;
    public int recordType;
    /**
     * Action cut short by the login prompt: 0 means create team and 1 means create match;
     * noneValue means nothing is pending.
     */
    public int pendingAction = noneValue;
    /**
     * The team and match menu clicks both use this one counter, and each click flips it between 0
     * and 1.
     */
    public int toggleState = defaultCollapsed;
    public int teamListMode = 0;   // 0 = first two items, 1 = all items
    /**
     * Unlike the team list, the match list starts in mode 1 and shows every match.
     */
    public int matchListMode = 1;
    public int clickedTeamPosition = -1;

    public String teamId;
    public String matchId;
    public String courseId;
    public String courseName;

    // bluetooth
    public BluetoothInformation bluetoothInfo;
    /**
     * Bound in onActivityCreated; no other method in this class reads it.
     */
    public SharedPreferences preferences;
    /**
     * Last firmware-version response; used for the download URL, the file name Updatetime +
     * ".bin", and the codes written back after an upgrade.
     */
    public OADResult otaResult;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Set by checkBluetoothLe from the BLE system feature, and also cleared by
     * initBluetoothAdapter when the device has no adapter.
     */
    public boolean bluetoothSupported;
    /**
     * Set when the service binds and cleared on unbind, so callers check it for null before use.
     */
    public BluetoothLEService bluetoothService;
    /**
     * Created once per bind and installed again on the service each time this screen regains the
     * device, because other screens may have set their own callback.
     */
    public BluetoothCallback bluetoothListener;

    public int clickedPosition = -1;
    /**
     * Set when a create-match request comes back from login; createMatchIfPending uses it once the
     * team list has reloaded, since the leader check needs fresh teams.
     */
    public boolean createMatchPending = false;

    // 1: service bound, try to reconnect the saved device; 2: firmware file ready
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The static status on the service is set before any reconnect attempt.
                    BluetoothLEService.connectStatus = 5;
                    // With Bluetooth on, the screen first syncs with what the service already
                    // knows and reconnects to the cached address only if nothing is connected.
                    // With Bluetooth off, the address is only stored on the service.
                    if (bluetoothAdapter.isEnabled()) {
                        refreshBluetoothState();
                        if (!connected) {
                            if (bluetoothInfo != null && bluetoothInfo.devAddress != null) {
                                bluetoothService.connect2(bluetoothInfo.devAddress);
                            }
                        }
                    } else if (bluetoothInfo != null && bluetoothInfo.devAddress != null) {
                        bluetoothService.deviceAddress = bluetoothInfo.devAddress;
                    }
                    break;
                case 2:
                    // Message 2 is sent by downloadFirmware both when the file is already on disk
                    // and when a download succeeds, so the progress dialog closes before the
                    // upgrade screen opens.
                    dismessDialog();
                    startOtaUpgrade();
                    break;
            }
        }
    };

    // bluetooth service
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothService = ((BluetoothLEService.LocalBinder) service).getService();
            if (!bluetoothService.initialize()) {
                Logger.errorLong(tag, "Unable to initialize Bluetooth");
            }
            if (bluetoothService == null) {
                return;
            }
            // listen for device events, then try to reconnect the saved device
            bluetoothListener = new BluetoothConnectionListener();
            bluetoothService.setBluetoothCallback(bluetoothListener);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so that later calls skip the service until it binds again.
            bluetoothService = null;
        }
    };

    @Subscribe
    public void onEventMainThread(MatchChangedEvent event) {
        loadMyTeams();
        loadMyMatches();
    }

    @Subscribe
    public void onEventMainThread(DeviceItem event) {
        if (bluetoothSupported && bluetoothService != null && bluetoothListener != null) {
            bluetoothService.setBluetoothCallback(bluetoothListener);
            bluetoothService.readBattery();
        }
        connected = event.connected;
        if (connected) {
            BluetoothInformation device = event.bluetoothInfo;
            deviceNameView.setTextColor(getResources().getColor(R.color.color_device_name_connected));
            if (device != null && device.aliasName != null) {
                bluetoothInfo = device;
                deviceNameView.setText(device.aliasName);
                // Device info is read again only when the event comes from a fresh connection, not
                // on every state update.
                if (event.connecting && bluetoothService != null) {
                    bluetoothService.readDeviceInfo();
                }
                return;
            }
            deviceNameView.setText(bluetoothInfo.aliasName);
        } else {
            deviceNameView.setText(R.string.text_no_device_connected);
            deviceNameView.setTextColor(getResources().getColor(R.color.color_device_name_disconnected));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as an Activity for service binding, system services and runOnUiThread; the code
        // expects the host to be an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lists start empty here so later add(0, ...) calls work even if no cache entry exists.
        myTeams = new ArrayList<>();
        myMatches = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_m_team_f_3, container, false);
        // Empty views are inflated with no parent so they can be attached later with addView on
        // the list's parent.
        matchEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_team_m_team_f, null);
        teamEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_team_m_team_f_2, null);

        // Cached lists are read before initView, so myTeams and myMatches already hold data when
        // the adapters are first built.
        loadCachedTeams();
        loadCachedMatches();

        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (registered) {
            registered = false;
            EventBus.getDefault().register(this);
        }

        // Private preferences file; this class only keeps the reference.
        preferences = activity.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
        // The last device is restored from the cache so message 1 and the scan callback have an
        // address to reconnect to.
        bluetoothInfo = (BluetoothInformation) mVooCache.getAsObject("device_bluetooth");

        // When BLE is supported this binds the service, which starts the reconnect flow in
        // serviceConnection.
        checkBluetoothLe();

        loadAdvert();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first, then disconnects and closes GATT before unbinding. The try block
        // swallows teardown exceptions, such as unbinding a service that never bound.
        EventBus.getDefault().unregister(this);
        try {
            if (bluetoothSupported && bluetoothService != null) {
                bluetoothService.disconnect();
                bluetoothService.closeGatt();
            }
            if (bluetoothSupported && bluetoothAdapter != null) {
                activity.unbindService(serviceConnection);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Without login info, or without a network, the lists are re-rendered from what is in memory.
     * Otherwise both lists are fetched again.
     */
    public void refreshData() {
        if (!hasLoginInfo()) {
            showTeamList(teamListMode);
            showMatchList(matchListMode);
        } else {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                loadMyTeams();
                loadMyMatches();
            } else {
                showTeamList(teamListMode);
                showMatchList(matchListMode);
            }
        }
    }

    /**
     * Called after a login finishes: it shows the list area, reloads both lists, then resumes the
     * action that triggered the login.
     */
    public void refreshAndHandlePending() {
        refreshView.setVisibility(View.VISIBLE);
        loadMyTeams();
        loadMyMatches();

        // continue the action that was interrupted by the login
        if (pendingAction != noneValue) {
            switch (pendingAction) {
                // Create team needs no data, so it opens at once. Create match waits for the flag
                // because the leader check needs the reloaded team list.
                case 0:
                    startActivityForResult(new Intent(getActivity(), TeamCreateTeamA.class), 456);
                    break;
                case 1:
                    createMatchPending = true;
                    break;
            }
            // Reset so the same pending action is not resumed a second time.
            pendingAction = noneValue;
        }
    }

    /**
     * Consumed by loadMyTeams after every response. The flag is cleared before the leader check,
     * so the action runs at most once.
     */
    public final void createMatchIfPending() {
        if (createMatchPending) {
            createMatchPending = false;
            if (isPlayerTeamLeader(myTeams)) {
                Intent intent = new Intent(getActivity(), TeamCreateMatchA.class);
                intent.putExtra("playerId", mPlayer.Id);
                startActivityForResult(intent, 789);
            } else {
                showLeaderDialog();
            }
        }
    }

    /**
     * A null or empty list goes straight to the adapter so the empty view appears. Mode 0 copies
     * at most two items: for 5 matches it shows indices 0 and 1, and for 1 match the get(1) call
     * throws, the exception is caught, and one item is shown.
     */
    public final void showMatchList(int type) {
        if (myMatches == null || myMatches.size() < 1) {
            updateMatchAdapter(myMatches);
        } else {
            switch (type) {
                case 0:
                    ArrayList<TeamMyMatchBean> collapsedData = new ArrayList<>();
                    for (int i = 0; i < 2; ++i) {
                        try {
                            collapsedData.add(myMatches.get(i));
                        } catch (Exception exception) {
                            // out of bound
                        }
                    }
                    updateMatchAdapter(collapsedData);
                    break;
                case 1:
                    updateMatchAdapter(myMatches);
                    break;
            }
        }
    }

    /**
     * Same collapse rule as the match list, applied to teams: in mode 0, 3 teams give 2 rows and 1
     * team gives 1 row.
     */
    public final void showTeamList(int type) {
        if (myTeams == null || myTeams.size() < 1) {
            updateTeamAdapter(myTeams);
        } else {
            switch (type) {
                case 0:
                    ArrayList<TeamMyTeamBean> collapsedData = new ArrayList<>();
                    for (int i = 0; i < 2; ++i) {
                        try {
                            collapsedData.add(myTeams.get(i));
                        } catch (Exception exception) {
                            // out of bound
                        }
                    }
                    updateTeamAdapter(collapsedData);
                    break;
                case 1:
                    updateTeamAdapter(myTeams);
                    break;
            }
        }
    }

    /**
     * Fetches the advert for this player. A response containing "SUC" is cached under the advert
     * bean's class name and rendered; any other response, including null, hides the banner.
     */
    public final void loadAdvert() {
        MessageFetcher advertAction = ActionRegistry.getTeamPageAdvertAction();
        advertAction.getMessage(activity, new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                String row = (String) object;
                if (row != null && row.contains("SUC")) {
                    mVooCache.put(PlayBallAdvertBean.class.getSimpleName(), row);
                    showAdvert(row);
                } else {
                    adImage.setVisibility(View.GONE);
                }
            }
        }, new String[]{mPlayer.Id, mPlayer.Mobile});
    }

    /**
     * Binds the list area, menus and create/join rows, installs the listeners, then binds the top
     * bar and builds the upgrade dialog through initTopViews.
     */
    public final void initView(View rootView) {
        createTeamLayout = (LinearLayout) rootView.findViewById(R.id.create_team_layout);
        joinTeamLayout = (LinearLayout) rootView.findViewById(R.id.join_team_layout);
        createMatchLayout = (RelativeLayout) rootView.findViewById(R.id.create_match_layout);

        teamHeaderLayout = (LinearLayout) rootView.findViewById(R.id.team_header_layout);
        matchHeaderLayout = (LinearLayout) rootView.findViewById(R.id.match_header_layout);

        refreshView = (PullToRefreshScrollView) rootView.findViewById(R.id.refresh_view);

        // Pull is allowed only from the start, so only pulling down triggers a refresh.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        teamMenuLayout = (LinearLayout) rootView.findViewById(R.id.team_menu_layout);
        teamArrowView = (ImageView) rootView.findViewById(R.id.team_arrow_view);
        // Both arrows start as the top arrow, matching the collapsed state in toggleState.
        teamArrowView.setImageResource(R.drawable.team_top_arrow);

        matchMenuLayout = (LinearLayout) rootView.findViewById(R.id.match_menu_layout);
        matchArrowView = (ImageView) rootView.findViewById(R.id.match_arrow_view);
        matchArrowView.setImageResource(R.drawable.team_top_arrow);

        teamListView = (NoScrollListView) rootView.findViewById(R.id.team_list_view);
        matchListView = (NoScrollListView) rootView.findViewById(R.id.match_list_view);

        // Ends the refresh animation at once rather than waiting for the two asynchronous loads.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                TeamMTeamF.this.refreshView.onRefreshComplete();
                loadMyTeams();
                loadMyMatches();
            }
        });

        // init click listener
        teamMenuLayout.setOnClickListener(this);
        matchMenuLayout.setOnClickListener(this);
        createTeamLayout.setOnClickListener(this);
        joinTeamLayout.setOnClickListener(this);
        createMatchLayout.setOnClickListener(this);

        // The position and teamClicked are written before the quick-click filter, so
        // onActivityResult can later remove the team that was opened with request code 64.
        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                teamClicked = true;
                clickedTeamPosition = position;
                if (!CommonUtils.isQuickClick()) {
                    MessageFetcher logAction = ActionRegistry.getEventLogAction();
                    logAction.getMessage(getActivity(), null, "2011.05");
                    loadTeamInfo(position);
                }
            }
        });
        matchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtils.isQuickClick()) {
                    MessageFetcher action = ActionRegistry.getEventLogAction();
                    action.getMessage(getActivity(), null, "2011.09");
                    openMatchRecord(position);
                }
            }
        });
        // Must run inside initView because the Bluetooth label, the advert image and the dialog
        // views it binds are used by later callbacks.
        initTopViews(rootView);
    }

    /**
     * Syncs the label with the service's deviceInfo. A device with an alias replaces
     * bluetoothInfo; a device without one keeps the cached alias; no device marks the screen
     * disconnected. Nothing changes when the service or listener is missing.
     */
    public void refreshBluetoothState() {
        Logger.errorLong(tag, "resumeDate:===============");
        if (bluetoothSupported && bluetoothService != null && bluetoothListener != null) {
            bluetoothService.setBluetoothCallback(bluetoothListener);
            bluetoothService.readBattery();
            BluetoothInformation connectedDevice = bluetoothService.deviceInfo;
            if (connectedDevice != null) {
                if (connectedDevice.aliasName != null) {
                    deviceNameView.setText(connectedDevice.aliasName);
                    bluetoothInfo = bluetoothService.deviceInfo;
                } else if (bluetoothInfo != null) {
                    deviceNameView.setText(bluetoothInfo.aliasName);
                }
                deviceNameView.setTextColor(getResources().getColor(R.color.color_device_name_connected));
                connected = true;
            } else {
                connected = false;
                deviceNameView.setText(R.string.text_no_device_connected);
                deviceNameView.setTextColor(getResources().getColor(R.color.color_device_name_disconnected));
            }
        }
    }

    /**
     * The file name is rebuilt as Updatetime + ".bin", the same name downloadFirmware saved.
     * Nothing opens when otaResult is null. The result comes back under request code 16.
     */
    public void startOtaUpgrade() {
        Intent intent = new Intent(activity, OtaFwUpgradeA.class);
        intent.putExtra("isConnect", connected);

        if (otaResult != null) {
            intent.putExtra("fileName", otaResult.Version.Updatetime + ".bin");
            startActivityForResult(intent, 16);
        }
    }

    /**
     * The adapter is created on the first call and updated in place after that. The empty view is
     * removed before checking, so it is re-added only for a null or empty list, and at most one
     * copy is attached.
     */
    public final void updateTeamAdapter(List<TeamMyTeamBean> teamMyTeamBeen) {
        if (teamAdapter != null) {
            teamAdapter.setPlayer(mPlayer);
        }
        removeTeamEmptyView();
        if (null != teamMyTeamBeen) {
            if (teamAdapter == null) {
                teamAdapter = new TeamListAdapter(getActivity(), teamMyTeamBeen, mPlayer);
                teamListView.setAdapter(teamAdapter);
            } else {
                teamAdapter.updateData(teamMyTeamBeen);
                teamAdapter.notifyDataSetChanged();
            }
            if (teamMyTeamBeen.size() == 0) {
                showTeamEmptyView();
            }
        } else {
            showTeamEmptyView();
        }
    }

    /**
     * Same pattern as updateTeamAdapter, for matches: remove the empty view, build or refresh the
     * adapter, and re-add the empty view when the list is null or empty.
     */
    public final void updateMatchAdapter(List<TeamMyMatchBean> teamMyMatchBeen) {
        removeMatchEmptyView();
        if (teamMyMatchBeen != null) {
            if (matchAdapter == null) {
                matchAdapter = new TeamMatchAdapter(getActivity(), teamMyMatchBeen);
                matchListView.setAdapter(matchAdapter);
            } else {
                matchAdapter.updateData(teamMyMatchBeen);
                matchAdapter.notifyDataSetChanged();
            }

            if (teamMyMatchBeen.size() == 0) {
                showMatchEmptyView();
            }
        } else {
            showMatchEmptyView();
        }
    }

    /**
     * Legacy LE scan callback: it moves to the UI thread and reconnects when the advertised device
     * matches the cached address.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public class BleScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // reconnect when the saved device shows up
                    if (device != null && device.getName() != null && device.getName().contains("GOLF")) {
                        if (bluetoothInfo != null && bluetoothInfo.devAddress.equals(device.getAddress())) {
                            // Scanning is stopped before connect2 is called.
                            scanForDevices(false);
                            bluetoothService.connect2(bluetoothInfo.devAddress);
                        }
                    }
                }
            });
        }
    }

    /**
     * Service callback installed by this screen: it updates the label and connection flag and
     * feeds the firmware-version codes into checkOtaVersion.
     */
    public class BluetoothConnectionListener extends BluetoothCallbackAdapter {

        @Override
        public void onDeviceFound(BluetoothInformation information) {
            scanForDevices(false);
            connected = true;
            bluetoothService.readBattery();
            bluetoothService.readDeviceInfo();
            deviceNameView.setTextColor(getResources().getColor(R.color.color_device_name_connected));
            deviceNameView.setText(information.aliasName);

            bluetoothInfo = information;
        }

        @Override
        public void onData(String data) {
            bluetoothService.channelCode = data;
            checkOtaVersion();
        }

        @Override
        public void onMessage(String message) {
            // Only a changed version triggers a server check, so repeated reports of the same
            // version do not query again.
            if (!bluetoothService.versionCode.equals(message)) {
                bluetoothService.versionCode = message;
                checkOtaVersion();
            }
        }

        @Override
        public void onConnected() {
            Logger.errorLong(tag, "onConnected:连接成功----");
        }

        @Override
        public void onDisconnected() {
            Logger.errorLong(tag, "onDisconnected:断开");

            connected = false;
            deviceNameView.setText(R.string.text_no_device_connected);
            deviceNameView.setTextColor(getResources().getColor(R.color.color_device_name_disconnected));
        }
    }

    /**
     * Copies the row's match fields first, because getMatchInfo builds its request and its intent
     * from those fields.
     */
    public final void openMatchRecord(int position) {
        selectMatch(position);
        getMatchInfo();
    }

    /**
     * Sends the type argument "5", the version, the channel and the device id. Only a "SUC.01"
     * response is parsed, and the dialog shows only when a version code came back and TeamA is the
     * top activity.
     */
    public final void checkOtaVersion() {
        if (!"".equals(bluetoothService.versionCode) && !"".equals(bluetoothService.channelCode)) {
            MessageFetcher ota = ActionRegistry.getFirmwareVersionAction();
            ota.getMessage(activity, new LoadingOverListener() {
                @Override
                public void loadingOver(Object result) {
                    String response = (String) result;
                    if (response != null && response.contains("SUC.01")) {
                        otaResult = new Gson().fromJson(response, OADResult.class);
                        if (otaResult.Version.VersionCode != null && CommonUtils.isTopActivity(activity, TeamA.class.getSimpleName())) {
                            showUpgradeDialog();
                        }
                    }
                }
            }, new String[]{"5", bluetoothService.versionCode, bluetoothService.channelCode, CommonUtils.resetDeviceId(activity)});
        }
    }

    /**
     * On success the score card opens with request code 10001. "ERR.21" drops the team and all its
     * matches; "ERR.22" drops just that match. Each removal also rewrites the cache.
     */
    public final void getMatchInfo() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            TeamMatchInfoRequest request = new TeamMatchInfoRequest(true, getActivity());
            request.getMessage(getActivity(), new LoadingOverListener() {
                @Override
                public void loadingOver(Object object) {
                    String row = (String) object;
                    if (row != null) {
                        if (row.contains("SUC")) {
                            Intent intent;
                            if (recordType == 1) {
                                intent = new Intent(getActivity(), TeamScoreCardRecordPlayerA.class);
                            } else {
                                intent = new Intent(getActivity(), TeamScoreCardRecordPlayerA.class);
                            }
                            intent.putExtra("TeamId", teamId);
                            intent.putExtra("CourseId", courseId);
                            intent.putExtra("MatchId", matchId);
                            intent.putExtra("OutBranchId", outBranchId);
                            intent.putExtra("InBranchId", inBranchId);
                            intent.putExtra("CourseName", courseName);
                            intent.putExtra("isBT", bluetoothSupported);
                            intent.putExtra("isConnect", connected);
                            intent.putExtra("Device", bluetoothInfo);
                            Logger.error(tag, "CourseId = " + courseId + " OutBranchId = " + outBranchId + " InBranchId = " + inBranchId + " CourseName = " + courseName);
                            startActivityForResult(intent, 10001);
                        } else if (row.contains("ERR.21")) {    // team removed
                            removeTeamFromList(teamId);
                            removeMatchesFromList(teamId);
                        } else if (row.contains("ERR.22")) { // match deleted
                            removeMatchFromList(matchId);
                        }
                    }
                }
            }, teamId, matchId);
        } else {
            ToastUtils.showToastResId(getActivity(), R.string.toast_no_network_connection);
        }
    }

    /**
     * A null or empty-string response keeps the current list; otherwise the list is replaced and
     * shown in the current match mode.
     */
    public final void loadMyMatches() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            MessageFetcher myMatchAction = ActionRegistry.getMyMatchesAction();
            myMatchAction.getMessage(getActivity(), new LoadingOverListener() {
                @Override
                public void loadingOver(Object object) {
                    if (object != null && !"".equals(object)) {
                        myMatches = (List<TeamMyMatchBean>) object;
                        showMatchList(matchListMode);
                    }
                }
            }, mPlayer.Id);
        } else {
            ToastUtils.showToastResId(getActivity(), R.string.toast_no_network_connection);
        }
    }

    /**
     * createMatchIfPending runs after every response, even a null one, so a deferred create-match
     * proceeds with whatever team list is in memory.
     */
    public final void loadMyTeams() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            MessageFetcher myTeamsAction = ActionRegistry.getMyTeamsAction();
            myTeamsAction.getMessage(getActivity(), new LoadingOverListener() {
                @Override
                public void loadingOver(Object object) {
                    if (object != null && !"".equals(object)) {
                        myTeams = (List<TeamMyTeamBean>) object;
                        showTeamList(teamListMode);
                    }

                    createMatchIfPending();
                }
            }, mPlayer.Id);
        } else {
            ToastUtils.showToastResId(getActivity(), R.string.toast_no_network_connection);
        }
    }

    /**
     * true starts a scan and schedules a stop after 5000 ms; false stops scanning at once. Each
     * call builds its own callback object for start and stop.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void scanForDevices(boolean action) {
        final BleScanCallback scanCallback = new BleScanCallback();

        if (action) {
            new Handler().postDelayed(new Runnable() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            }, 5000);
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final boolean initBluetoothAdapter() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);

        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            bluetoothSupported = false;
            return true;
        }

        Intent gattServiceIntent = new Intent(activity, BluetoothLEService.class);
        activity.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        return false;
    }

    /**
     * The BLE feature check comes first, so the adapter and the service are touched only on
     * devices that report BLE.
     */
    public final void checkBluetoothLe() {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetoothSupported = false;
        } else {
            bluetoothSupported = true;
            initBluetoothAdapter();
        }
    }

    /**
     * Each call makes a new dialog and overwrites loadingDialog; dismessDialog closes whichever
     * one is current.
     */
    public final void loadProgressDialog(int tips) {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(getResources().getString(tips));
        loadingDialog.show();
    }

    /**
     * When Bluetooth is off, this asks the system to enable it with request code 1413, and
     * onActivityResult calls this method again on RESULT_OK. When Bluetooth is on, it opens the
     * device list with the current connection and device.
     */
    public final void openBluetoothPage() {
        if (!bluetoothSupported) {
            ToastUtils.showToastResId(activity, R.string.toast_bluetooth_not_supported);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1413);
        } else {
            if (bluetoothService != null) {
                // The service's disconnect timeout is cancelled before the device list opens.
                bluetoothService.cancelDisconnectTimeout();
            }
            Intent intent = new Intent(activity, PlayBallMBluetoothListA.class);
            intent.putExtra("isConnect", connected);
            intent.putExtra("isTeam", true);
            if (bluetoothInfo != null) {
                intent.putExtra("Device", bluetoothInfo);
            }
            startActivity(intent);
        }
    }

    /**
     * Safe to call repeatedly: the field is cleared after dismissing, so a second call finds null.
     */
    public final void dismessDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Removes only the first team with that id, redraws, and saves the whole list back to the
     * cache under player id + class name.
     */
    public final void removeTeamFromList(String teamId) {
        if (myTeams == null)
            return;

        for (int i = 0; i < myTeams.size(); i++) {
            if (myTeams.get(i).TeamId.equals(teamId)) {
                myTeams.remove(i);
                break;
            }
        }

        showTeamList(teamListMode);
        ResultMyTeamList resultMyTeamList = new ResultMyTeamList();
        resultMyTeamList.TeamList = myTeams;
        VooCache.get(getActivity()).put(mPlayer.Id + ResultMyTeamList.class.getSimpleName(), resultMyTeamList);
    }

    /**
     * Index-based removal used after a 64/65 result. The list is saved to the cache the same way
     * as in removeTeamFromList.
     */
    public final void removeTeamAt(int position) {
        if (myTeams != null) {
            myTeams.remove(position);
            showTeamList(teamListMode);
            ResultMyTeamList resultMyTeamList = new ResultMyTeamList();
            resultMyTeamList.TeamList = myTeams;
            VooCache.get(getActivity()).put(mPlayer.Id + ResultMyTeamList.class.getSimpleName(), resultMyTeamList);
        }
    }

    /**
     * Saves into the app's external files directory, reuses a file that already exists, and
     * otherwise downloads it. Every path ends with either message 2 or the dialog dismissed.
     */
    public final void downloadFirmware(String url, String fileName) {
        HttpUtils httpUtils = new HttpUtils();
        File baseDir = activity.getExternalFilesDir("");
        File file = new File(baseDir, fileName);
        // The name comes from the server's Updatetime. A name such as "../x.bin" resolves outside
        // the base folder, so the method returns without writing.
        if (!isInsideFolder(baseDir, file)) {
            dismessDialog();
            return;
        }
        if (file.exists()) {
            handler.sendEmptyMessage(2);
            return;
        }
        httpUtils.download(url, file.getAbsolutePath(), true, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                dismessDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Compares canonical paths against the base plus a trailing separator. With base /a/files,
     * /a/files/x.bin passes and /a/files2/x.bin fails. A null base becomes the working directory,
     * and an IOException returns false.
     */
    private static boolean isInsideFolder(File baseDir, File file) {
        try {
            String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException exception) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.errorLong("ListSize", " requestCode = " + requestCode + " resultCode = " + resultCode);
        if (requestCode == 456 && resultCode == 654) {
            if (data != null) {
                TeamMyTeamBean newTeam = (TeamMyTeamBean) data.getSerializableExtra("teamMyTeamBean");
                // New items go to index 0 so they show in the first two rows of a collapsed list.
                myTeams.add(0, newTeam);
                showTeamList(teamListMode);
            }
        } else if (requestCode == 789 && resultCode == 987) {
            if (data != null) {
                TeamMyMatchBean newMatch = (TeamMyMatchBean) data.getSerializableExtra("teamMyMatchBean");
                myMatches.add(0, newMatch);
                showMatchList(matchListMode);
            }
        } else if (requestCode == 64 && resultCode == 65) {
            Logger.errorLong("\u89e3\u6563\u7403\u961f", "clickTeamListPosition = " + clickedTeamPosition);
            // Acts only when the team page was opened from a row click. The id is read before
            // removal so the team's matches can be removed after it.
            if (clickedTeamPosition >= 0 && teamClicked) {
                String removedTeamId = myTeams.get(clickedTeamPosition).TeamId;
                try {
                    removeTeamAt(clickedTeamPosition);
                    removeMatchesFromList(removedTeamId);
                } catch (Exception exception) {
                    // ignored
                }
                teamClicked = false;
                clickedTeamPosition = -1;
            }
        }
        // Returning from the score card always resyncs Bluetooth; the match list reloads only for
        // result code 10001.
        if (requestCode == 10001) {
            refreshBluetoothState();
            if (resultCode == 10001) {
                loadMyMatches();
            }
        }
        Logger.errorLong(tag, "onActivityResult:============");
        if (requestCode == 201) {
            if (bluetoothSupported && bluetoothService != null && bluetoothListener != null) {
                bluetoothService.setBluetoothCallback(bluetoothListener);
                bluetoothService.readBattery();
            }
            // The device list returns its connection state and device in the extras; the label
            // update follows the same rules as the DeviceItem handler.
            connected = data.getBooleanExtra("isConnect", false);
            if (connected) {
                BluetoothInformation device = (BluetoothInformation) data.getSerializableExtra("connect");
                deviceNameView.setTextColor(getResources().getColor(R.color.color_device_name_connected));
                if (device != null && device.aliasName != null) {
                    bluetoothInfo = device;
                    deviceNameView.setText(device.aliasName);
                    if (requestCode == 1 && bluetoothService != null) {
                        bluetoothService.readDeviceInfo();
                    }
                    return;
                }
                deviceNameView.setText(bluetoothInfo.aliasName);
            } else {
                deviceNameView.setText(R.string.text_no_device_connected);
                deviceNameView.setTextColor(getResources().getColor(R.color.color_device_name_disconnected));
            }
        } else if (requestCode == 1413) {
            if (resultCode == Activity.RESULT_OK) {
                openBluetoothPage();
            }
        } else if (requestCode == 16 && resultCode == 1515) {
            int type = data.getIntExtra("type", 0);
            refreshBluetoothState();
            // Type 1 stores the new version and channel codes on the service so the next report of
            // them triggers no repeat prompt; type 2 shows the failure dialog.
            if (type == 1) {
                if (bluetoothService != null && otaResult != null) {
                    OadVersionBean version = otaResult.Version;
                    bluetoothService.versionCode = version.VersionCode;
                    bluetoothService.channelCode = version.ChannelCode;
                }
            } else if (type == 2) {
                showUpgradeError();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_image: {
                // advert
                MessageFetcher logAction = ActionRegistry.getEventLogAction();
                logAction.getMessage(activity, null, "2011.11");
                if (!CommonUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showToastText(activity, getResources().getString(R.string.toast_network_unavailable));
                } else {
                    if (advertBean != null) {
                        if (!TextUtils.isEmpty(advertBean.ADUrl)) {
                            Uri uri = Uri.parse(advertBean.ADUrl);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                }
                break;
            }

            case R.id.match_menu_layout: {
                // expand or collapse the match list
                if (toggleState == collapsedMode) {
                    matchListMode = expandedMode;
                    matchArrowView.setImageResource(R.drawable.team_down_arrow);
                } else {
                    matchListMode = collapsedMode;
                    matchArrowView.setImageResource(R.drawable.team_top_arrow);
                }
                // The increment followed by modulo 2 keeps toggleState at 0 or 1: 0 becomes 1, and
                // 1 becomes 2, which becomes 0.
                toggleState++;
                toggleState %= 2;
                showMatchList(matchListMode);
                break;
            }

            case R.id.join_team_layout: {
                // join team(activity)
                MessageFetcher logAction = ActionRegistry.getEventLogAction();
                logAction.getMessage(getActivity(), null, "2011.03");
                if (!CommonUtils.isQuickClick()) {
                    Intent intent = new Intent(getActivity(), TeamJoinTeamA.class);
                    startActivity(intent);
                }
                break;
            }

            case R.id.create_team_layout: {
                // create team, after login when not logged in
                MessageFetcher logAction = ActionRegistry.getEventLogAction();
                logAction.getMessage(getActivity(), null, "2011.02");
                if (!CommonUtils.isQuickClick()) {
                    // When the player is not logged in, the home tab is asked to refresh and the
                    // action is recorded; refreshAndHandlePending resumes it after login.
                    if (hasLoginInfo()) {
                        Intent intent;
                        intent = new Intent(getActivity(), TeamCreateTeamA.class);
                        startActivityForResult(intent, 456);
                    } else {
                        HomeA.sendTabRefreshMessage();
                        pendingAction = 0;
                    }
                }
                break;
            }

            case R.id.team_menu_layout: {
                // expand or collapse the team list
                if (toggleState == collapsedMode) {
                    teamListMode = expandedMode;
                    teamArrowView.setImageResource(R.drawable.team_down_arrow);
                } else {
                    teamListMode = collapsedMode;
                    teamArrowView.setImageResource(R.drawable.team_top_arrow);
                }
                toggleState++;
                toggleState %= 2;
                showTeamList(teamListMode);
                break;
            }

            case R.id.bluetooth_layout: {
                // bluetooth
                MessageFetcher logAction = ActionRegistry.getEventLogAction();
                logAction.getMessage(activity, null, "2011.10");
                openBluetoothPage();
                break;
            }

            case R.id.confirm_layout: {
                upgradeDialog.dismiss();

                // The tag set by the last show*Dialog call decides the action: "upgrade" and
                // "retry" start the firmware download behind a progress dialog.
                String type = (String) confirmLayout.getTag();
                if ("upgrade".equals(type) || "retry".equals(type)) {
                    if (otaResult != null) {
                        loadingDialog = new LoadingDialog(getActivity());
                        loadingDialog.setMessageResId(R.string.message_downloading_firmware);
                        loadingDialog.show();
                        downloadFirmware(otaResult.Version.DownloadUrl, otaResult.Version.Updatetime + ".bin");
                    }
                }
                break;
            }

            case R.id.cancel_layout: {
                upgradeDialog.dismiss();

                // Only the "no_upgrade" tag leads to a follow-up notice; the "error_cancel" and
                // "path" tags just close the dialog.
                String type = (String) cancelLayout.getTag();
                if ("no_upgrade".equals(type)) {
                    showNoUpgradeDialog();
                }
                break;
            }

            case R.id.create_match_layout: {
                // create match(activity)
                MessageFetcher logAction = ActionRegistry.getEventLogAction();
                logAction.getMessage(getActivity(), null, "2011.04");
                if (!CommonUtils.isQuickClick()) {
                    if (hasLoginInfo()) {
                        // Creating a match needs the player to lead at least one team in myTeams;
                        // otherwise the leader notice opens.
                        if (isPlayerTeamLeader(myTeams)) {
                            Intent intent = new Intent(getActivity(), TeamCreateMatchA.class);
                            intent.putExtra("playerId", mPlayer.Id);
                            startActivityForResult(intent, 789);
                        } else {
                            showLeaderDialog();
                        }
                    } else {
                        HomeA.sendTabRefreshMessage();
                        pendingAction = 1;
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Binds the device label, the Bluetooth row and the advert image, and wires their clicks to
     * this fragment.
     */
    public final void initTopViews(View rootView) {
        // bluetooth state and advert
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name_view);
        bluetoothLayout = (RelativeLayout) rootView.findViewById(R.id.bluetooth_layout);
        adImage = (ImageView) rootView.findViewById(R.id.ad_image);
        bluetoothLayout.setOnClickListener(this);
        adImage.setOnClickListener(this);

        // ota
        initUpgradeDialog();
    }

    /**
     * Hides the team menu, then adds the empty view only when no view with its id is under the
     * list's parent, because adding a view that already has a parent throws.
     */
    public final void showTeamEmptyView() {
        teamMenuLayout.setVisibility(View.GONE);
        if (((ViewGroup) teamListView.getParent()).findViewById(R.id.team_m_team_f_view_2) == null) {
            ((ViewGroup) teamListView.getParent()).addView(teamEmptyView);
        }
    }

    public final void showMatchEmptyView() {
        // Looks up the empty view by id so it is never added a second time.
        View emptyView = ((ViewGroup) matchListView.getParent()).findViewById(R.id.team_m_team_f_view);
        if (emptyView == null) {
            ((ViewGroup) matchListView.getParent()).addView(matchEmptyView);
        }
    }

    /**
     * removeView does nothing when the view is not attached, so this is called before every
     * adapter update.
     */
    public final void removeTeamEmptyView() {
        teamMenuLayout.setVisibility(View.VISIBLE);
        ((ViewGroup) teamListView.getParent()).removeView(teamEmptyView);
    }

    public final void removeMatchEmptyView() {
        ((ViewGroup) matchListView.getParent()).removeView(matchEmptyView);
    }

    /**
     * Switches the dialog to its failure state. The "retry" tag makes confirm download again, and
     * "error_cancel" makes cancel only close it.
     */
    public final void showUpgradeError() {
        errorIcon.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        messageView.setText(R.string.text_firmware_upgrade_failed);
        detailView.setText(R.string.text_charge_device_and_retry);

        cancelLayout.setTag("error_cancel");
        confirmButton.setText(R.string.text_confirm);
        confirmLayout.setTag("retry");
        actionView.setText(R.string.text_retry);

        errorDivider.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.VISIBLE);
        upgradeDialog.show();
    }

    /**
     * Switches the dialog to its prompt state with the device alias in the title when one is
     * known. The "upgrade" tag starts the download, and "no_upgrade" leads to the later-upgrade
     * notice.
     */
    public final void showUpgradeDialog() {
        errorIcon.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        if (bluetoothInfo != null) {
            titleView.setText(getResources().getString(R.string.text_your_device) + bluetoothInfo.aliasName + getResources().getString(R.string.text_new_firmware_available));
        } else {
            titleView.setText(getResources().getString(R.string.text_your_device) + getResources().getString(R.string.text_new_firmware_available));
        }
        messageView.setText(R.string.text_upgrade_firmware_prompt);
        detailView.setText(R.string.text_keep_device_on_during_upgrade);
        cancelLayout.setTag("no_upgrade");
        confirmButton.setText(R.string.text_not_upgrade_now);
        actionView.setText(R.string.text_upgrade_now);
        confirmLayout.setTag("upgrade");
        errorDivider.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.VISIBLE);
        cancelLayout.setBackgroundResource(R.drawable.button_left_bottom_selector);
        upgradeDialog.show();
    }

    /**
     * The later-upgrade notice hides the confirm button and divider, so the cancel button spans
     * the bottom alone.
     */
    public final void showNoUpgradeDialog() {
        errorIcon.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.text_upgrade_tip_title);
        messageView.setText(R.string.text_upgrade_firmware_later);
        detailView.setText(R.string.text_upgrade_from_smart_device_page);
        cancelLayout.setTag("path");
        confirmButton.setText(R.string.text_upgrade_got_it);
        errorDivider.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        cancelLayout.setBackgroundResource(R.drawable.button_left_right_bottom_selector);
        upgradeDialog.show();
    }

    /**
     * Inflates the shared dialog layout, keeps its views in fields, and builds the dialog once.
     * setCancelable(false) means only the two buttons close it.
     */
    public final void initUpgradeDialog() {
        View upgradeView = getActivity().getLayoutInflater().inflate(R.layout.fragment_team_m_team_f_4, null);

        titleView = (TextView) upgradeView.findViewById(R.id.title_view_2);
        confirmButton = (TextView) upgradeView.findViewById(R.id.confirm_button);
        actionView = (TextView) upgradeView.findViewById(R.id.action_view);
        messageView = (TextView) upgradeView.findViewById(R.id.message_view);
        detailView = (TextView) upgradeView.findViewById(R.id.detail_view);

        confirmLayout = (RelativeLayout) upgradeView.findViewById(R.id.confirm_layout);
        cancelLayout = (RelativeLayout) upgradeView.findViewById(R.id.cancel_layout);

        errorIcon = (ImageView) upgradeView.findViewById(R.id.error_icon);
        errorDivider = upgradeView.findViewById(R.id.error_divider);

        agreeCheckBox = (CheckBox) upgradeView.findViewById(R.id.checkBox);

        upgradeDialog = DialogFactory.createDialog(getActivity(), upgradeView, 17, 0.8, 0.0);
        upgradeDialog.setCancelable(false);

        cancelLayout.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
    }

    /**
     * True when any listed team has the player as leader; false for a null player, a null list or
     * an empty list.
     */
    public final boolean isPlayerTeamLeader(List<TeamMyTeamBean> teamMyTeamBeen) {
        if (mPlayer == null || teamMyTeamBeen == null)
            return false;
        for (TeamMyTeamBean teamMyTeamBean : teamMyTeamBeen) {
            if (mPlayer.Id.equals(teamMyTeamBean.TeamLeaderId))
                return true;
        }
        return false;
    }

    /**
     * True when the player's id appears in the member list; loadTeamInfo uses it to drop teams the
     * player has left.
     */
    public final boolean isPlayerMember(List<MemberListMessageBean> memberListBeens) {
        if (mPlayer == null || memberListBeens == null)
            return false;

        for (MemberListMessageBean memberListBean : memberListBeens) {
            if (mPlayer.Id.equals(memberListBean.PlayerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The player counts as logged in when it exists and has a non-empty Mobile or a non-empty
     * UnionId. With Mobile "" and UnionId null the result is false.
     */
    public final boolean hasLoginInfo() {
        return !(mPlayer == null || ((mPlayer.Mobile == null || mPlayer.Mobile.equals("")) && TextUtils.isEmpty(mPlayer.UnionId)));
    }

    public final void showLeaderDialog() {
        startActivity(new Intent(getActivity(), TeamIsLearderDialog.class));
    }

    /**
     * Parses the cached response. Null URLs become empty strings, so the click handler's
     * TextUtils.isEmpty check skips opening a link, and the image falls back to the placeholder.
     */
    public final void showAdvert(String row) {
        Gson gson = new Gson();
        advertBean = gson.fromJson(row, PlayBallAdvertBean.class);

        if (advertBean == null) {
            return;
        }

        if (advertBean.PicUrl == null) {
            advertBean.PicUrl = "";
        }
        if (advertBean.ADUrl == null) {
            advertBean.ADUrl = "";
        }
        Glide.with(activity).load(advertBean.PicUrl).placeholder(R.drawable.nfc_ad_normal).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().into(adImage);
    }

    /**
     * Restores the cached match list, merges in a one-off recent match, and writes the merged list
     * back so it stays in the cache.
     */
    public final void loadCachedMatches() {
        ResultMyMatchList resultMyMatchList = (ResultMyMatchList) mVooCache.getAsObject(mPlayer.Id + ResultMyMatchList.class.getSimpleName());
        if (resultMyMatchList != null) {
            myMatches = resultMyMatchList.MatchList;
            restoreCachedMatch();
            VooCache.get(getActivity()).put(mPlayer.Id + ResultMyMatchList.class.getSimpleName(), resultMyMatchList);
        }
    }

    /**
     * Restores the cached team list and merges in a one-off recent team; unlike matches, the
     * merged list is not written back here.
     */
    public final void loadCachedTeams() {
        ResultMyTeamList resultMyTeamList = (ResultMyTeamList) mVooCache.getAsObject(mPlayer.Id + ResultMyTeamList.class.getSimpleName());
        if (resultMyTeamList != null) {
            myTeams = resultMyTeamList.TeamList;
            restoreCachedTeam();
        }
    }

    /**
     * A single recent match stored apart from the list is put at index 0, then its cache entry is
     * deleted so it merges only once.
     */
    public final void restoreCachedMatch() {
        TeamMyMatchBean recentMatch = (TeamMyMatchBean) mVooCache.getAsObject(mPlayer.Id + TeamMyMatchBean.class.getSimpleName());
        if (recentMatch != null) {
            myMatches.add(0, recentMatch);
            mVooCache.remove(mPlayer.Id + TeamMyMatchBean.class.getSimpleName());
        }
    }

    /**
     * Same one-time merge as restoreCachedMatch, using the team key.
     */
    public final void restoreCachedTeam() {
        TeamMyTeamBean recentTeam = (TeamMyTeamBean) mVooCache.getAsObject(mPlayer.Id + TeamMyTeamBean.class.getSimpleName());
        if (recentTeam != null) {
            myTeams.add(0, recentTeam);
            mVooCache.remove(mPlayer.Id + TeamMyTeamBean.class.getSimpleName());
        }
    }

    // loads the team info and opens the team page if the player is still a member
    public final void loadTeamInfo(final int position) {
        // The loading dialog closes before the response is handled. "ERR.21" or a member list
        // without the player removes the row at the clicked position and stops.
        loadProgressDialog(R.string.text_loading);
        MessageFetcher action = ActionRegistry.getTeamInfoAction();
        action.getMessage(getActivity(), new LoadingOverListener() {
            @Override
            public void loadingOver(Object object) {
                dismessDialog();
                String response = (String) object;
                ResultTeamInfo teamInfo = null;
                if (response != null) {
                    if ("ERR.21".equals(response)) {
                        ToastUtils.showToastText(getActivity(), getResources().getString(R.string.toast_team_no_longer_exists));
                        myTeams.remove(position);
                        showTeamList(teamListMode);
                        return;
                    }
                    // The raw response is cached under "TEAM_MAIN" + team id + player id before
                    // parsing.
                    VooCache.get(getActivity()).put("TEAM_MAIN" + myTeams.get(position).TeamId + mPlayer.Id, response);
                    Gson gson = new Gson();

                    // --- team info
                    teamInfo = gson.fromJson(response, ResultTeamInfo.class);
                    if (!isPlayerMember(teamInfo.MemberList)) {
                        // not team member
                        ToastUtils.showToastText(getActivity(), getResources().getString(R.string.toast_no_longer_in_team));
                        myTeams.remove(position);
                        showTeamList(teamListMode);
                        return;
                    }
                }
                // A null response skips the checks and opens the team page with null team info.
                // Request code 64 lets a later 64/65 result remove the team.
                Intent intent = new Intent(getActivity(), TeamMTeamA.class);
                intent.putExtra("teamid", myTeams.get(position).TeamId);
                intent.putExtra("MAIN_TEAM", teamInfo);
                TeamMTeamF.this.startActivityForResult(intent, 64);
            }
        }, myTeams.get(position).TeamId);
    }

    /**
     * Copies the match row into the fields getMatchInfo sends. An InBranchId of "0" is stored as
     * an empty string.
     */
    public final void selectMatch(int position) {
        teamId = myMatches.get(position).TeamId;
        courseId = myMatches.get(position).CourseId;
        matchId = myMatches.get(position).MatchId;
        courseName = myMatches.get(position).CourseName;
        outBranchId = myMatches.get(position).OutBranchId;
        if (!"0".equals(myMatches.get(position).InBranchId)) {
            inBranchId = myMatches.get(position).InBranchId;
        } else {
            inBranchId = "";
        }
        // recordType is copied as well; it is read when getMatchInfo builds the intent.
        recordType = myMatches.get(position).RecordType;
    }

    /**
     * TextUtils.equals tolerates null ids. Only the first match with that id is removed, then the
     * list is redrawn and cached.
     */
    private void removeMatchFromList(String matchId) {
        if (myMatches == null)
            return;
        for (int i = 0; i < myMatches.size(); i++) {
            if (TextUtils.equals(myMatches.get(i).MatchId, matchId)) {
                myMatches.remove(i);
                break;
            }
        }
        showMatchList(matchListMode);
        ResultMyMatchList resultMyMatchList = new ResultMyMatchList();
        resultMyMatchList.MatchList = myMatches;
        VooCache.get(getActivity()).put(mPlayer.Id + ResultMyMatchList.class.getSimpleName(), resultMyMatchList);
    }

    // --- remove matches when leaving teams
    public final void removeMatchesFromList(String teamId) {
        // Matching items are collected first and removed in a second pass, so removal never shifts
        // the loop index. With matches for teams A, B, A and team A removed, only B remains.
        if (myMatches != null) {
            int position;
            List<TeamMyMatchBean> matchBeen = new ArrayList<TeamMyMatchBean>();
            for (int i = 0; i < myMatches.size(); ++i) {
                TeamMyMatchBean myMatch = myMatches.get(i);
                if (myMatch.TeamId.equals(teamId)) {
                    matchBeen.add(myMatch);
                }
            }

            for (position = 0; position < matchBeen.size(); ++position) {
                myMatches.remove(matchBeen.get(position));
            }
            // The list is redrawn, then saved under the same key loadCachedMatches reads.
            showMatchList(matchListMode);

            ResultMyMatchList resultMyMatchList = new ResultMyMatchList();
            resultMyMatchList.MatchList = myMatches;
            VooCache.get(getActivity()).put(mPlayer.Id + ResultMyMatchList.class.getSimpleName(), resultMyMatchList);
        }
    }
}
