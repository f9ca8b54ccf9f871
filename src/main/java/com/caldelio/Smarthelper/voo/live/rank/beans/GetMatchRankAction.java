/*
 * Fetches the match rank list from the server and passes the parsed result to the caller's
 * listener. getMessage posts a JSON request to the vooMatchLive/getMatchRankList endpoint, built
 * from the matchRoundRecordKeys constant and the caller's args. A body containing "SUC" is parsed
 * with Gson into LiveMatchRankScoreList and passed on. Any other body, or a network failure, gives
 * the listener null, and a failure also shows a loading-failure toast.
 */
package com.caldelio.Smarthelper.voo.live.rank.beans;

import android.content.Context;

import com.google.gson.Gson;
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

public class GetMatchRankAction implements MessageFetcher,
		ApiParamKeys {

	@Override
	public void getMessage(final Context context, final LoadingOverListener loadListener,
			String... args) {

		HttpSender.postRequest(context, AppConfig.getApiBaseUrl()
				+ "vooMatchLive/getMatchRankList", JsonRequestBuilder
				.buildRequest(matchRoundRecordKeys, args, "Data"),
				new HttpCallback() {
					@Override
					public void onFailure(HttpException error, String message) {
						// The listener gets null before the toast, so callers must treat null as
						// "no data".
						loadListener.loadingOver(null);
						ToastUtils.showToastResId(context, R.string.data_loading_fail);
					}

					@Override
					public void onLoading(long count, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(String json) {
						// This is a substring test on the raw body, so "SUC" anywhere in the text
						// counts as success.
						if (json.contains("SUC")) {
							Gson gson = new Gson();
							LiveMatchRankScoreList liveMatchScore = gson.fromJson(
									json, LiveMatchRankScoreList.class);
								loadListener.loadingOver(liveMatchScore);
						} else {
							loadListener.loadingOver(null);
						}
					}

					@Override
					public void onStart() {

					}
				});

	}

}
