package nfc;

/**
 * Raw traffic of the device's NFC/OTA characteristic, handed on by BluetoothLEService: each
 * notification's bytes, and the GATT status of each write to it.
 */
public interface NfcDataListener {
    void onDataReceived(byte[] value);

    void onWriteStatus(int status);
}
