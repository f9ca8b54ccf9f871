package com.caldelio.Smarthelper.team.recordPlayer;

import static com.caldelio.Smarthelper.playball.ClassicRoundTest.closesWithoutCupPositions;
import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.member;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.showsKeptImage;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.laysOutTheTeesOfA1;
import static com.caldelio.helper.home.play.RoundScreensOnAPhoneTest.reachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GreenBezier;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.playball.PlayballRangingView;
import com.caldelio.Smarthelper.team.match.record.rebuild.TeamMatchRecordA;
import com.caldelio.Smarthelper.team.match.record.rebuild.TeamMatchRecordCallback;
import com.caldelio.Smarthelper.team.match.record.rebuild.TrackRebuildPresenter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.stream.Collectors;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TeamRecordTest {

    /**
     * From the team tab the leader opens the match (the team's members to pick from with their icons, the leader picked first),
     * records two holes on their maps (each saved to the server as it is recorded), finishes from the drawer (the scores go up
     * once more and the screen asks, its buttons shown with words on a phone), then ends the match.
     */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void theLeaderRecordsHolesAndEndsTheMatch() {
        ApiServer server = loginAs("leader-1001");
        team(server, "t-rec", "Swifts", "leader-1001");
        member(server, "t-rec", "member-1002", "Eagle", 1);
        server.first("team_members", "PlayerId", "member-1002").addProperty("Icon", "/u/member-1002.jpg");
        TestBackend.keptImage("/u/member-1002.jpg");
        match(server, "m-1001", "t-rec", "Club day", 0);
        FragmentActivity home = teamTab();
        ListView matches = home.findViewById(R.id.match_list_view);
        waitFor(() -> matches.getAdapter() != null);
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        TeamScoreCardRecordPlayerA players = Robolectric.buildActivity(TeamScoreCardRecordPlayerA.class,
                next(home, TeamScoreCardRecordPlayerA.class)).setup().get();
        waitFor(() -> players.players != null && players.selectedIds.size() == 1);
        assertEquals(2, players.players.size());
        assertEquals("leader-1001", players.selectedIds.get(0));
        View eagle = players.playerGrid.getRefreshableView().getChildAt(0); // the member sorts before the leader
        assertEquals("Eagle", ((TextView) eagle.findViewById(R.id.player_lable)).getText().toString());
        waitFor(() -> showsKeptImage(eagle.findViewById(R.id.icon_image)));
        assertTrue(showsKeptImage(eagle.findViewById(R.id.icon_image))); // the member's icon, from the image host

        TestBackend.start();
        players.findViewById(R.id.completeScore).performClick();
        Intent toRecord = next(players, TeamMatchRecordA.class);
        TeamMatchRecordA record = Robolectric.buildActivity(TeamMatchRecordA.class, toRecord).setup().get();
        waitFor(() -> TeamMatchRecordA.getRangingView(record).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, TeamMatchRecordA.getRangingView(record).getVisibility()); // the hole's map has loaded from the image host
        laysOutTheTeesOfA1(record.findViewById(R.id.lv_tee));
        PlayballRangingView map = TeamMatchRecordA.getRangingView(record); // the drawn map's first point is the green: on the map, within a pixel
        assertTrue(map.golfPoints.get(0).x >= -1 && map.golfPoints.get(0).x <= map.getWidth() + 1 && map.golfPoints.get(0).y >= -1 && map.golfPoints.get(0).y <= map.getHeight() + 1);
        for (int hole = 0; hole < 2; hole++) {
            record.findViewById(R.id.rl_record_type).performClick();
            Dialog wheels = ShadowDialog.getLatestDialog();
            ((MyWheelView) wheels.findViewById(R.id.wheel_playball_total)).setCurrentItem(4 + hole); // 5 and 6 strokes
            TestBackend.start();
            wheels.findViewById(R.id.btn_playball_record_ok).performClick();
            record.findViewById(R.id.rl_record_type).performClick();
            TestBackend.start();
            wheels.findViewById(R.id.tv_record_next).performClick();
        }
        waitFor(() -> server.find("team_scores", "MatchId", "m-1001").size() == 2); // each hole is saved as it is recorded
        assertEquals("5 6", server.find("team_scores", "MatchId", "m-1001").stream()
                .map(h -> h.get("Score").getAsString()).sorted().collect(Collectors.joining(" ")));
        // the saves have come back: the player's list keeps the last hole for the final upload
        waitFor(() -> !record.mPresenter.playerScores.get("leader-1001").isEmpty());
        TestBackend.start();
        record.fragment.getView().findViewById(R.id.self_drawer_ll_connect).performClick();
        // the scores go up once more, then the screen asks before it closes
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish) != null);
        TestBackend.start();
        reachable(ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
        waitFor(record::isFinishing);
        assertTrue(players.isFinishing()); // the record screen closes the players screen too

        // the leader opens the match again and ends it
        TestBackend.start();
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        TeamScoreCardRecordPlayerA again = Robolectric.buildActivity(TeamScoreCardRecordPlayerA.class,
                next(home, TeamScoreCardRecordPlayerA.class)).setup().get();
        waitFor(() -> again.players != null);
        TestBackend.start();
        again.findViewById(R.id.action_teammatch_profile).performClick();
        TestBackend.start();
        again.exitDialog.findViewById(R.id.confirm_dialog_exit).performClick();
        waitFor(again::isFinishing);
        assertEquals(1, server.first("team_matches", "MatchId", "m-1001").get("IsFinished").getAsInt());
    }

    /** The leader opens a match on a course the server does not know: the loading dialog of the complete tap closes again. */
    @Test
    public void aMatchOnACourseTheServerLacksStopsLoading() {
        ApiServer server = loginAs("leader-1191");
        team(server, "t-lost", "Grebes", "leader-1191");
        match(server, "m-1191", "t-lost", "Old course day", 0);
        server.first("team_matches", "MatchId", "m-1191").addProperty("CourseId", "999");
        TeamScoreCardRecordPlayerA players = completeTheFirstMatch();
        waitFor(() -> !players.loadingDialog.isShowing());
        assertFalse(players.loadingDialog.isShowing());
    }

    /** The cached course has no cup positions on its first hole: the record screen says so and closes instead of laying out the hole. */
    @Test
    public void aCourseWithoutCupPositionsClosesTheRecordScreen() {
        ApiServer server = loginAs("leader-1201");
        team(server, "t-nocup", "Herons", "leader-1201");
        match(server, "m-1201", "t-nocup", "Cupless day", 0);
        TeamScoreCardRecordPlayerA players = completeTheFirstMatch();
        closesWithoutCupPositions(TeamMatchRecordA.class, next(players, TeamMatchRecordA.class));
    }

    /** From the team tab: the first match's players screen, its players loaded, with complete tapped. */
    private static TeamScoreCardRecordPlayerA completeTheFirstMatch() {
        FragmentActivity home = teamTab();
        ListView matches = home.findViewById(R.id.match_list_view);
        waitFor(() -> matches.getAdapter() != null);
        matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
        TeamScoreCardRecordPlayerA players = Robolectric.buildActivity(TeamScoreCardRecordPlayerA.class,
                next(home, TeamScoreCardRecordPlayerA.class)).setup().get();
        waitFor(() -> players.players != null && players.selectedIds.size() == 1);
        TestBackend.start();
        players.findViewById(R.id.completeScore).performClick();
        return players;
    }

    /** A green that lies past 1000 px on its hole image: its centre is the middle of its outline. */
    @Test
    public void aGreenPast1000PxIsCentredOnItsOutline() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TrackRebuildPresenter presenter = new TrackRebuildPresenter((TeamMatchRecordCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TeamMatchRecordCallback.class}, (proxy, method, args) -> activity));
        presenter.greenBezier = new Gson().fromJson("{\"G1\":[[1200,1300,1400,1500]]}", GreenBezier.class);
        presenter.mapScale = 1;
        presenter.setGreenPoint();
        assertEquals(1300, presenter.greenCenter.x, 0.01);
        assertEquals(1400, presenter.greenCenter.y, 0.01);
    }
}
