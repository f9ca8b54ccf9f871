/*
 * Posts an "Info"-tagged request built from courseInfoKeys to info/GetInfoLists and, when the
 * reply contains "SUC", hands the raw reply string to the LoadingOverListener; otherwise it shows
 * a toast and passes null.
 */
package app.news;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 获取资讯列表加载类
 */
public class InfoListLoader implements MessageFetcher, ApiParamKeys {

    @Override
    public synchronized void getMessage(final Context context, final LoadingOverListener listener, String... params) {
        String jsonStr = JsonRequestBuilder.buildRequest(courseInfoKeys, params, "Info");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "info/GetInfoLists", jsonStr, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String info) {
                // Parsing is left to the listener, which receives the whole JSON text, unlike
                // HistoryNewsLoader, which passes a parsed list.
                if (info.contains("SUC")) {
                    listener.loadingOver(info);
                } else {
                    ToastUtils.showToastResId(context, R.string.pulldown_refresh_tip);
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String errMsg) {
                // Every transport failure shows the same request-error toast, with no distinction
                // between timeout kinds.
                ToastUtils.showToastResId(context, R.string.base_request_error);
                listener.loadingOver(null);
            }
        });
    }

}
