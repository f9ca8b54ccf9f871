/*
 * Drives the scorecard search from the home screen. The search helper seeds the stub server with
 * one round per date for player 17 and walks the data tab into the scorecard list. It then waits
 * for the list to load and opens the search page. The list fragment is handed back through a
 * one-slot array, so a test can read the filtered list afterwards. The tests set the start date on
 * the wheel dialog and then check either the filtered rounds or the start-date label.
 */
package com.caldelio.helper.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.CareerMSCardMainF;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.common.components.WheelViewSP;
import com.caldelio.helper.home.HomeStart;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.main.career.CareerCardA;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SearchCardDateTest {

    /**
     * Polls the condition for up to 10 s of wall-clock time, moving the main looper's clock on 50
     * ms per pass so posted replies and delays run. On timeout it returns quietly, and the
     * assertions that follow fail instead.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Data tab -> scorecards (the rounds on the given yyyyMMdd dates) -> search: the search page, with the list it filters. */
    private static SearchCardActivity search(CareerMSCardMainF[] list, String... dates) {
        ApiServer server = TestBackend.start();
        server.table("scorecards").clear();
        // Ids are d1, d2 and so on in the order of the dates, which is how the first test names
        // the round it expects to remain.
        for (int i = 0; i < dates.length; i++) {
            server.table("scorecards").add(JsonParser.parseString("{\"UserId\":\"17\",\"Match\":{\"Id\":\"d" + (i + 1) + "\",\"PlayerId\":\"17\",\"Date\":\""
                    + dates[i] + "\",\"CourseId\":\"101\",\"CourseName\":\"Lakeside\"},\"ScorecardList\":[]}").getAsJsonObject());
        }
        HomeTabActivity home = HomeStart.home("17");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_data);
        // Runs the tab switch's posted work so the card entry view is in place before it is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.cl_card).performClick();
        CareerCardA cards = OlderHome.follow(home, CareerCardA.class);
        list[0] = cards.cardFragment;
        // Waits until every seeded round is in the adapter, so the search starts from the full
        // list and later counts compare against it.
        waitFor(() -> list[0].adapter != null && list[0].adapter.getCount() == dates.length);

        cards.findViewById(R.id.title_user_iv).performClick();
        return OlderHome.follow(cards, SearchCardActivity.class);
    }


    /** Data tab -> scorecards -> search -> the start date picked on the wheels: the list keeps the rounds from that date on. */
    @Test
    public void roundsAreSearchedFromTheDatePickedOnTheWheels() {
        CareerMSCardMainF[] list = new CareerMSCardMainF[1];
        SearchCardActivity search = search(list, "20251110", "20261201");
        search.findViewById(R.id.tv_start_date).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelViewSP) wheels.findViewById(R.id.year_wheel)).setCurrentItem(1);
        wheels.findViewById(R.id.btn_ok).performClick();
        search.findViewById(R.id.btn_query).performClick();
        assertEquals(1, list[0].adapter.getCount());
        assertEquals("d2", ((MatchScoreInfo) list[0].adapter.getItem(0)).Id);
    }

    /** From 31 January the month wheel is turned to February and the day wheel to its end: the start date is 28 February. */
    @Test
    public void theDayWheelFollowsTheMonthTurnedTo() {
        SearchCardActivity search = search(new CareerMSCardMainF[1], "20250131", "20261201");
        TextView start = search.findViewById(R.id.tv_start_date);
        // The start label opens on the date of the earliest seeded round, 31 January 2025.
        assertEquals("从 2025-01-31", start.getText().toString());
        start.performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        HomeStart.roll(wheels.findViewById(R.id.month_wheel), 1);
        // Forty steps go past the end of any month, so the day lands on February's last day, the
        // 28th in 2025, which is not a leap year.
        HomeStart.roll(wheels.findViewById(R.id.day_wheel), 40);
        wheels.findViewById(R.id.btn_ok).performClick();
        assertEquals("从 2025-02-28", start.getText().toString());
    }

    /** From 31 January the month wheel is turned to February, the day wheel to its end, then the year wheel on: 1 February of that year. */
    @Test
    public void theYearTurnedOnFebruaryKeepsFebruary() {
        SearchCardActivity search = search(new CareerMSCardMainF[1], "20250131", "20261201");
        TextView start = search.findViewById(R.id.tv_start_date);
        start.performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        HomeStart.roll(wheels.findViewById(R.id.month_wheel), 1);
        HomeStart.roll(wheels.findViewById(R.id.day_wheel), 40);
        // After the year moves on, the assertion expects the month to stay February and the day to
        // fall back to 1.
        HomeStart.roll(wheels.findViewById(R.id.year_wheel), 1);
        wheels.findViewById(R.id.btn_ok).performClick();
        assertEquals("从 2026-02-01", start.getText().toString());
    }
}
