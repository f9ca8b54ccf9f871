/*
 * Runs a pre-check before a match is completed, pairing infos with matchUserQueryKeys under
 * "Match" and posting them to group/checkMatchComplete. A body containing "SUC" is parsed with
 * Gson into ResultCheckMatchComplete and handed to the listener. Every other outcome hands over
 * null, including a parse error, a server rejection and a network failure. No toast is shown on
 * any path.
 */
package app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.helper.bean.ResultCheckMatchComplete;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

/**
 * 检查一个比赛是否可以去Complete, Complete之前的预检
 */
public class CheckMatchCompleteRequest implements ApiParamKeys {

    /**
     * Overwritten with the application context on every checkComplete call; since the instance is
     * a singleton, this field is shared by all callers.
     */
    public Context context;

    public static CheckMatchCompleteRequest instance;

    public static CheckMatchCompleteRequest getInstance(){
        if (instance == null){
            synchronized (CheckMatchCompleteRequest.class){
                if (instance == null){
                    instance = new CheckMatchCompleteRequest();
                }
            }
        }

        return instance;
    }


    /**
     * infos must follow the order of matchUserQueryKeys, because buildRequest pairs them by
     * position.
     */
    public void checkComplete(final LoadingOverListener listener, String... infos){
        this.context = SmartHelperApplication.getAppContext();
        String objStr = JsonRequestBuilder.buildRequest(matchUserQueryKeys, infos, "Match");
        String userChkUrl = AppConfig.getApiBaseUrl()+"group/checkMatchComplete";
        HttpSender.postRequest(this.context, userChkUrl, objStr, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String info) {
                if(info.contains("SUC")) {
                    // The Gson parse is guarded, so a malformed success body reports null instead
                    // of throwing inside the HTTP callback.
                    try {
                        ResultCheckMatchComplete chk = new Gson().fromJson(info, ResultCheckMatchComplete.class);
                        listener.loadingOver(chk);
                    }catch (Exception ex){
                        listener.loadingOver(null);
                    }
                }else {
                    new StringBuilder().append("服务端返回非成功状态，兜底跳过预检: ").append(info);
                    // A non-success body reports null, the same value as a parse or network
                    // failure.
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                new StringBuilder().append("预检请求失败，兜底跳过预检: info=").append(msg);
                listener.loadingOver(null);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }
}
