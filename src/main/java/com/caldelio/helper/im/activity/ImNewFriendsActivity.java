/*
 * Screen for adding friends: on creation it shows the player's id, loads a list of people into the
 * adapter, and lets the user search by a typed value, open a QR card or scan a code. The enter key
 * starts a search, which sends either an 11-character phone value or an 8-character account value;
 * a match opens the detail screen. Clicks and searches log events whose codes depend on the TcType
 * extra. An EventBus subscription, registered in onCreate and removed in onDestroy, forwards
 * FriendEvent counts to the adapter.
 */
package com.caldelio.helper.im.activity;

import app.friend.FriendApi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.QrCardActivity;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.im.activity.detail.ImDetailActivity;
import com.caldelio.helper.im.adapter.ImNewFriendsAdapter;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.im.beans.ResultSearchStrangers;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;

import app.util.ActionRegistry;

public class ImNewFriendsActivity extends BaseA {

    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.rl_scan)
    RelativeLayout rlScan;
    @BindView(R.id.rv_friends)
    RecyclerView rvFriends;
    @BindView(R.id.ll_input)
    LinearLayout llInput;

    public ImNewFriendsAdapter adapter;
    /**
     * Raw TcType extra. Only "0" and "1" select an event code; any other value, including null
     * when the extra is absent, logs nothing.
     */
    public String tcType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_new_friends);
        ButterKnife.bind(this);
        // Registration here is paired with the unregister in onDestroy. Without it onMessageEvent
        // never fires, and without the unregister the bus keeps holding this finished activity.
        EventBus.getDefault().register(this);

        title(R.string.app_add_friends);

        tcType = getIntent().getStringExtra("TcType");

        // The player's id fills the placeholder in the im_my_play_id resource.
        tvId.setText(String.format(getString(R.string.im_my_play_id), mPlayer.Id));

        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of enter triggers this, so one press searches once.
                // Returning false lets the field handle the key as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Focus moves to the surrounding layout before the keyboard is hidden, so the
                    // field no longer holds focus while the search runs.
                    llInput.requestFocus();
                    hideSoftInput();
                    searchFriend();
                }
                return false;
            }
        });

        rvFriends.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size tells RecyclerView that adapter changes do not resize the list itself, so
        // updates skip a full relayout.
        rvFriends.setHasFixedSize(true);
        adapter = new ImNewFriendsAdapter(this);
        rvFriends.setAdapter(adapter);

        // Loading starts at once, so the list fills without any user action.
        loadStrangers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriendEvent event) {
        adapter.updateFriendType(event.count);
    }

    /**
     * Returns the raw extra, which is null when the starting intent carried no TcType.
     */
    public String getTcType() {
        return tcType;
    }

    @OnClick({R.id.iv_code, R.id.rl_scan})
    public void onViewClicked(View view) {
        // Both cases repeat the same TcType check: "0" and "1" pick different event codes, other
        // values skip logging, and navigation happens either way.
        switch (view.getId()) {
            case R.id.iv_code:
                if ("0".equals(tcType)) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2024.01.2");
                } else if ("1".equals(tcType)) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2025.01.2");
                }
                startActivity(new Intent(ImNewFriendsActivity.this, QrCardActivity.class));
                break;
            case R.id.rl_scan:
                if ("0".equals(tcType)) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2024.01.3");
                } else if ("1".equals(tcType)) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2025.01.3");
                }
                // The camera permission is checked before the scanner opens.
                checkCamera();
                break;
        }
    }

    /**
     * Request code 1001 matches the one passed in requestCameraPermission. This lets
     * EasyPermissions run this method again once the camera permission is granted, so the scanner
     * then opens without a second tap.
     */
    @AfterPermissionGranted(1001)
    public void checkCamera() {
        /*是否拥有权限*/
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Intent intent=new Intent(this, QrCodeActivity.class);
            intent.putExtra("scan_type",1);
            startActivity(intent);
        } else {
            // Without permission, a non-cancelable dialog is shown first. Only its positive button
            // leads to the system request; the negative button just closes it.
            new AlertDialog.Builder(this).setTitle(R.string.camera_permission_title).setMessage(R.string.camera_permission_message)
                    .setPositiveButton("确定", (dialog, which) -> requestCameraPermission(dialog, which))
                    .setNegativeButton("取消", null).setCancelable(false).show();
        }
    }

    /**
     * dialog and which are unused; the method only forwards the request with code 1001 and the
     * gotoSetting text as rationale.
     */
    private void requestCameraPermission(DialogInterface dialog, int which) {
        EasyPermissions.requestPermissions(this, getString(R.string.gotoSetting)
                , 1001, Manifest.permission.CAMERA);
    }

    /**
     * Reads the trimmed input, picks phone or account by its length, logs the search event, and
     * sends a request only when one key was set.
     */
    public final void searchFriend() {
        String text = etInput.getText().toString().trim();
        String phone = "";
        String account = "";
        // 11 characters are taken as a phone number, 8 as an account id
        if (text.length() == 11) {
            phone = text;
        } else if (text.length() == 8) {
            account = text;
        } else {
            ToastUtils.showToastText(this, getString(R.string.im_phone_or_id));
        }

        if ("0".equals(tcType)) {
            ActionRegistry.getEventLogAction().getMessage(null, null, "2024.01.1");
        } else if ("1".equals(tcType)) {
            ActionRegistry.getEventLogAction().getMessage(null, null, "2025.01.1");
        }

        // At most one of phone and account is non-empty, so the request carries exactly one search
        // key.
        if (!phone.isEmpty() || !account.isEmpty()) {
            showProgressDialog(getString(R.string.searchingFailed));
            FriendApi.getDefault().searchFriends(new NetworkCallback<Friend>() {
                @Override
                public void onSuccess(Friend friend) {
                    // A non-null FriendId marks a match. A relation type of "1" opens the detail
                    // screen with type 2, and any other value opens it with type 1.
                    if (friend.FriendId!= null) {
                        Intent intent = new Intent(ImNewFriendsActivity.this, ImDetailActivity.class);
                        intent.putExtra("im_detail_type", "1".equals(friend.RelationType)?2:1);
                        intent.putExtra("im_friend", friend);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToastText(ImNewFriendsActivity.this, getString(R.string.im_friend_not_found));
                    }
                }

                @Override
                public void onFinish() {
                    dismissProgressDialog();
                }
            }, mPlayer.Id, account, phone);
        }
    }

    /**
     * Fetches the list for the current player and hands result.FriendList to the adapter. A null
     * result or list leaves the current rows as they are, and onFinish closes the progress dialog.
     */
    public final void loadStrangers() {
        showProgressDialog(getString(R.string.searchingFailed));
        FriendApi.getDefault().askMyPermission(new NetworkCallback<ResultSearchStrangers>() {
            @Override
            public void onSuccess(ResultSearchStrangers result) {
                if (result != null && result.FriendList != null) {
                    adapter.setFriends(result.FriendList);
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id);
    }

    /**
     * Posted on EventBus, and its count is passed to adapter.updateFriendType.
     */
    public static class FriendEvent {
        public int count;

        public FriendEvent(int count) {
            this.count = count;
        }
    }
}
