/*
 * Wraps a news-content reply: Result, a list of strings, and Info, a NewsContentBean, each read
 * and written through a getter and a setter; the class is serializable.
 */
package com.caldelio.Smarthelper.voo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻内容的返回属性
 * 
 *
 */

public class ResultContentNewsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> Result;
	private NewsContentBean Info;

	public NewsContentBean getInfo() {
		return Info;
	}

	public List<String> getResult() {
		return Result;
	}

	public void setInfo(NewsContentBean info) {
		Info = info;
	}

	public void setResult(List<String> result) {
		Result = result;
	}

}
