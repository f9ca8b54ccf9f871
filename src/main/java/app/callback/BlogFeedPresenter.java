/*
 * Wires the feed's view, local data provider and remote fetcher together and routes their numbered
 * results between them. registerHandlers receives the three parts, initialises each with the
 * shared context, root view or user id, and then makes this object every part's callback. After
 * that, onResult dispatches by command: 0 starts a remote fetch, 1 reads local data and 3 hands a
 * finished result to the view.
 */
package app.callback;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.List;

import com.caldelio.Smarthelper.config.CallbackHost;
import com.caldelio.Smarthelper.config.RequestProcessor;
import com.caldelio.Smarthelper.config.RequestSender;
import com.caldelio.Smarthelper.config.ResponseReceiver;
import com.caldelio.Smarthelper.voo.bean.NewMsgBean;
import com.caldelio.common.utils.Logger;

public class BlogFeedPresenter implements DoneCallback, Callback {

    public MessageListCallback dataReceiver;
    public ListCallback view;
    public ArrayCallback remoteGateway;
    public Context context;
    public String userId;
    public View rootView;
    public final String tag = BlogFeedPresenter.class.getSimpleName();

    public BlogFeedPresenter(Context context, String userId, View rootView) {
        this.context = context;
        this.userId = userId;
        this.rootView = rootView;
    }

    /**
     * Static accessor used by the anonymous Runnable in onDone.
     */
    public static ListCallback getView(BlogFeedPresenter blogFeedPresenter) {
        return blogFeedPresenter.view;
    }

    @Override
    public void onDone() {
        // After 300 ms the view's dismiss first loads the stored blogs through a synchronous
        // chain. notifyChanged then starts a pull-to-refresh, so the cached posts appear before
        // the remote answer arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getView(BlogFeedPresenter.this).dismiss();
                getView(BlogFeedPresenter.this).notifyChanged();
            }
        }, 300);

    }

    @Override
    public void registerHandlers(ResponseReceiver responseReceiver, RequestSender requestSender, RequestProcessor requestProcessor) {
        // The casts fix each part's role. The processor must be an ArrayCallback, the receiver a
        // MessageListCallback and the sender a ListCallback, or a ClassCastException is thrown
        // here.
        remoteGateway = (ArrayCallback) requestProcessor;
        dataReceiver = (MessageListCallback) responseReceiver;
        view = (ListCallback) requestSender;

        /*************这里是进入页面的初始化**************/

        view.refresh();
        view.send(new Object[]{context, rootView});
        dataReceiver.receive(new Object[]{context});
        remoteGateway.handleArgs(context, new Object[]{userId});

        /***************设置回调关系***************/
        view.setCallback(this);
        remoteGateway.setCallback(this);
        dataReceiver.setCallback(this);
    }

    @Override
    public void onResult(int command, Object[] objects) {
        // Command 0 carries [0, tab] or [1, lastDocId, tab] from the view's onRefresh. Command 3
        // carries [kind, result] from the provider or the fetcher.
        switch (command) {
            case 0:
                remoteGateway.process(context, objects);
                Logger.error(tag, "on send msg event");
                break;
            case 1:
                try {
                    // A one-element array carries no message list, while [1] is the list when
                    // present. An empty array does nothing, and cast errors are logged.
                    if (objects.length == 1) {
                        dataReceiver.showMessages(context, (int) objects[0], null);
                        Logger.error(tag, "on read data command by objects size" + objects.length);
                    } else if (objects.length > 1) {
                        dataReceiver.showMessages(context, (int) objects[0], (List<NewMsgBean>) objects[1]);
                        Logger.error(tag, "on read data command by objects size" + objects.length);
                    }
                } catch (Exception e) {
                    Logger.error(tag, "on read data command failed: " + e);
                }
                break;
            // 将结果交给view显示
            case 3:
                view.sendWithContext(context, objects);
                break;
        }
    }
}
