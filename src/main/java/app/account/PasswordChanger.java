/*
 * Sends a password-reset request to the server's editPasswd endpoint and reports the outcome only
 * through toasts. The listener's loadingOver receives null on success and on failure alike, so
 * callers learn that loading ended but not whether the reset worked. A response containing "SUC"
 * shows the reset-confirmation text and, unless LoginMA.resultCode is 202, makes LoginMA deliver
 * result 301. Any other response is shown as a code validation error.
 */
package app.account;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.login.bean.ResultLoginBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 重置密码
 */
public class PasswordChanger implements MessageFetcher, ApiParamKeys {

	/**
	 * 重置密码
	 */
	@Override
	public void getMessage(final Context context,final LoadingOverListener listener,
			String... params) {
		// Values in params are paired by position with resetPasswordKeys and wrapped under "User",
		// so callers must pass them in the key order.
		String json = JsonRequestBuilder.buildRequest(resetPasswordKeys,
				params, "User");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "viper/editPasswd",
				json, new HttpCallback() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String object) {
						// Loading is ended before the response is examined, so the progress
						// indicator closes even if parsing below throws.
						listener.loadingOver(null);
						if (object.contains("SUC")) {

							VooCache vooCache = VooCache.get(context);
							ResultLoginBean resultLoginBean = new Gson()
									.fromJson(object, ResultLoginBean.class);

							ToastUtils.showToastResId(context,
									R.string.login_text_reset_ok);

							// When the login screen was opened with result code 202, no result is
							// sent back; every other code is answered with 301.
							if (LoginMA.resultCode != 202) {
								LoginMA.setResultAndSend(301);
							}
						} else {
							ToastUtils.showToastResId(context,
									R.string.account_code_validation_error);
						}

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						listener.loadingOver(null);
						// Failures are classified by substring of the message: a connect timeout,
						// a socket (read) timeout, or any other failure, each with its own toast.
						if (msg.contains("ConnectTimeoutException")) {
							ToastUtils.showToastResId(context,
									R.string.network_connect_timeout);
						} else if (msg.contains("SocketTimeoutException")) {
							ToastUtils.showToastResId(context,
									R.string.upload_timeout);
						} else {
							ToastUtils.showToastResId(context,
									R.string.login_text_send_message_failed);
						}

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}

}
