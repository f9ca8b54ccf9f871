/*
 * Holds one favourited news item with its id, image, title, summary and time.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;

public class NewsFav implements Serializable {
	public String DocId;
	public String ItemImg;
	public String Title;
	public String Summary;
	public String OpTime;
}
