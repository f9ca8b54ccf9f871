/*
 * Shows one post with its images and a pull-to-refresh comment list, and lets the user like,
 * reply, report or delete. A DocDetailPresenter built in onCreate drives the screen: this activity
 * forwards clicks and refreshes to it, and it calls back through the DocDetailView and
 * DetailCommentView methods here. Most views only exist after showDoc inflates the content stub
 * and runs bindViews, so the callbacks that touch the comment list or the like icon rely on
 * showDoc having run first. The send button is detached while a comment is being sent and is
 * restored by showComments or by most codes in showMessage.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail;

import com.caldelio.Smarthelper.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bbs.detail.DetailCommentView;
import bbs.detail.DocDetailPresenter;
import bbs.detail.DocDetailView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocComtBean;
import com.caldelio.Smarthelper.voochat.weibo.detail.bean.BbsDocDetailBean;
import com.caldelio.Smarthelper.voochat.weibo.detail.other.JustifyTextView;
import com.caldelio.Smarthelper.voochat.weibo.gallery.ImagePagerActivity;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;

import app.util.ActionRegistry;
import app.util.GeoUtils2;

import comment.CommentListAdapter;

import ui.AlertDialogHelper;
import app.transform.CircleCropTransform;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情
 */
public class BBSContentA extends BBSDetailBaseA implements DocDetailView, DetailCommentView, PullToRefreshBase.OnRefreshListener<ListView> {
    public CommentListAdapter commentAdapter;

    public ReplyEditTextView replyEditText;
    public Button sendButton;
    public TextView submiterName, submiteTime;
    public JustifyTextView contentView;
    public ImageView imageView1;
    public ImageView favoriteIcon;
    public RelativeLayout favoriteLayout, toolbarLeft;
    public ImageView imageView2;
    public ImageView imageView3;
    public ImageView imageView4;
    public ImageView imageView5;
    public ImageView imageView6;
    public LinearLayout imageRow;
    public ImageView submiterAvatar;
    public ImageButton moreButton;
    /**
     * Holds full-size URLs in the order addImage accepted them. imageLinks holds the matching
     * thumbnails at the same indexes, and both are handed to the image pager.
     */
    public List<String> imageUrls = new ArrayList<>(6); //大图路径
    public List<String> imageLinks = new ArrayList<>(6); //小图路径
    public DocDetailPresenter presenter;
    public PullToRefreshListView pullListView;
    public ListView listView;
    public View headerView;
    public ViewStub contentStub;
    /**
     * Current like state; onClick reads it to choose between unlikeDoc and likeDoc.
     */
    public boolean favorited;
    /**
     * Read from the "vip" extra in onCreate, defaulting to false; only when true may the send
     * button post.
     */
    public boolean vip;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setLiked(boolean liked) {
        // Both cases swap the icon background, but only removing a like shows a toast.
        this.favorited = liked;
        if (!liked) {
            this.favoriteIcon.setBackgroundResource(R.drawable.ic_like_bg);
            ToastUtils.showToastResId(this, R.string.toast_like_removed);
        } else {
            this.favoriteIcon.setBackgroundResource(R.drawable.ic_like_cg);
        }
    }

    @Override
    public void showReplyMenu(BbsDocComtBean comment, final int position) {
        // The positive button starts a reply to this comment, the neutral button reports it with
        // type 2 and its ReplyId, and cancel only logs an event.
        AlertDialogHelper
                .show(this, 0, R.string.text_reply, R.string.app_alert_button_cancel_text, R.string.text_report, new AlertDialogHelper.OnDialogClickListener() {
                    @Override
                    public void clickCancel() {
                        ActionRegistry.getEventLogAction().getMessage(BBSContentA.this, null, "2003.6.3.4");
                    }

                    @Override
                    public void clickNeutral() {
                        BBSContentA.this.presenter.startReportActivity(BBSReportDocA.class, comment.ReplyId, 2);
                        ActionRegistry.getEventLogAction().getMessage(BBSContentA.this, null, "2003.6.3.1");
                    }

                    @Override
                    public void clickOk() {
                        BBSContentA.this.replyEditText.setAtWho(comment.Oper);
                        BBSContentA.this.presenter.selectComment(comment, position);
                        ActionRegistry.getEventLogAction().getMessage(BBSContentA.this, null, "2003.6.3.3");
                    }
                });
    }

