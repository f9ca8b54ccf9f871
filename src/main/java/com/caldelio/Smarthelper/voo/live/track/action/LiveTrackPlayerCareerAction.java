/*
 * Fetches a player's career results. getMessage passes userMatchScoreKeys, the caller's parameters
 * and the label "User" to JsonRequestBuilder to build the request body, posts it to the
 * getPlayerCareer path under the configured API base URL, and hands the raw response string to the
 * listener. On failure the listener gets null, and a toast follows only when the message names a
 * connect or socket timeout.
 */
package com.caldelio.Smarthelper.voo.live.track.action;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 球手的相关生涯成绩
 * 
 */
public class LiveTrackPlayerCareerAction implements MessageFetcher, ApiParamKeys {
	private static final String TAG = "LiveTrackPlayerCareerAction";

	public static String getTag() {
		return TAG;
	}

	@Override
	public synchronized void getMessage(final Context context, final LoadingOverListener loadListener, String... mParams) {
		String text = JsonRequestBuilder.buildRequest(userMatchScoreKeys, mParams, "User");
		String url = AppConfig.getApiBaseUrl() + "vooMatchLive/getPlayerCareer";
		HttpSender.postRequest(context, url, text, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				// The whole response is logged before it is passed on, so large replies produce
				// long log entries.
				Logger.errorLong(getTag(), "onSuccess:" + result);
				loadListener.loadingOver(result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// The listener is told first, with null as the failure signal. Every other kind of
				// error ends here with no toast.
				loadListener.loadingOver(null);
				if(msg.contains("ConnectTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.service_busy);
				} else if (msg.contains("SocketTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.service_timeout);
				}
			}
			
			@Override
			public void onStart(){}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
		});
	}
}
