/*
 * Gives empty bodies to most callbacks so a subclass overrides only what it needs, but
 * onDeviceFound and onDisconnected stay abstract and must still be implemented.
 */
package app.ble;

public abstract class BluetoothCallbackAdapter implements BluetoothCallback {
    @Override
    public void onConnected() {
    }

    @Override
    public void onData(String data) {
    }

    @Override
    public void onError2(String error) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onStatus2(int status, String message) {
    }
}