    @Override
    public void showDocAction(BbsDocDetailBean bean, int type) {
        // Type 1 offers a report of the whole post, sent with an empty reply id and type 1. Any
        // other type offers deletion of the post.
        if (type == 1) {
            AlertDialogHelper
                    .show(this, 0, R.string.text_report, R.string.app_alert_button_cancel_text, 0, new AlertDialogHelper.OnDialogClickListener() {
                        @Override
                        public void clickCancel() {
                            ActionRegistry.getEventLogAction().getMessage(BBSContentA.this, null, "2003.6.2.8");
                        }

                        @Override
                        public void clickNeutral() {

                        }

                        @Override
                        public void clickOk() {
                            BBSContentA.this.presenter.startReportActivity(BBSReportDocA.class, "", 1);
                            ActionRegistry.getEventLogAction().getMessage(BBSContentA.this, null, "2003.6.2.5");
                        }
                    });
        } else {
            AlertDialogHelper
                    .show(this, 0, R.string.text_delete_post, R.string.app_alert_button_cancel_text, 0, new AlertDialogHelper.OnDialogClickListener() {
                        @Override
                        public void clickCancel() {
                            ActionRegistry.getEventLogAction().getMessage(BBSContentA.this, null, "2003.6.2.8");
                        }

                        @Override
                        public void clickNeutral() {

                        }

                        @Override
                        public void clickOk() {
                            BBSContentA.this.presenter.deleteDoc();
                            ActionRegistry.getEventLogAction().getMessage(BBSContentA.this, null, "2003.6.2.9");
                        }
                    });
        }
    }

    @Override
    public void showOwnCommentMenu(BbsDocComtBean comment, final int position) {
        // Confirming deletes this comment through the presenter at the given list position.
        AlertDialogHelper
                .show(this, 0, R.string.text_delete_post, R.string.app_alert_button_cancel_text, 0, new AlertDialogHelper.OnDialogClickListener() {
                    @Override
                    public void clickCancel() {
                        ActionRegistry.getEventLogAction().getMessage(BBSContentA.this, null, "2003.6.3.4");
                    }

                    @Override
                    public void clickNeutral() {

                    }

                    @Override
                    public void clickOk() {
                        BBSContentA.this.presenter.deleteComment(comment, position);
                        ActionRegistry.getEventLogAction().getMessage(BBSContentA.this, null, "2003.6.3.2");
                    }
                });
    }

    @Override
    public void showComments(List<BbsDocComtBean> comments, int position) {
        // Each comment update resets the input area: the send button is re-attached, the keyboard
        // hidden, the text cleared and the refresh indicator stopped.
        this.enableSubmit();
        this.hideKeyboard();
        this.replyEditText.clearInput();
        this.stopRefreshView();
        // The first call creates the adapter and may jump to a comment. Later calls only swap the
        // data and ignore position.
        if (this.commentAdapter == null) {
            this.commentAdapter = new CommentListAdapter(comments, this.presenter);
            this.pullListView.setAdapter(this.commentAdapter);
            if (position != 0) {
                // The +2 skips the rows the list places ahead of the comments, including
                // headerView; for position 5 the selection is row 7. Position 0 leaves the list at
                // the top.
                this.listView.setSelection(position + 2);
            }
        } else {
            this.commentAdapter.setComments(comments);
        }

    }

