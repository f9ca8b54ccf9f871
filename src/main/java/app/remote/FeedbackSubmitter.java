/*
 * Submits feedback built from userNoContentKeys and the caller's arguments under the "Feedback"
 * name. The raw reply string goes to the listener when it contains "SUC", and null goes to the
 * listener otherwise.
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
 * 用户反馈信息
 */
public class FeedbackSubmitter implements MessageFetcher, ApiParamKeys { 
	@Override
	public void getMessage(final Context context,final LoadingOverListener listener,final String... args) {
		// The request JSON is built inline under "Feedback", where the club requests use "User".
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "common/feedback", JsonRequestBuilder.buildRequest(userNoContentKeys, args, "Feedback"), new HttpCallback() {

			@Override
			public void onFailure(HttpException e, String msg) {
				// No toast is shown here. Callers get the same null for a transport failure and
				// for a rejected reply.
				listener.loadingOver(null);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				if(result.contains("SUC")){
					listener.loadingOver(result);
				}else{
					listener.loadingOver(null);
				}
			}
		});
	}

}
