/*
 * Fetches the user's favorites list. getMessage builds a request from the userIdKeys key list and
 * the caller's params under the "Info" label, then posts it to info/getFavoriteList. The callback
 * receives the parsed FavoriteList on success or null otherwise. Failures also raise a toast
 * chosen from the error message, shown through the application context rather than the context
 * argument.
 */
package app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultNewsFavList;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 获取收藏列表
 */
public class FavoriteListTask implements ApiParamKeys, MessageFetcher {
    public static FavoriteListTask instance;

    /**
     * Lazily builds the one shared instance, re-checking under the class lock so that concurrent
     * first calls construct only one.
     */
    public static FavoriteListTask getInstance() {
        if (instance == null) {
            synchronized (FavoriteListTask.class) {
                if (instance == null) {
                    instance = new FavoriteListTask();
                }
            }
        }
        return instance;
    }

    /**
     * 获取收藏列表
     */
    @Override
    public void getMessage(Context context, final LoadingOverListener callback,String... params){
        final Context appContext=SmartHelperApplication.getAppContext();
        String json = JsonRequestBuilder.buildRequest(userIdKeys, params,"Info");
        HttpSender.postRequest(appContext,AppConfig.getApiBaseUrl()+"info/getFavoriteList",json,new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String t) {
                if(t.contains("SUC")){
                    // Only bodies containing SUC are parsed with Gson into ResultNewsFavList; the
                    // callback receives its FavoriteList field, not the whole result.
                    ResultNewsFavList form=new Gson().fromJson(t,ResultNewsFavList.class);
                    callback.loadingOver(form.FavoriteList);
                }else {
                    ToastUtils.showToastResId(appContext,R.string.error_tip_net_interface);
                    callback.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The callback fires before the toast, with null as on a non-SUC body. The toast
                // is picked by a substring of msg: a message containing SocketTimeoutException
                // misses the first test and shows the socket-timeout text, and anything else falls
                // to the generic link-error text.
                callback.loadingOver(null);
                if(msg.contains("ConnectTimeoutException")){
                    ToastUtils.showToastResId(appContext,R.string.error_tip_connecttimeout);
                }else if (msg.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(appContext,R.string.error_tip_sockettimeout);
                }else {
                    ToastUtils.showToastResId(appContext,R.string.error_tip_net_link_error);
                }
            }
        });
    }
}
