package com.caldelio.helper.im.activity;

import static com.caldelio.helper.im.activity.ImNewFriendsActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.caldelio.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ImRankActivityTest {

    /** The friends ranking: the player and the friends by their best round, best first; players without rounds left out. */
    @Test
    public void ranksFriendsByTheirBestRound() {
        ApiServer server = TestBackend.start();
        ImNewFriendsActivityTest.user(server, "rk-1", "Ann", "13955550001");
        ImNewFriendsActivityTest.user(server, "rk-2", "Bob", "13955550002");
        ImNewFriendsActivityTest.user(server, "rk-3", "Cat", "13955550003");
        for (String friend : new String[]{"rk-2", "rk-3"}) {
            ImNewFriendsActivityTest.relation(server, "rk-1", friend, "1");
            ImNewFriendsActivityTest.relation(server, friend, "rk-1", "1");
        }
        ImStrangersListActivityTest.round(server, "rk-1", "rk-m1", 95);
        ImStrangersListActivityTest.round(server, "rk-2", "rk-m2", 99);
        ImStrangersListActivityTest.round(server, "rk-2", "rk-m3", 88);
        ImNewFriendsActivityTest.login("rk-1");

        ImRankActivity rank = Robolectric.buildActivity(ImRankActivity.class).setup().get();
        await(() -> rank.recyclerView.getChildCount() == 2);
        assertEquals("Bob", ((TextView) rank.recyclerView.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Ann", ((TextView) rank.recyclerView.getChildAt(1).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("88杆", ((TextView) rank.recyclerView.getChildAt(0).findViewById(R.id.tv_avg)).getText().toString());
        assertEquals("2026年12月01日", ((TextView) rank.recyclerView.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
    }
}
