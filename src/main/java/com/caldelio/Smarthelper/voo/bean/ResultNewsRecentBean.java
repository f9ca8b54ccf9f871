/*
 * Pairs a Result string list with a NewsListBean payload in InfoLists.
 */
package com.caldelio.Smarthelper.voo.bean;

import java.util.List;

/**
 * 最近新闻列表的返回属性
 *
 *
 */
public class ResultNewsRecentBean {
	public List<String> Result;
	public NewsListBean InfoLists;
}
