/*
 * Loads the full content of a news item: getDetailInfo pairs infos with userDocKeys under "Info"
 * and posts them to info/getDetailInfo with the application context. On success it hands a
 * ResultNewsContent parsed by Gson to the listener. A server answer without "SUC" shows the
 * network-error toast and reports null. Transport failures report null and then show a timeout or
 * network toast chosen by the exception name.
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
import com.caldelio.helper.bean.ResultNewsContent;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class NewsDetailRequest implements ApiParamKeys, MessageFetcher {

    public static NewsDetailRequest instance;

    public static NewsDetailRequest getInstance(){
        if (instance == null){
            synchronized (NewsDetailRequest.class){
                if (instance == null){
                    instance = new NewsDetailRequest();
                }
            }
        }

        return instance;
    }

    /**
     * Uses the same userDocKeys array as CancelFavoriteRequest, so both calls take their infos in
     * the same order.
     */
    public void getDetailInfo(final LoadingOverListener listener, String... infos){
        final Context appContext = SmartHelperApplication.getAppContext();
        String docJsonStr = JsonRequestBuilder.buildRequest(userDocKeys, infos, "Info");
        String detailInfoUrl = AppConfig.getApiBaseUrl()+"info/getDetailInfo";
        HttpSender.postRequest(appContext, detailInfoUrl, docJsonStr, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String info) {
                if(info.contains("SUC")) {
                    // Gson maps the whole body onto ResultNewsContent, and fields missing from the
                    // JSON keep their defaults.
                    ResultNewsContent rnc = new Gson().fromJson(info, ResultNewsContent.class);
                    listener.loadingOver(rnc);
                }else{
                    ToastUtils.showToastResId(appContext, R.string.network_err);
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The listener is notified before the toast: "ConnectTimeoutException" in msg
                // gives the connect-timeout text, "SocketTimeoutException" the socket-timeout
                // text, and anything else the check-network text.
                listener.loadingOver(null);
                if(msg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(appContext, R.string.connect_time_out);
                }else if(msg.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(appContext, R.string.socket_time_out);
                }else{
                    ToastUtils.showToastResId(appContext, R.string.check_network);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }

    @Override
    public void getMessage(Context ctx, LoadingOverListener listener, String... infos) {

    }
}
