/*
 * Posts the caller's arguments with userSimpleKeys to the club-set list endpoint and reports the
 * outcome through the listener. If the reply contains "SUC", it caches the raw JSON, copies the
 * NFC name list onto the stored player and passes back the parsed club-set list. Any other reply,
 * and any transport failure, passes back null.
 */
package app.remote;

import android.content.Context;

import app.account.PlayerStore;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.mine.bean.ResultClubSizeList;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;

/**
 * desc: 获取所有的球杆配置列表
 */
public class ClubSetListFetcher implements MessageFetcher , ApiParamKeys{ 
	@Override
	public void getMessage(final Context context,final LoadingOverListener listener,final String... args) {
		String request = JsonRequestBuilder.buildRequest(userSimpleKeys, args, "User");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "nfc/getClubsSetList", request, new HttpCallback() {
			 
			@Override
			public void onFailure(HttpException e, String msg) {
				// Null goes to the listener before any toast is shown, so the caller can end its
				// loading state whichever message appears.
				listener.loadingOver(null);
				// The toast is chosen by matching the failure text: a connect timeout first, then
				// a socket timeout, else a generic request failure.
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
				if (result.contains("SUC")) {
					VooCache cache = VooCache.get(context);
					Player player = PlayerStore.load(context);
					// The cache key carries the first argument as a suffix, so each distinct first
					// argument keeps its own copy. The raw reply is stored before parsing.
					cache.put("CLUB_SET_LIST" + args[0], result);// 先更新json格式到缓存
					ResultClubSizeList resultlist = new Gson().fromJson(result, ResultClubSizeList.class);
					// The player is loaded, given the NFC names from this reply, and saved again,
					// so these names overwrite the stored ones.
					player.NfcNamelist = resultlist.NfcNameList;
					PlayerStore.save(context, player);// 保存更新后的NfcName
					listener.loadingOver(resultlist.ClubsSetList);
				} else {
					listener.loadingOver(null);
				}
			}
		});
	}

}
