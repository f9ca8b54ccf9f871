/*
 * Starts a match by sending a RequestBeginMatch to group/beginMatch. Unlike the singleton request
 * classes, each instance holds one request and sends it from its constructor. The body is built
 * with toExposedJson under the "Match" root, and the listener receives "SUC" or null. On a
 * transport failure, the toast is chosen by the exception name found in the message.
 */
package app.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.RequestBeginMatch;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;

public class BeginMatchRequest implements ApiParamKeys {

    public LoadingOverListener callback;
    public Context context;
    public RequestBeginMatch request;

    /**
     * Constructing the object sends the request at once, so all three fields are assigned before
     * send reads them; creating two instances sends two requests.
     */
    public BeginMatchRequest(Context context, RequestBeginMatch request, LoadingOverListener callback) {
        this.context = context;
        this.callback = callback;
        this.request = request;
        send();
    }

    /**
     * Being final, this method cannot be overridden by a subclass, so the constructor always runs
     * exactly this code.
     */
    public final void send() {
        String objStr = JsonRequestBuilder.toExposedJson(this.request, "Match");
        String url = AppConfig.getApiBaseUrl()+"group/beginMatch";
        HttpSender.postRequest(this.context, url, objStr, new HttpCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String info) {
                // A body with "SUC" is reported as "SUC"; an error code in the body reports null.
                callback.loadingOver(info.contains("SUC") ? "SUC" : null);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The listener is told first, then a toast is chosen: a message containing
                // "ConnectTimeoutException" gets the connect-timeout text, one containing
                // "SocketTimeoutException" gets the socket-timeout text, and anything else gets
                // the generic network-check text.
                callback.loadingOver(null);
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
