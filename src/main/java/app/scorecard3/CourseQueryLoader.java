/*
 * Posts a course-by-name query to the viper/queryCourseByName endpoint and hands the parsed course
 * list, or null, to the caller's listener. getMessage builds the JSON body from the user-name key
 * list and the given params under the "Score" label, then sends it through HttpSender. The
 * anonymous HttpCallback reports the outcome. A response containing "SUC" is parsed with Gson into
 * MatchCourseResult, and its CourseList is passed on. Any other body, or a transport failure,
 * passes null, and a failure also shows a toast chosen from the error text.
 */
package app.scorecard3;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchCourseResult;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class CourseQueryLoader implements ApiParamKeys, MessageFetcher {

    @Override
    public void getMessage(final Context context, final LoadingOverListener listener, String... param) {
        String content = JsonRequestBuilder.buildRequest(ApiParamKeys.userNameKeys, param, "Score");
        HttpSender.postRequest(context, AppConfig.getApiBaseUrl() + "viper/queryCourseByName", content, new HttpCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String response) {
                // Success is decided by a substring test on the raw body, not by a parsed status
                // field, so any body containing "SUC" anywhere is parsed as a course result.
                if (response.contains("SUC")) {
                    MatchCourseResult matchCourseResult = new Gson().fromJson(response, MatchCourseResult.class);
                    listener.loadingOver(matchCourseResult.CourseList);
                } else {
                    listener.loadingOver(null);
                }
            }

            @Override
            public void onFailure(HttpException exception, String strMsg) {
                // The listener gets null before the toast is chosen, so callers see a failure the
                // same way as a non-SUC body. ConnectTimeoutException maps to the retry message,
                // SocketTimeoutException to the poor-network one, and anything else to the plain
                // unavailable message.
                listener.loadingOver(null);
                if (strMsg.contains("ConnectTimeoutException")) {
                    ToastUtils.showToastResId(context, R.string.network_not_available_retry);
                } else {
                    if (strMsg.contains("SocketTimeoutException")) {
                        ToastUtils.showToastResId(context, R.string.network_not_good_retry);
                    } else {
                        ToastUtils.showToastResId(context, R.string.network_not_available);
                    }
                }
            }
        });
    }

}
