/*
 * Robolectric test of the badge screen. A stored scorecard on the fake server earns the player a
 * birdie badge. The test goes Me tab, profile, then badges; it waits until the player's Rank loads
 * and opens the birdie cell's detail, which shows the badge name and the round's date and offers
 * sharing.
 */
package com.caldelio.helper.module.me.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import com.caldelio.Smarthelper.mine.MineMPersonalSetA;
import com.caldelio.helper.R;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class RankATest {

    /** Me -> profile -> my badges: a stored round with a birdie earns "Birdie ×1" on its day; the badge opens its detail, to share. */
    @Test
    public void aBirdieInAStoredRoundEarnsItsBadge() {
        ApiServer server = TestBackend.start();
        server.table("users").add(JsonParser.parseString("{Id:'rank-1',Name:'Li Lei'}").getAsJsonObject());
        // Hole 1 is scored 3 on a par 4, one under par, a birdie; hole 2 is 5 on a par 4. The
        // compact Date value is shown dashed on the detail screen.
        server.table("scorecards").add(JsonParser.parseString("{UserId:'rank-1',Match:{Id:'rk1',Date:'20261201',CourseId:'101'},"
                + "ScorecardList:[{Serial:'1',Par:'4',Score:'3',Putting:'1'},{Serial:'2',Par:'4',Score:'5',Putting:'2'}]}").getAsJsonObject());
        HomeTabActivity home = HomeStart.home("rank-1");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        MineMPersonalSetA center = OlderHome.tap(home, R.id.cl_user, MineMPersonalSetA.class);
        RankA rank = OlderHome.tap(center, R.id.mine_level, RankA.class);
        long end = System.currentTimeMillis() + 10000;
        // Rank arrives from the server asynchronously; an empty value means it is not loaded yet.
        while ((rank.player.Rank == null || rank.player.Rank.isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("Li Lei", ((TextView) rank.findViewById(R.id.tv_rank_name)).getText().toString());
        // the badges in their order: albatross ×1, ×3, ×5, then birdie ×1
        int birdie = rank.rankGrid.getHeaderViewCount() * rank.rankGrid.getNumColumns() + 3;
        // getView builds the cell outside the layout, because performItemClick needs a view but
        // the grid has not been laid out.
        View cell = rank.rankGrid.getAdapter().getView(birdie, null, rank.rankGrid);
        rank.rankGrid.performItemClick(cell, birdie, 0);

        Intent next = shadowOf(rank).getNextStartedActivity();
        assertEquals(RankDetailA.class.getName(), next.getComponent().getClassName());
        RankDetailA detail = Robolectric.buildActivity(RankDetailA.class, next).setup().get();
        assertEquals("Birdie ×1", detail.nameTv.getText().toString());
        assertEquals("2026-12-01", detail.dateTv.getText().toString());
        assertTrue(detail.shareView.getVisibility() == View.VISIBLE);
    }
}
