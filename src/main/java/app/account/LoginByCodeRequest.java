/*
 * Logs in with a mobile number and SMS code. Candidate-account replies, server errors and
 * transport failures are handed back raw. A plain success is parsed into ResultLoginBean, stored
 * through PlayerStore and LastAccountStore, connected to UserSession and routed by
 * LoginMA.loginFromType. After routing the listener receives null, so null means the login was
 * completed here and any string means the caller must act on it.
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
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.login.bean.ResultLoginBean;
import com.caldelio.Smarthelper.welcome.InitGuideActivity;
import com.caldelio.Smarthelper.welcome.WelcomeGuideA;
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
 * 验证码登录
 */

public class LoginByCodeRequest implements MessageFetcher, ApiParamKeys {
	private final String tag = LoginByCodeRequest.class.getSimpleName();

	@Override
	public synchronized void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
		String body = JsonRequestBuilder.buildRequest(ApiParamKeys.mobileCodeVerifyKeys, params, "User");
		String url = AppConfig.getApiBaseUrl() + "viper/loginByCode";
		HttpSender.postRequest(context, url, body, new HttpCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(String msg) {
				// Order matters here because "SUC.02" also contains "SUC", so the candidate check
				// must come first. A SUC.02 reply without "Candidates" falls through and is
				// treated as a normal login.
				if(msg.contains("SUC.02") && msg.contains("Candidates")) {
					listener.loadingOver(msg);
				} else if(msg.contains("SUC")) {
					ResultLoginBean rLogin = new Gson().fromJson(msg, ResultLoginBean.class);
					Player user = rLogin.User;
					// params[1] is stored as the mobile number, so params needs at least two
					// entries. params[2] is copied into Password only when the server sets
					// PwdFromCode to 1.
					user.Mobile = params[1];
					if(user.PwdFromCode == 1) {
						user.Password = params[2];
					}
					user.NfcNamelist = rLogin.NfcNameList;
					PlayerStore.save(context, user);
					// Clears any cached multi-account state and stored user before this account is
					// recorded as the last one used.
					LoginSession.clearSession();
					LastAccountStore.save(context, user, "sms_code");

					if(rLogin.User.UnitOfDistance == 2) {
						UnitUtils.setUnitCache("米");
					}

					// A connection error is only logged, so the routing below still runs when the
					// messaging connect throws.
					try {
						UserSession.getInstance().connect(context,user.RongToken);
					} catch (Exception e) {
						Logger.errorLong(tag,"connect rong comes error --->"+e);
					}

					// Cases 202 and 203 cast the context, so it must be an Activity there. In case
					// 202 a WelcomeGuideA or InitGuideActivity context is left open and nothing is
					// started.
					switch (LoginMA.loginFromType) {
                        case 202:
                            if (HomeA.sendLoginCheckMessage()) {
                                // nothing more to do here
                            } else {
                                // otherwise open the home screen, unless a guide screen is showing
                                Activity activity = (Activity) context;
                                if (!(activity instanceof WelcomeGuideA) && !(activity instanceof InitGuideActivity)) {
                                    context.startActivity(new Intent(context, HomeTabActivity.class));
                                    ((Activity) context).finish();
                                }
                            }
                            break;
                        case 203:
                            HomeA.sendLoginCheckMessage();
                            ((Activity) context).finish();
                            break;
                        default:
                            LoginMA.sendLoginResult();
                            break;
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
