/*
 * Drives the career screens end to end under Robolectric against the in-process test backend: the
 * rounds list, the two trace screens, the statistics charts and the career summary. Each test
 * starts from the setup's two 18-hole rounds for player p9 in the scorecards table, r1 at 72
 * strokes and r2 at 76, and many tests add or change rows before opening a screen. Screens are
 * built with Robolectric or reached through the HomeStart and OlderHome helpers, and asynchronous
 * work is awaited with waitFor, which pumps the main looper. Several tests call TestBackend.start
 * again just before an action that posts to the server.
 */
package com.caldelio.Smarthelper.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.tracerecord.CareerMTraceRecordA;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.Smarthelper.career.datastat.CareerMStatAvgHitF;
import com.caldelio.Smarthelper.career.datastat.CareerMStatAvgParF;
import com.caldelio.Smarthelper.career.datastat.CareerMStatAvgTotalScoreF;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScorecardA;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.CareerTrackRecordA;
import com.caldelio.helper.utils.ImageFileUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.TraceRecord;
import com.google.gson.Gson;
import com.caldelio.Smarthelper.career.datastat.CareerMStatChartMainA;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.main.career.CareerCardA;
import com.caldelio.helper.play.record.RecordMeasureA;
import com.caldelio.helper.search.SearchCardActivity;
import com.caldelio.Smarthelper.mine.help.MineWebContentA;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.main.career.CareerStatA;
import android.view.View;
import app.scorecard3.ScoreCache;
import android.support.design.widget.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

