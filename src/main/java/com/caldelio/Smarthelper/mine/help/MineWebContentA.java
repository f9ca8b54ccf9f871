/*
 * Shows one web page whose address and title arrive as the URL and TITLE intent extras, and adds a
 * share action to the title bar when the address matches the replay pattern. initView creates and
 * configures the WebView and starts the load. Every page start spawns a thread that checks the
 * HTTP status of the launch address and posts message 404 to the handler, which swaps the WebView
 * for the error image. Sharing first sets the share text, then fetches a logo on a worker thread,
 * and finally returns to the UI thread to show the share dialog.
 */
package com.caldelio.Smarthelper.mine.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.ShareUtils;

import java.io.InputStream;
import java.net.URL;

import app.util.ActionRegistry;

public class MineWebContentA extends BaseA{
    public static final String logTag = MineWebListA.class.getSimpleName();
    public ImageView errorImage;// 网页加载错误时的提示
    public RelativeLayout container;
    public WebView webView;
    public WebSettings webSettings;
    /**
     * This is the launch address from the URL extra. The 404 check always tests this value, not
     * the page currently shown after link navigation.
     */
    public String url;
    /**
     * Created in initHandler on the main thread, so handleMessage runs there even though the
     * status thread is the one that posts.
     */
    public Handler handler;
    /**
     * This is the TITLE extra and may be null. In that case share passes an empty string as the
     * title.
     */
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_mine_webview);
        Intent intent = getIntent();
        this.url = intent.getStringExtra("URL");
        this.title = intent.getStringExtra("TITLE");

        initView();
        this.setTitle(title);
        initHandler();

        // The null check comes first so that a launch without a URL extra skips the share action
        // instead of throwing.
        if (url != null && url.contains("live.example/replay")) {
            this.actionWord(R.string.live_share, this::onShareClick);
            // Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
            // variant, draws nothing for a drawable without bounds.
            Drawable drawable = getResources().getDrawable(R.drawable.wish_btn_share);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            action_tv.setCompoundDrawables(drawable, null, null, null);
            action_tv.setCompoundDrawablePadding(8);
        }
    }

    /**
     * 拦截软件返回按键
     * 网页有上一页则返回上一页
     * 否则交给默认处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webView.canGoBack()) {
            goBackInWeb();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网页返回上一页
     */
    public final void goBackInWeb() {
        webView.goBack();
    }

    public final void initView() {
        errorImage = (ImageView) findViewById(R.id.error_image);
        container = (RelativeLayout) findViewById(R.id.linear);
        // The WebView is built in code and added to the container with MATCH_PARENT in both
        // directions, not declared in the layout.
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVerticalScrollBarEnabled(false);
        container.addView(webView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Wide viewport together with the zoom settings below lets pages lay out at their own
        // viewport width and be zoomed. The list screen turns wide viewport off.
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString());

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The status check runs on a fresh thread each time a page starts, including after
                // redirects and link navigation. Only a 404 result is reported; any other code
                // leaves the page as it is.
                new Thread(){
                    @Override
                    public void run() {
                        if (CommonUtils.getHttpStatusCode(MineWebContentA.this.url) == 404) {
                            handler.sendEmptyMessage(404);
                        }
                    }
                }.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error hides the WebView and shows the error image, which is the same
                // swap that showErrorView performs for a 404.
                webView.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.errorLong(logTag, "shouldOverrideUrlLoading: url=" + url);
                // Returning the default lets the WebView follow links itself, so navigation stays
                // on this screen and the back key can walk back through it.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.loadUrl(url);
    }

    public final void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what value 404 is acted on; every other message is ignored.
                if (msg.what == 404) {
                    showErrorView();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Only the title back view is handled here. Web history is used first, and the screen
        // closes only when there is none, matching onKeyDown.
        int id = view.getId();
        if (id == R.id.title_back_tv) {
            if (webView.canGoBack()) {
                goBackInWeb();
            } else {
                finish();
            }
        }
    }
    public final void showErrorView() {
        webView.setVisibility(View.GONE);
        errorImage.setVisibility(View.VISIBLE);
    }

    private void onShareClick(View v) {
        share();
    }

    public final void share() {
        // With no address there is nothing to share, so the method returns before the event is
        // logged.
        if (url == null || url.isEmpty()) {
            return;
        }

        ActionRegistry.getEventLogAction().getMessage(this, null, "2032.01.1");
        String t = title != null ? title : "";
        String body = getString(R.string.share_default_desc);
        ShareUtils.newInstance().destroy();
        ShareUtils.newInstance().setShareInf(t, body, url, null);

        // The logo is fetched by opening URL streams, so it runs on a new thread, and the share
        // dialog opens only after that thread finishes.
        new Thread(this::loadShareLogo).start();
    }

    /**
     * Runs on the worker thread. It tries the player's icon first and then the generic app image,
     * decoding each and scaling it to 150 by 150 pixels. An exception or an undecodable stream
     * leaves logo null, which moves on to the next source; the share dialog is requested on the UI
     * thread in every case.
     */
    private void loadShareLogo() {
        Bitmap logo = null;
        // 优先使用用户头像
        if (mPlayer != null && mPlayer.Icon != null && !mPlayer.Icon.isEmpty()) {
            try {
                // The icon path is joined straight after the /icon segment with no separator, so
                // an Icon value of /abc.jpg gives a path ending in /icon/abc.jpg.
                String urlLogo = "https://" + "files.example" + "/icon" + mPlayer.Icon;
                try (InputStream in = new URL(urlLogo).openStream()) {
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    if (bm != null) {
                        // Scaling forces exactly 150 by 150 whatever the source's aspect ratio,
                        // and the true argument turns on filtering while scaling.
                        logo = Bitmap.createScaledBitmap(bm, 150, 150, true);
                    }
                }
            } catch (Exception e) {
                logo = null;
            }
        }
        if (logo == null) {
            // 否则使用通用应用图标
            try {
                String urlLogo = "https://" + "files.example" + "/match/icon/app.jpg";
                try (InputStream in = new URL(urlLogo).openStream()) {
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    if (bm != null) {
                        logo = Bitmap.createScaledBitmap(bm, 150, 150, true);
                    }
                }
            } catch (Exception e) {
                logo = null;
            }
        }
        // setShareLogoBitmap is skipped when both fetches fail, but the dialog is still shown.
        if (logo != null) {
            ShareUtils.newInstance().setShareLogoBitmap(logo);
        }
        // Dialogs must be shown from the UI thread, so the worker hands control back through
        // runOnUiThread.
        this.runOnUiThread(this::showShareDialog);
    }

    private void showShareDialog() {
        ShareUtils.newInstance().show(MineWebContentA.this);
    }
}
