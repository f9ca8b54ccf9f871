package com.caldelio.helper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.home.HomeMineF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import app.scorecard3.ScoreCache;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.Smarthelper.career.bean.TotalCacheList;
import java.time.Duration;
import java.util.ArrayList;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class OlderHomesTest {

    /** Five taps on the settings title open the older home, whose main page shows without HomeA's tab bar; Smarthelper's HomeA switches to its Me tab. */
    @Test
    public void theOlderHomesOpenAndSwitchTabs() {
        TestBackend.start();
        Player player = new Player();
        player.Id = "2101";
        player.Mobile = "13800002101";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        NewHomeA older = OlderHome.open();
        // HomeA's five-tab bar, which this home does not wire, is not shown
        assertEquals(View.GONE, older.findViewById(R.id.linearLayout2).getVisibility());
        // the main page's header and button rows are bound: its start button leads to the match set-up
        OlderHome.tap(older, R.id.i_btn_left, com.caldelio.helper.match.ScoringTypeA.class);

        org.robolectric.android.controller.ActivityController<HomeA> controller = Robolectric.buildActivity(HomeA.class).setup();
        HomeA home = controller.get();
        TestBackend.start();
        home.findViewById(R.id.textView5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeMineF && f.isVisible()).findFirst().orElse(null));
        controller.pause().stop().destroy();
    }

    /** With a round in the cache, the Me tab left open in HomeA: the next HomeA opens on the Me tab with that tab's button lit. */
    @Test
    public void homeAReopensOnTheLastTabWithItsButtonLit() {
        TestBackend.start();
        Player player = new Player();
        player.Id = "2102";
        player.Mobile = "13800002102";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        MatchScoreInfo round = new MatchScoreInfo();
        round.Id = "r1";
        round.year = "2026";
        round.Date = "12月1日";
        round.Name = "Lakeside";
        round.Score = "74";
        round.OutName = "A";
        round.InName = "B";
        ArrayList<MatchScoreInfo> rounds = new ArrayList<>();
        rounds.add(round);
        ScoreCache.getInstance().putCached(RuntimeEnvironment.getApplication(), TotalCacheList.class.getSimpleName(), new TotalCacheList(rounds));

        org.robolectric.android.controller.ActivityController<HomeA> first = Robolectric.buildActivity(HomeA.class).setup();
        first.get().findViewById(R.id.textView5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();

        TestBackend.start();
        org.robolectric.android.controller.ActivityController<HomeA> second = Robolectric.buildActivity(HomeA.class).setup();
        HomeA home = second.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeMineF && f.isVisible()).findFirst().orElse(null));
        assertEquals(8, home.findViewById(R.id.textView5).getPaddingTop());
        // back to the first tab, which a new HomeA opens on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(R.id.textView2).performClick();
        second.pause().stop().destroy();
    }

    /** No round kept: the main page header's long press, then the tools' first entry (quit the round): the home stays open. */
    @Test
    public void quittingFromTheToolsWithNoRoundKeptLeavesTheHomeOpen() {
        TestBackend.start();
        Player player = new Player();
        player.Id = "2117";
        player.Mobile = "13800002117";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        NewHomeA older = OlderHome.open();
        shadowOf(Looper.getMainLooper()).idle();
        older.findViewById(R.id.book_layout).performLongClick();
        android.widget.ListView tools = HomeStart.listIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        tools.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        org.junit.Assert.assertFalse(older.isFinishing());
    }
}
