/*
 * Splits Chinese date text at 月, so "3月15日" gives "3" as the first part and "15" as the day.
 */
package com.caldelio.helper.utils

object DateTextParser {

    fun getFirstDatePart(date: String?): String {
        // Null input yields an empty string.
        if (date == null) return ""
        return date.split(Regex("月")).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
    }

    fun getDayFromDate(date: String?): String {
        if (date == null) return ""
        return date.split(Regex("月")).dropLastWhile { it.isEmpty() }.toTypedArray()[1].replace("日", "")
    }
}
