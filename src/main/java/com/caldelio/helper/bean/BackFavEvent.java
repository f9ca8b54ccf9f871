/*
 * Carries one int index, readable through the public field or through getIndex.
 */
package com.caldelio.helper.bean;

public class BackFavEvent {
    public int index;

    public BackFavEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
