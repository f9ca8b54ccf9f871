/*
 * Contract for a file-backed cache keyed by URL. It can look up a cached file, store a bitmap, or
 * copy a stream with a progress listener, and it exposes its storage directory.
 */
package app.filecache;

import android.graphics.Bitmap;

import app.io.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface FileCache {
    File get(String url);
    boolean save(String url, Bitmap bitmap) throws IOException;

    boolean saveStream(String url, InputStream is, StreamUtils.CopyListener listener)
            throws IOException;

    File getDirectory();
}
