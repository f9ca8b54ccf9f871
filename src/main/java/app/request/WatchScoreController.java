/*
 * Wires three handlers together: a screen, a params receiver and a requester. It then routes their
 * results by type: type 0 goes to the requester with the stored context, and type 3 goes to the
 * screen. registerHandlers must run before any onResult call, because it is what fills the handler
 * fields.
 */
package app.request;

import android.content.Context;

import com.caldelio.Smarthelper.config.RequestProcessor;
import com.caldelio.Smarthelper.config.RequestSender;
import com.caldelio.Smarthelper.config.ResponseReceiver;
import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;

/**
 * 请求控制器
 */
public class WatchScoreController implements WatchScoreView, ResultCallback {
    private Context context;
    private Object[] presentArgs;
    private Object[] processArgs;

    private WatchScoreScreen screen;
    private WatchScoreRequester requester;
    private WatchScoreParams params;


    public WatchScoreController(Context context, Object[] presentArgs, Object[] processArgs) {
        this.context = context;
        this.presentArgs = presentArgs;
        this.processArgs = processArgs;
    }

    @Override
    public void onResult(int type, Object[] args) {
        // Result types other than 0 and 3 are ignored.
        switch (type) {
            case 0: //处理请求
                requester.process(context, args);
                break;
            case 3: //发送数据
                screen.sendWithContext(context, args);
                break;
        }
    }

    @Override
    public void registerHandlers(ResponseReceiver receiver, RequestSender sender, RequestProcessor processor) {
        // Each handler is cast to its WatchScore interface, so a handler of another type throws
        // ClassCastException here.
        this.requester = (WatchScoreRequester) processor;
        this.params = (WatchScoreParams) receiver;
        this.screen = (WatchScoreScreen) sender;

        // The screen gets presentArgs first, so it can bind its views before the final type 3 call
        // hands it data. That call expects processArgs[0] to be a ResultTeamWSInfo.
        this.screen.send(presentArgs);
        this.params.receive(processArgs);

        this.requester.setCallback(this);
        this.params.setCallback(this);
        this.screen.setCallback(this);

        onResult(3, new Object[]{(ResultTeamWSInfo) processArgs[0]});
    }
}
