/*
 * A serializable record for one comment. CommentView reads Oper as the author, operOper as the
 * reply target (null when the comment is not a reply) and Content as the text, and cmtCmtList
 * nests replies as beans of the same type.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail.bean;

import java.io.Serializable;
import java.util.List;

public class BbsDocComtBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 用户图标 */
	public String OperIcon;
	/** 用户编号 */
	public String OperId;
	/** 用户名 */
	public String Oper;
	/** 更新时间 */
	public String UpdateTime;
	/** 对应的帖子内容(通常用于评论的评论内容) */
	public String Content;
	/** 操作时间 */
	public String OperTime;
	public String Status;
	public String Keys;
	/** 信息类型 */
	public String MsgType;
	/** 用户名(被回复的) */
	public String operOper;
	/** 回复编号 */
	public String ReplyId;

	/**
	 * 这个是为了保存对评论的回复值
	 */
	public List<BbsDocComtBean> cmtCmtList;

}
