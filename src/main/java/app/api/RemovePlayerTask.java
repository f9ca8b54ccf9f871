/*
 * Removes a player from a match. getMessage combines the matchPlayerKeys key list with the
 * caller's params under the "Match" label and posts the JSON to group/removePlayer. It turns the
 * reply into either a listener call or a toast, using the context passed in.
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
 * 删除球员
 */
public class RemovePlayerTask implements MessageFetcher, ApiParamKeys {
    public static RemovePlayerTask instance;

    /**
     * Creates the shared instance on first use, checking again inside the class lock so that only
     * one is built.
     */
    public static RemovePlayerTask getInstance() {
        if (instance == null) {
            synchronized (RemovePlayerTask.class) {
                if (instance == null) {
                    instance = new RemovePlayerTask();
                }
            }
        }
        return instance;
    }

    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, String... params) {
        String json = JsonRequestBuilder.buildRequest(matchPlayerKeys, params, "Match");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "group/removePlayer", json, new HttpCallback() {
            @Override
            public void onStart() {
            }
            @Override
            public void onLoading(long count, long current, boolean isUploading) {
            }
            @Override
            public void onSuccess(String result) {
                // Only SUC and unrecognised replies reach the listener, with "SUC" and null
                // respectively. The four codes ERR.22 to ERR.25 each show their own message and
                // leave the listener uncalled. Because matching is by substring in this order, a
                // body holding both ERR.22 and ERR.24 shows the match-missing message.
                if (result.contains("SUC")) {
                    listener.loadingOver("SUC");
                } else if (result.contains("ERR.22")) { //比赛不存在
                    ToastUtils.showToastText(context, "比赛不存在");
                } else if (result.contains("ERR.23")) { //用户不存在
                    ToastUtils.showToastText(context, "用户不存在");
                } else if (result.contains("ERR.24")) { //移除球员不存在
                    ToastUtils.showToastText(context, "删除球员不存在");
                } else if (result.contains("ERR.25")) { //比赛已开始不可删除
                    ToastUtils.showToastText(context, "比赛已开始不得删除球员");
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
