/*
 * Sends a phone-rebinding request to the rebindPhone endpoint and hands the raw server reply to
 * the listener without checking it. Success produces no toast, so the caller decides what the
 * reply means. On failure the listener gets null and a toast names a connect timeout, a read
 * timeout or a generic send failure.
 */
package app.account;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 重新绑定手机号
 */
public class PhoneRebinder implements MessageFetcher, ApiParamKeys {

	@Override
	public synchronized void getMessage(final Context context,
			final LoadingOverListener listener, String... params) {
		// Positional params are matched to bindMobileKeys under "User"; their order must follow
		// that key list.
		String json = JsonRequestBuilder.buildRequest(bindMobileKeys, params,
				"User");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "viper/rebindPhone",
				json, new HttpCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String object) {
						// The unparsed response string is passed through, including error replies,
						// so the listener must inspect it itself.
						listener.loadingOver(object);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// Null tells the listener that the request failed at the transport level
						// rather than returning a reply.
						listener.loadingOver(null);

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
