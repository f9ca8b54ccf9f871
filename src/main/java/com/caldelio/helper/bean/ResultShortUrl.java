/*
 * Carries the short link returned by a short link request.
 */
package com.caldelio.helper.bean;

/**
 * 短连接返回
 */

public class ResultShortUrl {
    public String ShortUrl;
}
