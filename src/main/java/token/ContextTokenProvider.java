package token;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Player;

import app.account.PlayerStore;

/** The token of the user stored on this device: the logged-in player's id, or null before a login. */
public class ContextTokenProvider {

    private final Context context;

    public ContextTokenProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getToken() {
        Player player = PlayerStore.load(context);
        return player == null ? null : player.Id;
    }
}
