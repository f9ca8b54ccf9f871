/*
 * Wraps the list of Voucher entries held in CouponList.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultGetCouponList {

	public List<Voucher> CouponList;

}
