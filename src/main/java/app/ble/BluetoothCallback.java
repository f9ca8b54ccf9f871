/*
 * Declares the events a Bluetooth connection reports: connect and disconnect, device discovery,
 * incoming data and messages, errors, numeric progress, and a status code with text.
 */
package app.ble;

import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;

public interface BluetoothCallback {
    public abstract void onConnected();

    public abstract void onData(String data);

    public abstract void onDeviceFound(BluetoothInformation bluetoothInformation);

    public abstract void onDisconnected();

    public abstract void onError2(String error);

    public abstract void onMessage(String message);

    public abstract void onProgress(int progress);

    public abstract void onStatus2(int status, String message);
}
