package com.caldelio.Smarthelper.playball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.match.MatchInfoA;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PersonalRoundTest {

    /** Round setup (personal tracking) -> a nine -> begin: the personal fairway screen opens on the first hole. */
    @Test
    public void soloRoundOnThePersonalScreen() {
        ApiServer server = TestBackend.start();
        JsonObject user = new JsonObject();
        user.addProperty("Id", "5707");
        user.addProperty("CourseId", "101");
        server.table("users").add(user);
        Player player = new Player();
        player.Id = "5707";
        player.Mobile = "13900005707";
        player.CourseId = "101";
        player.CourseName = "翠湖高尔夫球会";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + "5707", new ResultLoadMainPage());

        MatchInfoA setup = Robolectric.buildActivity(MatchInfoA.class, new Intent().putExtra("scoring_type", 2)).setup().get();
        GridView nines = setup.findViewById(R.id.gridView_branch);
        ClassicRoundTest.waitFor(() -> nines.getAdapter() != null && nines.getAdapter().getCount() > 0);
        shadowOf(nines).performItemClick(0);
        setup.findViewById(R.id.btn_begin_match).performClick();
        ClassicRoundTest.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent start = shadowOf(setup).getNextStartedActivity();
        assertEquals(PlayballPersonalFairwayActivity.class.getName(), start.getComponent().getClassName());

        PlayballPersonalFairwayActivity fairway = Robolectric.buildActivity(PlayballPersonalFairwayActivity.class, start).setup().get();
        assertEquals("A1", ((TextView) fairway.findViewById(R.id.activity_fairway_tv_content)).getText().toString());
        assertEquals("PAR 4", ((TextView) fairway.findViewById(R.id.activity_fairway_tv_par_content)).getText().toString());
    }
}
