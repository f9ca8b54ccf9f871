/*
 * Holds one booking order as public fields: order number and date, contact and channel details,
 * tee time, payment, count and invoice choice.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;

public class BookOrder implements Serializable {
	/**
	 * This fixed serial version id must stay unchanged, or previously serialized BookOrder data
	 * can no longer be read.
	 */
	private static final long serialVersionUID = -6094145717051307088L;
	public String Id;
	public String OrderNo;
	public String OrderDate;
	public int Flag;
	public String UserId;
	public String CouponId;
	public String Name;
	public String Mobile;
	public String ChannelName;
	public String ChannelMobile;
	public String TeeTime;
	public String Remark;
	public String Pay;
	public int Num;
	public String Invoice;
	public int IsInvoice;
}
