/*
 * Loads the next page of info items: getMessage pairs infos with userMinIdKeys under "Info", posts
 * them to info/loadNextPage, and passes the Gson-parsed ResultLoadNextPage to the listener. Unlike
 * the other requests, it never checks the body for "SUC", so whatever the server answers is parsed
 * and delivered, error responses included. Transport failures show the network toast and deliver
 * null.
 */
package app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.common.utils.JsonRequestBuilder;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultLoadNextPage;
import com.caldelio.helper.config.AppConfig;

import app.callback2.HttpCallback;
import app.callback2.HttpSender;
import app.callback2.LoadingOverListener;
import app.callback2.MessageFetcher;

public class NextPageRequest implements MessageFetcher , ApiParamKeys{

    public static NextPageRequest instance;

    /**
     * Double-checked locking: the unlocked test is the fast path, and the locked retest keeps
     * racing first callers to a single instance.
     */
    public static NextPageRequest getInstance()
    {
        if(instance == null){

            synchronized(NextPageRequest.class)
            {
                if(instance == null)
                    instance = new NextPageRequest ();
            }
        }
        return instance;
    }

    @Override
    public void  getMessage(final Context ctx, final LoadingOverListener listener, String... infos) {

        String objStr;
        // buildRequest pairs infos with userMinIdKeys by position, so the values must come in that
        // key array's order.
        objStr = JsonRequestBuilder.buildRequest(userMinIdKeys, infos, "Info");

        String url = AppConfig.getApiBaseUrl() + "info/loadNextPage";
        HttpSender.postRequest(ctx, url, objStr, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(String info) {
                // Because there is no status check, the listener must inspect the result's own
                // fields to tell a page from a server-side error.
                ResultLoadNextPage result = new Gson().fromJson(info, ResultLoadNextPage.class);
                listener.loadingOver(result);
            }

            @Override
            public void onFailure(HttpException error, String info) {
                ToastUtils.showToastResId(ctx, R.string.check_network);
                listener.loadingOver(null);
            }
        });
    }

}
