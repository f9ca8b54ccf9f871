/*
 * Exercises the IM screens end to end under Robolectric by walking the real navigation from the
 * home tab into chat screens, then typing into and reading the conversation fragment. Four route
 * helpers reach a ConversationActivity in different ways, and every route ends in open. open taps
 * a view and builds the conversation from the first started intent whose data URI has the "rong"
 * scheme. say and lines address the fragment's views by child position. Each test seeds accounts,
 * friendships and a team on one shared ApiServer, launches as each player in turn, and checks both
 * the server's stored rows and what each chat shows.
 */
package com.caldelio.helper.im;

import static com.caldelio.helper.im.activity.ImNewFriendsActivityTest.await;
import static com.caldelio.helper.im.activity.ImNewFriendsActivityTest.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.Smarthelper.team.TeamTestSupport;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.R;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.main.TeamA;
import com.caldelio.helper.im.activity.ImFriendsListActivity;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.caldelio.helper.im.activity.ImNewFriendsActivityTest;
import com.caldelio.helper.im.activity.detail.ImDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /** The Me tab, the personal centre, its chat row: the IM home. */
    private static ImHomeActivity imHome(HomeTabActivity home) {
        // The main-page result is cached under "ResultLoadMainPage" plus the player id, so this
        // waits until the home has loaded for the stored player before switching tabs.
        String me = PlayerStore.load(home).Id;
        await(() -> VooCache.get(home).getAsObject("ResultLoadMainPage" + me) != null);
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        MineMPersonalSetA centre = OlderHome.tap(home, R.id.cl_user, MineMPersonalSetA.class);
        ImHomeActivity im = OlderHome.tap(centre, R.id.mine_chat, ImHomeActivity.class);
        // The IM home fills its content after setup, so the friends entry may be absent at first.
        await(() -> im.findViewById(R.id.im_home_friends) != null);
        return im;
    }

    /** The IM home's friends list, the friend's profile, its chat button: the first chat with him. */
    private static ConversationActivity chatWithFriend(ImHomeActivity im) {
        ImFriendsListActivity friends = OlderHome.tap(im, R.id.im_home_friends, ImFriendsListActivity.class);
        RecyclerView rows = friends.findViewById(R.id.recycler_view);
        // The route expects exactly one friend; with none or several, await's final assertion
        // fails after its timeout.
        await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // Robolectric does not launch the profile itself, so the intent the row click started is
        // taken with awaitNext and built here.
        ImDetailActivity profile = Robolectric.buildActivity(ImDetailActivity.class, awaitNext(friends)).setup().get();
        return open(profile, R.id.btn_add_chat);
    }

    /** The IM home's row of the chat whose last line is that one, tapped: the chat. */
    private static ConversationActivity chatListed(ImHomeActivity im, String lastLine) {
        // Only one conversation may be listed, and its content must match the expected last line,
        // which proves the message reached this player's IM home.
        await(() -> im.friendList.size() == 1 && lastLine.equals(im.friendList.get(0).content.toString()));
        RecyclerView rows = im.refreshView.getRefreshableView();
        // The tap goes to adapter position 1, not 0, so the single listed chat is expected in the
        // second slot; the holder exists only once it is laid out.
        await(() -> rows.findViewHolderForAdapterPosition(1) != null);
        return open(rows.findViewHolderForAdapterPosition(1).itemView, im);
    }

    /** The older home's drawer, the team tab, the team, its chat row: the team's chat room. */
    private static ConversationActivity chatInTeam(HomeTabActivity home) {
        TeamA tab = OlderHome.drawer(OlderHome.open(home), R.id.txtViewGroup, TeamA.class);
        ListView teams = tab.findViewById(R.id.team_list_view);
        await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        // performItemClick needs a row view, so the adapter's own view for item 0 is passed along
        // with position 0.
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
        TeamMTeamA team = OlderHome.follow(tab, TeamMTeamA.class);
        // A filled team name is the sign that the team screen has loaded, which is needed before
        // its message row is tapped.
        TeamTestSupport.waitFor(() -> ((TextView) team.findViewById(R.id.team_team_teamname_tv)).getText().length() > 0);
        return open(team, R.id.team_team_message_rl);
    }

    private static ConversationActivity open(Activity from, int view) {
        return open(from.findViewById(view), from);
    }

    /** Taps the view and shows the conversation of the rong link it starts, as the IM kit's link opens it. */
    private static ConversationActivity open(View view, Activity from) {
        TestBackend.start();
        view.performClick();
        // A one-element array lets the polling lambda store the found intent, because a lambda can
        // only capture effectively final locals.
        Intent[] link = new Intent[1];
        await(() -> {
            Intent i;
            // Drains every intent the click started and skips those without a "rong" data scheme,
            // stopping at the first match; skipped intents are lost from the queue.
            while (link[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getData() != null && "rong".equals(i.getData().getScheme())) link[0] = i;
            }
            return link[0] != null;
        });
        return Robolectric.buildActivity(ConversationActivity.class, link[0]).setup().get();
    }

    private static ViewGroup screen(ConversationActivity chat) {
        // The conversation UI is the fragment placed in R.id.conversation, and say and lines read
        // its root view.
        return (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
    }

    private static void say(ConversationActivity chat, String text) {
        // Child 1 of the fragment root is the input row, with the EditText at 0 and the send
        // control at 1; reordering the layout breaks both helpers.
        ViewGroup inputRow = (ViewGroup) screen(chat).getChildAt(1);
        ((EditText) inputRow.getChildAt(0)).setText(text);
        inputRow.getChildAt(1).performClick();
    }

    private static List<Object> lines(ConversationActivity chat) {
        ListView list = (ListView) screen(chat).getChildAt(0);
        List<Object> shown = new ArrayList<>();
        // Adapter items are gathered as plain objects, and the tests compare them with lists of
        // strings, so each item must equal its message text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i));
        return shown;
    }

    /**
     * Two friends in one team, each starting at the launcher: Ann's lines go over the IM connection (im/send) to
     * Bob's chat with her and to the team's room; his IM home lists her chat, he reads and answers in both, and
     * Ann's next start shows his replies.
     */
    @Test
    public void friendsChatBothWaysFromTheLauncher() {
        ApiServer server = TestBackend.start();
        HomeStart.account(server, "10000301", "Ann", "13922220001");
        HomeStart.account(server, "10000302", "Bob", "13922220002");
        // A friendship needs one "friends" row per direction, both with status "1".
        ImNewFriendsActivityTest.relation(server, "10000301", "10000302", "1");
        ImNewFriendsActivityTest.relation(server, "10000302", "10000301", "1");
        TeamTestSupport.team(server, "cv-t", "Cats", "10000301");
        TeamTestSupport.member(server, "cv-t", "10000302", "Bob", 1);

        HomeTabActivity ann = HomeStart.launch(server, "10000301");
        ConversationActivity toBob = chatWithFriend(imHome(ann));
        assertEquals("Bob", ((TextView) toBob.findViewById(R.id.tv_title)).getText().toString());
        say(toBob, "下午打球吗");
        // A sent line must produce both an im_messages row aimed at the friend's id and a chats
        // row keyed by FriendId.
        await(() -> server.find("im_messages", "TargetId", "10000302").size() == 1 && server.find("chats", "FriendId", "10000302").size() == 1);
        assertEquals("下午打球吗", server.find("chats", "FriendId", "10000302").get(0).get("Message").getAsString());
        assertEquals(List.of("下午打球吗"), lines(toBob));
        ConversationActivity room = chatInTeam(ann);
        assertEquals(room.getString(R.string.tab_chat_group), ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        say(room, "周六集合");
        // Team messages use "team" plus the team id as their target, so here the target is
        // "teamcv-t".
        await(() -> server.find("im_messages", "TargetId", "teamcv-t").size() == 1);

        // The same server is kept, so the second player's launch sees everything the first one
        // sent.
        HomeTabActivity bob = HomeStart.launch(server, "10000302");
        ConversationActivity toAnn = chatListed(imHome(bob), "下午打球吗");
        assertEquals(List.of("下午打球吗"), lines(toAnn));
        say(toAnn, "好的");
        await(() -> server.find("im_messages", "TargetId", "10000301").size() == 1);
        ConversationActivity bobsRoom = chatInTeam(bob);
        // The room's history loads asynchronously, so the test polls until the first player's team
        // line appears.
        await(() -> lines(bobsRoom).contains("周六集合"));
        say(bobsRoom, "收到");
        // The count becomes 2 because the first player's team line is already stored.
        await(() -> server.find("im_messages", "TargetId", "teamcv-t").size() == 2);

        // Relaunching as the first player checks that the replies are visible from a fresh start.
        HomeTabActivity again = HomeStart.launch(server, "10000301");
        ConversationActivity fromBob = chatListed(imHome(again), "好的");
        assertEquals(List.of("好的"), lines(fromBob));
        ConversationActivity roomAgain = chatInTeam(again);
        await(() -> lines(roomAgain).contains("收到"));
    }

    /** On a phone set to Turkish, the chat with a friend still opens from his profile, titled with his name. */
    @Test
    public void aChatOpensOnATurkishPhone() {
        ApiServer server = TestBackend.start();
        HomeStart.account(server, "10000311", "Ann", "13922220011");
        HomeStart.account(server, "10000312", "Bob", "13922220012");
        ImNewFriendsActivityTest.relation(server, "10000311", "10000312", "1");
        ImNewFriendsActivityTest.relation(server, "10000312", "10000311", "1");
        // The IM home is opened under the default locale; only the chat opening runs under
        // Turkish.
        ImHomeActivity im = imHome(HomeStart.launch(server, "10000311"));
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ConversationActivity toBob = chatWithFriend(im);
            assertEquals("Bob", ((TextView) toBob.findViewById(R.id.tv_title)).getText().toString());
        } finally {
            // The previous default is restored in finally so later tests in the same JVM keep
            // their locale.
            Locale.setDefault(before);
        }
    }
}
