/*
 * Requests one player's published matches and hands a parsed ResultTeamMWatchScoreBean, or null,
 * to the listener; it caches nothing itself. The URL is built from the path and method fields, and
 * the parameter is sent under the PlayerId key inside the User wrapper.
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
import com.caldelio.Smarthelper.team.beans.ResultTeamMWatchScoreBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

public class PublishedMatchesRequest implements MessageFetcher, ApiParamKeys {
	public final String path = "team/";
	public final String userKey = "User";
	public final String methodName = "getPublishMatches";
	public final String[] paramKeys=new String[]{"PlayerId"};

	@Override
	public void getMessage(final Context context,
			final LoadingOverListener callback, String... params) {
		String url = AppConfig.getApiBaseUrl() + path + methodName;
		String jsonParas = "";
		jsonParas = JsonRequestBuilder.buildRequest(paramKeys, params, userKey);
		HttpSender.postRequest(context, url, jsonParas,
				new HttpCallback() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// The listener always gets null first. The toast then depends on the
						// message: the no-network text, nothing for a timeout, or a general
						// connection-failure text.
						callback.loadingOver(null);
						if (msg.contains("net_disconnet")) {
							// 无网络连接
							ToastUtils.showToastResId(context,
									R.string.net_disconnet);
							return;
						} else if (msg.contains("SocketTimeoutException")
								|| msg.contains("ConnectTimeoutException")) {
							// 连接超时

						} else {
							ToastUtils.showToastResId(context,
									R.string.network_connect_failure);
						}

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String response) {
						// Success is a substring test for "SUC"; any other body reports null
						// without a toast.
						if (response.contains("SUC")) {
							ResultTeamMWatchScoreBean result=new Gson().fromJson(response,
									ResultTeamMWatchScoreBean.class);
							callback.loadingOver(result);
						} else {
							callback.loadingOver(null);
						}
					}
				});

	}

}
