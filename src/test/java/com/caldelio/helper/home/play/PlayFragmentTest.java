/*
 * Robolectric tests of the Play tab's round starts and the screens they lead to, plus helpers the
 * other play tests call. openPlayTab saves a local player, grants location permission and plants a
 * last-known network fix, then waits until the home names the expected course. beginGroupMatch and
 * startCardOnly then pick players and a mode and return the next screen's intent or activity.
 * waitFor is the shared bounded poll that drives the main looper. Tests seed or read the backend's
 * groupMatches and scorecards tables, and TestBackend.start() is called again before steps that
 * reach the server.
 */
package com.caldelio.helper.home.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.playball.group.CreateMatchV2Activity;
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.helper.play.ReSelectCourseActivity;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import com.caldelio.helper.play.ZoomImageActivity;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.play.card.RecordCardA;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.account.PlayerStore;
import app.scorecard3.ScoreCache;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {

    /** The GPS stays on with a round's screen; the next test starts it afresh. */
    @After
    public void stopGps() {
        GpsManager.getInstance().dettach();
    }

    /**
     * Polls the condition, advancing the main looper by 50 ms of scheduled time between checks,
     * until it holds or 10 s of wall time pass. The last result is asserted, so a timeout fails
     * the calling test instead of returning quietly.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        // ok keeps the latest evaluation: when the deadline ends the loop, it is the false check
        // that just ran.
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(ok);
    }

    /** The Play tab of a signed-in player at the phone's position, once it shows the nearest course. */
    /** On the Play tab: the first nines, a guest added on the players screen, the mode tapped, start confirmed; the screen it opens. */
    static Intent beginGroupMatch(HomeTabActivity home, String guest, int mode) {
        ((GridView) home.findViewById(R.id.gv_course_branch)).performItemClick(null, 0, 0);
        // The guest goes through the players screen, which must be CreateMatchV2Activity. It is
        // built from the recorded intent, given the name, then add and confirm are tapped.
        home.findViewById(R.id.iv_player_add).performClick();
        Intent players = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateMatchV2Activity.class.getName(), players.getComponent().getClassName());
        CreateMatchV2Activity adding = Robolectric.buildActivity(CreateMatchV2Activity.class, players).setup().get();
        ((EditText) adding.findViewById(R.id.et_player_name)).setText(guest);
        adding.findViewById(R.id.btn_add_player).performClick();
        adding.findViewById(R.id.btn_confirm).performClick();
        // Runs the main-looper work left by confirm before the mode is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        TestBackend.start();
        // mode is the view id to tap: tv_record_card leads to the hole map, tv_record_track to the
        // group fairway.
        home.findViewById(mode).performClick();
        home.findViewById(R.id.btn_start_match).performClick();
        // Start must bring up a support AlertDialog; the instanceof check skips any other dialog
        // that happens to be the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // "match created": the guest is told to open this app
        AlertDialog created = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message must contain the app_name string.
        assertTrue(((TextView) created.findViewById(android.R.id.message)).getText().toString().contains(home.getString(R.string.app_name)));
        created.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The first start recorded after the confirm is returned unbuilt, so the caller chooses
        // which activity class to build from it.
        return next[0];
    }

    /**
     * Default position 22.551, 113.951, which must resolve to the course named 翠湖高尔夫球会.
     */
    static HomeTabActivity openPlayTab(String userId) {
        return openPlayTab(userId, 22.551, 113.951, "翠湖高尔夫球会");
    }

    /**
     * The backend is started first, then a local player named Lin is saved. Location permissions
     * and a last-known network fix are set before the home is built. The method returns only once
     * tv_course_name equals courseName, or the wait fails.
     */
    static HomeTabActivity openPlayTab(String userId, double latitude, double longitude, String courseName) {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        Player player = new Player();
        player.Id = userId;
        player.Name = "Lin";
        PlayerStore.save(app, player);
        // Coarse and fine location are granted through the shadow application, so no permission
        // prompt is involved.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Only the network provider's last known location is set; no GPS fix is simulated here.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        TextView course = home.findViewById(R.id.tv_course_name);
        waitFor(() -> courseName.equals(course.getText().toString()));
        return home;
    }

    /** The Play tab finds the course at the phone's position; a nine on the card with the map starts the hole map. */
    @Test
    public void nearestCourseThenStartOpensHoleMap() {
        HomeTabActivity home = openPlayTab("play-1");
        // The course at the default position shows "18" in tv_hole.
        assertEquals("18", ((TextView) home.findViewById(R.id.tv_hole)).getText().toString());

        GridView nines = home.findViewById(R.id.gv_course_branch);
        // performItemClick(null, 0, 0) selects the first nine by position without needing a row
        // view.
        nines.performItemClick(null, 0, 0);
        home.findViewById(R.id.tv_record_card).performClick();
        home.findViewById(R.id.btn_start_match).performClick();
        Intent[] next = new Intent[1];
        // The intent is captured inside the condition because getNextStartedActivity removes it
        // from the queue as it reads it.
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(RecordMeasureA.class.getName(), next[0].getComponent().getClassName());
        // The round is kept locally for the map: nine holes of the chosen nine at the course.
        ScoreCache cache = ScoreCache.getInstance();
        // The round's key is read from the "RoundMatch" preference, with "" when unset, and used
        // to load the cached MatchScore.
        MatchScore round = cache.getMatchScore(home, cache.getPreferenceString(home, "RoundMatch", ""));
        assertNotNull(round);
        assertEquals("101", round.Match.CourseId);
        // Nine scorecard entries, one per hole of the chosen nine, at course 101.
        assertEquals(9, round.ScorecardList.size());
    }

    /** A player added on the match screen joins the tab's list; start creates the group match with both on the server and opens its hole map. */
    @Test
    public void addedPlayerStartsGroupMatch() {
        ApiServer server = TestBackend.start();
        HomeTabActivity home = openPlayTab("play-2");
        Intent[] next = {beginGroupMatch(home, "Guest Ma", R.id.tv_record_card)};
        assertEquals(RecordMeasureA.class.getName(), next[0].getComponent().getClassName());
        ResultGroupMatch match = (ResultGroupMatch) next[0].getSerializableExtra("match");
        // Two players: the signed-in player and the added guest.
        assertEquals(2, match.Players.size());
        JsonObject stored = server.first("groupMatches", "MatchId", match.MatchId);
        assertEquals(1, stored.get("Status").getAsInt());
        // The guest sits at index 1 of the stored Players, after the match's maker.
        assertEquals("Guest Ma", stored.getAsJsonArray("Players").get(1).getAsJsonObject().get("Name").getAsString());
    }

    /**
     * The red tee picked on the tab shows on the player's row; with a guest added, start in track mode begins the
     * group match with the user on red and the guest on the default tee, and opens the group fairway screen on it.
     */
    @Test
    public void chosenTeeAndGuestStartTheTrackGroupMatchOnTheFairway() {
        ApiServer server = TestBackend.start();
        HomeTabActivity home = openPlayTab("5903");
        home.findViewById(R.id.tv_tee).performClick();
        android.app.Dialog tees = ShadowDialog.getLatestDialog();
        // Red is chosen in the tee dialog and confirmed; the idle below lets the players list
        // redraw before its first row is read.
        tees.findViewById(R.id.tv_red).performClick();
        tees.findViewById(R.id.tv_confirm).performClick();
        android.support.v7.widget.RecyclerView rows = home.findViewById(R.id.player_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the signed-in player, and "红T" is the label expected for the red tee.
        assertEquals("红T", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_game_tee)).getText().toString());

        Intent[] next = {beginGroupMatch(home, "Guest Ma", R.id.tv_record_track)};
        assertEquals(PlayballFairwayActivityV2.class.getName(), next[0].getComponent().getClassName());
        // Track mode passes the match id as the int extra "groupMatchId", with -1 if absent. It is
        // turned into a string to match the stored MatchId.
        JsonObject stored = server.first("groupMatches", "MatchId", String.valueOf(next[0].getIntExtra("groupMatchId", -1)));
        // TeeType 1 is stored for the player who picked red and 3 for the guest left on the
        // default tee.
        assertEquals(1, stored.getAsJsonArray("Players").get(0).getAsJsonObject().get("TeeType").getAsInt());
        assertEquals(3, stored.getAsJsonArray("Players").get(1).getAsJsonObject().get("TeeType").getAsInt());

        PlayballFairwayActivityV2 fairway = Robolectric.buildActivity(PlayballFairwayActivityV2.class, next[0]).setup().get();
        // The fairway counts as ready once it shows hole A1 and one card per player, two here.
        waitFor(() -> "A1".equals(((TextView) fairway.findViewById(R.id.activity_fairway_tv_content)).getText().toString())
                && ((android.view.ViewGroup) fairway.findViewById(R.id.ll_players_container)).getChildCount() == 2);

    }

    /** The first player's card tapped, then the button: the card's strokes/putts/penalties. */
    private static String shot(PlayballFairwayActivityV2 fairway, int button) {
        // TestBackend.start() runs before both the card tap and the button tap. After idling, the
        // card's three values are joined as strokes/putts/penalties, for example "3/0/1".
        TestBackend.start();
        ((android.view.ViewGroup) fairway.findViewById(R.id.ll_players_container)).getChildAt(0).performClick();
        TestBackend.start();
        fairway.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) fairway.findViewById(R.id.activity_vertical_play_tv_value)).getText() + "/"
                + ((TextView) fairway.findViewById(R.id.activity_vertical_play_tv_putts_value)).getText() + "/"
                + ((TextView) fairway.findViewById(R.id.activity_vertical_play_tv_penalty_value)).getText();
    }

    /**
     * On the group fairway at the first tee: tee shot, hit, OB and a putt; the putt undone by a swipe, the player
     * picked again and the putt tapped once more: the card and, after the next hole, the server have the putt.
     */
    @Test
    public void groupFairwayPuttUndoneAndPuttAgain() {
        HomeTabActivity home = openPlayTab("5931");
        Intent start = beginGroupMatch(home, "Guest Ma", R.id.tv_record_track);
        PlayballFairwayActivityV2 fairway = Robolectric.buildActivity(PlayballFairwayActivityV2.class, start).setup().get();
        waitFor(() -> ((android.view.ViewGroup) fairway.findViewById(R.id.ll_players_container)).getChildCount() == 2);
        // GPS is enabled and a fix at 22.5503, 113.95 is simulated before any shot is recorded.
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5503);
        fix.setLongitude(113.95);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The tee shot and the hit are recorded without checking values; only the totals after OB
        // and after the putt are asserted.
        shot(fairway, R.id.activity_playball_btn_hit_fairway);
        shot(fairway, R.id.activity_playball_btn_hit);
        assertEquals("3/0/1", shot(fairway, R.id.activity_playball_btn_ob));
        // After the putt: strokes 5, putts 1, and the OB penalty still 1.
        assertEquals("5/1/1", shot(fairway, R.id.activity_playball_btn_putt));
        TestBackend.start();
        // Undo is tapped first. The swipe is a down at x 0 and an up at x 500, both at time 0: a
        // 500 px move to the right.
        fairway.findViewById(R.id.activity_playball_iv_undo).performClick();
        android.view.View swipe = fairway.findViewById(R.id.activity_vertical_rl_swipe_undo);
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 500, 0, 0));
        // After the undo, the repeated card pick and putt give the same "5/1/1", so the undone
        // putt is not counted twice.
        assertEquals("5/1/1", shot(fairway, R.id.activity_playball_btn_putt));
        TestBackend.start();
        // The title bar's right button moves on from the first hole; the server is checked for the
        // card after this step.
        fairway.findViewById(R.id.titlebar_iv_right).performClick();
        // The first player's ScorecardList in the server's stored match. The wait needs at least
        // one hole in it, and hole one must have Putting 1.
        com.google.gson.JsonArray card = TestBackend.start().first("groupMatches", "MatchId", String.valueOf(start.getIntExtra("groupMatchId", -1)))
                .getAsJsonArray("Players").get(0).getAsJsonObject().getAsJsonArray("ScorecardList");
        waitFor(() -> card.size() > 0);
        assertEquals(1, card.get(0).getAsJsonObject().get("Putting").getAsInt());
    }

    /** Card mode on a course without maps starts the scorecard of the chosen nine, the card the Play tab's start opens. */
    static RecordCardA startCardOnly(HomeTabActivity home) {
        // Taps card mode, then start; the caller must already have chosen a nine.
        home.findViewById(R.id.tv_record_card).performClick();
        home.findViewById(R.id.btn_start_match).performClick();
        // With more than one row on the players list, a confirmation dialog comes up and is
        // accepted. A solo round goes straight to the started screen.
        if (((android.support.v7.widget.RecyclerView) home.findViewById(R.id.player_view)).getAdapter().getItemCount() > 1) {
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(RecordCardA.class.getName(), next[0].getComponent().getClassName());
        RecordCardA card = Robolectric.buildActivity(RecordCardA.class, next[0]).setup().get();
        // The card is ready once card_layout holds at least one child view.
        waitFor(() -> ((LinearLayout) card.findViewById(R.id.card_layout)).getChildCount() > 0);
        return card;
    }

    /**
     * A solo round on a course without maps ends from the card's title action: confirmed, its card reaches the server and the
     * share page opens; on a phone its close, share and feedback show, and the card's preview opens the card, which a tap closes.
     */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void cardOnlySoloRoundEndsFromTheTitleAction() {
        // This position resolves to the course without maps that the card-only tests use.
        HomeTabActivity home = openPlayTab("5904", 40.051, 116.301, "山景高尔夫俱乐部");
        ((GridView) home.findViewById(R.id.gv_course_branch)).performItemClick(null, 0, 0);
        RecordCardA card = startCardOnly(home);
        TestBackend.start();
        TextView total = card.findViewById(R.id.title_action_tv);
        // The title action must be visible before it is tapped to end the round.
        assertEquals(android.view.View.VISIBLE, total.getVisibility());
        total.performClick();
        TestBackend.start();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // TestBackend.start() is repeated on every poll until the card finishes.
        waitFor(() -> {
            TestBackend.start();
            return card.isFinishing();
        });
        Intent shareIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(ShareAndFeedBackActivity.class.getName(), shareIntent.getComponent().getClassName());
        // Exactly one scorecard row is stored for user 5904, so ending the round sent the card
        // once.
        assertEquals(1, TestBackend.start().find("scorecards", "UserId", "5904").size());

        ShareAndFeedBackActivity end = Robolectric.buildActivity(ShareAndFeedBackActivity.class, shareIntent).setup().get();
        // The share page is checked only after the scorecard image exists at
        // ImageFileUtils.getScorecardPath().
        waitFor(() -> new java.io.File(ImageFileUtils.getScorecardPath()).exists());
        RoundScreensOnAPhoneTest.reachable(end.findViewById(R.id.btn_home));
        RoundScreensOnAPhoneTest.reachable(end.findViewById(R.id.btn_share_match));
        RoundScreensOnAPhoneTest.reachable(end.findViewById(R.id.btn_commit_feedback));
        // tapToOpen taps the preview and returns the ZoomImageActivity it opens; a tap on the full
        // card must then finish that screen.
        ZoomImageActivity big = RoundScreensOnAPhoneTest.tapToOpen(end, end.findViewById(R.id.iv_score_shortcut), ZoomImageActivity.class);
        RoundScreensOnAPhoneTest.reachable(big.findViewById(R.id.img_scorecard));
        big.findViewById(R.id.img_scorecard).performClick();
        assertTrue(big.isFinishing());
    }

    /** A group round with a guest on a course without maps adds the second nine from the card's menu: the server's match takes it. */
    @Test
    public void cardOnlyGroupRoundChangesItsNinesFromTheMenu() {
        ApiServer server = TestBackend.start();
        HomeTabActivity home = openPlayTab("5905", 40.051, 116.301, "山景高尔夫俱乐部");
        ((GridView) home.findViewById(R.id.gv_course_branch)).performItemClick(null, 0, 0);
        home.findViewById(R.id.iv_player_add).performClick();
        // The guest is added by hand rather than through beginGroupMatch, because startCardOnly
        // does its own start and accepts the confirmation a two-row list brings.
        CreateMatchV2Activity adding = Robolectric.buildActivity(CreateMatchV2Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) adding.findViewById(R.id.et_player_name)).setText("Guest Ma");
        adding.findViewById(R.id.btn_add_player).performClick();
        adding.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.start();
        RecordCardA card = startCardOnly(home);
        // The match comes from the card's Serializable "match" extra; its MatchId keys the server
        // lookup at the end.
        ResultGroupMatch match = (ResultGroupMatch) card.getIntent().getSerializableExtra("match");

        TestBackend.start();
        ((android.support.v7.widget.Toolbar) card.findViewById(R.id.base_toolbar)).getMenu().performIdentifierAction(R.id.recor_reselect_lickung, 0);
        Intent reselect = shadowOf(card).getNextStartedActivity();
        assertEquals(ReSelectCourseActivity.class.getName(), reselect.getComponent().getClassName());
        ReSelectCourseActivity nines = Robolectric.buildActivity(ReSelectCourseActivity.class, reselect).setup().get();
        GridView grid = nines.findViewById(R.id.gv_course_branch);
        // Three nines are offered, and position 1 is picked as the second nine.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        shadowOf(grid).performItemClick(1);
        TestBackend.start();
        nines.findViewById(R.id.btn_save).performClick();
        waitFor(() -> nines.isFinishing());
        // Once the save finishes, the stored match's InBranchId must be "1022".
        assertEquals("1022", server.first("groupMatches", "MatchId", match.MatchId).get("InBranchId").getAsString());
    }

    /** A begun track match of the player is listed on the tab; a tap on its row opens the group fairway screen on its nines. */
    @Test
    public void listedTrackMatchOpensTheGroupFairway() {
        ApiServer server = TestBackend.start();
        JsonObject match = new JsonObject();
        match.addProperty("MatchId", "7901");
        match.addProperty("MakePlayerId", "5907");
        match.addProperty("CourseId", "101");
        match.addProperty("CourseName", "翠湖高尔夫球会");
        match.addProperty("OutBranchId", "1011");
        match.addProperty("InBranchId", "");
        // RecordType 2 with Status 1 is the begun track match that the tab is expected to open on
        // the group fairway.
        match.addProperty("RecordType", 2);
        match.addProperty("Status", 1);
        match.addProperty("CreateTime", "2026-12-17 08:00:00");
        com.google.gson.JsonArray players = new com.google.gson.JsonArray();
        for (String id : new String[]{"5907", "5908"}) {
            JsonObject p = new JsonObject();
            p.addProperty("PlayerId", id);
            p.addProperty("Id", id);
            p.addProperty("Name", id);
            p.add("ScorecardList", new com.google.gson.JsonArray());
            players.add(p);
        }
        match.add("Players", players);
        // Empty city, province and country fields complete the seeded match.
        for (String k : new String[]{"CityName", "ProvinceName", "CountryName"}) match.addProperty(k, "");
        // Any earlier row with MatchId 7901 is dropped first, so the table holds exactly one such
        // match.
        server.table("groupMatches").removeIf(m -> "7901".equals(m.get("MatchId").getAsString()));
        server.table("groupMatches").add(match);

        HomeTabActivity home = openPlayTab("5907");
        android.support.v7.widget.RecyclerView list = home.findViewById(R.id.match_recycler);
        // The list must show exactly one row, the seeded match.
        waitFor(() -> list.getChildCount() == 1);
        TestBackend.start();
        list.getChildAt(0).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(PlayballFairwayActivityV2.class.getName(), next[0].getComponent().getClassName());
        // The stored string MatchId "7901" arrives as the int extra 7901, and the out nine "1011"
        // as groupOutBranchId.
        assertEquals(7901, next[0].getIntExtra("groupMatchId", -1));
        assertEquals("1011", next[0].getStringExtra("groupOutBranchId"));
    }

    /** Two of my matches listed on the Play tab: the first removed by its long press, the list then shows the other one. */
    @Test
    public void aRemovedMatchLeavesTheOtherOnTheList() {
        ApiServer server = TestBackend.start();
        String user = "play-rm-1";
        // Two matches of the same player, each with only that player as a member; the first is the
        // one to remove.
        for (String[] m : new String[][]{{"rm-9101", "Removal Links"}, {"rm-9102", "Kept Links"}}) {
            JsonObject match = new JsonObject();
            match.addProperty("MatchId", m[0]);
            match.addProperty("MakePlayerId", user);
            match.addProperty("CourseId", "101");
            match.addProperty("CourseName", m[1]);
            match.addProperty("Status", 1);
            match.addProperty("RecordType", 1);
            match.addProperty("CreateTime", "2026-12-17 08:00:00");
            com.google.gson.JsonArray players = new com.google.gson.JsonArray();
            JsonObject p = new JsonObject();
            p.addProperty("PlayerId", user);
            p.addProperty("Id", user);
            p.addProperty("Name", "Lin");
            players.add(p);
            match.add("Players", players);
            server.table("groupMatches").add(match);
        }
        HomeTabActivity home = openPlayTab(user);
        android.support.v7.widget.RecyclerView list = home.findViewById(R.id.match_recycler);
        // Both rows are listed with "Removal Links" first, so the long press lands on the match to
        // remove.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Removal Links", ((TextView) list.getChildAt(0).findViewById(R.id.tv_play_name)).getText().toString());
        list.getChildAt(0).performLongClick();
        // HomeStart.listIn returns the ListView inside the long-press dialog's window, and item 0
        // is taken as the remove option.
        android.widget.ListView options = com.caldelio.helper.home.HomeStart.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        options.performItemClick(options, 0, 0);
        // First the server must lose rm-9101, then the list must shrink to the single row named
        // Kept Links.
        waitFor(() -> server.first("groupMatches", "MatchId", "rm-9101") == null);
        waitFor(() -> list.getChildCount() == 1 && "Kept Links".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_play_name)).getText().toString()));
    }
}
