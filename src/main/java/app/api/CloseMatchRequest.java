/*
 * Closes a match: getMessage pairs infos with playerMatchQueryKeys under "Match" and posts them to
 * viper/closeMatch using the application context, ignoring ctx. The listener receives "SUC" when
 * the body contains it and null on every other path. "ERR.21" is the only server code that
 * produces a toast. Transport failures pick a timeout or network toast from the exception name in
 * msg.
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

public class CloseMatchRequest implements ApiParamKeys, MessageFetcher {

    public static CloseMatchRequest instance;

    public static CloseMatchRequest getInstance(){
        if (instance == null){
            synchronized (CloseMatchRequest.class){
                if (instance == null){
                    instance = new CloseMatchRequest();
                }
            }
        }

        return instance;
    }

    @Override
    public void getMessage(Context ctx, final LoadingOverListener listener, String... infos) {
        final Context appContext = SmartHelperApplication.getAppContext();
        String closeInfo = JsonRequestBuilder.buildRequest(playerMatchQueryKeys, infos, "Match");
        String url = AppConfig.getApiBaseUrl()+"viper/closeMatch";
        HttpSender.postRequest(appContext, url, closeInfo, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String info) {
                // The "ERR.22" branch and the final else both report null with no toast, so they
                // behave the same; only "ERR.21" shows the teamisExist text.
                if(info.contains("SUC")) {
                    listener.loadingOver("SUC");
                }else if(info.contains("ERR.21")) {
                    ToastUtils.showToastResId(appContext, R.string.teamisExist);
                    listener.loadingOver(null);
                }else if(info.contains("ERR.22")) {
                    listener.loadingOver(null);
                }else{
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The listener is notified first, then the toast is chosen by substring:
                // "ConnectTimeoutException" gives the connect-timeout text,
                // "SocketTimeoutException" the socket-timeout text, and anything else the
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
