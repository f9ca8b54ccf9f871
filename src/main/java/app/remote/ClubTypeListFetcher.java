/*
 * Fetches the club list for the caller's arguments with userSimpleKeys. On success it caches the
 * raw reply and hands the parsed ClubsList to the listener. On failure it hands over null and
 * shows a toast that names the kind of failure.
 */
package app.remote;

import android.content.Context;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.mine.bean.ResultClubTypeList;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;

/**
 * desc: 获取球杆列表
 */
public class ClubTypeListFetcher implements MessageFetcher , ApiParamKeys{ 
	@Override
	public void getMessage(final Context context,final LoadingOverListener listener,final String... args) {
		String request = JsonRequestBuilder.buildRequest(userSimpleKeys, args, "User");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "nfc/getClubsList", request, new HttpCallback() {
			 
			@Override
			public void onFailure(HttpException e, String msg) {
				// Null is delivered first, then the toast is picked by matching the message text:
				// ConnectTimeoutException, then SocketTimeoutException, else a generic failure.
				listener.loadingOver(null);
				if (msg.contains("ConnectTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.connection_error_text);
				} else if (msg.contains("SocketTimeoutException")) {
					ToastUtils.showToastResId(context, R.string.service_connection_error_text);
				} else {
					ToastUtils.showToastResId(context, R.string.request_failed_text);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				// Unlike the club-set fetch, this success path leaves the stored player untouched.
				if (result.contains("SUC")) {
					VooCache cache = VooCache.get(context);
					// This cache key has a different prefix from the club-set one, with the first
					// argument as its suffix. It is written before parsing, so the cached copy is
					// the unmodified reply.
					cache.put("CLUB_LIST_CACHE" + args[0], result);// 先更新json格式到缓存
					ResultClubTypeList list = new Gson().fromJson(result, ResultClubTypeList.class);
					listener.loadingOver(list.ClubsList);
				} else {
					listener.loadingOver(null);
				}
			}
		});
	}

}
