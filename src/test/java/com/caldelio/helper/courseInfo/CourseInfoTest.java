/*
 * Runs the course picker from end to end on a test backend: search by name, the nearby and country
 * tabs, the course detail page, and the hole map with its GPS-driven hole switch. Each test signs
 * in a stored player with location permission, then drives the screens by clicks and key events.
 * waitFor advances the main looper in 50 ms steps until a condition holds or ten seconds of wall
 * time pass. The GPS manager is a single shared instance, so it is detached before and after every
 * test to keep one test's listener out of the next.
 */
package com.caldelio.helper.courseInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.NearCourse;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.helper.measure.CourseMeasureActivity;
import com.caldelio.helper.utils.GpsManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.PlayerStore;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class CourseInfoTest {

    /** The GPS manager is one for the JVM: the hole map attaches it, so each test starts and ends with it detached. */
    @Before
    @After
    public void detachGps() {
        // Runs both before and after each test, so a test that fails midway still leaves the
        // manager detached.
        GpsManager.getInstance().dettach();
    }

    /**
     * The condition is checked once more after the loop, so a timeout fails the assertion rather
     * than returning quietly.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only an id is stored for the player; the two location permissions are granted so the nearby
     * tab and the map can read a position.
     */
    private static void signIn() {
        Player player = new Player();
        player.Id = "ci-1";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A course found by name opens its detail page (holes, nines, address) and from there its hole map. */
    @Test
    public void courseFoundByNameShowsItsInfoAndHoleMap() {
        TestBackend.start();
        signIn();
        SelectCourseActivity select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        // The action button opens the search field, and the looper is idled so the field exists
        // before text goes in.
        select.findViewById(R.id.actionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) select.findViewById(R.id.et_input)).setText("lakeside");
        select.findViewById(R.id.iv_search).performClick();
        RecyclerView list = select.recyclerView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A height spec of 0 is UNSPECIFIED mode, so the list measures its full content. The
        // layout then creates row views that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The clicked row carries its NearCourse as a serializable extra; "103" is the lakeside
        // course the search returned.
        assertEquals("103", ((NearCourse) detailIntent.getSerializableExtra("course")).CourseId);

        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, detailIntent).setup().get();
        TextView address = detail.findViewById(R.id.tvLocation);
        // The address arrives from the server after setup, so the test waits until the text view
        // is no longer empty.
        waitFor(() -> address.getText().length() > 0);
        assertEquals("88 Lakeside Road, Bangkok", address.getText().toString());
        assertEquals(1, detail.mFlexboxLayout.getChildCount());
        detail.findViewById(R.id.rl_fairways).performClick();
        Intent[] mapIntent = new Intent[1];
        // A one-slot array lets the lambda store the intent it finds. The first check stops it
        // from reading the queue again once an intent is held.
        waitFor(() -> mapIntent[0] != null || (mapIntent[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(CourseMeasureActivity.class.getName(), mapIntent[0].getComponent().getClassName());

        CourseMeasureActivity map = Robolectric.buildActivity(CourseMeasureActivity.class, mapIntent[0]).setup().get();
        TextView hole = map.findViewById(R.id.tv_record_hole);
        // The map opens on the first hole, and the next-hole button moves the label from L1 to L2.
        assertEquals("L1", hole.getText().toString());
        map.findViewById(R.id.btn_next_hole).performClick();
        assertEquals("L2", hole.getText().toString());
    }

    /** The first tab locates the phone and lists the courses near it, nearest first; the second lists a country's courses. */
    @Test
    public void nearbyAndCountryTabsListCourses() {
        TestBackend.start();
        signIn();
        // The application's cached location is cleared, so the nearby tab has to read the network
        // fix set below.
        SmartHelperApplication.getInstance().setLocation(null);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(13.8);
        here.setLongitude(100.6);
        // A network fix at 13.8, 100.6 is what the nearby list is ordered from.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        SelectCourseActivity select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        NearCourseFragment near = (NearCourseFragment) select.fragment.fragments[0];
        // Three courses come back, and "103" comes first as the one nearest that fix.
        waitFor(() -> near.adapter != null && near.adapter.getItemCount() == 3);
        assertEquals("103", near.adapter.courses.get(0).CourseId);

        // The right switch shows the second fragment, the country list.
        select.findViewById(R.id.switch_right).performClick();
        AreaCountryListFragment countries = (AreaCountryListFragment) select.fragment.fragments[1];
        waitFor(() -> countries.adapter != null && countries.adapter.getItemCount() == 3);
        RecyclerView rows = countries.recyclerView;
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 1000, 2000);
        // Each visible row's label is compared with the expected country name, and only the
        // matching row is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("\u6cf0\u56fd".equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_content)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        AreaCourseListFragment[] thailand = new AreaCourseListFragment[1];
        // The course list is looked up by its class-name tag. The assignment inside the lambda
        // keeps the found fragment for the assertion that follows.
        waitFor(() -> (thailand[0] = (AreaCourseListFragment) select.getSupportFragmentManager()
                .findFragmentByTag(AreaCourseListFragment.class.getName())) != null
                && thailand[0].adapter != null && thailand[0].adapter.getItemCount() == 1);
        assertEquals("103", thailand[0].adapter.courses.get(0).CourseId);
    }

    /** On the hole map a GPS fix on the next hole's tee switches the map to that hole. */
    @Test
    public void gpsFixOnAnotherTeeSwitchesTheHole() {
        TestBackend.start();
        signIn();
        NearCourse course = new NearCourse("Lakeside Golf Course", "", "103");
        // HasMap set to 1 marks the course as having a map, so openMeasureActivity can go to the
        // hole map.
        course.HasMap = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course", course);
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        detail.openMeasureActivity();
        Intent[] mapIntent = new Intent[1];
        waitFor(() -> mapIntent[0] != null || (mapIntent[0] = shadowOf(detail).getNextStartedActivity()) != null);

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the map is built, so the map can take GPS fixes from the start.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CourseMeasureActivity map = Robolectric.buildActivity(CourseMeasureActivity.class, mapIntent[0]).setup().get();
        TextView hole = map.findViewById(R.id.tv_record_hole);
        assertEquals("L1", hole.getText().toString());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates are taken as the second hole's tee, which should switch the map from
        // L1 to L2.
        fix.setLatitude(13.800135);
        fix.setLongitude(100.601200);
        // The fix gets the current time, so it is not older than the map's other readings.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> "L2".equals(hole.getText().toString()));
    }

    /** One press of Enter in the search field searches once, so the one match is listed once. */
    @Test
    public void enterInSearchListsTheMatchOnce() {
        TestBackend.start();
        signIn();
        SelectCourseActivity select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        select.findViewById(R.id.actionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = select.findViewById(R.id.et_input);
        input.setText("lakeside");
        // Down and up are sent as separate events with an idle between them, as a real key press
        // arrives; only one search may come of the pair.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView list = select.recyclerView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        // Two more seconds of looper time give any second search reply time to arrive before the
        // count is checked.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Exactly one row means the second key event did not add a duplicate.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Leaving the course picker while the country list reloads does not crash when the reply comes late. */
    @Test
    public void leavingWhileCountriesReloadDoesNotCrash() {
        TestBackend.start();
        signIn();
        ActivityController<SelectCourseActivity> controller = Robolectric.buildActivity(SelectCourseActivity.class).setup();
        SelectCourseActivity select = controller.get();
        select.findViewById(R.id.switch_right).performClick();
        AreaCountryListFragment countries = (AreaCountryListFragment) select.fragment.fragments[1];
        waitFor(() -> countries.adapter != null && countries.adapter.getItemCount() == 3);
        // Starting a refresh sends a new country request whose reply is still pending.
        countries.pullToRefreshRecyclerView.setRefreshing();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed before that reply arrives, so the reply reaches fragments that
        // are already gone.
        controller.pause().stop().destroy();
        // The two seconds of idling let the late reply be handled; a crash in its handler would
        // fail the test here.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(select.isDestroyed());
    }
}
