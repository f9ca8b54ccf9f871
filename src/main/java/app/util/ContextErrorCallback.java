/*
 * Callback contract reporting error and failure codes and supplying a Context.
 */
package app.util;

import android.content.Context;

public interface ContextErrorCallback {
    void onError(int errorCode);

    void onFail(int errorCode);

    Context getContext();
}
