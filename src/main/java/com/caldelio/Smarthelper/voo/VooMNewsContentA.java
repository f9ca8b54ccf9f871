/*
 * Shows one news article in a web view and adds sharing, event logging and a bottom bar that moves
 * up with the soft keyboard. onCreate reads the article id, address, type, title, summary and
 * picture from the intent and loads any cached ResultContentNewsBean by id. It then logs the open
 * event, builds the views, and either loads the given address directly or asks NewsInfoLoader for
 * the article's url and md5 before calling loadWebContent. loadWebContent compares the cached md5
 * with the current one to choose between a fresh load and a cache-first load. Web client errors, a
 * null loader result and a background 404 check all show the error layout, and tapping that layout
 * retries.
 */
package com.caldelio.Smarthelper.voo;

import app.news.NewsInfoLoader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.voo.bean.NewsContentBean;
import com.caldelio.Smarthelper.voo.bean.ResultContentNewsBean;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.widgets.ProgressWebView;
import com.caldelio.helper.config.BaseA;
import app.util.GeoUtils2;

import java.io.File;

import app.callback2.LoadingOverListener;

import app.account.PlayerStore;

import app.util.ActionRegistry;

/**
 * Serves as the click listener for every button wired in initView; onClick, action_btn and
 * mContext are inherited from BaseA.
 */
public class VooMNewsContentA extends BaseA {
    // 资讯id，用于缓存和统计
    public long docId;
    //用于和服务器时时更新的md5作比较做判断
    public String md5;
    //获取新闻内容需要的url
    public String url;
    // 带用户标记的加载url
    public String fullUrl;
    //webview主窗口
    public ProgressWebView webView;
    // 加载错误时所显示的layout
    public RelativeLayout errorLayout;
    // 从intent传入的资讯url
    public String docUrl;
    // 从intent传入的资讯类型
    public String docType;
    // 分享时显示自定义标题：客户端分享标题
    public String docTitle = "";
    // 分享时显示自定义摘要：客户端分享摘要
    public String docSummary = "";
    // 分享链接
    public String shareUrl = "";
    // 分享时显示自定义分享图片：客户端分享图片
    public String docPicUrl;
    // 分享三方框
    public OnekeyShare shareMenu;
    // 本地缓存
    public VooCache cache;
    // 缓存的资讯内容
    public ResultContentNewsBean newsResult;
    /**
     * Created at the end of onCreate, after the first load has been started; it turns message 404
     * from the probe thread in onPageStarted into the error layout on the main thread.
     */
    public Handler handler;
    // 用来记录用户的数据
    public Player player;
    /**
     * Event id taken from the intent extra "eventId" and sent by reportOpenEvent; it is null when
     * that extra is absent.
     */
    public String eventId;

    /**
     * Builds a new OnekeyShare on each share tap, so nothing from an earlier share carries over;
     * setShareContent must run after this because it fills this shareMenu.
     */
    public void onBeforeShare() {
        shareMenu = new OnekeyShare();
        shareMenu.setTitle(docTitle);
        shareMenu.setUrl(shareUrl);
    }

