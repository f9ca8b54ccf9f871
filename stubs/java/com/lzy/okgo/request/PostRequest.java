/* Stand-in for OkGo 3 (com.lzy.okgo): a POST request with a JSON or plain text body. */
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private RequestBody body;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        body = RequestBody.create(mediaType("application/json;charset=utf-8"), json);
        return this;
    }

    public PostRequest<T> upString(String text) {
        body = RequestBody.create(mediaType("text/plain;charset=utf-8"), text);
        return this;
    }

    @Override
    protected RequestBody body() {
        return body;
    }

    @Override
    protected String method() {
        return "POST";
    }
}
