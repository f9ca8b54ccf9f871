/*
 * Handles union login. A fourth param marks the call as the "WX" flow: it is stripped before the
 * body is built, and it makes the listener receive the Player object instead of the app routing
 * itself. In both flows the reply is saved through PlayerStore, the multi-account list is kept or
 * cleared in LoginSession, and UserSession is connected. A user with Flag 1 and no mobile number
 * is then sent to the bind-phone screen if the context is a live Activity.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.login.BindPhoneActivity;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.login.bean.ResultLoginBean;
import com.caldelio.Smarthelper.welcome.WelcomeA;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.config.ActivityStack;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.home.HomeTabActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;
import app.im.UserSession;

public class WxLoginRequest implements MessageFetcher, ApiParamKeys {
	
	private final String tag = WxLoginRequest.class.getSimpleName();

    @Override
    public synchronized  void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
    	
    	final String[] param;
    	// Only the first three values reach the body. For example ("u", "a", "b", "WX") posts
    	// ("u", "a", "b") and sets isWX.
    	if (params.length == 4) {
    		param = Arrays.copyOf(params, 3);
    	} else {
    		param = params;
    	}
    	final boolean isWX = params.length == 4 && "WX".equals(params[3]);
    	// The token validity is read and cleared up front, so it counts only for this request.
    	final boolean isMobile = LoginSession.consumeTokenValidity();
    	String body = JsonRequestBuilder.buildRequest(ApiParamKeys.unionLoginKeys, param, "User");
        String url = AppConfig.getApiBaseUrl() + "viper/wxLogin";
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
            		user.UnionId = params[0];
            		user.NfcNamelist = rLogin.NfcNameList;
            		PlayerStore.save(context, user);
					List<Map<String,Object>> accounts = rLogin.MobileAccounts;
					// The short-circuit order matters. checkUserId, which clears the stored id
					// when it matches, runs only when there are at least two accounts. The list is
					// kept only for a "WX" call with no fresh matching id and no recent token.
					if (accounts == null || accounts.size() <= 1 || LoginSession.checkUserId(user.Id) || !isWX || isMobile) {
						LoginSession.clearSession();
					} else {
						// The account is stored as null here, while only the bind mobile and the
						// list are kept.
						LoginSession.setAccounts(null, user.BindMobile, rLogin.MobileAccounts);
					}
            		try {
						UserSession.getInstance().connect(context,user.RongToken);
            		} catch (Exception e) {
            			Logger.errorLong(tag,"connect rong comes error --->"+e);
            		}
                     
            		String key = "WX";
            		if((params.length == 4) && params[3].equals(key)) {
            			// In the "WX" flow the caller gets the parsed Player and does its own
            			// routing; no activity is started or finished here.
            			listener.loadingOver(user);
            		} else {
            			switch (LoginMA.loginFromType) {
                		case 202:
                				if(HomeA.sendLoginCheckMessage()) {
                					// nothing more to do here
                				} else if (context instanceof WelcomeA) {
                					// the splash's own callback opens the home
                				} else {
                					// otherwise open the home screen
                					context.startActivity(new Intent(context, HomeTabActivity.class));
                					// When the context is not an Activity, the LoginMA screen is
                					// closed through ActivityStack instead.
                					if (context instanceof Activity) {
                						((Activity)context).finish();
                					} else {
                						ActivityStack.getInstance().finishActivity(LoginMA.class);
                					}
                				}
                				break;
                			case 203:
                				HomeA.sendLoginCheckMessage();
                				if (context instanceof Activity) {
                					((Activity) context).finish();
                				} else {
                					ActivityStack.getInstance().finishActivity(LoginMA.class);
                				}
                				break;
                			default:
								LoginMA.sendLoginResult();
			                    break;
            			}
			            listener.loadingOver(null);
            		}
            		
            		// Routing runs first. In case 202 or 203 the finished Activity reports
            		// isFinishing, so the bind screen is skipped. The "WX" flow never finishes the
            		// context, so the bind screen opens there.
            		if(  user.Flag== 1 && TextUtils.isEmpty(user.BindMobile) && TextUtils.isEmpty(user.Mobile)){
						if(context instanceof Activity){
							if(!((Activity) context).isFinishing()) {
						    	 context.startActivity(new Intent(context, BindPhoneActivity.class).putExtra("source","new_user"));
						     }
						}
             		}
					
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
