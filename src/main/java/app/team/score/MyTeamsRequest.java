/*
 * Fetches the player's teams from getMyTeams using the playerOnlyKeys parameter set. It passes the
 * parsed TeamList to the listener, or null on failure or a non-success body. Transport failures
 * also show a load-failure toast.
 */
package app.team.score;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.team.beans.ResultMyTeamList;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;

public class MyTeamsRequest implements MessageFetcher, ApiParamKeys {

	public MyTeamsRequest() {
		
	}

	@Override
	public void getMessage(final Context context,
			final LoadingOverListener callback, final String... params) {

		String url = AppConfig.getApiBaseUrl() + "team/getMyTeams";
		String jsonParas = JsonRequestBuilder.buildRequest(playerOnlyKeys,
				params, "User");
		HttpSender.postRequest(context, url, jsonParas,
				new HttpCallback() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// Null also covers transport failure, so callers must treat null as any
						// kind of failure.
						callback.loadingOver(null);
						ToastUtils.showToastResId(context,
								R.string.team_load_failure);

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(final String response) {
						// A body counts as success if it contains "SUC" anywhere; it is then
						// parsed, cached, and only after that handed on.
						if (response.contains("SUC")) {
							ResultMyTeamList result=new Gson().fromJson(response, ResultMyTeamList.class);
							// Cached under params[0] followed by the class name, so params {"7"}
							// writes "7ResultMyTeamList"; readers must build the same key.
							VooCache.get(context)
									.put(params[0]
											+ ResultMyTeamList.class
													.getSimpleName(),
											result);
							callback.loadingOver(result.TeamList);
						} else {
							callback.loadingOver(null);
						}
					}
				});

	}
}
