package com.caldelio.helper.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.helper.R;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.im.activity.ImNewFriendsActivityTest;
import com.caldelio.helper.im.activity.detail.ImDetailActivity;
import com.caldelio.helper.im.beans.Friend;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /**
     * From a friend's profile into the chat: a sent line shows, reaches the server, and the IM home lists the chat;
     * on the friend's device the line comes into his chat with the sender.
     */
    @Test
    public void chatsWithAFriendThroughTheServer() {
        ApiServer server = TestBackend.start();
        ImNewFriendsActivityTest.user(server, "cv-1", "Ann", "13922220001");
        ImNewFriendsActivityTest.user(server, "cv-2", "Bob", "13922220002");
        ImNewFriendsActivityTest.relation(server, "cv-1", "cv-2", "1");
        ImNewFriendsActivityTest.relation(server, "cv-2", "cv-1", "1");
        server.first("users", "Id", "cv-1").addProperty("RongToken", "tokencv-1");
        server.first("users", "Id", "cv-2").addProperty("RongToken", "tokencv-2");
        ImNewFriendsActivityTest.login("cv-1");
        RongIM.getInstance().logout();

        Friend bob = new Friend();
        bob.FriendId = "cv-2";
        bob.Name = "Bob";
        bob.Status = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImDetailActivity.class);
        intent.putExtra("im_detail_type", 2);
        intent.putExtra("im_friend", bob);
        ImDetailActivity detail = Robolectric.buildActivity(ImDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_add_chat).performClick();
        Intent link = ImNewFriendsActivityTest.awaitNext(detail);

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
        assertEquals("cv-2", chat.targetId);
        ViewGroup root = (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        ViewGroup inputRow = (ViewGroup) root.getChildAt(1);
        ((EditText) inputRow.getChildAt(0)).setText("下午打球吗");
        inputRow.getChildAt(1).performClick();
        ImNewFriendsActivityTest.await(() -> server.find("chats", "FriendId", "cv-2").size() == 1);
        JsonObject sent = server.find("chats", "FriendId", "cv-2").get(0);
        assertEquals("下午打球吗", sent.get("Message").getAsString());
        assertEquals(1, ((ListView) root.getChildAt(0)).getAdapter().getCount());

        ImHomeActivity home = Robolectric.buildActivity(ImHomeActivity.class).setup().get();
        ImNewFriendsActivityTest.await(() -> home.adapter.getItemCount() == 2);
        assertEquals("下午打球吗", home.friendList.get(0).content.toString());

        ImNewFriendsActivityTest.login("cv-2");
        RongIM.getInstance().logout();
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), "cv-1", "Ann");
        ConversationActivity bobs = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView lines = (ListView) ((ViewGroup) bobs.getSupportFragmentManager().findFragmentById(R.id.conversation).getView()).getChildAt(0);
        ImNewFriendsActivityTest.await(() -> lines.getAdapter().getCount() == 1);
        assertEquals("下午打球吗", lines.getAdapter().getItem(0));
    }

    /** A team's chat opens from its rong link with the group title; a member's line reaches the server. */
    @Test
    public void chatsInATeamRoom() {
        ApiServer server = TestBackend.start();
        ImNewFriendsActivityTest.user(server, "cv-3", "Cat", "13922220003");
        JsonObject team = new JsonObject();
        team.addProperty("TeamId", "cv-t");
        team.addProperty("ChatroomKey", "teamcv-t");
        server.table("teams").add(team);
        JsonObject member = new JsonObject();
        member.addProperty("TeamId", "cv-t");
        member.addProperty("PlayerId", "cv-3");
        server.table("team_members").add(member);
        ImNewFriendsActivityTest.login("cv-3");

        RongIM.getInstance().startGroupChat(RuntimeEnvironment.getApplication(), "teamcv-t", "Cats");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, link).setup().get();
        assertEquals(chat.getString(R.string.tab_chat_group), ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        ViewGroup inputRow = (ViewGroup) ((ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView()).getChildAt(1);
        ((EditText) inputRow.getChildAt(0)).setText("周六集合");
        inputRow.getChildAt(1).performClick();
        ImNewFriendsActivityTest.await(() -> server.find("chats", "FriendId", "teamcv-t").size() == 1);
    }
}
