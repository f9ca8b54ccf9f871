/*
 * Runs the remote blog and notification requests and reports each answer to the presenter as
 * command 3 with [kind, result]. The kind is 0 for the first page, 1 for the next page and 2 for
 * notifications. handleArgs stores the context and user id and builds the three listeners, so it
 * must run before process. A first-page answer also starts a notification request, so one
 * pull-down produces two results.
 */
package app.callback;

import android.content.Context;

import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.voochat.weibo.beans.GetNext20BlogAction;
import com.caldelio.Smarthelper.voochat.weibo.beans.GetNotificationAction;
import com.caldelio.Smarthelper.voochat.weibo.beans.GetTop20BlogAction;
import com.caldelio.common.utils.Logger;

import app.callback2.LoadingOverListener;

public class BlogRemoteFetcher implements ArrayCallback {

    public ResultCallback listener;
    public LoadingOverListener topListener;
    public LoadingOverListener nextListener;
    public LoadingOverListener notificationListener;
    public String userId;
    public Context context;
    public final String tag = BlogRemoteFetcher.class.getSimpleName();

    /**
     * Static accessors used by the anonymous listeners in initListeners.
     */
    public static String getUserId(BlogRemoteFetcher blogRemoteFetcher) {
        return blogRemoteFetcher.userId;
    }

    public static ResultCallback getListener(BlogRemoteFetcher blogRemoteFetcher) {
        return blogRemoteFetcher.listener;
    }

    public static Context getContext(BlogRemoteFetcher blogRemoteFetcher) {
        return blogRemoteFetcher.context;
    }

    public static LoadingOverListener getNotificationListener(BlogRemoteFetcher blogRemoteFetcher) {
        return blogRemoteFetcher.notificationListener;
    }


    public final void initListeners() {
        topListener = new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                // The page is reported before the notification request starts. The later
                // notification answer is what ends the view's refresh.
                getListener(BlogRemoteFetcher.this).onResult(3, new Object[]{0, obj});
                GetNotificationAction notificationAction = new GetNotificationAction();
                notificationAction.getMessage(getContext(BlogRemoteFetcher.this), getNotificationListener(BlogRemoteFetcher.this), getUserId(BlogRemoteFetcher.this));
            }
        };

        nextListener = new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                getListener(BlogRemoteFetcher.this).onResult(3, new Object[]{1, obj});
            }
        };

        notificationListener = new LoadingOverListener() {
            @Override
            public void loadingOver(Object obj) {
                getListener(BlogRemoteFetcher.this).onResult(3, new Object[]{2, obj});
            }
        };
    }

    @Override
    public void process(Context context, final Object[] objects) {
        String docId = "";
        // objects[0] picks the request: [0, tab], [1, lastDocId, tab] or [2]; any other value does
        // nothing. Each request uses the context stored by handleArgs, not the context argument.
        switch ((int) objects[0]) {
            case 0:
                GetTop20BlogAction action = new GetTop20BlogAction();
                // String.valueOf turns the tab number into the request parameter, so 1 becomes
                // "1".
                action.getMessage(this.context, topListener, userId, String.valueOf(objects[1]));
                Logger.error(tag, "on getTop20Blog action end");
                break;
            case 1:
                docId = (String) objects[1];
                GetNext20BlogAction next20BlogAction = new GetNext20BlogAction();
                next20BlogAction.getMessage(this.context, nextListener, userId, docId, String.valueOf(objects[2]));
                break;
            case 2:
                GetNotificationAction notificationAction = new GetNotificationAction();
                notificationAction.getMessage(this.context, notificationListener, userId);
                break;
        }

    }

    @Override
    public void setCallback(ResultCallback callback) {
        this.listener = callback;
    }

    @Override
    public void handleArgs(Context context, Object[] params) {
        this.context = context;
        // params[0] must be the user id string. initListeners runs here so that process has
        // listeners to pass.
        this.userId = (String) params[0];
        initListeners();

    }
}
