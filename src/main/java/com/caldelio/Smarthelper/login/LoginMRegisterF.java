/*
 * Register screen that takes a phone and password, can request an SMS code, and submits
 * registration. The code request uses the number saved under the "register" preference key, read
 * in initView. The shared SmsCountdown drives the send label: startCountdown detaches the click
 * listener, shows the remaining count, and restores the default text and listener when the
 * callback receives null. The type field picks navigation: 1 goes through HomeA tab messages, any
 * other value through LoginMA step messages. Clicks are debounced with CommonUtils.isQuickClick,
 * and touches on the root layout feed the inherited gesture detector.
 */
package com.caldelio.Smarthelper.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ConfigFragment;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;

import app.callback2.LoadingOverListener;

import timer.SmsCountdown;

import app.account.PlayerStore;
import app.account.RegisterCodeRequest;
import app.account.RegisterRequester;

import app.util.ActionRegistry;

@SuppressLint("ValidFragment")
public class LoginMRegisterF extends ConfigFragment implements View.OnClickListener {
    public EditText phoneEdit;
    public EditText passwordEdit;
    public String phone;
    public String password;
    public String registeredPhone;
    public int themeColor;
    public Button registerButton;
    public LinearLayout rootLayout;
    public LoadingDialog loadingDialog;
    public String deviceToken = "";
    public String countdownFormat;
    public TextView loginLink;
    public TextView sendCodeView;
    public boolean sending = false;
    public boolean isHidden = true;
    public ImageButton passwordToggle;
    public Player player;

    /**
     * Sets the inherited type field that onClick branches on for navigation.
     */
    @SuppressLint("ValidFragment")
    public LoginMRegisterF(int type) {
        this.type = type;
    }

    /**
     * An empty phone, password or confirmation shows one toast. Otherwise the password must be 6
     * to 16 characters, so 5 fails and 16 passes. On success it caches the app's API key in
     * deviceToken, which submitRegister sends, so this must run first.
     */
    public final boolean validateInput(String phoneNumber, String pass, String confirm, String verifyCode) {
        if (phoneNumber.equals("") || pass.equals("") || confirm.equals("")) {
            ToastUtils.showToastResId(getActivity(), R.string.toast_enter_code_and_password);
            return false;
        } else if (pass.length() < 6 || pass.length() > 16) {
            ToastUtils.showToastResId(getActivity(), R.string.toast_password_length);
            return false;
        }

        deviceToken = SmartHelperApplication.getInstance().getApiKey();
        return true;
    }

    public final void sendVerifyCode() {
        loadDialog();
        // The code is requested for registeredPhone from preferences, not the number typed in
        // phoneEdit. A non-null result starts the countdown; a null result only closes the loader.
        new RegisterCodeRequest().getMessage(getActivity(), new LoadingOverListener() {

            @Override
            public void loadingOver(Object obj) {
                loadingDialog.dismiss();
                if (null != obj) {
                    startCountdown();
                }
            }
        }, registeredPhone);
    }


    public final void submitRegister() {
        loadDialog();
        // The course id comes from the stored Player, or is empty when there is no player or no
        // course.
        String courseId = player != null && player.CourseId != null ? player.CourseId : "";
        // Arguments in order are device id, registeredPhone, typed password, typed phone, the
        // literal "1", course id and deviceToken. The callback closes the loader and logs an event
        // whatever the result.
        new RegisterRequester().getMessage(getActivity(), new LoadingOverListener() {

            @Override
            public void loadingOver(Object obj) {
                loadingDialog.dismiss();
                ActionRegistry.getEventLogAction().getMessage(mContext, null, "2001.06");
            }
        }, CommonUtils.resetDeviceId(mContext), registeredPhone, password, phone, "1", courseId, deviceToken);
    }

    public final void startCountdown() {
        // Clearing the listener first stops further code requests until the countdown delivers
        // null.
        sendCodeView.setOnClickListener(null);
        SmsCountdown.subscribe(new LoadingOverListener() {

            @Override
            public void loadingOver(Object o) {
                // Null ends the countdown. Any other value is the remaining count formatted
                // through countdownFormat, which is loaded in onCreate, so this needs onCreate to
                // have run.
                if (o == null) {
                    sendCodeView.setText(R.string.text_register_get_code);
                    sendCodeView.setOnClickListener(LoginMRegisterF.this);
                } else {
                    sendCodeView.setText(String.format(countdownFormat, o));
                }
            }
        });
    }

    public final void initView(View view) {
        passwordToggle = view.findViewById(R.id.psw_img_flag);
        sendCodeView = view.findViewById(R.id.send_code_view);
        phoneEdit = view.findViewById(R.id.phone_edit_2);
        passwordEdit = view.findViewById(R.id.password_edit);
        loginLink = (TextView) view.findViewById(R.id.login_link_2);
        registerButton = (Button) view.findViewById(R.id.register_button);
        // The detector is fed from onTouch, which is registered on rootLayout just below.
        mGestureDetector = new GestureDetector(new FlingListener());
        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        rootLayout.setOnTouchListener(this);
        rootLayout.setFocusable(true);
        rootLayout.setClickable(true);
        registerButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        // Empty when no number was saved under "register".
        registeredPhone = mSP.getString("register", "");
        // Called during setup, so the send label has no listener until the countdown callback
        // delivers null.
        startCountdown();
    }

    /**
     * Creates the loading dialog once and reuses it. Showing it non-cancelable keeps the user from
     * backing out of a pending request.
     */
    public final void loadDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setMessage(getResources().getString(R.string.message_registering));
        }
        loadingDialog.showCancelable(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isQuickClick()) {
            switch (v.getId()) {
                case R.id.psw_img_flag:
                    if (isHidden) {
                        isHidden = false;
                        passwordToggle.setBackgroundResource(R.drawable.psw_not_protected_bg);
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                    } else {
                        isHidden = true;
                        passwordToggle.setBackgroundResource(R.drawable.psw_protected_bg);
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                    }
                    // Puts the cursor back at the end of the text after the transformation is
                    // switched.
                    Selection.setSelection(passwordEdit.getEditableText(), passwordEdit
                            .getEditableText().length());
                    break;
                case R.id.send_code_view:
                    ActionRegistry.getEventLogAction().getMessage(mContext, null, "2001.08");
                    sendVerifyCode();
                    break;
                case R.id.register_button:
                    phone = phoneEdit.getText().toString();
                    password = passwordEdit.getText().toString();
                    // The confirmation is the password itself and the code is empty, so validation
                    // comes down to empty fields and password length.
                    String confirm = password;
                    String code = "";
                    if (validateInput(phone, password, confirm, code)) {
                        submitRegister();
                    } else {
                        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2001.07");
                    }
                    break;
                case R.id.login_link_2:
                    if (1 == type) {
                        HomeA.sendTabMessage(2, 1);
                    } else {
                        LoginMA.sendStepMessage(2, LoginMA.register_number);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onCreateView calls startCountdown, so the first count can be
        // formatted.
        countdownFormat = getResources().getString(R.string.text_resend_countdown);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_m_register_f, parent, false);
        themeColor = getResources().getColor(R.color.color_register_theme);
        player = PlayerStore.load(mContext);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // a countdown below 60 seconds is still running
        if (SmsCountdown.seconds < 60) {
            startCountdown();
        }
    }

}
