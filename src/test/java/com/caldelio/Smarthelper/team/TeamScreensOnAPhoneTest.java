package com.caldelio.Smarthelper.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.createTeam.TeamCreateTeamA;
import com.caldelio.Smarthelper.team.match.record.rebuild.TeamMatchRecordA;
import com.caldelio.Smarthelper.team.recordPlayer.TeamScoreCardRecordPlayerA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

/** The team tab and the team record screen at phone size: their buttons show with a word, the record screen names its hole and its hole picker moves to another. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class TeamScreensOnAPhoneTest {

    @Test
    public void teamTabButtonsAndTheRecordScreen() {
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
        next(home, TeamCreateTeamA.class);

        TestBackend.start();
        reachable(matches.getChildAt(0));
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        TeamScoreCardRecordPlayerA players = Robolectric.buildActivity(TeamScoreCardRecordPlayerA.class,
                next(home, TeamScoreCardRecordPlayerA.class)).setup().get();
        waitFor(() -> players.players != null && players.selectedIds.size() == 1);
        TestBackend.start();
        reachable(players.findViewById(R.id.completeScore));
        players.findViewById(R.id.completeScore).performClick();
        TeamMatchRecordA record = Robolectric.buildActivity(TeamMatchRecordA.class, next(players, TeamMatchRecordA.class)).setup().get();
        TextView hole = record.findViewById(R.id.tv_fairway_course_name);
        waitFor(() -> hole.getText().length() > 0);
        reachable(hole);
        assertEquals("A1", hole.getText().toString());
        reachable(record.findViewById(R.id.iv_playball_left));
        reachable(record.findViewById(R.id.rl_record_type));
        record.findViewById(R.id.rl_record_type).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        assertTrue(wheels.isShowing() && wheels.findViewById(R.id.wheel_playball_total) != null);
        wheels.dismiss();

        // the hole picker: its holes show, and one tapped is the hole recorded
        reachable(record.findViewById(R.id.rl_quick_record));
        record.findViewById(R.id.rl_quick_record).performClick();
        GridView holes = ShadowDialog.getLatestDialog().findViewById(R.id.gv_front);
        waitFor(() -> holes.getChildCount() > 1);
        reachable(holes.getChildAt(1));
        holes.performItemClick(holes.getChildAt(1), 1, 1);
        waitFor(() -> "A2".equals(hole.getText().toString()));
        assertEquals("A2", hole.getText().toString());
    }
}
