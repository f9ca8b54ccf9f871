/*
 * Posts a team match request to the team/getTeamMatchInfo endpoint and reports the outcome through
 * a LoadingOverListener. The constructor can create a loading dialog, which is shown in onStart
 * and dismissed in both onSuccess and onFailure. A reply whose text contains SUC is cached under
 * the two request params plus a class name, then parsed with Gson. Every other outcome hands the
 * listener null, sometimes with a toast.
 */
package app.request;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.watchscore.beans.BadResultTeamWSInfo;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.Smarthelper.config.ApiParamKeys;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

/**
 * 获取小组战报信息的工具
 */
public class TeamMatchInfoRequester implements MessageFetcher, ApiParamKeys {

    private boolean showProgress;

    private LoadingDialog progressDialog;

    /**
     * progressDialog is created only when progress is true, and every use below checks
     * showProgress first, so it is never touched when null.
     */
    public TeamMatchInfoRequester(boolean progress, Context context) {
        this.showProgress = progress;

        if (showProgress) {
            progressDialog = new LoadingDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.loading));
        }
    }

    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, final String... params) {
        // At least two params are needed, because params[0] and params[1] are joined into the
        // cache key when the request succeeds.
        String encode = JsonRequestBuilder.buildRequest(teamMatchIdKeys, params, "Match");

        HttpSender.postRequest(context, AppConfig.getApiBaseUrl()+"team/getTeamMatchInfo", encode, new HttpCallback() {
            @Override
            public void onStart() {
                if (showProgress) {
                    progressDialog.showCancelable(false);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (showProgress) {
                    progressDialog.dismiss();
                }

                Logger.error("TAG", "--->result--->" + result);

                // The reply is matched by substring on the raw text, and SUC is tested first, so a
                // body that contains both SUC and an ERR code counts as success.
                if (result.contains("SUC")) {//成功
                    try {
                        // The raw text is cached before it is parsed, so it stays in the cache
                        // even when parsing fails and the fallback type is used.
                        VooCache.get(context).put(params[0]+params[1]+ResultTeamWSInfo.class.getSimpleName(), result);
                        listener.loadingOver(new Gson().fromJson(result, ResultTeamWSInfo.class));
                    } catch (Exception e) {
                        listener.loadingOver(new Gson().fromJson(result, BadResultTeamWSInfo.class));
                    }
                } else if (result.contains("ERR.21")) {
                    listener.loadingOver(null);
                    ToastUtils.showToastResId(context, R.string.tip_team_match_expired);
                } else if (result.contains("ERR.22")) {
                    listener.loadingOver(null);
                    ToastUtils.showToastResId(context, R.string.tip_team_match_no_scores);
                } else {//其他错误
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException e, String result) {
                if (showProgress) {
                    progressDialog.dismiss();
                }

                // The listener gets null before any toast. Failures whose text names a socket or
                // connect timeout produce no toast at all.
                listener.loadingOver(null);
                if (!result.contains("SocketTimeoutException") && !result.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.tip_network_not_good);
                }
            }

            @Override
            public void onLoading(long count, long current, boolean forUpload) {
                //do nothing
            }
        });

    }
}
