/*
 * Tests the live tournament screens. It follows a tournament from the older home's drawer list
 * into its room, reads round rankings in portrait and landscape, and opens a player's live track.
 * It also opens a coming tournament's preview, resizes the live scorecard, feeds it late data, and
 * opens a round ranking in landscape. The room nests fragments inside pagers, so a recursive
 * search over fragment managers finds them by class, and they are told apart by their id fields or
 * arguments.
 */
package com.caldelio.Smarthelper.voo.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.member.list.MatchRoomMemberListF;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchScore;
import com.caldelio.Smarthelper.voo.live.rank.beans.PortraitPlayerScoreInfo;
import com.caldelio.Smarthelper.voo.live.rank.main.LandscapeRankFragment;
import com.caldelio.Smarthelper.voo.live.rank.main.LiveMatchRankA;
import com.caldelio.Smarthelper.voo.live.rank.main.LiveMatchRankF;
import com.caldelio.Smarthelper.voo.live.rank.main.PortraitRankFragment;
import com.caldelio.Smarthelper.voo.live.track.LiveTrackA;
import com.caldelio.Smarthelper.voo.live.track.bean.ScorecardBodyScores;
import com.caldelio.Smarthelper.voo.live.track.bean.ScorecardScores;
import com.caldelio.Smarthelper.voo.live.track.scorecard.ScorecardLayout;
import com.caldelio.helper.home.drawer.LiveMatchA;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.OlderHome;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LiveMatchTest {

    /**
     * Polls until the condition holds or ten seconds of wall-clock time pass, idling the main
     * looper 50 ms per pass. It returns silently on timeout, so the following assertion reports
     * any failure.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The walk is depth first, with each matching fragment listed before its children. It descends
     * only into fragments with a host, since a detached fragment's getChildFragmentManager throws,
     * and null entries are skipped because isInstance rejects them and the host check needs an
     * object.
     */
    private static <T extends Fragment> List<T> fragments(FragmentManager fm, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) found.add(type.cast(f));
            if (f != null && f.getHost() != null) found.addAll(fragments(f.getChildFragmentManager(), type));
        }
        return found;
    }

    /**
     * The fragment's view must already exist, which is why the callers wait for getView to be
     * non-null first.
     */
    private static ListView rows(Fragment page, int listId) {
        return ((PullToRefreshListView) page.getView().findViewById(listId)).getRefreshableView();
    }

    /** A returning user's start, the older home's live matches: a live tournament from the list: its room ranks the players of the current round, and a player of it opens live with scorecard and stats. */
    @Test
    public void followALivePlayerFromTheTournamentList() {
        ApiServer server = TestBackend.start();
        HomeStart.account(server, "10000071", "Fan", "13900000071");
        // The account is created before launch. The drawer's contestLayout item then opens the
        // live matches list from the older home.
        LiveMatchA host = OlderHome.drawer(OlderHome.open(HomeStart.launch(server, "10000071")), R.id.contestLayout, LiveMatchA.class);
        ListView matches = ((PullToRefreshListView) host.findViewById(R.id.m_live_lv)).getRefreshableView();
        waitFor(() -> matches.getAdapter() != null && !matches.getAdapter().isEmpty());
        // the list's row 0 is its pull header: the first tournament is row 1
        matches.performItemClick(null, 1, 0);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one caught inside the wait
        // is kept in the array rather than fetched again.
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals("701", next[0].getStringExtra("matchId"));

        MatchRoomMemberSumListA room = Robolectric.buildActivity(MatchRoomMemberSumListA.class, next[0]).setup().get();
        // The room creates one portrait ranking per round page, and the one with mFragmentId 1 is
        // used as round 2.
        waitFor(() -> fragments(room.getSupportFragmentManager(), PortraitRankFragment.class).size() == 2);
        PortraitRankFragment round2 = fragments(room.getSupportFragmentManager(), PortraitRankFragment.class).stream().filter(f -> f.mFragmentId == 1).findFirst().get();
        ListView ranking = PortraitRankFragment.getListView(round2).getRefreshableView();
        waitFor(() -> ranking.getAdapter() != null && !ranking.getAdapter().isEmpty());
        assertEquals("Li Na", ((PortraitPlayerScoreInfo) ranking.getItemAtPosition(ranking.getHeaderViewsCount())).playerName);

        // turned to landscape, the round's scoreboard lists the same leader
        fragments(room.getSupportFragmentManager(), LiveMatchRankF.class).get(0).setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        // The landscape board replaces the portrait one for the same round, so the test waits for
        // a landscape fragment with mFragmentId 1.
        waitFor(() -> fragments(room.getSupportFragmentManager(), LandscapeRankFragment.class).stream().anyMatch(f -> f.mFragmentId == 1));
        LandscapeRankFragment board = fragments(room.getSupportFragmentManager(), LandscapeRankFragment.class).stream()
                .filter(f -> f.mFragmentId == 1).findFirst().get();
        // The left list must hold three rows before row 0 is built with getView and read.
        waitFor(() -> board.getView() != null && ((ListView) board.getView().findViewById(R.id.left_listview)).getCount() == 3);
        ListView left = board.getView().findViewById(R.id.left_listview);
        assertEquals("Li Na", ((TextView) left.getAdapter().getView(0, null, left).findViewById(R.id.player_name)).getText().toString());

        ((android.support.v4.view.ViewPager) room.findViewById(R.id.VP_Match_Rank)).setCurrentItem(1);
        waitFor(() -> fragments(room.getSupportFragmentManager(), MatchRoomMemberListF.class).size() == 2);
        MatchRoomMemberListF players = fragments(room.getSupportFragmentManager(), MatchRoomMemberListF.class).stream()
                .filter(f -> f.getArguments().getInt("arg") == 2).findFirst().get();
        waitFor(() -> players.getView() != null && rows(players, R.id.member_lv).getAdapter() != null && !rows(players, R.id.member_lv).getAdapter().isEmpty());
        ListView members = rows(players, R.id.member_lv);
        // Position 1 is the first player after the list's header.
        members.performItemClick(null, 1, 0);
        Intent track = shadowOf(room).getNextStartedActivity();
        assertEquals("8101", track.getStringExtra("playerid"));

        LiveTrackA live = Robolectric.buildActivity(LiveTrackA.class, track).setup().get();
        // Both info blocks reuse the lt_score id, so each is looked up inside its own container.
        TextView today = live.findViewById(R.id.lt_inf1).findViewById(R.id.lt_score);
        TextView holes = live.findViewById(R.id.lt_inf3).findViewById(R.id.lt_score);
        // The hole count arriving marks the track data as loaded, and only then is the score for
        // the day read.
        waitFor(() -> "9".equals(holes.getText().toString()));
        assertEquals("-3", today.getText().toString());
        TextView gir = live.findViewById(R.id.tv_live_track_gir);
        waitFor(() -> "100".equals(gir.getText().toString()));
        assertEquals("100", gir.getText().toString());
    }

    /** A tournament not yet started whose begin date comes as "2026/03/01": its room opens on the preview with that date. */
    @Test
    public void openAComingTournamentWithASlashedBeginDate() {
        ApiServer server = TestBackend.start();
        // This test edits the backend's row in place and keeps a deep copy of it. The finally
        // block puts back the Status and BeginDate values whether or not the test passes.
        com.google.gson.JsonObject match = server.first("liveMatches", "MatchId", "701");
        com.google.gson.JsonObject kept = match.deepCopy();
        match.addProperty("Status", "0");
        match.addProperty("BeginDate", "2026/03/01");
        try {
            HomeStart.account(server, "10000072", "Fan", "13900000072");
            LiveMatchA host = OlderHome.drawer(OlderHome.open(HomeStart.launch(server, "10000072")), R.id.contestLayout, LiveMatchA.class);
            ListView matches = ((PullToRefreshListView) host.findViewById(R.id.m_live_lv)).getRefreshableView();
            waitFor(() -> matches.getAdapter() != null && !matches.getAdapter().isEmpty());
            matches.performItemClick(null, 1, 0);
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);

            MatchRoomMemberSumListA room = Robolectric.buildActivity(MatchRoomMemberSumListA.class, next[0]).setup().get();
            // The preview text carries the begin date exactly as given, slashes included.
            assertEquals("比赛将于2026/03/01拉开帷幕", ((TextView) room.findViewById(R.id.textView_preview_matchtime)).getText().toString());
        } finally {
            // If the copy had no such field, get returns null and Gson's add stores JsonNull
            // rather than removing the field.
            match.add("Status", kept.get("Status"));
            match.add("BeginDate", kept.get("BeginDate"));
        }
    }

    /** The live scorecard sized to the screen again after its out and in cards came: one header and one pager, both cards on it. */
    @Test
    public void liveScorecardSizedAgainKeepsItsCards() {
        android.app.Activity live = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A plain Activity hosts the scorecard alone, so its children are only the ones the layout
        // creates.
        ScorecardLayout card = new ScorecardLayout(live, null);
        live.setContentView(card);
        card.updateWidthAndHeight(1080, 348);
        List<ScorecardBodyScores> holes = new ArrayList<>();
        // Eighteen holes of par 4 scored 4; holes 1 to 9 form the out card and 10 to 18 the in
        // card.
        for (int i = 0; i < 18; i++) holes.add(new ScorecardBodyScores(String.valueOf(i + 1), 4, 4, "0"));
        card.setUpData(new ScorecardScores(holes.subList(0, 9)), new ScorecardScores(holes.subList(9, 18)));

        // Sizing again after the data arrives must not add views: two children means one header
        // and one pager frame.
        card.updateWidthAndHeight(1080, 348);
        assertEquals(2, card.getChildCount());
        // Child 1 is a FrameLayout whose first child is the pager.
        ViewPager pager = (ViewPager) ((FrameLayout) card.getChildAt(1)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** The live scorecard given the out card first and the in card later: the pager turns to the in card. */
    @Test
    public void liveScorecardInCardComingLaterIsPaged() {
        android.app.Activity live = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ScorecardLayout card = new ScorecardLayout(live, null);
        live.setContentView(card);
        card.updateWidthAndHeight(1080, 348);
        List<ScorecardBodyScores> holes = new ArrayList<>();
        for (int i = 0; i < 18; i++) holes.add(new ScorecardBodyScores(String.valueOf(i + 1), 4, 4, "0"));
        card.setUpData(new ScorecardScores(holes.subList(0, 9)), null);
        // Idling lets the work posted for the out card run before the in card arrives.
        shadowOf(Looper.getMainLooper()).idle();
        card.setUpData(new ScorecardScores(holes.subList(0, 9)), new ScorecardScores(holes.subList(9, 18)));

        ViewPager pager = (ViewPager) ((FrameLayout) card.getChildAt(1)).getChildAt(0);
        // ViewPager clamps setCurrentItem to the last page, so turning to item 1 sticks only if
        // the in card was added as a second page.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    /** The round ranking opened with the phone held in landscape shows the hole-name and par rows above the board. */
    @Test
    @Config(qualifiers = "land")
    public void roundRankingOpenedInLandscape() {
        LiveMatchScore match = LiveMatchScore.getTestLiveMatchScore();
        match.matchId = "701";
        match.currentRound = 1;
        match.roundSize = 4;
        match.rankSexyType = 1;
        match.beginDate = "2026-01-01";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveMatchRankA.class)
                .putExtra(LiveMatchScore.class.getSimpleName(), match);
        // visible() attaches the window so layout runs, and the 400 ms idle lets delayed posts
        // build the rows before the count is read.
        LiveMatchRankA rank = Robolectric.buildActivity(LiveMatchRankA.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, ((ViewGroup) rank.findViewById(R.id.picturetable_layout_landscape)).getChildCount());
    }
}
