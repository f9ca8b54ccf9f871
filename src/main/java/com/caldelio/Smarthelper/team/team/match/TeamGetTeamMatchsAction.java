/*
 * Posts a team-matches request and turns the reply into one of three results for the listener: the
 * match list, an error code string, or null. A reply containing SUC is cached raw under
 * TEAM_MATCH_LIST plus the first param, then parsed with Gson so that only MatchList reaches the
 * listener. ERR.21 and ERR.22 replies hand back that code and show a toast, and network failures
 * hand back null with a toast picked from the exception text.
 */
package com.caldelio.Smarthelper.team.team.match;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpSender;
import app.callback2.MessageFetcher;
import app.callback2.HttpCallback;
import app.callback2.LoadingOverListener;

/**
 * 球队的赛事
 */
public class TeamGetTeamMatchsAction implements MessageFetcher, ApiParamKeys {

	@Override
	public synchronized void getMessage(final Context context, final LoadingOverListener loadListener, final String... params) {
		
		// params follows the order of teamPlayerKeys, and params[0] is also used for the
		// cache key below.
		String num = JsonRequestBuilder.buildRequest(teamPlayerKeys, params, "Team");
		HttpSender.postRequest(context,
				AppConfig.getApiBaseUrl() + "team/getTeamMatches", num, new HttpCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long count, long current,
							boolean progress) {
					}

					@Override
					public void onSuccess(String response) {
						// This is a substring check, so any reply containing SUC anywhere takes
						// this branch before the error codes are looked at.
						if (response.contains("SUC")) {
							
							// The key is TEAM_MATCH_LIST followed directly by params[0], which is
							// the same form the list screen reads back when it gets null.
							VooCache.get(context).put("TEAM_MATCH_LIST"+params[0], response);

							ResultTeamMatchsBean mResObj = new Gson().fromJson(response, ResultTeamMatchsBean.class);
							loadListener.loadingOver(mResObj.MatchList);
						} else {
							if (response.contains("ERR.21")) {
								// 球队赛事为空
								loadListener.loadingOver("ERR.21");
								ToastUtils.showToastResId(context, R.string.team_null);
							} else if (response.contains("ERR.22")) {
								// 用户的球队还有比赛没有完成，该球队不允许创建比赛
								ToastUtils.showToastResId(context, R.string.team_team_match_nofinish);
								loadListener.loadingOver("ERR.22");
							} else {
								// Any other reply, including an unrecognised error code, reaches
								// the listener as null.
								loadListener.loadingOver(null);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadListener.loadingOver(null);
						// The listener is told first, then the toast is chosen by matching the
						// exception name inside msg.
						if (msg.contains("ConnectTimeoutException")) {
							ToastUtils.showToastResId(context, R.string.network_error_tip);
						} else if (msg.contains("SocketTimeoutException")) {
							ToastUtils.showToastResId(context, R.string.network_running_error_tip);
						} else {
							ToastUtils.showToastResId(context, R.string.service_error_tip);
						}
					}
				});
	}

}
