/*
 * Shows a course detail page in a NestedWebView, reading the address from the intent's url extra.
 * setupWebView configures the view, and then loadInitialUrl shows the web view and loads the page,
 * or falls back to the empty-state panel. showWebView and showEmptyState each make one of the two
 * views visible and hide the other. A load error switches to the panel, and tapping the panel
 * retries when the network is available. Links inside the page open in the same view, and
 * downloads with http addresses are handed to another app.
 */
package com.caldelio.helper.home.main.courseInfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.view.NestedWebView;

public class CourseInfoActivity extends BaseA {
    @BindView(R.id.webView) NestedWebView webView;
    @BindView(R.id.ad_sub_default) LinearLayout ad_sub_default;

    /**
     * May be null when the extra is absent, in which case loadInitialUrl shows the empty state and
     * a toast instead of loading.
     */
    public String url;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_info_activity);
        ButterKnife.bind(this);

        title(R.string.text_course_details);
        // The activity itself is the listener; its onClick override below handles taps on the
        // panel.
        ad_sub_default.setOnClickListener(this);

        url = getIntent().getStringExtra("url");

        // 初始化 WebView
        setupWebView();
        // 加载初始 URL
        loadInitialUrl();
    }

    /**
     * Runs in onCreate before loadInitialUrl, so the client, download listener and cache mode are
     * already in place for the first load.
     */
    public final void setupWebView() {
        webView.setVerticalScrollBarEnabled(false); // 隐藏垂直滚动条
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 启用 JavaScript
        settings.setAllowFileAccess(true); // 启用加载内置文件
        settings.setAppCacheEnabled(true); // 网页离线加载
        settings.setAppCachePath(getApplicationContext().getCacheDir().getPath()); // 本地缓存路径
        settings.setDomStorageEnabled(true); // 启用 DOM 存储
        settings.setDatabaseEnabled(true); // 设置缓存资源库
        settings.setLoadsImagesAutomatically(true); // 图片自动加载
        settings.setUserAgentString(settings.getUserAgentString()); // 沿用默认 UA
        settings.setUseWideViewPort(false); // 不使用宽视口
        // Cached copies are used even when expired; the network is used only for resources that
        // are not in the cache.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存，无缓存时从网络加载

        // API 19 and above draw the web view on a hardware layer; older versions use a software
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 启用硬件加速
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // 兼容文件 http 文件正常下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only addresses starting with "http" (https included) are passed on, and others
                // are ignored. The ACTION_VIEW intent lets another app handle the download.
                if (url != null && url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showEmptyState();
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // The message starts generic and is replaced for the four recognised primary error
                // codes, and then a fixed suffix is added. For example, SSL_EXPIRED gives "The
                // certificate has expired. The page cannot be loaded."
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // 设置点击网页里面的链接还是在当前的webView里跳转
                // Loading the link here and returning true keeps every link navigation inside this
                // web view.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Called before each load attempt, so an earlier error panel is cleared.
     */
    public final void showWebView() {
        webView.setVisibility(View.VISIBLE);
        ad_sub_default.setVisibility(View.GONE);
    }

    /**
     * Reached on a load error, on a missing url, and on a retry tap without network.
     */
    public final void showEmptyState() {
        webView.setVisibility(View.GONE);
        ad_sub_default.setVisibility(View.VISIBLE);
    }

    /**
     * super.onClick runs first, so any click handling in BaseA still applies.
     */
    @Override public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ad_sub_default) {
            // Retries only when the network check passes; otherwise the panel stays and a
            // no-connection toast is shown.
            if (CommonUtils.isNetworkAvailable(CourseInfoActivity.this)) {
                loadInitialUrl();
            } else {
                showEmptyState();
                ToastUtils.showToastResId(this, R.string.toast_no_network_connection);
            }
        }
    }

    public final void loadInitialUrl() {
        // 展示 WebView
        showWebView();

        // With no url it switches straight back to the panel and shows a toast saying the url is
        // missing, so the web view never stays blank.
        if (url != null) {
            webView.loadUrl(url);
        } else {
            // 展示空白页
            showEmptyState();
            ToastUtils.showToastText(mContext, "url不存在");
        }
    }
}
