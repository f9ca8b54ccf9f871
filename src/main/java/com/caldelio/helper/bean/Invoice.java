/*
 * Holds an invoice title and remark, and is serializable with a fixed version id.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;

public class Invoice implements Serializable {
	private static final long serialVersionUID = 7709471055043120523L;
	public String Title;
	public String Remark;
}
