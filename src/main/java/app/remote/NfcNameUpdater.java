/*
 * Posts nfcBindKeys arguments to set an NFC name. When the reply contains "SUC", it parses the
 * returned NFC name list, stores it on the saved player, and passes the same list to the listener.
 * Every other outcome passes back null.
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
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.mine.bean.NfcNameBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

/**
 * desc: 绑定nfc设备昵称
 */
public class NfcNameUpdater implements MessageFetcher, ApiParamKeys {
	@Override
	public void getMessage(final Context context,final LoadingOverListener listener,final String... args) {
		String request = JsonRequestBuilder.buildRequest(nfcBindKeys, args, "User");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "nfc/setNfcName", request, new HttpCallback() {
 
			@Override
			public void onFailure(HttpException e, String msg) {
				// A transport failure delivers null with no toast, and the stored player is left
				// as it was.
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
				// Any reply without "SUC" yields null and leaves the stored player unchanged.
				if (result.contains("SUC")) {
					Player player = PlayerStore.load(context);
					NfcNameBean bean = new Gson().fromJson(result, NfcNameBean.class);
					// The stored list is replaced outright by the server's list, not merged, so
					// names missing from the reply are dropped.
					player.NfcNamelist = bean.NfcNameList;
					PlayerStore.save(context, player);
					listener.loadingOver(bean.NfcNameList);
				} else {
					listener.loadingOver(null);
				}
			}

		});
	}
}
