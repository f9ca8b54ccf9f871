/*
 * Formats dates compactly and turns a past millisecond timestamp into a short Chinese
 * relative-time label.
 */
package com.caldelio.helper.utils;

import java.text.SimpleDateFormat;

/**
 * @功能描述 时间工具类
 */

public class TimeUtils {

    /**
     * Day without separators, e.g. 20190305.
     */
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * 获取时间差
     * @param timestamp 时间戳
     */
    public static String formatTimeAgo(long timestamp) {
        // Elapsed whole seconds; a future timestamp gives a negative value and falls into the
        // first branch.
        long time = (System.currentTimeMillis() - timestamp) / 1000;
        String timeAgo = "";
        // Months count as 30 days and years as 360; e.g. 7200 s gives 2小时前 and 40 days gives 1月前.
        // The final branch covers everything left, so the empty default is never returned.
        if (time < 60) {
            timeAgo = "刚刚";
        } else if (time < 60 * 30) {
            timeAgo = time / 60 + "分钟前";
        } else if (time < 60 * 60) {
            timeAgo = "半小时前";
        } else if (time < 60 * 60 * 24) {
            timeAgo = time / 3600 + "小时前";
        } else if (time < 60 * 60 * 24 * 15) {
            timeAgo = time / (24 * 3600) + "天前";
        } else if (time < 60 * 60 * 24 * 30) {
            timeAgo = "半个月前";
        } else if (time < 60 * 60 * 24 * 30 * 6) {
            timeAgo = time / (30 * 24 * 3600) + "月前";
        } else if (time < 60 * 60 * 24 * 30 * 12) {
            timeAgo = "半年前";
        } else if (time >= 60 * 60 * 24 * 30 * 12) {
            timeAgo = time / (12 * 30 * 24 * 3600) + "年前";
        }
        return timeAgo;
    }

}
