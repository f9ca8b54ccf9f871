/*
 * Holds one order row with its date, titles, course, order number, price and times, plus integer
 * codes for payment, status, order type, read and refund state.
 */
package com.caldelio.helper.bean;

public class MyOrder {
	public String Date;
	public String Title;
	public String CourseName;
	public String OrderNo;
	public String PayPrice;
	public String Time;
	public String TeeTime;
	public int PayStatus;
	public int Status;
	public int OrderType;
	public int IsRead;
	public int RefundStatus;
}
