package com.caldelio.Smarthelper.team.team.join_team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TeamSearchTest {

    /** From the team list a golfer searches a name, taps the found team and its page opens ready to join. */
    @Test
    public void aGolferFindsATeamByItsName() {
        ApiServer server = loginAs("golfer-601");
        team(server, "t-find", "Pelicans", "leader-602");
        TeamJoinTeamA join = Robolectric.buildActivity(TeamJoinTeamA.class).setup().get();
        join.findViewById(R.id.search).performClick();
        TeamSearchTeamA search = Robolectric.buildActivity(TeamSearchTeamA.class, shadowOf(join).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.key)).setText("Peli");
        search.findViewById(R.id.search_ibtn).performClick();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.team_search_team_lv)).getRefreshableView();
        waitFor(() -> search.list != null);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent toTeam = shadowOf(search).getNextStartedActivity();
        assertEquals(TeamMTeamA.class.getName(), toTeam.getComponent().getClassName());
        assertEquals("t-find", toTeam.getStringExtra("teamid"));
        assertTrue(toTeam.getBooleanExtra("isadd", false));
    }
}
