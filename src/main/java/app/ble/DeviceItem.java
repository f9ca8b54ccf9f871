/*
 * Holds one row of the device list: the discovered device, its connected and connecting flags, and
 * a progress text.
 */
package app.ble;

import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;

public class DeviceItem {
    public boolean connected;
    public boolean connecting;
    public BluetoothInformation bluetoothInfo;
    /**
     * An empty string means no progress to show, and the list adapter then hides the progress row.
     */
    public String progress = "";

    public DeviceItem(boolean connected, BluetoothInformation bluetoothInfo, boolean connecting) {
        this.connected = connected;
        this.bluetoothInfo = bluetoothInfo;
        this.connecting = connecting;
    }

    public DeviceItem() {
    }
}
