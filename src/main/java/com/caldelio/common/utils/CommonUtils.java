/*
 * Static helpers that share no state except the tap-timing fields used by isQuickClick and the
 * shared dashDateFormat. The rest work independently: network and display queries, unit
 * conversions, date parsing and day comparison, MD5 signing, image loading, and copying, sizing,
 * deleting and moving files.
 */
package com.caldelio.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.glide.Glide;
import com.caldelio.Smarthelper.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/** Helpers that every part of the app calls: clicks, network, sizes, dates, versions, files. */
public class CommonUtils {

	private static final String TAG = "CommonUtils";

	/**
	 * The yyyy-MM-dd pattern used by getCurrentDate.
	 */
	public static SimpleDateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * The time of the last check. It is stored on every call made outside a passed tap, dropped
	 * taps included.
	 */
	private static long lastClickTime;

	/** Set while the tap that passed is still being handled, so later checks of that same tap pass too. */
	private static boolean inTap;

	/** True when this tap comes within 500 ms of the last one: callers drop it. */
	public static synchronized boolean isQuickClick() {
		// A second check inside the same tap answers false and leaves lastClickTime unchanged, so
		// nested handlers of one tap do not block each other.
		if (inTap) {
			return false;
		}
		long now = System.currentTimeMillis();
		boolean quick = now - lastClickTime < 500;
		lastClickTime = now;
		// Example: last check at 1000 ms, tap at 1600 ms. It is not quick, lastClickTime becomes
		// 1600, and inTap stays set until the posted runnable runs. A tap at 1900 ms is quick, and
		// because its time is stored too, taps every 400 ms keep being dropped.
		if (!quick && Looper.myLooper() != null) {
			inTap = true;
			// new Handler() binds to this thread's Looper, which is why the Looper check above is
			// needed; on a thread without a Looper no flag is set.
			new Handler().post(() -> inTap = false);
		}
		return quick;
	}

	/**
	 * isFastClick and isRapidClick share isQuickClick's timing and flag, so mixing them still sees
	 * a single last tap.
	 */
	public static boolean isFastClick() {
		return isQuickClick();
	}

	public static boolean isRapidClick() {
		return isQuickClick();
	}

	/** Ends a pull-to-refresh view's refresh, once its load is done. */
	public static void stopRefresh(PullToRefreshBase<?> view) {
		if (view != null) {
			view.onRefreshComplete();
		}
	}

