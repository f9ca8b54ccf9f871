package com.caldelio.Smarthelper.team;

import static com.caldelio.Smarthelper.team.TeamTestSupport.loginAs;
import static com.caldelio.Smarthelper.team.TeamTestSupport.match;
import static com.caldelio.Smarthelper.team.TeamTestSupport.next;
import static com.caldelio.Smarthelper.team.TeamTestSupport.team;
import static com.caldelio.Smarthelper.team.TeamTestSupport.teamTab;
import static com.caldelio.Smarthelper.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.watchscore.TeamMWatchDetailScoreA;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TeamWatchScoreTest {

    /** The watch page lists the published matches; a tap opens the match's scores. */
    @Test
    public void aPublishedMatchOpensItsScores() {
        ApiServer server = loginAs("golfer-1101");
        team(server, "t-watch", "Kestrels", "leader-1102");
        match(server, "m-1101", "t-watch", "Autumn open", 1);
        FragmentActivity home = teamTab();
        ListView list = watchList(home);
        int row = rowOf(list, "Autumn open");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent scores = next(home, TeamMWatchDetailScoreA.class);
        assertEquals("m-1101", ((ResultTeamWSInfo) scores.getSerializableExtra(ResultTeamWSInfo.class.getSimpleName())).MatchId);
        TeamMWatchDetailScoreA detail = Robolectric.buildActivity(TeamMWatchDetailScoreA.class, scores).setup().get();
        assertEquals("Lakeside", ((TextView) detail.findViewById(R.id.id_history_item_course_name)).getText().toString());
    }

    /** A live match reads "In progress"; an ended one (its scores complete) reads "Finished", greyed. */
    @Test
    public void eachMatchShowsItsStatus() {
        ApiServer server = loginAs("golfer-1103");
        team(server, "t-watch2", "Kestrels", "leader-1104");
        match(server, "m-1103", "t-watch2", "Live cup", 1);
        match(server, "m-1104", "t-watch2", "Ended cup", 1);
        server.first("team_matches", "MatchId", "m-1104").addProperty("IsFinished", 1);
        ListView list = watchList(teamTab());
        View live = list.getAdapter().getView(rowOf(list, "Live cup"), null, list);
        View ended = list.getAdapter().getView(rowOf(list, "Ended cup"), null, list);
        assertEquals("In progress", ((TextView) live.findViewById(R.id.status)).getText().toString());
        assertEquals("Finished", ((TextView) ended.findViewById(R.id.status)).getText().toString());
        assertEquals(0xff8f8f8f, ((TextView) ended.findViewById(R.id.match)).getCurrentTextColor());
    }

    /** The team tab's second page, the matches that can be watched, once listed. */
    private static ListView watchList(FragmentActivity home) {
        ((ViewPager) home.findViewById(R.id.vp_content_home_team)).setCurrentItem(1);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.start_match_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    /** The position of the row naming the match (the test server keeps earlier tests' matches too). */
    private static int rowOf(ListView list, String name) {
        int row = list.getHeaderViewsCount();
        while (!name.equals(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.match)).getText().toString())) row++;
        return row;
    }
}
