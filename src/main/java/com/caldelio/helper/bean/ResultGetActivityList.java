/*
 * Holds a result list and a list of activities, each with an id, title, price and top picture.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGetActivityList implements Serializable {
	private static final long serialVersionUID = 5072852067712277402L;
	public List<String> Result;// 结果
	public List<Acty> ActyList;

	/**
	 * Acty is an inner class, not static, so every Acty keeps a reference to its
	 * ResultGetActivityList. Serializing an Acty writes the outer list along with it.
	 */
	public class Acty implements Serializable {
		private static final long serialVersionUID = 598092543129019203L;
		public String Id;
		public String Title;// 标题
		public String Price;// 售价
		public String TopPic;// 活动列表厕图片
	}
}
