/*
 * Drives the blog feed screen. It binds the widgets of a given root view, decides VIP access from
 * cached main-page data, and turns pulls on the grid into numbered requests sent to its Callback.
 * Results come back through sendWithContext, which fills or extends the grid adapter, stores the
 * top blogs and updates the new-message banner. Push messages from the RongIM client and edits
 * reported through the static BlogOperationListener update the same banner and adapter, each
 * moving to the UI thread through the Activity held in context. send must run before most other
 * methods, because they use the context and widgets it sets.
 */
package app.callback;

import com.bumptech.glide.Glide;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.helper.config.AppConfig;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.home.HomeA;
import com.caldelio.Smarthelper.voo.bean.NewMsgBean;
import com.caldelio.Smarthelper.voochat.weibo.ResultNewMsg;
import com.caldelio.Smarthelper.voochat.weibo.WeiBoMNewMessageA;
import com.caldelio.Smarthelper.voochat.weibo.beans.Blog;
import com.caldelio.Smarthelper.voochat.weibo.beans.BlogOperationListener;
import com.caldelio.Smarthelper.voochat.weibo.beans.ResultNext20Blogs;
import com.caldelio.Smarthelper.voochat.weibo.beans.ResultTop20Blogs;
import com.caldelio.Smarthelper.voochat.weibo.beans.RongPushMsg;
import com.caldelio.Smarthelper.voochat.weibo.beans.VooChatBlogAdapter;
import com.caldelio.Smarthelper.voochat.weibo.beans.VooPushMsg;
import com.caldelio.Smarthelper.voochat.weibo.detail.BBSContentA;
import com.caldelio.Smarthelper.voochat.weibo.post.BbsReleaseSpeechA;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultLoadMainPage;

import app.transform.CircleCropTransform;
import app.util.ActionRegistry;
import app.util.BeanDbHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Date;

public class BlogFeedView implements ListCallback, View.OnClickListener, PullToRefreshBase.OnRefreshListener<GridView>, AdapterView.OnItemClickListener {
    public final String tag = BlogFeedView.class.getSimpleName();
    public Context context;
    public Callback callback;
    public VooChatBlogAdapter adapter;

    /**
     * Set in send. When false, the hint banner is shown and the post button only shows a toast.
     */
    public boolean isVip;

    /**
     * Static and replaced on each initOperationListener call, so getOperationListener returns only
     * the most recently built listener.
     */
    public static BlogOperationListener operationListener;

    /**
     * Grid position last opened in onItemClick. The operation listener applies like, comment and
     * delete updates at this position.
     */
    public int selectedPosition;

    public ImageView avatarView;
    public TextView countText;
    public LinearLayout msgLayout;

    public Button releaseButton;
    public RelativeLayout bannerLayout;
    public TextView vipHint;

    public PullToRefreshGridView gridView;
    public Player player;
    /**
     * Created eagerly, so getInstance's null checks only matter if this field is later set to
     * null.
     */
    public static BlogFeedView instance = new BlogFeedView();
    /**
     * Set when the post button is pressed by a player with neither a mobile number nor a union id.
     */
    public boolean waitingLogin = false;
    public RongMessageReceiver rongListener;

    public Button topButton;
    public Button latestButton;
    /**
     * Holds 0 or 1, as chosen by switchTab, and is sent with every blog request from onRefresh.
     */
    public int currentTab = 0;
    /**
     * Unread notifications, newest at index 0; their count is shown in the banner.
     */
    public ArrayList<NewMsgBean> newMsgs;
    /**
     * The list last received in sendWithContext case 2, before it is merged with the stored
     * messages.
     */
    public ArrayList<NewMsgBean> msgList;

    /**
     * true selects tab 1 and false selects tab 0. refreshGrid then reloads from the top, so the
     * next request carries the new tab.
     */
    public final void switchTab(boolean isTop) {
        if (isTop) {
            currentTab = 1;
            topButton.setBackgroundResource(R.drawable.button_select_self_grey);
            latestButton.setBackgroundResource(R.drawable.button_select_all_grey);
            refreshGrid();
        } else {
            currentTab = 0;
            topButton.setBackgroundResource(R.drawable.button_select_self);
            latestButton.setBackgroundResource(R.drawable.button_select_all);
            refreshGrid();
        }
    }

