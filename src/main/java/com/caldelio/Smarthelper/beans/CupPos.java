/*
 * Serializable record whose position, serial, update time and view are all stored as strings.
 */
package com.caldelio.Smarthelper.beans;

import java.io.Serializable;

public class CupPos implements Serializable {
	/**
	 * 果岭旗信息
	 */
	private static final long serialVersionUID = 1L;
	public String latitude;
	public String longitude;
	public String serial;
	public String updatetime;
	public String view;

}
