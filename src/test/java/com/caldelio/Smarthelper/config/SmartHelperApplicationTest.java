/*
 * Checks that the application's version check marks an update as available when the test server
 * holds a newer release. The test clears the static flag, seeds one release row, starts the check,
 * and polls the main looper until the flag turns true or ten seconds pass.
 */
package com.caldelio.Smarthelper.config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SmartHelperApplicationTest {

    /**
     * Polls for up to ten seconds of wall time and advances the paused main looper by 50 ms of
     * virtual time each round. On timeout it returns silently, so the assertion after it reports
     * the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The version check asks the server for the newest release; one newer than the installed app sets updateAvailable. */
    @Test
    public void versionCheckFindsANewerRelease() {
        ApiServer server = TestBackend.start();
        SmartHelperApplication app = (SmartHelperApplication) RuntimeEnvironment.getApplication();
        // The flag is static, so it is cleared first. A true value left from earlier would let the
        // test pass without the check ever running.
        SmartHelperApplication.updateAvailable = false;
        JsonObject release = new JsonObject();
        release.addProperty("OSId", "5");
        release.addProperty("ChannelCode", "");
        release.addProperty("VersionCode", "2");
        server.table("releases").add(release);
        try {
            app.checkAppVersion();
            waitFor(() -> SmartHelperApplication.updateAvailable);
            assertTrue(SmartHelperApplication.updateAvailable);
        } finally {
            // The row is removed in finally, so it leaves the releases table even when the
            // assertion fails.
            server.table("releases").remove(release);
        }
    }
}
