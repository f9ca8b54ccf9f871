/*
 * Holds one warning's title, level, start and end times, status and type.
 */
package com.caldelio.Smarthelper.beans.weather;

class WarningData {
    public String title;
    public String level;
    public String startTime;
    public String endTime;
    public String status;
    public String type;  // 灾害类型
}
