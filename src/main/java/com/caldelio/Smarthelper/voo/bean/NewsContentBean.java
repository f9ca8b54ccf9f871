/*
 * Holds a news article's web address and its md5; both are only read through getters.
 */
package com.caldelio.Smarthelper.voo.bean;

import java.io.Serializable;

/**
 * 新闻详情：文章网页地址及其md5
 */
public class NewsContentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String url;
	private String md5;

	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}
}
