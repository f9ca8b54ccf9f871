/*
 * Drives a post detail screen. It reads the post id and an optional reply path from the launching
 * Intent, then shows the post from a VooCache entry or fetches it, and loads its comments.
 * Comments arrive as a flat list, and buildCommentTree regroups them into top-level comments, each
 * holding its replies, inside the static CommentCache. CommentCache also maps reply ids to
 * commenter names. Posting, replying, deleting and liking each send a request through
 * ActionRegistry; the LoadingOverListener callback then updates CommentCache, the counters, the
 * views and the cached post. initFromIntent must run first, since it sets context, cache, docId
 * and defaultOper.
 */
package bbs.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.login.LoginMA;
import com.caldelio.Smarthelper.voochat.weibo.beans.BlogOperationListener;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocComtBean;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocDetailBean;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.ResultCmtCmt;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.ResultDocCmt;
import com.caldelio.common.utils.VooCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.callback2.LoadingOverListener;
import comparators.CommentCmtComparator;
import comparators.CommentComparator;
import org.greenrobot.eventbus.EventBus;
import events.BusEvent;
import app.callback.BlogFeedView;
import app.util.ActionRegistry;
import app.util.BeanDbHelper;

public class DocDetailPresenter
{
    /**
     * Receives the rebuilt comment list and the index to select, and shows the per-comment menus.
     */
    public DetailCommentView listView;

    /**
     * Post-level screen; initFromIntent takes its Context and casts it to the hosting Activity.
     */
    public DocDetailView view;

    public String docId;

    public Context context;

    public Activity activity;

    public BbsDocDetailBean doc;

    /**
     * Comment the user picked to answer. Its ReplyId and Keys are sent as the reply target, and
     * its ReplyId is used to look up who was answered.
     */
    public BbsDocComtBean selectedComment;

    /**
     * Seeded from the Intent extras "comment" and "like" (0 when absent) and kept in step with
     * successful posts and likes.
     */
    public int commentCount;

    public int likeCount;

    /**
     * Value of the "from" extra; only 1 makes agree and hand clicks notify BlogFeedView's
     * listener.
     */
    public int fromType;

    public String userId;

    /**
     * ReplyId parsed from the keys extra; buildCommentTree selects the top-level comment with this
     * id.
     */
    public String selectedReplyId;

    public Player player;

    public VooCache cache;

    /**
     * Index into the sorted CommentCache.comments handed to showComments. It keeps its last value
     * when no top-level comment matches selectedReplyId.
     */
    public int selectedIndex;

    /**
     * 当前回复所挂靠的顶级评论，回复成功后加入其{@link BbsDocComtBean#cmtCmtList}
     */
    public BbsDocComtBean currentReply;

    /**
     * Raw keys extra, a |-separated path; null when the Intent has none.
     */
    public String keys;

    /**
     * userId is copied from player.Id; setPlayer keeps the two in step when the player changes.
     */
    public DocDetailPresenter(DetailCommentView listView, DocDetailView view, Player player)
    {
        this.listView = listView;
        this.view = view;
        this.userId = player.Id;
        this.player = player;
    }

    public void setPlayer(Player player)
    {
        this.player = player;
        this.userId = player.Id;
    }

    /**
     * Needs context from initFromIntent. The report type travels as a string extra, so 2 becomes
     * "2".
     */
    public void startReportActivity(Class<?> cls, String repalyId, int reportType)
    {
        Intent intent = new Intent(context, cls);
        intent.putExtra("docid", docId);
        intent.putExtra("replyid", repalyId);
        intent.putExtra("playerid", userId);
        intent.putExtra("reporttype", Integer.toString(reportType));
        context.startActivity(intent);
    }

    public final BbsDocComtBean getCurrentReply()
    {
        return currentReply;
    }

    /**
     * pos indexes the top-level list in CommentCache, so when a reply is picked, its parent
     * becomes the current reply. This must run before postReply, which reads both selectedComment
     * and currentReply.
     */
    public void selectComment(BbsDocComtBean comt, int pos)
    {
        this.selectedComment = comt;
        setCurrentReply(CommentCache.comments.get(pos));
    }

