/*
 * Robolectric tests of what a player without membership sees on the Play tab. Each test seeds a
 * users row with only an Id and opens the Play tab at a given position through
 * PlayFragmentTest.openPlayTab. It then checks the VIP banner, the course picker's VIP dialog for
 * a member-only course, or the offer shown when the nearest course is member-only. Screens the app
 * starts are built by hand from recorded intents, and the picker's result is passed back to the
 * home explicitly.
 */
package com.caldelio.helper.home.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.match.searchCourse.NearCourseFragment;
import com.caldelio.helper.match.searchCourse.SelectCourseActivity;
import com.caldelio.helper.module.me.vip.PayVipActivity;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    /** A new player is no member (nothing paid): the Play tab's main page says so, and the tab shows the membership banner. */
    @Test
    public void aNewPlayerIsNoMember() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "vip-1");
        server.table("users").add(user);
        HomeTabActivity home = PlayFragmentTest.openPlayTab("vip-1");
        View banner = home.findViewById(R.id.vip_banner);
        // Both must hold at once: the server reports answeredAll and the banner is visible, so a
        // banner seen before the server finished does not count.
        PlayFragmentTest.waitFor(() -> server.answeredAll() && banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** A new player (no member) picks courses on the Play tab: a member-only course offers VIP, a free one opens its round. */
    @Test
    public void aNewPlayerPlaysAFreeCourse() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "free-1");
        server.table("users").add(user);
        // The position 40.051, 116.301 must resolve to the named course before openPlayTab
        // returns.
        HomeTabActivity home = PlayFragmentTest.openPlayTab("free-1", 40.051, 116.301, "山景高尔夫俱乐部");
        home.findViewById(R.id.tv_course_name).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        SelectCourseActivity picker = Robolectric.buildActivity(SelectCourseActivity.class, pick).setup().get();
        NearCourseFragment near = (NearCourseFragment) picker.fragment.fragments[0];
        // Waits until the nearby list's adapter exists and holds exactly three courses.
        PlayFragmentTest.waitFor(() -> near.adapter != null && near.adapter.getItemCount() == 3);
        RecyclerView rows = near.recyclerView;
        // The list is laid out by hand: 1000 px wide with an unspecified height, then 1000×3000.
        // This makes the RecyclerView create its row views, so getChildAt can reach rows 1 and 2.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 1000, 3000);
        // Row 2 is checked to be course 103 before it is tapped, so the VIP dialog that follows
        // belongs to that course.
        assertEquals("103", near.adapter.courses.get(2).CourseId);
        TestBackend.start();
        rows.getChildAt(2).performClick();
        assertTrue(picker.vipDialog.dialog.isShowing());

        // Row 1 must be course 101, the free one, before its tap.
        assertEquals("101", near.adapter.courses.get(1).CourseId);
        TestBackend.start();
        rows.getChildAt(1).performClick();
        // Picking the free course finishes the picker. Its result intent is then delivered to the
        // home as the reply to the original pick request, since separately built activities do not
        // pass results on their own.
        PlayFragmentTest.waitFor(picker::isFinishing);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        GridView nines = home.findViewById(R.id.gv_course_branch);
        // The free course must load exactly two nines before the first is chosen and the round
        // started.
        PlayFragmentTest.waitFor(() -> nines.getAdapter() != null && nines.getAdapter().getCount() == 2);
        nines.performItemClick(null, 0, 0);
        home.findViewById(R.id.tv_record_card).performClick();
        home.findViewById(R.id.btn_start_match).performClick();
        Intent[] next = new Intent[1];
        PlayFragmentTest.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(RecordMeasureA.class.getName(), next[0].getComponent().getClassName());
    }

    /** A new player (no member) standing at a member-only course: the Play tab names it, offers membership and has no nines to start; joining opens VIP. */
    @Test
    public void aNewPlayerAtAMemberOnlyCourseIsOfferedMembership() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "lake-1");
        server.table("users").add(user);
        HomeTabActivity home = PlayFragmentTest.openPlayTab("lake-1", 13.801, 100.601, "Lakeside Golf Course");
        // The offer dialog appears without any tap, once the member-only course has been found.
        PlayFragmentTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.message_play_fragment), ((TextView) offer.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.vip_banner).getVisibility());
        GridView nines = home.findViewById(R.id.gv_course_branch);
        // No nines to start: the grid either has no adapter yet or an empty one.
        assertTrue(nines.getAdapter() == null || nines.getAdapter().getCount() == 0);
        offer.findViewById(R.id.tv_confirm).performClick();
        assertEquals(PayVipActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
