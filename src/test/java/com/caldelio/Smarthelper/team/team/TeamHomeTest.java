package com.caldelio.Smarthelper.team.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.team.more.TeamMTeamMoreA;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamHomeTest {

    /** A member opens the team's page from the team tab, goes to its settings and quits (the question's buttons show with words on a phone): the team no longer lists the member. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aMemberQuitsFromTheTeamSettings() {
        ApiServer server = loginAs("member-702");
        team(server, "t-home", "Herons", "leader-701");
        member(server, "t-home", "member-702", "Par", 1);
        FragmentActivity tab = teamTab();
        ListView teams = tab.findViewById(R.id.team_list_view);
        waitFor(() -> teams.getAdapter() != null);
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
        TeamMTeamA home = Robolectric.buildActivity(TeamMTeamA.class, next(tab, TeamMTeamA.class)).setup().get();
        assertEquals("Herons", ((TextView) home.findViewById(R.id.team_team_teamname_tv)).getText().toString());

        home.findViewById(R.id.title_user_iv).performClick();
        Intent toMore = shadowOf(home).getNextStartedActivity();
        assertEquals(TeamMTeamMoreA.class.getName(), toMore.getComponent().getClassName());
        TeamMTeamMoreA more = Robolectric.buildActivity(TeamMTeamMoreA.class, toMore).setup().get();
        more.findViewById(R.id.team_team_more_quit_rl).performClick();
        reachable(ShadowDialog.getLatestDialog().findViewById(R.id.team_cancle_alert));
        reachable(ShadowDialog.getLatestDialog().findViewById(R.id.team_sure_alert));
        ShadowDialog.getLatestDialog().findViewById(R.id.team_sure_alert).performClick();
        waitFor(more::isFinishing);
        assertNull(server.first("team_members", "PlayerId", "member-702"));
    }

    /** A member taken off the team while its page is open: the next pull to refresh says so, and OK closes the notice. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aMemberTakenOffIsToldOnRefresh() {
        ApiServer server = loginAs("member-704");
        team(server, "t-gone", "Rails", "leader-703");
        member(server, "t-gone", "member-704", "Birdie", 1);
        FragmentActivity tab = teamTab();
        ListView teams = tab.findViewById(R.id.team_list_view);
        waitFor(() -> teams.getAdapter() != null);
        teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
        TeamMTeamA home = Robolectric.buildActivity(TeamMTeamA.class, next(tab, TeamMTeamA.class)).setup().get();
        PullToRefreshScrollView page = home.findViewById(R.id.team_team_pulltoscrollview);
        page.setRefreshing();
        waitFor(() -> !page.isRefreshing());
        server.table("team_members").remove(server.first("team_members", "PlayerId", "member-704"));
        page.setRefreshing();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.team_is_out_out_text), ((TextView) notice.findViewById(R.id.app_message)).getText().toString());
        reachable(notice.findViewById(R.id.team_team_right_btn));
        TestBackend.start();
        notice.findViewById(R.id.team_team_right_btn).performClick();
        assertTrue(!notice.isShowing());
    }
}
