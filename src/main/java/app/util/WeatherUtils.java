/*
 * Builds three display lines from fetched weather data: an icon with the condition and
 * temperature, the wind, and the humidity with the air quality. The air quality comes from
 * parseAqi, which reads a JSON string and returns "" on any problem. Empty fields are left out of
 * the lines rather than shown blank.
 */
package app.util;

import android.text.TextUtils;

import com.caldelio.Smarthelper.beans.weather.WeatherResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import weather.WeatherFetcher.WeatherData;

public class WeatherUtils {
    public static String parseAqi(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            JSONObject root = new JSONObject(content);
            String code = root.optString("code");
            // optString returns a number 200 as "200" too, so a numeric or a string code passes.
            // Any other code gives "".
            if (!"200".equals(code)) {
                return "";
            }

            JSONArray indexes = root.optJSONArray("indexes");
            if (indexes == null || indexes.length() == 0) {
                return "";
            }

            // The first index whose name contains "China", "CN" (case-sensitive) or "中国" is
            // chosen. Without one, the first entry is used.
            JSONObject chinaafy = null;
            for (int i = 0; i < indexes.length(); i++) {
                JSONObject item = indexes.getJSONObject(i);
                String name = item.optString("name", "");
                if (name.contains("China") || name.contains("CN") || name.contains("中国")) {
                    chinaafy = item;
                    break;
                }
            }
            if (chinaafy == null) {
                chinaafy = indexes.getJSONObject(0);
            }

            return chinaafy.optString("aqiDisplay", "");
        } catch (Exception ex) {
            return "";
        }
    }

    public static String[] buildWeatherSummary(WeatherData weatherData) {
        // The result always has three entries, and all stay "" when data is missing.
        String[] summary = new String[]{"", "", ""};
        if (weatherData == null || weatherData.now == null || weatherData.now.now == null) {
            return summary;
        }

        WeatherResponse.WeatherNow weather = weatherData.now.now;

        // getWeatherIcon returns an icon for every input, including empty text, so the first line
        // always starts with one.
        String emoji = getWeatherIcon(weather.text);
        StringBuilder condition = new StringBuilder();
        if (!TextUtils.isEmpty(emoji)) {
            condition.append(emoji).append("  ");
        }
        if (!TextUtils.isEmpty(weather.text)) {
            condition.append(weather.text).append(" ");
        }
        if (!TextUtils.isEmpty(weather.temp)) {
            condition.append(weather.temp).append("°C");
        }
        // For example, text "晴" and temp "25" give icon + "  晴 25°C". trim drops the trailing
        // space when the temperature is empty.
        summary[0] = condition.toString().trim();

        StringBuilder wind = new StringBuilder();
        if (!TextUtils.isEmpty(weather.windDir)) {
            wind.append(weather.windDir);
        }
        if (!TextUtils.isEmpty(weather.windScale)) {
            // Direction and scale are joined with no space, and a space comes before the speed
            // only when something precedes it. For example, "北风", "3" and "12" give "北风3级 12km/h".
            wind.append(weather.windScale).append("级");
        }
        if (!TextUtils.isEmpty(weather.windSpeed)) {
            if (wind.length() > 0) {
                wind.append(" ");
            }
            wind.append(weather.windSpeed).append("km/h");
        }
        summary[1] = wind.toString().trim();

        StringBuilder extra = new StringBuilder();
        if (!TextUtils.isEmpty(weather.humidity)) {
            extra.append("湿度").append(weather.humidity).append("%");
        }
        String aqi = parseAqi(weatherData.airQuality);
        if (!TextUtils.isEmpty(aqi)) {
            if (extra.length() > 0) {
                extra.append(" ");
            }
            // For example, humidity "60" and an AQI of "42" give "湿度60% 空气质量:42".
            extra.append("空气质量:").append(aqi);
        }
        summary[2] = extra.toString().trim();

        return summary;
    }

    /**
     * Checks run in order and the first match wins. "晴转多云" gets the sun icon because "晴" is tested
     * first, and "雷阵雨" hits the thunderstorm branch before plain rain. Empty or unmatched text
     * gets the same cloud icon as "云".
     */
    public static String getWeatherIcon(String weatherText) {
        if (TextUtils.isEmpty(weatherText)) {
            return "\u2601\ufe0f";
        }

        if (weatherText.contains("晴")) {
            return "\u2600\ufe0f";
        }
        if (weatherText.contains("云")) {
            return "\u2601\ufe0f";
        }
        if (weatherText.contains("阴")) {
            return "\ud83c\udf25\ufe0f";
        }
        if (weatherText.contains("雷") && weatherText.contains("雨")) {
            return "\u26c8\ufe0f";
        }
        if (weatherText.contains("雨")) {
            return "\ud83c\udf27\ufe0f";
        }
        if (weatherText.contains("雪")) {
            return "\ud83c\udf28\ufe0f";
        }
        // "雾" and "霾" share one icon, as do "沙" and "风" below.
        if (weatherText.contains("雾")) {
            return "\ud83c\udf2b\ufe0f";
        }
        if (weatherText.contains("霾")) {
            return "\ud83c\udf2b\ufe0f";
        }
        if (weatherText.contains("沙")) {
            return "\ud83d\udca8";
        }
        if (weatherText.contains("风")) {
            return "\ud83d\udca8";
        }

        return "\u2601\ufe0f";
    }
}
