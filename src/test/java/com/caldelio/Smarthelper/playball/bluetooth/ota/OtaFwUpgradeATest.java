/*
 * Runs the firmware upgrade screen against a GATT that Robolectric fakes. The service is connected
 * to a fixed address and given a discoverable service with one writable characteristic, and a
 * 40-byte zero-filled file is written to the app's external files directory. The activity starts
 * with that file's name and a connected flag, and each write acknowledgement is fed back through
 * the GATT callback. The test then waits, bounded by real time, for the screen to finish with its
 * result.
 */
package com.caldelio.Smarthelper.playball.bluetooth.ota;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.PlayerStore;

@RunWith(RobolectricTestRunner.class)
public class OtaFwUpgradeATest {

    /** The firmware file is sent packet by packet as the device acknowledges; the screen then reports success (1515, type 1). */
    @Test
    public void firmwareIsSentAndTheUpdateSucceeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayerStore.save(app, new Player());
        BluetoothLEService service = Robolectric.setupService(BluetoothLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class), service.onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service.initialize();
        // connect2 leaves the GATT in service.bluetoothGatt, which the rest of the test drives.
        service.connect2("00:11:22:33:44:55");
        BluetoothGatt gatt = service.bluetoothGatt;
        BluetoothGattService ota = new BluetoothGattService(UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("013784cf-f7e3-55b4-6c4c-9fd140100a16"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        ota.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(ota);
        // Moves the added service into the discovered set, so lookups on this gatt can find the
        // characteristic the upgrade writes to.
        gatt.discoverServices();
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(""), "fw.bin"))) {
            out.write(new byte[40]);
        }

        Intent intent = new Intent(app, OtaFwUpgradeA.class).putExtra("fileName", "fw.bin").putExtra("isConnect", true);
        try (ActivityController<OtaFwUpgradeA> controller = Robolectric.buildActivity(OtaFwUpgradeA.class, intent).setup()) {
            OtaFwUpgradeA activity = controller.get();
            // Moves the main-looper clock 1100 ms ahead before any acknowledgement, so the
            // screen's delayed start work has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            for (int i = 0; i < 3; i++) {
                // Three successful-write callbacks, each drained on the main looper, stand for the
                // device acknowledging the packets of the 40-byte file.
                shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, write, BluetoothGatt.GATT_SUCCESS);
                shadowOf(Looper.getMainLooper()).idle();
            }
            long end = System.currentTimeMillis() + 10000;
            // Each pass sleeps 100 ms of real time for any work on other threads and moves the
            // main looper a second ahead; after 10 s the loop stops and the asserts below report a
            // screen that never finished.
            while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            }
            assertEquals(1515, shadowOf(activity).getResultCode());
            assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("type", 0));
        }
    }
}
