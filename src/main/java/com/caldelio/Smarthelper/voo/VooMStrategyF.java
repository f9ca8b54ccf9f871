/*
 * Hosts a WebView showing one fixed remote page inside a parent fragment that implements
 * FragmentCallback. The WebView is built in code and configured in onActivityCreated, which ends
 * by showing the error layout, so the page first loads only when that layout is tapped. loadPage
 * picks network or cache-only mode from the current connectivity. After each page finish, a
 * background thread requests the page's HTTP status and posts 404 or 200 to the handler, which
 * hides the progress bar and, on 404, returns to the error layout and tells the parent. Links
 * containing "web:" open VooStrategyContentA at most once until the next resume.
 */
package com.caldelio.Smarthelper.voo;

import app.news.FragmentCallback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;

public class VooMStrategyF extends Fragment implements View.OnClickListener {
    public boolean viewPending = true;
    public View rootView;

    public RelativeLayout container;

    public WebView webView;
    public WebSettings webSettings;
    public Handler handler;
    /**
     * Blocks repeated launches from link taps; onResume resets it.
     */
    public boolean activityOpened;
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;

    /**
     * Set in onAttach from the parent fragment; the cast fails at attach time if that parent does
     * not implement FragmentCallback.
     */
    public FragmentCallback callback;

    public ConnectivityManager connectivityManager;
    public NetworkInfo networkInfo;

    /**
     * connectivityManager is set in setupHandler from onCreate, so this must not run before
     * onCreate; it returns true only when an active network exists and reports itself available.
     */
    public final boolean hasNetwork() {
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        }

        return false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void bindErrorLayout() {
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.voo_web_error_layout);
    }

    /**
     * Online, the cache is bypassed; offline, only a stored copy can be shown. The WebView is
     * shown and the error layout hidden at once, before the outcome is known; a later error or 404
     * reverses this.
     */
    public void loadPage() {
        if (hasNetwork()) {
            // 优先从网络获取
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            // 断网的情况下
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        Logger.debug("test", "load");
        webView.loadUrl("https://static.newsportal.example/news/map/top.html");

        webView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    public void setupHandler() {
        connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // The no-argument Handler binds to the looper of the calling thread, here the main thread
        // through onCreate, so handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only 404 counts as an error; any other code just hides the spinner.
                if (msg.what == 404) {
                    progressBar.setVisibility(View.GONE);
                    showError();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Swaps the WebView for the error layout and passes this fragment to the parent's callback.
     */
    public final void showError() {
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        callback.onFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (viewPending) {
            viewPending = false;
            rootView = inflater.inflate(
                    R.layout.voo_fragment_strategy, container, false);

            this.container = (RelativeLayout) rootView
                    .findViewById(R.id.voo_web_view_container);
            progressBar = (ProgressBar) rootView
                    .findViewById(R.id.voo_web_progress_bar);

            // Created in code and added at index 0, so it is drawn below the container's other
            // children, such as the progress bar and the error layout.
            webView = new WebView(getActivity());
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            webView.setVerticalScrollBarEnabled(false);
            this.container.addView(webView, 0);

            bindErrorLayout();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (FragmentCallback)getParentFragment();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorLayout.setOnClickListener(this);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString());
        // 不启用宽视口
        webSettings.setUseWideViewPort(false);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // HTTP response check
                new Thread() {
                    @Override
                    public void run() {
                        // Network I/O cannot run on the main thread, so the status check runs here
                        // and its result returns through the handler. It always checks the fixed
                        // page address, not the finished url.
                        int status = CommonUtils.getHttpStatusCode("https://static.newsportal.example/news/map/top.html");
                        if (status == 404) {
                            handler.sendEmptyMessage(404);
                        } else {
                            handler.sendEmptyMessage(200);
                        }
                    }
                }.start();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error shows the error layout and notifies the parent.
                showError();
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                String message = "SSL Certificate error.";
                // Unknown error kinds keep the general message.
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
                builder.setPositiveButton("continue",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();
                            }
                        });
                builder.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();
                            }
                        });
                builder.create().show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The url must be non-empty and contain "web:"; every "web:" becomes "https:" and
                // "?DEVICE=Android" is appended, so "web:x" becomes "https:x?DEVICE=Android".
                if (!activityOpened && !url.equals("") && url.contains("web:")) {
                    Intent intent = new Intent(getActivity(),
                            VooStrategyContentA.class);
                    intent.putExtra("news", url.replace("web:", "https:") + "?DEVICE=Android");
                    startActivity(intent);
                    activityOpened = true;
                }
                // Returning true for every url means the WebView never follows a link itself.
                return true;
            }
        });

        // The fragment starts in the error state; the first load waits for a tap on the error
        // layout.
        showError();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voo_web_error_layout:
                loadPage();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupHandler();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the opened content screen allows the next "web:" link to open one
        // again.
        activityOpened = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before it is destroyed.
        container.removeAllViews();
        webView.destroy();
    }
}
