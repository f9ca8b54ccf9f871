/*
 * The reply of a next-page request as Gson fills it: the status strings in Result and the posts in
 * DocList.
 */
package com.caldelio.Smarthelper.voochat.weibo.beans;

import java.io.Serializable;
import java.util.List;

public class ResultNext20Blogs implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<String> Result;
	public List<Blog> DocList;
}
