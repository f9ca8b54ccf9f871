package wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The items of a wheel as text: their count and the text of each, drawn at getTextSize() sp in
 * rows of getItemHeight() dp. With an item layout set, each row is that layout, its text view
 * (itemTextResourceId) showing the item's text.
 */
public abstract class WheelTextAdapter {
    protected final Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected WheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /** the row view of the item, or null when no item layout is set (the wheel then draws the text) */
    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (itemResourceId == 0) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        View text = itemTextResourceId == 0 ? convertView : convertView.findViewById(itemTextResourceId);
        if (text instanceof TextView) {
            ((TextView) text).setText(getItemText(index));
            ((TextView) text).setTextSize(getTextSize() * 0.6f);
        }
        return convertView;
    }

    public int getTextSize() {
        return 24;
    }

    public int getItemHeight() {
        return 40;
    }
}
