/*
 * Runs a firmware transfer to a Bluetooth LE device through OtaHelper and shows its progress in a
 * screen that closes with a result code. onCreate reads the file name and connection flag from the
 * intent and posts a delayed bind, the bound service is initialized, and a follow-up message
 * registers callbacks and starts the transfer. A background thread then polls the helper every 100
 * ms and posts progress or errors back to the handler, which updates the views and finishes with
 * type 1 on success or type 2 on any failure. The volatile cancelled flag is the only signal that
 * stops the polling thread, and the connection callbacks share the connected, disconnected and
 * updateDone flags with the handler.
 */
package com.caldelio.Smarthelper.playball.bluetooth.ota;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.common.utils.Logger;

import java.io.File;

import app.ble.HexUtils;
import app.ble.BluetoothCallbackAdapter;

import n7.OtaHelper;
import nfc.NfcDataListener;

public class OtaFwUpgradeA extends BaseActivity {

    private static final String TAG = "OtaFwUpgradeA";

    private TextView statusText,tipText;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private String dirPath = null;
    private String fileName;

    private BluetoothLEService bleService;
    private boolean bindRequested;
    private OtaHelper otaHelper = new OtaHelper();

    /**
     * Written by the main thread and the Bluetooth callbacks and read by the polling loop, so it
     * is volatile; setting it true ends the loop after at most one more 100 ms sleep.
     */
    private volatile boolean cancelled;
    /**
     * Starts from the isConnect intent extra, becomes true on onDeviceFound and false on
     * onDisconnected, and gates whether message 0 may start the transfer.
     */
    private boolean connected;
    private boolean disconnected;
    /**
     * Once progress reaches the bar maximum this stays true, so any progress message already
     * queued afterwards is ignored instead of rewriting the finished text.
     */
    private boolean updateDone;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3:
                    finish();
                    break;
                case 1:
                    Intent bindIntent = new Intent(OtaFwUpgradeA.this, BluetoothLEService.class);
                    bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
                    bindRequested = true;
                    break;
                case 0:
                    BluetoothLEService.connectStatus = 4;
                    // Callbacks are registered before startOta so that write statuses and
                    // notifications produced by the transfer reach this screen.
                    bleService.setBluetoothCallback(new ConnectionCallback());
                    bleService.setNfcListener(new OtaNotifyListener());
                    // The transfer starts only with a connection flag, a file name extra and an
                    // existing GATT; otherwise the screen fails at once with type 2.
                    if (connected && fileName != null && bleService.bluetoothGatt != null) {
                        String filePath = dirPath + "/" + fileName;
                        startOtaUpdate(filePath);
                    } else {
                        finishWithResult(2);
                    }
                    break;

                case 4:
                    if(Thread.currentThread().isInterrupted())
                        break;

                    if (updateDone)
                        break;

                    // Only index 0 is read and it is compared to a maximum of 100, so 42 shows the
                    // update text plus "42%", while 100 shows the done text, stops polling and
                    // schedules message 6 five seconds later.
                    int[] updateData = msg.getData().getIntArray("WHAT_UPDATE_DATA");
                    int progress = updateData[0];
                    if (progress < progressBar.getMax()) {
                        progressBar.setProgress(progress);
                        statusText.setText(getResources().getString(R.string.Framework_Common_Update) + progress+"%");
                    } else {
                        progressBar.setProgress(progress);
                        statusText.setText(getResources().getString(R.string.Framework_Common_UpdateDone) + "100%");
                        updateDone = true;
                        cancelled = true;
                        handler.sendEmptyMessageDelayed(6, 5000);
                    }
                    break;

                case 5:
                    if(Thread.currentThread().isInterrupted())
                        break;

                    // The detailed error text is only logged; the user sees the generic failure
                    // string just before the screen finishes with type 2.
                    String errorCode = "Update Fail: "+msg.getData().getString("WHAT_ERROR_CODE");
                    Logger.debug(TAG, "handleMessage: "+errorCode);
                    progressBar.setProgress(0);
                    statusText.setText(R.string.Framework_Common_UpdateFail);
                    finishWithResult(2);
                    break;

