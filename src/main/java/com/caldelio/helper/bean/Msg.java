/*
 * Holds one message with its id, title, content, time and an integer type.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;

public class Msg implements Serializable {
	public String Id;
	public String Title;
	public String Content;
	public String Time;
	public int Type;
}
