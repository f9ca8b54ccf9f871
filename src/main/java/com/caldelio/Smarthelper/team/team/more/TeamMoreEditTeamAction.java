/*
 * Sends edited team details to the team/editTeamInfo endpoint and reports the result through the
 * caller's LoadingOverListener. getMessage builds a JSON body from the positional params and posts
 * it with HttpSender. The anonymous HttpCallback then turns the server reply or the network
 * failure into one string for loadingOver. On failure it also shows a toast chosen by the kind of
 * timeout.
 */
package com.caldelio.Smarthelper.team.team.more;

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
 * 编辑球队信息
 */
public class TeamMoreEditTeamAction implements MessageFetcher, ApiParamKeys {

	@Override
	public synchronized void getMessage(final Context context, final LoadingOverListener loadListener,
			String... params) {
		// Values in params map by position onto teamUpdateKeys, so callers must pass them in that key
		// order. They are wrapped under "Team".
		String param = JsonRequestBuilder.buildRequest(teamUpdateKeys, params,
				"Team");
		String url = AppConfig.getApiBaseUrl() + "team/editTeamInfo";

		HttpSender.postRequest(context, url, param, new HttpCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long count, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(String responseInfo) {
				// The "SUC" test comes first, so a body that contains both "SUC" and "ERR.21"
				// counts as success. Success passes the whole response body on, while other
				// replies shrink to "ERR.21" or "ERR".
				if (responseInfo.contains("SUC")) {
					loadListener.loadingOver(responseInfo);
				} else if (responseInfo.contains("ERR.21")) {
					loadListener.loadingOver("ERR.21");
				} else {
					loadListener.loadingOver("ERR");
				}
			}

			@Override
			public void onFailure(HttpException ex, final String msg) {
				// A network failure reports the same "ERR" as an unrecognised reply, so the
				// listener cannot tell them apart by the string alone.
				loadListener.loadingOver("ERR");
				// The failure message is matched by substring: connect timeout, then read timeout,
				// then any other failure, each with its own error string resource.
				if (msg.contains("ConnectTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.ERRCOD_001);
				} else if (msg.contains("SocketTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.ERRCOD_002);
				} else {
					ToastUtils.showToastResId(context, R.string.ERRCOD_999);
				}
			}
		});
	}
}