                case 7:// 更新成功后自动关闭该界面
                    finishWithResult(1);
                    break;

                // Runs five seconds after completion: hides the progress layout, shows the
                // close-application tip, deletes the firmware file and schedules message 7, so the
                // screen finishes with type 1 about six seconds after reaching 100%.
                case 6:
                    progressLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.Framework_Common_PleaseCloseApplication);
                    deleteFirmwareFile();// 删除建立的升级文件
                    handler.sendEmptyMessageDelayed(7, 1000);
                    break;
            }
        }
    };

    /**
     * Called from the polling thread and the Bluetooth listener, so the value travels in the
     * message Bundle and is handled on the main thread.
     */
    private void sendStringMessage(int what, String key, String value) {
        Message message = new Message();
        message.what = what;
        message.getData().putString(key, value);
        if (handler != null) handler.sendMessage(message);
    }

    /**
     * Callers pass a clone because the polling loop keeps refilling the same array while earlier
     * messages may still be queued.
     */
    private void sendIntArrayMessage(int what, String key, int[] intArray){
        Message message = new Message();
        message.what = what;
        message.getData().putIntArray(key, intArray);
        if(handler != null) handler.sendMessage(message);
    }

    /**
     * After binding, the service is taken from its local binder and initialized; a failed
     * initialize finishes with type 2, otherwise setup continues in message 0 on the handler.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleService = ((BluetoothLEService.LocalBinder) iBinder).getService();
            if (!bleService.initialize()) {
                Logger.debug(TAG, "Unable to initialize Bluetooth");
                finishWithResult(2);
                return;
            }
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };


    /**
     * Removes dirPath/fileName if present; the result of delete is ignored.
     */
    protected void deleteFirmwareFile() {
        File del = new File(dirPath, fileName);
        if (del.exists()) del.delete();
    }

    /**
     * Every exit in this screen reports result code 1515 with a "type" extra, where this code uses
     * 1 for success and 2 for failure.
     */
    protected void finishWithResult(int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        setResult(1515, intent);
        finish();
    }

    protected void startOtaUpdate(String filePath) {

        // The helper is given the bound service to carry out the transfer, and only a zero return
        // starts progress polling.
        int ret = otaHelper.startOta(filePath, bleService);
        Logger.debug(TAG, "startOtaUpdate:------" + ret);
        // When startOta returns nonzero, the failure is logged and the activity finishes with
        // type 2.
        if (ret == 0) {
            startPollThread("OTA Update", formatProgressText("Updating...",0,0));
        } else {
            Logger.debug(TAG, "onListItemClick:Faild to otaStart");
            finishWithResult(2);
        }
    }

    /**
     * Clears cancelled before starting, so a new polling thread runs until completion, an error, a
     * disconnect or onDestroy sets it again; each call starts a separate thread.
     */
    public void startPollThread(String title, String message) {
        cancelled = false;
        new Thread(pollRunnable).start();
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // One buffer is reused for every read and cloned before it is posted.
            int[] updateData = new int[8];
            int result = 0;
            while (cancelled == false) {
                try {
                    // An interrupt during sleep is only logged and polling continues on the next
                    // pass.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, "run:currentThread");
                if(Thread.currentThread().isInterrupted())
                    continue;

                // A nonzero result stops the helper, ends the loop and posts message 5; for
                // example 10 becomes "Wait meta packet response timeout", and 6, which has no
                // case, becomes "Unknown error".
                result = otaHelper.readProgress(updateData);
                Logger.debug(TAG, "run:ret==" + result);
                if (result == 0) {
                    // 刷新升级进度
                    sendIntArrayMessage(4, "WHAT_UPDATE_DATA", updateData.clone());
                } else {
                    otaHelper.stopOta();
                    cancelled = true;
                    sendStringMessage(5, "WHAT_ERROR_CODE", getErrorMessage(result));
                }
            }
        }
    };

    /**
     * Maps a helper result code to text; the polling loop calls it only with nonzero codes, so
     * "SUCCESS" is not shown from there.
     */
    private static String getErrorMessage(int result) {//描述升级错误的结果
        String ret;

        switch (result) {
            case 0:
                ret = "SUCCESS";
                break;
            case 1:
                ret = "Transmission is failed,firmware checksum error";
                break;
            case 2:
                ret = "Transmission is failed,packet length error";
                break;
            case 3:
                ret = "The OTA function is disabled by the server";
                break;
            case 4:
                ret = "Transmission is failed,firmware file size error";
                break;
            case 5:
                ret = "Transmission is failed,verify failed";
                break;
            case 7:
                ret = "Open firmware file failed";
                break;
            case 8:
                ret = "Send meta data error";
                break;
            case 9:
                ret = "Transmission is failed,received invalid packet";
                break;
            case 10:
                ret = "Wait meta packet response timeout";
                break;
            case 11:
                ret = "Wait data packet response timeout";
                break;
            default:
                ret = "Unknown error";
                break;
        }

        return ret;
    }

    /**
     * For example ("Updating...", 0, 0) gives "Updating...\n0 s\n0 Bps".
     */
    private static String formatProgressText(String stage, int time, int speed){
        return new String(stage + "\n" + time + " s\n" + speed + " Bps");
    }

    /**
     * Found and disconnect events update the shared flags; a device found after a disconnect
     * either runs the completion steps, if the update had finished, or fails with type 2.
     */
    public class ConnectionCallback extends BluetoothCallbackAdapter {

        @Override
        public void onDeviceFound(BluetoothInformation btInfo) {
            connected = true;
            bleService.scanLeDevice(false);
            if (disconnected) {
                if (updateDone) {
                    progressLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.Framework_Common_PleaseCloseApplication);
                    deleteFirmwareFile();// 删除建立的升级文件
                    // Same completion steps as message 6 but started immediately, with message 7
                    // finishing with type 1 one second later.
                    handler.sendEmptyMessageDelayed(7, 1000);
                } else {
                    disconnected = false;
                    finishWithResult(2);
                }
            }
        }

        @Override
        public void onConnected() {

        }

        /**
         * Stops the helper and polling but does not close the screen; the outcome is decided when
         * a device is found again.
         */
        @Override
        public void onDisconnected() {
            connected = false;
            otaHelper.stopOta();
            cancelled = true;
            disconnected = true;
        }
    }

    /**
     * Passes each received notification to the helper, and treats any nonzero write status as a
     * failure that reports the status and stops polling.
     */
    public class OtaNotifyListener implements NfcDataListener{
        @Override
        public void onDataReceived(byte[] value) {
            Logger.debug(TAG, "onOtaNotification:------------->>" + HexUtils.bytesToHex(value));
            otaHelper.handleNotification(value);
        }

        @Override
        public void onWriteStatus(int status) {
            if (status == 0) {
                otaHelper.onWriteSuccess();
            } else {
                String errCode = "Gatt write fail,errCode:"+String.valueOf(status);
                sendStringMessage(5, "WHAT_ERROR_CODE", errCode);
                cancelled = true;
            }
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fw_update_pb_dialog);
        // Touches outside the window do not close the screen during an update.
        this.setFinishOnTouchOutside(false);

        statusText = (TextView) findViewById(R.id.text_update_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_update_progress);
        tipText = (TextView) findViewById(R.id.tip_text);
        progressLayout = (RelativeLayout) findViewById(R.id.update_progress_layout);

        // The maximum of 100 is the threshold the handler uses to treat progress as complete.
        progressBar.setMax(100);
        dirPath = getExternalFilesDir("").getAbsolutePath();

        Intent mainIntent = this.getIntent();
        fileName = mainIntent.getStringExtra("fileName");
        connected = mainIntent.getBooleanExtra("isConnect", false);

        // The service is bound one second after creation, through message 1, rather than directly
        // from onCreate.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the polling loop so no further progress is read after the screen is gone.
        cancelled = true;
        // The pending bind and close-tip steps are removed; messages 7 and 3 may still arrive.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(6);
        }
        // Unbinds whenever the pending bind step ran, connected or not.
        if (bindRequested) unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Left empty so the back key cannot close the screen; it ends only through finishWithResult or
     * message 3.
     */
    @Override
    public void onBackPressed() {
    }

}
