/*
 * Posts a request to team/quitTeam so a player leaves a team, and reports the outcome through the
 * caller's LoadingOverListener. The HttpCallback maps the reply to "SUC", "ERR.21" or an empty
 * string. A network failure also gives an empty string, plus a toast chosen by the kind of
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
 * 球队中退出球队
 */
public class TeamMoreQuitAction implements MessageFetcher, ApiParamKeys {

	@Override
	public synchronized void getMessage(final Context context, final LoadingOverListener loadListener,
			String... params) {

		// Values in params map by position onto teamPlayerStatusKeys and are wrapped under "Team",
		// so callers must pass them in that key order.
		String param = JsonRequestBuilder.buildRequest(teamPlayerStatusKeys,
				params, "Team");
		String url = AppConfig.getApiBaseUrl() + "team/quitTeam";

		HttpSender.postRequest(context, url, param, new HttpCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long count, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(String responseInfo) {
				// Only the literal "SUC" is passed on, not the response body. Any reply without
				// "SUC" or "ERR.21" becomes an empty string.
				if (responseInfo.contains("SUC")) {
					loadListener.loadingOver("SUC");
				} else if (responseInfo.contains("ERR.21")) {
					loadListener.loadingOver("ERR.21");
				} else {
					loadListener.loadingOver("");
				}
			}

			@Override
			public void onFailure(HttpException ex, final String msg) {
				// The empty string matches the unrecognised-reply case above, so the listener
				// treats a network failure like a server refusal.
				loadListener.loadingOver("");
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
