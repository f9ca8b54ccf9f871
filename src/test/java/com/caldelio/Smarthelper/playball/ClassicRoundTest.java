package com.caldelio.Smarthelper.playball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.playball.bluetooth.BluetoothLEService;
import com.caldelio.Smarthelper.playball.bluetooth.PlayBallMBluetoothListA;
import com.caldelio.helper.play.ShareAndFeedBackActivity;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScorecardA;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.match.MatchInfoA;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.PlayerStore;
import com.caldelio.helper.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.ble.HexUtils;
import app.scorecard3.ScoreCache;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ClassicRoundTest {

    /** The GPS stays on with a round's screen; the next test starts it afresh. */
    @After
    public void stopGps() {
        GpsManager.getInstance().dettach();
    }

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
        PlayballMFairwayMeasureA fairway = startClassicRound(false, null);

        // the drawer's scorecard row: the round's card opens
        fairway.findViewById(R.id.rl_see_record).performClick();
        Intent card = shadowOf(fairway).getNextStartedActivity();
        assertEquals(PlayBallMScorecardA.class.getName(), card.getComponent().getClassName());
        PlayBallMScorecardA scorecard = Robolectric.buildActivity(PlayBallMScorecardA.class, card).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scorecard.findViewById(R.id.journal_card_view1) != null);
    }

    /**
     * A tracked round: a club tap that the device relays (a track frame carrying the round's container id, the
     * three bytes writeMatchId sends, on the first tee) goes through the Bluetooth service's decoding and becomes
     * the first hole's first shot; ending the round uploads that hole's stroke.
     */
    @Test
    public void clubTapRelayedByTheDeviceIsAShotOnTheHole() {
        PlayballMFairwayMeasureA fairway = startClassicRound(true, null);
        relayTap(fairway);
        assertEquals(1, fairway.mPresenter.getTrackRecordList().size());
        assertEquals(1, fairway.mPresenter.getTrackRecordList().get(0).nfcOriginSerial);
        assertEquals("1", ((TextView) fairway.findViewById(R.id.tv_fairway_score)).getText().toString());

        // ending the round: the tracker places every point, the holes are rebuilt and the card uploaded
        tap(fairway, R.id.iv_playball_left);
        tap(fairway, R.id.rl_end);
        waitFor(() -> shadowOf(fairway).peekNextStartedActivity() != null);
        assertEquals(ShareAndFeedBackActivity.class.getName(), shadowOf(fairway).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestBackend.start().find("scorecards", "UserId", "5606").stream().anyMatch(
                r -> fairway.mMatchScore.Match.Id.equals(r.getAsJsonObject("Match").get("Id").getAsString())
                        && "1".equals(r.getAsJsonArray("ScorecardList").get(0).getAsJsonObject().get("Score").getAsString())));
    }

    /** On a course whose data asks for them: the waiting report, sent with the player's position, and the position uploaded every 30 s. */
    @Test
    public void waitingReportAndGpsUploadOnACourseThatAsksForThem() {
        ApiServer server = TestBackend.start();
        PlayballMFairwayMeasureA fairway = startClassicRound("5613", "103", "Lakeside Golf Course", "L1", false, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.8002);
        fix.setLongitude(100.6);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fairway.findViewById(R.id.iv_pressure).isShown());
        fairway.findViewById(R.id.iv_pressure).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.first("waiting", "PlayerId", "5613") != null);
        assertEquals("13.8002", server.first("waiting", "PlayerId", "5613").get("Latitude").getAsString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> server.first("gps", "PlayerId", "5613") != null);
    }

    /** The round's first GPS fix comes after the screen opened, on the fourth hole's tee: the screen moves to that hole. */
    @Test
    public void firstFixAfterOpeningMovesToTheHoleItIsOn() {
        PlayballMFairwayMeasureA fairway = startClassicRound(false, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.550135);
        fix.setLongitude(113.9536);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A4", ((TextView) fairway.findViewById(R.id.tv_record_hole)).getText().toString());
    }

    /** The cached course has no cup positions on its first hole: the classic screen says so and closes instead of laying out the hole. */
    @Test
    public void aCourseWithoutCupPositionsClosesTheClassicScreen() {
        Intent start = beginClassicRound("5614", "101", "翠湖高尔夫球会", false);
        closesWithoutCupPositions(PlayballMFairwayMeasureA.class, start);
    }

    /** The screen that `start` opens, with course 101 cached without cup positions on its first hole: it says so and closes as it is created. */
    public static void closesWithoutCupPositions(Class<? extends android.app.Activity> screen, Intent start) {
        BranchCacheHelper cache = BranchCacheHelper.newInstance();
        ResultBranchList course = cache.getLocalBranch("101");
        course.Holes.get(0).Hole.get(0).Pos = null;
        cache.writeLocalBranch(course, new ArrayList<>(cache.getLocalClubsList("101")), "101");
        ActivityController<? extends android.app.Activity> opened = Robolectric.buildActivity(screen, start).create();
        assertTrue(opened.get().isFinishing());
        assertEquals("球场信息获取失败", ShadowToast.getTextOfLatestToast().trim());
        opened.destroy();
    }

    /** The device relays a tap of tag 1 on the round's first tee: through the Bluetooth service's decoding to the round's screen. */
    public static void relayTap(PlayballMFairwayMeasureA fairway) {
        BluetoothLEService service = Robolectric.setupService(BluetoothLEService.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service.initialize();
        service.connect2("00:11:22:33:44:55");
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // header, container, club type, battery, longitude, latitude, serial 1, then the XOR of all before it
        byte[] frame = HexUtils.hexToBytes("0001" + HexUtils.toPaddedHex(Integer.parseInt(fairway.mMatchScore.Match.NfcId))
                + "000164713900000016211000120100");
        for (int i = 0; i < frame.length - 1; i++) frame[frame.length - 1] ^= frame[i];
        c.setValue(frame);
        shadowOf(service.bluetoothGatt).getGattCallback().onCharacteristicChanged(service.bluetoothGatt, c);
        shadowOf(Looper.getMainLooper()).idle();
        service.cancelTimerTask();
    }

    private static String tap(PlayballMFairwayMeasureA fairway, int id) {
        TestBackend.start();
        fairway.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView score = fairway.findViewById(R.id.tv_fairway_score);
        return score.getVisibility() == android.view.View.VISIBLE ? score.getText().toString() : "-";
    }

    private static String shot(PlayballMFairwayMeasureA fairway) {
        TestBackend.start();
        PlayballMFairwayMeasureA.getTrackWheelDialog(fairway).findViewById(R.id.mw_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView score = fairway.findViewById(R.id.tv_fairway_score);
        return score.getVisibility() == android.view.View.VISIBLE ? score.getText().toString() : "-";
    }

    /**
     * With the first hole's map at hand, two shots are placed on it (the club wheel confirmed) and the last is
     * revoked; the hole picker moves to the second hole, which starts empty, and the first keeps its stroke.
     */
    @Test
    public void shotsRevokeAndHolePicker() {
        PlayballMFairwayMeasureA fairway = startClassicRound(false, ClassicRoundTest::holeMapsCached);
        waitFor(() -> shadowOf((android.view.View) fairway.findViewById(R.id.btn_revoke)).getOnClickListener() != null);
        tap(fairway, R.id.btn_playball_record);
        assertEquals("1", shot(fairway));
        tap(fairway, R.id.btn_playball_record);
        assertEquals("2", shot(fairway));
        assertEquals("1", tap(fairway, R.id.btn_revoke));
        tap(fairway, R.id.ll_coure_fairway_pop);
        GridView front = PlayballMFairwayMeasureA.getQuickDialog(fairway).findViewById(R.id.gv_front);
        shadowOf(front).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A2", ((TextView) fairway.findViewById(R.id.tv_record_hole)).getText().toString());
        // the second hole's map loads from the image host; once it is shown the hole has no stroke
        tap(fairway, R.id.ll_coure_fairway_pop);
        waitFor(() -> fairway.findViewById(R.id.tv_fairway_score).getVisibility() != android.view.View.VISIBLE);
        String key = ScoreCache.getInstance().getPreferenceString(fairway, "RoundMatch", "");
        assertEquals("1", ScoreCache.getInstance().getMatchScore(fairway, key).ScorecardList.get(0).Score);
    }

    /** The first hole's map is in the image cache, as after an earlier visit. */
    static void holeMapsCached() {
        try {
            ImageLoader.getInstance().getDiskCache().save(AppConfig.getOssUrl("101") + "hole/101_1.jpg",
                    android.graphics.Bitmap.createBitmap(600, 1000, android.graphics.Bitmap.Config.RGB_565));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The round's card opened for editing (as the career list opens a round of today): a tap on the first hole
     * opens its drawer at par; one more stroke, a putt and a penalty are confirmed, the card is saved to the
     * server, and sharing then draws the card and opens the share panel.
     */
    @Test
    public void scorecardEditsAHoleSavesAndShares() {
        PlayballMFairwayMeasureA fairway = startClassicRound(false, null);
        // the career list keeps the round it opens under "Scorecard"
        ScoreCache.getInstance().putPreference(fairway, "Scorecard", ScoreCache.getInstance().getPreferenceString(fairway, "RoundMatch", ""));
        PlayBallMScorecardA card = Robolectric.buildActivity(PlayBallMScorecardA.class,
                new Intent(fairway, PlayBallMScorecardA.class).putExtra("FromType", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View front = card.findViewById(R.id.journal_card_view1);
        front.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        front.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", ((TextView) card.findViewById(R.id.strokes_text)).getText().toString());
        for (int id : new int[]{R.id.stroke_up_button, R.id.putt_up_button, R.id.penalty_up_button, R.id.confirm_layout}) {
            TestBackend.start();
            card.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", ((TextView) card.findViewById(R.id.total_score_text)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.total_putts_text)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.total_penalty_text)).getText().toString());
        TestBackend.start();
        card.findViewById(R.id.left_action_text).performClick();
        waitFor(() -> TestBackend.start().find("scorecards", "UserId", "5606").stream().anyMatch(r -> {
            JsonObject hole1 = r.getAsJsonArray("ScorecardList").get(0).getAsJsonObject();
            return hole1.has("Penalty") && "5/1/1".equals(hole1.get("Score").getAsString() + "/"
                    + hole1.get("Putting").getAsString() + "/" + hole1.get("Penalty").getAsString());
        }));
        TestBackend.start();
        card.findViewById(R.id.right_action_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(card).getNextStartedActivity().getAction());
    }

    /**
     * The in-round drawer of a tracked round with the Bluetooth device around: "current device" opens the device
     * list, "insert" opens the shot insert dialog at the first place, whose confirm (a word, as are its steps) puts
     * a shot before the first, and "pause" leaves with the round kept on its hole.
     */
    @Test
    public void drawerDeviceInsertAndPause() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLEService ble = Robolectric.setupService(BluetoothLEService.class);
        ble.initialize();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, BluetoothLEService.class), ble.onBind(null));
        PlayballMFairwayMeasureA fairway = startClassicRound(true, ClassicRoundTest::holeMapsCached);
        waitFor(() -> shadowOf((android.view.View) fairway.findViewById(R.id.btn_revoke)).getOnClickListener() != null);
        tap(fairway, R.id.btn_playball_record);
        assertEquals("1", shot(fairway));

        tap(fairway, R.id.rl_current_device);
        assertEquals(PlayBallMBluetoothListA.class.getName(), shadowOf(fairway).getNextStartedActivity().getComponent().getClassName());
        tap(fairway, R.id.rl_insert);
        android.app.Dialog insert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(insert.isShowing());
        assertEquals("1", ((TextView) insert.findViewById(R.id.pl_in_index)).getText().toString());
        assertEquals("+", insert.findViewById(R.id.iv_add).getContentDescription().toString());
        TextView confirm = insert.findViewById(R.id.confirm);
        assertEquals(fairway.getString(R.string.round_confirm), confirm.getText().toString());
        confirm.performClick();
        assertEquals("2", shot(fairway));

        tap(fairway, R.id.rl_stop);
        assertTrue(fairway.isFinishing());
        String key = ScoreCache.getInstance().getPreferenceString(fairway, "RoundMatch", "");
        MatchScore kept = ScoreCache.getInstance().getMatchScore(fairway, key);
        assertEquals("2", kept.ScorecardList.get(0).Score);
        assertEquals(0, kept.Match.currentHole);
    }

    static PlayballMFairwayMeasureA startClassicRound(boolean track, Runnable beforeTheScreen) {
        return startClassicRound("5606", "101", "翠湖高尔夫球会", "A1", track, beforeTheScreen);
    }

    /** Round setup on the player's course (classic scoring) -> the first nine -> begin: the classic screen on its first hole. */
    static PlayballMFairwayMeasureA startClassicRound(String userId, String courseId, String courseName, String firstHole, boolean track, Runnable beforeTheScreen) {
        Intent start = beginClassicRound(userId, courseId, courseName, track);
        if (beforeTheScreen != null) beforeTheScreen.run();
        PlayballMFairwayMeasureA fairway = Robolectric.buildActivity(PlayballMFairwayMeasureA.class, start).setup().get();
        assertEquals("PAR 4", ((TextView) fairway.findViewById(R.id.tv_fairway_par_content)).getText().toString());
        assertEquals(firstHole, ((TextView) fairway.findViewById(R.id.tv_record_hole)).getText().toString());
        return fairway;
    }

    /** Round setup on the player's course (classic scoring) -> the first nine -> begin: what opens the classic screen. */
    static Intent beginClassicRound(String userId, String courseId, String courseName, boolean track) {
        ApiServer server = TestBackend.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        JsonObject user = new JsonObject();
        user.addProperty("Id", userId);
        user.addProperty("CourseId", courseId);
        if ("103".equals(courseId)) { // a member-only course: the player holds a year's membership, as a paid VIP order leaves it
            user.addProperty("VipLimit", java.time.LocalDate.now().plusYears(1).toString());
            user.addProperty("IsVip", 1);
        }
        server.table("users").add(user);
        Player player = new Player();
        player.Id = userId;
        player.Mobile = "1390000" + userId;
        player.CourseId = courseId;
        player.CourseName = courseName;
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        // the home screen caches the main page before any round starts
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + userId, new ResultLoadMainPage());

        MatchInfoA setup = Robolectric.buildActivity(MatchInfoA.class,
                new Intent().putExtra("scoring_type", 1).putExtra("isTrack", track)).setup().get();
        GridView nines = setup.findViewById(R.id.gridView_branch);
        waitFor(() -> nines.getAdapter() != null && nines.getAdapter().getCount() > 0);
        shadowOf(nines).performItemClick(0);
        setup.findViewById(R.id.btn_begin_match).performClick();
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent start = shadowOf(setup).getNextStartedActivity();
        assertEquals(PlayballMFairwayMeasureA.class.getName(), start.getComponent().getClassName());
        return start;
    }
}
