/*
 * Checks the location wrapper against Robolectric's shadow LocationManager. Fine location is
 * granted and the GPS provider is switched on. A simulated fix sent after attach and listener must
 * then reach the callback with a good status and its coordinates. After dettach, a second
 * identical fix must not be delivered.
 */
package com.caldelio.helper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsManagerTest {

    /** A GPS fix reaches the registered callback through the core engine, with its coordinates; detached, no more fixes arrive. */
    @Test
    public void fixesReachTheCallbackWhileAttached() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<Location> fixes = new ArrayList<>();
        // One-element array, so the anonymous callback can write the status it receives into a
        // local the test reads.
        boolean[] status = {false};
        GpsManager gps = GpsManager.getInstance();
        gps.attach();
        gps.listener(new GpsManager.LocationCallback() {
            @Override
            public void onStatus(boolean isOk) {
                status[0] = isOk;
            }

            @Override
            public void onLocation(Location location) {
                fixes.add(location);
            }
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Runs any callback work posted to the main looper before the assertions read the results.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status[0]);
        assertEquals(1, fixes.size());
        // A delta of 1e-9 compares the doubles for practical equality.
        assertEquals(31.2304, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(121.4737, fixes.get(0).getLongitude(), 1e-9);

        gps.dettach();
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one fix: the location simulated after dettach must not reach the callback.
        assertEquals(1, fixes.size());
    }
}
