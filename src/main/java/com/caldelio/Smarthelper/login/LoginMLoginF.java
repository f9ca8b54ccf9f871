/*
 * Runs a phone-number login screen with two modes, SMS code and password. Both modes share one
 * second input field, whose input type, mask, hint and width change with smsMode. A login goes
 * through LoginByCodeRequest or LoginRequest, and the string reply is matched by substring to show
 * a toast, open an account picker, or offer a switch to QR login. Sending a code, submitting and
 * starting QR login each require the agreement row to be ticked first. A global-layout listener
 * detects the soft keyboard and rearranges the agreement row and footer; it is added in
 * onCreateView and removed in onDestroyView, while the EventBus subscription lasts until
 * onDestroy.
 */
package com.caldelio.Smarthelper.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ConfigFragment;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.mine.help.MineWebContentA;
import com.caldelio.common.utils.AppDialog;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.WechatManager;
import com.caldelio.helper.home.PrivacyActivity;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import app.account.CounterHolder;
import app.account.LoginByCodeRequest;
import app.account.LoginRequest;
import app.account.LoginSession;
import app.account.PlayerStore;
import app.account.SendAuthCodeRequest;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The ValidFragment suppression covers the int constructor below; the framework re-creates
 * fragments through the no-argument constructor, so a value given to the int constructor is not
 * restored on re-creation.
 */
@SuppressLint("ValidFragment")
public class LoginMLoginF extends ConfigFragment implements View.OnClickListener, TextWatcher, EasyPermissions.PermissionCallbacks {

    private EditText mobileEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView registerButton;
    private TextView findPasswordButton;
    private View formContainer;
    private TextView smsTab;
    private TextView passwordTab;
    private View smsTabIndicator;
    private View passwordTabIndicator;
    private TextView sendCodeButton;
    private CountDownTimer smsCountDownTimer;
    /**
     * True while the SMS-code tab is active. It decides what the shared second field means and
     * which request btn_next sends.
     */
    private boolean smsMode = false;
    /**
     * Blocks sendSmsCode while the 60-second resend timer runs. It is cleared by cancelCountDown
     * and by the timer's onFinish.
     */
    private boolean countingDown = false;
    /**
     * Loaded in onCreateView; onClick reads only its CourseId, which is passed to the password
     * login.
     */
    private Player player;
    /**
     * Copied from the mobile field when a code is sent or btn_next is pressed; submitLogin sends
     * this copy, not the live field text.
     */
    private String mobile;
    private String password;
    private LoadingDialog loginDialog;
    private ImageView qrLoginButton;
    /**
     * Account id sent with an SMS login. It stays "0" until a candidate or account is picked, and
     * it is reset to "0" after each SMS login reply and on every mode toggle.
     */
    private String selectedUserId = "0";
    /**
     * Mirrors the selected state of agreementCheckIcon, which the agreement row toggles on each
     * click.
     */
    private boolean agreementChecked = false;
    private TextView privacyView;
    private ImageView agreementCheckIcon;
    private LinearLayout agreementRow;
    private TextView agreementPromptView;
    private TextView userAgreementView;
    private LoadingDialog progressDialog;
    private InputMethodManager inputMethodManager;
    private CheckBox showPasswordCheckBox;
    /**
     * Number waiting to be written into the mobile field; it is applied by fillMobile immediately
     * or by onResume later, then set back to "".
     */
    private String pendingMobile;
    private View layoutRoot;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    /**
     * Last keyboard state applied by setKeyboardVisible, so that the layout is only changed on a
     * transition.
     */
    private boolean keyboardVisible = false;
    private View footerView;
    /**
     * Agreement-row margins from the inflated layout, restored when the keyboard hides.
     */
    private int originalTopMargin;
    private int originalBottomMargin;
    private LinearLayout lastAccountRow;
    private TextView lastAccountText;
    private ImageView lastAccountIcon;
    /**
     * Saved previous account from LastAccountStore; it may be null, and a null value makes the
     * last-account row do nothing.
     */
    private LastAccountStore.LastAccount lastAccount;

    public LoginMLoginF() {
    }

    /**
     * Flips between SMS and password mode and resets everything that depends on the mode. Because
     * it sets selectedUserId to "0", callers that pick an account must assign selectedUserId after
     * calling this, as applyLoginAccount does.
     */
    private void toggleLoginMode() {
        smsMode = !smsMode;
        selectedUserId = "0";
        updateTabStyles();
        sendCodeButton.setVisibility(smsMode ? View.VISIBLE : View.GONE);
        showPasswordCheckBox.setVisibility(smsMode ? View.GONE : View.VISIBLE);
        updatePasswordFieldWidth();

        // Clearing the field stops a typed password from being sent as a code, or a code from
        // being sent as a password, after a switch.
        passwordEditText.setText("");
        if (smsMode) {
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            passwordEditText.setHint(R.string.login_m_password_hint);
        } else {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEditText.setHint(R.string.login_m_password_pwd_hint);
            // Checked means masked here: the checkbox listener in initView applies
            // PasswordTransformationMethod when isChecked is true.
            showPasswordCheckBox.setChecked(true);
        }
    }

