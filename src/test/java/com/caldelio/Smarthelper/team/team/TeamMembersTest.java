package com.caldelio.Smarthelper.team.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.member.TeamMChangeLeaderA;
import com.caldelio.helper.home.OlderHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamMembersTest {

    /** The leader sees the members, picks "change the leader", selects a member and confirms: the team has a new leader. */
    @Test
    public void leaderHandsTheTeamToAMember() {
        ApiServer server = loginAs("leader-301");
        team(server, "t-members", "Eagles", "leader-301");
        member(server, "t-members", "member-302", "Birdie", 1);
        Intent open = new Intent().putExtra("teamid", "t-members").putExtra("teamname", "Eagles");
        TeamTeamMemberA members = Robolectric.buildActivity(TeamTeamMemberA.class, open).setup().get();
        waitFor(() -> members.mAdapter != null && members.mAdapter.getCount() == 1);

        members.findViewById(R.id.title_action_tv).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.team_menu_change_leader));
        Intent next = shadowOf(members).getNextStartedActivity();
        assertEquals(TeamMChangeLeaderA.class.getName(), next.getComponent().getClassName());

        TeamMChangeLeaderA change = Robolectric.buildActivity(TeamMChangeLeaderA.class, next).setup().get();
        ListView list = change.findViewById(R.id.team_cl_list);
        ListAdapter rows = list.getAdapter();
        rows.getView(0, null, list).findViewById(R.id.t_member_checkview).performClick();
        rows.getView(0, null, list);
        change.findViewById(R.id.team_cl_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(change::isFinishing);
        assertEquals("member-302", server.first("teams", "TeamId", "t-members").get("TeamLeaderId").getAsString());
    }

    /** A member removed while the team's page is open taps its members: the notice says so, and its OK closes it. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aRemovedMemberIsToldSo() {
        ApiServer server = loginAs("member-312");
        team(server, "t-gone", "Kites", "leader-311");
        member(server, "t-gone", "member-312", "Eagle", 1);
        FragmentActivity tab = teamTab();
        ListView teams = tab.findViewById(R.id.team_list_view);
        waitFor(() -> teams.getAdapter() != null);
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
        TeamMTeamA home = OlderHome.follow(tab, TeamMTeamA.class);
        waitFor(() -> "Kites".equals(((TextView) home.findViewById(R.id.team_team_teamname_tv)).getText().toString()));
        server.table("team_members").remove(server.first("team_members", "PlayerId", "member-312"));
        TestBackend.start();
        home.findViewById(R.id.team_team_member_rl).performClick();
        OlderHome.follow(home, TeamTeamMemberA.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Kites: you are no longer in this team",
                ((TextView) notice.findViewById(R.id.alertmessager_dialog_title)).getText().toString());
        reachable(notice.findViewById(R.id.alertmessager_dialog_bt_cancel));
        notice.findViewById(R.id.alertmessager_dialog_bt_cancel).performClick();
        assertFalse(notice.isShowing());
    }
}
