/*
 * Requests stat data from getStatData with the given message values. The listener receives the
 * unparsed response when it contains "SUC", and null when it does not or when the request fails.
 */
package app.dallania;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

public class CareerStatFetcherThree implements MessageFetcher, ApiParamKeys {

	@Override
	public void getMessage(Context context, final LoadingOverListener listener,
			String... message) {
		// JsonRequestBuilder turns the pagedUserKeys constant, the message values and the "Stat"
		// tag into the JSON body.
		String params = JsonRequestBuilder.buildRequest(pagedUserKeys, message,
				"Stat");
		String apiUrl = AppConfig.getApiBaseUrl() + "viper/getStatData";
		HttpSender.postRequest(context, apiUrl, params, new HttpCallback() {

			@Override
			public void onSuccess(String result) {
				// Callers receive either the full response text or null. No partial or error
				// result is passed through.
				if (result.contains("SUC")) {
					listener.loadingOver(result);
				} else {
					listener.loadingOver(null);
				}
			}

			@Override
			public void onStart() {

			}

			// Start and progress callbacks are empty, so the listener hears only the final
			// outcome.
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.loadingOver(null);
			}

		});
	}

}
