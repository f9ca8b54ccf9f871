/*
 * Writes an OkHttp response body to a local file and reports progress. convertResponse fills in a
 * missing directory (external storage plus DOWNLOAD_DIR) and a missing name (from
 * HttpHelper.getFileName). It requires the canonical target path to stay inside that directory and
 * deletes any existing file. It then copies the body in 8192-byte chunks. When a callback is set,
 * each chunk updates one Progress object, and postProgress hands it to the callback through
 * HttpHelper.runOnUiThread.
 */
package app.download;

import android.os.Environment;
import android.text.TextUtils;

import app.callback.ProgressCallback;
import app.util.HttpHelper;
import app.util.IoHelper;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 类的功能：File 的转化器
 */
public class FileConverter implements Converter<File> {

    public static final String DOWNLOAD_DIR = File.separator + "download" + File.separator;
    public String destDir;                 // 文件存放目录
    public String fileName;                // 目标文件名字
    public ProgressCallback<File> callback;    // 进度回调

    public FileConverter(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(Response rawResponse) throws Throwable {
        //将响应数据写入到本地文件
        String url = rawResponse.request().url().toString();
        // Defaults are written back into the fields, so later calls on the same converter reuse
        // the first resolved directory and name.
        if (TextUtils.isEmpty(destDir)) destDir = Environment.getExternalStorageDirectory() + DOWNLOAD_DIR;
        if (TextUtils.isEmpty(fileName)) fileName = HttpHelper.getFileName(rawResponse, url);
        File dir = new File(destDir);
        IoHelper.createFolder(dir);
        File file = new File(dir, fileName);
        String dirPath = dir.getCanonicalPath();
        // Appending the separator stops a sibling path from passing the prefix test. For example,
        // ".../download2/x" does not start with ".../download/".
        if (!dirPath.endsWith(File.separator)) dirPath += File.separator;
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        // The old file is removed before the body is checked. A response with no body therefore
        // leaves no file and returns null.
        IoHelper.deleteFile(file);

        InputStream is = null;
        byte[] buf = new byte[8192];
        int len = 0;
        FileOutputStream fos = null;
        try {
            ResponseBody body = rawResponse.body();
            if (body == null) return null;
            is = body.byteStream();
            final Progress progress = new Progress();
            progress.totalSize = body.contentLength();
            progress.fileName = fileName;
            progress.filePath = file.getAbsolutePath();
            progress.status = 2;
            progress.url = url;
            progress.tag = url;
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                // Without a callback, the loop only copies bytes and the Progress object is never
                // updated.
                if (callback == null) continue;
                Progress.changeProgress(progress, len, new Progress.Action() {
                    @Override public void call(Progress progress) {
                        postProgress(progress);
                    }
                });

            }
            fos.flush();
            return file;
        } finally {
            IoHelper.closeQuietly(is);
            IoHelper.closeQuietly(fos);
        }
    }
    public final void postProgress(final Progress progress) {
        HttpHelper.runOnUiThread(new Runnable() {
            @Override public void run() {
                callback.downloadProgress(progress);
            }
        });
    }

    public void setCallback(ProgressCallback<File> callback) {
        this.callback = callback;
    }
}
