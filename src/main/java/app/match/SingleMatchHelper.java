/*
 * Coordinates one single-player round for a match screen: it builds a new scorecard round from the
 * host's course branches, caches it, and launches the scoring activity that fits the host's map
 * and scoring settings. When the host's scoring type is 1 and the phone has BLE, it also binds
 * BluetoothLEService, tracks the connected device, pushes the round's NfcId to it, and offers
 * firmware upgrades. A cached round flagged by "FromBadBooleanKey" is settled first, by upload or
 * device command, before a new round is prepared. Callbacks, dialogs and the Handler share this
 * class's mutable fields, all on the main thread.
 */
package app.match;

import android.annotation.TargetApi;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.mine.bean.ClubsSetList;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import com.caldelio.Smarthelper.playball.PlayballPersonalFairwayActivity;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.Smarthelper.playball.bluetooth.bean.OADResult;
import com.caldelio.Smarthelper.playball.bluetooth.ota.OtaFwUpgradeA;
import com.caldelio.Smarthelper.playball.track.UploadTrackScoreAction;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.match.MatchInfoA;
import com.caldelio.helper.play.card.RecordCardA;
import com.caldelio.helper.play.record.RecordMeasureA;

import app.geo.GeoTracker;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.ble.HexUtils;
import app.ble.BluetoothCallbackAdapter;
import app.ble.BluetoothCallback;
import app.ble.ScorecardBuilder;

import app.callback2.LoadingOverListener;

import app.api.CloseMatchRequest;
import app.api.RemoveMatchTask;

import app.scorecard3.ScoreCache;

import app.account.PlayerStore;

import app.util.ExitConfirmHelper;
import app.util.AppLogger;
import app.util.ActionRegistry;

/**
 * The host must forward onActivityResult and call release when it is done; startSingleMatch is the
 * entry point that starts a round.
 */
public class SingleMatchHelper {

    private final Activity activity;
    private final MatchView host;

    /**
     * Preference file "modifyFileName" holds the flags this class reads and writes:
     * FromBadBooleanKey, booleanKey, nfcId, courseName_continue and unfinished_matches_changed.
     */
    private SharedPreferences prefs;
    private Player player;

    private String datePattern = "yyyy-MM-dd";
    private Intent launchIntent;

    /**
     * Stays null until onServiceConnected runs, and is null again after the service disconnects.
     */
    private BluetoothLEService bleService;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothCallback bleListener;

    private VooCache cache;

    /**
     * The last known device: set from scan results, service state or the device-list activity, and
     * reused for reconnects and intent extras.
     */
    private BluetoothInformation connectedDevice;
    /**
     * Parsed firmware-version reply; the download URL, file name and version codes are all read
     * from it.
     */
    private OADResult oadResult;
    private boolean scanning;
    private boolean bleSupported;
    private boolean bleConnected;
    /**
     * When true, the device's status-6 callback uploads the cached round instead of sending the
     * new NfcId.
     */
    private boolean fromBadRound;
    private boolean busy = false;

    /**
     * The round built by the latest createRoundMatch; startRound and sendNfc read its NfcId and
     * branch ids.
     */
    private RoundMatch roundMatch;
    private NearCourse nearCourse;
    private String badRoundKey;
    /**
     * Counts device status-1 callbacks after resetBadRound sends its command; resetBadRound sets
     * it back to 0.
     */
    private int retryCount;
    private int mapType = -1;
    private int defaultMapType = -1;
    /**
     * Scratch list used only inside createRoundMatch and cleared at its end.
     */
    private List<Hole> holeList = new ArrayList<Hole>();
    private Dialog upgradeDialog;
    private Dialog tipDialog;
    private TextView setTitleText;
    private TextView actionView;
    private TextView setTipText;
    private TextView messageView;
    private TextView hintView;
    private RelativeLayout upgradeButton;
    private RelativeLayout cancelButton;
    private ImageView statusIcon;
    private View divider;
    private CheckBox autoConnectBox;
    /**
     * Taken from the host at construction and read again in prepareRound when the course has a
     * map; 0, 1 and other values pick different scoring activities.
     */
    private int scoringType;

    /**
     * BLE is set up only for scoring type 1, so for other types bleSupported stays false and every
     * Bluetooth path is skipped.
     */
    public SingleMatchHelper(MatchView host) {
        this.host = host;
        this.activity = host.getHostActivity();
        this.prefs = activity.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
        this.scoringType = host.getScoringType();
        this.cache = VooCache.get(activity);
        this.player = PlayerStore.loadFrom(cache);
        if (scoringType == 1) {
            initBle();
        }
    }

    private TextView deviceNameView;

