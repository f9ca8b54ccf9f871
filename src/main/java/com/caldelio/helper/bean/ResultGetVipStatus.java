/*
 * Holds a VIP flag, the remaining days and an end date. Result has no access modifier, so only
 * code in this package can reach it directly.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultGetVipStatus {
	public int IsVip; // 是否是ＶＩＰ
	public int LastDays; // 剩余天数
	public String VipLimit; // 限制结束日期
	List<String> Result;
}
