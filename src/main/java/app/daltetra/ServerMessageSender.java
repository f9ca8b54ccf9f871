/*
 * Sends a submission through the action that ActionRegistry.getSubmitFeedbackAction returns. It
 * reports the outcome back to the presenter given to the constructor. The listener treats a
 * non-null result as success and calls onSuccess on that presenter, and treats null as failure and
 * calls onFailure.
 */
package app.daltetra;

import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.CommonUtils;

import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

public class ServerMessageSender implements MessageSender {
    /**
     * Reads the presenter field at call time, so the inner listener reaches whatever presenter the
     * instance holds when the result arrives.
     */
    public static SubmitPresenter getPresenter(ServerMessageSender obj) {
        return obj.presenter;
    }

    public SubmitPresenter presenter;

    public ServerMessageSender(SubmitPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void send(String title, String content, String dh) {
        // The arguments after the listener go out in the order dh, title, the value from
        // CommonUtils.resetDeviceId, then content, which is not this method's own parameter order.
        ActionRegistry.getSubmitFeedbackAction().getMessage(SmartHelperApplication.getAppContext(),
                new LoadingOverListener() {
                    @Override
                    public void loadingOver(Object object) {
                        if (object != null) {
                            getPresenter(ServerMessageSender.this).onSuccess();
                        } else {
                            getPresenter(ServerMessageSender.this).onFailure();
                        }
                    }
                },
                dh, title, CommonUtils.resetDeviceId(SmartHelperApplication.getAppContext()), content);
    }

    @Override
    public void onDestroy() {

    }
}
