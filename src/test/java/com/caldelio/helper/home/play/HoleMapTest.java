package com.caldelio.helper.home.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.utils.GpsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HoleMapTest {

    @After
    public void stopGps() {
        GpsManager.getInstance().dettach();
    }

    /** A round started on the Play tab: the hole map loads from the image host, and its ranging is set up from the map's corners, so a GPS fix on the fairway puts the player's dot where the fix is. */
    @Test
    public void holeMapLoadsAndAGpsFixIsPlacedOnIt() {
        HomeTabActivity home = PlayFragmentTest.openPlayTab("map-1");
        LocationManager gps = home.getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((GridView) home.findViewById(R.id.gv_course_branch)).performItemClick(null, 0, 0);
        home.findViewById(R.id.tv_record_card).performClick();
        home.findViewById(R.id.btn_start_match).performClick();
        Intent[] next = new Intent[1];
        PlayFragmentTest.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        RecordMeasureA map = Robolectric.buildActivity(RecordMeasureA.class, next[0]).setup().get();
        PlayFragmentTest.waitFor(() -> map.rangingView.isRangingReady());
        assertEquals(View.VISIBLE, map.rangingView.getVisibility());
        assertEquals(View.GONE, map.reloadButton.getVisibility());

        // hole A1 runs north from its tee (22.55) to its green (22.553243): a fix half-way
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5516);
        fix.setLongitude(113.95);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        double[] dot = map.rangingView.getCurrentGPSLocation();
        assertEquals(22.5516, dot[0], 1e-5);
        assertEquals(113.95, dot[1], 1e-5);
    }
}
