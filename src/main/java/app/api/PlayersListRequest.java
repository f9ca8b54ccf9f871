/*
 * Fetches the players in a match: getMessage pairs infos with matchUserOnlyKeys under "Match" and
 * posts them to group/getPlayers. On success only the Players field of the Gson-parsed
 * ResultPlayersList goes to the listener. Any body without "SUC" reports null with no toast.
 * Transport failures show the network toast first.
 */
package app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultPlayersList;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class PlayersListRequest implements MessageFetcher, ApiParamKeys {

    public static PlayersListRequest instance;

    /**
     * Lazily creates the shared instance with double-checked locking on the class.
     */
    public static PlayersListRequest getInstance(){
        if (instance == null){
            synchronized (PlayersListRequest.class){
                if (instance == null){
                    instance = new PlayersListRequest();
                }
            }
        }

        return instance;
    }

    @Override
    public void getMessage(final Context ctx, final LoadingOverListener listener, String... infos) {
        // needScore is the request body, and infos must follow the order of matchUserOnlyKeys.
        String needScore = JsonRequestBuilder.buildRequest(matchUserOnlyKeys, infos, "Match");

        String url = AppConfig.getApiBaseUrl()+"group/getPlayers";
        HttpSender.postRequest(ctx, url, needScore, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String info) {
                if(info.contains("SUC")){
                    ResultPlayersList rpl = new Gson().fromJson(info, ResultPlayersList.class);
                    // The listener gets the Players member rather than the wrapper object, so its
                    // type is whatever that field declares.
                    listener.loadingOver(rpl.Players);
                }else{
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The toast comes before null for every transport failure, regardless of the
                // exception.
                ToastUtils.showToastResId(ctx, R.string.check_network);
                listener.loadingOver(null);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });

    }
}
