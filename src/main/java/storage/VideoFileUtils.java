package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Teaching videos kept on the device: the folder they download to, and the length of each finished download, so
 * that a partly written file is never taken for a stored video.
 */
public class VideoFileUtils {

    private static SharedPreferences lengths(Context context) {
        return context.getSharedPreferences("teach_videos", Context.MODE_PRIVATE);
    }

    public static File getVideoDir(Context context) {
        File dir = new File(context.getFilesDir(), "videos");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** The stored video of that name, or null when it was never downloaded in full. */
    public static File getVideoFile(Context context, String fileName) {
        File dir = getVideoDir(context);
        if (dir == null) return null;
        File file = new File(dir, fileName);
        long length = lengths(context).getLong(fileName, -1);
        return file.isFile() && file.length() == length ? file : null;
    }

    public static void saveVideoLength(Context context, String fileName, long length) {
        lengths(context).edit().putLong(fileName, length).apply();
    }
}
