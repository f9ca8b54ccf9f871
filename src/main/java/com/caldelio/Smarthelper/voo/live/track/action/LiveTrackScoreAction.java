/*
 * Fetches scorecard data. The request body is built from matchRoundKeys and the caller's
 * parameters under the label "Data", then posted to the getPlayerScorecard path. The raw response
 * goes straight to the listener. On any failure a retry toast is shown and the listener gets an
 * empty string, so listeners must treat "" as the failure case.
 */
package com.caldelio.Smarthelper.voo.live.track.action;

import android.content.Context;

import com.caldelio.Smarthelper.R;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 
 * 获取记分卡数据
 * 
 */
public class LiveTrackScoreAction implements MessageFetcher, ApiParamKeys {
	@Override
	public void getMessage(final Context context, final LoadingOverListener loadListener, String... mParams) {
		String text = JsonRequestBuilder.buildRequest(matchRoundKeys, mParams, "Data");
		String url = AppConfig.getApiBaseUrl() + "vooMatchLive/getPlayerScorecard";
		HttpSender.postRequest(context, url, text, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				loadListener.loadingOver(result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToastResId(context, R.string.toast_network_error_retry);
				// An empty string, not null, marks failure for this action.
				loadListener.loadingOver("");
			}
			@Override
			public void onStart(){}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
		});
	}
}
