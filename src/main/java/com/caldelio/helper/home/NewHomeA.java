/*
 * Home activity that hosts a navigation drawer and the main page fragment, and keeps a Bluetooth
 * LE device link. onCreate binds BluetoothLEService. Once connected, it installs
 * BluetoothStateListener and sends HOME_KEY to HomeHandler, which checks the adapter, runs
 * connectBluetoothDevice and reconnects to a cached device address. Device state reaches the
 * drawer's battery view through updateBluetoothStateFlag, and onResume repeats the check. It also
 * acts on push extras, offers an upgrade check, prompts for notifications, starts location when
 * permitted and gates the QR scanner behind camera permission. Static accessors let the static
 * handler reach instance fields.
 */
package com.caldelio.helper.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.Location;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.drawer.NavigationDrawerFragment;
import com.caldelio.helper.home.drawer.VooChatA;
import com.caldelio.helper.home.main.NewHomeFragment;
import com.caldelio.helper.network.action.CommonAction;
import com.caldelio.helper.utils.GPSHelper;
import com.caldelio.helper.utils.PermissionUtils;
import com.caldelio.helper.utils.PrivacyKt;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import app.ble.BluetoothCallbackAdapter;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.util.AppUpdater;

public class NewHomeA extends BaseA {
    private static final String TAG = "NewHomeA";
    /**
     * Message code sent from onServiceConnected and handled by HomeHandler.
     */
    private static final int HOME_KEY = 1;
    private static final int REQUEST_CODE_HOME_CAMERA = 1001;
    /**
     * Private "NewHomeA" store; holds the "notification" flag set by the do-not-remind button.
     */
    public SharedPreferences preferences;
    //左侧
    public NavigationDrawerFragment drawerFragment;
    //主页内容
    public NewHomeFragment homeFragment;
    /**
     * False when the device lacks the BLE feature or a Bluetooth adapter. It gates
     * connectBluetoothDevice and the unbind in onDestroy.
     */
    public boolean bluetoothSupported;
    //地理位置
    public GPSHelper gpsHelper;
    // 蓝牙
    public BluetoothAdapter bluetoothAdapter;
    // 连接的设备地址
    public String deviceAddress;
    // 蓝牙连接状态监听回调
    public BluetoothStateListener bluetoothCallback;
    // 设备是否已就绪
    public boolean deviceReady;
    /**
     * Holds the activity only weakly; onDestroy drops its pending messages.
     */
    public Handler handler = new HomeHandler(this);
    public BluetoothLEService bluetoothService;// 蓝牙服务
    public BluetoothInformation deviceInformation;
    // 连接服务监听
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bluetoothService = ((BluetoothLEService.LocalBinder) service).getService();
            // A failed initialize is only logged; the callback is still installed and HOME_KEY
            // still sent.
            if (!bluetoothService.initialize()) {
                Logger.errorLong(TAG, "Unable to initialize Bluetooth");
            }
            if (bluetoothService == null) {
                return;
            }
            bluetoothCallback = new BluetoothStateListener();
            bluetoothService.setBluetoothCallback(bluetoothCallback);
            // HOME_KEY starts the connection check in HomeHandler.
            getHandler(NewHomeA.this).sendEmptyMessage(HOME_KEY);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so connectBluetoothDevice treats the service as gone.
            bluetoothService = null;
        }
    };
    /**
     * Time of the last first back press, for the two-second double-press exit.
     */
    public long exitTime = 0;

    //跳转到应用权限设置
    public static void goToAppSettings(NewHomeA newHomeA) {
        newHomeA.openAppDetailSettings();
    }

    //检测蓝牙连接状态
    public static void checkBluetoothConnection(NewHomeA newHomeA) {
        newHomeA.connectBluetoothDevice();
    }

    public static void updateBluetoothState(NewHomeA newHomeA, boolean connected) {
        newHomeA.updateBluetoothStateFlag(connected);
    }

    public static BluetoothInformation getDeviceInformation(NewHomeA newHomeA) {
        return newHomeA.deviceInformation;
    }

    public static BluetoothAdapter getBluetoothAdapter(NewHomeA newHomeA) {
        return newHomeA.bluetoothAdapter;
    }

    public static GPSHelper getGpsHelper(NewHomeA newHomeA) {
        return newHomeA.gpsHelper;
    }

    public static void setDeviceAddress(NewHomeA newHomeA, String deviceAddress) {
        newHomeA.deviceAddress = deviceAddress;
    }

    public static void setDeviceReady(NewHomeA newHomeA, boolean deviceReady) {
        newHomeA.deviceReady = deviceReady;
    }

    public static Handler getHandler(NewHomeA newHomeA) {
        return newHomeA.handler;
    }

    public static SharedPreferences getPreferences(NewHomeA newHomeA) {
        return newHomeA.preferences;
    }

    private void requestCameraPermission(DialogInterface dialogInterface, int i) {
        final String[] perms = {
                Manifest.permission.CAMERA};
        EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), REQUEST_CODE_HOME_CAMERA, perms);
    }

    public final void checkNotification() {
        boolean isNotifyEnabled = PermissionUtils.areNotificationsEnabled(this);
        //通知未打开
        if (!isNotifyEnabled) {
            // Becomes true only after the user picks do-not-remind; until then the prompt returns
            // on every create while notifications are off.
            boolean isFirst = preferences.getBoolean("notification", false);
            // 用户选择过不再提醒则不弹出
            if (!isFirst) {
                showNotificationDialog();
            }
        }
    }

    public final void checkUpgrade() {
        SharedPreferences userbooleanKey = this.getSharedPreferences("login", MODE_PRIVATE);
        // Written true only by the double-back exit, so the version check runs only after such an
        // exit.
        Boolean updatebooleanKey = userbooleanKey.getBoolean("updatebooleanKey", false);
        if (updatebooleanKey) {
            AppUpdater appUpdater = new AppUpdater(this);
            appUpdater.checkVersion(false);
        }
    }

    public final void checkUpgradeOnStart() {
        //判断有无升级
        checkUpgrade();
    }

    // 根据推送类型跳转
    public final void handleJpushIntent() {
        Intent intent = getIntent();
        // A missing extra or an unknown type does nothing. "news" needs homeFragment set, which
        // onCreate does before either call path.
        String type = intent.getStringExtra("Jpush_type");
        if (type != null) {
            switch (type) {
                case "news":
                    homeFragment.loadMainPage2();
                    break;
                case "friend":
                    startActivity(new Intent(this, VooChatA.class));
                    break;
                case "upgrade":
                    checkUpgradeOnStart();
                    break;
            }

        }
    }

    public final void connectBluetoothDevice() {
        // Goes ahead only when Bluetooth is supported, the service is bound and the callback
        // exists. Otherwise, for example before onServiceConnected, the drawer shows disconnected.
        if (!(!bluetoothSupported || bluetoothService == null || bluetoothCallback == null)) {
            // A device already known to the service is marked ready and its battery polling
            // starts.
            if (bluetoothService.deviceInfo != null) {
                deviceReady = true;
                deviceInformation = bluetoothService.deviceInfo;
                bluetoothService.scheduleBatteryPoll();
            } else {
                //断开
                updateBluetoothStateFlag(false);
            }
            // The callback is registered again on each check.
            bluetoothService.setBluetoothCallback(bluetoothCallback);
        } else {
            //断开
            updateBluetoothStateFlag(false);
        }
    }

    public final void updateBluetoothStateFlag(boolean connected) {
        // deviceAddress is null until onError2 supplies one.
        drawerFragment.updateBatteryView(connected, deviceAddress);
    }

    public final void showNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_notification_tips);
        builder.setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToAppSettings(NewHomeA.this);
            }
        });
        builder.setNeutralButton(R.string.go_waiting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Of the three choices, only this one persists anything, which stops checkNotification
        // from prompting again.
        builder.setNegativeButton(R.string.go_noremind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getPreferences(NewHomeA.this).edit().putBoolean("notification", true).apply();
            }
        });
        builder.create().show();
    }

    public final void startLocationIfPermitted() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // Checks for coarse location without requesting it; nothing starts if it is not already
        // granted.
        if (EasyPermissions.hasPermissions(this, perms[0])) {
            startLocation();
        }
    }

    /**
     * EasyPermissions calls this again once request 1001 is granted, which then opens the scanner.
     */
    @AfterPermissionGranted(REQUEST_CODE_HOME_CAMERA)
    public void checkCamera() {
        String[] permissions = {
                Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, permissions[0])) {
            Intent intent = new Intent(this, QrCodeActivity.class);
            startActivity(intent);
        } else {
            // Without permission, an explanation dialog is shown first; its confirm button makes
            // the actual request.
            new android.app.AlertDialog.Builder(this).setTitle(R.string.camera)
                    .setMessage(R.string.qrcode_permission_camera)
                    .setPositiveButton("确定", (dialog, which) -> {
                        requestCameraPermission(dialog, which);
                    }).setNegativeButton("取消", null).setCancelable(false).show();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, and exit is not considered.
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
            return;
        }
        //双击退出
        long currentTimeMillis = System.currentTimeMillis();
        // Example: exitTime 0, press at 10000 ms gives 10000 >= 2000, so toast and exitTime=10000.
        // Press at 11500 ms gives 1500 < 2000, so exit.
        if ((currentTimeMillis - exitTime) >= 2000) {
            ToastUtils.showToast(this, R.string.toast_press_back_again_to_exit);
            exitTime = currentTimeMillis;
        } else {
            SharedPreferences userbooleanKey = this.getSharedPreferences("login", MODE_PRIVATE);
            // commit writes synchronously, so the upgrade flag is stored before finish and
            // clearUserData.
            userbooleanKey.edit().putBoolean("updatebooleanKey", true).commit();//动态升级提醒
            finish();
            ((SmartHelperApplication) getApplication()).clearUserData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_home, false);
        // a_home's five-tab bar is HomeA's: this home goes by its drawer and main page, and wires no tab
        findViewById(R.id.linearLayout2).setVisibility(android.view.View.GONE);
        // Set for the whole life of this activity and cleared in onDestroy.
        SmartHelperApplication.isReady = true;
        preferences = getSharedPreferences("NewHomeA", MODE_PRIVATE);
        // Uses the framework android.app FragmentManager, not the support one.
        drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        initBluetooth();
        checkUpgradeOnStart();
        FragmentManager fm = getFragmentManager();
        // Only a fresh start adds the fragment. On recreation, the restored fragment is looked up
        // by container id so none is added twice, and the push intent is not handled again.
        if (savedInstanceState == null) {
            homeFragment = new NewHomeFragment();
            fm.beginTransaction().add(R.id.content, homeFragment).commit();
            // Posted so a push that launched the app acts on the home fragment once it is added.
            handler.post(this::handleJpushIntent);
        } else {
            homeFragment = (NewHomeFragment) fm.findFragmentById(R.id.content);
        }
        checkNotification();

        startLocationIfPermitted();
        // The privacy dialog helper runs on every create.
        PrivacyKt.showPrivacyDialog(this, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending HOME_KEY and the posted push handler so neither runs after destroy.
        handler.removeCallbacksAndMessages(null);
        SmartHelperApplication.isReady = false;
        try {
            // Unbinds whenever a binding was requested, connected or not; any exception is caught
            // so destroy still completes.
            if (bluetoothSupported) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleJpushIntent reads the new push extras.
        setIntent(intent);
        handleJpushIntent();

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 权限被永久拒绝时引导用户到设置页面启用权限
        if (requestCode == REQUEST_CODE_HOME_CAMERA) {
            // Only a permanent camera denial leads the user to the system app settings.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).build().show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; before the service connects it just marks the drawer disconnected.
        connectBluetoothDevice();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final boolean bindBluetoothService() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Returns true with no binding when there is no adapter, and false once binding is
        // requested.
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 检查设备上是否支持蓝牙
        if (bluetoothAdapter == null) {
            bluetoothSupported = false;
            return true;
        } else {
            bluetoothSupported = true;
            Intent gattServiceIntent = new Intent(this, BluetoothLEService.class);
            bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
            return false;
        }
    }

    public final void initBluetooth() {
        // The cached device is loaded before binding, so HomeHandler can reconnect to its address.
        deviceInformation = (BluetoothInformation) mVooCache.getAsObject("device_bluetooth");
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetoothSupported = false;
        } else {
            bluetoothSupported = true;
            bindBluetoothService();
        }
    }

    public void startLocation() {
        // The helper and its listener are created once; later calls only restart it.
        if (gpsHelper == null) {
            gpsHelper = new GPSHelper(this);
            gpsHelper.setListener((latitude, longitude) -> {
                // Stops after the first fix, so each start yields one location update.
                getGpsHelper(this).stop();
                //更新用户的位置
                //上传所在地理纬度
                String logId = SmartHelperApplication.getInstance().getLogId();
                SmartHelperApplication.getInstance().setLocation(new Location(longitude, latitude));
                // Sends longitude before latitude as strings, plus the player Id joined with the
                // application's log id.
                CommonAction.getInstance().userUpos(mPlayer.Id, longitude + "", latitude + "", mPlayer.Id + logId);
                dismissProgressDialog();
            });
        }
        gpsHelper.start();
    }

    /**
     * 跳转到应用权限设置
     */
    public final void openAppDetailSettings() {
        Intent localIntent = new Intent();
        // NEW_TASK plus a package: URI of this app opens its system details page.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivity(localIntent);
    }

    public static class HomeHandler extends Handler {

        /**
         * A queued message does not keep a destroyed activity alive; handleMessage skips work once
         * it is collected.
         */
        public WeakReference<NewHomeA> activityRef;

        public HomeHandler(NewHomeA context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            //通过弱引用获取Activity
            NewHomeA context = activityRef.get();
            if (context != null) {
                switch (msg.what) {
                    case HOME_KEY:
                        // With Bluetooth on, run the connection check. If the service still has no
                        // device, connect to the cached address when there is one. With Bluetooth
                        // off, show disconnected.
                        if (getBluetoothAdapter(context).isEnabled()) {
                            checkBluetoothConnection(context);
                            if (context.bluetoothService.deviceInfo == null) {
                                //有缓存的设备时直接连接
                                if (getDeviceInformation(context) != null
                                        && getDeviceInformation(context).devAddress != null) {
                                    context.bluetoothService.connect2(getDeviceInformation(context).devAddress);
                                }
                            }
                        } else {
                            updateBluetoothState(context, false);
                        }
                        break;
                }
            }

        }
    }

    // 蓝牙回调
    public class BluetoothStateListener extends BluetoothCallbackAdapter {
        @Override
        public void onDeviceFound(BluetoothInformation deviceInformation) {
            setDeviceReady(NewHomeA.this, true);
            // Battery polling starts as soon as a device is found.
            bluetoothService.scheduleBatteryPoll();
        }

        @Override
        public void onError2(String address) {
            // Stores the reported address and shows the drawer as connected with it.
            setDeviceAddress(NewHomeA.this, address);
            updateBluetoothState(NewHomeA.this, true);
        }

        @Override
        public void onConnected() {
            Logger.errorLong("NewHomeA", "onConnected:连接成功----");
        }

        @Override
        public void onDisconnected() {
            Logger.errorLong("NewHomeA", "onDisconnected:断开");
            // Clears readiness, disconnects the service and shows the drawer as disconnected, in
            // that order.
            setDeviceReady(NewHomeA.this, false);
            bluetoothService.disconnect();
            updateBluetoothState(NewHomeA.this, false);
        }
    }
}
