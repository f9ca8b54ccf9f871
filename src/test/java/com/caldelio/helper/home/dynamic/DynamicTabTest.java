/*
 * Opens the home, switches to the Dynamic tab and checks its two child pages. The message list is
 * filled from the backend; the first article in the news list opens the article screen with the id
 * from the cached main page. child searches the child fragments of every top-level fragment, so
 * the pages are found inside whichever tab fragment hosts them. waitFor polls the main looper for
 * up to 10 seconds.
 */
package com.caldelio.helper.home.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.dynamic.message.DynamicMessageFragment;
import com.caldelio.helper.home.dynamic.news.DynamicNewsFragment;
import com.caldelio.helper.module.news.NewsContentA;
import com.caldelio.helper.view.PullToRefreshRecyclerView;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.PlayerStore;
import server.ApiServer;
import server.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class DynamicTabTest {

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first child fragment of the given type, or null while none has been added, which
     * lets it serve as a wait condition.
     */
    private static <T extends Fragment> T child(HomeTabActivity home, Class<T> type) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) return type.cast(f);
            }
        }
        return null;
    }

    /** The Dynamic tab on first use: the news of the main page, an article opens; the system messages from the server. */
    @Test
    public void dynamicTabShowsNewsAndMessages() {
        ApiServer server = TestBackend.start();
        JsonObject u = new JsonObject();
        u.addProperty("Id", "dyn-1");
        server.table("users").add(u);
        Player me = new Player();
        me.Id = "dyn-1";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);

        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        home.findViewById(R.id.navigation_dynamic).performClick();
        // The tab's child pages appear only after the tap has been processed, so the message page
        // is awaited before its view is read.
        waitFor(() -> child(home, DynamicMessageFragment.class) != null);
        RecyclerView messages = ((PullToRefreshRecyclerView) child(home, DynamicMessageFragment.class).getView()
                .findViewById(R.id.pullToFresh)).getRefreshableView();
        // Two messages are expected from the backend for this newly added user.
        waitFor(() -> messages.getAdapter().getItemCount() == 2);

        RecyclerView news = child(home, DynamicNewsFragment.class).getView().findViewById(R.id.rv_list);
        waitFor(() -> news.getAdapter().getItemCount() > 0);
        news.measure(0, 0);
        // The list is laid out so that the holder at position 0 exists and can be tapped.
        news.layout(0, 0, 1000, 2000);
        news.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsContentA.class.getName(), next.getComponent().getClassName());
        // The home cached the main page under the class's simple name plus the player id. The
        // docid extra must match the first news item in that entry.
        ResultLoadMainPage page = (ResultLoadMainPage) VooCache.get(RuntimeEnvironment.getApplication())
                .getAsObject(ResultLoadMainPage.class.getSimpleName() + "dyn-1");
        assertEquals(page.InfoList.get(0).DocId, next.getStringExtra("docid"));
    }
}