    @Override
    public void showDoc(BbsDocDetailBean bean) {
        // Skips binding when the callback arrives after the activity is closing or destroyed.
        if (!this.isFinishing() && !this.isDestroyed()) {
            // A ViewStub can be inflated only once, so showDoc must run at most once per activity.
            // bindViews needs the inflated views.
            this.contentStub.inflate();
            this.bindViews();
            Glide.with(this).load(AppConfig.getImageBaseUrl("https://oss.media-host.example/") + "icon" + bean.PublisherIcon).placeholder(R.drawable.ic_user_photo)
                    .transform(new CircleCropTransform(this)).dontAnimate()
                    .into(this.submiterAvatar);

            String publisher = bean.Publisher;
            if (!TextUtils.isEmpty(publisher)) {
                this.submiterName.setText(publisher);
            } else {
                this.submiterName.setText(R.string.text_golfer);
            }

            this.submiteTime.setText(GeoUtils2.formatDate(bean.PublishTime));
            this.contentView.setText(bean.Content);
            // A second thumbnail marks a multi-image post. Otherwise only the full first image is
            // shown.
            if (!TextUtils.isEmpty(bean.Img2sUrl)) {
                this.addImage(bean.Img1sUrl, this.imageView1, bean.Img1Url);
                this.addImage(bean.Img2sUrl, this.imageView2, bean.Img2Url);
                this.addImage(bean.Img3sUrl, this.imageView3, bean.Img3Url);
                // The extra image row becomes visible only when a fourth thumbnail exists.
                if (this.addImage(bean.Img4sUrl, this.imageView4, bean.Img4Url)) {
                    this.imageRow.setVisibility(View.VISIBLE);
                }

                this.addImage(bean.Img5sUrl, this.imageView5, bean.Img5Url);
                this.addImage(bean.Img6sUrl, this.imageView6, bean.Img6Url);
            } else {
                // 只有一张图时放大显示
                ViewGroup.LayoutParams layoutParams = this.imageView1.getLayoutParams();
                // Enlarges the single image to 200dp and uses Img1Url as both thumbnail and full
                // image, so the viewer gets one entry.
                layoutParams.height = CommonUtils.dpToPx(this, 200.0F);
                this.imageView1.setLayoutParams(layoutParams);
                String imageUrl = bean.Img1Url;
                this.addImage(imageUrl, this.imageView1, imageUrl);
            }
        }
    }