    /**
     * 设置历史交互记录的挂置点
     */
    public final void setCurrentReply(BbsDocComtBean reply)
    {
        this.currentReply = reply;
    }

    /**
     * Reads all extras before loadDoc, because buildCommentTree needs defaultOper and
     * selectedReplyId.
     */
    public void initFromIntent()
    {
        context = view.getContext();
        cache = VooCache.get(context, "bcn");
        activity = (Activity) context;
        Intent myIntent = activity.getIntent();
        docId = myIntent.getStringExtra("docid");
        keys = myIntent.getStringExtra("keys");
        commentCount = myIntent.getIntExtra("comment", 0);
        likeCount = myIntent.getIntExtra("like", 0);
        fromType = myIntent.getIntExtra("from", 0);
        if (keys != null)
        {
            // The second-to-last |-segment holds a name:id pair. For keys "a|b:42|c", the segment
            // "b:42" gives selectedReplyId "42". A keys value with fewer than two segments, or
            // with no colon in that segment, throws.
            String[] kt = keys.split("\\|");
            String[] selectedReplyInfo = kt[kt.length - 2].split(":");
            selectedReplyId = selectedReplyInfo[1];
        }
        // Fallback name for comments whose Oper is blank.
        defaultOper = context.getResources().getString(R.string.unknown_oper);
        loadDoc();
    }

    public String defaultOper;

    /**
     * With a cached post, the post is shown at once and its comments are refreshed from the
     * network. Otherwise fetchDoc loads both, since onDocLoaded builds the tree from the
     * response's MsgList.
     */
    public final void loadDoc()
    {
        //每次切到详情的时候，都清除缓存
        clearCommentCache();
        // The cache key is docId followed by the simple class name, e.g. "42BbsDocDetailBean";
        // putDocCache and loadCachedComments build the same key.
        BbsDocDetailBean bbsDocDetailBean = (BbsDocDetailBean) cache.getAsObject((docId + BbsDocDetailBean.class.getSimpleName()));
        if (bbsDocDetailBean == null)
        {
            //请求网络
            fetchDoc();
        }
        else
        {
            //显示帖子
            showCachedDoc(bbsDocDetailBean);
            loadComments();
        }
    }

    /**
     * Fallback when the comment request fails: it rebuilds the tree from the cached post's
     * MsgList, or shows message 3 when there is none.
     */
    public final void loadCachedComments()
    {
        BbsDocDetailBean bbsDocDetailBean = (BbsDocDetailBean) cache.getAsObject((docId + BbsDocDetailBean.class.getSimpleName()));
        if (bbsDocDetailBean != null && !bbsDocDetailBean.MsgList.isEmpty())
        {
            showComments(bbsDocDetailBean.MsgList);
        }
        else
        {
            view.showMessage(3);
        }
    }

    public final void showDetailFailed()
    {
        view.showDetailFailed();
    }

    public final void putDocCache(BbsDocDetailBean _doc)
    {
        // A null post is ignored and the cached entry stays as it was.
        if (_doc != null)
        {
            cache.put(docId + BbsDocDetailBean.class.getSimpleName(), _doc);
        }
    }

    public final void notifyCommentList(List<BbsDocComtBean> comments)
    {
        listView.showComments(comments, this.selectedIndex);
    }

    public final void showComments(List<BbsDocComtBean> comments)
    {
        // Null or empty input leaves the list view unchanged, since notifyCommentList is never
        // reached.
        if (comments != null && !comments.isEmpty())
            buildCommentTree(comments);
    }

