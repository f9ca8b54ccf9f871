/*
 * Posts the club-binding arguments to the club-set update endpoint and reports only a boolean to
 * the listener. It reports true when the reply text contains "SUC". It reports false for any other
 * reply or a transport failure.
 */
package app.remote;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

/**
 * 更新球杆配置
 */
public class ClubSetUpdater implements MessageFetcher , ApiParamKeys{ 
	@Override
	public void getMessage(final Context context,final LoadingOverListener listener,final String... args) {
		String request = JsonRequestBuilder.buildRequest(clubsBindKeys, args, "User");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "nfc/updateClubsSet", request, new HttpCallback() {
			 
			@Override
			public void onFailure(HttpException e, String msg) {
				// No toast is shown on failure, so the caller only receives false and must give
				// any feedback itself.
				listener.loadingOver(false);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				// Success is judged by a substring test on the raw reply, and the body is never
				// parsed.
				if (result.contains("SUC")) {
					listener.loadingOver(true);
				} else {
					listener.loadingOver(false);
				}
			}
		});
	}

}