    /**
     * An empty thumbnail URL adds nothing, leaves the view untouched and returns false. A
     * non-empty one appends the full and thumbnail URLs together, keeping both lists the same
     * length, then shows and loads the thumbnail.
     */
    public final boolean addImage(String smallImageUrl, ImageView view, String imgageUrl) {
        if (!TextUtils.isEmpty(smallImageUrl)) {
            this.imageUrls.add(imgageUrl);
            this.imageLinks.add(smallImageUrl);
            this.loadImage(smallImageUrl, view);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showMessage(int errorCode) {
        // Codes 1 and 4 and any unknown code re-attach the send button along with their toast.
        // Code 2 only shows a toast and code 3 only stops the refresh indicator, so neither
        // re-enables sending.
        switch (errorCode) {
            case 1:
                this.enableSubmit();
                ToastUtils.showToastResId(this, R.string.toast_send_failed);
                break;
            case 2:
                ToastUtils.showToastResId(this, R.string.toast_post_delete_failed);
                break;
            case 3:
                this.stopRefreshView();
                break;
            case 4:
                this.enableSubmit();
                ToastUtils.showToastResId(this, R.string.toast_account_not_allowed);
                break;
            default:
                this.enableSubmit();
                ToastUtils.showToastResId(this, R.string.toast_network_error_retry);
        }

    }

    @Override
    public void onSessionExpired() {
        ToastUtils.showToastResId(this, R.string.toast_log_in_again);
        this.finish();
    }

    @Override
    public void onDocDeleted() {
        ToastUtils.showToastResId(this, R.string.toast_post_deleted);
        // Calls the presenter's onHandClick before finishing, as showDetailFailed also does.
        this.presenter.onHandClick();
        this.finish();
    }

    @Override
    public void showDetailFailed() {
        ToastUtils.showToastResId(this, R.string.toast_post_no_longer_exists);
        this.presenter.onHandClick();
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the presenter gets onAgreeClick on the back key just as on the
        // title back button.
        this.presenter.onAgreeClick();
    }

    @Override
    public void onClick(View view) {
        // Clicks that CommonUtils.isQuickClick() flags are dropped entirely.
        if (!CommonUtils.isQuickClick()) {
            switch (view.getId()) {
                case R.id.title_back_tv:
                    this.presenter.onAgreeClick();
                    this.finish();
                    return;
                case R.id.bbs_like:
                case R.id.bbs_like_btn:
                    // Toggling a like needs a login, but the event is logged even when checkLogin
                    // fails.
                    if (this.presenter.checkLogin()) {
                        if (this.favorited) {
                            this.presenter.unlikeDoc();
                        } else {
                            this.presenter.likeDoc();
                        }
                    }
                    ActionRegistry.getEventLogAction().getMessage(this, null, "2003.6.2.3");
                    return;
                case R.id.bbs_more:
                case R.id.bbs_more_btn:
                    if (this.presenter.checkLogin()) {
                        this.presenter.onReplyDocClick();
                    }

                    this.hideKeyboard();
                    return;
                case R.id.bbs_send:
                    // The gates run in order: VIP first, then login, then non-blank text. Only
                    // after all three is the button detached and the text posted.
                    if (!vip) {
                        ToastUtils.showToast(this, R.string.toast_blog_feed_view_3);
                    } else {
                        if (this.presenter.checkLogin()) {
                            if (!TextUtils.isEmpty(this.replyEditText.getText().toString()) &&
                                    !this.replyEditText.isBlank()) {
                                // Detaching the listener first stops further taps from posting
                                // again until enableSubmit runs.
                                this.disableSubmit();
                                // Text holding an @ mention is sent as a reply; other text is sent
                                // as a plain comment.
                                if (this.replyEditText.hasAtMention()) {
                                    this.presenter.postReply(this.replyEditText.getString());
                                } else {
                                    this.presenter.postComment(this.replyEditText.getString());
                                }
                            } else {
                                ToastUtils.showToastResId(this, R.string.toast_write_comment_first);
                            }
                        }
                    }
                    return;
                case R.id.bbs_text:
                    this.hideKeyboard();
                    return;
                // Each image view opens the pager at its own slot, from 0 for image 1 through 5
                // for image 6.
                case R.id.bdoc_image1:
                    this.openImageViewer(0);
                    return;
                case R.id.bdoc_image2:
                    this.openImageViewer(1);
                    return;
                case R.id.bdoc_image3:
                    this.openImageViewer(2);
                    return;
                case R.id.bdoc_image4:
                    this.openImageViewer(3);
                    return;
                case R.id.bdoc_image5:
                    this.openImageViewer(4);
                    return;
                case R.id.bdoc_image6:
                    this.openImageViewer(5);
                default:
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bbs_content_a);
        this.setUpView();
        // The presenter is built after setUpView, so the reply box and send button exist before
        // initFromIntent runs; vip is read afterwards.
        this.presenter = new DocDetailPresenter(this, this, this.mPlayer);
        this.presenter.initFromIntent();
        Intent intent = this.getIntent();
        this.vip = intent.getBooleanExtra("vip", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache on leaving, alongside the skipMemoryCache loads in
        // loadImage.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull only asks for comments. The indicator is stopped in showComments or in
        // showMessage code 3.
        this.presenter.loadComments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the player from the cache on each resume, also updating mPlayer, and hands it to
        // the presenter.
        Player player = this.mPlayer = (Player) this.mVooCache.getAsObject(Player.class.getSimpleName());
        this.presenter.setPlayer(player);
    }

    /**
     * Binds only the views outside the content stub; the rest wait for bindViews.
     */
    public final void setUpView() {
        this.title(R.string.text_post_title);
        this.contentStub = (ViewStub) this.findViewById(R.id.content_stub);
        this.replyEditText = (ReplyEditTextView) this.findViewById(R.id.bbs_reply);
        this.sendButton = (Button) this.findViewById(R.id.bbs_send);
        this.sendButton.setOnClickListener(this);
    }

    public final void stopRefreshView() {
        // Ends the pull indicator one second later rather than at once.
        this.pullListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                BBSContentA.this.pullListView.onRefreshComplete();
            }
        }, 1000L);
    }

    public final void hideKeyboard() {
        CommonUtils.hideKeyboard(this);
    }

    /**
     * Passes the full URLs, the thumbnail URLs and the tapped index. The index points into the two
     * lists as addImage filled them.
     */
    public final void openImageViewer(int index) {
        if (!CommonUtils.isQuickClick()) {
            this.hideKeyboard();
            Intent intent = new Intent(this, ImagePagerActivity.class);
            intent.putExtra("image_urls",
                    this.imageUrls.toArray(new String[this.imageUrls.size()]));
            intent.putExtra("image_urls2",
                    this.imageLinks.toArray(new String[this.imageLinks.size()]));
            intent.putExtra("image_index", index);
            this.startActivity(intent);
        }

    }

    public final void bindViews() {
        // headerView is inflated without a parent and added as the list header. The adapter stays
        // null until showComments builds one.
        this.headerView = LayoutInflater.from(this).inflate(
                R.layout.item_bbs_content_a, null);
        this.pullListView = (PullToRefreshListView) this.findViewById(R.id.cmt_listview);
        this.pullListView.setOnRefreshListener(this);
        this.pullListView.setAdapter(null);
        this.listView = this.pullListView.getRefreshableView();
        this.listView.addHeaderView(this.headerView);
        this.favoriteLayout = (RelativeLayout) this.findViewById(R.id.bbs_like_btn);
        this.favoriteIcon = (ImageView) this.findViewById(R.id.bbs_like);
        this.moreButton = (ImageButton) this.findViewById(R.id.bbs_more_btn);
        this.toolbarLeft = (RelativeLayout) this.findViewById(R.id.bbs_more);
        this.toolbarLeft.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.replyEditText.setOnClickListener(this);
        this.favoriteIcon.setOnClickListener(this);
        this.favoriteLayout.setOnClickListener(this);
        this.submiterName = (TextView) this.findViewById(R.id.bbs_user_name);
        this.submiteTime = (TextView) this.findViewById(R.id.bbs_time);
        this.contentView = (JustifyTextView) this.findViewById(R.id.bbs_text);
        this.contentView.setOnClickListener(this);
        this.submiterAvatar = (ImageView) this.findViewById(R.id.bbs_user_photo);
        this.imageRow = (LinearLayout) this.findViewById(R.id.bdoc_more_view);
        this.imageView1 = (ImageView) this.findViewById(R.id.bdoc_image1);
        this.imageView2 = (ImageView) this.findViewById(R.id.bdoc_image2);
        this.imageView3 = (ImageView) this.findViewById(R.id.bdoc_image3);
        this.imageView4 = (ImageView) this.findViewById(R.id.bdoc_image4);
        this.imageView5 = (ImageView) this.findViewById(R.id.bdoc_image5);
        this.imageView6 = (ImageView) this.findViewById(R.id.bdoc_image6);
        this.imageView1.setOnClickListener(this);
        this.imageView2.setOnClickListener(this);
        this.imageView3.setOnClickListener(this);
        this.imageView4.setOnClickListener(this);
        this.imageView5.setOnClickListener(this);
        this.imageView6.setOnClickListener(this);
    }

    /**
     * Pairs with enableSubmit: the button loses its listener and shows the sending text, so taps
     * do nothing until a callback restores it.
     */
    public final void disableSubmit() {
        this.sendButton.setOnClickListener(null);
        this.sendButton.setText(R.string.text_sending);
        ActionRegistry.getEventLogAction().getMessage(this, null, "2003.6.2.1");
    }

    public final void enableSubmit() {
        this.sendButton.setOnClickListener(this);
        this.sendButton.setText(R.string.text_send_comment);
    }

    public final void loadImage(String imageUrl, ImageView visbleimageview) {
        visbleimageview.setVisibility(View.VISIBLE);
        // The URL is the base plus "img" plus the path. thumbnail(.1f) first shows a tenth-size
        // version, and the memory cache is skipped.
        Glide.with(this).load(AppConfig.getImageBaseUrl("https://oss.media-host.example/") + "img" + imageUrl)
                .thumbnail(.1f).skipMemoryCache(true).placeholder(R.drawable.loading_fail).dontAnimate().into(visbleimageview);
    }
}