    /**
     * Message 1 follows a service bind, message 2 means the firmware file is on disk, and message
     * 11 follows the end of an upload and starts the next round.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The static flag on the service class is set before any reconnect attempt.
                    BluetoothLEService.connectStatus = 1;
                    if (bluetoothAdapter.isEnabled()) {
                        // With Bluetooth on, it first reads the service's own device state; it
                        // only reconnects by address when the service reports no device.
                        syncBleState();
                        if (!bleConnected && connectedDevice != null && connectedDevice.devAddress != null) {
                            bleService.connect2(connectedDevice.devAddress);
                        }
                    } else if (connectedDevice != null && connectedDevice.devAddress != null) {
                        // With Bluetooth off, it only hands the address to the service, so it can
                        // be used once the radio is back.
                        bleService.deviceAddress = connectedDevice.devAddress;
                    }
                    break;
                case 2:
                    hideProgress();
                    openOtaActivity();
                    break;
                case 11:
                    busy = false;
                    prepareRound();
                    break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Gets the service object through its local binder, so it runs in this process.
            bleService = ((BluetoothLEService.LocalBinder) iBinder).getService();
            if (!bleService.initialize()) {
                Logger.errorLong("SingleMatchHelper", "Unable to initialize Bluetooth");
            }
            if (bleService == null) return;
            // The listener is created once per bind and kept so onActivityResult and syncBleState
            // can attach it again.
            bleListener = new BleEventListener();
            bleService.setBluetoothCallback(bleListener);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    /**
     * Returns true only when the device has no Bluetooth adapter; otherwise it starts an async
     * bind whose result arrives in serviceConnection.
     */
    @TargetApi(18)
    private boolean bindBleService() {
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            bleSupported = false;
            return true;
        }
        Intent bluetoothService = new Intent(activity, BluetoothLEService.class);
        activity.bindService(bluetoothService, serviceConnection, Context.BIND_AUTO_CREATE);
        return false;
    }

    /**
     * Enabling starts a scan that a delayed task stops after 5000 ms; the scanning flag tracks
     * that window.
     */
    @TargetApi(18)
    private void scanLeDevices(final boolean enable) {
        final LeScanCallback callback = new LeScanCallback();
        if (enable) {
            new Handler().postDelayed(new Runnable() {
                @TargetApi(18)
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(callback);
                }
            }, 5000);
            scanning = true;
            bluetoothAdapter.startLeScan(callback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(callback);
        }
    }

    /**
     * Without the BLE system feature, bleSupported stays false and no service is bound, and no
     * track view or dialog is created.
     */
    private void initBle() {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bleSupported = false;
        } else {
            bleSupported = true;
            bindBleService();
            initTrackView();
        }
    }

    /**
     * The one upgrade dialog is built here; the show...View methods refill its texts and button
     * tags, and the two click handlers branch on those tags.
     */
    private void initUpgradeDialog() {
        LayoutInflater inf = activity.getLayoutInflater();
        View view = inf.inflate(R.layout.smart_dialog_setting_digital, null);
        setTitleText = (TextView) view.findViewById(R.id.set_title_text);
        actionView = (TextView) view.findViewById(R.id.action_now);
        setTipText = (TextView) view.findViewById(R.id.set_tip_text);
        messageView = (TextView) view.findViewById(R.id.update_message);
        hintView = (TextView) view.findViewById(R.id.update_hint);
        upgradeButton = (RelativeLayout) view.findViewById(R.id.upgrade_button);
        cancelButton = (RelativeLayout) view.findViewById(R.id.cancel_button);
        statusIcon = (ImageView) view.findViewById(R.id.status_icon);
        divider = (View) view.findViewById(R.id.upgrade_button_divider);
        autoConnectBox = (CheckBox) view.findViewById(R.id.auto_box);
        upgradeDialog = DialogFactory.createDialog(activity, view, Gravity.CENTER, 0.8, 0);
        upgradeDialog.setCancelable(false);

        // The cancel button tag "no_upgrade" leads to the already-newest view; other tags only
        // close the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                String cancelTag = (String) cancelButton.getTag();
                if ("no_upgrade".equals(cancelTag)) {
                    showNoUpgradeView();
                } else if ("error_cancel".equals(cancelTag)) {
                }
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                String upgradeTag = (String) upgradeButton.getTag();
                // "upgrade" and "retry" both start the download; without an oadResult the click
                // only closes the dialog.
                if ("upgrade".equals(upgradeTag) || "retry".equals(upgradeTag)) {
                    if (oadResult != null) {
                        showProgress(R.string.upgrade);
                        downloadFile(oadResult.Version.DownloadUrl, oadResult.Version.Updatetime + ".bin");
                    }
                } else if ("path".equals(upgradeTag)) {
                }
            }
        });
    }

    /**
     * Saves the file under the app's external files dir, named after the version's Updatetime; a
     * file already there skips the network and goes straight to message 2.
     */
    private void downloadFile(String url, String path) {
        HttpUtils xUtils = new HttpUtils();
        File baseDir = activity.getExternalFilesDir("");
        File file = new File(baseDir, path);
        // A name that resolves outside the base dir stops here, and the progress dialog opened by
        // the click is closed.
        if (!isInsideDir(baseDir, file)) {
            hideProgress();
            return;
        }
        if (file.exists()) {
            handler.sendEmptyMessage(2);
            return;
        }
        xUtils.download(url, file.getAbsolutePath(), true, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first; for example a
     * base of /a/files and a name of ../x.bin gives /a/x.bin, which fails the prefix check.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            File base = baseDir != null ? baseDir : new File("");
            String basePath = base.getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            // The trailing separator stops a sibling such as /a/files2 from matching base
            // /a/files.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            // A path that can't be resolved counts as outside.
            return false;
        }
    }

    /**
     * With Bluetooth on, it opens the device list with request 200; otherwise it asks the system
     * to enable Bluetooth with request 1413, whose OK result calls this method again.
     */
    public void openBluetoothList() {
        if (bleSupported) {
            if (bluetoothAdapter.isEnabled()) {
                // bleService is used here without a null check, so this assumes the bind has
                // finished.
                bleService.cancelDisconnectTimeout();
                Intent intent = new Intent(activity, PlayBallMBluetoothListA.class);
                intent.putExtra("isConnect", bleConnected);
                if (connectedDevice != null)
                    intent.putExtra("Device", connectedDevice);
                activity.startActivityForResult(intent, 200);
            } else {
                Intent enableBluetooth = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                activity.startActivityForResult(enableBluetooth, 1413);
            }
        } else {
            ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.no_bluetooth_adapter);
        }
    }

    /**
     * The device-name label and list row live in the host's track tip view; the upgrade dialog is
     * built here too, so it exists only on the BLE path.
     */
    private void initTrackView() {
        View trackTip = host.getTrackTipView();
        deviceNameView = (TextView) trackTip.findViewById(R.id.device_name);
        RelativeLayout bluetoothListLayout = (RelativeLayout) trackTip.findViewById(R.id.bluetooth_list_layout);
        bluetoothListLayout.setVisibility(View.VISIBLE);
        bluetoothListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBluetoothList();
                ActionRegistry.getEventLogOrReportDocAction().getMessage(null, null, "2012.08");
            }
        });
        initUpgradeDialog();
    }

    /**
     * Scan results come on a binder thread; the check and connect are moved to the UI thread.
     */
    @TargetApi(18)
    public class LeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, int i, final byte[] bytes) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only devices whose name contains "GOLF" and whose address equals the
                    // remembered device's start a connect, after which the scan stops.
                    if (bluetoothDevice != null && bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("GOLF")) {
                        if (bluetoothDevice != null && connectedDevice.devAddress.equals(bluetoothDevice.getAddress())) {
                            scanLeDevices(false);
                            bleService.connect2(connectedDevice.devAddress);
                        }
                    }
                }
            });
        }
    }

    /**
     * Gets events from BluetoothLEService and maps them onto this class's state, labels, upload
     * and round-start flow.
     */
    public class BleEventListener extends BluetoothCallbackAdapter {
        @Override
        public void onDeviceFound(BluetoothInformation aliasName) {
            // A found device counts as connected: both scans stop, device info is requested (its
            // answers come back through onData and onMessage), and the label turns blue.
            scanLeDevices(false);
            bleConnected = true;
            bleService.scanLeDevice(false);
            bleService.readDeviceInfo();
            if (deviceNameView != null) {
                deviceNameView.setTextColor(activity.getResources().getColor(R.color.text_blue));
                deviceNameView.setText(aliasName.aliasName);
            }
            connectedDevice = aliasName;
        }

        @Override
        public void onProgress(int index) {
            switch (index) {
                case 1:
                    if (bleConnected) {
                        stopBleService();
                        retryCount++;
                        // compares the count from before this attempt
                        if (retryCount > 4) {
                            hideProgress();
                            prefs.edit().putBoolean("FromBadBooleanKey", false).commit();
                            ScoreCache scoreCache = ScoreCache.getInstance();
                            String preferenceString = scoreCache.getPreferenceString(activity, "RoundMatch", "");
                            MatchScore ms = scoreCache.getMatchScore(activity, preferenceString);
                            uploadRoundScore(scoreCache, preferenceString, ms);
                        }
                    } else {
                        hideProgress();
                        ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.scorecard_server_error);
                    }
                    break;
                case 2:
                    hideProgress();
                    // Code 2 drops the flag and deletes the cached round without uploading it;
                    // booleanKey is cleared only when BadRoundKey is empty.
                    prefs.edit().putBoolean("FromBadBooleanKey", false).commit();
                    badRoundKey = ScoreCache.getInstance().getPreferenceString(activity, "BadRoundKey", "");
                    if (badRoundKey.equals("")) {
                        prefs.edit().putBoolean("booleanKey", false).commit();
                    }
                    ScoreCache scoreCache = ScoreCache.getInstance();
                    String preferenceString = scoreCache.getPreferenceString(activity, "RoundMatch", "");
                    scoreCache.removeCached(activity, preferenceString);
                    if (bleConnected) {
                        ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.track_receive_error);
                        stopBleService();
                    } else {
                        ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.scorecard_server_error);
                    }
                    break;
                case 3:
                    if (bleConnected) {
                        ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.track_receive);
                        stopBleService();
                    } else {
                        ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.scorecard_server_error);
                    }
                    break;
            }
        }

        @Override
        public void onStatus2(int state, String status) {
            switch (state) {
                case 1:
                    Logger.errorLong("SingleMatchHelper", "onReceiveTrack: ==成功");
                    hideProgress();
                    prefs.edit().putString("nfcId", roundMatch.NfcId).commit();
                    if (launchIntent != null) {
                        startRound();
                    }
                    break;
                case 3:
                    // State 3 uploads whatever round is cached under "RoundMatch".
                    ScoreCache scoreCache = ScoreCache.getInstance();
                    String preferenceString = scoreCache.getPreferenceString(activity, "RoundMatch", "");
                    MatchScore ms = scoreCache.getMatchScore(activity, preferenceString);
                    uploadRoundScore(scoreCache, preferenceString, ms);
                    break;
                case 6:
                    // State 6 either settles a pending bad round by upload or sends the new
                    // round's NfcId; any exception is only logged.
                    ToastUtils.showToastResId(SmartHelperApplication.getAppContext(), R.string.track_sending);
                    try {
                        if (fromBadRound) {
                            fromBadRound = false;
                            prefs.edit().putBoolean("FromBadBooleanKey", false).commit();
                            ScoreCache scoreCache1 = ScoreCache.getInstance();
                            String roundKey = scoreCache1.getPreferenceString(activity, "RoundMatch", "");
                            MatchScore matchScore = scoreCache1.getMatchScore(activity, roundKey);
                            uploadRoundScore(scoreCache1, roundKey, matchScore);
                        } else {
                            sendNfc();
                        }
                    } catch (Exception e) {
                        Logger.errorLong("SingleMatchHelper", "onReceiveTrack: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onData(String track) {
            bleService.channelCode = track;
            checkOtaVersion();
        }

        @Override
        public void onMessage(String oadVersion) {
            // Only a changed version string starts a new version check, so repeated reports don't
            // query the server again.
            if (!bleService.versionCode.equals(oadVersion)) {
                bleService.versionCode = oadVersion;
                checkOtaVersion();
            }
        }

        @Override
        public void onConnected() {
            Logger.errorLong("SingleMatchHelper", "onConnected:连接成功----");
        }

        @Override
        public void onDisconnected() {
            Logger.errorLong("SingleMatchHelper", "onDisconnected:断开");
            bleConnected = false;
            if (deviceNameView != null) {
                deviceNameView.setText(R.string.no_connect_device);
                deviceNameView.setTextColor(activity.getResources().getColor(R.color.text_gray));
            }
        }
    }

    /**
     * Caches each club's NfcId mapped to "ClubsType_ClubsId" (type 3 with id 12 gives "3_12")
     * under the player's id plus "CLUB_TYPE_STORAGE"; an empty or null list caches nothing.
     */
    private void loadClubTypes() {
        ActionRegistry.getClubsSetListAction().getMessage(activity, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                List<ClubsSetList> list = (List<ClubsSetList>) obj;
                if (list != null && list.size() >= 1) {
                    Map<String, Object> clubsTypeMaps = new HashMap<String, Object>();
                    for (int i = 0; i < list.size(); i++) {
                        clubsTypeMaps.put(list.get(i).NfcId, list.get(i).ClubsType + "_" + list.get(i).ClubsId);
                    }
                    cache.put(player.Id + "CLUB_TYPE_STORAGE", clubsTypeMaps);
                }
            }
        }, new String[]{player.Id});
    }

    /**
     * Needs launchIntent and roundMatch from prepareRound; it replaces any running GeoTracker with
     * one tied to this round's NfcId, course and branch ids, then opens the activity with request
     * 14.
     */
    private void startRound() {
        fromBadRound = false;
        ActionRegistry.getEventLogOrReportDocAction().getMessage(null, null, "2012.07");
        GeoTracker tracker = GeoTracker.getInstance();
        if (tracker != null) {
            tracker.release();
        }
        GeoTracker.getOrCreate(SmartHelperApplication.getAppContext(), roundMatch.NfcId, roundMatch.CourseId, roundMatch.OutId, roundMatch.InId);
        activity.startActivityForResult(launchIntent, 14);
    }

    /**
     * Only the scan is stopped here; the service stays bound until release.
     */
    private void stopBleService() {
        if (bleSupported && bleService != null) {
            bleService.scanLeDevice(false);
        }
    }

    /**
     * The command is "FF01" followed by the hex form of the NfcId read as an int, so NfcId must be
     * all digits.
     */
    private void sendNfc() {
        StringBuilder orderBuilder = new StringBuilder("FF01");
        orderBuilder.append(HexUtils.toPaddedHex(Integer.parseInt(roundMatch.NfcId)));
        bleService.sendIndexedCommand(1, 2, orderBuilder.toString(), 5);
    }

    /**
     * Single-button form: the upgrade button and divider are hidden and the cancel button gets the
     * right-rounded background.
     */
    private void showNoUpgradeView() {
        statusIcon.setVisibility(View.GONE);
        setTitleText.setVisibility(View.VISIBLE);
        setTitleText.setText(R.string.ota_upgrade_hint);
        messageView.setText(R.string.ota_already_newest);
        hintView.setText(R.string.ota_upgrade_hint_other);
        cancelButton.setTag("path");
        actionView.setText(R.string.add_new_device);
        divider.setVisibility(View.GONE);
        cancelButton.setBackgroundResource(R.drawable.dia_round_button_right_bb274);
        upgradeButton.setVisibility(View.GONE);
        upgradeDialog.show();
    }

    /**
     * Two-button form offering the upgrade; the title includes the device alias when one is known.
     */
    private void showUpgradeView() {
        statusIcon.setVisibility(View.GONE);
        setTitleText.setVisibility(View.VISIBLE);
        if (connectedDevice != null) {
            setTitleText.setText(activity.getResources().getString(R.string.connected_device) + connectedDevice.aliasName + activity.getResources().getString(R.string.ota_has_new_version));
        } else {
            setTitleText.setText(activity.getResources().getString(R.string.connected_device) + activity.getResources().getString(R.string.ota_has_new_version));
        }
        messageView.setText(R.string.ota_upgrade_message);
        hintView.setText(R.string.ota_upgrade_hint_later);
        cancelButton.setTag("no_upgrade");
        actionView.setText(R.string.ota_upgrade_now);
        setTipText.setText(R.string.basic_setting_update_now);
        upgradeButton.setTag("upgrade");
        divider.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.VISIBLE);
        cancelButton.setBackgroundResource(R.drawable.dia_round_button_left_b7b7b7);
        upgradeDialog.show();
    }

    /**
     * Reuses the two-button form with tags "error_cancel" and "retry", so Retry runs the download
     * again.
     */
    private void showUpgradeErrorView() {
        statusIcon.setVisibility(View.VISIBLE);
        setTitleText.setVisibility(View.INVISIBLE);
        messageView.setText(R.string.ota_upgrade_error);
        hintView.setText(R.string.scorecard_server_error_waiting);
        cancelButton.setTag("error_cancel");
        actionView.setText(R.string.error_cancel);
        upgradeButton.setTag("retry");
        setTipText.setText(R.string.dia_retry);
        divider.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.VISIBLE);
        upgradeDialog.show();
    }

    /**
     * Starts the OTA screen with request 15 only when oadResult exists; the file name matches the
     * one downloadFile saved.
     */
    public void openOtaActivity() {
        Intent intent = new Intent(activity, OtaFwUpgradeA.class);
        intent.putExtra("isConnect", bleConnected);
        if (oadResult != null) {
            intent.putExtra("fileName", oadResult.Version.Updatetime + ".bin");
            activity.startActivityForResult(intent, 15);
        }
    }

    /**
     * The exit dialog gets the cached round's match id, or null when nothing is cached; confirming
     * settles the cached round and marks the host's match unfinished.
     */
    private void checkKnownRound() {
        String matchId = null;
        ScoreCache cache = ScoreCache.getInstance();
        String roundKey = cache.getPreferenceString(activity, "RoundMatch", "");
        MatchScore ms = cache.getMatchScore(activity, roundKey);
        if (ms != null && ms.Match != null) {
            matchId = ms.Match.Id;
        }
        ExitConfirmHelper.showExitDialogForMatch(activity,
                player.Id, matchId, true, true,
                new Runnable() {
                    @Override
                    public void run() {
                        // busy stays true until message 11 arrives after the upload.
                        busy = true;
                        resetBadRound();
                        if (host.getMatchId() != null) {
                            markUnfinished(host.getMatchId());
                        }
                    }
                });
    }

    /**
     * A "SUC" reply sets unfinished_matches_changed so that other screens can see the list
     * changed.
     */
    private void markUnfinished(String matchId) {
        RemoveMatchTask.getInstance().getMessage(activity, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                if (obj != null && "SUC".equals(obj.toString())) {
                    prefs.edit().putBoolean("unfinished_matches_changed", true).commit();
                }
            }
        }, new String[]{matchId, player.Id});
    }

    /**
     * Clears BadRoundKey, then settles the cached round: through the device when it is the same
     * device round, otherwise by a direct upload.
     */
    private void resetBadRound() {
        File file = cache.file("16843240" + "failrecord");
        if (file != null) file.delete();
        ScoreCache.getInstance().putPreference(activity, "BadRoundKey", "");
        showProgress(R.string.track_resetting_round);
        // Reads the key back right after clearing it, so booleanKey is cleared when the empty
        // value was stored.
        badRoundKey = ScoreCache.getInstance().getPreferenceString(activity, "BadRoundKey", "");
        if (badRoundKey.equals("")) {
            prefs.edit().putBoolean("booleanKey", false).commit();
        }
        ScoreCache cache = ScoreCache.getInstance();
        String roundKey = cache.getPreferenceString(activity, "RoundMatch", "");
        MatchScore matchScore = cache.getMatchScore(activity, roundKey);
        if (bleSupported && matchScore != null) {
            // The device path needs BLE, a device on the cached match, a live connection and a
            // saved nfcId equal to the round's NfcId; the rest of the flow then comes through
            // onProgress and onStatus2.
            if (matchScore.Match.device != null && bleConnected) {
                SharedPreferences pre = activity.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
                String temp = pre.getString("nfcId", "");
                if (!TextUtils.isEmpty(temp) && temp.equals(matchScore.Match.NfcId)) {
                    showProgress(R.string.scorecard_submitting);
                    retryCount = 0;
                    bleService.sendCommand(1, "FF040000", 4);
                    return;
                }
            }
        }
        // Direct path: the flag is cleared first, then the upload ends by posting message 11,
        // which prepares the next round.
        prefs.edit().putBoolean("FromBadBooleanKey", false).commit();
        uploadRoundScore(cache, roundKey, matchScore);
    }

    /**
     * True when the cached round has at least one hole with a non-empty Score string; a null round
     * or scorecard gives false.
     */
    private boolean hasScores() {
        ScoreCache cache = ScoreCache.getInstance();
        String roundKey = cache.getPreferenceString(activity, "RoundMatch", "");
        MatchScore matchScore = cache.getMatchScore(activity, roundKey);
        if (matchScore != null && matchScore.ScorecardList != null && matchScore.ScorecardList.size() > 0) {
            for (HoleScore hs : matchScore.ScorecardList) {
                if (hs.Score != null && !hs.Score.isEmpty()) return true;
            }
        }
        return false;
    }

    /**
     * The flag is set before building, so a round left unfinished is found by the next
     * startSingleMatch.
     */
    private void createRoundMatch(int flag, int holes, String branchOutId, String branchInId, List<Branch> branchList, String outName, String inName) {

        List<HoleScore> hsList = new ArrayList<HoleScore>();

        prefs.edit().putBoolean("FromBadBooleanKey", true).commit();

        MatchScore matchScore = new MatchScore();

        roundMatch = new RoundMatch();
        roundMatch.Flag = flag;
        roundMatch.PlayerId = player.Id;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
        String time = timeFormat.format(new Date());

        // Math.random() is below 1, so the cast gives 1 to 15.
        int number = (int) (Math.random() * (15) + (1));

        Logger.errorLong("SingleMatchHelper", "createRoundMatch:======" + number);

        // Parsing the HHmmss time drops leading zeros; prefix 7 and time 093015 give NfcId
        // "793015", an all-digit string that sendNfc parses as an int.
        roundMatch.NfcId = number + String.valueOf(Integer.parseInt(time));

        Logger.errorLong("SingleMatchHelper", "createRoundMatch:------" + roundMatch.NfcId);


        String dateString = host.getPlayDate();
        roundMatch.Date = dateString;
        // The play date is read by position: characters 0-3 are the year, 4-5 the month, and from
        // 6 on the day.
        roundMatch.month = dateString.substring(4, 6);
        roundMatch.day = dateString.substring(6);
        roundMatch.year = dateString.substring(0, 4);
        roundMatch.CourseId = nearCourse.CourseId;
        roundMatch.courseName = nearCourse.CourseName;
        roundMatch.CountryName = nearCourse.CountryName;
        roundMatch.ProvinceName = nearCourse.ProvinceName;
        roundMatch.CityName = nearCourse.CityName;
        roundMatch.THole = String.valueOf(holes);

        prefs.edit().putString("courseName_continue", nearCourse.CourseName).commit();

        // specialKey also serves as the round's Id and as the cache key stored under BadRoundKey
        // and RoundMatch.
        roundMatch.specialKey = CommonUtils.getCurrentDate() + System.currentTimeMillis();
        roundMatch.Id = roundMatch.specialKey;
        roundMatch.fromType = 1;

        // A 9-hole round sets only the out branch; an 18-hole round sets both.
        if (holes <= 9) {
            roundMatch.OutId = branchOutId;
            roundMatch.OutName = outName;
        } else {
            roundMatch.InId = branchInId;
            roundMatch.OutId = branchOutId;
            roundMatch.OutName = outName;
            roundMatch.InName = inName;
        }

        for (int i = 0; i < holes; i++) {
            HoleScore hs = new HoleScore();

            // The out branch holes are appended before the in branch holes, so index i is hole i+1
            // of the round; holes 1-9 get the out branch id and 10-18 the in branch id.
            for (int k = 0; k < branchList.size(); k++) {
                if (branchList.get(k).BranchId.equals(branchOutId)) {
                    holeList.addAll(branchList.get(k).Hole);
                }
            }
            for (int k = 0; k < branchList.size(); k++) {
                if (branchList.get(k).BranchId.equals(branchInId)) {
                    holeList.addAll(branchList.get(k).Hole);
                }
            }
            if (i < 9) {
                hs.BranchId = branchOutId;
                hs.holeName = holeList.get(i).HoleName;
                hs.FairwayId = holeList.get(i).HoleId;
                hs.Serial = Integer.toString(i + 1);
                hs.Par = holeList.get(i).HolePar;
            } else {
                hs.BranchId = branchInId;
                hs.holeName = holeList.get(i).HoleName;
                hs.FairwayId = holeList.get(i).HoleId;
                hs.Serial = Integer.toString(i + 1);
                hs.Par = holeList.get(i).HolePar;
            }
            hs.isInHole = false;
            hsList.add(hs);
        }

        matchScore.ScorecardList = hsList;
        matchScore.Match = roundMatch;
        matchScore.Match.device = null;
        // The device is attached only while BLE is supported and connected, which is the condition
        // resetBadRound checks later.
        if (bleSupported && bleConnected) {
            matchScore.Match.device = connectedDevice;
        }
        matchScore.ScorecardList = hsList;
        matchScore.Match = roundMatch;
        matchScore.scoringType = scoringType;
        matchScore.hasMap = host.hasMap();
        roundMatch.TeeType = host.getTeeType();

        holeList.clear();

        ScoreCache cache = ScoreCache.getInstance();
        cache.putPreference(activity, "BadRoundKey", roundMatch.specialKey);
        cache.putPreference(activity, "RoundMatch", roundMatch.specialKey);

        cache.putCached(activity, roundMatch.specialKey, matchScore);
    }

    // 比赛分数
    private void uploadRoundScore(final ScoreCache cache, String roundKey, MatchScore matchScore) {
        try {
            if (bleSupported) {
                ScorecardBuilder scorecardBuilder = new ScorecardBuilder(activity, player.Id, matchScore);
                scorecardBuilder.loadGeoContainer(matchScore);
                matchScore = scorecardBuilder.getMatchScore();
            }
            List<HoleScore> holeScoreList = matchScore.ScorecardList;
            Iterator<HoleScore> iterator = holeScoreList.iterator();
            while (iterator.hasNext()) {
                HoleScore hs = iterator.next();
                String score = hs.Score;
                // Holes whose Score is null or "0" are removed from the list itself, so the cached
                // and uploaded card holds only played holes.
                if (score == null || "0".equals(score)) iterator.remove();
            }
            if (holeScoreList.size() > 0) {
                int s = 0, ds = 0, dc = 0, g = 0, gs = 0;
                for (HoleScore hs : holeScoreList) {
                    // Holes with recordType 0 stay on the card but add nothing to score, DA or GIR
                    // totals.
                    if (hs.recordType == 0) continue;

                    String _score = hs.Score;
                    int score = _score == null ? 0 : Integer.parseInt(_score);
                    s += score;
                    String _da = hs.DA;
                    int da = _da == null ? 0 : Integer.parseInt(_da);
                    // DA counts only non-par-3 holes, while GIR counts every counted hole.
                    if (!hs.Par.equals("3")) {
                        if (da == 1) {
                            ds += da;
                        }
                        dc += 1;
                    }
                    String _gir = hs.Gir;
                    int gir = _gir == null ? 0 : Integer.parseInt(_gir);
                    if (gir == 1) {
                        gs += gir;
                    }
                    g += 1;
                }

                // Rates are rounded percentages: 7 DA hits over 14 eligible holes give 50, and 12
                // GIR over 18 holes give 67; zero holes give 0 instead of a division by zero.
                int da = dc == 0 ? 0 : Math.round((float) ds / dc * 100);
                int gir = g == 0 ? 0 : Math.round((float) gs / g * 100);

                matchScore.Match.Score = String.valueOf(s);
                matchScore.Match.DA = String.valueOf(da);
                matchScore.Match.Gir = String.valueOf(gir);
                matchScore.Match.Holes = String.valueOf(g);

                // An Id containing the character 年 is sent as empty.
                if (matchScore.Match.Id.contains("年")) {
                    matchScore.Match.Id = "";
                }
                // MD5 takes the encodeJson value of the filtered hole list, and the round is
                // cached again before upload so the stored copy matches what is sent.
                matchScore.Match.MD5 = cache.encodeJson(holeScoreList);
                ScoreCache.getInstance().putCached(activity, roundKey, matchScore);

                HomeA.sendRefreshMessage();

                UploadTrackScoreAction.getInstance().getMessage(roundKey, false, matchScore, activity, new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object obj) {
                        hideProgress();
                        if (obj instanceof UploadTrackScoreAction.Result) {
                            UploadTrackScoreAction.Result uploadResult = (UploadTrackScoreAction.Result) obj;
                            // Code 1 also sends a close-match request for the returned match id;
                            // the reply is ignored.
                            if (uploadResult.code == 1) {
                                CloseMatchRequest.getInstance().getMessage(activity, new LoadingOverListener() {
                                    @Override
                                    public void loadingOver(Object obj) {
                                    }
                                }, player.Id, uploadResult.matchId);
                            }
                        }
                        // The next round is prepared 50 ms later through the Handler, whatever the
                        // upload result.
                        handler.sendEmptyMessageDelayed(11, 50);
                    }
                });
            } else {
                hideProgress();
                handler.sendEmptyMessageDelayed(11, 50);
            }
        } catch (Exception e) {
            hideProgress();
            prepareRound();
        }
        // Runs before the async upload callback, right after the upload is queued.
        dismissTipDialog();
    }

    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Drops pending Handler messages so no round starts after the host is gone; an unbind failure
     * is only printed.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        try {
            if (bleSupported) {
                activity.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgress(int resId) {
        host.showProgressDialog(resId);
    }

    protected void hideProgress() {
        host.dismissProgressDialog();
    }

    /**
     * Reattaches the listener and takes the connection state from the service's deviceInfo: a
     * device there means connected, none means disconnected with a gray label.
     */
    private void syncBleState() {
        if (!bleSupported) return;
        if (bleService == null || bleListener == null || deviceNameView == null) return;

        bleService.setBluetoothCallback(bleListener);
        bleService.scanLeDevice(false);
        BluetoothInformation connectedDevice = bleService.deviceInfo;
        if (connectedDevice != null) {
            if (connectedDevice.aliasName != null) {
                deviceNameView.setText(connectedDevice.aliasName);
                this.connectedDevice = bleService.deviceInfo;
            } else {
                // A device without an alias keeps the earlier alias on the label.
                if (this.connectedDevice != null) {
                    deviceNameView.setText(this.connectedDevice.aliasName);
                }
            }
            deviceNameView.setTextColor(activity.getResources().getColor(R.color.text_blue));
            bleConnected = true;
        } else {
            bleConnected = false;
            deviceNameView.setText(R.string.no_connect_device);
            deviceNameView.setTextColor(activity.getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * Uses the host's branch list: the first entry is the out branch and a second entry, if
     * present, the in branch; an empty list throws on get(0).
     */
    private void prepareRound() {
        nearCourse = host.getNearCourse();
        List<Branch> branchList = host.getBranchList();
        String outId = branchList.get(0).BranchId;
        String outName = branchList.get(0).BranchName;
        String inId = "";
        String inName = "";
        if (branchList.size() == 2) {
            inId = branchList.get(1).BranchId;
            inName = branchList.get(1).BranchName;
        }

        // 判断是第三方轨迹  还是  记分
        boolean hasMap = host.hasMap();
        if (hasMap) {
            scoringType = host.getScoringType();
            if (scoringType == 0) {
                launchIntent = new Intent(activity, RecordMeasureA.class);
                ActionRegistry.getEventLogOrReportDocAction().getMessage(null, null, "2012.001.1");
            } else if (scoringType == 1) {
                launchIntent = new Intent(activity, PlayballMFairwayMeasureA.class);
                ActionRegistry.getEventLogOrReportDocAction().getMessage(null, null, "2012.002.1");
            } else {

                // A boolean in the "login" preferences chooses the classic fairway screen over the
                // personal one for these scoring types.
                boolean testPersonalTrackUseClassic = activity.getSharedPreferences("login",
                        Context.MODE_PRIVATE).getBoolean("personal_track_use_classic", false);

                if (testPersonalTrackUseClassic) {
                    launchIntent = new Intent(activity, PlayballMFairwayMeasureA.class);
                } else {
                    launchIntent = new Intent(activity, PlayballPersonalFairwayActivity.class);
                }

                ActionRegistry.getEventLogOrReportDocAction().getMessage(null, null, "2012.003.1");
            }
        } else {
            // Without a map, the card screen gets the branches and all their holes directly as
            // extras.
            launchIntent = new Intent(activity, RecordCardA.class);
            launchIntent.putExtra("branch", (Serializable) branchList);
            List<Hole> holeList = new ArrayList<Hole>();
            for (Branch branch : branchList) {
                holeList.addAll(branch.Hole);
            }
            launchIntent.putExtra("hole", (Serializable) holeList);
            launchIntent.putExtra("HasMap", false);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("mapType", mapType);
        launchIntent.putExtra("outId", outId);
        launchIntent.putExtra("inId", inId);
        launchIntent.putExtra("isBT", bleSupported);
        launchIntent.putExtra("isConnect", bleConnected);
        if (connectedDevice != null)
            launchIntent.putExtra("Device", connectedDevice);
        launchIntent.putExtras(bundle);
        launchIntent.putExtra("isTrace", host.isTrace());

        // Flag is 1 for scoring type 0 or courses without a map, and 2 otherwise.
        int flag = scoringType == 0 ? 1 : 2;
        if (!hasMap) {
            flag = 1;
        }
        if (branchList.size() == 1) {
            // 9 Hole
            createRoundMatch(flag, 9, outId, inId, branchList, outName, inName);
        } else if (branchList.size() == 2) {
            // 18 Hole
            createRoundMatch(flag, 18, outId, inId, branchList, outName, inName);
        }
        afterSetup();
    }

    /**
     * With no BLE or no connection, the round opens at once; with a connection, it waits for the
     * device reply that triggers startRound.
     */
    private void afterSetup() {
        if (!bleSupported) {
            hideProgress();
            startRound();
            return;
        }
        if (bleConnected) {
            showProgress(R.string.ota_loading);
            sendNfc();
        } else {
            hideProgress();
            startRound();
        }
    }

    /**
     * A leftover round with scores goes to the exit dialog and stops here; one without scores is
     * deleted quietly and a new round loads.
     */
    public void startSingleMatch() {
        if (prefs.getBoolean("FromBadBooleanKey", false)) {
            if (hasScores()) {
                checkKnownRound();
                return;
            } else {
                AppLogger.log("SingleMatchHelper", "startSingleMatch: 无成绩，跳过弹窗");
                prefs.edit().putBoolean("FromBadBooleanKey", false).commit();
                ScoreCache cache = ScoreCache.getInstance();
                if (cache.getPreferenceString(activity, "BadRoundKey", "").equals("")) {
                    prefs.edit().putBoolean("booleanKey", false).commit();
                }
                String key = cache.getPreferenceString(activity, "RoundMatch", "");
                cache.removeCached(activity, key);
            }
        }
        loadRound();
    }

    /**
     * Marks the host's match unfinished first, fetches club types only when none are cached, then
     * builds the new round.
     */
    private void loadRound() {
        if (host.getMatchId() != null) {
            markUnfinished(host.getMatchId());
        }

        fromBadRound = false;

        Map<String, Object> clubsTypeMaps = (Map<String, Object>) cache.getAsObject(player.Id + "CLUB_TYPE_STORAGE");
        if (clubsTypeMaps == null && player != null) {
            loadClubTypes();
        }
        prepareRound();
    }

    /**
     * Both codes must be non-empty; the reply must contain "SUC.01", parse to a version code, and
     * arrive while MatchInfoA is on top with scoring type 1 for the dialog to show.
     */
    private void checkOtaVersion() {
        if ("".equals(bleService.versionCode) || "".equals(bleService.channelCode)) return;
        ActionRegistry.getOadVersionAction().getMessage(activity,
                new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object obj) {
                        String result = (String) obj;
                        if (result.contains("SUC.01")) {
                            oadResult = new Gson().fromJson(result, OADResult.class);
                            if (oadResult.Version.VersionCode != null) {
                                if (CommonUtils.isTopActivity(activity, MatchInfoA.class.getSimpleName()) && scoringType == 1) {
                                    showUpgradeView();
                                }
                            }
                        }
                    }
                }, new String[]{"5", bleService.versionCode, bleService.channelCode, CommonUtils.resetDeviceId(activity)});
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.errorLong("SingleMatchHelper", "onActivityResult:============");
        switch (requestCode) {

            // Request 14 (round activity) and 200 (device list) share the handling that reattaches
            // this class's listener and reads the connection state returned in the extras.
            case 14:
                // fall-through

            case 200:
                if (bleSupported && bleService != null && bleListener != null) {
                    bleService.setBluetoothCallback(bleListener);
                }
                if (data == null) return;
                bleConnected = data.getBooleanExtra("isConnect", false);
                if (bleConnected) {
                    BluetoothInformation bleInfo = (BluetoothInformation) data.getSerializableExtra("connect");
                    if (bleInfo != null) {
                        String deviceName = bleInfo.aliasName;
                        if (deviceName != null) {
                            this.connectedDevice = bleInfo;
                            if (deviceNameView != null) {
                                deviceNameView.setText(deviceName);
                                deviceNameView.setTextColor(activity.getResources().getColor(R.color.text_blue));
                            }
                            // Device info is read again only after the device list, not after a
                            // round.
                            if (requestCode == 200 && bleService != null) {
                                bleService.readDeviceInfo();
                            }
                            return;
                        }
                    }
                    // Connected with no named device in the result: the label shows the alias of
                    // the device already remembered.
                    if (deviceNameView != null) {
                        deviceNameView.setTextColor(activity.getResources().getColor(R.color.text_blue));
                        deviceNameView.setText(connectedDevice.aliasName);
                    }
                    return;
                }
                if (deviceNameView != null) {
                    deviceNameView.setText(R.string.no_connect_device);
                    deviceNameView.setTextColor(activity.getResources().getColor(R.color.text_gray));
                }
                break;
            case 1413:
                if (resultCode == Activity.RESULT_OK) {
                    Logger.errorLong("SingleMatchHelper", "onActivityResult: 蓝牙打开");
                    openBluetoothList();
                }
                break;
            case 15:
                // The OTA result is handled only with result code 1515: type 1 resyncs and copies
                // the new version and channel codes into the service, and type 2 reopens the
                // dialog in its error form.
                if (resultCode == 1515) {
                    int type = data.getIntExtra("type", 0);
                    if (type == 1) {
                        syncBleState();
                        if (bleService != null && oadResult != null) {
                            bleService.versionCode = oadResult.Version.VersionCode;
                            bleService.channelCode = oadResult.Version.ChannelCode;
                        }
                    } else if (type == 2) {
                        showUpgradeErrorView();
                    }
                }
                break;
        }
    }

}
