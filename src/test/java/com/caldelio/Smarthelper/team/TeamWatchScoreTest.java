/*
 * Exercises the team tab's watch page and the match score board it opens, on the test server that
 * TeamTestSupport seeds. The watch list is the tab's second ViewPager page. Its rows are found by
 * the text they show, since the server keeps matches from earlier tests, and a tapped row's screen
 * is built from the Intent that next() returns. Scores are seeded per player and hole. The board's
 * rows are read back as text (score against par, name, rank and total), and in the phone case also
 * as on-screen positions of the par strip and each row's score strip.
 */
package com.caldelio.Smarthelper.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.score;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.watchscore.TeamMWatchDetailScoreA;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TeamWatchScoreTest {

    /** The watch page lists the published matches; a tap opens the match's scores. */
    @Test
    public void aPublishedMatchOpensItsScores() {
        // The logged-in golfer is not the team's leader, and the match is seeded with IsPublish 1.
        ApiServer server = loginAs("golfer-1101");
        team(server, "t-watch", "Kestrels", "leader-1102");
        match(server, "m-1101", "t-watch", "Autumn open", 1);
        FragmentActivity home = teamTab();
        ListView list = watchList(home);
        int row = rowOf(list, R.id.match, "Autumn open");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent scores = next(home, TeamMWatchDetailScoreA.class);
        // The tapped match travels as a serializable ResultTeamWSInfo under its class's simple
        // name.
        assertEquals("m-1101", ((ResultTeamWSInfo) scores.getSerializableExtra(ResultTeamWSInfo.class.getSimpleName())).MatchId);
        TeamMWatchDetailScoreA detail = Robolectric.buildActivity(TeamMWatchDetailScoreA.class, scores).setup().get();
        // Lakeside is the CourseName that match() seeds.
        assertEquals("Lakeside", ((TextView) detail.findViewById(R.id.id_history_item_course_name)).getText().toString());
    }

    /** Turned or brought back by the system, the match's scores page comes back with its scores. */
    @Test
    public void theScoresComeBackWhenThePageIsRecreated() {
        ApiServer server = loginAs("golfer-1110");
        team(server, "t-watch5", "Kestrels", "leader-1111");
        match(server, "m-1110", "t-watch5", "Turned cup", 1);
        FragmentActivity home = teamTab();
        ListView list = watchList(home);
        int row = rowOf(list, R.id.match, "Turned cup");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // recreate() runs before get(), so the assertion reads the rebuilt activity, through its
        // decor view.
        TeamMWatchDetailScoreA detail = Robolectric.buildActivity(TeamMWatchDetailScoreA.class, next(home, TeamMWatchDetailScoreA.class)).setup().recreate().get();
        assertEquals("Lakeside", text(detail.getWindow().getDecorView(), R.id.id_history_item_course_name));
    }

    /** A live match reads "In progress"; an ended one (its scores complete) reads "Finished", greyed. */
    @Test
    public void eachMatchShowsItsStatus() {
        ApiServer server = loginAs("golfer-1103");
        team(server, "t-watch2", "Kestrels", "leader-1104");
        match(server, "m-1103", "t-watch2", "Live cup", 1);
        match(server, "m-1104", "t-watch2", "Ended cup", 1);
        // Marks only m-1104 finished, on the row that server.first finds by MatchId.
        server.first("team_matches", "MatchId", "m-1104").addProperty("IsFinished", 1);
        ListView list = watchList(teamTab());
        View live = list.getAdapter().getView(rowOf(list, R.id.match, "Live cup"), null, list);
        View ended = list.getAdapter().getView(rowOf(list, R.id.match, "Ended cup"), null, list);
        assertEquals("In progress", ((TextView) live.findViewById(R.id.status)).getText().toString());
        assertEquals("Finished", ((TextView) ended.findViewById(R.id.status)).getText().toString());
        // 0xff8f8f8f is opaque grey in ARGB, the ended match's name colour.
        assertEquals(0xff8f8f8f, ((TextView) ended.findViewById(R.id.match)).getCurrentTextColor());
    }

    /** Each player's row on the board reads his score against par: over "+1", level "E", under "-1". */
    @Test
    public void eachPlayerReadsHisScoreAgainstPar() {
        ApiServer server = loginAs("leader-1105");
        team(server, "t-watch3", "Kestrels", "leader-1105");
        member(server, "t-watch3", "golfer-1106", "Level", 1);
        member(server, "t-watch3", "golfer-1107", "Under", 1);
        match(server, "m-1105", "t-watch3", "Par cup", 1);
        score(server, "m-1105", "leader-1105", "10101", 1, 5); // hole A1, par 4
        score(server, "m-1105", "golfer-1106", "10101", 1, 4);
        score(server, "m-1105", "golfer-1107", "10101", 1, 3);
        FragmentActivity home = teamTab();
        // With par 4, the leader's 5 - 4 = +1, Level's 4 - 4 = 0 shown as E, and Under's 3 - 4 =
        // -1.
        ListView board = board(openBoard(home, watchList(home), "Par cup"));
        for (String[] player : new String[][]{{"leader", "+1"}, {"Level", "E"}, {"Under", "-1"}}) {
            int r = rowOf(board, R.id.item_player_name, player[0]);
            // The player's name is the failure message, so a wrong value names whose row it was.
            assertEquals(player[0], player[1], text(board.getAdapter().getView(r, null, board), R.id.item_player_divationscore));
        }
    }

    /** On a phone each player's row shows under the par and hole-name strips, his hole scores lined up under them, and the last column scrolls into view: a match of one nine and one of two. */
    @Test
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    public void eachPlayerRowShowsOnAPhoneWithEveryColumn() {
        ApiServer server = loginAs("leader-1108");
        team(server, "t-watch4", "Kestrels", "leader-1108");
        member(server, "t-watch4", "golfer-1109", "Knot", 1);
        match(server, "m-1108", "t-watch4", "Two nines", 1);
        match(server, "m-1109", "t-watch4", "One nine", 1);
        JsonObject one = server.first("team_matches", "MatchId", "m-1109");
        // Gives m-1109 course 103 with out-branch 1031 named Lake and in-branch fields of "0",
        // making it the one-nine match; m-1108 keeps the two-branch course from match().
        for (String[] f : new String[][]{{"CourseId", "103"}, {"OutBranchId", "1031"}, {"OutBranchName", "Lake"}, {"InBranchId", "0"}, {"InBranchName", "0"}}) one.addProperty(f[0], f[1]);
        for (int hole = 1; hole <= 3; hole++) { // pars 4, 4, 3 on both courses
            for (String[] m : new String[][]{{"m-1108", "1010"}, {"m-1109", "1030"}}) {
                // Fairway ids are the branch prefix plus the hole number, for example "1010" + 1 =
                // "10101"; the leader takes 3 on every hole.
                score(server, m[0], "leader-1108", m[1] + hole, hole, 3);
                // Knot takes 4, 5, 4, so 13 strokes against par 4 + 4 + 3 = 11 is +2, while the
                // leader's 9 is -2; the leader ranks 1 and Knot 2.
                score(server, m[0], "golfer-1109", m[1] + hole, hole, hole == 2 ? 5 : 4);
            }
        }
        FragmentActivity home = teamTab();
        ListView list = watchList(home);
        for (String name : new String[]{"One nine", "Two nines"}) {
            TeamMWatchDetailScoreA detail = openBoard(home, list, name);
            ListView board = board(detail);
            // Drains pending layout before rows and positions are measured.
            shadowOf(Looper.getMainLooper()).idle();
            View par = detail.findViewById(R.id.front_nine_card);
            List<String> shown = new ArrayList<>();
            View strip = null;
            for (int i = 0; i < board.getChildCount(); i++) {
                View r = board.getChildAt(i);
                // Skips rows without a player name, rows not laid out and rows below the list's
                // bottom edge, so only visible player rows count.
                if (r.findViewById(R.id.item_player_name) == null || r.getHeight() == 0 || r.getTop() >= board.getHeight()) continue;
                shown.add(text(r, R.id.item_player_divationscore) + " " + text(r, R.id.item_player_name) + " " + text(r, R.id.item_player_rank) + " " + text(r, R.id.item_player_totalScore));
                // strip ends as the score strip of the last visible player row.
                strip = r.findViewById(R.id.watch_card_view);
            }
            assertEquals(name, Arrays.asList("-2 leader 1 9", "+2 Knot 2 13"), shown);
            assertTrue(name, strip.getHeight() > 0 && detail.findViewById(R.id.back_nine_card).getHeight() > 0);
            int[] at = new int[2], under = new int[2];
            par.getLocationOnScreen(at);
            strip.getLocationOnScreen(under);
            // x position and width are joined into one string on each side, so a failure shows
            // both numbers together.
            assertEquals(name, at[0] + " " + par.getWidth(), under[0] + " " + strip.getWidth());
            // The par card's grandparent is the horizontal scroll view that moves the hole
            // columns.
            HorizontalScrollView scroll = (HorizontalScrollView) par.getParent().getParent();
            scroll.scrollTo(par.getWidth(), 0); // as far right as it goes
            shadowOf(Looper.getMainLooper()).idle();
            scroll.getLocationOnScreen(at);
            strip.getLocationOnScreen(under);
            // After scrolling, the row strip's right edge (x plus width) must equal the scroll
            // view's right edge.
            assertEquals(name, at[0] + scroll.getWidth(), under[0] + strip.getWidth());
        }
    }

    /** Taps the match's laid-out row in the watch list; its board opens, once it holds the players' rows. */
    private static TeamMWatchDetailScoreA openBoard(FragmentActivity home, ListView list, String name) {
        int row = rowOf(list, R.id.match, name);
        // Clicks the row's laid-out child, found by subtracting the first visible position; the
        // row has to be on screen for this.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        TeamMWatchDetailScoreA detail = Robolectric.buildActivity(TeamMWatchDetailScoreA.class, next(home, TeamMWatchDetailScoreA.class)).setup().get();
        listed(board(detail));
        return detail;
    }

    private static ListView board(TeamMWatchDetailScoreA detail) {
        // getRefreshableView is the ListView inside the pull-to-refresh wrapper, which holds the
        // adapter and the header views.
        return ((PullToRefreshListView) detail.findViewById(R.id.id_history_detail_listview)).getRefreshableView();
    }

    /** The list once its adapter holds rows beyond its header. */
    private static ListView listed(ListView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The team tab's second page, the matches that can be watched, once listed. */
    private static ListView watchList(FragmentActivity home) {
        ((ViewPager) home.findViewById(R.id.vp_content_home_team)).setCurrentItem(1);
        // The pager is switched to page 1 first, and then the test waits for that page's list to
        // hold rows.
        return listed(((PullToRefreshListView) home.findViewById(R.id.start_match_listview)).getRefreshableView());
    }

    /** The position of the row whose view nameId reads name (the test server keeps earlier tests' matches too). */
    private static int rowOf(ListView list, int nameId, String name) {
        // The search starts after the header rows and builds each row with getView until its
        // nameId view reads name; it expects the name to be among the rows.
        int row = list.getHeaderViewsCount();
        while (!name.equals(((TextView) list.getAdapter().getView(row, null, list).findViewById(nameId)).getText().toString())) row++;
        return row;
    }
}
