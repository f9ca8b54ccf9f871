/*
 * Shows one news page in a WebView built at runtime and lets the page's script hand back share
 * text through a JavaScript bridge, which a OnekeyShare panel then uses. onCreate reads the page
 * URL from the intent extra "news" and derives newsId from it. It then logs a page-open event,
 * builds the view in initView and only then creates the handler. A background status check and the
 * WebView error callback both end the same way: the WebView is hidden and the error image is
 * shown. The bridge writes shareTitle, shareIntro and shareUrl, and the share button reads them;
 * onDestroy logs the close event and tears the WebView down.
 */
package com.caldelio.Smarthelper.voo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.helper.config.BaseA;

import app.util.ActionRegistry;

public class VooStrategyContentA extends BaseA {
	public RelativeLayout mLayout;
	public ImageView errorImage;

	/**
	 * Filled lazily by getCachePath; null means it has not been computed yet.
	 */
	public String cachePath;

	/**
	 * elapsedRealtime of the last click onClick accepted; starting at 0 lets the first click
	 * through.
	 */
	public long mLastClickTime = 0;

	public WebView webView;
	public WebSettings webSettings;
	public Handler handler;
	// 要加载的url
	public String url;
	public OnekeyShare shareMenu;
	public final String TAG = VooStrategyContentA.class.getSimpleName();
	// 新闻标题，js传递回来的标题
	public String shareTitle = "";
	// 新闻的简要,js传递回来的概要
	public String shareIntro = "";
	//APP支持最新分享内容的URL
	public String shareUrl = "";

	/**
	 * Last path segment of url before ".html"; it stays null when no URL was passed and is then
	 * sent as null with both page events.
	 */
	public String newsId;
	// 图标根路径
	public final String getCachePath() {
		// Computed once, as the external storage root plus a fixed folder, falling back to the
		// app's cache dir if that call throws. The result ends in "/" so callers can append a file
		// name.
		if (cachePath == null) {
			try {
				cachePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/caldelio/";
			} catch (Exception e) {
				cachePath = this.getCacheDir().getAbsolutePath() + "/caldelio/";
			}
		}
		return cachePath;
	}

	// 点击分享按钮前触发
	public void beforeShare() {
		// A new OnekeyShare on every click, so the panel carries the values the bridge set most
		// recently; before any bridge call, title and URL are empty strings.
		shareMenu = new OnekeyShare();
		shareMenu.setTitle(shareTitle);
		shareMenu.setUrl(shareUrl);
	}

	public final void reportPageOpen() {
		ActionRegistry.getEventLogAction().getMessage(VooStrategyContentA.this,
				null, "2003.2.1", newsId);//新闻详情页访问
	}

	public final void reportPageClose() {
		ActionRegistry.getEventLogAction().getMessage(VooStrategyContentA.this,
				null, "2003.2.2", newsId);//新闻详情页退出
	}

