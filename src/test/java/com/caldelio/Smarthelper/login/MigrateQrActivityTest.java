/*
 * Checks that the migration-QR screen, opened for a logged-in account, gets a migration code from
 * the test server, draws it as an image and counts down its expiry. A user row and a matching
 * stored Player set up account 701. The test polls until the ImageView has a drawable, then checks
 * the server's code row and the countdown text one virtual second later.
 */
package com.caldelio.Smarthelper.login;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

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
public class MigrateQrActivityTest {

    /** The account's migration code is issued by the server and shown as a QR with its countdown. */
    @Test
    public void showsTheAccountsMigrationCode() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "701");
        user.addProperty("Mobile", "13800000701");
        user.addProperty("Password", "pw701");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "701";
        player.Mobile = "13800000701";
        player.Password = "pw701";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        MigrateQrActivity screen = Robolectric.buildActivity(MigrateQrActivity.class).setup().get();
        ImageView qr = screen.findViewById(R.id.iv_migrate_qr);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds of wall time and idles the main looper by 50 ms of virtual
        // time each round until the QR drawable is set.
        while (qr.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(qr.getDrawable());
        // The server must now hold a migration code row for user 701.
        assertNotNull(server.first("migrateCodes", "UserId", "701"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String countdown = ((TextView) screen.findViewById(R.id.tv_migrate_countdown)).getText().toString();
        // The pattern admits 50 through 59 seconds, and the text itself serves as the failure
        // message.
        assertTrue(countdown, countdown.matches("The code expires in 5\\d s"));
    }
}
