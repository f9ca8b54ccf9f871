package com.caldelio.helper.home.play;

import static com.caldelio.helper.home.play.PlayFragmentTest.openPlayTab;
import static com.caldelio.helper.home.play.PlayFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.playball.PlayballMFairwayMeasureA;
import com.caldelio.Smarthelper.playball.PlayballPersonalFairwayActivity;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScorecardA;
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.utils.GpsManager;
import com.caldelio.Smarthelper.team.TeamTestSupport;
import com.caldelio.helper.courseInfo.CourseDetailActivity;
import com.caldelio.helper.courseInfo.SelectCourseActivity;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.match.MatchInfoA;
import com.caldelio.helper.measure.CourseMeasureActivity;
import com.caldelio.helper.play.CourseErrorActivity;
import com.caldelio.helper.record.RecordIndexActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import server.ApiServer;
import server.TestBackend;

/** The round screens at phone size: the controls a round is played with show, with a word, and can be reached. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class RoundScreensOnAPhoneTest {

    @After
    public void stopGps() {
        GpsManager.getInstance().dettach();
    }

    /**
     * The view is shown with a word and lies within the window, once any scroll holding it has been moved to it
     * (as a person scrolls to a control).
     */
    public static void reachable(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        View root = v.getRootView();
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        assertTrue(name + " is not shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(name + " is off the screen", v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight()
                && seen.bottom <= root.getHeight() && seen.right <= root.getWidth());
        String word = word(v);
        if (word.isEmpty() && v.getParent() instanceof android.widget.FrameLayout) { // an image button's word laid over it
            ViewGroup frame = (ViewGroup) v.getParent();
            for (int i = 0; i < frame.getChildCount() && word.isEmpty(); i++) {
                if (frame.getChildAt(i) instanceof TextView) word = word(frame.getChildAt(i));
            }
        }
        assertTrue(name + " has no word", !word.isEmpty());
    }

    private static String word(View v) {
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            return t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : t.getHint().toString();
        }
        if (v.getContentDescription() != null && v.getContentDescription().length() > 0) return v.getContentDescription().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String w = word(((ViewGroup) v).getChildAt(i));
                if (!w.isEmpty()) return w;
            }
        }
        return "";
    }

    /** The tee list lays out a row for each tee of the first hole (A1 of 翠湖: red to black), each on the screen with its height once scrolled to. */
    public static void laysOutTheTeesOfA1(ListView tees) {
        View root = tees.getRootView(); // the window takes focus and draws a frame, as on a phone: the hole maps report their distance as they draw
        root.dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        String[] distances = {"315", "330", "345", "360", "375"};
        assertEquals(distances.length, tees.getChildCount());
        for (int i = 0; i < distances.length; i++) {
            reachable(tees.getChildAt(i));
            assertEquals(distances[i], ((TextView) tees.getChildAt(i).findViewById(R.id.textview_hole)).getText().toString().trim());
        }
    }

    static <T extends Activity> T tapToOpen(Activity from, View v, Class<T> screen) {
        reachable(v);
        TestBackend.start();
        v.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Play tab, track mode, a nine, start: the personal fairway screen's record and hole buttons are on the screen, and the next hole moves on. */
    @Test
    public void personalRound() {
        HomeTabActivity home = openPlayTab("phone-1");
        home.findViewById(R.id.tv_record_track).performClick();
        ((GridView) home.findViewById(R.id.gv_course_branch)).performItemClick(null, 0, 0);
        PlayballPersonalFairwayActivity fairway = tapToOpen(home, home.findViewById(R.id.btn_start_match), PlayballPersonalFairwayActivity.class);
        TextView hole = fairway.findViewById(R.id.activity_fairway_tv_content);
        waitFor(() -> "A1".equals(hole.getText().toString()));
        laysOutTheTeesOfA1(fairway.findViewById(R.id.lv_tee));
        reachable(fairway.findViewById(R.id.btn_record_shot));
        reachable(fairway.findViewById(R.id.btn_next_hole));
        fairway.findViewById(R.id.btn_next_hole).performClick();
        waitFor(() -> "A2".equals(hole.getText().toString()));
    }

    /** A begun group match (traced, on a course with maps, the player and a second) listed on the Play tab: its group fairway screen on the first hole. */
    private static PlayballFairwayActivityV2 groupFairway(String matchId, String user) {
        ApiServer server = TestBackend.start();
        JsonObject match = new JsonObject();
        match.addProperty("MatchId", matchId);
        match.addProperty("MakePlayerId", user);
        match.addProperty("CourseId", "101");
        match.addProperty("CourseName", "翠湖高尔夫球会");
        match.addProperty("Status", 1);
        match.addProperty("RecordType", 2);
        match.addProperty("OutBranchId", "1011");
        match.addProperty("OutBranchName", "A");
        match.addProperty("CreateTime", "2026-12-17 08:00:00");
        JsonArray players = new JsonArray();
        for (String id : new String[]{user, user + "-2"}) {
            JsonObject p = new JsonObject();
            p.addProperty("PlayerId", id);
            p.addProperty("Id", id);
            p.addProperty("Name", id);
            p.addProperty("Icon", "/u/" + id + ".jpg");
            TestBackend.keptImage("/u/" + id + ".jpg");
            p.addProperty("TeeType", 3);
            p.add("ScorecardList", new JsonArray());
            players.add(p);
        }
        match.add("Players", players);
        server.table("groupMatches").add(match);
        HomeTabActivity home = openPlayTab(user);
        RecyclerView list = home.findViewById(R.id.match_recycler);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(PlayballFairwayActivityV2.class.getName(), next[0].getComponent().getClassName());
        PlayballFairwayActivityV2 fairway = Robolectric.buildActivity(PlayballFairwayActivityV2.class, next[0]).setup().get();
        TextView hole = fairway.findViewById(R.id.titlebar_tv_title);
        waitFor(() -> "A1".equals(hole.getText().toString()));
        return fairway;
    }

    /**
     * A begun group match (traced, on a course with maps) listed on the Play tab opens the group fairway screen: its players
     * (their icons from the image host), shot, hole and green-view buttons work on the screen.
     */
    @Test
    public void groupRound() {
        PlayballFairwayActivityV2 fairway = groupFairway("7951", "5904");
        TextView hole = fairway.findViewById(R.id.titlebar_tv_title);
        ViewGroup cards = fairway.findViewById(R.id.ll_players_container);
        assertEquals(2, cards.getChildCount());
        laysOutTheTeesOfA1(fairway.findViewById(R.id.lv_tee));
        reachable(cards.getChildAt(1));
        waitFor(() -> TeamTestSupport.showsKeptImage(cards.getChildAt(1).findViewById(R.id.iv_player_avatar)));
        reachable(fairway.findViewById(R.id.activity_playball_btn_hit));
        reachable(fairway.findViewById(R.id.playball_btn_head_open));
        reachable(fairway.findViewById(R.id.titlebar_iv_right));
        fairway.findViewById(R.id.titlebar_iv_right).performClick();
        waitFor(() -> "A2".equals(hole.getText().toString()));

        // the menu's green view: the green's pictures, switched and closed by worded buttons
        reachable(fairway.findViewById(R.id.iv_playball_left));
        fairway.findViewById(R.id.iv_playball_left).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_green));
        android.app.Dialog green = ShadowDialog.getLatestDialog();
        assertTrue(green.isShowing());
        reachable(green.findViewById(R.id.rbtn_2));
        green.findViewById(R.id.rbtn_2).performClick();
        reachable(green.findViewById(R.id.iv_close_green));
        green.findViewById(R.id.iv_close_green).performClick();
        assertTrue(!green.isShowing());
    }

    /** Me, settings, track version: the classic screen; Play tab, track mode, a nine, start: the classic screen, once its hole map has loaded. */
    static PlayballMFairwayMeasureA classicRound(String userId) {
        HomeTabActivity home = openPlayTab(userId);
        ((android.support.design.widget.BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        com.caldelio.helper.home.me.MineSettingsActivity settings =
                tapToOpen(home, home.findViewById(R.id.tv_settings), com.caldelio.helper.home.me.MineSettingsActivity.class);
        settings.findViewById(R.id.llazureus).performClick();
        android.app.AlertDialog versions = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        versions.getListView().performItemClick(versions.getListView().getChildAt(1), 1, 1);
        settings.finish();
        ((android.support.design.widget.BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tv_record_track).performClick();
        ((GridView) home.findViewById(R.id.gv_course_branch)).performItemClick(null, 0, 0);
        PlayballMFairwayMeasureA fairway = tapToOpen(home, home.findViewById(R.id.btn_start_match), PlayballMFairwayMeasureA.class);
        // the hole buttons answer once the hole's map has loaded
        waitFor(() -> PlayballMFairwayMeasureA.getMLoading(fairway).getVisibility() == View.GONE);
        return fairway;
    }

    /** With the classic track screen chosen in the settings, the classic screen's hole buttons work on the screen and its menu opens the round's card. */
    @Test
    public void classicRoundAndItsScorecard() {
        PlayballMFairwayMeasureA fairway = classicRound("phone-2");
        TextView hole = fairway.findViewById(R.id.tv_record_hole);
        laysOutTheTeesOfA1(fairway.findViewById(R.id.lv_tee));
        reachable(fairway.findViewById(R.id.btn_playball_record));
        reachable(fairway.findViewById(R.id.sand_hole_next));
        fairway.findViewById(R.id.sand_hole_next).performClick();
        waitFor(() -> "A2".equals(hole.getText().toString()));

        reachable(fairway.findViewById(R.id.iv_playball_left));
        menu(fairway, R.id.action_see);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(fairway).getNextStartedActivity()) != null);
        PlayBallMScorecardA card = Robolectric.buildActivity(PlayBallMScorecardA.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the card fills the room left; a tap on its first hole opens the hole's panel, a stroke more is confirmed
        View front = card.findViewById(R.id.journal_card_view1);
        reachable(card.findViewById(R.id.total_par_text));
        assertTrue(front.getHeight() > 300);
        front.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        front.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reachable(card.findViewById(R.id.stroke_up_button));
        reachable(card.findViewById(R.id.confirm_layout));
        String before = ((TextView) card.findViewById(R.id.total_score_text)).getText().toString();
        card.findViewById(R.id.stroke_up_button).performClick();
        card.findViewById(R.id.confirm_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(((TextView) card.findViewById(R.id.total_score_text)).getText().toString()));
    }

    /** The classic menu (its top bar's menu button) and the item tapped in it. */
    private static void menu(PlayballMFairwayMeasureA fairway, int item) {
        TestBackend.start();
        fairway.findViewById(R.id.iv_playball_left).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A shot placed on the classic screen's first hole, the next hole, then the menu's end round, confirmed: the card holding the hole left is on the server and the share page opens. */
    @Test
    public void classicRoundEndsFromItsMenu() {
        PlayballMFairwayMeasureA fairway = classicRound("phone-4");
        TestBackend.start();
        fairway.findViewById(R.id.btn_playball_record).performClick();
        PlayballMFairwayMeasureA.getTrackWheelDialog(fairway).findViewById(R.id.mw_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reachable(fairway.findViewById(R.id.sand_hole_next));
        fairway.findViewById(R.id.sand_hole_next).performClick();
        waitFor(() -> "A2".equals(((TextView) fairway.findViewById(R.id.tv_record_hole)).getText().toString()));
        menu(fairway, R.id.action_finish);
        TestBackend.start();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(fairway).getNextStartedActivity()) != null);
        assertEquals(com.caldelio.helper.play.ShareAndFeedBackActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1", TestBackend.start().find("scorecards", "UserId", "phone-4").get(0)
                .getAsJsonArray("ScorecardList").get(0).getAsJsonObject().get("Score").getAsString());
    }

    /** A registered player's new kit, its tags set to no club yet: a tag tapped on the first tee, relayed by the device, is the hole's first shot. */
    @Test
    public void classicRoundRecordsATapOfANewKitsTag() {
        JsonObject user = new JsonObject();
        user.addProperty("Id", "phone-11");
        TestBackend.start().table("users").add(user);
        PlayballMFairwayMeasureA fairway = classicRound("phone-11");
        com.caldelio.Smarthelper.playball.ClassicRoundTest.relayTap(fairway);
        assertEquals("1", ((TextView) fairway.findViewById(R.id.tv_fairway_score)).getText().toString());
    }

    /** The classic menu's track replay share: the hole's share card shows its course over the map and the share panel opens. */
    @Test
    public void classicTrackShares() {
        PlayballMFairwayMeasureA fairway = classicRound("phone-5");
        menu(fairway, R.id.action_share);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(fairway).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        reachable(fairway.findViewById(R.id.share_course));
    }

    /** The Play tab's scorecard mode: the hole map it opens, loaded. */
    private static RecordMeasureA openHoleMap(String player) {
        HomeTabActivity home = openPlayTab(player);
        ((GridView) home.findViewById(R.id.gv_course_branch)).performItemClick(null, 0, 0);
        home.findViewById(R.id.tv_record_card).performClick();
        RecordMeasureA map = tapToOpen(home, home.findViewById(R.id.btn_start_match), RecordMeasureA.class);
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return map;
    }

    /** The hole map's menu, that item tapped. */
    private static void menu(RecordMeasureA map, int item) {
        reachable(map.findViewById(R.id.img_players));
        map.findViewById(R.id.img_players).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /**
     * The Play tab's scorecard mode opens the hole map: its menu (end round, change nines, report, share) and hole buttons show
     * and work; the waiting report is not offered, as the course's data asks for none.
     */
    @Test
    public void holeMap() {
        RecordMeasureA map = openHoleMap("phone-3");
        assertTrue(map.findViewById(R.id.layout_map_panel).getHeight() > 600);
        assertTrue(!map.findViewById(R.id.img_pressure).isShown());
        laysOutTheTeesOfA1(map.findViewById(R.id.listView_tee));
        reachable(map.findViewById(R.id.img_back));
        reachable(map.findViewById(R.id.img_players));
        map.findViewById(R.id.img_players).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().size() > 0);
        TextView hole = map.findViewById(R.id.tv_top_hole);
        String first = hole.getText().toString();
        reachable(map.findViewById(R.id.btn_panel));
        reachable(map.findViewById(R.id.btn_nv_hole));
        map.findViewById(R.id.btn_nv_hole).performClick();
        waitFor(() -> !first.equals(hole.getText().toString()));
    }

    /** On the classic screen a shot's club wheel shows cancel and OK with their words (OK scores the shot), and the menu's green view closes by its word. */
    @Test
    public void classicShotWheelAndGreen() {
        PlayballMFairwayMeasureA fairway = classicRound("phone-6");
        TestBackend.start();
        fairway.findViewById(R.id.btn_playball_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog wheel = PlayballMFairwayMeasureA.getTrackWheelDialog(fairway);
        reachable(wheel.findViewById(R.id.mw_cancel));
        reachable(wheel.findViewById(R.id.mw_ok));
        TestBackend.start();
        wheel.findViewById(R.id.mw_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) fairway.findViewById(R.id.tv_fairway_score)).getText().toString());

        fairway.findViewById(R.id.iv_playball_left).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_green));
        android.app.Dialog green = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(green.isShowing());
        reachable(green.findViewById(R.id.radioButtonG2));
        reachable(green.findViewById(R.id.iv_close_greenImage));
        TestBackend.start();
        green.findViewById(R.id.iv_close_greenImage).performClick();
        assertTrue(!green.isShowing());
    }

    /** A group match's hole map: the menu's scoring players list each player with a tick (one taken off is kept off), and its green view closes by its word. */
    @Test
    public void holeMapScoringPlayersAndGreen() {
        HomeTabActivity home = openPlayTab("phone-7");
        RecordMeasureA map = Robolectric.buildActivity(RecordMeasureA.class,
                PlayFragmentTest.beginGroupMatch(home, "Guest Qi", R.id.tv_record_card)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.img_players).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_item_recording_players));
        android.app.AlertDialog players = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView rows = players.findViewById(R.id.listView_players);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());
        reachable(rows.getChildAt(1).findViewById(R.id.iv_check));
        assertTrue(rows.getChildAt(1).findViewById(R.id.iv_check).isSelected());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(!rows.getChildAt(1).findViewById(R.id.iv_check).isSelected());
        TestBackend.start();
        players.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.loadRecordingPlayerIds().size());

        map.findViewById(R.id.img_players).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_item_green));
        android.app.Dialog green = map.greenDialog;
        reachable(green.findViewById(R.id.radiobutton_level2));
        reachable(green.findViewById(R.id.btn_close_green));
        green.findViewById(R.id.btn_close_green).performClick();
        assertTrue(!green.isShowing());
    }

    /**
     * The hole map's menu reports a course error: the kinds, the note and the photo slots show; slot one takes a
     * photo with the camera (which writes it through the app's file provider), slot two picks one from the album,
     * and the report is stored with both photos' data.
     */
    @Test
    public void courseErrorReport() throws Exception {
        RecordMeasureA map = openHoleMap("phone-8");
        menu(map, R.id.menu_item_feedback);
        CourseErrorActivity report = OlderHome.follow(map, CourseErrorActivity.class);
        reachable(report.findViewById(R.id.ctv_error1));
        reachable(report.findViewById(R.id.bt_submit));
        reachable(report.findViewById(R.id.imageView1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] photo = TestBackend.start().file("hole-map.png");
        report.findViewById(R.id.imageView1).performClick();
        assertTrue(report.popupWindow.isShowing());
        ((ViewGroup) report.popupWindow.getContentView()).getChildAt(0).performClick();
        Intent camera = shadowOf(report).getNextStartedActivityForResult().intent;
        try (java.io.OutputStream out = report.getContentResolver().openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> !report.imagePath1.isEmpty());

        reachable(report.findViewById(R.id.imageView2));
        report.findViewById(R.id.imageView2).performClick();
        ((ViewGroup) report.popupWindow.getContentView()).getChildAt(1).performClick();
        Intent album = shadowOf(report).getNextStartedActivityForResult().intent;
        android.net.Uri inAlbum = android.net.Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        org.robolectric.fakes.RoboCursor row = new org.robolectric.fakes.RoboCursor(); // the album's record of the photo
        row.setColumnNames(java.util.Collections.singletonList(android.provider.MediaStore.Images.Media._ID));
        row.setResults(new Object[][]{{7L}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(inAlbum, row);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(inAlbum, new java.io.ByteArrayInputStream(photo));
        shadowOf(report).receiveResult(album, Activity.RESULT_OK, new Intent().setData(inAlbum));
        waitFor(() -> !report.imagePath2.isEmpty());
        report.findViewById(R.id.bt_submit).performClick();
        waitFor(report::isFinishing);
        JsonObject sent = TestBackend.start().first("courseFeedback", "UserId", "phone-8");
        assertEquals(java.util.Base64.getEncoder().encodeToString(photo), sent.get("Image1").getAsString());
        assertEquals(java.util.Base64.getEncoder().encodeToString(photo), sent.get("Image2").getAsString());
    }

    /** The older home's "My records" opens the record menu: its choices show, and the tracked one sets up a tracked round. */
    @Test
    public void recordMenu() {
        TeamTestSupport.loginAs("phone-9");
        RecordIndexActivity records = OlderHome.tap(OlderHome.open(), R.id.im_layout, RecordIndexActivity.class);
        reachable(records.findViewById(R.id.cl_simple_scoring));
        reachable(records.findViewById(R.id.iv_video_teaching));
        MatchInfoA setUp = tapToOpen(records, records.findViewById(R.id.cl_track_scoring), MatchInfoA.class);
        assertTrue(setUp.getIntent().getBooleanExtra("isTrack", false));
    }

    /** The older home's "Play a round" finds a course; its detail opens the hole map, where back, GPS and the hole buttons show and work. */
    @Test
    public void courseHoleMap() {
        TeamTestSupport.loginAs("phone-10");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        SelectCourseActivity select = OlderHome.tap(OlderHome.open(), R.id.round_layout, SelectCourseActivity.class);
        select.findViewById(R.id.actionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) select.findViewById(R.id.et_input)).setText("lakeside");
        select.findViewById(R.id.iv_search).performClick();
        RecyclerView list = select.recyclerView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        CourseDetailActivity detail = tapToOpen(select, list.getChildAt(0), CourseDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.rl_fairways).isShown());
        CourseMeasureActivity holes = tapToOpen(detail, detail.findViewById(R.id.rl_fairways), CourseMeasureActivity.class);
        TextView hole = holes.findViewById(R.id.tv_record_hole);
        reachable(holes.findViewById(R.id.rb_red_s));
        reachable(holes.findViewById(R.id.btn_next_hole));
        holes.findViewById(R.id.btn_next_hole).performClick();
        assertEquals("L2", hole.getText().toString());
        reachable(holes.findViewById(R.id.iv_playball_left));
        holes.findViewById(R.id.iv_playball_left).performClick();
        assertTrue(holes.isFinishing());
    }
}
