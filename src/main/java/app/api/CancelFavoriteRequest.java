/*
 * Removes a favourite by pairing the given strings with userDocKeys under the "Info" root and
 * posting them to info/cancelFavorite. The listener receives "SUC" or null. It uses the
 * application context rather than one passed in, so no Activity is needed to call it. No toast is
 * shown on any path, so the caller decides what the user sees. The request is sent through
 * cancelFavorite, not through the MessageFetcher getMessage entry point.
 */
package app.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class CancelFavoriteRequest implements ApiParamKeys, MessageFetcher {

    public static CancelFavoriteRequest instance;

    public static CancelFavoriteRequest getInstance(){
        if (instance == null){
            synchronized (CancelFavoriteRequest.class){
                if (instance == null){
                    instance = new CancelFavoriteRequest();
                }
            }
        }

        return instance;
    }

    /**
     * buildRequest matches infos to userDocKeys by position, so the values must be passed in that
     * key array's order.
     */
    public void cancelFavorite(final LoadingOverListener listener, String... infos){
        final Context appContext = SmartHelperApplication.getAppContext();
        String cancelFavorite = JsonRequestBuilder.buildRequest(userDocKeys, infos, "Info");
        String url = AppConfig.getApiBaseUrl()+"info/cancelFavorite";
        HttpSender.postRequest(appContext, url, cancelFavorite, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String info) {
                // A body without "SUC", including any server error code, reports null exactly like
                // a transport failure, so callers cannot tell the two apart.
                if(info.contains("SUC")){
                    listener.loadingOver("SUC");
                }else{
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.loadingOver(null);
            }
        });
    }

    @Override
    public void getMessage(Context ctx, LoadingOverListener listener, String... infos) {

    }
}
