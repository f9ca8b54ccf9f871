package com.caldelio.Smarthelper.team.team.join;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.join_team.TeamSubmitJoinTeamA;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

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
}
