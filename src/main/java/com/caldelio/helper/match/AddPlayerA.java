/*
 * Collects up to three player names for an existing match and submits them, then closes when the
 * server reports success. The "num" extra hides fields, so only the slots still open stay visible.
 * A friend picked on another screen arrives as an EventBus AddEvent, fills the first empty visible
 * field and leaves its FriendId in that field's tag. Typing in a field wipes the tag. On submit,
 * the screen posts a hand-built JSON body with ids if any field carries an id, and otherwise uses
 * AddMatchPlayersRequest. The mFirst latch blocks repeat submits until a request fails.
 */
package com.caldelio.helper.match;

import com.caldelio.Smarthelper.R;
import org.greenrobot.eventbus.EventBus;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.AddMatchPlayers;
import com.caldelio.helper.bean.Players;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.play.PlayHelper;
import com.caldelio.helper.home.play.PlayersCache;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.im.beans.Friend;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import app.util.ActionRegistry;
import app.api.AddMatchPlayersRequest;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 添加球员
 */
public class AddPlayerA extends BaseA {

    /**
     * Trimmed non-empty names in field order, cleared and rebuilt on each accepted submit tap and
     * handed to whichever request is sent.
     */
    public List<String> mSubmitPlayers;
    /**
     * Submit latch: true lets a submit start; an accepted tap sets it false, and it returns to
     * true on empty input or any result other than "SUC", so a second tap during a request is
     * ignored.
     */
    public boolean mFirst = true;
    /**
     * Read from the "num" intent extra, defaulting to 0; initViews uses it to decide how many
     * fields stay visible.
     */
    public int num;
    public String matchId;
    /**
     * A field's tag holds a FriendId only while its text came from onAddEvent; clearTagOnEdit
     * drops it on any later edit.
     */
    public EditText first_player, second_players, third_players;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addplayer);
        title(R.string.f_dian_add_player);
        action(R.drawable.uk_title_icon_close, this);
        initViews();

        // Registration lets onAddEvent receive AddEvent posts; onDestroy unregisters to balance
        // it.
        EventBus.getDefault().register(this);
    }

    /**
     * 点击空白处隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial down of a gesture is checked, and the event is always passed on to
        // super so the touch still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // isShouldHideInput returns true only for an EditText, so v is non-null by the
                    // time this line runs.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (v != null) {
                    v.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both the view rectangle and the raw touch point are in screen coordinates. An EditText at
     * (100, 200) sized 300x50 gives the rect 100..400 by 200..250, so a tap at (50, 220) falls
     * outside it and the keyboard is hidden.
     */
    private boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            Rect mRect = new Rect(left, top, right, bottom);
            return !mRect.contains((int) ev.getRawX(), (int) ev.getRawY());
        }
        return false;
    }

    public final void initViews() {
        //扫码
        TextView mAddByQr = (TextView) findViewById(R.id.textView_saoma);
        mAddByQr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        View mScanTitle = findViewById(R.id.scan_title);
        mAddByQr.setOnClickListener(this);

        mSubmitPlayers = new ArrayList<>();
        // With num at 0 or 1, neither branch below runs and all three fields stay visible.
        num = getIntent().getIntExtra("num", 0);
        matchId = getIntent().getStringExtra("match_id");
        first_player = (EditText) findViewById(R.id.first_player);
        second_players = (EditText) findViewById(R.id.second_player);
        third_players = (EditText) findViewById(R.id.third_players);
        clearTagOnEdit(first_player);
        clearTagOnEdit(second_players);
        clearTagOnEdit(third_players);
        // num 2 hides the third field and makes the second field's keyboard action Done. num 3
        // also hides the second field, which leaves only the first field, with Done on the first.
        if (num > 1) {
            View view = findViewById(R.id.two_player);
            view.setVisibility(View.INVISIBLE);
            third_players.setVisibility(View.INVISIBLE);
            second_players.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        if (num == 3) {
            View view2 = findViewById(R.id.three_player);
            view2.setVisibility(View.INVISIBLE);
            second_players.setVisibility(View.INVISIBLE);
            first_player.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        findViewById(R.id.add_player_btn).setOnClickListener(this);
    }

    /**
     * afterTextChanged fires for programmatic setText as well as typing, so overwriting a friend's
     * name turns that slot back into a plain typed name with no id.
     */
    private void clearTagOnEdit(final EditText field) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                field.setTag(null);
            }
        });
    }

    /**
     * Runs on the main thread because it writes to the EditTexts. The friend is appended to
     * PlayersCache even when every field is full. The friend goes into the first visible field
     * whose trimmed text is empty. The FriendId is kept in the tag
     * that onClick reads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddEvent(ImHomeActivity.AddEvent event) {
        Friend friend = event.friend;
        // The cache gets the friend before any field check, so it grows even when no slot is free.
        PlayersCache.getPlayers().add(new Players(friend.FriendId, friend.Name, friend.Icon));
        if (TextUtils.isEmpty(first_player.getText().toString().trim())) {
            first_player.setText(friend.Name);
            // The tag must be set after setText, because the text watcher clears the tag when the
            // text changes.
            first_player.setTag(friend.FriendId);
            return;
        }
        // The first field is checked without a visibility test because no num value hides it; the
        // later two are filled only if initViews left them visible.
        if (second_players.getVisibility() == View.VISIBLE && TextUtils.isEmpty(second_players.getText().toString().trim())) {
            second_players.setText(friend.Name);
            second_players.setTag(friend.FriendId);
            return;
        }
        if (third_players.getVisibility() == View.VISIBLE && TextUtils.isEmpty(third_players.getText().toString().trim())) {
            third_players.setText(friend.Name);
            third_players.setTag(friend.FriendId);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;

        switch (view.getId()) {
            // The close action in the title bar returns to the home tabs and drops this screen.
            case R.id.title_user_iv:
                intent = new Intent(this, HomeTabActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.add_player_btn:
                // If the latch is already taken, the tap is ignored, so one request is in flight
                // at a time.
                if (mFirst) {
                    mFirst = false;
                } else {
                    return;
                }
                ActionRegistry.getEventLogAction().getMessage(AddPlayerA.this, null, "2012.10.03");
                mSubmitPlayers.clear();
                // PlayersId receives one entry each time mSubmitPlayers does, so index i of both
                // lists describes the same field.
                List<String> PlayersId = new ArrayList<>();
                boolean hasId = false;
                String tg;
                String s1 = first_player.getText().toString().trim();
                if (!TextUtils.isEmpty(s1)) {
                    mSubmitPlayers.add(s1);
                    // A typed name gets an empty id so positions stay aligned. For example, a
                    // friend "Li" tagged "F1" plus a typed "Wang" give names [Li, Wang], ids [F1,
                    // ""] and hasId true.
                    tg = first_player.getTag() != null ? first_player.getTag().toString() : "";
                    PlayersId.add(tg);
                    if (!TextUtils.isEmpty(tg)) {
                        hasId = true;
                    }
                }
                String s2 = second_players.getText().toString().trim();
                if (!TextUtils.isEmpty(s2)) {
                    mSubmitPlayers.add(s2);
                    tg = second_players.getTag() != null ? second_players.getTag().toString() : "";
                    PlayersId.add(tg);
                    if (!TextUtils.isEmpty(tg)) {
                        hasId = true;
                    }
                }
                String s3 = third_players.getText().toString().trim();
                if (!TextUtils.isEmpty(s3)) {
                    mSubmitPlayers.add(s3);
                    tg = third_players.getTag() != null ? third_players.getTag().toString() : "";
                    PlayersId.add(tg);
                    if (!TextUtils.isEmpty(tg)) {
                        hasId = true;
                    }
                }
                // All three fields were blank, so the user is prompted and the latch is reopened
                // for another try.
                if (mSubmitPlayers.size() == 0) {
                    ToastUtils.showToastText(this, getString(R.string.please_enter_playername));
                    mFirst = true;
                    return;
                }

                // The screen finishes only when the result is the string "SUC"; null or any other
                // value reopens the latch so the user can retry.
                LoadingOverListener listener = new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object obj) {
                        if (obj != null) {
                            if ("SUC".equals(obj.toString())) {
                                finish();
                            } else {
                                mFirst = true;
                            }
                        } else {
                            mFirst = true;
                        }
                    }
                };
                // One tagged field is enough to send the whole list through the id-carrying
                // endpoint, and the blank ids go with the typed names.
                if (hasId) {
                    addPlayers(matchId, mSubmitPlayers, PlayersId, listener);
                } else {
                    // Without ids, only the current player's Id, the match id and the names are
                    // sent.
                    AddMatchPlayersRequest.getInstance().addPlayers(this,
                            new AddMatchPlayers(mPlayer.Id, matchId, mSubmitPlayers), listener);
                }

                break;
            case R.id.textView_saoma:
                ActionRegistry.getEventLogAction().getMessage(AddPlayerA.this, null, "2024.02");

                if (EasyPermissions.hasPermissions(this, android.Manifest.permission.CAMERA)) {
                    startActivity(new Intent(AddPlayerA.this, QrCodeActivity.class));
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.call_camera_permission)
                            .setMessage(R.string.camera_permission)
                            .setPositiveButton("确定", (dialog, which) -> requestCameraPermission(dialog, which))
                            .setNegativeButton("取消", null)
                            .setCancelable(false)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the body by hand. With names [A, B] and ids [x], the Players value is
     * [{"Id":"x","Name":"A"},{"Id":"","Name":"B"}].
     */
    public final void addPlayers(String matchId, List<String> names, List<String> ids, final LoadingOverListener l) {
        StringBuilder playerList = new StringBuilder();

        playerList.append("[");
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                playerList.append(",");
            }
            String id = "";
            // A shorter ids list is tolerated; a missing entry is sent as an empty id.
            if (i < ids.size()) id = ids.get(i);
            playerList.append("{\"Id\":\"").append(escapeJson(id)).append("\",\"Name\":\"").append(escapeJson(names.get(i))).append("\"}");
        }
        playerList.append("]");

        // matchId and mPlayer.Id are concatenated as they are; only the player ids and names pass
        // through escapeJson.
        String content = "{\"Match\":{\"MatchId\":\"" + matchId + "\",\"UserId\":\"" + mPlayer.Id + "\",\"Players\":" + playerList.toString() + "}}";

        HttpSender.postRequest(this, AppConfig.getApiBaseUrl() + "group/addMatchPlayersNew", content, new HttpCallback() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtils.showToastResId(AddPlayerA.this, R.string.network_weak);
                l.loadingOver(null);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String msg) {
                // The reply is matched by substring, and "SUC" is tested first, so a reply
                // containing it counts as success whatever else it holds.
                if (msg != null && msg.contains("SUC")) {
                    ToastUtils.showToastText(AddPlayerA.this, "添加成功");
                    l.loadingOver("SUC");
                } else if (msg != null && msg.contains("ERR.24")) {
                    ToastUtils.showToastText(AddPlayerA.this, "参赛人数已满");
                    l.loadingOver(null);
                } else if (msg != null && msg.contains("ERR.25")) {
                    ToastUtils.showToastText(AddPlayerA.this, "比赛已开始，无法添加球员");
                    l.loadingOver(null);
                } else {
                    // Any other reply, including null, reports null so the caller reopens its
                    // latch without a toast.
                    l.loadingOver(null);
                }
            }

        });

    }

    // Escapes backslashes and quotes so typed names cannot break the JSON body
    private static String escapeJson(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again; a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void requestCameraPermission(DialogInterface dialog, int which) {
        // Requests CAMERA with request code 1001 and a rationale text; the dialog arguments only
        // match the button listener's signature.
        EasyPermissions.requestPermissions(this, getString(R.string.grant_camera_permission), 1001, android.Manifest.permission.CAMERA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A bare PlayHelper instance is posted as an event for its subscribers when this screen
        // goes away.
        EventBus.getDefault().post(new PlayHelper());
        // The match set-up screen reloads its companions on this event.
        EventBus.getDefault().post(new MatchInfoA.MatchRefreshEvent());
        // Unregistering balances the register in onCreate, so the bus stops delivering AddEvent to
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
