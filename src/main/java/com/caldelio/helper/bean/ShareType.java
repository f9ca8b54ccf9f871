/*
 * Kinds of share, each mapped to a function id string.
 */
package com.caldelio.helper.bean;

/**
 * 分享类型，比如：我的名片，我的轨迹等
 */

public enum ShareType {
    CARD("1"),       //名片
    TRACK("2"),      //轨迹
    MULTI("3"),
    FRIENDS("4"),
    /**
     * Uses "3" like MULTI, so getFromFuncId alone cannot tell the two apart.
     */
    CAREER("3");

    private String from;

    ShareType(String from) {
        this.from = from;
    }
    public String getFromFuncId(){
        return this.from;
    }
}
