/*
 * Serializable x/y point with an extra integer ton, built directly or parsed from a string array.
 */
package com.caldelio.Smarthelper.beans;

import java.io.Serializable;

public class CommonPoint implements Serializable {
	private static final long serialVersionUID = -8476167383880375003L;
	/** x坐标 **/
	public double x;
	/** y坐标 **/
	public double y;
	public int ton;

	public static CommonPoint getPoint(String[] point) {
		// A non-empty array is read as x then y, so {"1.5","2"} gives (1.5, 2.0). A one-element
		// array throws, and an empty one yields (0, 0).
		if (point.length > 0) {
			return new CommonPoint(Double.parseDouble(point[0]),
					Double.parseDouble(point[1]));
		}
		return new CommonPoint(0, 0);
	}

	public CommonPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public CommonPoint(double x, double y, int t) {
		this.x = x;
		this.y = y;
		ton = t;
	}
}
