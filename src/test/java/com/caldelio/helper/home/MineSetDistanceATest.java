package com.caldelio.helper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.R;
import com.caldelio.helper.utils.UnitUtils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MineSetDistanceATest {

    /** The chosen unit is kept for the whole process: the next test's player starts in yards again. */
    @After
    public void backToYards() {
        UnitUtils.setUnitCache(UnitUtils.YARD);
    }

    /** Choosing metres and saving sends the unit to the server and closes the screen. */
    @Test
    public void savesTheChosenUnit() {
        ApiServer server = TestBackend.start();
        JsonObject u = signedInInYards(server, "unit-1");

        MineSetDistanceA activity = OlderHome.drawer(OlderHome.open(), R.id.layoutMateDevice, MineSetDistanceA.class);
        activity.findViewById(R.id.tv_meter).performClick();
        assertEquals(2, activity.unit);
        activity.findViewById(R.id.tv_save).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(activity.isFinishing());
        assertEquals("2", u.get("UnitOfDistance").getAsString());
    }

    /** Choosing metres and leaving with Back saves nothing, so distances stay in yards. */
    @Test
    public void backWithoutSavingKeepsTheUnit() {
        ApiServer server = TestBackend.start();
        JsonObject u = signedInInYards(server, "unit-back-1");

        MineSetDistanceA activity = OlderHome.drawer(OlderHome.open(), R.id.layoutMateDevice, MineSetDistanceA.class);
        assertTrue(UnitUtils.isImperial());
        activity.findViewById(R.id.tv_meter).performClick();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(UnitUtils.isImperial());
        assertEquals("1", u.get("UnitOfDistance").getAsString());
    }

    /** A signed-in player with id whose distances are in yards, on the server and on the phone. */
    private static JsonObject signedInInYards(ApiServer server, String id) {
        JsonObject u = new JsonObject();
        u.addProperty("Id", id);
        u.addProperty("UnitOfDistance", 1);
        server.table("users").add(u);
        Player player = new Player();
        player.Id = id;
        player.UnitOfDistance = 1;
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        return u;
    }
}
