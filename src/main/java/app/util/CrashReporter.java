/*
 * Uncaught-exception handler that, once init has installed it as the default, writes a crash
 * report to external storage and uploads it. On a crash, handleException fills deviceInfo from
 * package info and Build fields. buildAndSaveReport then writes those pairs plus the stack traces
 * to a timestamped file, and uploadLog2 sends the file Base64-encoded from a background thread
 * while the crashing thread sleeps. uncaughtException then clears user data and passes the
 * exception to the previously installed handler, or kills the process if there was none.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.network.action.CommonAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.account.PlayerStore;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "f";

    /**
     * Shared instance, created lazily by getInstance with a double check under the class lock.
     */
    public static CrashReporter instance;
    /**
     * 系统默认的UncaughtException处理类
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * 程序的Context对象
     */
    public Context context;

    /**
     * Both the file writer and uploadLog2 build paths by appending the file name to this string,
     * so it must end with a slash.
     */
    public static String logDir = "/sdcard/caldelio/log/crash/";

    public static String getLogDir() {
        return logDir;
    }

    public Map<String, String> deviceInfo = new HashMap<String, String>();
    /**
     * Timestamps have minute precision and the stream is not opened in append mode, so two crashes
     * within the same minute share one file name and the later report replaces the earlier one.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

    /**
     * 读取文件内容，并转换为Base64编码.
     *
     * @param path the path of the file
     * @return String
     * @throws Exception
     */
    public static String readFileAsBase64(String path) throws Exception {
        File file = new File(path);
        FileInputStream fin = new FileInputStream(file);
        // The buffer is sized from the file length cast to int and read in one call, and
        // Base64.DEFAULT inserts line breaks into the encoded text.
        byte[] buffer = new byte[(int) file.length()];
        fin.read(buffer);

        fin.close();

        return Base64.encodeToString(buffer, Base64.DEFAULT);

    }

    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }

        return instance;
    }

    /**
     * Collect Device Information
     *
     * @param context Context info.
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the string "null", so this entry is never
                // null.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";

                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logThrowable(TAG, "an error occured when collect package info", e);
        }
        // Reads every field declared on Build by reflection and stores its toString; a field whose
        // value is null throws inside the try and is only logged, so the loop moves on to the next
        // field.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Logger.error(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.logThrowable(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * Returns false only for a null throwable. deviceInfo must be filled before buildAndSaveReport
     * reads it.
     */
    public final boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        collectDeviceInfo(context);
        String filename = buildAndSaveReport(ex);
        // uploadLog2 blocks this thread for three seconds while the upload thread runs; a null
        // filename from a failed write is still passed on.
        uploadLog2(filename);

        return true;
    }

    /**
     * 用于初始化.
     *
     * @param c the Context
     */
    public void init(Context c) {
        context = c;
        // The previous handler is kept so that uncaughtException can forward the crash to it after
        // the report.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public final String buildAndSaveReport(Throwable ex) {
        // Report layout: a PRODUCT line, then one key=value line per deviceInfo entry in HashMap
        // iteration order, then the stack traces.
        StringBuffer sb = new StringBuffer();
        sb.append("PRODUCT=SmartHelper\n");
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // printStackTrace already lists the cause chain, so each cause is printed a second time on
        // its own in this loop.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());

        try {
            String timestamp = dateFormat.format(new Date());
            String filename = timestamp + ".Log";
            // When external storage is not mounted, nothing is written but the file name is still
            // returned, so the upload thread then fails to read the file and prints that
            // exception.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(logDir + filename);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }

            return filename;
        } catch (Exception e) {
            Logger.logThrowable(TAG, "an error occured while writing file...", e);
        }

        return null;
    }

    public final void uploadLog2(final String fileName) {
        // Loads the current Player from VooCache, reads the report from logDir and sends it
        // through CommonAction under the player's Id; any failure, such as a missing file or a
        // null player, is printed and dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Player player = PlayerStore.loadFrom(VooCache.get(SmartHelperApplication
                            .getAppContext()));
                    String text = readFileAsBase64(getLogDir() + fileName);

                    CommonAction.getInstance().uploadLog(player.Id, fileName, text, "5");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Sleeps the calling thread, normally the crashing one, for 3000 ms after starting the
        // upload.
        SystemClock.sleep(3000l);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable; only then, and only with a
        // saved handler, is the exception forwarded straight away without clearing data.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Logger.logThrowable(TAG, "error : ", e);
            } finally {
                // Runs in finally, so user data is cleared even if the short sleep is interrupted,
                // before control passes to the saved handler or the process is killed with exit
                // code 1.
                SmartHelperApplication.getInstance().clearUserData();
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }
        }
    }

}
