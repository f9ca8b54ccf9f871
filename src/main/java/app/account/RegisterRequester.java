/*
 * Registers a new account and, on success, turns the server's user record into the locally stored
 * Player, then opens the chat session and moves on from the login flow. The caller's params fill
 * the request and also supply values kept locally: index 1 is saved as the mobile number, index 2
 * as the password and index 5 as the fallback course id. Event codes "2001.06" and "2001.07" are
 * logged for success and failure. Where the screen goes after success depends on
 * LoginMA.resultCode, and the context must be an Activity on the 202 and 203 paths because it is
 * cast to finish it.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.login.bean.ResultRegisterBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.home.HomeTabActivity;

import java.util.ArrayList;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;
import app.im.UserSession;
import app.util.ActionRegistry;

/**
 * 注册事件
 */
public class RegisterRequester implements MessageFetcher, ApiParamKeys {

	/**
	 * Tag for the log line written when the chat connection fails.
	 */
	public final String TAG = RegisterRequester.class.getSimpleName();
	@Override
	public synchronized void getMessage(final Context context,
			final LoadingOverListener listener, final String... params) {
		// Params are paired by position with registerKeys; indexes 1, 2 and 5 are read again
		// below, so the array must hold at least six entries.
		String json = JsonRequestBuilder.buildRequest(registerKeys, params,
				"User");

		HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "viper/register", json,
				new HttpCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String object) {
						listener.loadingOver(null);
						// Any reply containing "SUC" counts as success; the reply is then expected
						// to carry a User object, whose fields are read without a null check.
						if (object.contains("SUC")) {
							Gson gson = new Gson();
							ActionRegistry.getEventLogAction().getMessage(context,
									null, "2001.06");

							ResultRegisterBean resultLoginBean = gson.fromJson(
									object, ResultRegisterBean.class);
							// An existing stored player is updated in place so fields the server
							// does not return keep their saved values; otherwise a fresh Player is
							// filled.
							Player newPlayer = PlayerStore.load(context);
							if (newPlayer == null) {
								newPlayer = new Player();
							}

							newPlayer.Mobile = params[1];
							newPlayer.Password = params[2];

							newPlayer.Id = resultLoginBean.User.Id;
							newPlayer.BizId = resultLoginBean.User.BizId;
							newPlayer.IsBiz = resultLoginBean.User.IsBiz;
							newPlayer.VooNo = resultLoginBean.User.VooNo;
							newPlayer.RongToken = resultLoginBean.User.RongToken;
							newPlayer.Name = resultLoginBean.User.Name;
							newPlayer.Icon = resultLoginBean.User.Icon;
							newPlayer.Gender = resultLoginBean.User.Gender;
							newPlayer.GolfAge = resultLoginBean.User.GolfAge;
							newPlayer.Sign = resultLoginBean.User.Sign;
							newPlayer.CourseNo = resultLoginBean.User.CourseNo;
							newPlayer.Email = resultLoginBean.User.Email;

							// The server sends the distance unit as text; if it is not a valid
							// integer the exception is swallowed and the earlier value stays.
							if (resultLoginBean.User.UnitOfDistance != null) {
								try {
									newPlayer.UnitOfDistance = Integer
											.parseInt(resultLoginBean.User.UnitOfDistance);
								} catch (Exception e) {
								}
							}

							// 服务器未返回球场时使用注册时填写的球场
							if (resultLoginBean.User.CourseId != null
									&& !resultLoginBean.User.CourseId.isEmpty()) {
								// A missing or empty CourseId falls back to the course the user
								// chose in the form, params[5].
								newPlayer.CourseId = resultLoginBean.User.CourseId;
							} else {
								newPlayer.CourseId = params[5];

							}

							if (resultLoginBean.User.CourseName != null) {
								newPlayer.CourseName = resultLoginBean.User.CourseName;
							}

							if (resultLoginBean.User.CourseDesc != null) {
								newPlayer.CourseDesc = resultLoginBean.User.CourseDesc;
							}
							// The NFC list is reset to empty for the newly registered account
							// before the player is saved.
							newPlayer.NfcNamelist = new ArrayList<>();
							PlayerStore.save(context, newPlayer);
							// A failure to connect the chat session is only logged, so
							// registration still completes and navigation below still runs.
							try {
								UserSession.getInstance().connect(
										context, newPlayer.RongToken);
							} catch (Exception e) {
								Logger.errorLong(TAG, "rong connect comes error --->" + e);
							}

							// With code 202, the home tab screen is opened and this Activity
							// finished only when sendLoginCheckMessage returns false; with 203 the
							// message is sent and the Activity finished; otherwise LoginMA reports
							// the login result.
							if (LoginMA.resultCode == 202) {
								if (!HomeA.sendLoginCheckMessage()) {
									context.startActivity(new Intent(context,
											HomeTabActivity.class));
									((Activity) context).finish();
								}
							} else if (LoginMA.resultCode == 203) {
								HomeA.sendLoginCheckMessage();
								((Activity) context).finish();
							} else {
								LoginMA.sendLoginResult();
							}
						} else {
							ActionRegistry.getEventLogAction().getMessage(context,
									null, "2001.07");
							// "ERR.21" shows the code validation error; every other error reply
							// shows the already-registered message.
							if (object.contains("ERR.21")) {
								ToastUtils.showToastResId(context,
										R.string.account_code_validation_error);
							} else {
								ToastUtils.showToastResId(context,
										R.string.logined_regist);
							}
						}

					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// Transport failures are logged with the same failure event code as
						// rejected registrations.
						ActionRegistry.getEventLogAction().getMessage(context,
								null, "2001.07");
						listener.loadingOver(null);
						if (msg.contains("ConnectTimeoutException")) {
							ToastUtils.showToastResId(context,
									R.string.network_connect_timeout);
						} else if (msg.contains("SocketTimeoutException")) {
							ToastUtils.showToastResId(context,
									R.string.upload_timeout);
						} else {
							ToastUtils.showToastResId(context,
									R.string.login_text_send_message_failed);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}

}
