/*
 * Keeps one Bluetooth LE device connected, relays what it reports to the app, and turns its track
 * frames into stored geo points for a round match or team match. Clients bind through LocalBinder,
 * register a BluetoothCallback and NfcDataListener, then call connect2; GATT callbacks arrive on a
 * binder thread and post numbered messages to handler, which calls the listeners. On disconnect
 * the service reconnects itself, either through a 30-second retry loop (message 7) or a quick
 * reconnect on Samsung (message 8). Commands of types 1 to 3 are rewritten by a Timer until the
 * device answers or three writes go unanswered. The busy flag is shared by all writes: checkReady
 * refuses a write while a GATT operation is outstanding.
 */
package com.caldelio.Smarthelper.playball.bluetooth;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.caldelio.Smarthelper.beans.NfcNameList;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoPoint;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchNfc;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import app.ble.NfcPointList;
import app.ble.HexUtils;
import app.ble.BluetoothCallback;

import app.geo.GeoTracker;
import app.scorecard3.ScoreCache;

import nfc.NfcDataListener;

import app.account.PlayerStore;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
@TargetApi(18)
public class BluetoothLEService extends Service {

  /**
   * Returned by onBind so that in-process clients can call getService and use this instance
   * directly.
   */
  public class LocalBinder extends Binder {
    public BluetoothLEService getService() {
      return BluetoothLEService.this;
    }
  }

  private static final String TAG = BluetoothLEService.class.getSimpleName();

  private BluetoothManager bluetoothManager;
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Set by connect2 and set back to null only by closeGatt; most GATT methods return early while
   * it is null.
   */
  public BluetoothGatt bluetoothGatt;
  private NfcDataListener nfcListener;//NFC监听
  private Timer timer;
  private SharedPreferences preferences;
  /**
   * Set by connect2 before the device lookup, so reconnect, message 7 and ScanCallback aim at the
   * last requested address even if that lookup failed.
   */
  public String deviceAddress;
  /**
   * Takes the value of sequence when the device confirms a track task (reply subtype 1, status
   * AA), and is reset to 0 when subtype 4 succeeds.
   */
  private int storedSequence;
  /**
   * Set by sendIndexedCommand before the command goes out, so a later confirmation can copy it
   * into storedSequence.
   */
  private int sequence;
  /**
   * The retry task now running; CommandRetryTask compares itself with this field to drop ticks
   * from a task that has been replaced.
   */
  private CommandRetryTask timerTask;
  /**
   * Counts retry ticks of the current task; it goes back to 0 in cancelTimerTask or once it passes
   * 3.
   */
  private int timerCount;
  /**
   * Command and checksum parameter that each retry tick (message 12) writes again.
   */
  private String command;
  private int commandParam;
  private BluetoothCallback connectionListener;
  /**
   * Type of the command now being retried, or -2 after a cancel or timeout; handleCharacteristic
   * only accepts a reply whose subtype matches the type it expects here.
   */
  private int commandType = 0;
  public BluetoothInformation deviceInfo;
  /**
   * Set before a GATT read or write and cleared by the read, write, changed and descriptor
   * callbacks; while it is true, checkReady rejects timerWrite and writeCharacteristic.
   */
  private boolean busy;
  private List<VooSingleNFCDate> nfcDates;
  private String infoCache = "";
  private GeoTracker trackRecorder;
  private String lastTrack = "";
  /**
   * Loaded lazily by handleRoundMatch and set to null by some device replies, so the next track
   * frame loads it again from ScoreCache.
   */
  private MatchScore matchScore;
  /**
   * Message 17 only scans for the cached device while this is not 3.
   */
  public static int connectStatus = 0;
  // firmware version and chip channel read from the device, sent with the firmware check
  public String versionCode = "";
  public String channelCode = "";
  /**
   * Reloaded from the stored player on each service discovery; maps a device name (NfcNo) to the
   * alias (NfcName) shown to the user.
   */
  private List<NfcNameList> nfcNameList = new ArrayList<>();
  // Shared so that stopLeScan stops the scan that startLeScan began
  private final ScanCallback scanCallback = new ScanCallback();

