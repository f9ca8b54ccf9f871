/*
 * Opens the team screens from the older home's drawer in a phone-sized configuration and checks
 * their controls. The TeamTestSupport helpers seed teams, members, matches and join requests into
 * the test server's tables before a screen loads them. A screen that a tap starts is found with
 * next(), which returns the matching Intent, and is then built with Robolectric from that Intent.
 * Replies are awaited with waitFor, which gives up silently at its time limit, so each wait is
 * followed by an assertion. TestBackend.start() is called again before each tap that follows an
 * earlier one, as the team helpers do.
 */
package com.caldelio.Smarthelper.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamPage;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.google.gson.JsonObject;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.team.beans.TeamMyMatchBean;
import com.caldelio.Smarthelper.team.createTeam.TeamCreateCourseList;
import com.caldelio.Smarthelper.team.createTeam.TeamCreateTeamA;
import com.caldelio.Smarthelper.team.match.record.rebuild.TeamMatchRecordA;
import com.caldelio.Smarthelper.team.recordPlayer.TeamScoreCardRecordPlayerA;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.Smarthelper.team.team.more.TeamMTeamMoreA;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.account.PlayerStore;
import server.ApiServer;
import server.PlayPaths;
import server.TestBackend;

/** The team tab, a team's page and the team record screen at phone size: their buttons show with a word, the record screen names its hole and its hole picker moves to another. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class TeamScreensOnAPhoneTest {

    @Test
    public void teamTabButtonsAndTheRecordScreen() {
        // Logs in the team's leader: team() also stores leader-1801 as a member with identity 2,
        // and match() takes the match's PlayerId from that team's leader.
        ApiServer server = loginAs("leader-1801");
        team(server, "t-phone", "Herons", "leader-1801");
        match(server, "m-1801", "t-phone", "Phone cup", 0);
        FragmentActivity home = teamTab();
        ListView matches = home.findViewById(R.id.match_list_view);
        waitFor(() -> matches.getAdapter() != null);
        reachable(home.findViewById(R.id.join_team_layout));
        reachable(home.findViewById(R.id.create_match_layout));
        reachable(home.findViewById(R.id.create_team_layout));
        home.findViewById(R.id.create_team_layout).performClick();
        // next() skips earlier started screens until it finds one of TeamCreateTeamA's class, so
        // the create tap is checked without running that screen.
        next(home, TeamCreateTeamA.class);

        TestBackend.start();
        reachable(matches.getChildAt(0));
        // The row view passed in is built fresh by getView; position and id are both 0, the first
        // listed match.
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        TeamScoreCardRecordPlayerA players = Robolectric.buildActivity(TeamScoreCardRecordPlayerA.class,
                next(home, TeamScoreCardRecordPlayerA.class)).setup().get();
        // Waits until the player list has loaded and exactly one player is selected before the
        // captain's controls are used.
        waitFor(() -> players.players != null && players.selectedIds.size() == 1);
        // the captain's end-the-match question shows both buttons with words; cancel keeps the match
        TestBackend.start();
        players.findViewById(R.id.action_teammatch_profile).performClick();
        reachable(players.exitDialog.findViewById(R.id.confirm_dialog_exit));
        reachable(players.exitDialog.findViewById(R.id.cancel_dialog_modify));
        TestBackend.start();
        players.exitDialog.findViewById(R.id.cancel_dialog_modify).performClick();
        assertTrue(!players.exitDialog.isShowing());
        TestBackend.start();
        reachable(players.findViewById(R.id.completeScore));
        players.findViewById(R.id.completeScore).performClick();
        // The complete-score tap starts the record screen, which is built from the Intent that
        // next() returns.
        TeamMatchRecordA record = Robolectric.buildActivity(TeamMatchRecordA.class, next(players, TeamMatchRecordA.class)).setup().get();
        TextView hole = record.findViewById(R.id.tv_fairway_course_name);
        waitFor(() -> hole.getText().length() > 0);
        reachable(hole);
        // The first hole expected is A1; the match was seeded with out-branch name A and in-branch
        // name B.
        assertEquals("A1", hole.getText().toString());
        reachable(record.findViewById(R.id.iv_playball_left));
        reachable(record.findViewById(R.id.rl_record_type));
        record.findViewById(R.id.rl_record_type).performClick();
        // getLatestDialog returns the dialog that the record-type tap just showed; it is dismissed
        // below so the later lookups find the next dialog.
        Dialog wheels = ShadowDialog.getLatestDialog();
        assertTrue(wheels.isShowing() && wheels.findViewById(R.id.wheel_playball_total) != null);
        // the recording player's card, and the add button in a free slot
        reachable(wheels.findViewById(R.id.playerView1).findViewById(R.id.pr_player));
        reachable(wheels.findViewById(R.id.playerView1).findViewById(R.id.pr_delete));
        reachable(wheels.findViewById(R.id.playerView2).findViewById(R.id.pr_plus));
        wheels.dismiss();

        // the green view closes by its word
        TestBackend.start();
        record.findViewById(R.id.iv_green_fairway).performClick();
        Dialog green = ShadowDialog.getLatestDialog();
        reachable(green.findViewById(R.id.rb_2));
        reachable(green.findViewById(R.id.iv_close));
        green.findViewById(R.id.iv_close).performClick();
        assertTrue(!green.isShowing());

        // the hole picker: its holes show, and one tapped is the hole recorded
        reachable(record.findViewById(R.id.rl_quick_record));
        record.findViewById(R.id.rl_quick_record).performClick();
        GridView holes = ShadowDialog.getLatestDialog().findViewById(R.id.gv_front);
        // Waits for at least two cells, because the cell at position 1 is the one tapped.
        waitFor(() -> holes.getChildCount() > 1);
        reachable(holes.getChildAt(1));
        // Tapping position 1, the grid's second hole, is expected to move the record screen from
        // A1 to A2.
        holes.performItemClick(holes.getChildAt(1), 1, 1);
        waitFor(() -> "A2".equals(hole.getText().toString()));
        assertEquals("A2", hole.getText().toString());
    }

    /** The team tab lists two matches of one team, and one was deleted meanwhile: tapping it takes only that match off the list. */
    @Test
    public void aDeletedMatchLeavesItsTeamsOtherMatch() {
        ApiServer server = loginAs("leader-1806");
        team(server, "t-egret", "Egrets", "leader-1806");
        match(server, "m-1806a", "t-egret", "Spring cup", 0);
        match(server, "m-1806b", "t-egret", "Summer cup", 0);
        FragmentActivity home = teamTab();
        ListView matches = home.findViewById(R.id.match_list_view);
        waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 2);
        // The deleted and kept ids are read in the list's order rather than the seeding order, so
        // the test holds whatever order the screen sorts the matches in.
        String gone = ((TeamMyMatchBean) matches.getAdapter().getItem(0)).MatchId;
        String kept = ((TeamMyMatchBean) matches.getAdapter().getItem(1)).MatchId;
        // The first-listed match leaves the server's team_matches table after the list has loaded,
        // so the screen still shows it when it is tapped.
        server.table("team_matches").removeIf(m -> gone.equals(m.get("MatchId").getAsString()));
        TestBackend.start();
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        // Waits for the list to shrink; the two asserts then check that exactly one row is left
        // and that it is the other match.
        waitFor(() -> matches.getAdapter().getCount() < 2);
        assertEquals(1, matches.getAdapter().getCount());
        assertEquals(kept, ((TeamMyMatchBean) matches.getAdapter().getItem(0)).MatchId);
    }

    /** Create a team -> its course row -> the course list: Search shows the course whose name was typed, and the one picked goes back to the new team. */
    @Test
    public void aNewTeamsCourseFoundByName() {
        loginAs("leader-1804");
        // OlderHome.tap returns the screen of the given class that is reached by tapping the view
        // with that id.
        TeamCreateTeamA create = OlderHome.tap(teamTab(), R.id.create_team_layout, TeamCreateTeamA.class);
        TeamCreateCourseList courses = OlderHome.tap(create, R.id.relativeLayout_course, TeamCreateCourseList.class);
        reachable(courses.findViewById(R.id.search_button));
        ((EditText) courses.findViewById(R.id.search_edit)).setText("lakeside");
        TestBackend.start();
        courses.findViewById(R.id.search_button).performClick();
        ListView found = courses.findViewById(R.id.list_view_4);
        waitFor(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        // Picks the single result row; this click needs no row view.
        found.performItemClick(null, 0, 0);
        TestBackend.start();
        courses.findViewById(R.id.title_action_tv).performClick();
        // The picked course comes back in the result Intent's courseName extra, read once the
        // title action has been tapped.
        assertEquals("Lakeside Golf Course", shadowOf(courses).getResultIntent().getStringExtra("courseName"));
    }

    /** Create a team -> its course row -> the course list: a search the server fails on takes the loading dialog away again. */
    @Test
    public void aFailedCourseSearchLeavesTheListUsable() {
        ApiServer server = loginAs("leader-1805");
        TeamCreateTeamA create = OlderHome.tap(teamTab(), R.id.create_team_layout, TeamCreateTeamA.class);
        TeamCreateCourseList courses = OlderHome.tap(create, R.id.relativeLayout_course, TeamCreateCourseList.class);
        reachable(courses.findViewById(R.id.search_button));
        ((EditText) courses.findViewById(R.id.search_edit)).setText("lakeside");
        TestBackend.start();
        // The search route now throws, so the course search fails on the server side while the
        // loading dialog is up.
        server.route("viper/queryCourseByName", c -> { throw new IllegalStateException("down"); });
        try {
            courses.findViewById(R.id.search_button).performClick();
            // waitFor returns without failing at its time limit, so assertFalse is what fails if
            // the dialog stays up.
            waitFor(() -> !courses.progressDialog.isShowing());
            assertFalse(courses.progressDialog.isShowing());
        } finally {
            // Runs in finally, so the play routes are registered again on the shared server even
            // when an assertion above fails.
            PlayPaths.register(server);
        }
    }

    /** The leader's team page shows its ID, the join-request, member, match and chat rows and the settings entry; the chat row opens the team's chat. */
    @Test
    public void theTeamPageRowsAndItsSettings() {
        ApiServer server = loginAs("leader-2701");
        team(server, "t-2701", "Curlews", "leader-2701");
        // A second member with identity 1, next to the leader whom team() stores with identity 2.
        member(server, "t-2701", "member-2702", "Chip", 1);
        JsonObject join = new JsonObject();
        join.addProperty("TeamId", "t-2701");
        join.addProperty("PlayerId", "golfer-2703");
        join.addProperty("Nickname", "Shank");
        join.addProperty("JoinMsg", "");
        join.addProperty("Icon", "");
        // One pending join request, so the join-request row has something to show.
        server.table("team_joins").add(join);
        Player me = PlayerStore.load(RuntimeEnvironment.getApplication());
        // The saved player gets a chat token before the page opens; loading, changing and saving
        // keep the rest of the logged-in player.
        me.RongToken = "token-leader-2701";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);
        TeamMTeamA page = teamPage();
        assertEquals("Team ID: t-2701", ((TextView) page.findViewById(R.id.team_team_teamid_tv)).getText().toString());
        // The join-request row is waited on because it shows once the page's data has arrived; the
        // rows are checked only after that.
        waitFor(() -> page.findViewById(R.id.team_team_joinlist_rl).isShown());
        for (int row : new int[] {R.id.team_team_joinlist_rl, R.id.team_team_member_rl, R.id.team_team_match_rl,
                R.id.team_team_message_rl, R.id.team_team_content, R.id.title_user_iv}) {
            reachable(page.findViewById(row));
        }
        page.findViewById(R.id.team_team_message_rl).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        // targetId is the team's ChatroomKey, "team" + "t-2701" as team() builds it, and title is
        // the team name Curlews.
        assertEquals("rong://com.caldelio.Smarthelper/conversation/group?targetId=teamt-2701&title=Curlews", chat.getDataString());

        TestBackend.start();
        page.findViewById(R.id.title_user_iv).performClick();
        // follow() returns the TeamMTeamMoreA screen that the settings tap started.
        TeamMTeamMoreA more = OlderHome.follow(page, TeamMTeamMoreA.class);
        for (int row : new int[] {R.id.team_team_more_nickname_rl, R.id.team_team_more_editor_rl,
                R.id.team_team_more_quit_rl, R.id.team_team_more_dissolution_rl}) {
            reachable(more.findViewById(row));
        }
    }
}
