package wheel;

import android.content.Context;

/**
 * The items of a wheel as text: their count and the text of each, drawn at getTextSize() sp in
 * rows of getItemHeight() dp.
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

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public int getTextSize() {
        return 24;
    }

    public int getItemHeight() {
        return 40;
    }
}
