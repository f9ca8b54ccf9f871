/*
 * Provides begunMatch, the shared setup used by the other play tests, and checks that the hole map
 * opens the group card. begunMatch saves the player locally, seeds the cached main page and the
 * course's holes, and then builds a begun two-player match on the first nine only. It also stores
 * that match as a backend row. Tests then open RecordMeasureA or RecordCardA with the returned
 * match as the "match" extra.
 */
package com.caldelio.helper.play.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.play.card.RecordCardA;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
public class RecordMeasureATest {

    /**
     * Polls up to ten seconds, idling the main looper in 50 ms steps, and asserts the condition,
     * so a timeout fails here.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(ok);
    }

    /** A begun group match on a course with hole maps, as the match set-up hands it to the map. */
    public static ResultGroupMatch begunMatch(ApiServer server, String me, String courseIndex) {
        Player player = new Player();
        player.Id = me;
        player.Name = "Sun";
        // The saved player becomes the signed-in user and the match's maker.
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        // The Play tab caches the main page before any round starts.
        ResultLoadMainPage page = new ResultLoadMainPage();
        page.Free = 3;
        // The page is cached under its class's simple name followed by the player id, for example
        // ResultLoadMainPage followed by rm-1.
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + me, page);
        // courseIndex is a string that is parsed as an index into the backend's courses array; "0"
        // picks the first course.
        JsonObject course = server.data.getAsJsonArray("courses").get(Integer.parseInt(courseIndex)).getAsJsonObject();
        ResultBranchList cached = new ResultBranchList();
        cached.Holes = new ArrayList<>(Arrays.asList(new Gson().fromJson(course.get("Branches"), Branch[].class)));
        String courseId = course.get("CourseId").getAsString();
        // The course's holes are written to the local branch cache, with an empty clubs list, so
        // screens can read the holes without going to the backend.
        BranchCacheHelper.newInstance().writeLocalBranch(cached, new ArrayList<Clubs>(), courseId);
        ResultGroupMatch match = new ResultGroupMatch();
        match.MatchId = String.valueOf(server.nextId());
        match.CourseId = courseId;
        match.CourseName = course.get("CourseName").getAsString();
        match.MakePlayerId = me;
        match.Status = 1;
        // Only the first nine is set: its branch is the first hole's branch, and InBranchId stays
        // empty until a back nine is added.
        match.OutBranchId = cached.Holes.get(0).BranchId;
        match.OutBranchName = cached.Holes.get(0).BranchName;
        match.InBranchId = "";
        match.StatTime = "20261217";
        match.Players = new ArrayList<>();
        // Two players, the user and "guest-" plus the user's id, for example rm-1 and guest-rm-1.
        // Each starts with an empty scorecard list.
        for (String id : new String[]{me, "guest-" + me}) {
            ResultGroupPlayer p = new ResultGroupPlayer(id, new ArrayList<ResultGroupScore>());
            p.Id = id;
            p.Name = id;
            p.TeeType = 3;
            match.Players.add(p);
        }
        // The same match is turned into a JSON tree and added to groupMatches, so the backend row
        // and the returned object hold the same fields.
        JsonObject row = new Gson().toJsonTree(match).getAsJsonObject();
        server.table("groupMatches").add(row);
        return match;
    }

    /** The hole map of a group round shows hole one, and its players' button opens the card for all holes of the nine. */
    @Test
    public void holeMapOpensTheGroupCard() {
        ApiServer server = TestBackend.start();
        ResultGroupMatch match = begunMatch(server, "rm-1", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordMeasureA.class);
        intent.putExtra("match", match);
        RecordMeasureA map = Robolectric.buildActivity(RecordMeasureA.class, intent).setup().get();
        // One second of looper time, in 50 ms steps, lets the map load before its button is
        // pressed.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        map.findViewById(R.id.btn_people).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(map).getNextStartedActivity()) != null);
        assertEquals(RecordCardA.class.getName(), next[0].getComponent().getClassName());
        ResultGroupMatch handed = (ResultGroupMatch) next[0].getSerializableExtra("match");
        // With only the first nine set, the card receives 9 scorecard entries for the first
        // player.
        assertEquals(9, handed.Players.get(0).ScorecardList.size());
    }
}
