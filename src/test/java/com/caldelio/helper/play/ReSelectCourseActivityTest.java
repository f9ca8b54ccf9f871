package com.caldelio.helper.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.match.BranchCacheHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ReSelectCourseActivityTest {

    /** Adding the back nine mid-round: the server's match takes it and each card grows to 18 holes, kept locally. */
    @Test
    public void addingBackNineGrowsTheCards() {
        ApiServer server = TestBackend.start();
        Player me = new Player();
        me.Id = "rs-1";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);
        JsonObject course = server.data.getAsJsonArray("courses").get(0).getAsJsonObject();
        ResultBranchList cached = new ResultBranchList();
        cached.Holes = new ArrayList<>(Arrays.asList(new Gson().fromJson(course.get("Branches"), Branch[].class)));
        BranchCacheHelper.newInstance().writeLocalBranch(cached, new ArrayList<Clubs>(), "101");

        String matchId = String.valueOf(server.nextId());
        JsonObject row = new JsonObject();
        row.addProperty("MatchId", matchId);
        row.addProperty("OutBranchId", "1011");
        row.addProperty("Status", 1);
        row.add("Players", new com.google.gson.JsonArray());
        server.table("groupMatches").add(row);
        ResultGroupMatch match = new ResultGroupMatch();
        match.MatchId = matchId;
        match.CourseId = "101";
        match.OutBranchId = "1011";
        match.InBranchId = "";
        List<ResultGroupScore> card = new ArrayList<>();
        for (Hole hole : cached.Holes.get(0).Hole) {
            ResultGroupScore s = new ResultGroupScore();
            s.FairwayId = hole.HoleId;
            s.BranchId = "1011";
            s.Serial = card.size() + 1;
            card.add(s);
        }
        match.Players = new ArrayList<>(Arrays.asList(new ResultGroupPlayer("rs-1", card)));
        match.Players.get(0).Id = "rs-1";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReSelectCourseActivity.class);
        intent.putExtra("ResultGroupMatch", match);
        ReSelectCourseActivity screen = Robolectric.buildActivity(ReSelectCourseActivity.class, intent).setup().get();
        ((GridView) screen.findViewById(R.id.gv_course_branch)).performItemClick(null, 1, 1);
        screen.findViewById(R.id.btn_save).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(screen.isFinishing());
        assertEquals("1012", server.first("groupMatches", "MatchId", matchId).get("InBranchId").getAsString());
        ResultGroupMatch saved = (ResultGroupMatch) VooCache.get(screen).getAsObject("playball_groupmatch_local_" + matchId);
        assertEquals(18, saved.Players.get(0).ScorecardList.size());
        assertEquals("1012", saved.Players.get(0).ScorecardList.get(9).BranchId);
    }
}
