/*
 * Produces a calendar's month title by passing the CalendarDay's date to the DateFormat given at
 * construction, so the caller's pattern decides the text.
 */
package app.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormat;

/**
 * The calendar's month title in the given format (e.g. "2026年12月").
 */
public class MonthTitleFormatter implements TitleFormatter {

    private final DateFormat format;

    public MonthTitleFormatter(DateFormat format) {
        this.format = format;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        return format.format(day.getDate());
    }
}
