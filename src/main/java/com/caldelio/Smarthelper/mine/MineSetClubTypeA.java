/*
 * Screen that lists the player's clubs and manages the Bluetooth tag device and its firmware
 * upgrades. The club list is fetched per player; it falls back to a cached copy when the fetch
 * returns nothing. A bound BluetoothLEService holds the live connection and reports events to an
 * inner callback. When both the channel code and the version code have been received from the
 * device, the screen asks the server for a firmware update. If one exists, it downloads the file
 * and opens the upgrade screen. Sub-screens are launched with request codes, and onActivityResult
 * routes their results back into the connection state and the UI.
 */
package com.caldelio.Smarthelper.mine;

import adapter.ClubListAdapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.mine.bean.ClubsSetList;
import com.caldelio.Smarthelper.mine.bean.ResultClubSizeList;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.Smarthelper.playball.bluetooth.bean.OADResult;
import com.caldelio.Smarthelper.playball.bluetooth.ota.OtaFwUpgradeA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.account.PlayerStore;
import app.util.ActionRegistry;
import app.ble.BluetoothCallback;
import app.ble.BluetoothCallbackAdapter;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 设置球杆类型
 */
public class MineSetClubTypeA extends BaseA {
    private static final String TAG = MineSetClubTypeA.class.getSimpleName();

    /**
     * Shows the connected device's alias name; it is cleared when there is no connection.
     */
    private TextView deviceNameText; // 连接设备名
    private TextView stateText;// 连接状态
    private TextView statusText;// 链接状态
    private TextView upgradeHintText;

    /**
     * The dialog* views all belong to one inflated layout held by upgradeDialog, which is reused
     * for both the "upgrade available" and the "upgrade failed" prompts.
     */
    private ImageView dialogIcon;
    private TextView dialogTitleText;
    private TextView dialogMessageText;
    private TextView dialogButtonText;
    private RelativeLayout dialogCancelLayout;
    private RelativeLayout dialogUpgradeLayout;
    private TextView dialogLeftText;
    private TextView dialogRightText;

    private RelativeLayout nfcNameLayout;// 设置显示名
    private RelativeLayout emptyLayout;
    private ListView clubListView;// 球杆列表
    private RelativeLayout updateLayout;
    private RelativeLayout connectLayout;
    private ImageView connectedIcon;
    private ImageView upgradeIcon;

    /**
     * Set true only when the device reports the BLE feature and a Bluetooth adapter exists; it
     * gates binding, unbinding and opening the connect screen.
     */
    private boolean bluetoothSupported;
    /**
     * Connection flag reported by the device list screen and the BLE callbacks; renaming needs it
     * to be true together with connectedDevice.
     */
    private boolean connected;

    private Player player;
    private ClubListAdapter clubAdapter;
    private List<ClubsSetList> clubsSetList;
    private VooCache cache;
    private BluetoothAdapter bluetoothAdapter;

    private LoadingDialog progressDialog;
    /**
     * Alternating counter used by retryOadCheck, so that only every second repeated code triggers
     * a new update check.
     */
    private int clickCount;

    // OAD 升级
    private BluetoothLEService bleService;
    /**
     * Last server answer describing an available firmware; its download URL and Updatetime drive
     * both the download file name and the upgrade screen.
     */
    private OADResult oadResult;
    /**
     * Callback instance created once the service connects; it is re-registered on the service
     * whenever this screen regains control, so events reach this screen again.
     */
    private BluetoothCallback bleListener;
    /**
     * Created once in initDialogViews; the show methods only rewrite its texts and visibility
     * before showing it.
     */
    private Dialog upgradeDialog;

    // 记录上次连接的设备
    private BluetoothInformation connectedDevice;
    /**
     * Makes sure readDeviceInfo runs only once per screen instance, whichever of
     * refreshConnectionState or onDeviceFound sees the connection first.
     */
    private boolean firstConnect = true;

