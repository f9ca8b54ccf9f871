/*
 * Activity that shows a news article in a WebView, with back, vote, comment and share buttons, and
 * a sliding pane that closes the screen when opened. onCreate finds the views first and then lets
 * NewsContentPresenter load the article; a URL passed to showMessage is cached and loaded. On
 * failure it falls back to a cached URL or to an error view that retries on tap. The vote state
 * and the article URL are both kept in mVooCache, keyed from the news id, so a reopened article
 * shows its earlier vote. The deepest scroll offset is tracked and sent with the reading time when
 * the activity is destroyed.
 */
package com.caldelio.helper.module.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.event.ResultListener;

import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.widgets.ProgressWebView;
import com.caldelio.helper.R;
import com.caldelio.helper.bean.ResultNewsContent;
import com.caldelio.helper.config.FrameBaseA;
import com.caldelio.helper.utils.ShareUtils;
import com.caldelio.helper.view.NestedWebView;

import java.lang.reflect.Field;

import presenter.NewsContentPresenter;

public class NewsContentA extends FrameBaseA<ResultListener, NewsContentPresenter>
        implements ResultListener, SlidingPaneLayout.PanelSlideListener {


    /**
     * These vote codes are also sent to the presenter as strings and stored in the cache.
     */
    public static final int VOTE_UP = 0, VOTE_DOWN = 1;
    public NestedWebView webView;
    public WebSettings webSettings;
    public LinearLayout errorLayout;
    public ImageButton backButton;
    public ImageButton thumbDownButton;
    public ImageButton thumbUpButton;
    public ImageButton commentButton;
    public ImageButton shareButton;
    public CoordinatorLayout coordinatorLayout;
    public SlidingPaneLayout slidingPaneLayout;

    public String url;
    /**
     * Largest vertical scroll offset seen, reported as reading progress on destroy.
     */
    public int maxProgress;
    public long startTime;
    /**
     * Cache key for this article's vote: the news id followed by "updown".
     */
    public String cacheKey;
    /**
     * -1 means no vote; otherwise the value is VOTE_UP or VOTE_DOWN.
     */
    public int voteState = -1;

    @Override
    public NewsContentPresenter createPresenter() {
        // The presenter gets this view and the base class's mPlayer.Id.
        return new NewsContentPresenter(this, mPlayer.Id);
    }

    @Override
    public Context getContext() {
        return NewsContentA.this;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_con, false);
        // Views must be found before the presenter runs, since showMessage and applyVoteState use
        // webView, webSettings and the thumb buttons.
        prepareView();
        mPresenter.initParams();
        mPresenter.loadNewsUrl();
        cacheKey = (mPresenter.getNewsId() + "updown");
        // A saved vote is restored; a stored "-1" parses to no vote, and applyVoteState then
        // leaves both buttons unchanged.
        String updown = mVooCache.getAsString(cacheKey);
        if (updown != null) {
            voteState = Integer.parseInt(updown);
            applyVoteState(voteState);
        }
        // Reading time is measured from here, after setup, until onDestroy.
        startTime = System.currentTimeMillis();
    }

    public final void applyVoteState(int state) {
        if (state == VOTE_UP) {
            setThumbUpChecked();
        } else if (state == VOTE_DOWN) {
            setThumbDownChecked();
        }
    }

    /**
     * Checking one thumb detaches the other thumb's click listener so both can't be set at once;
     * unchecking reattaches it.
     */
    public final void setThumbUpChecked() {
        thumbUpButton.setBackgroundResource(R.drawable.icon_good_p);
        thumbDownButton.setOnClickListener(null);
    }

    public final void setThumbUpUnchecked() {
        thumbUpButton.setBackgroundResource(R.drawable.icon_good_n);
        thumbDownButton.setOnClickListener(this);
    }

    public final void setThumbDownChecked() {
        thumbDownButton.setBackgroundResource(R.drawable.icon_bad_p);
        thumbUpButton.setOnClickListener(null);
    }

    public final void setThumbDownUnchecked() {
        thumbDownButton.setBackgroundResource(R.drawable.icon_bad_n);
        thumbUpButton.setOnClickListener(this);
    }

    /**
     * Called after every vote change, so a cancelled vote is stored as -1.
     */
    public final void saveVoteState() {
        mVooCache.put(cacheKey, Integer.toString(voteState));
    }

    public final void setCommentPressed() {
        commentButton.setBackgroundResource(R.drawable.icon_comment_selected);
    }

    public final void setCommentNormal() {
        commentButton.setBackgroundResource(R.drawable.icon_comment_normal);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A read record is sent only when the article view is showing, not the error view; elapsed
        // milliseconds become whole seconds, e.g. 45,300 ms gives 45.
        if (webView.getVisibility() == View.VISIBLE) {
            long endTime = System.currentTimeMillis();
            mPresenter.uploadReadRecord(maxProgress, (int) (endTime - startTime) / 1000);
        }

        // The WebView is detached from its parent before its children are removed and it is
        // destroyed.
        coordinatorLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.shareButton:
                // Share runs only when CommonUtils.isQuickClick reports false.
                if (!CommonUtils.isQuickClick()) share();
                break;
            case R.id.thumbDownButton:
                // Tapping thumb down toggles it: with no vote it calls vote with "1" and stores 1,
                // and a second tap calls cancelVote with "1" and stores -1.
                if (voteState == VOTE_DOWN) {
                    mPresenter.cancelVote("" + VOTE_DOWN);
                    setThumbDownUnchecked();
                    voteState = -1;
                } else {
                    mPresenter.vote("" + VOTE_DOWN);
                    setThumbDownChecked();
                    voteState = VOTE_DOWN;
                }
                saveVoteState();
                break;
            case R.id.thumbUpButton:
                if (voteState == VOTE_UP) {
                    mPresenter.cancelVote("" + VOTE_UP);
                    setThumbUpUnchecked();
                    voteState = -1;
                } else {
                    mPresenter.vote("" + VOTE_UP);
                    setThumbUpChecked();
                    voteState = VOTE_UP;
                }
                saveVoteState();
                break;
            case R.id.errorLayout:
                // The error view acts as a retry button: with a network it either asks the
                // presenter for the URL again or reloads the one already known.
                if (CommonUtils.isNetworkAvailable(this)) {
                    showWebView();
                    if (url == null) mPresenter.loadNewsUrl();
                    else showMessage(url);
                } else {
                    showErrorView();
                    ToastUtils.showToastResId(this, R.string.net_off);
                }
                break;
            case R.id.commentButton:
                mPresenter.openComments();
                break;
        }

    }

    @Override
    public void showMessage(String msg) {
        // msg is taken as the article URL; it is cached under the news id so onFail can fall back
        // to it, and it is loaded preferring cached content over the network.
        url = msg;
        mVooCache.put(mPresenter.getNewsId(), url);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(url);
        showWebView();
    }

    @Override
    public void onError(int code) {
        ToastUtils.showToastResId(this, R.string.net_fail);
        finish();
    }

    @Override
    public void onFail(int code) {
        // Without a fresh URL, a previously cached one is loaded from cache only; with none, the
        // error view is shown.
        if ((url = mVooCache.getAsString(mPresenter.getNewsId())) != null) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            webView.loadUrl(url);
        } else {
            showErrorView();
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // Status 1 shows the comment icon as selected; any other value shows it as normal.
        if (status == 1) {
            setCommentPressed();
        } else {
            setCommentNormal();
        }
    }

    public void prepareView() {
        slidingPaneLayout = findViewById(R.id.slidingPaneLayout);
        slidingPaneLayout.setPanelSlideListener(this);
        // remove the overhang so the content pane covers the whole width
        try {
            // Reflection sets SlidingPaneLayout's private overhang field to zero; if the field
            // can't be set, the trace is printed and the default overhang stays.
            Field declaredField = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
            declaredField.setAccessible(true);
            declaredField.set(slidingPaneLayout, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        webView = findViewById(R.id.webView);
        errorLayout = findViewById(R.id.errorLayout);
        backButton = findViewById(R.id.backButton);
        thumbDownButton = findViewById(R.id.thumbDownButton);
        thumbUpButton = findViewById(R.id.thumbUpButton);
        commentButton = findViewById(R.id.commentButton);
        shareButton = findViewById(R.id.shareButton);

        backButton.setOnClickListener(this);
        thumbDownButton.setOnClickListener(this);
        thumbUpButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        errorLayout.setOnClickListener(this);
        webView.setVerticalScrollBarEnabled(false);
        webSettings = webView.getSettings();
        //设置WebView属性，能够执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        String cacheDirPath = getApplicationContext().getCacheDir().getPath();
        webSettings.setAppCachePath(cacheDirPath);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString());
        webSettings.setUseWideViewPort(false);
        // Hardware layer from KitKat on, software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads whose URL starts with http are passed to another app through
                // ACTION_VIEW; other URLs are ignored.
                if (url != null && url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The dialog text is picked from the primary SSL error, with a generic message for
                // other codes.
                final int code = error.getPrimaryError();
                String message;
                switch (code) {
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    default:
                        message = "SSL Certificate error.";
                        break;
                }
                message += " The page cannot be loaded.";
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView rather than handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setScrollListener(new ProgressWebView.ScrollListener() {
            @Override
            public void onScroll(int currentY, int preY, boolean scrollUp) {
                // Keeps only the largest scroll Y, so scrolling back up does not lower the
                // progress.
                if(maxProgress < currentY) {
                    maxProgress = currentY;
                }
            }

        });

    }

    public final void showErrorView() {
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public final void showWebView() {
        webView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        // Opening the pane by sliding closes the article.
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {

    }

    public final void share() {
        ResultNewsContent content = mPresenter.getNewsContent();
        // Nothing happens until the presenter has the article content.
        if (content != null) {
            ShareUtils.newInstance().setShareInf(content.Title, content.SubTitle,
                    content.DocUrl, null);
            ShareUtils.newInstance().setShareImagePath(ShareUtils.LOGO);
            ShareUtils.newInstance().show(this);
        }
    }
}
