package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.Smarthelper.playball.bluetooth.ota.OtaFwUpgradeA;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.NewHomeA;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SmartDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothLEService service;

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** A signed-in player with a Bluetooth LE phone; the app's BluetoothLEService is the bound service. */
    private ApiServer start(String id) {
        ApiServer server = TestBackend.start();
        Player player = new Player();
        player.Id = id;
        player.Mobile = "1390000" + id;
        PlayerStore.save(app, player);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.setupService(BluetoothLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class), service.onBind(null));
        return server;
    }

    /** Me (the drawer's club setting) -> connect the badge from the device list -> rename it: the name reaches the server. */
    @Test
    public void connectTheBadgeAndRenameIt() {
        ApiServer server = start("7701");
        MineSetClubTypeA tags = OlderHome.drawer(OlderHome.open(), R.id.setClubTypeLayout, MineSetClubTypeA.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("智能设备", ((TextView) tags.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("未连接设备", ((TextView) tags.findViewById(R.id.connect_state)).getText().toString());
        tags.findViewById(R.id.nfc_name_layout).performClick();
        assertEquals(null, shadowOf(tags).getNextStartedActivity());

        TestBackend.start();
        tags.findViewById(R.id.connect_layout).performClick();
        Intent pick = shadowOf(tags).getNextStartedActivity();
        PlayBallMBluetoothListA list = Robolectric.buildActivity(PlayBallMBluetoothListA.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(device).setName("GOLF-77");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) list.findViewById(R.id.lv_devices)).performItemClick(0);
        BluetoothGatt gatt = service.bluetoothGatt;
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(tags).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("已连接", ((TextView) tags.findViewById(R.id.connect_state)).getText().toString());

        TestBackend.start();
        tags.findViewById(R.id.nfc_name_layout).performClick();
        Intent rename = shadowOf(tags).getNextStartedActivity();
        assertEquals("GOLF-77", rename.getStringExtra("NfcNo"));
        NfcSetClubNameA name = Robolectric.buildActivity(NfcSetClubNameA.class, rename).setup().get();
        ((EditText) name.findViewById(R.id.club_name_ET)).setText("My bag");
        name.findViewById(R.id.title_action_tv).performClick();
        waitFor(name::isFinishing);
        shadowOf(tags).receiveResult(rename, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("My bag", service.deviceInfo.aliasName);
        JsonObject saved = server.find("nfcNames", "UserId", "7701").get(0);
        assertEquals("GOLF-77", saved.get("NfcNo").getAsString());
        assertEquals("My bag", saved.get("NfcName").getAsString());
    }

    /** A device owner (a badge named for the account) finds the drawer's smart-device row, which opens the smart-device screen. */
    @Test
    public void aDeviceOwnerOpensTheSmartDeviceScreenFromTheDrawer() {
        ApiServer server = start("7703");
        JsonObject named = new JsonObject();
        named.addProperty("UserId", "7703");
        named.addProperty("NfcNo", "GOLF-79");
        named.addProperty("NfcName", "My bag");
        server.table("nfcNames").add(named);
        // the home's Play tab caches the main page that the drawer reads
        Robolectric.buildActivity(HomeTabActivity.class).setup();
        waitFor(() -> VooCache.get(app).getAsObject(ResultLoadMainPage.class.getSimpleName() + "7703") != null);
        NewHomeA home = OlderHome.open();
        assertEquals(View.VISIBLE, home.drawerFragment.getView().findViewById(R.id.setClubTypeLayout).getVisibility());
        MineSetClubTypeA tags = OlderHome.drawer(home, R.id.setClubTypeLayout, MineSetClubTypeA.class);
        assertEquals("智能设备", ((TextView) tags.findViewById(R.id.tv_title)).getText().toString());
    }

    /** A connected badge reports its versions; the server has newer firmware (its data's release 12 for HW-7), whose file the upgrade downloads, and the OTA screen opens. */
    @Test
    public void firmwareCheckOffersTheUpgrade() throws Exception {
        start("7702");
        File firmware = new File(app.getExternalFilesDir(""), "20261217.bin");
        firmware.delete();
        service.initialize();
        service.connect2("00:11:22:33:44:78");
        BluetoothGatt gatt = service.bluetoothGatt;
        shadowOf(gatt.getDevice()).setName("GOLF-78");
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();

        MineSetClubTypeA tags = OlderHome.drawer(OlderHome.open(), R.id.setClubTypeLayout, MineSetClubTypeA.class);
        shadowOf(Looper.getMainLooper()).idle();
        read(gatt, "00002a28", "11");
        read(gatt, "00002a27", "HW-7");
        View upgrade = tags.findViewById(R.id.icon);
        waitFor(() -> upgrade.getVisibility() == View.VISIBLE);
        TestBackend.start();
        tags.findViewById(R.id.update_layout).performClick();
        waitFor(() -> shadowOf(tags).peekNextStartedActivity() != null);
        assertEquals(64, firmware.length());
        Intent ota = shadowOf(tags).getNextStartedActivity();
        assertEquals(OtaFwUpgradeA.class.getName(), ota.getComponent().getClassName());
        assertEquals("20261217.bin", ota.getStringExtra("fileName"));
    }

    private static void read(BluetoothGatt gatt, String uuid, String ascii) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString(uuid + "-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        c.setValue(ascii.getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, c, BluetoothGatt.GATT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
