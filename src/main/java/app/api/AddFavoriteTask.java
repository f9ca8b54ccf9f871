/*
 * Sends an add-to-favorites request and reports the outcome through a LoadingOverListener.
 * addFavorite pairs the caller's string params with the docReplyKeys key list under the "Info"
 * label. It posts the JSON to info/addFavorite on the configured API base URL and maps the reply
 * to "SUC" or null; the shared instance comes from getInstance.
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

/**
 * 添加收藏
 */
public class AddFavoriteTask implements ApiParamKeys, MessageFetcher {
    public static AddFavoriteTask instance;

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops a
     * thread that waited on the lock from building another object.
     */
    public static AddFavoriteTask getInstance() {
        if (instance == null) {
            synchronized (AddFavoriteTask.class) {
                if (instance == null) {
                    instance = new AddFavoriteTask();
                }
            }
        }
        return instance;
    }

    /**
     * 添加收藏
     */
    public void addFavorite(final LoadingOverListener listener, String... params){
        final Context context = SmartHelperApplication.getAppContext();
        String json = JsonRequestBuilder.buildRequest(docReplyKeys, params,"Info");
        HttpSender.postRequest(context,AppConfig.getApiBaseUrl()+"info/addFavorite",json,new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String t) {
                // This is a substring test: any body containing SUC counts as success. Every other
                // body, like a network failure below, gives the listener null, so callers only
                // need to test for "SUC".
                if(t.contains("SUC")){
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
    public void getMessage(Context context, LoadingOverListener callback, String... params) {

    }
}
