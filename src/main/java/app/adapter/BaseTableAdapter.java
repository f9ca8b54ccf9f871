/*
 * An abstract BaseAdapter for grid tables: subclasses supply column, row and cell counts and build
 * each cell view, and the three public static height multipliers are shared by every instance.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseTableAdapter extends BaseAdapter {
    // row height multipliers used by the cell types
    public static float ratioCompact = 1.2f;
    public static float ratioStandard = 1.0f;
    public static float ratioWide = 1.95f;

    /**
     * Restores the same values the field initializers give.
     */
    public static void resetRatios() {
        ratioCompact = 1.2f;
        ratioStandard = 1.0f;
        ratioWide = 1.95f;
    }

    public abstract int getColumnCount();

    public abstract int getRowCount();

    @Override
    public abstract int getCount();

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
