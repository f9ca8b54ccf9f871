/*
 * Holds a single LongUrl string as its only field.
 */
package com.caldelio.helper.bean;

public class ResultLongUrl {
	public String LongUrl;// 原始网址
}
