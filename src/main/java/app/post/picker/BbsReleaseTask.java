/*
 * Sends a post to the server's sns/publishDoc endpoint and turns the reply into one callback plus
 * a toast. getMessage builds a JSON body from publishImagesKeys and the caller's params, posts it
 * through HttpSender, and the anonymous HttpCallback inspects the raw reply text. Every branch of
 * onSuccess and onFailure calls the listener's loadingOver once. It passes the parsed bean only on
 * success and null in every other case.
 */
package app.post.picker;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

import com.caldelio.Smarthelper.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.voochat.weibo.post.BbsReleaseSpeechBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

public class BbsReleaseTask implements MessageFetcher, ApiParamKeys{

	
	@Override
	public void getMessage(final Context context, final LoadingOverListener listener, String... params) {
		String requestParam = JsonRequestBuilder.buildRequest(publishImagesKeys, params, "Doc");
		String url = AppConfig.getApiBaseUrl()+"sns/publishDoc";
		HttpSender.postRequest(context, url, requestParam, new HttpCallback() {
			
			@Override
			public void onSuccess(String strInfo) {
				// Reply codes are matched as substrings in this order, so a reply containing "SUC"
				// counts as success even if it also contains an error code. A reply matching no
				// code still reports null, just without a toast.
				if (strInfo.contains("SUC")) {
					BbsReleaseSpeechBean info = new Gson().fromJson(strInfo, BbsReleaseSpeechBean.class);
						listener.loadingOver(info);
						ToastUtils.showToastResId(context, R.string.toast_posted);
				} else if (strInfo.contains("ERR.21")) {
					listener.loadingOver(null);
					ToastUtils.showToastResId(context, R.string.toast_request_incomplete);
				}else if (strInfo.contains("ERR.22")) {
					listener.loadingOver(null);
					ToastUtils.showToastResId(context, R.string.toast_account_not_found);
				}else if (strInfo.contains("ERR.24")) {
					listener.loadingOver(null);
					ToastUtils.showToastResId(context, R.string.toast_account_not_allowed);
				}else if (strInfo.contains("ERR.99")) {
					listener.loadingOver(null);
					ToastUtils.showToastResId(context, R.string.toast_server_error_retry_later);
				}else {
					listener.loadingOver(null);
				}
			}

			@Override
			public void onStart() {

			} 

			@Override
			public void onLoading(long count, long current, boolean isUploading) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The listener is told first, whatever the error. The toast then depends on which
				// exception class name appears in msg.
				listener.loadingOver(null);
				if (msg.contains("ConnectTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.ex_timeout_conn);
				}else if (msg.contains("SocketTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.ex_timeout_so);
				}else{
					ToastUtils.showToastResId(context, R.string.toast_network_error_retry);
				}
			}
		});
		
		
	}

}
