/*
 * Holds one day's ultraviolet index date, value and level as strings.
 */
package com.caldelio.Smarthelper.beans.weather;

/**
 * 紫外线指数数据信息
 */
class UVIndexData {
    public String date;
    public String index;
    public String level;
}
