/*
 * Fetches the history news list. getMessage builds a "PullDown"-tagged body from docIdKeys and the
 * given params, posts it to info/GetHistoryInfoLists through HttpSender, and reports through the
 * LoadingOverListener. Only a successful reply with a non-empty list gives the listener that list;
 * every other outcome, failures included, gives it null, with a toast chosen by the kind of reply.
 * getMessage is synchronized on the loader instance.
 */
package app.news;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.voo.bean.ResultNewsLastBean;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class HistoryNewsLoader implements MessageFetcher, ApiParamKeys {
	@Override
	public synchronized void getMessage(final Context context, final LoadingOverListener listener, String... params) {
		String jsonStr = JsonRequestBuilder.buildRequest(docIdKeys, params, "PullDown");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "info/GetHistoryInfoLists", jsonStr, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(String info) {
                // A reply counts as success when its text contains "SUC" anywhere; only then is it
                // parsed into ResultNewsLastBean.
                if (info.contains("SUC")) {
                    ResultNewsLastBean resultNewsBean = new Gson().fromJson(
                            info, ResultNewsLastBean.class);
                    // A null bean, null InfoLists, null lists or an empty list all end the same
                    // way: a no-history toast and loadingOver(null).
                    if (resultNewsBean != null && resultNewsBean.InfoLists != null) {
                        if (resultNewsBean.InfoLists.lists != null
                                && resultNewsBean.InfoLists.lists.size() > 0) {
                            listener.loadingOver(resultNewsBean.InfoLists.lists);
                        } else {
                            ToastUtils.showToastResId(context, R.string.content_news_no_history);
                            listener.loadingOver(null);
                        }
                    } else {
                        ToastUtils.showToastResId(context, R.string.content_news_no_history);
                        listener.loadingOver(null);
                    }
                } else {
                    // Replies containing "ERR.20" are shown as no history; any other reply without
                    // "SUC" gets the pull-down refresh tip, and both end in loadingOver(null).
                    if (info.contains("ERR.20")) {
                        ToastUtils.showToastResId(context,R.string.content_news_no_history);
                    } else {
                        ToastUtils.showToastResId(context,R.string.pulldown_refresh_tip);
                    }
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String errMsg) {
                // The listener is told first, so loading ends even when no toast follows; a
                // failure message naming neither timeout shows nothing.
                listener.loadingOver(null);
                // 读取超时不提示，仅连接超时时提示
                if (errMsg.contains("SocketTimeoutException")) {

                } else if (errMsg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context,R.string.base_request_error);
                }
            }
        });
	}
	
}