    private void registerKeyboardListener(View rootView) {
        layoutRoot = rootView;
        // Compares the visible window frame with the root height. With a root height of 2000 px
        // and a visible bottom of 1200, heightDiff is 800, which is above the threshold of 300
        // (15%), so the keyboard counts as shown.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout callbacks can arrive after the fragment is detached or after
                // onDestroyView has cleared layoutRoot.
                if (!isAdded() || layoutRoot == null) {
                    return;
                }
                Rect r = new Rect();
                layoutRoot.getWindowVisibleDisplayFrame(r);
                int heightDiff = layoutRoot.getRootView().getHeight() - r.bottom;
                int threshold = (int) (layoutRoot.getRootView().getHeight() * 0.15f);
                boolean visible = heightDiff > threshold;
                setKeyboardVisible(visible);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    private void alignLoginButton() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
        // Keeps the login button directly under the form container in the RelativeLayout.
        params.addRule(RelativeLayout.BELOW, R.id.layout_login_form);
        loginButton.setLayoutParams(params);
    }

    /**
     * Styles the selected tab at 19 with bold, dark text and an opaque indicator color, and the
     * other tab at 16 with normal, grey text and a fully transparent indicator (alpha 0x00).
     */
    private void updateTabStyles() {
        // Sms tab style
        smsTab.setTextColor(getResources().getColor(smsMode ? R.color.color_202020 : R.color.color_9A9A9A));
        smsTab.setTextSize(smsMode ? 19 : 16);
        smsTab.setTypeface(Typeface.DEFAULT, smsMode ? Typeface.BOLD : Typeface.NORMAL);
        smsTabIndicator.setBackgroundColor(smsMode ? 0xFFDB5424 : 0x00FFFFFF);

        // Password tab style
        passwordTab.setTextColor(getResources().getColor(smsMode ? R.color.color_9A9A9A : R.color.color_202020));
        passwordTab.setTextSize(smsMode ? 16 : 19);
        passwordTab.setTypeface(Typeface.DEFAULT, smsMode ? Typeface.NORMAL : Typeface.BOLD);
        passwordTabIndicator.setBackgroundColor(smsMode ? 0x00FFFFFF : 0xFFDB5424);
    }

    private void updatePasswordFieldWidth() {
        android.view.ViewGroup.LayoutParams params = passwordEditText.getLayoutParams();
        int widthDp = smsMode ? 130 : 180;
        // Converts dp to pixels and rounds. At density 2.75, 130 dp gives 357.5 + 0.5 = 358 px,
        // and 180 dp gives 495.5, which truncates to 495 px.
        params.width = (int) (widthDp * getResources().getDisplayMetrics().density + 0.5f);
        passwordEditText.setLayoutParams(params);
    }

    /**
     * Safe to call when no timer is running; it always leaves countingDown false, so a new code
     * can be requested afterwards.
     */
    private void cancelCountDown() {
        if (smsCountDownTimer != null) {
            smsCountDownTimer.cancel();
            smsCountDownTimer = null;
        }
        countingDown = false;
    }