/** My rounds: the charts drawn from them, the list by year, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class CareerRoundsTest {

    /**
     * Backend handle from the setup; tests read and edit its tables directly to seed rows and to
     * check what the screens saved or deleted.
     */
    private ApiServer server;

    /**
     * Pumps the main looper 50 ms at a time until the condition holds or ten seconds pass. It
     * returns quietly on timeout, so each test follows it with its own assertion.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** An 18-hole round of par 70, `over` strokes over on the first holes. */
    private void round(String id, String date, int over) {
        StringBuilder holes = new StringBuilder();
        for (int h = 1; h <= 18; h++) {
            // Holes 3, 8, 12 and 17 are par 3, holes 5 and 14 par 5, and the other twelve par 4:
            // 4*3 + 2*5 + 12*4 = 70.
            int par = h == 3 || h == 8 || h == 12 || h == 17 ? 3 : h == 5 || h == 14 ? 5 : 4;
            // Holes 1 to over score par plus one, so over = 2 gives 72 strokes and over = 6 gives
            // 76; every hole has 2 putts, DA 1 and Gir 1, all as strings.
            holes.append(h > 1 ? "," : "").append("{\"Serial\":\"").append(h).append("\",\"Par\":\"").append(par)
                    .append("\",\"Score\":\"").append(par + (h <= over ? 1 : 0)).append("\",\"Putting\":\"2\",\"DA\":\"1\",\"Gir\":\"1\"}");
        }
        // Each round belongs to p9 on course 101 with nines 1011 and 1012, and its date is
        // yyyyMMdd text.
        JsonObject r = JsonParser.parseString("{\"UserId\":\"p9\",\"Match\":{\"Id\":\"" + id + "\",\"PlayerId\":\"p9\",\"Date\":\"" + date
                + "\",\"CourseId\":\"101\",\"OutId\":\"1011\",\"InId\":\"1012\"},\"ScorecardList\":[" + holes + "]}").getAsJsonObject();
        server.table("scorecards").add(r);
    }

    @Before
    public void twoRounds() {
        server = TestBackend.start();
        // Cleared so that each test starts with exactly the two rounds added below.
        server.table("scorecards").clear();
        Player me = new Player();
        me.Id = "p9";
        me.Mobile = "13800000009";
        // Saves p9 locally as the player, matching the UserId and PlayerId the seeded rounds
        // carry.
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);
        // r1 is dated 2025-11-10 and r2 2026-12-01, so r2 is the newer round and the one the lists
        // show first.
        round("r1", "20251110", 2);
        round("r2", "20261201", 6);
    }

    /** The round to go on with is on a course whose cached branch list is empty: the trace screen closes with its toast instead of crashing. */
    @Test
    public void traceRecordOnACourseWithoutBranchesCloses() {
        // An empty branch list cached for course 880, together with an in-progress round on that
        // course, gives the go-on path no holes to show.
        ResultBranchList empty = new ResultBranchList();
        empty.Holes = new ArrayList<>();
        BranchCacheHelper.newInstance().writeLocalBranch(empty, new ArrayList<>(), "880");
        MatchScore going = new MatchScore();
        going.Match = new RoundMatch();
        going.Match.CourseId = "880";
        ScoreCache.getInstance().saveMatchScore(RuntimeEnvironment.getApplication(), "m880", going);
        Intent goOn = new Intent(RuntimeEnvironment.getApplication(), CareerMTraceRecordA.class).putExtra("FROM", "goOn");
        // setup() runs the activity through create, start and resume, so it is already expected to
        // be finishing when it returns.
        CareerMTraceRecordA trace = Robolectric.buildActivity(CareerMTraceRecordA.class, goOn).setup().get();
        assertTrue(trace.isFinishing());
    }

    /** A hole of the stored card; with shots, its saved list as the trace screen keeps it: the start, then shots "2", "3" ... */
    private static HoleScore hole(int serial, String... fairwayHits) {
        HoleScore h = new HoleScore();
        h.Serial = Integer.toString(serial);
        h.Par = "4";
        if (fairwayHits.length > 0) {
            // The score is the number of shots; a hole built with no hits keeps a null Score and
            // no track list.
            h.Score = Integer.toString(fairwayHits.length);
            h.Penalty = "0";
            h.TrackRecordList = new ArrayList<>();
            // Loops once more than there are hits: record 1 is the start with distance 0 and no
            // club, and each later record is a shot 0.001 degrees of latitude further north with
            // distance 100.
            for (int i = 0; i <= fairwayHits.length; i++) {
                TraceRecord r = new TraceRecord();
                r.Serial = Integer.toString(i + 1);
                r.Latitude = Double.toString(22.5502 + i * 0.001);
                r.Longitude = "113.95";
                r.Distance = i == 0 ? "0" : "100";
                if (i > 0) {
                    // ClubsType and ClubsId "1" match the single driver club that traceScreen
                    // caches for the course.
                    r.ClubsType = "1";
                    r.ClubsId = "1";
                    r.Penalty = "0";
                    r.FairwayHit = fairwayHits[i - 1];
                }
                h.TrackRecordList.add(r);
            }
        }
        return h;
    }

    /** The trace screen going on with a round on course 101 (nines A and B) with this card; hole 2's map is served from `hole2Map`. */
    private CareerMTraceRecordA traceScreen(List<HoleScore> card, String hole2Map) {
        // The first course the backend serves supplies the branch data; the first branch's second
        // hole, hole 2, gets the given map path.
        JsonObject course = server.data.getAsJsonArray("courses").get(0).getAsJsonObject();
        ResultBranchList cached = new ResultBranchList();
        cached.Holes = new ArrayList<>(Arrays.asList(new Gson().fromJson(course.get("Branches"), Branch[].class)));
        cached.Holes.get(0).Hole.get(1).HoleJpg = hole2Map;
        // One driver club, type 1 with id 1 and name 1W, cached with the branches for course 101.
        Clubs driver = new Clubs();
        driver.type = 1;
        driver.id = new ArrayList<>(Arrays.asList(1));
        driver.name = new ArrayList<>(Arrays.asList("1W"));
        BranchCacheHelper.newInstance().writeLocalBranch(cached, new ArrayList<>(Arrays.asList(driver)), "101");
        MatchScore going = new MatchScore();
        going.Match = new RoundMatch();
        going.Match.CourseId = "101";
        going.Match.OutId = "1011";
        going.Match.InId = "1012";
        going.ScorecardList = card;
        // The in-progress round goes into the score cache as m101, next to the branch cache
        // written above, before the go-on screen starts.
        ScoreCache.getInstance().saveMatchScore(RuntimeEnvironment.getApplication(), "m101", going);
        Intent goOn = new Intent(RuntimeEnvironment.getApplication(), CareerMTraceRecordA.class).putExtra("FROM", "goOn");
        CareerMTraceRecordA trace = Robolectric.buildActivity(CareerMTraceRecordA.class, goOn).setup().get();
        // Waits for the first hole's map to finish loading before the test presses any button.
        waitFor(() -> trace.imageLoaded);
        return trace;
    }

    /** Hole 2's map fails to load; going on to hole 3 keeps hole 2's saved shots and score. */
    @Test
    public void aHoleWhoseMapFailedKeepsItsShotsWhenLeft() {
        List<HoleScore> card = new ArrayList<>();
        // Hole 1 has one shot, hole 2 two shots, and the other sixteen holes none.
        for (int h = 1; h <= 18; h++) card.add(h == 1 ? hole(h, "1") : h == 2 ? hole(h, "1", "0") : hole(h));
        CareerMTraceRecordA trace = traceScreen(card, "hole/none.jpg");
        // The first click moves to hole 2; the wait is on the photo view becoming visible rather
        // than on imageLoaded, since this hole's map path cannot load.
        trace.nextButton.performClick();
        waitFor(() -> trace.photoView.getVisibility() == View.VISIBLE);
        trace.nextButton.performClick();
        waitFor(() -> trace.imageLoaded);
        // Hole 2 still holds its start plus two shots, 3 records, and the score "2" that hole()
        // gave it.
        assertEquals(3, trace.holeScores.get(1).TrackRecordList.size());
        assertEquals("2", trace.holeScores.get(1).Score);
    }

    /** A card stored with the front nine's 9 holes only: the course's hole 18 (left of hole 1) still opens. */
    @Test
    public void aNineHoleCardOpensTheBackNine() {
        List<HoleScore> nine = new ArrayList<>();
        // Only holes 1 to 9, none with shots.
        for (int h = 1; h <= 9; h++) nine.add(hole(h));
        CareerMTraceRecordA trace = traceScreen(nine, "hole/101_2.jpg");
        // Going back from hole 1 is expected to wrap to the course's hole 18, which the card
        // itself does not contain.
        trace.prevButton.performClick();
        waitFor(() -> trace.imageLoaded);
        assertEquals("18", trace.holeNumberView.getText().toString());
    }

    /** On par-4 hole 1 with two shots, editing the first shot keeps the D/A wheel's value. */
    @Test
    public void editingTheFirstShotKeepsTheDAWheel() {
        List<HoleScore> card = new ArrayList<>();
        // Hole 1's two shots carry FairwayHit "-1" and "0".
        for (int h = 1; h <= 18; h++) card.add(h == 1 ? hole(h, "-1", "0") : hole(h));
        CareerMTraceRecordA trace = traceScreen(card, "hole/101_2.jpg");
        // Clicking summary row 0 opens the first shot for editing, which shows the D/A wheel.
        trace.summaryListView.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, trace.fairwayHitWheel.getVisibility());
        // Wheel item 2 is expected to save as FairwayHit "-2", replacing the shot's earlier "-1".
        trace.fairwayHitWheel.setCurrentItem(2);
        trace.saveShotButton.performClick();
        assertEquals("-2", trace.trackRecords.get(0).FairwayHit);
    }

    /**
     * Opens the rounds list, checks its rows and nine names, opens the newest round's scorecard
     * and shot trace, then deletes that round through the long-press menu.
     */
    @Test
    public void roundsListOpenOneAndDeleteOne() {
        // the newest round was tracked: its first hole with two shots (as newSaveScoreCard stores them, no penalty)
        server.table("scorecards").get(1).getAsJsonObject("Match").addProperty("track", true);
        // Index 1 of the scorecards table is r2, the second round seeded in setup; its first hole
        // gets two shots with serials 1-1 and 1-2.
        JsonObject hole1 = server.table("scorecards").get(1).getAsJsonArray("ScorecardList").get(0).getAsJsonObject();
        hole1.add("TrackRecordList", JsonParser.parseString("[{\"Serial\":\"1-1\",\"ClubsId\":\"1\",\"ClubsType\":\"1\",\"Distance\":\"230\",\"Putting\":0,"
                + "\"Latitude\":\"22.551\",\"Longitude\":\"113.95\"},{\"Serial\":\"1-2\",\"ClubsId\":\"14\",\"ClubsType\":\"2\",\"Distance\":\"140\",\"Putting\":0,\"Latitude\":\"22.553\",\"Longitude\":\"113.95\"}]"));
        CareerCardA activity = Robolectric.buildActivity(CareerCardA.class).setup().get();
        CareerMSCardMainF list = activity.cardFragment;
        // The list fragment loads the rounds from the backend asynchronously, so the wait holds
        // until its cache has both.
        waitFor(() -> list.mTotalListCache != null && list.mTotalListCache.totalCacheList.size() == 2);
        assertEquals(2, list.mListView.getAdapter().getCount());
        // a round's nines by the names the course data gives them
        View row = list.adapter.getView(0, null, list.mListView);
        assertEquals("A场 B场", ((TextView) row.findViewById(R.id.scorechartitem_area)).getText().toString());

        // Row 0 is the newest round, r2; tapping it puts r2 into the score cache with both tracked
        // shots and starts its scorecard.
        list.onItemClick(null, null, 0, 0);
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PlayBallMScorecardA.class.getName(), opened[0].getComponent().getClassName());
        MatchScore replay = ScoreCache.getInstance().getMatchScore(activity, "r2");
        assertEquals(2, replay.ScorecardList.get(0).TrackRecordList.size());
        assertEquals("230", replay.ScorecardList.get(0).TrackRecordList.get(0).Distance);
        // its card's trace replays the shots
        PlayBallMScorecardA card = Robolectric.buildActivity(PlayBallMScorecardA.class, opened[0]).setup().get();
        // Lets the scorecard's posted work finish before the track text is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        card.findViewById(R.id.track_text).performClick();
        // The replay screen is built from the intent that the scorecard started.
        CareerTrackRecordA trace = Robolectric.buildActivity(CareerTrackRecordA.class, shadowOf(card).getNextStartedActivity()).setup().get();
        waitFor(() -> trace.trackList.getAdapter() != null && trace.trackList.getAdapter().getCount() >= 2);
        assertTrue(trace.trackList.getAdapter().getCount() >= 2);

        TestBackend.start();
        // Long-pressing row 0 opens a dialog whose first list item deletes the round; afterwards
        // the backend table and the list each hold one round.
        list.onItemLongClick(null, null, 0, 0);
        ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        menu.performItemClick(null, 0, 0);
        waitFor(() -> server.table("scorecards").size() == 1);
        assertEquals(1, server.table("scorecards").size());
        assertEquals(1, list.mListView.getAdapter().getCount());
    }

    /**
     * Walks from the home tab's data page through the rounds list to the newest round's shot
     * trace, steps from hole A1 to A2, records and shares a shot, then saves the round back.
     */
    @Test
    public void roundTraceStepsHoleByHoleAndARecordedShotIsSaved() {
        // the newest round was played with its track, on course 101's nines A and B
        JsonObject r2 = server.table("scorecards").get(1);
        // Flag 2, nines 1011 and 1012 and a BranchId on every hole mark r2 as played with its
        // track; indices 0 to 8 are holes 1 to 9 on 1011, the rest on 1012.
        r2.getAsJsonObject("Match").addProperty("Flag", 2);
        r2.getAsJsonObject("Match").addProperty("OutId", "1011");
        r2.getAsJsonObject("Match").addProperty("InId", "1012");
        for (int h = 0; h < 18; h++) {
            r2.getAsJsonArray("ScorecardList").get(h).getAsJsonObject().addProperty("BranchId", h < 9 ? "1011" : "1012");
        }
        // Opens the home screen for p9 and switches to its data tab, from which the card entry
        // leads to the rounds list.
        HomeTabActivity home = HomeStart.home("p9");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_data);
        CareerCardA cards = OlderHome.tap(home, R.id.cl_card, CareerCardA.class);
        CareerMSCardMainF list = cards.cardFragment;
        waitFor(() -> list.adapter != null && list.adapter.getCount() == 2);
        // Clicks row 0, r2, on the list view that mListView wraps, then follows the started
        // scorecard and its track entry.
        list.mListView.getWrappedList().performItemClick(null, 0, 0);
        PlayBallMScorecardA card = OlderHome.follow(cards, PlayBallMScorecardA.class);
        CareerTrackRecordA trace = OlderHome.tap(card, R.id.track_text, CareerTrackRecordA.class);

        TextView holeName = trace.findViewById(R.id.holename_textview);
        // The trace opens on the first hole; the next-hole button is pressed only once the loading
        // bar has gone.
        assertEquals("A1", holeName.getText().toString());
        waitFor(() -> trace.loadingBar.getVisibility() != View.VISIBLE);
        trace.findViewById(R.id.button_next_hole).performClick();
        waitFor(() -> "A2".equals(holeName.getText().toString()) && trace.loadingBar.getVisibility() != View.VISIBLE);
        assertEquals("A2", holeName.getText().toString());
        // Recording opens a wheel dialog, and committing it adds one row to the trace list.
        trace.findViewById(R.id.button_record).performClick();
        TestBackend.start();
        trace.wheelDialog.findViewById(R.id.imagebutton_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, trace.trackList.getAdapter().getCount());
        // The share writes shareplay.jpg into the images directory; deleting it first means that
        // the existence check can only pass if this share wrote it.
        File shot = new File(ImageFileUtils.getImagesDir(), "shareplay.jpg");
        shot.delete();
        trace.findViewById(R.id.imagebutton_share).performClick();
        waitFor(shot::exists);
        assertTrue(shot.exists());

        // back (the key: sharing hid the controls) on the scorecard, done saves the round with the shot
        trace.onBackPressed();
        TestBackend.start();
        // The scorecard's left action saves the round; the wait holds until the stored hole 2 has
        // a track list and the round still carries Flag 2.
        card.findViewById(R.id.left_action_text).performClick();
        JsonObject saved = server.table("scorecards").get(1);
        waitFor(() -> saved.getAsJsonArray("ScorecardList").get(1).getAsJsonObject().has("TrackRecordList") && saved.getAsJsonObject("Match").get("Flag").getAsInt() == 2);
        JsonObject hole2 = saved.getAsJsonArray("ScorecardList").get(1).getAsJsonObject();
        assertEquals("2", hole2.get("Serial").getAsString());
        // Hole 2 keeps serial "2" and is expected to be saved with 3 track records.
        assertEquals(3, hole2.getAsJsonArray("TrackRecordList").size());
        assertEquals(2, saved.getAsJsonObject("Match").get("Flag").getAsInt());
    }

    /**
     * Row 0's divider opens a web page for match r2, and its right container opens the measuring
     * screen in edit mode.
     */
    @Test
    public void aRoundOpensAsAReplayPageAndForEditing() {
        CareerCardA activity = Robolectric.buildActivity(CareerCardA.class).setup().get();
        CareerMSCardMainF list = activity.cardFragment;
        waitFor(() -> list.adapter != null && list.adapter.getCount() == 2);
        View row = list.adapter.getView(0, null, list.mListView);
        row.findViewById(R.id.divider).performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(MineWebContentA.class.getName(), replay.getComponent().getClassName());
        // The URL must name the round of row 0, the newest round r2.
        assertTrue(replay.getStringExtra("URL").contains("match_id=r2"));

        row.findViewById(R.id.right_container).performClick();
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(RecordMeasureA.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(opened[0].getBooleanExtra("isEditMode", false));
    }

    /**
     * Two rounds cached locally with an empty Id and queued as failed uploads under k3 and k4 are
     * sent when the rounds list loads, taking the backend and the list from 2 rounds to 4.
     */
    @Test
    public void failedUploadsAreSentAgainWhenTheListRefreshes() {
        // an earlier test's upload whose reply was dropped with that test's late posts leaves the one uploader busy
        com.caldelio.Smarthelper.playball.track.UploadTrackScoreAction.uploadScoreCardAction = null;
        for (String key : new String[]{"k3", "k4"}) {
            MatchScore round = new MatchScore();
            round.Match = new RoundMatch();
            round.Match.Id = "";
            round.Match.PlayerId = "p9";
            round.Match.Date = "20261205";
            round.Match.CourseId = "101";
            // The special key matches both the cache key and the key the fail task is queued
            // under.
            round.Match.specialKey = key;
            round.ScorecardList = new ArrayList<>();
            ScoreCache.getInstance().putCached(RuntimeEnvironment.getApplication(), key, round);
            // Queued with the same string as both match id and special key.
            ScoreCache.getInstance().addFailTask(RuntimeEnvironment.getApplication(), key, "upload", key);
        }
        CareerMSCardMainF list = Robolectric.buildActivity(CareerCardA.class).setup().get().cardFragment;
        // The list only reaches 4 rows once both queued uploads have reached the backend and the
        // list has reloaded.
        waitFor(() -> list.adapter != null && list.adapter.getCount() == 4);
        assertEquals(4, server.table("scorecards").size());
        assertEquals(4, list.adapter.getCount());
    }

    @Test
    public void roundsAreSearchedByDate() {
        CareerCardA activity = Robolectric.buildActivity(CareerCardA.class).setup().get();
        CareerMSCardMainF list = activity.cardFragment;
        waitFor(() -> list.adapter != null && list.adapter.getCount() == 2);
        // The title icon on the rounds screen starts the search screen.
        activity.findViewById(R.id.title_user_iv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchCardActivity.class.getName(), next.getComponent().getClassName());
        SearchCardActivity search = Robolectric.buildActivity(SearchCardActivity.class, next).setup().get();
        // A start date of 2026-01-01 leaves only r2, dated 2026-12-01; r1 is dated 2025-11-10.
        search.onDatePicked("2026", "1", "1", search.findViewById(R.id.tv_start_date));
        search.findViewById(R.id.btn_query).performClick();
        // The query filters the list fragment of the CareerCardA that is still open.
        assertEquals(1, list.adapter.getCount());
        assertEquals("r2", ((com.caldelio.Smarthelper.career.bean.MatchScoreInfo) list.adapter.getItem(0)).Id);
    }

    @Test
    public void dataTabShowsTheCareerFiguresAndOpensTheTappedChart() {
        // the home page the Play tab cached before
        ResultLoadMainPage page = new ResultLoadMainPage();
        // Career is an inner class, hence the page.new form; the other lists are left empty.
        page.Career = page.new Career();
        page.InfoList = new ArrayList<>();
        page.Carousel = new ArrayList<>();
        page.Matches = new ArrayList<>();
        // Cached under the class's simple name followed by the player id p9.
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + "p9", page);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_data);
        TextView average = activity.findViewById(R.id.tv_avg_gan);
        waitFor(() -> average.getText().length() > 0);
        // The two rounds of 72 and 76 strokes average (72 + 76) / 2 = 74.0, and the count shows
        // those 2 rounds.
        assertEquals("74.0", average.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());

        // Other activities started earlier are skipped until the intent for the chart screen turns
        // up, whose launch index is 1.
        activity.findViewById(R.id.cl_avg_gan).performClick();
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !CareerMStatChartMainA.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(1, next.getIntExtra("LaunchChartIndex", -1));
        // Adds rounds r3 to r6 at par, dated 2026-11-03 to 2026-11-06, after the chart intent
        // exists but before the charts load, so the charts see six rounds.
        for (int i = 3; i <= 6; i++) {
            round("r" + i, "2026110" + i, 0);
        }
        CareerMStatChartMainA charts = Robolectric.buildActivity(CareerMStatChartMainA.class, next).setup().get();
        assertEquals("Average by par", ((TextView) charts.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, charts.viewPager.getCurrentItem());

        // the periods are picked by their words
        CareerMStatAvgParF par = (CareerMStatAvgParF) charts.pagerAdapter.getCachedFragment(1);
        waitFor(() -> par.avgParMainBean != null);
        assertEquals(6, par.lv_container.getAdapter().getCount());
        tapPeriod(par.chartTabView, "Last 5");
        assertEquals(5, par.lv_container.getAdapter().getCount());
        tapPeriod(par.chartTabView, "All");
        assertEquals(6, par.lv_container.getAdapter().getCount());

        // the score list: a round's date as yyyy/MM/dd, its holes' kinds as shares of its holes
        CareerMStatAvgTotalScoreF total = (CareerMStatAvgTotalScoreF) charts.pagerAdapter.getCachedFragment(0);
        waitFor(() -> total.adapter != null && total.adapter.getCount() > 0);
        // Row 0 is the newest round, r2, dated 2026/12/01 on screen.
        View row = total.adapter.getView(0, null, total.listView);
        assertTrue(((TextView) row.findViewById(R.id.stat_label)).getText().toString().startsWith("2026/12/01"));
        // r2's 18 holes are six bogeys and twelve pars, so 6/18 = 33% and 12/18 = 67%.
        assertEquals("33%", ((TextView) row.findViewById(R.id.bogey)).getText().toString());
        assertEquals("67%", ((TextView) row.findViewById(R.id.par)).getText().toString());

        TestBackend.start();
        // The title icon on the chart screen is the share action, and a click writes chart.jpg
        // into the images directory.
        assertEquals("Share", charts.findViewById(R.id.title_user_iv).getContentDescription().toString());
        charts.findViewById(R.id.title_user_iv).performClick();
        assertTrue(new File(ImageFileUtils.getImagesDir(), "chart.jpg").exists());
    }

    /** The data tab's greens figure opens the GIR chart, whose pie shows the shares of greens hit and missed; a swipe back, the fairway pie's shares of fairways hit, missed left and right. */
    @Test
    public void girAndFairwayPiesShowShares() {
        // the newer round missed its first six greens, the fairways of holes 1 and 2 to the left and of hole 4 to the right
        for (JsonObject r : server.table("scorecards")) {
            // Only r2 changes; r1 keeps Gir 1 and DA 1 on every hole.
            if (!"r2".equals(r.getAsJsonObject("Match").get("Id").getAsString())) continue;
            for (com.google.gson.JsonElement e : r.getAsJsonArray("ScorecardList")) {
                JsonObject h = e.getAsJsonObject();
                int serial = h.get("Serial").getAsInt();
                // Holes 1 to 6 miss the green; holes 1 and 2 get DA -1 and hole 4 gets DA -2.
                if (serial <= 6) h.addProperty("Gir", "0");
                if (serial <= 2 || serial == 4) h.addProperty("DA", serial == 4 ? "-2" : "-1");
            }
        }
        HomeTabActivity home = HomeStart.home("p9");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_data);
        CareerMStatChartMainA charts = OlderHome.tap(home, R.id.cl_avg_green, CareerMStatChartMainA.class);
        TextView gir = charts.findViewById(R.id.tv_gir_holedata);
        // Greens are counted over both rounds' 36 holes: 30/36 = 83% hit and 6/36 = 17% missed.
        waitFor(() -> "83%".equals(gir.getText().toString()));
        assertEquals("83%", gir.getText().toString());
        assertEquals("17%", ((TextView) charts.findViewById(R.id.tv_gir_orientational_value_item)).getText().toString());

        charts.viewPager.setCurrentItem(3);
        CareerMStatAvgHitF hit = (CareerMStatAvgHitF) charts.pagerAdapter.getCachedFragment(3);
        // The shares fit 28 holes, the par 4s and 5s of both rounds: 25/28 = 89% hit, the two DA
        // -1 holes 2/28 = 7%, and the DA -2 hole 1/28 = 4%.
        waitFor(() -> "89%".equals(hit.good_tv.getText().toString()));
        assertEquals("89%", hit.good_tv.getText().toString());
        assertEquals("7%", hit.regular_tv.getText().toString());
        assertEquals("4%", hit.bad_tv.getText().toString());
    }

    /** A player with no rounds yet opens the score chart: it shows the default line, and a period picked, whose score list is empty, leaves it so. */
    @Test
    public void aPeriodWithNoRoundsKeepsTheDefaultScoreChart() {
        // With no rounds the score chart holds one default chart view, and picking Last 5 must
        // leave that single view in place.
        server.table("scorecards").clear();
        HomeTabActivity home = HomeStart.home("p9");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_data);
        CareerMStatChartMainA charts = OlderHome.tap(home, R.id.cl_avg_score, CareerMStatChartMainA.class);
        CareerMStatAvgTotalScoreF total = (CareerMStatAvgTotalScoreF) charts.pagerAdapter.getCachedFragment(0);
        waitFor(() -> total.mainBean != null && total.chartContainer.getChildCount() > 0);
        assertEquals(1, total.chartContainer.getChildCount());
        tapPeriod(total.tabView, "Last 5");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, total.chartContainer.getChildCount());
    }

    /**
     * Clicks each button in the tab view's radio group whose text equals word; if none matches,
     * nothing is clicked.
     */
    private static void tapPeriod(View tabView, String word) {
        android.widget.RadioGroup tabs = tabView.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (word.contentEquals(((TextView) tabs.getChildAt(i)).getText())) tabs.getChildAt(i).performClick();
        }
    }

    /**
     * The summary, reached from OlderHome, shows the round count and the best round's greens in
     * regulation, and doRefreshing reloads it after a third round is added.
     */
    @Test
    public void careerSummaryShowsTheFiguresAndRefreshes() {
        CareerStatA host = OlderHome.tap(OlderHome.open(), R.id.entry_layout, CareerStatA.class);
        CareerMStatMainF summary = (CareerMStatMainF) host.getSupportFragmentManager().findFragmentById(R.id.career_stat_a_fragment);
        // Waits for both figures, since each one can fill in at a different time.
        waitFor(() -> "2".equals(summary.statValue0.getText().toString()) && "100%".equals(summary.statValue3.getText().toString()));
        assertEquals("2", summary.statValue0.getText().toString());
        // the best round's greens in regulation: all 18 of its holes
        assertEquals("100%", summary.statValue3.getText().toString());

        // A third round at par, 70 strokes, added to the backend; the call to TestBackend.start
        // comes just before the refresh queries it.
        round("r3", "20261205", 0);
        TestBackend.start();
        summary.doRefreshing();
        waitFor(() -> "3".equals(summary.statValue0.getText().toString()));
        assertEquals("3", summary.statValue0.getText().toString());
    }
}
