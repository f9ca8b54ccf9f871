/*
 * Checks the team tab's two lists with one seeded team, led by the logged-in player, and one
 * unpublished match of it: once both adapters are set, each holds one row. A tap on each row must
 * start the matching screen, with the team id passed as "teamid" and the match id as "MatchId".
 */
package com.caldelio.Smarthelper.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.recordPlayer.TeamScoreCardRecordPlayerA;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamTabTest {

    /** The team tab lists my team and its open match; a tap on the team opens its page, one on the match its recording. */
    @Test
    public void theTeamTabListsMyTeamsAndMatches() {
        ApiServer server = loginAs("leader-801");
        team(server, "t-tab", "Ospreys", "leader-801");
        match(server, "m-801", "t-tab", "Spring cup", 0);
        FragmentActivity home = teamTab();
        ListView teams = home.findViewById(R.id.team_list_view), matches = home.findViewById(R.id.match_list_view);
        // Both lists fill from server replies, so the test waits until each adapter is set;
        // waitFor does not fail on timeout, but the count asserts do.
        waitFor(() -> teams.getAdapter() != null && matches.getAdapter() != null);
        assertEquals(1, teams.getAdapter().getCount());
        assertEquals(1, matches.getAdapter().getCount());

        // Clicks with a row view that getView builds, at position and id 0.
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
        assertEquals("t-tab", next(home, TeamMTeamA.class).getStringExtra("teamid"));
        TestBackend.start(); // lets the next tap through the tap guard
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        assertEquals("m-801", next(home, TeamScoreCardRecordPlayerA.class).getStringExtra("MatchId"));
    }
}
