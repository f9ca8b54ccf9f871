/*
 * Runs the feed's requests end to end against a local test backend under Robolectric. Request
 * callbacks arrive on the main looper, so waitFor idles it until a condition holds, and load
 * drives a BlogRemoteFetcher the way the presenter does, collecting the data array of each
 * callback. The single test posts as one user, pages the feed as another, adds a comment, then
 * reads the author's own tab and messages.
 */
package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.caldelio.Smarthelper.voochat.weibo.ResultNewMsg;
import com.caldelio.Smarthelper.voochat.weibo.beans.ResultNext20Blogs;
import com.caldelio.Smarthelper.voochat.weibo.beans.ResultTop20Blogs;
import com.caldelio.Smarthelper.voochat.weibo.post.BbsReleaseSpeechBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.post.picker.BbsReleaseTask;
import app.sns.api.CommentDoc;
import server.TestBackend;

/** The feed's requests as its presenter drives them: publish, first page, next page, "mine" tab, new messages. */
@RunWith(RobolectricTestRunner.class)
public class BlogFeedRequestsTest {

    /**
     * Advances the paused main looper in 50 ms steps until the condition holds or ten real seconds
     * pass; a timeout returns quietly, and the assertions that follow fail instead.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * command[0] is 0 for a first page and 1 for a next page, and the result object sits at index
     * 1 of each collected array.
     */
    private static List<Object[]> load(Context ctx, String userId, Object... command) {
        List<Object[]> results = new ArrayList<>();
        BlogRemoteFetcher fetcher = new BlogRemoteFetcher();
        fetcher.setCallback((type, data) -> results.add(data));
        // The user id is given before process, which then requests the page as that user.
        fetcher.handleArgs(ctx, new Object[]{userId});
        fetcher.process(ctx, command);
        // the first page is followed by the new-message check
        int expected = (int) command[0] == 0 ? 2 : 1;
        waitFor(() -> results.size() >= expected);
        return results;
    }

    @Test
    public void publishedPostReachesTheFeedAndItsAuthorsMessages() {
        TestBackend.start();
        Context ctx = RuntimeEnvironment.getApplication();
        Object[] posted = new Object[1];
        new BbsReleaseTask().getMessage(ctx, r -> posted[0] = r,
                "First round", "aGVsbG8=", "aGk=", "", "", "", "", "", "", "", "", "", "", "p1");
        waitFor(() -> posted[0] != null);
        String docId = ((BbsReleaseSpeechBean) posted[0]).DocId;
        // A non-empty Img1sUrl shows the attached image came back with an address.
        assertTrue(((BbsReleaseSpeechBean) posted[0]).Img1sUrl.length() > 0);

        List<Object[]> all = load(ctx, "p2", 0, 0);
        ResultTop20Blogs top = (ResultTop20Blogs) all.get(0)[1];
        assertEquals(docId, top.DocList.get(0).DocId);
        assertEquals("First round", top.DocList.get(0).Content);
        ResultNext20Blogs next = (ResultNext20Blogs) load(ctx, "p2", 1, docId, 0).get(0)[1];
        // A page requested after the new post must not repeat it.
        assertTrue(next.DocList.stream().noneMatch(b -> b.DocId.equals(docId)));
        ResultTop20Blogs mine = (ResultTop20Blogs) load(ctx, "p2", 0, 1).get(0)[1];
        // A second command value of 1 asks for the user's own posts, and p2 has posted none.
        assertTrue(mine.DocList.isEmpty());

        Object[] commented = new Object[1];
        new CommentDoc().getMessage(ctx, r -> commented[0] = r, docId, "Nice card", "p2");
        waitFor(() -> commented[0] != null);
        List<Object[]> author = load(ctx, "p1", 0, 1);
        // The author's own tab counts the one comment, and the new-message check that follows the
        // first page carries that comment.
        assertEquals("1", ((ResultTop20Blogs) author.get(0)[1]).DocList.get(0).Comments);
        ResultNewMsg msgs = (ResultNewMsg) author.get(1)[1];
        assertEquals(docId, msgs.MsgList.get(0).DocId);
        assertEquals("Nice card", msgs.MsgList.get(0).Content);
    }
}
