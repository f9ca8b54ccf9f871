/*
 * Handles the first password-recovery step. It checks the typed phone number, asks for
 * confirmation, and requests a code with ForgotPasswordRequest. On a non-null reply, it stores the
 * number under "getpsw" and moves to the new-password step. A type of 1 routes step messages to
 * HomeA.sendTabMessage; any other value routes them to LoginMA.sendStepMessage. The code button is
 * tied to the shared SmsCountdown whenever onResume finds a countdown running.
 */
package com.caldelio.Smarthelper.login;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ConfigFragment;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;

import app.account.ForgotPasswordRequest;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import ui.AlertDialogHelper;

import timer.SmsCountdown;

@SuppressLint("ValidFragment")
public class LoginMPswForgetMainF extends ConfigFragment implements View.OnClickListener {
	
	public TextView backLink;
	public Button codeButton;
	public EditText phoneInput;
	public String phoneNumber;
	public LoadingDialog loadingDialog;
	
	@SuppressLint("ValidFragment")
	public LoginMPswForgetMainF(int type) {
		super();
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.login_forget_main_f, container, false);
		// Logged on every view creation, including when the view is recreated.
		ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2002");
		initView(root);
		return root;
	}

	public final boolean isValidPhone(String phone) {
		// The phone is never null because it comes from getText().toString(). Failures show the
		// toast here, so callers only check the boolean.
		if (!CommonUtils.isValidPhone(phone) || phone.equals("")) {
			ToastUtils.showToastResId(getActivity(), R.string.common_phone_wrong);
			return false;
		}
		return true;
	}
	
	public final void sendVerifyCode() {
		// Kept in a field so the asynchronous reply stores the number that was sent, even if the
		// input changes meanwhile.
		phoneNumber = phoneInput.getText().toString();
		if (isValidPhone(phoneNumber)) {
			AlertDialogHelper.showDialog(getActivity(),
					R.string.common_prompt, R.string.login_code_get, true, new AlertDialogHelper.ConfirmListener() {
						
						@Override
						public void clickOk() {
							loadDialog();
							new ForgotPasswordRequest().getMessage(getActivity(), new LoadingOverListener() {
								
								@Override
								public void loadingOver(Object o) {
									// Dismissed before the null check, so the dialog also closes
									// on a failed request.
									loadingDialog.dismiss();
									if (o != null) {
										SharedPreferences.Editor localEditor = mSP.edit();
			                            // LoginMPswResetF reads this key back as the phone to
			                            // reset and resend to.
			                            localEditor.putString("getpsw", phoneNumber);
			                            localEditor.commit();
			                            // Example: with type 1, HomeA gets tab message (1,
			                            // forget_newPsw); otherwise LoginMA appends the reset
			                            // fragment at list index 1.
			                            if(type == 1){
			                            	HomeA.sendTabMessage(1, LoginMA.forget_newPsw);
			                            }else{
			                            	LoginMA.sendStepMessage(1, LoginMA.forget_newPsw);
			                            }
									}
								}
							}, phoneNumber);
						}

						@Override
						public void clickCancel() {

						}
					});
			
		}
	}
	
	public final void startCountdown() {
		// Clicks are unbound until the countdown reports null, which blocks repeat requests. Each
		// non-null tick shows its seconds in parentheses.
		codeButton.setOnClickListener(null);
		SmsCountdown.subscribe(new LoadingOverListener() {
			
			@Override
			public void loadingOver(Object o) {
				if (o == null) {
					codeButton.setText(R.string.login_retry);
					codeButton.setOnClickListener(LoginMPswForgetMainF.this);
				} else {
					codeButton.setText("\u91cd\u65b0\u83b7\u53d6(" + o + "s)");
				}
			}
		});
	}
	
	public final void initView(View root) {
		backLink = (TextView) root.findViewById(R.id.signin_link);
		codeButton = (Button) root.findViewById(R.id.get_code);
		phoneInput = (EditText) root.findViewById(R.id.login_edit);
		// The shared layout's third-party login row and images are hidden for this step.
		LinearLayout loginLayout = (LinearLayout) root.findViewById(R.id.third_party_login_layout);
		loginLayout.setVisibility(View.GONE);
		root.findViewById(R.id.weibo_image).setVisibility(View.GONE);
		root.findViewById(R.id.caldelio_image).setVisibility(View.GONE);
		// Feeds onTouch with the inherited FlingListener.
		mGestureDetector = new GestureDetector(new FlingListener());

		backLink.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	public final void loadDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.setMessage(getResources().getString(R.string.init));
		}
		loadingDialog.showCancelable(false);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Quick repeat taps are ignored before any branch runs.
		if (CommonUtils.isQuickClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.signin_link:
			ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2002.02");
			if(type == 1){
				// arg1 2 hides forget_main, popping list index 0 back to the login fragment.
				HomeA.sendTabMessage(2, LoginMA.forget_main);
			}else{
				LoginMA.sendStepMessage(2, LoginMA.forget_main);
			}
			break;
		case R.id.get_code:
			ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2002.01");
			sendVerifyCode();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// SmsCountdown.seconds is shared static state. A value under 60 is taken as a
		// countdown in progress, so the button is re-bound to it rather than left clickable.
		if (SmsCountdown.seconds < 60) {
			startCountdown();
		}
	}
}
