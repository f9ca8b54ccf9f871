/*
 * Carries a coin amount as a string, readable through the public field or through getCoin.
 */
package com.caldelio.helper.bean;

public class MyCoinChangeEvent {
    public String coin;

    public MyCoinChangeEvent(String coin) {
        this.coin = coin;
    }

    public String getCoin() {
        return coin;
    }
}
