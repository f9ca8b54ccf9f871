/*
 * Carries an integer code, and getIndex returns that same code value.
 */
package com.caldelio.helper.bean;

public class PayEvent {
    public int code;

    public PayEvent(int code) {
        this.code = code;
    }

    public int getIndex() {
        return code;
    }
}
