/*
 * Drives the team tab's create-match flow under Robolectric at a phone-sized screen, against an
 * in-process fake ApiServer. Each test logs in a leader, seeds a team on the server, and then
 * opens the create-match page through createMatchPage. pickTeam, nameMatch and the inline course
 * and record-type steps each build the child page from the Intent the tap recorded, act on it, and
 * pass its result back through back, since started pages are only recorded and not run. Assertions
 * read both the page's fields and the server's tables. So any server seeding, such as a home
 * course or a VIP user row, must be done before the page that reads it is opened or submitted.
 */
package com.caldelio.Smarthelper.team.createMatch;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.createTeam.TeamCreateCourseList;
import com.caldelio.Smarthelper.team.team.TeamMTeamA;
import com.caldelio.Smarthelper.team.team.match.TeamMTeamMatchInfoA;
import com.caldelio.Smarthelper.team.team.match.TeamMTeamMatchTeamA;
import com.caldelio.Smarthelper.team.team.match.TeamMatchClearRankingF;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.home.HomeStart;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamCreateMatchTest {

    /** The team tab's create-match entry, tapped once the tab has its teams: the page it opens. */
    private static TeamCreateMatchA createMatchPage() {
        FragmentActivity tab = teamTab();
        ListView teams = tab.findViewById(R.id.team_list_view);
        // The create entry is tapped only once the team list has an adapter, the sign that the
        // tab's data has loaded.
        waitFor(() -> teams.getAdapter() != null);
        TestBackend.start(); // lets the tap through the tap guard
        tab.findViewById(R.id.create_match_layout).performClick();
        // Building the activity from the recorded Intent and calling setup runs it through create,
        // start and resume, so the page is ready to be tapped.
        return Robolectric.buildActivity(TeamCreateMatchA.class, next(tab, TeamCreateMatchA.class)).setup().get();
    }

    /** Hands the picker's result back to the create-match page. */
    private static void back(TeamCreateMatchA create, Activity picker, Intent start) {
        // Replays the picker's stored result code and data into the create page for the request in
        // start. The picker must already have set its result, and start must be the Intent the
        // create page itself started, so that the result matches its request.
        shadowOf(create).receiveResult(start, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Picks the second of the leader's two teams on the team row's page. */
    private static void pickTeam(TeamCreateMatchA create) {
        create.teamLayout.performClick();
        Intent start = next(create, TeamJoinMatchTeamA.class);
        TeamJoinMatchTeamA teamPick = Robolectric.buildActivity(TeamJoinMatchTeamA.class, start).setup().get();
        ListView teamRows = ((PullToRefreshListView) teamPick.findViewById(R.id.list_view_2)).getRefreshableView();
        // The wait checks for exactly two rows, because the click below takes the child at
        // position 1, which exists only once both rows are laid out.
        waitFor(() -> teamRows.getAdapter() != null && teamRows.getAdapter().getCount() == 2);
        teamRows.performItemClick(teamRows.getChildAt(1), 1, 0);
        back(create, teamPick, start);
    }

    /** Names the match on the name row's page. */
    private static void nameMatch(TeamCreateMatchA create, String text) {
        create.matchNameLayout.performClick();
        Intent start = next(create, TeamMatchNameA.class);
        TeamMatchNameA name = Robolectric.buildActivity(TeamMatchNameA.class, start).setup().get();
        ((EditText) name.findViewById(R.id.mname_edt)).setText(text);
        // The title action confirms the typed name, and back then forwards whatever result that
        // confirm left on the name page.
        name.findViewById(R.id.title_action_tv).performClick();
        back(create, name, start);
    }

    /**
     * The leader picks the team, the name, a course found by name, its nines, the date and the record type (each row,
     * and the pickers' buttons, shown with a word on a phone);
     * the server refuses a leader who is no VIP (the page offers VIP) and creates the match for a VIP.
     * The course has one nine: the team tab's and the team's matches list it alone, and six of its holes are dropped from the ranking.
     */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aVipLeaderCreatesATeamMatch() {
        ApiServer server = loginAs("leader-901");
        team(server, "t-m9", "Swallows", "leader-901");
        TeamCreateMatchA create = createMatchPage();
        // Every row and the submit button is checked reachable on the configured 411x731dp screen
        // before any is tapped, so a layout problem fails here rather than in a later step.
        for (android.view.View row : new android.view.View[]{create.teamLayout, create.matchNameLayout, create.courseLayout,
                create.pickerLayout, create.dateLayout, create.recordTypeLayout, create.submitButton}) {
            reachable(row);
        }

        pickTeam(create);

        nameMatch(create, "Springcup");

        create.courseLayout.performClick();
        Intent start = next(create, TeamCreateCourseList.class);
        // The course is found by a name search, and the first hit is taken. That hit's id is what
        // later appears as CourseId 103 on the stored match.
        TeamCreateCourseList course = Robolectric.buildActivity(TeamCreateCourseList.class, start).setup().get();
        ((EditText) course.findViewById(R.id.search_edit)).setText("Lakeside");
        // Called again before the search tap, as it is before every guarded tap in these tests.
        TestBackend.start();
        course.findViewById(R.id.search_button).performClick();
        ListView courses = course.findViewById(R.id.list_view_4);
        waitFor(() -> courses.getAdapter() != null);
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        TestBackend.start();
        course.findViewById(R.id.title_action_tv).performClick();
        back(create, course, start);
        // Picking a course makes the page load that course's branches. branchList stays null until
        // they arrive, and the nine picker below depends on them.
        waitFor(() -> create.branchList != null);

        // Opens the nine picker and accepts the wheels' starting choice with OK.
        create.pickerLayout.performClick();
        TestBackend.start();
        create.okView.performClick();
        // The date popup reuses the same cancel and OK views. Both are checked reachable, then OK
        // takes the starting date.
        create.dateLayout.performClick();
        reachable(create.cancelView);
        reachable(create.okView);
        TestBackend.start();
        create.okView.performClick();
        create.recordTypeLayout.performClick();
        start = next(create, TeamRecordTypeA.class);
        TeamRecordTypeA type = Robolectric.buildActivity(TeamRecordTypeA.class, start).setup().get();
        // Tapping score_text on the record-type page chooses the type, and back passes it to the
        // create page.
        type.findViewById(R.id.score_text).performClick();
        back(create, type, start);

        create.submitButton.performClick();
        // The first submit comes from a leader with no users row, so the page opens its VIP
        // dialog, and the assertion below confirms that no match row was written.
        waitFor(() -> create.vipDialog != null && create.vipDialog.dialog.isShowing());
        assertTrue(server.find("team_matches", "TeamId", "t-m9").isEmpty());

        // what a paid VIP order leaves in the user's record (set here by the test alone)
        JsonObject user = new JsonObject();
        user.addProperty("Id", "leader-901");
        user.addProperty("IsVip", 1);
        user.addProperty("VipLimit", "2099-12-31");
        // With this users row in place, the same page's next submit passes the server's VIP check,
        // without the page being reopened.
        server.table("users").add(user);
        create.submitButton.performClick();
        // A successful create finishes the page. The stored row carries the typed name and the
        // searched course's id, and the page's result code is 987.
        waitFor(create::isFinishing);
        JsonObject match = server.first("team_matches", "TeamId", "t-m9");
        assertEquals("Springcup", match.get("MatchName").getAsString());
        assertEquals("103", match.get("CourseId").getAsString());
        assertEquals(987, shadowOf(create).getResultCode());

        FragmentActivity tab = teamTab();
        ListView mine = tab.findViewById(R.id.match_list_view);
        waitFor(() -> mine.getAdapter() != null);
        // The tab's first match row shows the single nine's name followed by a tab character and
        // nothing after it.
        assertEquals("Lake\t", ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.tv_branch)).getText().toString());
        TeamMTeamA home = teamPage();
        home.findViewById(R.id.team_team_match_rl).performClick();
        TeamMTeamMatchTeamA matches = Robolectric.buildActivity(TeamMTeamMatchTeamA.class, next(home, TeamMTeamMatchTeamA.class)).setup().get();
        ListView list = ((PullToRefreshListView) matches.findViewById(R.id.list_team_main_match_team_b)).getRefreshableView();
        // The team page's own match list must reach two rows, and the new match is read from the
        // second.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Section: Lake", ((TextView) list.getChildAt(1).findViewById(R.id.tv_branch)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 0);
        TeamMTeamMatchInfoA info = Robolectric.buildActivity(TeamMTeamMatchInfoA.class, next(matches, TeamMTeamMatchInfoA.class)).setup().get();
        waitFor(() -> info.findViewById(R.id.team_select_rank_select) != null);
        info.findViewById(R.id.team_select_rank_select).performClick();
        // Six holes are picked to be dropped from the ranking. Each is checked reachable before it
        // is tapped.
        waitFor(() -> info.findViewById(R.id.hole6) != null);
        for (int hole : new int[] {R.id.hole1, R.id.hole2, R.id.hole3, R.id.hole4, R.id.hole5, R.id.hole6}) {
            reachable(info.findViewById(hole));
            info.findViewById(hole).performClick();
        }
        TestBackend.start();
        info.findViewById(R.id.tmr_finish_btn).performClick();
        // Finishing swaps the rank pane to TeamMatchClearRankingF. The wait also requires
        // ll_clear_outhole to have children, so the asserts below read a filled layout.
        waitFor(() -> info.getSupportFragmentManager().findFragmentById(R.id.fl_team_main_match_info_b_rank) instanceof TeamMatchClearRankingF
                && info.findViewById(R.id.ll_clear_outhole) != null && ((LinearLayout) info.findViewById(R.id.ll_clear_outhole)).getChildCount() > 0);
        assertEquals("2", server.first("team_matches", "TeamId", "t-m9").get("StatType").getAsString());
        // ll_clear_outhole lists all six tapped holes, while tv_clear_inname stays empty because
        // the course has only one nine.
        assertEquals(6, ((LinearLayout) info.findViewById(R.id.ll_clear_outhole)).getChildCount());
        assertEquals("", ((TextView) info.findViewById(R.id.tv_clear_inname)).getText().toString());
    }


    /** The year wheel turned to next year, then OK: the page shows the date in next year. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theYearTurnedOnTheWheelIsTheOneTaken() {
        ApiServer server = loginAs("leader-903");
        team(server, "t-m11", "Herons", "leader-903");
        TeamCreateMatchA create = createMatchPage();
        create.dateLayout.performClick();
        // roll moves firstWheel, the year wheel, one step forward. OK then writes the taken date
        // into dateView.
        HomeStart.roll(create.firstWheel, 1);
        TestBackend.start();
        create.okView.performClick();
        int next = CommonUtils.getCalendarField(Calendar.YEAR) + 1;
        // The expected prefix is next year followed by the character the page writes after a year.
        // The assertion message is the actual text, so a failure shows it.
        assertTrue(create.dateView.getText().toString(), create.dateView.getText().toString().startsWith(next + "年"));
    }

    /** Leaving the create-match page once the match is named asks first: keep editing stays, leave closes the page. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void leavingANamedMatchAsksFirst() {
        ApiServer server = loginAs("leader-902");
        team(server, "t-m10", "Terns", "leader-902");
        TeamCreateMatchA create = createMatchPage();
        // Giving the match a name is what makes leaving ask first.
        nameMatch(create, "Autumn cup");

        create.findViewById(R.id.main_title_back_rl).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        reachable(ask.findViewById(R.id.text_ok_rl));
        // On this dialog text_ok_rl is the keep-editing choice: it closes the dialog and leaves
        // the page open.
        ask.findViewById(R.id.text_ok_rl).performClick();
        assertFalse(ask.isShowing() || create.isFinishing());
        create.findViewById(R.id.main_title_back_rl).performClick();
        // The second back reshows the same dialog object, so its cancel view is looked up on ask
        // again. text_cancel_rl is the choice that finishes the page.
        reachable(ask.findViewById(R.id.text_cancel_rl));
        ask.findViewById(R.id.text_cancel_rl).performClick();
        assertTrue(create.isFinishing());
    }

    /** The 31st of January next year taken, the month wheel turned to February, then cancel: the page keeps the 31st of January. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void cancelAfterTurningToAShorterMonthKeepsTheTakenDay() {
        ApiServer server = loginAs("leader-904");
        team(server, "t-m12", "Egrets", "leader-904");
        TeamCreateMatchA create = createMatchPage();
        create.dateLayout.performClick();
        // These three rolls set the year, month and day wheels to 31 January of next year, which
        // OK then takes.
        HomeStart.roll(create.firstWheel, 1);
        HomeStart.roll(create.secondWheel, -12);
        HomeStart.roll(create.thirdWheel, 31);
        TestBackend.start();
        create.okView.performClick();
        create.dateLayout.performClick();
        // One step forward on the month wheel moves to February, which has no 31st. Cancel must
        // throw this change away instead of clamping the taken day.
        HomeStart.roll(create.secondWheel, 1);
        TestBackend.start();
        create.cancelView.performClick();
        // Reopening the picker and pressing OK without turning anything proves the wheels were
        // reset to the taken date. The text then reads next year, month 1, day 31 in the page's
        // format.
        create.dateLayout.performClick();
        TestBackend.start();
        create.okView.performClick();
        assertEquals((CommonUtils.getCalendarField(Calendar.YEAR) + 1) + "年1月31日", create.dateView.getText().toString());
    }

    /** The hardware back key on the create-match page (its record type is filled from the start) asks first and keeps the page. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theBackKeyAsksFirst() {
        ApiServer server = loginAs("leader-905");
        team(server, "t-m13", "Rails", "leader-905");
        TeamCreateMatchA create = createMatchPage();
        // Both the down and the up event are sent, as a real key press delivers, so the page sees
        // a complete back press.
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(create.exitDialog.isShowing());
        assertFalse(create.isFinishing());
    }

    /** A team with a home course picked while offline: no branches came, so a tap on the branch row opens no picker. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theBranchRowWaitsForTheBranches() {
        ApiServer server = loginAs("leader-906");
        team(server, "t-m14", "Plovers", "leader-906");
        // A home course on the team row makes the page fill the course from the team once that
        // team is picked.
        server.first("teams", "TeamId", "t-m14").addProperty("TeamOwnerCourseId", "103");
        server.first("teams", "TeamId", "t-m14").addProperty("TeamOwnerCourseName", "Lakeside");
        TeamCreateMatchA create = createMatchPage();
        create.teamLayout.performClick();
        Intent start = next(create, TeamJoinMatchTeamA.class);
        TeamJoinMatchTeamA teamPick = Robolectric.buildActivity(TeamJoinMatchTeamA.class, start).setup().get();
        ListView teamRows = ((PullToRefreshListView) teamPick.findViewById(R.id.list_view_2)).getRefreshableView();
        waitFor(() -> teamRows.getAdapter() != null && teamRows.getAdapter().getCount() == 2);
        teamRows.performItemClick(teamRows.getChildAt(1), 1, 0);
        // The network is cut before the team result is handed back. The branch load that the pick
        // starts therefore gets nothing, while the course name still comes from the team.
        shadowOf(create.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        back(create, teamPick, start);
        assertEquals("Lakeside", create.courseNameView.getText().toString());
        create.pickerLayout.performClick();
        // popupWindow exists but stays hidden, because the branch row ignores taps while branches
        // are missing.
        assertFalse(create.popupWindow.isShowing());
    }

    /** Nines 1021 and 1022 taken, the picker reopened, the front nine turned to 1023, then cancel: the match is made with 1021 and 1022. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void cancellingTheBranchPickerKeepsTheTakenNines() {
        ApiServer server = loginAs("leader-907");
        team(server, "t-m15", "Snipes", "leader-907");
        // Home course 102 and a VIP users row are set before the page opens. pickTeam then fills
        // the course, and submit goes through without the VIP dialog.
        server.first("teams", "TeamId", "t-m15").addProperty("TeamOwnerCourseId", "102");
        server.first("teams", "TeamId", "t-m15").addProperty("TeamOwnerCourseName", "Hills");
        JsonObject user = new JsonObject();
        user.addProperty("Id", "leader-907");
        user.addProperty("IsVip", 1);
        user.addProperty("VipLimit", "2099-12-31");
        server.table("users").add(user);
        TeamCreateMatchA create = createMatchPage();
        pickTeam(create);
        // The branches of course 102 must have loaded before the picker is opened.
        waitFor(() -> create.branchList != null);
        nameMatch(create, "Hillcup");
        create.dateLayout.performClick();
        TestBackend.start();
        create.okView.performClick();

        // The first OK takes the wheels' starting nines, which the asserts below show are 1021 for
        // the front nine and 1022 for the back nine.
        create.pickerLayout.performClick();
        TestBackend.start();
        create.okView.performClick();
        create.pickerLayout.performClick();
        // Two steps on the front wheel reach 1023. The cancel that follows must leave the taken
        // 1021 in place.
        HomeStart.roll(create.firstWheel, 2);
        TestBackend.start();
        create.cancelView.performClick();
        create.submitButton.performClick();
        waitFor(create::isFinishing);
        JsonObject match = server.first("team_matches", "TeamId", "t-m15");
        assertEquals("1021", match.get("OutBranchId").getAsString());
        assertEquals("1022", match.get("InBranchId").getAsString());
    }
}
