/*
 * Walks the club-tag flow against the test server. A helper in SmartDeviceTest returns the tag
 * list screen for badge owner 5303. The first tag opens the club grid, the first club is picked
 * and saved, and the resulting clubSets row is checked. Lists and grids fill asynchronously, so
 * each step first waits until its adapter has items.
 */
package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ClubTagTest {

    /**
     * Polls for up to ten seconds of wall time and idles 50 ms of virtual time each round. It then
     * asserts the condition, so a timeout fails here.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A view with no adapter yet counts as empty, so polling can start before the adapter is set.
     */
    private static int count(AdapterView<?> view) {
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    /** A badge owner's smart device -> a club tag -> a club from the grid -> save: the tag carries that club on the server. */
    @Test
    public void assignAClubToATag() {
        ApiServer server = TestBackend.start();
        MineSetClubTypeA tags = SmartDeviceTest.owner(server, SmartDeviceTest.phone(), "5303", "GOLF-53");
        ListView tagList = tags.findViewById(R.id.listView);
        waitFor(() -> count(tagList) > 0);
        shadowOf(tagList).performItemClick(0);
        // Tapping a tag must start MineClubTypeA, and that intent is reused to build the grid
        // screen.
        Intent pick = shadowOf(tags).getNextStartedActivity();
        assertEquals(MineClubTypeA.class.getName(), pick.getComponent().getClassName());

        MineClubTypeA clubs = Robolectric.buildActivity(MineClubTypeA.class, pick).setup().get();
        GridView grid = clubs.findViewById(R.id.gridview);
        waitFor(() -> count(grid) > 0);
        shadowOf(grid).performItemClick(0);
        clubs.findViewById(R.id.title_action_tv).performClick();
        // Saving finishes the grid screen; the result code it set is checked next.
        waitFor(clubs::isFinishing);
        assertEquals(1010, shadowOf(clubs).getResultCode());
        // The first clubSets row for user 5303 must hold "D" as ClubsName, the first club in the
        // grid.
        JsonObject tag = server.find("clubSets", "UserId", "5303").get(0);
        assertEquals("D", tag.get("ClubsName").getAsString());
    }
}
