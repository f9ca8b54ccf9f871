/*
 * Posts a player's in-team nickname change to team/updateNickname and reports the outcome through
 * the caller's LoadingOverListener. The reply maps to "SUC", "ERR.21" or an empty string. A
 * network failure also gives an empty string, along with a toast chosen by the kind of timeout.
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

/** 更新队员 球队中 的昵称
 */
public class TeamMoreUpdateNicknameAction implements MessageFetcher,
		ApiParamKeys {

	@Override
	public synchronized void getMessage(final Context context, final LoadingOverListener loadListener,
			String... params) {
		// Values in params map by position onto teamNicknameKeys and are wrapped under "Player", not
		// "Team" as in the other team actions.
		String param = JsonRequestBuilder.buildRequest(teamNicknameKeys, params,
				"Player");
		// The body built above uses the "Player" wrapper, while this path sits under team/.
		String url = AppConfig.getApiBaseUrl() + "team/updateNickname";

		HttpSender.postRequest(context, url, param, new HttpCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long count, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(String responseInfo) {
				// The body containing "SUC" is tested before "ERR.21", and only the literal "SUC"
				// is passed on. Any other reply becomes an empty string, the same value a network
				// failure reports below.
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
				// The listener is called before the toast is chosen, so the caller learns of the
				// failure whichever toast is shown.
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
