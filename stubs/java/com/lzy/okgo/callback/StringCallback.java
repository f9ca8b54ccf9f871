/* Stand-in for OkGo 3 (com.lzy.okgo): a callback that hands on the reply body as a String. */
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body != null ? body.string() : null;
    }
}
