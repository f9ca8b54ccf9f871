/*
 * Labels each month string with a fixed suffix; an index outside the list yields an empty string.
 */
package datepicker

import app.wheel.adapter.ListWheelAdapter

class MonthWheelAdapter(list: List<String>) : ListWheelAdapter(list) {
    override fun getItem(index: Int): String {
        return if (index >= 0 && index < getItemsCount()) "${getItems().get(index)}月" else ""
    }
}
