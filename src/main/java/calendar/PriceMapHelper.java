/*
 * Builds a map from calendar day to price string out of a product's price list.
 */
package calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.caldelio.helper.bean.ResultGetProductInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a product's price list (Date as yyyy-MM-dd, Price) into a price per calendar day.
 */
public class PriceMapHelper {

    public static HashMap<CalendarDay, String> buildPriceMap(List<ResultGetProductInfo.Price> prices) {
        HashMap<CalendarDay, String> map = new HashMap<>();
        if (prices == null) {
            return map;
        }
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; an
        // entry whose Date fails to parse is skipped with a stack trace, and a later entry for the
        // same day replaces the earlier price.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (ResultGetProductInfo.Price price : prices) {
            try {
                map.put(CalendarDay.from(format.parse(price.Date)), price.Price);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
