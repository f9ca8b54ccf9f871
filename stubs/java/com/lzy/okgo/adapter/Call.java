/* Stand-in for OkGo 3 (com.lzy.okgo): one request, run at once (execute) or in the background (execute(callback)). */
package com.lzy.okgo.adapter;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

public interface Call<T> {
    Response<T> execute() throws Exception;

    void execute(Callback<T> callback);

    void cancel();

    boolean isCanceled();
}
