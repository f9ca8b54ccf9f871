package com.caldelio.Smarthelper.beans.weather;

public class WeatherResponse {
    public String code;      // API请求状态码

    public WeatherNow now;   // 实时天气数据对象

    /**
     * Every reading is kept as a string; parse it before doing arithmetic or comparing values.
     */
    public static class WeatherNow {

        public String temp;       // 温度
        public String feelsLike;  // 体感温度
        public String icon;       // 天气状态图标编码
        public String text;       // 天气描述文本
        public String windDir;    // 风向
        public String windScale;  // 风力等级
        public String windSpeed;  // 风速
        public String humidity;   // 相对湿度
        public String pressure;   // 大气压强
        public String vis;        // 能见度
    }
}
