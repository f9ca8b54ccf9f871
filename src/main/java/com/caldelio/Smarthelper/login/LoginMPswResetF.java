/*
 * Handles the last password-recovery step. It takes the emailed code and a new password, checks
 * them, and submits them through PasswordChanger with the device id and the phone number stored by
 * the previous step under "getpsw". The resend link asks ForgotPasswordRequest for another code
 * for that same number. The shared SmsCountdown is bound as soon as the view is built and again on
 * resume while seconds is below 60. The password field can be toggled between masked and plain
 * text.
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
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ConfigFragment;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;

import app.account.ForgotPasswordRequest;
import app.account.PasswordChanger;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import timer.SmsCountdown;

@SuppressLint("ValidFragment")
public class LoginMPswResetF extends ConfigFragment implements View.OnClickListener {
	
	public TextView backLink;
	public Button submitButton;
	public EditText codeInput, passwordInput;
	public TextView resendView;
	/**
	 * Starts true because the password field begins masked.
	 */
	public boolean passwordHidden = true;
	public ImageButton passwordToggle;
	/**
	 * savedPhone falls back to an empty string when the previous step stored nothing.
	 */
	public String codeText, passwordText, savedPhone, resendTemplate;
	public LoadingDialog loadingDialog;
	
	 public LoginMPswResetF(int type) {
		 super();
		 this.type = type;
	 }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View root = inflater.inflate(R.layout.login_psw_reset_f, container, false);
		 initView(root);
		 return root;
	 }

	 /**
	  * Emptiness is checked first, so an empty password gets the completeness toast, not the
	  * length toast. Lengths 6 to 16 pass: 5 is rejected, 16 accepted and 17 rejected. The code is
	  * only checked for emptiness.
	  */
	 public final boolean validateInputs(String code , String password) {
		if (code.equals("") || password.equals("")) {
			ToastUtils.showToastResId(getActivity(), R.string.common_information_perfect);
			return false;
		}
		if ((password.length() < 6) || (password.length() > 16)) {
			ToastUtils.showToastResId(getActivity(), R.string.common_password_illegal);
			return false;
		}
		return true;
	}
	
	public final void sendVerifyCode() {
		loadDialog();
		// Resends to savedPhone; the countdown restarts only on a non-null reply.
		new ForgotPasswordRequest().getMessage(getActivity(), new LoadingOverListener() {
			
			@Override
			public void loadingOver(Object o) {
				loadingDialog.dismiss();
				if (o != null) {
					startCountdown();
				}
			}
		}, savedPhone);
	}
	
	public final void startCountdown() {
		resendView.setOnClickListener(null);
		// Clicks stay unbound until a null tick shows the retry text and rebinds the view.
		SmsCountdown.subscribe(new LoadingOverListener() {
			
			@Override
			public void loadingOver(Object o) {
				if (o == null) {
					resendView.setText(R.string.login_retry);
					resendView.setOnClickListener(LoginMPswResetF.this);
				} else {
					// Fills the tick value into the common_retrycode template read in initView.
					resendView.setText(String.format(resendTemplate, o));
				}
			}
		});
	}
	
	public final void initView(View root) {
		// Read before startCountdown runs, so the first tick can already be formatted.
		resendTemplate = getResources().getString(R.string.common_retrycode);
		passwordToggle = (ImageButton) root.findViewById(R.id.image_show);
	    passwordToggle.setOnClickListener(this);
		backLink = (TextView) root.findViewById(R.id.back_link);
		codeInput = (EditText) root.findViewById(R.id.code_edit);
		passwordInput = (EditText) root.findViewById(R.id.psw_edit);
		
		submitButton = (Button) root.findViewById(R.id.confirm);
		resendView = (TextView) root.findViewById(R.id.resend_code);
		
		mGestureDetector = new GestureDetector(new FlingListener());
		
		// This listener is removed again by startCountdown below and restored only when the
		// countdown ends.
		resendView.setOnClickListener(this);
		backLink.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		savedPhone = mSP.getString("getpsw", "");
		
		 startCountdown();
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
		if (CommonUtils.isQuickClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.image_show:
			if (passwordHidden) {
				passwordHidden = false;
				passwordToggle.setBackgroundResource(R.drawable.show_1);
				// The toggle swaps the transformation method and the icon together, keeping
				// passwordHidden in step with what is shown.
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				passwordHidden = true;
				passwordToggle.setBackgroundResource(R.drawable.show);
				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			// Moves the cursor to the end after the transformation change.
			Selection.setSelection(passwordInput.getEditableText(), passwordInput.getEditableText().length());
			break;
		case R.id.back_link:
			if(type == 1){
				// arg1 2 hides forget_newPsw, popping list index 1 and setting the step back to
				// forget_main.
				HomeA.sendTabMessage(2, LoginMA.forget_newPsw);
			}else{
				LoginMA.sendStepMessage(2, LoginMA.forget_newPsw);
			}
			break;
		case R.id.resend_code:
			sendVerifyCode();
			ActionRegistry.getEventLogAction().getMessage(mContext, null, "2002.04");
			break;
		case R.id.confirm:
				codeText = codeInput.getText().toString();
				passwordText = passwordInput.getText().toString();
				if (validateInputs(codeText, passwordText)) {// 判断验证码,密码是否合理
					loadDialog();
					new PasswordChanger().getMessage(getActivity(), new LoadingOverListener() {
						
						@Override
						public void loadingOver(Object o) {
							// The reply is not inspected; the dialog closes and this step stays
							// shown.
							loadingDialog.dismiss();
						}
					}, CommonUtils.resetDeviceId(mContext), savedPhone, codeText, passwordText);
					// Logged only for input that passed validation, right after the request
					// starts.
					ActionRegistry.getEventLogAction().getMessage(mContext, null, "2002.05");
				}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (SmsCountdown.seconds < 60) {
			startCountdown();
		}
	}
}
