/*
 * Seeds two users with relation rows in both directions and two rounds for Bob, then logs in as
 * Ann. It opens Bob's profile with detail type 2 and follows the card entry to his score card
 * list. Once both cards are shown, tapping the first must post one chat row to Bob. That row's
 * Message text is built from the card's date, course name, nine names and score.
 */
package com.caldelio.helper.im.activity.scorecard;

import static com.caldelio.helper.im.activity.ImNewFriendsActivityTest.await;
import static com.caldelio.helper.im.activity.ImNewFriendsActivityTest.awaitNext;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.caldelio.helper.R;
import com.caldelio.helper.im.activity.ImNewFriendsActivityTest;
import com.caldelio.helper.im.activity.ImStrangersListActivityTest;
import com.caldelio.helper.im.activity.detail.ImDetailActivity;
import com.caldelio.helper.im.beans.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {

    /** A friend's profile opens their score cards; tapping one sends it to the friend's chat through the server. */
    @Test
    public void showsAFriendsCardsAndSendsOne() {
        ApiServer server = TestBackend.start();
        ImNewFriendsActivityTest.user(server, "cl-1", "Ann", "13944440001");
        ImNewFriendsActivityTest.user(server, "cl-2", "Bob", "13944440002");
        ImNewFriendsActivityTest.relation(server, "cl-1", "cl-2", "1");
        ImNewFriendsActivityTest.relation(server, "cl-2", "cl-1", "1");
        ImStrangersListActivityTest.round(server, "cl-2", "cl-m1", 85);
        ImStrangersListActivityTest.round(server, "cl-2", "cl-m2", 90);
        ImNewFriendsActivityTest.login("cl-1");

        Friend bob = new Friend();
        bob.FriendId = "cl-2";
        bob.Name = "Bob";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImDetailActivity.class);
        intent.putExtra("im_detail_type", 2);
        intent.putExtra("im_friend", bob);
        ImDetailActivity detail = Robolectric.buildActivity(ImDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.rl_card).performClick();
        // The card list is built from the intent the profile started, as captured by awaitNext.
        CardListActivity cards = Robolectric.buildActivity(CardListActivity.class, awaitNext(detail)).setup().get();
        RecyclerView list = cards.findViewById(R.id.recyclerView);
        // Both of Bob's rounds (85 and 90) must be rendered as rows before the test can tap one.
        await(() -> list.getChildCount() == 2);
        // The Date stored in compact form on the match is expected on the card in a reformatted,
        // localized form.
        assertEquals("2026年12月01日", cards.adapter.items.get(0).Date);
        list.getChildAt(0).performClick();
        // Sending is asynchronous, so the test polls the chats table for a row whose FriendId is
        // Bob.
        await(() -> server.find("chats", "FriendId", "cl-2").size() == 1);
        // The expected message joins the compact date, the name of course 101, both nine names and
        // the first card's score of 85.
        assertEquals("[记分卡] 20261201 翠湖高尔夫球会 A场B场 85杆",
                server.find("chats", "FriendId", "cl-2").get(0).get("Message").getAsString());
    }
}
