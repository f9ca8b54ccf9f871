/*
 * Sends a scorecard delete request to the server and reports the outcome through a
 * LoadingOverListener, while getMessage does nothing. deleteScorecard builds a JSON body from the
 * caller's strings and posts it. If the response has neither SUC nor ERR.21 or ERR.22, or the
 * request fails outright, it records a "delete" fail task in ScoreCache keyed by strings[1] and
 * passes null to the listener.
 */
package app.scorecard3;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

public class ScorecardDeleter implements MessageFetcher ,ApiParamKeys{
	@Override
	public synchronized void getMessage(Context context, LoadingOverListener listener, String... strings) {
		
	}

	/**
	 * strings[1] becomes the fail task's id on every failure path, so callers must pass at least
	 * two values.
	 */
	public synchronized void deleteScorecard(final Context context, final boolean showToast,final LoadingOverListener listener, final String... strings) {
		String requestBody = JsonRequestBuilder.buildRequest(matchUserKeys, strings, "Match");
		String url = AppConfig.getApiBaseUrl() + "viper/deleteScorecard";
		HttpSender.postRequest(context, url, requestBody, new HttpCallback() {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onSuccess(String result) {
				// The check is a substring match on the raw response, not a parsed status.
				if(result.contains("SUC")){
					if(showToast)ToastUtils.showToastResId(context, R.string.deleted_success);
					listener.loadingOver(result);
				}else {
					// These two codes pass the raw result to the listener with no toast and no
					// retry task.
					if(result.contains("ERR.21")||result.contains("ERR.22")){
						listener.loadingOver(result);
						return;
					}else{
						try {
							// Any exception from caching is swallowed, and the finally block still
							// guarantees the toast and the null callback.
							ScoreCache.getInstance().addFailTask(context, strings[1], "delete", strings[1]);
						} catch (Exception e) {
							// caching the failed task is best effort
						} finally{
							if(showToast)ToastUtils.showToastResId(context, R.string.deleted_fail);
							listener.loadingOver(null);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.loadingOver(null);
				// The listener is notified before the retry task is recorded.
				ScoreCache.getInstance().addFailTask(context, strings[1], "delete", strings[1]);
				if(showToast){
					// Only a connect timeout produces a toast; a socket timeout and other errors
					// stay silent.
					if(!msg.contains("SocketTimeoutException") && msg.contains("ConnectTimeoutException")){
						ToastUtils.showToastResId(context, R.string.failed_connect_net);
					}
				}
			}
		});
	}


}
