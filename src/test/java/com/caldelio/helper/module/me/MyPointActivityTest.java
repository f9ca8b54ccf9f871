package com.caldelio.helper.module.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.R;
import com.caldelio.helper.home.drawer.InviteFriendsA;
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
public class MyPointActivityTest {

    /** My points: the total and the log from the server; the invite button opens the invite screen. */
    @Test
    public void showsMyPointsAndLeadsToInvites() {
        ApiServer server = TestBackend.start();
        JsonObject u = new JsonObject();
        u.addProperty("Id", "pt-1");
        u.addProperty("Points", 120);
        server.table("users").add(u);
        for (int type = 1; type <= 2; type++) {
            JsonObject log = new JsonObject();
            log.addProperty("PlayerId", "pt-1");
            log.addProperty("Time", "2026-12-0" + type);
            log.addProperty("Points", 60);
            log.addProperty("Type", type);
            server.table("pointLog").add(log);
        }
        Player player = new Player();
        player.Id = "pt-1";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        MyPointActivity activity = OlderHome.drawer(OlderHome.open(), R.id.point_layout, MyPointActivity.class);
        TextView total = activity.findViewById(R.id.tv_point);
        long end = System.currentTimeMillis() + 10000;
        while (total.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("120", total.getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.button_invite).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteFriendsA.class.getName(), next.getComponent().getClassName());
    }
}
