/*
 * Runs a personal-center screen that swaps its own content view between a main profile view and
 * several single-field editors, instead of starting new activities for them. initMainView builds
 * the main view from the cached player and the cached main-page result. openTextEditor,
 * openSignEditor and openGenderEditor replace that view and leave an edit-type char in editType.
 * submitEdit reads that char to choose the API keys and the value to send through requestUpdate,
 * and when that request completes it rebuilds the main view. mainViewShown decides whether Back
 * finishes the activity or returns to the main view, and EventBus events refresh the avatar, coin
 * and VIP displays.
 */
package com.caldelio.Smarthelper.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.widgets.CustomClearEditText;
import com.caldelio.common.widgets.CustomClearEditTextExtra;
import com.caldelio.common.widgets.MarqueeTextView;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.MyCoinChangeEvent;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.config.ActivityStack;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.drawer.InviteFriendsA;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.module.me.rank.RankA;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.InfoAction;
import com.caldelio.helper.user.LogoutActivity;
import com.caldelio.helper.view.TextProgressBar;
import com.caldelio.helper.config.AppConfig;

import app.account.PlayerStore;
import app.callback2.LoadingOverListener;
import app.scorecard3.ScoreCache;
import request.DataRequester;
import app.util.ActionRegistry;
import app.transform.CircleCropTransform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineMPersonalSetA extends BaseA {
    /**
     * Edit-type char read by submitEdit: 'N' none, 'U' name, 'A' golf age, 'V' vooNo, 'E' email,
     * 'S' signature, 'X' gender. It goes back to 'N' after a non-null update result and whenever
     * the avatar loads.
     */
    public char editType = 'N';
    public LinearLayout avatarRow;
    public RelativeLayout nameRow;
    public RelativeLayout signRow;
    public RelativeLayout genderRow;
    public RelativeLayout golfAgeRow;
    public TextView nameText;
    public TextView genderText;
    public ImageView avatarImage;
    public MarqueeTextView signText;
    public TextView golfAgeText;
    public ImageView gradeImage;
    public CustomClearEditText inputEdit;
    public CustomClearEditTextExtra inputExtraEdit;
    public TextView vooNoText;
    public LinearLayout maleOption;
    public LinearLayout femaleOption;
    public TextView maleText;
    public TextView femaleText;
    /**
     * Holds "1" (male) or "2" (female), set by the gender option clicks just before submitEdit
     * sends it.
     */
    public String genderCode;
    public TextProgressBar gradeProgress;
    public TextView activeDaysText;
    /**
     * Main-page result cached in mVooCache under the class simple name plus the player id. When it
     * is null, grade, active days and VIP status are not drawn, and coins show as 0.
     */
    public ResultLoadMainPage mainPage;
    /**
     * Trimmed text of inputEdit, captured at the start of each submitEdit.
     */
    public String inputText;
    /**
     * Signature text, set by the signature editor's action button right before submitEdit, because
     * that editor uses inputExtraEdit and submitEdit only reads inputEdit.
     */
    public String signValue;
    /**
     * True only while the main profile view is displayed; onBackPressed uses it to choose between
     * finishing and going back to the main view.
     */
    public boolean mainViewShown;
    public Dialog teacherDialog;
    public LoadingDialog loadingDialog;
    /**
     * Value from CommonUtils.resetDeviceId; it is passed as the first argument of every update
     * request and of the rank request.
     */
    public String userToken;
    public DataRequester requestLoader;
    public ImageView vipIcon;
    public TextView vipText;
    public RelativeLayout wealthRow;
    public TextView goldenText;
    public RelativeLayout emailRow;
    public TextView emailText;
    public RelativeLayout logoutRow;
    public RelativeLayout imRow;

    /**
     * Event with no data; posting it on EventBus makes onChangePhotoEvent reload the avatar.
     */
    public static class ChangePhotoEvent {

    }


    // 复制到剪切板
    public final void copyToClipboard(String vooNo) {
        // Logs an event, then puts the given text on the system clipboard as a plain-text clip
        // with no label, and confirms with a toast.
        ActionRegistry.getEventLogAction().getMessage(null, null, "2031.01.1");
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, vooNo);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showToastText(this, "复制成功");
    }

    /**
     * 初始化真主页面
     */
    public final void initMainView() {

        // 标记当前显示的是个人中心主界面
        mainViewShown = true;

        // 全局可访问对象赋值
        mPlayer = PlayerStore.loadFrom(mVooCache);

        // The layout is recreated each time, so every view field below is looked up again after
        // each return from an editor. The player was reloaded from the cache just before, so the
        // texts reflect the current cached data.
        setContentView(R.layout.a_m_mine_personal);
        title(R.string.menu_mine_personal_center);

        backWord(R.string.back);
        // Passes no click listener here, unlike the text editors, which pass one that calls
        // submitEdit.
        actionWord(R.string.save, null);

        // 以下内容为头像和昵称
        avatarRow = findViewById(R.id.mine_personal_avatar_row);
        nameRow = findViewById(R.id.mine_membership_name_row);
        signRow = findViewById(R.id.mine_personal_signature_row);
        genderRow = findViewById(R.id.mine_personal_gender_row);
        golfAgeRow = findViewById(R.id.mine_membership_golfage_row);
        avatarImage = findViewById(R.id.mine_avatar_img);
        nameText = findViewById(R.id.mine_avatar_name_txt);
        signText = findViewById(R.id.mine_avatar_signature_txt);
        genderText = findViewById(R.id.mine_avatar_gender_txt);
        golfAgeText = findViewById(R.id.mine_avatar_golfage_txt);
        gradeImage = findViewById(R.id.mine_personal_grade_photo);
        vooNoText = findViewById(R.id.mine_avatar_vooNo_txt);
        gradeProgress = findViewById(R.id.mine_grade_progress);
        activeDaysText = findViewById(R.id.mine_membership_active_days);

        // The activity itself is the listener, so these row clicks are dispatched through onClick
        // by view id.
        avatarRow.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        signRow.setOnClickListener(this);
        genderRow.setOnClickListener(this);
        golfAgeRow.setOnClickListener(this);

        nameText.setText(mPlayer.Name);
        signText.setText(mPlayer.Sign);
        vooNoText.setText(mPlayer.Id + "");

        // Gender 2 shows female and 1 shows male; any other value leaves the text as the layout
        // set it.
        if (mPlayer.Gender == 2) {
            genderText.setText(getString(R.string.mine_info_female));
        } else if (mPlayer.Gender == 1) {
            genderText.setText(getString(R.string.mine_info_male));
        }

        // Golf age is followed by the localized year word; for example, GolfAge "5" becomes 5 plus
        // that word.
        golfAgeText.setText(mPlayer.GolfAge + CommonUtils.getStringResource(this, R.string.year));


        findViewById(R.id.mine_exit).setOnClickListener(this);
        findViewById(R.id.mine_personal_grade_help).setOnClickListener(this);
        findViewById(R.id.mine_qrCode).setOnClickListener(this);
        findViewById(R.id.mine_level).setOnClickListener(this);
        vipIcon = findViewById(R.id.mine_vip_icon);
        vipText = findViewById(R.id.mine_vip_txt);

        // 开通vip
        findViewById(R.id.mine_open_vip).setOnClickListener(this);

        // Grade, active days and VIP status are drawn only when cached main-page data exists,
        // since all three read from mainPage.
        if (mainPage != null) {
            // 显示等级
            showGrade(mainPage.UserGrade);

            // 显示活跃时间
            activeDaysText.setText(String.format(getString(R.string.mine_membership_active_days),
                    mainPage.ActiveDays));

            // 显示会员状态
            showVipStatus();
        }


        // 复制ID
        findViewById(R.id.mine_vooNo).setOnClickListener(this);

        //教练帮会
        findViewById(R.id.mine_jiulou_invite).setOnClickListener(this);
        findViewById(R.id.mine_invite).setOnClickListener(this);

        //我的财富
        wealthRow = findViewById(R.id.mine_wealth);
        wealthRow.setOnClickListener(this);
        goldenText = findViewById(R.id.mine_wealth_golden);
        // A missing main page or an empty Golden value both display as "0".
        String golden = mainPage == null ? null : mainPage.Golden;
        if(TextUtils.isEmpty(golden)){
            golden = "0";
        }
        goldenText.setText(String.format(getResources().getString(R.string.mine_wealth_personal_des), golden));

        emailRow = findViewById(R.id.mine_email);
        emailRow.setOnClickListener(this);
        emailText = findViewById(R.id.mine_email_address);
        // An empty or null email leaves the layout's default text in place.
        if (!TextUtils.isEmpty(mPlayer.Email)) {
            emailText.setText(mPlayer.Email);
        }

        //我的信息
        imRow = findViewById(R.id.mine_chat);
        logoutRow = findViewById(R.id.mine_login_exit);
        imRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
    }

    /**
     * 打开文本编辑器
     *
     * @param value 编辑栏原有内容
     * @param title 编辑栏标题
     * @param type  编辑类型
     */
    public final void openTextEditor(String value, String title, char type) {

        // A null value becomes empty so that setText and setSelection(length) below get a valid
        // string and a valid position 0.
        if (value == null) value = "";

        // 标记当前显示的不是个人中心主界面
        mainViewShown = false;
        editType = type;

        // Reuses the course-number layout, whose field change_personal_data_edit serves as the
        // single text input for every text edit type.
        setContentView(R.layout.a_m_mine_coursenum);

        backWord(R.string.cancel);

        // The action word on a text editor submits the edit; submitEdit picks the request from the
        // editType set above.
        actionWord(R.string.edit_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEdit();
            }
        });

        // The screen title comes from the type char; for any char other than these four, the title
        // is left as it was.
        switch (type) {
            case 'U':
                // 昵称修改界面
                title(R.string.personal_change_name);
                break;
            case 'A':
                // 开杆年龄修改界面
                title(R.string.personal_change_golfage);
                break;
            case 'V':
                title(R.string.personal_change_vooNo);
                break;
            case 'E':
                title(R.string.personal_change_email);
                break;
        }

        // inputEdit now refers to the field in this layout; submitEdit reads it whenever it is
        // non-null.
        inputEdit = findViewById(R.id.change_personal_data_edit);
        // Golf age gets a numeric keyboard; all other types get plain text.
        if (editType == 'A') {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }


        inputEdit.setText(value);
        // Puts the cursor after the existing text.
        inputEdit.setSelection(value.length());
    }

    /**
     * 打开性别编辑器
     */
    public final void openGenderEditor() {

        // 标记当前显示的不是个人中心主界面
        mainViewShown = false;

        // editType is not set here; onClick sets it to 'X' before calling this method.
        setContentView(R.layout.a_m_mine_gender);

        backWord(R.string.cancel);
        actionWord(R.string.save, null);
        title(R.string.permmissions_gender);

        maleOption = findViewById(R.id.mine_gender_option_male);
        femaleOption = findViewById(R.id.mine_gender_option_female);
        femaleText = findViewById(R.id.mine_gender_female);
        maleText = findViewById(R.id.mine_gender_male);

        // Tapping an option highlights it and submits at once through onClick, so no separate save
        // tap is needed.
        maleOption.setOnClickListener(this);
        femaleOption.setOnClickListener(this);

        // Only gender 2 preselects female; 1, 0 or any other value preselects male.
        if (mPlayer.Gender == 2) {
            highlightFemale();
        } else {
            highlightMale();
        }
    }

    /**
     * 打开个性签名编辑器
     *
     * @param value 个性签名
     * @param title 标题
     * @param type  类型
     */
    public final void openSignEditor(String value, String title, char type) {

        // 标记当前显示的不是个人中心主界面
        mainViewShown = false;
        editType = type;

        setContentView(R.layout.a_m_mine_persignature);

        backWord(R.string.cancel);

        actionWord(R.string.edit_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed signature is stored before submitting, because the 'S' case sends
                // signValue rather than inputText.
                signValue = inputExtraEdit.getText().toString().trim();
                submitEdit();
            }
        });

        title(R.string.personal_change_sign);

        inputExtraEdit = findViewById(R.id.change_personal_extra_data_edit);

        // A null signature becomes empty so the cursor can be placed at position 0.
        if (value == null) value = "";
        inputExtraEdit.setText(value);
        inputExtraEdit.setSelection(value.length());
    }

    /**
     * 载入头像
     */
    public final void loadAvatar() {

        // Resets editType because this also runs from onCreate and from the photo-change event,
        // not only after an edit.
        editType = 'N';

        mPlayer = PlayerStore.loadFrom(mVooCache);

        // The image address is the configured image base followed by "icon" and the player's Icon
        // value.
        String photoUrl = AppConfig.getImageBaseUrl("https://oss.example/") + "icon" + mPlayer.Icon;
        // Glide loads the image with source-data disk caching, a circular crop and a placeholder,
        // without the default animation.
        Glide.with(this)
                .load(photoUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new CircleCropTransform(this))
                .placeholder(R.drawable.default_icon)
                .dontAnimate()
                .into(avatarImage);
    }

    /**
     * 高亮男性
     */
    public final void highlightMale() {

        // The selected option gets the highlight background and white text; the other option gets
        // the neutral background and its normal text color.
        maleOption.setBackgroundColor(getResources().getColor(R.color.mine_gender_seek_male));
        maleText.setTextColor(getResources().getColor(R.color.white_like_ffffff));

        femaleOption.setBackgroundColor(getResources().getColor(R.color.mine_gender_seek_color));
        femaleText.setTextColor(getResources().getColor(R.color.mine_gender_female));
    }

    /**
     * 高亮女性
     */
    public final void highlightFemale() {

        // Mirror of highlightMale: female becomes highlighted and male neutral.
        femaleOption.setBackgroundColor(getResources().getColor(R.color.mine_gender_seek_male));
        femaleText.setTextColor(getResources().getColor(R.color.white_like_ffffff));

        maleOption.setBackgroundColor(getResources().getColor(R.color.mine_gender_seek_color));
        maleText.setTextColor(getResources().getColor(R.color.mine_gender_female));
    }

    /**
     * 显示等级、等级头像、升级进度
     *
     * @param grade 等级
     */
    public final void showGrade(String grade) {

        // The grade logo is set before parsing, so even a non-numeric grade still gets a logo.
        CommonUtils.setLogoByIndex(gradeImage, grade);

        int gradeValue;
        try {
            gradeValue = Integer.parseInt(grade);
        } catch (NumberFormatException e) {
            // A non-numeric grade leaves the progress bar unchanged.
            return;
        }

        // Grades 1 to 5 map to progress 5, 25, 50, 75 and 100 (for example, "3" gives 50); any
        // other number leaves the bar as it is.
        if (gradeValue == 1) {
            gradeProgress.setProgress(5);
        } else if (gradeValue == 2) {
            gradeProgress.setProgress(25);
        } else if (gradeValue == 3) {
            gradeProgress.setProgress(50);
        } else if (gradeValue == 4) {
            gradeProgress.setProgress(75);
        } else if (gradeValue == 5) {
            gradeProgress.setProgress(100);
        }
    }

    /**
     * 显示VIP会员状态
     */
    public final void showVipStatus() {
        // Needs a non-null mainPage. IsVip 0 shows the open-VIP prompt, 1 shows the expiry date
        // converted by toChineseDateFromDash, and other values leave the views untouched.
        if (mainPage.IsVip == 0) {
            vipIcon.setImageResource(R.drawable.no_vip_icon);
            vipText.setText(R.string.mine_membership_open_vip);
            vipText.setTextColor(getResources().getColor(R.color.open_vip));
        } else if (mainPage.IsVip == 1) {
            vipIcon.setImageResource(R.drawable.vip_icon);
            vipText.setText(String.format(getString(R.string.mine_membership_vip_due),
                    CommonUtils.toChineseDateFromDash(mainPage.VipLimit)));
            vipText.setTextColor(getResources().getColor(R.color.vip_icon));
        }
    }

    /**
     * Shows a confirm dialog with the given title and message resources; cancel only closes it.
     */
    public final void showLogoutDialog(int titleID, int msgID) {
        new AlertDialog.Builder(this)
                .setTitle(titleID)
                .setMessage(msgID)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clears the whole cache, which includes the player and main-page data
                        // read elsewhere in this screen.
                        mVooCache.clear();

                        // Resets the score list marker to "0" and removes three score-related
                        // preferences, so the next user starts without them.
                        ScoreCache.getInstance().putPreference(mContext, "ScoreListMd5", "0");
                        ScoreCache.getInstance().removePreference(mContext, "BadRoundKey");
                        ScoreCache.getInstance().removePreference(mContext, "RoundMatch");
                        ScoreCache.getInstance().removePreference(mContext, "FromBadBooleanKey");

                        // Opens login with fromActivityKey 200, then closes both this screen and
                        // the home tab activity.
                        Intent intent = new Intent(mContext, LoginMA.class);
                        intent.putExtra("fromActivityKey", 200);
                        startActivity(intent);
                        finish();
                        ActivityStack.getInstance().finishActivity(HomeTabActivity.class);
                    }
                })
                .show();
    }

    public final void showTeacherDialog() {

        // 打开打大师邀请对话框
        ActionRegistry.getEventLogAction().getMessage(null, null, "2031.01.2");
        // Builds the teacher-invite dialog from its own layout and anchors it at the top of the
        // window.
        View ret = LayoutInflater.from(this).inflate(R.layout.dialog_teacher_add, null);
        teacherDialog = DialogFactory.createDialog(this, ret, Gravity.TOP, 1.0, 0.0);
        final EditText input = ret.findViewById(R.id.dialog_teacher_add_edit);
        Button confirm = ret.findViewById(R.id.dialog_teacher_add_confirm);
        Button invite = ret.findViewById(R.id.dialog_teacher_add_invite);
        ImageButton close = ret.findViewById(R.id.dialog_teacher_add_close);
        // Reassigns the inherited titleView and backBtn fields to the dialog's header views; after
        // this call, those fields refer to the dialog header.
        titleView = ret.findViewById(R.id.header_title);
        titleView.setText(getResources().getString(R.string.mine_myteam_add_dadashi));
        backBtn = ret.findViewById(R.id.header_back_txt);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teacherDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String nickname = input.getText().toString();
                // An empty nickname shows the hint and sends no request.
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToastResId(MineMPersonalSetA.this, R.string.mine_myteam_teacher_hint);
                    return;
                }
                final NetworkCallback<String> cb = new NetworkCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Counts as success only when the response text contains "SUC". Any other
                        // response keeps the dialog open and shows the hint.
                        if (result.contains("SUC")) {
                            ToastUtils.showToastResId(MineMPersonalSetA.this, R.string.mine_myteam_invite_hint);
                            teacherDialog.dismiss();
                        } else {
                            ToastUtils.showToastResId(MineMPersonalSetA.this, R.string.mine_myteam_teacher_hint);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtils.showToastResId(MineMPersonalSetA.this, R.string.mine_myteam_teacher_hint);
                    }

                    @Override
                    public void onFinish() {
                        // Hides the keyboard once the request ends, whether it succeeded or
                        // failed.
                        super.onFinish();
                        hideSoftInput();
                    }
                };
                // Sends the current player's id and the typed nickname.
                InfoAction.getInstance().addTeacher(cb, mPlayer.Id, nickname);
            }
        });
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MineMPersonalSetA.this, InviteFriendsA.class);
                startActivity(intent);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teacherDialog.dismiss();
            }
        });
        teacherDialog.show();
    }

    /**
     * 加载数据
     */
    public final void requestUpdate(String[] urlKeys, String... keyArgs) {

        // A new requester is created for every call and stored in the field.
        requestLoader = new DataRequester();
        requestLoader.request(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                // Expects loadDialog to have created the dialog; every branch of submitEdit that
                // reaches here calls loadDialog first.
                loadingDialog.dismiss();
                // A null result keeps the editor on screen so the user can retry. A non-null
                // result resets the type and returns to the rebuilt main view.
                if (obj != null) {
                    editType = 'N';// 重置编辑类型
                    CommonUtils.hideKeyboard(MineMPersonalSetA.this);
                    initMainView();// 刷新主界面
                }
            }
        }, urlKeys, keyArgs);
    }

    /**
     * 加载数据
     */
    public void requestAndOpenRank(String[] urlKeys, String... keyArgs) {
        // Shows the loading dialog, then starts RankA when loading ends, whatever result came
        // back.
        loadDialog();
        // This local requester hides the field of the same name, so the field is not touched.
        DataRequester requestLoader = new DataRequester();
        requestLoader.request(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                if (MineMPersonalSetA.this.loadingDialog != null) {
                    MineMPersonalSetA.this.loadingDialog.dismiss();
                }
                Intent teamIntent = new Intent(MineMPersonalSetA.this, RankA.class);
                MineMPersonalSetA.this.startActivity(teamIntent);
            }
        }, urlKeys, keyArgs);
    }

    //上传数据
    public final void submitEdit() {

        // inputEdit stays null until a text editor has been opened. For signature and gender
        // edits, it may still point at an earlier text editor's field, but those cases do not send
        // inputText.
        if (inputEdit != null) {

            inputText = inputEdit.getText().toString().trim();
        }

        // Each branch except 'N' shows the loading dialog and calls requestUpdate with that type's
        // key set, the token, the player id and the new value.
        switch (editType) {
            case 'N':

                break;

            case 'U':

                // 修改名字
                loadDialog();
                requestUpdate(ApiParamKeys.nameUpdateKeys, userToken, mPlayer.Id, inputText);
                break;

            case 'X':

                // 修改性别
                loadDialog();
                requestUpdate(ApiParamKeys.genderUpdateKeys, userToken, mPlayer.Id, genderCode);
                break;

            case 'E':
                loadDialog();
                requestUpdate(ApiParamKeys.emailUpdateKeys, userToken, mPlayer.Id, inputText);
                break;

            case 'A':
                // 修改开杆年龄

                if (inputText.equals("0") || inputText.isEmpty()) {
                    ToastUtils.showToastResId(MineMPersonalSetA.this, R.string.age_input_error);
                    return;
                }

                // Rejects a leading zero, so "05" fails and "15" passes.
                if (inputText.length() > 1 && inputText.substring(0, 1).equals("0")) {
                    ToastUtils.showToastResId(MineMPersonalSetA.this, R.string.age_input_error);
                    return;
                }

                loadDialog();
                requestUpdate(ApiParamKeys.golfAgeUpdateKeys, userToken, mPlayer.Id, inputText);
                break;
            case 'S':
                // 修改签名
                loadDialog();
                requestUpdate(ApiParamKeys.signUpdateKeys, userToken, mPlayer.Id, signValue);
                break;
            case 'V':
                // 修改vooNo
                if (!CommonUtils.isValidUsername(inputText)) {
                    ToastUtils.showToastResId(this, R.string.sign_up_vooNo_too);
                    return;
                }

                loadDialog();
                requestUpdate(ApiParamKeys.vooNoUpdateKeys, userToken, mPlayer.Id, inputText);
                break;
        }
    }

    /**
     * Blocks a second start of the zoom screen until onResume clears it.
     */
    public boolean zoomOpening = false;

    /**
     * 跳转到头像放大界面
     *
     * @param v 头像
     */
    public void goToZoom(View v) {
        // Repeated taps before this screen resumes are ignored.
        if (zoomOpening) {
            return;
        }
        zoomOpening = true;
        Intent intent = new Intent(this, MineMAvatarZoomA.class);
        startActivity(intent);
    }


    /**
     * 加载框
     */
    public final void loadDialog() {

        // Created once and reused, so the same instance can be dismissed later in requestUpdate or
        // requestAndOpenRank.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getResources().getString(R.string.request_loading));
        }

        loadingDialog.show();
    }

    @Override
    public void onBackPressed() {

        // 从子界面退出时返回主界面
        if (mainViewShown) {
            finish();
        } else {
            CommonUtils.hideKeyboard(this);
            initMainView();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below then matches this screen's view
        // ids.
        super.onClick(v);
        switch (v.getId()) {

            // 修改昵称
            case R.id.mine_membership_name_row:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.8.2");
                String nameTitle = getResources().getString(R.string.personal_change_name);
                openTextEditor(mPlayer.Name, nameTitle, 'U');
                break;

            // 修改个性签名
            case R.id.mine_personal_signature_row:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.8.3");
                String signTitle = getResources().getString(R.string.personal_change_sign);
                openSignEditor(mPlayer.Sign, signTitle, 'S');
                break;

            // 修改性别
            case R.id.mine_personal_gender_row:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.8.4");
                // Sets the gender type here because openGenderEditor does not set editType itself.
                editType = 'X';
                openGenderEditor();
                break;

            // 修改开杆年龄
            case R.id.mine_membership_golfage_row:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.8.5");
                String golfAgeTitle = getResources().getString(R.string.personal_change_golfage);
                openTextEditor(mPlayer.GolfAge, golfAgeTitle, 'A');
                break;

            // 修改vooNo
            case R.id.mine_membership_vooNo_row:
                String vooNoTitle = getResources().getString(R.string.personal_change_vooNo);
                openTextEditor(mPlayer.VooNo, vooNoTitle, 'V');
                break;

            // 选中男性
            case R.id.mine_gender_option_male:
                highlightMale();
                // 发送请求向服务器更新数据
                genderCode = Integer.toString(1);
                submitEdit();
                break;

            // 选中女性
            case R.id.mine_gender_option_female:
                highlightFemale();
                // 发送请求向服务器更新数据
                genderCode = Integer.toString(2);
                submitEdit();
                break;

            case R.id.mine_personal_grade_help:
                Intent intent1 = new Intent(this, LevelRulesActivity.class);
                startActivity(intent1);
                break;

            case R.id.mine_level:
                // Requests rank data with the id key set, then opens the rank screen when the
                // request ends.
                requestAndOpenRank(ApiParamKeys.idKeys, userToken, mPlayer.Id);
                break;

            case R.id.mine_qrCode:
                Intent intent = new Intent(this, QrCardActivity.class);
                startActivity(intent);
                break;

            case R.id.mine_exit:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.10");
                showLogoutDialog(R.string.logout_dialog_title, R.string.logout_dialog_tip);
                break;

            case R.id.mine_vooNo:
                // Copies the player's Id, the same value shown in vooNoText.
                copyToClipboard(mPlayer.Id);
                break;

            case R.id.mine_personal_avatar_row:
                goToZoom(v);
                break;

            case R.id.mine_invite:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2031.01.3");
                Intent intent3 = new Intent(this, InviteFriendsA.class);
                startActivity(intent3);
                break;
            case R.id.mine_jiulou_invite:
                showTeacherDialog();
                break;

            case R.id.mine_wealth:
                Intent intent7 = new Intent(this, MyWealthActivity.class);
                // Passes a null coin extra when no main-page data is cached.
                intent7.putExtra("coin", mainPage == null ? null : mainPage.Golden);
                startActivity(intent7);
                ActionRegistry.getEventLogAction().getMessage(null, null, "2031.01.4");
                break;

            case R.id.mine_email:
                // Passes an empty title; the displayed title comes from the 'E' case in
                // openTextEditor.
                openTextEditor(mPlayer.Email, "", 'E');
                break;

            case R.id.mine_chat:
                Intent intentChat = new Intent(this, ImHomeActivity.class);
                startActivity(intentChat);
                break;

            case R.id.mine_login_exit:
                Intent intentLogout = new Intent(this, LogoutActivity.class);
                startActivity(intentLogout);
                break;

            case R.id.mine_open_vip:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2026");
                Intent intentVip = new Intent(this, PayVipActivity.class);
                // Passes VipType 0 when no main-page data is cached.
                intentVip.putExtra("VipType", mainPage == null ? 0 : mainPage.IsVip);
                startActivity(intentVip);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registers for the photo, coin and VIP events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Reads the main page using the player already held in mPlayer, before initMainView
        // reloads the player from the cache.
        mainPage = (ResultLoadMainPage) mVooCache.getAsObject(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id);

        initMainView();

        // The avatar is loaded only when Icon is non-empty; otherwise the layout's image stays.
        if (!(mPlayer.Icon == null || mPlayer.Icon.equals(""))) {
            loadAvatar();
        }

        // The token is set after the main view is built, before any update request can use it.
        userToken = CommonUtils.resetDeviceId(this);

        // mContext is used by the logout dialog for the preference calls and the login intent.
        mContext = MineMPersonalSetA.this;

        // The red message dot is visible only when the stored HomeImDot flag for this player id is
        // true; the default is false, which hides it.
        SharedPreferences preferences = getSharedPreferences("modifyFileName", MODE_PRIVATE);
        boolean isHasNewMsg = preferences.getBoolean("HomeImDot" + mPlayer.Id, false);
        ((ImageView) findViewById(R.id.menu_home_im_dot_red)).setVisibility(isHasNewMsg ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePhotoEvent(ChangePhotoEvent changePhotoEvent) {
        // Runs on the main thread, as the subscription asks, so the image view can be updated
        // directly.
        loadAvatar();
    }

    /**
     * 监听金币金额变化
     * @param coinChangeEvent 金币变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyCoinChangeEvent coinChangeEvent){
        if(coinChangeEvent != null && !TextUtils.isEmpty(coinChangeEvent.coin)){
            // When main-page data is cached, writes the new amount back under the key read in
            // onCreate, so a rebuilt main view shows it. Null events or empty coin values are ignored.
            if (mainPage != null) {
                mainPage.Golden = coinChangeEvent.coin;
                mVooCache.put(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id ,mainPage);
            }
            // The label is updated whether or not main-page data was cached.
            goldenText.setText(String.format(getResources().getString(R.string.mine_wealth_personal_des), coinChangeEvent.coin));
        }
    }

    /**
     * 监听VIP开通
     * @param event VIP状态变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayVipActivity.VipUpdateEvent event) {
        // Re-reads the cached main page rather than using data from the event, then redraws the
        // VIP row from it.
        mainPage = (ResultLoadMainPage) mVooCache.getAsObject(ResultLoadMainPage.class.getSimpleName() + mPlayer.Id);
        showVipStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen, from the zoom screen or elsewhere, allows the zoom screen to
        // be opened again.
        zoomOpening = false;
    }
}
