/*
 * Tests the group scorecard screen on a course without hole maps, and its landscape view. Strokes
 * are entered the way a user would enter them: select a cell, turn the stroke wheel, finish the
 * scroll, then move on to another cell. The test then polls the backend's match row until the
 * score appears. cellOf finds a cell's position in the table adapter, and storedScore reads a
 * score back out of the stored match JSON.
 */
package com.caldelio.helper.play.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.TableCellBean;
import com.caldelio.helper.play.record.RecordMeasureATest;
import com.caldelio.helper.utils.ImageFileUtils;
import com.caldelio.helper.view.XTableLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.BaseTableAdapter;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class RecordCardATest {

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

    /**
     * Scans the table adapter linearly for the cell matching both the player id and the hole
     * serial, and returns its position. Finding no match throws an AssertionError, which fails the
     * test at once and names the missing cell.
     */
    static int cellOf(BaseTableAdapter table, String playerId, int serial) {
        for (int i = 0; i < table.getCount(); i++) {
            TableCellBean cell = (TableCellBean) table.getItem(i);
            if (playerId.equals(cell.PlayerId) && cell.Serial == serial) return i;
        }
        throw new AssertionError("no cell " + playerId + "/" + serial);
    }

    /**
     * Finds the first groupMatches row for the match, then the player by PlayerId, then the score
     * row by Serial. It returns 0 when none matches, so a caller polling for a positive score
     * keeps waiting.
     */
    static int storedScore(ApiServer server, String matchId, String playerId, int serial) {
        JsonObject match = server.first("groupMatches", "MatchId", matchId);
        for (JsonElement p : match.getAsJsonArray("Players")) {
            if (!p.getAsJsonObject().get("PlayerId").getAsString().equals(playerId)) continue;
            for (JsonElement row : p.getAsJsonObject().getAsJsonArray("ScorecardList")) {
                if (row.getAsJsonObject().get("Serial").getAsInt() == serial) return row.getAsJsonObject().get("Score").getAsInt();
            }
        }
        return 0;
    }

    /** On a course without maps the group card opens; strokes set on the wheels for hole one reach the server. */
    @Test
    public void strokesOnTheCardAreUploaded() {
        ApiServer server = TestBackend.start();
        // Course index "1" is the course the card is opened on without maps.
        ResultGroupMatch match = RecordMeasureATest.begunMatch(server, "rc-1", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordCardA.class);
        intent.putExtra("match", match);
        intent.putExtra("HasMap", false);
        RecordCardA card = Robolectric.buildActivity(RecordCardA.class, intent).setup().get();
        LinearLayout tables = card.findViewById(R.id.card_layout);
        // The table is built asynchronously; its first child must be an XTableLayout before its
        // adapter can be read.
        waitFor(() -> tables.getChildCount() > 0 && tables.getChildAt(0) instanceof XTableLayout);
        BaseTableAdapter front = ((XTableLayout) tables.getChildAt(0)).getAdapter();

        int hole1 = cellOf(front, "rc-1", 1);
        // Selecting hole one's cell points the stroke wheel at that cell.
        card.onItemClick((TableCellBean) front.getItem(hole1), hole1);
        MyWheelView strokes = card.findViewById(R.id.RecordWheelTotal);
        // Wheel item 4 is expected to be stored as a score of 5, as the wait below checks.
        strokes.setCurrentItem(4);
        // Calling the scroll-finished handler directly commits the wheel's value, as the end of a
        // real scroll would.
        card.onScrollingFinished(strokes);
        int hole2 = cellOf(front, "rc-1", 2);
        // The test moves on to hole two, then waits for hole one's 5 to appear in the backend.
        card.onItemClick((TableCellBean) front.getItem(hole2), hole2);
        waitFor(() -> storedScore(server, match.MatchId, "rc-1", 1) == 5);
    }

    /** A group card opened with the players' cards still empty (no map normalised them first): strokes set on hole one still reach the server. */
    @Test
    public void strokesOnAnEmptyCardAreUploaded() {
        ApiServer server = TestBackend.start();
        ResultGroupMatch match = RecordMeasureATest.begunMatch(server, "rc-3", "1");
        // This intent carries no HasMap extra, unlike the first test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordCardA.class).putExtra("match", match);
        RecordCardA card = Robolectric.buildActivity(RecordCardA.class, intent).setup().get();
        LinearLayout tables = card.findViewById(R.id.card_layout);
        waitFor(() -> tables.getChildCount() > 0 && tables.getChildAt(0) instanceof XTableLayout);
        BaseTableAdapter front = ((XTableLayout) tables.getChildAt(0)).getAdapter();
        int hole1 = cellOf(front, "rc-3", 1);
        card.onItemClick((TableCellBean) front.getItem(hole1), hole1);
        MyWheelView strokes = card.findViewById(R.id.RecordWheelTotal);
        strokes.setCurrentItem(4);
        card.onScrollingFinished(strokes);
        int hole2 = cellOf(front, "rc-3", 2);
        card.onItemClick((TableCellBean) front.getItem(hole2), hole2);
        // The scorecard lists of the players start out empty here, yet hole one's 5 must still
        // reach the backend.
        waitFor(() -> storedScore(server, match.MatchId, "rc-3", 1) == 5);
    }

    /** The card's title action shows the whole match's card landscape, one page per nine, shared as one image. */
    @Test
    public void cardOpensLandscapeView() {
        ApiServer server = TestBackend.start();
        ResultGroupMatch match = RecordMeasureATest.begunMatch(server, "rc-2", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordCardA.class);
        intent.putExtra("match", match);
        intent.putExtra("HasMap", false);
        RecordCardA card = Robolectric.buildActivity(RecordCardA.class, intent).setup().get();
        LinearLayout tables = card.findViewById(R.id.card_layout);
        // Any child is enough here, because this test only needs the card to have loaded before it
        // uses the title action.
        waitFor(() -> tables.getChildCount() > 0);
        card.findViewById(R.id.title_action_tv).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(card).getNextStartedActivity()) != null);
        assertEquals(WatchCardA.class.getName(), next[0].getComponent().getClassName());
        WatchCardA landscape = Robolectric.buildActivity(WatchCardA.class, next[0]).setup().get();
        waitFor(() -> {
            ViewPager pages = landscape.findViewById(R.id.card_pager);
            // The pager is polled until its adapter exists and holds one page, the single nine of
            // this match.
            return pages != null && pages.getAdapter() != null && pages.getAdapter().getCount() == 1;
        });
        landscape.findViewById(R.id.btnAction).performClick();
        // Pressing the action writes the scorecard image at once; the share chooser then needs
        // that file.
        assertTrue(new File(ImageFileUtils.getScorecardPath()).exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(landscape).getNextStartedActivity().getAction());
    }
}
