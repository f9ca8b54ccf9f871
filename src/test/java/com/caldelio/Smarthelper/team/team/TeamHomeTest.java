/*
 * Robolectric tests of the team page's settings flows. Each seeds an ApiServer with a team and the
 * logged-in player, opens the page with teamPage, then moves from screen to screen with
 * OlderHome.follow. Results are checked either in the server's tables, such as the member's
 * Nickname, a removed member or team row, or the team's TeamContent and TeamLogo, or on the dialog
 * that ShadowDialog reports as latest. Three of the four tests run at a 411 by 731 dp size; the
 * back-key test uses the default configuration.
 */
package com.caldelio.Smarthelper.team.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamPage;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.more.TeamMTeamMoreA;
import com.caldelio.Smarthelper.team.team.more.TeamMTeamMoreDisDialog;
import com.caldelio.Smarthelper.team.team.more.TeamMTeamMoreEditerA;
import com.caldelio.Smarthelper.team.team.more.TeamMTeamMoreNicknameA;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamHomeTest {

    /** A member opens the team's settings from the team page, changes the nickname, then quits (the question's buttons show with words on a phone): the team no longer lists the member. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aMemberRenamesThenQuitsFromTheTeamSettings() {
        ApiServer server = loginAs("member-702");
        // The team is led by leader-701, so the logged-in member-702 is an ordinary member, added
        // on the next line.
        team(server, "t-home", "Herons", "leader-701");
        member(server, "t-home", "member-702", "Par", 1);
        TeamMTeamA home = teamPage();
        home.findViewById(R.id.title_user_iv).performClick();
        TeamMTeamMoreA more = OlderHome.follow(home, TeamMTeamMoreA.class);

        more.findViewById(R.id.team_team_more_nickname_rl).performClick();
        TeamMTeamMoreNicknameA nickname = OlderHome.follow(more, TeamMTeamMoreNicknameA.class);
        ((EditText) nickname.findViewById(R.id.team_team_nickname_edit)).setText("Birdie");
        nickname.findViewById(R.id.title_action_tv).performClick();
        waitFor(nickname::isFinishing);
        // The new nickname is read from the member's own team_members row, not from the screen.
        assertEquals("Birdie", server.first("team_members", "PlayerId", "member-702").get("Nickname").getAsString());

        more.findViewById(R.id.team_team_more_quit_rl).performClick();
        // Both buttons of the quit question are passed to reachable before the confirm button is
        // clicked.
        reachable(ShadowDialog.getLatestDialog().findViewById(R.id.team_cancle_alert));
        reachable(ShadowDialog.getLatestDialog().findViewById(R.id.team_sure_alert));
        ShadowDialog.getLatestDialog().findViewById(R.id.team_sure_alert).performClick();
        waitFor(more::isFinishing);
        // server.first returns null once the member's row is gone from team_members.
        assertNull(server.first("team_members", "PlayerId", "member-702"));
    }

    /** At phone size the leader edits the team (its logo loads from the image host, the text changes) and saves, then dissolves the team (the notice's button says it goes on). */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theLeaderEditsTheTeamThenDissolvesIt() {
        ApiServer server = loginAs("leader-2711");
        team(server, "t-2711", "Gannets", "leader-2711");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 ARGB bitmap is encoded as PNG. PNG is lossless, so the quality value of 100
        // has no effect on the bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JsonObject logo = new JsonObject(); // the logo the team was made with, kept on the image host
        logo.addProperty("Path", "/team/t-2711_1.jpg");
        // NO_WRAP keeps the Base64 text on one line with no newline characters, so it can be
        // stored as a single JSON string.
        logo.addProperty("Data", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        server.table("images").add(logo);
        // The team's TeamLogo points at the image row just added, which is what the editor's logo
        // view is awaited for below.
        server.first("teams", "TeamId", "t-2711").addProperty("TeamLogo", "/team/t-2711_1.jpg");
        TeamMTeamA home = teamPage();
        home.findViewById(R.id.title_user_iv).performClick();
        TeamMTeamMoreA more = OlderHome.follow(home, TeamMTeamMoreA.class);

        TestBackend.start();
        more.findViewById(R.id.team_team_more_editor_rl).performClick();
        TeamMTeamMoreEditerA edit = OlderHome.follow(more, TeamMTeamMoreEditerA.class);
        // The edit screen is only used once its logo image view holds a drawable.
        waitFor(() -> ((ImageView) edit.findViewById(R.id.iv_team_editer_icon)).getDrawable() != null);
        for (int row : new int[] {R.id.rl_team_editor_icon, R.id.rl_team_editer_courseName, R.id.tv_create_team_next}) {
            reachable(edit.findViewById(row));
        }
        ((EditText) edit.findViewById(R.id.et_team_editer_content)).setText("Sunday fourballs");
        edit.findViewById(R.id.tv_create_team_next).performClick();
        waitFor(edit::isFinishing);
        JsonObject team = server.first("teams", "TeamId", "t-2711");
        assertEquals("Sunday fourballs", team.get("TeamContent").getAsString());
        // TeamLogo is read after the save, so the check holds whether the save kept the old path
        // or wrote a new one, as long as an images row exists for it.
        assertNotNull(server.first("images", "Path", team.get("TeamLogo").getAsString()));

        TestBackend.start();
        more.findViewById(R.id.team_team_more_dissolution_rl).performClick();
        TeamMTeamMoreDisDialog notice = OlderHome.follow(more, TeamMTeamMoreDisDialog.class);
        reachable(notice.findViewById(R.id.team_team_more_know_btn));
        // Compares the button's literal English text, so this check depends on the default
        // locale's strings.
        assertEquals("Continue", ((TextView) notice.findViewById(R.id.team_team_more_know_btn)).getText().toString());
        notice.findViewById(R.id.team_team_more_know_btn).performClick();
        // The notice's button leads to a second confirmation dialog, whose sure button performs
        // the dissolution.
        ShadowDialog.getLatestDialog().findViewById(R.id.team_sure_alert).performClick();
        waitFor(more::isFinishing);
        // The team row is gone from the teams table once the settings screen has finished.
        assertNull(server.first("teams", "TeamId", "t-2711"));
    }

    /** A member taken off the team while its page is open: the next pull to refresh says so, and OK closes the notice. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aMemberTakenOffIsToldOnRefresh() {
        ApiServer server = loginAs("member-704");
        team(server, "t-gone", "Rails", "leader-703");
        member(server, "t-gone", "member-704", "Birdie", 1);
        TeamMTeamA home = teamPage();
        PullToRefreshScrollView page = home.findViewById(R.id.team_team_pulltoscrollview);
        // The first refresh runs while the member is still on the team and must complete before
        // the member's row is removed.
        page.setRefreshing();
        waitFor(() -> !page.isRefreshing());
        // The member is taken off by deleting the row straight from the server's table, with the
        // page left open.
        server.table("team_members").remove(server.first("team_members", "PlayerId", "member-704"));
        page.setRefreshing();
        // The notice is detected by waiting for a latest dialog that is showing after the second
        // refresh.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        // The message is compared with the string resource through the activity, so it matches
        // whatever locale the test runs in.
        assertEquals(home.getString(R.string.team_is_out_out_text), ((TextView) notice.findViewById(R.id.app_message)).getText().toString());
        reachable(notice.findViewById(R.id.team_team_right_btn));
        TestBackend.start();
        notice.findViewById(R.id.team_team_right_btn).performClick();
        // Clicking OK must close the notice immediately, with no wait before the check.
        assertTrue(!notice.isShowing());
    }

    /** A member changes the nickname in the team settings and presses back: the discard question shows and the screen stays open behind it. */
    @Test
    public void backAfterANicknameEditAsksBeforeLeaving() {
        ApiServer server = loginAs("member-722");
        team(server, "t-back", "Rails", "leader-721");
        member(server, "t-back", "member-722", "Par", 1);
        TeamMTeamA home = teamPage();
        home.findViewById(R.id.title_user_iv).performClick();
        TeamMTeamMoreA more = OlderHome.follow(home, TeamMTeamMoreA.class);
        more.findViewById(R.id.team_team_more_nickname_rl).performClick();
        TeamMTeamMoreNicknameA nickname = OlderHome.follow(more, TeamMTeamMoreNicknameA.class);
        ((EditText) nickname.findViewById(R.id.team_team_nickname_edit)).setText("Birdie");
        // A back press needs both events: Activity begins tracking the back key on the down event
        // and handles the press only on the matching up event.
        nickname.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        nickname.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The nickname screen stays unfinished because the discard question took the back press
        // instead of closing the screen.
        assertTrue(!nickname.isFinishing());
    }
}
