package request;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.login.bean.ResultLoginBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.account.PlayerStore;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

/**
 * Posts the player's fields named by keys (one of ApiParamKeys' *UpdateKeys, or idKeys to reload
 * the player) and hands the updated Player, saved in PlayerStore, to the listener; null on failure.
 */
public class DataRequester {

	public void request(final Context context, final LoadingOverListener listener, String[] keys, String... values) {
		String body = JsonRequestBuilder.buildRequest(keys, values, "User");
		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "viper/updateUser", body, new HttpCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(String msg) {
				Player player = null;
				if (msg.contains("SUC")) {
					player = new Gson().fromJson(msg, ResultLoginBean.class).User;
					Player stored = PlayerStore.load(context);
					if (stored != null) {
						player.Mobile = stored.Mobile;
						player.Password = stored.Password;
					}
					PlayerStore.save(context, player);
				}
				listener.loadingOver(player);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				listener.loadingOver(null);
			}
		});
	}
}
