/*
 * Builds a request from the args with userSimpleKeys under "User" and posts it to
 * common/getBindCode. The listener receives the Code field of the parsed reply. A network failure
 * or a reply without "SUC" gives the listener null instead.
 */
package app.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.mine.bean.ResultBindCodeBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * desc: 获取手表绑定码：参数 UserId，监听器得到绑定码（失败为null）
 */
public class BindCodeFetcher implements MessageFetcher, ApiParamKeys {
	@Override
	public void getMessage(final Context context, final LoadingOverListener listener, final String... args) {
		String request = JsonRequestBuilder.buildRequest(userSimpleKeys, args, "User");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "common/getBindCode", request, new HttpCallback() {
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
				// A reply containing "SUC" anywhere is parsed as ResultBindCodeBean. Otherwise the
				// listener gets null, the same value a failure gives, so callers cannot tell the
				// two apart.
				listener.loadingOver(result.contains("SUC") ? new Gson().fromJson(result, ResultBindCodeBean.class).Code : null);
			}
		});
	}
}
