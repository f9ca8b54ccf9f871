/*
 * Serializable response for a post's details. It carries the same publisher, count, content,
 * comment and six paired small and large image URL fields as BbsDocDetailBean, but no like flag.
 * Counts stay strings, so callers must parse them before doing arithmetic. MsgList holds the
 * comments as BbsDocComtBean, and Result holds the raw result strings.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 微社区----查看帖子详情接口
 */
public class ResultDocDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 发布者编号,用户ID */
	public String PublisherId;
	/** 发布者图片url */
	public String PublisherIcon;
	/** 发布者用户名 */
	public String Publisher;
	/** 发布时间 */
	public String PublishTime;
	/** 文档编号 */
	public String DocId;
	/** 点赞总数 */
	public String Likes;
	/** 阅读总数 */
	public String Reads;
	/** 微说内容 */
	public String Content;
	/** 微说图片 */
	public String Img1sUrl;
	public String Img2sUrl;
	public String Img3sUrl;
	public String Img4sUrl;
	public String Img5sUrl;
	public String Img6sUrl;
	/** 微说图片(大图) */
	public String Img1Url;
	public String Img2Url;
	public String Img3Url;
	public String Img4Url;
	public String Img5Url;
	public String Img6Url;
	/** 该帖子评论总数 */
	public String Comments;
	/** 状态,有效还是无效 */
	public String Status;
	/** 放置返回的对帖子的评论 */
	public List<BbsDocComtBean> MsgList;
	public List<String> Result;

}
