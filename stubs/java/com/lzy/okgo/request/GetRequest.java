/* Stand-in for OkGo 3 (com.lzy.okgo): a GET request. */
package com.lzy.okgo.request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.RequestBody body() {
        return null;
    }

    @Override
    protected String method() {
        return "GET";
    }
}
