package com.caldelio.Smarthelper.playball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScorecardA;
import com.caldelio.helper.match.MatchInfoA;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ClassicRoundTest {

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Round setup (classic scoring) -> a nine -> begin: the classic fairway screen opens on its first hole. */
    @Test
    public void soloRoundOnTheClassicScreen() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "5606");
        user.addProperty("CourseId", "101");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "5606";
        player.Mobile = "13900005606";
        player.CourseId = "101";
        player.CourseName = "翠湖高尔夫球会";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        // the home screen caches the main page before any round starts
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + "5606", new ResultLoadMainPage());

        MatchInfoA setup = Robolectric.buildActivity(MatchInfoA.class, new Intent().putExtra("scoring_type", 1)).setup().get();
        GridView nines = setup.findViewById(R.id.gridView_branch);
        waitFor(() -> nines.getAdapter() != null && nines.getAdapter().getCount() > 0);
        shadowOf(nines).performItemClick(0);
        setup.findViewById(R.id.btn_begin_match).performClick();
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent start = shadowOf(setup).getNextStartedActivity();
        assertEquals(PlayballMFairwayMeasureA.class.getName(), start.getComponent().getClassName());

        PlayballMFairwayMeasureA fairway = Robolectric.buildActivity(PlayballMFairwayMeasureA.class, start).setup().get();
        assertEquals("PAR 4", ((TextView) fairway.findViewById(R.id.tv_fairway_par_content)).getText().toString());
        assertEquals("A1", ((TextView) fairway.findViewById(R.id.tv_record_hole)).getText().toString());

        // the drawer's scorecard row: the round's card opens
        fairway.findViewById(R.id.rl_see_record).performClick();
        Intent card = shadowOf(fairway).getNextStartedActivity();
        assertEquals(PlayBallMScorecardA.class.getName(), card.getComponent().getClassName());
        PlayBallMScorecardA scorecard = Robolectric.buildActivity(PlayBallMScorecardA.class, card).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scorecard.findViewById(R.id.journal_card_view1) != null);
    }
}
