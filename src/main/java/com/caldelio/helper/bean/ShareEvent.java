/*
 * Wraps the error code of a share action; getIndex returns that same code.
 */
package com.caldelio.helper.bean;

/**
 * 分享事件
 */

public class ShareEvent {

    public int code;

    public ShareEvent(int errCode) {
        code = errCode;
    }

    public int getIndex() {
        return code;
    }
}