    /**
     * onCreate calls this before any loadUrl, so webSettings, the web client and the listeners are
     * in place first; loadWebContent depends on webSettings being assigned here.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void initView() {

        // 初始化webview
        webView = (ProgressWebView) findViewById(R.id.webview);
        // 错误布局
        errorLayout = (RelativeLayout) findViewById(R.id.error_item);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        closeButton = (ImageButton) findViewById(R.id.close_btn);
        collectButton = (ImageButton) findViewById(R.id.collect_btn);
        commentButton = (ImageButton) findViewById(R.id.comment_btn);
        copyButton = (ImageButton) findViewById(R.id.copy_btn);
        shareButton = (ImageButton) findViewById(R.id.share_btn);
        closeButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        webView.setVerticalScrollBarEnabled(false);
        errorLayout.setOnClickListener(this);
        action(R.drawable.selectable_textsize, this);

        webSettings = webView.getSettings();
        // 设置支持javascript，默认不支持
        webSettings.setJavaScriptEnabled(true);
        // 设置允许访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString());
        webSettings.setUseWideViewPort(false);
        // A download link whose url starts with "http" (which also covers https) is handed to
        // another app through ACTION_VIEW; null urls and other schemes are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                if (url != null && url.startsWith("http")) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(i);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The response-code lookup runs on a new thread rather than the main thread. It
                // checks the field url from the loader, not the page url passed in, and reports a
                // 404 through the handler so that the view change happens on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        // 检查资讯url是否返回404
                        if (VooMNewsContentA.this.url != null
                                && CommonUtils.getResponseCode(VooMNewsContentA.this.url) == 404) {
                            handler.sendEmptyMessage(404);
                        }
                    }
                }.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error shows the error layout, whose tap is handled by the retry branch
                // in onClick.
                showErrorLayout();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
                // The message starts as a generic text and is replaced according to the primary
                // error; for SSL_EXPIRED the dialog reads "The certificate has expired. The page
                // cannot be loaded."
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " The page cannot be loaded.";

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslHandler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslHandler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Link navigation stays inside this web view: it loads the url itself and returns
                // true, so the system does not pass the url to another app.
                view.loadUrl(url);
                return true;
            }

        });

        updateActionButton(docType);
        // 键盘弹出时移动底边栏
        bottomBar = (LinearLayout) findViewById(R.id.btm_bar);
        decorView = getWindow().getDecorView();
        // Kept in a field so that unregisterLayoutListener can remove this exact instance from the
        // decor view's tree observer.
        layoutListener = new KeyboardLayoutListener();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener);
        // The progress container is hidden while the scroll listener reports isOver and shown
        // otherwise.
        webView.setScrollListener(new ProgressWebView.ScrollListener() {
            @Override
            public void onScroll(int state, int to, boolean isOver) {
                if (isOver) {
                    progressContainer.setVisibility(View.GONE);
                } else {
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 请求资讯内容信息
     */
    public final void requestNewsContent() {
        // Requests the article by docId as a string. The callback gets a NewsContentBean on
        // success, a String or null otherwise. Only a bean updates url, md5 and shareUrl; null
        // also shows the error layout and a toast; every outcome ends in loadWebContent.
        new NewsInfoLoader().getMessage(this,
                new LoadingOverListener() {

                    @Override
                    public void loadingOver(Object result) {
                        // A String result leaves url and md5 unchanged, so loadWebContent falls
                        // back to the cached copy or to its error path.
                        if (!(result instanceof String) && result != null) {
                            NewsContentBean newsxml =
                                    (NewsContentBean) result;
                            url = newsxml.getUrl();
                            md5 = newsxml.getMd5();

                            shareUrl = url;
                        }
                        if (result == null) {
                            showErrorLayout();
                            ToastUtils.show(VooMNewsContentA.this,
                                    R.string.error);
                        }
                        loadWebContent();
                    }
                }, Long.toString(docId));
    }

