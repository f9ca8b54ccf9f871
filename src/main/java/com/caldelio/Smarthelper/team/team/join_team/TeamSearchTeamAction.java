/*
 * Posts a keyword search to team/searchTeam, with the parameters packed under "Data" using
 * keywordKeys. The listener gets the parsed TeamList when the body contains "SUC", and null for
 * any other reply or a failed request. A failure also shows a toast chosen by the exception name
 * found in the error message. Unlike the team list action, nothing is cached.
 */
package com.caldelio.Smarthelper.team.team.join_team;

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

public class TeamSearchTeamAction implements MessageFetcher, ApiParamKeys {

    @Override
    public void getMessage(final Context context, final LoadingOverListener loadListener,
                           final String... params) {

        String paramasJson = JsonRequestBuilder.buildRequest(keywordKeys, params, "Data");

        String url = AppConfig.getApiBaseUrl() + "team/searchTeam";

        HttpSender.postRequest(context, url, paramasJson, new HttpCallback() {
			@Override
			public void onSuccess(String t) {
				if (t.contains("SUC")){
					ResultTeamList result = new Gson().fromJson(t, ResultTeamList.class);
					loadListener.loadingOver(result.TeamList);
					
				}else {
					loadListener.loadingOver(null);
					
				}
			}

			@Override
			public void onLoading(long count, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
				loadListener.loadingOver(null);

				// ConnectTimeoutException is tested before SocketTimeoutException, so a message
				// naming both gets the first toast.
				if (msg.contains("ConnectTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.err_code_timeout);
				} else if (msg.contains("SocketTimeoutException")){
					ToastUtils.showToastResId(context, R.string.ConnectTimeoutException);
				}else {
					ToastUtils.showToastResId(context, R.string.err_code8);
 
				}
			}
		});
    }


}
