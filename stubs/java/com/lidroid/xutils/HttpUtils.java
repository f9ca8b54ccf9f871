/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: HttpUtils's send and download,
 * done for real over OkHttp on a background thread, with the callbacks posted to the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int timeoutMillis = 15 * 1000;
    private int retryCount = 3;

    public HttpUtils configTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    private OkHttpClient client() {
        return BASE_CLIENT.newBuilder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Returns nothing here, whereas the library's send gives back an HttpHandler for the running
     * request, and download does the same with an HttpHandler of File.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        final Request.Builder builder = new Request.Builder().url(url);
        RequestBody body = null;
        if (params != null && params.getBodyEntity() != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                params.getBodyEntity().writeTo(out);
                String type = params.getContentType();
                body = RequestBody.create(type != null ? MediaType.parse(type) : null, out.toByteArray());
            } catch (IOException e) {
                fail(callBack, new HttpException(e), e.toString());
                return;
            }
        }
        if (method == HttpRequest.HttpMethod.GET) {
            builder.get();
        } else {
            builder.method(method.name(), body != null ? body : RequestBody.create(null, new byte[0]));
        }
        start(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                IOException last = null;
                for (int attempt = 0; attempt <= Math.max(0, retryCount); attempt++) {
                    try (Response response = client().newCall(builder.build()).execute()) {
                        ResponseBody responseBody = response.body();
                        String text = responseBody != null ? responseBody.string() : "";
                        if (response.isSuccessful()) {
                            @SuppressWarnings("unchecked")
                            ResponseInfo<T> info = new ResponseInfo<>((T) text, response.code());
                            succeed(callBack, info);
                        } else {
                            fail(callBack, new HttpException(response.code(), response.message()), response.message());
                        }
                        return;
                    } catch (IOException e) {
                        last = e;
                    }
                }
                fail(callBack, new HttpException(last), String.valueOf(last));
            }
        });
    }

    /** Downloads url into the file target; autoResume continues a partial file with a Range request. */
    public void download(final String url, final String target, final boolean autoResume, final RequestCallBack<File> callBack) {
        start(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                long existing = autoResume && file.exists() ? file.length() : 0;
                Request.Builder builder = new Request.Builder().url(url);
                if (existing > 0) {
                    builder.header("Range", "bytes=" + existing + "-");
                }
                try (Response response = client().newCall(builder.build()).execute()) {
                    if (!response.isSuccessful() && response.code() != 416) {
                        fail(callBack, new HttpException(response.code(), response.message()), response.message());
                        return;
                    }
                    if (response.code() != 416) {
                        boolean append = response.code() == 206;
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        ResponseBody body = response.body();
                        long total = (append ? existing : 0) + (body != null ? body.contentLength() : 0);
                        long current = append ? existing : 0;
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                current += n;
                                loading(callBack, total, current);
                            }
                        }
                    }
                    succeed(callBack, new ResponseInfo<>(file, response.code()));
                } catch (IOException e) {
                    fail(callBack, new HttpException(e), e.toString());
                }
            }
        });
    }

    private static void start(final RequestCallBack<?> callBack) {
        if (callBack != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
    }

    private static void loading(final RequestCallBack<?> callBack, final long total, final long current) {
        if (callBack != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // isUploading is always false, and send never calls onLoading, so the upload
                    // of a request body reports no progress here, unlike the library.
                    callBack.onLoading(total, current, false);
                }
            });
        }
    }

    private static <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        if (callBack != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        }
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        if (callBack != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, msg);
                }
            });
        }
    }
}
