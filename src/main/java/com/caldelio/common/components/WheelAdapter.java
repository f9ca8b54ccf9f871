package com.caldelio.common.components;

/**
 * The rows of a {@link WheelViewSP}: how many, and the text of each.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
