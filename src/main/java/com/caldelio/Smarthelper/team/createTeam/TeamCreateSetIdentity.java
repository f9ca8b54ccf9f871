/*
 * Collects the player's name within a new team and submits the team for creation. The intent
 * supplies the logo bytes, team name, date parts, home course, description, player id, name and
 * photo, and the screen shows a preview of the team. On every change the name field is filtered to
 * digits, Latin letters and CJK ideographs, then cut to a 12-unit budget in which an ideograph
 * costs two units. Confirm sends all fields to the create-team action. A reply containing SUC
 * becomes a TeamMyTeamBean that is cached per player and returned with result code 1002, while ERR
 * codes map to toasts.
 */
package com.caldelio.Smarthelper.team.createTeam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.google.gson.Gson;
import com.caldelio.Smarthelper.config.BaseActivity;
import com.caldelio.Smarthelper.team.beans.TeamMyTeamBean;
import com.caldelio.Smarthelper.team.createTeam.bean.TeamCreateOkBean;
import com.caldelio.Smarthelper.team.createTeam.bean.TeamCreateTeamBean;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ImageUtils;
import com.caldelio.common.utils.ToastUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callback2.LoadingOverListener;

import codec.base.ByteUtils;

import app.util.ActionRegistry;

/**
 * 填写队员在队伍里的称呼
 */
