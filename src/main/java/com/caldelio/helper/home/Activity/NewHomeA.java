/*
 * Home screen hosting a navigation drawer, the user's header and NewHomeFragment. onCreate wires
 * the toolbar and drawer, binds the header views, and binds BluetoothLEService when the device has
 * Bluetooth LE. It also registers the activity with the application and requests storage
 * permission, whose grant leads to an optional update check. onResume reloads the cached Player
 * into the header and syncs the Bluetooth state to the drawer's battery display through
 * setConnected, which the LeConnectionListener callbacks also use. Two back presses within two
 * seconds exit the app and flag an update check for the next start.
 */
package com.caldelio.helper.home.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperAplication;
import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothEventListener;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.utils.Analytics;
import com.caldelio.Smarthelper.utils.UpdateChecker;
import com.caldelio.common.util.DataCache;
import com.caldelio.common.util.LogUtil;
import com.caldelio.common.util.ToastUtil;
import com.caldelio.helper.home.Fragment.NavigationDrawerFragment;
import com.caldelio.helper.home.Fragment.NewHomeFragment;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class NewHomeA extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    // components
    TextView userName;
    TextView userSign;
    ImageView userImage;

    /**
     * Holds the cached logged-in Player, which is read again on every resume.
     */
    public DataCache dataCache;
    public Player player;

    Toolbar toolbar;
    NavigationDrawerFragment drawerFragment;

    private DrawerLayout drawerLayout;


    /**
     * Requested with code 1002; when already held, checkAppUpdate runs at once.
     */
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    Handler handler = new HomeHandler(this);
    /**
     * The same connection object goes to bindService and unbindService; unbinding needs the
     * instance used for binding.
     */
    ServiceConnection bluetoothConnection = new BluetoothConnection(this);

    /**
     * Indicates if Bluetooth LE is bound to the controller.
     */
    public boolean bluetoothBound;
    public BluetoothLEService bluetoothService;
    public LeConnectionListener bluetoothListener;
    private DataCache localCache;

    BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);
        // init
        dataCache = DataCache.getInstance(this);
        // drawerFragment is assigned here, before onResume, where syncBluetoothState calls
        // setConnected on it.
        setupToolbarAndDrawer();
        bindUserViews();
        initBluetooth();
        // 加入 activity 堆栈
        ((SmartHelperAplication) getApplication()).addActivity(this);
        // request storage permission
        requestStoragePermission();

        // Added on a fresh onCreate through the framework FragmentManager; a restored one is kept.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().add(io.rong.imkit.R.id.container, new NewHomeFragment()).commit();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever the bound flag is set. Exceptions from unbinding are printed instead of
        // thrown.
        try {
            if (bluetoothBound) {
                unbindService(bluetoothConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((SmartHelperAplication) getApplication()).removeActivity(NewHomeA.class.getSimpleName());
    }

    /*
     * ---------- initial tool bar and drawer ----------
     */
    private void setupToolbarAndDrawer() {
        // Looked up through the framework FragmentManager, the same one that later holds
        // NewHomeFragment.
        drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

        toolbar = (Toolbar) findViewById(R.id.head_tool_bar);
        ImageView imageBtn = ((ImageView) toolbar.findViewById(R.id.toggle_btn));
        imageBtn.setOnClickListener(new ToggleClickListener(this));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerLayout.addDrawerListener(new MyDrawerToggle(this));
        drawerFragment.setupDrawer(R.id.navigation_drawer, toolbar, drawerLayout);
    }

    /*
     * ---------- initial user views ----------
     */
    private void bindUserViews() {
        userName = (TextView) findViewById(io.rong.imkit.R.id.user_name);
        userSign = (TextView) findViewById(R.id.user_sign);
        userImage = (ImageView) findViewById(R.id.user_image);
        findViewById(R.id.head_user).setOnClickListener(this);
        findViewById(R.id.iv_code).setOnClickListener(this);
    }

    private void refreshUser() {
        // init user data
        player = (Player) dataCache.getObject(Player.class.getSimpleName());
        // With no cached player the header texts are left unchanged, and loadUserIcon skips too.
        if (player != null) {
            userName.setText(player.Name);
            if (TextUtils.isEmpty(player.Sign)) {
                userSign.setText(R.string.home_sign);
            } else if(player.Sign.length() > 15) {
                userSign.setText(player.Sign.subSequence(0, 13) + "...");
            } else {
                userSign.setText(player.Sign);
            }
        }
        // Load user icon
        loadUserIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a Player re-cached while another screen was on top appears
        // when this one returns.
        refreshUser();
        syncBluetoothState();
    }

    private void loadUserIcon() {
        if (player != null && player.Icon != null) {
            // The icon path is appended as is to a fixed base path.
            String m = "http://resource.app-host.example/icon" + player.Icon;
            g_2.a(this).a(m).a(R.drawable.ic_user_photo).a(userImage);
        }
    }


    /*
     * --------- on header clicked ----------
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_user:
                // 个人资料
                Analytics.getInstance().getMessage(NewHomeA.this, null, "2006.08");
                startActivity(new Intent(this, MineMPersonalSetA.class));
                break;
            case R.id.iv_code:  // 二维码
                Analytics.getInstance().getMessage(NewHomeA.this, null, "2016");
                // The camera permission is checked in openQrScanner before QrCodeActivity opens.
                openQrScanner();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                String code = data.getExtras().getString("code");
                break;
        }
    }


    /*
    * ---------- check and update app ----------
    */
    private void checkAppUpdate() {
        // 检测版本更新
        boolean isUpdate = getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("updatebooleanKey", false);
        // The key is set to true only by the double-back exit in onKeyDown and defaults to false,
        // so a first start does not check for updates.
        if (isUpdate) {
            new UpdateChecker(NewHomeA.this).check(false);
        }
    }

    /*
    * ---------- check and setting for open qr scanner ----------
    */
    @AfterPermissionGranted(1001)
    private void openQrScanner(){
        String[] perms = {Manifest.permission.CAMERA};
        // If EasyPermissions.a(this, perms) returns true, the scanner opens with request code 0.
        // Otherwise EasyPermissions.a is called with the camera rationale string and code 1001,
        // which onPermissionsGranted matches to open the scanner.
        if (EasyPermissions.a(this, perms)) {
            startActivityForResult(new Intent(this, QrCodeActivity.class), 0);
        } else {
            EasyPermissions.a(this, getString(R.string.perm_camera), 1001, perms);
        }

    }

    /*
    * ---------- check and request for storage permission ----------
    */
    private void requestStoragePermission() {

        if (EasyPermissions.a(this, storagePermissions)) {
            checkAppUpdate();
        } else {
            EasyPermissions.a(this,
                    getString(R.string.perm_write),
                    1002, storagePermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to EasyPermissions.a along with this activity, which implements the
        // PermissionCallbacks methods below.
        EasyPermissions.a(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The codes match the requests in openQrScanner (1001) and requestStoragePermission
        // (1002).
        if (requestCode == 1001) {
            startActivityForResult(new Intent(this, QrCodeActivity.class), 0);
        }
        if (requestCode == 1002) {
            checkAppUpdate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only camera denials are handled; a denied storage request just means no update check.
        if (requestCode == 1001) {
            if (EasyPermissions.a(this, perms)) {
                new AppSettingsDialog.a(this).a().a();
            }
        }
    }



    BluetoothInformation bluetoothInfo;
    private boolean connected;
    private String deviceAddress;


    /**
     * Synchronize the state of Bluetooth connection with
     * LeConnectionListener
     */
    final void syncBluetoothState()
    {
        // Until the service is bound and both the service and the listener exist, the drawer is
        // told it is disconnected. When the bound service holds deviceInfo, that info is copied
        // and battery polling is scheduled. The listener is then registered so later events reach
        // this activity.
        if (bluetoothBound && bluetoothService != null
                && bluetoothListener != null) {
            if (bluetoothService.deviceInfo == null) {
                setConnected(false);
            } else {
                // Sets the field directly; the drawer update with true comes from
                // onDeviceAddressReceived, which also supplies the address.
                connected = true;
                bluetoothInfo = bluetoothService.deviceInfo;
                bluetoothService.scheduleBatteryPoll();
            }
            bluetoothService.setBluetoothCallback(bluetoothListener);
        } else {
            setConnected(false);
        }
    }

    /**
     * Attempts to bind bluetooth service to maintain Bluetooth connection.
     * Only possible if Bluetooth 4.0 LE is supported by the device
     */
    private void initBluetooth()
    {
        localCache = DataCache.getInstance(this);
        // Loads the last cached device info before binding; syncBluetoothState replaces it with
        // the service's info when that exists.
        bluetoothInfo = (BluetoothInformation) localCache
                .getObject("device_bluetooth");
        // Devices without the LE feature never bind, so onDestroy has nothing to unbind.
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetoothBound = false;
        } else {
            // The flag is set before binding, and bindBluetoothService clears it again when there
            // is no adapter.
            bluetoothBound = true;
            bindBluetoothService();
        }
    }

    /**
     * Bind Bluetooth service if possible
     *
     * @return true - the device has no Bluetooth adapter, <br>
     * false - the service is being bound
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean bindBluetoothService()
    {

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null)
        {

            // Device does not support Bluetooth LE so just
            // ignore this and leave bluetoothBound false
            bluetoothBound = false;

            return true;
        } else {
            bluetoothBound = true;
            // BIND_AUTO_CREATE starts the service if needed, and the true flag lets onDestroy
            // unbind later.
            bindService(new Intent(this, BluetoothLEService.class),
                    bluetoothConnection, Context.BIND_AUTO_CREATE);
            return false;
        }
    }

    final void setConnected(boolean p_connected)
    {
        // Forwards the flag and the last known deviceAddress to the drawer's battery display; the
        // connected field is not changed here.
        drawerFragment.updateBattery(p_connected,deviceAddress);
    }

    /**
     * Receives Bluetooth events once syncBluetoothState registers it with the service, and updates
     * fields of the enclosing activity.
     */
    class LeConnectionListener extends BluetoothEventListener {
        @Override
        public void onConnected()
        {
            LogUtil.debug("NewHomeA", "onConnected:连接成功----");
        }

        @Override
        public void onServiceReady(BluetoothInformation p_device)
        {
            // Marks the link ready and starts periodic battery polling, which onDisconnected
            // cancels.
            connected = true;
            bluetoothService.scheduleBatteryPoll();
        }

        @Override
        public void onDisconnected()
        {
            LogUtil.debug("NewHomeA","onDisconnected:断开");
            connected = false;
            bluetoothService.cancelBatteryPoll();
            // deviceAddress keeps its last value and is passed along with false.
            setConnected(false);
        }

        @Override
        public void onDeviceAddressReceived(String address)
        {
            // The address is stored before setConnected so the drawer receives the new one.
            deviceAddress = address;
            setConnected(true);
        }

    }


    /**
     * 上次按下返回键的时间
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key pressed
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long curTime = System.currentTimeMillis();
            // Example: a press at 10,000 ms shows the exit hint, and another at 11,500 ms is 1,500
            // ms later, under 2,000, so the app exits. Because lastBackPressTime starts at 0, the
            // first press always shows the hint.
            if ((curTime - lastBackPressTime) < 2000) {
                // 退出
                SharedPreferences sharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
                // 存入数据
                Editor editor = sharedPreferences.edit();
                // Written with commit so the flag is stored before the app exits; checkAppUpdate
                // reads it on the next start.
                editor.putBoolean("updatebooleanKey", true);
                editor.commit();
                finish();
                SmartHelperAplication.getInstance().exitApp();
            } else {
                ToastUtil.showRes(this, R.string.back_exit_info);
                lastBackPressTime = curTime;
            }

            // The back key is consumed either way, so the default back handling never finishes
            // this activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
