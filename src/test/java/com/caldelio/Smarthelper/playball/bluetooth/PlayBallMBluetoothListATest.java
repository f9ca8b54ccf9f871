/*
 * Drives the rangefinder list screen end to end against Robolectric's Bluetooth shadows. It first
 * sets up a bound BluetoothLEService instance, an enabled adapter and a granted coarse-location
 * permission. It then injects a scan result, taps the only row and feeds a successful service
 * discovery back through the GATT callback. It checks that the tap made the service open a GATT to
 * that address, and that after discovery the address is cached under "device_bluetooth" and the
 * row is marked connected.
 */
package com.caldelio.Smarthelper.playball.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.PlayerStore;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PlayBallMBluetoothListATest {

    /** The list scans, shows a found rangefinder, connects to the tapped one and remembers it. */
    @Test
    public void scanListConnectAndRemember() {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Player player = new Player();
        player.Id = "1";
        PlayerStore.save(app, player);
        BluetoothLEService service = Robolectric.setupService(BluetoothLEService.class);
        // Hands the service's own binder to bindService for this component, so the activity binds
        // to the same instance whose bluetoothGatt is read below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class), service.onBind(null));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        try (ActivityController<PlayBallMBluetoothListA> controller = Robolectric.buildActivity(PlayBallMBluetoothListA.class).setup()) {
            PlayBallMBluetoothListA activity = controller.get();
            // Runs the main-looper tasks due in the first 500 ms, so the activity has registered
            // its LE scan before a result is injected; getSingleLeScanCallback expects exactly
            // one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(device).setName("GOLF-01");
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
            // Drains the UI work that the scan result posted before the list is read.
            shadowOf(Looper.getMainLooper()).idle();

            ListView list = activity.findViewById(R.id.lv_devices);
            assertEquals(1, list.getAdapter().getCount());
            shadowOf(list).performItemClick(0);
            BluetoothGatt gatt = service.bluetoothGatt;
            assertEquals("00:11:22:33:44:55", gatt.getDevice().getAddress());

            // Reports discovery as successful; only after this is the device expected in the cache
            // and marked connected.
            shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
            shadowOf(Looper.getMainLooper()).idle();
            BluetoothInformation remembered = (BluetoothInformation) VooCache.get(activity).getAsObject("device_bluetooth");
            assertEquals("00:11:22:33:44:55", remembered.devAddress);
            assertTrue(((app.ble.DeviceItem) list.getAdapter().getItem(0)).connected);
        }
    }
}
