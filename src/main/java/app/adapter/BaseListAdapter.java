package app.adapter;

import android.content.Context;

import wheel.WheelTextAdapter;

/**
 * A wheel adapter whose rows are an item layout set with setItemResource; subclasses give the
 * count and the text, and may fill the row view further in getItemView. The start and end
 * offsets are the empty rows kept before the first and after the last item.
 */
public abstract class BaseListAdapter extends WheelTextAdapter {

    protected BaseListAdapter(Context context) {
        super(context, 0, 0);
    }

    public int getStartOffset() {
        return 0;
    }

    public int getEndOffset() {
        return 0;
    }

    /** The item's text as a String (callers parse the wheel's numeric labels from it). */
    public Object getItem(int index) {
        return getItemText(index).toString();
    }
}
