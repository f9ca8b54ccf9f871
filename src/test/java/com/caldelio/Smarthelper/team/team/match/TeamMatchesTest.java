/*
 * Walks a leader through a team's matches: the list, deleting a match from its context menu,
 * opening the other, picking dropped holes for a ranking, reading the rules, and switching back to
 * the ranking of all holes. Each screen is built by Robolectric from the intent the previous
 * screen started, taken with next. The seeded match and score rows feed the screens, and the match
 * row's StatType is read back to see which ranking method the server stored.
 */
package com.caldelio.Smarthelper.team.team.match;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.score;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamPage;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamMatchesTest {

    /**
     * The leader opens the team's matches from the team page (each row's date reads as one), deletes one, opens the other (three holes of
     * its two nines scored) and ranks it without six dropped holes picked on both nines (the server keeps
     * the method, the ranking counts only the other holes), then reads the ranking rules and goes back to the ranking of all holes
     * (which takes the whole ranking's place).
     */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theLeaderDeletesAMatchAndRanksAnotherWithDroppedHoles() {
        ApiServer server = loginAs("leader-851");
        team(server, "t-m8", "Plovers", "leader-851");
        match(server, "m-851", "t-m8", "Cup", 0);
        match(server, "m-852", "t-m8", "Rained off", 0);
        // Starting StatType at "0" lets the later checks see it become "2" for the dropped-holes
        // ranking and then "1" for all holes.
        server.first("team_matches", "MatchId", "m-851").addProperty("StatType", "0");
        // Holes 1 to 3 of the front nine get a score of 5 each, which is where the ranking's
        // expected total comes from.
        for (int hole = 1; hole <= 3; hole++) score(server, "m-851", "leader-851", "1010" + hole, hole, 5); // A1-A3 of the course data
        TeamMTeamA home = teamPage();
        home.findViewById(R.id.team_team_match_rl).performClick();
        TeamMTeamMatchTeamA matches = Robolectric.buildActivity(TeamMTeamMatchTeamA.class, next(home, TeamMTeamMatchTeamA.class)).setup().get();
        ListView list = ((PullToRefreshListView) matches.findViewById(R.id.list_team_main_match_team_b)).getRefreshableView();
        // The ListView's adapter wraps the header, so three entries are the header and the two
        // matches.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Date: 2026-03-09", ((TextView) list.getChildAt(1).findViewById(R.id.tv_date)).getText().toString());

        View row = list.getChildAt(2);
        // RoboMenuItem carries no menu info, so getMenuInfo is overridden to point at row 2, the
        // second match, at position 2, as a long press would.
        matches.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 2, 0);
            }
        });
        reachable(ShadowDialog.getLatestDialog().findViewById(R.id.rl_team_main_match_dialog_cancel));
        reachable(ShadowDialog.getLatestDialog().findViewById(R.id.rl_team_main_match_team_b_dialog));
        // The delete goes through a dialog, and its team_b area confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_team_main_match_team_b_dialog).performClick();
        waitFor(() -> server.first("team_matches", "MatchId", "m-852") == null);
        assertNull(server.first("team_matches", "MatchId", "m-852"));

        // With the second match deleted, row 1 is the remaining match, m-851.
        list.performItemClick(list.getChildAt(1), 1, 0);
        TeamMTeamMatchInfoA info = Robolectric.buildActivity(TeamMTeamMatchInfoA.class, next(matches, TeamMTeamMatchInfoA.class)).setup().get();
        waitFor(() -> info.findViewById(R.id.team_select_rank_select) != null);
        reachable(info.findViewById(R.id.team_select_rank_select));
        info.findViewById(R.id.team_select_rank_select).performClick();
        // The hole views exist only after the select click, so the test waits for them.
        waitFor(() -> info.findViewById(R.id.hole6) != null);
        // Both nines reuse the same hole ids, so back-nine holes are looked up inside tmr_branch2,
        // while lookups on the activity return the front nine's first matches.
        View backNine = info.findViewById(R.id.tmr_branch2);
        // Six holes are dropped: 1, 4, 5 and 6 on the front and 1 and 2 on the back.
        for (View hole : new View[] {info.findViewById(R.id.hole1), info.findViewById(R.id.hole4), info.findViewById(R.id.hole5),
                info.findViewById(R.id.hole6), backNine.findViewById(R.id.hole1), backNine.findViewById(R.id.hole2)}) {
            reachable(hole);
            hole.performClick();
        }
        reachable(info.findViewById(R.id.tmr_finish_btn));
        TestBackend.start();
        info.findViewById(R.id.tmr_finish_btn).performClick();
        // A one-element array lets the lambda hand the found fragment out, since locals used in a
        // lambda must be effectively final.
        Fragment[] shown = new Fragment[1];
        waitFor(() -> (shown[0] = info.getSupportFragmentManager().findFragmentById(R.id.fl_team_main_match_info_b_rank))
                instanceof TeamMatchClearRankingF && ((TeamMatchClearRankingF) shown[0]).mMatchInfo != null);
        assertEquals("2", server.first("team_matches", "MatchId", "m-851").get("StatType").getAsString());
        // Dropping hole 1 leaves holes 2 and 3 scored at 5 each, so the ranking counts 5 + 5 = 10.
        assertEquals("10", ((TeamMatchClearRankingF) shown[0]).mMatchInfo.StatResult.get(0).Score);
        // The four children here and the two on the next line match the four front and two back
        // holes that were picked.
        assertEquals(4, ((LinearLayout) info.findViewById(R.id.ll_clear_outhole)).getChildCount());
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.ll_clear_inhole)).getChildCount());
        reachable(info.findViewById(R.id.tmr_about_btn));
        info.findViewById(R.id.tmr_about_btn).performClick(); // the ranking rules, and back
        // The rules screen is built from the started intent, and its back button finishing it is
        // all that is checked.
        TeamTMatchCalA rules = Robolectric.buildActivity(TeamTMatchCalA.class, next(info, TeamTMatchCalA.class)).setup().get();
        assertTrue(((ListView) rules.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        reachable(rules.findViewById(R.id.t_back_btn));
        rules.findViewById(R.id.t_back_btn).performClick();
        assertTrue(rules.isFinishing());

        reachable(info.findViewById(R.id.switch_clear_statis)); // back to the ranking of all holes, whose switch shows
        TestBackend.start();
        // Switching back stores StatType "1" on the server and shows the ranking of all holes.
        info.findViewById(R.id.switch_clear_statis).performClick();
        waitFor(() -> info.findViewById(R.id.iv_team_match_switch_clear) != null);
        assertEquals("1", server.first("team_matches", "MatchId", "m-851").get("StatType").getAsString());
        reachable(info.findViewById(R.id.iv_team_match_switch_clear));
        // The ranking of all holes sits in the tmr_switch fragment, and its height is compared
        // with the dropped-holes fragment captured earlier.
        View total = info.getSupportFragmentManager().findFragmentById(R.id.tmr_switch).getView();
        assertEquals(shown[0].getView().getHeight(), total.getHeight()); // over the drop-holes ranking, none of it below
    }
}
