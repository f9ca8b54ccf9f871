/*
 * Deletes a whole match. getMessage builds the request from matchUserIdKeys and the caller's
 * params under the "Match" label, posts it to group/removeMatch, and reports through the listener.
 * Toasts use the context it is given.
 */
package app.api;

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
 * 删除整场比赛
 */
public class RemoveMatchTask implements MessageFetcher, ApiParamKeys {
    public static RemoveMatchTask instance;

    /**
     * Lazily builds the one shared instance; the repeated null check under the lock keeps
     * concurrent first calls from making two.
     */
    public static RemoveMatchTask getInstance() {
        if (instance == null) {
            synchronized (RemoveMatchTask.class) {
                if (instance == null) {
                    instance = new RemoveMatchTask();
                }
            }
        }
        return instance;
    }

    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, String... params) {
        String json = JsonRequestBuilder.buildRequest(matchUserIdKeys, params, "Match");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "group/removeMatch", json, new HttpCallback() {
            @Override
            public void onStart() {
            }
            @Override
            public void onLoading(long count, long current, boolean isUploading) {
            }
            @Override
            public void onSuccess(String result) {
                // On success the listener gets "SUC". ERR.22 shows a toast saying only the match
                // creator may delete it and does not call the listener. ERR.23 is silent and does
                // not call the listener either. Any other reply, or a network failure, gives null,
                // so a caller waiting on the listener hears nothing back in the two ERR cases.
                if (result.contains("SUC")) {
                    listener.loadingOver("SUC");
                } else if (result.contains("ERR.22")) {
                    ToastUtils.showToastText(context, "只有比赛创建者才能删除该场比赛");
                } else if (result.contains("ERR.23")) {
                    // ERR.23 时不回调
                } else {
                    listener.loadingOver(null);
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToastResId(context, R.string.error_tip_net_link_error);
                listener.loadingOver(null);
            }
        });
    }
}
