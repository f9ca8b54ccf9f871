/*
 * Covers the news screens: the news tab's banner and list, opening and sharing an article, tapping
 * the banner row, and the strategy tab's guide page and its shared article. Each test starts the
 * test backend and stores a player before building the news host. It then reaches into the
 * fragments' fields to click rows, read loaded URLs and take started intents. Asynchronous loads
 * are awaited with a local waitFor that steps the main looper.
 */
package com.caldelio.Smarthelper.voo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.home.HomeNewsF;
import com.caldelio.helper.home.main.VooNewsA;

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
public class VooNewsTest {

    /**
     * Polls for up to ten seconds of wall-clock time, idling the main looper 50 ms of its clock
     * each pass so posted work runs. It returns quietly on timeout and leaves the failure to the
     * next assertion.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The player is saved before setup, so it is already stored when the activity's creation runs.
     */
    private static VooNewsA openNews() {
        Player player = new Player();
        player.Id = "reader-61";
        PlayerStore.save(RuntimeEnvironment.getApplication(), player);
        return Robolectric.buildActivity(VooNewsA.class).setup().get();
    }

    /** The news tab shows the banner and the list; a tapped article loads its page (the read is counted) and shares its link. */
    @Test
    public void readAndShareAnArticleFromTheNewsList() {
        ApiServer server = TestBackend.start();
        VooNewsA host = openNews();
        // Fragment 0 of the host's pager is the news tab.
        VooMNewsF news = (VooMNewsF) host.newsFragment.fragments.get(0);
        waitFor(() -> news.adapter != null);
        assertEquals("Lakeside Open: day two", news.topNewsList.get(0).getTitle());
        assertEquals(3, news.adapter.getCount());

        ListView list = news.newsListView.getRefreshableView();
        // A null view is enough for this click. The position equal to the header count is the
        // first article, which the backend serves with docid 3.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(3L, open.getLongExtra("docid", -1));

        VooMNewsContentA article = Robolectric.buildActivity(VooMNewsContentA.class, open).setup().get();
        waitFor(() -> article.url != null);
        assertEquals("https://news.example/3.html", shadowOf(article.webView).getLastLoadedUrl());
        // Opening the article raised the stored view count of document 3 to 1.
        assertEquals("1", server.first("news", "doc_id", "3").get("views").getAsString());

        article.shareButton.performClick();
        // Sharing goes through a chooser, so the actual send intent is the EXTRA_INTENT wrapped
        // inside it.
        Intent send = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end is checked, since the link is appended after whatever text comes before it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://news.example/3.html"));
    }

    /** The banner's row above the articles tapped: no article opens and nothing fails. */
    @Test
    public void tappedBannerRowOpensNoArticle() {
        TestBackend.start();
        VooNewsA host = openNews();
        VooMNewsF news = (VooMNewsF) host.newsFragment.fragments.get(0);
        waitFor(() -> news.adapter != null);
        ListView list = news.newsListView.getRefreshableView();
        // One position before the header count is the last header, the banner's row.
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    /** The strategy tab loads the guide page; a link in it opens the article, whose share carries what the page handed over. */
    @Test
    public void openAndShareAStrategyArticle() {
        TestBackend.start();
        VooNewsA host = openNews();
        HomeNewsF home = host.newsFragment;
        // Item 2 of the pager is the strategy tab.
        home.viewPager.setCurrentItem(2);
        VooMStrategyF strategy = (VooMStrategyF) home.fragments.get(2);
        waitFor(() -> shadowOf(strategy.webView).getLastLoadedUrl() != null);
        assertEquals("https://static.newsportal.example/news/map/top.html", shadowOf(strategy.webView).getLastLoadedUrl());

        // Calling the client's override with a web-scheme link simulates a tap inside the page.
        // The host rewrites it to https, appends DEVICE=Android, and passes it on as the news
        // extra.
        shadowOf(strategy.webView).getWebViewClient().shouldOverrideUrlLoading(strategy.webView, "web://static.newsportal.example/news/12.html");
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("https://static.newsportal.example/news/12.html?DEVICE=Android", open.getStringExtra("news"));

        VooStrategyContentA article = Robolectric.buildActivity(VooStrategyContentA.class, open).setup().get();
        // The article id is taken from the page name in the passed link.
        assertEquals("12", article.newsId);
        assertEquals(open.getStringExtra("news"), shadowOf(article.webView).getLastLoadedUrl());
        // JsShareBridge is an inner class, so it is created on the article. shareMess hands over
        // the title, text and link that the share button then uses.
        article.new JsShareBridge().shareMess("Reading greens", "Slope and grain", "https://static.newsportal.example/news/12.html");
        article.findViewById(com.caldelio.Smarthelper.R.id.title_user_iv).performClick();
        Intent send = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the passed text and link joined by a newline, and the title is left
        // out.
        assertEquals("Slope and grain\nhttps://static.newsportal.example/news/12.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
