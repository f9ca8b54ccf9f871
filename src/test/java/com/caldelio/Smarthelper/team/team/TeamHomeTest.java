package com.caldelio.Smarthelper.team.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.more.TeamMTeamMoreA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TeamHomeTest {

    /** A member opens the team's page from the team tab, goes to its settings and quits: the team no longer lists the member. */
    @Test
    public void aMemberQuitsFromTheTeamSettings() {
        ApiServer server = loginAs("member-702");
        team(server, "t-home", "Herons", "leader-701");
        member(server, "t-home", "member-702", "Par", 1);
        FragmentActivity tab = teamTab();
        ListView teams = tab.findViewById(R.id.team_list_view);
        waitFor(() -> teams.getAdapter() != null);
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
        TeamMTeamA home = Robolectric.buildActivity(TeamMTeamA.class, next(tab, TeamMTeamA.class)).setup().get();
        assertEquals("Herons", ((TextView) home.findViewById(R.id.team_team_teamname_tv)).getText().toString());

        home.findViewById(R.id.title_user_iv).performClick();
        Intent toMore = shadowOf(home).getNextStartedActivity();
        assertEquals(TeamMTeamMoreA.class.getName(), toMore.getComponent().getClassName());
        TeamMTeamMoreA more = Robolectric.buildActivity(TeamMTeamMoreA.class, toMore).setup().get();
        more.findViewById(R.id.team_team_more_quit_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.team_sure_alert).performClick();
        waitFor(more::isFinishing);
        assertNull(server.first("team_members", "PlayerId", "member-702"));
    }
}
