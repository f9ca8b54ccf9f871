/*
 * Manages the single update package, CALDELIO.apk, on the device. The download directory is the
 * app's cache folder on external storage when that is mounted, otherwise the internal files
 * directory. Besides building that path, it deletes leftover .apk files, launches the system
 * installer, and records whether a download finished in the "update_info" preferences. clearCache
 * wipes both possible locations and resets the recorded state, so it is called before a new
 * download starts.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

public class ApkFileManager {

	/**
	 * Both the external and the internal locations are cleared whichever one is in use, since the
	 * chosen directory can change as storage is mounted or removed.
	 */
	public static void clearCache(Context context) {
		if(GeoUtils2.isExternalStorageMounted()){
			String dir = Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.caldelio.Smarthelper/cache";
			deleteApkFiles(dir);
		}
		deleteApkFiles(context.getFilesDir().getAbsolutePath());
		resetDownloadState(context);
	}
		
	/**
	 * 删除apk文件
	 */
	public static void deleteApkFiles(String path) {
		// An empty or null path is ignored; a missing or unreadable directory makes listFiles
		// return null, which is handled below.
		if (TextUtils.isEmpty(path)) {
			return;
		}

		try {
			File directory = new File(path);
			File[] files = directory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".apk");
				}
			});
			if (files != null) {
				for (File file : files) {
					if (file != null && file.getName().endsWith("apk")) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On external storage the cache folder is created if it does not exist yet; the internal files
	 * directory needs no creation.
	 */
	public static String getDownloadDir(Context context) {
		String path;
		if(GeoUtils2.isExternalStorageMounted()) {
			path=Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.caldelio.Smarthelper/cache";
			File directory =new File(path);
			if(!directory.exists()){
				directory.mkdirs();
			}
		} else {
			path = context.getFilesDir().getAbsolutePath();
		}
		return path;
	}
	
	public static File getApkFile(Context context) {
		return new File(getDownloadDir(context),"CALDELIO.apk");
	}
	
	/**
	 * 安装APK文件
	 */
	public static void installApk(Context context) {
		try {
			Log.e("AppUtils", "installApk运行了");
			File file = new File(getDownloadDir(context), "CALDELIO.apk");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				//兼容android 7.0
				Uri uri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".fileprovider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
		
	/**
	 * Records a finished download: flag true, the directory, and the current APK length, which
	 * File.length reports as 0 when the file is absent. commit writes synchronously.
	 */
	public static void saveDownloadState(Context context) {
        SharedPreferences sp = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("is_download", true);
        edit.putString("file_path",getDownloadDir(context));
        edit.putLong("file_size", getApkFile(context).length());
        edit.commit();	
	}
	
	/**
	 * Clears the recorded state to not-downloaded, empty path and size 0.
	 */
	public static void resetDownloadState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_download", false);
		edit.putString("file_path","");
		edit.putLong("file_size", 0);
		edit.commit();
	}
	
}
