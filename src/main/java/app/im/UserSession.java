/*
 * Wraps RongIM connection handling behind one shared instance. connect and
 * connectAndStartGroupChat first check that the code runs in the process named after the package,
 * and do nothing else outside it. connectAndStartGroupChat reports the outcome to a
 * ConnectListener and opens the group chat after a successful connect.
 * registerConversationListener installs a behavior listener that returns false for every gesture,
 * and logout2 logs the user out of RongIM.
 */
package app.im;

import android.content.Context;
import android.view.View;

import com.caldelio.Smarthelper.config.SmartHelperApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * user session
 *
 */
public class UserSession {

    /**
     * Only connectAndStartGroupChat calls this: onSuc follows a successful connect, and onFail
     * follows an error or a rejected token.
     */
    public interface ConnectListener {
        void onFail();
        void onSuc();
    }

    /**
     * INSTANCE is built when this holder class is first initialized, which the JVM does once even
     * with concurrent callers.
     */
    public static final class InstanceHolder {
        public static final UserSession INSTANCE = new UserSession();

        public static UserSession getInstance() {
            return INSTANCE;
        }
    }

    public static UserSession getInstance() {
        return InstanceHolder.getInstance();
    }

    public UserSession() {
    }

    /**
     * Replaces the behavior listener set on RongIM, for example a ConversationListener, with one
     * whose every callback returns false.
     */
    public void registerConversationListener(Context context){
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    public void connect(Context context, String token) {

        // 仅在主进程中连接融云
        if (context.getApplicationInfo().packageName.equals(SmartHelperApplication.getProcessName(context.getApplicationContext()))) {

            // A successful connect does nothing further, and both failure callbacks only log, so
            // the caller learns nothing about the outcome.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    log("voo-rong-onError--"+e);
                }
                @Override
                public void onTokenIncorrect() {
                    //连接融云失败
                    log("voo-rong-onTokenIncorrect--");
                }
            });
        }

    }

    /**
     * listener must be non-null, because it is called on every connect outcome. It is never called
     * when the process check fails, because no connect is attempted.
     */
    public void connectAndStartGroupChat(final Context context, String token, final String groupId, final String groupTitle
                                         , final ConnectListener listener) {

        // 仅在主进程中连接融云
        if (context.getApplicationInfo().packageName.equals(SmartHelperApplication.getProcessName(context.getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                    //连接融云成功，启动会话
                    log("voo-rong-onSuccess--"+userId);
                    // onSuc runs before the group chat is opened, so the listener sees success
                    // first.
                    listener.onSuc();
                    RongIM.getInstance().startGroupChat(context, groupId, groupTitle);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    listener.onFail();
                    log("voo-rong-onError--"+e);
                }
                @Override
                public void onTokenIncorrect() {
                    //连接融云失败
                    log("voo-rong-onTokenIncorrect--");
                    listener.onFail();
                }
            });
        }
        // Logged right after the connect request, before any callback runs, and also when the
        // process check skipped the connect.
        log("voo-rong-connect end--");

    }

    public void release() {

    }

    public void logout2() {
        RongIM.getInstance().logout();
    }

    public final void log(String content) {
        System.out.println(content);
    }

}
