/*
 * Changes a player's status within a match: getMessage pairs infos with matchUserStatusKeys under
 * the "Match" root and posts them to group/changeMatchStatus. The ctx argument is not used; the
 * application context carries both the request and the toasts. The listener receives "SUC" on
 * success and null otherwise. Two server error codes each map to a specific toast resource, and so
 * do three kinds of transport failure.
 */
package app.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class ChangeMatchStatusRequest implements ApiParamKeys, MessageFetcher {

    public static ChangeMatchStatusRequest instance;

    /**
     * Double-checked locking: the first check avoids the lock on later calls, and the second,
     * inside the lock, keeps concurrent first callers from creating two instances.
     */
    public static ChangeMatchStatusRequest getInstance(){
        if (instance == null) {
            synchronized (ChangeMatchStatusRequest.class) {
                if (instance == null) {
                    instance = new ChangeMatchStatusRequest();
                }
            }
        }

        return instance;
    }

    @Override
    public void getMessage(Context ctx, final LoadingOverListener listener, String... infos) {
        final Context appContext = SmartHelperApplication.getAppContext();
        final String changeInfo = JsonRequestBuilder.buildRequest(matchUserStatusKeys, infos, "Match");
        String url = AppConfig.getApiBaseUrl()+"group/changeMatchStatus";
        HttpSender.postRequest(appContext, url, changeInfo, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String info) {
                // Matching is substring-based and ordered: "SUC" wins over any code, then "ERR.24"
                // maps to the userisNotExist text and "ERR.23" to the matchisNotExist text. These
                // code meanings belong to this endpoint; any other body reports null with no
                // toast.
                if(info.contains("SUC")) {
                    listener.loadingOver("SUC");
                }else if(info.contains("ERR.24")) {
                    ToastUtils.showToastResId(appContext, R.string.userisNotExist);
                    listener.loadingOver(null);
                }else if(info.contains("ERR.23")){
                    ToastUtils.showToastResId(appContext, R.string.matchisNotExist);
                    listener.loadingOver(null);
                }else{
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The listener is notified before the toast. Timeouts are told apart by the
                // exception class name appearing in msg; anything unmatched falls through to the
                // network-check text.
                listener.loadingOver(null);
                if(msg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(appContext, R.string.connect_time_out);
                } else if(msg.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(appContext, R.string.socket_time_out);
                }else{
                    ToastUtils.showToastResId(appContext, R.string.check_network);
                }
            }
        });
    }
}
