/*
 * Forwards every incoming RongIM message to EventBus as an OnReceiveMessageEvent after writing a
 * log line. It returns true for each message, passing the int argument through unchanged and false
 * as the third argument.
 */
package app.im;

import com.caldelio.common.utils.Logger;

import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

public class MessageReceiveListener implements RongIMClient.OnReceiveMessageListener {

    @Override
    public boolean onReceived(Message message, int i) {
        Logger.errorLong("rongIm", "Listener消息");
        EventBus.getDefault().post(new Event.OnReceiveMessageEvent(message, i, false));
        return true;
    }
}
