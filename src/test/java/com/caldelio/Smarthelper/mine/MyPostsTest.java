/*
 * Robolectric test that seeds two posts by one publisher into the test backend and saves that
 * publisher as the signed-in player. It opens the my-posts screen and checks that tapping the
 * first post row starts the post-detail screen for the newer post. The list fills asynchronously,
 * so the test advances the main looper until the adapter holds the header row plus both posts.
 */
package com.caldelio.Smarthelper.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.voochat.weibo.detail.BBSContentA;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

    /** My posts lists what I published, newest first; tapping one opens that post. */
    @Test
    public void openMyNewestPost() {
        ApiServer server = TestBackend.start();
        for (String id : new String[]{"901", "902"}) {
            JsonObject doc = new JsonObject();
            doc.addProperty("DocId", id);
            doc.addProperty("PublisherId", "5808");
            doc.addProperty("Content", "round " + id);
            // The id's third character becomes the day digit of the publish time, so 902 is
            // published a day after 901 and must sort first.
            doc.addProperty("PublishTime", "2026-12-0" + id.charAt(2) + " 10:00:00");
            server.table("docs").add(doc);
        }
        // The player's Id equals the posts' PublisherId, which is what makes both seeded posts
        // belong to the signed-in account.
        Player player = new Player();
        player.Id = "5808";
        player.Mobile = "13900005808";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        MineMPublishA posts = Robolectric.buildActivity(MineMPublishA.class).setup().get();
        ListView list = ((PullToRefreshListView) posts.findViewById(R.id.plv)).getRefreshableView();
        long end = System.currentTimeMillis() + 10000;
        // Advances main-looper time in 50 ms steps, with a 10 s wall-clock cap; when the cap is
        // reached the loop just ends and the assertion below decides.
        while ((list.getAdapter() == null || list.getAdapter().getCount() < 3) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // row 0 is the list's loading header
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the first post under the header row; with newest first that is 902, which
        // the docid extra then confirms.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(posts).getNextStartedActivity();
        assertEquals(BBSContentA.class.getName(), open.getComponent().getClassName());
        assertEquals("902", open.getStringExtra("docid"));
    }
}
