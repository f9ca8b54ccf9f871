/*
 * Ends a team match on the server through team/endMatch. The number of params picks the key set,
 * and the listener receives a Boolean: true only when the reply contains "SUC".
 */
package com.caldelio.Smarthelper.team.recordPlayer;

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
 * 结束团队赛: PlayerId, TeamId, MatchId (playerTeamMatchKeys), or those and the end date yyyyMMdd
 * (matchEndKeys). The listener gets true when the server closed the match.
 */
public class TeamMatchEndAction implements MessageFetcher, ApiParamKeys {

	@Override
	public void getMessage(final Context context, final LoadingOverListener loadListener, String... params) {
		// More values than playerTeamMatchKeys has means the end date was given as well, so
		// matchEndKeys is used; three values use the short key set.
		String[] keys = params.length > playerTeamMatchKeys.length ? matchEndKeys : playerTeamMatchKeys;
		String param = JsonRequestBuilder.buildRequest(keys, params, "Match");
		String url = AppConfig.getApiBaseUrl() + "team/endMatch";

		HttpSender.postRequest(context, url, param, new HttpCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(String responseInfo) {
				loadListener.loadingOver(responseInfo.contains("SUC"));
			}

			@Override
			public void onFailure(HttpException ex, String msg) {
				// A network failure reports false, as a refused end does, and also shows the
				// net_failed toast.
				loadListener.loadingOver(false);
				ToastUtils.showToastResId(context, R.string.net_failed);
			}
		});
	}
}
