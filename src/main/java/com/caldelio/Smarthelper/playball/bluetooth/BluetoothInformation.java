package com.caldelio.Smarthelper.playball.bluetooth;

import java.io.Serializable;

/**
 * A Bluetooth LE device as the app remembers it: the advertised name, the MAC address and the
 * name shown to the user. Serializable, so it is cached by VooCache and passed in Intents and
 * inside RoundMatch and TeamMatchNfc.
 */
public class BluetoothInformation implements Serializable {
    public String devName;
    public String devAddress;
    public String aliasName;

    public BluetoothInformation(String devName, String devAddress, String aliasName) {
        this.devName = devName;
        this.devAddress = devAddress;
        this.aliasName = aliasName;
    }
}
