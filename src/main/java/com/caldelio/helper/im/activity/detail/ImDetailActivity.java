/*
 * Shows a player's profile from a serialized Friend passed in the launching Intent, then puts the
 * screen into one of three modes chosen by an int extra: adding a friend, viewing an existing
 * friend, or answering an incoming friend request. Clicks go through onViewClicked to FriendApi
 * calls, and their success callbacks post EventBus events so the other IM screens update; most of
 * these callbacks also close this screen. The remark edit is a round trip: ImSetRemarkActivity
 * starts with request code 101, and onActivityResult passes the edited text to updateRemark, which
 * writes it to the server and then into the shared friend field. Most actions read friend, so they
 * rely on initView having found the extra.
 */
package com.caldelio.helper.im.activity.detail;

import app.friend.FriendApi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ActionRegistry;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.im.activity.ImNewFriendsActivity;
import com.caldelio.helper.im.activity.scorecard.CardListActivity;
import com.caldelio.helper.im.adapter.ImDetailMenuAdapter;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.view.MenuPopupWindow;
import com.caldelio.helper.view.RoundImageView;

import io.rong.imkit.RongIM;

import org.greenrobot.eventbus.EventBus;

public class ImDetailActivity extends BaseA {

    @BindView(R.id.user_image)
    RoundImageView userImage;
    @BindView(R.id.iv_user_grand)
    ImageView ivUserGrand;
    @BindView(R.id.tv_grand)
    TextView tvGrand;
    @BindView(R.id.tv_avg)
    TextView tvAvg;
    @BindView(R.id.btn_add)
    Button btnAdd;
    @BindView(R.id.fl_add)
    FrameLayout flAdd;
    @BindView(R.id.btn_chat)
    Button btnChat;
    @BindView(R.id.fl_chat)
    FrameLayout flChat;
    @BindView(R.id.btn_accept)
    Button btnAccept;
    @BindView(R.id.btn_refuse)
    Button btnRefuse;
    @BindView(R.id.fl_apply)
    FrameLayout flApply;

    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.tv_course)
    TextView tvCourse;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_last_score)
    TextView tvLastScore;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.rl_remark)
    RelativeLayout rlRemark;
    @BindView(R.id.rl_card)
    RelativeLayout rlCard;

    /**
     * Request kind, read only in apply mode; "0" and "1" choose which event is logged on accept or
     * refuse, and any other value logs nothing.
     */
    public String tcType;
    /**
     * Mode from the "im_detail_type" extra; missing means 0.
     */
    public int detailType;
    /**
     * Shared by every network call and by startChat; updateRemark changes its Remark in place.
     */
    public Friend friend;
    /**
     * Built on the first showMenu call and reused after that.
     */
    public MenuPopupWindow menuPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_detail);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * When the friend extra is missing, every label keeps its layout text. Scores get the stroke
     * unit only when they are non-empty, so "85" becomes "85杆" and an empty score stays blank.
     */
    public final void initView() {
        Intent intent = getIntent();
        friend = (Friend) intent.getSerializableExtra("im_friend");
        if (friend != null) {
            tvUsername.setText(friend.Name);
            CommonUtils.loadIcon(this, friend.Icon, userImage);
            CommonUtils.setLogoByIndex(ivUserGrand, friend.Grade);
            tvGrand.setText("V" + friend.Grade);
            if (!TextUtils.isEmpty(friend.AvgScores)) {
                tvAvg.setText(friend.AvgScores + "杆");
            }
            tvCourse.setText(friend.LastCourseName);
            if (!TextUtils.isEmpty(friend.LastScore)) {
                tvLastScore.setText(friend.LastScore + "杆");
            }
            tvTime.setText(CommonUtils.toChineseDateFromCompact(friend.LastMatchDate));
        }

        //0:初始默认  1:加好友界面  2:好友界面  3:好友申请进来的界面
        detailType = intent.getIntExtra("im_detail_type", 0);
        // Mode 0, the default when the extra is absent, closes the screen. finish() only schedules
        // the close, so this method still returns normally. Any other value leaves every panel as
        // the layout set it.
        switch (detailType) {
            case 0:
                finish();
                break;
            case 1:
                showAddState();
                break;
            case 2:
                showFriendState();
                break;
            case 3:
                showApplyState();
                break;
        }
    }

    public final void showAddState() {
        flAdd.setVisibility(View.VISIBLE);
        flChat.setVisibility(View.GONE);
        flApply.setVisibility(View.GONE);
        rlRemark.setVisibility(View.GONE);
        rlCard.setVisibility(View.GONE);
        title(R.string.im_title_add);
    }

    /**
     * Also reached after a request is accepted, which switches the screen to friend mode in place.
     * The toolbar action button opens the menu that holds delete.
     */
    public final void showFriendState() {
        flAdd.setVisibility(View.GONE);
        flChat.setVisibility(View.GONE);
        flApply.setVisibility(View.GONE);
        rlRemark.setVisibility(View.VISIBLE);
        rlCard.setVisibility(View.VISIBLE);
        title(R.string.im_title_add);
        // A null Remark shows as empty text, so the remark editor receives "" rather than the
        // string "null".
        tvNickname.setText(friend.Remark == null ? "" : friend.Remark);
        action(R.drawable.bt_groupsearch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    public final void showApplyState() {
        // tcType is read only here, so it stays null in the other modes and the accept and refuse
        // logging is skipped.
        tcType = getIntent().getStringExtra("TcType");

        flAdd.setVisibility(View.GONE);
        flChat.setVisibility(View.GONE);
        flApply.setVisibility(View.VISIBLE);
        rlRemark.setVisibility(View.GONE);
        rlCard.setVisibility(View.GONE);
        title(R.string.im_title_apply);
    }

    /**
     * Most cases log an event first. Accept sends operate "1" directly. Refuse goes through a
     * confirmation dialog that sends "0".
     */
    @OnClick({R.id.btn_add, R.id.btn_chat, R.id.btn_accept, R.id.btn_refuse, R.id.rl_remark, R.id.rl_card, R.id.btn_add_chat})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_add:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2025.03.08");
                sendFriendRequest();
                break;
            case R.id.btn_chat:
                // 聊天
                ActionRegistry.getEventLogAction().getMessage(null, null, "2025.02.2");
                startChat();
                break;
            case R.id.btn_accept:
                //同意  "1"
                if ("0".equals(tcType)) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2024.01.6");
                } else if ("1".equals(tcType)) {
                    ActionRegistry.getEventLogAction().getMessage(null, null, "2025.01.6");
                }
                handleRequest("1");
                break;
            case R.id.btn_refuse:
                //拒绝
                showDeleteDialog();
                break;
            case R.id.rl_remark:
                // The code 101 must match the check in onActivityResult, or the edited remark is
                // dropped.
                intent = new Intent(this, ImSetRemarkActivity.class);
                intent.putExtra("im_remark", tvNickname.getText().toString());
                startActivityForResult(intent, 101);
                break;
            case R.id.rl_card:
                intent = new Intent(this, CardListActivity.class);
                intent.putExtra("im_friend", friend);
                startActivity(intent);
                break;
            case R.id.btn_add_chat:
                // 聊天
                ActionRegistry.getEventLogAction().getMessage(null, null, "2025.03.07");
                startChat();
                break;
            default:
                break;
        }
    }

    //滑动菜单
    public final void showMenu() {
        // The popup is created once. Choosing position 0 deletes the friend, and choosing any item
        // closes the popup.
        if (menuPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_menu, null);
            ImDetailMenuAdapter adapter = new ImDetailMenuAdapter(this);
            menuPopup = new MenuPopupWindow(contentView, R.id.im_detail_activity_view, adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        ActionRegistry.getEventLogAction().getMessage(null, null, "2025.02.3");
                        deleteFriend();
                    }
                    if (menuPopup != null) menuPopup.dismiss();
                }
            });
        }
        // Anchored to the action_btn field inherited from BaseA, which action() sets up in
        // showFriendState, and shifted 100 dp to the left.
        menuPopup.showAsDropDown(action_btn, -CommonUtils.dpToPx(100.0F), 0);
    }

    /**
     * 删除好友
     */
    public final void deleteFriend() {
        // No confirmation is asked. On a non-null result it refreshes the new-friends list (event
        // 2), removes this FriendId from the home list and closes the screen. A null result leaves
        // the screen open without a message.
        FriendApi.getDefault().removeFriend(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess result) {
                if (result != null) {
                    EventBus.getDefault().post(new ImNewFriendsActivity.FriendEvent(2));
                    EventBus.getDefault().post(new ImHomeActivity.DeleteEvent(friend.FriendId));
                    ToastUtils.showToastText(ImDetailActivity.this, "删除成功");
                    finish();
                }
            }
        }, mPlayer.Id, friend.FriendId);
    }

    /**
     * 添加好友申请
     */
    public final void sendFriendRequest() {
        // Stops you from adding yourself by comparing the logged-in player's id with the target's.
        // The progress dialog shown next is closed in onFinish.
        if (mPlayer.Id.equals(friend.FriendId)) {
            ToastUtils.showToastText(this, getString(R.string.im_add_friend_id_error));
            return;
        }
        showProgressDialog(R.string.app_requesting);
        FriendApi.getDefault().requestFriend(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess result) {
                if (result != null) {
                    ToastUtils.showToastText(ImDetailActivity.this, "已提交申请");
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id, friend.FriendId, "0");
    }

    /**
     * 添加更新别名
     */
    public final void updateRemark(final String newRemark) {
        // On success both the label and friend.Remark change, so a later startChat uses the new
        // name as the title. The RemarkEvent carries the same mutated Friend object.
        FriendApi.getDefault().addRemark(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess result) {
                tvNickname.setText(newRemark);
                friend.Remark = newRemark;

                EventBus.getDefault().post(new ImHomeActivity.RemarkEvent(friend));
            }
        }, mPlayer.Id, friend.FriendId, newRemark);
    }

    /**
     * The chat title is the remark when it is non-empty and the plain name otherwise. This screen
     * then closes.
     */
    public void startChat() {
        String remark = friend.Remark;
        if (!TextUtils.isEmpty(remark)) {
            RongIM.getInstance().startPrivateChat(ImDetailActivity.this, friend.FriendId, remark);
        } else {
            RongIM.getInstance().startPrivateChat(ImDetailActivity.this, friend.FriendId, friend.Name);
        }
        finish();
    }

    /**
     * Only the positive button sends the refusal. Cancel just closes the dialog.
     */
    public final void showDeleteDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.app_title_tips)
                .setMessage(R.string.im_alert_refuse)
                .setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("0".equals(tcType)) {
                            ActionRegistry.getEventLogAction().getMessage(null, null, "2024.01.7");
                        } else if ("1".equals(tcType)) {
                            ActionRegistry.getEventLogAction().getMessage(null, null, "2025.01.7");
                        }
                        dialog.dismiss();
                        handleRequest("0");
                    }
                })
                .show();
    }

    /**
     * Operate "0" refuses: it posts FriendEvent(2) and closes. Any other value, here "1", posts
     * FriendEvent(1) and an AddEvent, then switches this screen to friend mode without reloading.
     * All of this runs only when the result is non-null.
     */
    public final void handleRequest(final String operate) {
        showProgressDialog(R.string.app_requesting);
        FriendApi.getDefault().checkFriend(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess result) {
                if (result != null) {
                    ToastUtils.showToastText(ImDetailActivity.this, "成功");
                    if ("0".equals(operate)) {
                        EventBus.getDefault().post(new ImNewFriendsActivity.FriendEvent(2));
                        finish();
                    } else {
                        EventBus.getDefault().post(new ImNewFriendsActivity.FriendEvent(1));
                        EventBus.getDefault().post(new ImHomeActivity.AddEvent(friend));
                        showFriendState();
                    }
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        }, mPlayer.Id, friend.FriendId, operate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 101 with RESULT_OK is handled. Cancelling the editor leaves the remark
        // unchanged and makes no server call.
        if (resultCode == RESULT_OK && requestCode == 101) {
            String newRemark = data.getStringExtra("im_remark");
            updateRemark(newRemark);
        }
    }
}
