/*
 * Formats chart values with Float's default string form and ignores the entry, data set and
 * viewport, so a value of 72 is labelled "72.0".
 */
package app.dallania;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class FloatValueFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry,
                                    int dataSetIndex, ViewPortHandler viewPortHandler) {
        return value + "";
    }
}
