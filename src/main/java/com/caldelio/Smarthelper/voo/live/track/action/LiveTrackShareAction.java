/*
 * Posts the same matchRoundKeys and "Data" request as the scorecard action, but to the
 * getPlayerScorecardPage path. The listener receives the raw response text. On failure it shows a
 * retry toast and passes null, not the empty string that LiveTrackScoreAction uses.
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
public class LiveTrackShareAction implements MessageFetcher, ApiParamKeys {
	@Override
	public void getMessage(final Context mContext, final LoadingOverListener loadListener, String... mParams) {
		String text = JsonRequestBuilder.buildRequest(matchRoundKeys, mParams, "Data");
		String url = AppConfig.getApiBaseUrl() + "vooMatchLive/getPlayerScorecardPage";
		HttpSender.postRequest(mContext, url, text, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				loadListener.loadingOver(result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToastResId(mContext, R.string.toast_network_error_retry);
				// Callers of this action must check for null.
				loadListener.loadingOver(null);
			}
			@Override
			public void onStart(){}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
		});
	}
}
