/*
 * Serializable tee entry whose coordinates are stored as strings, not numbers.
 */
package com.caldelio.Smarthelper.beans;

import java.io.Serializable;

public class TeeInfo implements Serializable
{
	/**
	 * 发球点
	 */
	private static final long serialVersionUID = 1L;
	public String type;/*发球区域*/
	public String tohole;/*到球洞位置*/
	public String latitude;
	public String longitude;
}
