/*
 * Carries one list of TitleNewsBean headlines, named lists.
 */
package com.caldelio.Smarthelper.voo.bean;

import java.util.List;

/**
 * 最新新闻的详情
 * 
 *
 */
public class NewsLastListBean {
	public List<TitleNewsBean> lists;
}
