package com.caldelio.Smarthelper.team.recordPlayer;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.match.record.rebuild.TeamMatchRecordA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TeamRecordTest {

    /** From the team tab the leader opens the match, keeps himself as the player and starts recording hole by hole. */
    @Test
    public void theLeaderStartsRecordingAMatch() {
        ApiServer server = loginAs("leader-1001");
        team(server, "t-rec", "Swifts", "leader-1001");
        member(server, "t-rec", "member-1002", "Eagle", 1);
        match(server, "m-1001", "t-rec", "Club day", 0);
        FragmentActivity home = teamTab();
        ListView matches = home.findViewById(R.id.match_list_view);
        waitFor(() -> matches.getAdapter() != null);
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        // no rangefinder: the players go straight to recording (with one, the match id is first written to it)
        Intent toPlayers = next(home, TeamScoreCardRecordPlayerA.class).putExtra("isBT", false).putExtra("isConnect", false);
        TeamScoreCardRecordPlayerA players = Robolectric.buildActivity(TeamScoreCardRecordPlayerA.class, toPlayers).setup().get();
        waitFor(() -> players.players != null && players.selectedIds.size() == 1);
        players.findViewById(R.id.completeScore).performClick();
        Intent record = next(players, TeamMatchRecordA.class);
        assertEquals("leader-1001", record.getStringExtra("playerid"));
        Robolectric.buildActivity(TeamMatchRecordA.class, record).setup();
    }
}
