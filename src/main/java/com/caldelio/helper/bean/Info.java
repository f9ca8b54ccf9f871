/*
 * Holds one information item with its id, title, picture URL, summary and publish time.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;

public class Info implements Serializable {
	public String DocId;
	public String Title;
	public String PicUrl;
	public String Summary;
	public String PubTime;
}
