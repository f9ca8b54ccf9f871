/*
 * Holds one health advice text in Chinese and in English.
 */
package com.caldelio.Smarthelper.beans.weather;

class HealthInfo {
    public String zh; // 中文
    public String en; // 英文
}
