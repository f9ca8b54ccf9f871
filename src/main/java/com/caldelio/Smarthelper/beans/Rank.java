/*
 * Serializable ranking entry whose metric, value and date are strings beside an integer State.
 */
package com.caldelio.Smarthelper.beans;

import java.io.Serializable;

public class Rank implements Serializable
{
	/**
	 * 排名信息
	 */
	private static final long serialVersionUID = 1L;
	public String Target; // 指标
	public String Num; // 数值
	public String Date; // 日期
	public int State;
	public String Name;

}