	/**
	 * Must run after setContentView, because it looks up the container and the error image. It
	 * loads url only if isWebUrl accepts it; otherwise the error image is shown at once.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public final void initView() {
		mLayout = (RelativeLayout) findViewById(R.id.vms_content_html_container);
		// 动态添加webview
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setVerticalScrollBarEnabled(false);

		mLayout.addView(webView);
		errorImage = (ImageView) findViewById(R.id.view_none);
		// 分享按钮图标
		action(R.drawable.share_btn_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// beforeShare has to come first: it replaces shareMenu, so text or an image set
				// before it would be lost.
				beforeShare();
				shareMenu.setText(shareIntro);
				// getCachePath supplies the trailing slash, so the file name is appended directly.
				shareMenu.setImagePath(getCachePath() + "voo.png");
				shareMenu.show(VooStrategyContentA.this);
			}
		});
		// webView保存缓存

		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadsImagesAutomatically(true);
		String ua = webSettings.getUserAgentString();
		webSettings.setUserAgentString(ua);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The status check runs off the UI thread because it goes over the network. It
				// checks the activity's url field, not the url of the page being started, and acts
				// on a 404 only.
				new Thread() {
					public void run() {
						int statusCode = CommonUtils
								.getHttpStatusCode(getUrl(VooStrategyContentA.this));
						if (statusCode == 404) {
							// Views may only be changed on the UI thread, so the result goes
							// through the handler, which calls showErrorOf.
							getHandler(VooStrategyContentA.this).sendEmptyMessage(
									404);

						}
					};
				}.start();

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Same effect as showError, reached from the anonymous client through the static
				// accessors.
				getWebView(VooStrategyContentA.this).setVisibility(View.GONE);
				getErrorImage(VooStrategyContentA.this).setVisibility(View.VISIBLE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		if (isWebUrl(url)) {
			webView.loadUrl(url);
		} else {
			showError();
		}
        /*
		 * 添加绑定前端Android对象,用于js方法调用
		 * 
		 * @paran js中使用的对象标志符
		 * 
		 * @paran 调用的android对象
		 */
		webView.addJavascriptInterface(new JsShareBridge(), "android");

	}

	@Override
	public void onClick(View paramView) {
		// Debounce: a click within 1000 ms of the last accepted click is dropped. Example: a click
		// at 5000 ms is accepted, 5600 is ignored (600 < 1000) and 6100 is accepted; ignored
		// clicks leave mLastClickTime unchanged.
		if (SystemClock.elapsedRealtime() - this.mLastClickTime < 1000L) {
			return;
		}
		this.mLastClickTime = SystemClock.elapsedRealtime();
		if (paramView.getId() == R.id.title_back_tv) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.vms_html_content);
		Intent intent = getIntent();
		url = intent.getStringExtra("news");
		if (url != null) {
			// Example: ".../news/12345.html" splits to ".../news/12345", and the text after the
			// last "/" gives newsId "12345". Without ".html" the whole URL is used; without "/",
			// lastIndexOf returns -1, so the whole prefix is kept.
			String[] split = url.split("\\.html");
			String substring = split[0];
			int lastIndexOf = substring.lastIndexOf("/");
			newsId = substring.substring(lastIndexOf + 1);
		}
		// Logged before initView, so the open event is sent whether or not the page then loads.
		reportPageOpen();
		initView();
		// Created after initView; it reacts only to what 404 and shows the error image on the UI
		// thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 404) {
					showErrorOf(VooStrategyContentA.this);
				}
			}
		};
	}

	/**
	 * True only for http or https, ignoring case; null gives false.
	 */
	private static boolean isWebUrl(String value) {
		if (value == null) {
			return false;
		}
		String scheme = Uri.parse(value).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * These static accessors let the anonymous WebViewClient and its thread reach the activity's
	 * fields.
	 */
	public static WebView getWebView(VooStrategyContentA activity) {
		return activity.webView;
	}

	public static ImageView getErrorImage(VooStrategyContentA activity) {
		return activity.errorImage;
	}

	public static Handler getHandler(VooStrategyContentA activity) {
		return activity.handler;
	}

	public static String getUrl(VooStrategyContentA activity) {
		return activity.url;
	}

	public static String getCachePathOf(VooStrategyContentA activity) {
		return activity.getCachePath();
	}

	public final void showError() {
		webView.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
	}

	public static void showErrorOf(VooStrategyContentA activity) {
		activity.showError();
	}

	public static String getTag(VooStrategyContentA activity) {
		return activity.TAG;
	}

	/**
	 * Exposed to page script as the "android" object. Each call overwrites all three share values
	 * and turns null into "", so the share panel is never handed null.
	 */
	public class JsShareBridge {
		@JavascriptInterface
		public void shareMess(String title, String intro, String url) {
			shareTitle = (title == null) ? "" : title;
			shareIntro = (intro == null) ? "" : intro;
			shareUrl = (url == null) ? "" : url;
			Logger.error(getTag(VooStrategyContentA.this), "shareTitle--->" + shareTitle);
			Logger.error(getTag(VooStrategyContentA.this), "shareIntro--->" + shareIntro);
			Logger.error(getTag(VooStrategyContentA.this), "shareUrl--->" + shareUrl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		reportPageClose();
		// The views are removed from the layout before the WebView is destroyed.
		mLayout.removeAllViews();
		webView.destroy();
	}

}
