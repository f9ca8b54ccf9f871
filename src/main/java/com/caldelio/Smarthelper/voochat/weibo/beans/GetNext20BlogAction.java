/*
 * Fetches the next page of posts. A JSON body built from userLastDocKeys and the given params is
 * posted to sns/getNext20Doc, and the listener is called exactly once, with a parsed
 * ResultNext20Blogs or with null.
 */
package com.caldelio.Smarthelper.voochat.weibo.beans;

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

/**
 * 动态列表下一页（LastDocId 之后20条）：参数 UserId、LastDocId、OnlySelf，结果为 ResultNext20Blogs 或 null
 */
public class GetNext20BlogAction implements MessageFetcher, ApiParamKeys {

	@Override
	public void getMessage(final Context context, final LoadingOverListener listener, String... params) {
		String requestJson = JsonRequestBuilder.buildRequest(userLastDocKeys, params, "Doc");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "sns/getNext20Doc", requestJson, new HttpCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(String result) {
				// Any reply containing the text SUC counts as success and is parsed whole; any
				// other reply, even well-formed JSON, reaches the listener as null, so callers
				// must handle null.
				if (result.contains("SUC")) {
					listener.loadingOver(new Gson().fromJson(result, ResultNext20Blogs.class));
				} else {
					listener.loadingOver(null);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The listener hears null before any toast, so a failed request ends the load the
				// same way a rejected reply does; only the connect and socket timeouts show a
				// message, and other failures stay silent.
				listener.loadingOver(null);
				if (msg.contains("ConnectTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.ex_timeout_conn);
				} else if (msg.contains("SocketTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.ex_timeout_so);
				}
			}
		});
	}
}
