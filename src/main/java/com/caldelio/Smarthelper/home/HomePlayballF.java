/*
 * Runs the round-start tab of the home screen. The player picks a course and one or two branches
 * from a grid, can pair a Bluetooth LE scoring device, and starts or resumes a round in the
 * fairway measure screen. A bound BluetoothLEService reports device events through
 * BleEventListener, which tracks connection state, starts firmware version checks and OTA
 * downloads, and continues the round flows from the device's replies. A new round is cached as a
 * MatchScore whose key is stored under both "BadRoundKey" and "RoundMatch". The
 * "FromBadBooleanKey" preference chooses between the new-round and continue-round layouts. Closing
 * a leftover round uploads or deletes its scores and then goes on to startMatchOrConfirm, often
 * through handler message 11.
 */
package com.caldelio.Smarthelper.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.caldelio.Smarthelper.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.config.BaseFragment;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.mine.MineMSelectCourseA;
import com.caldelio.Smarthelper.mine.bean.ClubsSetList;
import com.caldelio.Smarthelper.mine.mymatch.MyMatchListActivity;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.playball.BranchAdapter;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoPoint;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.Smarthelper.playball.bluetooth.bean.OADResult;
import com.caldelio.Smarthelper.playball.bluetooth.ota.OtaFwUpgradeA;
import com.caldelio.Smarthelper.playball.track.UploadTrackScoreAction;
import com.caldelio.Smarthelper.welcome.beans.PlayBallAdvertBean;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.match.BranchCacheHelper;

import app.util.ActionRegistry;
import app.ble.BluetoothCallback;
import app.ble.BluetoothCallbackAdapter;
import app.ble.HexUtils;
import app.ble.ScorecardBuilder;
import app.callback2.LoadingOverListener;
import app.geo.GeoTracker;
import com.bumptech.glide.Glide;
import app.mymatch.MyMatchCache;
import app.scorecard3.ScoreCache;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打球
 */