    /**
     * Both message kinds are sent from code on this screen: 1 right after the service binds, and 2
     * once the firmware file is available on disk.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Once the service is ready, the screen syncs with the service's current
                // connection. If the service has no device but one was cached from before, it
                // reconnects to that address. If Bluetooth is off, it shows the disconnected state
                // instead.
                case 1:
                    if (bluetoothAdapter.isEnabled()) {
                        refreshConnectionState();
                        if (null == bleService.deviceInfo && null != connectedDevice && null != connectedDevice.devAddress)
                            bleService.connect2(connectedDevice.devAddress);
                    } else {
                        updateConnectedUi(false);
                    }

                    break;
                // The firmware file exists at this point, so the progress dialog is closed before
                // the upgrade screen starts.
                case 2:
                    dismissProgressDialog2();
                    startOtaActivity();
                    break;

                default:
                    break;
            }
        }

    };
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Takes the service from the local binder, installs a fresh callback, and then posts
        // message 1 so the UI and reconnection logic run through the handler.
        public void onServiceConnected(ComponentName className, IBinder service) {
            bleService = ((BluetoothLEService.LocalBinder) service).getService();
            if (!bleService.initialize()) {
                Logger.errorLong(TAG, "Unable to initialize Bluetooth");
            }
            if (null == bleService)
                return;
            bleListener = new BleConnectionHandler();

            bleService.setBluetoothCallback(bleListener);
            messageHandler.sendEmptyMessage(1);
        }

        public void onServiceDisconnected(ComponentName className) {
            bleService = null;
        }
    };

    /**
     * Maps a club code such as "3W" or "S(56-60°)" to its localized name; any code not listed
     * returns an empty string. The argument must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    public static String getClubTypeName(String clubType) {
        String typeName = "";
        switch (clubType) {
            case "D":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_driver);
                break;
            case "3W":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_fairway_wood_3);
                break;
            case "4W":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_fairway_wood_4);
                break;
            case "5W":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_fairway_wood_5);
                break;
            case "7W":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_fairway_wood_7);
                break;
            case "3I":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_iron_3);
                break;
            case "4I":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_iron_4);
                break;
            case "5I":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_iron_5);
                break;
            case "6I":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_iron_6);
                break;
            case "7I":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_iron_7);
                break;
            case "8I":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_iron_8);
                break;
            case "9I":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_iron_9);
                break;
            case "PAS58°":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_wedge_58);
                break;
            case "PAS60°":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_wedge_60);
                break;
            case "S(56-60°)":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_sand_wedge);
                break;
            case "P(46-48°)":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_pitching_wedge);
                break;
            case "PT":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_putter);
                break;
            case "3HY":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_hybrid_3);
                break;
            case "4HY":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_hybrid_4);
                break;
            case "5HY":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_hybrid_5);
                break;
            case "2HY":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_hybrid_2);
                break;
            case "A(50-54°)":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_gap_wedge);
                break;
            case "X":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_custom_x);
                break;
            case "Y":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_custom_y);
                break;
            case "Z":
                typeName = SmartHelperApplication.getInstance().getString(R.string.club_custom_z);
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * Maps a numeric club type string from "1" to "19" to its drawable; any other value keeps the
     * generic device picture. A null argument throws NullPointerException from the String switch.
     */
    public static int getClubIconRes(String clubType) {
        int resId = R.drawable.device_pic;
        switch (clubType) {
            case "1":
                resId = R.drawable.d;
                break;
            case "2":
                resId = R.drawable.sanw;
                break;
            case "3":
                resId = R.drawable.wuw;
                break;
            case "4":
                resId = R.drawable.sanhy;
                break;
            case "5":
                resId = R.drawable.wuhy;
                break;
            case "6":
                resId = R.drawable.sani;
                break;
            case "7":
                resId = R.drawable.sii;
                break;
            case "8":
                resId = R.drawable.wui;
                break;
            case "9":
                resId = R.drawable.liui;
                break;
            case "10":
                resId = R.drawable.qii;
                break;
            case "11":
                resId = R.drawable.bai;
                break;
            case "12":
                resId = R.drawable.jiui;
                break;
            case "13":
                resId = R.drawable.pw;
                break;
            case "14":
                resId = R.drawable.aw;
                break;
            case "15":
                resId = R.drawable.sw;
                break;
            case "16":
                resId = R.drawable.pt;
                break;
            case "17":
                resId = R.drawable.x;
                break;
            case "18":
                resId = R.drawable.y;
                break;
            case "19":
                resId = R.drawable.z;
                break;
        }
        return resId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_set_club_type_a);
        // initView must run first: it creates the cache that initBluetooth reads the last device
        // from.
        initView();
        initBluetooth();

