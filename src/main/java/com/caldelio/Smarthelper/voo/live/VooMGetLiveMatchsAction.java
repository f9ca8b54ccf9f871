/*
 * Posts a user request to the getLiveMatchs endpoint and hands the outcome to the
 * LoadingOverListener: the raw body when it contains "SUC", the string "ERR.21" when it contains
 * that code, and null otherwise. Network failures report null and show a toast only for connect or
 * socket timeouts.
 */
package com.caldelio.Smarthelper.voo.live;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class VooMGetLiveMatchsAction implements MessageFetcher,ApiParamKeys {
    private static final String TAG=VooMGetLiveMatchsAction.class.getSimpleName();
    public static String getTag() {
        return TAG;
    }
    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener loadListener, String... parmas) {
        // Body is built from userFeedKeys and the passed values with "User" as the last argument,
        // where the match info action passes matchOnlyKeys and "Data".
        String param= JsonRequestBuilder.buildRequest(ApiParamKeys.userFeedKeys, parmas,"User");
        String url= AppConfig.getApiBaseUrl()+"vooMatchLive/getLiveMatchs";
        HttpSender.postRequest(context, url, param, new HttpCallback() {
            @Override
            public void onFailure(HttpException error, String message) {
                // Failures other than the two timeouts give only the null result with no toast;
                // message must not be null because it is searched with contains.
                loadListener.loadingOver(null);
                if (message.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.connect_timeout_exception);
                }else if(message.contains("SocketTimeoutException")){
                    ToastUtils.showToastResId(context, R.string.request_timeout_exception);
                }
            }
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(String result) {
                Logger.errorLong(TAG,"onSuccess:"+result);
                // Substring checks in order: a body containing both markers is treated as success
                // and passed on whole.
                if (result.contains("SUC")){
                    loadListener.loadingOver(result);
                }else if (result.contains("ERR.21")){
                    loadListener.loadingOver("ERR.21");
                }else {

                    loadListener.loadingOver(null);
                }
            }
        });
    }

}