    public static BlogFeedView getInstance() {
        if (instance == null) {
            synchronized (BlogFeedView.class) {
                if (instance == null) {
                    instance = new BlogFeedView();
                }
            }
        }
        return instance;
    }

    /**
     * setRefreshing(true) puts the grid into its refreshing state, which makes the pull-to-refresh
     * library call onRefresh with the current mode.
     */
    @Override
    public void notifyChanged() {
        gridView.setRefreshing(true);
    }

    @Override
    public void refresh() {
        // The presenter calls this first in registerHandlers. It registers the push receiver and
        // rebuilds the operation listener.
        initRongReceiver();
        initOperationListener();
    }

    /**
     * After 300 ms this ends any refresh still running and restores Mode.BOTH. That undoes the
     * PULL_FROM_START mode set by refreshGrid, so pull-up paging works again.
     */
    public final void stopRefreshDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gridView.isRefreshing()) {
                    gridView.setMode(PullToRefreshBase.Mode.BOTH);
                    gridView.onRefreshComplete();
                }
            }
        }, 300);
    }

    @Override
    public void dismiss() {
        // Asks the presenter for command 0 with no message list. That loads the blogs stored in
        // the database and returns them to sendWithContext case 0.
        callback.onResult(1, new Object[]{0});
    }

    @Override
    public void send(Object[] params) {
        // params must be [Context, root View]. The context has to be an Activity, because the
        // UI-thread helpers below cast it to one.
        this.context = (Context) params[0];
        View root = (View) params[1];
        player = (Player) VooCache.get(context).getAsObject(Player.class.getSimpleName());
        avatarView = (ImageView) root.findViewById(R.id.iv_newmessage_icon);
        releaseButton = (Button) root.findViewById(R.id.btn_voochat_new);
        msgLayout = (LinearLayout) root.findViewById(R.id.ll_voochat_newmesg);
        countText = (TextView) root.findViewById(R.id.tv_message_count);
        bannerLayout = (RelativeLayout) root.findViewById(R.id.rl_msg_banner);
        gridView = (PullToRefreshGridView) root.findViewById(R.id.gv_blog_list);
        vipHint = (TextView) root.findViewById(R.id.tv_voochat_hint_banner);
        topButton = (Button) root.findViewById(R.id.rb_top);
        latestButton = (Button) root.findViewById(R.id.rb_latest);
        topButton.setOnClickListener(this);
        latestButton.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        gridView.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);

        // The main-page result must already be cached under its simple class name followed by the
        // player id, since its fields are read without a check.
        ResultLoadMainPage resultLoadMainPage = (ResultLoadMainPage) VooCache.get(context).getAsObject(ResultLoadMainPage.class.getSimpleName() + player.Id);

        boolean vipLimit = false;
        // vipLimit becomes true only if VipLimit parses with dashDateFormat to a future time. An
        // empty or unparsable value leaves it false.
        if (!TextUtils.isEmpty(resultLoadMainPage.VipLimit)) {
            try {
                Date expireDate = com.caldelio.common.utils.CommonUtils.dashDateFormat.parse(resultLoadMainPage.VipLimit);
                if (expireDate.getTime() > System.currentTimeMillis()) {
                    vipLimit = true;
                }
            } catch (Exception e) {

            }
        }

        // For example, IsVip 1 with Free 2 and a future limit gives VIP, while the same values
        // with a past limit do not. Free 3 gives VIP whatever the other values are.
        if ((resultLoadMainPage.IsVip == 1 && resultLoadMainPage.Free == 2 && vipLimit) || resultLoadMainPage.Free == 3) {
            isVip = true;
        } else {
            isVip = false;
        }

        if (!isVip) {
            vipHint.setVisibility(View.VISIBLE);
        } else {
            vipHint.setVisibility(View.GONE);
        }


    }

    @Override
    public void setCallback(ResultCallback callback) {
        // The argument must implement Callback, which the presenter does.
        this.callback = (Callback) callback;
    }

    //##-######################点赞和留言时需要刷新点赞数和留言数的方法

    public BlogOperationListener getOperationListener() {
        return operationListener;
    }

    public final void initOperationListener() {
        // Adapter changes are posted with runOnUiThread, which runs them at once on the UI thread
        // and queues them from any other thread.
        operationListener = new BlogOperationListener() {
            @Override
            public void onAgree(String docId, final int like, final int comment) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(tag, "---刷新点赞数和评论数--->点赞数:" + like + "评论数:" + comment);
                        adapter.updateLikeAndCommentCounts(selectedPosition, String.valueOf(like), String.valueOf(comment));
                    }
                });
            }

            @Override
            public void onHand(String docId, int op) {
                // Operation 0 removes the post at selectedPosition and operation 4 reloads the
                // grid from the top. Other codes are ignored.
                switch (op) {
                    case 0:
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.deleteBlog(selectedPosition);
                            }
                        });
                        break;
                    case 4:
                        refreshGrid();
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onUpdateNotifications(ArrayList<NewMsgBean> newMsgs, int status) {
                // The whole list is replaced by the given one, and status is not used.
                BlogFeedView.this.newMsgs = newMsgs;
                updateCountBanner();
            }
        };
    }

    //##-##############################融云推送相关方法########################################
    public void initRongReceiver() {
        Logger.error(tag, "on initRongReciever");
        // One receiver is kept per view and registered again through RongIMClient's static setter
        // on every refresh.
        if (rongListener == null) {
            rongListener = new RongMessageReceiver();
        }
        RongIMClient.setOnReceiveMessageListener(rongListener);
        Logger.error(tag, "on setRongReciever");
    }


    public void loadIcon() {

        // Loads the operator icon of the newest message. updateCountBanner calls this only in its
        // non-empty branch, so index 0 exists.
        Glide.with(context).load(AppConfig.getImageBaseUrl("https://oss.sample.example/") + "icon" + newMsgs.get(0).OperIcon).placeholder(R.drawable.notification_user_avatar).bitmapTransform(new CircleCropTransform(context)).dontAnimate().into(avatarView);
    }

    public final void enqueuePushMsg(VooPushMsg vooPushMsg) {

        // The bean is built on the calling thread, so it can be saved below without waiting for
        // the UI update.
        final NewMsgBean newMsgBean = new NewMsgBean(vooPushMsg.ReplyId, vooPushMsg.DocId, vooPushMsg.Img1sUrl, vooPushMsg.Content, vooPushMsg.Keys, vooPushMsg.OperId, vooPushMsg.OperTime, vooPushMsg.Oper, vooPushMsg.OperIcon, vooPushMsg.MsgType, vooPushMsg.Status, vooPushMsg.UpdateTime, "2", "1", player.Id, vooPushMsg.LOper);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is created lazily because no notification result may have arrived yet.
                // Each push goes to index 0, so the newest message comes first.
                if (newMsgs == null) {
                    newMsgs = new ArrayList<>();
                }
                newMsgs.add(0, newMsgBean);
                updateCountBanner();
                Logger.error(tag, "newMsgsSize ---->" + newMsgs.size());
            }
        });
        // The save and the EventBus post run on the calling thread, so they can happen before the
        // queued UI update adds the message to newMsgs.
        BeanDbHelper.saveNewMsg(newMsgBean, player.Id);
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEntry("MESSAGE", newMsgBean));
    }

    public static void handlePushMsg(BlogFeedView feedView, VooPushMsg vooPushMsg) {
        feedView.enqueuePushMsg(vooPushMsg);
    }

    public final void refreshGrid() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                notifyChanged();
            }
        });
    }

    /**
     * synchronized only guards posting the Runnable; the banner work itself runs later on the UI
     * thread.
     */
    public synchronized void updateCountBanner() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null list fades the banner out and hides it when the animation ends.
                // This only happens while the banner is visible, so an already hidden banner is
                // left alone.
                if (newMsgs == null || newMsgs.size() == 0) {
                    if (bannerLayout.getVisibility() == View.VISIBLE) {
                        Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bannerLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        bannerLayout.startAnimation(alphaAnimation);
                    }
                } else {
                    // A hidden banner is made visible before it fades in. The icon and count text
                    // are refreshed on every call that has messages; for example, three messages
                    // give prefix + "3" + suffix.
                    if (bannerLayout.getVisibility() == View.GONE) {
                        bannerLayout.setVisibility(View.VISIBLE);
                        Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        bannerLayout.startAnimation(alphaAnimation);
                    }
                    loadIcon();
                    countText.setText(CommonUtils.getStringResource(context, R.string.text_new_messages_prefix) + newMsgs.size() + CommonUtils.getStringResource(context, R.string.text_new_messages_suffix));
                }
            }
        });
    }

    public static String getTag(BlogFeedView feedView) {
        return feedView.tag;
    }

    //##-######################点击事件监听回调#################################################
    @Override
    public void onClick(View v) {
        // Clicks that CommonUtils.isQuickClick flags are ignored.
        if (CommonUtils.isQuickClick()) {

        } else {
            switch (v.getId()) {
                case R.id.rb_top:
                    switchTab(true);
                    break;
                case R.id.rb_latest:

                    switchTab(false);
                    break;
                case R.id.ll_voochat_newmesg:
                    Intent msgListIntent = new Intent(context, WeiBoMNewMessageA.class);
                    // newMsgs is still null if no notification result or push has arrived yet.
                    msgListIntent.putExtra("MESSAGE", newMsgs);
                    context.startActivity(msgListIntent);
                    break;
                case R.id.btn_voochat_new:
                    // A non-VIP player gets a toast, and the return skips the event log below.
                    if (!isVip) {
                        showNotVipToast();
                        return;

                    }
                    // The player is read again so that a login done after send is seen.
                    player = (Player) VooCache.get(context).getAsObject(Player.class.getSimpleName());
                    // && binds tighter than ||, so either a non-null, non-empty mobile number or a
                    // non-empty union id is enough to open the post editor.
                    if (player.Mobile != null && !player.Mobile.equals("") || !TextUtils.isEmpty(player.UnionId)) {
                        Intent releaseTrendsIntent = new Intent(context, BbsReleaseSpeechA.class);
                        context.startActivity(releaseTrendsIntent);
                    } else {
                        // With neither, waitingLogin is set and the home screen is told to refresh
                        // its tabs.
                        waitingLogin = true;
                        HomeA.sendTabRefreshMessage();
                    }
                    //发布推文的打点
                    ActionRegistry.getEventLogAction().getMessage(context, null, "2003.6.1");
                    break;
            }
        }
    }

    public final void showNotVipToast() {
        ToastUtils.showToast(context, R.string.toast_blog_feed_view_3);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtils.isQuickClick()) {

        } else {
            // Remembered so that later operation-listener callbacks update this item.
            selectedPosition = position;
            Blog blogDoc1 = adapter.getSelectedBlog(position);
            Intent intent = new Intent(context, BBSContentA.class);
            intent.putExtra("from", 1);
            intent.putExtra("docid", blogDoc1.DocId);
            // Likes and Comments are parsed with Integer.valueOf, which throws
            // NumberFormatException for non-numeric text.
            intent.putExtra("like", Integer.valueOf(blogDoc1.Likes));
            intent.putExtra("comment", Integer.valueOf(blogDoc1.Comments));
            intent.putExtra("vip", isVip);
            context.startActivity(intent);
            //进入详情页的打点
            ActionRegistry.getEventLogAction().getMessage(context, null, "2003.6.2");
        }
    }

    //##-####################PullToRefreshGridView获取更多事件监听器#############################
    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        PullToRefreshBase.Mode mode = gridView.getCurrentMode();
        // Without a network connection the spinner is stopped and a toast is shown; no request is
        // sent.
        if (CommonUtils.isNetworkAvailable(context)) {
            if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                Logger.error(tag, "on pullDown to Refresh");
                // A pull-down sends [0, tab], which the presenter forwards as a first-page request
                // to the remote fetcher.
                callback.onResult(0, new Object[]{0, currentTab});
            } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                Logger.error(tag, "on pullUp to Refresh");
                // A pull-up needs at least one loaded blog to page after and then sends [1,
                // lastDocId, tab]. With no blogs loaded it only stops the spinner.
                if (adapter != null && adapter.getAllBlogSize() >= 1) {
                    callback.onResult(0, new Object[]{1, adapter.getLastDocId(), currentTab});
                } else {
                    stopRefreshDelayed();
                }
            }
        } else {
            stopRefreshDelayed();
            ToastUtils.showToastResId(context, R.string.toast_no_network_connection);
        }
    }

    //##-############################处理融云消息的事件监听器##################################
    public class RongMessageReceiver implements RongIMClient.OnReceiveMessageListener {

        @Override
        public boolean onReceived(Message message, int i) {
            Logger.error(tag, "---onReceiveEvent--->" + new Gson().toJson(message));
            // The message is serialised with Gson and read back as a RongPushMsg. Its
            // content.content string is itself JSON for a VooPushMsg.
            String msg = new Gson().toJson(message);
            RongPushMsg rongPushMsg = new Gson().fromJson(msg, RongPushMsg.class);
            VooPushMsg vooPushMsg = new Gson().fromJson(rongPushMsg.content.content, VooPushMsg.class);
            handlePushMsg(BlogFeedView.this, vooPushMsg);
            return true;
        }
    }

    @Override
    public void sendWithContext(Context context, Object[] params) {
        // params is [command, result]: command 0 is the first page, 1 the next page and 2 the
        // notifications.
        int command = (Integer) params[0];
        switch (command) {
            case 0:
                ResultTop20Blogs top20Blogs = (ResultTop20Blogs) params[1];
                Logger.error(tag, "--->top20Blogs--->" + new Gson().toJson(top20Blogs));
                if (top20Blogs != null) {
                    // A null result is ignored. The first result only builds the adapter; later
                    // ones replace its blogs and rewrite the stored copy, deleting before saving.
                    if (adapter == null) {
                        adapter = new VooChatBlogAdapter(context, top20Blogs.DocList);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.updateAllBlogs(top20Blogs.DocList);
                        BeanDbHelper.deleteAllBlogs();
                        BeanDbHelper.saveBlogs(top20Blogs.DocList);
                    }
                }
                // Case 0 does not end the refresh. After a remote load, the notification result
                // that follows reaches case 2, which does.
                break;
            case 1:
                ResultNext20Blogs next20Blogs = (ResultNext20Blogs) params[1];
                // A page with at least one blog is appended. An empty or null list shows the
                // no-more-posts toast, while a null result shows nothing. The spinner is stopped
                // in every case.
                if (next20Blogs != null && next20Blogs.DocList != null && next20Blogs.DocList.size() >= 1 && adapter != null) {
                    adapter.combineBlogs(next20Blogs.DocList);
                } else if (next20Blogs != null && (next20Blogs.DocList == null || next20Blogs.DocList.size() == 0)) {
                    showDelayedToast();
                }
                stopRefreshDelayed();
                break;
            case 2:
                ResultNewMsg resultNewMsg = (ResultNewMsg) params[1];
                // A null result counts as an empty list, so syncNewMsgs still runs and newMsgs is
                // replaced by whatever it returns.
                if (resultNewMsg != null) {
                    msgList = (ArrayList<NewMsgBean>) resultNewMsg.MsgList;
                } else {
                    msgList = new ArrayList<>();
                }
                newMsgs = (ArrayList<NewMsgBean>) BeanDbHelper.syncNewMsgs(msgList, player.Id);
                updateCountBanner();
                stopRefreshDelayed();
                break;
        }

    }

    public final void showDelayedToast() {
        // The toast appears 400 ms later, after the 300 ms refresh stop that the caller queues
        // right after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastResId(context, R.string.toast_no_more_posts);
            }
        }, 400);
    }
}
