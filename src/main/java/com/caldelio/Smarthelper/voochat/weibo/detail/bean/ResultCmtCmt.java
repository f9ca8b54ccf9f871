/*
 * A response holder that pairs a list of comment beans in MsgList with the Result strings.
 */
package com.caldelio.Smarthelper.voochat.weibo.detail.bean;

import java.io.Serializable;
import java.util.List;

public class ResultCmtCmt implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<BbsDocComtBean> MsgList;
	/** 返回结果 */
	public List<String> Result;

}
