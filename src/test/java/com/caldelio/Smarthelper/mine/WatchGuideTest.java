/*
 * Robolectric test that signs in a seeded user and opens the watch-guide screen from the home
 * drawer. It presses that screen's button and checks that the button ends up showing the bind code
 * the backend stored for that user.
 */
package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WatchGuideTest {

    /** The watch-assistant guide: its button asks the server for the watch's bind code and shows it. */
    @Test
    public void buttonShowsTheBindCode() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "6161");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "6161";
        player.Mobile = "13900006161";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        MineMVooWatchA watch = OlderHome.drawer(OlderHome.open(), R.id.serviceLayout, MineMVooWatchA.class);
        Button button = watch.findViewById(R.id.watch_btn);
        button.performClick();
        long end = System.currentTimeMillis() + 10000;
        // Polls in 50 ms steps of looper time, with a 10 s cap; if no bindCodes row exists
        // afterwards, first returns null and the assertion below throws.
        while (!codeShown(server, button) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(server.first("bindCodes", "UserId", "6161").get("Code").getAsString(), button.getText().toString());
    }

    /**
     * True only when the backend has a bindCodes row for 6161 and its code equals the button text;
     * contentEquals compares directly with the CharSequence from getText.
     */
    private static boolean codeShown(ApiServer server, Button button) {
        JsonObject code = server.first("bindCodes", "UserId", "6161");
        return code != null && code.get("Code").getAsString().contentEquals(button.getText());
    }
}
