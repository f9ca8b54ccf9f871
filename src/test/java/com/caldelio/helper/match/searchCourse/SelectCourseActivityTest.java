/*
 * Tests the course picker: searching by name, picking a found course, the nearby list and
 * reporting a course error from a row. searchLakeside seeds a user with a VipLimit value and saves
 * the matching player. It then opens search mode, searches for lakeside and waits for exactly one
 * result, which the tests expect to be course 103. RecyclerView rows exist only after measure and
 * layout, so the tests lay lists out by hand before reading or clicking children. waitFor polls
 * the main looper in 50 ms steps for up to ten seconds, then asserts the condition once more.
 */
package com.caldelio.helper.match.searchCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.play.CourseErrorActivity;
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
public class SelectCourseActivityTest {

    /**
     * The condition is evaluated again for the assertion, so it must give the same answer when
     * called a second time.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView searchLakeside(ApiServer server, String userId) {
        JsonObject user = new JsonObject();
        user.addProperty("Id", userId);
        // a member (paid, as set by the test): every course is theirs to pick, not only the free ones
        user.addProperty("VipLimit", "2099-12-31");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = userId;
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        SelectCourseActivity activity = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        // The action button switches the screen into search mode, and idling lets that change
        // settle before the input is filled.
        activity.findViewById(R.id.actionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.etInput)).setText("lakeside");
        activity.findViewById(R.id.ivSearch).performClick();
        RecyclerView list = activity.recyclerView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The list is measured at exactly 1000 px wide with an unspecified height, then laid out
        // in a 1000 by 2000 box so the single result row becomes a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** A course found by name is picked: it becomes the player's course and goes back to the caller. */
    @Test
    public void courseFoundByNameIsPicked() {
        ApiServer server = TestBackend.start();
        RecyclerView list = searchLakeside(server, "sc-1");
        Activity activity = (Activity) list.getContext();
        // Clicking the row must both store 103 as the user's CourseId on the server and return the
        // course to the caller in the course extra.
        list.getChildAt(0).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        NearCourse picked = (NearCourse) shadowOf(activity).getResultIntent().getSerializableExtra("course");
        assertEquals("103", picked.CourseId);
        assertEquals("103", server.first("users", "Id", "sc-1").get("CourseId").getAsString());
    }

    /** The picker opens on the courses near the phone, nearest first, each row with its place. */
    @Test
    public void nearbyCoursesAreListedFirst() {
        TestBackend.start();
        Player player = new Player();
        player.Id = "sc-3";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clearing the application's cached location makes the picker use the last known fix set
        // on the shadow location manager below.
        SmartHelperApplication.getInstance().setLocation(null);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.55);
        here.setLongitude(113.95);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        SelectCourseActivity activity = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        NearCourseFragment near = (NearCourseFragment) activity.fragment.fragments[0];
        // Three nearby courses are expected for this point, with course 101 first as the nearest.
        waitFor(() -> near.adapter != null && near.adapter.getItemCount() == 3);
        assertEquals("101", near.adapter.courses.get(0).CourseId);
        RecyclerView rows = near.recyclerView;
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        // A 3000 px tall box leaves room for all three rows, so the child count matches the
        // adapter count.
        rows.layout(0, 0, 1000, 3000);
        assertEquals(3, rows.getChildCount());
        // The location line is expected as three parts separated by a comma and a space.
        assertEquals("\u4e2d\u56fd, \u5e7f\u4e1c, \u6df1\u5733",
                ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.tvLocation)).getText().toString());
    }

    /** A course data error is reported from the course's row, with the error kind and a note. */
    @Test
    public void courseErrorIsReportedFromTheList() {
        ApiServer server = TestBackend.start();
        RecyclerView list = searchLakeside(server, "sc-2");
        // The feedback icon on the row opens the course error report instead of picking the
        // course.
        list.getChildAt(0).findViewById(R.id.ivFeedback).performClick();
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(CourseErrorActivity.class.getName(), intent.getComponent().getClassName());

        CourseErrorActivity report = Robolectric.buildActivity(CourseErrorActivity.class, intent).setup().get();
        // The second error option is chosen, and the stored report is expected to carry Type 2.
        report.findViewById(R.id.ctv_error2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) report.findViewById(R.id.et_input)).setText("hole 3 green is moved");
        report.findViewById(R.id.bt_submit).performClick();
        // Submitting shows a dialog, kept as noPhoto; pressing its negative button lets the report
        // go on and the screen finish.
        AlertDialog noPhoto = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        noPhoto.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(report::isFinishing);
        JsonObject sent = server.first("courseFeedback", "UserId", "sc-2");
        // The report carries the course id of the row it was opened from.
        assertEquals("103", sent.get("CourseId").getAsString());
        assertEquals("2", sent.get("Type").getAsString());
        assertEquals("hole 3 green is moved", sent.get("Content").getAsString());
    }
}
