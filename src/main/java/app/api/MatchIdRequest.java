/*
 * Looks up a match ID: getMessage pairs params with scoreRecordKeys under "Match" and posts them
 * to group/getMatchId. On success the body is parsed with Gson into ResultMatchId, and only its
 * MatchId field goes to the listener. "ERR.22" and "ERR.23" show text toasts and report null, as
 * do other failures. Every transport failure shows the network-check toast.
 */
package app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultMatchId;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class MatchIdRequest implements MessageFetcher, ApiParamKeys {

    public final String tag = MatchIdRequest.class.getSimpleName();

    public static MatchIdRequest instance;

    /**
     * Lazy, double-checked creation under the class lock, so concurrent first calls still share
     * one instance.
     */
    public static MatchIdRequest getInstance(){
        if (instance == null){
            synchronized (MatchIdRequest.class){
                if (instance == null){
                    instance = new MatchIdRequest();
                }
            }
        }

        return  instance;
    }

    @Override
    public void getMessage(final Context ctx, final LoadingOverListener listener, String... params) {
        String matchStr = JsonRequestBuilder.buildRequest(scoreRecordKeys, params, "Match");

        String url = AppConfig.getApiBaseUrl()+"group/getMatchId";
        HttpSender.postRequest(ctx, url, matchStr, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String info) {
                if(info.contains("SUC")) {
                    ResultMatchId rm = new Gson().fromJson(info, ResultMatchId.class);
                    // Only the MatchId field is passed on; the rest of the parsed result is
                    // discarded.
                    listener.loadingOver(rm.MatchId);
                }else if(info.contains("ERR.22")) {
                    ToastUtils.showToastText(ctx, "用户不存在");
                    listener.loadingOver(null);
                }else if(info.contains("ERR.23")) {
                    ToastUtils.showToastText(ctx, "球会不存在");
                    listener.loadingOver(null);
                }else {
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The toast comes first, then null, for every transport failure regardless of
                // cause.
                ToastUtils.showToastResId(ctx, R.string.check_network);
                listener.loadingOver(null);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }
}
