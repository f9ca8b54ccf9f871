package com.caldelio.helper.module.me.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class RankATest {

    /** My badges: the grid comes from my profile on the server; an earned badge opens its detail, to share. */
    @Test
    public void anEarnedBadgeOpensItsDetail() {
        ApiServer server = TestBackend.start();
        server.table("users").add(new Gson().fromJson("{Id:'rank-1',Name:'Li Lei',Rank:["
                + "{Name:'Birdie1Rank',State:1,Date:'2026-12-01',Num:'1',Target:'1'},"
                + "{Name:'Eagle1Rank',State:0,Num:'0',Target:'1'}]}", JsonObject.class));
        Player me = new Player();
        me.Id = "rank-1";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);

        RankA rank = Robolectric.buildActivity(RankA.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while ((rank.player.Rank == null || rank.player.Rank.isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("Li Lei", ((TextView) rank.findViewById(R.id.tv_rank_name)).getText().toString());
        int first = rank.rankGrid.getHeaderViewCount() * rank.rankGrid.getNumColumns();
        View cell = rank.rankGrid.getAdapter().getView(first, null, rank.rankGrid);
        rank.rankGrid.performItemClick(cell, first, 0);

        Intent next = shadowOf(rank).getNextStartedActivity();
        assertEquals(RankDetailA.class.getName(), next.getComponent().getClassName());
        RankDetailA detail = Robolectric.buildActivity(RankDetailA.class, next).setup().get();
        assertEquals("Birdie ×1", detail.nameTv.getText().toString());
        assertEquals("2026-12-01", detail.dateTv.getText().toString());
        assertTrue(detail.shareView.getVisibility() == View.VISIBLE);
    }
}