  // Handles various events fired by the Service.
  public Handler handler = new Handler() {

    // Message codes: 0 connected, 2 device ready, 3 battery, 4 software version, 5 track or
    // command reply, 6 disconnected, 7 delayed reconnect, 8 Samsung reconnect, 11 to 13 command
    // sending and timeout, 14 and 15 NFC data and write status, 16 hardware version, 17 to 20
    // scanning, battery and notifications.
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The check comes before the switch, so with no callback registered every message is
      // dropped, including the internal ones for retries (12), reconnects (7, 8) and battery
      // polling (20).
      if (connectionListener == null) {
        return;
      }
      switch (msg.what) {
        case 0:
          connectionListener.onConnected();
          break;

        case 2:
          BluetoothInformation devInfo = (BluetoothInformation) msg.getData().getSerializable("Device");
          connectionListener.onDeviceFound(devInfo);
          break;

        case 3:
          String battery = msg.getData().getString("battery");
          connectionListener.onError2(battery);
          break;
        case 4:
          String vs = msg.getData().getString("version");
          connectionListener.onMessage(vs);
          break;

        case 5:
          Bundle bn = msg.getData();
          String num = bn.getString("track");
          int type = bn.getInt("type");
          connectionListener.onStatus2(type, num);
          break;

        case 6:
          connectionListener.onDisconnected();
          break;

        case 7:
          // Tears the connection down, connects again, and posts itself 30 s later, so it repeats
          // until cancelDisconnectTimeout removes it; onServicesDiscovered does this once the link
          // is up. The removal before the post keeps only one message 7 pending.
          Logger.errorLong(TAG, "handleMessage:延时连接");
          if (deviceAddress != null) {
            disconnect();
            closeGatt();
            connect2(deviceAddress);
            cancelDisconnectTimeout();
            handler.sendEmptyMessageDelayed(7, 30000);
          }

          break;
        case 8:
          // Samsung path from reconnect: the same BluetoothGatt object is reconnected instead of a
          // new one being created.
          disconnect();

          if (bluetoothGatt == null) {
            return;
          }
          bluetoothGatt.connect();
          break;

        case 11:
          // Goes through dispatchCommand as type 3, so it is retried until a subtype 5 reply
          // arrives.
          sendCommand(3, "FF050000",4);
          break;

        case 12:
          timerWrite(command, commandParam);
          break;
        case 13:
          // Retries are exhausted. commandType is reset before the listener is told which type
          // timed out, so a late reply no longer matches any pending command.
          int lastType = commandType;
          commandType = -2;//超时后初始值
          connectionListener.onProgress(lastType);
          break;

        case 14:
          Bundle bundle = msg.getData();
          byte[] value = bundle.getByteArray("type");
          // nfcListener is not checked here; only connectionListener is checked at the top.
          nfcListener.onDataReceived(value);
          break;
        case 15:
          int status = msg.getData().getInt("status");
          nfcListener.onWriteStatus(status);
          break;
        case 16:
          String version_hard = msg.getData().getString("version_hard");
          connectionListener.onData(version_hard);
          break;
        case 17:
          // Posted 1.5 s after the adapter turns on. If a device was cached by an earlier service
          // discovery, it starts a scan and queues the 30-second reconnect loop to begin 5 s
          // later.
          BluetoothInformation device = (BluetoothInformation) VooCache.get(BluetoothLEService.this).getAsObject("device_bluetooth");
          if (connectStatus != 3 && device != null) {
            scanLeDevice(true);
            handler.sendEmptyMessageDelayed(7, 5000);
          }
          break;
        case 18:
          readBattery();
          break;
        case 19:
          // Posted 100 ms after service discovery, so the device's notification characteristic is
          // enabled after each new connection.
          enableNotifications();
          break;
        case 20:
          // scheduleBatteryPoll posts this message again, so the poll repeats every minute.
          scheduleBatteryPoll();
          break;
      }
    }

  };
  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      Logger.errorLong(TAG, "onConnectionStateChange:===" + newState+"--"+status);
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        Logger.errorLong(TAG, "连接成功");
        // A connect reported with status 133 is discarded: the GATT is closed and no discovery
        // starts.
        if (status == 133) {
          closeGatt();
          return;
        }
        // Uses the field rather than the gatt argument; the services found are reported in
        // onServicesDiscovered.
        bluetoothGatt.discoverServices();
        handler.sendEmptyMessage(0);
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        // A disconnect with status 257 is ignored completely: no message 6 and no reconnect.
        if(status==257) {
          return;
        }
        // Must be cleared before reconnect, because reconnect returns at once while deviceInfo is
        // set.
        deviceInfo = null;
        Logger.errorLong(TAG, "断开连接");
        handler.sendEmptyMessage(6);
        // With the adapter off there is nothing to reconnect to; the stateReceiver's STATE_ON
        // handling restarts the search later.
        if(bluetoothAdapter!=null&&bluetoothAdapter.isEnabled()){
          reconnect(false);
        }else {
          disconnect();
          closeGatt();
        }

      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      Logger.errorLong(TAG, "onServicesDiscovered: status=" + status);
      if (BluetoothGatt.GATT_SUCCESS == status) {

        // The device is connected, so any scan started by message 17 or reconnect logic is
        // stopped.
        scanLeDevice(false);

        Logger.errorLong(TAG, "发现服务");

        final BluetoothDevice device = gatt.getDevice();

        if (handler != null)
          handler.sendEmptyMessageDelayed(19, 100);

        StringBuffer name = new StringBuffer();
        // The name is taken from the cached device when it has the same address, otherwise from
        // the advertised name, and otherwise it stays "GOLF".
        BluetoothInformation local= (BluetoothInformation) VooCache.get(BluetoothLEService.this).getAsObject("device_bluetooth");
        String devName = "GOLF";
        if(local != null && local.devName != null && local.devAddress.equals(device.getAddress())){
          devName = local.devName;
        } else {
          if (device != null && device.getName() != null) {
            devName = device.getName();
          }
        }

        name.append(devName);
        // The display name starts as devName and is replaced by the alias of the first list entry
        // whose NfcNo equals devName.
        Player player = PlayerStore.load(BluetoothLEService.this);
        if (player.NfcNamelist != null) {
          nfcNameList.clear();
          nfcNameList.addAll(player.NfcNamelist);
        }
        for (int k = 0; k < nfcNameList.size() && nfcNameList.size() > 0; k++) {
          NfcNameList nfcName = nfcNameList.get(k);
          if (devName.equals(nfcName.NfcNo)) {
            name.delete(0, name.length());
            name.append(nfcName.NfcName);
            break;
          }
        }
        BluetoothInformation bluetoothDevice = new BluetoothInformation(devName, device.getAddress(), name.toString());
        // Cached so that message 17 can decide to scan after the adapter comes back, and so the
        // same name is reused on the next discovery.
        VooCache.get(BluetoothLEService.this).put("device_bluetooth", bluetoothDevice);
        deviceInfo = bluetoothDevice;
        Logger.errorLong(TAG, "onServicesDiscovered:" + bluetoothDevice.devName + "----" + bluetoothDevice.devAddress + "----" + bluetoothDevice.aliasName);
        Message message = Message.obtain();
        message.what = 2;
        Bundle bn = new Bundle();
        bn.putSerializable("Device", bluetoothDevice);
        message.setData(bn);
        handler.sendMessage(message);
        // The connection is fully usable, so the 30-second reconnect loop ends here.
        cancelDisconnectTimeout();

      } else {
        Logger.verbose(TAG, "onServicesDiscovered received: " + status);
      }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

      Logger.errorLong(TAG, "onCharacteristicRead==" + status);
      // busy is cleared whatever the status; only successful reads are decoded.
      busy = false;
      if (status == BluetoothGatt.GATT_SUCCESS) {
        handleCharacteristic(characteristic);
      }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      busy = false;
      String data = HexUtils.bytesToHex(characteristic.getValue());
      Logger.errorLong(TAG, "--------write success----- " + data);


      // Only writes to the NFC write characteristic are reported to nfcListener; command writes to
      // FFF1 are only logged.
      if ("013784cf-f7e3-55b4-6c4c-9fd140100a16".equals(characteristic.getUuid().toString())) {

        Message msg = handler.obtainMessage();
        msg.what = 15;
        Bundle bn = new Bundle();
        bn.putInt("status", status);
        msg.setData(bn);
        handler.sendMessage(msg);
      }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      String uuid = characteristic.getUuid().toString();
      Logger.errorLong(TAG, "--------onCharacteristicChanged-----" + uuid);
      busy = false;

      // Notifications from the NFC notify characteristic go as raw bytes to nfcListener; all
      // others are decoded by handleCharacteristic.
      if ("003784cf-f7e3-55b4-6c4c-9fd140100a16".equals(characteristic.getUuid().toString())) {

        Message msg = handler.obtainMessage();
        msg.what = 14;
        Bundle bn = new Bundle();
        bn.putByteArray("type", characteristic.getValue());
        msg.setData(bn);
        handler.sendMessage(msg);
      } else
        handleCharacteristic(characteristic);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
      Logger.errorLong(TAG, "onReadRemoteRssi:" + rssi);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      super.onDescriptorWrite(gatt, descriptor, status);
      // Completes the CCCD write started by setNotification.
      busy = false;
      Logger.errorLong(TAG, "onDescriptorWrite = " + status);
    }
  };

  public final IBinder binder = new LocalBinder();
  /**
   * Set to 0 when the device confirms a new track task.
   */
  private int trackState = 0;
  /**
   * Registered in onCreate for adapter on/off changes. Only STATE_ON acts: it re-reads the adapter
   * and, after 1.5 s, message 17 looks for the cached device.
   */
  BroadcastReceiver stateReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.errorLong(TAG, "onReceive---------");
      String action = intent.getAction();

      switch (action) {
        case BluetoothAdapter.ACTION_STATE_CHANGED:
          // A missing extra gives 0, which matches no case and is ignored.
          int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
          switch (blueState) {
            case BluetoothAdapter.STATE_TURNING_ON:
              Logger.errorLong(TAG, "onReceive---------STATE_TURNING_ON");
              break;
            case BluetoothAdapter.STATE_ON:
              Logger.errorLong(TAG, "onReceive---------STATE_ON");
              initialize();
              handler.sendEmptyMessageDelayed(17, 1500);
              break;
            case BluetoothAdapter.STATE_TURNING_OFF:
              Logger.errorLong(TAG, "onReceive---------STATE_TURNING_OFF");
              break;
            case BluetoothAdapter.STATE_OFF:
              Logger.errorLong(TAG, "onReceive---------STATE_OFF");
              break;
          }
          break;
      }
    }

  };

  public BluetoothAdapter getBluetoothAdapter() {
    return bluetoothAdapter;
  }

  /**
   * Returns null when not connected or when the device does not offer the service.
   */
  public BluetoothGattService getGattService(UUID uuid) {
    if (bluetoothGatt == null) return null;

    BluetoothGattService service = bluetoothGatt.getService(uuid);

    return service;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The receiver is paired with unregisterReceiver in onDestroy. The single Timer runs every
    // CommandRetryTask, and the preferences hold the match settings read by handleRoundMatch and
    // handleTeamMatch.
    registerReceiver(stateReceiver, createIntentFilter());
    timer = new Timer();
    preferences = getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
    nfcDates = new NfcPointList().getPoints();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // disconnect must come before closeGatt, because closeGatt sets bluetoothGatt to null and
    // disconnect would then do nothing. Pending messages 7, 20 and 8 are removed so they do not
    // run after the service is gone.
    unregisterReceiver(stateReceiver);
    Logger.errorLong(TAG, "onDestroy===========");
    disconnect();
    closeGatt();
    // cancel timer task
    cancelTimerTask();
    timer.cancel();
    cancelDisconnectTimeout();
    cancelBatteryPoll();
    if (handler != null) {
      handler.removeMessages(8);
    }
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  //初始化必要数据
  public boolean initialize() {
    // The manager is fetched once, but the adapter is fetched again on each call. Returns false
    // when either one is unavailable, and the other methods then return early on the null adapter.
    if (bluetoothManager == null) {
      bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
      if (bluetoothManager == null) {
        Logger.errorLong(TAG, "bluetooth初始化失败");
        return false;
      }
    }

    bluetoothAdapter = bluetoothManager.getAdapter();
    if (bluetoothAdapter == null) {
      Logger.errorLong(TAG, "initBluetoothParam:不能获取mBluetoothAdapter");
      return false;
    }

    return true;
  }

  private IntentFilter createIntentFilter() {

    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    return intentFilter;
  }

  /**
   * Decodes a 40-hex-char track frame. By hex position: 4–10 is the container id (the three bytes
   * writeMatchId sends: a round's or team match's NfcId), 10–14 the type, 14–16 the battery, 16–26
   * the longitude, 26–36 the latitude and 36–38 the serial.
   */
  private VooSingleNFCDate parseTrack(String track) {

    VooSingleNFCDate vooNfcDate;
    String serial = "0", type = "0", battery = "0", containId = "0";
    double lat = 0, lon = 0;
    try {

      // Each field is parsed in turn, so if one fails, the fields parsed before it keep their
      // values and the later ones stay "0" or 0.
      serial = HexUtils.hexToDecimal(track.substring(36, 38));
      type = HexUtils.hexToDecimal(track.substring(10, 14));
      battery = HexUtils.hexToDecimal(track.substring(14, 16));
      String lonDegrees = HexUtils.hexToDecimal(track.substring(16, 18));
      String lonMinutes = HexUtils.hexToDecimal(track.substring(18, 20));
      // The padding nibble and the five fraction nibbles each get a leading zero, giving two and
      // six hex digits.
      String lonPadding = HexUtils.hexToDecimal("0" + track.substring(20, 21));
      String lonFraction = HexUtils.hexToDecimal("0" + track.substring(21, 26));
      String latDegrees = HexUtils.hexToDecimal(track.substring(26, 28));
      String latMinutes = HexUtils.hexToDecimal(track.substring(28, 30));
      String latPadding = HexUtils.hexToDecimal("0" + track.substring(30, 31));
      String latFraction = HexUtils.hexToDecimal("0" + track.substring(31, 36));
      containId = HexUtils.hexToDecimal(track.substring(4, 10));

      // The fraction is placed after the minutes' decimal point, and the minutes are divided by
      // 60. Example: degrees 31, minutes 10 and fraction string 5 give 31 + 10.5 / 60 = 31.175.
      lat = Double.parseDouble(latDegrees) + Double.parseDouble(latMinutes + "." + HexUtils.padLeft(latFraction, Integer.parseInt(latPadding))) / 60.0;
      lon = Double.parseDouble(lonDegrees) + Double.parseDouble(lonMinutes + "." + HexUtils.padLeft(lonFraction, Integer.parseInt(lonPadding))) / 60.0;
    } catch (Exception ex) {
      Logger.errorLong(TAG, "parseTrack:" + ex.toString());
      ex.printStackTrace();
    } finally {
      vooNfcDate = new VooSingleNFCDate(serial, type, battery, String.valueOf(lat), String.valueOf(lon), containId);
      Logger.errorLong(TAG, "parseTrack:" + vooNfcDate.toString());
    }

    return vooNfcDate;
  }

  private boolean handleRoundMatch(VooSingleNFCDate vooNfcDate, String containId) {
    // Returns true only when the "FromBadBooleanKey" preference is off; the caller then returns
    // without posting message 5. Otherwise it always returns false and the frame is still
    // reported.
    boolean enabled = preferences.getBoolean("FromBadBooleanKey", false);
    if(!enabled){
      return true;
    }
    if (matchScore == null) {
      String roundMatch = ScoreCache.getInstance().getPreferenceString(this, "RoundMatch", "");
      matchScore = ScoreCache.getInstance().getMatchScore(this, roundMatch);
    }
    // Points are recorded only when the container id equals the NfcId of the cached round match.
    if (matchScore == null || matchScore.Match == null
            || !containId.equals(matchScore.Match.NfcId)) {
      return false;
    }
    trackRecorder = GeoTracker.getInstance();
    if (trackRecorder != null) //保存
    {
      String cacheKey = trackRecorder.getCacheKey();
      // A recorder already following this container takes the point live; a recorder following
      // another key leads to the point being cached by saveGeoPoint.
      if (!TextUtils.isEmpty(cacheKey) && cacheKey.equals(containId)) {
        handleSingleMatch(vooNfcDate);
        return false;
      }
      saveGeoPoint(vooNfcDate, containId);
    } else {
      handleSingleMatch(vooNfcDate);
    }
    return false;
  }

  private synchronized void saveGeoPoint(VooSingleNFCDate vooNfcDate, String containId) {
    try {
      // Points are appended to a list cached under the container id plus "GeoPoint". The method is
      // synchronized on the service so two appends cannot overwrite each other's list.
      List<GeoPoint> list = (List<GeoPoint>) VooCache.get(BluetoothLEService.this).getAsObject(containId + GeoPoint.class.getSimpleName());
      if (list == null)
        list = new ArrayList<>();
      GeoPoint geoPoint = new GeoPoint(0, Integer.parseInt(vooNfcDate.serial), 0, 0, vooNfcDate.type, Double.parseDouble(vooNfcDate.latitude), Double.parseDouble(vooNfcDate.longitude));
      list.add(geoPoint);
      VooCache.get(BluetoothLEService.this).put(containId + GeoPoint.class.getSimpleName(), list);
    } catch (Exception ignore) {
    }
  }

  /**
   * Requests a read of the battery level characteristic. The read result is reported
   * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
   * callback.
   */
  public void readBattery() {
    // Uses the standard Battery Service (0x180F) and Battery Level characteristic (0x2A19); the
    // value comes back through handleCharacteristic as message 3.
    if (bluetoothAdapter == null || bluetoothGatt == null) {
      Logger.errorLong(TAG, "BluetoothAdapter not initialized");
      return;
    }
    BluetoothGattService BatteryService = bluetoothGatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"));
    if(BatteryService != null){
      BluetoothGattCharacteristic Battery = BatteryService.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"));
      if(Battery != null){
        // busy is set only when the characteristic exists, so a device without it leaves writes
        // unblocked.
        busy=true;
        readCharacteristic(Battery);
      }
    }
  }
  public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
    if (bluetoothAdapter == null || bluetoothGatt == null) {
      Logger.verbose(TAG, "BluetoothAdapter not initialized");
      return;
    }
    // Does not check busy, unlike the write paths.
    bluetoothGatt.readCharacteristic(characteristic);
  }

  /**
   * Reads software revision (0x2A28, message 4) and then hardware revision (0x2A27, message 16) on
   * a background thread. They are 400 ms apart because Android's GATT client runs one operation at
   * a time, and a read issued too soon is rejected.
   */
  public void readDeviceInfo(){
    if("".equals(infoCache)){
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            Thread.sleep(400);
            readDeviceInfoCharacteristic("00002a28-0000-1000-8000-00805f9b34fb");
            Thread.sleep(400);
            readDeviceInfoCharacteristic("00002a27-0000-1000-8000-00805f9b34fb");
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      });
      thread.start();
    }
  }

  public void readDeviceInfoCharacteristic(String name) {
    busy = true;
    if (bluetoothAdapter == null || bluetoothGatt == null) {
      Logger.errorLong(TAG, "BluetoothAdapter not initialized");
      return;
    }
    // Device Information service (0x180A); the characteristic UUID comes from the caller.
    BluetoothGattService BatteryService = bluetoothGatt.getService(UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb"));
    if(BatteryService != null){
      BluetoothGattCharacteristic Battery = BatteryService.getCharacteristic(UUID.fromString(name));
      if(Battery != null){
        readCharacteristic(Battery);
      }
    }
  }

  // 取消30秒后的延时重连
  public void cancelDisconnectTimeout() {
    // Removes a pending message 7, which stops the 30-second reconnect loop.
    Logger.errorLong(TAG, "remove30:删除30s连接");
    if (handler == null) {
      return;
    }
    handler.removeMessages(7);

  }
  public void cancelBatteryPoll(){
    if(handler != null){
      handler.removeMessages(20);
    }
  }
  //Scan for a given period of time using the legacy BLE API startLeScan.
  @TargetApi(18)
  public void scanLeDevice(final boolean enable) {
    // An enabled scan stops itself after 20 s; ScanCallback stops it earlier if it sees
    // deviceAddress. The timeout Handler uses the Looper of the calling thread.
    if (enable) {
      // Stops scanning after a pre-defined scan period.
      new Handler().postDelayed(new Runnable() {
        @TargetApi(18)
        @Override
        public void run() {
          bluetoothAdapter.stopLeScan(scanCallback);

        }
      }, 20000);
      bluetoothAdapter.startLeScan(scanCallback);

    } else {
      bluetoothAdapter.stopLeScan(scanCallback);

    }
  }

  /**
   * Reads the battery now and queues message 20 a minute later; message 20 calls this again. The
   * removal beforehand keeps a single poll pending, and cancelBatteryPoll ends the cycle.
   */
  public void scheduleBatteryPoll(){
    if(handler != null){
      readBattery();
      handler.removeMessages(20);
      handler.sendEmptyMessageDelayed(20, 60000);
    }
  }
  public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
    if (bluetoothAdapter == null || bluetoothGatt == null) {
      Logger.errorLong(TAG, "BluetoothAdapter not initialized");
      return;
    }
    try {
      // Enables delivery on the Android side only; the device sends nothing until its CCCD
      // (0x2902) descriptor is written.
      bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

      // Only FFF4 gets the descriptor write; its completion arrives in onDescriptorWrite, which
      // clears busy.
      if ("0000fff4-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (enabled) {
          descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
          descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        bluetoothGatt.writeDescriptor(descriptor);


      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * For the NFC notify characteristic this sets only local delivery, with no descriptor write.
   * Returns false when the GATT, service or characteristic is missing.
   */
  public boolean setCharacteristicNotify(boolean enabled) {
    if (bluetoothGatt == null)
      return false;


    BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb"));

    if (service == null)
      return false;
    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("003784cf-f7e3-55b4-6c4c-9fd140100a16"));
    if (bluetoothGatt == null || characteristic == null) {
      return false;
    }
    return bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
  }

  public void setBluetoothCallback(BluetoothCallback connectionListener) {
    this.connectionListener = connectionListener;
  }

  /**
   * Called through message 19 after each service discovery; the target is the FFF4 characteristic.
   */
  public void enableNotifications() {
    UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    BluetoothGattService FFF1Service = getGattService(FFF0);
    if(FFF1Service != null){
      UUID FFF4 = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
      BluetoothGattCharacteristic ntfyChara = FFF1Service.getCharacteristic(FFF4);
      setNotification(ntfyChara, true);
    }
  }
  public void setNfcListener(NfcDataListener nfcListener) {
    this.nfcListener = nfcListener;
  }

  /**
   * 处理联赛NFC
   * @return 未保存联赛NFC时返回true；否则返回false，匹配的数据在内部处理
   */
  private boolean handleTeamMatch(VooSingleNFCDate vooNfcDate, String containId) {
    // Returns true only when no team match NFC id is stored; the caller then returns without
    // posting message 5.
    String nfcId = preferences.getString("teamMatchNfcKey", "");
    if(TextUtils.isEmpty(nfcId)){
      return true;
    }
    TeamMatchNfc vooNfc = (TeamMatchNfc) VooCache.get(this).getAsObject("teamMatchNfcKey"+nfcId);
    // 判断数据与本地存储数据一致才处理
    if (vooNfc == null || !vooNfc.NfcId.equals(containId)) {
      return false;
    }
    trackRecorder = GeoTracker.getInstance();
    // With no recorder, one is created for this team match; one already keyed to this container
    // takes the point; a recorder for another match leads to the point being cached for later.
    if (trackRecorder == null) {
      trackRecorder = GeoTracker.getOrCreate(this, vooNfc.NfcId, vooNfc.CourseId, vooNfc.OutId, vooNfc.InId);
      GeoPoint geoPoint = new GeoPoint(0, Integer.parseInt(vooNfcDate.serial), 0, 0, vooNfcDate.type, Double.parseDouble(vooNfcDate.latitude), Double.parseDouble(vooNfcDate.longitude));
      trackRecorder.processPoint(geoPoint);
      Logger.errorLong(TAG, "broadcastUpdate: 数据有效-1--" + vooNfcDate.serial);
    } else if (containId.equals(trackRecorder.getCacheKey())) {
      GeoPoint geoPoint = new GeoPoint(0, Integer.parseInt(vooNfcDate.serial), 0, 0, vooNfcDate.type, Double.parseDouble(vooNfcDate.latitude), Double.parseDouble(vooNfcDate.longitude));
      trackRecorder.processPoint(geoPoint);
      Logger.errorLong(TAG, "broadcastUpdate: 数据有效-2--" + vooNfcDate.serial);
    } else {
      Logger.errorLong(TAG, "broadcastUpdate: 待处理。。。。。");
      saveGeoPoint(vooNfcDate, containId);
    }
    return false;
  }

  /**
   * 向设备发送指令
   */
  private void timerWrite(String cmd, int param) {
    // A rejected retry tick (busy, no adapter or no GATT) writes nothing and waits for the next
    // tick; a one-shot command is dropped.
    Logger.errorLong(TAG, "timerWrite: "+busy);
    if(!checkReady()){
      return;
    }
    busy=true;
    // The checksum hex from the command and param is appended, and the device checks this when it
    // validates the frame.
    String checksum = HexUtils.xorHexBytes(cmd,param);
    String value=cmd+checksum;

    UUID FFF0 =UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    BluetoothGattService FFF1Service = getGattService(FFF0);
    if(FFF1Service != null){
      UUID FFF1=UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
      BluetoothGattCharacteristic ntfyChara = FFF1Service.getCharacteristic(FFF1);
      // Commands always go to FFF1, which is the only characteristic writeCharacteristicData
      // writes.
      writeCharacteristicData(ntfyChara,value);
    }else{
      // busy is reset so a missing service does not block later writes.
      busy=false;
      Logger.errorLong(TAG, "没有发现此服务");
    }
  }

  /**
   * 记录序号并发送写命令
   */
  public void sendIndexedCommand(int id,int timerType, String cmd, int param) {

    // The id is stored before dispatch so that a confirmation arriving during the retries copies
    // this value into storedSequence.
    sequence =id;
    dispatchCommand(timerType, cmd, param);

  }

  /**
   * 发送默认写命令
   */
  public void sendCommand(int timerType, String cmd, int param) {
    dispatchCommand(timerType, cmd, param);
  }

  public void writeCharacteristicData(BluetoothGattCharacteristic writeChara, String data){

    // Any characteristic other than FFF1 is silently ignored, and no write is issued for it.
    if("0000fff1-0000-1000-8000-00805f9b34fb".equals(writeChara.getUuid().toString())){
      byte[] StatusValue = HexUtils.hexToBytes(data);
      writeChara.setValue(StatusValue);
      bluetoothGatt.writeCharacteristic(writeChara);
    }
  }
  public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
    if(!checkReady()){
      return false;
    }
    busy=true;
    return bluetoothGatt.writeCharacteristic(characteristic);
  }

  /**
   * Writes raw bytes to the NFC write characteristic; the outcome reaches nfcListener as message
   * 15. Returns false when busy, disconnected, or the service, characteristic or command is
   * missing.
   */
  public boolean writeNfcCommand(byte[] cmd) {
    if (bluetoothGatt == null)
      return false;

    BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb"));

    if (service == null)
      return false;
    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("013784cf-f7e3-55b4-6c4c-9fd140100a16"));
    if (bluetoothGatt == null || characteristic == null || cmd == null) {
      return false;
    }
    characteristic.setValue(cmd);
    return writeCharacteristic(characteristic);
  }
  /**
   * Types 1, 2 and 3 are retried; any other type (0 for track acknowledgements, -1 for error
   * replies) is written once at once.
   */
  private void dispatchCommand(int type,String cmd,int param){

    // types 1, 2 and 3 are retried by a timer until answered
    if (type == 3 || type == 1 || type == 2) {
      // The same command of the same type, sent again while its retries are running, is ignored so
      // the retry count is not restarted.
      if (commandType == type && command != null && command.equals(cmd) && timerCount != 0) {

        return;
      }

      cancelTimerTask();

      commandType = type;

      command = cmd;

      commandParam = param;

      timerTask = new CommandRetryTask();

      // The first tick runs at once and later ones every 2.5 s. Ticks 1 to 3 each write the
      // command (at 0, 2.5 and 5 s), and tick 4 at 7.5 s cancels the task and posts the timeout
      // (message 13).
      timer.schedule(timerTask, 0, 2500);

    } else {

      timerWrite(cmd, param);

    }
  }

  public class CommandRetryTask extends TimerTask {

    @Override
    public void run() {
      // Locks the same monitor as the synchronized cancelTimerTask, so a tick and a cancel cannot
      // interleave.
      synchronized (BluetoothLEService.this) {
        if (timerTask != this) {
          return;
        }
        Logger.errorLong(TAG, "run:-timerCount" + timerCount + "--type==" + commandType);

        timerCount++;
        if (timerCount > 3) {
          cancel();
          timerCount = 0;
          handler.sendEmptyMessage(13);
        } else {

          handler.sendEmptyMessage(12);
        }
      }
    }
  }
  /**
   * Resets the count and sets commandType to -2, so replies to the cancelled command are no longer
   * matched.
   */
  public synchronized void cancelTimerTask(){

    if(timerTask!=null){
      timerCount = 0;
      timerTask.cancel();
      commandType = -2;
      timerTask=null;
    }
  }

  /**
   * 匹赛处理
   */
  private void handleSingleMatch(VooSingleNFCDate vooNfcDate) {
    // matchScore and its Match are non-null here, because handleRoundMatch checks both before
    // calling.
    RoundMatch match = matchScore.Match;
    trackRecorder = GeoTracker.getOrCreate(this,  match.NfcId, match.CourseId, match.OutId, match.InId);
    GeoPoint geoPoint = new GeoPoint(0, Integer.parseInt(vooNfcDate.serial), 0, 0, vooNfcDate.type, Double.parseDouble(vooNfcDate.latitude), Double.parseDouble(vooNfcDate.longitude));
    trackRecorder.processPoint(geoPoint);
    Logger.errorLong(TAG, "broadcastUpdate:数据有效-3--" + vooNfcDate.serial);
  }

  public void reconnect(boolean force) {
    // Once services have been discovered there is nothing to redo, and only the 30-second loop is
    // stopped.
    if(deviceInfo!=null){
      cancelDisconnectTimeout();
      return;
    }
    // On Samsung, with the adapter on, a forced call first runs connect2, which returns at once
    // for the same device. The existing GATT is then reconnected 300 ms later through message 8.
    // Any other case does a full teardown and starts the 30-second loop.
    if (isSamsung()&&bluetoothAdapter.isEnabled()) {
      if(force)
        connect2(deviceAddress);
      if (bluetoothGatt != null) {
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 300);
      }

    } else {
      Logger.errorLong(TAG, "onConnectionStateChange:重新连接");
      disconnect();
      closeGatt();
      if (deviceAddress != null) {
        connect2(deviceAddress);
        cancelDisconnectTimeout();
        handler.sendEmptyMessageDelayed(7, 30000);
      }

    }
  }

  private void handleCharacteristic(BluetoothGattCharacteristic characteristic) {

    Bundle bn;
    String uuid = characteristic.getUuid().toString();
    // busy is cleared again because this is also reached from onCharacteristicChanged.
    busy = false;

    byte[] data = characteristic.getValue();
    if ("00002a19-0000-1000-8000-00805f9b34fb".equals(uuid)) {
      // The first byte is sent as a signed decimal string; the listener receives it through
      // onError2.
      final byte battery = data[0];
        Logger.errorLong(TAG, "接收到的数据（电量）：" + battery);
      Message message = Message.obtain();
      message.what = 3;
      bn = new Bundle();
      String bt = String.valueOf(battery);
      bn.putString("battery", bt);
      message.setData(bn);
      handler.sendMessage(message);
    } else if ("00002a27-0000-1000-8000-00805f9b34fb".equals(uuid)) {
      final String version_hard = HexUtils.readAscii(data, data.length);
        Logger.errorLong(TAG, "接收到的数据(硬件版本)：" + version_hard);
      Message message = Message.obtain();
      message.what = 16;
      bn = new Bundle();
      bn.putString("version_hard", version_hard);
      message.setData(bn);
      handler.sendMessage(message);
    } else if ("00002a28-0000-1000-8000-00805f9b34fb".equals(uuid)) {
      final String version_soft = HexUtils.readAscii(data, data.length);
        Logger.errorLong(TAG, "接收到的数据(软件版本)：" + version_soft);

      Message message = Message.obtain();
      message.what = 4;
      bn = new Bundle();
      bn.putString("version", version_soft);
      message.setData(bn);
      handler.sendMessage(message);
    } else {
      // Track channel: a 10-hex-digit frame (5 bytes) answers a command, and a 40-hex-digit frame
      // (20 bytes) carries a position.
      if (data != null && data.length > 0) {
        try {
          Message message = Message.obtain();
          message.what = 5;
          bn = new Bundle();
          // 校验
          boolean verifyCheckResult = HexUtils.checkXorChecksum(data);
          Logger.errorLong(TAG, "异或结果：" + verifyCheckResult);
          String track = HexUtils.bytesToHex(data);
          Logger.errorLong(TAG, "接收到的数据：" + track);
          // 长度等于10已完成任务
          //length等于40 当前坐标点
          int length = track.length();
          if (length == 10 || length == 40) {
            if (verifyCheckResult) {
              if (length == 10) {
                // The subtype is parsed as decimal, so digits such as "04" match the cases. A
                // subtype containing hex letters throws and falls to the catch, which sends the
                // third error reply.
                int commandSubType = Integer.parseInt(track.substring(2, 4));
                String status = track.substring(6, 8);
                // commandType不一致不处理
                switch (commandSubType) {
                  // 建立跟踪任务
                  case 0x01:
                    // Answers the type 2 command. AA records the sequence and clears the match
                    // cache, and BB reports type 2.
                    if (commandType == 2) {
                      cancelTimerTask();
                      // success: aa, fail: bb

                      if ("AA".equals(track.substring(6, 8))) {
                        storedSequence =sequence;
                        matchScore = null;
                        Logger.errorLong(TAG, "建立轨迹任务正常");
                        bn.putInt("type", 1);
                        trackState = 0;
                      } else if ("BB".equals(track.substring(6, 8))) {
                        bn.putInt("type", 2);
                      }
                    }
                    break;
                  case 0x04:
                    // Answers the type 1 command. AA clears both sequence numbers.
                    if (commandType == 1) {
                      cancelTimerTask();
                      if ("AA".equals(status)) {
                        storedSequence =0;
                        sequence=0;
                        matchScore = null;
                        bn.putInt("type", 3);
                      } else if ("BB".equals(status)) {
                        bn.putInt("type", 4);
                      }
                    }
                    break;
                  case 0x05:
                    // Answers the type 3 command sent by message 11; only AA is reported.
                    if (commandType == 3) {
                      cancelTimerTask();
                      if ("AA".equals(status)) {
                        bn.putInt("type", 5);
                      }
                    }
                    break;
                  case 0x06:
                    // Handled whatever command is pending: it ends any retry and clears the match
                    // cache.
                    matchScore = null;
                    bn.putInt("type", 6);
                    cancelTimerTask();
                    break;
                }
              } else {
                bn.putInt("type", 0);
                // A valid position frame is acknowledged at once and without retries; the
                // acknowledgement is dropped if busy is still set.
                sendCommand(0, "ff0355aa",4);
                VooSingleNFCDate vooNfcDate = parseTrack(track);

                // 匹赛处理
                String containId = vooNfcDate.containerId;
                // An 8-character container id that begins with 16 is treated as a team match; any
                // other as a round match.
                if (containId.length() == 8 && "16".equals(containId.substring(0,2))) {
                  if(handleTeamMatch(vooNfcDate, containId)){
                    return;
                  }
                }else {
                  if(handleRoundMatch(vooNfcDate, containId)){
                    return;
                  }
                }
              }
            } else {
              // Each error reply is sent once with type -1, without retries; the three codes tell
              // checksum failure, bad length and any other exception apart.
              sendCommand(-1, "0001FF02",4);
              Logger.errorLong(TAG, "broadcastUpdate:数据校验错误----error");
              return;
            }
            bn.putString("track", track);
            message.setData(bn);
            handler.sendMessage(message);
          } else {
            sendCommand(-1, "0001FF01",4);
            Logger.errorLong(TAG, "broadcastUpdate:数据解析错误----error");
          }

        } catch (Exception e) {
          sendCommand(-1, "0001FF03",4);
          Logger.errorLong(TAG, "broadcastUpdate:其他错误----error");
        }
      }
    }
  }

  /**
   * Gate for every command write: it needs an adapter, a GATT and no outstanding operation.
   */
  private boolean checkReady(){
    if (bluetoothAdapter == null) {
      Logger.verbose(TAG, "BluetoothAdapter not initialized");
      return false;
    }
    if (bluetoothGatt == null) {
      Logger.verbose(TAG, "BluetoothGatt not initialized");
      return false;
    }
    if(busy){
      Logger.verbose(TAG, "LeService busy");
      return false;
    }
    return true;
  }
  private boolean isSamsung() {
    String brand = Build.BRAND;
    Logger.errorLong(TAG, " brand:" + brand);
    // Build.BRAND is compared case-insensitively, so any capitalisation of "samsung" counts.
    if (brand.toLowerCase().equals("samsung")) {
      return true;
    }
    return false;
  }
  /**
   * After using a given BLE device, the app must call this method to ensure resources are
   * released properly.
   */
  public void closeGatt() {
    // deviceInfo is cleared even when there is no GATT, so a later reconnect does not return
    // early.
    deviceInfo = null;
    if (bluetoothGatt == null) {
      return;
    }
    bluetoothGatt.close();
    bluetoothGatt = null;
  }

  /**
   * Connects to the GATT server hosted on the Bluetooth LE device.
   *
   * @param address The device address of the destination device.
   * @return Return true if the connection is initiated successfully. The connection result
   * is reported asynchronously through the
   * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
   * callback.
   */

  public boolean connect2(final String address) {
    if (bluetoothAdapter == null || address == null) {

      return false;
    }


    // Returns true without a new connection when the current GATT already belongs to this address.
    if (bluetoothGatt != null && deviceAddress != null && deviceAddress.equals(address)
            && bluetoothGatt.getDevice() != null && bluetoothGatt.getDevice().getAddress().equals(address)) {
      return true;
    } else {
      // getRemoteDevice throws IllegalArgumentException for a malformed address. An existing
      // bluetoothGatt is not closed here; message 7 and the non-Samsung branch of reconnect call
      // closeGatt first.
      final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

      deviceAddress = address;
      if (device == null) {
        Logger.info("Device of null", "Device of null");
        return false;
      }
      // autoConnect is false, so this is a direct connection attempt; the result arrives in
      // onConnectionStateChange.
      bluetoothGatt = device.connectGatt(this, false, gattCallback);
      return true;
    }

  }

  /**
   * Disconnects an existing connection or cancel a pending connection. The disconnection result
   * is reported asynchronously through the
   * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
   * callback.
   */
  public void disconnect() {
    // Only asks for the disconnect. Unless the status is 257, the callback then posts message 6
    // and, with the adapter on, reconnects.
    if (bluetoothAdapter == null || bluetoothGatt == null) {
      return;
    }
    bluetoothGatt.disconnect();


  }

  @TargetApi(18)
  public class ScanCallback implements BluetoothAdapter.LeScanCallback {

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
      // Any advertisement from deviceAddress stops the scan and forces a reconnect; other devices
      // are ignored.
      if (deviceAddress != null && deviceAddress.equals(device.getAddress())) {
        scanLeDevice(false);
        reconnect(true);
      }
    }
  }
}
