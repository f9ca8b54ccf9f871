/*
 * Adapts the fetcher from the app.callback package to this package's MessageFetcher: its raw reply
 * becomes a ResultNewMsg when it is a String containing SUC, and null otherwise.
 */
package com.caldelio.Smarthelper.voochat.weibo.beans;

import android.content.Context;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.voochat.weibo.ResultNewMsg;

import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 动态的新消息：经 app.callback.MessageFetcher (sns/getNewMsg) 取得，结果为 ResultNewMsg 或 null
 */
public class GetNotificationAction implements MessageFetcher {

	@Override
	public void getMessage(Context context, final LoadingOverListener listener, String... params) {
		new app.callback.MessageFetcher().getMessage(context, new LoadingOverListener() {
			@Override
			public void loadingOver(Object result) {
				// A null or non-String result also takes the null branch, so the listener never
				// receives the raw reply.
				if (result instanceof String && ((String) result).contains("SUC")) {
					listener.loadingOver(new Gson().fromJson((String) result, ResultNewMsg.class));
				} else {
					listener.loadingOver(null);
				}
			}
		}, params);
	}
}
