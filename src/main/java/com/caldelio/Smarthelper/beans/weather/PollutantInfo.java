/*
 * Holds a pollutant's code and its name as plain strings.
 */
package com.caldelio.Smarthelper.beans.weather;

class PollutantInfo {
    public String code;         // 污染物代码
    public String name;         // 污染物名称
}
