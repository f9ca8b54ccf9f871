package com.caldelio.Smarthelper.team.recordPlayer;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TeamRecordTest {

    /** From the team tab the leader opens the match: the players to record are the team's members, the leader picked first. */
    @Test
    public void theLeaderPicksThePlayersToRecord() {
        ApiServer server = loginAs("leader-1001");
        team(server, "t-rec", "Swifts", "leader-1001");
        member(server, "t-rec", "member-1002", "Eagle", 1);
        match(server, "m-1001", "t-rec", "Club day", 0);
        FragmentActivity home = teamTab();
        ListView matches = home.findViewById(R.id.match_list_view);
        waitFor(() -> matches.getAdapter() != null);
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        TeamScoreCardRecordPlayerA players = Robolectric.buildActivity(TeamScoreCardRecordPlayerA.class,
                next(home, TeamScoreCardRecordPlayerA.class)).setup().get();
        waitFor(() -> players.players != null && players.selectedIds.size() == 1);
        assertEquals(2, players.players.size());
        assertEquals("leader-1001", players.selectedIds.get(0));
    }
}