        title(R.string.text_smart_device);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The service was only bound when Bluetooth support was detected. The catch keeps a
            // failed unbind from crashing the screen while it is being destroyed.
            if (bluetoothSupported) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the service has bound, bleService is still null, so this shows the disconnected
        // state until handler message 1 refreshes it.
        refreshConnectionState();
    }

    /**
     * 初始化蓝牙相关信息
     */
    private void initBluetooth() {
        // The device from the previous session may be absent, which leaves connectedDevice null
        // and skips the reconnect attempt in the handler.
        connectedDevice = (BluetoothInformation) cache.getAsObject("device_bluetooth");
        // 硬件支持判断
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetoothSupported = false;
        } else {
            bluetoothSupported = true;
            // 蓝牙服务相关信息
            bindBleService();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The cache and player are loaded before initClubList, because setListView needs both for
        // the player Id and the cache keys.
        cache = VooCache.get(this);
        player = PlayerStore.loadFrom(cache);
        initClubList();
        connectLayout = findViewById(R.id.connect_layout);
        updateLayout = findViewById(R.id.update_layout);
        statusText = findViewById(R.id.top_title_text);
        stateText = findViewById(R.id.connect_state);
        upgradeHintText = findViewById(R.id.tv_upgrade_hint);
        deviceNameText = findViewById(R.id.device_name);
        connectedIcon = findViewById(R.id.icon_bluetooth);
        connectLayout.setOnClickListener(this);
        initDialogViews();
    }

    /**
     * The dialog's confirm and cancel layouts send their clicks to this screen's onClick, where
     * they are matched by the ids confirm_layout and cancel_layout.
     */
    private void initDialogViews() {
        upgradeIcon = findViewById(R.id.icon);

        View inflate = getLayoutInflater().inflate(R.layout.fragment_team_m_team_f_4, null);
        dialogTitleText = inflate.findViewById(R.id.title_view_2);
        dialogLeftText = inflate.findViewById(R.id.confirm_button);
        dialogRightText = inflate.findViewById(R.id.action_view);
        dialogIcon = inflate.findViewById(R.id.error_icon);
        dialogMessageText = inflate.findViewById(R.id.message_view);
        dialogButtonText = inflate.findViewById(R.id.detail_view);
        dialogUpgradeLayout = inflate.findViewById(R.id.confirm_layout);
        dialogCancelLayout = inflate.findViewById(R.id.cancel_layout);
        upgradeDialog = DialogFactory.createDialog(MineSetClubTypeA.this, inflate, Gravity.CENTER, 0.8, 0);
        dialogCancelLayout.setOnClickListener(this);
        dialogUpgradeLayout.setOnClickListener(this);
    }

    /**
     * 初始化球杆列表
     */
    private void initClubList() {
        emptyLayout = findViewById(R.id.empty_layout);
        nfcNameLayout = findViewById(R.id.nfc_name_layout);
        clubListView = findViewById(R.id.listView);
        // With the empty view set, the empty layout appears while no adapter or an empty list is
        // set. Tapping it calls setListView again.
        clubListView.setEmptyView(emptyLayout);
        nfcNameLayout.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
        clubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionRegistry.getEventLogAction().getMessage(MineSetClubTypeA.this, null, "2006.9.2");
                Intent intent = new Intent(MineSetClubTypeA.this, MineClubTypeA.class);
                // The position indexes clubsSetList, which is the same list handed to the adapter,
                // so the row and the data stay aligned.
                intent.putExtra("nfc_id", clubsSetList.get(position).NfcId);
                intent.putExtra("select_club", clubsSetList.get(position).ClubsName);
                // The result comes back under 1010, and the list is then reloaded to show the
                // newly chosen club type.
                startActivityForResult(intent, 1010);
            }
        });
        setListView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1010) {
            setListView();
        } else if (requestCode == 1) {// 再次连接蓝牙
            if (bluetoothSupported) {
                if (bleService != null && bleListener != null)
                    bleService.setBluetoothCallback(bleListener);
            }
            if (null == data) {
                return;
            }
            connected = data.getBooleanExtra("isConnect", false);
            if (connected) {
                BluetoothInformation temp = (BluetoothInformation) data.getSerializableExtra("connect");
                if (temp != null) {
                    // The address comparison decides whether to read device info again. For
                    // example, reconnecting to the same address skips the read, while a new
                    // address or no previous device triggers it.
                    BluetoothInformation previousDevice = connectedDevice;
                    connectedDevice = temp;
                    updateConnectedUi(true);
                    // 设备相同不重复读取
                    if (previousDevice == null || !temp.devAddress.equals(previousDevice.devAddress)) {
                        readDeviceInfo();
                    }
                }
            } else {
                updateConnectedUi(false);
            }
        } else if (1313 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                startConnectBLE();
            }
        } else if (requestCode == 15 && resultCode == 1515) {// OAD 升级结果
            int type = data.getIntExtra("type", 0);
            if (type == 2) {// 失败
                showUpgradeError();
            } else if (type == 1) {// 成功
                upgradeIcon.setVisibility(View.GONE);
                upgradeHintText.setVisibility(View.VISIBLE);
                updateLayout.setBackgroundResource(R.drawable.shape_round_gray_bg);
                updateLayout.setOnClickListener(null);

                if (null != bleService && null != oadResult) {
                    bleService.versionCode = oadResult.Version.VersionCode;
                    bleService.channelCode = oadResult.Version.ChannelCode;
                }
            }
        } else if (requestCode == 1111 && resultCode == 1111) {
            if (null != bleService && null != bleService.deviceInfo) {
                bleService.deviceInfo.aliasName = data.getStringExtra("newName");
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.empty_layout:
                setListView();
                break;
            case R.id.connect_layout:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.9.1");
                startConnectBLE();
                break;
            case R.id.nfc_name_layout://工牌名称
                // Renaming needs a known device that is currently connected; otherwise the tap
                // does nothing.
                if (connectedDevice != null && connected) {
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2006.9.5");
                    Intent intent = new Intent(MineSetClubTypeA.this, NfcSetClubNameA.class);
                    intent.putExtra("NfcNo", connectedDevice.devName);
                    intent.putExtra("NfcAlias", connectedDevice.aliasName);
                    startActivityForResult(intent, 1111);
                }
                break;
            // Starting from the row and confirming in the dialog both lead to the same download.
            // The progress dialog shows even when oadResult is null.
            case R.id.update_layout:
                // 开始下载升级资源
                loadDialog();
                upgradeIcon.setImageResource(R.drawable.grade_press);
                if (null != oadResult) {
                    downloadOadFile(oadResult.Version.DownloadUrl, oadResult.Version.Updatetime + ".bin");
                }
                break;
            case R.id.confirm_layout:
                dismissUpgradeDialog();
                loadDialog();
                if (null != oadResult) {
                    downloadOadFile(oadResult.Version.DownloadUrl, oadResult.Version.Updatetime + ".bin");
                }
                break;
            case R.id.cancel_layout:
                dismissUpgradeDialog();
                // Declining puts back the normal icon that was swapped to the pressed image when
                // the row was tapped.
                upgradeIcon.setImageResource(R.drawable.grade_nomal);
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the player's club list. A null or empty result falls back to the JSON cached under
     * "CLUB_SET_LIST" plus the player Id. If that cache is missing too, the current adapter stays
     * as it is.
     */
    private void setListView() {
        MessageFetcher action = ActionRegistry.getNfcClubsSetListAction();
        action.getMessage(this, new LoadingOverListener() {

            @Override
            public void loadingOver(Object msg) {
                clubsSetList = (List<ClubsSetList>) msg;

                // 列表为空时使用本地缓存
                if (clubsSetList == null || clubsSetList.size() < 1) {
                    String json = cache.getAsString("CLUB_SET_LIST" + player.Id);
                    if (json != null) {
                        Gson gson = new Gson();
                        ResultClubSizeList clubListResult = gson.fromJson(json, ResultClubSizeList.class);
                        clubsSetList = clubListResult.ClubsSetList;
                        clubAdapter = new ClubListAdapter(MineSetClubTypeA.this, clubsSetList);
                        clubListView.setAdapter(clubAdapter);

                    }
                    return;
                }
                // Builds an NfcId to "type_id" lookup; for example NfcId "A1" with ClubsType "3"
                // and ClubsId "42" stores "3_42". A repeated NfcId keeps the last entry.
                HashMap<String, String> map = new HashMap<>();
                for (int i = 0; i < clubsSetList.size(); i++) {
                    map.put(clubsSetList.get(i).NfcId,
                            clubsSetList.get(i).ClubsType + "_" + clubsSetList.get(i).ClubsId);
                }
                // Stored under the player Id followed by "CLUB_TYPE_STORAGE"; only a non-empty
                // server list rewrites this map.
                cache.put(player.Id + "CLUB_TYPE_STORAGE", map);

                clubAdapter = new ClubListAdapter(MineSetClubTypeA.this, clubsSetList);
                clubListView.setAdapter(clubAdapter);

            }

        }, player.Id);
    }

    /**
     * 读取蓝牙设备系统信息
     */
    private void readDeviceInfo() {
        // Runs off the UI thread because of the sleeps. It waits 300 ms before each of the two
        // characteristic reads, so the reads are issued one after another rather than together.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    bleService.readDeviceInfoCharacteristic("00002a28-0000-1000-8000-00805f9b34fb");
                    Thread.sleep(300);
                    bleService.readDeviceInfoCharacteristic("00002a27-0000-1000-8000-00805f9b34fb");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * 连接蓝牙设备
     */
    private void startConnectBLE() {
        if (!bluetoothSupported) {
            // 没有硬件，就不需要跳转到蓝牙连接列表界面
            ToastUtils.showToastResId(this, R.string.toast_bluetooth_not_supported);
            return;
        }
        // With Bluetooth on, the service's pending disconnect timeout is cancelled before opening
        // the device list. The list receives the current connected flag and the last known device,
        // and its result returns under request code 1.
        if (bluetoothAdapter.isEnabled()) {
            if (null != bleService)
                bleService.cancelDisconnectTimeout();
            Intent intent = new Intent(MineSetClubTypeA.this, PlayBallMBluetoothListA.class);
            intent.putExtra("isConnect", connected);
            if (connectedDevice != null)
                intent.putExtra("Device", connectedDevice);
            startActivityForResult(intent, 1);
        } else {
            // 调用系统的开启蓝牙对话框
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1313);
        }
    }


    /**
     * 蓝牙服务绑定
     */
    @TargetApi(18)
    private boolean bindBleService() {
        // Leaves bluetoothSupported false and binds nothing when the system returns no adapter;
        // otherwise it binds the service with BIND_AUTO_CREATE, and serviceConnection finishes the
        // setup.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 检查设备上是否支持蓝牙
        if (bluetoothAdapter == null) {
            bluetoothSupported = false;
            return true;
        } else {
            bluetoothSupported = true;
        }
        Intent gattServiceIntent = new Intent(this, BluetoothLEService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        return false;
    }

    /**
     * 判断是否已连接并更新UI
     */
    private void refreshConnectionState() {
        // The service's deviceInfo is the source of truth here: non-null means connected. Without
        // a bound service and listener, the screen always shows disconnected. The callback is
        // re-registered on every refresh while the service is bound.
        if (bluetoothSupported && null != bleService && null != bleListener) {
            BluetoothInformation temp = bleService.deviceInfo;
            if (null != temp) {
                connected = true;
                connectedDevice = temp;
                updateConnectedUi(true);
                if (firstConnect) {
                    readDeviceInfo();
                    firstConnect = false;
                }
            } else {
                updateConnectedUi(false);
            }
            bleService.setBluetoothCallback(bleListener);
        } else {
            updateConnectedUi(false);
        }
    }

    /**
     * Only changes the status views and leaves the connected field alone. When connected, it shows
     * connectedDevice's alias, or keeps the old name text if no device is known.
     */
    private void updateConnectedUi(boolean conn) {
        if (conn) {
            stateText.setText(R.string.text_device_connected);
            stateText.setTextColor(getResources().getColor(R.color.color_device_name_connected));
            if (null != connectedDevice)
                deviceNameText.setText(connectedDevice.aliasName);
            connectedIcon.setVisibility(View.VISIBLE);
        } else {
            stateText.setText(R.string.text_no_device_connected);
            stateText.setTextColor(Color.BLACK);
            deviceNameText.setText("");
            connectedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 蓝牙连接状态
     */
    public class BleConnectionHandler extends BluetoothCallbackAdapter {

        @Override
        public void onConnected() {
            Logger.errorLong(TAG, "onConnected:连接成功----");
        }

        @Override
        public void onDisconnected() {
            Logger.errorLong(TAG, "onDisconnected:断开");
            // The connection was lost, so the flag is cleared and the header text and the status
            // views are switched to the disconnected state.
            connected = false;
            statusText.setText(R.string.text_device_disconnected);
            updateConnectedUi(false);
        }

        @Override
        public void onDeviceFound(BluetoothInformation device) {
            // A found device stops the scan and becomes the connected device; device info is read
            // only on the first connection.
            connected = true;
            bleService.scanLeDevice(false);
            if (firstConnect) {
                readDeviceInfo();
                firstConnect = false;
            }

            connectedDevice = device;
            updateConnectedUi(true);
        }

        /**
         * An empty channelCode marks the first value received, and requestOadInfo(true) may then
         * show the update dialog. Later values replace the code and go through retryOadCheck,
         * which starts a silent check only on every second arrival.
         */
        @Override
        public void onData(String data) {
            if ("".equals(bleService.channelCode)) {
                bleService.channelCode = data;
                requestOadInfo(true);
            } else {
                bleService.channelCode = data;
                retryOadCheck();
            }
        }

        @Override
        public void onMessage(String message) {
            // Same rule as onData, but for versionCode. The dialog check needs both codes: if the
            // channel arrives first, its request does nothing until the version arrives and makes
            // its own request.
            if ("".equals(bleService.versionCode)) {
                bleService.versionCode = message;
                requestOadInfo(true);
            } else {
                bleService.versionCode = message;
                retryOadCheck();
            }

        }
    }

    /**
     * 获取OAD升级信息
     */
    private void requestOadInfo(final boolean showDialog) {
        // Asks the server only once both codes are non-empty. The query sends "5", the two codes
        // and the device id from CommonUtils.
        if (!"".equals(bleService.versionCode) && !"".equals(bleService.channelCode)) {
            MessageFetcher messageFetcher = ActionRegistry.getFirmwareVersionAction();

            messageFetcher.getMessage(this, new LoadingOverListener() {
                @Override
                public void loadingOver(Object msg) {
                    String result = (String) msg;
                    // A response containing "SUC.01" with a non-null VersionCode turns the upgrade
                    // row on and clickable. Any other response greys it out and removes the click
                    // listener. A success answer without a VersionCode leaves the row unchanged.
                    if (result.contains("SUC.01")) {
                        oadResult = new Gson().fromJson(result, OADResult.class);
                        if (null != oadResult.Version.VersionCode) {
                            if (showDialog)
                                showUpgradeAvailableView();

                            upgradeIcon.setVisibility(View.VISIBLE);
                            upgradeHintText.setVisibility(View.GONE);
                            upgradeIcon.setImageResource(R.drawable.grade_nomal);
                            updateLayout.setBackgroundResource(R.drawable.team_team_rl_selector);
                            updateLayout.setOnClickListener(MineSetClubTypeA.this);

                        }
                    } else {
                        upgradeIcon.setVisibility(View.GONE);
                        upgradeHintText.setVisibility(View.VISIBLE);
                        updateLayout.setBackgroundResource(R.drawable.shape_round_gray_bg);
                        updateLayout.setOnClickListener(null);
                    }
                }
            }, "5", bleService.versionCode, bleService.channelCode, CommonUtils.resetDeviceId(this));
        }
    }

    /**
     * 下载OAD文件
     */
    private void downloadOadFile(String url, String fileName) {
        HttpUtils utils = new HttpUtils();
        // The file lives in the app's external files directory and is named after the version's
        // Updatetime. An existing file with that name is reused without downloading, and control
        // goes straight to message 2.
        File file = new File(getExternalFilesDir(""), fileName);
        if (file.exists()) {
            messageHandler.sendEmptyMessage(2);
            return;
        }
        Logger.errorLong(TAG, "downloadOadFile:" + file.getName()
                + "--" + file.getAbsolutePath()
                + "--" + file.getPath());
        utils.download(
                url,
                file.getAbsolutePath(),
                true,
                new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed download only closes the progress dialog; the upgrade row stays
                        // enabled so it can be tapped again.
                        dismissProgressDialog2();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> response) {
                        messageHandler.sendEmptyMessage(2);
                    }
                });
    }

    /**
     * 第二次收到版本信息时才重新请求升级信息
     */
    private void retryOadCheck() {
        // Alternates between counting and firing. For example, the first repeat sets clickCount to
        // 1, and the second resets it to 0 and checks silently. onData and onMessage share this
        // counter.
        if (clickCount == 0) {
            clickCount++;
        } else {
            clickCount = 0;
            requestOadInfo(false);
        }
    }

    /**
     * 显示加载框
     */
    private void loadDialog() {
        // The loading dialog is created once and reused; each call resets its message before
        // showing it.
        if (null == progressDialog) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.setMessageResId(R.string.message_downloading_firmware);
        progressDialog.show();
    }


    /**
     * 关闭加载框
     */
    private void dismissProgressDialog2() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 显示升级对话框
     */
    private void showUpgradeAvailableView() {
        dialogIcon.setVisibility(View.GONE);
        dialogTitleText.setVisibility(View.VISIBLE);
        // The alias is added to the title only when a device is known; otherwise the two title
        // strings are joined directly.
        if (null != connectedDevice) {
            dialogTitleText.setText(getResources().getString(R.string.text_your_device) + connectedDevice.aliasName + getResources().getString(R.string.text_new_firmware_available));
        } else {
            dialogTitleText.setText(getResources().getString(R.string.text_your_device) + getResources().getString(R.string.text_new_firmware_available));
        }

        dialogMessageText.setText(R.string.text_upgrade_firmware_prompt);

        dialogButtonText.setText(R.string.text_keep_device_on_during_upgrade);
        dialogCancelLayout.setTag("no_upgrade");
        dialogLeftText.setText(R.string.text_not_upgrade_now);

        dialogRightText.setText(R.string.text_upgrade_now);
        dialogUpgradeLayout.setTag("upgrade");

        dialogUpgradeLayout.setVisibility(View.VISIBLE);
        upgradeDialog.show();
    }

    /**
     * 显示升级失败对话框
     */
    private void showUpgradeError() {
        // Hides the title and shows the error icon, so the same layout reads as a failure notice.
        // The retry button goes through confirm_layout and downloads again.
        dialogIcon.setVisibility(View.VISIBLE);
        dialogTitleText.setVisibility(View.INVISIBLE);

        dialogMessageText.setText(R.string.text_firmware_upgrade_failed);

        dialogButtonText.setText(R.string.text_charge_device_and_retry);
        dialogCancelLayout.setTag("error_cancel");
        dialogLeftText.setText(R.string.text_confirm);

        dialogUpgradeLayout.setTag("retry");
        dialogRightText.setText(R.string.text_retry);
        dialogUpgradeLayout.setVisibility(View.VISIBLE);
        upgradeDialog.show();
    }

    private void dismissUpgradeDialog() {
        if (null != upgradeDialog && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
    }

    /**
     * 开始OAD升级
     */
    public void startOtaActivity() {
        // The file name is built the same way as in downloadOadFile, so the upgrade screen finds
        // the downloaded file. Without an oadResult nothing is started, and the result returns
        // under request code 15.
        Intent intent = new Intent(this, OtaFwUpgradeA.class);
        intent.putExtra("isConnect", connected);
        if (null != oadResult) {
            intent.putExtra("fileName", oadResult.Version.Updatetime + ".bin");
            startActivityForResult(intent, 15);
        }
    }
}
