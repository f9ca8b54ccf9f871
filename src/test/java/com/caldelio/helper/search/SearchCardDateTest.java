package com.caldelio.helper.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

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

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Data tab -> scorecards -> search -> the start date picked on the wheels: the list keeps the rounds from that date on. */
    @Test
    public void roundsAreSearchedFromTheDatePickedOnTheWheels() {
        ApiServer server = TestBackend.start();
        server.table("scorecards").clear();
        for (String[] r : new String[][]{{"d1", "20251110"}, {"d2", "20261201"}}) {
            server.table("scorecards").add(JsonParser.parseString("{\"UserId\":\"17\",\"Match\":{\"Id\":\"" + r[0] + "\",\"PlayerId\":\"17\",\"Date\":\""
                    + r[1] + "\",\"CourseId\":\"101\",\"CourseName\":\"Lakeside\"},\"ScorecardList\":[]}").getAsJsonObject());
        }
        HomeTabActivity home = HomeStart.home("17");
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_data);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.cl_card).performClick();
        CareerCardA cards = OlderHome.follow(home, CareerCardA.class);
        CareerMSCardMainF list = cards.cardFragment;
        waitFor(() -> list.adapter != null && list.adapter.getCount() == 2);

        cards.findViewById(R.id.title_user_iv).performClick();
        SearchCardActivity search = OlderHome.follow(cards, SearchCardActivity.class);
        search.findViewById(R.id.tv_start_date).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelViewSP) wheels.findViewById(R.id.year_wheel)).setCurrentItem(1);
        wheels.findViewById(R.id.btn_ok).performClick();
        search.findViewById(R.id.btn_query).performClick();
        assertEquals(1, list.adapter.getCount());
        assertEquals("d2", ((MatchScoreInfo) list.adapter.getItem(0)).Id);
    }
}
