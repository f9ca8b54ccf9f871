/*
 * Cancels a remark by pairing infos with docRemarkKeys under the "Info" root and posting them to
 * info/cancelRemark, using the application context. The listener can receive three distinct
 * values. It gets "SUC" when the body contains it. It gets null, after a network-error toast, when
 * the server answers without "SUC". It gets the string "err" when the request fails in transport.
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

public class CancelRemarkRequest implements ApiParamKeys, MessageFetcher {

    public static CancelRemarkRequest instance;

    public static CancelRemarkRequest getInstance(){
        if (instance == null){
            synchronized (CancelRemarkRequest.class){
                if (instance == null){
                    instance = new CancelRemarkRequest();
                }
            }
        }

        return instance;
    }

    /**
     * infos are order-sensitive, because buildRequest pairs each one with the key at the same
     * position in docRemarkKeys.
     */
    public void cancelRemark(final LoadingOverListener listener, String... infos){
        final Context appContext = SmartHelperApplication.getAppContext();
        String cancelRemark = JsonRequestBuilder.buildRequest(docRemarkKeys, infos, "Info");
        String url = AppConfig.getApiBaseUrl()+"info/cancelRemark";
        HttpSender.postRequest(appContext, url, cancelRemark, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String info) {
                if(info.contains("SUC")) {
                    listener.loadingOver("SUC");
                }else{
                    // appContext is final so the anonymous callback can still toast with it after
                    // cancelRemark has returned.
                    ToastUtils.showToastResId(appContext, R.string.network_err);
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure yields "err" rather than null and shows no toast, so a
                // listener must check for "err" as well as null to detect failure here.
                listener.loadingOver("err");
            }
        });
    }

    @Override
    public void getMessage(Context ctx, LoadingOverListener listener, String... infos) {

    }
}