    public final void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    public final void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * With a cached entry that has a url, a cached md5 that differs from the current md5 forces an
     * uncached network load of url. For example, cached "a" against fetched "b" gives
     * LOAD_NO_CACHE. Equal values load the cached url cache-first and hide the error layout.
     * Without a cached entry, url is loaded uncached, or a null url shows the error layout and a
     * network toast.
     */
    @TargetApi(23)
    public final void loadWebContent() {
        if (newsResult != null) {
            if (newsResult.getInfo().getUrl() != null) {
                // md5 is seeded from the cache in onCreate and replaced only when the loader
                // returns a bean, so both an unchanged server md5 and a failed fetch take the
                // cache branch.
                if (!newsResult.getInfo().getMd5().equals(md5)) {
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.loadUrl(url);
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webView.loadUrl(newsResult.getInfo().getUrl());
                    hideErrorLayout();
                }
            }
        } else {
            if (url != null) {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.loadUrl(url);
            } else {
                showErrorLayout();
                ToastUtils.show(this,
                        R.string.error_net);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the back key also hides the keyboard and removes the layout listener, as the
        // close button does.
        unregisterLayoutListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_item:
                // Retry: with a network, hides the error layout and then requests the article
                // again when the intent gave no address, or reloads fullUrl when it did. Without a
                // network the layout stays and a toast is shown.
                if (CommonUtils.isNetworkAvailable(this)) {
                    //若url不存在，则先更新url信息，若url纯在，则重新加载
                    hideErrorLayout();
                    if (docUrl == null) {
                        requestNewsContent();
                    } else {
                        webView.loadUrl(fullUrl);
                    }

                } else {
                    showErrorLayout();
                    ToastUtils.show(this,
                            R.string.error_net);
                }
                break;

            case R.id.title_back_tv:
            case R.id.close_btn:
                unregisterLayoutListener();
                finish();
                break;
            case R.id.share_btn:
                // isFastClick keeps rapid repeated taps from opening the share menu more than
                // once; the share is logged with its event code before the menu appears.
                if (!CommonUtils.isFastClick()) {
                    CommonUtils.hideSoftKeyboard(this);
                    onBeforeShare();
                    setShareContent();
                    // 统计资讯分享
                    ActionRegistry.getEventLogAction()
                            .getMessage(this,
                                    null, "2003.1.3");
                    shareMenu.show(VooMNewsContentA.this);
                }
                break;
        }
    }

    /**
     * Fills the menu created by onBeforeShare. The text is the intent's summary, or the title when
     * that extra is null. The image is the intent's picture url, or else voo.png under
     * getCacheDirPath.
     */
    public final void setShareContent() {
        if (docSummary != null) {
            shareMenu.setText(docSummary);
        } else {
            shareMenu.setText(docTitle);
        }
        if (docPicUrl != null) {
            shareMenu.setImageUrl(docPicUrl);
        } else {
            shareMenu.setImagePath(getCacheDirPath() + "voo.png");
        }
    }

    /**
     * Hides the action button for article types "3" and "4" and shows it for any other type; a
     * null type leaves it as the layout set it.
     */
    public final void updateActionButton(String docType) {
        if (docType != null) {
            if (docType.equals("3") || docType.equals("4")) {
                action_btn.setVisibility(View.GONE);
            } else {
                action_btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Filled on first use by getCacheDirPath and reused for the rest of the activity's life.
     */
    public String cacheDirPath;

    /**
     * Prefers the external storage root plus "/caldelio/", and if that lookup throws, uses the
     * app's internal cache directory with the same suffix. The path ends in a slash, so callers
     * append a file name directly, for example the path followed by "voo.png".
     */
    public final String getCacheDirPath() {
        if (cacheDirPath == null) {
            try {
                // 找sd
                File rootPath = Environment
                        .getExternalStorageDirectory();
                cacheDirPath = rootPath.getAbsolutePath()
                        + "/caldelio/";
            } catch (Exception e) {
                // 获取内部存储空间的方法：
                File rootPath = getCacheDir();
                cacheDirPath = rootPath.getAbsolutePath()
                        + "/caldelio/";
            }
        }
        return cacheDirPath;
    }

    public void unregisterLayoutListener() {
        //关闭窗口时候恢复用户界面和键盘的状态
        CommonUtils.hideSoftKeyboard(this);
        // Removes the same instance that initView registered, then clears the field.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(
                layoutListener);
        layoutListener = null;
    }

    // 资讯详情进出向事件统计
    public final void reportOpenEvent() {
        // docId is -1 when the intent carried no "docid" extra, and in that case neither the open
        // event nor the close event is sent.
        if (docId != -1) {
            ActionRegistry.getEventLogAction()
                    .getMessage(this, null, eventId,
                            Long.toString(docId));
        }
    }

    public final void reportCloseEvent() {
        if (docId != -1) {
            ActionRegistry.getEventLogAction()
                    .getMessage(this, null, "2003.1.2",
                            Long.toString(docId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voo_minenews_layout);
        cache = VooCache.get(this);
        player = PlayerStore.loadFrom(cache);
        eventId = getIntent().getStringExtra("eventId");
        docId = getIntent().getLongExtra("docid", -1);
        // fullUrl appends "/andriodTag=ANDROID&vooUsertag=" and the player's Id to the docurl
        // extra, so for docurl D and Id 7 it becomes "D/andriodTag=ANDROID&vooUsertag=7".
        docUrl = getIntent().getStringExtra("docurl");
        // 加载url拼接用户id
        fullUrl = docUrl + "/andriodTag=ANDROID&vooUsertag=" + player.Id;
        docType = getIntent().getStringExtra("doctype");
        docTitle = getIntent().getStringExtra("doctitle");
        docSummary = getIntent().getStringExtra("docsummary");
        docPicUrl = getIntent().getStringExtra("doc_picurl");
        // The cached article is looked up by docId as a string; when one is found, its md5 seeds
        // md5 for the comparison in loadWebContent.
        newsResult = (ResultContentNewsBean) cache
                .getAsObject(Long.toString(docId));
        if (newsResult != null) {
            md5 = newsResult.getInfo().getMd5();
        }
        // initView must run before either load path, because both use the web view and the
        // settings it assigns.
        reportOpenEvent();
        initView();
        if (docUrl == null) {
            // 资讯数据请求
            requestNewsContent();
        } else {
            // 显示数据
            shareUrl = fullUrl;
            // 分享链接使用正常的查询参数
            if (shareUrl.contains("/andriodTag=ANDROID&")) {
                // Turns the tagged path into a query string for the share link:
                // "D/andriodTag=ANDROID&vooUsertag=7" becomes "D?vooUsertag=7", while the web view
                // still loads fullUrl.
                shareUrl = shareUrl.replace("/andriodTag=ANDROID&", "?");
            }
            webView.loadUrl(fullUrl);
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 404) {
                    showErrorLayout();
                }
            }
        };
        // KeyboardLayoutListener compares the current screen height with this stored value on
        // every layout pass.
        screenHeight = GeoUtils2.getScreenHeight(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close event is sent before the web view is torn down, and destroy comes last because
        // the view must not be used after it.
        reportCloseEvent();
        //退出webview时候将所有的子view清除掉，避免webview内存泄露的问题
        webView.removeAllViews();
        webView.destroy();
    }

    // 处理系统动态显示或隐藏键盘的变化，使布局跟随键盘移动或者恢复
    public int screenHeight;
    /**
     * KeyboardLayoutListener sets this bar's bottom margin to the keyboard height.
     */
    public LinearLayout bottomBar;
    public View decorView;
    public WebSettings webSettings;
    public KeyboardLayoutListener layoutListener;
    // 底部按钮
    public LinearLayout progressContainer;
    public ImageButton closeButton;
    public ImageButton collectButton;
    public ImageButton commentButton;
    public ImageButton copyButton;
    public ImageButton shareButton;

    // 监听键盘打开和窗体获取焦点状态
    public final class KeyboardLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Measures the keyboard only when the current screen height differs from the value
            // stored in onCreate. For a root height of 1920 and a visible frame bottom of 1200,
            // the margin becomes 720. The cast requires the bar's parent to be a FrameLayout, and
            // requestLayout applies the new margin.
            if (screenHeight != GeoUtils2.getScreenHeight(VooMNewsContentA.this)) {
                // 用整个视图的高度减去可见高度就是键盘的高度
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int keyBoardHeight = decorView.getRootView()
                        .getHeight() - rect.bottom;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar
                        .getLayoutParams();
                layoutParams.setMargins(0, 0, 0, keyBoardHeight);
                bottomBar.requestLayout();
            }
        }
    }
}
