/*
 * Calendar decorator that disables every day outside an inclusive first..last range given as
 * Dates; when either bound is null, no day is disabled.
 */
package calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

/**
 * Disables the calendar days outside first..last (both included). Without both dates no day is
 * disabled.
 */
public class DateRangeListener implements DayViewDecorator {

    private final CalendarDay first;
    private final CalendarDay last;

    public DateRangeListener(Date first, Date last) {
        // The Dates are converted once here, so shouldDecorate, which runs for each shown day, is
        // only a range check; a null Date stays null to mean no bound.
        this.first = first == null ? null : CalendarDay.from(first);
        this.last = last == null ? null : CalendarDay.from(last);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return first != null && last != null && !day.isInRange(first, last);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(true);
    }
}
