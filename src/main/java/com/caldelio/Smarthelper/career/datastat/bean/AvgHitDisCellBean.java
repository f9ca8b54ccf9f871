/*
 * Binds a name to an AvgHitDisCellValueBean, and the constructor stores both references exactly as
 * given, with no checks.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class AvgHitDisCellBean implements Serializable {
	public String name;
	public AvgHitDisCellValueBean value;

	public AvgHitDisCellBean(String name, AvgHitDisCellValueBean value) {
		this.name = name;
		this.value = value;
	}

}
