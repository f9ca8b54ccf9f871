/*
 * Sends a request built from ApiParamKeys.teamPlayerRemoveKeys and the caller's params to the
 * team/removeTeam endpoint. It reduces the reply to SUC, ERR.21 or an empty string for the
 * listener. Network failures also report an empty string and then show a timeout or network toast,
 * chosen from the error message.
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

public class TeamMoreDisAction implements MessageFetcher, ApiParamKeys {


	@Override
	public synchronized void getMessage(final Context context, final LoadingOverListener loadListener, String... param) {
		String postJson = JsonRequestBuilder.buildRequest(ApiParamKeys.teamPlayerRemoveKeys, param, "Team");
		String url = AppConfig.getApiBaseUrl() + "team/removeTeam";
		HttpSender.postRequest(context, url, postJson, new HttpCallback() {

			@Override
			public void onSuccess(String result) {

				// These are substring checks on the raw body with SUC tested first, so a body
				// containing both tokens reports SUC.
				if (result.contains("SUC")) {
					loadListener.loadingOver("SUC");
				} else if(result.contains("ERR.21")){
					loadListener.loadingOver("ERR.21");
				}else{
					loadListener.loadingOver("");
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The listener hears of the failure before the toast, and callers that act only on
				// SUC or ERR.21 do nothing with the empty string.
				loadListener.loadingOver("");
				if(msg.contains("ConnectTimeoutException")){
					ToastUtils.showToastResId(context, R.string.request_timeout);
				}else if(msg.contains("SocketTimeoutException")){
					ToastUtils.showToastResId(context, R.string.response_timeout);
				}else{
					ToastUtils.showToastResId(context, R.string.net_error);
				}
				
			}
		});

	}

}
