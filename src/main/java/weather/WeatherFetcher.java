/*
 * Looks up current conditions, air quality, a UV index and active warnings for one coordinate pair
 * by sending four asynchronous GET requests that share one bearer token. Each request fills one
 * field of a shared WeatherData, and each success or error handler counts down a latch of four. A
 * separate thread waits up to ten seconds on that latch before reporting to the caller. The
 * outcome depends on the current-conditions reply alone, so onSuccess2 can fire while the other
 * three fields are still null.
 */
package weather;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.beans.weather.WeatherResponse;
import com.caldelio.common.utils.Logger;

import app.util.JwtSigner;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WeatherFetcher {
    public static final String TAG = "a";

    public static String getTag() {
        return TAG;
    }

    /** The weather API's host; the system property weather.base.url points it at another server (stubs/server under tests). */
    public static String host() {
        // Read again for every request, so changing the property between calls redirects later
        // fetches.
        return System.getProperty("weather.base.url", "https://api-host.example");
    }

    public interface WeatherCallback {
        void onSuccess2(WeatherData data);

        void onError(String message);
    }

    /**
     * Written from the request callbacks. The fields airQuality, uvIndex and warning hold raw
     * response bodies, while now holds the parsed reply; a field stays null if its request failed
     * or had not finished.
     */
    public static class WeatherData {
        public WeatherResponse now;
        public String airQuality;
        public String uvIndex;
        public String warning;
    }

    /**
     * Returns at once, and the callback later runs on a background thread rather than the
     * caller's, so any UI work inside it has to be moved to the main thread.
     */
    public void fetchWeather(String longitude, String latitude, WeatherCallback callback) {
        // A null or empty coordinate fails synchronously, before any token is signed or any
        // request is sent.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            if (callback != null) callback.onError("坐标无效");
            return;
        }

        // For example, longitude "116.40" and latitude "39.90" give "116.40,39.90". The
        // air-quality path takes latitude first instead, as /39.90/116.40.
        String location = longitude + "," + latitude;
        // One token is signed per call and reused by all four requests.
        String jwt = JwtSigner.createToken();
        String authHeader = "Bearer " + jwt;
        WeatherData data = new WeatherData();
        // Released once by each of the four requests, on success or error
        final CountDownLatch latch = new CountDownLatch(4);

        // 实时天气
        OkGo.<String>get(host() + "/v7/weather/now")
                .params("location", location)
                .params("lang", "zh")
                .params("unit", "m")
                .headers("Authorization", authHeader)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // A body that fails to parse leaves now null, which the waiting thread
                            // then reports as a failure.
                            data.now = new Gson().fromJson(response.body(), WeatherResponse.class);
                            Logger.error(getTag(),"天气数据: " + response.body());
                        } catch (Exception e) {
                            Logger.errorLong(getTag(),"解析天气数据失败: " + e.getMessage());
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Logger.errorLong(getTag(),"请求天气数据失败");
                        latch.countDown();
                    }
                });

        // 空气质量（使用 latitude + longitude）
        OkGo.<String>get(host() + "/airquality/v1/current/" + latitude + "/" + longitude)
                .headers("Authorization", authHeader)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Stored unparsed, whatever the body contains.
                        data.airQuality = response.body();
                        Logger.error(getTag(),"空气质量数据: " + response.body());
                        latch.countDown();
                    }
                    @Override
                    public void onError(Response<String> response) {
                        Logger.errorLong(getTag(),"请求空气质量数据失败");
                        latch.countDown();
                    }
                });

        // 紫外线指数
        OkGo.<String>get(host() + "/v7/index/1d")
                .params("location", location)
                .params("type", "5")
                .headers("Authorization", authHeader)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        data.uvIndex = response.body();
                        Logger.error(getTag(),"紫外线数据: " + response.body());
                        latch.countDown();
                    }
                    @Override
                    public void onError(Response<String> response) {
                        Logger.errorLong(getTag(),"请求紫外线数据失败");
                        latch.countDown();
                    }
                });

        // 天气预警
        OkGo.<String>get(host() + "/v7/warning/now")
                .params("location", location)
                .params("lang", "zh")
                .headers("Authorization", authHeader)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        data.warning = response.body();
                        Logger.error(getTag(),"预警数据: " + response.body());
                        latch.countDown();
                    }
                    @Override
                    public void onError(Response<String> response) {
                        Logger.errorLong(getTag(),"请求预警数据失败");
                        latch.countDown();
                    }
                });

        // Blocking await needs its own thread. The latch also makes the field writes from the
        // request callbacks visible here once await returns true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns false if any request has not reported within ten seconds; responses
                    // that arrive later still write into data but trigger no further callback.
                    boolean success = latch.await(10, TimeUnit.SECONDS);
                    if (success && callback != null) {
                        // Success requires the parsed code to equal the string "200"; the other
                        // three fields are not checked.
                        if (data.now != null && "200".equals(data.now.code)) {
                            callback.onSuccess2(data);
                        } else {
                            callback.onError("天气数据获取失败");
                        }
                    } else if (callback != null) {
                        callback.onError("请求超时");
                    }
                } catch (InterruptedException e) {
                    Logger.errorLong(getTag(),"等待请求完成被中断: " + e.getMessage());
                    if (callback != null) callback.onError("请求中断");
                }
            }
        }).start();
    }
}
