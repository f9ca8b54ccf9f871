/*
 * Robolectric tests for a personal round against the test backend. One test signs in player 5707,
 * opens match setup with scoring_type 2, picks the first nine and begins, then checks that the
 * personal fairway screen shows hole A1 at par 4. The other test calls
 * PersonalPlayballUploadManager directly through a hand-written DataProvider. It checks that a
 * hole with two shots reaches the server's scorecards table after an upload for a hole with none.
 */
package com.caldelio.Smarthelper.playball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotType;
import com.caldelio.Smarthelper.playball.group.upload.PlayballUploadManager;
import com.caldelio.Smarthelper.playball.track.PersonalPlayballUploadManager;
import com.caldelio.helper.bean.Players;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.match.MatchInfoA;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        // User 5707 is seeded on the server with course 101, then saved as the signed-in player
        // with a cached empty main-page result.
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

        // scoring_type 2 is the only extra, and the screen it leads to is asserted below to be the
        // personal fairway screen.
        MatchInfoA setup = Robolectric.buildActivity(MatchInfoA.class, new Intent().putExtra("scoring_type", 2)).setup().get();
        GridView nines = setup.findViewById(R.id.gridView_branch);
        ClassicRoundTest.waitFor(() -> nines.getAdapter() != null && nines.getAdapter().getCount() > 0);
        shadowOf(nines).performItemClick(0);
        setup.findViewById(R.id.btn_begin_match).performClick();
        ClassicRoundTest.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent start = shadowOf(setup).getNextStartedActivity();
        assertEquals(PlayballPersonalFairwayActivity.class.getName(), start.getComponent().getClassName());

        PlayballPersonalFairwayActivity fairway = Robolectric.buildActivity(PlayballPersonalFairwayActivity.class, start).setup().get();
        // Both labels are read right after setup with no wait, so hole A1 and its PAR 4 must
        // already be on screen when setup returns.
        assertEquals("A1", ((TextView) fairway.findViewById(R.id.activity_fairway_tv_content)).getText().toString());
        assertEquals("PAR 4", ((TextView) fairway.findViewById(R.id.activity_fairway_tv_par_content)).getText().toString());
    }

    /** The first upload of a personal round comes for a hole without shots, before the server has the round: the next hole, with two shots, still reaches the server. */
    @Test
    public void aFirstUploadWithoutShotsDoesNotStopTheNext() {
        ApiServer server = TestBackend.start();
        // Only hole index 1 has shots: two REGULAR shots at two latitudes on one longitude. Hole 0
        // has no entry in the map.
        Map<Integer, List<ShotRecord>> shots = new HashMap<>();
        List<ShotRecord> second = new ArrayList<>();
        for (double latitude : new double[] {22.5502, 22.5525}) {
            ShotRecord shot = new ShotRecord();
            shot.shotType = ShotType.REGULAR;
            shot.holeIndex = 1;
            shot.latitude = latitude;
            shot.longitude = 113.9512;
            second.add(shot);
        }
        shots.put(1, second);
        Set<Integer> dirty = new HashSet<>();
        // The provider serves fixed round data: no players, user 5708, local match id local-5708,
        // nines 1011 and 1012, and an empty dirty-hole set. Every hole gets serial index + 1 and
        // par 4, so hole index 1 is serial 2.
        PlayballUploadManager.DataProvider round = new PlayballUploadManager.DataProvider() {
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public List<Players> getPlayers() { return new ArrayList<>(); }
            public int getSelfUserId() { return 5708; }
            public String getMatchId() { return "local-5708"; }
            public String getCourseId() { return "101"; }
            public String getStatTime() { return "2026-12-18"; }
            public int getOutBranchId() { return 1011; }
            public int getInBranchId() { return 1012; }
            public Set<Integer> getDirtyHoles() { return dirty; }
            public Map<Integer, List<ShotRecord>> getHoleScoreRecords() { return shots; }
            public Map<Integer, Integer> getFairwayIdMap() { return new HashMap<>(); }
            public int getHoleSerial(int holeIndex) { return holeIndex + 1; }
            public int getHolePar(int holeIndex) { return 4; }
        };
        RoundMatch match = new RoundMatch();
        match.PlayerId = "5708";
        match.CourseId = "101";
        // The second argument is null; the match id and the RoundMatch repeat the provider's
        // player and course.
        PersonalPlayballUploadManager upload = new PersonalPlayballUploadManager(round, null, "local-5708", match);
        try {
            // Hole 0, which has no shots, is queued first and hole 1 second; the test passes once
            // any scorecard for user 5708 is on the server.
            upload.enqueueUpload(0, 0, "shot");
            upload.enqueueUpload(1, 1, "shot");
            ClassicRoundTest.waitFor(() -> !server.find("scorecards", "UserId", "5708").isEmpty());
        } finally {
            // release runs even when the wait fails.
            upload.release();
        }
    }
}
