/*
 * Robolectric walk-through, at a 411 by 731 dp size, from the team list to one hole's track
 * screen. The test seeds an ApiServer with a team, one match and nine hole scores for the
 * logged-in leader. At each screen it clicks or taps, then uses OlderHome.follow to get the next
 * activity from the previous one, waiting with waitFor for that screen's data before it acts.
 * TestBackend.start is called before three of the taps. The chain ends by checking the intent
 * extra that carries the tapped hole's index, the track screen's views and the green dialog's
 * buttons.
 */
package com.caldelio.Smarthelper.team.match.record.rebuild;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.score;
import static com.caldelio.Smarthelper.team.TeamTestSupport.showsKeptImage;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.Smarthelper.team.team.match.TeamMTeamMatchInfoA;
import com.caldelio.Smarthelper.team.team.match.TeamMTeamMatchTeamA;
import com.caldelio.Smarthelper.team.watchscore.TeamMWatchDetailScoreA;
import com.caldelio.Smarthelper.widgets.WatchSDCardPersonalView;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamMatchSeeTrackATest {

    /**
     * Team (its logo from the image host) -> matches -> a match's ranking -> a player's card -> a hole on the card: the hole's
     * track page opens at that hole, its map from the image host, its icons with their words; on a phone its green view
     * shows the green's pictures, switched and closed by worded buttons.
     */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aHoleOnTheCardOpensItsTrack() {
        ApiServer server = loginAs("leader-1704");
        team(server, "t-1704", "Swifts", "leader-1704");
        match(server, "m-1704", "t-1704", "Club day", 1);
        // Seeds holes 1 to 9 for the leader, each with a score of 5, par 4, 2 putts, no penalty
        // and a driving accuracy of 1. Each hole id is the string 1010 with the hole number
        // appended, so ids run from 10101 to 10109.
        for (int hole = 1; hole <= 9; hole++) {
            JsonObject score = score(server, "m-1704", "leader-1704", "1010" + hole, hole, 5);
            score.addProperty("Par", 4);
            score.addProperty("Putting", 2);
            score.addProperty("Penalty", 0);
            score.addProperty("DrivingAccuracy", 1);
        }
        // The team row's logo path is the same path passed to TestBackend.keptImage; the first
        // list row's logo view is then checked with showsKeptImage.
        server.first("teams", "TeamId", "t-1704").addProperty("TeamLogo", "/team/t-1704.jpg");
        TestBackend.keptImage("/team/t-1704.jpg");
        FragmentActivity tab = teamTab();
        ListView teams = tab.findViewById(R.id.team_list_view);
        waitFor(() -> teams.getChildCount() > 0 && showsKeptImage(teams.getChildAt(0).findViewById(R.id.iv_team_item_logo)));
        assertTrue(showsKeptImage(teams.getChildAt(0).findViewById(R.id.iv_team_item_logo)));
        // The click passes a view that the adapter builds fresh for position 0, not a laid-out
        // child of the list.
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
        TeamMTeamA home = OlderHome.follow(tab, TeamMTeamA.class);
        TestBackend.start();
        home.findViewById(R.id.team_team_match_rl).performClick();
        TeamMTeamMatchTeamA matches = OlderHome.follow(home, TeamMTeamMatchTeamA.class);
        ListView list = ((PullToRefreshListView) matches.findViewById(R.id.list_team_main_match_team_b)).getRefreshableView();
        // Waits until the adapter reports two rows; the tap below goes to position 1, the second
        // row, using the laid-out child at that index.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 0);
        TeamMTeamMatchInfoA info = OlderHome.follow(matches, TeamMTeamMatchInfoA.class);
        waitFor(() -> info.findViewById(R.id.lv_team_match_total_ranking_list) != null
                && ((ListView) info.findViewById(R.id.lv_team_match_total_ranking_list)).getCount() > 0);
        ListView ranking = info.findViewById(R.id.lv_team_match_total_ranking_list);
        TestBackend.start();
        ranking.performItemClick(ranking.getAdapter().getView(0, null, ranking), 0, 0);

        TeamMWatchDetailScoreA card = OlderHome.follow(info, TeamMWatchDetailScoreA.class);
        waitFor(() -> card.findViewById(R.id.card_box_front) != null);
        WatchSDCardPersonalView front = card.findViewById(R.id.card_box_front);
        // Aims at the middle of the third hole column. A column is viewWidth / holeCount wide, so
        // 2.5 widths from the left edge falls halfway across index 2; for example 900 / 9 = 100
        // gives x = 250. That index is why the track screen must receive indexFromScoreBox 2. The
        // y value lies below the top margin, the header and one row height, plus five row
        // spacings.
        float x = front.viewWidth / front.holeCount * 2.5f, y = front.topMargin + front.headerHeight + front.rowHeight + 5 * front.rowSpacing;
        long now = SystemClock.uptimeMillis();
        TestBackend.start();
        // A down and an up at the same point, sharing one down time and 50 ms apart, form a single
        // tap for the card view; the final 0 is the meta state.
        front.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        // follow yields the activity the card started, so its launching intent can be read for the
        // hole index.
        TeamMatchSeeTrackA track = OlderHome.follow(card, TeamMatchSeeTrackA.class);
        assertEquals(2, track.getIntent().getIntExtra("indexFromScoreBox", -1));
        waitFor(() -> ((TextView) track.findViewById(R.id.tv_holeName)).getText().length() > 0);
        assertTrue(((TextView) track.findViewById(R.id.tv_holeName)).getText().length() > 0);
        waitFor(() -> track.trackContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, track.trackContainer.getVisibility()); // the hole's map has loaded from the image host
        for (int icon : new int[] {R.id.backButton, R.id.iv_green_footage} /* iv_now, the reload, shows only when the map fails */) {
            reachable(track.findViewById(icon));
        }

        track.findViewById(R.id.iv_green_footage).performClick();
        // getLatestDialog returns the dialog Robolectric most recently saw shown, here the one
        // opened by the green-footage icon.
        Dialog green = ShadowDialog.getLatestDialog();
        assertTrue(green.isShowing());
        reachable(green.findViewById(R.id.rbtn_back_film));
        // The switch button is clicked first. The close button is then looked up on the same
        // dialog, and clicking it must leave the dialog no longer showing.
        green.findViewById(R.id.rbtn_back_film).performClick();
        reachable(green.findViewById(R.id.iv_close_dialog));
        green.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(green.isShowing());
    }
}
