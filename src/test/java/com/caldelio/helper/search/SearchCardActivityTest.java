/*
 * Checks the course search screen inside Robolectric. A static card list is planted and the
 * activity is built with a start date in its intent. A course is then chosen from the pop-up list,
 * and this test instance catches the query button's EventBus post through its subscriber method.
 * The test is subscribed only around the query tap, so the captured list holds just the result of
 * that tap.
 */
package com.caldelio.helper.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.Smarthelper.config.SmartHelperApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import app.score.MatchScoreGroup;

@RunWith(RobolectricTestRunner.class)
public class SearchCardActivityTest {

    /**
     * Filled by onGroup. EventBus delivers on the posting thread by default, so the list is
     * complete as soon as performClick returns.
     */
    private final List<MatchScoreGroup> posted = new ArrayList<>();

    @Subscribe
    public void onGroup(MatchScoreGroup group) {
        posted.add(group);
    }

    /**
     * Builds a bare card with course name, year and a month-day date string that has no year in
     * it; every other field keeps its default.
     */
    private static MatchScoreInfo card(String name, String year, String date) {
        MatchScoreInfo info = new MatchScoreInfo();
        info.Name = name;
        info.year = year;
        info.Date = date;
        return info;
    }

    /** Picking a course in the date range posts that course's cards, each with the count of its year. */
    @Test
    public void cardsOfThePickedCourseInTheRangeArePosted() {
        List<MatchScoreInfo> cards = new ArrayList<>();
        cards.add(card("Lakeside", "2025", "3月5日"));
        cards.add(card("Lakeside", "2025", "11月20日"));
        cards.add(card("Hill View", "2025", "6月1日"));
        // This card shares the course but lies before the 1 January 2025 start given in the intent
        // below, so the expected result is two Lakeside cards, not three.
        cards.add(card("Lakeside", "2024", "12月31日"));
        SmartHelperApplication.matchScoreInfos = cards;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCardActivity.class)
                .putExtra("year", "2025").putExtra("month", "1").putExtra("day", "1");
        SearchCardActivity activity = Robolectric.buildActivity(SearchCardActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_select_course).performClick();
        RecyclerView courses = activity.findViewById(R.id.course_listview);
        assertEquals(2, courses.getAdapter().getItemCount());
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls getChildAt would return null. A height spec of 0 means UNSPECIFIED with no
        // size.
        courses.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        courses.layout(0, 0, 1000, 2000);
        // The second row is the one the test expects to hold Lakeside, as the next assertion
        // checks.
        courses.getChildAt(1).performClick();
        assertEquals("Lakeside", ((TextView) activity.findViewById(R.id.tv_select_course)).getText().toString());

        EventBus.getDefault().register(this);
        try {
            activity.findViewById(R.id.btn_query).performClick();
        } finally {
            // Unregistering in finally keeps this instance off the shared default bus even when
            // the click throws.
            EventBus.getDefault().unregister(this);
        }
        assertTrue(activity.isFinishing());
        assertEquals(1, posted.size());
        assertEquals("Lakeside", posted.get(0).getTitle());
        List<MatchScoreInfo> found = posted.get(0).getMatchScoreInfos();
        assertEquals(2, found.size());
        assertEquals("2", found.get(0).count);
    }
}
