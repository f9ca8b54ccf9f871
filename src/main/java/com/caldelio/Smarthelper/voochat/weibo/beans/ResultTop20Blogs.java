/*
 * The reply of a first-page request, either filled by Gson from the server's JSON or built
 * directly through the constructor from a status list and a list of posts.
 */
package com.caldelio.Smarthelper.voochat.weibo.beans;

import java.io.Serializable;
import java.util.List;

public class ResultTop20Blogs implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<String> Result;
	public List<Blog> DocList;

	public ResultTop20Blogs(List<String> result, List<Blog> docList) {
		Result = result;
		DocList = docList;
	}
}
