package weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.WeatherUtils;
import server.TestBackend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherFetcherTest {

    private static Object fetch(String longitude, String latitude) {
        TestBackend.start();
        final AtomicReference<Object> result = new AtomicReference<>();
        new WeatherFetcher().fetchWeather(longitude, latitude, new WeatherFetcher.WeatherCallback() {
            @Override
            public void onSuccess2(WeatherFetcher.WeatherData data) {
                result.set(data);
            }

            @Override
            public void onError(String message) {
                result.set(message);
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return result.get();
    }

    /** The play screen's weather at a course: the nearest station's observation, wind and air quality, summed up in three lines. */
    @Test
    public void weatherAtTheCourseIsSummedUp() {
        WeatherFetcher.WeatherData data = (WeatherFetcher.WeatherData) fetch("113.95", "22.55");
        assertArrayEquals(new String[]{"\u2600\ufe0f  晴 26°C", "东南风3级 15km/h", "湿度70% 空气质量:42"},
                WeatherUtils.buildWeatherSummary(data));
    }

    /** A place with no answer for its real-time weather is reported as a failure, not shown. */
    @Test
    public void noObservationIsAnError() {
        assertEquals("天气数据获取失败", fetch("abc", "def"));
    }
}
