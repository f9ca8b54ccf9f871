package com.caldelio.Smarthelper.beans.weather;

/**
 * 空气质量指数
 */
class AirQualityIndex {
    /**
     * Fields start null until assigned; aqi is a boxed Integer, so an unset value stays null
     * rather than reading as 0.
     */
    public String code;          // 指数代码
    public String name;          // 指数名称
    public Integer aqi;         // 空气质量指数值
    public String aqiDisplay;   // 空气质量指数显示值
    public String level;         // 空气质量等级
    public String category;      // 空气质量类别
    public ColorInfo color;      // 颜色信息
    public PollutantInfo primaryPollutant; // 主要污染物
    public HealthInfo health;    // 健康建议
}
