/*
 * Holds a response code and a list of daily ultraviolet index entries.
 */
package com.caldelio.Smarthelper.beans.weather;

import java.util.List;

/**
 * 紫外线指数响应数据
 */
class UVIndexResponse {
    public String code;          // API响应码
    public List<UVIndexData> daily; // 每日紫外线指数
}
