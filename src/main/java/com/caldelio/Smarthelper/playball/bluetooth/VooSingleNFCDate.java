package com.caldelio.Smarthelper.playball.bluetooth;

import java.io.Serializable;

/**
 * One track point relayed by the device: the frame's serial, the shot type, the battery level,
 * the position and the id of the NFC container (the round or team match) it belongs to. All
 * values are kept as the decimal text BluetoothLEService.parseTrack decodes them to.
 */
public class VooSingleNFCDate implements Serializable {
    public String serial;
    public String type;
    public String battery;
    public String latitude;
    public String longitude;
    public String containerId;

    public VooSingleNFCDate(String serial, String type, String battery, String latitude, String longitude, String containerId) {
        this.serial = serial;
        this.type = type;
        this.battery = battery;
        this.latitude = latitude;
        this.longitude = longitude;
        this.containerId = containerId;
    }

    @Override
    public String toString() {
        return "VooSingleNFCDate{serial=" + serial + ", type=" + type + ", battery=" + battery
                + ", latitude=" + latitude + ", longitude=" + longitude + ", containerId=" + containerId + "}";
    }
}
