/*
 * Serializable detail of one post. It holds publisher data, like, read and comment counts kept as
 * strings, the current user's like flag and the text. It also holds up to six images in small
 * (ImgNsUrl) and large (ImgNUrl) form, paired by their number, plus the raw Result list and the
 * post's comments as BbsDocComtBean entries in MsgList.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 查看帖子详情接口
 */
public class BbsDocDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 发布这编号 */
	public String PublisherId;
	/** 发布者图标 */
	public String PublisherIcon;
	/** 发布者 */
	public String Publisher;
	/** 发布时间 */
	public String PublishTime;
	/** 文档编号 */
	public String DocId;
	/** 点赞总数 */
	public String Likes;
	/** 阅读总数 */
	public String Reads;
	/** 评论总数 */
	public String Comments;

	/** 状态,有效还是无效 */
	public String Status;
	/** 用户是否点赞 */
	public boolean isLike;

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
	/** 接口返回的内容 */
	public List<String> Result;
	/** 用来保存评论返回内容 */
	public List<BbsDocComtBean> MsgList;

}
