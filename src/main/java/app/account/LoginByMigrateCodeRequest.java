/*
 * Logs in with a migrate code. The body from migrateKeys is posted to loginByMigrateCode. A
 * successful reply is parsed, saved through PlayerStore and through LastAccountStore with the
 * "qr_migration" source, followed by a UserSession connect and a jump to the home screen. Errors
 * and failures pass the raw text to the listener, while a completed login reports null.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.login.LastAccountStore;
import com.caldelio.Smarthelper.login.bean.ResultLoginBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.utils.UnitUtils;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.home.HomeTabActivity;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;
import app.im.UserSession;

/**
 * 迁入码登录
 */

public class LoginByMigrateCodeRequest implements MessageFetcher, ApiParamKeys {
	private final String tag = LoginByMigrateCodeRequest.class.getSimpleName();

	@Override
	public synchronized void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
		String body = JsonRequestBuilder.buildRequest(ApiParamKeys.migrateKeys, params, "User");
		String url = AppConfig.getApiBaseUrl() + "viper/loginByMigrateCode";
		HttpSender.postRequest(context, url, body, new HttpCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(String msg) {
				if(msg.contains("SUC")) {
					ResultLoginBean rLogin = new Gson().fromJson(msg, ResultLoginBean.class);
					// No mobile number or password from params is copied onto the user. The saved
					// record is what the server returned plus the NFC name list.
					Player user = rLogin.User;
					user.NfcNamelist = rLogin.NfcNameList;
					PlayerStore.save(context, user);
					LoginSession.clearSession();
					LastAccountStore.save(context, user, "qr_migration");

					if(rLogin.User.UnitOfDistance == 2) {
						UnitUtils.setUnitCache("米");
					}

					try {
						UserSession.getInstance().connect(context,user.RongToken);
					} catch (Exception e) {
						Logger.errorLong(tag,"connect rong comes error --->"+e);
					}

					// Routing ignores loginFromType. When sendLoginCheckMessage returns false, the
					// context is cast and finished after HomeTabActivity starts, so it must be an
					// Activity.
					if(HomeA.sendLoginCheckMessage()) {
						// nothing more to do here
					} else {
						// otherwise open the home screen
						context.startActivity(new Intent(context, HomeTabActivity.class));
						((Activity)context).finish();
					}
					listener.loadingOver(null);
				} else {
					listener.loadingOver(msg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.loadingOver(msg);
			}
		});

	}
}
