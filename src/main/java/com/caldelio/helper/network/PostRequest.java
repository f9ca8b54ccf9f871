/*
 * Fluent builder for one asynchronous OkGo JSON POST. Callers set the path, then the body and
 * cache flag, and then call execute with a target class and a callback. The response is checked
 * and parsed on one shared background HandlerThread. The result is then posted to the main looper
 * as onSuccess or onError. Transport failures go to onFail, and onFinish is called directly from
 * the OkGo callback. Because parsing is posted asynchronously, onFinish can reach the caller
 * before the parsed onSuccess or onError does.
 */
package com.caldelio.helper.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.cache.CacheMode;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.config.AppConfig;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class PostRequest {
    private static final String TAG = "PostRequest";
    /**
     * A compile-time false, so debug, error, logDebug and logError write nothing.
     */
    private static final boolean ENABLE_DEBUG_LOGS = false;
    private String path;
    private String json;
    private boolean toast = true;
    private boolean cache;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by getParseHandler. Declared volatile so the double-checked read sees a fully
     * built Handler.
     */
    private static volatile Handler sParseHandler;

    public PostRequest(String path) {
        this.path = path;
    }

    public static boolean isCache(PostRequest request) {
        // Static accessor that lets the anonymous StringCallback read this request's cache flag.
        return request.cache;
    }

    public PostRequest postJson(String body) {
        this.json = body;
        return this;
    }

    public PostRequest toast(boolean enable) {
        this.toast = enable;
        return this;
    }

    public PostRequest cache(boolean enable) {
        this.cache = enable;
        return this;
    }

    // 主线程 Handler：回调到主线程，用于更新 UI
    public static Handler getMainHandler() {
        return sMainHandler;
    }

    // 后台线程 Handler：用于在子线程中解析 JSON
    public static Handler getJsonParseHandler() {
        return getParseHandler();
    }

    // 日志封装
    public static void debug(String msg) {
        logDebug(msg);
    }

    public static void error(String msg) {
        logError(msg);
    }

    /**
     * 执行请求并回调
     *
     * @param clazz    期望的返回类型（自动反序列化为该对象）
     * @param callback 方法级回调
     */
    public <T> void execute(final Class<T> clazz, final NetworkCallback<T> callback) {
        SmartHelperApplication.getAppContext();
        // 拼接请求 URL
        final String url = getFullURL(path, json);
        logDebug("请求URL: " + url);
        logDebug("请求JSON: " + json);
        // The cache key is the MD5 of the full URL. That URL contains the body signature, so the
        // same path with different bodies gets separate cache entries.
        OkGo.<String>post(url).tag(path).cacheKey(CommonUtils.md5(url))
                .cacheMode(cache ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.NO_CACHE)
                .upJson(json).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        final String responseBody = response.body();
                        // The body is handed to the background parse thread so that the string
                        // check and Gson work stay off the callback thread.
                        PostRequest.getJsonParseHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                PostRequest.debug("响应结果: " + responseBody);
                                // 简单校验返回是否表示成功
                                boolean ok = responseBody != null && responseBody.contains("SUC");
                                PostRequest.debug("是否成功: " + ok);
                                if (!ok) {
                                    PostRequest.error("接口返回失败，响应: " + responseBody);
                                    PostRequest.getMainHandler().post(() -> {
                                        if (callback != null)
                                            callback.onError(responseBody);
                                    });
                                    return;
                                }
                                // 当要求以 String 返回时直接返回原始字符串; Void 不需要数据; a fire-and-forget call passes
                                // no class (null), so the checks must not call equals on it
                                if (Void.class.equals(clazz)) {
                                    PostRequest.getMainHandler().post(() -> {
                                        if (callback != null)
                                            callback.onSuccess(null);
                                    });
                                    return;
                                }
                                if (String.class.equals(clazz)) {
                                    PostRequest.getMainHandler().post(() -> {
                                        if (callback != null)
                                            callback.onSuccess((T) responseBody);
                                    });
                                    return;
                                }
                                // 使用 Gson 将原始字符串反序列化为指定类型
                                try {
                                    // Gson may throw on malformed JSON. That case is reported
                                    // through onError with the raw body, not through onFail.
                                    final T o = new Gson().fromJson(responseBody, clazz);

                                    PostRequest.getMainHandler().post(() -> {
                                        if (callback != null)
                                            callback.onSuccess(o);
                                    });
                                } catch (Exception e) {
                                    PostRequest.error("JSON解析失败: " + e.getMessage());
                                    PostRequest.getMainHandler().post(() -> {
                                        if (callback != null)
                                            callback.onError(responseBody);
                                    });
                                }
                            }
                        });

                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        // Cached responses are delivered only when this request enabled caching,
                        // and they then go through the same parse path as live responses.
                        if (PostRequest.isCache(PostRequest.this)) {
                            onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // 提取错误信息并回调失败
                        String errorMsg = (response != null && response.getException() != null)
                                ? response.getException().getMessage()
                                : "网络请求失败";
                        PostRequest.error("onError: " + errorMsg);
                        if (callback != null)
                            callback.onFail(errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null)
                            callback.onFinish();
                    }

                });
    }

    // 构建完整的请求地址（包含基础路径与签名参数）
    private String getFullURL(String action, String json) {
        // Same signing as in NetWorkManager: the MD5 of the body plus salt is appended after the
        // action as the M parameter.
        String M = CommonUtils.md5(json + "EXAMPLE_SALT");
        String pathLx = action + "&DEBUG=0&M=" + M;
        return AppConfig.getApiBaseUrl() + pathLx;
    }

    private static Handler getParseHandler() {
        // Double-checked locking: at most one HandlerThread is ever started. Every request's
        // parsing is queued on that one thread and runs in the order it was posted.
        if (sParseHandler == null) {
            synchronized (PostRequest.class) {
                if (sParseHandler == null) {
                    HandlerThread t = new HandlerThread("PostRequest-JSON-Parse");
                    t.start();
                    sParseHandler = new Handler(t.getLooper());
                }
            }
        }
        return sParseHandler;
    }

    private static void logDebug(String msg) {
        if (ENABLE_DEBUG_LOGS) {
            Log.d(TAG, msg);
        }
    }

    private static void logError(String msg) {
        if (ENABLE_DEBUG_LOGS) {
            Log.e(TAG, msg);
        }
    }
}
