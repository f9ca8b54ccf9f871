package com.caldelio.Smarthelper.playball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.match.MatchInfoA;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class GroupRoundTest {

    private static JsonObject groupPlayer(String id) {
        JsonObject p = new JsonObject();
        p.addProperty("PlayerId", id);
        p.addProperty("Id", id);
        p.addProperty("Name", id);
        p.addProperty("TeeType", 3);
        p.add("ScorecardList", new JsonArray());
        return p;
    }

    /** A group match with a friend -> a nine -> begin: the server starts the match and the group fairway screen opens on its first hole. */
    @Test
    public void groupRoundStartsOnTheFairwayScreen() {
        ApiServer server = TestBackend.start();
        JsonObject match = new JsonObject();
        match.addProperty("MatchId", "7801");
        match.addProperty("MakePlayerId", "5810");
        match.addProperty("CourseId", "101");
        match.addProperty("CourseName", "翠湖高尔夫球会");
        match.addProperty("Status", 0);
        JsonArray players = new JsonArray();
        players.add(groupPlayer("5810"));
        players.add(groupPlayer("5811"));
        match.add("Players", players);
        server.table("groupMatches").add(match);
        Player player = new Player();
        player.Id = "5810";
        player.Mobile = "13900005810";
        player.CourseId = "101";
        player.CourseName = "翠湖高尔夫球会";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + "5810", new ResultLoadMainPage());

        ResultGroupMatch resume = new ResultGroupMatch();
        resume.MatchId = "7801";
        resume.CourseId = "101";
        resume.CourseName = "翠湖高尔夫球会";
        resume.Players = new ArrayList<>();
        for (String id : new String[]{"5810", "5811"}) {
            ResultGroupPlayer p = new ResultGroupPlayer(id, new ArrayList<>());
            p.Id = id;
            p.Name = id;
            resume.Players.add(p);
        }
        MatchInfoA setup = Robolectric.buildActivity(MatchInfoA.class,
                new Intent().putExtra("match", resume).putExtra("isTrack", true)).setup().get();
        GridView nines = setup.findViewById(R.id.gridView_branch);
        ClassicRoundTest.waitFor(() -> nines.getAdapter() != null && nines.getAdapter().getCount() > 0);
        shadowOf(nines).performItemClick(0);
        setup.findViewById(R.id.btn_begin_match).performClick();
        ClassicRoundTest.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent start = shadowOf(setup).getNextStartedActivity();
        assertEquals(PlayballFairwayActivityV2.class.getName(), start.getComponent().getClassName());
        assertEquals(1, match.get("Status").getAsInt());

        PlayballFairwayActivityV2 fairway = Robolectric.buildActivity(PlayballFairwayActivityV2.class, start).setup().get();
        ClassicRoundTest.waitFor(() -> "A1".equals(((TextView) fairway.findViewById(R.id.activity_fairway_tv_content)).getText().toString()));
    }
}
