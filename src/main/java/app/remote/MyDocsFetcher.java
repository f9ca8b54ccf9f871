/*
 * Builds a request from the args, PlayerId and MinDocId, with playerMinDocKeys under "Doc" and
 * posts it to sns/getMyDocs. The listener gets the raw JSON reply, so paging depends on the
 * MinDocId the caller sends.
 */
package app.remote;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * desc: 我的发布：参数 PlayerId、MinDocId（"0"为第一页），监听器得到原始JSON（失败为null）
 */
public class MyDocsFetcher implements MessageFetcher, ApiParamKeys {
	@Override
	public void getMessage(final Context context, final LoadingOverListener listener, final String... args) {
		String request = JsonRequestBuilder.buildRequest(playerMinDocKeys, args, "Doc");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "sns/getMyDocs", request, new HttpCallback() {
			@Override
			public void onFailure(HttpException e, String msg) {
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
				// The reply is passed on unparsed for the caller to decode. A reply lacking "SUC"
				// is reported as null, like a network failure.
				listener.loadingOver(result.contains("SUC") ? result : null);
			}
		});
	}
}
