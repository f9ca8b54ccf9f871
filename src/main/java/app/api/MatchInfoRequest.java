/*
 * Fetches a match's details: fetchMatchInfo pairs infos with matchPlayersKeys under "Match", posts
 * them to group/getMatchInfo, and on success parses the body into ResultGroupMatch. The parsed
 * result is stored in VooCache before it reaches the listener. Its key is the class simple name
 * plus the match ID, so other code can read it back later by that key. Error codes ERR.21 and
 * ERR.22 and transport failures show toasts and report null.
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
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

public class MatchInfoRequest implements ApiParamKeys {

    public static MatchInfoRequest instance;

    /**
     * Reassigned to the application context on every fetchMatchInfo call; the callback reads it
     * for caching and for toasts.
     */
    public Context context;

    public static MatchInfoRequest getInstance(){
        if (instance == null){
            synchronized (MatchInfoRequest.class){
                if (instance == null){
                    instance = new MatchInfoRequest();
                }
            }
        }

        return instance;
    }

    public void fetchMatchInfo(final LoadingOverListener listener, String... infos){
        this.context = SmartHelperApplication.getAppContext();
        String objStr = JsonRequestBuilder.buildRequest(matchPlayersKeys, infos, "Match");
        String url = AppConfig.getApiBaseUrl()+"group/getMatchInfo";
        HttpSender.postRequest(context, url, objStr, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String info) {
                if(info.contains("SUC")) {
                    ResultGroupMatch rgm = new Gson().fromJson(info, ResultGroupMatch.class);
                    // Cache key example: a MatchId of 42 gives "ResultGroupMatch42". The put
                    // happens before loadingOver, so a listener reading the cache already sees
                    // this entry.
                    VooCache.get(context).put(ResultGroupMatch.class.getSimpleName()+rgm.MatchId,  rgm);

                    listener.loadingOver(rgm);
                }else if(info.contains("ERR.21")) {
                    ToastUtils.showToastResId(context, R.string.teamisExist);
                    listener.loadingOver(null);
                }else if(info.contains("ERR.22")) {
                    ToastUtils.showToastResId(context, R.string.matchisNotExist);
                    listener.loadingOver(null);
                }else{
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The listener is told first, then the toast is chosen by the exception name in
                // msg, falling back to the network-check text.
                listener.loadingOver(null);
                if(msg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.connect_time_out);
                } else if(msg.contains("SocketTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.socket_time_out);
                }else{
                    ToastUtils.showToastResId(context, R.string.check_network);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }
}
