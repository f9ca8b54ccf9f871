/*
 * Covers the course-selection screen. Searching and tapping a course saves it as the user's home
 * course on the test server and opens the round setup with that course attached. Refusing the
 * location-permission dialog shown at start and then tapping relocate must bring up a fresh
 * dialog. Each test seeds a stored Player. The first also adds the matching server row, which the
 * save is expected to change in place.
 */
package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.helper.match.MatchInfoA;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeCourseTest {

    /**
     * Polls for up to ten seconds of wall time and idles 50 ms of virtual time each round. It then
     * asserts the condition, so a timeout fails here rather than at a later check.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Select course -> search "翠湖" -> tap the course: it becomes my home course on the server and goes back to the round setup. */
    @Test
    public void searchAndPickMyHomeCourse() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "5505");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "5505";
        player.Mobile = "13900005505";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        MineMSelectCourseA select = Robolectric.buildActivity(MineMSelectCourseA.class).setup().get();
        ((EditText) select.findViewById(R.id.tv_search)).setText("翠湖");
        select.findViewById(R.id.bt_search).performClick();
        ListView list = select.findViewById(R.id.listview);
        // Search results arrive asynchronously, and the adapter may be absent or empty until then,
        // so both are checked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        waitFor(select::isFinishing);
        // The user JsonObject added above is read directly, so this relies on the server writing
        // CourseId into that row.
        assertEquals("101", user.get("CourseId").getAsString());
        Intent back = shadowOf(select).getNextStartedActivity();
        assertEquals(MatchInfoA.class.getName(), back.getComponent().getClassName());
        // The round setup must receive the course as a serializable NearCourse extra named
        // selectedCourse with the same id, 101.
        assertEquals("101", ((NearCourse) back.getSerializableExtra("selectedCourse")).CourseId);
    }

    /** The player refuses the location permission at the start, then taps relocate: the screen asks for the permission again instead of crashing. */
    @Test
    public void relocateWithoutLocationPermissionAsksAgain() {
        TestBackend.start();
        Player player = new Player();
        player.Id = "5506";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        MineMSelectCourseA select = Robolectric.buildActivity(MineMSelectCourseA.class).setup().get();
        // Setting up the screen shows a dialog straight away, and pressing its negative button
        // stands for refusing the permission.
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.bt_refresh).performClick();
        // Idling after the relocate click lets the dialog the click posts appear before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The check needs a new dialog instance that is showing, not the refused one still being
        // the latest.
        assertNotSame(refused, asked);
        assertTrue(asked.isShowing());
    }
}
