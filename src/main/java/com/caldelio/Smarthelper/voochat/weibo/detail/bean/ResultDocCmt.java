/*
 * A response holder for adding a comment, giving its ReplyId, Optime, Keys and the Result strings.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 类说明:新增评论，评论的评论接口返回数据格式
 */
public class ResultDocCmt implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String ReplyId;
	public String Optime;
	public List<String> Result;
	public String Keys;

}