    /**
     * Works in two passes. The first splits entries into top-level comments and replies and
     * records every author name; the second attaches each reply to its top-level comment. The
     * shared CommentCache is cleared first, so each call replaces the previous tree.
     */
    public final void buildCommentTree(List<BbsDocComtBean> comments)
    {
        // Working copy that ends up holding only the replies; the input list keeps all its
        // entries.
        List<BbsDocComtBean> subComments = new ArrayList<BbsDocComtBean>();
        subComments.addAll(comments);
        //第一步，最上级展现
        clearCommentCache();
        int count = comments.size();
        BbsDocComtBean t;
        String keys;
        for (int i = 0; i < count; i++)
        {
            t = comments.get(i);
            keys = t.Keys;
            // Oper must be non-null. A blank name is replaced before it is recorded, so replies
            // that point at this author show the fallback too.
            if (TextUtils.isEmpty(t.Oper.trim()))
                t.Oper = defaultOper;
            // Names are recorded for every entry, status 3 included, before any reply is attached,
            // so the lookup in the second pass does not depend on list order.
            CommentCache.operByReplyId.put(t.ReplyId, t.Oper);
            // Status "3" entries are dropped from both the top-level list and the replies, so they
            // are never shown.
            if (t.Status.equals("3"))
            {
                subComments.remove(t);
            }
            else
            {
                // Keys without "reply" mark a top-level comment. Each one without a reply list
                // gets a fresh, empty one; a list it already carries is kept.
                if (!keys.contains("reply"))
                {
                    subComments.remove(t);
                    if (t.cmtCmtList == null)
                        t.cmtCmtList = new ArrayList<BbsDocComtBean>();
                    CommentCache.comments.add(t);
                }
            }
        }
        // Replies are matched by suffix: a reply whose Keys end with a top-level comment's Keys
        // joins that comment's list. A reply that matches no top-level comment is not shown.
        int srcCount = CommentCache.comments.size();
        int count2 = subComments.size();
        if (count2 > 0)
            for (int i = 0; i < srcCount; i++)
            {
                BbsDocComtBean t2 = CommentCache.comments.get(i);
                String ts2 = t2.Keys;
                for (int j = 0; j < count2; j++)
                {
                    BbsDocComtBean a = subComments.get(j);
                    String as = a.Keys;
                    if (as.endsWith(ts2))
                    {
                        t2.cmtCmtList.add(a);
                        // With more than three |-segments, the reply answers another reply; the id
                        // after the colon in segment 1 names that reply, and its author becomes
                        // operOper. For example, "x|r:7|y|z" looks up the name recorded for
                        // ReplyId "7".
                        String[] relation = as.split("\\|");
                        if (relation.length > 3)
                        {
                            String eachRelations = relation[1];
                            a.operOper = CommentCache.operByReplyId.get(eachRelations.split(":")[1]);
                        }
                        // Sorting after each addition keeps the list in CommentCmtComparator order
                        // whatever order the replies arrive in.
                        Collections.sort(t2.cmtCmtList, new CommentCmtComparator());
                    }

                }
            }
        // srcCount was taken before this sort, which reorders the list but does not resize it.
        Collections.sort(CommentCache.comments, new CommentComparator());
        // selectedIndex is searched after sorting, so it matches the order the list view shows.
        for (int i = 0; i < srcCount; i++)
            if (CommentCache.comments.get(i).ReplyId.equals(selectedReplyId))
            {
                selectedIndex = i;
                break;
            }
        notifyCommentList(CommentCache.comments);

    }

    /**
     * Unlike onDocLoaded, this neither caches the post nor shows comments; loadDoc follows it with
     * loadComments.
     */
    public final void showCachedDoc(BbsDocDetailBean _doc)
    {
        view.showDoc(_doc);
        this.doc = _doc;
        syncLikeState();
    }

    public final void onDocLoaded(BbsDocDetailBean _doc)
    {
        view.showDoc(_doc);
        putDocCache(_doc);
        showComments(_doc.MsgList);
        // doc is set before syncLikeState, which reads it.
        this.doc = _doc;
        syncLikeState();
    }

    public final void syncLikeState()
    {
        // Only switches the liked state on; a post that is not liked leaves the view unchanged.
        if (doc.isLike)
        {
            view.setLiked(true);
        }
    }

    public final void clearCommentCache()
    {
        // Both collections are static, so clearing them affects every presenter instance.
        CommentCache.comments.clear();
        CommentCache.operByReplyId.clear();
    }

    public void onReplyDocClick()
    {
        ActionRegistry.getEventLogAction().getMessage(context, null, "2003.6.2.4");
        // 打开底部 弹出框
        if (!doc.PublisherId.equals(userId))
        {
            view.showDocAction(doc, 1);
        }
        else
        {
            view.showDocAction(doc, 2);
        }
    }

