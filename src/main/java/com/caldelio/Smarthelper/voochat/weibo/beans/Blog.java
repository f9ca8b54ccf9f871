/*
 * One feed post, every field a String, counts included; SugarRecord makes each post a database row
 * and Serializable lets a post be passed whole.
 */
package com.caldelio.Smarthelper.voochat.weibo.beans;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 动态列表中的一条动态，列表首页保存在本地数据库
 */
public class Blog extends SugarRecord implements Serializable {

	private static final long serialVersionUID = 1L;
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
	// 发布人
	public String Publisher;
	// 发布人头像
	public String PublisherIcon;
	// 发布时间
	public String PublishTime;
}