@SuppressWarnings("all")
public class TeamCreateSetIdentity extends BaseActivity implements
        View.OnClickListener {
    /**
     * 计数器(ByteLength)
     */
    public int adpter = 12;
    public LinearLayout inputBackground;
    public TextView backButton, confirmButton;
    public EditText nameInput;
    public ImageView logoView;
    public TextView teamNameView, createDateView;
    /**
     * Static, so it outlives this instance: set just before finishing when the reply reports the
     * name is taken, and cleared on every onResume.
     */
    public static boolean teamNameConflict;
    public Bitmap logoBitmap;
    /**
     * dateString is the year followed by two-digit month and day; inputText is the name sent to
     * the server.
     */
    public String createDate, teamName, playerName, dateString,
            ownerCourseName, ownerCourseId, teamContent, playerId,
            inputText, userPhoto;
    public LoadingDialog loadingDialog;
    public int currentYear, currentMonth, currentDay;
    public byte[] logoBytes;

    /**
     * 队伍创建 队伍的定制
     */
    public final void submitCreateTeam() {
        if (CommonUtils.isNetworkAvailable(this)) {
            loadProgressDialog(R.string.text_creating_team);
            // The listener receives the raw reply text. The arguments after it are, in order: team
            // name, photo, date, course id, course name, description, player id and the typed
            // name.
            ActionRegistry.getCreateTeamAction().getMessage(this, new LoadingOverListener() {
                @Override
                public void loadingOver(Object o) {
                    String resultmsg = (String) o;
                    // Casting null succeeds in Java, so a missing reply still reaches the else
                    // branch below.
                    if (o != null) {
                        // Codes are matched as substrings in this order; a reply containing none
                        // of them only closes the dialog.
                        if (resultmsg.contains("SUC")) {
                            Gson gson = new Gson();
                            TeamCreateOkBean createOkBean = gson.fromJson(
                                    resultmsg, TeamCreateOkBean.class);
                            TeamMyTeamBean teamMyTeamBean = new TeamMyTeamBean();
                            teamMyTeamBean.TeamName = teamName;
                            teamMyTeamBean.TeamLeaderId = playerId;
                            // The creator is the only member, so the count starts at 1; the logo
                            // and team id come from the reply's Team object.
                            teamMyTeamBean.TeamMemberNum = "1";
                            TeamCreateTeamBean team = createOkBean.Team;
                            teamMyTeamBean.TeamLogo = team.TeamLogo;
                            teamMyTeamBean.TeamId = team.TeamId;

                            Intent intent = new Intent();
                            intent.putExtra("isCreateOk", true);
                            intent.putExtra("teamMyTeamBean", teamMyTeamBean);
                            setResult(1002, intent);
                            // The cache key is the player id followed by the class's simple name,
                            // so each player has one cached team.
                            VooCache.get(TeamCreateSetIdentity.this).put(playerId + TeamMyTeamBean.class.getSimpleName(), teamMyTeamBean);
                            ToastUtils.showToastText(TeamCreateSetIdentity.this, "创建成功");

                            finish();
                        } else if (resultmsg.contains("ERR.21")) {
                            ToastUtils.showToastResId(TeamCreateSetIdentity.this,
                                    R.string.toast_request_incomplete);
                        } else if (resultmsg.contains("ERR.22")) {
                            // Set before finishing so the flag remains after this activity closes.
                            teamNameConflict = true;
                            ToastUtils.showToastResId(TeamCreateSetIdentity.this,
                                    R.string.text_team_name_exists);
                            finish();
                        } else if (resultmsg.contains("ERR.23")) {
                            ToastUtils.showToastResId(TeamCreateSetIdentity.this,
                                    R.string.text_create_team_failed);
                        } else if (resultmsg.contains("ERR.91")) {
                            ToastUtils.showToastResId(TeamCreateSetIdentity.this,
                                    R.string.text_create_team_failed_retry);
                        } else if (resultmsg.contains("ERR.99")) {
                            ToastUtils.showToastResId(TeamCreateSetIdentity.this,
                                    R.string.text_server_busy_retry);
                        }


                        // Runs after every branch of the chain above, including success and
                        // unrecognised codes.
                        dismessDialog();

                    } else {
                        dismessDialog();
                    }
                }
            }, teamName, userPhoto, dateString, ownerCourseId, ownerCourseName, teamContent, playerId
                    , inputText);

        } else {   // 如果网络没有却提交了
            ToastUtils.showToastResId(this,
                    R.string.toast_no_network_connection);
        }

    }

    /**
     * Works only after loadProgressDialog has created loadingDialog.
     */
    public final void dismessDialog() {
        loadingDialog.dismiss();
    }

    public final void initView() {
        backButton = (TextView) findViewById(R.id.back_button_3);
        logoView = (ImageView) findViewById(R.id.logo_view);
        teamNameView = (TextView) findViewById(R.id.team_name_view);
        createDateView = (TextView) findViewById(R.id.create_date_view);
        nameInput = (EditText) findViewById(R.id.name_input);
        confirmButton = (TextView) findViewById(R.id.confirm_button_2);
        inputBackground = (LinearLayout) findViewById(R.id.input_background);
        logoView.setImageBitmap(logoBitmap);
        teamNameView.setText(teamName);
        createDateView.setText(createDate);
        nameInput.setText(playerName);
        // The prefilled name is set before the watcher is attached, so it is never filtered.
        inputText = nameInput.getText().toString();
        nameInput.requestFocus();

        nameInput.addTextChangedListener(new TextWatcher() {
            public String oldString = "";

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Keeps the caret at the end after each rewrite.
                nameInput.setSelection(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Snapshot taken before every change and compared in afterTextChanged.
                oldString = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sString = s.toString();
                // Returning on unchanged text is what ends the nested calls that the setText calls
                // below trigger.
                if (sString.equals(oldString)) {
                    return;
                } else {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < sString.length(); i++) {
                        // Each character that setEditTextContent rejects is dropped, and each
                        // rejection shows its own toast.
                        String accepted = setEditTextContent(sString.charAt(i));
                        if (accepted != null) {
                            sb.append(sString.charAt(i));
                        }
                    }
                    oldString = sb.toString();
                    nameInput.setText(oldString);
                    // The length budget is applied next, which calls setText once more.
                    setEditextStr(nameInput);
                    // A non-empty name replaces the red outline that confirm sets on empty input.
                    if (!"".equals(nameInput.getText().toString())) {
                        inputBackground
                                .setBackgroundResource(R.drawable.team_shapes_stroke_fff);
                    }
                }
            }
        });

        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * 过滤符号
     *
     * @param chars
     */
    public final String setEditTextContent(char chars) {

        String s = String.valueOf(chars);

        // [0-9]* also matches an empty string, but for a single character it matches only a digit.
        // The third pattern covers the main CJK ideograph block; spaces, punctuation and other
        // scripts fail all three tests.
        Pattern pNumber = Pattern.compile("[0-9]*");
        Pattern pString = Pattern.compile("[a-zA-Z]");
        Pattern pchina = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher mNumber = pNumber.matcher(s);
        Matcher mString = pString.matcher(s);
        Matcher mChina = pchina.matcher(s);
        if (mNumber.matches()) {
            return s;
        }
        if (mString.matches()) {
            return s;
        }
        if (mChina.matches()) {
            return s;
        }
        ToastUtils.showToastText(this, "您在该球队的称呼不能包含符号");
        return null;
    }

    /**
     * 处理输入以及回车之后
     */
    public final void setEditextStr(EditText editext) {
        // Trims, then keeps characters from the left while the budget lasts. For example, five
        // ideographs use 10 units and "ab" uses the last 2, so a digit after them is dropped.
        String editStr = editext.getText().toString().trim();
        StringBuffer sb = new StringBuffer();
        // Reset on each call, because isLastAdpter spends the budget as a side effect.
        adpter = 12;
        for (int i = 0; i < editStr.length(); i++) {
            String accepted = isLastAdpter(editStr.charAt(i));
            if (accepted != null) {
                sb.append(editStr.charAt(i));
            }
        }
        editStr = sb.toString();
        editext.setText(editStr);
    }

    /**
     * 处理输入
     */
    public final String isLastAdpter(char chars) {
        // The budget is checked before subtracting; a Chinese character with one unit left is
        // dropped.
        if (adpter <= 0) {
            return null;
        }
        String str = "";
        String s = String.valueOf(chars);
        Pattern pNumber = Pattern.compile("[0-9]*");
        Pattern pString = Pattern.compile("[a-zA-Z]");
        Pattern pchina = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher mNumber = pNumber.matcher(s);
        Matcher mString = pString.matcher(s);
        Matcher mChina = pchina.matcher(s);
        if (mNumber.matches()) {
            adpter = adpter - 1;
            str = s;
        } else if (mString.matches()) {
            str = s;
            adpter = adpter - 1;
        } else if (mChina.matches() && adpter >= 2) {
            str = s;
            adpter = adpter - 2;
        } else {
            return null;
        }
        return str;
    }

    /**
     * Creates the dialog on first use and reuses it afterwards, only changing its message.
     */
    public final void loadProgressDialog(int resId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(this.getResources().getString(resId));
        loadingDialog.showCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button_3:
                finish();
                break;
            case R.id.confirm_button_2:
                inputText = nameInput.getText().toString();
                // An empty name puts a red outline on the input instead of submitting.
                if ("".equals(inputText) || inputText == null) {
                    inputBackground
                            .setBackgroundResource(R.drawable.team_shapes_stroke_red);
                } else {


                    // When offline this shows a retry toast, so submitCreateTeam's own network
                    // check is not reached.
                    if (CommonUtils.isNetworkAvailable(TeamCreateSetIdentity.this)) {
                        submitCreateTeam();
                    } else {
                        ToastUtils.showToastText(TeamCreateSetIdentity.this, getResources().getString(R.string.toast_network_error_retry));
                    }
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_create_set_identity);
        Intent intent = this.getIntent();
        if (intent != null) {
            logoBytes = intent.getByteArrayExtra("Logo");
            // The Logo extra is decoded directly, so the caller must always send it.
            logoBitmap = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
            teamName = intent.getStringExtra("teamName");
            createDate = intent.getStringExtra("CreateDate");
            ownerCourseName = intent.getStringExtra("OwnerCourseName");
            ownerCourseId = intent.getStringExtra("OwnerCourseId");
            teamContent = intent.getStringExtra("teamCoutent");
            playerId = intent.getStringExtra("PlayerId");
            playerName = intent.getStringExtra("playerName");
            userPhoto = intent.getStringExtra("userPhotoTemp");

            // 未传入头像时由队徽生成
            if ("".equals(userPhoto)) {
                // Only an empty string triggers this. The logo is cropped to a square thumbnail,
                // compressed to JPEG and encoded to text by ByteUtils.
                userPhoto = new String(ByteUtils.encode(
                        ImageUtils.compressToJpeg(ImageUtils.cropToSquareThumbnail(logoBitmap))));
            }

            // Missing date extras default to 0; the day is read from the currentDate key.
            currentYear = intent.getIntExtra("currentYear", 0);
            currentMonth = intent.getIntExtra("currentMonth", 0);
            currentDay = intent.getIntExtra("currentDate", 0);
        }

        // Month 3 and day 7 become "03" and "07" and are appended after the year; with no date
        // extras the result is "00000".
        NumberFormat nf = new DecimalFormat("00");
        String formatMonth = nf.format(currentMonth);
        String formatDay = nf.format(currentDay);
        dateString = currentYear + formatMonth + formatDay;

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the name-conflict flag every time this screen comes to the front.
        teamNameConflict = false;
    }
}