	/** Shows a pull-to-refresh view refreshing while the first load runs. */
	public static void startRefresh(PullToRefreshBase<?> view) {
		if (view != null) {
			view.setRefreshing();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getStringResource(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/** The device id sent as "Imei": the Android id, else one made once and kept in the cache. */
	public static String resetDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty Android id falls back to the cached id. A new id is made and stored only
		// when the cache has none too, so later calls return the same value.
		if (id == null || id.length() == 0) {
			VooCache cache = VooCache.get(context);
			id = cache.getAsString("deviceId");
			if (id == null || id.length() == 0) {
				// A random UUID with its dashes removed: 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				cache.put("deviceId", id);
			}
		}
		return id;
	}

	public static int dpToPx(float dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
		// 2.75 is 27.5 px, which gives 28.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(float sp) {
		// Uses scaledDensity, so the user's font-size setting changes the result.
		return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		// Divides by density and rounds the same way: 28 px at density 2.75 gives 10 dp.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static double scaleByDensity(double value, Context context) {
		// Unlike dpToPx, this neither rounds nor casts.
		return value * context.getResources().getDisplayMetrics().density;
	}

	public static Integer getCalendarField(int calendarField) {
		// Returns a field of the current time, such as Calendar.YEAR, boxed as an Integer.
		return Calendar.getInstance().get(calendarField);
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		hideKeyboard(activity);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// null here becomes "0" for the version code and "" for the version name below.
			return null;
		}
	}

	/** The version code as a String, as the server's AppVersion.VersionCode is. */
	public static String getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "0" : String.valueOf(info.versionCode);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** The screen's size less the system bars. */
	public static Point getUsableSize(Activity activity) {
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks the system dimension up by name; a device without it gives 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getNavigationBarHeight(Context context) {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isNavigationBarShown(Activity activity) {
		DisplayMetrics real = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		Point usable = getUsableSize(activity);
		// The real metrics count every pixel while getSize leaves out system decor, so a larger
		// real size in either direction means a bar takes up space.
		return real.heightPixels > usable.y || real.widthPixels > usable.x;
	}

	public static String md5(String text) {
		try {
			// MD5 gives 16 bytes. The & 0xff makes each byte a value from 0 to 255 before it is
			// printed as two lowercase hex digits, 32 characters in all.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The request URL with its signature, as HttpSender signs it. */
	public static String buildSignedUrl(String json, String url) {
		// The signature is the MD5 of the JSON body followed by a fixed suffix, and it is added to
		// the URL with '&' rather than '?'.
		return url + "&DEBUG=0&M=" + md5(json + "SIGN_SALT_PLACEHOLDER");
	}

	public static boolean isValidPhone(String phone) {
		// Accepts 11 digits starting with 1, and nothing else.
		return phone != null && Pattern.matches("^1\\d{10}$", phone);
	}

	public static boolean isValidUsername(String name) {
		// Blank names fail. The 20-character limit counts the untrimmed text, spaces included.
		return name != null && name.trim().length() > 0 && name.length() <= 20;
	}

	public static boolean isWeChatInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int getDaysInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() removes today's day and time so that setting the month cannot roll over; on the
		// 31st, setting a 30-day month without clearing would land in the following month.
		c.clear();
		c.set(Calendar.YEAR, year);
		// month is 1 to 12 here, while Calendar months start at 0; month 2 of a leap year gives
		// 29.
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Great-circle distance between two points, in yards. */
	public static double getDistanceInYards(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		// The haversine formula with the earth's mean radius in metres. One degree of latitude is
		// about 111,195 m, which dividing by 0.9144 m per yard turns into about 121,604 yards.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double meters = 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return meters / 0.9144;
	}

	public static String getCurrentDate() {
		return dashDateFormat.format(new Date());
	}

	public static String getCurrentDateCompact() {
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
	}

	/** The date text rewritten from one pattern to another; the text itself when it doesn't parse. */
	public static String convertDateFormat(String date, String from, String to) {
		if (date == null) {
			return "";
		}
		try {
			return new SimpleDateFormat(to, Locale.getDefault()).format(new SimpleDateFormat(from, Locale.getDefault()).parse(date));
		} catch (ParseException e) {
			// Text that does not match the from pattern is returned unchanged, so callers can show
			// it as it is.
			return date;
		}
	}

	public static String formatDate(String date, String from, String to) {
		return convertDateFormat(date, from, to);
	}

	/** Loads a player's icon URL into the view; no icon shows the default head. */
	public static void loadIcon(Context context, String url, ImageView view) {
		if (url == null || url.isEmpty()) {
			// An empty URL sets the default head directly, with no request.
			view.setImageResource(R.drawable.head_default);
			return;
		}
		// The placeholder shows the default head until the image arrives, and dontAnimate swaps
		// the image in without a fade.
		Glide.with(context).load(url).placeholder(R.drawable.head_default).dontAnimate().into(view);
	}

	/** Shows a count on a badge; 0 or less hides it, more than 99 shows "99+". */
	public static void setBadgeCount(TextView badge, int count) {
		if (count <= 0) {
			badge.setVisibility(View.GONE);
			return;
		}
		badge.setVisibility(View.VISIBLE);
		// 100 shows as "99+" and 42 shows as "42".
		badge.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	/** Shows the badge of grade "1" to "5" (V1 to V5); any other grade shows none. */
	public static void setLogoByIndex(ImageView view, String grade) {
		int[] logos = {R.drawable.grade_v1, R.drawable.grade_v2, R.drawable.grade_v3, R.drawable.grade_v4, R.drawable.grade_v5};
		int index;
		try {
			// "3" gives index 2, which is grade_v3. "0", "6", null or text that is not a number
			// fall outside the range and clear the image.
			index = Integer.parseInt(grade) - 1;
		} catch (NumberFormatException e) {
			index = -1;
		}
		if (index >= 0 && index < logos.length) {
			view.setImageResource(logos[index]);
		} else {
			view.setImageDrawable(null);
		}
	}

	public static String toChineseDateFromDash(String date) {
		return convertDateFormat(date, "yyyy-MM-dd", "yyyy年MM月dd日");
	}

	public static String toChineseDateFromCompact(String date) {
		return convertDateFormat(date, "yyyyMMdd", "yyyy年MM月dd日");
	}

	private static int daysFromToday(String time, String pattern) {
		try {
			Date d = new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			// Both dates are cut to midnight through the yyyyMMdd pattern, so only calendar days
			// count, not hours.
			long ms = day.parse(day.format(new Date())).getTime() - day.parse(day.format(d)).getTime();
			// Rounding absorbs a 23- or 25-hour day around a clock change; past dates give
			// positive results.
			return (int) Math.round(ms / (24.0 * 3600 * 1000));
		} catch (Exception e) {
			// Failure gives -1, which neither isToday nor isYesterday accepts.
			return -1;
		}
	}

	public static boolean isToday(String time, String pattern) {
		return daysFromToday(time, pattern) == 0;
	}

	public static boolean isYesterday(String time, String pattern) {
		return daysFromToday(time, pattern) == 1;
	}

	/** True when the activity at the top of this app's task has the given simple name. */
	public static boolean isTopActivity(Context context, String simpleName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// On current Android versions getRunningTasks reports only this app's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			// Matching "." plus the name at the end keeps "MainA" from matching a class named
			// "OtherMainA".
			return tasks.get(0).topActivity.getClassName().endsWith("." + simpleName);
		}
		// Without task information, the answer falls back to whether the given context is itself
		// that activity.
		return context instanceof Activity && context.getClass().getSimpleName().equals(simpleName);
	}

	/** Saves the activity's window as a JPEG file dir/file. */
	public static void saveScreenshot(Activity activity, String dir, String file) {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out has zero size, and createBitmap rejects zero, so each side is at
		// least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		new File(dir).mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, file));
			// Written as JPEG at quality 90; an IOException is only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Logger.error(TAG, "saveScreenshot " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** The HTTP status of a GET of the URL; -1 when it can't be reached. */
	public static int getHttpStatusCode(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait at most 5 seconds, so a host that does not answer
			// gives -1 after about that long.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// getResponseCode opens the connection and sends the request, a GET by default.
			return conn.getResponseCode();
		} catch (IOException e) {
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static int getResponseCode(String url) {
		return getHttpStatusCode(url);
	}

	/** A text size (sp) that lets longer names fit the same line. */
	public static float getFontSizeForLength(String text, Context context) {
		int length = text == null ? 0 : text.length();
		// Up to 8 characters gives 18, 9 to 12 gives 16, and anything longer gives 14; null counts
		// as empty.
		if (length <= 8) {
			return 18;
		} else if (length <= 12) {
			return 16;
		}
		return 14;
	}

	public static void copyAssetFile(String asset, String destDir, Context context) {
		File dir = new File(destDir);
		dir.mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(asset);
			// The copy keeps the asset's name inside destDir and overwrites any file already
			// there.
			out = new FileOutputStream(new File(dir, asset));
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			Logger.error(TAG, "copyAssetFile " + asset + " " + e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static DisplayImageOptions buildAvatarOptions(int cornerRadius) {
		// Images are kept in memory and on disk; cornerRadius is passed to RoundedBitmapDisplayer
		// as the rounding radius.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
	}

	public static void logDebug(String msg) {
		Logger.debug(TAG, msg);
	}

	public static long getFolderSize(File dir) {
		long size = 0;
		// A null folder, a plain file or an unreadable folder gives null from listFiles and adds
		// nothing.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	public static void deleteRecursively(File file) {
		if (file == null) {
			return;
		}
		// Children are deleted first because File.delete fails on a folder that is not empty;
		// failures are not reported.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteRecursively(f);
			}
		}
		file.delete();
	}

	/** Moves every file of one folder into another (the cache's old place to its new one). */
	public static void moveDirectory(String from, String to) {
		File src = new File(from);
		File[] files = src.listFiles();
		if (files == null) {
			return;
		}
		File dest = new File(to);
		dest.mkdirs();
		for (File f : files) {
			// renameTo can fail, for example across storage volumes; such a file stays in the old
			// folder and a warning is logged.
			if (!f.renameTo(new File(dest, f.getName()))) {
				Log.w(TAG, "moveDirectory: cannot move " + f);
			}
		}
		// delete removes only an empty folder, so the old folder remains whenever a file could not
		// be moved.
		src.delete();
	}
}
