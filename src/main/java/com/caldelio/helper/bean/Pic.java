/*
 * Holds one picture's Sort, Local and Oss values as strings. It is serializable with a fixed
 * version id.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;

public class Pic implements Serializable {
	private static final long serialVersionUID = -8221544016679528431L;
	public String Sort;
	public String Local;
	public String Oss;
}
