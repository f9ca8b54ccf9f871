/* Stand-in for Luban (top.zibin.luban): told when a compression starts, ends with its file, or fails. */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
