/*
 * Carries the openId of a login result, readable by field or by getOpenId.
 */
package com.caldelio.helper.bean;

public class WxLoginEvent {

    public String openId;

    public WxLoginEvent(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
