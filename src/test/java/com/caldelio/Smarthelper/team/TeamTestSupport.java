package com.caldelio.Smarthelper.team;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.main.TeamA;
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
        // generous: the first team test of a run loads and instruments the big screens while other builds run
        long end = System.currentTimeMillis() + 30000;
        // the app's clock moves as fast as real time, so its timeouts don't pass before a server's reply can arrive
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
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

    /** True when the view shows a picture of TestBackend.keptImage (600 x 1000; a reply that is no picture decodes square here). */
    public static boolean showsKeptImage(ImageView view) {
        Drawable d = view.getDrawable();
        return d != null && Math.abs(d.getIntrinsicWidth() * 10 / d.getIntrinsicHeight() - 6) <= 1;
    }

    /** A player's strokes on one hole (FairwayId: the course data's HoleId) as the match's record saved it. */
    public static JsonObject score(ApiServer server, String matchId, String playerId, String fairwayId, int serial, int strokes) {
        JsonObject score = new JsonObject();
        score.addProperty("MatchId", matchId);
        score.addProperty("PlayerId", playerId);
        score.addProperty("FairwayId", fairwayId);
        score.addProperty("Serial", serial);
        score.addProperty("Score", strokes);
        server.table("team_scores").add(score);
        return score;
    }

    public static void match(ApiServer server, String matchId, String teamId, String name, int published) {
        JsonObject m = new JsonObject();
        m.addProperty("MatchId", matchId);
        m.addProperty("TeamId", teamId);
        m.addProperty("PlayerId", server.first("teams", "TeamId", teamId).get("TeamLeaderId").getAsString());
        m.addProperty("MatchName", name);
        m.addProperty("MatchDate", "2026-03-09");
        m.addProperty("CourseId", "101");
        m.addProperty("CourseName", "Lakeside");
        m.addProperty("OutBranchId", "1011");
        m.addProperty("OutBranchName", "A");
        m.addProperty("InBranchId", "1012");
        m.addProperty("InBranchName", "B");
        m.addProperty("RecordType", 1);
        m.addProperty("IsPublish", published);
        m.addProperty("IsFinished", 0);
        m.addProperty("StatType", "1");
        m.addProperty("RemoveHoles", "");
        m.addProperty("EndDate", "");
        m.addProperty("CreateTime", "2026-03-09 08:00:00");
        server.table("team_matches").add(m);
    }

    /** The team tab (HomeTeamF, whose first page is the my-team page) in TeamA, from the older home's drawer. */
    public static FragmentActivity teamTab() {
        return OlderHome.drawer(OlderHome.open(), R.id.txtViewGroup, TeamA.class);
    }

    /** The page of my first team (TeamMTeamA), tapped in the team tab, with its team info loaded. */
    public static TeamMTeamA teamPage() {
        FragmentActivity tab = teamTab();
        ListView teams = tab.findViewById(R.id.team_list_view);
        waitFor(() -> teams.getAdapter() != null);
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
        TeamMTeamA page = OlderHome.follow(tab, TeamMTeamA.class);
        waitFor(() -> ((TextView) page.findViewById(R.id.team_team_teamname_tv)).length() > 0);
        TestBackend.start(); // lets the next tap through the tap guard
        return page;
    }

    /** The next screen of that class the activity starts (earlier ones, such as the device search, are skipped). */
    public static Intent next(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
