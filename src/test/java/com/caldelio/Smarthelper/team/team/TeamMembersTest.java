package com.caldelio.Smarthelper.team.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.member.TeamMChangeLeaderA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import server.ApiServer;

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
}
