/*
 * Checks the news article screen and the favourites list against the test backend. A saved player
 * is the signed-in user, the article is opened by its doc id, and the test then votes and keeps
 * it, checks the backend rows, and removes the favourite again from the favourites screen.
 */
package com.caldelio.helper.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.helper.R;
import com.caldelio.helper.module.news.me.NewsFavA;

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
public class NewsContentATest {

    /**
     * Polls for up to ten seconds, idling the main looper in 50 ms steps; a timeout is left to the
     * next assertion to report.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** An article: its page loads, an up vote and a favourite reach the server; my favourites list it and remove it. */
    @Test
    public void readVoteAndKeepAnArticle() {
        ApiServer server = TestBackend.start();
        Player player = new Player();
        player.Id = "news-1";
        // Only an Id is set, which is the value the backend rows below are keyed by.
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);

        // The doc id "2" picks the article; the page url is expected to be built from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentA.class).putExtra("docid", "2");
        NewsContentA article = Robolectric.buildActivity(NewsContentA.class, intent).setup().get();
        waitFor(() -> article.url != null);
        assertEquals("https://news.example/2.html", article.url);

        article.findViewById(R.id.thumbUpButton).performClick();
        article.findViewById(R.id.commentButton).performClick();
        // Both requests run asynchronously, so the wait holds until the favourites row and the
        // remarks row exist for this user.
        waitFor(() -> !server.find("newsFavorites", "UserId", "news-1").isEmpty() && !server.find("newsRemarks", "UserId", "news-1").isEmpty());
        // The remark stored for the up vote is the string "0".
        assertEquals("0", server.first("newsRemarks", "UserId", "news-1").get("Remark").getAsString());
        assertEquals(1, server.find("newsFavorites", "UserId", "news-1").size());

        NewsFavA favourites = Robolectric.buildActivity(NewsFavA.class).setup().get();
        // The list starts out null and is filled once the backend has answered, so both states are
        // checked.
        waitFor(() -> favourites.favList != null && !favourites.favList.isEmpty());
        assertEquals(1, favourites.adapter.getItemCount());
        // Deletes by doc id "2" at list position 0, which is the only entry.
        favourites.deleteFav("2", 0);
        waitFor(() -> favourites.favList.isEmpty());
        // The removal reaches the backend as well as the local list.
        assertTrue(server.find("newsFavorites", "UserId", "news-1").isEmpty());
    }
}
