/*
 * Exercises the match set-up screen reached from the older-style home: choosing a nine, adding
 * players, choosing a tee and beginning a match. Each step is checked against the test backend's
 * groupMatches table or against the next started activity. Every test starts the backend and then
 * calls openAtHomeCourse. That helper saves a player whose home course is 101, taps through home
 * and scoring type to manual recording, and waits for the nine grid to hold two entries. waitFor
 * polls a condition, advancing the main looper in 50 ms steps for up to ten seconds. Players are
 * added through AddPlayerA, started with the match id the set-up screen passes.
 */
package com.caldelio.helper.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MatchInfoATest {

    /**
     * Idling the main looper between checks lets posted callbacks and backend replies run. The
     * last result is kept in ok, so the assertion does not call the supplier again.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(ok);
    }

    static MatchInfoA openAtHomeCourse(String userId) {
        Player player = new Player();
        player.Id = userId;
        player.Name = "Chen";
        player.CourseId = "101";
        player.CourseName = "翠湖高尔夫球会";
        // The saved player is read by the screens as the current user and home course, so it must
        // be stored before the home screen opens.
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        ScoringTypeA type = OlderHome.tap(OlderHome.open(), R.id.i_btn_left, ScoringTypeA.class);
        MatchInfoA setUp = OlderHome.tap(type, R.id.manual_record, MatchInfoA.class);
        GridView nines = setUp.findViewById(R.id.gridView_branch);
        // The tests click position 0 or 1 on this grid, so they must wait until the adapter holds
        // both nines.
        waitFor(() -> nines.getAdapter() != null && nines.getAdapter().getCount() == 2);
        return setUp;
    }

    /** Course, a nine and a guest player: the match is created, begun on the server and recorded on the hole map. */
    @Test
    public void matchWithGuestBeginsOnHoleMap() {
        ApiServer server = TestBackend.start();
        MatchInfoA setUp = openAtHomeCourse("mi-1");
        ((GridView) setUp.findViewById(R.id.gridView_branch)).performItemClick(null, 0, 0);
        setUp.findViewById(R.id.layout_add_playerq).performClick();
        Intent[] add = new Intent[1];
        // The match exists on the server once the add-player screen is requested. The test polls
        // for the start intent and then looks the match up by the id it carries.
        waitFor(() -> (add[0] = shadowOf(setUp).getNextStartedActivity()) != null);
        assertEquals(AddPlayerA.class.getName(), add[0].getComponent().getClassName());
        String matchId = add[0].getStringExtra("match_id");
        assertNotNull(server.first("groupMatches", "MatchId", matchId));

        ActivityController<AddPlayerA> adding = Robolectric.buildActivity(AddPlayerA.class, add[0]).setup();
        ((EditText) adding.get().findViewById(R.id.first_player)).setText("Guest Wu");
        adding.get().findViewById(R.id.add_player_btn).performClick();
        waitFor(() -> adding.get().isFinishing());
        // Finishing the add screen and driving it through its lifecycle lets its result reach the
        // set-up screen, which then lists the guest in additionalPlayers.
        adding.pause().stop().destroy();
        waitFor(() -> setUp.additionalPlayers.size() == 1);
        assertEquals("Guest Wu", setUp.additionalPlayers.get(0).Name);

        setUp.findViewById(R.id.btn_begin_match).performClick();
        Intent[] play = new Intent[1];
        waitFor(() -> (play[0] = shadowOf(setUp).getNextStartedActivity()) != null);
        assertEquals(RecordMeasureA.class.getName(), play[0].getComponent().getClassName());
        ResultGroupMatch match = (ResultGroupMatch) play[0].getSerializableExtra("match");
        assertEquals(matchId, match.MatchId);
        // Two players means the saved user plus the one guest.
        assertEquals(2, match.Players.size());
        JsonObject stored = server.first("groupMatches", "MatchId", matchId);
        // After the begin call, the stored row is expected to hold Status 1 and OutBranchId 1011
        // for course 101 with the nine at position 0.
        assertEquals(1, stored.get("Status").getAsInt());
        assertEquals("1011", stored.get("OutBranchId").getAsString());
    }

    /** "Choose tee" opens the tee panel below the nines; red folds it, shows on the tee row, and the round begun on the map is on red. */
    @Test
    public void teeChosenFromItsPanel() {
        TestBackend.start();
        MatchInfoA setUp = openAtHomeCourse("mi-3");
        GridView nines = setUp.findViewById(R.id.gridView_branch);
        nines.performItemClick(null, 0, 0);
        setUp.findViewById(R.id.tv_tee_select).performClick();
        // The red tee view lies in the panel that the tee-select click opens; without that click
        // it would not be shown.
        android.view.View red = setUp.findViewById(R.id.tee_red);
        assertTrue(red.isShown());
        red.performClick();
        // Choosing red hides the panel again, and the nine grid must still be visible.
        assertTrue(!red.isShown() && nines.isShown());
        assertEquals(setUp.getString(R.string.red), ((android.widget.TextView) setUp.findViewById(R.id.tv_tee_type)).getText().toString());

        setUp.findViewById(R.id.btn_begin_match).performClick();
        Intent[] play = new Intent[1];
        waitFor(() -> (play[0] = shadowOf(setUp).getNextStartedActivity()) != null);
        assertEquals(RecordMeasureA.class.getName(), play[0].getComponent().getClassName());
        // The cached match is found by the key stored under the RoundMatch preference, and its tee
        // type is expected to be 1 for red.
        app.scorecard3.ScoreCache cache = app.scorecard3.ScoreCache.getInstance();
        assertEquals(1, cache.getMatchScore(setUp, cache.getPreferenceString(setUp, "RoundMatch", "")).Match.TeeType);
    }

    /** A player whose QR code is scanned from the add screen becomes a friend and is added with his id. */
    @Test
    public void scannedPlayerIsAddedWithId() {
        ApiServer server = TestBackend.start();
        JsonObject friend = new JsonObject();
        friend.addProperty("Id", "fr-9");
        friend.addProperty("Name", "Zhao");
        server.table("users").add(friend);
        MatchInfoA setUp = openAtHomeCourse("mi-2");
        ((GridView) setUp.findViewById(R.id.gridView_branch)).performItemClick(null, 1, 1);
        setUp.findViewById(R.id.layout_add_playerq).performClick();
        Intent[] add = new Intent[1];
        waitFor(() -> (add[0] = shadowOf(setUp).getNextStartedActivity()) != null);
        AddPlayerA adding = Robolectric.buildActivity(AddPlayerA.class, add[0]).setup().get();
        // The camera permission is granted before the scan button is clicked, so the add screen
        // starts the scanner instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        adding.findViewById(R.id.textView_saoma).performClick();
        Intent scan = shadowOf(adding).getNextStartedActivity();
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, scan).setup().get();
        // The decoded text is handed to the scanner directly. It names user fr-9, whose name is
        // then expected to fill the first player field.
        scanner.handleDecodedText("add_friend:fr-9");
        EditText first = adding.findViewById(R.id.first_player);
        waitFor(() -> "Zhao".equals(first.getText().toString()));
        TestBackend.start();
        adding.findViewById(R.id.add_player_btn).performClick();
        waitFor(adding::isFinishing);
        JsonObject stored = server.first("groupMatches", "MatchId", add[0].getStringExtra("match_id"));
        // The friend is expected at index 1 of the stored Players array, with his id as PlayerId
        // rather than only his name.
        assertEquals("fr-9", stored.getAsJsonArray("Players").get(1).getAsJsonObject().get("PlayerId").getAsString());
    }

    /** Two friends joined meanwhile, so three guests overfill the match; with one guest the next tap adds him and closes the screen. */
    @Test
    public void fullMatchLetsTheUserTryAgain() {
        ApiServer server = TestBackend.start();
        MatchInfoA setUp = openAtHomeCourse("mi-4");
        ((GridView) setUp.findViewById(R.id.gridView_branch)).performItemClick(null, 0, 0);
        setUp.findViewById(R.id.layout_add_playerq).performClick();
        Intent[] add = new Intent[1];
        waitFor(() -> (add[0] = shadowOf(setUp).getNextStartedActivity()) != null);
        JsonObject stored = server.first("groupMatches", "MatchId", add[0].getStringExtra("match_id"));
        // Two players are appended straight into the stored match row, so the server holds three
        // before the add screen submits anything.
        for (String id : new String[]{"fr-21", "fr-22"}) {
            JsonObject joined = new JsonObject();
            joined.addProperty("PlayerId", id);
            joined.addProperty("Id", id);
            joined.addProperty("Name", id);
            stored.getAsJsonArray("Players").add(joined);
        }
        AddPlayerA adding = Robolectric.buildActivity(AddPlayerA.class, add[0]).setup().get();
        ((EditText) adding.findViewById(R.id.first_player)).setText("Guest Wu");
        ((EditText) adding.findViewById(R.id.second_player)).setText("Guest Li");
        ((EditText) adding.findViewById(R.id.third_players)).setText("Guest Ma");
        adding.findViewById(R.id.add_player_btn).performClick();
        // With three players stored and three guests typed, the add must be refused with this
        // toast; trim ignores whitespace around the toast text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && "参赛用户已满".equals(ShadowToast.getTextOfLatestToast().trim()));
        ((EditText) adding.findViewById(R.id.second_player)).setText("");
        ((EditText) adding.findViewById(R.id.third_players)).setText("");
        adding.findViewById(R.id.add_player_btn).performClick();
        waitFor(adding::isFinishing);
        // Three stored players plus one guest make four, and the screen closes once that add
        // succeeds.
        assertEquals(4, stored.getAsJsonArray("Players").size());
    }

    /** The server refuses to begin the match (an error code in its reply): the user stays on the set-up screen, no play screen opens. */
    @Test
    public void refusedBeginStaysOnSetUp() throws InterruptedException {
        ApiServer server = TestBackend.start();
        java.util.concurrent.atomic.AtomicBoolean asked = new java.util.concurrent.atomic.AtomicBoolean();
        // The begin route is replaced with one that records the call and replies with an error
        // code, so the test can tell the request was made.
        server.route("group/beginMatch", c -> { asked.set(true); return ApiServer.reply("ERR.25", "not begun"); });
        MatchInfoA setUp = openAtHomeCourse("mi-5");
        ((GridView) setUp.findViewById(R.id.gridView_branch)).performItemClick(null, 0, 0);
        setUp.findViewById(R.id.layout_add_playerq).performClick();
        Intent[] add = new Intent[1];
        waitFor(() -> (add[0] = shadowOf(setUp).getNextStartedActivity()) != null);
        ActivityController<AddPlayerA> adding = Robolectric.buildActivity(AddPlayerA.class, add[0]).setup();
        ((EditText) adding.get().findViewById(R.id.first_player)).setText("Guest Wu");
        adding.get().findViewById(R.id.add_player_btn).performClick();
        waitFor(() -> adding.get().isFinishing());
        adding.pause().stop().destroy();
        waitFor(() -> setUp.additionalPlayers.size() == 1);

        setUp.findViewById(R.id.btn_begin_match).performClick();
        waitFor(asked::get);
        // After the request is seen, this loop sleeps and idles the looper for about a second in
        // total, giving any late reply handling time to start an activity.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // No play activity may have been started, and the set-up screen must still be open.
        assertEquals(null, shadowOf(setUp).getNextStartedActivity());
        assertTrue(!setUp.isFinishing());
    }
}
