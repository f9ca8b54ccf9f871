/*
 * Tests the report screen for a course the search did not find. The open helper saves a player and
 * passes the searched text in the SEARCHCONTENT extra. A filled report is expected to reach the
 * backend's courseFeedback table as type 4, with the name and note joined by a hyphen, after which
 * the screen finishes. A blank report must send nothing and leave the screen open.
 */
package com.caldelio.helper.match.searchCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class FeedBackNoCourseActivityTest {

    private static FeedBackNoCourseActivity open(String userId, String searched) {
        Player player = new Player();
        player.Id = userId;
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackNoCourseActivity.class);
        intent.putExtra("SEARCHCONTENT", searched);
        return Robolectric.buildActivity(FeedBackNoCourseActivity.class, intent).setup().get();
    }

    /** A course the search did not find is reported with its name and a note; the screen closes. */
    @Test
    public void missingCourseIsReported() {
        ApiServer server = TestBackend.start();
        FeedBackNoCourseActivity activity = open("fb-1", "Pine Hill");
        // The searched text pre-fills the name field.
        assertEquals("Pine Hill", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_note)).setText("north of the lake");
        activity.findViewById(R.id.iv_feed_back_submit).performClick();
        // Submitting is asynchronous. The loop idles the main looper in 50 ms steps for up to ten
        // seconds until the screen finishes, and the assertion fails if it never does.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(activity.isFinishing());
        JsonObject sent = server.first("courseFeedback", "UserId", "fb-1");
        assertEquals("4", sent.get("Type").getAsString());
        // Content is the name, a hyphen, then the note: Pine Hill and north of the lake give the
        // string below.
        assertEquals("Pine Hill-north of the lake", sent.get("Content").getAsString());
    }

    /** With both fields blank nothing is sent and the screen stays. */
    @Test
    public void blankReportIsNotSent() {
        ApiServer server = TestBackend.start();
        FeedBackNoCourseActivity activity = open("fb-2", "");
        activity.findViewById(R.id.iv_feed_back_submit).performClick();
        // Half a second of looper time gives any submission the chance to run before the test
        // checks that none happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(!activity.isFinishing());
        assertNull(server.first("courseFeedback", "UserId", "fb-2"));
    }
}
