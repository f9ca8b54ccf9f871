/*
 * Posts the player parameters to the getMyMatches endpoint and reports through
 * LoadingOverListener: the MatchList on success, null otherwise. A successful response is cached
 * under params[0] plus the result class's name before the callback runs.
 */
package app.team.score;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.team.beans.ResultMyMatchList;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;

public class MyMatchesRequest implements MessageFetcher, ApiParamKeys {

	public MyMatchesRequest() {
	}

	@Override
	public void getMessage(final Context context,
			final LoadingOverListener callback, final String... params) {
		String url = AppConfig.getApiBaseUrl() + "team/getMyMatches";
		String jsonParas = JsonRequestBuilder.buildRequest(playerIdKeys,
				params, "User");
		HttpSender.postRequest(context, url, jsonParas,
				new HttpCallback() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// The listener receives null before the failure toast is shown, so a
						// transport failure and a non-success body look the same to it.
						callback.loadingOver(null);
						ToastUtils.showToastResId(context,
								R.string.team_load_failure);
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String response) {
						// Success means the body contains "SUC" anywhere; every other body reports
						// null without caching.
						if (response.contains("SUC")) {
							ResultMyMatchList result = new Gson().fromJson(
									response,ResultMyMatchList.class);
							// This key needs params[0] to exist; for example, params {"7"} stores
							// the result under "7ResultMyMatchList".
							VooCache.get(context).put(
									params[0]
											+ ResultMyMatchList.class
													.getSimpleName(),
									result);
							callback.loadingOver(result.MatchList);
						} else {
							callback.loadingOver(null);
						}
					}
				});
	}

}
