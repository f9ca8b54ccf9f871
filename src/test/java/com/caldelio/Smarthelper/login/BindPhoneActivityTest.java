/*
 * Drives the phone-binding screen against the test server. A matching user row and a locally saved
 * Player put the screen in that account. A send tap makes the server issue an SMS code, and typing
 * the code back with a submit tap binds the number. The first test opens the screen directly. The
 * second reaches it through settings for an account that already has a number, which adds a
 * confirmation dialog before the old number is replaced. Results are read both from the local
 * PlayerStore and from the server row.
 */
package com.caldelio.Smarthelper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import android.support.v7.app.AlertDialog;
import com.caldelio.helper.home.me.MineSettingsActivity;
import org.robolectric.shadows.ShadowDialog;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    /**
     * Polls for up to ten seconds of wall time and idles the main looper by 100 ms of virtual time
     * each round. It never fails by itself; the asserts after it do.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A WeChat account binds a phone number with the code sent to it. */
    @Test
    public void bindsThePhoneWithTheSmsCode() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "1901");
        user.addProperty("UnionId", "union-1901");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "1901";
        player.UnionId = "union-1901";
        // The stored Player and the server row share Id 1901 and the same UnionId, which ties the
        // local login to this row.
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent().putExtra("source", "settings")).setup().get();
        ((EditText) bind.findViewById(R.id.et_bind_mobile)).setText("13800001901");
        bind.findViewById(R.id.tv_bind_send).performClick();
        // The code exists only after the send request reaches the server, so its row is polled for
        // rather than read at once.
        await(() -> server.first("authCodes", "Mobile", "13800001901") != null);
        JsonObject code = server.first("authCodes", "Mobile", "13800001901");
        assertNotNull(code);
        ((EditText) bind.findViewById(R.id.et_bind_code)).setText(code.get("Code").getAsString());
        TestBackend.start();
        bind.findViewById(R.id.btn_bind_submit).performClick();
        await(() -> "13800001901".equals(PlayerStore.load(bind).BindMobile));
        assertEquals("13800001901", PlayerStore.load(bind).BindMobile);
        // This reads the JsonObject that was added to the table, so it passes only if the server
        // updates that row in place.
        assertEquals("13800001901", user.get("BindMobile").getAsString());
    }

    /** Settings with a bound number rebind it: the new number's code, confirmed, replaces the old one. */
    @Test
    public void settingsRebindTheBoundNumber() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "1911");
        user.addProperty("UnionId", "union-1911");
        user.addProperty("BindMobile", "13800001911");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "1911";
        player.UnionId = "union-1911";
        player.BindMobile = "13800001911";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class).setup().get();
        // The intent started by the settings tap is captured and used to build the bind screen. It
        // therefore carries whatever extras settings sets, not a hand-made source.
        settings.findViewById(R.id.mine_settings_account_value).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
        ((EditText) bind.findViewById(R.id.et_bind_mobile)).setText("13800001912");
        bind.findViewById(R.id.tv_bind_send).performClick();
        await(() -> server.first("authCodes", "Mobile", "13800001912") != null);
        ((EditText) bind.findViewById(R.id.et_bind_code)).setText(server.first("authCodes", "Mobile", "13800001912").get("Code").getAsString());
        TestBackend.start();
        bind.findViewById(R.id.btn_bind_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "13800001912".equals(user.get("BindMobile").getAsString()));
        assertEquals("13800001912", user.get("BindMobile").getAsString());
    }
}
