/*
 * Checks the scanning side of account migration. A migration code row is seeded on the test server
 * and handed to the QR scanner's result presenter as a scanned URI. The scan must then open the
 * home, store the code's user locally and remove the code row from the server.
 */
package com.caldelio.Smarthelper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MigrateScanLoginTest {

    /** The new device scans the old one's migration QR and is logged in to that account. */
    @Test
    public void scanningTheMigrationQrLogsTheAccountIn() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "2001");
        user.addProperty("Mobile", "13800002001");
        server.table("users").add(user);
        JsonObject code = new JsonObject();
        code.addProperty("MigrateCode", "m2001");
        code.addProperty("UserId", "2001");
        server.table("migrateCodes").add(code);

        QrCodeActivity scan = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // The scan result goes straight to the presenter; its c parameter carries the code seeded
        // above, m2001.
        scan.resultPresenter.handleScanResult("scanapp://migrate?c=m2001");
        long end = System.currentTimeMillis() + 10000;
        // Waits up to ten seconds of wall time for a started activity, idling 100 ms of virtual
        // time each round. Peeking leaves the intent for the check below.
        while (shadowOf(scan).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(HomeTabActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2001", PlayerStore.load(scan).Id);
        // The code row must be gone from migrateCodes once the login has used it.
        assertNull(server.first("migrateCodes", "MigrateCode", "m2001"));
    }
}
