/*
 * Drives the contacts screen and the stranger search through Robolectric against an in-process
 * test backend seeded with users, one relation row and scorecards. The static round helper builds
 * one scorecard row: a match on course 101 with a single hole that carries the whole score. Other
 * tests reuse it to give players rounds. The test seeds four users, adds a status-0 relation row
 * from Bob to Ann and gives Cat and Dan one round each. It logs in as Ann and waits for her
 * contacts to load. It then follows the search screen through its province, course and score
 * dialogs and checks that only the player whose round fits is found.
 */
package com.caldelio.helper.im.activity;

import static com.caldelio.helper.im.activity.ImNewFriendsActivityTest.await;
import static com.caldelio.helper.im.activity.ImNewFriendsActivityTest.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.caldelio.helper.R;
import com.caldelio.helper.im.activity.stranger.ImSearchStrangerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ImStrangersListActivityTest {

    /** A round of total score on course 101 (Guangdong). */
    public static void round(ApiServer server, String userId, String matchId, int score) {
        // The match carries its id, course, date and two nine names. The scorecard list holds one
        // hole, so the given score is the round's total, for example 85 for st-3.
        JsonObject match = new JsonObject();
        match.addProperty("Id", matchId);
        match.addProperty("CourseId", "101");
        match.addProperty("Date", "20261201");
        match.addProperty("OutName", "A场");
        match.addProperty("InName", "B场");
        JsonArray holes = new JsonArray();
        JsonObject hole = new JsonObject();
        hole.addProperty("Serial", "1");
        hole.addProperty("Score", String.valueOf(score));
        holes.add(hole);
        JsonObject round = new JsonObject();
        round.addProperty("UserId", userId);
        round.add("Match", match);
        round.add("ScorecardList", holes);
        // Each call appends a new row to the backend's scorecards table, so two calls for one user
        // give that user two rounds.
        server.table("scorecards").add(round);
    }

    static void choose(int item) {
        // Clicks an item in whichever dialog was shown last, so it must only be called after the
        // dialog being answered has appeared.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Contacts not chatted with, then a search by province, course and average score finds a player who fits. */
    @Test
    public void listsContactsAndFindsStrangersByCourseAndScore() {
        ApiServer server = TestBackend.start();
        ImNewFriendsActivityTest.user(server, "st-1", "Ann", "13933330001");
        ImNewFriendsActivityTest.user(server, "st-2", "Bob", "13933330002");
        ImNewFriendsActivityTest.user(server, "st-3", "Cat", "13933330003");
        ImNewFriendsActivityTest.user(server, "st-4", "Dan", "13933330004");
        ImNewFriendsActivityTest.relation(server, "st-2", "st-1", "0");
        round(server, "st-3", "st-m3", 85);
        round(server, "st-4", "st-m4", 120);
        ImNewFriendsActivityTest.login("st-1");

        ImStrangersListActivity contacts = Robolectric.buildActivity(ImStrangersListActivity.class).setup().get();
        // Only Bob is linked to Ann through the relation row; Cat and Dan have rounds but no
        // relation, so the list settles at exactly one entry.
        await(() -> contacts.friends != null && contacts.friends.size() == 1);
        assertEquals("Bob", contacts.friends.get(0).Name);
        contacts.findViewById(R.id.search_layout).performClick();
        // awaitNext yields the intent that the search click started, and building the search
        // activity from that intent continues on the next screen.
        ImSearchStrangerActivity search = Robolectric.buildActivity(ImSearchStrangerActivity.class, awaitNext(contacts)).setup().get();
        await(() -> search.findViewById(R.id.rl_province) != null);
        search.findViewById(R.id.rl_province).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog provinces = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        choose(0);
        search.findViewById(R.id.rl_course).performClick();
        // The province dialog stays the latest one until the course dialog opens, so the wait
        // compares identity to know the new dialog is up before choosing from it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != provinces);
        choose(0);
        assertEquals("101", search.courseId);
        search.findViewById(R.id.rl_score).performClick();
        choose(2);
        // Item 2 of the score dialog is the 80-90 band. Of the seeded rounds, 85 (Cat) lies in
        // that band and 120 (Dan) does not, which is why a single result is expected.
        assertEquals("80-90", search.scoreRange);
        search.findViewById(R.id.btn_find).performClick();
        await(() -> search.adapter.friends.size() == 1);
        assertEquals("Cat", search.adapter.friends.get(0).Name);
        // The header must be the formatted result string with the count 1 filled in.
        assertEquals(search.getString(R.string.im_search_result, 1), ((TextView) search.findViewById(R.id.tv_type)).getText().toString());
    }
}
