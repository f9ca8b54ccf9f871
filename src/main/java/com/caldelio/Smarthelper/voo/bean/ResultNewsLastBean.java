/*
 * Pairs a Result string list with a NewsLastListBean payload in InfoLists.
 */
package com.caldelio.Smarthelper.voo.bean;

import java.util.List;

/**
 * 最新新闻的返回属性
 * 
 *
 */
public class ResultNewsLastBean {
	public List<String> Result;
	public NewsLastListBean InfoLists;
}
