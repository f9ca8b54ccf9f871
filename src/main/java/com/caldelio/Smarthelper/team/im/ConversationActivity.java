/*
 * Opens a chat screen from a rong-scheme intent URI. onCreate reads the cached Player's RongToken,
 * then parseIntent takes targetId and the conversation type from the URI and points the layout's
 * ConversationFragment at a rebuilt URI. handleIntent then either connects with the token or loads
 * the conversation again. The token is read first because connectRong needs it.
 */
package com.caldelio.Smarthelper.team.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperAplication;
import com.caldelio.common.util.DataCache;
import com.caldelio.helper.config.BaseA;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ConversationActivity extends BaseA {
    private String targetIds;
    private String title;
    /**
     * Set in parseIntent and read again by handleIntent when it reloads the conversation.
     */
    Conversation.ConversationType conversationType;
    String targetId;
    String rongToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        Intent intent = getIntent();
        rongToken = ((Player) DataCache.getInstance(this).getObject(Player.class.getSimpleName())).RongToken;
        initBackButton();
        parseIntent(intent);
        handleIntent(intent);
    }

    private void parseIntent(Intent intent) {
        targetId = intent.getData().getQueryParameter("targetId");
        title = intent.getData().getQueryParameter("title");
        targetIds = intent.getData().getQueryParameter("targetIds");
        // Example: a URI ending in /private gives "PRIVATE" and that enum constant; a segment with
        // no matching constant makes valueOf throw IllegalArgumentException.
        conversationType = Conversation.ConversationType.valueOf(intent
                .getData().getLastPathSegment().toUpperCase(Locale.US));//intent uri LastPathSegment与会话类型名相同，会话类型名称是大写
        loadConversation(conversationType, targetId);
        // The title comes from a fixed string resource, not from the title query parameter.
        setTitleRes(R.string.team_team_message);
    }

    @SuppressLint("NewApi")
    final void loadConversation(Conversation.ConversationType type,
                                String targetId) {
        ConversationFragment mFragment = (ConversationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .build();
        mFragment.setUri(uri);
    }

    private void handleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        // Other schemes do nothing more. With push=true it always reconnects. Otherwise it
        // connects only when RongIM has no instance or client, and reloads the conversation when
        // both exist.
        if (intent.getData().getScheme().equals("rong")) {
            if (intent.getData().getQueryParameter("push") != null
                    && intent.getData().getQueryParameter("push").equals("true")) {
                connectRong(rongToken);
            } else {
                if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
                    connectRong(rongToken);
                } else {
                    //加载会话界面
                    loadConversation(conversationType, targetId);
                }
            }
        }
    }

    private void initBackButton() {
        backBtn.setOnClickListener(new BackClickListener(this));
    }

    private void setTitleRes(int res) {
        title(res);
    }

    @SuppressLint("NewApi")
    private void connectRong(String token) {
        String str = getApplicationInfo().packageName;
        String cur = SmartHelperAplication.getProcessName(getApplicationContext());
        // Connects only when the current process name equals the package name; in any other
        // process the call does nothing.
        if (str.equals(cur)) {
            RongIM.connect(token, new RongConnectCallback(this));
        }
    }
}
