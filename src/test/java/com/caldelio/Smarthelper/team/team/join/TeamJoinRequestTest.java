package com.caldelio.Smarthelper.team.team.join;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.Smarthelper.team.team.join_team.TeamSubmitJoinTeamA;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamJoinRequestTest {

    /** A golfer asks to join with a nickname; the leader sees the request and agrees: the golfer is a member. */
    @Test
    public void leaderAgreesToAJoinRequest() {
        ApiServer server = loginAs("golfer-402");
        team(server, "t-join", "Albatross", "leader-401");
        Intent toTeam = new Intent().putExtra("teamid", "t-join");
        TeamSubmitJoinTeamA submit = Robolectric.buildActivity(TeamSubmitJoinTeamA.class, toTeam).setup().get();
        ((EditText) submit.findViewById(R.id.name)).setText("Bogey");
        ((EditText) submit.findViewById(R.id.verify)).setText("I play on Sundays");
        submit.findViewById(R.id.submit).performClick();
        waitFor(submit::isFinishing);
        assertEquals("I play on Sundays", server.first("team_joins", "PlayerId", "golfer-402").get("JoinMsg").getAsString());

        loginAs("leader-401");
        TeamMTeamJoinA requests = Robolectric.buildActivity(TeamMTeamJoinA.class, toTeam).setup().get();
        ListView list = ((PullToRefreshListView) requests.findViewById(R.id.lv)).getRefreshableView();
        // row 0 is the list's loading header
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_agree).performClick();
        // the server adds the member, then drops the request: wait for both
        waitFor(() -> server.first("team_members", "PlayerId", "golfer-402") != null
                && server.first("team_joins", "PlayerId", "golfer-402") == null);
        assertNull(server.first("team_joins", "PlayerId", "golfer-402"));
        assertEquals("Bogey", server.first("team_members", "PlayerId", "golfer-402").get("Nickname").getAsString());
    }

    /** The leader opens the join requests from the team's page and refuses one: the question's buttons show with words, and confirming drops the request. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void leaderRefusesAJoinRequest() {
        ApiServer server = loginAs("leader-411");
        team(server, "t-refuse", "Swifts", "leader-411");
        JsonObject ask = new JsonObject();
        ask.addProperty("TeamId", "t-refuse");
        ask.addProperty("PlayerId", "golfer-412");
        ask.addProperty("Nickname", "Bogey");
        ask.addProperty("JoinMsg", "Let me in");
        ask.addProperty("Icon", "");
        server.table("team_joins").add(ask);
        FragmentActivity tab = teamTab();
        ListView teams = tab.findViewById(R.id.team_list_view);
        waitFor(() -> teams.getAdapter() != null);
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
        TeamMTeamA home = OlderHome.follow(tab, TeamMTeamA.class);
        waitFor(() -> home.findViewById(R.id.team_team_joinlist_rl).isShown());
        TestBackend.start();
        home.findViewById(R.id.team_team_joinlist_rl).performClick();
        TeamMTeamJoinA requests = OlderHome.follow(home, TeamMTeamJoinA.class);
        ListView list = ((PullToRefreshListView) requests.findViewById(R.id.lv)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_ignore).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        reachable(refuse.findViewById(R.id.rl_cancel));
        reachable(refuse.findViewById(R.id.rl_ok));
        refuse.findViewById(R.id.rl_ok).performClick();
        waitFor(() -> server.first("team_joins", "PlayerId", "golfer-412") == null);
        assertNull(server.first("team_joins", "PlayerId", "golfer-412"));
        assertNull(server.first("team_members", "PlayerId", "golfer-412"));
    }
}
