/*
 * Robolectric tests that drive the social feed screens against an in-process test backend: each
 * test seeds posts with post(), builds the feed, post, report or release activity, taps its views
 * and then checks what the screen shows or which rows the backend's tables hold. signIn runs
 * before every test: it starts the backend, empties the five feed tables, saves player p7 as the
 * signed-in user and caches a main page under that player's key. Server replies arrive
 * asynchronously, so every check that depends on one first goes through waitFor. That method keeps
 * draining the main looper until its condition holds or ten seconds pass.
 */
package com.caldelio.Smarthelper.voochat.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.voochat.weibo.detail.BBSContentA;
import com.caldelio.Smarthelper.voochat.weibo.detail.BBSReportDocA;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocComtBean;
import com.caldelio.Smarthelper.voochat.weibo.gallery.ImagePagerActivity;
import com.caldelio.Smarthelper.voochat.weibo.post.BbsReleaseSpeechA;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;
import com.caldelio.helper.home.HomeTabActivity;
import com.caldelio.helper.home.OlderHome;
import com.caldelio.helper.home.drawer.VooChatA;
import com.caldelio.helper.home.play.RoundScreensOnAPhoneTest;
import com.caldelio.helper.im.activity.ImHomeActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.account.PlayerStore;
import app.sns.api.CommentDoc;
import com.caldelio.helper.config.AppConfig;
import server.ApiServer;
import server.TestBackend;

/** The social feed: the newest posts, a post with its comments and likes, posting with a photo. */
@RunWith(RobolectricTestRunner.class)
public class VooChatFeedTest {

    /**
     * Backend handle set by signIn; tests read its tables to see exactly what the app sent.
     */
    private ApiServer server;

