/*
 * Runs a match info request with no progress dialog. It forwards the result, parsed or null, to
 * the callback as type 3, which the controller routes to the screen.
 */
package app.request;

import android.content.Context;

import app.callback2.LoadingOverListener;

import com.caldelio.Smarthelper.config.ResultCallback;

/**
 * 请求处理器
 */
public class WatchScoreRequestHandler implements WatchScoreRequester, LoadingOverListener {
    private ResultCallback listener;

    @Override
    public void process(Context context, Object[] args) {
        TeamMatchInfoRequester request = new TeamMatchInfoRequester(false, context);
        // args[0] and args[1] are the team and match ids, as sent by the page's refresh, and they
        // also form the requester's cache key.
        request.getMessage(context, this, (String) args[0], (String) args[1]);
    }

    @Override
    public void loadingOver(Object result) {
        listener.onResult(3, new Object[]{result});
    }

    @Override
    public void setCallback(ResultCallback listener) {
        this.listener = listener;
    }
}
