/*
 * Exercises team join requests. A golfer submits the join form, and the test clones the stored
 * request into a second one from another player. It then logs in as the leader and approves one
 * request and refuses the other from the requests list, reading the server tables after each step.
 * A second test checks that the nickname field caps its length on input.
 */
package com.caldelio.Smarthelper.team.team.join;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamPage;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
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

    /** Two golfers ask to join (one with a nickname and a message); the leader opens the requests from the team page, approves one and refuses the other. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theLeaderApprovesOneRequestAndRefusesTheOther() {
        ApiServer server = loginAs("golfer-402");
        team(server, "t-join", "Albatross", "leader-401");
        // The submit screen is built directly with the teamid extra instead of being reached by
        // navigation.
        TeamSubmitJoinTeamA submit = Robolectric.buildActivity(TeamSubmitJoinTeamA.class, new Intent().putExtra("teamid", "t-join")).setup().get();
        ((EditText) submit.findViewById(R.id.name)).setText("Bogey");
        ((EditText) submit.findViewById(R.id.verify)).setText("I play on Sundays");
        submit.findViewById(R.id.submit).performClick();
        // The form's screen finishing marks that the request was sent, and the JoinMsg check after
        // it reads the stored row.
        waitFor(submit::isFinishing);
        assertEquals("I play on Sundays", server.first("team_joins", "PlayerId", "golfer-402").get("JoinMsg").getAsString());
        // deepCopy gives the second request its own JsonObject; setting PlayerId without it would
        // rename golfer-402's row instead of adding a new one.
        JsonObject join = server.first("team_joins", "PlayerId", "golfer-402").deepCopy();
        join.addProperty("PlayerId", "golfer-403");
        server.table("team_joins").add(join);

        // The returned server is ignored and the earlier reference keeps being used, so the seeded
        // team and both requests are read from that same data.
        loginAs("leader-401");
        TeamMTeamA page = teamPage();
        // The join list entry is not shown at first, so the test waits until it is visible before
        // clicking it.
        waitFor(() -> page.findViewById(R.id.team_team_joinlist_rl).isShown());
        page.findViewById(R.id.team_team_joinlist_rl).performClick();
        TeamMTeamJoinA requests = OlderHome.follow(page, TeamMTeamJoinA.class);
        ListView list = ((PullToRefreshListView) requests.findViewById(R.id.lv)).getRefreshableView();
        // row 0 is the list's loading header
        waitFor(() -> list.getChildCount() == 3);
        reachable(list.getChildAt(1).findViewById(R.id.btn_agree));
        reachable(list.getChildAt(1).findViewById(R.id.btn_ignore));
        // Row 1 must be golfer-402's request, since the wait below checks that player's join row
        // and the Bogey nickname copied into the member row.
        list.getChildAt(1).findViewById(R.id.btn_agree).performClick();
        // the server adds the member, then drops the request: wait for both, and for the row to go
        waitFor(() -> server.first("team_joins", "PlayerId", "golfer-402") == null && list.getChildCount() == 2);
        assertEquals("Bogey", server.first("team_members", "PlayerId", "golfer-402").get("Nickname").getAsString());

        TestBackend.start();
        // After the approval the list holds the header and one request, so row 1 is now
        // golfer-403's.
        list.getChildAt(1).findViewById(R.id.btn_ignore).performClick();
        reachable(ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel));
        reachable(ShadowDialog.getLatestDialog().findViewById(R.id.rl_ok));
        // Refusing goes through a dialog with cancel and ok areas, and ok confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ok).performClick();
        waitFor(() -> server.first("team_joins", "PlayerId", "golfer-403") == null);
        // A refused request leaves no join row and adds no member row.
        assertNull(server.first("team_members", "PlayerId", "golfer-403"));
    }
    /** A join request's nickname of eleven digits and then a Chinese character keeps the digits only: the character would take it past twelve units. */
    @Test
    public void aNicknameStopsAtTwelveUnits() {
        ApiServer server = loginAs("golfer-412");
        team(server, "t-cap", "Avocets", "leader-411");
        TeamSubmitJoinTeamA submit = Robolectric.buildActivity(TeamSubmitJoinTeamA.class, new Intent().putExtra("teamid", "t-cap")).setup().get();
        ((EditText) submit.findViewById(R.id.name)).setText("12345678901\u9e1f");
        // Android applies an EditText's input filters inside setText, so the capped text can be
        // read back at once without waiting.
        assertEquals("12345678901", ((EditText) submit.findViewById(R.id.name)).getText().toString());
    }
}
