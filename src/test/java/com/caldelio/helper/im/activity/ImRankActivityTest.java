/*
 * Tests the friends ranking screen, both its ordering and how its rows lay out on a phone-sized
 * screen. Players, friendships and golf rounds are seeded on the test server, partly with helpers
 * from the other IM tests. The rows are then read from the ranking's RecyclerView. onScreen checks
 * that a view is visible and fits the screen width, and returns its on-screen bounds for the
 * overlap checks.
 */
package com.caldelio.helper.im.activity;

import static com.caldelio.helper.im.activity.ImNewFriendsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.helper.R;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        // rk-1 has one round of 95, rk-2 has rounds of 99 and 88, and rk-3 has none. rk-2's best
        // of 88 is below 95, so rk-2 ranks first; rk-3 is left out, which leaves two rows.
        ImStrangersListActivityTest.round(server, "rk-1", "rk-m1", 95);
        ImStrangersListActivityTest.round(server, "rk-2", "rk-m2", 99);
        ImStrangersListActivityTest.round(server, "rk-2", "rk-m3", 88);
        ImNewFriendsActivityTest.login("rk-1");

        ImRankActivity rank = Robolectric.buildActivity(ImRankActivity.class).setup().get();
        await(() -> rank.recyclerView.getChildCount() == 2);
        assertEquals("Bob", ((TextView) rank.recyclerView.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Ann", ((TextView) rank.recyclerView.getChildAt(1).findViewById(R.id.tv_username)).getText().toString());
        // The stroke count shown is 88, not 99, so a player's best round is their lowest score.
        assertEquals("88杆", ((TextView) rank.recyclerView.getChildAt(0).findViewById(R.id.tv_avg)).getText().toString());
        assertEquals("2026年12月01日", ((TextView) rank.recyclerView.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
    }

    /** Me -> my friends -> the ranking on a phone: each row's medal or rank number, name, strokes, course and date lie apart, whole, within the screen. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachRowReadsOnAPhone() {
        ApiServer server = TestBackend.start();
        String[] names = {"Una", "Bea", "Cyd", "Dov"};
        for (int i = 0; i < 4; i++) {
            ImNewFriendsActivityTest.user(server, "rp-" + i, names[i], "1395556000" + i);
            // Scores run from 73 to 76, so the seeded order is also the expected rank order.
            ImStrangersListActivityTest.round(server, "rp-" + i, "rp-m" + i, 73 + i);
            // rp-0 is the viewing player, so it gets no relation with itself.
            if (i == 0) continue;
            ImNewFriendsActivityTest.relation(server, "rp-0", "rp-" + i, "1");
            ImNewFriendsActivityTest.relation(server, "rp-" + i, "rp-0", "1");
        }
        HomeTabActivity home = HomeStart.home("rp-0");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        ImHomeActivity friends = OlderHome.tap(home, R.id.tv_friend, ImHomeActivity.class);
        await(() -> friends.findViewById(R.id.im_home_rank) != null);
        ImRankActivity rank = OlderHome.tap(friends, R.id.im_home_rank, ImRankActivity.class);
        // Four rows are expected: the player plus three friends.
        await(() -> rank.recyclerView.getChildCount() == 4);
        for (int row = 0; row < 4; row++) {
            View item = rank.recyclerView.getChildAt(row);
            Rect[] seen = new Rect[4];
            int[] ids = {R.id.tv_username, R.id.tv_avg, R.id.tv_course, R.id.tv_time};
            for (int i = 0; i < 4; i++) {
                TextView text = item.findViewById(ids[i]);
                seen[i] = onScreen(text);
                // Every text must fit on a single line, so wrapping counts as a layout failure.
                assertEquals(1, text.getLayout().getLineCount());
            }
            // Rect.intersects ignores rectangles that only touch, so each rect is widened by 1 px
            // on both sides. A right edge at 100 and a neighbour's left edge at 100 then count as
            // overlapping, which demands at least a 1 px gap.
            for (int i = 0; i < 4; i++) for (int j = i + 1; j < 4; j++) assertFalse(Rect.intersects(new Rect(seen[i].left - 1, seen[i].top, seen[i].right + 1, seen[i].bottom), seen[j]));
            if (row < 3) {
                ImageView medal = item.findViewById(R.id.iv_rank);
                // The first three ranks show a medal whose on-screen width must equal the
                // drawable's intrinsic width, meaning it is not squeezed.
                assertEquals(medal.getDrawable().getIntrinsicWidth(), onScreen(medal).width());
            } else {
                TextView number = item.findViewById(R.id.tv_rank);
                onScreen(number);
                assertEquals("4", number.getText().toString());
            }
        }
    }

    /** The view is shown and lies fully within the screen's width. */
    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        assertTrue(v.isShown() && v.getWidth() > 0);
        // The view's left edge must be at least 0 and its right edge within the display width in
        // pixels.
        assertTrue(at[0] >= 0 && at[0] + v.getWidth() <= v.getResources().getDisplayMetrics().widthPixels);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }
}
