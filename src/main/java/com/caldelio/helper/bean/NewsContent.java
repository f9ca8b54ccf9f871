/*
 * Holds one news entry with images, titles, source, URL and time. Every flag and count here,
 * including IsTop, Good, Bad and IsFavorite, is a string.
 */
package com.caldelio.helper.bean;

public class NewsContent {
	public String DocId;
	public String ItemImg;
	public String TopImg;
	public String Title;
	public String SubTitle;
	public String Source;
	public String DocUrl;
	public String OpTime;
	public String Special;
	public String IsTop;
	public String Good;
	public String Bad;
	public String Tag;
    public String IsFavorite;
}
