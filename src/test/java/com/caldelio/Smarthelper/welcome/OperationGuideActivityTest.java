/*
 * Drives GroupRoundTest's group round onto the fairway screen, then searches the application's
 * queue of started activities for the operation guide's intent. It builds the guide from that
 * intent and checks Skip, the Done label that appears only on the last page, and the flag Done
 * stores. The steps share the Robolectric application: its "login" preferences, its
 * started-activity queue and the main looper, which is idled so posted work runs before each
 * check.
 */
package com.caldelio.Smarthelper.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.playball.GroupRoundTest;
import com.caldelio.helper.config.ActivityStack;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class OperationGuideActivityTest {

    /** The first group round on the fairway screen opens the operation guide (Skip, or Done on its last page); closing it marks it seen. */
    @Test
    public void theFirstGroupRoundShowsTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken before the round starts so the flag written by Done can be read from the same
        // preferences file at the end.
        SharedPreferences login = app.getSharedPreferences("login", Context.MODE_PRIVATE);
        // the group round of GroupRoundTest, on a server that holds no earlier copy of its match
        TestBackend.start().table("groupMatches").removeIf(m -> "7801".equals(m.get("MatchId").getAsString()));
        // Another test's steps serve as the driver, so the round starts here exactly as that test
        // sets it up.
        new GroupRoundTest().groupRoundStartsOnTheFairwayScreen();
        // Focus is given by hand to whatever activity is on top, then the looper runs one second
        // of posted work, so anything started on focus is queued before the search.
        ActivityStack.getInstance().getTopActivity().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent guide;
        // Earlier starts from the round are skipped. The loop stops on the guide's intent, or on
        // null once the queue is empty.
        do {
            guide = shadowOf(app).getNextStartedActivity();
        } while (guide != null && !OperationGuideActivity.class.getName().equals(guide.getComponent().getClassName()));
        assertEquals(OperationGuideActivity.class.getName(), guide.getComponent().getClassName());

        // Built from the captured intent so the guide sees the extras the fairway screen put in
        // it.
        OperationGuideActivity screen = Robolectric.buildActivity(OperationGuideActivity.class, guide).setup().get();
        assertEquals("Skip", ((TextView) screen.findViewById(R.id.op_guide_skip)).getText().toString());
        TextView done = screen.findViewById(R.id.op_guide_done);
        // Done stays hidden on the first page, where only Skip is offered.
        assertEquals(View.INVISIBLE, done.getVisibility());
        ViewPager pages = screen.findViewById(R.id.op_guide_viewpager);
        // The adapter's last index is count minus one; with 4 pages the pager moves to item 3.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals("Done", done.getText().toString());
        done.performClick();
        // The flag is checked right after the click, before any idling, so it must already be
        // written by the click.
        assertTrue(login.getBoolean("op_guide_group_shown_v1", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen counts as finishing only after the looper has run the work posted by the
        // click.
        assertTrue(screen.isFinishing());
    }
}
