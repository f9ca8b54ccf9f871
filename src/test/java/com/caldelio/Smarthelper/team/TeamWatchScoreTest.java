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
        ((ViewPager) home.findViewById(R.id.vp_content_home_team)).setCurrentItem(1);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.start_match_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent scores = next(home, TeamMWatchDetailScoreA.class);
        assertEquals("m-1101", ((ResultTeamWSInfo) scores.getSerializableExtra(ResultTeamWSInfo.class.getSimpleName())).MatchId);
        TeamMWatchDetailScoreA detail = Robolectric.buildActivity(TeamMWatchDetailScoreA.class, scores).setup().get();
        assertEquals("Lakeside", ((TextView) detail.findViewById(R.id.id_history_item_course_name)).getText().toString());
    }
}
