/*
 * Sends a signed text/plain POST through xUtils HttpUtils and passes each stage of the request
 * (start, progress, success, failure) to an optional HttpCallback. Network availability is checked
 * first. When offline, no request is sent and only a failure is reported. Requests and responses
 * are logged. A connect or socket timeout also shows a toast through the given context.
 */
package app.callback2;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.frame.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class HttpSender {

	/**
	 * The options are read by position. The callback may be null, in which case the outcome is
	 * only logged and, for timeouts, toasted.
	 */
	static public void postRequest(final Context context, final String fullUrl, String data, final HttpCallback callback, String... options) {
		if (CommonUtils.isNetworkAvailable(context)) {
			RequestParams params = new RequestParams("UTF-8");

			// The parameters start with &, so they extend a query string already in fullUrl. M is
			// the MD5 of the body joined to a fixed suffix, so it changes whenever the body does.
			String svrUrl = fullUrl + "&DEBUG=0&M=" + CommonUtils.md5(data + "SIGN_SALT_PLACEHOLDER");
			StringEntity entity = null;
			try {
				entity = new StringEntity(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.setBodyEntity(entity);
			params.setContentType("text/plain");

			Logger.error("HttpLog", ">>> api-req >>>" + svrUrl + "\n" + data);
			HttpUtils httpUtils = new HttpUtils();
			// options[1] sets the timeout, otherwise options[2] sets the retry count
			if (options != null) {
				// Integer.parseInt throws NumberFormatException for non-numeric text, and the
				// exception leaves postRequest before anything is sent.
				if (options.length >= 2 && options[1] != null && !options[1].equals("")) {
					httpUtils.configTimeout(Integer.parseInt(options[1]));
				} else if (options.length >= 3 && options[2] != null && !options[2].equals("")) {
					httpUtils.configRequestRetryCount(Integer.parseInt(options[2]));
				}
			}
			// xUtils calls these overrides itself, and each one forwards to the callback only when
			// it is non-null.
			httpUtils.send(HttpRequest.HttpMethod.POST, svrUrl, params, new RequestCallBack<Object>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					if (callback != null) {
						callback.onLoading(total, current, isUploading);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					String json = responseInfo.result.toString();
					Logger.error("HttpLog", "<<< api-res <<<" + svrUrl + "\n" + json);
					if (callback != null) {
						callback.onSuccess(json);
					}
				}

				@Override
				public void onFailure(HttpException httpException, String message) {
					Logger.errorLong("HttpLog", "--->HttpException--->" + httpException);
					Logger.errorLong("HttpLog", "--->onFail--->" + message);
					if (callback != null) {
						callback.onFailure(httpException, message);
					}
					// The toast comes after the callback has run. Failure messages that mention
					// neither timeout show no toast.
					if (message.contains("ConnectTimeoutException")) {
						ToastUtils.showToastResId(context, R.string.ex_timeout_conn);
					} else if (message.contains("SocketTimeoutException")) {
						ToastUtils.showToastResId(context, R.string.ex_timeout_so);
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					if (callback != null) {
						callback.onStart();
					}
				}
			});
		} else {
			if (callback != null) {
				// No request is made here, so onStart is never called, and the failure carries a
				// new, empty HttpException.
				callback.onFailure(new HttpException(), "net_disconnet");
			}
		}
	}
}
