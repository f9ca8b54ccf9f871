/*
 * Posts a stats request to viper/getStatData, with a JSON body built from pagedUserKeys and the
 * caller's params. The listener receives the response string when it contains SUC, and null for
 * any other response or a transport failure. A connect timeout also shows a network toast. The
 * presenter's callback then uses null to fall back to cached data.
 */
package app.scorecard3;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

public class StatsFetcher implements MessageFetcher, ApiParamKeys {

	@Override
	public void getMessage(final Context context, final LoadingOverListener listener, String... param) {
		String requestBody = JsonRequestBuilder.buildRequest(pagedUserKeys, param, "Stat");
		String url = AppConfig.getApiBaseUrl() + "viper/getStatData";
		HttpSender.postRequest(context, url, requestBody, new HttpCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				// A substring test, so any response mentioning SUC counts as success.
				if(result.contains("SUC")){
					listener.loadingOver(result);
				}else {
					listener.loadingOver(null);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The listener is told first, so the refresh state clears even when no toast
				// follows.
				listener.loadingOver(null);
				// Only a connect timeout, not a socket timeout, shows the message.
				if(!msg.contains("SocketTimeoutException") && msg.contains("ConnectTimeoutException")){
					ToastUtils.showToastResId(context, R.string.failed_connect_net);
				}
			}
		});
	}
}
