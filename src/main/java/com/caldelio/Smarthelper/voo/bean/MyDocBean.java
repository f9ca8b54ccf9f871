package com.caldelio.Smarthelper.voo.bean;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A post record kept through SugarRecord. Every field, counts included, is stored as a String.
 */
public class MyDocBean extends SugarRecord implements Serializable {


	public MyDocBean(String docId, String content, String img1sUrl, String likes,
                     String comments, String publishTime, String playerId) {
		this.DocId = docId;
		this.Content = content;
		this.Img1sUrl = img1sUrl;
		this.Likes = likes;
		this.Comments = comments;
		this.PublishTime = publishTime;
		this.PlayerId = playerId;
	}

	public MyDocBean() {

	}

	// 动态ID
	public String DocId;
	// 动态内容
	public String Content;
	// 小图片
	public String Img1sUrl;
	// 赞总数
	public String Likes;
	// 评论总数
	public String Comments;
	// 发布时间
	public String PublishTime;

	public String PlayerId;
	
	private static final long serialVersionUID = 1L;
}
