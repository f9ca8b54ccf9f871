/*
 * Posts a comment on an info item. sendRemark pairs the caller's params with the docRemarkKeys key
 * list under the "Info" label, posts the JSON to info/remarkInfo, and reports through the
 * listener. The shared instance comes from getInstance.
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

/**
 * 信息发表评论
 */
public class RemarkTask implements ApiParamKeys, MessageFetcher {
    public static RemarkTask instance;

    /**
     * Creates the single shared instance on first call, re-checking inside the class lock so that
     * two racing callers do not each construct one.
     */
    public static RemarkTask getInstance() {
        if (instance == null) {
            synchronized (RemarkTask.class) {
                if (instance == null) {
                    instance = new RemarkTask();
                }
            }
        }
        return instance;
    }

    /**
     * 添加回复
     */
    public void sendRemark(final LoadingOverListener listener, String... params){
        final Context context = SmartHelperApplication.getAppContext();
        String json = JsonRequestBuilder.buildRequest(docRemarkKeys, params,"Info");
        HttpSender.postRequest(context,AppConfig.getApiBaseUrl()+"info/remarkInfo",json,new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String t) {
                // The listener can receive three distinct values. It gets "SUC" when the body
                // contains SUC and null plus an interface-error toast for any other reply. It gets
                // the string "err" when the request itself fails, so a caller can tell a rejected
                // remark from a network failure.
                if(t.contains("SUC")){
                    listener.loadingOver("SUC");
                }else {
                    ToastUtils.showToastResId(context,R.string.error_tip_net_interface);
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.loadingOver("err");
            }
        });
    }

    @Override
    public void getMessage(Context context, LoadingOverListener callback, String... params) {

    }
}
