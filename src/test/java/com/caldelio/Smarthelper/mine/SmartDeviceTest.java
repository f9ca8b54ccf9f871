/*
 * Robolectric tests of a golf badge connected over Bluetooth LE and the smart-device screen that
 * then appears in the home drawer, where the badge can be renamed or its firmware upgraded.
 * phone() prepares the platform and binds the app's real service. owner() drives scan, connect,
 * service discovery and two characteristic reads through Robolectric shadows, then waits until the
 * server has a device row and the cached main page reports hardware. The tests act on the returned
 * screen and check the backend's tables or the next started activity. The helpers waitFor and read
 * both advance the main looper so posted work runs.
 */
package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.login.LoginMATest;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.Smarthelper.playball.bluetooth.ota.OtaFwUpgradeA;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.main.TeamA;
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
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.MinePaths;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SmartDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances main-looper time in 50 ms steps until the condition holds or 10 s of wall-clock
     * time pass, then asserts the condition, so a timeout fails instead of hanging.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** A Bluetooth LE phone: the app's BluetoothLEService is the bound service. */
    static BluetoothLEService phone() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets what the scanning code depends on: the location permission, the LE feature flag and
        // an enabled default adapter.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // setupService creates the service; registering its binder for this component makes the
        // app's bindService calls connect to this instance, so the test can reach its
        // bluetoothGatt.
        BluetoothLEService service = Robolectric.setupService(BluetoothLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class), service.onBind(null));
        return service;
    }

    /**
     * A returning player (the launcher signs him in from this phone) connects his badge on the team tab's device row;
     * the badge reports its firmware version and channel, which the team tab checks with the server. Opened again,
     * the home's drawer shows the smart-device row, which opens the smart-device screen.
     */
    static MineSetClubTypeA owner(ApiServer server, BluetoothLEService service, String id, String badge) {
        // The mobile number is a fixed prefix plus the id, so each id gets its own number.
        HomeStart.account(server, id, "Owner " + id, "1390000" + id);
        return owner(server, service, HomeStart.launch(server, id), id, badge);
    }

    /** The same from the home the account's person is on. */
    static MineSetClubTypeA owner(ApiServer server, BluetoothLEService service, HomeTabActivity start, String id, String badge) {
        FragmentActivity team = OlderHome.drawer(OlderHome.open(start), R.id.txtViewGroup, TeamA.class);
        PlayBallMBluetoothListA list = OlderHome.tap(team, R.id.bluetooth_layout, PlayBallMBluetoothListA.class);
        // Gives the list screen's startup work 500 ms of looper time, so that a scan callback is
        // registered before getSingleLeScanCallback, which expects exactly one, is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The MAC ends in the id's last two digits, e.g. 7701 gives :01 and 7702 gives :02, so
        // each owner's badge is a distinct device.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:" + id.substring(id.length() - 2));
        shadowOf(device).setName(badge);
        // Delivers one scan result with RSSI -40 and an empty scan record; the name was set on the
        // shadow device first so the list can show it.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the single scanned badge; clicking it must leave the bound service holding a
        // BluetoothGatt in bluetoothGatt, which the next line reads.
        shadowOf((ListView) list.findViewById(R.id.lv_devices)).performItemClick(0);
        BluetoothGatt gatt = service.bluetoothGatt;
        // Reports successful service discovery through the callback that was captured when the
        // service connected.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The strings are sent as raw bytes; after these two reads the server is expected to hold
        // a device row for this user.
        read(gatt, "00002a28", "11");
        read(gatt, "00002a27", "HW-7");
        waitFor(() -> !server.find("devices", "UserId", id).isEmpty());

        HomeTabActivity home = HomeStart.launch(server, id);
        waitFor(() -> {
            // The cache key is the class's simple name followed by the user id; the object is cast
            // only after the null check.
            Object page = VooCache.get(RuntimeEnvironment.getApplication()).getAsObject(ResultLoadMainPage.class.getSimpleName() + id);
            // The wait needs HasHardware to be the string "1"; the drawer visibility check below
            // depends on this cached page.
            return page != null && "1".equals(((ResultLoadMainPage) page).HasHardware);
        });
        NewHomeA older = OlderHome.open(home);
        assertEquals(View.VISIBLE, older.drawerFragment.getView().findViewById(R.id.setClubTypeLayout).getVisibility());
        MineSetClubTypeA tags = OlderHome.drawer(older, R.id.setClubTypeLayout, MineSetClubTypeA.class);
        assertEquals("智能设备", ((TextView) tags.findViewById(R.id.tv_title)).getText().toString());
        return tags;
    }

    /** The badge connected on the team tab makes its owner find the smart-device screen, where he renames the badge: the name reaches the server. */
    @Test
    public void connectTheBadgeAndRenameIt() {
        ApiServer server = TestBackend.start();
        MineSetClubTypeA tags = owner(server, phone(), "7701", "GOLF-77");
        assertEquals("已连接", ((TextView) tags.findViewById(R.id.connect_state)).getText().toString());

        TestBackend.start();
        tags.findViewById(R.id.nfc_name_layout).performClick();
        // The rename intent must carry the badge's scanned name as NfcNo.
        Intent rename = shadowOf(tags).getNextStartedActivity();
        assertEquals("GOLF-77", rename.getStringExtra("NfcNo"));
        NfcSetClubNameA name = Robolectric.buildActivity(NfcSetClubNameA.class, rename).setup().get();
        ((EditText) name.findViewById(R.id.club_name_ET)).setText("My bag");
        name.findViewById(R.id.title_action_tv).performClick();
        waitFor(name::isFinishing);
        // Separately built activities do not pass results to each other, so the rename screen's
        // result code and intent are handed back by hand.
        shadowOf(tags).receiveResult(rename, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        // No wait is used here: the rename screen finishing is taken as proof that the name row
        // was written.
        JsonObject saved = server.find("nfcNames", "UserId", "7701").get(0);
        assertEquals("GOLF-77", saved.get("NfcNo").getAsString());
        assertEquals("My bag", saved.get("NfcName").getAsString());
    }

    /** Renaming the badge fails on the server: the loading dialog goes away and the failure is shown, and the screen stays open. */
    @Test
    public void aFailedRenameIsShown() {
        ApiServer server = TestBackend.start();
        MineSetClubTypeA tags = owner(server, phone(), "7703", "GOLF-80");

        TestBackend.start();
        tags.findViewById(R.id.nfc_name_layout).performClick();
        Intent rename = shadowOf(tags).getNextStartedActivity();
        NfcSetClubNameA name = Robolectric.buildActivity(NfcSetClubNameA.class, rename).setup().get();
        // Every call to this path now throws, so the backend answers the rename with a failure;
        // MinePaths.register in the finally block runs even when an assertion fails.
        server.route("nfc/setNfcName", c -> { throw new IllegalStateException("down"); });
        try {
            ((EditText) name.findViewById(R.id.club_name_ET)).setText("My bag");
            name.findViewById(R.id.title_action_tv).performClick();
            waitFor(() -> !name.loadingDialog.isShowing());
            // The latest toast is trimmed before it is compared with the set_hit_fail string, so
            // surrounding whitespace does not matter.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                    && name.getString(R.string.set_hit_fail).equals(ShadowToast.getTextOfLatestToast().trim()));
            // A failed rename must leave the rename screen open.
            assertFalse(name.isFinishing());
        } finally {
            MinePaths.register(server);
        }
    }

    /** A person who has just registered connects his badge: the server records it for his new account, and he finds the smart-device screen. */
    @Test
    public void aNewlyRegisteredPersonFindsHisBadge() {
        ApiServer server = TestBackend.start();
        // register returns the intent that signing up starts, and the home is built from it; the
        // new account's id is then looked up by mobile because the backend assigns it.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, LoginMATest.register(server, "13800001703", "pw1703")).setup().get();
        String id = server.first("users", "Mobile", "13800001703").get("Id").getAsString();
        // Uses the owner overload that takes an existing home, so it skips creating the account
        // and launching the app for it.
        assertEquals("已连接", ((TextView) owner(server, phone(), home, id, "GOLF-79").findViewById(R.id.connect_state)).getText().toString());
    }

    /** The connected badge reports its versions on the smart-device screen; the server has newer firmware (its data's release 12 for HW-7), whose file the upgrade downloads, and the OTA screen opens. */
    @Test
    public void firmwareCheckOffersTheUpgrade() throws Exception {
        ApiServer server = TestBackend.start();
        // Deleting any leftover file makes the 64-byte length check below depend on this run's
        // download.
        File firmware = new File(app.getExternalFilesDir(""), "20261217.bin");
        firmware.delete();
        BluetoothLEService service = phone();
        MineSetClubTypeA tags = owner(server, service, "7702", "GOLF-78");
        // The same reads are repeated through the same gatt now that the smart-device screen is
        // open and can receive them.
        read(service.bluetoothGatt, "00002a28", "11");
        read(service.bluetoothGatt, "00002a27", "HW-7");
        View upgrade = tags.findViewById(R.id.icon);
        // The upgrade icon becomes visible once the version check finds newer firmware for this
        // hardware.
        waitFor(() -> upgrade.getVisibility() == View.VISIBLE);
        TestBackend.start();
        tags.findViewById(R.id.update_layout).performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        waitFor(() -> shadowOf(tags).peekNextStartedActivity() != null);
        // The full 64-byte file must already be on disk when the OTA screen is started.
        assertEquals(64, firmware.length());
        Intent ota = shadowOf(tags).getNextStartedActivity();
        assertEquals(OtaFwUpgradeA.class.getName(), ota.getComponent().getClassName());
        assertEquals("20261217.bin", ota.getStringExtra("fileName"));
    }

    /**
     * Builds a readable characteristic whose short id is widened to 128 bits with the Bluetooth
     * base UUID suffix. It stores the ASCII bytes in it, reports a successful read through the
     * captured GATT callback, then idles so any handlers posted by the app run.
     */
    private static void read(BluetoothGatt gatt, String uuid, String ascii) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString(uuid + "-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        c.setValue(ascii.getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, c, BluetoothGatt.GATT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