    /**
     * The phone check runs first, so an invalid phone only produces the phone toast, even when the
     * password is also empty. Returns true only when both checks pass.
     */
    private boolean validateInput(String phone, String password) {
        if (!CommonUtils.isValidPhone(phone) || phone.equals("")) {
            ToastUtils.showToastResId(mContext,R.string.login_tost_mobile);
            return false;
        } else if (password.equals("")) {
            ToastUtils.showToastResId(mContext,R.string.login_input_pwd_null);
            return false;
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables the login button only for a valid phone number together with a non-empty code or
        // password, and updates its background and text color to match on every edit of either
        // field.
        if (CommonUtils.isValidPhone(mobileEditText.getText().toString()) && passwordEditText.getText().length() > 0) {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.bg_login_btn_m);
            loginButton.setTextColor(getResources().getColor(R.color.color_202020));
        } else {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.bg_login_btn_m2);
            loginButton.setTextColor(getResources().getColor(R.color.color_AAAAAC));
        }
    }

    /**
     * Sends the SMS-code login with the mobile captured earlier and the current code, together
     * with a "1" argument and selectedUserId. The caller must have shown loginDialog, because the
     * reply handler dismisses it.
     */
    private void submitLogin() {
        password = passwordEditText.getText().toString();
        new LoginByCodeRequest().getMessage(getActivity(), new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                loginDialog.dismiss();
                selectedUserId = "0";
                // A null reply is logged with an event code and returns without any toast.
                String response = result == null ? null : result.toString();

                if (response == null) {
                    ActionRegistry.getEventLogAction()
                            .getMessage(mContext,null,"2036.02");
                    return;
                }

                ActionRegistry.getEventLogAction()
                        .getMessage(mContext,null,"2036.03");
                // Handle SUC.02 + Candidates
                if (response.contains("SUC.02") && response.contains("Candidates")) {
                    showCandidates(response);
                    return;
                }

                // The three ERR codes fall back to the generic SMS error toast, just like an
                // unrecognized reply in the final else.
                if (response.contains("ERR.24") || response.contains("ERR.25") || response.contains("ERR.26")) {
                    ToastUtils.showToastResId(mContext, R.string.sms_error_generic);
                } else if (response.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(mContext,R.string.connectTimeoutException);
                } else if (response.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(mContext,R.string.socketTimeoutException);
                } else if (response.contains("net_disconnet")) {
                    ToastUtils.showToastResId(mContext,R.string.net_disconnet);
                } else {
                    ToastUtils.showToastResId(mContext, R.string.sms_error_generic);
                }
            }
        }, CommonUtils.resetDeviceId(mContext), mobile, password, "1", selectedUserId);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Auto-fills the real number only if the stored masked form still equals a fresh mask of the
     * stored original. Otherwise the masked value is shown as a hint, and the user is asked to
     * type the number.
     */
    private void fillLastAccount(LastAccountStore.LastAccount account) {
        String maskedMobile = account.getMaskedMobile();
        String originalMobile = account.getOriMobile();
        boolean canAutoFill = !TextUtils.isEmpty(originalMobile)
                && !TextUtils.isEmpty(maskedMobile)
                && maskedMobile.equals(LastAccountStore.maskMobile(originalMobile));

        if (!canAutoFill) {
            mobileEditText.setHint(maskedMobile);
            mobileEditText.requestFocus();
            ToastUtils.showToastResId(mContext, R.string.login_m_last_account_manual_fill);
            return;
        }

        // The mode is switched before filling, because toggleLoginMode clears only the second
        // field and leaves the mobile field alone.
        if ("sms_code".equals(account.getLoginType()) && !smsMode) {
            toggleLoginMode();
        }
        fillMobile(originalMobile);
        passwordEditText.requestFocus();
    }

    private void fillMobile(String mobile) {
        // Kept so onResume can apply the number if the view is not ready yet.
        pendingMobile = mobile;
        if (mobileEditText != null) {
            mobileEditText.setText(mobile);
            // Puts the cursor after the last digit; for an 11-digit number the selection index is
            // 11.
            mobileEditText.setSelection(mobile.length());
            pendingMobile = "";
        }
    }

    /**
     * Builds the picker from accounts that LoginSession holds. The account and bind mobile are
     * read before clearAccounts so that they are still there when applyLoginAccount runs on a
     * selection. Cancelling continues with the normal post-login routing.
     */
    private void showAccountPicker() {
        List<Map<String, Object>> accountList = LoginSession.getMobileAccounts();
        if (accountList == null) return;
        final String account = LoginSession.getAccount();
        final String bindMobile = LoginSession.getBindMobile();
        LoginSession.clearAccounts();
        AccountDialogHelper.showAccountDialog(getActivity(), R.string.login_account_select_title, accountList, AccountDialogHelper.findSelfIndex(accountList), new AccountDialogHelper.OnAccountSelectListener() {
            @Override
            public void onAccountSelected(Map<String, Object> selected) {
                applyLoginAccount(selected, account, bindMobile);
            }

            @Override
            public void onCancel() {
                LoginRequest.routeAfterLogin(getActivity());
            }
        });
    }

    /**
     * Binds every view, click listener and text watcher and sets the initial password-mode
     * styling. It must run before initLastAccount and registerKeyboardListener, which use the
     * views bound here.
     */
    private void initView(View inflate) {
        // Unregistering first keeps a single EventBus registration if onCreateView runs again on
        // the same instance.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);

        privacyView = inflate.findViewById(R.id.tv_fy_jump);
        agreementRow = inflate.findViewById(R.id.layout_agreement);
        footerView = inflate.findViewById(R.id.layout_footer);

        // 记住原始 margin
        ViewGroup.MarginLayoutParams originalParams = (ViewGroup.MarginLayoutParams) agreementRow.getLayoutParams();
        originalTopMargin = originalParams.topMargin;
        originalBottomMargin = originalParams.bottomMargin;
        agreementCheckIcon = inflate.findViewById(R.id.iv_agreement_checked);
        userAgreementView = inflate.findViewById(R.id.tv_user_agreement);
        final int signAct = LoginMA.loginFromType;
        inputMethodManager = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        loginButton = inflate.findViewById(R.id.btn_next);

        registerButton = inflate.findViewById(R.id.bt_register);
        findPasswordButton = inflate.findViewById(R.id.bt_forget_password);
        mobileEditText = inflate.findViewById(R.id.et_mobile);
        passwordEditText = inflate.findViewById(R.id.et_password);
        qrLoginButton = inflate.findViewById(R.id.sys_img_saoyisao);
        lastAccountRow = inflate.findViewById(R.id.layout_last_account);
        lastAccountText = inflate.findViewById(R.id.tv_last_account);
        lastAccountIcon = inflate.findViewById(R.id.iv_last_account_icon);
        lastAccountRow.setOnClickListener(this);
        agreementPromptView = inflate.findViewById(R.id.tv_agreement_prompt);
        agreementPromptView.setVisibility(View.VISIBLE);
        agreementPromptView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        loginButton.setClickable(false);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        qrLoginButton.setOnClickListener(this);
        agreementRow.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);

        // Both fields report to afterTextChanged, so the login button state follows edits in
        // either one.
        mobileEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);

        showPasswordCheckBox = inflate.findViewById(R.id.cb_showpassword);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                passwordEditText.setSelection(passwordEditText.getText().toString().length());
            }
        });
        // Starts masked, because a checked box means hidden in the listener above.
        showPasswordCheckBox.setChecked(true);

        formContainer = inflate.findViewById(R.id.layout_login_form);
        smsTab = inflate.findViewById(R.id.tv_tab_sms);
        passwordTab = inflate.findViewById(R.id.tv_tab_password);
        smsTabIndicator = inflate.findViewById(R.id.view_tab_sms_indicator);
        passwordTabIndicator = inflate.findViewById(R.id.view_tab_password_indicator);
        sendCodeButton = inflate.findViewById(R.id.btn_send_code);

        formContainer.setVisibility(View.VISIBLE);
        inflate.findViewById(R.id.layout_tab_sms).setOnClickListener(this);
        inflate.findViewById(R.id.layout_tab_password).setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        updateTabStyles();
        updatePasswordFieldWidth();
        alignLoginButton();

        // Created once and then shown or hidden by onReceiveLoadingDialogShow.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMessageResId(R.string.js);
        }

    }

    /**
     * When the keyboard is up, the agreement row moves under the login button with a 20 dp top
     * margin, and the footer and QR button are hidden. When it goes down, the row is pinned to the
     * bottom again with its saved margins. The early return on missing views covers callbacks
     * after onDestroyView has cleared footerView.
     */
    private void setKeyboardVisible(boolean visible) {
        if (agreementRow == null || footerView == null || loginButton == null || qrLoginButton == null) {
            return;
        }
        // setLayoutParams requests another layout pass, which fires the global-layout listener
        // again. Skipping unchanged states stops every pass from reapplying the params.
        if (keyboardVisible == visible) {
            return;
        }
        keyboardVisible = visible;
        RelativeLayout.LayoutParams agreementParams = (RelativeLayout.LayoutParams) agreementRow.getLayoutParams();
        RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) footerView.getLayoutParams();

        if (visible) {
            // Passing 0 as the anchor removes the ALIGN_PARENT_BOTTOM rule, so it cannot conflict
            // with BELOW.
            agreementParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            agreementParams.addRule(RelativeLayout.BELOW, R.id.btn_next);

            agreementParams.topMargin = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
            agreementParams.bottomMargin = 0;

            footerParams.addRule(RelativeLayout.BELOW, R.id.layout_agreement);

            footerView.setVisibility(View.GONE);
            qrLoginButton.setVisibility(View.GONE);
        } else {
            // Removes the BELOW rule before pinning the row to the bottom again.
            agreementParams.addRule(RelativeLayout.BELOW, 0);
            agreementParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            agreementParams.topMargin = originalTopMargin;
            agreementParams.bottomMargin = originalBottomMargin;

            footerParams.addRule(RelativeLayout.BELOW, R.id.btn_next);
            footerView.setVisibility(View.VISIBLE);
            qrLoginButton.setVisibility(View.VISIBLE);
        }

        agreementRow.setLayoutParams(agreementParams);
        footerView.setLayoutParams(footerParams);
    }

    /**
     * Creates the dialog lazily and shows it non-cancelable, so the user cannot dismiss it while a
     * request is running; each reply handler dismisses it.
     */
    private void loadDialog() {
        if (loginDialog == null) {
            loginDialog = new LoadingDialog(mContext);
            loginDialog.setMessage(getResources().getString(R.string.login_text_loging));
        }
        loginDialog.showCancelable(false);
    }

    /**
     * Turns values from parsed maps into numbers: null gives 0, "1" or 1.0 gives 1.0, and text
     * that cannot be parsed gives 0 instead of throwing.
     */
    private double toDoubleSafely(Object value) {
        if (value == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (Exception ignored) {
            return 0d;
        }
    }

    /**
     * Acts on a picked account. An account marked IsSelf (1 or more) ends with routing and
     * clearing the session. A "wechat" account goes through the QR button. Any other account
     * switches to SMS mode and fills a usable number, or asks for one.
     */
    private void applyLoginAccount(Map<String, Object> account, String originalAccount, String bindMobile) {
        if (toDoubleSafely(account.get("IsSelf")) >= 1) {
            LoginRequest.routeAfterLogin(getActivity());
            LoginSession.clearSession();
            return;
        }
        LoginSession.setUserId(account.get("UserId"));
        Object loginTypeObj = account.get("LoginType");
        String loginType = loginTypeObj == null ? "" : String.valueOf(loginTypeObj);
        if ("wechat".equals(loginType)) {
            qrLoginButton.performClick();
            LoginSession.clearAccounts();
            return;
        }
        // originalAccount is null when this is called from onResume, so only the selected
        // account's Mobile can be used there.
        final String mobile = pickValidMobile(originalAccount, account.get("Mobile"));
        if (!smsMode) {
            toggleLoginMode();
        }
        // Assigned after the possible toggleLoginMode, which would otherwise reset it to "0".
        this.selectedUserId = LoginSession.toUserIdString(account.get("UserId"));
        if (mobile != null) {
            fillMobile(mobile);
            passwordEditText.requestFocus();
            ToastUtils.showToastResId(mContext, R.string.login_m_account_mobile_hint);
        } else {
            mobileEditText.setText("");
            mobileEditText.setHint(R.string.login_account_enter_mobile);
            mobileEditText.requestFocus();
            if (bindMobile != null && bindMobile.length() != 0) {
                ToastUtils.showToastText(mContext, getString(R.string.login_account_enter_mobile_with_bind, bindMobile));
            } else {
                ToastUtils.showToastResId(mContext, R.string.login_account_enter_mobile);
            }
        }
        LoginSession.clearAccounts();
    }

    /**
     * Returns the first value that looks like a complete number: 11 characters with no mask. For
     * example, "123****8901" is skipped because of the "*", and a selected Mobile of 12345678901,
     * once turned into a string, is returned. If neither value qualifies, the result is null.
     */
    public static String pickValidMobile(String originalAccount, Object selectedMobile) {
        if (originalAccount != null && originalAccount.length() == 11 && !originalAccount.contains("*")) {
            return originalAccount;
        }
        String selectedValue = selectedMobile == null ? null : String.valueOf(selectedMobile);
        if (selectedValue != null && selectedValue.length() == 11 && !selectedValue.contains("*")) {
            return selectedValue;
        }
        return null;
    }

    /**
     * The checks run in order: a running countdown, the phone format, then the agreement. Each one
     * returns silently or with a toast before any request is sent.
     */
    private void sendSmsCode() {
        if (countingDown) {
            return;
        }
        mobile = mobileEditText.getText().toString();
        if (!CommonUtils.isValidPhone(mobile)) {
            ToastUtils.showToastResId(mContext, R.string.login_tost_mobile);
            return;
        }
        if (!agreementChecked) {
            ToastUtils.showToastResId(mContext, R.string.privacy_agreement4);
            return;
        }

        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2036.01");
        new SendAuthCodeRequest().getMessage(getActivity(), new LoadingOverListener() {
            @Override
            public void loadingOver(Object result) {
                String response = result == null ? "" : result.toString();
                // Only an exact "SUC" reply starts the countdown. A reply that contains "SUC" but
                // differs from it shows no toast and starts no countdown.
                if ("SUC".equals(response)) {
                    startCountDown();
                    return;
                }

                if (response.contains("ERR.21")) {
                    ToastUtils.showToastResId(mContext, R.string.sms_error_busy);
                } else if (!response.contains("SUC")) {
                    ToastUtils.showToastResId(mContext, R.string.sms_error_generic);
                }
            }
        }, mobile, "login");
    }

    /**
     * Reads courseId before the quick-click guard, then sends the click to the clicked view's
     * action. Tab, send-code and QR clicks reset LoginSession first.
     */
    @Override
    public void onClick(View v) {
        String courseId = "";
        if (player != null && player.CourseId != null) {
            courseId = player.CourseId;
        }

        if (CommonUtils.isQuickClick()) {
            return;
        }

        switch (v.getId()) {
            // Each tab only toggles when it is not already the active mode, so tapping the current
            // tab changes nothing but the session reset.
            case R.id.layout_tab_sms:
                LoginSession.resetSession();
                if (!smsMode) {
                    toggleLoginMode();
                }
                break;
            case R.id.layout_tab_password:
                LoginSession.resetSession();
                if (smsMode) {
                    toggleLoginMode();
                }
                break;
            case R.id.btn_send_code:
                LoginSession.resetSession();
                sendSmsCode();
                break;
            // A saved "wechat" account starts QR login; any other saved account is filled into the
            // form.
            case R.id.layout_last_account:
                LoginSession.resetTokenExpiry();
                if (lastAccount != null && "wechat".equals(lastAccount.getLoginType())) {
                    startQrLogin();
                    break;
                }
                if (lastAccount != null) {
                    fillLastAccount(lastAccount);
                }
                break;
            case R.id.layout_agreement:
                // The icon's selected state is the source of truth, and agreementChecked is copied
                // from it after each flip.
                agreementCheckIcon.setSelected(!agreementCheckIcon.isSelected());
                agreementChecked = agreementCheckIcon.isSelected();
                break;
            // With the agreement ticked, this leads to a confirmation dialog, then the camera
            // permission, then the QR scanner.
            case R.id.tv_agreement_prompt:
                if (!agreementChecked) {
                    ToastUtils.showToastResId(mContext, R.string.privacy_agreement4);
                    return;
                }
                showAgreementDialog();
                break;
            case R.id.tv_user_agreement:
                Intent intent = new Intent(getActivity(), MineWebContentA.class);
                intent.putExtra("URL", "https://service.app-host.example/privacy_and.html");
                intent.putExtra("TITLE", getString(R.string.login_tv_user_agreement));
                startActivity(intent);
                break;
            case R.id.tv_fy_jump:
                Intent intent1 = new Intent(getActivity(), PrivacyActivity.class);
                intent1.putExtra("privacy_app","agreement");
                startActivity(intent1);
                break;
            case R.id.sys_img_saoyisao:
                LoginSession.resetSession();
                startQrLogin();
                break;

            // Validation comes before the agreement check, so bad input shows the input toast even
            // when the agreement is unticked. The keyboard is hidden before the request so the
            // layout returns to its normal state.
            case R.id.btn_next:
                mobile = mobileEditText.getText().toString();
                password = passwordEditText.getText().toString();
                if (validateInput(mobile, password)) {
                    if (!agreementChecked) {
                        ToastUtils.showToastResId(mContext, R.string.privacy_agreement4);
                        return;
                    }
                    loadDialog();
                    if (LoginMA.loginFromType == 200) {
                        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2000.05");
                    }
                    CommonUtils.hideKeyboard(mContext);
                    if (smsMode) {
                        submitLogin();
                    } else {
                        // A null reply to the password login opens the account picker, which reads
                        // accounts held by LoginSession. A "wechat_only" reply offers the switch
                        // dialog, and known error or network substrings each map to a toast.
                        LoginSession.setPendingFlag();
                        new LoginRequest().getMessage(getActivity(), new LoadingOverListener() {
                            @Override
                            public void loadingOver(Object result) {
                                loginDialog.dismiss();
                                String response = (String) result;
                                if (response == null) {
                                    showAccountPicker();
                                    return;
                                }
                                if (response.contains("wechat_only")) {
                                    loginDialog.dismiss();
                                    showConfirmDialog();
                                    return;
                                } else if (response.contains("ERR.13")) {
                                    ToastUtils.showToastResId(mContext, R.string.login_password_wrong_tost);
                                } else if (response.contains("ERR.21")) {
                                    ToastUtils.showToastResId(mContext, R.string.sms_error_busy);
                                } else if (response.contains("ConnectTimeoutException")) {
                                    ToastUtils.showToastResId(mContext, R.string.connectTimeoutException);
                                } else if (response.contains("SocketTimeoutException")) {
                                    ToastUtils.showToastResId(mContext, R.string.socketTimeoutException);
                                } else if (response.contains("net_disconnet")) {
                                    ToastUtils.showToastResId(mContext, R.string.net_disconnet);
                                }
                            }
                        }, CommonUtils.resetDeviceId(mContext), mobile, password, courseId);
                    }
                } else {
                    // Failed validation logs an event only when loginFromType is 200 and the
                    // agreement is ticked.
                    if (LoginMA.loginFromType == 200) {
                        if (!agreementChecked) {
                            ToastUtils.showToastResId(mContext, R.string.privacy_agreement4);
                            return;
                        }
                        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2000.06");
                    }
                }
                break;
            case R.id.bt_register:
                if (LoginMA.loginFromType == 200) {
                    ActionRegistry.getEventLogAction().getMessage(mContext, null, "2000.03");
                }
                // type is set by the int constructor; a value of 1 sends the step through HomeA's
                // tab message instead of LoginMA.
                if (type == 1) {
                    HomeA.sendTabMessage(1, 2);
                } else {
                    LoginMA.sendStepMessage(1, LoginMA.register_main);
                }
                break;
            case R.id.bt_forget_password:
                if (LoginMA.loginFromType == 200) {
                    ActionRegistry.getEventLogAction().getMessage(mContext, null, "2000.02");
                }
                if (type == 1) {
                    HomeA.sendTabMessage(1, 3);
                } else {
                    LoginMA.sendStepMessage(1, LoginMA.forget_main);
                }
                break;
        }
    }

    /**
     * Loads the player before initView, so onClick can read its CourseId. The keyboard listener is
     * registered last, after the views that setKeyboardVisible changes have been bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_login_m_login, container, false);
        player = PlayerStore.load(mContext);
        initView(view);
        initLastAccount(view);
        registerKeyboardListener(view);
        return view;
    }

    @Override
    public void onDestroy(){
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelCountDown();
        if (layoutRoot != null && keyboardListener != null) {
            layoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardListener = null;
        layoutRoot = null;
        footerView = null;
        keyboardVisible = false;
        super.onDestroyView();
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // EasyPermissions calls this after a refused request; the settings dialog lets the user
        // grant the camera permission by hand.
        new AppSettingsDialog.Builder(this).build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Request code 100 is the one that requestCameraPermission uses, so only that grant opens
        // the scanner.
        if (requestCode == 100 && getActivity() != null) {
            startActivity(new Intent(getActivity(), QrCodeActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //可以使用EventBus在线程之间发送对象
    public void onReceiveLoadingDialogShow(ImHomeActivity.StatusEvent dialogEvent) {
        try{
            if(dialogEvent.enabled){
                progressDialog.show();
            }else{
                progressDialog.dismiss();
            }
        }catch (Exception e){

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Applies a number left by setPendingMobile, then handles any user that LoginSession passes
     * over, as a picked account without an original account.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pendingMobile)) {
            mobileEditText.setText(pendingMobile);
            passwordEditText.requestFocus();
            pendingMobile = "";
        }
        Map<String, Object> user = LoginSession.takeUser();
        if (user != null) {
            applyLoginAccount(user, null, LoginSession.getBindMobile());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    /**
     * Hides the soft keyboard on each touch-down while a focused view has a window token, then
     * leaves the rest of the handling to the parent class.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mContext.getCurrentFocus() != null
                    && mContext.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(mContext
                                .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouch(v, event);
    }

    /**
     * May be called before the view exists; fillMobile or onResume writes the value into the field
     * later.
     */
    public void setPendingMobile(String pendingMobile) {
        this.pendingMobile = pendingMobile;
    }

    /**
     * Parses the reply with Gson into a Map, where JSON numbers become Double. A UserId of 12345.0
     * becomes (long) 12345 and then "12345", while a missing UserId gives "0". The first candidate
     * is preselected. If there are no candidates or parsing fails, the generic toast is shown.
     */
    private void showCandidates(String json) {
        try {
            Gson gson = new Gson();
            Map<String, Object> jsonMap = gson.fromJson(json, Map.class);
            List<Map<String, Object>> candidates = (List<Map<String, Object>>) jsonMap.get("Candidates");
            if (candidates == null || candidates.isEmpty()) {
                ToastUtils.showToastResId(mContext, R.string.sms_error_generic);
                return;
            }
            AccountDialogHelper.showAccountDialog(getActivity(), R.string.login_pick_account, candidates, 0, new AccountDialogHelper.OnAccountSelectListener() {
                @Override
                public void onAccountSelected(Map<String, Object> selected) {
                    Object uid = selected.get("UserId");
                    selectedUserId = uid != null ? String.valueOf(uid instanceof Double ? (long)(double)(Double)uid : uid.toString()) : "0";
                    // Shows loginDialog again because submitLogin's reply handler dismisses it.
                    loadDialog();
                    submitLogin();
                }
                @Override
                public void onCancel() {
                }
            });
        } catch (Exception e) {
            ToastUtils.showToastResId(mContext, R.string.sms_error_generic);
        }
    }

    /**
     * Cancels any older timer first, so only one countdown updates the button. The button shows
     * whole seconds left by integer division, so 59999 ms reads as 59.
     */
    private void startCountDown() {
        cancelCountDown();
        countingDown = true;
        sendCodeButton.setEnabled(false);
        smsCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isAdded() && sendCodeButton != null) {
                    sendCodeButton.setText(getString(R.string.send_sms_count_down, (int) (millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                countingDown = false;
                // Clearing the reference lets cancelCountDown skip a timer that has already
                // finished.
                smsCountDownTimer = null;
                if (isAdded() && sendCodeButton != null) {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.login_m_send_code);
                }
            }
        }.start();
    }

    /**
     * Shows the last-account row only for the "wechat", "password" and "sms_code" login types. Any
     * other type, or no saved account, returns before the row is made visible. When the row is
     * shown, the options container's top margin is set to 12 dp.
     */
    private void initLastAccount(View rootView) {
        LastAccountStore.LastAccount account = LastAccountStore.load(mContext);
        lastAccount = account;
        if (account == null || account.getLoginType() == null) {
            return;
        }
        if ("wechat".equals(lastAccount.getLoginType())) {
            lastAccountIcon.setVisibility(View.VISIBLE);
            lastAccountIcon.setImageResource(R.drawable.ic_login_wx);
            String nickName = TextUtils.isEmpty(lastAccount.getNickName()) ? getString(R.string.login_m_last_account_wechat_default) : lastAccount.getNickName();
            lastAccountText.setText(getString(R.string.login_m_last_account_wechat, nickName));
        } else if ("password".equals(lastAccount.getLoginType())
                || "sms_code".equals(lastAccount.getLoginType())) {
            lastAccountIcon.setVisibility(View.GONE);
            lastAccountText.setText(getString(R.string.login_m_last_account_mobile, lastAccount.getMaskedMobile()));
        } else {
            return;
        }
        lastAccountRow.setVisibility(View.VISIBLE);
        View loginOptionsContainer = rootView.findViewById(R.id.layout_login_options_container);
        ViewGroup.LayoutParams optionsParams = loginOptionsContainer.getLayoutParams();
        if (optionsParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) optionsParams).topMargin = (int) (12 * getResources().getDisplayMetrics().density);
            loginOptionsContainer.setLayoutParams(optionsParams);
        }
    }

    /**
     * Confirming asks for the camera permission, which leads to the QR scanner.
     */
    private void showAgreementDialog() {
        new AppDialog.Builder(getActivity())
                .setTitle(getString(R.string.login_m_confirm_agreement_title))
                .setMessage(getString(R.string.login_m_confirm_agreement_msg))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.login_m_confirm_agreement_btn))
                .setConfirmAction(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraPermission();
                    }
                })
                .show();
    }

    /**
     * Offered after a "wechat_only" password-login reply. Confirming logs an event and clicks the
     * QR button, so the click goes through onClick, including its quick-click guard and session
     * reset.
     */
    private void showConfirmDialog() {
        ActionRegistry.getEventLogAction().getMessage(mContext, null, "2037.01");
        new AlertDialog.Builder(mContext).setTitle(R.string.wechat_login_only_title)
                .setMessage(R.string.wechat_login_only_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.wechat_login_only_switch, (dialog, which) -> {
                    dialog.dismiss();
                    ActionRegistry.getEventLogAction().getMessage(mContext, null, "2037.02");
                    qrLoginButton.performClick();
                })
                .show();
    }

    /**
     * With the camera permission already granted, the scanner opens at once. Otherwise an
     * explanation dialog asks for it with request code 100, and the result comes back through
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
            startActivity(new Intent(getActivity(), QrCodeActivity.class));
        } else {
            AppDialog.Builder builder = new AppDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.jurisdiction_title))
                    .setMessage(getString(R.string.check_jurisdiction_qr))
                    .setCancelText(getString(R.string.cancel))
                    .setConfirmText(getString(R.string.know_btn))
                    .setCancelable(false)
                    .setConfirmAction(new Runnable() {
                        public void run() {
                            EasyPermissions.requestPermissions(LoginMLoginF.this, LoginMLoginF.this.getString(R.string.camera_is_denied), 100, Manifest.permission.CAMERA);
                        }
                    })
                    .show();
        }
    }

    @SuppressLint("ValidFragment")
    public LoginMLoginF(int mType) {
        this.type = mType;
    }
    /**
     * The host activity must be a LoginMA, since its wechatLoginState is written here: 1 when
     * CommonUtils.isWeChatInstalled reports true and 2 otherwise. State 2 ends the flow with a
     * toast. Otherwise CounterHolder's count is set to 1 and WechatManager sends the login
     * request.
     */
    private void startQrLogin() {
        if (!agreementChecked) {
            ToastUtils.showToastResId(mContext, R.string.privacy_agreement4);
            return;
        }

        ((LoginMA)mContext).wechatLoginState = CommonUtils.isWeChatInstalled(getActivity()) ? 1 : 2;
        if (((LoginMA) mContext).wechatLoginState == 2) {
            ToastUtils.showToastResId(mContext, R.string.wechat_need_install);
            return;
        }

        if (((LoginMA) mContext).wechatLoginState == 0) {
            return;
        }

        CounterHolder.getInstance().setCount(1);
        WechatManager.getInstance().getApi(getActivity());
        WechatManager.getInstance().sendLoginRequest(getActivity());
    }
}
