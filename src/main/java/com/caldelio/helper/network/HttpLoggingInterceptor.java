/*
 * Logs HTTP traffic as an OkHttp interceptor. intercept logs the request, passes it down the
 * chain, times that call and logs the response, with more detail at each higher printLevel. Every
 * line goes to a java.util.logging logger named by the tag, at colorLevel.
 */
package com.caldelio.helper.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Logs each request and its reply: the line (BASIC), the headers (HEADERS) or the bodies too (BODY). */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    /**
     * The field is volatile, so a level set on one thread is seen by the network threads that run
     * intercept.
     */
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            // At NONE the request goes on untouched and nothing is timed.
            return chain.proceed(request);
        }
        log("--> " + request.method() + ' ' + request.url());
        if (printLevel == Level.HEADERS || printLevel == Level.BODY) {
            log(request.headers().toString());
        }
        if (printLevel == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            // The body is written into a buffer and logged as UTF-8 text, whatever its content
            // type.
            request.body().writeTo(buffer);
            log(buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        log("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + ms + "ms)");
        if (printLevel == Level.HEADERS || printLevel == Level.BODY) {
            log(response.headers().toString());
        }
        if (printLevel == Level.BODY) {
            // peekBody reads at most 1 MiB into a separate body, so the response returned below
            // can still be read in full.
            log(response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}
