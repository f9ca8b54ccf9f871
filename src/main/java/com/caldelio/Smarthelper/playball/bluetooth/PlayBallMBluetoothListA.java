/*
 * Lets the user pick and connect a Bluetooth LE device whose advertised name contains "GOLF", then
 * hands the chosen device back to the caller. onCreate binds BluetoothLEService, and once it
 * initializes, handler message 1 shows any device the service already holds and installs
 * bluetoothCallback. Delayed messages then start scanning: message 2 checks the location
 * permission and starts a timed scan, and message 3 scans only if the list is still empty. Scan
 * results fill devices through addDevice, and a row tap drives connect2, whose callbacks update
 * the same rows. finishWithResult restores the service's connectStatus and returns the device
 * through setResult or EventBus.
 */
package com.caldelio.Smarthelper.playball.bluetooth;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.NfcNameList;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;

import java.util.ArrayList;
import java.util.List;

import app.account.PlayerStore;
import app.util.ActionRegistry;
import app.ble.BluetoothCallback;
import app.ble.BluetoothCallbackAdapter;
import app.ble.DeviceItem;
import app.ble.DeviceListAdapter;
import app.callback2.MessageFetcher;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;

public class PlayBallMBluetoothListA extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = PlayBallMBluetoothListA.class.getSimpleName();
    @Override
    public void onStart() {
        super.onStart();
    }
    private ListView deviceListView;
    private TextView scanButton;
    private TextView confirmButton;
    /**
     * True between setScanEnabled(true) and either setScanEnabled(false) or the 8-second timeout;
     * scans started by scanLeDevices leave it false.
     */
    private boolean scanning;
    /**
     * Replaced on every scan start; the old one is removed first so only the latest timeout can
     * fire.
     */
    private Runnable scanTimeoutRunnable;
    /**
     * Message 1 runs once the service is ready, message 2 starts a permission-checked scan, and
     * message 3 starts a fallback scan.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Saved so finishWithResult can put connectStatus back when the screen closes.
                    previousState = BluetoothLEService.connectStatus;
                    BluetoothLEService.connectStatus = 3;
                    bluetoothAdapter = bluetoothService.getBluetoothAdapter();
                    initDevice();
                    // With nothing connected, any half-open GATT link and its timer are torn down
                    // so a fresh connection can start from a row tap.
                    if (!connected) {
                        bluetoothService.disconnect();
                        bluetoothService.closeGatt();
                        bluetoothService.cancelTimerTask();
                    }
                    bluetoothService.setBluetoothCallback(bluetoothCallback);
                    // Message 2 fires after 300 ms and message 3 after 4000 ms, so the fallback
                    // scan runs only if the list is still empty by then.
                    handler.sendEmptyMessageDelayed(3, 4000);
                    handler.sendEmptyMessageDelayed(2, 300);
                    break;
                case 2:
                    // Resets scanning to false first, so the check below always passes and
                    // checkPermission is reached.
                    setScanEnabled(false);
                    if (!scanning) {
                        checkPermission();
                    }
                    break;
                case 3:
                    scanLeDevices();
                    break;
            }
        }
    };
    private BluetoothAdapter bluetoothAdapter;
    private DeviceListAdapter deviceAdapter;
    private List<DeviceItem> devices;
    /**
     * Row index passed to connect2, read by onDeviceFound to mark which row connected, and reset
     * to the current row on disconnect.
     */
    private int connectingPosition;
    private BluetoothInformation connectedDevice;
    private ProgressBar progressBar;
    private boolean connected;
    private int previousState;
    /**
     * -1 means no row is connected; onError2 and onDisconnected do nothing in that case.
     */
    private int currentPosition = -1;
    private BluetoothLEService bluetoothService;
    /**
     * One shared instance, so stopLeScan always cancels the same callback that startLeScan
     * registered.
     */
    private final DeviceScanCallback leScanCallback = new DeviceScanCallback();
    private VooCache cache;
    private Player player;
    private boolean teamMode;
    private List<NfcNameList> nfcNameList;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bluetoothService = ((BluetoothLEService.LocalBinder) iBinder).getService();
            // If initialize fails, message 1 is never sent, so no callback is installed and no
            // scan starts automatically.
            if (!bluetoothService.initialize()) {
                Logger.errorLong(TAG, "Unable to initialize Bluetooth");
            } else {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothService = null;
        }
    };
    /**
     * Callbacks from the service about the connection started in the row-tap handler; they update
     * the row flags and refresh the list.
     */
    private BluetoothCallback bluetoothCallback = new BluetoothCallbackAdapter() {
        @Override
        public void onDeviceFound(BluetoothInformation bluetoothInformation) {
            Logger.errorLong(TAG, "onServicesDiscovered:===服务");
            Logger.errorLong(TAG, "onServicesDiscovered:" + connectingPosition + "currnetPosition==" + currentPosition);
            // matchDevice also stops any running scan; when it finds an existing row it marks that
            // row itself and the rest is skipped.
            if (matchDevice(bluetoothInformation)) {
                return;
            }
            // Guards against the list shrinking after the tap, for example when the scan button
            // cleared it.
            if (connectingPosition < devices.size()) {
                devices.get(connectingPosition).connected = true;
                devices.get(connectingPosition).connecting = false;
                deviceAdapter.notifyDataSetChanged();
                currentPosition = connectingPosition;
                if (currentPosition != -1) {
                    BluetoothInformation info = devices.get(currentPosition).bluetoothInfo;
                    connectedDevice = info;
                    // Persists the connected device in VooCache under "device_bluetooth", then
                    // starts the service's battery polling.
                    cache.put("device_bluetooth", info);
                }
                bluetoothService.scheduleBatteryPoll();
                connected = true;
            }
        }
        @Override
        public void onError2(String handleStr) {
            // Shows handleStr as progress text on the current row only and clears it on every
            // other row; with no current row nothing changes.
            if (currentPosition>=0&&devices.size()>0) {
                for (int i = 0; i < devices.size(); i++) {
                    DeviceItem deviceItem = devices.get(i);
                    if (i==currentPosition){
                        deviceItem.progress = handleStr;
                    }else{
                        deviceItem.progress = "";
                    }
                }
                deviceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onConnected() {
            Logger.errorLong(TAG, "onConnected:连接成功");
        }

        @Override
        public void onDisconnected() {
            Logger.errorLong(TAG, "onDisconnected:断开");
            // The row stays selected but is shown as connecting, and connectingPosition points
            // back at it, so a later onDeviceFound marks the same row connected again.
            if (currentPosition < devices.size()&&currentPosition!=-1) {
                devices.get(currentPosition).connected = false;
                devices.get(currentPosition).connecting = true;
                connectingPosition = currentPosition;
                connectedDevice = devices.get(currentPosition).bluetoothInfo;
                deviceAdapter.notifyDataSetChanged();
                connected = false;
            }
        }
    };
    private final int permissionRequestCode = 1002;
    /**
     * dialog and which are unused; it only asks EasyPermissions again with request code 1002.
     */
    private void retryPermissionRequest(String[] perms, DialogInterface dialog, int which) {
        EasyPermissions.requestPermissions(this, getString(R.string.request_permission_ble_tip), permissionRequestCode, perms);
    }
    /**
     * EasyPermissions calls this again when code 1002 is granted, so granting from the dialog goes
     * straight into setScanEnabled(true).
     */
    @AfterPermissionGranted(permissionRequestCode)
    private void checkPermission() {
        String[] perms = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            setScanEnabled(true);
        } else {
            // Scanning needs coarse location; the positive button asks for it, the negative one
            // leaves scanning off.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_hint)
                    .setMessage(R.string.request_permission_location_tip)
                    .setPositiveButton("确定", (dialog,which)-> retryPermissionRequest(perms, dialog, which))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can find the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Shows the NfcName of the first nfcNameList entry whose NfcNo equals the device name, else
     * the device name; for example an entry with NfcNo equal to the advertised name and NfcName
     * "Court 1" shows "Court 1".
     */
    private void addDevice(BluetoothDevice bluetoothDevice) {
        String deviceAlias = bluetoothDevice.getName();
        if (nfcNameList!= null && nfcNameList.size()>0) {
            for (int i = 0; i < nfcNameList.size(); i++) {
                NfcNameList nfcName = nfcNameList.get(i);
                // getName() cannot be null here because the scan callback, the only caller, drops
                // devices without a name.
                if (bluetoothDevice.getName().equals(nfcName.NfcNo)){
                    deviceAlias = nfcName.NfcName;
                    break;
                }
            }
        }
        DeviceItem item = new DeviceItem(false, new BluetoothInformation(bluetoothDevice.getName(), bluetoothDevice.getAddress(),deviceAlias), false);
        devices.add(item);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when an existing row matched and was marked connected; otherwise
     * onDeviceFound marks the row at connectingPosition.
     */
    private boolean matchDevice(BluetoothInformation bluetoothInformation) {
        if (scanning) {
            setScanEnabled(false);
        }
        // The lookup runs only when the info is non-null and both its address and name are empty.
        if (bluetoothInformation != null && TextUtils.isEmpty(bluetoothInformation.devAddress) && TextUtils.isEmpty(bluetoothInformation.devName)) {
            int size = devices.size();
            if (size > 0) {
                int different = 0;
                for (int i = 0; i < size; i++) {
                    String address = devices.get(i).bluetoothInfo.devAddress;
                    String name = devices.get(i).bluetoothInfo.devName;
                    if (address.equals(bluetoothInformation.devAddress) || name.equals(bluetoothInformation.devName)) {
                        devices.get(i).connected = true;
                        devices.get(i).connecting = false;
                        deviceAdapter.notifyDataSetChanged();
                        currentPosition = i;
                        return true;
                    } else {
                        different++;
                    }
                }
                // Every row differed, so the device is added as connected at position 0.
                if (different == size) {
                    DeviceItem item = new DeviceItem(true, new BluetoothInformation(bluetoothInformation.devName, bluetoothInformation.devAddress, bluetoothInformation.aliasName), false);
                    devices.add(0, item);
                    deviceAdapter.notifyDataSetChanged();
                }
            } else {
                DeviceItem item = new DeviceItem(true, new BluetoothInformation(bluetoothInformation.devName, bluetoothInformation.devAddress, bluetoothInformation.aliasName), false);
                devices.add(0, item);
                deviceAdapter.notifyDataSetChanged();
            }

        }
        return false;
    }

    @TargetApi(18)
    private void scanLeDevices() {
        // Runs only while the list is empty; it does not show the progress bar, set scanning or
        // post the 8-second timeout.
        if (bluetoothAdapter != null && devices != null && devices.size() == 0) {
            // Stopping first clears any scan already registered with this callback before starting
            // again.
            bluetoothAdapter.stopLeScan(leScanCallback);
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_activity_device_list);
        // Touching outside the window does not close it, so the result is always built in
        // finishWithResult.
        setFinishOnTouchOutside(false);
        initViews();
        Intent intent = getIntent();
        // Caller passes the last device, the team flag and whether it is connected; initDevice
        // later replaces device and flag with the service's state.
        connectedDevice = (BluetoothInformation) intent.getSerializableExtra("Device");
        teamMode = intent.getBooleanExtra("isTeam",false);
        connected = intent.getBooleanExtra("isConnect", false);
        cache = VooCache.get(this);
        devices = new ArrayList<>();
        deviceAdapter = new DeviceListAdapter(devices, this);
        deviceListView.setAdapter(deviceAdapter);
        // Loads the stored player for its NFC name list, which gives rows their display aliases.
        player = PlayerStore.loadFrom(cache);
        nfcNameList = player.NfcNamelist;
        Intent gattServiceIntent = new Intent(this, BluetoothLEService.class);
        // Nothing Bluetooth-related happens until onServiceConnected; bluetoothService and
        // bluetoothAdapter stay null before then.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanning) {
            setScanEnabled(false);
        }
        if (handler != null) {
            // All pending messages and callbacks are cancelled so none arrive after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        try {
            // Caught because unbinding fails if the bind never took effect.
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back builds the result first; the super call then finishes the activity as
                // usual.
                finishWithResult();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        scanButton = (TextView) findViewById(R.id.bt_scan);
        deviceListView = (ListView) findViewById(R.id.lv_devices);
        scanButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        confirmButton.setOnClickListener(this);
        deviceListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设备连接
                MessageFetcher fecher = ActionRegistry.getEventLogAction();
                // Logs a usage event with the code passed; the scan button and closing use other
                // codes.
                fecher.getMessage(PlayBallMBluetoothListA.this,null, "2014.02");
                Logger.errorLong(TAG, "onItemSelect:" + position);
                if (scanning) {
                    setScanEnabled(false);
                }
                DeviceItem item = devices.get(position);
                // Only an idle row starts a connection; tapping a connected or connecting row just
                // selects it.
                if (!item.connected && !item.connecting) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (i != position) {
                            devices.get(i).connected = false;
                            devices.get(i).connecting = false;
                        }
                    }
                    connectingPosition = position;
                    connected = false;
                    // -1 keeps onError2 and onDisconnected from touching any row until
                    // onDeviceFound sets it.
                    currentPosition = -1;
                    item.connecting = true;
                    deviceAdapter.notifyDataSetChanged();
                    // The old link, its timer and disconnect timeout are all cleared before
                    // connect2 so only one connection is live.
                    bluetoothService.disconnect();
                    bluetoothService.closeGatt();
                    bluetoothService.cancelTimerTask();
                    bluetoothService.cancelDisconnectTimeout();
                    bluetoothService.connect2(item.bluetoothInfo.devAddress);
                } else {
                    // Both positions point at the tapped row, so later callbacks apply to it.
                    connectingPosition = position;
                    currentPosition = position;
                }
            }
        });
    }

    /**
     * Makes the service's current device, if any, the first row, marked connected and current;
     * with no device the list is only refreshed.
     */
    private void initDevice() {
        BluetoothInformation curBluetoothInformation = bluetoothService.deviceInfo;
        if (curBluetoothInformation != null) {
            connected = true;
            connectedDevice = curBluetoothInformation;
        } else {
            connected = false;
            connectedDevice = null;
        }
        if (connectedDevice == null) {
            return;
        }
        if (connected) {
            DeviceItem item = new DeviceItem(true, connectedDevice, false);
            devices.add(0, item);
            connected = true;
            currentPosition = 0;
            bluetoothService.scheduleBatteryPoll();
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @TargetApi(18)
    private void setScanEnabled(boolean isScan) {
        if (isScan) {
            Handler mHandler = handler;
            progressBar.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.GONE);
            // Stops scanning after a pre-defined scan period.
            mHandler.removeCallbacks(scanTimeoutRunnable);
            // Timeout that ends the scan after 8 seconds and restores the scan button.
            scanTimeoutRunnable = new Runnable() {
                @TargetApi(18)
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    progressBar.setVisibility(View.GONE);
                    scanButton.setVisibility(View.VISIBLE);
                }
            };
            mHandler.postDelayed(scanTimeoutRunnable, 8000L);

            scanning = true;
            // Scanning is flagged before results arrive, so a row tap or onDeviceFound can stop
            // it.
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            // Removing the timeout stops it from calling stopLeScan again after this manual stop.
            handler.removeCallbacks(scanTimeoutRunnable);
            progressBar.setVisibility(View.GONE);
            scanButton.setVisibility(View.VISIBLE);
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    private void finishWithResult() {
        MessageFetcher fecher = ActionRegistry.getEventLogAction();
        fecher.getMessage(PlayBallMBluetoothListA.this,null, "2014.04");
        // If the service never connected, message 1 never ran and previousState is still 0, which
        // is what gets restored.
        BluetoothLEService.connectStatus = previousState;
        if (bluetoothService != null) {
            bluetoothService.cancelDisconnectTimeout();
            // Removing this activity's callback stops service events from reaching rows after the
            // screen closes.
            bluetoothService.setBluetoothCallback(null);
        }
        if (scanning) {
            setScanEnabled(false);
        }
        Intent intent = new Intent();
        intent.putExtra("isConnect", connected);
        // Carries the connection state and device for team mode; connecting is always set to true
        // on it.
        DeviceItem item = new DeviceItem();
        item.connected = connected;
        if (connectedDevice != null) {
            intent.putExtra("connect", connectedDevice);
            item.bluetoothInfo = connectedDevice;
        }
        item.connecting = true;
        // In team mode the chosen item goes through EventBus instead of the activity result.
        if (teamMode){
            // The item is posted, but no result is set in this branch.
            EventBus.getDefault().post(item);
        }else{
            // Result code 111 with extras "isConnect" and, when a device is known, "connect".
            setResult(111, intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_scan:
                MessageFetcher fecher = ActionRegistry.getEventLogAction();
                fecher.getMessage(PlayBallMBluetoothListA.this,null, "2014.01");
                // Also covers the case where the service has not bound yet and the adapter is
                // still null.
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    ToastUtils.showToastText(this, "请检查手机蓝牙状态");
                    return;
                }
                // 扫描时先清除列表
                if (devices != null) {
                    // While connected, only connected rows survive a rescan, so the live device
                    // stays listed.
                    if (connected) {
                        List<DeviceItem> itemList = new ArrayList<>();
                        for (int i = 0; i < devices.size(); i++) {
                            DeviceItem item = devices.get(i);
                            if (!item.connected) {
                                itemList.add(item);
                            }
                        }
                        devices.removeAll(itemList);
                        deviceAdapter.notifyDataSetChanged();
                    } else {
                        // With no live connection, leftover GATT state is torn down and the list
                        // starts empty.
                        if (bluetoothService != null) {
                            bluetoothService.disconnect();
                            bluetoothService.closeGatt();
                            bluetoothService.cancelTimerTask();
                        }
                        devices.clear();
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
                // A scan already running keeps going; its timeout is not restarted.
                if (!scanning) {
                    checkPermission();
                }
                break;
            case R.id.tv_confirm:
                finishWithResult();
                // Closes explicitly, unlike back, where the super call does the closing.
                finish();
                break;
        }
    }

    @TargetApi(18)
    private class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only named devices whose name contains "GOLF" are listed.
                    if (device != null&& device.getName() != null&&device.getName().contains("GOLF")) {
                        int size = devices.size();
                        if (size > 0) {
                            int differentNum = 0;
                            for (int i = 0; i < size; i++) {
                                String address = devices.get(i).bluetoothInfo.devAddress;
                                String name = devices.get(i).bluetoothInfo.devName;
                                // Matching either the address or the name counts as a duplicate;
                                // for example a second advert from the same address is skipped.
                                if (address.equals(device.getAddress()) || name.equals(device.getName())) {
                                    break;
                                } else {
                                    differentNum++;
                                }
                            }
                            if (differentNum == size) {
                                addDevice(device);
                            }
                        } else {
                            addDevice(device);
                        }
                    }
                }
            });
        }
    }
}
