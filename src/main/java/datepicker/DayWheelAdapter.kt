/*
 * Labels each day string with a fixed suffix; an index outside the list yields an empty string.
 */
package datepicker

import app.wheel.adapter.ListWheelAdapter

class DayWheelAdapter(list: List<String>) : ListWheelAdapter(list) {
    override fun getItem(index: Int): String {
        return if (index >= 0 && index <= getItemsCount() - 1) "${getItems().get(index)}日" else ""
    }
}
