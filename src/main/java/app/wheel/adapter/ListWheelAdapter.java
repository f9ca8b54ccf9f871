package app.wheel.adapter;

import com.caldelio.common.components.WheelAdapter;

import java.util.List;

/**
 * Wheel rows from a list of strings; an index outside the list gives "".
 */
public class ListWheelAdapter implements WheelAdapter {

    private final List<String> items;

    public ListWheelAdapter(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : "";
    }
}
