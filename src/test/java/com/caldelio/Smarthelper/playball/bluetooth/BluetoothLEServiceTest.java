/*
 * Robolectric test of how BluetoothLEService turns notifications on one GATT characteristic into
 * onStatus2 callbacks. connect enables the shadow adapter, initializes the service and registers a
 * callback that records each status as status:frame. It then connects to a fixed address. notify
 * pushes a hex frame through the shadow GATT callback and idles the main looper, and the test
 * checks checksum rejection and the matching of a reply to a pending command.
 */
package com.caldelio.Smarthelper.playball.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ble.BluetoothCallbackAdapter;
import app.ble.HexUtils;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLEServiceTest {

    /**
     * JUnit makes a new instance per test, so the list starts empty; its entries 0 and 1 are the
     * first two statuses reported.
     */
    private final List<String> statuses = new ArrayList<>();

    private BluetoothGatt connect(BluetoothLEService service) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service.initialize();
        service.setBluetoothCallback(new BluetoothCallbackAdapter() {
            @Override
            public void onDeviceFound(BluetoothInformation info) {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onStatus2(int status, String track) {
                statuses.add(status + ":" + track);
            }
        });
        service.connect2("00:11:22:33:44:55");
        // The returned gatt is the one the service opened, and notify feeds frames through its
        // shadow callback.
        return service.bluetoothGatt;
    }

    private void notify(BluetoothGatt gatt, String hex) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(HexUtils.hexToBytes(hex));
        // Calling the registered callback directly delivers the frame as a device notification.
        // Idling the looper lets any status callback it posted run before the caller asserts.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A device frame counts only with a good XOR checksum; a 5-byte reply answers the pending
     * command of its own type (0x01: start of a track task), and a reply to no pending command
     * reports type 0.
     */
    @Test
    public void repliesAreMatchedToThePendingCommand() {
        BluetoothLEService service = Robolectric.setupService(BluetoothLEService.class);
        BluetoothGatt gatt = connect(service);

        // This frame differs from the next one only in its last byte and is dropped, so nothing is
        // recorded.
        notify(gatt, "000100AAAC");
        assertEquals(0, statuses.size());

        notify(gatt, "000100AAAB");
        assertEquals("0:000100AAAB", statuses.get(0));

        // With a command now pending, the same reply reports type 1 instead of 0.
        service.sendIndexedCommand(7, 2, "FF010000", 4);
        notify(gatt, "000100AAAB");
        assertEquals("1:000100AAAB", statuses.get(1));
        service.cancelTimerTask();
    }
}
