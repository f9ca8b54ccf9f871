package invite;

import android.content.Context;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.bean.ResultSuccess;
import com.caldelio.helper.network.NetworkCallback;

import app.account.PlayerStore;
import app.friend.FriendApi;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Sends a round's card to a friend as a chat message: into the private conversation with the friend and to the
 * server (friend/sendMessage), as a typed message is.
 */
public class InviteSender {

    private static final InviteSender INSTANCE = new InviteSender();

    public static InviteSender getInstance() {
        return INSTANCE;
    }

    public void send(final Context context, MatchInvite invite) {
        Player player = PlayerStore.load(context);
        if (player == null) return;
        String text = invite.toText();
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, invite.friendId, text);
        }
        FriendApi.getDefault().sendMessage(new NetworkCallback<ResultSuccess>() {
            @Override
            public void onSuccess(ResultSuccess data) {
                if (data != null) ToastUtils.showToastText(context, context.getString(R.string.im_card_sent));
            }
        }, player.Id, invite.friendId, text, "0");
    }
}
