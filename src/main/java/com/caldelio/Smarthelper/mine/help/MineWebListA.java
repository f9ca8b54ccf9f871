/*
 * Shows either the help guide or the questions page in a WebView, chosen by the FLAG intent extra,
 * and opens every link tapped there as a new MineWebContentA screen. shouldOverrideUrlLoading gets
 * a title for that screen from the link through parseTitle, whose rules depend on the same mode.
 * Each page start checks the HTTP status of the launch address on a worker thread, and a 404
 * posted to the handler swaps the WebView for the error image; load errors do the same swap
 * directly. SSL errors are described in a dialog, and the load is cancelled.
 */
package com.caldelio.Smarthelper.mine.help;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.config.BaseA;

public class MineWebListA extends BaseA{
    public ImageView errorImage;// 网页加载错误时的提示
    public RelativeLayout container;
    public WebView webView;
    public WebSettings webSettings;
    public String url;
    public Handler handler;
    /**
     * This is the FLAG extra. A value of 1 selects the guide page and title, and any other value,
     * including the default 0, selects the questions page; parseTitle branches on it too.
     */
    public int mode;

    public static final String logTag = MineWebListA.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_mine_webview);

        Intent intent = getIntent();
        mode = intent.getIntExtra("FLAG", 0);
        if(mode == 1){
            url = "https://files.example/support/help.html";
            title(R.string.mine_help);
        }else {
            url = "https://files.example/support/question.html";
            title(R.string.mine_question);
        }
        // url and mode must be set before initView, because initView loads url and its link
        // handler reads mode.
        initView();
        initHandler();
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
        // Unlike the content screen, wide viewport is off here and zoom is left unset, so the list
        // lays out at device width.
        webSettings.setUseWideViewPort(false);
        webSettings.setUserAgentString(webSettings.getUserAgentString());

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                new Thread(){
                    @Override
                    public void run() {
                        if (CommonUtils.getHttpStatusCode(MineWebListA.this.url) == 404) {
                            handler.sendEmptyMessage(404);
                        }
                    }
                }.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                String message = "SSL Certificate error.";
                // The primary error code picks one of four specific messages, any other code keeps
                // the generic text, and the suffix is appended in every case.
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
                // Both buttons call cancel, so the page does not load past a certificate error
                // whichever button is pressed.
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
                Logger.errorLong(logTag, "shouldOverrideUrlLoading: url=" + url);
                String t = parseTitle(url);

                Intent i = new Intent(MineWebListA.this, MineWebContentA.class);
                i.putExtra("URL", url);
                i.putExtra("TITLE", t);
                MineWebListA.this.startActivity(i);

                // Returning true stops this WebView from navigating. The list page stays as it is,
                // and the link opens in MineWebContentA with the parsed title.
                return true;
            }

        });
        webView.loadUrl(url);
    }

    /**
     * Builds a display title from a link. In mode 1 it uses the page name in the last path
     * segment, and otherwise it uses the integer after the last '='. Any exception is caught, and
     * whatever was appended up to that point, often nothing, is returned.
     */
    public final String parseTitle(String url) {
        StringBuffer tt = null;
        try {
            tt = new StringBuffer();
            if (mode == 1) {
                String[] tmp = url.split("/");
                url = tmp[tmp.length - 1];

                if (url.contains("playDetail.html")) {
                    tt.append("【打球】");
                } else if (url.contains("careerDetail.html")) {
                    tt.append("【生涯】");
                } else if (url.contains("teamDetail.html")) {
                    tt.append("【球队】");
                } else if (url.contains("matchDetail.html")) {
                    tt.append("【Acme】");
                } else if (url.contains("weixingDetail.html")) {
                    tt.append("【私人卫星的使用】");
                } else if (url.contains("myDetail.html")) {
                    tt.append("【我的】");
                } else {
                    tt.append(getString(R.string.mine_help));
                }
            } else {
                // The regex //? matches a slash optionally followed by a second one, so a link
                // ending in /support/question.html?type=2 leaves question.html?type=2. The split
                // on '=' then gives 2, and the second label is appended.
                String[] tmp = url.split("//?");
                url = tmp[tmp.length - 1];
                tmp = url.split("=");
                // parseInt throws on a non-numeric tail, for example a link with no '=' that
                // leaves question.html. The catch then returns an empty title because nothing has
                // been appended yet.
                int t = Integer.parseInt(tmp[tmp.length - 1]);
                if (t == 1) {
                    tt.append("私人卫星");
                } else if (t == 2) {
                    tt.append("智能手表");
                } else {
                    tt.append("app使用");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // tt is assigned as the first step inside the try, so it is already non-null by the time
        // anything can throw, and this call does not fail.
        return tt.toString();
    }

    public final void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 404) {
                    showErrorView();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title back view goes back in web history first and closes the screen only when there
        // is no history, matching onKeyDown.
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
}