    /**
     * @Description:(查看登录状态)
     */
    public boolean checkLogin()
    {
        // The user counts as logged out only when both Mobile and Id are empty. In that case the
        // login screen opens and false tells callers to skip their action.
        if (TextUtils.isEmpty(player.Mobile)
                && TextUtils.isEmpty(player.Id))
        {
            Intent intent = new Intent();
            intent.setClass(context, LoginMA.class);
            intent.putExtra("fromActivityKey", 203);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    public void onCommentAction(BbsDocComtBean b, int pos)
    {
        ActionRegistry.getEventLogAction().getMessage(context, null, "2003.6.3");
        if (checkLogin())
        {
            // The comment's author gets the own-comment menu; everyone else gets the reply menu.
            if (userId.equals(b.OperId))
            {
                listView.showOwnCommentMenu(b, pos);
            }
            else
            {
                listView.showReplyMenu(b, pos);
            }
        }
    }

    public void postReply(final String content)
    {
        // Responses are checked with contains in order, so a body containing "SUC" counts as
        // success before any error code is tested. A null response gives message 0.
        ActionRegistry.getReplyCommentAction().getMessage(context, new LoadingOverListener(){
            @Override
            public void loadingOver(Object obj){
                String result = (String) obj;
                if (obj != null){
                    if (result.contains("SUC")){
                        ResultDocCmt resultDocCmt = new Gson().fromJson(result,
                                ResultDocCmt.class);
                        BbsDocComtBean comt = new BbsDocComtBean();
                        comt.ReplyId = resultDocCmt.ReplyId;
                        comt.Keys = resultDocCmt.Keys;
                        comt.OperTime = resultDocCmt.Optime;
                        comt.Oper = player.Name;
                        if (TextUtils.isEmpty(comt.Oper.trim()))
                            comt.Oper = defaultOper;
                        comt.OperIcon = player.Icon;
                        comt.OperId = player.Id;
                        comt.Content = content;
                        //对操作用户和目标用户的显示文字做处理
                        String[] relation = comt.Keys.split("\\|");
                        if (relation.length > 3)
                        {
                            comt.operOper = CommentCache.operByReplyId.get(selectedComment.ReplyId);
                        }
                        // The reply is appended without sorting, so it stays at the end until the
                        // tree is rebuilt.
                        getCurrentReply().cmtCmtList.add(comt);
                        CommentCache.operByReplyId.put(comt.ReplyId, comt.Oper);
                        notifyCommentList(CommentCache.comments);
                        // doc.MsgList now refers to the top-level list itself, with replies nested
                        // in cmtCmtList, and the post is cached in that form.
                        doc.MsgList = CommentCache.comments;
                        // For example, a count of 5 becomes 6 and doc.Comments becomes "6".
                        commentCount++;
                        doc.Comments = Integer.toString(commentCount);
                        putDocCache(doc);
                    }else if (result.contains("ERR.23")){
                        view.onSessionExpired();
                    }else if(result.contains("ERR.26"))
                    {
                        view.showMessage(4);
                    }else{
                        view.showMessage(1);
                    }
                }else{
                    view.showMessage(0);
                }
            }
        },docId,selectedComment.ReplyId,selectedComment.Keys,content,userId);
    }

    /**
     * Posts a new top-level comment. On success it gets an empty reply list so that later replies
     * can be attached to it.
     */
    public void postComment(final String content)
    {
        ActionRegistry.getCommentDocAction().getMessage(context, new LoadingOverListener(){
            @Override
            public void loadingOver(Object obj){
                String result = (String) obj;
                if (obj != null){
                    if (result.contains("SUC"))//加入缓存
                    {
                        ResultDocCmt resultDocCmt = new Gson().fromJson(result,
                                ResultDocCmt.class);
                        BbsDocComtBean comt = new BbsDocComtBean();
                        comt.ReplyId = resultDocCmt.ReplyId;
                        comt.Keys = resultDocCmt.Keys;
                        comt.OperTime = resultDocCmt.Optime;
                        comt.Oper = player.Name;
                        if (TextUtils.isEmpty(comt.Oper.trim()))
                            comt.Oper = defaultOper;
                        comt.OperIcon = player.Icon;
                        comt.OperId = player.Id;
                        comt.Content = content;
                        comt.cmtCmtList = new ArrayList<BbsDocComtBean>();
                        List<BbsDocComtBean> comments = CommentCache.comments;
                        // Inserted at index 0 without sorting, so it shows at the top until the
                        // next rebuild.
                        comments.add(0, comt);
                        CommentCache.operByReplyId.put(comt.ReplyId, comt.Oper);
                        notifyCommentList(comments);
                        doc.MsgList = comments;
                        commentCount++;
                        doc.Comments = Integer.toString(commentCount);
                        putDocCache(doc);
                    }
                    else if (result.contains("ERR.23"))
                    {
                        view.onSessionExpired();
                    }
                    else if(result.contains("ERR.24"))
                    {
                        view.showMessage(4);
                    }
                    else
                    {
                        view.showMessage(0);
                    }
                }
                else
                {
                    view.showMessage(0);
                }
            }
        },docId,content,userId);
    }

    public void deleteComment(final BbsDocComtBean cmt, final int pos)
    {
        String keys = cmt.Keys;
        // Keys without "reply" mark a top-level comment, which is deleted here. Any other comment
        // goes to deleteSubComment, where pos must be the index of its parent.
        if (!keys.contains("reply"))
        {
            ActionRegistry.getDeleteCommentAction().getMessage(context, new LoadingOverListener(){
                @Override
                public void loadingOver(Object obj){
                    String result = (String) obj;
                    if (obj != null){
                        if (result.contains("SUC"))
                        {
                            List<BbsDocComtBean> comments = CommentCache.comments;
                            // Removing the top-level entry also drops the replies nested under it.
                            comments.remove(cmt);
                            notifyCommentList(comments);
                            doc.MsgList = comments;
                            putDocCache(doc);
                        }
                        else if (result.contains("ERR.23"))
                        {
                            view.onSessionExpired();
                        }
                        else if (result.contains("ERR.24"))
                        {
                            view.showMessage(1);
                        }
                    }
                }
            },docId,cmt.ReplyId,cmt.Keys,userId);
        }
        else
        {
            deleteSubComment(cmt, pos);
        }
    }

    /**
     * pos must be the index of the reply's parent in CommentCache.comments, because the reply is
     * removed from that entry's cmtCmtList.
     */
    public void deleteSubComment(final BbsDocComtBean subCmt, final int pos)
    {
        ActionRegistry.getDeleteReplyAction().getMessage(context, new LoadingOverListener(){
            @Override
            public void loadingOver(Object obj){
                String result = (String) obj;
                if (obj != null){
                    if (result.contains("SUC"))
                    {
                        List<BbsDocComtBean> comments = CommentCache.comments;
                        comments.get(pos).cmtCmtList.remove(subCmt);
                        notifyCommentList(comments);
                        doc.MsgList = comments;
                        putDocCache(doc);
                    }
                    else if (result.contains("ERR.23"))
                    {
                        view.onSessionExpired();
                    }
                    else if(result.contains("ERR.24"))
                    {
                        view.showMessage(2);
                    }
                }
            }
        },docId,subCmt.ReplyId,subCmt.Keys,userId);
    }

    public void deleteDoc()
    {
        ActionRegistry.getDeleteDocAction().getMessage(context, new LoadingOverListener(){
            @Override
            public void loadingOver(Object obj){
                String result = (String) obj;
                if (obj != null){
                    if (result.contains("SUC")){// 刷新
                        // On success, the DELETE event goes to subscribers on the default EventBus
                        // and the local record of the post is removed before the view is told. Any
                        // other non-null response is handled as an expired session.
                        BusEvent busbus = new BusEvent("DELETE");
                        EventBus.getDefault().post(busbus);
                        BeanDbHelper.deleteMyDocs(docId);
                        view.onDocDeleted();
                    }else{
                        view.onSessionExpired();
                    }
                }
            }
        },docId,userId);
    }

    /**
     * Writes the current post to the cache. Only when the screen was opened with from 1 does it
     * pass the id and both counts to the feed's listener.
     */
    public void onAgreeClick()
    {
        ActionRegistry.getEventLogAction().getMessage(context, null, "2003.6.2.2");
        putDocCache(doc);
        if(fromType == 1){
            BlogFeedView.getInstance().getOperationListener().onAgree(docId, likeCount,
                    commentCount);
        }
    }

    /**
     * A failed or null response falls back to the cached post's comments; ERR.22 is handled as an
     * expired session.
     */
    public void loadComments()
    {
        ActionRegistry.getDocReplyListAction().getMessage(context, new LoadingOverListener(){
            @Override
            public void loadingOver(Object obj){
                String result = (String) obj;
                if (obj != null){
                    if (result.contains("SUC")){

                        ResultCmtCmt resultCmtCmt = new Gson().fromJson(result,
                                ResultCmtCmt.class);
                        List<BbsDocComtBean> comments = resultCmtCmt.MsgList;
                        buildCommentTree(comments);
                    }else if(result.contains("ERR.22")){
                        view.onSessionExpired();
                    }
                    else
                    {
                        loadCachedComments();
                    }
                }else{
                    loadCachedComments();
                }
            }
        },docId,userId);
    }

    /**
     * On success, onDocLoaded shows the post, caches it and builds its comment tree. Any failure
     * other than ERR.22 shows the failure view.
     */
    public void fetchDoc()
    {
        ActionRegistry.getDocDetailAction().getMessage(context, new LoadingOverListener(){
            @Override
            public void loadingOver(Object obj){
                String result = (String) obj;
                if (obj != null){
                    if (result.contains("SUC")){
                        BbsDocDetailBean _doc = new Gson().fromJson(result,
                                BbsDocDetailBean.class);
                        onDocLoaded(_doc);
                    }else if (result.contains("ERR.22")){
                        view.onSessionExpired();
                    }
                    else
                    {
                        showDetailFailed();
                    }
                }else{
                    showDetailFailed();
                }
            }
        },docId,userId);
    }

    public void onHandClick()
    {
        // Only a screen opened with from 1 forwards the hand action to the feed's listener, with 0
        // as the second argument.
        if (fromType == 1)
        {
            BlogOperationListener listener = BlogFeedView.getInstance().getOperationListener();
            BlogFeedView.getInstance().getOperationListener();
            listener.onHand(docId, 0);
        }
    }

    /**
     * 取消赞
     */
    public void unlikeDoc()
    {
        // On success, the view, doc.isLike and the counter are updated together; for example, 10
        // likes become 9 and doc.Likes becomes "9".
        ActionRegistry.getCancelLikeDocAction().getMessage(context, new LoadingOverListener(){
            @Override
            public void loadingOver(Object obj){
                String result = (String) obj;
                if (obj != null){
                    if (result.contains("SUC")){
                        view.setLiked(false);
                        doc.isLike = false;
                        likeCount--;
                        doc.Likes = Integer.toString(likeCount);
                    }else if (result.contains("ERR.23")){
                        view.onSessionExpired();
                    }
                }
            }
        },docId,userId);
    }

    public void likeDoc()
    {

        // Mirrors unlikeDoc: success raises likeCount by one and stores it as a string in
        // doc.Likes.
        ActionRegistry.getLikeDocAction().getMessage(context, new LoadingOverListener(){
            @Override
            public void loadingOver(Object obj){
                String result = (String) obj;
                if (obj != null){
                    if (result.contains("SUC")){
                        view.setLiked(true);
                        likeCount++;
                        doc.Likes = Integer.toString(likeCount);
                        doc.isLike = true;
                    }else if (result.contains("ERR.23")){
                        view.onSessionExpired();
                    }
                }
            }
        },docId,userId);
    }

    /**
     * @ClassName: CommentCache
     * @Description: {@link #comments}将接口返回的话题堆栈缓存<br>
     * {@link #comments}内部的每一个{@link BbsDocComtBean#cmtCmtList}将分发处理后的评论堆栈<br>
     */
    public static final class CommentCache
    {
        /**
         * 帖子下评论主干
         */
        public static final List<BbsDocComtBean> comments = new ArrayList<BbsDocComtBean>();

        /**
         * 用于展示谁回复了谁的记录栈<br>
         */
        public static final ArrayMap<String, String> operByReplyId = new ArrayMap<String, String>();
    }
}
