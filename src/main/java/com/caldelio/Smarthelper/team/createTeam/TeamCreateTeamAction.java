/*
 * Posts a new team's values to team/createTeam, with the values keyed in the order of
 * teamCreateKeys under "Team". The listener gets the raw reply text on success, so judging it is
 * left to the caller.
 */
package com.caldelio.Smarthelper.team.createTeam;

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
 * 创建球队: values in the order of teamCreateKeys; the listener gets the raw reply, or null on a
 * network failure.
 */
public class TeamCreateTeamAction implements MessageFetcher, ApiParamKeys {

	@Override
	public void getMessage(final Context context, final LoadingOverListener loadListener, String... params) {
		// Values are matched to keys by position, so params must follow teamCreateKeys exactly.
		String param = JsonRequestBuilder.buildRequest(teamCreateKeys, params, "Team");
		String url = AppConfig.getApiBaseUrl() + "team/createTeam";

		HttpSender.postRequest(context, url, param, new HttpCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(String responseInfo) {
				loadListener.loadingOver(responseInfo);
			}

			@Override
			public void onFailure(HttpException ex, String msg) {
				// null marks a network failure for the listener; the net_failed toast is shown
				// after the listener has run.
				loadListener.loadingOver(null);
				ToastUtils.showToastResId(context, R.string.net_failed);
			}
		});
	}
}
