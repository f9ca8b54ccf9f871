/*
 * Serialises an AddMatchPlayers bean under the "Match" root and posts it to group/addMatchPlayers
 * through HttpSender. The outcome reaches a LoadingOverListener asynchronously, never as a return
 * value. Callers get the shared instance from getInstance and then call addPlayers. The listener
 * receives "SUC" on success and null on every other outcome. Recognised error codes and transport
 * failures each show a toast as well.
 */
package app.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.AddMatchPlayers;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

public class AddMatchPlayersRequest implements ApiParamKeys {

    public static AddMatchPlayersRequest instance;

    /**
     * Double-checked lazy creation: the outer null test skips locking once the instance exists,
     * and the inner test inside the class lock stops two threads that both saw null from each
     * creating one.
     */
    public static AddMatchPlayersRequest getInstance(){
        if (instance == null){
            synchronized (AddMatchPlayersRequest.class){
                if (instance == null){
                    instance = new AddMatchPlayersRequest();
                }
            }
        }

        return instance;
    }

    /**
     * The callback captures context and uses it for toasts once the response arrives, so it must
     * still be usable at that point.
     */
    public void addPlayers(final Context context, AddMatchPlayers amPlayers, final LoadingOverListener listener){
        String objStr = JsonRequestBuilder.toJson(amPlayers, "Match");
        String url = AppConfig.getApiBaseUrl()+"group/addMatchPlayers";
        HttpSender.postRequest(context, url, objStr, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String info) {
                // Codes are matched by substring on the raw body, checked in order, and the first
                // match wins, so a body containing both "SUC" and an error code counts as success.
                // On success the listener runs before the toast; the error branches toast first.
                if(info.contains("SUC")) {//添加成功
                    listener.loadingOver("SUC");
                    ToastUtils.showToastText(context, "添加成功");
                }else if(info.contains("ERR.22")) {//用户不存在
                    ToastUtils.showToastText(context, "用户不存在");
                    listener.loadingOver(null);
                }else if(info.contains("ERR.23")) {//比赛不存在
                    ToastUtils.showToastText(context, "比赛不存在");
                    listener.loadingOver(null);
                }else if(info.contains("ERR.24")) {//参赛用户已满
                    ToastUtils.showToastText(context, "参赛用户已满");
                    listener.loadingOver(null);
                }else if(info.contains("ERR.25")) {//比赛已开始
                    ToastUtils.showToastText(context, "比赛已开始");
                    listener.loadingOver(null);
                }else {
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Every transport failure shows the same network-check toast whatever the
                // exception, and then reports null.
                ToastUtils.showToastResId(context, R.string.check_network);
                listener.loadingOver(null);
            }
        });
    }
}
