/*
 * Loads one news item. getMessage builds a "PullDown"-tagged body from docDeleteKeys and params
 * and posts it to info/GetInfo. A reply containing "SUC" is parsed into ResultContentNewsBean,
 * stored whole in VooCache under params[0], and its getInfo() value goes to the listener.
 */
package app.news;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.voo.bean.ResultContentNewsBean;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 资讯内容加载管理类
 */
public class NewsInfoLoader implements ApiParamKeys, MessageFetcher {

    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
        String json = JsonRequestBuilder.buildRequest(docDeleteKeys, params, "PullDown");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "info/GetInfo", json, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String info) {
                if (info.contains("SUC")) {
                    ResultContentNewsBean doc = new Gson().fromJson(
                            info, ResultContentNewsBean.class);
                    // 存储命中结果
                    VooCache cache = VooCache.get(context);
                    cache.put(params[0], doc);
                    listener.loadingOver(doc.getInfo());
                } else {
                    // The listener gets null before the error toast is shown.
                    listener.loadingOver(null);
                    ToastUtils.showToastResId(context, R.string.base_request_error);
                }
            }

            @Override
            public void onFailure(HttpException error, String errMsg) {
                // On transport failure the listener receives errMsg, the failure text, as its
                // value, and no toast is shown.
                listener.loadingOver(errMsg);
            }
        });

    }

}