public class HomePlayballF extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "HomePlayballF";
    /**
     * Set from mContext in the first onCreateView, and used from then on as the Context and to
     * start activities.
     */
    public HomeA homeActivity;
    public ImageView adImage;
    /**
     * Only one of newRoundLayout and continueRoundLayout is shown at a time. The continue layout
     * shows while the "FromBadBooleanKey" preference is true, as initViews, onResume and the
     * end-round paths apply it.
     */
    public RelativeLayout continueRoundLayout, newRoundLayout,
            bluetoothLayout, courseLayout, noBranchLayout, resumeRoundLayout;
    public TextView leftButton, rightButton, deviceNameText;
    /**
     * The continueButton's tag also serves as a Boolean flag. The discard option of the end dialog
     * sets it to true, so the device's clear-records reply (status 6) uploads the leftover round
     * instead of writing a new round id. Every path that starts a round resets it to false.
     */
    public Button startButton, continueButton;
    /**
     * startDialog confirms a one-branch start, and endDialog offers the ways of closing a leftover
     * round. upgradeDialog is shared by the firmware prompt, the later-upgrade notice and the
     * failure message; each of these rewrites its texts and button tags before showing it.
     */
    public Dialog startDialog, endDialog, upgradeDialog;
    public Animation refreshAnimation;
    /**
     * Course name seen when branches were last loaded or the course picker was opened. onResume
     * reloads the branches when it no longer equals the player's course name.
     */
    public String lastCourseName;
    /**
     * Server id of the leftover round, passed to the delete-scorecard call in retryFailedRecord.
     */
    public String matchId;
    public ImageView refreshIcon, courseIcon;
    public TextView courseNameText, dialogMessage, continueCourseText, infoText,
            upgradeTitle, upgradeContent, upgradeSubtitle,
            upgradeFooter, upgradeSecondaryText;
    public CheckBox noticeCheckBox;
    public LoadingDialog loadingDialog;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * hasBluetoothLe is true only after the LE feature check and a non-null adapter.
     * deviceConnected follows the service callbacks and the results returned by the device list
     * and measure screens.
     */
    public boolean scanning, hasBluetoothLe, deviceConnected;
    /**
     * Last parsed firmware-version reply. Its Version fields give the download URL, the file name
     * (Updatetime plus ".bin") and the codes copied into the service after a successful upgrade.
     */
    public OADResult oadResult;
    public ImageView upgradeIconView;
    public RelativeLayout upgradeConfirmLayout, upgradeCancelLayout;
    public View upgradeDivider;
    public BranchAdapter branchAdapter;
    public GridView branchGrid;
    /**
     * Branches of the current course from the last loadBranchList. Each Branch carries the
     * isSelect flag that the grid adapter displays.
     */
    public List<Branch> branches;
    public List<ClubsSetList> clubsSetList;
    /**
     * chosenBranchIds and chosenBranchNames are rebuilt from the isSelect flags, in grid order,
     * just before a round starts. selectedBranchIds keeps the order of taps and drives the
     * one-or-two-branch decisions.
     */
    public List<String> chosenBranchIds = new ArrayList<String>();
    public List<String> chosenBranchNames = new ArrayList<String>();
    /**
     * Scratch list for createRoundMatch. It is filled with the front branch's holes and then the
     * behind branch's, read by index, and cleared at the end.
     */
    public List<Hole> holes = new ArrayList<Hole>();
    /**
     * Round built by the last createRoundMatch. Its NfcId is written to the device, and its course
     * and branch ids seed the GeoTracker.
     */
    public RoundMatch currentMatch;
    public List<Hole> pendingHoles = new ArrayList<Hole>();
    /**
     * Prepared by openMeasureScreen and launched later by startMeasureActivity. The launch happens
     * either directly or once onStatus2 reports status 1 after the round id was written.
     */
    public Intent measureIntent;
    /**
     * Device last connected or chosen, first restored from the "device_bluetooth" cache entry in
     * initViews. Handler message 1 and the scan callback connect to its address.
     */
    public BluetoothInformation boundDevice;
    public BluetoothLEService bleService;
    public BluetoothCallback bleCallback;
    /**
     * Bound to the looper of the thread that constructs the fragment. Message 1 comes from
     * onServiceConnected and message 2 from a ready firmware file. Message 11 is posted 50 ms
     * after a leftover round has been uploaded or skipped.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Sets the service's shared connect status before deciding how to reach the
                    // bound device.
                    BluetoothLEService.connectStatus = 1;
                    // With Bluetooth on, the label is synced from the service, and if that finds
                    // no device, a direct connect to the saved address is tried. With Bluetooth
                    // off, the saved address is only handed to the service.
                    if (bluetoothAdapter.isEnabled()) {
                        syncBluetoothState();
                        if (!deviceConnected && boundDevice != null && boundDevice.devAddress != null) {
                            bleService.connect2(boundDevice.devAddress);
                        }
                    } else {
                        if (boundDevice != null && boundDevice.devAddress != null) {
                            bleService.deviceAddress = boundDevice.devAddress;
                        }
                    }
                    break;
                case 2:
                    // The firmware file is in place by now, so the download dialog closes before
                    // the OTA screen opens.
                    cancelDialog();
                    startOtaUpgrade();
                    break;
                case 11:
                    // Continues into starting the newly selected round once the leftover round has
                    // been handled.
                    startMatchOrConfirm();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Per-tap guard for the branch grid listener, so that only one change is made while the
     * listener walks selectedBranchIds.
     */
    public int clickCount = 0;
    /**
     * The front branch supplies holes 1-9 of a round and the behind branch holes 10-18. Both names
     * and ids are empty strings when no branch is set; behind stays empty for a nine-hole round.
     */
    public String frontBranchId = "", behindBranchId = "";
    /**
     * Stays false until the first onResume that sees a changed course name, or until the course
     * picker opens. After that, a changed name makes onResume reload the branches.
     */
    public boolean refreshOnResume = false;
    /**
     * Lets onCreateView inflate and wire the layout only once; later calls return the same
     * rootView.
     */
    public boolean firstCreate = true;
    public View rootView;
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the null checks elsewhere skip service calls.
            bleService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gets the service from its local binder and installs BleEventListener as its
            // callback. Only then does it post message 1, so the connect attempt happens after the
            // callback is in place.
            bleService = ((BluetoothLEService.LocalBinder) service).getService();
            if (!bleService.initialize()) {
                Logger.errorLong(TAG, "Unable to initialize Bluetooth");
            }
            if (bleService == null) {
                return;
            }
            bleCallback = new BleEventListener();
            bleService.setBluetoothCallback(bleCallback);
            handler.sendEmptyMessage(1);
        }
    };
    /**
     * Counts status-1 progress reports while the clear-records command is pending.
     * discardFailedRecord resets it to 0 before sending that command, and once it exceeds four the
     * round is uploaded without the device.
     */
    public int retryCount;
    /**
     * Branch ids in the order they were tapped, at most two. The grid listener replaces the oldest
     * when a third branch is tapped.
     */
    public List<String> selectedBranchIds = new ArrayList<String>();
    public String frontBranchName = "", behindBranchName = "";
    /**
     * Mirrors onHiddenChanged. While it is true, syncBluetoothState does nothing and
     * checkOtaVersion shows no prompt.
     */
    public boolean hidden = false;
    /**
     * Last value read from the "BadRoundKey" preference. An empty value means no leftover round is
     * stored, and it also clears the "booleanKey" preference.
     */
    public String badRoundValue;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void scanLeDevices(final boolean enable) {
        final BleScanCallback callback = new BleScanCallback();
        if (enable) {
            new Handler().postDelayed(new Runnable() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(callback);
                }
            }, 5000);
            scanning = true;
            bluetoothAdapter.startLeScan(callback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(callback);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public class BleScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            homeActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (device != null && device.getName() != null && device.getName().contains("GOLF")) {
                        if (boundDevice != null) {
                            if (boundDevice.devAddress.equals(device.getAddress())) {

                                scanLeDevices(false);
                                bleService.connect2(boundDevice.devAddress);

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the service's events. It keeps deviceNameText and deviceConnected current, feeds
     * the version and channel codes into checkOtaVersion, and continues the round-start and
     * leftover-round flows from the device's replies.
     */
    public class BleEventListener extends BluetoothCallbackAdapter {

        @Override
        public void onDisconnected() {
            Logger.errorLong(TAG, "onDisconnected:断开");
            // Only the flag and the label change here; boundDevice is kept for the next connect
            // attempt.
            deviceConnected = false;
            deviceNameText.setText(R.string.text_no_device_connected);
            deviceNameText.setTextColor(getResources().getColor(R.color.color_device_name_disconnected));
        }

        @Override
        public void onConnected() {
            Logger.errorLong(TAG, "onConnected:连接成功----");

        }

        @Override
        public void onDeviceFound(BluetoothInformation device) {
            // Stops both this fragment's scan and the service's, then asks the device for its
            // info. The replies come back through onData and onMessage.
            scanLeDevices(false);
            deviceConnected = true;
            bleService.scanLeDevice(false);
            bleService.readDeviceInfo();
            deviceNameText.setTextColor(getResources().getColor(R.color.color_device_name_connected));
            deviceNameText.setText(device.aliasName);
            boundDevice = device;
        }

        @Override
        public void onData(String chip) {
            // checkOtaVersion queries only when both this code and versionCode are non-empty, so
            // whichever of onData and onMessage arrives second triggers the query.
            bleService.channelCode = chip;
            checkOtaVersion();
        }

        @Override
        public void onMessage(String version) {
            // Only a changed version triggers a new check, so repeated reports of the same version
            // do not repeat the server query.
            if (!bleService.versionCode.equals(version)) {
                bleService.versionCode = version;
                checkOtaVersion();
            }
        }

        @Override
        public void onStatus2(int status, String message) {
            // Status 1 closes the loading dialog, saves the round's NfcId under "nfcId" in mSP and
            // opens the measure screen if one was prepared. Status 3 uploads the round named by
            // "RoundMatch". Status 6 shows that the device records were cleared.
            switch (status) {
                case 1:
                    Logger.errorLong(TAG, "onReceiveTrack: ==成功");
                    cancelDialog();
                    mSP.edit().putString("nfcId", currentMatch.NfcId).commit();
                    if (measureIntent != null) {
                        startMeasureActivity();
                    }
                    break;
                case 3:

                    ScoreCache scoreCache = ScoreCache.getInstance();
                    String roundTag = scoreCache.getPreferenceString(homeActivity, "RoundMatch", "");
                    MatchScore matchScore = scoreCache.getMatchScore(homeActivity, roundTag);
                    uploadMatchScore(scoreCache, roundTag, matchScore);
                    break;
                case 6:
                    ToastUtils.showToastResId(homeActivity, R.string.toast_device_records_cleared);
                    try {

                        // The tag tells which path sent the clear command. True (the discard
                        // option) clears the flags and uploads the leftover round; otherwise the
                        // new round's id is written next with sendNfcId. A missing tag or any
                        // other failure is only logged.
                        if ((Boolean) continueButton.getTag()) {
                            continueButton.setTag(false);

                            mSP.edit().putBoolean("FromBadBooleanKey", false).commit();

                            ScoreCache scoreCacheContinue = ScoreCache.getInstance();
                            String roundTagContinue = scoreCacheContinue.getPreferenceString(homeActivity, "RoundMatch", "");
                            MatchScore matchScoreContinue = scoreCacheContinue.getMatchScore(homeActivity, roundTagContinue);
                            uploadMatchScore(scoreCacheContinue, roundTagContinue, matchScoreContinue);
                        } else {
                            sendNfcId();
                        }
                    } catch (Exception e) {
                        Logger.errorLong(TAG, "onReceiveTrack: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgress(int status) {
            // Status 1 while connected stops the service scan and counts a retry. On the fifth
            // report, the dialog closes, the continue flag is cleared and the round is uploaded
            // without the device. Without a connection, the user is only told so.
            switch (status) {
                case 1:
                    if (deviceConnected) {
                        stopBleService();
                        retryCount++;
                        if (retryCount > 4) {
                            cancelDialog();

                            mSP.edit().putBoolean("FromBadBooleanKey", false).commit();

                            ScoreCache scoreCache = ScoreCache.getInstance();
                            String roundTag = scoreCache.getPreferenceString(homeActivity, "RoundMatch", "");
                            MatchScore matchScore = scoreCache.getMatchScore(homeActivity, roundTag);
                            uploadMatchScore(scoreCache, roundTag, matchScore);

                        }
                    } else {
                        cancelDialog();
                        ToastUtils.showToastResId(homeActivity, R.string.toast_device_not_connected);
                    }
                    break;
                case 2:
                    // Status 2 clears the continue flag and removes the cached round named by
                    // "RoundMatch" without uploading it. If no leftover id is stored, "booleanKey"
                    // is cleared as well.
                    cancelDialog();
                    mSP.edit().putBoolean("FromBadBooleanKey", false).commit();

                    badRoundValue = ScoreCache.getInstance().getPreferenceString(homeActivity, "BadRoundKey", "");
                    if (badRoundValue.equals("")) {
                        mSP.edit().putBoolean("booleanKey", false)
                                .commit();
                    }

                    ScoreCache scoreCacheBad = ScoreCache.getInstance();
                    String roundTagBad = scoreCacheBad.getPreferenceString(homeActivity, "RoundMatch", "");
                    scoreCacheBad.removeCached(homeActivity, roundTagBad);
                    if (deviceConnected) {
                        ToastUtils.showToastResId(homeActivity, R.string.toast_device_timeout_reconnect);
                        stopBleService();
                    } else {
                        ToastUtils.showToastResId(homeActivity, R.string.toast_device_not_connected);
                    }

                    break;
                case 3:
                    // Status 3 changes no round state and only reports the missing reply.
                    if (deviceConnected) {
                        ToastUtils.showToastResId(homeActivity, R.string.toast_device_no_response);
                        stopBleService();
                    } else {
                        ToastUtils.showToastResId(homeActivity, R.string.toast_device_not_connected);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Called when the device stops answering. It does nothing without LE support or before the
     * service is bound.
     */
    public final void stopBleService() {
        if (hasBluetoothLe) {
            if (bleService != null) {
                bleService.scanLeDevice(false);
            }
        }
    }

    /**
     * Turns the shared dialog into a one-button notice: the confirm half and the divider are
     * hidden, and the cancel half takes the full-width bottom background. Its "path" tag makes a
     * click there only dismiss the dialog.
     */
    public final void showNoUpgradeDialog() {
        upgradeIconView.setVisibility(View.GONE);
        upgradeTitle.setVisibility(View.VISIBLE);
        upgradeTitle.setText(R.string.text_upgrade_tip_title);
        upgradeContent.setText(R.string.text_upgrade_firmware_later);
        upgradeSubtitle.setText(R.string.text_upgrade_from_smart_device_page);
        upgradeCancelLayout.setTag("path");
        upgradeFooter.setText(R.string.text_upgrade_got_it);
        upgradeDivider.setVisibility(View.GONE);
        upgradeCancelLayout.setBackgroundResource(R.drawable.button_left_right_bottom_selector);
        upgradeConfirmLayout.setVisibility(View.GONE);
        upgradeDialog.show();
    }

    /**
     * Two-button form of the shared dialog. The cancel half ("no_upgrade") leads to
     * showNoUpgradeDialog, and the confirm half ("upgrade") starts the firmware download in
     * onClick. The title names the bound device's alias when one is known.
     */
    public final void showUpgradeDialog() {
        upgradeIconView.setVisibility(View.GONE);
        upgradeTitle.setVisibility(View.VISIBLE);
        if (boundDevice != null) {
            upgradeTitle.setText(getResources().getString(R.string.text_your_device) + boundDevice.aliasName + getResources().getString(R.string.text_new_firmware_available));
        } else {
            upgradeTitle.setText(getResources().getString(R.string.text_your_device) + getResources().getString(R.string.text_new_firmware_available));
        }
        upgradeContent.setText(R.string.text_upgrade_firmware_prompt);
        upgradeSubtitle.setText(R.string.text_keep_device_on_during_upgrade);
        upgradeCancelLayout.setTag("no_upgrade");
        upgradeFooter.setText(R.string.text_not_upgrade_now);
        upgradeSecondaryText.setText(R.string.text_upgrade_now);
        upgradeConfirmLayout.setTag("upgrade");
        upgradeDivider.setVisibility(View.VISIBLE);
        upgradeConfirmLayout.setVisibility(View.VISIBLE);
        upgradeCancelLayout.setBackgroundResource(R.drawable.button_left_bottom_selector);
        upgradeDialog.show();
    }

    /**
     * Runs only once the service holds both a version code and a channel code. The fixed "5" and
     * the id from CommonUtils.resetDeviceId are sent along with the two codes.
     */
    public final void checkOtaVersion() {
        if (!"".equals(bleService.versionCode) && !"".equals(bleService.channelCode)) {
            ActionRegistry.getFirmwareVersionAction().getMessage(homeActivity, new LoadingOverListener() {

                @Override
                public void loadingOver(Object obj) {
                    String json = (String) obj;
                    // Only a reply containing "SUC.01" is parsed. The prompt then appears only if
                    // the reply names a VersionCode, HomeA is the top activity and this tab is not
                    // hidden.
                    if (json.contains("SUC.01")) {
                        oadResult = new Gson().fromJson(json, OADResult.class);
                        if (oadResult.Version.VersionCode != null) {
                            if (CommonUtils.isTopActivity(homeActivity, HomeA.class.getSimpleName()) && !hidden) {
                                showUpgradeDialog();

                            }

                        }
                    }
                }
            }, "5", bleService.versionCode, bleService.channelCode, CommonUtils.resetDeviceId(homeActivity));

        }
    }

    /**
     * The branch reload is started from the animation's start callback, so the spinner and the
     * request begin together.
     */
    public final void startRefreshAnimation() {
        refreshAnimation = createRefreshAnimation();
        refreshIcon.startAnimation(refreshAnimation);
        refreshAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                loadBranchList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    /**
     * Resetting the tag sends any later clear-records reply down the sendNfcId path. Any previous
     * GeoTracker is released before one is built for currentMatch's NfcId, course and branch ids.
     * Request code 14 brings the result back to onActivityResult.
     */
    public final void startMeasureActivity() {
        continueButton.setTag(false);

        ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.07");
        GeoTracker tracker = GeoTracker.getInstance();
        if (tracker != null) {
            tracker.release();
        }
        tracker = GeoTracker.getOrCreate(homeActivity, currentMatch.NfcId, currentMatch.CourseId,
                currentMatch.OutId, currentMatch.InId);
        startActivityForResult(measureIntent, 14);
    }

    /**
     * Reopens the round whose id is stored in "BadRoundKey"; an empty id only switches back to the
     * new-round layout. The id is also stored as "RoundMatch", so later uploads address the same
     * cached MatchScore.
     */
    public final void continueUnfinishedRound() {
        String tempRoundId = ScoreCache.getInstance().getPreferenceString(homeActivity,
                "BadRoundKey", "");
        if (tempRoundId.equals("")) {
            newRoundLayout.setVisibility(View.VISIBLE);
            continueRoundLayout.setVisibility(View.GONE);
        } else {
            ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.07");
            ScoreCache.getInstance().putPreference(homeActivity, "RoundMatch", tempRoundId);
            MatchScore matchScore = ScoreCache.getInstance().getMatchScore(homeActivity, tempRoundId);
            Intent intent = new Intent(homeActivity, PlayballMFairwayMeasureA.class);
            intent.putExtra("isBT", hasBluetoothLe);
            intent.putExtra("isConnect", deviceConnected);
            intent.putExtra("Continue", true);
            RoundMatch matchTemp = matchScore.Match;
            if (boundDevice != null) {
                intent.putExtra("Device", boundDevice);
            }
            // The tracker is rebuilt for the stored round. GeoPoints cached under its NfcId plus
            // "GeoPoint" are replayed through processPoint in their stored order. They are then
            // removed from the cache, so a later resume does not replay them again.
            if (GeoTracker.getInstance() != null) {
                GeoTracker.getInstance().release();
            }
            GeoTracker tracker = GeoTracker.getOrCreate(homeActivity, matchTemp.NfcId,
                    matchTemp.CourseId, matchTemp.OutId, matchTemp.InId);
            ArrayList<GeoPoint> pointList = (ArrayList<GeoPoint>) VooCache.get(homeActivity).getAsObject(matchTemp.NfcId + GeoPoint.class.getSimpleName
                    ());
            if (pointList != null && pointList.size() > 0) {
                for (int i = 0; i < pointList.size(); i++) {
                    GeoPoint point = pointList.get(i);
                    tracker.processPoint(point);
                }
            }
            VooCache.get(homeActivity).remove(matchTemp.NfcId + GeoPoint.class.getSimpleName());

            startActivityForResult(intent, 14);
        }
    }

    /**
     * At least one branch must be selected before the end dialog can open.
     */
    public final void showEndDialog() {
        if (selectedBranchIds.size() >= 1) {
            endDialog.show();
        } else {
            ToastUtils.showToastResId(getActivity(), R.string.toast_choose_branch);
        }
    }

    /**
     * Confirm path of the one-branch dialog. It needs a network, rebuilds the chosen lists from
     * the isSelect flags, closes the dialog and opens a nine-hole round on the first chosen
     * branch.
     */
    public final void startSelectedRound() {
        if (CommonUtils.isNetworkAvailable(homeActivity)) {
            chosenBranchIds.clear();
            chosenBranchNames.clear();
            for (int i = 0; i < branches.size(); i++) {
                if (branches.get(i).isSelect) {
                    chosenBranchIds.add(branches.get(i).BranchId);
                    chosenBranchNames.add(branches.get(i).BranchName);
                }
            }
            frontBranchId = chosenBranchIds.get(0);
            behindBranchId = "";
            frontBranchName = chosenBranchNames.get(0);
            behindBranchName = "";
            mMapType = 2000;
            dismissStartDialog();
            openMeasureScreen();
        } else {
            ToastUtils.showLongToastText(getActivity(), getResources().getString(R.string.toast_network_unavailable_check_settings));
        }
    }

    public final void retryFailedRecord() {
        // The fail-record file is deleted first. The continue flag is cleared and the layout
        // switches back before the server call is made.
        File mCompress = mVooCache.file("16843240failrecord");
        if (mCompress != null) {
            mCompress.delete();
        }
        mSP.edit().putBoolean("FromBadBooleanKey", false).commit();
        final ScoreCache scoreCache = ScoreCache.getInstance();
        final String roundTag = scoreCache.getPreferenceString(homeActivity, "RoundMatch", "");
        MatchScore matchScore = scoreCache.getMatchScore(homeActivity, roundTag);

        newRoundLayout.setVisibility(View.VISIBLE);
        continueRoundLayout.setVisibility(View.GONE);
        matchId = matchScore.Match.Id;

        // Whether or not removing the cached copy succeeds, the finally block goes on to
        // startMatchOrConfirm, so the new round still starts.
        LoadingOverListener overListener = new LoadingOverListener() {

            @Override
            public void loadingOver(Object obj) {
                try {
                    scoreCache.removeCached(homeActivity, roundTag);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    startMatchOrConfirm();
                }
            }
        };
        // The server deletion is keyed by player id and the round's Id. The end dialog closes at
        // once, and the rest continues in overListener when the call reports back.
        ActionRegistry.getDeleteScorecardAction().deleteScorecard(homeActivity, false, overListener, mPlayer.Id, matchId);
        dismissEndDialog();
    }

    public final void discardFailedRecord() {
        // Closes the leftover round by uploading it. "BadRoundKey" is emptied before it is
        // re-read, and an empty value clears "booleanKey".
        File failRecord = mVooCache.file("16843240failrecord");
        if (failRecord != null) {
            failRecord.delete();
        }
        // 清除记录
        ScoreCache.getInstance().putPreference(homeActivity,
                "BadRoundKey", "");
        newRoundLayout.setVisibility(View.VISIBLE);
        continueRoundLayout.setVisibility(View.GONE);
        loadingDialog.setMessageResId(R.string.text_please_wait);
        loadingDialog.show();
        badRoundValue = ScoreCache.getInstance().getPreferenceString(
                homeActivity, "BadRoundKey", "");
        if (badRoundValue.equals("")) {
            mSP.edit().putBoolean("booleanKey", false)
                    .commit();
        }

        ScoreCache scoreCache = ScoreCache.getInstance();
        String roundTag = scoreCache.getPreferenceString(homeActivity, "RoundMatch", "");
        MatchScore matchScore = scoreCache.getMatchScore(homeActivity, roundTag);

        // The device gets the clear command first only in one case. LE must be supported, the
        // cached round must carry a device, a device must be connected, and the "nfcId" in the
        // "modifyFileName" preferences must equal the round's NfcId. In every other case, the
        // continue flag is cleared and the scores are uploaded at once.
        if (hasBluetoothLe) {
            if (matchScore != null) {
                if (matchScore.Match.device != null) {
                    if (deviceConnected) {
                        String preNfcId = homeActivity.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE)
                                .getString("nfcId", "");

                        if (!TextUtils.isEmpty(preNfcId) && preNfcId.equals(matchScore.Match.NfcId)) {
                            //发送命令清除信息
                            showLoadingMessage(R.string.text_activating_device);
                            // retryCount starts from zero so onProgress can count the reports for
                            // this command alone.
                            retryCount = 0;
                            bleService.sendCommand(1, "FF040000", 4);
                        } else {
                            mSP.edit().putBoolean("FromBadBooleanKey", false).commit();
                            uploadMatchScore(scoreCache, roundTag, matchScore);
                        }
                    } else {
                        mSP.edit().putBoolean("FromBadBooleanKey", false).commit();
                        uploadMatchScore(scoreCache, roundTag, matchScore);
                    }
                } else {
                    mSP.edit().putBoolean("FromBadBooleanKey", false).commit();
                    uploadMatchScore(scoreCache, roundTag, matchScore);
                }
            } else {
                mSP.edit().putBoolean("FromBadBooleanKey", false).commit();
                uploadMatchScore(scoreCache, roundTag, matchScore);
            }
        } else {
            mSP.edit().putBoolean("FromBadBooleanKey", false).commit();
            uploadMatchScore(scoreCache, roundTag, matchScore);
        }
    }

    // 上传成绩
    public final void uploadMatchScore(ScoreCache scoreCache, final String roundTag, MatchScore matchScore) {
        // With LE support, ScorecardBuilder first rebuilds the scores with its geo data. Only
        // holes with uploadType 2 are sent. If there are none, nothing is uploaded and the flow
        // goes straight to message 11.
        try {
            if (hasBluetoothLe) {
                ScorecardBuilder builder = new ScorecardBuilder(homeActivity,
                        mPlayer.Id, matchScore);
                builder.loadGeoContainer(matchScore);
                matchScore = builder.getMatchScore();
            }
            List<HoleScore> scorecardList = matchScore.ScorecardList;
            List<HoleScore> rmtList = new ArrayList<HoleScore>();

            for (int i = 0; i < matchScore.ScorecardList.size(); i++) {
                HoleScore score = matchScore.ScorecardList.get(i);
                if (score.uploadType == 2) {
                    rmtList.add(score);
                }
            }

            if (rmtList.size() > 0) {
                // 成绩汇总
                int par3Count = 0;
                int totalScore = 0;
                int darCount = 0;
                int girCount = 0;
                int holesCount = 0;
                for (HoleScore holescore : scorecardList) {
                    if (holescore.recordType == 0) {
                        continue;
                    }
                    int score = holescore.Score == null ? 0 : Integer
                            .parseInt(holescore.Score);
                    totalScore += score;
                    int DA = holescore.DA == null ? 0 : Integer
                            .parseInt(holescore.DA);
                    if (!holescore.Par.equals("3")) {
                        if (DA == 1) {
                            darCount += DA;
                        }
                        par3Count++;
                    }
                    int GIR = holescore.Gir == null ? 0 : Integer
                            .parseInt(holescore.Gir);
                    if (GIR == 1) {
                        girCount += GIR;
                    }
                    holesCount++;
                }
                int avgDar = par3Count != 0 ? Math.round((darCount / (float) par3Count) * 100f) : 0;
                int avgGir = holesCount != 0 ? Math.round((girCount / (float) holesCount) * 100f) : 0;
                // 保存汇总记录
                matchScore.Match.Score = String.valueOf(totalScore);
                matchScore.Match.DA = String.valueOf(avgDar);
                matchScore.Match.Gir = String.valueOf(avgGir);
                matchScore.Match.Holes = String.valueOf(holesCount);

                // createRoundMatch sets Id to specialKey, which begins with
                // CommonUtils.getCurrentDate(). Any Id containing "年" is sent as an empty string.
                if (matchScore.Match.Id.contains("年")) {
                    matchScore.Match.Id = "";
                }
                // The encoded upload list goes into Match.MD5. The cache write and the refresh
                // broadcast happen before ScorecardList is narrowed to only the holes being sent.
                String md5 = scoreCache.encodeJson(rmtList);
                matchScore.Match.MD5 = md5;
                // 保存不完整的比分
                ScoreCache.getInstance().putCached(homeActivity, roundTag, matchScore);
                HomeA.sendRefreshMessage();

                matchScore.ScorecardList = rmtList;

                UploadTrackScoreAction action = UploadTrackScoreAction.getInstance();

                // When the upload action calls back, message 11 is posted 50 ms later to continue
                // with starting the selected round.
                action.getMessage(roundTag, false, matchScore, homeActivity, new LoadingOverListener() {

                    @Override
                    public void loadingOver(Object obj) {
                        dismissLoading();
                        handler.sendEmptyMessageDelayed(11, 50);
                    }
                });
            } else {
                HomeA.sendRefreshMessage();
                dismissLoading();
                handler.sendEmptyMessageDelayed(11, 50);
            }
        } catch (Exception e) {
            dismissLoading();
            startMatchOrConfirm();
        }
        dismissEndDialog();
    }

    /**
     * With one branch selected, the user must confirm a nine-hole round in startDialog; the
     * "cancel" and "continue" tags route the clicks. With two, the round starts at once. With none
     * selected, nothing happens, which can occur when this is reached through message 11.
     */
    public final void startMatchOrConfirm() {
        if (selectedBranchIds.size() == 1) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.2.1");
            dialogMessage.setText(R.string.text_only_one_branch_start_confirm);
            leftButton.setText(R.string.app_button_cancel_text);
            rightButton.setText(R.string.text_start);
            leftButton.setTag("cancel");
            rightButton.setTag("continue");
            startDialog.show();
        } else if (selectedBranchIds.size() == 2) {
            selectBranchesAndStart();
        }
    }

    public final void clickStartMatch() {
        Logger.errorLong(TAG, "clickStartMatch: -------");

        // A player with neither Mobile nor UnionId is sent to LoginMA with the "fromActivityKey"
        // extra instead of starting a round.
        if (TextUtils.isEmpty(mPlayer.Mobile) && TextUtils.isEmpty(mPlayer.UnionId)) {
            Intent intent = new Intent(getActivity(), LoginMA.class);
            intent.putExtra("fromActivityKey", 203);
            homeActivity.startActivity(intent);
        } else {
            if (selectedBranchIds.size() >= 1) {
                startMatchOrConfirm();
            } else {
                ToastUtils.showToastResId(getActivity(), R.string.toast_choose_branch);
            }
        }
    }

    /**
     * Builds and caches a fresh round for the current course. type is the hole count (9 or 18),
     * and oid and iid are the front and behind branch ids. The continue flag is set first, so the
     * continue layout shows until the round is uploaded or dropped.
     */
    public final void createRoundMatch(int flag, int type, String oid, String iid,
                                       List<Branch> branches, String outName, String inName) {
        List<HoleScore> scoreList = new ArrayList<HoleScore>();
        mSP.edit().putBoolean("FromBadBooleanKey", true)
                .commit();

        MatchScore m = new MatchScore();
        currentMatch = new RoundMatch();
        currentMatch.Flag = flag;
        currentMatch.PlayerId = mPlayer.Id;
        DateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "HHmmss");
        Date curDate = new Date();// 获取当前时间
        String timeOfDay = simpleDateFormat.format(curDate);
        // NfcId is a random 1-15 prefix followed by the time of day with leading zeros dropped. At
        // 09:30:15 with prefix 7, it is "793015". The longest possible value, "15235959", still
        // fits the int that sendNfcId parses.
        int nfcMath = (int) (Math.random() * 15) + 1;
        Logger.errorLong(TAG, "createRoundMatch:======" + nfcMath);
        currentMatch.NfcId = nfcMath + String.valueOf(Integer.parseInt(timeOfDay));
        Logger.errorLong(TAG, "createRoundMatch:------" + currentMatch.NfcId);
        String date = dateformat.format(new Date(System.currentTimeMillis()));
        currentMatch.Date = date;
        currentMatch.month = date.substring(4, 6);
        currentMatch.day = date.substring(6);
        currentMatch.year = date.substring(0, 4);
        currentMatch.CourseId = mPlayer.CourseId;
        currentMatch.courseName = mPlayer.CourseName;
        currentMatch.THole = String.valueOf(type);
        mSP.edit().putString("courseName_continue", mPlayer.CourseName).commit();
        // specialKey (the CommonUtils.getCurrentDate() text plus the current milliseconds) serves
        // as the local Id and as the cache key stored under both "BadRoundKey" and "RoundMatch".
        currentMatch.specialKey = CommonUtils.getCurrentDate() + System.currentTimeMillis();
        currentMatch.Id = currentMatch.specialKey;
        currentMatch.fromType = 1;
        // A nine-hole round records only the Out branch; longer rounds record both Out and In.
        if (type <= 9) {
            currentMatch.OutId = oid;
            currentMatch.OutName = outName;
        } else {
            currentMatch.InId = iid;
            currentMatch.OutId = oid;
            currentMatch.OutName = outName;
            currentMatch.InName = inName;
        }

        // holes always begins with the front branch's holes followed by the behind branch's. Index
        // i from 0 to 8 therefore takes front holes with BranchId oid, and i from 9 takes behind
        // holes with iid. Serial is 1-based.
        for (int i = 0; i < type; i++) {
            HoleScore score = new HoleScore();
            for (int j = 0; j < branches.size(); j++) {
                if (branches.get(j).BranchId.equals(frontBranchId)) {
                    holes.addAll(branches.get(j).Hole);
                }
            }
            for (int j = 0; j < branches.size(); j++) {
                if (branches.get(j).BranchId.equals(behindBranchId)) {
                    holes.addAll(branches.get(j).Hole);
                }
            }
            if (i < 9) {
                score.BranchId = oid;

                score.holeName = holes.get(i).HoleName;
                score.FairwayId = holes.get(i).HoleId;
                score.Serial = Integer.toString(i + 1);

                score.Par = holes.get(i).HolePar;
            } else {
                score.BranchId = iid;

                score.holeName = holes.get(i).HoleName;
                score.FairwayId = holes.get(i).HoleId;
                score.Serial = Integer.toString(i + 1);

                score.Par = holes.get(i).HolePar;
            }
            score.isInHole = false;
            scoreList.add(score);
        }
        m.ScorecardList = scoreList;
        m.Match = currentMatch;
        m.Match.device = null;
        // 是否绑定设备

        if (hasBluetoothLe && deviceConnected) {
            currentMatch.device = boundDevice;
        }

        m.ScorecardList = scoreList;
        m.Match = currentMatch;
        // holes is emptied so the next round starts from an empty list.
        holes.clear();
        // 保存比赛
        ScoreCache.getInstance().putPreference(homeActivity,
                "BadRoundKey", currentMatch.specialKey);

        ScoreCache.getInstance().putPreference(homeActivity, "RoundMatch",
                currentMatch.specialKey);

        ScoreCache.getInstance().putCached(homeActivity, currentMatch.specialKey, m);
    }

    public final void sendNfcId() {
        // The NfcId is turned into a padded hex number and placed after the fixed "FF" and "01"
        // prefix. The frame is then written to the device through the service.
        int time = Integer.parseInt(currentMatch.NfcId);
        String hexString = HexUtils.toPaddedHex(time);
        StringBuilder builder = new StringBuilder();
        builder.append("FF");
        builder.append("01"); // 命令ID
        builder.append(hexString);
        bleService.sendIndexedCommand(1, 2, builder.toString(), 5);
    }

    /**
     * Rebuilds the chosen lists in grid order from the isSelect flags, then uses the first chosen
     * branch as front and, for two branches, the second as behind. Any exception closes the
     * loading dialog and is only printed.
     */
    public final void selectBranchesAndStart() {
        try {
            chosenBranchIds.clear();
            chosenBranchNames.clear();
            for (int i = 0; i < branches.size(); i++) {
                if (branches.get(i).isSelect) {
                    chosenBranchIds.add(branches.get(i).BranchId);
                    chosenBranchNames.add(branches.get(i).BranchName);
                }
            }
            if (selectedBranchIds.size() == 1) {
                frontBranchId = chosenBranchIds.get(0);
                behindBranchId = "";
                frontBranchName = chosenBranchNames.get(0);
                behindBranchName = "";
                mMapType = 2000;
                openMeasureScreen();
            } else if (selectedBranchIds.size() == 2) {
                frontBranchId = chosenBranchIds.get(0);
                behindBranchId = chosenBranchIds.get(1);
                frontBranchName = chosenBranchNames.get(0);
                behindBranchName = chosenBranchNames.get(1);
                mMapType = 2000;
                openMeasureScreen();
            }
        } catch (Exception e) {
            cancelDialog();
            e.printStackTrace();
        }

    }

    /**
     * Prepares measureIntent and creates the round (9 holes for one chosen branch, 18 for two)
     * before deciding how to start.
     */
    public final void openMeasureScreen() {
        goToType = 2;
        measureIntent = new Intent(homeActivity, PlayballMFairwayMeasureA.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("mapType", mMapType);
        measureIntent.putExtra("front", frontBranchId);
        measureIntent.putExtra("behind", behindBranchId);
        measureIntent.putExtra("isBT", hasBluetoothLe);
        measureIntent.putExtra("isConnect", deviceConnected);
        if (boundDevice != null) {
            measureIntent.putExtra("Device", boundDevice);

        }
        measureIntent.putExtras(mBundle);
        // 获取本球场的距离数据
        BranchCacheHelper mHelper = BranchCacheHelper.newInstance();
        ResultBranchList result2 = mHelper.getLocalBranch(mPlayer.CourseId);
        if (chosenBranchIds.size() == 1) {
            createRoundMatch(1, 9, frontBranchId, behindBranchId, branches, frontBranchName, behindBranchName);
        } else if (chosenBranchIds.size() == 2) {
            createRoundMatch(1, 18, frontBranchId, behindBranchId, branches, frontBranchName, behindBranchName);
        }
        // If isHoleOutToday is true for the course, or no branch data is cached locally, hole data
        // is requested from the server when a network exists, and the round is not started here.
        // Otherwise startMatchWithBluetooth continues.
        if (isHoleOutToday(mPlayer.CourseId)) {
            cancelDialog();
            if (CommonUtils.isNetworkAvailable(homeActivity)) {
                getHoleListFromServer(mPlayer.Id, mPlayer.CourseId, true);
            } else {
                ToastUtils.showLongToastText(getActivity(), getResources().getString(R.string.toast_network_unavailable_check_settings));

            }

        } else {
            if (result2 == null) {
                cancelDialog();
                if (CommonUtils.isNetworkAvailable(homeActivity)) {
                    getHoleListFromServer(mPlayer.Id, mPlayer.CourseId, true);
                } else {
                    ToastUtils.showLongToastText(getActivity(), getResources().getString(R.string.toast_network_unavailable_check_settings));

                }
            } else {
                startMatchWithBluetooth();
            }

        }

    }

    /**
     * With a connected device, the round id is written first, and the measure screen opens when
     * onStatus2 reports status 1. Without one, the measure screen opens at once.
     */
    public void startMatchWithBluetooth() {
        if (hasBluetoothLe) {
            if (deviceConnected) {
                showLoadingMessage(R.string.text_writing_match_to_device);
                sendNfcId();
            } else {
                cancelDialog();
                startMeasureActivity();
            }
        } else {
            cancelDialog();
            startMeasureActivity();
        }
    }

    /**
     * Null-safe, so it can run before initViews has created the loading dialog.
     */
    public final void cancelDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Builds the shared upgrade dialog from its own layout. The dialog cannot be cancelled, so it
     * closes only through its two halves, both handled in onClick.
     */
    public final void initLoadingViews() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_team_m_team_f_4, null);
        upgradeTitle = (TextView) dialogView
                .findViewById(R.id.title_view_2);
        upgradeFooter = (TextView) dialogView
                .findViewById(R.id.confirm_button);
        upgradeSecondaryText = (TextView) dialogView
                .findViewById(R.id.action_view);
        upgradeContent = (TextView) dialogView
                .findViewById(R.id.message_view);
        upgradeSubtitle = (TextView) dialogView
                .findViewById(R.id.detail_view);
        upgradeConfirmLayout = (RelativeLayout) dialogView
                .findViewById(R.id.confirm_layout);
        upgradeCancelLayout = (RelativeLayout) dialogView
                .findViewById(R.id.cancel_layout);
        upgradeIconView = (ImageView) dialogView
                .findViewById(R.id.error_icon);
        upgradeDivider = dialogView
                .findViewById(R.id.error_divider);
        noticeCheckBox = (CheckBox) dialogView
                .findViewById(R.id.checkBox);
        upgradeDialog = DialogFactory.createDialog(getActivity(), dialogView,
                Gravity.CENTER, 0.8, 0.0);
        upgradeDialog.setCancelable(false);
        upgradeCancelLayout.setOnClickListener(this);
        upgradeConfirmLayout.setOnClickListener(this);

    }

    /**
     * Failure form of the shared dialog, shown when the OTA screen returns type 2. The error icon
     * replaces the title. "retry" on the confirm half downloads again, and "error_cancel" only
     * closes the dialog.
     */
    public final void showUpgradeError() {
        upgradeIconView.setVisibility(View.VISIBLE);
        upgradeTitle.setVisibility(View.INVISIBLE);
        upgradeContent.setText(R.string.text_firmware_upgrade_failed);
        upgradeSubtitle.setText(R.string.text_charge_device_and_retry);
        upgradeCancelLayout.setTag("error_cancel");
        upgradeFooter.setText(R.string.text_confirm);
        upgradeConfirmLayout.setTag("retry");
        upgradeSecondaryText.setText(R.string.text_retry);
        upgradeDivider.setVisibility(View.VISIBLE);
        upgradeConfirmLayout.setVisibility(View.VISIBLE);
        upgradeDialog.show();
    }

    /**
     * Creates loadingDialog on demand, so this works even before initViews has made one.
     */
    public final void showLoadingMessage(int messageId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(homeActivity);
        }
        loadingDialog.setMessageResId(messageId);
        loadingDialog.show();
    }

    public final void initExtraViews() {

    }

    /**
     * Called from onActivityCreated. Only with the LE feature does it go on to fetch the adapter
     * and bind the service.
     */
    public final void checkBluetoothFeature() {
        if (!homeActivity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            hasBluetoothLe = false;
        } else {
            hasBluetoothLe = true;
            initBluetoothAdapter();
        }
    }

    /**
     * Fetches the player's club sets and caches a map from each NfcId to "ClubsType_ClubsId" under
     * the player id plus "CLUB_TYPE_STORAGE"; type 3 with id 42 gives "3_42". A null or empty list
     * caches nothing, so the start button asks again next time.
     */
    public final void loadClubTypes() {
        ActionRegistry.getNfcClubsSetListAction().getMessage(getActivity(), new LoadingOverListener() {
            @Override
            public void loadingOver(Object hashMapTest) {
                clubsSetList = (List<ClubsSetList>) hashMapTest;
                if (clubsSetList != null) {
                    if (clubsSetList.size() >= 1) {
                        HashMap<String, String> stringStringHashMap = new HashMap();

                        for (int i = 0; i < clubsSetList.size(); i++) {
                            stringStringHashMap.put(clubsSetList.get(i).NfcId, clubsSetList.get(i).ClubsType
                                    + "_" + clubsSetList.get(i).ClubsId);

                        }
                        mVooCache.put(mPlayer.Id + "CLUB_TYPE_STORAGE", stringStringHashMap);
                    }
                }
            }
        }, mPlayer.Id);
    }

    /**
     * With Bluetooth on, it cancels the service's disconnect timeout and opens the device list
     * with request code 200. Otherwise it asks the system to enable Bluetooth with request code
     * 1313, whose OK result calls this method again.
     */
    public final void openBluetoothList() {
        if (hasBluetoothLe) {
            if (bluetoothAdapter.isEnabled()) {
                bleService.cancelDisconnectTimeout();
                Intent intent = new Intent(homeActivity,
                        PlayBallMBluetoothListA.class);
                intent.putExtra("isConnect", deviceConnected);
                if (boundDevice != null) {
                    intent.putExtra("Device", boundDevice);
                }
                startActivityForResult(intent, 200);
            } else {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1313);
            }
        } else {
            ToastUtils.showToastResId(homeActivity,
                    R.string.toast_bluetooth_not_supported);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final boolean initBluetoothAdapter() {

        final BluetoothManager bluetoothManager = (BluetoothManager) homeActivity
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            hasBluetoothLe = false;
            return true;
        } else {
            hasBluetoothLe = true;
        }
        Intent mBleIntent = new Intent(homeActivity, BluetoothLEService.class);
        homeActivity.bindService(mBleIntent, serviceConnection,
                Activity.BIND_AUTO_CREATE);
        return false;
    }

    public final void downloadOtaFirmware(String url, String path) {
        HttpUtils httpUtils = new HttpUtils();
        File baseDir = homeActivity.getExternalFilesDir("");
        // path comes from the server reply and is resolved under the app's external files
        // directory. A target outside that directory is refused, and only the loading dialog
        // closes.
        File mFile = new File(baseDir, path);
        if (!isInsideFolder(baseDir, mFile)) {
            cancelDialog();
            return;
        }
        // An existing file triggers message 2 (start the OTA screen) at once and nothing is
        // downloaded. Otherwise the download below runs, with resume enabled, and sends message 2
        // when it succeeds.
        if (mFile.exists()) {
            handler.sendEmptyMessage(2);
            return;
        }
        httpUtils.download(url, mFile.getAbsolutePath(), true, new RequestCallBack<File>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                cancelDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<File> response) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
     * separator is appended to the base, so a sibling such as "files2" does not pass for "files".
     * Base /x/files with name "../y.bin" resolves to /x/y.bin and is rejected. A null base means
     * the current directory, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = (base == null ? new File("") : base).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the OTA screen with request code 15 and the same file name the download used. Without
     * an oadResult nothing opens, and the loading dialog has already been closed by the handler.
     */
    public void startOtaUpgrade() {
        Intent intent = new Intent(homeActivity, OtaFwUpgradeA.class);
        intent.putExtra("isConnect", deviceConnected);
        if (oadResult != null) {
            intent.putExtra("fileName", oadResult.Version.Updatetime + ".bin");

            startActivityForResult(intent, 15);
        }
    }

    // 加载广告
    public final void loadAdvert() {
        // A reply containing "SUC" is cached under the PlayBallAdvertBean class name and then
        // shown. Any other reply, or none, hides the ad image.
        ActionRegistry.getAdvertAction().getMessage(
                homeActivity, new LoadingOverListener() {

                    @Override
                    public void loadingOver(Object obj) {
                        if (obj != null) {
                            String json = (String) obj;
                            if (json.contains("SUC")) {
                                mVooCache.put(PlayBallAdvertBean.class.getSimpleName(), json);
                                showAdvert(json);
                            } else {
                                adImage.setVisibility(View.GONE);
                            }
                        } else {
                            adImage.setVisibility(View.GONE);
                        }
                    }
                }, mPlayer.Id, mPlayer.Mobile);
    }

    // 显示广告
    public final void showAdvert(String json) {
        // Null URLs become empty strings, so the isEmpty check in onClick and the image load
        // always receive a string.
        advertBean = new Gson().fromJson(json, PlayBallAdvertBean.class);
        if (advertBean == null) {
            return;
        }
        if (advertBean.PicUrl == null) {
            advertBean.PicUrl = "";
        }
        if (advertBean.ADUrl == null) {
            advertBean.ADUrl = "";
        }
        Glide.with(homeActivity).load(advertBean.PicUrl).placeholder(R.drawable.nfc_ad_normal)
                .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().dontAnimate().into(adImage);
    }

    public final void dismissLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Clears all selection state, then loads the course's branches. The callback re-enables the
     * start button that onResume disables before reloading.
     */
    public final void loadBranchList() {
        lastCourseName = courseNameText.getText().toString();
        selectedBranchIds.clear();
        chosenBranchIds.clear();
        chosenBranchNames.clear();
        ActionRegistry.getBranchListAction().getMessage(
                getActivity(),
                new LoadingOverListener() {

                    @Override
                    public void loadingOver(Object obj) {
                        ResultBranchList results = (ResultBranchList) obj;
                        startButton.setFocusable(true);
                        startButton.setClickable(true);
                        // A non-empty reply is written to the local branch cache that
                        // openMeasureScreen checks before starting a round.
                        if (results != null && results.Holes != null && results.Holes.size() >= 1) {
                            branchGrid.setVisibility(View.VISIBLE);
                            noBranchLayout.setVisibility(View.GONE);
                            ResultBranchList mReslutBranchChange = new ResultBranchList();
                            mReslutBranchChange.Result = results.Result;
                            mReslutBranchChange.Holes = results.Holes;
                            ArrayList<Clubs> clubs = new ArrayList<>(results.Clubs.size());

                            clubs.addAll(results.Clubs);
                            BranchCacheHelper.newInstance()
                                    .writeLocalBranch(mReslutBranchChange, clubs,
                                            results.courseId);

                            branches = results.Holes;
                            // Column count follows the branch count: one column for 1 branch, two
                            // for 2, and three for 3 or more.
                            if (branches.size() <= 2) {
                                if (branches.size() == 1) {
                                    branchGrid.setNumColumns(1);
                                } else {
                                    branchGrid.setNumColumns(2);
                                }
                            } else {
                                branchGrid.setNumColumns(3);
                            }
                            branchAdapter = new BranchAdapter(
                                    getActivity(), branches);
                            branchGrid.setAdapter(branchAdapter);

                        } else {
                            // The fallback is JSON cached under "PLAYBALL_BRANCH_LIST" plus the
                            // course id, which is written to the branch cache the same way. With
                            // neither source, the empty-branch layout shows only if a course has
                            // already been chosen.
                            String branchList = mVooCache.getAsString(
                                    "PLAYBALL_BRANCH_LIST" + mPlayer.CourseId);
                            if (branchList != null) {
                                ResultBranchList resultBranchList = new Gson().fromJson(branchList, ResultBranchList.class);

                                branchGrid.setVisibility(View.VISIBLE);
                                noBranchLayout.setVisibility(View.GONE);
                                ResultBranchList mReslutBranchChange = new ResultBranchList();

                                mReslutBranchChange.Result = resultBranchList.Result;
                                mReslutBranchChange.Holes = resultBranchList.Holes;
                                ArrayList<Clubs> clubs = new ArrayList<>(resultBranchList.Clubs.size());
                                clubs.addAll(resultBranchList.Clubs);
                                BranchCacheHelper.newInstance().writeLocalBranch(mReslutBranchChange, clubs, resultBranchList.courseId);
                                branches = resultBranchList.Holes;
                                if (branches.size() <= 2) {
                                    if (branches.size() == 1) {
                                        branchGrid.setNumColumns(1);
                                    } else {
                                        branchGrid.setNumColumns(2);
                                    }
                                } else {
                                    branchGrid.setNumColumns(3);
                                }
                                branchAdapter = new BranchAdapter(
                                        getActivity(), branches);
                                branchGrid.setAdapter(branchAdapter);
                            } else if (!courseNameText.getText().toString().equals(getResources().getString(R.string.text_choose_course))) {
                                branchGrid.setVisibility(View.GONE);
                                noBranchLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, mPlayer.Id, mPlayer.CourseId);
    }

    /**
     * Two full turns around the view's centre over 1200 ms, slowing toward the end.
     */
    public Animation createRefreshAnimation() {
        Animation rotate = new RotateAnimation(0, 2 * 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        DecelerateInterpolator linear = new DecelerateInterpolator();
        rotate.setInterpolator(linear);
        rotate.setDuration(2 * 600);
        return rotate;
    }

    /**
     * Does nothing without a player. It restores boundDevice from cache, picks the visible layout
     * from the fail-record flag, builds the start and end dialogs, and routes every clickable view
     * to onClick. Branches load here only if a course is set and none are loaded yet.
     */
    public final void initViews(View root) {
        if (mPlayer != null) {
            newRoundLayout = (RelativeLayout) root
                    .findViewById(R.id.button_one);
            continueRoundLayout = (RelativeLayout) root
                    .findViewById(R.id.button_two);
            adImage = (ImageView) root.findViewById(R.id.ad_image);
            adImage.setOnClickListener(this);
            boolean fromBadRecord = mSP.getBoolean("FromBadBooleanKey", false);
            boundDevice = (BluetoothInformation) mVooCache.getAsObject("device_bluetooth");
            if (fromBadRecord) {
                newRoundLayout.setVisibility(View.GONE);
                continueRoundLayout.setVisibility(View.VISIBLE);
            } else {
                newRoundLayout.setVisibility(View.VISIBLE);
                continueRoundLayout.setVisibility(View.GONE);
            }
            loadingDialog = new LoadingDialog(homeActivity);
            loadingDialog.setMessageResId(R.string.text_please_wait);
            // 开始比赛
            View startDialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_playball_f_3, null);
            startDialog = DialogFactory.createDialog(getActivity(), startDialogView, Gravity.CENTER, 0.8, 0.0);
            startDialog.setCancelable(false);
            View endDialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_playball_f, null);
            endDialog = DialogFactory.createDialog(getActivity(), endDialogView, Gravity.CENTER, 0.8, 0.0);
            View rightLayout = (RelativeLayout) startDialogView.findViewById(R.id.playball_sure_alert);
            View leftLayout = (RelativeLayout) startDialogView.findViewById(R.id.playball_cancle_alert);
            leftButton = (TextView) startDialogView.findViewById(R.id.left_button);
            rightButton = (TextView) startDialogView.findViewById(R.id.confirm_button);
            dialogMessage = (TextView) startDialogView
                    .findViewById(R.id.home_playball_f_view_4);
            View endSaveLayout = (RelativeLayout) endDialogView.findViewById(R.id.hidden_button);
            View endContinueLayout = (RelativeLayout) endDialogView.findViewById(R.id.end_continue_layout);
            View endDismissLayout = (RelativeLayout) endDialogView.findViewById(R.id.end_dismiss_layout);
            noBranchLayout = (RelativeLayout) root
                    .findViewById(R.id.branch_load_null);
            courseNameText = (TextView) root.findViewById(R.id.course_name_text);
            courseIcon = (ImageView) root.findViewById(R.id.button_start_chose_course);
            resumeRoundLayout = (RelativeLayout) root.findViewById(R.id.resume_round_layout);
            refreshIcon = (ImageView) root.findViewById(R.id.branch_reload_icon);
            refreshIcon.setOnClickListener(this);
            startButton = (Button) root.findViewById(R.id.start_button);
            continueButton = (Button) root
                    .findViewById(R.id.home_playball_f_view_3);
            branchGrid = (GridView) root.findViewById(R.id.branch_grid);
            courseLayout = (RelativeLayout) root
                    .findViewById(R.id.home_playball_f_view_2);
            continueCourseText = (TextView) root
                    .findViewById(R.id.home_playball_f_view);
            continueCourseText.setText("(" + mSP.getString("courseName_continue",
                    "") + ")");
            infoText = (TextView) root.findViewById(R.id.info_text);
            deviceNameText = (TextView) root
                    .findViewById(R.id.device_name_view);
            bluetoothLayout = (RelativeLayout) root
                    .findViewById(R.id.bluetooth_layout);
            bluetoothLayout.setOnClickListener(this);
            courseLayout.setOnClickListener(this);
            courseIcon.setOnClickListener(this);
            courseNameText.setOnClickListener(this);
            startButton.setOnClickListener(this);
            resumeRoundLayout.setOnClickListener(this);
            continueButton.setOnClickListener(this);
            rightLayout.setOnClickListener(this);
            leftLayout.setOnClickListener(this);
            endSaveLayout.setOnClickListener(this);
            endContinueLayout.setOnClickListener(this);
            endDismissLayout.setOnClickListener(this);
            if (!TextUtils.isEmpty(mPlayer.CourseId) && branches == null) {
                loadBranchList();
            }
            // 最多选择两个分场，选中第三个时替换最早选中的分场
            branchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.1.2");
                    clickCount = 0;
                    // With two branches selected, only the first pass of the loop makes a change,
                    // and clickCount blocks the rest. Tapping the first selected branch deselects
                    // it, tapping the second deselects that one, and tapping any other deselects
                    // the oldest and selects the new one. Example: [A, B] then C gives [B, C]; [A,
                    // B] then A gives [B].
                    if (selectedBranchIds.size() > 1) {
                        for (int i = 0; i < selectedBranchIds.size(); i++) {
                            if (clickCount == 0) {
                                if (branches.get(position).BranchId.equals(selectedBranchIds.get(i))) {
                                    branches.get(position).isSelect = false;
                                    selectedBranchIds.remove(branches.get(position).BranchId);
                                    branchAdapter.notifyDataSetChanged();
                                    clickCount++;
                                } else if (branches.get(position).BranchId.equals(selectedBranchIds.get(1))) {
                                    branches.get(position).isSelect = false;
                                    selectedBranchIds.remove(selectedBranchIds.get(1));
                                    branchAdapter.notifyDataSetChanged();
                                    clickCount++;
                                } else {
                                    for (int j = 0; j < branches.size(); j++) {
                                        if (branches.get(j).BranchId.equals(selectedBranchIds.get(0))) {
                                            branches.get(j).isSelect = false;
                                        }
                                    }
                                    branches.get(position).isSelect = true;
                                    selectedBranchIds.remove(selectedBranchIds.get(0));
                                    selectedBranchIds.add(branches.get(position).BranchId);
                                    branchAdapter.notifyDataSetChanged();
                                    clickCount++;
                                }
                            }
                        }
                    } else if (branches.get(position).isSelect) {
                        branches.get(position).isSelect = false;
                        selectedBranchIds.remove(branches.get(position).BranchId);
                        branchAdapter.notifyDataSetChanged();
                    } else {
                        branches.get(position).isSelect = true;
                        selectedBranchIds.add(branches.get(position).BranchId);
                        branchAdapter.notifyDataSetChanged();
                    }
                }
            });
            initExtraViews();
            initLoadingViews();
            lastCourseName = courseNameText.getText().toString();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.errorLong(TAG, "onActivityResult:============");
        // Request code 200 is the device list and 14 the measure screen. Both re-register
        // bleCallback on the service before reading the result, so service events reach this
        // fragment again.
        if (requestCode == 200 || requestCode == 14) {
            if (hasBluetoothLe) {
                if (bleService != null) {
                    if (bleCallback != null) {
                        bleService.setBluetoothCallback(bleCallback);
                    }
                }
            }
            if (data == null) {
                return;
            }
            deviceConnected = data.getBooleanExtra("isConnect", false);

            // A connected result with a named device adopts it, and after the device list it also
            // asks the device for its info. A connected result without a named device keeps
            // showing boundDevice's alias.
            if (deviceConnected) {
                BluetoothInformation device = (BluetoothInformation) data
                        .getSerializableExtra("connect");
                if (device != null) {
                    if (device.aliasName != null) {
                        boundDevice = device;
                        deviceNameText.setText(device.aliasName);
                        deviceNameText.setTextColor(getResources().getColor(
                                R.color.color_device_name_connected));

                        if (requestCode == 200) {
                            if (bleService != null) {
                                bleService.readDeviceInfo();
                            }
                        }
                        return;
                    }
                }
                deviceNameText.setTextColor(getResources().getColor(
                        R.color.color_device_name_connected));
                deviceNameText.setText(boundDevice.aliasName);

            } else {
                deviceNameText.setText(R.string.text_no_device_connected);
                deviceNameText.setTextColor(getResources().getColor(
                        R.color.color_device_name_disconnected));
            }
        } else if (1313 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.errorLong(TAG, "onActivityResult: 蓝牙打开");
                openBluetoothList();
            }
        } else if (requestCode == 15) {
            // The OTA screen answers with result code 1515 and a type. Type 1 refreshes the device
            // state and copies the new version and channel codes into the service; type 2 shows
            // the failure dialog.
            if (resultCode == 1515) {
                int type = data.getIntExtra("type", 0);
                if (type == 1) {
                    syncBluetoothState();
                    if (bleService != null) {
                        if (oadResult != null) {
                            bleService.versionCode = oadResult.Version.VersionCode;
                            bleService.channelCode = oadResult.Version.ChannelCode;

                        }
                    }
                } else if (type == 2) {
                    showUpgradeError();
                }
            }
        }
    }

    /**
     * Skipped while the tab is hidden. Otherwise it re-registers bleCallback, stops the service
     * scan and reads the service's current deviceInfo. A non-null deviceInfo counts as connected
     * and shows its alias, or boundDevice's; null counts as disconnected.
     */
    public final void syncBluetoothState() {
        Logger.errorLong(TAG, "resumeDate:========hideen=" + hidden);
        if (hidden) {
            return;
        }
        if (hasBluetoothLe) {
            if (bleService != null) {
                if (bleCallback != null) {
                    bleService.setBluetoothCallback(bleCallback);

                    bleService.scanLeDevice(false);
                    BluetoothInformation device = bleService.deviceInfo;
                    if (device != null) {
                        if (device.aliasName != null) {
                            deviceNameText.setText(device.aliasName);
                            boundDevice = bleService.deviceInfo;
                        } else {
                            if (boundDevice != null) {
                                deviceNameText.setText(boundDevice.aliasName);
                            }
                        }
                        deviceNameText.setTextColor(getResources().getColor(
                                R.color.color_device_name_connected));
                        deviceConnected = true;
                    } else {
                        deviceConnected = false;
                        deviceNameText
                                .setText(R.string.text_no_device_connected);
                        deviceNameText.setTextColor(getResources().getColor(
                                R.color.color_device_name_disconnected));
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (firstCreate) {
            firstCreate = false;
            rootView = inflater.inflate(R.layout.fragment_home_playball_f_2,
                    container, false);
            // homeActivity is assigned only here, together with the one-time wiring in initViews.
            homeActivity = (HomeA) mContext;
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reloads the cached player, then starts Bluetooth setup, whose service binding leads to
        // handler message 1, and requests the advert.
        mPlayer = (Player) mVooCache.getAsObject(Player.class.getSimpleName());
        checkBluetoothFeature();
        loadAdvert();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the device label and the new or continue layout every time the tab resumes.
        syncBluetoothState();
        try {
            if (mSP.getBoolean("FromBadBooleanKey", false)) {
                newRoundLayout.setVisibility(View.GONE);
                continueRoundLayout.setVisibility(View.VISIBLE);
                continueCourseText.setText("("
                        + mSP.getString("courseName_continue", "")
                        + ")");
            } else {
                newRoundLayout.setVisibility(View.VISIBLE);
                continueRoundLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mPlayer.CourseName)) {
                courseNameText.setTextSize(CommonUtils.getFontSizeForLength(
                        mPlayer.CourseName, homeActivity));
                courseNameText.setText(mPlayer.CourseName);
            } else {
                courseNameText.setTextSize(CommonUtils.getFontSizeForLength(getResources().getString(R.string.text_choose_course), homeActivity));
                courseNameText.setText(R.string.text_choose_course);
            }
            chosenBranchIds.clear();
            chosenBranchNames.clear();
            // The branch list reloads only when the course name differs from lastCourseName and
            // refreshOnResume is already set; the first such mismatch only sets the flag. Any
            // exception in this block ends the update without notice.
            if (!lastCourseName.equals(mPlayer.CourseName)) {
                if (refreshOnResume) {
                    startButton.setClickable(false);
                    startButton.setFocusable(false);

                    loadBranchList();
                } else {
                    refreshOnResume = true;
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects and closes the GATT connection before unbinding the service. Failures are
        // only printed.
        dismissLoading();
        try {
            if (hasBluetoothLe) {
                if (bleService != null) {
                    bleService.disconnect();
                    bleService.closeGatt();
                }
                homeActivity.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped. The player is re-read from cache on every click, so course
        // changes made in other screens are seen.
        if (CommonUtils.isQuickClick()) {
            return;
        }
        mPlayer = (Player) mVooCache.getAsObject(Player.class.getSimpleName());
        switch (v.getId()) {
            case R.id.branch_reload_icon: // refresh icon
                startRefreshAnimation();
                break;
            case R.id.button_start_chose_course: // course icon
            case R.id.home_playball_f_view_2: // course layout
            case R.id.course_name_text: // course name
                if (TextUtils.isEmpty(mPlayer.CourseName)) {
                    // An empty course name is stored as "wus", which never equals an empty or null
                    // course name. Coming back from the picker therefore reloads the branches in
                    // onResume even while no course is set.
                    lastCourseName = "wus";

                } else {
                    lastCourseName = mPlayer.CourseName;
                }
                Intent mIntent = new Intent(homeActivity, MineMSelectCourseA.class);
                mIntent.putExtra("homegocourse", 2);
                startActivity(mIntent);
                refreshOnResume = true;
                ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.1.1");
                break;
            case R.id.end_dismiss_layout: // end dialog: dismiss
                dismissEndDialog();
                ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.4.3");
                break;
            case R.id.resume_round_layout: // continue unfinished round
                continueUnfinishedRound();
                ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.03");
                break;
            case R.id.end_continue_layout: // end dialog: retry failed record
                loadingDialog.setMessageResId(R.string.message_reuploading_scores);
                loadingDialog.show();
                continueButton.setTag(false);
                retryFailedRecord();
                ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.4.2");
                break;
            case R.id.hidden_button: // end dialog: discard failed record
                continueButton.setTag(true);
                discardFailedRecord();
                ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.4.1");
                break;
            case R.id.start_button: // start button
                // A cached match with MatchId above 0 and a Status other than 2 blocks starting a
                // new round. The dialog offers the match list instead.
                MyMatchItem current = MyMatchCache.getInstance().load(homeActivity);
                if (current != null && current.MatchId > 0 && current.Status != 2) {
                    new AlertDialog.Builder(homeActivity)
                            .setTitle("提示")
                            .setMessage("您有一场未完成的比赛，请先结束后再创建新比赛")
                            .setPositiveButton("继续比赛", (dialogInterface, which) -> {
                                startActivity(new Intent(homeActivity, MyMatchListActivity.class));
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    break;
                }
                continueButton.setTag(false);
                // Club types are fetched only when none are cached for this player; the start
                // continues without waiting for them.
                if ((Map) mVooCache.getAsObject(mPlayer.Id + "CLUB_TYPE_STORAGE") == null) {
                    if (mPlayer != null) {
                        loadClubTypes();
                    }
                }
                clickStartMatch();
                ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.02");
                break;
            case R.id.ad_image: // advert image
                ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.09");
                if (!CommonUtils.isNetworkAvailable(homeActivity)) {
                    ToastUtils.showToastText(homeActivity,
                            getResources().getString(R.string.toast_network_unavailable));
                    return;
                }
                if (advertBean == null || TextUtils.isEmpty(advertBean.ADUrl)) {
                    return;
                }
                Uri uri = Uri.parse(advertBean.ADUrl);
                Intent mLaunchNetIntent = new Intent();
                mLaunchNetIntent.setAction(Intent.ACTION_VIEW);
                mLaunchNetIntent.setData(uri);
                startActivity(mLaunchNetIntent);
                break;
            case R.id.playball_cancle_alert: // start dialog: left button
                // The action depends on the tag that startMatchOrConfirm put on the button.
                // "cancel" also drops the chosen lists so the next start rebuilds them.
                String leftButtonTag = (String) leftButton.getTag();
                if ("cancel".equals(leftButtonTag)) {
                    ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.2.3");
                    dismissStartDialog();
                    chosenBranchIds.clear();
                    chosenBranchNames.clear();
                } else if ("temp".equals(leftButtonTag)) {
                    dismissStartDialog();
                }
                break;
            case R.id.playball_sure_alert: // start dialog: right button
                String rightButtonTag = (String) rightButton.getTag();
                // "continue" starts the confirmed one-branch round, and "end" swaps this dialog
                // for the end dialog.
                if ("continue".equals(rightButtonTag)) {
                    ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.2.2");
                    startSelectedRound();
                } else if ("end".equals(rightButtonTag)) {
                    dismissStartDialog();
                    showEndDialog();
                }
                break;
            case R.id.bluetooth_layout: // bluetooth layout
                ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.08");
                openBluetoothList();
                break;
            case R.id.confirm_layout: // upgrade dialog: confirm
                upgradeDialog.dismiss();
                // "upgrade" and "retry" both download the firmware named by oadResult, with the
                // loading dialog shown until the handler or a failure closes it.
                String confirmTag = (String) upgradeConfirmLayout.getTag();
                if ("upgrade".equals(confirmTag) || "retry".equals(confirmTag)) {
                    if (oadResult != null) {
                        loadingDialog.setMessageResId(R.string.message_downloading_firmware);
                        loadingDialog.show();
                        downloadOtaFirmware(oadResult.Version.DownloadUrl,
                                oadResult.Version.Updatetime + ".bin");
                    }
                } else if ("path".equals(confirmTag)) {

                }
                break;
            case R.id.cancel_layout: // upgrade dialog: cancel
                upgradeDialog.dismiss();
                // "no_upgrade" turns the dialog into the later-upgrade notice; the other tags only
                // close it.
                String cancelTag = (String) upgradeCancelLayout.getTag();
                if ("no_upgrade".equals(cancelTag)) {
                    showNoUpgradeDialog();
                } else if ("error_cancel".equals(cancelTag)) {

                }
                break;
            case R.id.home_playball_f_view_3: // end round button
                showEndDialog();
                ActionRegistry.getEventLogAction().getMessage(homeActivity, null, "2012.04");
                break;
            default:
                break;
        }
    }

    public void dismissStartDialog() {
        if (startDialog != null && startDialog.isShowing()) {
            startDialog.dismiss();
        }
    }

    public void dismissEndDialog() {
        if (endDialog != null && endDialog.isShowing()) {
            endDialog.dismiss();
        }
    }
    /**
     * Set by showAdvert and read by the ad click. It stays null until an advert has been parsed.
     */
    public PlayBallAdvertBean advertBean;


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        Logger.errorLong(TAG, "onHiddenChanged:-------" + hidden);
        // Becoming visible again re-syncs the device label, which syncBluetoothState skips while
        // the tab is hidden.
        if (!hidden) {
            syncBluetoothState();
        }
    }

}
