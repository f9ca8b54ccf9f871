package com.caldelio.helper.utils;

import android.text.TextUtils;

/**
 * 距离单位: the server keeps distances in yards ("码"); with metres ("米") chosen they are shown
 * converted, and converted back to yards before they are saved.
 */
public class UnitUtils {

    public static final String YARD = "码";
    public static final String METER = "米";
    private static final double METERS_PER_YARD = 0.9144;

    private static String unit = YARD;

    /** 缓存单位 "码" or "米" */
    public static void setUnitCache(String unitName) {
        unit = METER.equals(unitName) ? METER : YARD;
    }

    /** true when distances are shown in yards */
    public static boolean isImperial() {
        return !METER.equals(unit);
    }

    public static String getUnitName() {
        return unit;
    }

    public static String getUnitSystem() {
        return unit;
    }

    /** a distance in yards, converted to whole metres */
    public static String yardsToMeters(String yards) {
        if (TextUtils.isEmpty(yards)) {
            return yards;
        }
        try {
            return Long.toString(Math.round(Double.parseDouble(yards.trim()) * METERS_PER_YARD));
        } catch (NumberFormatException e) {
            return yards;
        }
    }

    /** a distance in yards, in the chosen unit */
    public static String toMeters(String yards) {
        return isImperial() ? yards : yardsToMeters(yards);
    }

    /** a distance in the chosen unit, converted back to yards */
    public static String toYards(String distance) {
        if (isImperial() || TextUtils.isEmpty(distance)) {
            return distance;
        }
        try {
            return Long.toString(Math.round(Double.parseDouble(distance.trim()) / METERS_PER_YARD));
        } catch (NumberFormatException e) {
            return distance;
        }
    }

    /** a measured distance in the chosen unit, as saved (yards) */
    public static String formatDistance(String distance) {
        return toYards(distance);
    }
}
