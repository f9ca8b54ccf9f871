/*
 * Stand-in for OkGo 3 (com.lzy.okgo): a request being built (tag, cache key and mode, query params, headers,
 * converter) and its execution over OkHttp with OkGo's retry count. Replies stored under a cache key are read
 * back when a REQUEST_FAILED_READ_CACHE request fails.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.AdapterParam;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    /**
     * Cached bodies live only in this in-memory map for the life of the process, while OkGo keeps
     * its cache in a database.
     */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    protected final String url;
    protected Object tag;
    protected String cacheKey;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected Converter<T> converter;
    private volatile okhttp3.Call rawCall;
    private volatile boolean canceled;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    /** The OkHttp request body, or null for a request without one. */
    protected abstract okhttp3.RequestBody body();

    protected abstract String method();

    private okhttp3.Request build() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // Every method puts its params in the query string here, while OkGo sends a POST's params
        // in its body unless told to add them to the URL.
        for (Map.Entry<String, String> e : params.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build()).tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        okhttp3.RequestBody body = body();
        return builder.method(method(), body == null && !"GET".equals(method()) ? okhttp3.RequestBody.create(null, new byte[0]) : body).build();
    }

    /** Runs the request on this thread and returns OkHttp's response. */
    public okhttp3.Response execute() throws IOException {
        IOException last = null;
        for (int i = 0; i <= Math.max(0, OkGo.getInstance().getRetryCount()); i++) {
            rawCall = OkGo.getInstance().getOkHttpClient().newCall(build());
            try {
                return rawCall.execute();
            } catch (IOException e) {
                last = e;
                if (canceled || rawCall.isCanceled()) {
                    break;
                }
            }
        }
        throw last;
    }

    private Response<T> run(Converter<T> conv) {
        okhttp3.Response raw = null;
        try {
            raw = execute();
            if (!raw.isSuccessful()) {
                throw new IOException("HTTP " + raw.code() + " " + raw.message());
            }
            T body = conv.convertResponse(raw);
            // Without a cacheKey nothing is cached here, while OkGo makes a cache key from the URL
            // and params.
            if (cacheKey != null && cacheMode != CacheMode.NO_CACHE && body != null) {
                CACHE.put(cacheKey, body);
            }
            return Response.success(false, body, raw);
        } catch (Throwable t) {
            return Response.error(false, raw, t);
        } finally {
            ResponseBody rb = raw != null ? raw.body() : null;
            if (rb != null) {
                rb.close();
            }
        }
    }

    /** Runs the request in the background and hands the result to the callback on the main thread. */
    public void execute(final Callback<T> callback) {
        newCall().execute(callback);
    }

    public Call<T> newCall() {
        return new Call<T>() {
            @Override
            public Response<T> execute() {
                return run(converter);
            }

            @Override
            public void execute(final Callback<T> callback) {
                final OkGo okGo = OkGo.getInstance();
                okGo.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(Request.this);
                    }
                });
                okGo.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Response<T> response = Request.this.run(converter != null ? converter : callback);
                        final T cached = !response.isSuccessful() && cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && cacheKey != null
                                ? (T) CACHE.get(cacheKey) : null;
                        okGo.getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                if (canceled) {
                                    return;
                                }
                                if (response.isSuccessful()) {
                                    callback.onSuccess(response);
                                } else if (cached != null) {
                                    callback.onCacheSuccess(Response.success(true, cached, null));
                                } else {
                                    callback.onError(response);
                                }
                                callback.onFinish();
                            }
                        });
                    }
                });
            }

            @Override
            public void cancel() {
                canceled = true;
                if (rawCall != null) {
                    rawCall.cancel();
                }
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }
        };
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(newCall(), new AdapterParam());
    }

    static MediaType mediaType(String type) {
        return MediaType.parse(type);
    }
}
