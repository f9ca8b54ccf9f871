/*
 * Handles password login. Before sending, it consumes two one-shot values from LoginSession: the
 * pending flag and the recent-token validity. A successful reply is parsed and saved with the
 * mobile number and password from params, and UserSession is connected. The code then either parks
 * the multi-account list in LoginSession and stops, or routes onward via routeAfterLogin. The
 * listener receives null after any handled success and the raw text otherwise.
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
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.login.bean.ResultLoginBean;
import com.caldelio.Smarthelper.welcome.InitGuideActivity;
import com.caldelio.Smarthelper.welcome.WelcomeA;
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

public class LoginRequest implements MessageFetcher, ApiParamKeys {
	
	private final String tag = LoginRequest.class.getSimpleName();

    /**
     * Routes by LoginMA.loginFromType. For cases 202 and 203 the context is cast without a check,
     * so it must be an Activity.
     */
    public static void routeAfterLogin(Context context) {
        // Case 202 opens HomeTabActivity only when sendLoginCheckMessage returns false. Case 203
        // always finishes the context. Every other value hands off to LoginMA.sendLoginResult.
        switch (LoginMA.loginFromType) {
            case 202:
                if (HomeA.sendLoginCheckMessage()) {
                    // nothing more to do here
                } else {
                    // otherwise open the home screen, unless a guide screen is showing
                    Activity activity = (Activity) context;
                    // While a guide screen or the splash (whose own callback opens the home) is
                    // the context, nothing is opened or finished.
                    if (activity instanceof WelcomeGuideA || activity instanceof InitGuideActivity || activity instanceof WelcomeA) {
                        return;
                    }
                    activity.startActivity(new Intent(activity, HomeTabActivity.class));
                    activity.finish();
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
    }

    @Override
    public synchronized  void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
    	
    	// Both values are read and cleared when the request is built, not when the reply arrives.
    	// A second call made before the reply therefore sees them already consumed.
    	final boolean isPending = LoginSession.takePendingFlag();
    	final boolean isMobile = LoginSession.consumeTokenValidity();
    	String body = JsonRequestBuilder.buildRequest(ApiParamKeys.loginKeys, params, "User");
        String url = AppConfig.getApiBaseUrl() + "viper/login";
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
            		Player user = rLogin.User;
            		// params[1] and params[2] are stored as the mobile number and password, so
            		// params must hold at least three values.
            		user.Mobile = params[1];
            		user.Password = params[2];
            		user.NfcNamelist = rLogin.NfcNameList;
            		PlayerStore.save(context, user);
            		
            		if(rLogin.User.UnitOfDistance == 2) {
                		UnitUtils.setUnitCache("米");
                	}
            		
            		try {
						UserSession.getInstance().connect(context,user.RongToken);
            		} catch (Exception e) {
            			Logger.errorLong(tag,"connect rong comes error --->"+e);
            		}
            		
            		// checkUserId returns true only when a stored id equals user.Id and is under
            		// five minutes old, and it then clears that id. isWX is therefore true for any
            		// other login, including one with no id stored.
            		boolean isWX = !LoginSession.checkUserId(user.Id);
                    boolean isMMListEmpty = (rLogin.MobileAccounts == null || rLogin.MobileAccounts.size() <= 1);
                    // For example, no matching stored id, no token set in the last ten minutes and
                    // three MobileAccounts gives true. The same case with a single account gives
                    // false.
                    boolean isShowMMDlg = isWX && !isMobile && !isMMListEmpty;
                    // With the pending flag set, the list is parked in LoginSession with params[1]
                    // as the account and routing is skipped. Without the flag, resetSession
                    // discards the list and routing continues.
                    if (isShowMMDlg && isPending) {
                    	// keep the mobile accounts and stop here
                    	LoginSession.setAccounts(params[1], user.BindMobile, rLogin.MobileAccounts);
                    	listener.loadingOver(null);
                        return;
                    } else if (isShowMMDlg) {
						LoginSession.resetSession();
                    }
                    routeAfterLogin(context);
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
