package com.caldelio.Smarthelper.mine.mymatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.mine.mymatch.bean.MyMatchItem;
import com.caldelio.Smarthelper.mine.mymatch.view.ScorerRangingView;
import com.google.gson.JsonObject;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.account.PlayerStore;
import app.mymatch.MyMatchCache;
import server.ApiServer;
import server.MinePaths;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ScorerFlowTest {

    static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        T v = value.get();
        while ((v == null || Boolean.FALSE.equals(v)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            v = value.get();
        }
        return v;
    }

    /** Home -> Me -> my matches -> scan the match code -> scorer login (the scoring type chosen) -> the second hole picked as start hole. */
    static Intent loginAndPickTheSecondHole(int scoringType) {
        TestBackend.start().table("tourScores").clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Player player = new Player();
        player.Id = "5808";
        player.Mobile = "13900005808";
        PlayerStore.save(app, player);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        MyMatchListActivity list = OlderHome.tap(home, R.id.cl_my_match, MyMatchListActivity.class);
        assertEquals("我的赛事", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("返回", ((TextView) list.findViewById(R.id.title_back_tv)).getText().toString());
        list.findViewById(R.id.scan_button).performClick();
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(list).getNextStartedActivity()).create().get();
        scanner.handleDecodedText("VT501");
        DeviceLoginActivity login = Robolectric.buildActivity(DeviceLoginActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        login.findViewById(scoringType).performClick();
        ((EditText) login.findViewById(R.id.et_device_code)).setText("S001");
        login.findViewById(R.id.ok_btn).performClick();
        Intent toSelect = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(3, MyMatchCache.getInstance().load(app).GroupList.get(0).Players.size());

        SelectHoleActivity select = Robolectric.buildActivity(SelectHoleActivity.class, toSelect).setup().get();
        LinearLayout out = select.findViewById(R.id.selecthole_out_holes);
        View hole = waitFor(() -> out.getChildCount() > 0 ? out.getChildAt(0).findViewById(R.id.item_hole_column2) : null);
        hole.performClick();
        select.findViewById(R.id.selecthole_btn_confirm).performClick();
        return shadowOf(select).getNextStartedActivity();
    }

    /** Per hole on a card: a 5 for the first player on the start hole reaches the server, is deleted there; my matches then show the match from its start hole. */
    @Test
    public void cardScoreIsSavedAndDeleted() {
        ApiServer server = TestBackend.start();
        Intent toCard = loginAndPickTheSecondHole(R.id.rb_dimensional);
        assertEquals(ScorerCardScoreActivity.class.getName(), toCard.getComponent().getClassName());
        ScorerCardScoreActivity card = Robolectric.buildActivity(ScorerCardScoreActivity.class, toCard).setup().get();
        waitFor(() -> card.scoreCells != null);
        assertEquals(1, card.currentHole);
        card.holeWheel.setCurrentItem(4);
        card.onScrollingFinished(card.holeWheel);
        TestBackend.start();
        card.findViewById(R.id.btnSave).performClick();
        waitFor(() -> card.dirtyHoles.isEmpty());
        assertEquals("5", server.first("tourScores", "PlayerId", "9001").get("Score").getAsString());
        assertEquals("2", server.first("tourScores", "PlayerId", "9001").get("Serial").getAsString());
        TestBackend.start();
        card.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.find("tourScores", "PlayerId", "9001").isEmpty());
        assertEquals(0, server.find("tourScores", "PlayerId", "9001").size());
        MyMatchListActivity list = Robolectric.buildActivity(MyMatchListActivity.class).setup().get();
        waitFor(() -> list.dataFetched);
        assertEquals("A场2洞", ((TextView) list.findViewById(R.id.start_hole_text)).getText().toString());
    }

    /** Shot by shot on the fairway map: the first player's tee and landing spot at two GPS fixes (one stroke); the next hole sends them. */
    @Test
    public void shotsAreScoredOnTheFairwayMap() {
        ApiServer server = TestBackend.start();
        Intent toScore = loginAndPickTheSecondHole(R.id.rb_stroke);
        assertEquals(ScorerScoreActivity.class.getName(), toScore.getComponent().getClassName());
        ScorerScoreActivity score = Robolectric.buildActivity(ScorerScoreActivity.class, toScore).setup().get();
        LinearLayout players = score.findViewById(R.id.ll_players_container);
        ScorerRangingView map = score.findViewById(R.id.ranging_view);
        waitFor(() -> players.getChildCount() == 3 && map.isGpsBoundsInitialized());
        for (double latitude : new double[] {22.5502, 22.5525}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(113.9512);
            fix.setAccuracy(5);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestBackend.start();
            players.getChildAt(0).performClick();
            score.findViewById(R.id.btn_hit).performClick();
        }
        TestBackend.start();
        score.findViewById(R.id.iv_next_hole).performClick();
        waitFor(() -> server.find("tourScores", "PlayerId", "9001").size() == 1);
        JsonObject card = server.first("tourScores", "PlayerId", "9001");
        assertEquals("1", card.get("Score").getAsString());
        assertEquals("2", card.get("Serial").getAsString());
        assertEquals(22.5525, card.getAsJsonArray("TrackRecordList").get(1).getAsJsonObject().get("Latitude").getAsDouble(), 1e-4);
    }

    /** On the scorer screen the network test dialog switches to offline: after the apply, the offline choice stays checked. */
    @Test
    public void theNetworkTestDialogKeepsTheOfflineChoice() {
        TestBackend.start();
        ScorerScoreActivity score = Robolectric.buildActivity(ScorerScoreActivity.class, loginAndPickTheSecondHole(R.id.rb_stroke)).setup().get();
        NetworkTestDialog dialog = new NetworkTestDialog(score);
        dialog.show();
        try {
            dialog.offlineRadio.performClick();
            dialog.applyButton.performClick();
            assertTrue(dialog.offlineRadio.isChecked());
        } finally {
            NetworkTestHelper.setAlwaysFail(score, false);
            NetworkTestHelper.disableTestMode(score);
        }
    }

    /** The same shots under a locale with a decimal comma: the card still reaches the server. */
    @Test
    public void shotsAreScoredUnderADecimalCommaLocale() {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        // the GPS singleton outlives each test's app: it listens afresh for this run and the next
        com.caldelio.helper.utils.GpsManager.getInstance().dettach();
        try {
            shotsAreScoredOnTheFairwayMap();
        } finally {
            java.util.Locale.setDefault(locale);
            com.caldelio.helper.utils.GpsManager.getInstance().dettach();
        }
    }

    /** A match whose nines the course's hole list does not hold: hole selection still offers holes, and the card opens. */
    @Test
    public void holesAreOfferedWhenTheCourseListsNoneOfTheMatchNines() {
        JsonObject tour = TestBackend.start().data.getAsJsonArray("vooTours").get(0).getAsJsonObject();
        com.google.gson.JsonElement outId = tour.get("OutId");
        com.google.gson.JsonElement inId = tour.get("InId");
        tour.addProperty("OutId", 99901);
        tour.addProperty("InId", 99902);
        try {
            Intent toCard = loginAndPickTheSecondHole(R.id.rb_dimensional);
            assertEquals(ScorerCardScoreActivity.class.getName(), toCard.getComponent().getClassName());
        } finally {
            tour.add("OutId", outId);
            tour.add("InId", inId);
        }
    }

    /** A match of the tour in the cache of my matches, with the status and token given. */
    static Application cacheTheMatch(int status, String token) {
        Application app = RuntimeEnvironment.getApplication();
        MyMatchItem match = new MyMatchItem();
        match.MatchId = 501;
        match.MatchName = "翠湖邀请赛";
        match.Status = status;
        match.AuthToken = token;
        MyMatchCache.getInstance().save(app, match);
        return app;
    }

    /** My matches left while the server is still to answer the match's status: the late answer does not crash the app. */
    @Test
    public void aStatusAnsweredAfterLeavingMyMatchesIsDropped() {
        ApiServer server = TestBackend.start();
        shadowOf(cacheTheMatch(1, "T501-S001")).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        server.route("vooTour/getMatchStatus", c -> {
            left.await(10, java.util.concurrent.TimeUnit.SECONDS);
            JsonObject status = ApiServer.ok();
            status.addProperty("Status", 1);
            return status;
        });
        try {
            ActivityController<MyMatchListActivity> list = Robolectric.buildActivity(MyMatchListActivity.class).setup();
            list.pause().stop().destroy();
            left.countDown();
            assertTrue(waitFor(() -> list.get().dataFetched));
        } finally {
            MinePaths.register(server);
        }
    }

    /** Opened without the storage permission (one status request behind the permission dialog), the match has started and the
     *  device has no group yet: the match is shown with its new status. */
    @Test
    public void aChangedStatusIsShownWhenNoGroupIsAssigned() {
        TestBackend.start();
        cacheTheMatch(0, "T501-S999");
        MyMatchListActivity list = Robolectric.buildActivity(MyMatchListActivity.class).setup().get();
        waitFor(() -> list.statusText.getText().length() > 0);
        assertEquals("进行中", list.statusText.getText().toString());
        assertEquals("翠湖邀请赛", list.matchNameText.getText().toString());
    }

    /** The login has expired: confirming the dialog drops the cached match, so it has to be added again. */
    @Test
    public void anExpiredLoginDropsTheCachedMatch() {
        ApiServer server = TestBackend.start();
        Application app = cacheTheMatch(1, "T501-S001");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.route("vooTour/getMatchStatus", c -> ApiServer.reply("ERR.22", "token expired"));
        try {
            Robolectric.buildActivity(MyMatchListActivity.class).setup();
            android.app.AlertDialog expired = waitFor(() -> (android.app.AlertDialog) ShadowDialog.getLatestDialog());
            expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(MyMatchCache.getInstance().load(app));
        } finally {
            MinePaths.register(server);
        }
    }

    /** Delete with the first player picked: the question names the player and the hole. */
    @Test
    public void deleteQuestionNamesThePlayerAndTheHole() throws Exception {
        ScorerScoreActivity score = Robolectric.buildActivity(ScorerScoreActivity.class, loginAndPickTheSecondHole(R.id.rb_stroke)).setup().get();
        LinearLayout players = score.findViewById(R.id.ll_players_container);
        // the match's status comes from the server: until it says the match is on, the card is read-only
        java.lang.reflect.Field editable = ScorerScoreActivity.class.getDeclaredField("isMatchEditable");
        editable.setAccessible(true);
        waitFor(() -> {
            try {
                return players.getChildCount() == 3 && editable.getBoolean(score);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        players.getChildAt(0).performClick();
        score.findViewById(R.id.iv_delete).performClick();
        // the hole's map may load meanwhile and show its loading dialog over the question
        TextView question = ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(android.R.id.message))
                .filter(java.util.Objects::nonNull).reduce((first, last) -> last).orElse(null);
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), question);
        assertEquals("确定删除张伟第2洞的成绩吗？", question.getText().toString());
    }
}
