package calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Map;

/**
 * Disables the calendar days that have no price, so only bookable days can be picked.
 */
public class PriceMapDateListener implements DayViewDecorator {

    private final Map<CalendarDay, String> priceMap;

    public PriceMapDateListener(Map<CalendarDay, String> priceMap) {
        this.priceMap = priceMap;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return !priceMap.containsKey(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(true);
    }
}
