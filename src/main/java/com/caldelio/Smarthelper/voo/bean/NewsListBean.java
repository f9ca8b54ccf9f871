/*
 * Carries pinned TopNewsBean items in Carousel and TitleNewsBean headlines in lists.
 */
package com.caldelio.Smarthelper.voo.bean;

import java.util.List;

/**
 * 最近新闻列表
 * 
 *
 */
public class NewsListBean {
	public List<TopNewsBean> Carousel; 
	public List<TitleNewsBean> lists;
}
