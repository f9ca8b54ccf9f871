/*
 * Adds a back nine to a begun group match from the hole map's popup menu, then checks the outcome
 * in three places: the backend's match row, the locally cached match, and the match that the map
 * later hands to the card screen. The match comes from RecordMeasureATest.begunMatch, and the
 * started intents are taken from Robolectric's shadow activities and then built as activities.
 */
package com.caldelio.helper.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.play.record.RecordMeasureATest;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ReSelectCourseActivityTest {

    /**
     * Unlike the polling helpers in the other tests, this one asserts the condition, so a
     * ten-second timeout fails the test here.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(ok);
    }

    /** Adding the back nine from the hole map's menu: the server's match takes it and each card grows to 18 holes, on the map too. */
    @Test
    public void addingBackNineGrowsTheCards() {
        ApiServer server = TestBackend.start();
        ResultGroupMatch match = RecordMeasureATest.begunMatch(server, "rs-1", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordMeasureA.class);
        intent.putExtra("match", match);
        RecordMeasureA map = Robolectric.buildActivity(RecordMeasureA.class, intent).setup().get();
        // Twenty 50 ms idles give the map one second of looper time to load the course before its
        // buttons are used.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        map.findViewById(R.id.img_players).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric does not open the popup menu, so the menu's click listener is called
        // directly with the reselect item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_item_reselect_course));
        Intent change = shadowOf(map).getNextStartedActivity();
        assertEquals(ReSelectCourseActivity.class.getName(), change.getComponent().getClassName());

        ReSelectCourseActivity screen = Robolectric.buildActivity(ReSelectCourseActivity.class, change).setup().get();
        ((GridView) screen.findViewById(R.id.gv_course_branch)).performItemClick(null, 1, 1);
        TestBackend.start();
        screen.findViewById(R.id.btn_save).performClick();
        // The screen closes itself once the save has finished, so isFinishing marks the end of the
        // save request.
        waitFor(screen::isFinishing);
        assertEquals("1012", server.first("groupMatches", "MatchId", match.MatchId).get("InBranchId").getAsString());
        // The match is cached locally under "playball_groupmatch_local_" plus its match id.
        ResultGroupMatch saved = (ResultGroupMatch) VooCache.get(screen).getAsObject("playball_groupmatch_local_" + match.MatchId);
        // The first player's card grows from 9 to 18 entries.
        assertEquals(18, saved.Players.get(0).ScorecardList.size());
        // Index 9 is the tenth hole, the first of the back nine, and it carries the new branch id.
        assertEquals("1012", saved.Players.get(0).ScorecardList.get(9).BranchId);

        TestBackend.start();
        map.findViewById(R.id.btn_people).performClick();
        Intent[] card = new Intent[1];
        waitFor(() -> (card[0] = shadowOf(map).getNextStartedActivity()) != null);
        // The map now hands 18 holes to the card screen, so it sees the grown match and not the
        // nine it was opened with.
        assertEquals(18, ((ResultGroupMatch) card[0].getSerializableExtra("match")).Players.get(0).ScorecardList.size());
    }
}
