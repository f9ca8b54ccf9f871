/*
 * First registration screen: collects a phone number and, once the agreement row is ticked, either
 * requests an SMS code or starts a WechatManager login. confirmPhoneAndSend validates the number,
 * asks for confirmation and sends RegisterCodeRequest. A "SUC" result saves the number under the
 * "register" preference key and moves to the next step. "ERR.21" offers to switch to the login
 * fragment with the number filled in. The agreed flag gates both actions, the shared SmsCountdown
 * drives the send button label, and type 1 navigates through HomeA while other values go through
 * LoginMA.
 */
package com.caldelio.Smarthelper.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ConfigFragment;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.WechatManager;
import com.caldelio.helper.home.PrivacyActivity;

import app.callback2.LoadingOverListener;

import timer.SmsCountdown;

import app.account.CounterHolder;
import app.account.RegisterCodeRequest;

import app.util.ActionRegistry;

@SuppressLint("ValidFragment")
public class LoginMRegisterMainF extends ConfigFragment implements View.OnClickListener {

    public EditText phoneEdit;

    public String phone;

    public TextView loginLink;

    public Button sendCodeButton;

    public ImageButton nextButton;

    public LoadingDialog loadingDialog;

    public TextView privacyLink;
    public ImageView agreeIcon;
    public LinearLayout agreementRow;
    /**
     * Reset to false in initView and flipped only by tapping agreementRow.
     */
    public boolean agreed = false;

    public LoginMRegisterMainF(int type) {
        this.type = type;
    }

    public final boolean isValidPhone(String phoneNumber) {
        // An empty or otherwise invalid number gets the same toast.
        if (!CommonUtils.isValidPhone(phoneNumber) || phoneNumber.equals("")) {
            ToastUtils.showToastResId(getActivity(), R.string.toast_enter_valid_mobile);
            return false;
        }
        return true;
    }

    public final void confirmPhoneAndSend() {
        phone = phoneEdit.getText().toString();
        if (!isValidPhone(phone)) {
            ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2001.05");
            return;
        }

        // Nothing is sent until the user confirms; the negative button only logs an event.
        new AlertDialog.Builder(mContext).setMessage(R.string.message_send_code_to_number).setPositiveButton(R.string.text_send_code, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadDialog();
                new RegisterCodeRequest().getMessage(getActivity(), new LoadingOverListener() {

                    @Override
                    public void loadingOver(Object obj) {
                        loadingDialog.dismiss();
                        if (null != obj) {
                            // The result is cast to String, so a non-null result must be a String.
                            // Values other than SUC and ERR.21 only close the loader.
                            String result = (String) obj;
                            if ("SUC".equals(result)) {
                                // commit writes before returning, and the next register fragment
                                // reads this key back as registeredPhone.
                                SharedPreferences.Editor editor = mSP.edit();
                                editor.putString("register", phone);
                                editor.commit();
                                if (type == 1) {
                                    HomeA.sendTabMessage(1, 1);
                                } else {
                                    LoginMA.sendStepMessage(1, LoginMA.register_number);
                                }
                            } else if ("ERR.21".equals(result)) {
                                showAlreadyRegisteredDialog();
                            }
                        }
                        // Logged after every result, including null.
                        ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2001.04");
                    }
                }, phone);
            }
        }).setNegativeButton(R.string.app_button_cancel_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2001.05");
            }
        }).create().show();
    }

    /**
     * 手机号已注册，提示用户切换到登录
     */
    public final void showAlreadyRegisteredDialog() {
        new AlertDialog.Builder(mContext).setMessage("手机号码已注册过，使用该号码登录。").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Switches to the login step first, then finds the login fragment by its class
                // simple name as tag and hands it the phone. This requires that fragment to be
                // registered under that tag.
                LoginMA.sendStepMessage(2, LoginMA.register_main);
                LoginMLoginF loginF = (LoginMLoginF) getActivity().getSupportFragmentManager()
                        .findFragmentByTag(LoginMLoginF.class.getSimpleName());
                loginF.setPendingMobile(phone);
            }
        }).create().show();
    }

    public final void startCountdown() {
        // Detaching the listener blocks new code requests while the countdown runs.
        sendCodeButton.setOnClickListener(null);
        SmsCountdown.subscribe(new LoadingOverListener() {

            @Override
            public void loadingOver(Object o) {
                if (o == null) {
                    sendCodeButton.setText(R.string.text_register_main_get_code);
                    sendCodeButton.setOnClickListener(LoginMRegisterMainF.this);
                } else {
                    // Builds the label inline from the remaining count, while LoginMRegisterF uses
                    // a string resource format.
                    sendCodeButton.setText("重新获取(" + o + "s)");
                }
            }
        });

    }

    public final void initView(View view) {
        loginLink = view.findViewById(R.id.login_link);
        sendCodeButton = view.findViewById(R.id.send_code_button);
        privacyLink = view.findViewById(R.id.privacy_link);
        nextButton = view.findViewById(R.id.next_button);
        phoneEdit = view.findViewById(R.id.phone_edit);
        agreeIcon = view.findViewById(R.id.agree_icon);
        agreementRow = view.findViewById(R.id.agreement_row);
        // Clearing the icon and flag on every view build means agreement must be given again after
        // the view is recreated.
        agreeIcon.setSelected(false);
        agreed = false;
        mGestureDetector = new GestureDetector(new FlingListener());

        loginLink.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        agreementRow.setOnClickListener(this);

    }

    public final void loadDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setMessage(getResources().getString(R.string.message_registering));
        }
        loadingDialog.showCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isQuickClick()) {
            switch (v.getId()) {
                case R.id.send_code_button:
                    // Send and next both stop here with a toast until the agreement row has been
                    // ticked.
                    if (!agreed) {
                        ToastUtils.showToastText(getActivity(), "请先阅读并同意用户协议");
                        return;
                    }
                    confirmPhoneAndSend();
                    break;
                case R.id.login_link:
                    ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2001.02");
                    if (type == 1) {
                        HomeA.sendTabMessage(2, 3);
                    } else {
                        LoginMA.sendStepMessage(2, LoginMA.register_main);
                    }
                    break;
                case R.id.next_button:
                    if (!agreed) {
                        ToastUtils.showToastText(getActivity(), "请先阅读并同意用户协议");
                        return;
                    }
                    // 1 when the app is installed, otherwise 2. The value is stored on LoginMA
                    // when that is the host, so the activity can read it.
                    int wechatState = CommonUtils.isWeChatInstalled(getActivity()) == true ? 1 : 2;
                    if (mContext instanceof LoginMA) {
                        ((LoginMA) mContext).wechatLoginState = wechatState;
                    }
                    // When not installed, shows a toast and stops without any login request.
                    if (wechatState == 2) {
                        ToastUtils.showToastResId(mContext, R.string.toast_pay_order_f);
                        return;
                    } else if (wechatState == 0) {
                        return;
                    } else {
                        // The shared counter is set to 2 before the API is fetched and the login
                        // request is sent.
                        CounterHolder.getInstance().setCount(2);
                        WechatManager.getInstance().getApi(getActivity());
                        WechatManager.getInstance().sendLoginRequest(getActivity());
                    }
                    break;
                case R.id.agreement_row:
                    // Tapping the row toggles the flag, and the icon's selected state mirrors it.
                    agreed = !agreed;
                    agreeIcon.setSelected(agreed);
                    break;
                case R.id.privacy_link:
                    Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                    intent.putExtra("privacy_app", "agreement");
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_m_register_main_f, parent, false);
        // Logs an event each time the view is created.
        ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2001");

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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

}
