/*
 * Robolectric tests that drive a group round from end to end against the in-process test backend.
 * startGroupRound puts match 7801 on the server with players 5810 and 5811, saves 5810 as the
 * signed-in player, picks the first nine on the match setup screen and presses begin, then returns
 * the group fairway screen once it shows hole A1. The other tests start from that screen: tapShot
 * selects the first player's card, taps a shot button and reads back strokes/putts/penalties,
 * while simulated GPS fixes and looper idling drive the hole switch. Assertions read the backend's
 * groupMatches table to see what the app sent, and the GPS manager is detached after each test.
 */
package com.caldelio.Smarthelper.playball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.Smarthelper.beans.CommonPoint;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GolfTrackView2;
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.match.MatchInfoA;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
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

    /** The GPS stays on with a round's screen; the next test starts it afresh. */
    @After
    public void stopGps() {
        GpsManager.getInstance().dettach();
    }

    /**
     * Builds a server-side player row with the same id in PlayerId, Id and Name and an empty
     * ScorecardList; tests later append hole rows to that list or wait for the app to fill it.
     */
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
        startGroupRound(false);
    }

    /** A one-nine match (no back nine: InBranchId "") with a guest the match screen added, whose id the server issues: the group fairway screen opens with the guest's card too. */
    @Test
    public void aMatchWithAGuestOpensOnTheFairwayScreen() {
        // The guest variant adds a third player on the server before the setup screen opens.
        PlayballFairwayActivityV2 fairway = startGroupRound(true);
        ViewGroup cards = fairway.findViewById(R.id.ll_players_container);
        // Three cards are the two seeded players plus the guest.
        ClassicRoundTest.waitFor(() -> cards.getChildCount() == 3);
        assertEquals(3, cards.getChildCount());
    }

    /**
     * Shorthand without a guest, for tests that only need a running round.
     */
    static PlayballFairwayActivityV2 startGroupRound() {
        return startGroupRound(false);
    }

    static PlayballFairwayActivityV2 startGroupRound(boolean guest) {
        ApiServer server = TestBackend.start();
        // Each call seeds match 7801 on course 101 with Status 0, made by 5810, with players 5810
        // and 5811.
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
        // Any earlier 7801 row is dropped first, so only one match has that id and later
        // find(...).get(0) lookups reach the row added here.
        server.table("groupMatches").removeIf(m -> "7801".equals(m.get("MatchId").getAsString()));
        server.table("groupMatches").add(match);
        if (guest) {
            // The match row is already in the table and this sets the property on that same
            // object, so the server's row gets the empty InBranchId of the one-nine case.
            match.addProperty("InBranchId", "");
            // what the match screen sends for a guest typed in by name (group/addMatchPlayersNew)
            try {
                // Posts the guest straight to the backend with an empty Id, so the server issues
                // one; a reply without SUC fails the setup.
                java.net.HttpURLConnection add = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "group/addMatchPlayersNew").openConnection();
                add.setDoOutput(true);
                add.getOutputStream().write("{\"Match\":{\"MatchId\":\"7801\",\"Players\":[{\"Id\":\"\",\"Name\":\"Guest Ma\"}]}}".getBytes("UTF-8"));
                assertTrue(new String(add.getInputStream().readAllBytes(), "UTF-8").contains("SUC"));
            } catch (java.io.IOException e) {
                // An I/O failure becomes a test failure, so callers need not declare a checked
                // exception.
                throw new AssertionError(e);
            }
        }
        // Signs in 5810, the match maker, and caches an empty main-page result under the class's
        // simple name followed by that id.
        Player player = new Player();
        player.Id = "5810";
        player.Mobile = "13900005810";
        player.CourseId = "101";
        player.CourseName = "翠湖高尔夫球会";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + "5810", new ResultLoadMainPage());

        // The setup screen gets its own copy of the match: the same id and course, and one
        // ResultGroupPlayer per seeded JSON player, with the id also used as the name.
        ResultGroupMatch resume = new ResultGroupMatch();
        resume.MatchId = "7801";
        resume.CourseId = "101";
        resume.CourseName = "翠湖高尔夫球会";
        resume.Players = new ArrayList<>();
        for (com.google.gson.JsonElement e : players) {
            String id = e.getAsJsonObject().get("PlayerId").getAsString();
            ResultGroupPlayer p = new ResultGroupPlayer(id, new ArrayList<>());
            p.Id = id;
            p.Name = id;
            resume.Players.add(p);
        }
        MatchInfoA setup = Robolectric.buildActivity(MatchInfoA.class,
                new Intent().putExtra("match", resume).putExtra("isTrack", true)).setup().get();
        GridView nines = setup.findViewById(R.id.gridView_branch);
        // Item 0 of the nines grid is clicked only once the adapter holds at least one nine; then
        // begin is pressed.
        ClassicRoundTest.waitFor(() -> nines.getAdapter() != null && nines.getAdapter().getCount() > 0);
        shadowOf(nines).performItemClick(0);
        setup.findViewById(R.id.btn_begin_match).performClick();
        ClassicRoundTest.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        // The next started activity is only read, not launched; its intent is reused below to
        // build the fairway screen.
        Intent start = shadowOf(setup).getNextStartedActivity();
        assertEquals(PlayballFairwayActivityV2.class.getName(), start.getComponent().getClassName());
        // Beginning must have moved the server's row from Status 0 to 1. The check reads the same
        // JsonObject that was put in the table, so it sees the server's change.
        assertEquals(1, match.get("Status").getAsInt());

        PlayballFairwayActivityV2 fairway = Robolectric.buildActivity(PlayballFairwayActivityV2.class, start).setup().get();
        // The round is ready once the hole label reads A1.
        ClassicRoundTest.waitFor(() -> "A1".equals(((TextView) fairway.findViewById(R.id.activity_fairway_tv_content)).getText().toString()));
        return fairway;
    }

    /** A group round with a GPS fix at the first tee. */
    private static PlayballFairwayActivityV2 startGroupRoundAtTheTee() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location permission and an enabled GPS provider are set before the round starts, so
        // the fairway screen can receive the fix that is simulated after it opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PlayballFairwayActivityV2 fairway = startGroupRound();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5503);
        fix.setLongitude(113.95);
        shadowOf(lm).simulateLocation(fix);
        // Idling the main looper delivers the fix before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return fairway;
    }

    /**
     * Clicks one view, then idles the main looper so work posted by the click runs before the
     * caller reads the screen.
     */
    private static void tap(PlayballFairwayActivityV2 fairway, int id) {
        TestBackend.start();
        fairway.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selects the first player's card first; a button of 0 skips the tap and only reads the card.
     * The result has the form strokes/putts/penalties, for example 3/0/1 after a tee shot, a hit
     * and an OB.
     */
    private static String tapShot(PlayballFairwayActivityV2 fairway, int button) {
        ViewGroup cards = fairway.findViewById(R.id.ll_players_container);
        TestBackend.start();
        cards.getChildAt(0).performClick();
        if (button != 0) tap(fairway, button);
        return ((TextView) fairway.findViewById(R.id.activity_vertical_play_tv_value)).getText() + "/"
                + ((TextView) fairway.findViewById(R.id.activity_vertical_play_tv_putts_value)).getText() + "/"
                + ((TextView) fairway.findViewById(R.id.activity_vertical_play_tv_penalty_value)).getText();
    }

    /**
     * With a GPS fix on the first tee, the first player's tee shot, a hit, OB, a penalty and a putt show on the
     * card as strokes/putts/penalties; a swipe undoes the putt; walking to the next tee switches the hole after
     * the countdown and the first hole's card reaches the server.
     */
    @Test
    public void shotsAreRecordedPerPlayerUndoneAndUploadedOnTheNextHole() {
        // The fix is built here, not taken from startGroupRoundAtTheTee, because this test later
        // moves it to the next tee.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PlayballFairwayActivityV2 fairway = startGroupRound();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5503);
        fix.setLongitude(113.95);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // Worked sequence on the first player's card: the tee shot leaves 0/0/0 and a hit makes
        // 1/0/0. An OB adds two strokes and a penalty (3/0/1), a penalty adds one of each (4/0/2),
        // and the putt gives 6/1/2.
        assertEquals("0/0/0", tapShot(fairway, R.id.activity_playball_btn_hit_fairway));
        assertEquals("1/0/0", tapShot(fairway, R.id.activity_playball_btn_hit));
        assertEquals("3/0/1", tapShot(fairway, R.id.activity_playball_btn_ob));
        assertEquals("4/0/2", tapShot(fairway, R.id.activity_playball_btn_penalty));
        assertEquals("6/1/2", tapShot(fairway, R.id.activity_playball_btn_putt));
        // The undo icon arms undo; a press at x 0 lifted at x 500 then swipes across the undo
        // strip and takes back the putt, leaving 5/0/2.
        tap(fairway, R.id.activity_playball_iv_undo);
        View swipe = fairway.findViewById(R.id.activity_vertical_rl_swipe_undo);
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 0, 0));
        assertEquals("5/0/2", tapShot(fairway, 0));

        // auto switching rests 30 s after the last tap; then the switch waits out a 10 s countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The fix moves to a second spot and is stamped with the current wall time and elapsed
        // time. After 12 s of looper time, past the 10 s countdown, the label must read A2.
        fix.setLatitude(22.550135);
        fix.setLongitude(113.9512);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        ClassicRoundTest.waitFor(() -> "A2".equals(((TextView) fairway.findViewById(R.id.activity_fairway_tv_content)).getText().toString()));
        // The first player's ScorecardList on the server must gain a row for the first hole, and
        // that row's FairwayId is checked.
        JsonArray card = TestBackend.start().find("groupMatches", "MatchId", "7801").get(0)
                .getAsJsonArray("Players").get(0).getAsJsonObject().getAsJsonArray("ScorecardList");
        ClassicRoundTest.waitFor(() -> card.size() > 0);
        assertEquals("10101", card.get(0).getAsJsonObject().get("FairwayId").getAsString());
    }

    /** OB and a penalty on it, then two undos: the first takes the penalty back, the second the whole OB. */
    @Test
    public void anObKeepsItsOneStepUndoAfterItsPenaltyIsUndone() {
        // Builds the same 4/0/2 state as the shot test: tee shot, hit, OB, penalty.
        PlayballFairwayActivityV2 fairway = startGroupRoundAtTheTee();
        tapShot(fairway, R.id.activity_playball_btn_hit_fairway);
        tapShot(fairway, R.id.activity_playball_btn_hit);
        tapShot(fairway, R.id.activity_playball_btn_ob);
        assertEquals("4/0/2", tapShot(fairway, R.id.activity_playball_btn_penalty));
        View swipe = fairway.findViewById(R.id.activity_vertical_rl_swipe_undo);
        // Each pass arms undo and swipes once. The first pass takes back the penalty (3/0/1); the
        // second takes back the OB with its extra stroke and penalty, leaving only the hit at
        // 1/0/0.
        for (int i = 0; i < 2; i++) {
            tap(fairway, R.id.activity_playball_iv_undo);
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 0, 0));
        }
        assertEquals("1/0/0", tapShot(fairway, 0));
    }

    /** A press that lands on a shot (the gesture handler sets the move flag) and then lifts commits the moved point: the pending marker is cleared. */
    @Test
    public void liftingTheFingerAfterAPressOnAShotCommitsTheMove() {
        PlayballFairwayActivityV2 fairway = startGroupRound();
        GolfTrackView2 track = fairway.getTrackView();
        // A point in the track view's pending list plus the move flag on the fairway screen
        // recreate the state that a press on a shot leaves; an ACTION_UP at 10,10 must then empty
        // the list.
        track.pendingPoints.add(new CommonPoint(22.5503, 113.95));
        fairway.setMoveRecord(true);
        track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(track.pendingPoints.isEmpty());
    }

    /** The first player's shots on the first hole are not sent yet and the server holds only a blank card for that hole: the reopened round still shows them. */
    @Test
    public void unsentShotsSurviveABlankCardOnTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        PlayballFairwayActivityV2 fairway = startGroupRoundAtTheTee();
        tapShot(fairway, R.id.activity_playball_btn_hit_fairway);
        assertEquals("1/0/0", tapShot(fairway, R.id.activity_playball_btn_hit));
        // The local cache key joins match id 7801 and the player-ids key. The loop waits up to 100
        // × 50 ms = 5 s for the shots to be written under that key.
        String key = "playball_score_data_7801_" + PlayballFairwayActivityV2.accessPlayerManager(fairway).generatePlayerIdsKey();
        for (int i = 0; i < 100 && VooCache.get(app).getAsObject(key) == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A row for hole serial 1 with score 0 goes onto the first player's server card; this is
        // the blank card the reopened round will find.
        JsonObject blank = new JsonObject();
        blank.addProperty("Serial", 1);
        blank.addProperty("Score", 0);
        TestBackend.start().find("groupMatches", "MatchId", "7801").get(0).getAsJsonArray("Players").get(0)
                .getAsJsonObject().getAsJsonArray("ScorecardList").add(blank);

        // A second fairway screen is built from the first screen's intent.
        PlayballFairwayActivityV2 again = Robolectric.buildActivity(PlayballFairwayActivityV2.class, fairway.getIntent()).setup().get();
        ClassicRoundTest.waitFor(() -> "A1".equals(((TextView) again.findViewById(R.id.activity_fairway_tv_content)).getText().toString()));
        // the match's info and cards come back from the server after the hole shows
        for (int i = 0; i < 40; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Forty rounds of a 50 ms sleep and 50 ms of looper time give about 2 s of each, so
            // the server replies can land and be handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The card must still read 1/0/0 from the unsent shots, not 0 from the blank row.
        assertEquals("1/0/0", tapShot(again, 0));
    }

    /** Every hole of both players is on the server: ending asks once, locks and closes the match (status 3) and opens the share page. */
    @Test
    public void endingACompleteMatchClosesIt() {
        PlayballFairwayActivityV2 fairway = startGroupRound();
        JsonObject match = TestBackend.start().find("groupMatches", "MatchId", "7801").get(0);
        // Both players get nine rows, serials 1 to 9 with score 4, so every hole of the nine is on
        // the server before the match is ended.
        for (com.google.gson.JsonElement p : match.getAsJsonArray("Players")) {
            for (int serial = 1; serial <= 9; serial++) {
                JsonObject row = new JsonObject();
                row.addProperty("Serial", serial);
                row.addProperty("Score", 4);
                p.getAsJsonObject().getAsJsonArray("ScorecardList").add(row);
            }
        }
        tap(fairway, R.id.playball_btn_head_open);
        // The head button starts the ending; the confirmation counts only once the latest dialog
        // is an AlertDialog that is showing.
        ClassicRoundTest.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        TestBackend.start();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button must set the server row's Status to 3 and start the next
        // screen, which must be the share page.
        ClassicRoundTest.waitFor(() -> match.get("Status").getAsInt() == 3 && shadowOf(fairway).peekNextStartedActivity() != null);
        assertEquals(com.caldelio.helper.play.ShareAndFeedBackActivity.class.getName(),
                shadowOf(fairway).getNextStartedActivity().getComponent().getClassName());
    }
}
