/*
 * Tests the join-a-team path from the team tab: listing the server's teams page by page, searching
 * by part of a name, and opening a found team. Each test seeds teams, taps through with
 * OlderHome.tap, and taps a list row by handing performItemClick a row view built from the
 * adapter. The intent the screen started is then read from the shadow. The paging checks take ten
 * teams as a page, as the expected counts show.
 */
package com.caldelio.Smarthelper.team.team.join_team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.helper.home.OlderHome;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TeamSearchTest {

    /** Team tab -> join a team -> search, at phone size: a golfer searches a name, taps the found team and its page opens ready to join. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aGolferFindsATeamByItsName() {
        ApiServer server = loginAs("golfer-601");
        team(server, "t-find", "Pelicans", "leader-602");
        TeamJoinTeamA join = OlderHome.tap(teamTab(), R.id.join_team_layout, TeamJoinTeamA.class);
        reachable(join.findViewById(R.id.search));
        TeamSearchTeamA search = OlderHome.tap(join, R.id.search, TeamSearchTeamA.class);
        reachable(search.findViewById(R.id.search_ibtn));
        ((EditText) search.findViewById(R.id.key)).setText("Peli");
        search.findViewById(R.id.search_ibtn).performClick();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.team_search_team_lv)).getRefreshableView();
        // A non-null search.list is taken as the sign that the search results arrived.
        waitFor(() -> search.list != null);
        // Data rows come after the pull list's header views, so the first team's position equals
        // the header count.
        int row = list.getHeaderViewsCount();
        // The row view is built from the adapter because performItemClick needs a view and the row
        // may not be laid out yet; the same index is passed as position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent toTeam = shadowOf(search).getNextStartedActivity();
        assertEquals(TeamMTeamA.class.getName(), toTeam.getComponent().getClassName());
        assertEquals("t-find", toTeam.getStringExtra("teamid"));
        assertTrue(toTeam.getBooleanExtra("isadd", false));
    }

    /** Team tab -> join a team: the list shows the teams the server holds, its first page of them. */
    @Test
    public void theJoinPageListsTheServersTeams() {
        ApiServer server = loginAs("golfer-621");
        team(server, "t-listed", "Plovers", "leader-622");
        TeamJoinTeamA join = OlderHome.tap(teamTab(), R.id.join_team_layout, TeamJoinTeamA.class);
        ListView list = ((PullToRefreshListView) join.findViewById(R.id.team_join_team_lv)).getRefreshableView();
        waitFor(() -> join.adapter != null);
        // The first page holds at most ten teams. With three teams on the server it shows 3 rows,
        // and with fifteen it shows 10.
        assertEquals(Math.min(10, server.table("teams").size()), join.adapter.getCount());
        int row = list.getHeaderViewsCount();
        // The first row matches the first team in the server's table, so the list keeps the
        // table's order.
        assertEquals(server.table("teams").get(0).get("TeamName").getAsString(),
                ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.jta_game_title)).getText().toString());
    }

    /** Team tab -> join a team, pulled up at the end: the next page of the server's teams is added below the first. */
    @Test
    public void pullingUpAddsTheNextPageOfTeams() {
        ApiServer server = loginAs("golfer-631");
        // Eleven seeded teams make sure there is more than one page of ten, whatever teams the
        // server held before.
        for (int i = 0; i < 11; i++) {
            team(server, "t-more" + i, "Sandpipers " + i, "leader-632");
        }
        TeamJoinTeamA join = OlderHome.tap(teamTab(), R.id.join_team_layout, TeamJoinTeamA.class);
        PullToRefreshListView pull = join.findViewById(R.id.team_join_team_lv);
        waitFor(() -> join.adapter != null);
        // Setting PULL_FROM_END and then setRefreshing triggers the load-more path without a drag
        // gesture.
        pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull.setRefreshing();
        waitFor(() -> join.adapter.getCount() > 10);
        assertEquals(Math.min(20, server.table("teams").size()), join.adapter.getCount());
        // Index 10 is the first item of the second page, and it must be the server's eleventh
        // team, so the page is appended after the first one instead of replacing it.
        assertEquals(server.table("teams").get(10).get("TeamId").getAsString(), join.list.get(10).TeamId);
    }

    /** A search that finds nothing after one that found a team leaves the found team's row, and tapping it still opens that team. */
    @Test
    public void aRowLeftFromAnEarlierSearchStillOpensItsTeam() {
        ApiServer server = loginAs("golfer-611");
        team(server, "t-left", "Dunlins", "leader-612");
        TeamJoinTeamA join = OlderHome.tap(teamTab(), R.id.join_team_layout, TeamJoinTeamA.class);
        TeamSearchTeamA search = OlderHome.tap(join, R.id.search, TeamSearchTeamA.class);
        ((EditText) search.findViewById(R.id.key)).setText("Dunl");
        search.findViewById(R.id.search_ibtn).performClick();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.team_search_team_lv)).getRefreshableView();
        waitFor(() -> search.list != null);
        ((EditText) search.findViewById(R.id.key)).setText("Nothing like it");
        search.findViewById(R.id.search_ibtn).performClick();
        String none = search.getString(R.string.teamname_no);
        // String.valueOf turns a missing toast into the text "null" rather than throwing, and trim
        // ignores spacing around the message, so the wait keeps polling until the no-team toast
        // appears.
        waitFor(() -> none.equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim()));
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent toTeam = shadowOf(search).getNextStartedActivity();
        assertEquals("t-left", toTeam.getStringExtra("teamid"));
    }
}
