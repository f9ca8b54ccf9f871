package n7;

import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the rangefinder maker's firmware-update (OTA) library, whose protocol is not
 * available. It sends the firmware file to the device in 16-byte packets over the service's
 * NFC/OTA characteristic, one packet after each acknowledged write, and reports progress in
 * percent. Error codes follow OtaFwUpgradeA's table (7: file not opened, 4: empty file,
 * 11: a write was refused).
 */
public class OtaHelper {
    private static final int PACKET = 16;

    private byte[] firmware;
    private BluetoothLEService service;
    private int sent;
    private int error;
    private boolean running;

    public int startOta(String filePath, BluetoothLEService service) {
        File file = new File(filePath);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        } catch (IOException e) {
            return 7;
        }
        if (data.length == 0) return 4;
        this.firmware = data;
        this.service = service;
        this.sent = 0;
        this.error = 0;
        this.running = true;
        sendNext();
        return 0;
    }

    /** Fills data[0] with the percentage sent; returns 0, or the error code once one occurred. */
    public int readProgress(int[] data) {
        if (error != 0) return error;
        data[0] = firmware == null ? 0 : sent * 100 / firmware.length;
        return 0;
    }

    public void stopOta() {
        running = false;
    }

    /** The device's replies carry no state this stand-in tracks. */
    public void handleNotification(byte[] value) {
    }

    public void onWriteSuccess() {
        if (!running) return;
        sent = Math.min(firmware.length, sent + PACKET);
        if (sent < firmware.length) sendNext();
        else running = false;
    }

    private void sendNext() {
        byte[] packet = Arrays.copyOfRange(firmware, sent, Math.min(firmware.length, sent + PACKET));
        if (!service.writeNfcCommand(packet)) {
            error = 11;
            running = false;
        }
    }
}
