/*
 * Stand-in for the Rong IM kit's conversation screen (an IM service no registry serves): the messages of one
 * conversation, oldest first, and an input row whose send button hands the text to onSendToggleClick. The
 * conversation is named by the rong://<package>/conversation/<type>?targetId=.. link given to setUri. A message
 * received for the conversation shows while the screen is open.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Locale;

public class ConversationFragment extends Fragment {

    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView messageList;
    private EditText input;
    private ArrayAdapter<String> adapter;
    private final RongIMClient.OnReceiveMessageListener receiver = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            if (message.getConversationType() == conversationType && message.getTargetId().equals(targetId)) showMessages();
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The screen is built in code as a list above a text field and a send button, with none of
        // the kit's input extensions such as voice or images.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        messageList = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        messageList.setAdapter(adapter);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputRow = new LinearLayout(inflater.getContext());
        input = new EditText(inflater.getContext());
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(inflater.getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) onSendToggleClick(v, text);
            }
        });
        inputRow.addView(send);
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RongIMClient.addObserver(receiver);
        if (uri != null) initFragment(uri);
    }

    @Override
    public void onDestroyView() {
        RongIMClient.removeObserver(receiver);
        super.onDestroyView();
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        if (getView() != null) initFragment(uri);
    }

    public Uri getUri() {
        return uri;
    }

    /** Reads the conversation from the link and shows its messages. */
    public void initFragment(Uri uri) {
        if (uri == null) return;
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        showMessages();
    }

    /** Sends the typed text in this conversation; the input is cleared. */
    public void onSendToggleClick(View v, String text) {
        RongIMClient client = RongIMClient.getInstance();
        if (client == null || conversationType == null) return;
        client.sendMessage(conversationType, targetId, text);
        input.setText("");
        showMessages();
    }

    private void showMessages() {
        adapter.clear();
        RongIMClient client = RongIMClient.getInstance();
        if (client == null) return;
        for (Message m : client.getHistoryMessages(conversationType, targetId)) {
            // Each message shows only as its text in a plain list row, with no sender, portrait or
            // time, unlike the kit's message bubbles.
            adapter.add(m.getContent().getContent());
        }
        messageList.setSelection(adapter.getCount() - 1);
    }
}
