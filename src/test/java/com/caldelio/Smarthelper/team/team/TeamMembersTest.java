/*
 * Drives the team members screens under Robolectric against a seeded test server: a leader removes
 * a member and hands over leadership, and a removed member gets a notice. Each test seeds rows
 * with the shared support helpers, opens screens by clicking, and takes the started screen with
 * OlderHome.follow. The server's tables are then read to check what the UI sent. The private menu
 * and pick helpers open a screen from the members' popup menu and tick a row by its shown
 * nickname, so both need the members screen already loaded.
 */
package com.caldelio.Smarthelper.team.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamPage;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.member.TeamMChangeLeaderA;
import com.caldelio.Smarthelper.team.team.member.TeamMRemoveMemberA;
import com.caldelio.helper.home.OlderHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamMembersTest {

    /** The leader opens the members from the team page, removes one (the menu's item and the button say so), then hands the team to another. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theLeaderRemovesAMemberAndHandsTheTeamToAnother() {
        // All seeding happens before any screen opens, so the member list loaded below can hold
        // both added members; the wait further down expects exactly those two rows.
        ApiServer server = loginAs("leader-301");
        team(server, "t-members", "Eagles", "leader-301");
        member(server, "t-members", "member-302", "Birdie", 1);
        member(server, "t-members", "member-303", "Condor", 1);
        TeamMTeamA page = teamPage();
        page.findViewById(R.id.team_team_member_rl).performClick();
        TeamTeamMemberA members = OlderHome.follow(page, TeamTeamMemberA.class);
        // The list loads asynchronously, so the test waits for a non-null adapter with two rows
        // before opening any menu screen from it.
        waitFor(() -> members.mAdapter != null && members.mAdapter.getCount() == 2);

        TeamMRemoveMemberA remove = menu(members, R.id.team_menu_remove_member, TeamMRemoveMemberA.class);
        pick(remove.findViewById(R.id.team_mr_list), "Birdie");
        reachable(remove.findViewById(R.id.team_mr_btn));
        assertEquals("Remove", ((TextView) remove.findViewById(R.id.team_mr_btn)).getText().toString());
        remove.findViewById(R.id.team_mr_btn).performClick();
        // Removal is confirmed through an alert, and its positive button is what sends the
        // request; the server row is then polled because the request completes off the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.first("team_members", "PlayerId", "member-302") == null);
        // The wait returns once its condition holds or gives up, so this assertion is what fails
        // the test if the row never goes.
        assertNull(server.first("team_members", "PlayerId", "member-302"));

        // The same members screen is reused, and menu checks the remove item's title again on this
        // second popup.
        TeamMChangeLeaderA change = menu(members, R.id.team_menu_change_leader, TeamMChangeLeaderA.class);
        pick(change.findViewById(R.id.team_cl_list), "Condor");
        reachable(change.findViewById(R.id.team_cl_btn));
        change.findViewById(R.id.team_cl_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The change screen finishing is the signal that the leader change went through, and only
        // then is the team row's TeamLeaderId read.
        waitFor(change::isFinishing);
        assertEquals("member-303", server.first("teams", "TeamId", "t-members").get("TeamLeaderId").getAsString());
    }

    /** The members screen's "Edit" word, then the menu's item: the screen it opens. */
    private static <T extends Activity> T menu(TeamTeamMemberA members, int item, Class<T> screen) {
        TestBackend.start();
        members.findViewById(R.id.title_action_tv).performClick();
        // Clicking the title's Edit view builds the popup, so it is taken as the latest popup the
        // shadow recorded.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The remove item's title is checked whichever item is then chosen, so both callers verify
        // it.
        assertEquals("Remove members", popup.getMenu().findItem(R.id.team_menu_remove_member).getTitle().toString());
        // The listener is called directly through the shadow with the requested item, in place of
        // tapping a row of a real menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return OlderHome.follow(members, screen);
    }

    /** Ticks the row of the member with that nickname. */
    private static void pick(ListView list, String nickname) {
        // Only rows laid out as children are searched, so the wanted member must be on screen. A
        // nickname shown on several rows ticks each of them, and a nickname on none ticks nothing
        // without failing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The two screens use different row layouts, with the name under t_member_name in one
            // and tv_team_member_name in the other, so both ids are tried.
            TextView name = row.findViewById(R.id.t_member_name) != null ? row.findViewById(R.id.t_member_name) : row.findViewById(R.id.tv_team_member_name);
            if (nickname.equals(name.getText().toString())) {
                reachable(row.findViewById(R.id.t_member_checkview));
                row.findViewById(R.id.t_member_checkview).performClick();
            }
        }
    }

    /** A member removed while the team's page is open taps its members: the notice says so, and its OK closes it. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aRemovedMemberIsToldSo() {
        ApiServer server = loginAs("member-312");
        team(server, "t-removed", "Kites", "leader-311");
        member(server, "t-removed", "member-312", "Eagle", 1);
        // The page is opened while the player is still a member, and only then is the member row
        // deleted from the server, so the page's state and the server disagree.
        TeamMTeamA home = teamPage();
        server.table("team_members").remove(server.first("team_members", "PlayerId", "member-312"));
        TestBackend.start();
        home.findViewById(R.id.team_team_member_rl).performClick();
        OlderHome.follow(home, TeamTeamMemberA.class);
        // The notice is a plain Dialog rather than an AlertDialog, so it is found through
        // ShadowDialog and awaited until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Kites: you are no longer in this team",
                ((TextView) notice.findViewById(R.id.alertmessager_dialog_title)).getText().toString());
        reachable(notice.findViewById(R.id.alertmessager_dialog_bt_cancel));
        notice.findViewById(R.id.alertmessager_dialog_bt_cancel).performClick();
        assertFalse(notice.isShowing());
    }
}
