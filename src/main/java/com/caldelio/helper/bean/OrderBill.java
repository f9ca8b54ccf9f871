/*
 * Holds three header strings and two integer type codes. It is serializable with a fixed version
 * id.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;

public class OrderBill implements Serializable {
	private static final long serialVersionUID = 8372885592909056181L;
	public String header0;
	public String header1;
	public String header2;
	public int type;
	public int headerType;
}
