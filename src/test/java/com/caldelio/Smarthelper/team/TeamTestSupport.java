package com.caldelio.Smarthelper.team;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldelio.Smarthelper.beans.Player;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

/** Team state on stubs/server and the logged-in player, as the team screens find them. */
public final class TeamTestSupport {

    private TeamTestSupport() {
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static ApiServer loginAs(String playerId) {
        ApiServer server = TestBackend.start();
        Player player = new Player();
        player.Id = playerId;
        player.Mobile = "13800000000";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        return server;
    }

    public static void team(ApiServer server, String teamId, String name, String leaderId) {
        JsonObject t = new JsonObject();
        t.addProperty("TeamId", teamId);
        t.addProperty("TeamCode", teamId);
        t.addProperty("TeamName", name);
        t.addProperty("TeamContent", "");
        t.addProperty("TeamCreateTeam", "20260101");
        t.addProperty("TeamLeaderId", leaderId);
        t.addProperty("TeamLeaderNickname", "leader");
        t.addProperty("TeamLogo", "");
        t.addProperty("TeamOwnerCourseId", "");
        t.addProperty("TeamOwnerCourseName", "");
        t.addProperty("ChatroomKey", "team" + teamId);
        server.table("teams").add(t);
        member(server, teamId, leaderId, "leader", 2);
    }

    public static void member(ApiServer server, String teamId, String playerId, String nickname, int identity) {
        JsonObject m = new JsonObject();
        m.addProperty("TeamId", teamId);
        m.addProperty("PlayerId", playerId);
        m.addProperty("Nickname", nickname);
        m.addProperty("Icon", "");
        m.addProperty("CreateTime", "2026-01-01 08:00:00");
        m.addProperty("ChatKey", playerId);
        m.addProperty("Identity", identity);
        server.table("team_members").add(m);
    }
}
