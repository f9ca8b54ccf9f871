/*
 * Holds one product's details: its course, tee time lines, pictures, dated prices, descriptive
 * texts and invoice options. It is serializable with a fixed version id.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGetProductInfo implements Serializable {
	private static final long serialVersionUID = 3177894707869124827L;
	public String Id;// 主键
	public List<String> Result;
	public String CourseId;// 球场id
	public String CourseName;// 球场名称
	public List<String> TeeTime;// 球场tee time 说明
	public List<Pic> PicList;// 图片
	public List<Price> PriceList;
	public String CourseIntro;// 球场简介
	public String FeeIntro;// 费用说明
	public String  Content;// 套餐简介
	public String UseIntro;// 使用说明
	public List<Invoice> InvoiceList;
	public String RefundIntro;// 退款退货说明

	/**
	 * Price is an inner class, not static, so a Price is tied to its enclosing
	 * ResultGetProductInfo, and serializing it writes that object too. The class and one of its
	 * fields both use the name Price, which Java allows.
	 */
	public class Price implements Serializable {
		private static final long serialVersionUID = 2842057522767459998L;
		public String Date;// 日期
		public String Price;// 售价
	}
}
