/*
 * Holds one news item together with its result list. Unlike in NewsContent, Special, Good, Bad and
 * IsFavorite are ints here and IsTop is a boolean.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultNewsContent {
	public List<String> Result;
	public String DocId;
	public String ItemImg;
	public String TopImg;
	public String Title;
	public String SubTitle;
	public String Source;
	public String DocUrl;
	public String OpTime;
	public int Special;
	public boolean IsTop;
	public int Good;
	public int Bad;
    public String Tag;
    public int IsFavorite;
}
