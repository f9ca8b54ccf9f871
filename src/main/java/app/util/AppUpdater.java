/*
 * Checks the server for a newer app version and runs the update: prompt, download, progress
 * display and hand-off to the installer. The constructor builds the response callback, an OkHttp
 * client and the progress dialog, and it casts the context to Activity, so the context must be
 * one. checkUpdate or checkVersion sends the installed version code, and the callback either shows
 * the update dialog on "SUC.01" or, when errors are to be shown, reports "up to date" or timeouts.
 * Confirming the update clears old packages, downloads CALDELIO.apk on an OkHttp thread with
 * progress posted to the UI thread, then launches the installer and records the download.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.AppVersion;
import com.caldelio.Smarthelper.beans.ResultAppVersion;
import com.caldelio.Smarthelper.config.ApiParamKeys;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.DialogFactory;
import com.caldelio.common.utils.LoadingDialog;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.view.CircleCustomProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.callback2.LoadingOverListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdater implements ApiParamKeys {

	public static final String storageRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath()+"/";
	public OkHttpClient httpClient;
	public CircleCustomProgress progressBar;
	public TextView percentText;
	public Dialog progressDialog;
	public Context context;
	public LoadingOverListener callback;
	public LoadingDialog loadingHelper;
	/**
	 * Whether the version callback should toast "newest version" and timeout messages; quiet
	 * background checks pass false.
	 */
	public boolean showErrors;
	/**
	 * Installed version code from the last request, compared with the offered VersionCode so the
	 * same version is never offered.
	 */
	public String currentToken;

	public AppUpdater(Context context) {
		initCallback();
		this.context = context;
		this.httpClient = new OkHttpClient();
		initDialog();
	}

	public final void showUpdateDialog(final AppVersion version) {
		// Example: if the installed code is "57" and the server offers VersionCode "57", no dialog
		// appears. ForceFlag and VersionCode must be non-null, since equals is called on them.
		if (version==null||version.VersionCode.equals(this.currentToken)) {
			return;
		}
		String desc = version.Description==null?"":version.Description;
		int positiveBtnText = 0;
		int negativeBtnText = 0;
		if(version.ForceFlag.equals("1")){
			positiveBtnText = R.string.update_forced_confirm;
			negativeBtnText = R.string.update_forced_cancel;
		}else {
			positiveBtnText = R.string.common_confirm;
			negativeBtnText = R.string.common_cancel;
		}
		// A one-element array lets the click listener change the flag even though captured locals
		// must be final.
		final boolean[] isDownLoading={false};
		AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
		View version_content_view = LayoutInflater.from(context).inflate(
				R.layout.layout_update, null);
		TextView tv_update_ok = (TextView) version_content_view
				.findViewById(R.id.tv_update_ok);
		tv_update_ok.setText(positiveBtnText);
		TextView tv_update_cancel = (TextView) version_content_view
				.findViewById(R.id.tv_update_cancel);
		tv_update_cancel.setText(negativeBtnText);
		TextView tv_update_content = (TextView) version_content_view
				.findViewById(R.id.tv_update_content);
		tv_update_content.setText(desc);
		builder.setView(version_content_view);
		builder.setCancelable(false);

		final AlertDialog dialog = builder.create();
		tv_update_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (version.ForceFlag.equals("1")) {
					// In forced mode the dialog stays open, so a second tap while the progress
					// dialog is showing is ignored to avoid starting a second download.
					if(isDownLoading[0] && progressDialog.isShowing())
						return;
					isDownLoading[0] =true;
					downloadApk(version.DownloadUrl);
				} else {
					dialog.dismiss();
					downloadApk(version.DownloadUrl);
				}
			}
		});

		tv_update_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Declining a forced update closes the Activity and clears the user's data;
				// declining an optional one only stores updatebooleanKey as false in the "login"
				// preferences.
				if (version.ForceFlag.equals("1")) {
					((Activity) context).finish();
					SmartHelperApplication.getInstance().clearUserData();
				} else {
					SharedPreferences preferences = context.getSharedPreferences(
							"login", 0);
					preferences.edit().putBoolean("updatebooleanKey", false)
							.apply();
				}
			}
		});

		dialog.show();
	}

	public void checkUpdate(LoadingDialog loadingHelper) {
		this.loadingHelper = loadingHelper;
		// The loading dialog is dismissed by the callback once the version reply arrives.
		this.loadingHelper.show();

		checkVersion(true);
	}

	public void checkVersion(boolean showError) {
		requestVersion(showError);
	}

	public final void requestVersion(boolean showError) {
		this.showErrors = showError;
		this.currentToken = CommonUtils.getVersionCode(this.context);
		// The request carries "5" first and the installed version code second; the last two
		// entries are sent empty.
		String[] params = { "5", this.currentToken, "", "" };

		ActionRegistry.getAppVersionAction().getMessage(context, callback, params);
	}

	public final void initCallback() {
		this.callback = new LoadingOverListener() {
			@Override
			public void loadingOver(Object response) {
				if (loadingHelper != null && loadingHelper.isShowing()) {
					loadingHelper.dismiss();
				}
				// The response must be a String or null; a null reply does nothing beyond closing
				// the loading dialog.
				String result = (String) response;
				if (result != null && result.contains("SUC.01")) {
					AppVersion appVersion = new Gson().fromJson(result,
							ResultAppVersion.class).Version;
					showUpdateDialog(appVersion);
				} else if (showErrors && result != null && result.contains("SUC.00")) {
					ToastUtils.showToastResId(context, R.string.common_newest_version);
				} else if (result != null && showErrors){
					if (result.contains("ConnectTimeoutException")) {
						ToastUtils.showToastResId(context, R.string.network_connect_timeout);
					} else if (result.contains("SocketTimeoutException")) {
						ToastUtils.showToastResId(context, R.string.upload_timeout);
					} 
				}
			}
		};
	}

	public final void downloadApk(final String downloadUrl) {
		// The progress dialog is shown and old APKs removed before the request, so a stale file is
		// never installed by mistake.
		progressDialog.show();
		// 清除下载缓存
		ApkFileManager.clearCache(context);
		
		// 下载apk到下载目录
		Request requestDownload = new Request.Builder().url(downloadUrl)
				.build();

		httpClient.newCall(requestDownload).enqueue(
				new Callback() {

					@Override
					public void onFailure(Call call, IOException fail) {
						progressDialog.dismiss();
						ToastUtils.showToast(context,
								io.rong.imkit.R.string.rc_notice_download_fail);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// Runs on OkHttp's worker thread; UI changes go through runOnUiThread in
						// updateProgress and in the catch block.
						InputStream is = null;
						byte[] buf = new byte[2048];
						int len = 0;
						FileOutputStream fos = null;
						try {
							// A non-2xx status is turned into an exception so it takes the same
							// cleanup path as a broken stream.
							if (!response.isSuccessful()) {
								throw new IOException("HTTP " + response.code());
							}
							is = response.body().byteStream();

							long total = response.body().contentLength();
							File file = new File(ApkFileManager.getDownloadDir(context), "CALDELIO.apk");
							fos = new FileOutputStream(file);
							long sum = 0;
							int lastPregresss = 0;
							while ((len = is.read(buf)) != -1) {
								fos.write(buf, 0, len);
								sum += len;
								// Example: 1,048,576 of 4,194,304 bytes gives 25. If the server
								// sends no length, contentLength is -1, the value is negative and
								// the shown progress stays at 0.
								int progress = (int) (sum * 1.0f / total * 100);
								// lastPregresss only moves upward, by whole percent steps.
								if (progress - lastPregresss >= 1) {
									lastPregresss = progress; 
								}
								updateProgress(lastPregresss);
							}
							fos.flush();
							dismissAndInstall();
						} catch (Exception e) {
							// Any failure deletes the partial file and resets the stored download
							// state before showing the failure toast.
							ApkFileManager.clearCache(context);
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.dismiss();
									ToastUtils.showToast(context,
											io.rong.imkit.R.string.rc_notice_download_fail);
								}
							});
						} finally {
							// Both streams are closed separately and close errors ignored, so one
							// failing close does not skip the other.
							try {
								if (is != null)
									is.close();
							} catch (IOException e) {
							}
							try {
								if (fos != null)
									fos.close();
							} catch (IOException e) {
							}
						}

					}
				});

	}

	/**
	 * 初始化progressDialog
	 */
	public final void initDialog() {
		// Builds the full-screen progress dialog once; the bar runs from 0 to 100 to match the
		// percent values from the download loop.
		View progressView = View.inflate(context, R.layout.update_dialog, null);
		progressBar = (CircleCustomProgress) progressView
				.findViewById(R.id.fullscreen_progressBar);
		progressBar.setMax(100);
		percentText = (TextView) progressView.findViewById(R.id.percent_text);
		progressDialog = DialogFactory.createDialog((Activity) context,
				progressView, Gravity.CENTER, 1.0d, 0.0d);
		// The progress dialog cannot be dismissed by the user, so it stays until the download
		// finishes or fails.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 关闭下载进度对话框，安装新版本
	 */
	public final void dismissAndInstall() {
		progressDialog.dismiss();
		ApkFileManager.installApk(context);
		// State is saved with the application context after the installer is launched, recording
		// the directory and the downloaded file's size.
		ApkFileManager.saveDownloadState(context.getApplicationContext());
	}

	public final void updateProgress(final int progress) {
		// No update is posted once the Activity is finishing, so the UI thread does not touch
		// views being torn down.
		if (!((Activity) context).isFinishing()) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressBar != null) {
						progressBar.setProgress(progress);
					}
					if (percentText != null) {
						percentText.setText(progress + "%");
					}
				}
			});
		}
	}

}
