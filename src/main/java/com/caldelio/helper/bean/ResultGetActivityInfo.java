package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGetActivityInfo implements Serializable {
	/**
	 * Fixed ID keeps serialized activity details readable across compatible field changes.
	 */
	private static final long serialVersionUID = -1410801319883072457L;
	public List<String> Result;
	public String Id;// 主键
	public String Title;// 标题
	public String StartDate;// 开始时间
	public String EndDate;// 结束时间
	/**
	 * Price is a string here, so callers must parse it before any sums or comparisons.
	 */
	public String Price;// 售价
	public String CourseId;// 球场代号
	public String TeeTime;// 球场tee time 说明
	public String SaleStart;// 开售时间
	public String SaleEnd;// 结束售时间
	public String TopPic;// 活动列表厕图片
    /**
     * Elements are Pic, which implements Serializable, as serializing this object requires.
     */
    public List<Pic> PicList;// 图片
	public String CourseName;// 球场名称
	public String CourseIntro;// 球场简介
	public String FeeIntro;// 费用说明
	public String UseIntro;// 使用说明
	public String RefundIntro;// 退款退货说明
	public String Content;// 活动简介
    public List<Invoice> InvoiceList;
}