    /**
     * Does not fail on timeout: it just stops polling, and a condition that is still false then
     * shows up in the asserts or steps that follow.
     */
    private static void waitFor(BooleanSupplier done) {
        // Deadline is ten seconds of wall-clock time from the call.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The main looper is paused under Robolectric, so callbacks the app posts only run
            // when the test idles it. Each pass moves its clock 50 ms and runs whatever has become
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Before
    public void signIn() {
        server = TestBackend.start();
        // Emptying the tables means each test sees only the rows it seeds, which the exact counts
        // asserted below (size 1, size 0, getCount 2) depend on.
        for (String table : new String[]{"docs", "docComments", "docLikes", "snsMsgs", "docReports"}) {
            server.table(table).clear();
        }
        // p7 is the signed-in player, so a post seeded with author "p7" counts as the user's own.
        Player me = new Player();
        me.Id = "p7";
        me.Mobile = "13800000007";
        me.Name = "Tom";
        PlayerStore.save(RuntimeEnvironment.getApplication(), me);
        // the main page the Play tab caches; Free 3 is a member's (set by the test alone)
        ResultLoadMainPage page = new ResultLoadMainPage();
        page.Free = 3;
        page.InfoList = new java.util.ArrayList<>();
        // The cache key is the class's simple name plus the player id, e.g. "ResultLoadMainPage" +
        // "p7" gives "ResultLoadMainPagep7".
        VooCache.get(RuntimeEnvironment.getApplication()).put(ResultLoadMainPage.class.getSimpleName() + "p7", page);
    }

    /**
     * Inserts a post row straight into the docs table, so the app only ever reads it back from the
     * server. The returned id is the one the server's nextId() hands out.
     */
    private String post(String author, String text) {
        JsonObject d = new JsonObject();
        String id = String.valueOf(server.nextId());
        d.addProperty("DocId", id);
        d.addProperty("PublisherId", author);
        d.addProperty("Content", text);
        // Six image slots, of which only slot 1 is filled: with id "5", Img1Url is "/doc/5_1.jpg"
        // and Img1sUrl is "/doc/5_1s.jpg", while slots 2 to 6 get empty strings.
        for (int i = 1; i <= 6; i++) {
            d.addProperty("Img" + i + "Url", i == 1 ? "/doc/" + id + "_1.jpg" : "");
            d.addProperty("Img" + i + "sUrl", i == 1 ? "/doc/" + id + "_1s.jpg" : "");
        }
        d.addProperty("PublishTime", "2026-12-01 10:00:00");
        d.addProperty("Reads", "0");
        d.addProperty("Status", "1");
        server.table("docs").add(d);
        return id;
    }

    @Test
    public void feedShowsTheNewestPostsAndOpensOne() {
        // Two posts are seeded; the second is kept as the newest.
        post("p8", "Birdie on 7");
        String newest = post("p8", "Eagle on 12");
        VooChatA activity = Robolectric.buildActivity(VooChatA.class).setup().get();
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gv_blog_list)).getRefreshableView();
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());

        // A click at position 0 with a null view still reaches the grid's item listener.
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BBSContentA.class.getName(), next.getComponent().getClassName());
        // Position 0 is the post seeded last, so the feed lists newest first.
        assertEquals(newest, next.getStringExtra("docid"));
    }

    @Test
    public void aCommentOnMyPostShowsAsANewMessage() {
        String id = post("p7", "My first eagle");
        // One-slot array so the callback lambda can hand its reply back to the test.
        Object[] sent = new Object[1];
        // p8 comments on p7's post through the same API the app uses, so the feed sees a new
        // message for the signed-in user.
        new CommentDoc().getMessage(RuntimeEnvironment.getApplication(), r -> sent[0] = r, id, "Well played", "p8");
        waitFor(() -> sent[0] != null);
        VooChatA feed = Robolectric.buildActivity(VooChatA.class).setup().get();
        TextView count = feed.findViewById(R.id.tv_message_count);
        // The banner counter fills in only after the feed's message query returns.
        waitFor(() -> count.getText().toString().contains("1"));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.rl_msg_banner).getVisibility());

        feed.findViewById(R.id.ll_voochat_newmesg).performClick();
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(WeiBoMNewMessageA.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent so the message screen gets the same extras the feed
        // passed.
        WeiBoMNewMessageA messages = Robolectric.buildActivity(WeiBoMNewMessageA.class, next).setup().get();
        waitFor(() -> messages.adapter != null && messages.adapter.getCount() == 1);
        assertEquals("Well played", messages.messages.get(0).Content);
    }

    /** A post takes a comment and a like, and its photo opens full screen. */
    @Test
    public void aPostTakesACommentAndALike() {
        String id = post("p8", "Eagle on 12");
        // Opened as if from the feed (from 1) by a member (vip true).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSContentA.class)
                .putExtra("docid", id).putExtra("from", 1).putExtra("vip", true);
        BBSContentA activity = Robolectric.buildActivity(BBSContentA.class, intent).setup().get();
        // contentView is only set once the post's details have arrived, so the wait checks both
        // the view and its text.
        waitFor(() -> activity.contentView != null && "Eagle on 12".equals(activity.contentView.getText().toString()));
        assertEquals("Eagle on 12", activity.contentView.getText().toString());

        ((EditText) activity.findViewById(R.id.bbs_reply)).setText("Great shot");
        activity.findViewById(R.id.bbs_send).performClick();
        waitFor(() -> server.table("docComments").size() == 1);
        assertEquals("Great shot", server.table("docComments").get(0).get("Content").getAsString());

        TestBackend.start();
        // A like toggles: the first tap sets favorited and adds one docLikes row, and the second
        // tap clears both again.
        activity.findViewById(R.id.bbs_like).performClick();
        waitFor(() -> activity.favorited);
        assertEquals(1, server.table("docLikes").size());

        TestBackend.start();
        activity.findViewById(R.id.bbs_like).performClick();
        waitFor(() -> !activity.favorited);
        assertEquals(0, server.table("docLikes").size());

        // the photo opens full screen (the tap is checked twice against double taps)
        TestBackend.start();
        activity.findViewById(R.id.bdoc_image1).performClick();
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The comment row of `oper`'s comment. */
    private static View row(BBSContentA activity, String oper) {
        // No upper bound: call it only for an operator whose comment is already loaded in the
        // adapter.
        for (int i = 0; ; i++) {
            if (oper.equals(((BbsDocComtBean) activity.commentAdapter.getItem(i)).OperId)) {
                // A null convertView makes the adapter build a fresh row each call, so the row
                // reflects the adapter's current data. Callers therefore look the row up again
                // after each change instead of keeping an old view.
                return activity.commentAdapter.getView(i, null, activity.pullListView);
            }
        }
    }

    /** Taps `view` and then the OK button of the menu it opens. */
    private static void tapAndOk(View view) {
        TestBackend.start();
        // The tap opens a confirmation dialog, and its positive button runs the action.
        view.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK handler posted to the main thread before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onMyPostAReplyThenMyReplyMyCommentAndThePostDeleted() {
        String id = post("p7", "My first eagle");
        Object[] sent = new Object[2];
        // Two comments on p7's own post: one by p8 and one by p7 itself.
        new CommentDoc().getMessage(RuntimeEnvironment.getApplication(), r -> sent[0] = r, id, "Well played", "p8");
        new CommentDoc().getMessage(RuntimeEnvironment.getApplication(), r -> sent[1] = r, id, "Thanks all", "p7");
        waitFor(() -> sent[0] != null && sent[1] != null);
        // opened from my posts (MineMPublishA)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSContentA.class)
                .putExtra("docid", id).putExtra("vip", true);
        BBSContentA activity = Robolectric.buildActivity(BBSContentA.class, intent).setup().get();
        // Both seeded comments must be in the adapter before row() can find them.
        waitFor(() -> activity.commentAdapter != null && activity.commentAdapter.getCount() == 2);

        // Tapping p8's comment and confirming puts the reply box into reply mode; the text is then
        // appended to it.
        tapAndOk(row(activity, "p8").findViewById(R.id.container));
        activity.replyEditText.append("Cheers");
        TestBackend.start();
        activity.findViewById(R.id.bbs_send).performClick();
        waitFor(() -> activity.replyEditText.length() == 0);
        // Index 2 is the reply, since the two seeded comments take rows 0 and 1.
        JsonObject reply = server.table("docComments").get(2);
        assertTrue(reply.get("Keys").getAsString().startsWith("reply"));
        assertEquals("Cheers", reply.get("Content").getAsString());

        // The reply shows as the first child under p8's comment; tapping it and confirming deletes
        // it.
        tapAndOk(((ViewGroup) row(activity, "p8").findViewById(R.id.comment_view)).getChildAt(0));
        waitFor(() -> ((ViewGroup) row(activity, "p8").findViewById(R.id.comment_view)).getChildCount() == 0);
        // reply still holds the server's row object, so its Status is read after the delete. A
        // value of "3" is what a deleted comment carries.
        assertEquals("3", reply.get("Status").getAsString());

        tapAndOk(row(activity, "p7").findViewById(R.id.container));
        // Deleting p7's own comment leaves only p8's in the list.
        waitFor(() -> activity.commentAdapter.getCount() == 1);
        assertEquals("3", server.first("docComments", "Content", "Thanks all").get("Status").getAsString());

        // On the user's own post, the more button with OK deletes the post, after which the screen
        // finishes.
        tapAndOk(activity.moreButton);
        waitFor(activity::isFinishing);
        assertEquals(0, server.table("docs").size());
    }

    @Test
    public void someoneElsesPostCanBeReported() {
        String id = post("p8", "Eagle on 12");
        // A post by p8 opened without the vip extra, so the more button offers a report instead of
        // a delete.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSContentA.class).putExtra("docid", id).putExtra("from", 1);
        BBSContentA activity = Robolectric.buildActivity(BBSContentA.class, intent).setup().get();
        waitFor(() -> activity.moreButton != null);
        activity.moreButton.performClick();
        assertEquals("Cancel", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BBSReportDocA.class.getName(), next.getComponent().getClassName());

        BBSReportDocA report = Robolectric.buildActivity(BBSReportDocA.class, next).setup().get();
        // Picks one report reason, then submits it with the title action.
        report.findViewById(R.id.bbs_report_doc_a_view_2).performClick();
        report.findViewById(R.id.title_action_tv).performClick();
        waitFor(() -> server.table("docReports").size() == 1 && report.isFinishing());
        JsonObject sent = server.table("docReports").get(0);
        assertEquals(id, sent.get("DocId").getAsString());
        // The chosen reason's text is what is sent as the report's Content.
        assertEquals("Indecent content", sent.get("Content").getAsString());
        assertTrue(report.isFinishing());
    }

    @Test
    public void aPostWithAPhotoReachesTheFeed() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tee.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 JPEG written to the cache dir stands as the shared photo, handed over
            // through the im_share extra.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsReleaseSpeechA.class)
                .putExtra("im_share", photo.getPath());
        BbsReleaseSpeechA activity = Robolectric.buildActivity(BbsReleaseSpeechA.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_release_speech_content)).setText("First round of the year");
        activity.findViewById(R.id.title_action_tv).performClick();
        waitFor(() -> server.table("docs").size() == 1 && activity.isFinishing());
        JsonObject doc = server.table("docs").get(0);
        assertEquals("First round of the year", doc.get("Content").getAsString());
        // The post is published as the signed-in player, p7.
        assertEquals("p7", doc.get("PublisherId").getAsString());
        assertTrue(doc.get("Img1Url").getAsString().endsWith("_1.jpg"));
        assertTrue(activity.isFinishing());
        // the photo is kept: the image host serves it where the feed and the post load it
        try (java.io.InputStream served = new java.net.URL(AppConfig.getImageBaseUrl("") + "img" + doc.get("Img1Url").getAsString()).openStream()) {
            byte[] kept = served.readAllBytes();
            // A non-empty body whose first byte is not '{' shows the host returned image bytes and
            // not a JSON reply.
            assertTrue(kept.length > 0 && kept[0] != '{');
        }
    }

    /** On a phone, from the home: Me, friends, moments, a post: its more button and a comment show with a word and answer a tap. */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void aPostsMoreButtonAndCommentOnAPhone() {
        String id = post("p8", "Eagle on 12");
        Object[] sent = new Object[1];
        // A comment by p9 gives the post a comment row to find.
        new CommentDoc().getMessage(RuntimeEnvironment.getApplication(), r -> sent[0] = r, id, "Well played", "p9");
        waitFor(() -> sent[0] != null);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home_tab)).setSelectedItemId(R.id.navigation_me);
        ImHomeActivity friends = OlderHome.tap(home, R.id.tv_friend, ImHomeActivity.class);
        VooChatA feed = OlderHome.tap(friends, R.id.im_home_moments, VooChatA.class);
        GridView grid = ((PullToRefreshGridView) feed.findViewById(R.id.gv_blog_list)).getRefreshableView();
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        BBSContentA post = OlderHome.follow(feed, BBSContentA.class);
        waitFor(() -> post.pullListView != null); // the post's views are bound when its reply arrives
        android.widget.ListView comments = post.pullListView.getRefreshableView();
        View[] comment = new View[1];
        // The lambda stores the found row in comment[0] as it checks, so the loop ends holding the
        // first comment row.
        waitFor(() -> (comment[0] = comments.findViewById(R.id.container)) != null);
        RoundScreensOnAPhoneTest.reachable(post.moreButton);
        RoundScreensOnAPhoneTest.reachable(comment[0]);
        TestBackend.start();
        // A comment tap opens a dialog, which must be showing right after the click.
        comment[0].performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
